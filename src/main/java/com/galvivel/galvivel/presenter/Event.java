/*
 * Immutable result object: all three values are fixed by the constructor and there are no setters;
 * the payload may be null.
 */
package com.galvivel.galvivel.presenter;

/**
 * 第二代事件的共同部分：a() 是否成功，b() 提示信息，c() 数据
 */
public class Event<T> {

    private final boolean success;
    private final String message;
    private final T data;

    public Event(boolean success, String message, T data) {
        this.success = success;
        this.message = message;
        this.data = data;
    }

    public boolean a() {
        return success;
    }

    public String b() {
        return message;
    }

    public T c() {
        return data;
    }
}
