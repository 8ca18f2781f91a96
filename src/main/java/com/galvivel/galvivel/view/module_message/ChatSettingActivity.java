package com.galvivel.galvivel.view.module_message;

/**
 * 聊天界面设置类
 */

public class ChatSettingActivity{
}
