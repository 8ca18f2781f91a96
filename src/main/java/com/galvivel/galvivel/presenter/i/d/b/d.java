/*
 * Nests the profile event; k posts a with the assembled user on success and a null user on each
 * failure, so check success before reading it.
 */
package com.galvivel.galvivel.presenter.i.d.b;

import com.galvivel.galvivel.bean.VUser;
import com.galvivel.galvivel.presenter.Event;

/**
 * 个人主页引擎（presenter.i.d.a.k）的事件
 */
public class d {

    /**
     * 自己的资料：c()
     */
    public static class a extends Event<VUser> {
        public a(boolean success, String message, VUser user) {
            super(success, message, user);
        }
    }
}
