/*
 * Shows one team's members in a swipe list whose rows offer text and call actions, and sends
 * toolbar and header-button clicks to the settings, bulk SMS, share, add-member and group screens.
 * onCreate runs initView, initAction and setAdapter in that order: initView (through initList)
 * finds the header buttons that initAction wires, and setAdapter makes the first teamListEngine
 * call and builds the adapter. Results arrive through the EventBus onEventMainThread handlers,
 * which set myPermission, groupState and the flat or grouped lists. The click listeners and
 * onActivityResult then read those fields.
 */
package com.galvivel.galvivel.view.module_contacks;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.galvivel.galvivel.R;
import com.galvivel.galvivel.a.a.a.b;
import com.galvivel.galvivel.bean.VContacts;
import com.galvivel.galvivel.bean.VGroup;
import com.galvivel.galvivel.bean.VMember;
import com.galvivel.galvivel.bean.VTeam;
import com.galvivel.galvivel.c.a.h;
import com.galvivel.galvivel.presenter.c.a.d;
import com.galvivel.galvivel.presenter.c.a.j;
import com.galvivel.galvivel.presenter.c.b.v;
import com.galvivel.galvivel.presenter.c.c.c;
import com.galvivel.galvivel.presenter.c.c.e;
import com.galvivel.galvivel.presenter.c.c.f;
import com.galvivel.galvivel.presenter.c.d.a;
import com.galvivel.galvivel.view.base.VBaseActivity;
import com.galvivel.galvivel.view.module_contacks.widget.SwipeMenu;
import com.galvivel.galvivel.view.module_contacks.widget.SwipeMenuCreator;
import com.galvivel.galvivel.view.module_contacks.widget.SwipeMenuItem;
import com.galvivel.galvivel.view.module_contacks.widget.SwipeMenuListView;
import com.galvivel.galvivel.view.module_menu.AddMemberActivity;
import com.galvivel.galvivel.view.module_menu.CreateProjectActivity;
import com.galvivel.galvivel.view.module_menu.widget.ItemDivider;
import com.galvivel.galvivel.view.module_project.AddMemberFromContactActivity;

import io.rong.eventbus.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Registered on the default EventBus, so every public onEventMainThread method below is a
 * subscriber. Clicks on the icons, the header buttons and the toolbar navigation all come through
 * onClick.
 */
public class TeamListActivity extends VBaseActivity implements View.OnClickListener {
    private EventBus eventBus;
    /**
     * Built in initView with this activity and the same EventBus instance this activity registers
     * on.
     */
    private v teamListEngine;
    private Toolbar tb_contacts_team_list;
    private ImageView iv_contacts_team_sms;
    private ImageView iv_contacts_team_group_chat;
    private ImageView iv_contacts_share;
    private SwipeMenuListView sml_contacts_team_members_list;

    private Button btn_contacts_add_member;
    private Button btn_contacts_group_manager;

