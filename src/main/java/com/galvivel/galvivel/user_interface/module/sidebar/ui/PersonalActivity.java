/*
 * Drives a user's personal page: it shows their avatar, name, profile rows and team icons, and
 * lets them edit profile fields, change their avatar, rename themselves and open the password
 * screen. Every network request goes through PersonalEngine, and each result comes back as a
 * PersonalEvent delivered on the main thread to one of the onEventMainThread overloads. Editing
 * opens an AddPersonDataFragment over the page inside fl_add. That fragment calls back through
 * addProfile, refreshProfile or delProfile, and the engine's add, update or delete event then
 * closes the editor and reloads the rows. The shared updateIndex field links the row or option the
 * user picked to the callback that acts on it.
 */
package com.galvivel.galvivel.user_interface.module.sidebar.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.galvivel.galvivel.R;
import com.galvivel.galvivel.engine.config.QiNiuConfig;
import com.galvivel.galvivel.engine.side.PersonalEngine;
import com.galvivel.galvivel.engine.side.events.PersonalEvent;
import com.galvivel.galvivel.model.mail.VTeam;
import com.galvivel.galvivel.user_interface.VBaseApplication;
import com.galvivel.galvivel.user_interface.base.VBaseActivity;
import com.galvivel.galvivel.user_interface.module.common.local_pic.SelectPictureActivity;
import com.galvivel.galvivel.user_interface.module.sidebar.adapter.PersonGridAdapter;
import com.galvivel.galvivel.user_interface.module.sidebar.adapter.PersonalAdapter;
import com.galvivel.galvivel.user_interface.module.sidebar.bean.PersonBean;
import com.galvivel.galvivel.user_interface.widgets.RotateImageViewAware;
import com.galvivel.galvivel.user_interface.widgets.RoundProgressBarWidthNumber;
import com.galvivel.galvivel.util.CheckUtil;
import com.galvivel.galvivel.util.CommonUtil;
import com.galvivel.galvivel.util.ScreenUtil;
import com.galvivel.galvivel.util.imageloader.UniversalImageLoadTool;

import de.greenrobot.event.EventBus;

import io.rong.imkit.widget.AsyncImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements AddPersonDataFragment.AddProfile so the editor fragment can hand its submit and
 * delete actions back here. Implements the item-click listener for the profile ListView.
 */
public class PersonalActivity extends VBaseActivity implements AddPersonDataFragment.AddProfile, AdapterView.OnItemClickListener{

    private LayoutInflater inflate;
    private View parentView;
    private FragmentManager fragmentManager;
    private ImageView ivBack;
    private HorizontalScrollView hsHead;
    private GridView gvHead;
    private AsyncImageView headLogo;
    private Uri imageUri;
    private TextView tvName;
    private TextView tvAddData;
    private ListView lv_person_data;
    private ProgressBar progressBar;
    private TextView tvPageTitle;
    private PopupWindow popupWindow;
    private PersonalAdapter pAdapter;
    private List<PersonBean> addDataList;
    private TextView updatePwd;

    private String iconname;
    private List<String> imgList;
    private List<VTeam> teamList;
    private List<Integer> teamIDList;
    private PersonGridAdapter adapter;
    private String[] attrPersonArray;
    private String[] personKeyArray;
    private String token;

    /**
     * Row picked for editing, or -1 when none. After a profile-row click it indexes
     * personAttrList. After a choice in the add popup it indexes addDataList and attrPersonArray.
     * showOperateResult resets it to -1.
     */
    private int updateIndex = -1;
    /**
     * Server rows, one inner list each. Index 0 is the row id passed to update and delete, index 1
     * is the label and index 3 is the value, so every inner list needs at least four entries.
     */
    public List<List<String>> personAttrList = new ArrayList<List<String>>();
    private List<Map<String, String>> personData;
    private SimpleAdapter personAdapte;

    private RoundProgressBarWidthNumber upLoad;
    private LinearLayout ll_person_team_head;
    private FrameLayout addLayout;
    private FragmentTransaction transaction;
    private AddPersonDataFragment addFragment;

