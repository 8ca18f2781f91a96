/*
 * Runs a's update flow unchanged and only swaps the result event, so username results reach
 * subscribers of i.d.b.f.
 */
package com.galvivel.galvivel.presenter.i.d.a;

import android.content.Context;

import io.rong.eventbus.EventBus;

/**
 * 修改用户名，key USERNAME（见 presenter.i.d.a.a）：结果为 i.d.b.f
 */
public class i extends a {

    public i(Context context, EventBus eventBus) {
        super(context, eventBus);
    }

    @Override
    protected Object event(boolean success, String message) {
        return new com.galvivel.galvivel.presenter.i.d.b.f(success, message);
    }
}
