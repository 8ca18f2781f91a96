/*
 * Main screen after login: it shows the user's teams in a grid, hosts a sliding left menu, keeps
 * the RongIM connection and turns incoming messages into system notifications. onCreate registers
 * the activity on the default EventBus and creates a MainEngine. It then asks the engine for user
 * data and a Rong token; the engine answers through the MainEvent types handled by the onEvent
 * methods. A token leads to connect(), and a successful connect makes the handler register the
 * message listeners. Received chat messages go through the handler to operateMsg, then to the
 * engine's user query, and come back as MainQueryUserEvent to build a notification. The team list
 * is shared by the engine callbacks, the grid adapter and the grid click listener.
 */
package com.galvivel.galvivel.user_interface.module.main;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.galvivel.galvivel.R;
import com.galvivel.galvivel.engine.AppConstant;
import com.galvivel.galvivel.engine.config.QiNiuConfig;
import com.galvivel.galvivel.engine.main.MainEngine;
import com.galvivel.galvivel.engine.main.events.MainEvent;
import com.galvivel.galvivel.model.mail.VHistory;
import com.galvivel.galvivel.model.mail.VTeam;
import com.galvivel.galvivel.model.mail.VUser;
import com.galvivel.galvivel.user_interface.VBaseApplication;
import com.galvivel.galvivel.user_interface.base.VBaseActivity;
import com.galvivel.galvivel.user_interface.module.login.ui.LoginOrRegisterActivity;
import com.galvivel.galvivel.user_interface.module.mail.ui.CheckNotifiActivity;
import com.galvivel.galvivel.user_interface.module.mail.ui.MailActivity;
import com.galvivel.galvivel.user_interface.module.main.adapter.TeamGridAdapter;
import com.galvivel.galvivel.user_interface.module.sidebar.slidemenu.SlidingMenu;
import com.galvivel.galvivel.user_interface.module.sidebar.ui.LeftFragment;
import com.galvivel.galvivel.user_interface.module.sidebar.ui.conversation.Temp;
import com.galvivel.galvivel.user_interface.widgets.DrawerArrowDrawable;
import com.galvivel.galvivel.util.CommonUtil;
import com.galvivel.galvivel.util.ScreenUtil;
import com.galvivel.galvivel.util.SharedPreferenceUtil;

import de.greenrobot.event.EventBus;

import io.rong.imkit.RongIM;
import io.rong.imkit.RongIMClientWrapper;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Discussion;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ContactNotificationMessage;
import io.rong.message.GroupNotificationMessage;
import io.rong.message.ImageMessage;
import io.rong.message.LocationMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;
import io.rong.notification.PushNotificationMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener and as the RongIM message, push and connection-status listener,
 * so every Rong callback below arrives at this instance once it is registered.
 */
