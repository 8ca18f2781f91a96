/*
 * Lets the user add contacts, either one at a time by typing a name and phone or in a batch picked
 * on a second screen, and forwards each request to engine a. Results come back as EventBus events
 * and are shown as toasts. onCreate inflates the layout, then initView finds the widgets, and only
 * then does initAction register on the default bus, build the engine with it and attach the click
 * listeners.
 */
package com.galvivel.galvivel.view.module_contacks;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.galvivel.galvivel.R;
import com.galvivel.galvivel.bean.VContacts;
import com.galvivel.galvivel.c.a.h;
import com.galvivel.galvivel.c.a_2;
import com.galvivel.galvivel.presenter.c.b.a;
import com.galvivel.galvivel.view.base.VBaseActivity;
import com.galvivel.galvivel.view.module_project.AddMemberFromContactActivity;

import io.rong.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加联系人
 *
 */

public class AddContactsActivity extends VBaseActivity implements View.OnClickListener{
    private Toolbar tb_add_contacts;
    private EditText et_constakcs_name,et_constacks_phone;
    private Button btn_constacks_add;//手动添加
    private Button btn_constacks_add_from_address_book;//从通讯录添加
    private EventBus eventBus;
    /**
     * Created in initAction with this activity and the shared bus, so it is null until onCreate
     * has run.
     */
    private a addContactsEngine;
    private String phone,name;

    /**
     * Must run after initView, because it sets listeners on widgets that initView looks up; every
     * click, including the toolbar's back arrow, lands in onClick.
     */
    private void initAction(){
        eventBus = EventBus.getDefault();
        eventBus.register(this);
        addContactsEngine = new a(this,eventBus);
        tb_add_contacts.setNavigationOnClickListener(this);
        btn_constacks_add.setOnClickListener(this);
        btn_constacks_add_from_address_book.setOnClickListener(this);

    }

    private void initView(){
        tb_add_contacts = (Toolbar) findViewById(R.id.tb_add_contacts);
        tb_add_contacts.setNavigationIcon(R.mipmap.back);
        tb_add_contacts.setTitle("添加联系人");
        et_constakcs_name = (EditText) findViewById(R.id.et_contacts_name);
        et_constacks_phone = (EditText) findViewById(R.id.et_contacts_phone);
        btn_constacks_add = (Button) findViewById(R.id.btn_contacts_add);
        btn_constacks_add_from_address_book = (Button) findViewById(R.id.btn_contacts_add_from_address_book);
    }

    /**
     * headUrl is read with getString, so an element without it throws JSONException. That
     * exception is caught and ends parsing, and the contacts built so far are returned; malformed
     * text returns an empty list. A missing or empty name becomes 未注册用户, while phone and tag are
     * set only when present.
     */
    private List<VContacts> parseJsonArray(String s){
        List<VContacts> lists = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(s);
            for (int i = 0 ; i < jsonArray.length(); i++){
                JSONObject jobject = (JSONObject)jsonArray.get(i);
                VContacts contacts = new VContacts();
                contacts.setHeadUrl(jobject.getString("headUrl"));
                if (jobject.has("name") && !TextUtils.isEmpty(jobject.getString("name"))) {
                    contacts.setName(jobject.getString("name"));
                }else {
                    contacts.setName("未注册用户");
                }
                if (jobject.has("phone")) {
                    contacts.setPhone(jobject.getString("phone"));
                }
                if (jobject.has("tag")){
                    contacts.setTag(jobject.getString("tag"));
                }
                lists.add(contacts);
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        return lists;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 0x001 with a non-null intent is handled; anything else sends nothing.
        if (data != null && resultCode == 0x001) {
            List<VContacts> memberlist = (List<VContacts>) data.getSerializableExtra("MEMBERLIST");
            ArrayList<Map<String, String>> phonelists = new ArrayList<>();
            for (VContacts contacts : memberlist){
                Map<String,String> map = new HashMap<>();
                map.put("PHONE",contacts.getPhone());
                // Inserting at index 0 reverses the order, so members A, B, C give maps for C, B,
                // A; each map holds one PHONE entry.
                phonelists.add(0,map);
            }
            if (checkNetWork()) {
                String userid = (String) h.b(this, "userId", "");
                addContactsEngine.a(userid, phonelists);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_contacts_add:
                name = et_constakcs_name.getText().toString();
                phone = et_constacks_phone.getText().toString();
                // The phone check comes first, so a bad phone with an empty name shows only the
                // phone toast. The request, tagged "0", is sent only when both checks pass and
                // checkNetWork is true.
                if (a_2.a(phone)){
                    if (!TextUtils.isEmpty(et_constakcs_name.getText().toString())) {
                        if (checkNetWork()) {
                            addContactsEngine.a(name,phone, "0");
                        }
                    }else {
                        showToast("请输入姓名");
                    }
                }else {
                    showToast("请输入正确的手机号");
                }
                break;
            case R.id.btn_contacts_add_from_address_book:
                Bundle b = new Bundle();
                b.putString("ISLOCAL","ISLOCAL");
                startActivityForResult(v.getContext(),AddMemberFromContactActivity.class,b,0x001);
                break;
            // The toolbar navigation view matches neither button id, so the back arrow ends up
            // here and closes the screen.
            default:finish();break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_contacts);
        initView();
        initAction();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        addContactsEngine.d();
    }

    /**
     * Fully qualified because the simple name a_2 is taken by the imported
     * com.galvivel.galvivel.c.a_2. The message and the success flag are checked separately, so
     * both toasts can appear.
     */
    public void onEventMainThread(com.galvivel.galvivel.presenter.c.c.a.a_2 event) {
        if (event.b() != null){
            showToast(event.b());
        }
        if (event.a()){
            showToast("添加成功");
        }
    }

    /**
     * Batch-add result: success shows a fixed text, failure shows the message from b().
     */
    public void onEventMainThread(com.galvivel.galvivel.presenter.c.c.a.b event){
        if (event.a()){
            showToast("添加成功");
        }else {
            showToast(event.b());
        }
    }
}
