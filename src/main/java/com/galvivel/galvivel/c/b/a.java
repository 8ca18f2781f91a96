/*
 * Copies Config.BASE_URL once, at class load; it does not follow later changes.
 */
package com.galvivel.galvivel.c.b;

/**
 * 本地文件目录，同 Config
 */
public class a {

    public static String a = Config.BASE_URL;
}
