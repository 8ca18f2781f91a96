/*
 * Shows a team's groups and their members as an expandable list, lets the user tick members, and
 * sends a text message or opens a discussion chat to the ticked ones. Loading starts in onResume:
 * getGroup asks MailEngine for the team, the cached groups and, when online, the server groups,
 * and the results come back as EventBus events whose handlers refill groupList and rebuild the
 * adapter through setExpandsAdapter. Tick state lives in checkId, a jagged array indexed
 * [group][member] in groupList order, which is shared with MailListAdapter and changed by the
 * listener callbacks, checkAll and cancleAll. After each change getAllCheckNum recounts the ticks,
 * and the operate bar shows or hides as the count leaves or returns to zero. The management header
 * is added or removed as the team and membership events report the user's role.
 */
package com.galvivel.galvivel.user_interface.module.mail.ui;

import android.animation.IntEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.galvivel.galvivel.R;
import com.galvivel.galvivel.engine.AppConstant;
import com.galvivel.galvivel.engine.mail.MailEngine;
import com.galvivel.galvivel.engine.mail.events.MailEvent;
import com.galvivel.galvivel.engine.side.events.LookTeamEvent;
import com.galvivel.galvivel.model.mail.VGroup;
import com.galvivel.galvivel.model.mail.VMember;
import com.galvivel.galvivel.model.mail.VTeam;
import com.galvivel.galvivel.user_interface.VBaseApplication;
import com.galvivel.galvivel.user_interface.base.VBaseActivity;
import com.galvivel.galvivel.user_interface.module.mail.adapter.MailListAdapter;
import com.galvivel.galvivel.user_interface.module.sidebar.ui.LookTeamActivity;
import com.galvivel.galvivel.user_interface.widgets.expand.ExpandableView;
import com.galvivel.galvivel.util.CommonUtil;
import com.galvivel.galvivel.util.SharedPreferenceUtil;
import com.galvivel.galvivel.util.SortUtil;

import de.greenrobot.event.EventBus;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 新展示项目信息，以及用户信息
 * 1.直接显示部门以及部门的用户信息
 * 2.显示项目的成员以及用户名称
 * 3.显示选择按钮的事件处理
 *
 */
