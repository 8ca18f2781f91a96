/*
 * Static checks that pass straight through to CommonUtil, so both classes always give the same
 * answers.
 */
package com.galvivel.galvivel.util;

import android.content.Context;

/**
 * Description: 输入与网络检查，同 CommonUtil
 */
public class CheckUtil {

    public static boolean isNetworkAvailable(Context context) {
        return CommonUtil.isNetworkAvailable(context);
    }

    public static boolean isMobileNO(String mobile) {
        return CommonUtil.isMobileNO(mobile);
    }
}
