/*
 * Hides the soft keyboard for whichever view holds focus in the activity. The context must be an
 * Activity because it is cast to one, and nothing happens when no view is focused.
 */
package com.galvivel.galvivel.c.a;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 收起软键盘
 */
public class e {

    public static void a(Context context) {
        View focus = ((Activity) context).getCurrentFocus();
        if (focus != null) {
            ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }
}