public class MailActivity extends VBaseActivity implements View.OnClickListener{
    //标题栏相关
    private LinearLayout ll_check_notification,ll_add_member,ll_group_manage;
    private ImageView iv_mail_group_chat,iv_mail_group_msg,iv_mail_select_all,ivBack,ivMenu;
    private RelativeLayout rl_mail_search;
    private TextView allNum,tvPageTitle;
    private ListView lv_team_list;
    private ProgressBar progress;
    //选择的相关
    private int allMemberNum,allCheckNum;
    /**
     * Changed only by checkAll; it starts false, so the first select-all tap ticks everything.
     */
    private boolean isAllCheck;
    //用于保存分组的id
    public ArrayList<VGroup> groupList;
    /**
     * A cell holds 1 when ticked and 0 when not; row i has one cell per member of
     * groupList.get(i), or no cells when that group's member list is null. It is rebuilt whenever
     * groupList is reloaded, so any index into it must come from the current groupList.
     */
    private int[][] checkId;
    /**
     * One entry per group, allocated in setExpandsAdapter and handed to the adapter; this class
     * does not read it.
     */
    private int[] showStates;
    private LayoutInflater inflate;
    private LinearLayout ll_mail_cancel_select,ll_mail_select_operate;
    private MailListAdapter adapter;
    /**
     * Passed to the adapter on each redraw; it is true while selection mode is on.
     */
    public  boolean isSelectStates=false;
    private EventBus eventBus;
    private Resources resources;
    private View mailHeadView,footView;
    /**
     * Read from shared preferences on every resume; the default "0" parses to 0.
     */
    private int teamId;
    private MailEngine mailEngine;
    private VTeam vteam;
    private VMember currentMember;
    private ExpandableView.ExpandChangeListener expandListener;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VBaseApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_mail);
        init();
    }
    
    
    /**
     * 初始化控件
     */
    private void init() {
        eventBus=EventBus.getDefault();
        // Registered before the engine is built, because the engine is given this same bus and
        // posts its results to the onEvent handlers below.
        eventBus.register(this);
        
        mailEngine=new MailEngine(this, eventBus);
        resources=this.getResources();
        inflate = LayoutInflater.from(this);
        // Inflated without a parent and not attached until a team or membership event adds it as a
        // list header.
        mailHeadView=inflate.inflate(R.layout.mail_head_view, null);
        // Only translationAnimate attaches this footer or removes it.
        footView=inflate.inflate(R.layout.foot_view, null);
        //控件相关
        rl_mail_search=(RelativeLayout)this.findViewById(R.id.rl_mail_search);
        ll_add_member=(LinearLayout)mailHeadView.findViewById(R.id.ll_add_member);
        ll_group_manage=(LinearLayout)mailHeadView.findViewById(R.id.ll_group_manage);
        ll_check_notification=(LinearLayout)mailHeadView.findViewById(R.id.ll_check_notification);
        ll_mail_cancel_select=(LinearLayout)this.findViewById(R.id.ll_mail_cancel_select);
        allNum=(TextView)this.findViewById(R.id.tv_mail_member_all_num);
        ll_mail_select_operate=(LinearLayout)this.findViewById(R.id.ll_mail_select_operate);
        iv_mail_group_msg=(ImageView)this.findViewById(R.id.iv_mail_group_msg);
        iv_mail_group_chat=(ImageView)this.findViewById(R.id.iv_mail_group_chat);
        iv_mail_select_all=(ImageView)this.findViewById(R.id.iv_mail_select_all);
        ivBack = (ImageView)findViewById(R.id.iv_team_icon);
        tvPageTitle = (TextView)findViewById(R.id.tv_team_name);
        ivMenu = (ImageView)findViewById(R.id.iv_team_search);
        progress=(ProgressBar)findViewById(R.id.pb_page_progress);
        
        //控件相关事件
        rl_mail_search.setOnClickListener(this);
        ll_mail_cancel_select.setOnClickListener(this);
        iv_mail_group_msg.setOnClickListener(this);
        iv_mail_group_chat.setOnClickListener(this);
        iv_mail_select_all.setOnClickListener(this);
        ll_add_member.setOnClickListener(this);
        ll_group_manage.setOnClickListener(this);
        ll_check_notification.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        ivMenu.setOnClickListener(this);
        
        //控件赋值
        tvPageTitle.setText("通讯录");
        ivMenu.setImageResource(R.drawable.team_munu_selector);
        lv_team_list=(ListView)this.findViewById(R.id.lv_team_list);
        setExpandListener();
        ll_mail_cancel_select.setVisibility(View.GONE);
        //已选择
        allNum.setText("已选择 "+String.valueOf(allCheckNum)+" 人");
        groupList=new ArrayList<VGroup>();
        // checkId and showStates are still null at this point, and this adapter is not set on the
        // list; setExpandsAdapter builds the one that is shown once groups arrive.
        adapter=new MailListAdapter(MailActivity.this, groupList, checkId, showStates,isSelectStates, expandListener);
    }
    
    
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // The stored value is turned into a String and parsed, so a stored value that is not
        // numeric throws NumberFormatException. Reloading on every resume refreshes the list after
        // the add-member or group-manage screens return.
        teamId=Integer.parseInt(String.valueOf(SharedPreferenceUtil.getPref(this, AppConstant.TEAM_ID, "0")));
        getGroup();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    
    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back to this screen drops selection mode and hides the bar; the onResume that
        // follows reloads groups, and a successful load rebuilds checkId with every cell at zero.
        isSelectStates=false;
        hideCheckView(0);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mailEngine.closeEngine();
    }
    
  //从网络请求到组团队给信息
    public void onEventMainThread(MailEvent.MailQueryGroupEvent event){
        // The spinner is shown only on the network path of getGroup; it is hidden here even when
        // the request failed.
        progress.setVisibility(View.GONE);
        if (event.isSuccess()) {
            //查询自己在这个组织里的具体信息，判断是否显示查看打卡信息
            mailEngine.getHeadMemberDB(Integer.parseInt(VBaseApplication.getUserId_2()), teamId);
            if (event.getGroupList() != null) {
                if(groupList==null){
                    groupList=new ArrayList<VGroup>();
                }else{
                    // The list is cleared in place, not replaced, because the adapter built
                    // earlier holds this same list.
                    groupList.clear();
                }
                // Groups are sorted before checkId is built, so checkId rows follow the sorted
                // order.
                groupList.addAll(SortUtil.sortGroup(event.getGroupList()));
                setExpandsAdapter();
            }
        }
    }
    
  //从本地数据库查询组团队给信息
    public void onEventMainThread(MailEvent.MailQueryGroupDBEvent event){
        // Works like the network handler but leaves the spinner alone. When online, both the
        // cached and the server result arrive, and whichever is handled last sets the list and
        // resets every tick.
        if (event.isSuccess()) {
            //查询自己在这个组织里的具体信息，判断是否显示查看打卡信息
            mailEngine.getHeadMemberDB(Integer.parseInt(VBaseApplication.getUserId_2()), teamId);
            if (event.getGroupList() != null) {
                if(groupList==null){
                    groupList=new ArrayList<VGroup>();
                }else{
                    groupList.clear();
                }
                groupList.addAll(SortUtil.sortGroup(event.getGroupList()));
                setExpandsAdapter();
            }
        }
    }
    
    //从网络请求到部门的列表给信息
    public void onEventMainThread(MailEvent.MailQueryTeamEvent event){
        if (event.isSuccess()) {
            vteam=event.getTeam();
            //部门的创建者才会得到管理的权限
            if(vteam.getFounderId()==Integer.parseInt(VBaseApplication.getUserId_2())){
                // The header-count check keeps the header from being added twice, since the
                // membership handler also adds it.
                if(lv_team_list.getHeaderViewsCount()==0){
                    lv_team_list.addHeaderView(mailHeadView);
                }
            }
        }
    }
    
  //获取到自己在组团队中的具体信息，用来判断是否有查看的权限
    public void onEventMainThread(MailEvent.MailQueryHeadMemberDBEvent event){
        if (event.isSuccess()) {
            currentMember=event.getMember();
            if(currentMember!=null){
                // State 0 removes the header and any other state adds it. Because the team handler
                // also changes the header, the event handled last decides what is shown.
                if(currentMember.getState()==0){//取消管理员
                    lv_team_list.removeHeaderView(mailHeadView);
                }else{
                    if(lv_team_list.getHeaderViewsCount()==0){
                        lv_team_list.addHeaderView(mailHeadView);
                    }
                }
            }
        }
    }
    //创建聊天回调函数
    public void onEventBackgroundThread (MailEvent.MailDiscussionEvent event){
        // EventBus runs this on a background thread; on success it opens the RongIM discussion
        // chat with the id and name carried by the event.
        if(event.isSuccess()){
            RongIM.getInstance().startDiscussionChat(this, event.getDiscussionId(), event.getDiscussionName());
        }
    }
    /**
     * 从网络中获取所有的分组信息  获取分组信息
     */
    public void getGroup(){
        // Online, it fetches the team for the founder check, then the cached groups for a quick
        // display, then the server groups. Offline, it loads only the cache and shows a toast.
        if(CommonUtil.isNetworkAvailable(this)){
            progress.setVisibility(View.VISIBLE);
            // 获取部门信息从网络请求获取
            mailEngine.getHeadTeam(teamId);
            mailEngine.getGroupDBList(teamId);
            //加载分组信息
            mailEngine.getGroupList(teamId);
        }else{
            //加载分组信息
            mailEngine.getGroupDBList(teamId);
            showToast("网络不可用");
        }
    }
    
    /**
     * 适配器
     */
    public void setExpandsAdapter(){
        //先判断每组中是否含有成员，对选择按钮的状态进行判断
        allMemberNum=0;
        // Example: groups with 3 members, a null member list and 2 members give checkId =
        // [[0,0,0],[],[0,0]].
        checkId=new int[groupList.size()][];
        for (int i = 0; i < groupList.size(); i++) {
            if(groupList.get(i).getMemberList()!=null){
                int[] memberSize=new int[groupList.get(i).getMemberList().size()];
                checkId[i]=memberSize;
                allMemberNum++;
            }else{
                checkId[i]=new int[0];
            }
        }
        //总共人数时要按照总共的成员算，包括了没有成员的
        getAllCheckNum();
        showStates=new int[groupList.size()];
        // A new adapter is set on every load and takes the current isSelectStates value.
        adapter=new MailListAdapter(MailActivity.this, groupList, checkId, showStates,isSelectStates, expandListener);
        lv_team_list.setAdapter(adapter);
    }
    
    /**
     * 显示选择view
     */
    public void showCheckView(int duration){
        ll_mail_select_operate.setVisibility(View.VISIBLE);
    }
    
    /**
     *隐藏选择view
     */
    public void hideCheckView(int duration){
        ll_mail_select_operate.setVisibility(View.GONE);
    }
    
    private void expandParent(){
        // The count is saved before recounting so the code can tell whether it crossed zero.
        int preNum=allCheckNum;
        getAllCheckNum();
        // The operate bar toggles only when the count crosses 0. A group-wide check can jump by
        // several (0 to 4 shows the bar, 4 to 0 hides it); 2 to 6 changes only the counter.
        if (allCheckNum == 0 && preNum > 0) {
            isSelectStates = false;
            hideCheckView(500);
        } else if(allCheckNum > 0 && preNum==0){
            isSelectStates = true;
            showCheckView(500);
        }
        // The adapter is given the mode even when it did not change, so the redraw shows the new
        // ticks.
        adapter.setSelectStates(isSelectStates);
        adapter.notifyDataSetChanged();
    }
    
    private void expandItemChild(){
        // Called after one member's box changes, once checkId is already updated.
        int preNum=allCheckNum;
        getAllCheckNum();
        // A single member's check moves the count by one, so crossing 0 means 0/1 here.
        if (allCheckNum == 0 && preNum == 1) {
            isSelectStates = false;
            hideCheckView(500);
        } else if(allCheckNum==1 && preNum==0){
            isSelectStates = true;
            showCheckView(500);
        }
        adapter.setSelectStates(isSelectStates);
        adapter.notifyDataSetChanged();
    }
    
    
    /**
     * 设置监听
     */
    public void setExpandListener(){
        // The adapter calls these callbacks with group and member indexes that address checkId and
        // groupList together.
        expandListener=new ExpandableView.ExpandChangeListener() {
            @Override
            public void expandsChangeListener(int index, boolean isCheck) {
                // A group with no member cells changes nothing here, so the count and the bar stay
                // as they are.
                for (int i = 0; i < checkId[index].length; i++) {
                    if(isCheck){
                        checkId[index][i]=1;
                    }else{
                        checkId[index][i]=0;
                    }
                }
                expandParent();
            }
            @Override
            public void expandsItemChangeListener(int index, int itemIndex, boolean isCheck) {
                // Only the one cell changes, so the count moves by exactly one before
                // expandItemChild looks at it.
                if(isCheck){
                    checkId[index][itemIndex]=1;
                }else{
                    checkId[index][itemIndex]=0;
                }
                expandItemChild();
            }
            @Override
            public void expandsItemChecked(int index, int itemIndex) {
                // Tapping a member row, as opposed to its box, opens the detail screen.
                showMemberInfo(index,itemIndex);
            }
        };
    }
    
    /**
     * 显示个人详情
     */
    private void showMemberInfo(int index, int itemIndex) {
        // The same indexes pick the member from groupList; currentMember is whatever the last
        // membership event delivered and can still be null.
        VMember member=groupList.get(index).getMemberList().get(itemIndex);
        Intent intent = new Intent(this, MemberInfoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("click_member", member);
        bundle.putSerializable("currentMember", currentMember);
        bundle.putString("fromWhere", "mailList");
        intent.putExtras(bundle);
        startActivity(intent);
    }
    
    /**
     * 获取被选中的人数
     * @param isCheck
     */
    public void getAllCheckNum(boolean isCheck){
      //判断是增加还是减少
      if (isCheck) {
          allCheckNum++;
      } else {
          allCheckNum--;
      }
    }

    
    /**
     * 获取被选中的人数
     */
    public void getAllCheckNum(){
        // Example: checkId [[1,0,1],[],[1]] gives 3 and the label "已选择3人".
        int checkedCount=0;
        for (int i = 0; i < checkId.length; i++) {
            for (int j = 0; j < checkId[i].length; j++) {
                if (checkId[i][j] == 1) {
                    checkedCount++;
                }
            }
        }
        allCheckNum=checkedCount;
        allNum.setText("已选择" + String.valueOf(allCheckNum) + "人");
    }
    
    
    public boolean isSelectStates() {
        return isSelectStates;
    }

    public void setSelectStates(boolean isSelectStates) {
        this.isSelectStates = isSelectStates;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity against the fields set in init.
        if(v==ivBack){
            finish();
        }else if(v==ivMenu){
            Intent intent = new Intent(v.getContext(), LookTeamActivity.class);
            // The team id is sent as a String extra and defaults to "0".
            intent.putExtra("TEAM_ID", String.valueOf(SharedPreferenceUtil.getPref(v.getContext(), AppConstant.TEAM_ID, "0")));
            startActivity(intent);
        }else if(v==ll_add_member){
            Intent intent = new Intent(this, AddMemberActivity.class);
            startActivity(intent);
        }else if(v==ll_group_manage){
            Intent intent = new Intent(this, GruopManagerActivity.class);
            startActivity(intent);
        }else if(v==ll_check_notification){
            CheckNotifiActivity.actionActivity(v.getContext());
        }else if (v == iv_mail_group_msg) {//群发短信
            groupSend();
        } else if (v == iv_mail_group_chat) {//创建讨论组群聊。
            groupChat();
        } else if (v == iv_mail_select_all) {//全选
            checkAll();
        } else if (v == ll_mail_cancel_select) {//取消选择
            cancleAll();
        }else if(v==rl_mail_search){
            Intent intent = new Intent(this, PartSearchActivity.class);
            startActivity(intent);
        }
    }

    /**
     * 群聊
     */
    private void groupChat() {
        // The count is refreshed from checkId before the empty check.
        getAllCheckNum();
        if (allCheckNum != 0) {
            Intent intent = new Intent(this, EditDiscussionNameActivity.class);
            // Request code 1 is matched in onActivityResult, where result code 1 with a
            // "discusName" extra starts the discussion.
            startActivityForResult(intent, 1);
        } else {
            showToast("请至少选择一人");
        }
    }

    /**
     * 取消所有
     */
    private void cancleAll() {
        // Clears every cell, leaves selection mode, then hides the operate bar.
        for (int i = 0; i < checkId.length; i++) {
            for (int j = 0; j < checkId[i].length; j++) {
                checkId[i][j]=0;
            }
        }
        // Recounting after the clear resets the label to 0.
        getAllCheckNum();
        isSelectStates = false;
        adapter.setSelectStates(isSelectStates);
        adapter.notifyDataSetChanged();
        hideCheckView(500);
    }

    /**
     * 信息群发
     */
    private void groupSend() {
        // Builds a semicolon-separated recipient list in checkId order, for example "p1;u2" when
        // the second ticked member has no phone and user name u2.
        String mobile="";
        for (int i = 0; i < checkId.length; i++) {
            for (int j = 0; j < checkId[i].length; j++) {
                if(checkId[i][j]!=1){
                    continue;
                }
                // The separator is added only before the second and later entries.
                if(!mobile.equals("")){
                    mobile+=";";
                }
                String phone=groupList.get(i).getMemberList().get(j).getPhone();
                // A member with no phone falls back to the user name.
                if(phone==null){
                    phone=groupList.get(i).getMemberList().get(j).getUserName();
                    mobile+=phone;
                }else{
                    mobile+=phone;
                }
            }
        }
        // An empty string here means nothing was ticked.
        if (mobile.equals("")) {
            showToast("请至少选择一人");
        } else {
            // ACTION_SENDTO with an smsto URI opens a messaging app with the recipients filled in.
            Intent intent = new Intent(Intent.ACTION_SENDTO,Uri.parse("smsto:"+mobile));
            startActivity(intent);
        }
    }

    /**
     * 全选
     */
    public void checkAll() {
    // Toggle. Because isAllCheck starts false, the first tap selects every cell and sets the flag,
    // and the next tap clears every cell and the flag. Both branches leave isSelectStates true.
    if (!isAllCheck) {
        isAllCheck=true;
        iv_mail_select_all.setImageResource(R.drawable.cancel_all);
        for (int i = 0; i < checkId.length; i++) {
            for (int j = 0; j < checkId[i].length; j++) {
                checkId[i][j]=1;
            }
        }
        isSelectStates=true;
    }else{
        isAllCheck=false;
        iv_mail_select_all.setImageResource(R.drawable.operate_select);
        for (int i = 0; i < checkId.length; i++) {
            for (int j = 0; j < checkId[i].length; j++) {
                checkId[i][j]=0;
            }
        }
        isSelectStates=true;
    }
    // This only recounts and redraws; the operate bar's visibility is not changed here.
    getAllCheckNum();
    adapter.setSelectStates(isSelectStates);
    adapter.notifyDataSetChanged();
}
    

    /**
     * 跳转返回结果结束
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null result, for example when the name screen was left with back, does nothing.
        if (data != null) {
            switch (requestCode) {
                case 1:
                    if (resultCode == 1) {
                        // 开始建立讨论组
                        final String discussionName = data.getExtras().getString("discusName");
                        final List<String> listId = new ArrayList<String>();
                        // Collects the user ids of ticked members as Strings, in checkId order,
                        // for the discussion's member list.
                        for (int i = 0; i < checkId.length; i++) {
                            for (int j = 0; j < checkId[i].length; j++) {
                                if(checkId[i][j]==1){
                                    listId.add(String.valueOf(groupList.get(i).getMemberList().get(j).getUserId()));
                                }
                            }
                        }
                        createGroup(discussionName,listId);
                        
                    }
                    break;
            }
        }
    }

   
    /*
     * 创建群聊
     */
    private void createGroup(final String discussionName,List<String> listId) {
        if (RongIM.getInstance() != null) {
            // The discussion is created only when a RongIM instance exists.
            RongIM.getInstance().getRongIMClient().createDiscussion(discussionName, listId, new RongIMClient.CreateDiscussionCallback() {
                        @Override
                        public void onSuccess(final String response) {
                            //将讨论组id保存到服务器上
                            mailEngine.saveDiscussionId(Integer.parseInt(VBaseApplication.getUserId_2()), response,discussionName,teamId);
                        }
                        @Override
                        public void onError(RongIMClient.ErrorCode err) {
                        }
                    });
        }
    }

  //执行有动画的对效果
    public ValueAnimator translationAnimate(final View target,final int start,final int end,int duration){
        // The animator counts from 1 to 100, and each step becomes a fraction between 0.01 and 1.
        ValueAnimator valueAnimator=ValueAnimator.ofInt(1, 100);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            private IntEvaluator mEvaluator = new IntEvaluator();
            
            @SuppressLint("NewApi")
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                int currentValue = (Integer) animator.getAnimatedValue();
                float fraction = currentValue / 100f;  
                // IntEvaluator places the target's Y at start + fraction × (end − start); for
                // example, start 0, end 200 and fraction 0.5 give 100.
                target.setY(mEvaluator.evaluate(fraction, start, end));
                if(target==ll_mail_select_operate){
                    // Only the operate bar also fades with the same fraction.
                    target.setAlpha(fraction);
                }
                if(fraction==0){
                    target.setVisibility(View.GONE);
                    if(target==ll_mail_select_operate){
                        lv_team_list.removeFooterView(footView);
                    }
                }else if(fraction==1){
                    target.setVisibility(View.VISIBLE);
                    if(target==ll_mail_select_operate){
                        // The footer-count check adds footView at most once when the bar becomes
                        // fully visible.
                        if(lv_team_list.getFooterViewsCount()==0){
                            lv_team_list.addFooterView(footView);
                        }
                    }
                }
                target.requestLayout();
            }
        });
        valueAnimator.setDuration(duration).start();
        // The running animator is returned so the caller can cancel it or add listeners.
        return valueAnimator;
    }
    
    //组织退出事件监听
    public void onEventMainThread(LookTeamEvent.LookTeamExitTeamEvent event){
        // Leaving the team on another screen closes this one.
        if(event.isSuccess()){
            finish();
        }
    }
    //删除组织的事件监听
    public void onEventMainThread(LookTeamEvent.LookTeamDeleteTeamEvent event){
        // Deleting the team on another screen also closes this one.
        if(event.isSuccess()){
            finish();
        }
    }
}
