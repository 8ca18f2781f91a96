/*
 * Form that creates a project or, after setHint switches the labels, a team. The user enters a
 * name (plus an introduction for a team), picks members in AddMemberActivity and submits through
 * the toolbar commit item. onCreate registers on the default EventBus, builds the b object with
 * that bus and calls its d(), and onDestroy calls its e(). Submission validates the input, checks
 * the network and calls a(...) for a project or b(...) for a team, and isCreating blocks further
 * taps until a result event arrives. Result events show their message and close the screen when
 * their a() is true.
 */
package com.galvivel.galvivel.view.module_menu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvivel.galvivel.R;
import com.galvivel.galvivel.presenter.g.b.b;
import com.galvivel.galvivel.view.base.VBaseActivity;

import io.rong.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Map;

public class CreateProjectActivity extends VBaseActivity implements Toolbar.OnMenuItemClickListener, View.OnClickListener {
    private Toolbar tb_menu_create_project;//工具条
    private EditText et_menu_project_name;//项目名
    private EditText et_menu_project_introduction;//项目介绍
    private LinearLayout ll_menu_create_project_members;//成员框
    private TextView tv_member;//成员框内容
    private TextView tv_member_count;//成员数量
    private View rootView;
    /**
     * Set only by the c event, so it stays null until that event arrives and is sent unchanged
     * with every submission.
     */
    private String phoneNum;
    private b createProjectEngine;
    private EventBus eventBus;
    //标识是否可以创建
    private boolean isCreating=true;
    //成员列表
    private ArrayList<Map<String, String>> memberList;
    //成员总数
    private int memberNum;
    //intent请求码
    public static final int ADD_MEMBER_List_REQUEST_CODE = 1;
    //出错提醒
    private String errorName="项目名称不能为空";
    /**
     * setHint replaces these messages and memberTitle, so the team form shows team wording in its
     * toasts and in AddMemberActivity's title.
     */
    private String errorIntro="项目介绍不能为空";
    private String memberTitle="项目成员";
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = LayoutInflater.from(this).inflate(R.layout.activity_create_project, null);
        setContentView(rootView);
        eventBus = EventBus.getDefault();
        eventBus.register(this);
        createProjectEngine = new b(this,eventBus);
        // d() runs once the bus is registered, and e() is called on the same object in onDestroy.
        createProjectEngine.d();
        initView();
        initAction();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        createProjectEngine.e();
    }

    /**
     * 初始化界面内容
     */
    private void initView() {
        tb_menu_create_project = (Toolbar) findViewById(R.id.tb_menu_create_project);
        tb_menu_create_project.inflateMenu(R.menu.menu_commit);
        tb_menu_create_project.setTitle(R.string.action_create_project);
        tb_menu_create_project.setNavigationIcon(R.mipmap.back);
        //获取项目名框
        et_menu_project_name = (EditText) findViewById(R.id.et_menu_project_name);
        //获取项目介绍框
        et_menu_project_introduction = (EditText) findViewById(R.id.et_menu_project_introduction);
        //隐藏项目介绍框
        et_menu_project_introduction.setVisibility(View.GONE);

        //获取成员框
        ll_menu_create_project_members = (LinearLayout) findViewById(R.id.ll_menu_create_project_members);

        //获取成员数量
        tv_member_count = (TextView) findViewById(R.id.tv_member_count);
    }

    /**
     * 初始化界面动作
     */
    private void initAction() {
        tb_menu_create_project.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //设置监听器
        tb_menu_create_project.setOnMenuItemClickListener(this);
        ll_menu_create_project_members.setOnClickListener(this);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        hideKeyboard();
        // While a submission is pending, isCreating is false and taps are ignored. The mode is
        // chosen by comparing the toolbar title with the project title string, so it is the title
        // change in setHint that routes a submission to the team branch.
        if (item.getItemId() == R.id.action_commit && isCreating) {
            //判断是项目还是团队
            if (tb_menu_create_project.getTitle().equals(getResources().getString(R.string.action_create_project))) {
                //判断输入是否符合规范
                if (!isNameRightful()) {
                    showToast(errorName);
                    return true;
                }
                // isCreating is cleared before the network and size checks, so each early return
                // below sets it back to true to allow another try.
                isCreating = false;
                if (memberList == null) {
                    // If no members were picked, an empty list is sent instead of null.
                    memberList = new ArrayList<>();
                }
                String name = et_menu_project_name.getText().toString().trim();
                if (!checkNetWork()){
                    isCreating = true;
                    return true;
                }
                // Projects take at most 500 members: 501 picked members give a toast and re-enable
                // submission. The team branch has no such limit.
                if (memberList.size() > 500) {
                    showToast("项目成员在500以内");
                    isCreating = true;
                    return true;
                }
                //进行创建项目
                createProjectEngine.a(name, "", memberList, phoneNum);
            } else {
                //判断输入是否符合规范
                if (!isNameRightful()) {
                    showToast(errorName);
                    return true;
                }
                // A team also needs a non-blank introduction.
                if (!isIntroduceRightful()){
                    showToast(errorIntro);
                    return true;
                }
                isCreating = false;
                if (memberList == null) {
                    memberList = new ArrayList<>();
                }
                String name = et_menu_project_name.getText().toString().trim();
                String introduction = et_menu_project_introduction.getText().toString().trim();
                if (!checkNetWork()){
                    isCreating = true;
                    return true;
                }

                // The team call sends the trimmed introduction, while the project call above sends
                // an empty string in its place.
                createProjectEngine.b(name,introduction,memberList,phoneNum);
                //进行创建团队操作
            }
        }
        // True is returned on every path, so the click is always consumed, including while a
        // creation is pending.
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_menu_create_project_members:
                Bundle bundle = new Bundle();
                // The current list, which is null until AddMemberActivity has returned one, is
                // passed under "memberList" along with the title. The reply comes back through
                // onActivityResult.
                bundle.putSerializable("memberList",memberList);
                bundle.putString("title",memberTitle);
                startActivityForResult(this, AddMemberActivity.class, bundle, ADD_MEMBER_List_REQUEST_CODE);
                break;

        }

    }

    /**
     * 在开启活动的返回时，进行接收参数
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        // A reply is accepted only when data is present and the result code equals 1, the same
        // value as the request code. The returned list replaces the old one, and three members
        // show as "3人".
        if (result != null && resultCode == ADD_MEMBER_List_REQUEST_CODE) {
            memberList = (ArrayList<Map<String, String>>) result.getSerializableExtra("memberList");
            memberNum = memberList.size();
            tv_member_count.setText(memberNum + "人");
        }
    }
    /**
     * 成功创建的事件接收
     */
    public void onEventMainThread(com.galvivel.galvivel.presenter.g.c.b.b_2 event) {
        // Either result event re-enables submission whatever its outcome, and the screen closes
        // only when a() is true, so a failed creation keeps the form open for another attempt.
        isCreating = true;
        showToast(event.b());
        if (event.a()) {
            finish();
        }
    }

    /**
     * 成功创建的事件接收
     */
    public void onEventMainThread(com.galvivel.galvivel.presenter.g.c.b.a event) {
        isCreating = true;
        showToast(event.b());
        if (event.a()) {
            finish();
        }
    }
    /**
     * 后台返回的手机号
     *
     * @param event
     */
    public void onEventMainThread(com.galvivel.galvivel.presenter.g.c.b.c event) {
        // Keeps the phone number that later submissions pass to a(...) or b(...).
        phoneNum = event.b();
    }


    /**
     * 隐藏键盘
     */
    private void hideKeyboard() {
        // Without a focused view there is no window token to pass, so the keyboard is left as it
        // is.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
    public boolean isNameRightful() {
        // A blank name fails silently here, and the caller toasts errorName on any false result. A
        // name over 20 characters after trimming shows a snackbar first.
        if (et_menu_project_name.getText().toString().trim() == null||et_menu_project_name.getText().toString().trim().equals("")){
            return false;
        }
        if (et_menu_project_name.getText().toString().trim().length() > 20){
            Snackbar.make(rootView,"项目名不能大于20字",Snackbar.LENGTH_SHORT).show();
            return false;
        }
        // The introduction length is checked here in both modes, even while the field is hidden in
        // project mode, so more than 24 trimmed characters fails the name check.
        if (et_menu_project_introduction.getText().toString().trim().length()>24){
            Snackbar.make(rootView,"项目简介不能大于24字",Snackbar.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }
    public boolean isIntroduceRightful() {
        // A blank or whitespace-only introduction fails, and the caller then toasts errorIntro.
        if (et_menu_project_introduction.getText().toString().trim() == null||et_menu_project_introduction.getText().toString().trim().equals("")){
            return false;
        }

        return true;
    }
    /**
     * 把页面设置为创建团队界面
     */
    public void setHint() {
        // The new title is what makes onMenuItemClick take the team branch. The introduction field
        // is made visible, and the member label and error texts switch to team wording.
        tb_menu_create_project.setTitle("创建团队");
        et_menu_project_name.setHint("团队名称");
        et_menu_project_introduction.setHint("团队简介");
        et_menu_project_introduction.setVisibility(View.VISIBLE);
        tv_member = (TextView) findViewById(R.id.tv_member);
        tv_member.setText("团队成员");
        memberTitle="团队成员";
        errorName="团队名不能为空";
        errorIntro="团队简介不能为空";
        // This limits the name field's width to 10 ems, and the 20-character check in
        // isNameRightful still applies.
        et_menu_project_name.setMaxEms(10);
    }
}