    /**
     * Flat member list used when groupState is false; it is set only in sort, so it stays null
     * until a flat-mode member event arrives.
     */
    List<VContacts> contactsList;
    /**
     * Grouped list used when groupState is true: each non-empty group adds a header VMember tagged
     * "tag" followed by its members, built by sortMemberList.
     */
    List<VMember> memberList;
    j adapter;
    private String teamName;
    String teamId;
    String phone;
    /**
     * Member count sent to the settings screen; in grouped mode it counts only real members, not
     * the header rows.
     */
    int memberNum;
    private String userId;
    /**
     * Members picked on the add-member screen, read from a result with code 1 and reused when a
     * group is then chosen in the dialog.
     */
    private ArrayList<Map<String, String>> addMemberList;
    /**
     * Permission levels compared with myPermission; only ORDINARY_MEMBERS is tested by name, so
     * any other value lets addMember and groupManager go ahead.
     */
    private static final int ORDINARY_MEMBERS = 0;
    private static final int ADMINISTRATOR = 1;
    private static final int OWNER = 2;
    /**
     * Used both as the request code for the contact picker and as the result code that
     * onActivityResult checks for the bulk SMS branch.
     */
    public static final int SEND_SMS = 3;
    private String defaultGroupId = null;
    /**
     * Starts at 0 (ORDINARY_MEMBERS), so adding members and managing groups are refused until a
     * member event sets a higher level.
     */
    int myPermission;
    /**
     * Set by the member event: false when its f() is "0". It picks memberList over contactsList
     * for row actions, and the group dialog over a direct add after the add-member screen returns.
     */
    boolean groupState = false;
    private List<VGroup> groupList;
    /**
     * Group picker built by selectGroup; GroupListener dismisses it after a choice.
     */
    private AlertDialog groupDialog;
    private String groupId;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The order matters: initAction sets listeners on views that initView finds, and
        // setAdapter needs the teamListEngine that initView creates.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_list);
        initView();//初始化控件
        initAction();//事件
        setAdapter();//初始化数据
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        teamListEngine.d();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        Intent intent = getIntent();
        teamName = intent.getStringExtra("TEAMNAME");
        userId = (String) h.b(this, "userId", "");
        tb_contacts_team_list=(Toolbar) this.findViewById(R.id.tb_contacts_team_list);
        tb_contacts_team_list.setNavigationIcon(R.mipmap.back);
        tb_contacts_team_list.setTitle(teamName);
        tb_contacts_team_list.inflateMenu(R.menu.menu_more);
        iv_contacts_team_sms=(ImageView) this.findViewById(R.id.iv_contacts_team_sms);
        iv_contacts_team_group_chat=(ImageView) this.findViewById(R.id.iv_contacts_team_group_chat);
        iv_contacts_share=(ImageView) this.findViewById(R.id.iv_contacts_share);
        sml_contacts_team_members_list=(SwipeMenuListView)this.findViewById(R.id.sml_contacts_team_members_list);
        // initList also finds the two header buttons, so it must run here before initAction sets
        // their listeners.
        initList();

