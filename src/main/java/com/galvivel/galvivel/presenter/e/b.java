/*
 * Event carrying the inviter's name as its value, along with a success flag and a message.
 */
package com.galvivel.galvivel.presenter.e;

import com.galvivel.galvivel.presenter.Event;

/**
 * 邀请语：c() 邀请人的名字
 */
public class b extends Event<String> {

    public b(boolean success, String message, String text) {
        super(success, message, text);
    }
}
