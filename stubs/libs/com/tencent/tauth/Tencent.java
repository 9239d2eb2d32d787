// Stand-in for the QQ SDK's Tencent entry point (not served by any registry): there is no QQ app
// or QQ server here, so sign-in is not possible: login reports an error to its listener on the
// main thread and nobody is logged in.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

public class Tencent {

    private final QQToken qqToken = new QQToken();

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public int login(Activity activity, String scope, final IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError(new UiError(-1, "QQ login is not available",
                        "no QQ client or server in this build"));
            }
        });
        return -1;
    }

    public QQToken getQQToken() {
        return qqToken;
    }
}
