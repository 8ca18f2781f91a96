/*
 * Shows one person's profile page, either as a plain contact or as a member of a team, and lets
 * the viewer add, invite, delete, chat with, edit, or regroup that person. onCreate must run
 * initView, then initAction, then initData, because the later steps use the views found in
 * initView. initData subscribes this activity to the EventBus, creates the engine with that bus,
 * and passes it the ids from the intent. Results come back through the onEventMainThread
 * overloads, one per message type. Those handlers fill the list adapter and switch buttons on and
 * off using shared fields: userId, phone, teamId, state, groupId, myPermission and permission.
 */
package com.galvivel.galvivel.view.module_contacks;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galvivel.galvivel.R;
import com.galvivel.galvivel.bean.VContacts;
import com.galvivel.galvivel.bean.VGroup;
import com.galvivel.galvivel.bean.a;
import com.galvivel.galvivel.c.a.e;
import com.galvivel.galvivel.c.a.h;
import com.galvivel.galvivel.presenter.c.a.c;
import com.galvivel.galvivel.presenter.c.a.d;
import com.galvivel.galvivel.presenter.c.b.f;
import com.galvivel.galvivel.presenter.c.d.b;
import com.galvivel.galvivel.view.base.VBaseActivity;
import com.galvivel.galvivel.view.module_menu.widget.ItemDivider;
import com.galvivel.galvivel.view.module_project.ShowQRCodeActivity;
import com.galvivel.galvivel.view.module_project.ShowWebActivity;

import io.rong.eventbus.EventBus;
import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.List;

/**
 * Package:  com.galvivel.galvivel.view.module_contacks
 * ClassName: ContactsMessageActivity
 * Description: 用于显示个人的信息
 */
public class ContactsMessageActivity extends VBaseActivity implements View.OnClickListener {
    //个人主页头布局
    private Toolbar tb_contacts_message;
    private ImageView iv_contacts_share;
    private ImageView iv_contacts_qr_code;
    //个人信息布局
    private RelativeLayout rl_contacts_info_item;
    private ImageView iv_contacts_head_icon;
    private Button btn_contacts_send_message;
    private Button btn_contacts_add_contacts;
    private Button btn_contacts_invite;
    private Button btn_contacts_delete;
    //信息内容
    private EditText et_contacts_username;
    private EditText et_contacts_introduction;
    private RecyclerView rv_contacts_message;

    /**
     * 权限和分组的选择对话框
     */
    private AlertDialog permissionDialog, groupDialog;
    /**
     * 订阅管理Engine的对象
     */
    f contactsMessageEngine;
    /**
     * 存放消息条目实体类的数组
     */
    private List<a> entityList;
    /**
     * 存放分组的列表
     */
    private List<VGroup> groupList;
    /**
     * 订阅总线
     */
    private EventBus eventBus;
    /**
     * Replaced by a new adapter each time a profile result arrives, and that new adapter is set on
     * rv_contacts_message in place of the old one.
     */
    private c contactsInfoAdapter;
    /**
     * 用户头像路径
     */
    private String icon;
    /**
     * 个人名片路径
     */
    private String qrCode;
    /**
     * 个人ID
     */
    private String id;
    /**
     * 个人姓名
     */
    private String name;
    /**
     * 个人手机号
     */
    String phone;
    /**
     * 个人标签
     */
    String state;
    /**
     * 个人所在组织ID
     */
    String teamId;
    /**
     * 当前用户的ID
     */
    String userId;
    /**
     * 当前用户所使用的的权限
     */
    int myPermission = 0;
    /**
     * 当前用户所查看用户的权限
     */
    int permission = 0;
    /**
     * Index order matches the permission codes used elsewhere: 0 is 普通成员 and 1 is 管理员, the same
     * labels the team profile handler shows for those values.
     */
    private List<String> permissionList;
    /**
     * Null unless the intent carried GROUPID together with GROUPLIST and GROUPNAME. selectGroup
     * replaces it, and the team branch of the delete button passes it to the engine.
     */
    private String groupId = null;
    private String groupName;

