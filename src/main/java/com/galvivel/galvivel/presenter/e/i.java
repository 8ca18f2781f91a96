/*
 * Holds the result event of adding a contact from a business card, carrying only a success flag
 * and a message.
 */
package com.galvivel.galvivel.presenter.e;

import com.galvivel.galvivel.presenter.Event;

/**
 * 名片添加联系人的事件（引擎 presenter.e.j）
 */
public class i {

    /**
     * 添加结果
     */
    public static class a extends Event<Void> {
        public a(boolean success, String message) {
            super(success, message, null);
        }
    }
}