        eventBus = EventBus.getDefault();
        // Registering before setAdapter makes the first teamListEngine call means the handlers are
        // already in place when events for this screen are posted.
        eventBus.register(this);
        teamListEngine = new v(this,eventBus);
    }

    /**
     * 事件
     */
    private void initAction() {
        tb_contacts_team_list.setNavigationOnClickListener(this);
        // Opens the team settings screen with the team id, member count, permission and phone,
        // plus whichever lists are loaded at that moment.
        tb_contacts_team_list.getMenu().findItem(R.id.action_more).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Intent intent=new Intent(TeamListActivity.this,TeamSettingActvity.class);
                intent.putExtra("TEAMID",teamId);
                intent.putExtra("MEMBERNUM",memberNum);
                intent.putExtra("PERMISSION",myPermission);
                intent.putExtra("PHONE",phone);
                // The List<VContacts> from adapter.a() is attached only when non-null; otherwise
                // an error is logged and the settings screen gets no CONTACTSLIST extra.
                if(adapter.a()!=null){
                    intent.putExtra("CONTACTSLIST",(Serializable) adapter.a());
                }else {
                    Log.e("TAG", "TeamListActivity中contactsList为空");
                }
                if(memberList!=null){
                    intent.putExtra("MEMBERLIST",(Serializable) memberList);
                }
                startActivity(intent);
                return false;
            }
        });
        iv_contacts_team_sms.setOnClickListener(this);
        iv_contacts_team_group_chat.setOnClickListener(this);
        iv_contacts_share.setOnClickListener(this);
        btn_contacts_add_member.setOnClickListener(this);
        btn_contacts_group_manager.setOnClickListener(this);
    }

    /**
     * 初始化团队成员列表
     */
    private void initList() {
        View itemView = LayoutInflater.from(this).inflate(R.layout.view_contacts_head, null);
        sml_contacts_team_members_list.addHeaderView(itemView);
        // The buttons are looked up by id after the head layout is inflated and added, and their
        // labels are set here to the team-screen texts.
        btn_contacts_add_member =(Button)this.findViewById(R.id.btn_contacts_add_constacks);
        btn_contacts_group_manager =(Button) this.findViewById(R.id.btn_contacts_create_team);
        btn_contacts_add_member.setText(R.string.add_member);
        btn_contacts_group_manager.setText(R.string.group_manager);
        // Every row gets two swipe items, each 62dp wide: index 0 carries the SMS icon and index 1
        // the phone icon, matching the switch in the click listener below.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create sms item
                SwipeMenuItem openItem = new SwipeMenuItem(TeamListActivity.this);
                // set item background
                openItem.setBackground(new ColorDrawable(Color.rgb(36, 31, 28)));
                // set item width
                openItem.setWidth(dp2px(62));
                openItem.setIcon(R.drawable.sms);
                // add to menu
                menu.addMenuItem(openItem);

                // create phone item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        TeamListActivity.this);
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(48, 50, 70)));
                // set item width
                deleteItem.setWidth(dp2px(62));
                deleteItem.setIcon(R.drawable.phone);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        // set creator
        sml_contacts_team_members_list.setMenuCreator(creator);
        //个人联系人
        sml_contacts_team_members_list.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // number starts as the phone from the intent and is replaced only when position
                // falls inside the active list; an out-of-range position therefore texts or calls
                // that phone.
                String number = phone;
                if (groupState) {
                    if(memberList.size()>position){
                        number= memberList.get(position).getPhone();
                    }
                }else {
                    if(contactsList.size()>position){
                        number = contactsList.get(position).getPhone();
                    }
                }
                switch (index) {
                    case 0:
                        // smsto: opens an SMS composer for the number; ACTION_CALL at index 1
                        // dials at once and needs the CALL_PHONE permission.
                        Uri smsToUri = Uri.parse("smsto:" + number);
                        Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
                        startActivity(intent);
                        break;
                    case 1:
                        Intent mIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
                        startActivity(mIntent);
                        break;
                }
                return false;
            }
        });
    }

    /**
     * dp转px
     */
    final int dp2px(int dp) {
        // The float from applyDimension is cut toward zero by the cast: at density 2.0, dp2px(62)
        // gives 124.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());
    }

    /**
     * 初始化数据
     */
    private void setAdapter() {
        Intent intent=getIntent();
        // A missing extra becomes null. An empty or null phone or team id skips the request, but
        // the adapter is still built and attached.
        phone = intent.hasExtra("PHONE")?intent.getStringExtra("PHONE"):null;
        teamId = intent.hasExtra("TEAMID")?intent.getStringExtra("TEAMID"):null;
        if(checkNetWork()) {
            if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(teamId)) {
                teamListEngine.a(phone, teamId);
            } else {
                Log.e("手机号", "不能为空");
                Log.e("团队ID", "不能为空");
            }
        }
        adapter=new j(this);
        // The adapter gets the team id before it is attached to the list.
        adapter.a(teamId);
        sml_contacts_team_members_list.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_contacts_team_sms:
                //群发短信
                Bundle bundle = new Bundle();
                // Removal goes through the iterator, which avoids a
                // ConcurrentModificationException. Rows whose id is "tag" are dropped, and so is
                // any row whose phone equals h.b(this, "phone", "").
                if (adapter.a() != null) {
                    List<VContacts> list = adapter.a();
                    Iterator<VContacts> iterator = list.iterator();
                    while (iterator.hasNext()) {
                        VContacts contacts = iterator.next();
                        if ((contacts.getId() != null && contacts.getId().equals("tag")) || (contacts.getPhone() != null && contacts.getPhone().equals(h.b(this, "phone", "")))) {
                            iterator.remove();
                        }
                    }
                    bundle.putSerializable("CONTACTSLIST", (Serializable) list);
                }
                // Once grouped mode has loaded memberList, this list replaces the CONTACTSLIST put
                // above. A header row (tag "tag", no phone) is skipped. A member with no tag is
                // kept even when its phone matches, because both conditions must hold.
                if (memberList != null) {
                    List<VContacts> list = new ArrayList<VContacts>();
                    for (VMember member : memberList) {
                        if ((member.getPhone() == null || member.getPhone().equals(h.b(v.getContext(), "phone", ""))) && member.getTag() != null) {
                            continue;
                        } else {
                            VContacts contacts = new VContacts();
                            contacts.setName(member.getUserName());
                            contacts.setHeadUrl(member.getIcon());
                            contacts.setPhone(member.getPhone());
                            list.add(contacts);
                        }
                    }
                    bundle.putSerializable("CONTACTSLIST", (Serializable) list);
                }
                bundle.putString("ISLOCAL", "OTHER");
                // SEND_SMS is the request code here, and onActivityResult handles the picker's
                // reply by result code.
                startActivityForResult(v.getContext(),AddMemberFromContactActivity.class,bundle,SEND_SMS);
                break;
            case R.id.iv_contacts_team_group_chat:
                break;
            case R.id.iv_contacts_share:
                // 分享项目
                startActivity(v.getContext(), CreateProjectActivity.class,null);
            break;
            case R.id.btn_contacts_add_constacks:
                addMember();
                break;
            case R.id.btn_contacts_create_team:
                groupManager();
                break;
            default:
                // Any other id closes the screen; this includes the toolbar navigation icon, whose
                // listener is this activity.
                finish();
                break;
        }
    }
    //添加成员
    private void addMember(){
        // Only myPermission 0 is refused with a toast; 1, 2 or any other value opens the
        // add-member screen.
        switch (myPermission) {
            case ORDINARY_MEMBERS:
                showToast("没有相应权限");
                break;
            default:
                goToAddMember();
                break;
        }
    }
    //跳到添加成员页面
    private void goToAddMember(){
        Bundle bundle=new Bundle();
        bundle.putString("title","团队成员");
        // The last returned selection goes along under memberList; it is null before the first
        // return. Request code 1 is used.
        bundle.putSerializable("memberList", addMemberList);
        startActivityForResult(this, AddMemberActivity.class, bundle,1);
    }

    //分组管理
    private void groupManager(){
        switch (myPermission) {
            case ORDINARY_MEMBERS:
                showToast("没有相应权限");
                break;
            default:
                Bundle bundle = new Bundle();
                bundle.putString("DEFAULTGROUPID", defaultGroupId);
                bundle.putString("TEAMID", teamId);
                bundle.putString("PHONE", phone);
                bundle.putBoolean("GROUPSTATE", groupState);
                // The group list is sent only in grouped mode and only once loaded; in flat mode
                // the GROUPSTATE false flag is all the screen gets.
                if(groupState) {
                    if(groupList!=null) {
                        bundle.putSerializable("GROUPLIST", (Serializable) groupList);
                    }
                }
                startActivity(this, GroupManageActivity.class, bundle);
                break;
        }
    }

    /**
     * 处理请求的返回
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Branches on resultCode, not requestCode: 1 means members were picked and SEND_SMS means
        // contacts were picked for bulk SMS. A null data Intent is ignored.
        if(data!=null) {
            if (resultCode == 1) {
                    addMemberList = (ArrayList<Map<String, String>>) data.getSerializableExtra("memberList");
                    // In flat mode members go to teamListEngine.a with a null group id at once. In
                    // grouped mode the dialog opens, and GroupListener.selectGroup makes the same
                    // call with the chosen id.
                    if (!groupState) {
                        teamListEngine.a(teamId, null, userId, addMemberList);
                    } else {
                        selectGroup();
                    }

            } else if (resultCode == SEND_SMS) {
                //选择联系人之后，将要做的工作
                List<VContacts> list = (List<VContacts>) data.getSerializableExtra("MEMBERLIST");
                // Phones are joined with ';' and no separator at the end: picks 111, 222 and 333
                // give "111;222;333".
                StringBuffer stringBuffer = new StringBuffer();
                for (int i = 0; i < list.size(); i++) {
                    if (i == list.size() - 1) {
                        stringBuffer.append(list.get(i).getPhone());
                    } else {
                        stringBuffer.append(list.get(i).getPhone() + ";");
                    }
                }
                Log.d("TAG", "群发短信的手机号码:" + stringBuffer.toString());
                // ACTION_VIEW with the vnd.android-dir/mms-sms type and an address extra opens the
                // platform messaging app with all the numbers at once.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.putExtra("address", stringBuffer.toString());
                intent.setType("vnd.android-dir/mms-sms");
                startActivity(intent);
            }
        }
    }

    /**
     * 添加团队成员的事件响应
     */
    public void onEventMainThread(c.d event) {
        // On success it repeats the teamListEngine.a(phone, teamId) call from setAdapter, but only
        // if the network check passes; on failure it shows the event's message.
        if(event.a()){
            if (checkNetWork()) {
                teamListEngine.a(phone, teamId);
            }
        }else{
            showToast(event.b());
        }
    }
    public void onEventMainThread(c.e event){
        // Same call as above on success, without the network check; failures are ignored.
        if(event.a()){
            //获取区分权限的团队成员列表
            teamListEngine.a(phone,teamId);
        }
    }
    public void onEventMainThread(e.a event) {
        // Only failures are shown; success needs no action here.
        if (!event.a()) {
            showToast(event.b());
        }
    }

    /**
     * 获取团队成员成功
     */
    public void onEventMainThread(e.b event) {
        // On success c() is parsed as the permission level and d() becomes defaultGroupId. f()
        // equal to "0" selects flat mode; any other value selects grouped mode. On failure the
        // permission drops to ORDINARY_MEMBERS. In every case adapter.a(myPermission) runs last.
        if (event.a()) {
            myPermission=Integer.parseInt(event.c());
            defaultGroupId=event.d();
            if(event.f().equals("0")){
                //未开启自定义分组,获取团队所有人
                memberNum = event.g().size();
                List<VContacts> list = event.g();
                sort(list);
                sml_contacts_team_members_list.setContactsList(event.g());
                Log.d("TAG","未开启自定义分组"+event.g().size());
                groupState=false;
                memberList=null;
            }else {
                groupState=true;
                groupList=event.e();
                updateGroup();
                // A fresh list is required because sortMemberList only appends.
                memberList=new ArrayList<>();
                sortMemberList();
                sml_contacts_team_members_list.setMemberList(memberList);
                Log.d("TAG","开启自定义分组"+groupList.size()+"+"+memberList.size());
                adapter.a(true);
                adapter.b(memberList);

            }
        } else {
            myPermission=ORDINARY_MEMBERS;
            showToast(event.b());
        }
        adapter.a(myPermission);
    }

    /**
     * 排序自定义分组，团队管理跟组成员
     */
    private void sortMemberList(){
        // Orders groups by the groupSn strings "1" to "n", where n is groupList.size(). Groups A
        // ("2", 3 members) and B ("1", none) give only a header for A plus its 3 members, and
        // memberNum 3. A group whose groupSn is outside 1..n, or not a plain number, is skipped.
        memberNum =0;
        for(int i=1;i<=groupList.size();i++){
            for(int j=0;j<groupList.size();j++) {
                VGroup vGroup=groupList.get(j);
                if(vGroup.getGroupSn().equals(""+i)){
                    VMember vMember = new VMember();
                    List<VMember> list=vGroup.getMemberList();
                    if(list.size()>0) {
                        // The header row carries the group id and puts the group name in userName,
                        // which the rename handler below relies on to find it.
                        vMember.setTag("tag");
                        vMember.setGroupId(vGroup.getGroupId());
                        vMember.setUserName(vGroup.getGroupName());
                        memberList.add(vMember);
                    }
                    for(int k=0;k<list.size();k++){
                        memberNum++;
                        memberList.add(list.get(k));

                    }
                }
            }
        }
    }

    /*
     * 排序联系人列表
     */
    public void sort(List<VContacts> list) {
        // The same list object is passed to a new a instance, whose a() and b() are called in that
        // order. It is then stored and handed to the list view and the adapter. adapter.a(false)
        // here mirrors adapter.a(true) in the grouped branch.
        com.galvivel.galvivel.presenter.c.d.a sortUtil = new a();
        sortUtil.a(list);
        sortUtil.a();
        sortUtil.b();
        contactsList = list;
        sml_contacts_team_members_list.setContactsList(list);
        adapter.c(list);
        adapter.a(false);
    }

    public void onEventMainThread(f.a event){
        // A successful f.a or f.b event closes the screen; failures are ignored.
        if(event.a()){
            finish();
        }
    }

    public void onEventMainThread(f.b event){
        if(event.a()){
            finish();
        }
    }

    /**
     * 团队名称修改成功
     */
    public void onEventMainThread(f.e event){
        // On success d() replaces the title. Then the entry in the team list from
        // c.a(this).c(this) whose id equals teamId gets intro c() and name d(). The list then goes
        // to b's c and b methods in that order.
        if(event.a()){
            teamName = event.d();
            tb_contacts_team_list.setTitle(teamName);
            b teamStore = new b(this);
            List<VTeam> list = com.galvivel.galvivel.c.a.c.a(this).c(this);
            for(int i =0;i<list.size();i++){
                if(list.get(i).getId().equals(teamId)){
                    list.get(i).setIntro(event.c());
                    list.get(i).setTeamName(event.d());
                }
            }
            teamStore.c(list);
            teamStore.b(list);
        }
    }


    /**
     * 自定义分组管理的回调接口方法
     */
    private class GroupListener implements d.a {

        @Override
        public void selectGroup(String groupId) {
            teamListEngine.a(teamId, groupId, userId, addMemberList);
            if (groupDialog != null) {
                groupDialog.dismiss();
            }
        }

        @Override
        public void selectPermission(String groupId) {

        }

    }
    public void onEventMainThread(f.f_2 event) {
        // Success drops this screen's permission to ordinary member and tells the adapter, so
        // adding members and managing groups start to be refused.
        if (event.a()) {
            myPermission = ORDINARY_MEMBERS;
            adapter.a(myPermission);
        }
    }

    /**
     * 更新分组列表
     */
    private void updateGroup() {
        // Sends groupList to the adapter; callers run it after each change to groupList or to its
        // order.
        adapter.a(groupList);
    }

    /**
     * 选择分组
     */
    private void selectGroup() {
        groupDialog = new AlertDialog.Builder(this).create();
        // The dialog is shown before its window is resized and given content, because an
        // AlertDialog builds its own layout on first show and would replace content set earlier.
        // The height of 400 is in pixels, not dp.
        groupDialog.show();
        WindowManager.LayoutParams params = groupDialog.getWindow().getAttributes();
        params.height = 400;
        groupDialog.getWindow().setAttributes(params);
        groupDialog.getWindow().setContentView(R.layout.dialog_team_group);
        RecyclerView rv = (RecyclerView) groupDialog.getWindow().findViewById(R.id.rv_group_list);
        // The GroupListener passed here is what leads back to selectGroup(String) and the dialog
        // dismissal.
        d groupAdapter = new d(this, new GroupListener(), 1, null);
        Log.d("TAG",groupList.size()+"大小");
        for(VGroup vGroup:groupList){
            if(vGroup.getGroupName()!=null){
                Log.d("TAG","getGroupName"+vGroup.getGroupName());
            }
        }
        groupAdapter.b(groupList);
        rv.setHasFixedSize(true);
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.addItemDecoration(new ItemDivider(this, R.drawable.shape_divider));
        rv.setAdapter(groupAdapter);
    }
    public void onEventMainThread(com.galvivel.galvivel.presenter.c.c.d.a event){
        // A new group gets the next number: with three groups it becomes "4" and is added last.
        // memberList is left as it is; an empty group would add no rows to it anyway.
        if(event.a()){
            VGroup vGroup = new VGroup();
            vGroup.setGroupId(event.d());
            vGroup.setGroupSn(""+(groupList.size()+1));
            vGroup.setGroupName(event.c());
            groupList.add(vGroup);
            updateGroup();
        }else{
            showToast(event.b());
        }
    }
    public void onEventMainThread(com.galvivel.galvivel.presenter.c.c.d.b event){
        if(event.a()){
            // c() is the deleted group's number: removing 2 from groups "1", "2", "3" leaves two
            // groups, and the higher numbers close the gap, giving "1" and "2".
            for(int i=0;i<groupList.size();i++){
                if(groupList.get(i).getGroupSn().equals(""+event.c())){
                    groupList.remove(i);
                    break;
                }
            }
            for(int k=event.c()+1;k<=groupList.size()+1;k++){
                for(VGroup vGroup:groupList){
                    if(vGroup.getGroupSn().equals(""+k)){
                        vGroup.setGroupSn(""+(k-1));
                    }
                }
            }
            if(groupState){
                memberList.clear();
                sortMemberList();
                adapter.b(memberList);
                adapter.notifyDataSetChanged();
            }
            updateGroup();
        }else{
            showToast(event.b());
        }
    }
    public void onEventMainThread(com.galvivel.galvivel.presenter.c.c.d.c event){
        if(event.a()){
            Log.d("TAG","修改分组名称成功");
            if(memberList!=null){
                int index;
                // Finds the header row whose group id equals c() and renames it to d(), stopping
                // at the first match. The adapter then gets groupList and memberList again and is
                // told to redraw.
                for(int i=0;i<memberList.size();i++){
                    VMember vMember=memberList.get(i);
                    index=memberList.indexOf(vMember);

                    if(vMember.getTag()!=null&&vMember.getTag().equals("tag")){
                        if(vMember.getGroupId()!=null&&vMember.getGroupId().equals(event.c())){

                            vMember.setUserName(event.d());
                            memberList.set(index,vMember);
                            Log.d("TAG",""+index);
                            break;
                        }
                    }
                }

                updateGroup();
                adapter.b(memberList);
                adapter.notifyDataSetChanged();
            }else{
                Log.e("TAG","修改分组名称:memberList为空");
            }
        }else{
            showToast(event.b());
        }
    }

    public void onEventMainThread(com.galvivel.galvivel.presenter.c.c.d.d_2 event){
        if(event.a()){
            List<Map<String,String>> list=event.c();
            // Each map carries GROUPID and GROUPSN, and the first group with that id takes the new
            // number. memberList is then cleared and rebuilt, so the rows follow the new order.
            for (Map<String,String> map:list){
                String groupId=map.get("GROUPID");
                String groupSn=map.get("GROUPSN");

                for(int i=0;i<groupList.size();i++) {
                    if (groupList.get(i).getGroupId().equals(groupId)) {
                        groupList.get(i).setGroupSn(groupSn);
                        break;
                    }

                }
            }
            for(VGroup vGroup:groupList){
                Log.d("TAG",vGroup.getGroupName()+"+"+vGroup.getGroupSn());
            }
            memberList.clear();
            sortMemberList();
            updateGroup();
            adapter.b(memberList);
            adapter.notifyDataSetChanged();
        }
    }

    public void onEventMainThread(com.galvivel.galvivel.presenter.c.c.d.e event){
        // On success it repeats teamListEngine.a(phone, teamId), like the other refresh handlers;
        // on failure it shows the event's message.
        if(event.a()){
            teamListEngine.a(phone,teamId);
        }else{
            showToast(event.b());
        }
    }

}
