/*
 * Shared constant keys and codes: string names used as keys for stored or passed values, plus
 * small integer codes for list state, login screen mode and member role.
 */
package com.galvivel.galvivel.engine;

/**
 * Description: app 常量类
 */
public class AppConstant {
    /**
     * Unlike the constants below, these five key names are not final, so any code can reassign
     * them at runtime and every later reader sees the new value.
     */
    public static String USERID = "USERID";
    public static String USERNAME = "USERNAME";
    public static String USERICON = "USERICON";
    public static String ACCOUNT = "ACCOUNT";
    public static String PWD = "PWD";
    public static String TEAM_ID = "TEAM_ID";
    public static final String CREATE_TEAM_JSON = "CREATE_TEAM_JSON";
    public static final String FIRST_INT_KEY = "isFirst";
    public static final int NORMAL_STATE = 0;
    public static final int SELECT_STATE = 1;
    public static final String EXTRA_GROUP_NAME = "click_group";
    public static final String EXTRA_MEMBER = "click_member";
    // 标记当前是处于编辑还是新增界面
    public static final String EXTRA_EDITOR = "extra of activityeditormember";
    // 标记当前对话框是提示删除还是增加团队
    public static final String DELECT_DIALOG = "dialog of delect";
    // 标记当前是处于注册还是登录界面
    public static final String LOGIN_OR_REGISTER = "activity of login";

    /**
     * The screen mode codes 0 to 2 overlap the role codes 1 to 3 in value, so which set an int
     * belongs to comes only from the field or extra that carries it.
     */
    public static final int INITIAL_LOGIN = 0;
    public static final int REGISTER = 1;
    public static final int FIND_PASSWORD = 2;

    public static final int FOUNDER = 1;
    public static final int MANAGER = 2;
    public static final int USER = 3;


}
