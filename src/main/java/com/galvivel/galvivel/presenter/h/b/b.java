/*
 * Runs the same searches as a, but event() is overridden so each category posts its h.c.b event
 * type instead of the h.c.a one. Subscribers of one set therefore never receive the other set's
 * events.
 */
package com.galvivel.galvivel.presenter.h.b;

import android.content.Context;

import java.util.ArrayList;

import io.rong.eventbus.EventBus;

/**
 * 单类搜索：a(String) 联系人，b(String) 团队，c(String) 项目，d(String) 任务，e(String) 发现，同全局搜索
 * （presenter.h.b.a），结果为 presenter.h.c.b 的事件
 */
public class b extends a {

    public b(Context context, EventBus eventBus) {
        super(context, eventBus);
    }

    @Override
    protected Object event(String category, boolean success, String message, ArrayList list) {
        // Mirrors the parent's switch; any other category, EXPLORE included, goes to b_2.
        switch (category) {
            case CONTACT:
                return new com.galvivel.galvivel.presenter.h.c.b.a(success, message, list);
            case TEAM:
                return new com.galvivel.galvivel.presenter.h.c.b.e(success, message, list);
            case PROJECT:
                return new com.galvivel.galvivel.presenter.h.c.b.c(success, message, list);
            case TASK:
                return new com.galvivel.galvivel.presenter.h.c.b.d(success, message, list);
            default:
                return new com.galvivel.galvivel.presenter.h.c.b.b_2(success, message, list);
        }
    }
}