public class MainActivity extends VBaseActivity implements View.OnClickListener, RongIMClient.OnReceiveMessageListener,
        RongIMClient.OnReceivePushMessageListener, RongIMClient.ConnectionStatusListener {
    protected static final String TAG = "MainActivity";
    /**
     * Public and static so other screens can reach the menu; it is created in initSlideViews, and
     * the delayed runnables check it for null before use.
     */
    public static SlidingMenu mSlidingMenu;

    /**
     * 头布局
     */
    private RelativeLayout rlMainSearch;
    private ImageView iv_team_icon;
    private ImageView iv_team_add;
    private RelativeLayout rl_main_page;
    private ProgressBar progress;

    private GridView gvTeam;
    private TeamGridAdapter teamAdapter;
    /**
     * Milliseconds allowed between two back presses for the second one to exit the app; see
     * onBackPressed.
     */
    public static final int DOUBLE_CLICK_EXIT = 1500;

    private List<VTeam> teamList;
    /**
     * Time of the last back press that only showed the exit toast; it starts at 0, so the first
     * press always shows the toast.
     */
    private long firstTime = 0;
    private LeftFragment leftFragment;
    private String roToken;
    private UserInfo userInfo;
    /**
     * Filled from the "isFirst" preference by getPersonData, with true when the preference is
     * absent.
     */
    private boolean isFirstUse;
    /**
     * Last total unread count reported to setUnreadNum's callback.
     */
    private int allLeftNum;

    // 添加团队弹出窗口视图
    private TextView tvCreate;
    private TextView tvAdd;
    private RelativeLayout rl_main_pop;

    private PopupWindow popupWindow;

    private Resources resources;
    private DrawerArrowDrawable drawerArrowDrawable;
    /**
     * Value handed to drawerArrowDrawable.setParameter when the handler gets message code 1.
     */
    private float num = 1.0f;
    
    private EventBus eventBus;
    
    
    private MainEngine mainEngine;
    private FragmentManager fragmentManager;
    private FragmentTransaction transaction;
    /**
     * Fragment currently shown in the center frame; switchCenterFragment hides it before showing
     * another one.
     */
    private Fragment mCurFragment;
    /**
     * Activity class that the delayed runnable in switchCenterActivity starts.
     */
    private Class<? extends Activity> targetActivityClass;
    
    private TextView tvNewMessage;
    /**
     * Friend list replaced each time the engine answers queryAllUser.
     */
    private List<VUser> userList;
    
    /**
     * Handler created with the activity, so its messages run on the main thread. Codes: 1 updates
     * the drawer arrow, 2 registers the Rong listeners after connecting, 3 shows msg.obj as a
     * toast, and 5 passes a Rong message to operateMsg.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 1) {
                drawerArrowDrawable.setParameter(num);
            } else if (msg.what == 2) {
                // The receive listeners are set only here, after a successful connect, and not in
                // onCreate; before that this activity gets no onReceived calls.
                RongIM.setOnReceiveMessageListener(MainActivity.this);
                RongIM.setOnReceivePushMessageListener(MainActivity.this);
                RongIM.getInstance().getRongIMClient();
                RongIMClientWrapper.setConnectionStatusListener(MainActivity.this);
            } else if (msg.what == 3) {
                showToast(String.valueOf(msg.obj));
            } else if (msg.what == 5) {
            	operateMsg((io.rong.imlib.model.Message) msg.obj);
            }
        }

    };

    /**
     * Shows the new-message badge for every message. It asks the engine for the sender only when
     * neither conversation screen is on top, because those screens show the message themselves.
     * The sender id must parse as an int, or parseInt throws.
     */
    public void operateMsg(io.rong.imlib.model.Message message){
		tvNewMessage.setVisibility(View.VISIBLE);
        if(!VBaseApplication.getTopActivityName().equals("com.galvivel.galvivel.user_interface.module.sidebar.ui.conversation.ConversationActivity")
        		&& !VBaseApplication.getTopActivityName().equals("com.galvivel.galvivel.user_interface.module.sidebar.ui.conversation.ConversationListActivity")){
			mainEngine.queryUser(Integer.parseInt(message.getSenderUserId()),message);
		}
	}

    /**
     * EventBus delivers this on a background thread with the sender found by queryUser. A private
     * message becomes a notification titled with the sender's name. A discussion message waits for
     * the asynchronous getDiscussion and uses the discussion name as title, with content like
     * "Ann:hi". A null user produces nothing. Other conversation types get no notification but
     * still refresh the unread count.
     */
    public void onEventBackgroundThread(MainEvent.MainQueryUserEvent event){
    	VUser user=event.getUser();
		final io.rong.imlib.model.Message message=event.getMessage();
		String content=choiseMsgType(message.getContent());
    	if(user!=null){
    		Conversation.ConversationType conversationType=message.getConversationType();
    		if(conversationType.equals(Conversation.ConversationType.PRIVATE)){
    			showNotifi(user.getUserName(),choiseMsgType(message.getContent()),
    					message.getTargetId(),message.getConversationType(),"");
    		}else if(conversationType.equals(Conversation.ConversationType.DISCUSSION)){
    			final String cont=user.getUserName()+":"+content;
    			// The notification is built only in onSuccess; on error nothing is shown for this
    			// message.
    			RongIMClient.getInstance().getDiscussion(message.getTargetId(), new RongIMClient.ResultCallback<Discussion>() {
					
					@Override
					public void onSuccess(Discussion dis) {
						showNotifi(dis.getName(),cont,message.getTargetId(),message.getConversationType(),"");
					}
					
					@Override
					public void onError(RongIMClient.ErrorCode arg0) {
					}
				});
    		}
    		// Updates the unread count in the left menu whether or not a notification was built.
    		setUnreadNum();
    	}
    }
    
    /**
     * Turns message content into notification text. Text, location POI, rich content and group
     * notifications use their own text, voice and image become fixed labels, and anything else,
     * including null content (instanceof is false for null), gets the generic label.
     */
    private String choiseMsgType(MessageContent messageContent){
    	String content="";
		if (messageContent instanceof TextMessage) {
			TextMessage textMsg=(TextMessage) messageContent;
			content=textMsg.getContent();
		} else if (messageContent instanceof VoiceMessage) {
			content="[Voice]";
		} else if (messageContent instanceof ImageMessage) {
			content="[Picture]";
		} else if (messageContent instanceof LocationMessage) {
			LocationMessage locationMsg=(LocationMessage) messageContent;
			content=locationMsg.getPoi();
		} else if (messageContent instanceof RichContentMessage) {
			RichContentMessage richContentMessage=(RichContentMessage) messageContent;
			content=richContentMessage.getContent();
		} else if(messageContent instanceof GroupNotificationMessage){
			GroupNotificationMessage groupNotifiMessage=(GroupNotificationMessage) messageContent;
			content=groupNotifiMessage.getMessage();
		} else{
			content="[新消息]";
		}
		return content;
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order of the steps below matters. The activity registers on EventBus before
        // MainEngine is created and before any request, so no answer is posted before a subscriber
        // exists. init runs before initSlideViews because the drawer icon view must be found
        // first. It also runs before getRongToken because that method uses the progress bar.
        super.onCreate(savedInstanceState);
        VBaseApplication.getInstance().addActivity(MainActivity.this);

        setContentView(R.layout.activity_main);
        UmengService();
        eventBus=EventBus.getDefault();
        eventBus.register(this);
        mainEngine=new MainEngine(this,eventBus);

        init();
        getPersonData();
        initSlideViews();
        getRongToken();
   }

    /**
     * Runs on every return to this screen. It reloads the teams, registers the push and
     * connection-status listeners again, pushes the current user's profile into Rong's cache,
     * refreshes the unread count and reloads friends.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        getTeamData();
        RongIM.setOnReceivePushMessageListener(this);
        RongIM.getInstance().getRongIMClient();
        RongIMClientWrapper.setConnectionStatusListener(MainActivity.this);
        refreshRongPersonData();
        setUnreadNum();
        mainEngine.queryAllUser();   //查询所有好友。
    }

    /**
     * Answer to queryAllUser; it runs on a background thread and only swaps the list reference.
     */
    public void onEventBackgroundThread(MainEvent.MainQueryAllUserEvent event){
    	userList=event.getUserList();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Replaces Rong's cached profile for the logged-in user with the current id, name and icon URL
     * from VBaseApplication.
     */
    public void refreshRongPersonData() {
        RongIM.getInstance()
                .refreshUserInfoCache(
                        new UserInfo(VBaseApplication.getUserId_2(), VBaseApplication.getUserName(),
                                Uri.parse(QiNiuConfig.getImageUri(VBaseApplication.getIconName()))));
    }

    /**
     * Starts an update check on any network type with full rather than delta packages. It signs
     * the user into Umeng analytics under their user id, turns on debug logging and turns off
     * Umeng's own activity duration tracking.
     */
    public void UmengService(){
        UmengUpdateAgent.setDeltaUpdate(false);
        UmengUpdateAgent.setUpdateOnlyWifi(false);
        UmengUpdateAgent.update(this);
        MobclickAgent.onProfileSignIn(VBaseApplication.getUserId_2());
        MobclickAgent.setDebugMode(true);
        MobclickAgent.openActivityDurationTrack(false);
    }

    /**
     * Reads the first-use flag and then requests the user's profile from the engine.
     */
    public void getPersonData() {
        // 获取持久化数据，是否第一次使用APP
        isFirstUse = (Boolean) SharedPreferenceUtil.getPref(this, "isFirst", true);
        getUserData();
    }

    /**
     * 接受融云Token
     */
    public void onEventMainThread(MainEvent.MainRongToken event){
    	progress.setVisibility(View.GONE);
    	if(event.isSuccess()) {
            connect(event.getToken());
        } else {
            showToast(event.getToastStr());
        }
    }


    /**
     * 接收团队列表
     * @param event
     */
    public void onEventMainThread(MainEvent.MainTeamList event){
    	progress.setVisibility(View.GONE);
    	if(event.isSuccess()) {
            setTeamList(event.getTeamList());
            setTeamAdapter();
        }
    }

    /**
     * 请求融云Token
     */
    public void getRongToken() {
        if (CommonUtil.isNetworkAvailable(this)) {
        	progress.setVisibility(View.VISIBLE);
        	mainEngine.queryRongToken(VBaseApplication.getUserId_2(),VBaseApplication.getUserName());
        } else {
            showToast("网络不可用");
        }
    }

    /**
     * With no network the profile request is skipped and only a toast is shown.
     */
    public void getUserData() {
        if (CommonUtil.isNetworkAvailable(this)) {
			mainEngine.getUserData(VBaseApplication.getUserId_2());
        } else {
            showToast("网络不可用");
        }
    }

    /**
     * Registers a provider that answers every user id with this same UserInfo of the logged-in
     * user. The true argument lets Rong cache what the provider returns, and attached user info
     * makes outgoing messages carry it.
     */
    public void setRongPersonData() {
        userInfo = new UserInfo(VBaseApplication.getUserId_2(), VBaseApplication.getUserName(), Uri.parse(QiNiuConfig.getImageUri(VBaseApplication.getIconName())));
        RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {

            @Override
            public UserInfo getUserInfo(String userId) {
                return userInfo;
            }
        }, true);
        RongIM.getInstance().setCurrentUserInfo(userInfo);
        RongIM.getInstance().setMessageAttachedUserInfo(true);
    }

    /**
     * Wrapped in runOnUiThread so it can be called from Rong callbacks such as onReceived and
     * still touch views. Online it queries the server, and the answer arrives as MainTeamList.
     * Offline it reads the local database, and the answer arrives as MainTeamListDB. The list is
     * cleared first in both cases.
     */
    public void getTeamData() {
        MainActivity.this.runOnUiThread(new Runnable() {

            @Override
            public void run() {
            	if(teamList==null){
            		teamList=new ArrayList<VTeam>();
            	}else{
            		teamList.clear();
            	}
                if (CommonUtil.isNetworkAvailable(MainActivity.this)) {
                	progress.setVisibility(View.VISIBLE);
                	mainEngine.queryTeamList(VBaseApplication.getUserId_2());
                } else {
                    showToast("网络不可用");
                    mainEngine.queryTeamListDB(Integer.parseInt(VBaseApplication.getUserId_2()));
                }
            }
        });
    }

	/**
	 * Offline answer from queryTeamListDB; it refills the same list object and redraws the grid.
	 */
	public void onEventMainThread(MainEvent.MainTeamListDB event){
    	if(teamList==null){
    		teamList=new ArrayList<VTeam>();
    	}else{
    		teamList.clear();
    	}
    	teamList.addAll(event.getTeamList());
    	setTeamAdapter();
    }
    
    /**
     * Keeps the same list object and only replaces its contents, so references already held
     * elsewhere still point at the current data.
     */
    public void setTeamList(List<VTeam> tl) {
    	if(teamList==null){
    		teamList=new ArrayList<VTeam>();
    	}else{
    		teamList.clear();
    	}
        teamList.addAll(tl);
    }

    /**
     * Connects only when running in the app's main process or in the "io.rong.push" process. If
     * getCurProcessName returns null, both comparisons are false and nothing happens. Any
     * exception here is only printed.
     */
    public void connect(String token) {
        try {
            if (getApplicationInfo().packageName.equals(getCurProcessName(getApplicationContext())) ||
                    "io.rong.push".equals(getCurProcessName(getApplicationContext()))) {
                /**
                 * 建立与融云服务器的连接
                 */
                RongIM.connect(token, new RongIMClient.ConnectCallback() {

                    /**
                     * Token 错误，重新请求 Token
                     */
                    @Override
                    public void onTokenIncorrect() {
                        getRongToken();
                    }

                    /**
                     * 连接融云成功
                     */
                    @Override
                    public void onSuccess(String arg0) {
                        // Success is forwarded to the handler as code 2, so the listeners are
                        // registered on the main thread.
                        Message m = handler.obtainMessage();
                        m.what = 2;
                        handler.sendMessage(m);
                    }

                    /**
                     * 连接融云失败
                     */
                    @Override
                    public void onError(RongIMClient.ErrorCode arg0) {
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据 PID 获得进程的 name。
     * @param context 传入当前应用的 context
     * @return 当前 PID 的进程名，找不到时为 null
     */
    public static String getCurProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);

        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager
                .getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(conversationReceiver);
        RongIM.setOnReceiveMessageListener(null);
        RongIM.setOnReceivePushMessageListener(null);
        RongIMClientWrapper.setConnectionStatusListener(null);
        mainEngine.closeEngine();
	}
    
    /**
     * 获取融云信息
     * @param event
     */
    public void onEventMainThread(MainEvent.MainGetMessageById event){
    	if(event.isSuccess()){
    		RongIM.getInstance()
            .refreshUserInfoCache(
                    new UserInfo(event.getUserId(), event.getName(),
                            Uri.parse(QiNiuConfig.getImageUri(event.getIcon()))));
    	}
    }

    /**
     * Looks up the views and wires the clicks. The grid's empty view is shown when the adapter has
     * no items, and a color-0 selector removes the pressed highlight.
     */
    private void init() {
        rlMainSearch = (RelativeLayout) findViewById(R.id.rl_main_search);
        rl_main_page = (RelativeLayout) findViewById(R.id.ll_main_page);
        progress = (ProgressBar)findViewById(R.id.pb_page_progress);
        gvTeam = (GridView) findViewById(R.id.gv_main_team_list);
        gvTeam.setEmptyView(findViewById(R.id.textView));
        iv_team_icon = (ImageView) findViewById(R.id.iv_team_icon);
        iv_team_add = (ImageView) findViewById(R.id.iv_team_search);
        tvNewMessage=(TextView) findViewById(R.id.tv_new_message);
        iv_team_icon.setOnClickListener(this);
        iv_team_add.setOnClickListener(this);
        rlMainSearch.setOnClickListener(this);
        gvTeam.setSelector(new ColorDrawable(0));
        gvTeam.setOverScrollMode(GridView.OVER_SCROLL_NEVER);

        iv_team_add.setImageResource(R.drawable.add_team_selector);
        setTeamItemListener();
    }

    /**
     * Ignores positions past the end of the list and teams with id 0. For any other team it stores
     * the id in the TEAM_ID preference, which MailActivity is then started without, and opens
     * MailActivity with a fade.
     */
    private void setTeamItemListener() {
        gvTeam.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long arg3) {
                if (position >= teamList.size()) {
                    return;
                }
                int teamId = teamList.get(position).getTeamId();
                if(teamId!=0){
                    Intent intent = new Intent();
                    SharedPreferenceUtil.setPref(MainActivity.this,AppConstant.TEAM_ID, String.valueOf(teamId));
                    intent.setClass(MainActivity.this, MailActivity.class);
                    startActivity(intent);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
            }
        });
    }

    /**
     * 设置团队布局
     */
    public void setTeamAdapter() {
        int numColumns = teamList.size();
        if (numColumns > 2) {
            numColumns = 3;
        }
        gvTeam.setNumColumns(numColumns);
        if (teamAdapter == null) {
            teamAdapter = new TeamGridAdapter(MainActivity.this, teamList);
            gvTeam.setAdapter(teamAdapter);
        } else {
            teamAdapter.setTeamList(teamList);
            teamAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 设置侧滑
     */
    private void initSlideViews() {
        resources = this.getResources();
        drawerArrowDrawable = new DrawerArrowDrawable(resources);
        drawerArrowDrawable.setStrokeColor(Color.WHITE);
        iv_team_icon.setImageDrawable(drawerArrowDrawable);
        /**
         * 设置侧滑画面相关
         */
        mSlidingMenu = new SlidingMenu(this);
        mSlidingMenu.setDrawerArrowDrawable(drawerArrowDrawable);
        mSlidingMenu.setMode(SlidingMenu.LEFT);
        mSlidingMenu.attachToActivity(this, SlidingMenu.SLIDING_WINDOW);
        mSlidingMenu.setMenu(R.layout.sliding_left_frame);
        mSlidingMenu.setShadowDrawable(R.drawable.sliding_shadow_left);// 阴影
        mSlidingMenu.setShadowWidth(15);// 阴影宽度
        mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        mSlidingMenu.setTouchModeBehind(SlidingMenu.TOUCHMODE_MARGIN);
        mSlidingMenu.setFadeEnabled(true);
        mSlidingMenu.setFadeDegree(0.35f);
        mSlidingMenu.setBehindOffset((int) (getScreenWidth() * 0.18));
        /**
         * 初始化界面
         */
        if (getFragmentByTag(LeftFragment.class) == null) {
            leftFragment = new LeftFragment();
            fragmentManager = getSupportFragmentManager();
            transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.left_frame, leftFragment, LeftFragment.class.getName()).commit();
        }
        // Shows the remembered center fragment again, after a short delay.
        if (mCurFragment != null) {
            postSwitchFragment();
        }
    }
    
    /**
     * Waits 300 ms before starting the target, and skips the start if the activity is finishing by
     * then. Index 5 first clears the team data stored in the database.
     */
    public void switchCenterActivity(final Class<? extends Activity> cla, final int index) {
        try {
            if (mSlidingMenu != null) {
            	targetActivityClass=cla;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mSlidingMenu != null && !isFinishing()) {
							if(index==5){
								mainEngine.clearTeamData();		//清除数据库团队数据
							}
                            startActivity(new Intent(MainActivity.this, targetActivityClass));
                        }
                    }
                }, 300);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Reuses a fragment found under the class name or creates one. It hides the current fragment,
     * adds the new one or shows the reused one, then closes the menu 200 ms later. If
     * instantiation fails, userFragment stays null, isAdded throws, and the outer catch swallows
     * it without changing mCurFragment. commitAllowingStateLoss does not throw when state has
     * already been saved.
     */
    public void switchCenterFragment(Class<? extends Fragment> clazz) {
        try {
        	drawerArrowDrawable.setChangeParams(false);
            boolean isInit = false;
            fragmentManager = getSupportFragmentManager();
            transaction = fragmentManager.beginTransaction();
            Fragment userFragment = fragmentManager.findFragmentByTag(clazz.getName());
            if (userFragment == null) {
                isInit = true;
                try {
                    userFragment = (Fragment) clazz.newInstance();
                } catch (java.lang.InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            transaction
                    .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
            if (mCurFragment != null && mCurFragment != userFragment) {
                transaction.hide(mCurFragment);
            }
            if (!userFragment.isAdded() && isInit) {
                transaction.add(R.id.fl_main_frame, userFragment, clazz.getName());
            } else {
                transaction.show(userFragment);
            }
            transaction.commitAllowingStateLoss();
            mCurFragment = userFragment;
            postShowContent(200);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Switches back to the remembered fragment class 50 ms later, through the handler.
     */
    private void postSwitchFragment() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                switchCenterFragment(mCurFragment.getClass());
            }
        }, 50);
    }
    
    /**
     * Closes the sliding menu after the delay, unless the menu is gone or the activity is
     * finishing.
     */
    private void postShowContent(long delayMillis) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mSlidingMenu != null && !isFinishing()) {
                    mSlidingMenu.showContent();
                }
            }
        }, delayMillis);
    }

    /**
     * The menu icon toggles the menu and hides the new-message badge. The add icon opens the
     * popup, its two items open the create or add-team screen, and a tap on the popup's root view
     * closes it.
     */
    @Override
    public void onClick(View v) {
        if (v == iv_team_icon) {
            mSlidingMenu.toggle();
            tvNewMessage.setVisibility(View.GONE);
        } else if (v == iv_team_add ) {
            showPopup();
        } else if (v == tvAdd) {
            dismissPopup(2);
        } else if (v == tvCreate) {
            dismissPopup(1);
        } else if(v == rl_main_pop){
            popupWindow.dismiss();
        } else if(v==rlMainSearch){
        	startActivity(new Intent(MainActivity.this, GlobalSearchActivity.class));
        }

    }

    /**
     * An open menu is closed first. Otherwise, with presses at 10000 and 11200 ms the gap of 1200
     * is not more than 1500, so the app exits. A second press at 12000 instead gives a gap of
     * 2000, which shows the toast again and restarts the window.
     */
    @Override
    public void onBackPressed() {
        if (mSlidingMenu.isMenuShowing()) {
            mSlidingMenu.toggle();

        } else {
            long secondTime = System.currentTimeMillis();
            if (secondTime - firstTime > DOUBLE_CLICK_EXIT) {
                showToast("再按一次退出程序");
                firstTime = secondTime;
            } else {
            	VBaseApplication.getInstance().exit();
            }
        }
    }

    /**
     * 显示通知栏消息
     *
     * @param title 标题
     * @param content 内容
     * @param targetId 会话目标 id
     * @param conversationType 会话类型
     * @param teamId 待审核团队 id，为空时跳转到聊天界面
     */
    public void showNotifi(String title,String content, String targetId, Conversation.ConversationType conversationType,String teamId) {
        NotificationManager mNotificationManager = (NotificationManager)
                MainActivity.this.getSystemService(Context.NOTIFICATION_SERVICE);
        PendingIntent pd;
        if(title.equals("系统消息")){
        	if(teamId.equals("")){
        		pd=getDefalutIntent(PendingIntent.FLAG_CANCEL_CURRENT,targetId,conversationType,title);
        	}else{
        		pd = getExamineIntent(teamId);
        	}
        }else{
        	pd=getDefalutIntent(PendingIntent.FLAG_CANCEL_CURRENT,targetId,conversationType,title);
        }
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
        mBuilder.setContentTitle(title)
                //设置通知栏标题
                .setAutoCancel(true)
                .setContentText(content)
                .setContentIntent(pd) //设置通知栏点击意图
                .setTicker(content) //通知首次出现在通知栏，带上升动画效果的
                .setWhen(System.currentTimeMillis())//通知产生的时间，会在通知信息里显示，一般是系统获取到的时间
                .setPriority(NotificationCompat.PRIORITY_DEFAULT) //设置该通知优先级
                .setAutoCancel(true)
                .setOngoing(false)//ture，设置他为一个正在进行的通知。他们通常是用来表示一个后台任务,用户积极参与(如播放音乐)或以某种方式正在等待,因此占用设备(如一个文件下载,同步操作,主动网络连接)
                .setDefaults(NotificationCompat.DEFAULT_VIBRATE)
                .setSmallIcon(R.drawable.app_logo);
        mNotificationManager.notify(1, mBuilder.build());
    }

    /**
     * 跳转到审核界面
     * @param teamId
     * @return
     */
    public PendingIntent getExamineIntent(String teamId){
    	SharedPreferenceUtil.setPref(this,AppConstant.TEAM_ID,teamId);
        Intent i = new Intent(MainActivity.this, CheckNotifiActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(MainActivity.this,0, i, PendingIntent.FLAG_CANCEL_CURRENT);
        return pendingIntent;
    }
    /**
     * 跳转到聊天界面
     * @param flags
     * @param targetId
     * @param conversationType
     * @param title
     * @return
     */
    public PendingIntent getDefalutIntent(int flags, String targetId, Conversation.ConversationType conversationType, String title) {
        Intent i = new Intent(MainActivity.this, Temp.class);
        i.setAction("enterConversation");
        i.putExtra("conversationType", conversationType);
        i.putExtra("targetId", targetId);
        i.putExtra("title", title);
        Log.d("Notification传递的参数", title);
        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(MainActivity.this,
                0, i, flags);
        return pendingIntent;
    }

    /**
     * The popup view is built once and kept. It is sized to the whole screen so the dimmed area
     * outside the menu is part of it. Dismissing it by any path restores the window alpha set by
     * setWindowBackground.
     */
    private void showPopup() {
        if (popupWindow == null) {
            View contentView = LayoutInflater.from(this).inflate(R.layout.main_add_team_pop, null);
            tvCreate = (TextView) contentView.findViewById(R.id.tv_main_create_team);
            tvAdd = (TextView) contentView.findViewById(R.id.tv_main_add_team);
            rl_main_pop = (RelativeLayout)contentView.findViewById(R.id.rl_main_pop);
            tvCreate.setOnClickListener(this);
            tvAdd.setOnClickListener(this);
            rl_main_pop.setOnClickListener(this);
            popupWindow = new PopupWindow(contentView, ScreenUtil.getScreenW(this), ScreenUtil.getScreenH(this));
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    WindowManager.LayoutParams lp = MainActivity.this.getWindow().getAttributes();
                    lp.alpha = 1.0f;
                    MainActivity.this.getWindow().setAttributes(lp);
                }
            });
        }
        if (!popupWindow.isShowing()) {
            setWindowBackground();
            popupWindow.showAtLocation(rl_main_page, Gravity.CENTER, 0, 0);
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.update();
        }
    }

    /**
     * Opens the given screen with the same fade used elsewhere on this screen.
     */
    public void turnToAddTeam(Class clazz) {
        Intent intent = new Intent();
        intent.setClass(this, clazz);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * 设置触发popup时窗口背景透明度
     */
    public void setWindowBackground() {
        ColorDrawable cd = new ColorDrawable(0x000000);
        popupWindow.setBackgroundDrawable(cd);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.2f;
        getWindow().setAttributes(lp);
    }

    /**
     * @param index 1=CreateTeam;2=AddTeam
     */
    private void dismissPopup(final int index) {
        if (popupWindow != null && popupWindow.isShowing()) {
            ViewGroup contentView = (ViewGroup) popupWindow.getContentView();
            contentView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (index == 1) {
                        turnToAddTeam(CreateTeamActivity.class);
                    } else if (index == 2) {
                        turnToAddTeam(AddTeamActivity.class);
                    }
                    popupWindow.dismiss();
                }
            }, 500);
        }
    }

    /**
     * Returns false for every push message, so none is marked as handled here.
     */
    @Override
    public boolean onReceivePushMessage(PushNotificationMessage pushMsg) {
        return false;
    }

    /**
     * Asks Rong for the total unread count. The result is stored, and shown in the left menu when
     * that fragment exists and the count is non-null; errors are ignored.
     */
    public void setUnreadNum() {
        if (RongIM.getInstance() != null) {
            RongIM.getInstance().getRongIMClient();
            RongIMClientWrapper.getInstance().getTotalUnreadCount(new RongIMClient.ResultCallback<Integer>() {
                @Override
                public void onSuccess(Integer num) {
                    allLeftNum = num;
                    if (leftFragment != null&&num!=null) {
                        leftFragment.showUnReadNum(num);
                    }
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                }
            });
        }
    }

    /**
     * Runs on Rong's callback, so toasts go through the handler as code 3. Being logged in on
     * another device disconnects, wipes the stored login and opens the login screen. Statuses
     * other than the two handled ones are ignored.
     */
    @Override
    public void onChanged(RongIMClient.ConnectionStatusListener.ConnectionStatus connectionStatus) {
        Message msg = handler.obtainMessage();
        msg.what = 3;
        switch (connectionStatus) {

        case DISCONNECTED:
            msg.obj = "断开连接";
            handler.sendMessage(msg);
            break;

        case KICKED_OFFLINE_BY_OTHER_CLIENT:
            msg.obj = "用户账户在其他设备登录";
            handler.sendMessage(msg);
            logoutRong();
            clearUserData();
            startActivity(new Intent(this, LoginOrRegisterActivity.class));
            break;

        default:
            break;
        }
    }

    /**
     * Blanks the stored id, name, icon, account and password and nulls the cached fields in
     * VBaseApplication.
     */
    public void clearUserData() {
        SharedPreferenceUtil.setPref(this,AppConstant.USERID, "");
        SharedPreferenceUtil.setPref(this,AppConstant.USERNAME, "");
        SharedPreferenceUtil.setPref(this,AppConstant.USERICON, "");
        SharedPreferenceUtil.setPref(this,AppConstant.ACCOUNT, "");
        SharedPreferenceUtil.setPref(this,AppConstant.PWD, "");
        VBaseApplication.userId = null;
        VBaseApplication.iconName = null;
        VBaseApplication.userName = null;
        VBaseApplication.rongToken = null;
    }

    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter intentfilter = new IntentFilter();
        intentfilter.addAction("enterConversation");
        LocalBroadcastManager.getInstance(this).registerReceiver(conversationReceiver, intentfilter);
    }

    /**
     * Opens a Rong conversation from the type, target id and title extras of the broadcast.
     */
    private BroadcastReceiver conversationReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("enterConversation")) {
                Conversation.ConversationType type = (Conversation.ConversationType) intent
                        .getExtras().getSerializable("conversationType");

                RongIM.getInstance().startConversation(MainActivity.this, (Conversation.ConversationType) intent
                        .getExtras().getSerializable("conversationType"), intent
                        .getExtras().getString("targetId"), intent
                        .getExtras().getString("title"));

            }
        }
    };

    /**
     * Disconnects from the Rong server.
     */
    public static void logoutRong() {
        RongIM.getInstance().disconnect();
    }

    /**
     * Contact notifications are system events, chosen by their operation string. Every other
     * content is treated as chat.
     */
    @Override
    public boolean onReceived(io.rong.imlib.model.Message message, int arg1) {
        MessageContent messageContent = message.getContent();
        if (messageContent instanceof ContactNotificationMessage) {//系统消息
            ContactNotificationMessage contactNotificationMessage = (ContactNotificationMessage) messageContent;
            String content=((ContactNotificationMessage) messageContent).getMessage();
            String operation=((ContactNotificationMessage) messageContent).getOperation();
            // Each branch except default refreshes the teams or records a request, then shows a
            // "系统消息" notification. The target id "0" and an empty teamId send the tap to the chat
            // path.
            switch (operation) {
                case "join":
            		// A join request is stored as a history entry with status 0 and the applicant
            		// as user id. The notification carries the target user id as teamId, so
            		// tapping it opens the review screen. If the extra JSON is invalid, the entry
            		// is still saved without the team and applicant fields.
            		VHistory history=new VHistory();
            		try {
            			JSONObject json=new JSONObject(contactNotificationMessage.getExtra());
						history.setTeamId(contactNotificationMessage.getTargetUserId());
						history.setPicUrl(json.getString("picUrl"));
						history.setName(json.getString("name"));
						history.setTeamName(json.getString("teamName"));
					} catch (JSONException e) {
						e.printStackTrace();    		
					}
            		history.setCurrentUserId(VBaseApplication.getUserId_2());
            		history.setUserId(contactNotificationMessage.getSourceUserId());
            		history.setStatus(0);
            		history.setMessage(content);
            		mainEngine.addOrUpdate(history);
					showNotifi("系统消息", "申请加入团队备注:" + content, "0", Conversation.ConversationType.PRIVATE,contactNotificationMessage.getTargetUserId());
                    break;
                case "join_apply":
                    // Only "pass" and "refuse" produce a notification; any other content for this
                    // operation is dropped.
                    if (content.equals("pass")) {
                        getTeamData();
						showNotifi("系统消息", "您申请加入的团队被管理员通过","0", Conversation.ConversationType.PRIVATE,"");
                    } else if (content.equals("refuse")) {
						showNotifi("系统消息", "您申请加入的团队被管理员否决", "0",Conversation.ConversationType.PRIVATE,"");
                    }
                    break;
                case "add_member":
                    getTeamData();
					showNotifi("系统消息", "您已被" +contactNotificationMessage.getExtra() +"邀请到"+ content, "0", Conversation.ConversationType.PRIVATE,"");
                    break;
                case "del_member":
                    getTeamData();
					showNotifi("系统消息","您已被"+contactNotificationMessage.getExtra()+ "从"+ content +"中移除", "0",Conversation.ConversationType.PRIVATE,"");
                    break;
                case "del_team":
                    getTeamData();
					showNotifi("系统消息", "您所在团队："+ ((ContactNotificationMessage) messageContent).getMessage() +
							"已被管理员删除", "0",Conversation.ConversationType.PRIVATE,"");
                    break;
                case "exit_team":
                    getTeamData();
					showNotifi("系统消息", ((ContactNotificationMessage) messageContent).getMessage() +
							"已退出 " +((ContactNotificationMessage) messageContent).getExtra()+" 团队", "0",Conversation.ConversationType.PRIVATE,"");
                    break;
                default:
                    Log.d("消息类型", "未知消息类型");
            }

        } else {
        	Log.d("融云消息类型", "聊天消息");
        	// A message whose sender is the logged-in user returns true and goes no further.
        	if(message.getSenderUserId()!=null&&VBaseApplication.getUserId_2()!=null&&VBaseApplication.getUserId_2().equals(message.getSenderUserId())){
        		Log.d("执行", "返回true");
        		return true;
        	}
        		// The sender's profile is refreshed and the message is handed to the main thread,
        		// where operateMsg shows the badge and may build a notification.
        		mainEngine.getMessageById(message.getSenderUserId());
        		Message msg =handler.obtainMessage(5, message);
				handler.sendMessage(msg);
        }
        return false;
    }

}
