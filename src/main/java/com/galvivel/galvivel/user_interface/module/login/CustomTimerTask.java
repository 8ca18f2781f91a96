/*
 * The caller owns the Timer and schedules this task on it, typically once a second. Each run only
 * posts a tick to the main thread, so the label and the count are only ever touched there. The
 * final tick cancels the caller's timer, resets the label and fires the callback.
 */
package com.galvivel.galvivel.user_interface.module.login;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.galvivel.galvivel.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 验证码重发倒计时：每秒一次，在界面线程把 label 从 60 数到 0，然后停止 timer 并回调 timeEnd
 */
public class CustomTimerTask extends TimerTask {

    private static final int SECONDS = 60;

    private final Context context;
    private final Timer timer;
    private final TextView label;
    private final TimerRefrashCallBack callBack;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Read and written only inside posted runnables, so every access happens on the main thread.
     */
    private int remaining = SECONDS;

    public CustomTimerTask(Context context, Timer timer, TextView label, TimerRefrashCallBack callBack) {
        this.context = context;
        this.timer = timer;
        this.label = label;
        this.callBack = callBack;
    }

    @Override
    public void run() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Ticks already queued when the timer was cancelled find 0 here and do nothing, so
                // timeEnd runs once.
                if (remaining <= 0) {
                    return;
                }
                // Starting from 60, the first tick shows 59 and the sixtieth tick reaches 0.
                remaining--;
                if (remaining > 0) {
                    label.setText(String.valueOf(remaining));
                } else {
                    timer.cancel();
                    label.setText(context.getString(R.string.bt_get_captcha));
                    callBack.timeEnd();
                }
            }
        });
    }
}
