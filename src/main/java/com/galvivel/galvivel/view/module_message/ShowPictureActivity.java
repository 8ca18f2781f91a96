package com.galvivel.galvivel.view.module_message;

/**
 * Activity显示大图
 */
public class ShowPictureActivity{
}