    private PersonalEngine engine;
    private EventBus eventBus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registers the activity with the application, then inflates the layout. parentView is
        // kept because it is later the anchor for the add popup.
        super.onCreate(savedInstanceState);
        VBaseApplication.getInstance().addActivity(this);
        inflate = LayoutInflater.from(this);
        parentView = inflate.inflate(R.layout.sidebar_personal, null);
        setContentView(parentView);
        init();
    }

    /**
     * Reloads the profile rows, the teams and the name each time the page returns to the front.
     * This is how edits made in SetTextActivity show up, since its result is not handled here.
     */
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        getPersonData();
        getTeamData();
        tvName.setText(VBaseApplication.getUserName());
    }

    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Order matters. setData must fill both string arrays before the engine is built with them,
     * and the bus must be registered before any query can post a result. initPopWindow uses
     * addDataList, which setData builds.
     */
    private void init(){
        setData();
        eventBus=EventBus.getDefault();
        eventBus.register(this);
        engine=new PersonalEngine(this,eventBus,attrPersonArray,personKeyArray);
        initUI();
        initPopWindow();
    }

    public void getPersonData() {
        // With a connection it shows the spinner and asks the engine for rows, and the
        // PersonalPersonEvent handler hides the spinner again. Without one it only toasts that the
        // network is unavailable, and the current rows stay as they are.
        if (CommonUtil.isNetworkAvailable(this)) {
            progressBar.setVisibility(View.VISIBLE);
            engine.queryPersonData(VBaseApplication.getUserId_2());
        } else {
            showToast("网络不可用");
        }
    }

    /**
     * Hides the spinner whether the query worked or not. Only on success does it replace
     * personAttrList in place and rebuild the list adapter.
     */
    public void onEventMainThread(PersonalEvent.PersonalPersonEvent event){
        progressBar.setVisibility(View.GONE);
        if (event.isSuccess()) {
            personAttrList.clear();
            personAttrList.addAll(event.getProList());
            setPersonDataAdapter();
        }
    }

    /**
     * One PersonBean per entry of person_profile feeds the add popup. Popup positions are later
     * used as indexes into attrPersonArray, so the person_attr_profile array must be at least as
     * long as person_profile.
     */
    private void setData(){
        attrPersonArray = getResources().getStringArray(R.array.person_attr_profile);
        personKeyArray = getResources().getStringArray(R.array.person_profile);
        addDataList = new ArrayList<PersonBean>();
        for (int i = 0; i < personKeyArray.length; i++) {
            addDataList.add(new PersonBean(personKeyArray[i]));
        }
    }

    /**
     * Binds views and listeners. The five clickable views each get their own
     * PersonOnClickListener, which decides what to do by comparing the view it receives with these
     * fields.
     */
    public void initUI(){
        fragmentManager = getSupportFragmentManager();
        ll_person_team_head=(LinearLayout)findViewById(R.id.ll_person_team_head);
        addLayout=(FrameLayout)findViewById(R.id.fl_add);
        ivBack = (ImageView) findViewById(R.id.iv_back_icon);
        tvPageTitle = (TextView) findViewById(R.id.tv_page_name);
        hsHead=(HorizontalScrollView)findViewById(R.id.hs_sidebar_person_head);
        gvHead = (GridView) findViewById(R.id.gv_sidebar_head_show);
        ivBack = (ImageView) findViewById(R.id.iv_back_icon);
        headLogo = (AsyncImageView) findViewById(R.id.person_header_logo);
        upLoad=(RoundProgressBarWidthNumber)findViewById(R.id.pb_person_upload);
        tvName = (TextView) findViewById(R.id.tv_person_name);
        tvAddData = (TextView) findViewById(R.id.tv_person_add_data);
        lv_person_data = (ListView) findViewById(R.id.lv_sidebar_person_data);
        progressBar = (ProgressBar) findViewById(R.id.tv_page_progress);
        updatePwd = (TextView) findViewById(R.id.tv_person_update_psw);
        tvPageTitle.setText("个人主页");
        iconname = VBaseApplication.getIconName();
        tvName.setText(VBaseApplication.getUserName());
        showPersonLogo();
        ivBack.setOnClickListener(new PersonOnClickListener());
        tvAddData.setOnClickListener(new PersonOnClickListener());
        headLogo.setOnClickListener(new PersonOnClickListener());
        updatePwd.setOnClickListener(new PersonOnClickListener());
        tvName.setOnClickListener(new PersonOnClickListener());
        lv_person_data.setOnItemClickListener(this);
        // The grid position indexes teamList directly. This works because imgList, which the grid
        // shows, is built in the same order as teamList.
        gvHead.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("TEAM_ID", String.valueOf(teamList.get(position).getTeamId()));
                intent.putExtras(bundle);
                intent.setClass(PersonalActivity.this, LookTeamActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Loads the stored icon name through QiNiuConfig. When the name is null or empty it loads the
     * fixed name MORENU1 instead. head_default is the placeholder in both cases.
     */
    public void showPersonLogo() {
        if (iconname != null && !iconname.equals(""))
            UniversalImageLoadTool.disPlay(QiNiuConfig.getImageUri(VBaseApplication.getIconName()), new RotateImageViewAware(headLogo, QiNiuConfig.getImageUri(VBaseApplication.getIconName())), R.drawable.head_default);
        else
            UniversalImageLoadTool.disPlay(QiNiuConfig.getImageUri("MORENU1"), new RotateImageViewAware(headLogo, QiNiuConfig.getImageUri("MORENU1")), R.drawable.head_default);
    }

    /**
     * Builds a new list of maps each time from the label (index 1) and value (index 3) of every
     * row. onItemClick later reads those same keys back by position.
     */
    private void setPersonDataAdapter(){
        personData = new ArrayList<Map<String, String>>();
        for (int i = 0; i < personAttrList.size(); i++) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("personKey", personAttrList.get(i).get(1));
            map.put("personValue", personAttrList.get(i).get(3));
            personData.add(map);
        }
        personAdapte = new SimpleAdapter(this, personData,
                R.layout.sidebar_person_item, new String[]{"personKey", "personValue"},
                new int[]{R.id.person_item_key, R.id.person_item_value});
        lv_person_data.setAdapter(personAdapte);
    }

    /**
     * Sizes the grid so that all team icons sit in one scrollable row, 58 dp per column. For
     * example, 3 teams at density 2.0 give a grid 348 px wide with 116 px columns. With no teams
     * the header section is hidden, and the width and column count become 0.
     */
    private void initGridView() {
        int size=teamList.size();
        if(size==0){
            ll_person_team_head.setVisibility(View.GONE);
        }else{
            ll_person_team_head.setVisibility(View.VISIBLE);
        }
        int length = 58;
        float density = ScreenUtil.getScreenDensity(this);
        int gridviewWidth = (int) (size * length * density);
        int itemWidth = (int) (length * density);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridviewWidth,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        gvHead.setLayoutParams(params);
        gvHead.setColumnWidth(itemWidth);
        gvHead.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gvHead.setStretchMode(GridView.NO_STRETCH);
        gvHead.setNumColumns(size);
    }

    /**
     * When offline it shows the toast and also falls back to the engine's local team query. That
     * answer arrives as a PersonalTeamDBEvent, and no spinner is shown for it.
     */
    public void getTeamData() {
        if (CommonUtil.isNetworkAvailable(this)) {
            progressBar.setVisibility(View.VISIBLE);
            engine.queryTeamList(VBaseApplication.getUserId_2());
        } else {
            showToast("网络不可用");
            engine.queryTeamDBList(VBaseApplication.getUserId_2());
        }
    }

    /**
     * Handles the local team query and does the same work as the online handler. The two lists are
     * cleared and refilled in place rather than replaced. The adapter is created from imgList on
     * the first success, and after that it is only notified of changes.
     */
    public void onEventMainThread(PersonalEvent.PersonalTeamDBEvent event){
        if (event.isSuccess()) {
            if (teamList == null) {
                teamList = new ArrayList<VTeam>();
            } else {
                teamList.clear();
            }
            if (imgList == null) {
                imgList = new ArrayList<String>();
            }else {
                imgList.clear();
            }
            teamList.addAll(event.getTeamList());
            for (int i = 0; i < teamList.size(); i++) {
                VTeam team = teamList.get(i);
                imgList.add(QiNiuConfig.getImageUri(team.getIconName()));
            }
            if (adapter == null) {
                adapter = new PersonGridAdapter(this, imgList);
                gvHead.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
            initGridView();
        }
    }

    /**
     * Handles the online team list. It hides the spinner first so it also goes away on failure,
     * then rebuilds teamList and imgList with teamList as the source.
     */
    public void onEventMainThread(PersonalEvent.PersonalTeamListEvent event){
        progressBar.setVisibility(View.GONE);
        if (event.isSuccess()) {
            if (teamList == null) {
                teamList = new ArrayList<VTeam>();
            } else {
                teamList.clear();
            }
            if (imgList == null) {
                imgList = new ArrayList<String>();
            }else {
                imgList.clear();
            }
            teamList.addAll(event.getTeamList());
            for (int i = 0; i < teamList.size(); i++) {
                VTeam team = teamList.get(i);
                imgList.add(QiNiuConfig.getImageUri(team.getIconName()));
            }
            if (adapter == null) {
                adapter = new PersonGridAdapter(this, imgList);
                gvHead.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
            initGridView();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1, the picture picker opened by tapping the avatar, is acted on. Its
        // result must carry a resultUri extra. The avatar shows the local image right away and
        // stays disabled until an upload result arrives. The engine then gets an upload token and
        // uploads the picture.
        if (data != null) {
            switch (requestCode) {
                case 1:
                    imageUri = Uri.parse(data.getExtras().getString("resultUri"));
                    showProgressBar();
                    iconname = new File(imageUri.toString()).getName();
                    UniversalImageLoadTool.disPlay(imageUri.toString(), new RotateImageViewAware(headLogo, imageUri.toString()), R.drawable.head_default);
                    engine.queryQiNiuToken(VBaseApplication.getUserId_2(),imageUri);
                    break;
            }
        }
    }

    public void onEventMainThread(PersonalEvent.PersonalProgressEvent event){
        // Moves the ring forward one step at a time up to the whole-number part of the reported
        // progress. For example, with the ring at 30 and an event of 42.7, it sets 31 through 42.
        // A value at or below the current one changes nothing, so the ring never moves backward.
        int aheadProgress= new Double(event.getProgress()).intValue();
        int roundProgress=upLoad.getProgress();
        for(int i=roundProgress;i<aheadProgress;i++){
            upLoad.setProgress(++roundProgress);
        }
    }

    public void onEventMainThread(PersonalEvent.PersonalQueryQiNiuTokenEvent event){
        if(!event.isSuccess()){
            toastFailMsg();
        }
    }

    public void onEventMainThread(PersonalEvent.PersonalUploadPicEvent event){
        if(!event.isSuccess()){
            toastFailMsg();
        }
    }

    /**
     * The last step of an avatar change. On success the new icon name from the event is saved in
     * the application, so showPersonLogo and later screens use it.
     */
    public void onEventMainThread(PersonalEvent.PersonalUploadNameEvent event){
        if(event.isSuccess()){
            toastSuccessMsg();
            VBaseApplication.setIconName(event.getName());
        }else{
            toastFailMsg();
        }
    }

    public void toastSuccessMsg(){
        showToast("上传头像成功");
        hideProgressBar();
    }

    /**
     * Every failure step of the upload comes here. hideProgressBar resets the ring to 0 and turns
     * the avatar back on so the user can try again. imageUri must already be set by
     * onActivityResult.
     */
    public void toastFailMsg(){
        showToast("上传头像失败");
        hideProgressBar();
        final String uri = imageUri.toString();
    }

    public void showProgressBar(){
        upLoad.setVisibility(View.VISIBLE);
        headLogo.setEnabled(false);
    }

    public void hideProgressBar(){
        upLoad.setProgress(0);
        upLoad.setVisibility(View.GONE);
        headLogo.setEnabled(true);
    }

    /**
     * Opens the shared text editor screen with request code 2. It is filled with the current name,
     * and an empty newPwd marks it as a single-field edit.
     */
    public void setMyName(){
        Intent intent = new Intent();
        intent.setClass(PersonalActivity.this, SetTextActivity.class);
        Bundle bundle=new Bundle();
        bundle.putString("pageStr","编辑");
        bundle.putString("hintStr","名称");
        bundle.putString("etStr",tvName.getText().toString().trim());
        bundle.putString("commitStr","完成编辑");
        bundle.putString("newPwd","");
        intent.putExtras(bundle);
        startActivityForResult(intent,2);
    }

    /**
     * Reuses SetTextActivity for changing the password. The second label is put in newPwd. It
     * starts without expecting a result.
     */
    public void updatePwd(){
        Intent intent = new Intent();
        intent.setClass(PersonalActivity.this,SetTextActivity.class);
        Bundle bundle=new Bundle();
        bundle.putString("hintStr","旧密码");
        bundle.putString("pageStr","更改密码");
        bundle.putString("etStr","");
        bundle.putString("commitStr","确认更改");
        bundle.putString("newPwd","新密码");
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Dims the activity window before showing the popup centred on parentView. The dismiss
     * listener set in initPopWindow restores full opacity.
     */
    public void showPop(View parent, int x, int y) {
        setWindowBackground();
        popupWindow.setAnimationStyle(R.style.PopMenuAnimation);
        popupWindow.showAtLocation(parent, Gravity.CENTER, x, y);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
    }

    public void setWindowBackground() {
        ColorDrawable cd = new ColorDrawable(0x000000);
        popupWindow.setBackgroundDrawable(cd);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.4f;
        getWindow().setAttributes(lp);
    }

    /**
     * The popup is fixed at 500 by 200 pixels and lists the addable fields. Picking one closes the
     * popup and opens an empty editor labelled with that field. It also records the position in
     * updateIndex, which addProfile reads.
     */
    private void initPopWindow(){
        final View popView = inflate.inflate(R.layout.dialog_listview, null);
        popupWindow = new PopupWindow(popView,500,200);
        ListView myListView = (ListView)popView.findViewById(R.id.lvDialog);
        pAdapter = new PersonalAdapter(this,addDataList);
        myListView.setAdapter(pAdapter);
        myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popupWindow.dismiss();
                setMsgToEdit(addDataList.get(position).getpData(), "", "完成添加");
                updateIndex = position;
            }
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * Packs the label, current value and button text under the keys AddPersonDataFragment reads,
     * then opens the editor.
     */
    public void setMsgToEdit(String hindText,String showText,String submitText){
        Bundle bundle=new Bundle();
        bundle.putString("hindText", hindText);
        bundle.putString("showText",showText);
        bundle.putString("submitText", submitText);
        setPersonEdit(bundle);
    }

    @Override
    public void onBackPressed() {
        // Back closes the innermost layer first: an open popup, then an open editor, which also
        // reloads the rows. Only then does it fall through to the normal back behaviour.
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            if (addLayout.getVisibility() == View.VISIBLE) {
                setPersonPage();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        updateIndex = position;
        setMsgToEdit(personData.get(position).get("personKey"),personData.get(position).get("personValue"),"完成修改");
    }

    /**
     * Closes the editor and returns to the profile. Call it only while an editor is open, because
     * it clears and removes addFragment and then nulls it. It hides the keyboard using a token
     * taken from the avatar view. It also reloads the rows, so callers don't need to.
     */
    public void setPersonPage() {
        getPersonData();
        tvPageTitle.setText("个人主页");
        addFragment.setHindText("");
        addFragment.setEditText("");
        addFragment.setDelVisiable(View.GONE);
        InputMethodManager imm = (InputMethodManager)getSystemService(PersonalActivity.this.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(headLogo.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
        transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        transaction.remove(addFragment);
        transaction.commit();
        addFragment=null;
        addLayout.setVisibility(View.GONE);
    }

    /**
     * Each edit gets a fresh fragment added to fl_add, which is made visible so that back and the
     * back icon know an editor is open.
     */
    public void setPersonEdit(Bundle bundle) {
        addFragment=new AddPersonDataFragment(bundle);
        tvPageTitle.setText("编辑资料");
        addLayout.setVisibility(View.VISIBLE);
        transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        transaction.add(R.id.fl_add, addFragment, "addFragment");
        transaction.commit();
    }

    /**
     * Runs after any add, update or delete result, whether it worked or not. It closes an open
     * editor, which triggers the reload, or reloads directly if no editor is open.
     */
    public void showOperateResult(){
        updateIndex = -1;
        if (addFragment != null) {
            setPersonPage();
        } else {
            getPersonData();
        }
    }

    public void onEventMainThread(PersonalEvent.PersonalUpdatePersonalEvent event){
        showOperateResult();
    }

    public void onEventMainThread(PersonalEvent.PersonalDeletePersonalEvent event){
        showOperateResult();
    }

    public void onEventMainThread(PersonalEvent.PersonalAddPersonalEvent event){
        showOperateResult();
    }

    @Override
    public void addProfile(String key, String str) {
        // Sends the field at updateIndex to the engine as parallel key and value arrays. If
        // updateIndex is -1 nothing is sent and no message is shown.
        if(CheckUtil.isNetworkAvailable(this)) {
            if (updateIndex != -1) {
                progressBar.setVisibility(View.VISIBLE);
                engine.addPersonData(new String[]{"USERID", "INFO", attrPersonArray[updateIndex]}, new String[]{VBaseApplication.getUserId_2(), attrPersonArray[updateIndex], str});
            }
        }else{
            showToast("网络不可用");
        }
    }

    @Override
    public void refreshProfile(String hindText,String str) {
        if(CheckUtil.isNetworkAvailable(this)){
            if (updateIndex != -1) {
                progressBar.setVisibility(View.VISIBLE);
                // Updates the row picked in onItemClick, found by its id at index 0 of the inner
                // list.
                engine.updatePersonData(personAttrList.get(updateIndex).get(0),str);
            }
        }else{
            showToast("网络不可用");
        }
    }

    @Override
    public void delProfile() {
        // Deletes the picked row by its id. The result comes back as PersonalDeletePersonalEvent.
        if(CheckUtil.isNetworkAvailable(this)){
            if (updateIndex != -1) {
                progressBar.setVisibility(View.VISIBLE);
                engine.deletePersonData(personAttrList.get(updateIndex).get(0));
            }
        }else{
            showToast("网络不可用");
        }
    }

    protected void onDestroy() {
        // Closes the engine when the activity is destroyed.
        super.onDestroy();
        engine.closeEngine();
    }

    /**
     * One click handler shared by the page's clickable views. For the back icon it closes an open
     * editor if there is one, and otherwise finishes the activity, like back does.
     */
    class PersonOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (v == ivBack) {
                if (addLayout.getVisibility() == View.VISIBLE) {
                    setPersonPage();
                } else {
                    finish();
                }
            } else if (v == tvAddData) {
                showPop(parentView, 0, 0);
            } else if (v == headLogo) {
                Intent intent = new Intent();
                intent.setClass(PersonalActivity.this, SelectPictureActivity.class);
                startActivityForResult(intent, 1);
            } else if (v == updatePwd) {
                updatePwd();
            } else if (v == tvName) {
                setMyName();
            }
        }
    }
}
