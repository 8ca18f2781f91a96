/*
 * Shows a user profile screen, sends each field to its own editing screen, and folds the returned
 * value back into both the screen and the VUser held here. onCreate builds the views, registers
 * with the EventBus and passes the user id to userPageEngine; the profile event then fills
 * valueList and the header, and only after that is the list adapter built. Row clicks and header
 * clicks start editor activities for a result, and onActivityResult writes each answer into both
 * valueList and vUser so a later click reopens the editor with the new value. A newly picked head
 * picture is shown at once and then passes through a chain of upload events, which either records
 * the new icon name or restores the old picture.
 */
package com.galvivel.galvivel.view.module_user;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galvivel.galvivel.R;
import com.galvivel.galvivel.bean.VUser;
import com.galvivel.galvivel.c.a.h;
import com.galvivel.galvivel.presenter.b.a_2;
import com.galvivel.galvivel.presenter.i.a.a;
import com.galvivel.galvivel.presenter.i.d.a.k;
import com.galvivel.galvivel.presenter.i.d.b.d;
import com.galvivel.galvivel.view.base.VBaseActivity;
import com.galvivel.galvivel.view.module_select_image.SelectPictureActivity;
import com.galvivel.galvivel.view.module_user.user_page.EditUserPageAddrActivity;
import com.galvivel.galvivel.view.module_user.user_page.EditUserPageBirActivity;
import com.galvivel.galvivel.view.module_user.user_page.EditUserPageEmailActivity;
import com.galvivel.galvivel.view.module_user.user_page.EditUserPageIntroActivity;
import com.galvivel.galvivel.view.module_user.user_page.EditUserPageNameActivity;
import com.galvivel.galvivel.view.module_user.user_page.EditUserPagePwdActivity;
import com.galvivel.galvivel.view.module_user.user_page.EditUserPageQQActivity;
import com.galvivel.galvivel.view.module_user.user_page.EditUserPageWeChatActivity;

import io.rong.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("ALL")
public class UserPageActivity extends VBaseActivity {

    private Toolbar toolbar;

    TextView tv_user_page_name;
    TextView tv_user_page_remark;

    private ImageView iv_user_head;
    private ListView lv_user_page_attr;

    private a userPageAdapter;

    private k userPageEngine;

    private a_2 commonPresenter;

    /**
     * Name made for a newly picked head picture. It is set in onActivityResult and read by the
     * upload event handlers, so it must stay unchanged until the last handler has run; a second
     * pick in between overwrites it.
     */
    private String newIcon;

    /**
     * Local URI of the picked picture, kept next to newIcon for the upload handlers.
     */
    private Uri iconUri;

    /**
     * Row values in list order: index 0 is the masked password, then phone, email, address,
     * birthday, WeChat and QQ. It is null until the profile event arrives and is replaced by a new
     * list on each later one.
     */
    List<String> valueList;

    /**
     * Profile taken from the last successful load event; every click handler and result handler
     * reads it, so it must be set before any of them run.
     */
    VUser vUser;

    /**
     * Request codes 0 to 6 equal the row positions in valueList, and onActivityResult relies on
     * this when it indexes the list by requestCode; 7 to 9 belong to the name, remark and head
     * views.
     */
    public static final int REQUEST_CODE_PWD = 0;
    public static final int REQUEST_CODE_PHONE = 1;
    public static final int REQUEST_CODE_EMAIL = 2;
    public static final int REQUEST_CODE_ADDR = 3;
    public static final int REQUEST_CODE_BIR = 4;
    public static final int REQUEST_CODE_WECHAT = 5;
    public static final int REQUEST_CODE_QQ = 6;
    public static final int REQUEST_CODE_NAME = 7;
    public static final int REQUEST_CODE_REMARK = 8;
    public static final int REQUEST_CODE_HEAD = 9;

    /**
     * Result codes match the request codes one for one; each editor is handed its code under
     * "result_code" in the bundle.
     */
    public static final int RESULT_CODE_PWD = 0;
    public static final int RESULT_CODE_PHONE = 1;
    public static final int RESULT_CODE_EMAIL = 2;
    public static final int RESULT_CODE_ADDR = 3;
    public static final int RESULT_CODE_BIR = 4;
    public static final int RESULT_CODE_WECHAT = 5;
    public static final int RESULT_CODE_QQ = 6;
    public static final int RESULT_CODE_NAME = 7;
    public static final int RESULT_CODE_REMARK = 8;
    public static final int RESULT_CODE_HEAD = 9;


