/*
 * Shows one team member's profile and offers to edit it or start a chat. initData reads
 * "click_member", "currentMember" and "fromWhere" from the extras and sets the name. It shows the
 * edit icon only for an allowed viewer role, hides the send button on one's own profile, loads the
 * avatar and asks MemberInfoEngine for the profile fields. The engine's reply arrives on the
 * EventBus as a VMemberInfoEvent, whose fields become the rows of a ShowMemberAdapter. The edit
 * icon opens EditorMemberActivity and the send button opens a RongIM private chat.
 */
package com.galvivel.galvivel.user_interface.module.mail.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.galvivel.galvivel.R;
import com.galvivel.galvivel.engine.config.QiNiuConfig;
import com.galvivel.galvivel.engine.mail.MemberInfoEngine;
import com.galvivel.galvivel.engine.mail.events.MemberInfoEvent;
import com.galvivel.galvivel.engine.side.events.LookTeamEvent;
import com.galvivel.galvivel.model.User;
import com.galvivel.galvivel.model.mail.VMember;
import com.galvivel.galvivel.user_interface.VBaseApplication;
import com.galvivel.galvivel.user_interface.base.VBaseActivity;
import com.galvivel.galvivel.user_interface.module.mail.adapter.ShowMemberAdapter;
import com.galvivel.galvivel.user_interface.module.sidebar.bean.PersonBean;
import com.galvivel.galvivel.user_interface.widgets.RotateImageViewAware;
import com.galvivel.galvivel.util.CommonUtil;
import com.galvivel.galvivel.util.imageloader.UniversalImageLoadTool;

import de.greenrobot.event.EventBus;

import io.rong.imkit.RongIM;
import io.rong.imkit.widget.AsyncImageView;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*******************************************************
 *  成员界面
 *
 */

public class MemberInfoActivity extends VBaseActivity implements View.OnClickListener {
    private AsyncImageView mCivIcon;//成员头像
    private TextView mTvName;//成员名字
    private TextView mTvGroup;//成员组别
    private ImageView mIvModify;//修改成员信息
    private Button mBtSend;//发送消息
    private ListView mlvMeta;//个人信息列表

    /**
     * The member whose profile is shown; most of onCreate reads it, so initData must set it first.
     */
    private VMember member;
    /**
     * The viewer's own membership, read only when not opened from search; its state decides
     * whether the edit icon shows.
     */
    private VMember headMember;
    ShowMemberAdapter mAdapter;
    /**
     * "search" hides the group and edit controls; together with "mailList" it also decides the
     * isMyself flag given to the adapter.
     */
    private String fromWhere;

    private EventBus eventBus;
    private MemberInfoEngine infoEngine;

    private List<Map<String, String>> personData;
    /**
     * Each inner list gives the field label at index 1 and its value at index 3.
     */
    public List<List<String>> personAttrList = new ArrayList<>();
    /**
     * Both arrays are loaded from resources in onCreate and handed to the engine; personKeyArray
     * also drives setData.
     */
    private String[] attrPersonArray;
    private String[] personKeyArray;
    public User user;
    private boolean isShow = false;//是否可以修改信息


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VBaseApplication.getInstance().addActivity(this);
        //获得个人信息字段
        attrPersonArray = getResources().getStringArray(R.array.person_attr_profile);//字段名数组
        personKeyArray = getResources().getStringArray(R.array.person_profile);//字段键数组

        // Registered before the engine is built and before initData sends the profile query, so
        // the reply has a subscriber.
        eventBus = EventBus.getDefault();
        eventBus.register(this);
        infoEngine = new MemberInfoEngine(this, eventBus, attrPersonArray, personKeyArray);
        // Views are looked up only after the layout is set.
        setContentView(R.layout.activity_member_information);

