/*
 * CustomTimerTask calls this on the main thread once its countdown reaches zero.
 */
package com.galvivel.galvivel.user_interface.module.login;

/**
 * 验证码倒计时结束的回调
 */
public interface TimerRefrashCallBack {
    void timeEnd();
}
