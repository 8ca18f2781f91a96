/*
 * Runs the app's main screen: a toolbar menu, a side drawer with the user's profile and a list of
 * help and settings links, and a tabbed view pager. onCreate calls init, which registers this
 * activity on the default EventBus and hands that same bus to the page engine; the engine's
 * results come back as onEventMainThread events that refresh the profile, supply the Rong IM
 * token, or open other screens. A token event starts connect, and a later event installs this
 * activity as Rong IM's message and connection-status listener. Scan results from the camera
 * screen are parsed in scanResult, and onDestroy removes every listener and the bus registration.
 */
package com.galvivel.galvivel.view.module_main;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galvivel.galvivel.R;
import com.galvivel.galvivel.bean.VProject;
import com.galvivel.galvivel.bean.VUser;
import com.galvivel.galvivel.c.a.b;
import com.galvivel.galvivel.c.a.h;
import com.galvivel.galvivel.presenter.i.b.a;
import com.galvivel.galvivel.view.base.VBaseActivity;
import com.galvivel.galvivel.view.base.VBaseApplication;
import com.galvivel.galvivel.view.module_contacks.AddTeamActivity;
import com.galvivel.galvivel.view.module_contacks.ContactsMessageActivity;
import com.galvivel.galvivel.view.module_contacks.TeamListActivity;
import com.galvivel.galvivel.view.module_main.adapter.SimpleFragmentPagerAdapter;
import com.galvivel.galvivel.view.module_main.widget.GalvivelViewPager;
import com.galvivel.galvivel.view.module_menu.ContactDiscussionActivity;
import com.galvivel.galvivel.view.module_menu.CreateProjectActivity;
import com.galvivel.galvivel.view.module_menu.VCardIdentifyActivity;
import com.galvivel.galvivel.view.module_menu.zxing.android.CaptureActivity;
import com.galvivel.galvivel.view.module_project.ProjectMainActivity;
import com.galvivel.galvivel.view.module_project.ShowQRCodeActivity;
import com.galvivel.galvivel.view.module_project.ShowWebActivity;
import com.galvivel.galvivel.view.module_search.SearchActivity;
import com.galvivel.galvivel.view.module_startup.LoginActivity;
import com.galvivel.galvivel.view.module_user.SettingActivity;
import com.galvivel.galvivel.view.module_user.UserPageActivity;

