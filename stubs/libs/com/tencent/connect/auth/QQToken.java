// Stand-in for the QQ SDK's QQToken (not served by any registry): the session of a Tencent
// instance, which here never holds a signed-in user.
package com.tencent.connect.auth;

public class QQToken {
}
