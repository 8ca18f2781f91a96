/*
 * Launch screen that picks the next screen from the "autoLogin" value read through h.b. An empty
 * value opens LoginActivity. Otherwise the stored "phone" and "userId" are passed to the ab engine
 * before MainActivity is opened. The choice is made inside onCreate, so the next screen starts at
 * once instead of after any engine reply. Replies arrive as h.a to h.e events on the default
 * EventBus; product-type and red-point data go into the adapter, and failures are shown as toasts.
 */
package com.galvivel.galvivel.view.module_startup;

import android.os.Bundle;

import com.galvivel.galvivel.R;
import com.galvivel.galvivel.c.a.b;
import com.galvivel.galvivel.c.a.h;
import com.galvivel.galvivel.presenter.c.a.a;
import com.galvivel.galvivel.presenter.module_startup.a.ab;
import com.galvivel.galvivel.view.base.VBaseActivity;
import com.galvivel.galvivel.view.module_main.MainActivity;

import io.rong.eventbus.EventBus;

public class WelComeActivity extends VBaseActivity{

    //ListView数据适配器
    private a adapter;

    private ab welcomeEngine;
    //EventBus;
    private EventBus eventBus;

    //SharedPreference取出数据
    private String userId,phone,username;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        b.a(this);

        initView();
        initAction();
    }
    /**
     * 事件绑定
     */
    private void initAction(){
        //创建适配器
        adapter = new a(WelComeActivity.this);

        //EventBus
        eventBus = EventBus.getDefault();
        // Registration happens after the adapter is created, so the product-type and red-point
        // handlers always find an adapter when their events arrive.
        eventBus.register(this);

        //获取登录引擎
        welcomeEngine = new ab(this,eventBus);

        //判断是否进行自动登录
        if(h.b(WelComeActivity.this,"autoLogin",null).equals("")){
            startActivity(this,LoginActivity.class,null);
            b.a();
        }else {
            //获取登录需要的数据
            String phone = (String) h.b(WelComeActivity.this, "phone", "");
            String userId = (String) h.b(WelComeActivity.this, "userId", "");
            // b(phone) is issued before a(userId, phone), and the activity moves on to
            // MainActivity without waiting for either reply.
            welcomeEngine.b(phone);
            welcomeEngine.a(userId,phone);
            startActivity(this,MainActivity.class,null);
            b.a();
        }
    }

    /**
     * 初始化控件
     */
    private void initView() {
        userId = (String) h.b(WelComeActivity.this, "userId","");
    }

    /**
     *
     * @param getProductTypeEvent：产品类别监听
     */
    public void onEventMainThread(com.galvivel.galvivel.presenter.module_startup.b.h.a getProductTypeEvent) {
        if (getProductTypeEvent.a()) {
            //更新产品类别的数据
            adapter.c(getProductTypeEvent.c());
        } else showToast(getProductTypeEvent.b());
    }

    /**
     *
     * @param getRongTokenEvent：IM的TOKEN监听
     */
    public void onEventMainThread(com.galvivel.galvivel.presenter.module_startup.b.h.b getRongTokenEvent) {
        if (!getRongTokenEvent.a()) {
            showToast(getRongTokenEvent.b());
        }
    }


    /**
     *
     * @param getRedPointEvent:红点通知监听
     */
    public void onEventMainThread(com.galvivel.galvivel.presenter.module_startup.b.h.c getRedPointEvent) {
        if (getRedPointEvent.a()) {
            //更新红点数据
            adapter.d(getRedPointEvent.c());
        } else showToast(getRedPointEvent.b());
    }

    /**
     *
     * @param getUpdateInfoEvent：服务器版本信息更新监听
     */
    public void onEventMainThread(com.galvivel.galvivel.presenter.module_startup.b.h.d getUpdateInfoEvent) {
        // A failed update check with a null message produces no toast, and a successful one never
        // does either.
        if (!getUpdateInfoEvent.a() && getUpdateInfoEvent.b() != null) {
            showToast(getUpdateInfoEvent.b());
        }
    }

    /**
     *
     * @param rollPageEvent：滚动页图片监听
     */
    public void onEventMainThread(com.galvivel.galvivel.presenter.module_startup.b.h.e rollPageEvent) {
        if (rollPageEvent.a()) {
            String.valueOf(h.b(WelComeActivity.this,"rongToken",""));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //引擎销毁
        welcomeEngine.e();
    }
}
