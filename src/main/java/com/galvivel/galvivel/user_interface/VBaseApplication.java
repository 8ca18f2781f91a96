/*
 * Application subclass that starts the app's shared services and keeps process-wide state. initApp
 * reads the SDK level, starts RongIM only in the main process or the "io.rong.push" process, and
 * sets up the image loader. It then takes that loader's disk cache directory as the shared cache
 * path, which the request queue and QiNiuConfig setup use. User id, name and icon live in static
 * fields loaded lazily from shared preferences and written back on every set. Started activities
 * are recorded so exit() can finish them all before killing the process.
 */
package com.galvivel.galvivel.user_interface;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.umeng.analytics.MobclickAgent;
import com.galvivel.galvivel.engine.AppConstant;
import com.galvivel.galvivel.engine.config.BaseVolleyConfig;
import com.galvivel.galvivel.engine.config.ImageLoaderConfig;
import com.galvivel.galvivel.engine.config.QiNiuConfig;
import com.galvivel.galvivel.util.SharedPreferenceUtil;
import com.galvivel.galvivel.util.imageloader.UniversalImageLoadTool;

import io.rong.imkit.RongIM;

import java.io.File;
import java.util.LinkedList;

/**
 * 主应用
 */
public class VBaseApplication extends com.galvivel.galvivel.view.base.VBaseApplication {

    public final static String TAG = "VBaseApplication";
    /**
     * Assigned in onCreate, so getInstance() returns null until the application object has been
     * created, and the static preference helpers depend on that.
     */
    private static VBaseApplication instance;
    public static String CACHE_URI;//缓存的地址
    public static int SYSTEM_VERSION = 0;//記錄系統版本號
    /**
     * An empty or null value means "not loaded yet", so the matching getter re-reads shared
     * preferences on its next call.
     */
    public static String userId = "", userName = "", iconName = "", rongToken = "";
    /**
     * Filled by addActivity and walked by exit() to finish every recorded screen.
     */
    private LinkedList<Activity> activityList = new LinkedList<>();// 所有启动的activity
    /**
     * Only assigned at the end of initApp, so getTopActivityName must not run before application
     * start-up.
     */
    public static ActivityManager activityManager;
    public static ComponentName componentName;