        mCivIcon = (AsyncImageView) findViewById(R.id.civ_infor_member_icon);//成员头像
        mTvName = (TextView) findViewById(R.id.tv_infor_member_name);//成员名字
        mIvModify = (ImageView) findViewById(R.id.iv_infor_modify);
        mTvGroup = (TextView) findViewById(R.id.tv_infor_member_group);//成员组别
        mBtSend = (Button) findViewById(R.id.bt_infor_send_message);//发送消息
        mlvMeta = (ListView) findViewById(R.id.lv_infor_meta);//个人信息列表


        // Must precede the next line, which reads member.
        initData();

        // Puts this member's id, name and avatar URI into RongIM's user info cache, which RongIM
        // uses when showing this user in chat.
        RongIM.getInstance().refreshUserInfoCache(new UserInfo("" + member.getUserId(), member.getUserName(), Uri.parse(QiNiuConfig.getImageUri(member.getIcon()))));
        setData();

        mIvModify.setOnClickListener(this);
        mBtSend.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Builds one PersonBean per profile key into addDataList, replacing any earlier list.
     */
    private void setData() {
        addDataList = new ArrayList<PersonBean>();
        for (int i = 0; i < personKeyArray.length; i++) {
            addDataList.add(new PersonBean(personKeyArray[i]));
        }
    }

    private ArrayList<PersonBean> addDataList;

    /**
     * 进行数据的初始化
     */
    private void initData() {
        // Throws if the activity was started without extras.
        Bundle bundle = this.getIntent().getExtras();
        member = (VMember) bundle.getSerializable("click_member");
        headMember = (VMember) bundle.getSerializable("currentMember");
        // fromWhere must be present. On the search path headMember is never read, so callers there
        // can leave "currentMember" out.
        fromWhere = bundle.getString("fromWhere");

        //根据传过来的数据判断是带有修改权限和发送消息还是带有发送消息
        //判断是哪权限打开，以及与对方的关系
        if (fromWhere.equals("search")) {
            Log.d("打开方式", "从搜索中打开");
            mTvName.setText(member.getUserName());
            mTvGroup.setVisibility(View.GONE);
            mIvModify.setVisibility(View.GONE);
            isShow = false;

        } else {
            Log.d("打开方式", "从通讯录中打开");
            mTvName.setText(member.getUserName());
            // State 0 hides the edit icon and states 1 and 2 show it; any other value leaves its
            // layout visibility unchanged.
            if (headMember.getState() == 0) {
                Log.d("权限", "普通成员");
                mIvModify.setVisibility(View.GONE);
            } else if (headMember.getState() == 1) {
                Log.d("权限", "创始人");
                mIvModify.setVisibility(View.VISIBLE);

            } else if (headMember.getState() == 2) {
                Log.d("权限", "管理员");
                mIvModify.setVisibility(View.VISIBLE);
            }

        }


        // Compares the member's id, in string form, with the logged-in user's id; on one's own
        // profile the send button is hidden.
        if (String.valueOf(member.getUserId()).equals(VBaseApplication.getUserId_2())) {
            mBtSend.setVisibility(View.GONE);
        }
        // Visibility is settled before these calls; the field rows appear only later, when the
        // query's event arrives.
        showPersonLogo();//进行头像的显示
        getPersonData();//获取个人信息


    }



    /**
     * 加载icon
     */
    public void showPersonLogo() {
        // A null or empty icon key falls back to a fixed default image key run through the same
        // URI builder.
        if ((member.getIcon() != null) && (!member.getIcon().equals(""))) {
            UniversalImageLoadTool.disPlay(QiNiuConfig.getImageUri(member.getIcon()), new RotateImageViewAware(mCivIcon, QiNiuConfig.getImageUri(member.getIcon())), R.drawable.head_default);
        } else {
            UniversalImageLoadTool.disPlay(QiNiuConfig.getImageUri("MORENU1"), new RotateImageViewAware(mCivIcon, QiNiuConfig.getImageUri("MORENU1")), R.drawable.head_default);

        }
    }

