// Stand-in for Baidu Mobile Statistics' StatService (not served by any registry): the calls the app
// makes, each doing nothing; nothing is collected or sent.
package com.baidu.mobstat;

import android.content.Context;

public class StatService {

    private StatService() {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
