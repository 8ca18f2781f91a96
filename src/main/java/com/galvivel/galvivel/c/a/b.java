/*
 * Short-named forwarders to ActivityCollector, so activities added here land in the same static
 * list.
 */
package com.galvivel.galvivel.c.a;

import android.app.Activity;

/**
 * 界面记录，同 ActivityCollector（同一个列表）
 */
public class b {

    public static void a(Activity activity) {
        ActivityCollector.add(activity);
    }

    public static void a() {
        ActivityCollector.finishAll();
    }
}