    public static VBaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;
        initApp();
    }


    public void initApp() {
        getSYSTEM_VERSION();

        /*
         * 融云初始化
		 */
        if (getApplicationInfo().packageName.equals(getCurProcessName(getApplicationContext())) ||
                "io.rong.push".equals(getCurProcessName(getApplicationContext()))) {
            // The name check runs RongIM.init only in the process named after the package or in
            // "io.rong.push". A null process name matches neither, so the init is skipped.
            RongIM.init(this);
        }

        // Must run before setCacheUri, because CACHE_URI is read from this loader's disk cache
        // directory.
        ImageLoaderConfig.initImageLoaderConfig(getInstance(), "imageloader");  //initImageLoaderConfig allocate the memory

        setCacheUri();

        BaseVolleyConfig.initBaseVolleyConfig(this);//initiate the requestQueue

        // getCacheUri creates the directory if it is absent before the path is handed on.
        QiNiuConfig.initConfig(getCacheUri());

        activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
    }


    /**
     * 启动当前界面的名称
     *
     * @return
     */
    public static String getTopActivityName() {
        String topActivityClassName = null;
        // Asks for only the most recent task (limit 1) and returns the class name of its top
        // activity.
        topActivityClassName = activityManager.getRunningTasks(1).get(0).topActivity.getClassName();
        
        return topActivityClassName;
    }

    /**
     * <P>获取当期进程名称</P>
     *
     * @param context 上下文对象
     * @return 当前进程名称字符串
     */
    public static String getCurProcessName(Context context) {

        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        // Finds the entry whose pid equals this process's pid, or returns null when none matches.
        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {

            if (appProcess.pid == pid) {

                return appProcess.processName;
            }
        }
        return null;
    }

    /**
     * 设置文件缓存的位置
     */
    public static void setCacheUri() {
        // The image loader keeps its disk cache on external storage when it is mounted, else in
        // the app's own cache folder.
        CACHE_URI = UniversalImageLoadTool.getImageLoader().getDiskCache().getDirectory().getAbsolutePath();
    }

    /**
     * 返回文件缓存的位置
     *
     * @return
     */
    public static String getCacheUri() {
        // Depends on setCacheUri having run first, because CACHE_URI is null until then.
        File cacheUrl = new File(CACHE_URI);
        if (!cacheUrl.exists()) {
            cacheUrl.mkdirs();
        }
        return CACHE_URI;
    }

    /**
     * 得到系統版本號
     */
    public static int getSYSTEM_VERSION() {
        SYSTEM_VERSION = Build.VERSION.SDK_INT;
        return SYSTEM_VERSION;
    }


    /**
     * <P>记录启动的activity</p>
     */
    public void addActivity(Activity activity) {
        // Finished activities are dropped from the list before the new one is added.
        dropFinished(activityList);
        activityList.add(activity);
    }

    // 遍历所有Activity并finish
    public void exit() {
        // Disconnects from IM first, then reports each non-null activity to analytics and finishes
        // it.
        RongIM.getInstance().disconnect();
        try {
            for (Activity activity : activityList) {
                if (activity != null) {
                    MobclickAgent.onKillProcess(activity);
                    activity.finish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            // The finally block runs even if finishing an activity throws, so the "isFirst" flag
            // is always cleared and the process always exits.
            if ((boolean) SharedPreferenceUtil.getPref(this, "isFirst", true)) {
                SharedPreferenceUtil.setPref(this, "isFirst", false);
            }
            System.exit(0);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Asks the VM to collect garbage after the framework's own low-memory handling.
        System.gc();
    }

    /********
     * 首先从本地sharedpreference里读取useid 先判断是否需要重新读取
     */
    public static String getUserId_2() {
        // The stored value is read only when the cached one is empty. After setUserId("42"), later
        // calls return "42" from memory; after a process restart the field is "" again and is
        // reloaded from preferences.
        if (userId == null || userId.equals(""))
            userId = (String) SharedPreferenceUtil.getPref(getInstance(),
                    AppConstant.USERID, "");
        return userId;
    }

    /**
     * 设置用户id
     *
     * @param userId
     */
    public static void setUserId(String userId) {
        VBaseApplication.userId = userId;
        // Writes through, so memory and preferences hold the same id.
        SharedPreferenceUtil.setPref(getInstance(), AppConstant.USERID, userId);
    }

    public static String getUserName() {
        if (userName == null || userName.equals(""))
            userName = (String) SharedPreferenceUtil.getPref(getInstance(),
                    AppConstant.USERNAME, "");
        return userName;
    }

    public static void setUserName(String userName) {
        VBaseApplication.userName = userName;
        SharedPreferenceUtil.setPref(getInstance(), AppConstant.USERNAME,
                userName);
    }

    public static String getIconName() {
        if (iconName == null || iconName.equals(""))
            iconName = (String) SharedPreferenceUtil.getPref(getInstance(),
                    AppConstant.USERICON, "");
        return iconName;
    }

    public static void setIconName(String iconName) {
        VBaseApplication.iconName = iconName;
        SharedPreferenceUtil.setPref(getInstance(), AppConstant.USERICON,
                iconName);
    }


    public static String getDeviceInfo(Context context) {
        try {
            org.json.JSONObject json = new org.json.JSONObject();
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // The device id falls back in order: telephony id, then the Wi-Fi MAC, then
            // ANDROID_ID. For example, if the telephony id is empty and the MAC is present,
            // device_id becomes the MAC. Any exception, such as a missing service or permission,
            // makes the method return null instead of JSON.
            String device_id = tm.getDeviceId();
            WifiManager wifi = (WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);
            String mac = wifi.getConnectionInfo().getMacAddress();
            json.put("mac", mac);
            if (TextUtils.isEmpty(device_id)) {
                device_id = mac;
            }
            if (TextUtils.isEmpty(device_id)) {
                device_id = android.provider.Settings.Secure.getString(
                        context.getContentResolver(),
                        android.provider.Settings.Secure.ANDROID_ID);
            }
            json.put("device_id", device_id);
            return json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
