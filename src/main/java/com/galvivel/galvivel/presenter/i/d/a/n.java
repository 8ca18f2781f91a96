/*
 * Runs a's update flow unchanged and only swaps the result event, so QQ results reach subscribers
 * of i.d.b.h.
 */
package com.galvivel.galvivel.presenter.i.d.a;

import android.content.Context;

import io.rong.eventbus.EventBus;

/**
 * 修改QQ，key QQ（见 presenter.i.d.a.a）：结果为 i.d.b.h
 */
public class n extends a {

    public n(Context context, EventBus eventBus) {
        super(context, eventBus);
    }

    @Override
    protected Object event(boolean success, String message) {
        return new com.galvivel.galvivel.presenter.i.d.b.h(success, message);
    }
}
