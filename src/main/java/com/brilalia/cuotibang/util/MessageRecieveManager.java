package com.brilalia.cuotibang.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brilalia.cuotibang.activity.Home2Activity;

/**
 * The push receiver. A received notification or message sets the message red point and sends
 * ACTION_Manager, on which Home2Activity reopens the app on the message screen and MessageFragment
 * reloads the list. Opening a notification opens Home2Activity on the message screen.
 * isManual tells UploadWrongService that the user started the sync by hand.
 */
public class MessageRecieveManager extends BroadcastReceiver {
    /**
     * This is static, so it is shared across the process and lost when the process ends.
     */
    public static boolean isManual = false;

    /**
     * The push SDK's broadcast actions. The receiver's manifest filter must list them for
     * onReceive to see them.
     */
    private static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    private static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    private static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ACTION_NOTIFICATION_RECEIVED.equals(action) || ACTION_MESSAGE_RECEIVED.equals(action)) {
            // The flag is set before updataRedPoint() reads it.
            ShowRedPoint.is_homeMessage = true;
            ShowRedPoint.getPoint(context).updataRedPoint();
            context.sendBroadcast(new Intent("com.brilalia.cuotibang.ACTION_Manager"));
        } else if (ACTION_NOTIFICATION_OPENED.equals(action)) {
            // Home2Activity opens the message screen when it starts with this flag set.
            context.getSharedPreferences("APP_info", Context.MODE_PRIVATE).edit()
                    .putBoolean("Transfer_mess", true).commit();
            // NEW_TASK is required when starting an activity from a receiver context. CLEAR_TOP
            // reuses a running Home2Activity and finishes the activities above it. commit() above
            // writes the flag synchronously, before this start.
            Intent home = new Intent(context, Home2Activity.class);
            home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(home);
        }
    }
}