    /**
     * On success any nonzero state shows the edit icon, a wider rule than the check in initData; a
     * failed query hides it.
     */
    @Deprecated
    public void onEventMainThread(MemberInfoEvent.VMemberInfoDataEvent event) {
        Log.d("判断是否为管理员", "执行");
        if (event.isSuccess()) {
            Log.d("查询结果", "成功");
            headMember = event.getMember();
            if (headMember.getState() == 0) {
                Log.d("权限", "普通成员");
                mIvModify.setVisibility(View.GONE);
            } else {
                Log.d("权限", "" + headMember.getState());
                mIvModify.setVisibility(View.VISIBLE);

            }
        } else {
            Log.d("查询结果", "失败");
            mIvModify.setVisibility(View.GONE);
        }
    }

    /**
     * Closes this profile screen once a team deletion is reported as successful.
     */
    public void onEventMainThread(LookTeamEvent.LookTeamDeleteTeamEvent event) {
        if (event.isSuccess()) {
            finish();
        }

    }

    /**
     * Replaces the field list with the event's contents, then rebuilds the adapter from scratch.
     */
    public void onEventMainThread(MemberInfoEvent.VMemberInfoEvent event) {
        if (personAttrList == null) {
            personAttrList = new ArrayList<>();
        } else {
            personAttrList.clear();
        }
        Log.d("其他信息", event.getProList().size() + "");
        personAttrList.addAll(event.getProList());

        setPersonDataAdapter();
    }

    /**
     * 获取个人信息
     */
    public void getPersonData() {
        // Without a network the query is skipped with a toast, and no field rows appear.
        if (CommonUtil.isNetworkAvailable(this)) {
            infoEngine.queryPersonData(String.valueOf(member.getUserId()));
        } else {
            showToast("网络不可用");
        }
    }

    /**
     * 设置个人信息的Adapter
     */
    private void setPersonDataAdapter() {
        // Example: an inner list ["a", "Phone", "b", "123"] yields a row map with personKey
        // "Phone" and personValue "123"; indexes 0 and 2 are ignored.
        personData = new ArrayList<Map<String, String>>();
        for (int i = 0; i < personAttrList.size(); i++) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("personKey", personAttrList.get(i).get(1));
            map.put("personValue", personAttrList.get(i).get(3));
            personData.add(map);
        }
        //添加到listView中，适配器
        boolean isMyself;
        // isMyself is true only for one's own profile opened from "search" or "mailList"; any
        // other fromWhere value gives false.
        if (fromWhere.equals("search") && String.valueOf(member.getUserId()).equals(VBaseApplication.getUserId_2())) {
            isMyself = true;
        } else if (fromWhere.equals("mailList") && String.valueOf(member.getUserId()).equals(VBaseApplication.getUserId_2())) {
            isMyself = true;
        } else {
            isMyself = false;
        }
        mAdapter = new ShowMemberAdapter(this, personData, isMyself);
        mlvMeta.setAdapter(mAdapter);
    }


    /**
     * 你点击控件变化的监听
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        // Passes the member with mode "memberInfo" and finishes this screen, so going back from
        // the editor does not return here.
        if (v == mIvModify) {
            Intent intent = new Intent();
            intent.setClass(this, EditorMemberActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("member", member);
            bundle.putString("mode", "memberInfo");
            intent.putExtras(bundle);
            startActivity(intent);
            finish();
        } else if (v == mBtSend) {
            // A reState of 0 blocks chatting with a toast and keeps the screen open.
            if (member.getReState() == 0) {
                showToast("该用户未注册");

            } else {
                // The chat starts only if RongIM has an instance, yet this screen closes either
                // way.
                if (RongIM.getInstance() != null) {
                    RongIM.getInstance().startPrivateChat(this, String.valueOf(member.getUserId()), member.getUserName());
                }
                finish();
            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the engine, which also undoes the event bus registration.
        infoEngine.closeEngine();
    }
}
