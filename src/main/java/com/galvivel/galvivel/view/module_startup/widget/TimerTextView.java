/*
 * Counts down once a second on a text view, then shows a retry label and restores the start count.
 * Call setTimes before beginRun; the view posts itself, so run() is both the tick and the reset.
 */
package com.galvivel.galvivel.view.module_startup.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class TimerTextView extends TextView implements Runnable {

    private boolean run = false;
    private long seconds;
    private long msecond;

    public TimerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    //判断是否已经倒计时结束
    private void ComputeTime() {
        msecond--;
        if (msecond == 0) {
            stopRun();
        }
    }

    //开始倒计时
    public void beginRun() {
        run = true;
        run();
    }

    public boolean isRun() {
        return run;
    }


    /**
     * Example with setTimes(3): shows 2, 1, then 0 while stopRun clears run; one second later the
     * else branch shows 重新获取 and restores msecond to 3.
     */
    public void run() {
        if (run) {
            ComputeTime();
            this.setText(msecond + "秒");
            postDelayed(this, 1000);
        } else {
            this.setText("重新获取");
            this.setClickable(true);
            removeCallbacks(this);
            msecond = seconds;
        }
    }

    //传入总的倒计时时长
    public void setTimes(long msecond) {
        this.msecond = msecond;
        seconds = msecond;
    }

    //停止倒计时
    public void stopRun() {
        run = false;
    }

}
