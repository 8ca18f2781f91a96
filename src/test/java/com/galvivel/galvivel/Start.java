package com.galvivel.galvivel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command (README): starts the server replacement on loopback, points the app at it,
 * starts each launcher activity as Android does from its icon, and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Loopback.server();
        System.out.println("server: " + System.getProperty("galvivel.host"));
        Context context = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(main, 0)) {
            Intent launch = new Intent(main).setClassName(info.activityInfo.packageName, info.activityInfo.name)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Activity activity = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), launch)
                    .setup().get();
            System.out.println("== " + info.activityInfo.name);
            System.out.print(shows(activity.getWindow().getDecorView()));
            // a launcher that routes (finishes at once, having opened the next screen): that screen too
            Intent next = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
            if (activity.isFinishing() && next != null && next.getComponent() != null) {
                Activity opened = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get();
                System.out.println("-> " + next.getComponent().getClassName());
                System.out.print(shows(opened.getWindow().getDecorView()));
            }
        }
    }

    /** The texts of the visible views, one a line: edit boxes as [hint], buttons and labels as they read. */
    public static String shows(View view) {
        StringBuilder out = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof EditText) {
            EditText edit = (EditText) view;
            out.append("[").append(edit.getText().length() > 0 ? edit.getText() : edit.getHint()).append("]\n");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append("\n");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(shows(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
