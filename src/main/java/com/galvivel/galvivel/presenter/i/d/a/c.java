/*
 * Runs a's update flow unchanged and only swaps the result event, so birthday results reach
 * subscribers of i.d.b.b.
 */
package com.galvivel.galvivel.presenter.i.d.a;

import android.content.Context;

import io.rong.eventbus.EventBus;

/**
 * 修改生日，key BIRTDAY（见 presenter.i.d.a.a）：结果为 i.d.b.b
 */
public class c extends a {

    public c(Context context, EventBus eventBus) {
        super(context, eventBus);
    }

    @Override
    protected Object event(boolean success, String message) {
        return new com.galvivel.galvivel.presenter.i.d.b.b(success, message);
    }
}