    /**
     * Every control routes to onClick, which tells them apart by view id. This must run after
     * initView, because before that the fields are still null.
     */
    private void initAction() {
        tb_contacts_message.setNavigationOnClickListener(this);
        iv_contacts_share.setOnClickListener(this);
        iv_contacts_qr_code.setOnClickListener(this);
        btn_contacts_add_contacts.setOnClickListener(this);
        btn_contacts_invite.setOnClickListener(this);
        btn_contacts_send_message.setOnClickListener(this);
        btn_contacts_delete.setOnClickListener(this);
        rl_contacts_info_item.setOnClickListener(this);
    }

    private void initData() {
        userId = h.b(this, "userId", "").toString();
        Log.d("当前用户ID", userId + "");
        phone = getIntent().getStringExtra("PHONE");
        // All three extras must be present. If any one is missing, groupId, groupName and
        // groupList all stay null, so no group row is shown and the group dialog has no list to
        // show.
        if (getIntent().hasExtra("GROUPLIST") && getIntent().hasExtra("GROUPID") && getIntent().hasExtra("GROUPNAME")) {
            groupId = getIntent().getStringExtra("GROUPID");
            groupName = getIntent().getStringExtra("GROUPNAME");
            groupList = (List<VGroup>) getIntent().getSerializableExtra("GROUPLIST");
        }

        entityList = new ArrayList<>();
        eventBus = EventBus.getDefault();
        // The bus is registered before any engine request is issued, so result events posted for
        // this page find this activity already subscribed.
        eventBus.register(this);
        contactsMessageEngine = new f(this, eventBus);

        // Having TEAMID picks the three-argument request. Without it teamId stays null, and
        // onClick later treats a null teamId as "not a team member" when the delete button is
        // pressed.
        if (getIntent().hasExtra("TEAMID")) {
            teamId = getIntent().getStringExtra("TEAMID");
            //开始获取联系人信息
            contactsMessageEngine.a(teamId, phone, userId);
        } else {
            contactsMessageEngine.a(userId, phone);
        }
        // Both permission codes default to 0 when the extra is absent. A viewer with 0 never gets
        // the permission or group dialogs and never sends edits.
        if (getIntent().hasExtra("MYPERMISSION")) {
            myPermission = getIntent().getExtras().getInt("MYPERMISSION");
        }
        if (getIntent().hasExtra("PERMISSION")) {
            permission = getIntent().getExtras().getInt("PERMISSION");
        }
        //获取选择权限的列表
        permissionList = new ArrayList<>();
        permissionList.add("普通成员");
        permissionList.add("管理员");
        // Delete button rule, reused throughout the file. It becomes visible when the viewer's
        // code is above 0 and the target isn't 2. It is hidden when the viewer is 1 and the target
        // is 2. For example, myPermission 1 and permission 0 shows it, and 1 against 2 hides it.
        // For 2 against 2 neither branch runs, so the button keeps whatever visibility it already
        // had.
        if (teamId != null) {
            if (myPermission > 0 && permission != 2) {
                btn_contacts_delete.setVisibility(View.VISIBLE);
            }
            if (myPermission == 1 && permission == 2) {
                btn_contacts_delete.setVisibility(View.GONE);
            }
        }
    }

    private void initView() {
        tb_contacts_message = (Toolbar) findViewById(R.id.tb_contacts_message);
        tb_contacts_message.setNavigationIcon(R.mipmap.back);
        tb_contacts_message.setTitle("个人主页");

        rl_contacts_info_item = (RelativeLayout) findViewById(R.id.rl_contacts_info_item);
        iv_contacts_qr_code = (ImageView) findViewById(R.id.iv_contacts_qr_code);
        iv_contacts_share = (ImageView) findViewById(R.id.iv_contacts_share);
        iv_contacts_head_icon = (ImageView) findViewById(R.id.iv_contacts_head_icon);
        btn_contacts_add_contacts = (Button) findViewById(R.id.btn_contacts_add_contacts);
        btn_contacts_invite = (Button) findViewById(R.id.btn_contacts_invite);
        btn_contacts_send_message = (Button) findViewById(R.id.btn_contacts_send_message);
        btn_contacts_delete = (Button) findViewById(R.id.btn_contacts_delete);

        rv_contacts_message = (RecyclerView) findViewById(R.id.rv_contacts_message);
        rv_contacts_message.setHasFixedSize(true);
        rv_contacts_message.setLayoutManager(new LinearLayoutManager(ContactsMessageActivity.this));
        rv_contacts_message.requestFocus();

        et_contacts_username = (EditText) findViewById(R.id.et_contacts_username);
        et_contacts_introduction = (EditText) findViewById(R.id.et_contacts_introduction);
        // Both dialogs are built once here and reused on every open. The null checks in the
        // listener classes only rebuild them if they were cleared.
        permissionDialog = new AlertDialog.Builder(ContactsMessageActivity.this).create();
        groupDialog = new AlertDialog.Builder(ContactsMessageActivity.this).create();
    }

