/*
 * Shows the system notification list. onCreate builds the toolbar, an empty list and its adapter,
 * then calls systemNotifyEngine.f(), and results arrive as events on the shared EventBus. The
 * d-type event replaces the whole list, sorted in descending order of c(). Three other event types
 * update the single item at index d() with c(). Each change goes through setAdapter to redraw, and
 * an f.d event opens ProjectDetailsActivity.
 */
package com.galvivel.galvivel.view.module_message;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.galvivel.galvivel.R;
import com.galvivel.galvivel.bean.b;
import com.galvivel.galvivel.presenter.f.a.a;
import com.galvivel.galvivel.presenter.f.b.c;
import com.galvivel.galvivel.presenter.g.c.f;
import com.galvivel.galvivel.view.base.VBaseActivity;
import com.galvivel.galvivel.view.module_project.ProjectDetailsActivity;

import io.rong.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 系统通知界面
 */

public class SystemMessageActivity extends VBaseActivity{
    private EventBus eventBus;
    private View rootView;
    private ListView lv_system_notify;
    private a adapter;
    /**
     * This same list object is handed to the adapter, so clearing and refilling it in place keeps
     * the adapter's reference valid.
     */
    private List<b> notifyMessageList;
    private c systemNotifyEngine;
    private Toolbar toolbar;

    /**
     * onCreate always creates the adapter first, so in practice only the else branch runs: the
     * list is handed over again and the ListView is redrawn.
     */
    private void setAdapter(){
        if(this.adapter==null){
            this.adapter=new a(SystemMessageActivity.this,this.notifyMessageList,systemNotifyEngine);
            this.lv_system_notify.setAdapter(this.adapter);
        }else{
            this.adapter.a(notifyMessageList);
            this.adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.rootView= LayoutInflater.from(this).inflate(R.layout.activity_system_message,null);
        SystemMessageActivity.this.setContentView(rootView);
        eventBus=EventBus.getDefault();
        eventBus.register(SystemMessageActivity.this);
        this.systemNotifyEngine= new c(this,this.eventBus);
        toolbar = (Toolbar) this.findViewById(R.id.custom_title);
        toolbar.setTitle("通知");
        toolbar.setNavigationIcon(R.mipmap.back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        this.lv_system_notify= (ListView) this.findViewById(R.id.lv_system_notify);
        this.notifyMessageList= new ArrayList<>();
        this.adapter=new a(SystemMessageActivity.this,this.notifyMessageList,this.systemNotifyEngine);
        this.lv_system_notify.setAdapter(adapter);
        // The request is made only after the list and adapter exist, so a reply event always finds
        // them ready.
        this.systemNotifyEngine.f();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops event callbacks from reaching a destroyed activity.
        eventBus.unregister(this);
    }

    public void onEventMainThread(com.galvivel.galvivel.presenter.f.c.b.a event){
        if(event.a()){
            // d() is used directly as an index, so it must refer to a position in the list as it
            // currently stands.
            this.notifyMessageList.get(event.d()).a(event.c() );
            this.setAdapter();
        }

    }

    public void onEventMainThread(com.galvivel.galvivel.presenter.f.c.b.b_2 event){
        if(event.a()){
            this.notifyMessageList.get(event.d()).a(event.c());
            this.setAdapter();
        }

    }

    public void onEventMainThread(com.galvivel.galvivel.presenter.f.c.b.c event){
        if(event.a()){
            this.notifyMessageList.get(event.d()).a(event.c());
            this.setAdapter();
        }

    }

    public void onEventMainThread(com.galvivel.galvivel.presenter.f.c.b.d event){
        if(event.a()){
            if(this.notifyMessageList==null){
                this.notifyMessageList=new ArrayList<>();
            }else{
                // The list is cleared rather than replaced, so the adapter still holds the same
                // object.
                this.notifyMessageList.clear();
            }

            this.notifyMessageList.addAll(this.sortTask(event.c()));
            this.setAdapter();

        }
    }

    public void onEventMainThread(f.d event){
        if(event.a()){
            Bundle bundle=new Bundle();
            // The c() value travels under the "project" key, which ProjectDetailsActivity reads
            // from its bundle.
            bundle.putSerializable("project", event.c());
            startActivity(SystemMessageActivity.this, ProjectDetailsActivity.class, bundle);
        }
    }

    public List<b> sortTask(List<b> messageList){
        // Sorts the caller's list in place and returns that same list, not a copy.
        Collections.sort(messageList, new ComparatorTask());
        return messageList;

    }
    class ComparatorTask implements Comparator<b> {

        @Override
        public int compare(b lhs, b rhs) {
            // Negating compareTo puts items in descending order of c(); keys 1, 3, 2 end up
            // ordered 3, 2, 1.
            return -(lhs.c().compareTo(rhs.c()));

        }
    }
}
