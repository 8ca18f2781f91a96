/*
 * Static checks forwarding to CommonUtil for network availability, mobile number format and email
 * format, each returning CommonUtil's answer unchanged.
 */
package com.galvivel.galvivel.c;

import android.content.Context;

import com.galvivel.galvivel.util.CommonUtil;

/**
 * 检查工具，同 CommonUtil
 */
public class a_2 {

    /**
     * 网络是否可用
     */
    public static boolean a(Context context) {
        return CommonUtil.isNetworkAvailable(context);
    }

    /**
     * 手机号是否正确
     */
    public static boolean a(String phone) {
        return CommonUtil.isMobileNO(phone);
    }

    /**
     * 邮箱是否正确
     */
    public static boolean b(String email) {
        return CommonUtil.isEmail(email);
    }
}
