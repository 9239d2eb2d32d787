// Stand-in for the QQ SDK's UserInfo (not served by any registry): reading the QQ profile needs a
// signed-in QQ session, which the Tencent stand-in never gives, so getUserInfo reports an error to
// its listener on the main thread.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class UserInfo {

    public UserInfo(Context context, QQToken token) {
    }

    public void getUserInfo(final IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError(new UiError(-1, "not signed in to QQ", null));
            }
        });
    }
}