    /**
     * Builds a new adapter over the current valueList, so it must run after updateUserInfo has
     * made the list. The click listener maps each row position to an editor, passing a label under
     * "editStr" and, for some rows, the current value under "VALUE".
     */
    private void initListView() {
        userPageAdapter = new a(UserPageActivity.this, valueList);
        lv_user_page_attr.setAdapter(userPageAdapter);
        lv_user_page_attr.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                switch (position) {
                    case 0:
                        bundle.putString("editStr", "密码");
                        bundle.putInt("result_code", REQUEST_CODE_PWD);
                        startActivityForResult(UserPageActivity.this, EditUserPagePwdActivity.class, bundle, REQUEST_CODE_PWD);
                        break;
                    case 1:
                        // The phone row opens no editor and only shows a toast, so no editor is
                        // started with REQUEST_CODE_PHONE from this screen.
                        showToast("手机号码不能修改");
                        break;
                    case 2:
                        bundle.putString("editStr", "邮箱");
                        // A null or empty field sends "" instead of the list entry, so the editor
                        // starts blank. Otherwise valueList holds the same value, because
                        // onActivityResult keeps the two in step.
                        if (vUser.getEmail() == null || vUser.getEmail().equals("")) {
                            bundle.putString("VALUE", "");
                        } else {
                            bundle.putString("VALUE", valueList.get(position));
                        }
                        bundle.putInt("result_code", REQUEST_CODE_EMAIL);
                        startActivityForResult(UserPageActivity.this, EditUserPageEmailActivity.class, bundle, REQUEST_CODE_EMAIL);
                        break;
                    // The address and birthday rows pass no "VALUE", so their editors receive only
                    // the label and the code.
                    case 3:
                        bundle.putString("editStr", "地址");
                        bundle.putInt("result_code", REQUEST_CODE_ADDR);
                        startActivityForResult(UserPageActivity.this, EditUserPageAddrActivity.class, bundle, REQUEST_CODE_ADDR);
                        break;
                    case 4:
                        bundle.putString("editStr", "生日");
                        bundle.putInt("result_code", REQUEST_CODE_BIR);
                        startActivityForResult(UserPageActivity.this, EditUserPageBirActivity.class, bundle, REQUEST_CODE_BIR);
                        break;
                    case 5:
                        bundle.putString("editStr", "微信");
                        if (vUser.getWechat() == null || vUser.getWechat().equals("")) {
                            bundle.putString("VALUE", "");
                        } else {
                            bundle.putString("VALUE", valueList.get(position));
                        }
                        bundle.putInt("result_code", REQUEST_CODE_WECHAT);
                        startActivityForResult(UserPageActivity.this, EditUserPageWeChatActivity.class, bundle, REQUEST_CODE_WECHAT);
                        break;
                    case 6:
                        bundle.putString("editStr", "QQ");
                        if (vUser.getQq() == null || vUser.getQq().equals("")) {
                            bundle.putString("VALUE", "");
                        } else {
                            bundle.putString("VALUE", valueList.get(position));
                        }
                        bundle.putInt("result_code", REQUEST_CODE_QQ);
                        startActivityForResult(UserPageActivity.this, EditUserPageQQActivity.class, bundle, REQUEST_CODE_QQ);
                        break;
                }
            }
        });
    }

    /**
     * Looks up the views and wires the toolbar back arrow and the header clicks; the click
     * handlers read vUser only when tapped.
     */
    private void initView() {
        toolbar = (Toolbar) findViewById(R.id.tb_custom_title);
        tv_user_page_name = (TextView) findViewById(R.id.tv_user_page_name);
        tv_user_page_remark = (TextView) findViewById(R.id.tv_user_page_remark);
        iv_user_head = (ImageView) findViewById(R.id.iv_user_head);
        lv_user_page_attr = (ListView) findViewById(R.id.lv_user_page_attr);
        toolbar.setNavigationIcon(R.mipmap.back);
        toolbar.setTitle(R.string.user_page);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_user_page_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                if (vUser == null) {
                    return;
                }
                bundle.putString("editStr", "用户名");
                // The check is made against vUser, not the text view, so the view's text is
                // forwarded only when a real username exists.
                if (vUser.getUsername() == null || vUser.getUsername().equals("")) {
                    bundle.putString("VALUE", "");
                } else {
                    bundle.putString("VALUE", tv_user_page_name.getText().toString());
                }
                bundle.putInt("result_code", REQUEST_CODE_NAME);
                startActivityForResult(UserPageActivity.this, EditUserPageNameActivity.class, bundle, REQUEST_CODE_NAME);
            }
        });
        tv_user_page_remark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                if (vUser == null) {
                    return;
                }
                bundle.putString("editStr", "备注");
                // Same guard as for the name: the remark view shows placeholder text when the
                // introduction is empty, and this check keeps that placeholder out of the editor.
                if (vUser.getIntroduction() == null || vUser.getIntroduction().equals("")) {
                    bundle.putString("VALUE", "");
                } else {
                    bundle.putString("VALUE", tv_user_page_remark.getText().toString());
                }
                bundle.putInt("result_code", REQUEST_CODE_REMARK);
                startActivityForResult(UserPageActivity.this, EditUserPageIntroActivity.class, bundle, REQUEST_CODE_REMARK);
            }
        });
        iv_user_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("editStr", "头像");
                bundle.putInt("result_code", REQUEST_CODE_HEAD);
                // The picture picker is started with REQUEST_CODE_HEAD; its answer is read from
                // the "resultUri" extra in onActivityResult.
                startActivityForResult(UserPageActivity.this, SelectPictureActivity.class, bundle, REQUEST_CODE_HEAD);
            }
        });
    }

    /**
     * Rebuilds valueList from vUser in row order and refreshes the header; a null field stays null
     * in the list.
     */
    private void updateUserInfo() {
        valueList = new ArrayList<>();
        // Row 0 is always a fixed mask, so the password itself never reaches the list.
        valueList.add("********");
        valueList.add(vUser.getPhone());
        valueList.add(vUser.getEmail());
        valueList.add(vUser.getAddress());
        valueList.add(vUser.getBirthday());
        valueList.add(vUser.getWechat());
        valueList.add(vUser.getQq());
        com.galvivel.galvivel.b.a.a.a(this, com.galvivel.galvivel.b.b.a.a.a(vUser.getIcon(), false), iv_user_head);
        tv_user_page_name.setText(vUser.getUsername());
        // A null or empty introduction shows placeholder text instead, which the remark click
        // handler screens out again.
        if (vUser.getIntroduction() == null || vUser.getIntroduction().equals("")) {
            tv_user_page_remark.setText("未设置");
        } else {
            tv_user_page_remark.setText(vUser.getIntroduction());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or data-less return leaves everything unchanged. There is also no case for
        // RESULT_CODE_PWD, so a password result updates nothing on this screen.
        if (data != null && vUser != null) {
            // request codes 1-6 equal the row positions in valueList
            switch (resultCode) {
                // The switch keys on resultCode but writes at index requestCode, so the two must
                // match. For example, an email edit returns with request 2 and result 2 and
                // replaces valueList entry 2, which is the email row.
                case RESULT_CODE_PHONE:
                    valueList.set(requestCode, data.getStringExtra("edit_result"));
                    vUser.setPhone(data.getStringExtra("edit_result"));
                    // Without this notify, the list keeps drawing the old value even though
                    // valueList has changed.
                    userPageAdapter.notifyDataSetChanged();
                    break;
                case RESULT_CODE_EMAIL:
                    valueList.set(requestCode, data.getStringExtra("edit_result"));
                    vUser.setEmail(data.getStringExtra("edit_result"));
                    userPageAdapter.notifyDataSetChanged();
                    break;
                case RESULT_CODE_ADDR:
                    valueList.set(requestCode, data.getStringExtra("edit_result"));
                    vUser.setAddress(data.getStringExtra("edit_result"));
                    userPageAdapter.notifyDataSetChanged();
                    break;
                case RESULT_CODE_BIR:
                    valueList.set(requestCode, data.getStringExtra("edit_result"));
                    vUser.setBirthday(data.getStringExtra("edit_result"));
                    userPageAdapter.notifyDataSetChanged();
                    break;
                case RESULT_CODE_WECHAT:
                    valueList.set(requestCode, data.getStringExtra("edit_result"));
                    vUser.setWechat(data.getStringExtra("edit_result"));
                    userPageAdapter.notifyDataSetChanged();
                    break;
                case RESULT_CODE_QQ:
                    valueList.set(requestCode, data.getStringExtra("edit_result"));
                    vUser.setQq(data.getStringExtra("edit_result"));
                    userPageAdapter.notifyDataSetChanged();
                    break;
                // Name and remark live in text views, not in valueList, so only vUser and the view
                // are updated.
                case RESULT_CODE_NAME:
                    vUser.setUsername(data.getStringExtra("edit_result"));
                    tv_user_page_name.setText(data.getStringExtra("edit_result"));
                    break;
                case RESULT_CODE_REMARK:
                    vUser.setIntroduction(data.getStringExtra("edit_result"));
                    tv_user_page_remark.setText(data.getStringExtra("edit_result"));
                    break;
                case RESULT_CODE_HEAD:
                    // Built from the current time in milliseconds, the letter U and the user id.
                    // At time 1234 for user 42 this gives "1234U42", so each pick gets a new name.
                    newIcon = System.currentTimeMillis() + "U" + vUser.getUserId();
                    iconUri = Uri.parse(data.getParcelableExtra("resultUri").toString());
                    // Starts the upload chain. The picked picture is shown straight away on the
                    // next line, before any upload event has reported back; the failure path of
                    // the final handler puts the old icon back.
                    commonPresenter.d();
                    com.galvivel.galvivel.b.a.a.a(this, iconUri, iv_user_head);
                    break;
            }
        }
    }

    private EventBus eventBus;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_page);
        initView();
        eventBus = EventBus.getDefault();
        eventBus.register(this);
        userPageEngine = new k(this, eventBus);
        commonPresenter = new a_2(this, eventBus);
        // The user id is the result of h.b with key "userId" and default "", converted to a
        // string.
        userPageEngine.a(String.valueOf(h.b(this, "userId", "")));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so a destroyed activity receives no more
        // events.
        eventBus.unregister(this);
    }

    /**
     * EventBus delivers onEventMainThread methods on the main thread, which lets these handlers
     * touch views directly. This one acts only when the event reports success, and then it fills
     * the screen and builds the list adapter, in that order.
     */
    public void onEventMainThread(d.a userInfoEvent) {
        if (userInfoEvent.a()) {
            vUser = userInfoEvent.c();
            updateUserInfo();
            initListView();
        }
    }

    /**
     * First step of the head-upload chain: on success it passes the event's value, iconUri and
     * newIcon to commonPresenter.a; on failure it only shows a toast.
     */
    public void onEventMainThread(com.galvivel.galvivel.presenter.b.a.a.d uploadEvent) {
        if (uploadEvent.a()) {
            commonPresenter.a(uploadEvent.c(), iconUri, newIcon);
        } else {
            showToast("上传失败.");
        }
    }

    /**
     * There are four outcomes. If a() and c() are both true, it calls the three-argument
     * commonPresenter.a with the user id, newIcon and "U". If a() is true and c() is false, it
     * calls the event's d(). If both are false, it shows a toast. If a() is false and c() is true,
     * it does nothing.
     */
    public void onEventMainThread(com.galvivel.galvivel.presenter.b.a.a.e uploadEvent) {
        if (uploadEvent.a()) {
            if (uploadEvent.c()) {
                commonPresenter.a(String.valueOf(h.b(this, "userId", "")), newIcon, "U");
            } else {
                uploadEvent.d();
            }
        } else {
            if (!uploadEvent.c()) {
                showToast("上传失败..");
            }
        }
    }

    /**
     * Last step of the chain: success stores newIcon in vUser and passes it with the user id to
     * userPageEngine.a. Failure reloads the picture from vUser's old icon, undoing the preview
     * shown in onActivityResult.
     */
    public void onEventMainThread(com.galvivel.galvivel.presenter.b.a.a.f uploadEvent) {
        if (uploadEvent.a()) {
            showToast("上传成功");
            vUser.setIcon(newIcon);
            userPageEngine.a(newIcon, vUser.getUserId());
        } else {
            com.galvivel.galvivel.b.a.a.a(this, com.galvivel.galvivel.b.b.a.a.a(vUser.getIcon(), false), iv_user_head);
            showToast("上传失败...");
        }
    }
}
