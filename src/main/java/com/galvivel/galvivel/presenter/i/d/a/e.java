/*
 * Runs a's update flow unchanged and only swaps the result event, so email results reach
 * subscribers of i.d.b.c.
 */
package com.galvivel.galvivel.presenter.i.d.a;

import android.content.Context;

import io.rong.eventbus.EventBus;

/**
 * 修改邮箱，key EMAIL（见 presenter.i.d.a.a）：结果为 i.d.b.c
 */
public class e extends a {

    public e(Context context, EventBus eventBus) {
        super(context, eventBus);
    }

    @Override
    protected Object event(boolean success, String message) {
        return new com.galvivel.galvivel.presenter.i.d.b.c(success, message);
    }
}
