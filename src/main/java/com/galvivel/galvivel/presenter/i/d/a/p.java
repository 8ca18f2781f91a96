/*
 * Runs a's update flow unchanged and only swaps the result event, so WeChat results reach
 * subscribers of i.d.b.i.
 */
package com.galvivel.galvivel.presenter.i.d.a;

import android.content.Context;

import io.rong.eventbus.EventBus;

/**
 * 修改微信，key WECHAT（见 presenter.i.d.a.a）：结果为 i.d.b.i
 */
public class p extends a {

    public p(Context context, EventBus eventBus) {
        super(context, eventBus);
    }

    @Override
    protected Object event(boolean success, String message) {
        return new com.galvivel.galvivel.presenter.i.d.b.i(success, message);
    }
}
