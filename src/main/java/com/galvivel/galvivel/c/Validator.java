/*
 * Static checks that forward unchanged to CommonUtil: whether a string is a mobile number and
 * whether the network is available. a_2 forwards to the same two methods.
 */
package com.galvivel.galvivel.c;

import android.content.Context;

import com.galvivel.galvivel.util.CommonUtil;

/**
 * 检查工具，同 CommonUtil
 */
public class Validator {

    public static boolean isPhone(String phone) {
        return CommonUtil.isMobileNO(phone);
    }

    public static boolean isNetworkAvailable(Context context) {
        return CommonUtil.isNetworkAvailable(context);
    }
}