    /**
     * 用在，选择权限和选择分组的对话框
     *
     * @param dialog
     * @param type
     * @param adapter
     */
    private void selectDialog(final AlertDialog dialog, int type, d adapter) {
        // Opens a shared dialog for picking either a group (type 1) or a permission (any other
        // type). It fills the given adapter with the matching list and shows that list in the
        // dialog's RecyclerView.
        AlertDialog select = dialog;
        // show() comes before setContentView so that the custom layout replaces the content
        // AlertDialog installs when it is shown. The RecyclerView can only be looked up after that
        // replacement.
        select.show();
        WindowManager.LayoutParams layoutParams = select.getWindow().getAttributes();
        // The window height is in pixels: 400 for the group list and 300 for the two-entry
        // permission list.
        if (type == 1) {
            layoutParams.height = 400;
        } else {
            layoutParams.height = 300;
        }
        select.getWindow().setAttributes(layoutParams);
        select.getWindow().setContentView(R.layout.dialog_team_group);
        RecyclerView recyclerView = (RecyclerView) select.getWindow().findViewById(R.id.rv_group_list);
        // Type 1 needs groupList to be filled, which only happens when the intent carried all
        // three group extras.
        if (type == 1) {
            Log.d("TAG", groupList.size() + "大小");
            for (VGroup vGroup : groupList) {
                if (vGroup.getGroupName() != null)
                    Log.d("TAG", "getGroupName" + vGroup.getGroupName());
            }
            adapter.b(groupList);
        } else {
            Log.d("TAG", permissionList.size() + "大小");
            for (String key : permissionList) {
                if (key != null)
                    Log.d("TAG", "名称" + key);
            }
            adapter.a(permissionList);
        }
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(ContactsMessageActivity.this));
        recyclerView.addItemDecoration(new ItemDivider(ContactsMessageActivity.this, R.drawable.shape_divider));
        recyclerView.setAdapter(adapter);
    }

    /**
     * 实现权限等分组的对话框的选择
     */
    public class SelectDialogListener implements b.a {
        /**
         * Reached from the info adapter when the permission row is tapped. The dialog only opens
         * for viewers whose code is above 0. The tapped view is handed to the dialog adapter
         * together with type 0.
         */
        @Override
        public void onPermissionChange(View view) {
            if (permissionDialog == null) {
                permissionDialog = new AlertDialog.Builder(ContactsMessageActivity.this).create();
            }
            if (myPermission > 0) {
                selectDialog(permissionDialog, 0, new d(ContactsMessageActivity.this, new GroupListener(), 0, view));
            }
        }

        /**
         * Same as the permission handler, but with type 1, so selectDialog fills the list from
         * groupList.
         */
        @Override
        public void onGroupChange(View view) {
            if (groupDialog == null) {
                groupDialog = new AlertDialog.Builder(ContactsMessageActivity.this).create();
            }
            if (myPermission > 0) {
                selectDialog(groupDialog, 1, new d(ContactsMessageActivity.this, new GroupListener(), 1, view));
            }
        }
    }

    /**
     * 实现具体的对话框选择的操作
     */
    private class GroupListener implements d.a {
        /**
         * Sends the new permission to the engine with every other optional field set to null, then
         * updates the local code right away instead of waiting for the result.
         */
        @Override
        public void selectPermission(String permissionSelect) {
            if (permissionDialog == null) {
                permissionDialog = new AlertDialog.Builder(ContactsMessageActivity.this).create();
            }
            //选择权限后更改该用户权限
            contactsMessageEngine.a(userId, state, phone, teamId, null, null, null, null, permissionSelect);
            // Integer.parseInt throws NumberFormatException unless the selection is a decimal
            // string. For example, "1" stores 1, which the team profile handler labels 管理员. A
            // failed change only toasts in its handler; it does not restore the old value.
            permission = Integer.parseInt(permissionSelect);
            permissionDialog.dismiss();
        }

        @Override
        public void selectGroup(String groupSelectId) {
            if (groupDialog == null) {
                groupDialog = new AlertDialog.Builder(ContactsMessageActivity.this).create();
            }
            // The current groupId is passed as the old group and the selection as the new one. It
            // must be overwritten only after this call, or both arguments would carry the new id.
            contactsMessageEngine.a(userId, state, phone, teamId, null, null, groupId, groupSelectId, null);
            groupId = groupSelectId;
            groupDialog.dismiss();
        }
    }

    /**
     * Dispatches on view id. The toolbar's navigation button has none of the listed ids, so it
     * falls through to default and closes the page.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_contacts_share:
                //分享跳转到网站
                Bundle shareToWeb = new Bundle();
                shareToWeb.putString("SHOWURI", "www.app.example");
                startActivity(v.getContext(), ShowWebActivity.class, shareToWeb);
                break;
            case R.id.iv_contacts_qr_code:
                // qrCode is only filled by the QR-result event. That event follows the request
                // made in the team profile handler, so until then, and on the non-team path, this
                // shows the failure toast.
                if (qrCode != null) {
                    Bundle shareToQRCode = new Bundle();
                    shareToQRCode.putString("SHOWURI", qrCode);
                    startActivity(v.getContext(), ShowQRCodeActivity.class, shareToQRCode);
                } else {
                    showToast("生成二维码失败");
                }
                break;
            case R.id.btn_contacts_add_contacts:
                // Network-gated, like the invite and delete buttons. It passes the current text of
                // the name field rather than the name field from the result, together with the
                // fixed value "1".
                if (checkNetWork())
                    contactsMessageEngine.b(userId, et_contacts_username.getText().toString(), phone, "1");
                break;
            case R.id.btn_contacts_invite:
                if (checkNetWork())
                    contactsMessageEngine.b(teamId, userId, phone);
                break;
            case R.id.btn_contacts_delete:
                if (checkNetWork()) {
                    if (teamId != null) {
                        //删除该用户其所在组织的成员
                        contactsMessageEngine.c(teamId, userId, phone, groupId);
                    } else {
                        //删除联系人
                        contactsMessageEngine.b((String) h.b(v.getContext(), "phone", ""), phone);
                    }
                }
                break;
            case R.id.btn_contacts_send_message:
                RongIM.getInstance().startPrivateChat(this, contactsMessageEngine.id(phone), et_contacts_username.getText().toString());
                break;
            case R.id.rl_contacts_info_item:
                rl_contacts_info_item.requestFocus();
                // The row takes focus first, so focus moves off the editable fields before e.a is
                // called with the context.
                e.a(v.getContext());
                break;
            default:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The layout must be set before initView looks up its views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts_message);
        initView();
        initAction();
        initData();
    }

    @Override
    protected void onDestroy() {
        // The engine is told to stop before the activity is torn down by super.onDestroy.
        contactsMessageEngine.e();
        super.onDestroy();
    }

    /**
     * 用于系统账户获取个人信息完成使用的订阅
     *
     * @param msg
     */
    public void onEventMainThread(final com.galvivel.galvivel.presenter.c.c.c.f msg) {
        // Handles the non-team profile result. A type 0 adapter is built and attached before the
        // success check, so even a failed result leaves an adapter with the old entityList and the
        // two permission codes.
        contactsInfoAdapter = new c(ContactsMessageActivity.this, 0);
        contactsInfoAdapter.a(entityList);
        contactsInfoAdapter.b(permission);
        contactsInfoAdapter.a(myPermission);
        contactsInfoAdapter.a(new SelectDialogListener());
        rv_contacts_message.setAdapter(contactsInfoAdapter);
        // a() is the success flag. On failure only b()'s message is toasted and the fields keep
        // their layout defaults.
        if (msg.a()) {
            // The adapter receives c() twice: here on its own, and again below with the engine and
            // ids so that its rows can issue requests.
            contactsInfoAdapter.a(msg.c());
            entityList = msg.g();
            name = msg.f();
            contactsInfoAdapter.a(entityList);
            contactsInfoAdapter.a(contactsMessageEngine, userId, phone, teamId, msg.c());
            contactsInfoAdapter.notifyItemRangeChanged(0, entityList.size());
            et_contacts_username.setText(msg.f());
            et_contacts_introduction.setText(msg.e());
            com.galvivel.galvivel.b.a.a.a(ContactsMessageActivity.this,
                    Uri.parse("http://cdn.example/" + msg.d()), iv_contacts_head_icon);
            // c() selects the mode. "0" enables editing and the invite button, "1" locks the
            // fields and shows chat, and "2" changes nothing.
            switch (msg.c()) {
                case "0":
                    //可进行编辑
                    et_contacts_username.setEnabled(true);
                    et_contacts_introduction.setEnabled(true);
                    // The watchers are added after setText has filled the fields, so the initial
                    // fill sends nothing. Each later change that differs from the value returned
                    // in the result sends one update per keystroke.
                    et_contacts_username.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            if (!s.toString().equals(msg.f())) {//判断输入的内容和原内容是否相同
                                if (myPermission > 0) {
                                    if (!msg.c().equals("1")) {
                                        //修改个人的个人资料，根据用户头像、用户名、个人账号、用户简介进行修改
                                        contactsMessageEngine.a(userId, phone, "USERNAME", s.toString());
                                    }
                                }
                            }
                        }
                    });
                    et_contacts_introduction.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            if (!s.toString().equals(msg.e())) {//判断输入的内容和原内容是否相同
                                if (myPermission > 0) {
                                    if (!msg.c().equals("1")) {
                                        //修改个人的个人资料，根据用户头像、用户名、个人账号、用户简介进行修改
                                        contactsMessageEngine.a(userId, phone, "INTRO", s.toString());
                                    }
                                }
                            }
                        }
                    });
                    //显示发送邀请按钮和删除按钮
                    btn_contacts_invite.setVisibility(View.VISIBLE);
                    // Same delete button rule as in initData, applied again now that the result is
                    // in.
                    if (myPermission > 0 && permission != 2) {
                        btn_contacts_delete.setVisibility(View.VISIBLE);
                    }
                    if (myPermission == 1 && permission == 2) {
                        btn_contacts_delete.setVisibility(View.GONE);
                    }
                    break;
                case "1":
                    //不支持编辑
                    et_contacts_username.setEnabled(false);
                    et_contacts_introduction.setEnabled(false);
                    //显示发起会话按钮
                    btn_contacts_send_message.setVisibility(View.VISIBLE);
                    //添加删除联系人
                    if (myPermission > 0 && permission != 2) {
                        btn_contacts_delete.setVisibility(View.VISIBLE);
                    }
                    if (myPermission == 1 && permission == 2) {
                        btn_contacts_delete.setVisibility(View.GONE);
                    }
                    break;
                case "2":
                    break;
            }
        } else {
            showToast(msg.b());
        }
    }

    /**
     * 用于添加联系人成功，和添加到相同组织完成
     *
     * @param msg
     */
    public void onEventMainThread(com.galvivel.galvivel.presenter.c.c.c.a msg) {
        // Handles the add-contact result. The message is toasted whether it succeeded or failed;
        // the list update and button changes happen only on success.
        showToast(msg.b());
        if (msg.a()) {//添加联系人成功
            com.galvivel.galvivel.a.a.a.a realmService = new com.galvivel.galvivel.a.a.a.a(ContactsMessageActivity.this);
            // Starts from the list c.a(...).b(...) returns, appends one entry for the person
            // shown, and passes the whole list to realmService.c and then b.
            List<VContacts> vContacts = com.galvivel.galvivel.c.a.c.a(ContactsMessageActivity.this).b(ContactsMessageActivity.this);
            VContacts vContact = new VContacts();
            vContact.setHeadUrl(icon);
            // name is only set by the non-team profile handler. On the team path it is still null
            // here, so the entry takes the text currently in the name field.
            if (name == null) {
                name = et_contacts_username.getText().toString();
            }
            vContact.setName(name);
            vContact.setPhone(phone);
            vContact.setTag(state);
            vContacts.add(vContact);
            realmService.c(vContacts);
            realmService.b(vContacts);
            //刷新当前界面按钮信息
            btn_contacts_add_contacts.setVisibility(View.GONE);//隐藏添加联动按钮
            btn_contacts_invite.setVisibility(View.VISIBLE);//显示发送邀请按钮
            //添加删除联系人
            if (myPermission > 0 && permission != 2) {
                btn_contacts_delete.setVisibility(View.VISIBLE);
            }
            if (myPermission == 1 && permission == 2) {
                btn_contacts_delete.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 用于发送邀请成功使用的订阅
     *
     * @param msg
     */
    public void onEventMainThread(com.galvivel.galvivel.presenter.c.c.c.b msg) {
        // The invite result is only reported to the user; no state changes.
        showToast(msg.b());
    }

    /**
     * 在联系人列表中删除联系人
     *
     * @param event
     */
    public void onEventMainThread(com.galvivel.galvivel.presenter.c.c.c.c_2 event) {
        // A successful contact deletion drops him from the cached contacts (the contacts tab shows
        // them) and closes the page, because the person it showed is gone. A failure keeps the
        // page open and toasts.
        if (event.a()) {
            List<VContacts> cached = com.galvivel.galvivel.c.a.c.a(this).b(this);
            for (int i = cached.size() - 1; i >= 0; i--)
                if (phone.equals(cached.get(i).getPhone())) cached.remove(i);
            new com.galvivel.galvivel.a.a.a.a(this).c(cached);
            finish();
        } else {
            showToast(event.b());
        }
    }

    /**
     * 删除成员成功使用的订阅
     *
     * @param msg
     */
    public void onEventMainThread(com.galvivel.galvivel.presenter.c.c.c.d msg) {
        // Same pattern for removing a team member: close on success, otherwise toast.
        if (msg.a()) {
            finish();
        } else {
            showToast(msg.b());
        }
    }

    /**
     * 成员资料编辑成功使用的订阅
     *
     * @param msg
     */
    public void onEventMainThread(com.galvivel.galvivel.presenter.c.c.c.e msg) {
        // Edits are sent one keystroke at a time, so only failures are shown. Successes stay
        // silent.
        if (!msg.a()) {
            showToast(msg.b());
        }
    }

    /**
     * 成员权限或成员分组的更改成功使用的订阅
     *
     * @param msg
     */
    public void onEventMainThread(com.galvivel.galvivel.presenter.c.c.c.i msg) {
        // Same rule for permission and group changes. Because the local permission and groupId
        // were already updated, a failure here leaves them showing the new values.
        if (!msg.a()) {
            showToast(msg.b());
        }
    }

    /**
     * 生成二维码完成使用的订阅
     *
     * @param msg
     */
    public void onEventMainThread(com.galvivel.galvivel.presenter.c.c.c.h msg) {
        // Stores the path the QR button opens. It stays null until this event succeeds.
        if (msg.a()) {
            qrCode = msg.c();
        } else {
            showToast(msg.b());
        }
    }

    /**
     * 用于系统账户获取个人信息完成使用的订阅
     *
     * @param msg
     */
    public void onEventMainThread(final com.galvivel.galvivel.presenter.c.c.c.g msg) {
        // Handles the team profile result with a type 1 adapter. As in the non-team handler, the
        // adapter is attached before the success check.
        contactsInfoAdapter = new c(ContactsMessageActivity.this, 1);
        contactsInfoAdapter.a(entityList);
        contactsInfoAdapter.b(permission);
        contactsInfoAdapter.a(myPermission);
        contactsInfoAdapter.a(new SelectDialogListener());
        rv_contacts_message.setAdapter(contactsInfoAdapter);
        if (msg.a()) {
            // id and icon are saved for later use: id feeds the QR request below, and icon feeds
            // the contact entry built in the add-contact handler.
            id = msg.c();
            icon = msg.f();
            //生成二维码更新到个人页面
            contactsMessageEngine.a(id);
            entityList = msg.i();
            String showPermission;
            // Maps the permission code to the label shown in the first synthetic row. For example,
            // 2 shows 群主, and any code outside 0 to 2 shows an empty label.
            switch (permission) {
                case 0:
                    showPermission = "普通成员";
                    break;
                case 1:
                    showPermission = "管理员";
                    break;
                case 2:
                    showPermission = "群主";
                    break;
                default:
                    showPermission = "";
                    break;
            }
            a aVar = new a();
            aVar.a("权限");
            aVar.b(showPermission);
            // Both synthetic rows are inserted at index 0, so the group row added second ends up
            // first. The list then reads: 分组, 权限, then the rows from the result.
            entityList.add(0, aVar);
            if (groupName != null) {
                //显示个人的小组名称
                a aVar1 = new a();
                aVar1.a("分组");
                aVar1.b(groupName);
                entityList.add(0, aVar1);
            }

            contactsInfoAdapter.a(entityList);
            et_contacts_username.setText(msg.h());
            et_contacts_introduction.setText(msg.g());
            // The avatar uses f(), the same value stored in icon above.
            com.galvivel.galvivel.b.a.a.a(ContactsMessageActivity.this,
                    Uri.parse("http://cdn.example/" + msg.f()), iv_contacts_head_icon);
            // d() describes the relation to the viewer. "0" shows only the add button. "1" shows
            // invite and applies the delete rule. "2" leaves the buttons as they were.
            switch (msg.d()) {
                case "0":
                    //显示添加联系人的按钮
                    btn_contacts_add_contacts.setVisibility(View.VISIBLE);
                    break;
                case "1":
                    //显示发送邀请的按钮
                    btn_contacts_invite.setVisibility(View.VISIBLE);
                    //添加删除联系人
                    if (myPermission > 0 && permission != 2) {
                        btn_contacts_delete.setVisibility(View.VISIBLE);
                    }
                    if (myPermission == 1 && permission == 2) {
                        btn_contacts_delete.setVisibility(View.GONE);
                    }
                    break;
                case "2":
                    break;
            }
            // e() is kept in state because it is sent with every edit, permission or group
            // request, and the text watchers below read it.
            state = msg.e();
            switch (state) {
                case "0":
                    //可进行编辑
                    et_contacts_username.setEnabled(true);
                    et_contacts_introduction.setEnabled(true);
                    // With d() "0" the person can still be added, so invite and delete stay hidden
                    // even though editing is enabled.
                    if (!msg.d().equals("0")) {
                        //显示发送邀请按钮和删除按钮
                        btn_contacts_invite.setVisibility(View.VISIBLE);
                        if (myPermission > 0 && permission != 2) {
                            btn_contacts_delete.setVisibility(View.VISIBLE);
                        }
                        if (myPermission == 1 && permission == 2) {
                            btn_contacts_delete.setVisibility(View.GONE);
                        }
                    }
                    // The adapter only gets the engine and ids in the editable case, so rows of a
                    // locked profile have nothing to send requests with.
                    contactsInfoAdapter.a(contactsMessageEngine, userId, phone, teamId, msg.e());
                    et_contacts_username.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            if (!s.toString().equals(msg.h())) {//判断输入的内容和原内容是否相同
                                if (myPermission > 0) {
                                    // The watcher reads the state field when the text changes, not
                                    // the value it had when the watcher was added.
                                    if (!state.equals("1")) {
                                        //修改个人的个人资料，根据用户头像、用户名、个人账号、用户简介进行修改
                                        contactsMessageEngine.a(userId, state, phone, teamId, "USERNAME", s.toString(), null, null, permission + "");
                                    }
                                }
                            }
                        }
                    });
                    et_contacts_introduction.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            if (!s.toString().equals(msg.g())) {//判断输入的内容和原内容是否相同
                                if (myPermission > 0) {
                                    if (!state.equals("1")) {
                                        //修改个人的个人资料，根据用户头像、用户名、个人账号、用户简介进行修改
                                        contactsMessageEngine.a(userId, state, phone, teamId, "INTRO", s.toString(), null, null, permission + "");
                                    }
                                }
                            }
                        }
                    });
                    break;
                case "1":
                    //不支持编辑
                    et_contacts_username.setEnabled(false);
                    et_contacts_introduction.setEnabled(false);
                    // The chat button and the delete rule only apply when d() is "1". A locked
                    // profile of a person who is not yet a contact shows neither.
                    if (msg.d().equals("1")) {
                        //显示发起会话按钮
                        btn_contacts_send_message.setVisibility(View.VISIBLE);
                        if (myPermission > 0 && permission != 2) {
                            btn_contacts_delete.setVisibility(View.VISIBLE);
                        }
                        if (myPermission == 1 && permission == 2) {
                            btn_contacts_delete.setVisibility(View.GONE);
                        }
                    }
                    break;
                case "2":
                    break;
            }
        } else {
            // On failure only the message is toasted. The synthetic rows and buttons stay
            // untouched.
            showToast(msg.b());
        }
    }

}
