/*
 * Lets the user tick contacts in a list and create a Rong IM discussion chat with them under a
 * name typed into a dialog. onCreate registers this activity on the default EventBus and hands the
 * same bus to the g.b.a object, builds the list adapter over constactList, and then calls a() on
 * that object. A main-thread event later refills the list through setAdapter. The commit menu item
 * gathers the ids of the ticked rows, asks for a name and passes both to createDiscussion, which
 * closes the screen once the chat exists.
 */
package com.galvivel.galvivel.view.module_menu;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.galvivel.galvivel.R;
import com.galvivel.galvivel.bean.VContacts;
import com.galvivel.galvivel.presenter.g.a.a;
import com.galvivel.galvivel.view.base.VBaseActivity;

import io.rong.eventbus.EventBus;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.util.ArrayList;
import java.util.List;

public class ContactDiscussionActivity extends VBaseActivity {

    private ListView lv_add_member_from_contacts;
    a addMemberFromContactAdapter;
    private View rootView;
    private com.galvivel.galvivel.presenter.g.b.a addMemberFromContactEngine;
    private EventBus eventBus;
    List<VContacts> constactList;
    private Toolbar toolbar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here lets onEventMainThread receive events of its parameter type that are
        // posted on the default bus.
        eventBus = EventBus.getDefault();
        eventBus.register(this);
        addMemberFromContactEngine = new com.galvivel.galvivel.presenter.g.b.a(this, eventBus);
        rootView = LayoutInflater.from(this).inflate(R.layout.activity_add_member_from_contacts, null);
        setContentView(rootView);
        //设置toolbar
        toolbar = (Toolbar) findViewById(R.id.custom_title);
        toolbar.setTitle("选择联系人");
        toolbar.inflateMenu(R.menu.menu_commit);
        toolbar.setNavigationIcon(R.mipmap.back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        toolbar.getMenu().findItem(R.id.action_commit).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                final ArrayList<String> list = new ArrayList<>();
                // The boolean array from the adapter is read by position alongside constactList,
                // so position i in both must describe the same contact; for example, flags false,
                // true, true add the ids of the second and third contacts.
                for (int i=0;i<addMemberFromContactAdapter.a().length;i++){
                    if (addMemberFromContactAdapter.a()[i]){
                        list.add(constactList.get(i).getId());
                    }
                }
                // If no contact is ticked, no dialog opens and only a toast is shown.
                if (list.size()>0){
                    final EditText text = new EditText(ContactDiscussionActivity.this);
                    AlertDialog.Builder builder = new AlertDialog.Builder(ContactDiscussionActivity.this);
                    builder.setTitle("讨论组名称").setIcon(android.R.drawable.ic_dialog_info).setView(text).setNegativeButton(R.string.label_cancel, null);
                    builder.setPositiveButton(R.string.label_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String name = text.getText().toString();
                            // A blank name shows a toast and returns without creating anything,
                            // and the dialog still closes on the button press.
                            if (name == null|| name.equals("")){
                                showToast("请输入讨论组名称");
                                return;
                            }
                            createDiscussion(name,list);
                        }
                    });
                    builder.show();
                }else {
                    showToast("请选择联系人");
                }
                // Returning false leaves the click unconsumed.
                return false;
            }
        });
        lv_add_member_from_contacts = (ListView) findViewById(R.id.lv_add_member_from_contacts);
        // The adapter is built over this same list object, and setAdapter later refills it in
        // place rather than replacing it.
        if (constactList == null) {
            constactList = new ArrayList<>();
        } else {
            constactList.clear();
        }
        addMemberFromContactAdapter = new a(this, constactList);
        lv_add_member_from_contacts.setAdapter(addMemberFromContactAdapter);
        addMemberFromContactEngine.a();

    }

    /**
     * 设置联系人列表适配器的数据源
     *
     * @param list
     */
    private void setAdapter(List<VContacts> list) {
        // Only contacts with a non-null, non-empty phone are kept, so three incoming contacts of
        // which one lacks a phone give two rows. Because rows index constactList, the commit
        // handler takes its ids from this filtered list.
        constactList.clear();
        for (VContacts contacts : list) {
                if (contacts.getPhone() != null && !contacts.getPhone().equals(""))
                    constactList.add(contacts);
        }

        addMemberFromContactAdapter.a(constactList);
        lv_add_member_from_contacts.setAdapter(addMemberFromContactAdapter);
    }

    /**
     * The EventBus calls this on the main thread, and the list from the event's c() replaces the
     * contacts shown.
     */
    public void onEventMainThread(com.galvivel.galvivel.presenter.g.c.a event) {
        setAdapter(event.c());
    }

    @Override
    protected void onDestroy() {
        eventBus.unregister(this);
        super.onDestroy();
    }

    public void createDiscussion(String title,List<String> list){
        // The screen finishes only on success, and an error leaves it open with a toast.
        RongIM.getInstance().createDiscussionChat(this,list, title, new RongIMClient.CreateDiscussionCallback() {
            @Override public void onSuccess(final String s) {

                finish();
            }
            @Override public void onError(RongIMClient.ErrorCode errorCode) {
                showToast("创建讨论组失败");
            }
            });
    }
}
