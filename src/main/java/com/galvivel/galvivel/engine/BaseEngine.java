/*
 * Holds the Android Context, the shared EventBus, a network interface and the database manager
 * that engines use. Each constructor and init() builds a new NetImpl, fetches the DatabaseManager
 * singleton for the stored context and opens its writable database. closeEngine() closes that
 * database and unregisters the context from the bus, so the bus must be set before it is called.
 */
package com.galvivel.galvivel.engine;

import android.content.Context;
import android.util.Log;

import com.galvivel.galvivel.api.database.DatabaseManager;
import com.galvivel.galvivel.api.net.NetImpl;
import com.galvivel.galvivel.api.net.NetInteface;

import de.greenrobot.event.EventBus;

/*************************************
 * 功能描述： engine的基类，在入口activity初始化当前activity的上下文，使程序都能使用同一个EventBus 对象
 ************************************/
public class BaseEngine {

    private Context context;
    private EventBus eventBus;
    private NetInteface netImpl;
    private DatabaseManager dbManager;

    /**
     * This constructor stores no context, so getInstance receives the field's default null, and
     * eventBus stays null until setEventBus is called.
     */
    public BaseEngine() {
        netImpl = new NetImpl();
        dbManager = DatabaseManager.getInstance(context);
        dbManager.getWritableDatabase();
    }

    public BaseEngine(Context context, EventBus eventBus) {
        this.context = context;
        this.eventBus = eventBus;
        Log.d("调用父类构造方法", "y");
        netImpl = new NetImpl();
        dbManager = DatabaseManager.getInstance(context);
        dbManager.getWritableDatabase();
    }

    /**
     * Repeats the constructor setup, so a fresh NetImpl replaces any object set earlier through
     * setNetImpl.
     */
    public void init() {
        Log.d("引擎基类", "初始化");
        netImpl = new NetImpl();
        dbManager = DatabaseManager.getInstance(context);
        dbManager.getWritableDatabase();
    }

    //退出操作
    public void closeEngine() {
        //关闭数据库
        dbManager.closeDatabase();
        // Unregisters the context object itself, so it only matches a subscriber if that same
        // context was registered on this bus.
        eventBus.unregister(context);
    }

    public NetInteface getNetImpl() {
        return netImpl;
    }

    public void setNetImpl(NetInteface netImpl) {
        this.netImpl = netImpl;
    }

    public DatabaseManager getDbManager() {
        return dbManager;
    }

    public void setDbManager(DatabaseManager dbManager) {
        this.dbManager = dbManager;
    }

    public EventBus getEventBus() {
        return eventBus;
    }

    public void setEventBus(EventBus eventBus) {
        this.eventBus = eventBus;
    }
}