import io.rong.eventbus.EventBus;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ContactNotificationMessage;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends VBaseActivity implements View.OnClickListener, RongIMClient.ConnectionStatusListener, RongIMClient.OnReceiveMessageListener {
    private Toolbar toolbar;
    private TabLayout tabs;
    private SimpleFragmentPagerAdapter pagerAdapter;
    private GalvivelViewPager viewPager;
    DrawerLayout drawer_layout;//侧滑菜单栏
    /*head*/
    private ImageView iv_user_head_pic;
    private ImageView iv_qr_code;
    private ImageView iv_share;
    private TextView tv_user_name;
    private TextView tv_user_introduction;
    private TextView tv_log_out;
    /*------------*/
    private String token;
    /**
     * Set before the Rong IM disconnect, so the DISCONNECTED status that follows is not answered
     * with a reconnect.
     */
    private boolean loggedOut;
    /**
     * Replaced both by the f event and by d() in refreshUserData, and read by connect's onSuccess
     * to build the current Rong IM user.
     */
    VUser vuser;
    private EventBus eventBus;
    a mainPageEngine;
    private ListView listView;
    /**
     * Request code matched in onActivityResult, which only parses results that come back with this
     * code.
     */
    final private static int REQUEST_CODE_SCAN = 0;
    /**
     * Extra name under which the capture screen's decoded text is read from the result Intent.
     */
    final private static String DECODED_CONTENT_KEY = "codedContent";
    final private static String DECODED_BITMAP_KEY = "codedBitmap";

    /**
     * Registers on the bus before creating the engine with it, so this activity is already a
     * subscriber when the engine can first post. All the findViewById calls must run after
     * setContentView.
     */
    private void init() {
        eventBus = EventBus.getDefault();
        eventBus.register(this);
        mainPageEngine = new a(this, eventBus);
        toolbar = (Toolbar) findViewById(R.id.tb_main);
        toolbar.setTitle("黑鲸协同");
        toolbar.setNavigationIcon(R.mipmap.menu);
        toolbar.inflateMenu(R.menu.menu);
        drawer_layout = (DrawerLayout) findViewById(R.id.drawer_layout);
        tv_log_out = (TextView) findViewById(R.id.tv_log_out);
        viewPager = (GalvivelViewPager) findViewById(R.id.viewpager);
        // Keeps up to three pages on each side of the current one alive, so those fragments are
        // not rebuilt when the user swipes back to them.
        viewPager.setOffscreenPageLimit(3);
        iv_user_head_pic = (ImageView) findViewById(R.id.iv_user_head_pic);
        iv_qr_code = (ImageView) findViewById(R.id.iv_qr_code);
        iv_share = (ImageView) findViewById(R.id.iv_share);
        tv_user_introduction = (TextView) findViewById(R.id.tv_user_introduction);
        tv_user_name = (TextView) findViewById(R.id.tv_user_name);
        tabs = (TabLayout) findViewById(R.id.tabs);
        // Needs the views found above, because it attaches click listeners to them.
        setViewAction();
        mainPageEngine.e();//获取个人资料
        pagerAdapter = new SimpleFragmentPagerAdapter(getSupportFragmentManager(), this);
        viewPager.setAdapter(pagerAdapter);
        tabs.setupWithViewPager(viewPager);
        tabs.setupWithViewPager(viewPager);
        // Custom tab views are set only after setupWithViewPager, which rebuilds the tabs from the
        // adapter and would discard views set earlier.
        for (int i = 0; i < tabs.getTabCount(); i++) {
            View view = pagerAdapter.getTabView(i);
            tabs.getTabAt(i).setCustomView(view);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //侧边栏
                drawer_layout.openDrawer(Gravity.START);
            }
        });
        initListView();
        tv_log_out.setOnClickListener(this);
        //融云的信息监听
        RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {
            @Override
            public UserInfo getUserInfo(String s) {
                return findUserById(s);
            }
        }, true);
    }


    /**
     * Looks up the id through the engine and returns null when no user is found. Otherwise it
     * wraps the user's id, name and converted icon in a Rong IM UserInfo.
     */
    final UserInfo findUserById(String id) {
        VUser vUser = mainPageEngine.a(id);
        if (vUser == null) {
            return null;
        } else {
            return new UserInfo(vUser.getUserId(), vUser.getUsername(), com.galvivel.galvivel.b.b.a.a.a(vUser.getIcon(), true));

        }
    }


    /**
     * loggedOut is raised before disconnect so that onChanged sees it when the DISCONNECTED status
     * arrives and does not call connect again.
     */
    private void logout() {
        loggedOut = true;
        RongIM.getInstance().logout();
        RongIM.getInstance().disconnect();
    }

    /**
     * Re-reads the user from d() instead of trusting the field, and shows "未设置" for an empty name
     * or introduction. getUsername and getIntroduction must not return null, since equals is
     * called on their results.
     */
    private void refreshUserData() {
        vuser = mainPageEngine.d();
        if (vuser.getUsername().equals("")) {
            tv_user_name.setText("未设置");
        } else {
            tv_user_name.setText(vuser.getUsername());
        }

        if (vuser.getIntroduction().equals("")) {
            tv_user_introduction.setText("未设置");
        } else {
            tv_user_introduction.setText(vuser.getIntroduction());
        }

        com.galvivel.galvivel.b.a.a.a(this, com.galvivel.galvivel.b.b.a.a.a(vuser.getIcon(), false), iv_user_head_pic);
    }

    // 解析扫码结果：识别本应用的分享码，否则作为网页打开
    private void scanResult(String sourceStr) {
        // Only text with a query part is checked for a share code. For example, "x?a=1&W=abc"
        // gives tArray[1] = "a=1&W=abc" and params ["a=1", "W=abc"], so idf is "W" and valueStr is
        // "abc". With more than one "?", only the text between the first and the second one is
        // used.
        if (sourceStr.contains("?")) {
            String[] tArray = sourceStr.split("\\?");
            Log.e("TAG", "1");
            String[] params = tArray.length > 1 ? tArray[1].split("&") : new String[0];
            // Both of the first two parameters must be at least two characters long, so that the
            // substring(0, 1) and substring(2) calls below cannot go out of range. Parameters are
            // read as one key letter, one separator character, then the value.
            if (params.length > 1 && params[0].length() >= 2 && params[1].length() >= 2) {
                String value0 = tArray[1].split("&")[0];
                Log.e("TAG", "ISO:" + value0.substring(0, 1) + "--" + value0.substring(2, value0.length()));
                String idf = tArray[1].split("&")[1].substring(0, 1);
                String valueStr = tArray[1].split("&")[1].substring(2, tArray[1].split("&")[1].length());
                if (idf.equals("W")) {
                    Log.e("TAG", "2");
                    try {
                        Log.e("TAG", "valueStr:" + valueStr);
                        // valueStr is passed with a fixed key string to the helper. Any exception
                        // here or below is logged and swallowed, and control falls through to
                        // showWeb.
                        String target0 = com.galvivel.galvivel.c.a.a.b(valueStr, "SHARE_WEB_KEY_PLACEHOLDER");
                        Log.e("TAG", "target0:" + target0);
                        String target1 = target0.replace("v|V", "");
                        Log.e("TAG", "target1:" + target1);
                        // The first character picks the target kind (U, P or T) and the rest is
                        // the share id. An empty target1 makes substring throw, which lands in the
                        // catch and ends in showWeb.
                        String kind = target1.substring(0, 1);
                        String shareId = target1.substring(1, target1.length());
                        if (kind.equals("U")) {
                            mainPageEngine.c(shareId);//跳转到个人页面
                            return;
                        } else if (kind.equals("P")) {
                            mainPageEngine.b(shareId);//进入项目 或 申请加入项目
                            return;
                        } else {
                            if (kind.equals("T")) {
                                mainPageEngine.e(shareId);//通过团队识别号获取团队信息，邀请用户加入
                                return;
                            }
                        }

                    } catch (Exception e) {
                        Log.e("TAG", "e-->" + e.toString());
                        e.printStackTrace();
                    }

                }
            }
        }
        // Reached when there is no "?", fewer than two usable parameters, an idf other than "W",
        // an unknown kind or an exception; the raw scanned text is then opened as a web page.
        showWeb(sourceStr);

    }

    /**
     * Wires the toolbar menu and the drawer header. The avatar, the name and the introduction all
     * open the same user page.
     */
    private void setViewAction() {
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (menuItem.getItemId() == R.id.action_create_project) {
                    startActivity(MainActivity.this, CreateProjectActivity.class, null);
                } else if (menuItem.getItemId() == R.id.action_search) {
                    startActivity(MainActivity.this, SearchActivity.class, null);
                } else if (menuItem.getItemId() == R.id.action_scan) {
                    // Without camera permission the scan is not started here. It starts from
                    // onRequestPermissionsResult once the user grants the
                    // REQUEST_CAMERA_ACCESS_PERMISSION request.
                    if (ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        requestPermission(Manifest.permission.CAMERA, getString(R.string.permission_camera_rationale), REQUEST_CAMERA_ACCESS_PERMISSION);
                    } else {

                        Intent intent = new Intent();
                        intent.setClass(MainActivity.this, CaptureActivity.class);
                        // CLEAR_TOP brings back an existing capture screen in the task instead of
                        // stacking a second one.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivityForResult(intent, REQUEST_CODE_SCAN);
                    }
                } else if (menuItem.getItemId() == R.id.action_discuss) {
                    startActivity(MainActivity.this, ContactDiscussionActivity.class, null);
                } else if (menuItem.getItemId() == R.id.action_id_card) {
                    startActivity(MainActivity.this, VCardIdentifyActivity.class, null);
                }
                // Reports every item as handled, including ids matched by no branch above.
                return true;
            }
        });

        iv_qr_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainPageEngine.k();//获取VCARD 二维码
            }
        });

        iv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("SHOWURI", "http://share.teamhub.example");
                startActivity(MainActivity.this, ShowWebActivity.class, bundle);
            }
        });

        iv_user_head_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(MainActivity.this, UserPageActivity.class, null);
            }
        });

        tv_user_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(MainActivity.this, UserPageActivity.class, null);
            }
        });

        tv_user_introduction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(MainActivity.this, UserPageActivity.class, null);
            }
        });

    }

    // 融云连接
    public void connect(String token) {
        //融云的连接
        if (token == null || token.equals("")) {
            mainPageEngine.g();
        } else {
            try {
                // Connects only when running in the app's own process or in the io.rong.push
                // process, judged by the current process name. In any other process the call does
                // nothing.
                if (getApplicationInfo().packageName.equals(VBaseApplication.getCurProcessName(getApplicationContext())) || "io.rong.push".equals(VBaseApplication.getCurProcessName(getApplicationContext()))) {
                    RongIM.connect(token, new RongIMClient.ConnectCallback() {
                        @Override
                        public void onError(RongIMClient.ErrorCode e) {
                            Log.e("TAG", "errorCode--" + e);
                        }

                        @Override
                        public void onSuccess(String s) {
                            // After a successful connect, the engine's h() is called and the
                            // current user from vuser is sent along with outgoing messages. The
                            // icon is converted with the same helper and flag as in findUserById.
                            if (RongIM.getInstance() != null) {
                                mainPageEngine.h();
                                RongIM.getInstance().setMessageAttachedUserInfo(true);
                                RongIM.getInstance().setCurrentUserInfo(new UserInfo(vuser.getUserId(), vuser.getUsername(), com.galvivel.galvivel.b.b.a.a.a(vuser.getIcon(), true)));
                            }
                        }

                        @Override
                        public void onTokenIncorrect() {
                            // A rejected token is overwritten with an empty string under
                            // "rongToken" before g() is called, the same call made when no token
                            // is given.
                            h.a(MainActivity.this, "rongToken", "");
                            mainPageEngine.g();
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * The five labels are added in the same order as the switch cases below, so position 0 is 个人资料
     * and position 4 is 关于黑鲸; reordering one list means reordering the other.
     */
    public void initListView() {
        listView = (ListView) findViewById(R.id.listView);
        List<String> data = new ArrayList<>();
        data.add("个人资料");
        data.add("帮助中心");
        data.add("用户设置");
        data.add("建议反馈");
        data.add("关于黑鲸");
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.array_item_view, data);
        listView.setAdapter(adapter);
        //点击Item事件的监听
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Bundle bundle = new Bundle();

                // Positions 1, 3 and 4 open the web screen with an address in the shared bundle,
                // while 0 and 2 open native screens and leave the bundle empty.
                switch (position) {
                    case 0:
                        startActivity(MainActivity.this, UserPageActivity.class, null);
                        break;
                    case 1:
                        bundle.putString("SHOWURI", "http://www.teamhub.example");
                        startActivity(MainActivity.this, ShowWebActivity.class, bundle);
                        break;
                    case 2:
                        startActivity(MainActivity.this, SettingActivity.class, null);
                        break;
                    case 3:
                        bundle.putString("SHOWURI", "http://form.mikecrm.com/858rlk");
                        startActivity(MainActivity.this, ShowWebActivity.class, bundle);
                        break;
                    case 4:
                        bundle.putString("SHOWURI", "http://www.teamhub.example");
                        startActivity(MainActivity.this, ShowWebActivity.class, bundle);
                        break;
                }

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled scan can return no Intent, and such results are ignored.
        if (data != null) {

            if (requestCode == REQUEST_CODE_SCAN && resultCode == RESULT_OK) {
                if (data != null) {
                    String content = data.getStringExtra(DECODED_CONTENT_KEY);
                    Log.e("TAG", "--scan---" + content);
                    scanResult(content);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving the main screen by back also logs out of Rong IM and exits the whole app through
        // the application object.
        super.onBackPressed();
        logout();
        VBaseApplication.getInstance().exitApp();
    }

    /**
     * Receives Rong IM status changes only after the c event has registered this activity.
     * Statuses without a case are ignored.
     */
    @Override
    public void onChanged(ConnectionStatus connectionStatus) {
        switch (connectionStatus) {
            case CONNECTED://连接成功。
                Log.e("TAG", "--->连接成功");
                break;
            case DISCONNECTED://断开连接。
                Log.e("TAG", "已断开");
                // A dropped connection is retried with the saved token unless logout set the flag;
                // with a null or empty token, connect calls g() instead.
                if (!loggedOut) {
                    connect(token);
                }
                break;
            case CONNECTING://连接中。
                Log.e("TAG", "连接中");
                break;
            // Another device took over the account: this runs the same steps as the log-out button
            // and opens the login screen, but does not finish this activity.
            case KICKED_OFFLINE_BY_OTHER_CLIENT://用户账户在其他设备登录，本机会被踢掉线
                logout();
                mainPageEngine.i();
                h.a(this);
                startActivity(new Intent(this, LoginActivity.class));
        }
    }

    @Override
    public void onClick(View v) {
        // Only the log-out text view is registered with this listener. It logs out, calls i() and
        // h.a, opens login, and then finishes this screen.
        switch (v.getId()) {
            case R.id.tv_log_out:
                logout();
                mainPageEngine.i();
                h.a(this);
                startActivity(v.getContext(), LoginActivity.class, null);
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        b.a(this);//状态栏颜色
        setContentView(R.layout.activity_main_tabs);
        // init must follow setContentView, because it finds every view in the activity_main_tabs
        // layout.
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static Rong IM listeners and the provider so they no longer point at this
        // destroyed activity.
        eventBus.unregister(this);
        RongIM.setOnReceiveMessageListener(null);
        RongIM.setConnectionStatusListener(null);
        RongIM.setUserInfoProvider(null, true);
    }

    public void onEventMainThread(com.galvivel.galvivel.presenter.i.c.a.a_2 event) {//通过二维码扫描的识别号直接查看项目详情
        Bundle bundle = new Bundle();
        VProject project = new VProject();
        // c() must hold a decimal integer, or Integer.parseInt throws. The project passed on
        // carries only this id, and a() goes into the HASJOINPROJECT flag.
        project.setId(Integer.parseInt(event.c()));
        bundle.putBoolean("HASJOINPROJECT", event.a());
        bundle.putSerializable("PROJECT", project);
        startActivity(this, ProjectMainActivity.class, bundle);
    }

    public void onEventMainThread(com.galvivel.galvivel.presenter.b.a.a.c event) {//显示Vcard二维码
        if (event.a()) {
            Bundle bundle = new Bundle();
            bundle.putString("SHOWURI", event.c());
            startActivity(this, ShowQRCodeActivity.class, bundle);
        } else {
            showToast("获取二维码失败");
        }
    }

    public void onEventMainThread(com.galvivel.galvivel.presenter.i.c.a.b event) {//显示团队信息
        if (event.a()) {
            // Both branches pass d() as PHONE. When e() is true, the team list gets the team's id
            // and name; otherwise the add-team screen gets the whole team object.
            if (event.e()) {
                Bundle bundle = new Bundle();
                bundle.putString("PHONE", event.d());
                bundle.putString("TEAMID", event.c().getId());
                bundle.putString("TEAMNAME", event.c().getTeamName());
                startActivity(this, TeamListActivity.class, bundle);
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("PHONE", event.d());
                bundle.putSerializable("TEAM", event.c());
                startActivity(this, AddTeamActivity.class, bundle);
            }

        } else {
            showToast("获取团队信息失败");
        }
    }

    /**
     * Only the phone of the user returned by c() is passed on to the contact screen.
     */
    public void onEventMainThread(com.galvivel.galvivel.presenter.i.c.a.e event) {//显示VUser 详情
        Bundle bundle = new Bundle();
        bundle.putString("PHONE", event.c().getPhone());
        startActivity(this, ContactsMessageActivity.class, bundle);
    }

    /**
     * Stores c() as the token before connecting, so that later reconnects in onChanged use the
     * same value. Nothing happens when a() is false.
     */
    public void onEventMainThread(com.galvivel.galvivel.presenter.i.c.a.d event) {
        if (event.a()) {
            token = event.c();
            connect(token);
        }
    }

    /**
     * Listeners are registered only when a() is true; until then onReceived and onChanged are not
     * called.
     */
    public void onEventMainThread(com.galvivel.galvivel.presenter.i.c.a.c event) {
        if (event.a()) {
            //接收消息监听
            RongIM.setOnReceiveMessageListener(this);
            //链接状态监听
            RongIM.getInstance();
            RongIM.setConnectionStatusListener(this);
        }
    }

    /**
     * Replaces vuser with c() and redraws the drawer header; when a() is false, b() is shown as a
     * toast instead.
     */
    public void onEventMainThread(com.galvivel.galvivel.presenter.i.c.a.f event) {
        if (event.a()) {
            vuser = event.c();
            refreshUserData();
        } else {
            showToast(event.b());
        }
    }


    @Override
    public boolean onReceived(Message message, int i) {
        // Only contact notifications are handled: the source and target ids, text, operation and
        // message id are copied into a bean and passed to the engine's a(...). Other content types
        // are ignored.
        MessageContent messageContent = message.getContent();
        if (messageContent instanceof ContactNotificationMessage) {
            com.galvivel.galvivel.bean.b mVContactIQ = new com.galvivel.galvivel.bean.b();
            mVContactIQ.b(((ContactNotificationMessage) messageContent).getSourceUserId());
            mVContactIQ.d(((ContactNotificationMessage) messageContent).getMessage());
            mVContactIQ.f(((ContactNotificationMessage) messageContent).getOperation());
            mVContactIQ.c(((ContactNotificationMessage) messageContent).getTargetUserId());
            mVContactIQ.e(String.valueOf(message.getMessageId()));
            // Every copied notification is given the value "0" in this field.
            mVContactIQ.a("0");
            mainPageEngine.a(mVContactIQ);// 调用保存数据库信息并做初始化
        }
        // Returns false for every message, contact notifications included.
        return false;
    }

    /**
     * Opens the in-app web screen on the given address; scanResult uses it for any text that is
     * not a recognised share code.
     */
    public void showWeb(String uri) {
        Bundle bundle = new Bundle();
        bundle.putString("SHOWURI", uri);
        startActivity(this, ShowWebActivity.class, bundle);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        switch(requestCode) {

            case REQUEST_CAMERA_ACCESS_PERMISSION:
                // An empty grantResults array, as returned when the request is interrupted, is
                // treated like a denial, and no scan starts.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent();
                    intent.setClass(this, CaptureActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivityForResult(intent, REQUEST_CODE_SCAN);
                }
                break;

            default:
                // Other request codes are passed to VBaseActivity.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, so profile edits made on other screens show up in
        // the drawer header.
        refreshUserData();
    }
}
