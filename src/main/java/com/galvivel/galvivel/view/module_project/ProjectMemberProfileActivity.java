/*
 * Displays one project member's profile and lets the viewer edit its fields or remove the member.
 * onCreate inflates the layout, registers with the default EventBus, hands that bus to
 * projectMemberEngine and sends a request with the project id, the member's phone and a stored
 * userId. The g.b handler stores the returned VUser, fills the header views and builds the
 * attribute list, and the g.a handler closes the page on success. Clicks open a per-field editor
 * through startActivityForResult, and onActivityResult writes the edited text back into both user
 * and valueList.
 */
package com.galvivel.galvivel.view.module_project;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galvivel.galvivel.R;
import com.galvivel.galvivel.b.b.a.a;
import com.galvivel.galvivel.bean.VMember;
import com.galvivel.galvivel.bean.VProject;
import com.galvivel.galvivel.bean.VUser;
import com.galvivel.galvivel.c.a.h;
import com.galvivel.galvivel.presenter.g.a.i;
import com.galvivel.galvivel.presenter.g.b.w;
import com.galvivel.galvivel.presenter.g.c.g;
import com.galvivel.galvivel.view.base.VBaseActivity;
import com.galvivel.galvivel.view.base.VBaseApplication;
import com.galvivel.galvivel.view.module_project.edit_project_member.EditProjectMemberAddrActivity;
import com.galvivel.galvivel.view.module_project.edit_project_member.EditProjectMemberEmailActivity;
import com.galvivel.galvivel.view.module_project.edit_project_member.EditProjectMemberIntroActivity;
import com.galvivel.galvivel.view.module_project.edit_project_member.EditProjectMemberNameActivity;
import com.galvivel.galvivel.view.module_project.edit_project_member.EditProjectMemberQQActivity;
import com.galvivel.galvivel.view.module_project.edit_project_member.EditProjectMemberWeChatActivity;
import com.galvivel.galvivel.view.module_project.edit_project_member.EdittProjectMemberBirActivity;

import io.rong.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
 * desc   : 成员信息页
 * </pre>
 */
public class ProjectMemberProfileActivity extends VBaseActivity {
    /**
     * Request codes for the field editors. Codes 1 to 5 equal the row indices of email, address,
     * birthday, WeChat and QQ in valueList, and onActivityResult relies on this when it writes
     * results back by position. Name and remark (6 and 7) are shown outside the list.
     */
    public static final int REQUEST_CODE_EMAIL = 1;
    public static final int REQUEST_CODE_ADDR = 2;
    public static final int REQUEST_CODE_BIR = 3;
    public static final int REQUEST_CODE_WECHAT = 4;
    public static final int REQUEST_CODE_QQ = 5;
    public static final int REQUEST_CODE_NAME = 6;
    public static final int REQUEST_CODE_REMARK = 7;

    /**
     * Sent to each editor as the "result_code" extra. onActivityResult switches on the returned
     * result code, so an editor has to finish with this same value or its result is dropped.
     */
    public static final int RESULT_CODE_EMAIL = 1;
    public static final int RESULT_CODE_ADDR = 2;
    public static final int RESULT_CODE_BIR = 3;
    public static final int RESULT_CODE_WECHAT = 4;
    public static final int RESULT_CODE_QQ = 5;
    public static final int RESULT_CODE_NAME = 6;
    public static final int RESULT_CODE_REMARK = 7;
    private Toolbar toolbar;
    private VMember member;
    private TextView tv_project_member_name;
    private TextView tv_project_member_remark;
    private ImageView iv_project_member_head;
    private ListView lv_project_member_attr;
    private TextView tv_project_member_delete;

    /**
     * Rows shown by the attribute list, in the fixed order phone, email, address, birthday,
     * WeChat, QQ built in updateUserInfo. Click positions and request codes both index into this
     * order.
     */
    private List<String> valueList;

    /**
     * Stays null until a successful g.b event arrives. After each edit it is updated in place, so
     * reopening an editor shows the latest value.
     */
    VUser user;
    String phone;
    VProject project;
    /**
     * Read from the "state" extra, defaulting to -1 when the extra is absent.
     */
    private int state;
    /**
     * Kept so that Snackbars have an anchor view.
     */
    View rootView;
    // 用户页适配器
    private i userPageAdapter;
    // 项目成员操作引擎
    w projectMemberEngine;
    private EventBus eventBus;

    /**
     * Must run after updateUserInfo, because that method replaces valueList with a new list and
     * the adapter is created over whichever list is current at this moment.
     */
    private void initListView() {

        userPageAdapter = new i(this, valueList);
        lv_project_member_attr.setAdapter(userPageAdapter);
    }

    private void initView() {
        toolbar = (Toolbar) findViewById(R.id.tb_custom_title);
        tv_project_member_name = (TextView) findViewById(R.id.tv_project_member_name);
        tv_project_member_remark = (TextView) findViewById(R.id.tv_project_member_remark);
        iv_project_member_head = (ImageView) findViewById(R.id.iv_project_member_head);
        lv_project_member_attr = (ListView) findViewById(R.id.lv_project_member_attr);
        tv_project_member_delete = (TextView) findViewById(R.id.tv_project_member_delete);

        // The navigation arrow only closes the page, without any result.
        toolbar.setNavigationIcon(R.mipmap.back);
        toolbar.setTitle(R.string.user_page);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if (state == 0)
            setListener();
    }

