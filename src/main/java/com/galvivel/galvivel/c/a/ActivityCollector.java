/*
 * Keeps a static list of activities; finishAll finishes each one not already finishing and then
 * empties the list.
 */
package com.galvivel.galvivel.c.a;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录启动流程中的界面，登录完成后一起关闭
 */
public class ActivityCollector {

    /**
     * Static, so entries live for the whole process and keep their activities referenced until
     * finishAll clears them.
     */
    private static final List<Activity> activities = new ArrayList<>();

    public static void add(Activity activity) {
        activities.add(activity);
    }

    public static void finishAll() {
        for (Activity activity : activities) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }
}
