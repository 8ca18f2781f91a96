/*
 * A single event carrying the server's contact list as a List<VContacts>, together with the
 * success flag and message.
 */
package com.galvivel.galvivel.presenter.g.c;

import com.galvivel.galvivel.bean.VContacts;
import com.galvivel.galvivel.presenter.Event;

import java.util.List;

/**
 * 服务器上的联系人（引擎 presenter.g.b.a）：c() 联系人列表
 */
public class a extends Event<List<VContacts>> {
    public a(boolean success, String message, List<VContacts> contacts) {
        super(success, message, contacts);
    }
}