    private void setListener() {
        // Removal goes through projectMemberEngine with the project id and the member's phone, and
        // its outcome is handled by the g.a event handler.
        tv_project_member_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                projectMemberEngine.a(String.valueOf(project.getId()), phone);
            }
        });
        // 点击修改名，添加备注
        tv_project_member_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                args.putString("phone", phone);
                args.putString("projectId", String.valueOf(project.getId()));
                if (user == null)
                    return;
                args.putString("editStr", "用户名");
                // The editor always receives a non-null VALUE, because a null or empty username is
                // sent as "".
                if (user.getUsername() != null && !user.getUsername().equals(""))
                    args.putString("VALUE", user.getUsername());
                else
                    args.putString("VALUE", "");
                args.putInt("result_code", RESULT_CODE_NAME);
                // The request code chosen here is what onActivityResult later receives as its
                // position argument.
                ProjectMemberProfileActivity.this.startActivityForResult(ProjectMemberProfileActivity.this, EditProjectMemberNameActivity.class, args, REQUEST_CODE_NAME);
            }
        });

        tv_project_member_remark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                args.putString("phone", phone);
                args.putString("projectId", String.valueOf(project.getId()));
                if (user == null)
                    return;
                args.putString("editStr", "备注");
                if (user.getIntroduction() != null && !user.getIntroduction().equals(""))
                    args.putString("VALUE", user.getIntroduction());
                else
                    args.putString("VALUE", "");
                args.putInt("result_code", RESULT_CODE_REMARK);
                ProjectMemberProfileActivity.this.startActivityForResult(ProjectMemberProfileActivity.this, EditProjectMemberIntroActivity.class, args, REQUEST_CODE_REMARK);
            }
        });
        lv_project_member_attr.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle args = new Bundle();
                args.putString("phone", phone);
                args.putString("projectId", String.valueOf(project.getId()));
                // Positions follow valueList order. For example, position 1 opens the email editor
                // with request code 1, which matches index 1 of the list.
                switch (position) {
                    case 0:
                        // Row 0 is the phone number, which every engine call uses to identify the
                        // member, so it cannot be edited and only a Snackbar is shown.
                        Snackbar.make(rootView, "手机号码不能修改", Snackbar.LENGTH_SHORT).show();
                        break;
                    case 1:
                        args.putString("editStr", "邮箱");
                        args.putInt("result_code", RESULT_CODE_EMAIL);
                        if (user.getEmail() != null && !user.getEmail().equals(""))
                            args.putString("VALUE", user.getEmail());
                        else
                            args.putString("VALUE", "");
                        ProjectMemberProfileActivity.this.startActivityForResult(ProjectMemberProfileActivity.this, EditProjectMemberEmailActivity.class, args, REQUEST_CODE_EMAIL);
                        break;
                    // The address and birthday editors get no VALUE extra, only editStr and
                    // result_code.
                    case 2:
                        args.putString("editStr", "地址");
                        args.putInt("result_code", RESULT_CODE_ADDR);
                        ProjectMemberProfileActivity.this.startActivityForResult(ProjectMemberProfileActivity.this, EditProjectMemberAddrActivity.class, args, REQUEST_CODE_ADDR);
                        break;
                    case 3:
                        args.putString("editStr", "生日");
                        args.putInt("result_code", RESULT_CODE_BIR);
                        ProjectMemberProfileActivity.this.startActivityForResult(ProjectMemberProfileActivity.this, EdittProjectMemberBirActivity.class, args, REQUEST_CODE_BIR);
                        break;
                    case 4:
                        args.putString("editStr", "微信");
                        if (user.getWechat() != null && !user.getWechat().equals(""))
                            args.putString("VALUE", user.getWechat());
                        else
                            args.putString("VALUE", "");
                        args.putInt("result_code", RESULT_CODE_WECHAT);
                        ProjectMemberProfileActivity.this.startActivityForResult(ProjectMemberProfileActivity.this, EditProjectMemberWeChatActivity.class, args, REQUEST_CODE_WECHAT);
                        break;
                    case 5:
                        args.putString("editStr", "QQ");
                        if (user.getQq() != null && !user.getQq().equals(""))
                            args.putString("VALUE", user.getQq());
                        else
                            args.putString("VALUE", "");
                        args.putInt("result_code", RESULT_CODE_QQ);
                        ProjectMemberProfileActivity.this.startActivityForResult(ProjectMemberProfileActivity.this, EditProjectMemberQQActivity.class, args, REQUEST_CODE_QQ);
                        break;
                }
            }
        });
    }

    /**
     * Builds valueList from user and fills the avatar, name and remark views. It reads user, so it
     * may only run after a successful g.b event.
     */
    private void updateUserInfo() {
        // A fresh list is built each time, and the order of the adds below must stay aligned with
        // the click positions and request codes.
        valueList = new ArrayList<>();
        valueList.add(user.getPhone());
        valueList.add(user.getEmail());
        valueList.add(user.getAddress());
        valueList.add(user.getBirthday());
        valueList.add(user.getWechat());
        valueList.add(user.getQq());
        // The head ImageView is passed along with a.a applied to the user's icon value.
        com.galvivel.galvivel.b.a.a.a(VBaseApplication.getInstance(), a.a(user.getIcon(), false), iv_project_member_head);
        // A null or empty name or introduction falls back to the "未设置" placeholder.
        if (user.getUsername() != null && !user.getUsername().equals("")) {
            tv_project_member_name.setText(user.getUsername());
        } else
            tv_project_member_name.setText("未设置");
        if (user.getIntroduction() != null && !user.getIntroduction().equals("")) {
            tv_project_member_remark.setText(user.getIntroduction());
        } else
            tv_project_member_remark.setText("未设置");
    }

    // 请求码与列表中对应属性的位置一致
    @Override
    protected void onActivityResult(int position, int resultCode, Intent intent) {
        super.onActivityResult(position, resultCode, intent);
        // Results without an Intent are ignored, which leaves user and valueList unchanged.
        if (intent != null)
            switch (resultCode) {
                case RESULT_CODE_EMAIL:
                    // For example, the email editor started with request code 1 returns result
                    // code 1. The position is then 1, so valueList[1], the email row, is replaced
                    // before the adapter redraws.
                    valueList.set(position, intent.getStringExtra("edit_result"));
                    user.setEmail(intent.getStringExtra("edit_result"));
                    userPageAdapter.notifyDataSetChanged();
                    break;
                case RESULT_CODE_ADDR:
                    valueList.set(position, intent.getStringExtra("edit_result"));
                    user.setAddress(intent.getStringExtra("edit_result"));
                    userPageAdapter.notifyDataSetChanged();
                    break;
                case RESULT_CODE_BIR:
                    valueList.set(position, intent.getStringExtra("edit_result"));
                    user.setBirthday(intent.getStringExtra("edit_result"));
                    userPageAdapter.notifyDataSetChanged();
                    break;
                case RESULT_CODE_WECHAT:
                    valueList.set(position, intent.getStringExtra("edit_result"));
                    user.setWechat(intent.getStringExtra("edit_result"));
                    userPageAdapter.notifyDataSetChanged();
                    break;
                case RESULT_CODE_QQ:
                    valueList.set(position, intent.getStringExtra("edit_result"));
                    user.setQq(intent.getStringExtra("edit_result"));
                    userPageAdapter.notifyDataSetChanged();
                    break;
                // Name and remark live in the header TextViews rather than the list, so no list
                // update or notify is needed.
                case RESULT_CODE_NAME:
                    tv_project_member_name.setText(intent.getStringExtra("edit_result"));
                    user.setUsername(intent.getStringExtra("edit_result"));
                    break;
                case RESULT_CODE_REMARK:
                    tv_project_member_remark.setText(intent.getStringExtra("edit_result"));
                    user.setIntroduction(intent.getStringExtra("edit_result"));
                    break;
            }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated by hand rather than by layout id so that the same view can serve as the
        // Snackbar anchor.
        rootView = LayoutInflater.from(this).inflate(R.layout.activity_project_member_profile, null);
        setContentView(rootView);
        initView();
        eventBus = EventBus.getDefault();
        // Registered before the engine is created with this bus and before the first request is
        // sent.
        eventBus.register(this);
        projectMemberEngine = new w(this, eventBus);
        phone = getIntent().getStringExtra("phone");
        project = (VProject) getIntent().getSerializableExtra("project");
        state = getIntent().getIntExtra("state", -1);
        // The third argument is the value stored under "userId" and read through h.b with "" as
        // its fallback, converted to a String.
        projectMemberEngine.a(String.valueOf(project.getId()), phone, String.valueOf(h.b(this, "userId", "")));
    }

    @Override
    protected void onDestroy() {
        eventBus.unregister(this);
        super.onDestroy();
    }

    /**
     * Handles the g.a event. When a() is true the page closes; otherwise a long Snackbar offers to
     * repeat the same removal call as the delete button.
     */
    public void onEventMainThread(g.a event) {
        if (event.a())
            finish();
        else
            Snackbar.make(rootView, "删除成员失败，重试？", Snackbar.LENGTH_LONG).setAction("确认", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    projectMemberEngine.a(String.valueOf(project.getId()), phone);
                }
            }).show();
    }

    /**
     * On success, user must be set before updateUserInfo and initListView, because both read it in
     * that order. On failure, the Snackbar action repeats the request made in onCreate.
     */
    public void onEventMainThread(g.b event) {
        if (event.a()) {
            user = event.c();
            updateUserInfo();
            initListView();
        } else
            Snackbar.make(rootView, "获取资料失败，重试？", Snackbar.LENGTH_LONG).setAction("确认", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    projectMemberEngine.a(String.valueOf(project.getId()), phone, String.valueOf(h.b(ProjectMemberProfileActivity.this, "userId", "")));
                }
            }).show();
    }
}
