/*
 * Runs a's update flow unchanged and only swaps the result event, so intro results reach
 * subscribers of i.d.b.e.
 */
package com.galvivel.galvivel.presenter.i.d.a;

import android.content.Context;

import io.rong.eventbus.EventBus;

/**
 * 修改简介，key INTRO（见 presenter.i.d.a.a）：结果为 i.d.b.e
 */
public class g extends a {

    public g(Context context, EventBus eventBus) {
        super(context, eventBus);
    }

    @Override
    protected Object event(boolean success, String message) {
        return new com.galvivel.galvivel.presenter.i.d.b.e(success, message);
    }
}
