/*
 * Defines the result events for adding contacts, built on Event with a success flag, a message and
 * a payload; a_2 also carries a phone number.
 */
package com.galvivel.galvivel.presenter.c.c;

import com.galvivel.galvivel.bean.VContacts;
import com.galvivel.galvivel.presenter.Event;

import java.util.List;

/**
 * 添加联系人的事件（引擎 presenter.c.b.a）
 */
public class a {

    /**
     * 添加一个联系人：c() 姓名，d() 手机号；成功时 b() 为 null
     */
    public static class a_2 extends Event<String> {
        private final String phone;

        public a_2(boolean success, String message, String name, String phone) {
            // The name becomes the Event payload and the phone is kept here, so one event returns
            // both parts of the added contact.
            super(success, message, name);
            this.phone = phone;
        }

        public String d() {
            return phone;
        }
    }

    /**
     * 从通讯录批量添加：c() 新添加的联系人
     */
    public static class b extends Event<List<VContacts>> {
        public b(boolean success, String message, List<VContacts> added) {
            super(success, message, added);
        }
    }
}
