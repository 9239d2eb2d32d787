/*
 * Sets up process-wide state when the app starts: user state, two preference files, storage
 * folders, analytics, push and a shared image loader. onCreate runs before other components and
 * fills the static fields the rest of the app reads, so those fields are null until it has run.
 * init_app_path picks the external storage root when one exists, and otherwise a dot-prefixed root
 * under the app's data folder, then creates each working folder.
 */
package com.brilalia.cuotibang;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.brilalia.cuotibang.util.Common;
import com.brilalia.cuotibang.util.UserInfo;
import com.lidroid.xutils.BitmapUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.Set;

public class MyApplication extends Application {

    /**
     * Private preferences file app_info, opened in onCreate.
     */
    public SharedPreferences appSp;

    public static Context mcontext;

    /**
     * Folder paths built by init_app_path; each ends in a slash, so file names can be appended
     * directly.
     */
    public static String FILE_PATH_TEMP;
    public static String FILE_PATH_IMAGES_SMALL;
    public static String FILE_PATH_IMAGES_MIDDLE;
    public static String FILE_PATH_IMAGES_BIG;
    public static String FILE_PATH_AUDIO;

    /**
     * Static handle to the guide_info preferences, set in onCreate.
     */
    public static SharedPreferences guideSp;

    public static final int UPDATE_VERSION_NOTIFICATION_ID = 0;

    /**
     * One image loader for the whole process, created at the end of onCreate.
     */
    public static BitmapUtils bitmapUtils;
    private static MyApplication myApplication = null;

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored first, so getInstance returns this object to code that runs later.
        myApplication = this;
        UserInfo userInfoService = UserInfo.getUserInfo(this);
        this.appSp = getSharedPreferences("app_info", Context.MODE_PRIVATE);
        guideSp = getSharedPreferences("guide_info", Context.MODE_PRIVATE);
        init_app_path();
        // Turns off the analytics library's automatic per-activity duration tracking.
        MobclickAgent.openActivityDurationTrack(false);
        MobclickAgent.updateOnlineConfig(this);
        // 调试模式
        JPushInterface.setDebugMode(false);
        // A logged-in user's id is set as the push alias before push starts; the result callback
        // ignores the outcome.
        if (userInfoService.isLogin) {
            JPushInterface.setAlias(getApplicationContext(),userInfoService.userId,new TagAliasCallback(){
                @Override
                public void gotResult(int arg0, String arg1, Set<String> arg2) {

                }}
            );
            JPushInterface.init(this);
        } else {
            // 初始化推送
            JPushInterface.init(this);
        }
        bitmapUtils = new BitmapUtils(this);
    }

    /*
     * 初始化应用所用使用的路径
     */
    public void init_app_path() {
        // Example: when the files folder is /x/files, the root is /x/. and the temp folder becomes
        // /x/.temp/.
        String rootPath = getAppPath();
        // When external storage exists, the path from Common replaces the internal root.
        if (Common.isSDcardExist()) {
            rootPath = Common.getSDFilePath();
        }
        FILE_PATH_TEMP = rootPath + "temp/";
        FILE_PATH_IMAGES_SMALL = rootPath + "images/small/";
        FILE_PATH_IMAGES_MIDDLE = rootPath + "images/middle/";
        FILE_PATH_IMAGES_BIG = rootPath + "images/big/";
        FILE_PATH_AUDIO = rootPath + "audio/";
        File isPath = null;
        isPath = new File(FILE_PATH_TEMP);
        // mkdirs also creates missing parents, such as images/ before images/small/; its result is
        // not checked.
        if (isPath.exists() == false) {
            isPath.mkdirs();
            isPath = null;
        }
        isPath = new File(FILE_PATH_IMAGES_SMALL);
        if (isPath.exists() == false) {
            isPath.mkdirs();
            isPath = null;
        }
        isPath = new File(FILE_PATH_IMAGES_MIDDLE);
        if (isPath.exists() == false) {
            isPath.mkdirs();
            isPath = null;
        }
        isPath = new File(FILE_PATH_IMAGES_BIG);
        if (isPath.exists() == false) {
            isPath.mkdirs();
            isPath = null;
        }
        isPath = new File(FILE_PATH_AUDIO);
        if (isPath.exists() == false) {
            isPath.mkdirs();
            isPath = null;
        }
    }

    /**
     * 获取应用的根目录
     */
    public String getAppPath() {
        String rootPath;
        rootPath = getApplicationContext().getFilesDir().getParent();
        return rootPath + "/.";
    }

    /**
     * Returns the object stored by onCreate; synchronized, so the null check and the assignment
     * run under one lock.
     */
    public static synchronized MyApplication getInstance() {
        if (myApplication == null) {
            myApplication = new MyApplication();
        }
        return myApplication;
    }
}
