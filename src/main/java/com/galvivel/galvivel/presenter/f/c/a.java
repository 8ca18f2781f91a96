/*
 * Event whose payload is the VUser loaded by presenter.f.b.a, or null when loading failed.
 */
package com.galvivel.galvivel.presenter.f.c;

import com.galvivel.galvivel.bean.VUser;
import com.galvivel.galvivel.presenter.Event;

/**
 * 聊天对象的资料（presenter.f.b.a.a(userId) 的结果）
 */
public class a extends Event<VUser> {

    public a(boolean success, String message, VUser user) {
        super(success, message, user);
    }
}
