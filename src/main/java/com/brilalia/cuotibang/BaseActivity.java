/*
 * Gives each screen built on it the saved user info and the screen size in pixels, both read in
 * onCreate, and reports each resume and pause to the Umeng and JPush SDKs. Screens are opened
 * through Intents built from a class and an optional Bundle, and two helpers apply the app's slide
 * transitions. Activities can be registered under a name in a map shared by all instances.
 * destroyGroup finishes a whole group at once, and each activity removes itself from every group
 * when it is destroyed.
 */
package com.brilalia.cuotibang;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.brilalia.cuotibang.util.UserInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.jpush.android.api.JPushInterface;

/**
 * Base of most screens: the shared user info, the screen size, opening screens with or without a
 * request code, and named groups of activities that can be closed together (destroyGroup).
 */
public class BaseActivity extends Activity {

    /**
     * Static, so one registry spans all screens; each name maps to its activities in the order
     * they were added.
     */
    private static final Map<String, List<Activity>> groups = new HashMap<String, List<Activity>>();

    protected UserInfo userInfo;
    protected int mScreenWidth;
    protected int mScreenHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userInfo = UserInfo.getUserInfo(this);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        mScreenWidth = metrics.widthPixels;
        mScreenHeight = metrics.heightPixels;
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        JPushInterface.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        JPushInterface.onPause(this);
    }

    @Override
    protected void onDestroy() {
        for (List<Activity> group : groups.values()) {
            // Drops this activity from every group so the static map does not keep a destroyed
            // screen alive.
            group.remove(this);
        }
        super.onDestroy();
    }

    public void openActivity(Class<?> cls) {
        openActivity(cls, null);
    }

    public void openActivity(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(this, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    public void openActivity(Class<?> cls, Bundle bundle, int requestCode) {
        Intent intent = new Intent(this, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // The result comes back to this activity's onActivityResult with the same requestCode.
        startActivityForResult(intent, requestCode);
    }

    /** Finishes this screen, sliding it out. */
    public void myfinish() {
        finish();
        // Must follow finish so the exit slide replaces the default transition.
        overridePendingTransition(R.anim.push_right_in2, R.anim.push_right_to2);
    }

    /** Slide for a screen just opened with openActivity or startActivity. */
    public void startAnimationLeftToRight() {
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    public void addActToGroup(String groupName, Activity activity) {
        List<Activity> group = groups.get(groupName);
        if (group == null) {
            group = new ArrayList<Activity>();
            groups.put(groupName, group);
        }
        // Adding the same activity to a group twice keeps a single entry.
        if (!group.contains(activity)) {
            group.add(activity);
        }
    }

    /** Finishes every activity registered under groupName and forgets the group. */
    public void destroyGroup(String groupName) {
        // The group leaves the map before its members are finished, so a second call with the same
        // name returns at once.
        List<Activity> group = groups.remove(groupName);
        if (group == null) {
            return;
        }
        for (Activity activity : group) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
