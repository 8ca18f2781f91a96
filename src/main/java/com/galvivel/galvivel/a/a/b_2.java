/*
 * Wraps the DatabaseManager instance for a context so callers can close the database through it;
 * each call to the factory builds a new wrapper around whatever getInstance returns.
 */
package com.galvivel.galvivel.a.a;

import android.content.Context;

import com.galvivel.galvivel.api.database.DatabaseManager;

/**
 * 数据库，同 DatabaseManager
 */
public class b_2 {

    private final DatabaseManager manager;

    private b_2(DatabaseManager manager) {
        this.manager = manager;
    }

    public static b_2 a(Context context) {
        return new b_2(DatabaseManager.getInstance(context));
    }

    /**
     * 关闭数据库
     */
    public void b() {
        manager.closeDatabase();
    }
}
