/*
 * Builds and posts a status-bar notification that opens the activity class cls when tapped,
 * passing reqCode in the "id" extra. Sound and vibration follow the "soundsetting" and "isvibrate"
 * booleans in the private "userinfo" preferences, and reqCode is also the notification id.
 */
package com.brilalia.cuotibang.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;

import com.brilalia.cuotibang.R;

import java.lang.reflect.Field;

/**
 * 这里存放一些常用的工具函数
 *
 */
public class CommonUtils {
  public static void showNotification(int reqCode, Context context, String nTitle,
                                      String nContent, Class<?> cls,int nid,String avatar) {
    NotificationManager mNotiManager = (NotificationManager) context
        .getSystemService(Context.NOTIFICATION_SERVICE);
    Notification mNoti = null;

    mNoti = new Notification(R.drawable.ic_launcher, nContent, System.currentTimeMillis());
    // FLAG_NO_CLEAR keeps the notification from being swiped or cleared away, while
    // FLAG_AUTO_CANCEL still removes it once the user taps it.
    mNoti.flags |= Notification.FLAG_ONGOING_EVENT;
    mNoti.flags |= Notification.FLAG_NO_CLEAR;
    mNoti.flags |= Notification.FLAG_SHOW_LIGHTS; // light
    mNoti.flags |= Notification.FLAG_AUTO_CANCEL;

    SharedPreferences sh = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
    // When a preference has never been stored, the default is true, so sound and vibration are on.
    if (sh.getBoolean("soundsetting", true)) mNoti.sound = Uri.parse("android.resource://" + context.getPackageName() + "/2131034113");
    if (sh.getBoolean("isvibrate", true)) {
      long[] pattern = {3000};
      mNoti.vibrate = pattern;
    }
    mNoti.ledARGB = Color.BLUE;
    mNoti.ledOnMS = 5000;
    Intent notificationIntent = new Intent(context.getApplicationContext(), cls);
    Bundle b = new Bundle();
    b.putInt("id", reqCode);
    notificationIntent.putExtras(b);
    // PendingIntent matching ignores extras but compares actions. Because request code 0 is
    // shared, a distinct action per nid stops one notification from reusing another's
    // PendingIntent and stale "id".
    notificationIntent.setAction(String.valueOf(nid));
    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    PendingIntent contentIntent =
        PendingIntent.getActivity(context, 0, notificationIntent, 0);
    mNoti.setLatestEventInfo(context, nTitle, nContent, contentIntent);
    try {
      // Looks up the platform's internal icon view id by reflection. If that lookup fails, the
      // trace is printed and the notification is still posted.
      Field field = Class.forName("com.android.internal.R$id").getField("icon");
      field.setAccessible(true);
      int id = field.getInt(null);
      Uri uri = Uri.parse(avatar);
      mNoti.contentView.setImageViewResource(id, R.drawable.ic_launcher);
    } catch (Exception e) {
      e.printStackTrace();
    }


    // A later call with the same reqCode replaces this notification.
    mNotiManager.notify(reqCode, mNoti);

  }
}
