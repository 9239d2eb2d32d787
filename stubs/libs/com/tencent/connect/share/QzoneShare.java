// Stand-in for the QQ SDK's QzoneShare (not served by any registry): LoginActivity only declares a
// field of this type and never shares, so the class is empty.
package com.tencent.connect.share;

public class QzoneShare {
}
