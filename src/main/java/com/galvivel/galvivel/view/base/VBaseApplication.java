/*
 * Application subclass that keeps a static reference to itself and installs MultiDex before
 * anything else runs. On create it initializes RongIM, only in the app's own process or its
 * io.rong.push process, and then NoHttp. It also tracks started activities in a list so exitApp
 * can finish them all before ending the process. Further helpers return directories on external
 * storage.
 */
package com.galvivel.galvivel.view.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.support.multidex.MultiDex;

import com.galvivel.galvivel.a.a.b_2;
import com.galvivel.galvivel.b.b.a.a;
import com.yolanda.nohttp.NoHttp;

import io.rong.imkit.RongIM;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class VBaseApplication extends Application {

    // 单例
    private static VBaseApplication instance;
    // 活动(Activity)列表
    private LinkedList<Activity> activityList = new LinkedList<Activity>();

    /**
     * 获取当前运行的进程名
     */
    public static String getCurProcessName(Context context) {
        // Matches this process's pid against the running processes; returns null if none matches.
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);

        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager
                .getRunningAppProcesses()) {

            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }

    // 返回单例
    public static VBaseApplication getInstance() {
        // Null until onCreate has run.
        return instance;
    }

    /**
     * 返回SYSTEM_VERSION
     */
    public static int getSYSTEM_VERSION() {
        return Build.VERSION.SDK_INT;
    }

    // 新增Activity 到容器中
    public void addActivity(Activity activity) {
        // Finished activities are dropped from the list before the new one is added.
        dropFinished(activityList);
        activityList.add(activity);
    }

    /** Removes the finished activities (and empty slots) from list. */
    protected static void dropFinished(List<Activity> list) {
        Iterator<Activity> iterator = list.iterator();
        while (iterator.hasNext()) {
            Activity item = iterator.next();
            // Removes through the iterator, so deleting during the walk does not throw
            // ConcurrentModificationException.
            if (item == null || item.isFinishing()) {
                iterator.remove();
            }
        }
    }

    /**
     * 启用 MultiDex，解决方法数超过 65535 的问题
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs in attachBaseContext, before onCreate, so classes in secondary dex files can load.
        MultiDex.install(this);
    }

    public void exitApp() {
        try {
            for (Activity activity : activityList) {
                if (null != activity) {
                    activity.finish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs even if finishing an activity throws: b_2.a(getInstance()).b() is called, and
            // then System.exit(0) ends the process.
            b_2.a(getInstance()).b();
            System.exit(0);
        }
    }

    /**
     * 获取apk下载缓存的地址
     */
    public String getApkdir() {
        String path = "";
        // When external storage is not mounted, the method returns "" and creates nothing.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            File file = null;
            // For example, with storage at /storage/emulated/0 this gives
            // /storage/emulated/0/galvivel/apk/ with a trailing slash; mkdirs creates any missing
            // parents too.
            path = Environment.getExternalStorageDirectory().toString()
                    + "/galvivel/apk/";
            file = new File(path);
            if (!file.exists()) {
                file.mkdirs();
            }
        }
        return path;
    }

    /**
     * 获取图片缓存的地址
     */
    public String getCachedir() {
        String fileCacheDir = "";
        if (Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED)) {
            File file = null;
            fileCacheDir = Environment.getExternalStorageDirectory()
                    .toString() + "/galvivel/fresco-images/";
            file = new File(fileCacheDir);
            if (!file.exists()) {
                file.mkdirs();
            }
        }
        return fileCacheDir;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Set first so getInstance() works for the calls that follow.
        instance = this;
        a.a();
        // RongIM starts only in the main process, which is named after the package, or in its push
        // process, so other processes the app spawns skip it.
        if (getApplicationInfo().packageName
                .equals(getCurProcessName(getApplicationContext())) || "io.rong.push"
                .equals(getCurProcessName(getApplicationContext()))) {
            RongIM.init(this);
        }
        // 初始 nohttp
        NoHttp.initialize(getInstance());
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        System.gc();
    }

}
