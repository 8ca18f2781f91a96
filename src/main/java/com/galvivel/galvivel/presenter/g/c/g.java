/*
 * Events for member actions within a project. Removing a member and changing one of a member's
 * project details carry only a success flag and message. Loading a member's project profile also
 * carries a VUser payload.
 */
package com.galvivel.galvivel.presenter.g.c;

import com.galvivel.galvivel.bean.VUser;
import com.galvivel.galvivel.presenter.Event;

/**
 * 项目成员资料引擎（presenter.g.b.w, presenter.g.b.h）的事件
 */
public class g {

    /**
     * 把成员移出项目
     */
    public static class a extends Event<Void> {
        public a(boolean success, String message) {
            super(success, message, null);
        }
    }

    /**
     * 成员在项目中的资料：c()
     */
    public static class b extends Event<VUser> {
        public b(boolean success, String message, VUser user) {
            super(success, message, user);
        }
    }

    /**
     * 修改成员在项目中的一项资料：b() 提示信息
     */
    public static class c extends Event<Void> {
        public c(boolean success, String message) {
            super(success, message, null);
        }
    }
}
