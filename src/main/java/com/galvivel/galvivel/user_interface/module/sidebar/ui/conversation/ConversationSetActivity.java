/*
 * Shows the settings of a chat discussion: its members in a grid, its name, mute and pin switches,
 * and actions to clear history, leave or dissolve it. Data comes from three sources: the IM client
 * for member IDs and conversation flags, the engine for local and remote user and discussion
 * records, and EventBus events that carry the engine's replies back on the main thread. A
 * main-thread Handler relays IM callbacks into UI work. The member list is rebuilt on every
 * resume. isCreator, set by the discussion lookup, decides which grid cells and which exit action
 * apply.
 */
package com.galvivel.galvivel.user_interface.module.sidebar.ui.conversation;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.galvivel.galvivel.R;
import com.galvivel.galvivel.engine.side.ConversationSetEngine;
import com.galvivel.galvivel.engine.side.events.ConversationSetEvent;
import com.galvivel.galvivel.model.mail.VDiscussion;
import com.galvivel.galvivel.model.mail.VUser;
import com.galvivel.galvivel.user_interface.VBaseApplication;
import com.galvivel.galvivel.user_interface.base.VBaseActivity;
import com.galvivel.galvivel.user_interface.module.sidebar.adapter.ConversationSetAdapter;
import com.galvivel.galvivel.user_interface.widgets.MyGridView;
import com.galvivel.galvivel.user_interface.widgets.SlideSwitch;

import de.greenrobot.event.EventBus;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Discussion;

import java.util.ArrayList;
import java.util.List;

public class ConversationSetActivity extends VBaseActivity implements View.OnClickListener {
    private TextView tvPageTitle, tv_conversation_member_name, tv_conversation_clear;
    private LinearLayout ll_conversation_member_name;
    private ImageView ivBack;
    private TextView tvExit;
    private MyGridView gvMember;
    private SlideSwitch switchNOtify, switchTOTop;
    private String discussionName, discussionId, discussionIds;
    private List<String> memberIdList;
    private List<VUser> userList;
    private List<VDiscussion> discussionList;
    private VDiscussion vDiscussion;
    private ConversationSetAdapter adapter;
    private EventBus eventBus;
    private ConversationSetEngine engine;
    private boolean isOpenNotify;
    public Conversation.ConversationNotificationStatus notifiStatus;
    /**
     * Becomes true when the local database holds a record for this discussion, or else when the
     * server lists it among the user's own (getVDiscussion). It controls the add and remove grid
     * cells, the rename row, and whether exit dissolves the discussion or only leaves it.
     */
    private boolean isCreator = false;
    /**
     * Each of these two flags suppresses the success toast for the first successful reply of its
     * setting call, so only later changes are announced.
     */
    private boolean isFirstNotifi = true;
    private boolean isFirstIsTop = true;
    /**
     * Bound to the main thread that creates the activity, so IM callbacks post here to touch views
     * and lists. what 1 rebuilds the user list, 3 appends a user, 4 counts towards leaving, and 6
     * applies a notification status.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 1) {
                getUserList();
            } else if (msg.what == 3) {
                VUser user = (VUser) msg.obj;
                userList.add(user);
            } else if (msg.what == 4) {
                // Each what-4 message counts one removed member, and the screen leaves when every
                // member but the creator is removed; the chat group is then deleted on the server.
                num++;
                if (num == memberIdList.size() - 1) {
                    engine.delChatGroup(discussionId);
                    exitSet();
                }
            } else if (msg.what == 6) {
                // NOTIFY turns the switch on; any other status, such as DO_NOT_DISTURB, turns it
                // off.
                if (((Conversation.ConversationNotificationStatus) msg.obj).equals(Conversation.ConversationNotificationStatus.NOTIFY)) {
                    isOpenNotify = true;
                } else {
                    isOpenNotify = false;
                }
                switchNOtify.setState(isOpenNotify);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VBaseApplication.getInstance().addActivity(this);
        eventBus = EventBus.getDefault();
        // Registration comes before the engine is built and queried, so that the engine's reply
        // events reach the onEventBackgroundThread methods below.
        eventBus.register(this);
        engine = new ConversationSetEngine(this, eventBus);
        setContentView(R.layout.conversation_set);
        discussionId = getIntent().getStringExtra("discussionId");
        discussionIds = getIntent().getStringExtra("discussionIds");
        discussionName = getIntent().getStringExtra("discussionName");
        initUI();
    }

    private void initUI() {
        tvPageTitle = (TextView) findViewById(R.id.tv_page_name);
        ivBack = (ImageView) findViewById(R.id.iv_back_icon);
        ll_conversation_member_name = (LinearLayout) findViewById(R.id.ll_conversation_member_name);
        tv_conversation_member_name = (TextView) findViewById(R.id.tv_conversation_member_name);
        tv_conversation_clear = (TextView) findViewById(R.id.tv_conversation_clear);
        tvExit = (TextView) findViewById(R.id.tv_conversation_exit);
        gvMember = (MyGridView) findViewById(R.id.gv_member_list);
        switchNOtify = (SlideSwitch) findViewById(R.id.switch_conversation_notify);
        switchTOTop = (SlideSwitch) findViewById(R.id.switch_conversation_totop);
        setNotifiListener();
        setIsTopListener();
        ivBack.setOnClickListener(this);
        tvExit.setOnClickListener(this);
        ll_conversation_member_name.setOnClickListener(this);
        tv_conversation_clear.setOnClickListener(this);
        gvMember.setSelector(new ColorDrawable(0));
        tv_conversation_member_name.setText(discussionName);

        // The answer arrives at once in the ConversationSetQueryDiscussDBEvent handler, which is
        // where isCreator gets set.
        engine.queryDiscussionDB(discussionId);
        tvPageTitle.setText("讨论组信息");

        if (isCreator) {
            tvExit.setText("解散讨论组");
        } else {
            tvExit.setText("退出讨论组");
        }

        // A null or empty ID skips the IM discussion lookup and builds the user list from an empty
        // memberIdList; otherwise onResume loads the members.
        if (discussionId == null || discussionId.equals("")) {
            setMembers();
            getUserList();
        }

        setGridListener();
        // The status comes back through the handler as what 6, which sets the switch.
        getConversationNotificationStatus();
        // Reads the pin flag synchronously from the IM client's stored conversation.
        switchTOTop.setState(isConversatioTop());
    }

    /**
     * Switch changes go straight to the IM client, and isOpenNotify mirrors the latest choice.
     */
    public void setNotifiListener() {
        switchNOtify.setSlideListener(new SlideSwitch.SlideListener() {
            @Override
            public void open() {
                isOpenNotify = true;
                setConversationNotificationStatus(Conversation.ConversationNotificationStatus.NOTIFY);
            }

            @Override
            public void close() {
                isOpenNotify = false;
                setConversationNotificationStatus(Conversation.ConversationNotificationStatus.DO_NOT_DISTURB);
            }
        });
    }

    public void setIsTopListener() {
        switchTOTop.setSlideListener(new SlideSwitch.SlideListener() {
            @Override
            public void open() {
                setConversationToTop(true);
            }

            @Override
            public void close() {
                setConversationToTop(false);
            }
        });
    }

    /**
     * Reuses the existing list instance because the adapter keeps a reference to it and later
     * refreshes only call notifyDataSetChanged.
     */
    private void setUserList() {
        if (userList == null) {
            userList = new ArrayList<VUser>();
        } else {
            userList.clear();
        }
    }

    /**
     * EventBus calls this on the main thread, before the member list is built. A local record
     * marks the user as creator. Without one, the user's discussion list is requested from the
     * engine so the record can be found there.
     */
    public void onEventMainThread(ConversationSetEvent.ConversationSetQueryDiscussDBEvent event) {
        vDiscussion = event.getDiscussion();
        if (vDiscussion == null) {
            engine.queryDiscussionList(VBaseApplication.getUserId_2());
            isCreator = false;
        } else {
            isCreator = true;
        }
    }

    /**
     * A failed query leaves discussionList as it was, and an empty result leaves vDiscussion
     * unchanged.
     */
    public void onEventMainThread(ConversationSetEvent.ConversationSetQueryDiscussListEvent event) {
        if (event.isSuccess()) {
            if (discussionList == null) {
                discussionList = new ArrayList<>();
            } else {
                discussionList.clear();
            }
            discussionList.addAll(event.getDiscussionList());
            if (discussionList.size() != 0) {
                getVDiscussion();
            }
        }
    }

    public void getVDiscussion() {
        // Scans the whole list without stopping, so if several entries share discussionId the last
        // one wins. When nothing matches, the previous vDiscussion is kept. The list holds the
        // discussions the user created, so a match makes him the creator.
        for (VDiscussion vd : discussionList) {
            if (vd.getDiscuId().equals(discussionId)) {
                vDiscussion = vd;
                isCreator = true;
                tvExit.setText("解散讨论组");
                getMemberList();
            }
        }
    }

    /**
     * Remote lookup result for a member that is missing from the local database; on failure that
     * member is simply left out. The engine has stored him locally, so the list is built again
     * (what 1, once this event is delivered) and he takes his place before the add and remove cells.
     */
    public void onEventMainThread(ConversationSetEvent.ConversationSetQueryUserEvent event) {
        if (event.isSuccess()) {
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * The first call binds the adapter to userList, and later calls only refresh it. This relies
     * on userList never being replaced.
     */
    private void setAdapter() {
        if (adapter == null) {
            adapter = new ConversationSetAdapter(this, userList);
            gvMember.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private void setGridListener() {
        gvMember.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions are counted against userList, whose last two entries are the add and
                // remove placeholders when the user is the creator. With three members plus two
                // placeholders the size is 5: position 3 opens adding, position 4 opens removing,
                // and member cells do nothing.
                int i = userList.size();
                if (position == i - 2) {
                    getOperateData(true);
                } else if (position == i - 1) {
                    getOperateData(false);
                }
            }
        });
    }

    public void getOperateData(boolean isAdd) {
        // Without a team ID the manage screen is not opened and only the current user is queried.
        // With one, ConversationManageActivity receives isAdd, the team ID as a string and the
        // discussion ID.
        if (vDiscussion == null || vDiscussion.getTeamId() == null || vDiscussion.getTeamId().equals("")) {
            engine.queryUser(VBaseApplication.getUserId_2());
        } else {
            Intent intent = new Intent();
            intent.setClass(this, ConversationManageActivity.class);
            intent.putExtra("isAdd", isAdd);
            intent.putExtra("teamId", String.valueOf(vDiscussion.getTeamId()));
            intent.putExtra("discussionId", discussionId);
            startActivity(intent);
        }
    }

    private void getMemberList() {
        // Asks the IM client for the discussion. The callback refills memberIdList and posts what
        // 1 so getUserList runs on the main thread. Errors leave the current lists untouched.
        RongIM.getInstance().getRongIMClient().getDiscussion(String.valueOf(discussionId), new RongIMClient.ResultCallback<Discussion>() {
            @Override
            public void onSuccess(Discussion discussion) {
                setMembers();
                memberIdList.addAll(discussion.getMemberIdList());
                Message m = handler.obtainMessage();
                m.what = 1;
                handler.sendMessage(m);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {

            }
        });
    }

    private void setMembers() {
        if (memberIdList == null) {
            memberIdList = new ArrayList<>();
        } else
            memberIdList.clear();
    }

    /**
     * Every member ID must be numeric, since Integer.parseInt throws otherwise. Users found by
     * these lookups are appended by the ConversationSetQueryUserDBEvent handler rather than here.
     */
    public void getUserList() {//获取讨论组成员信息
        setUserList();
        for (int i = 0; i < memberIdList.size(); i++) {
            engine.queryUseDB(Integer.parseInt(memberIdList.get(i)));
        }
        if (isCreator) {
            // Placeholder entries marked addChatMember and subChatMember. They sit at the end so
            // that the grid's click positions size-2 and size-1 land on them.
            userList.add(new VUser(0, "", "addChatMember"));
            userList.add(new VUser(0, "", "subChatMember"));
        }
        setAdapter();
    }

    /**
     * Local database result for one member, on the main thread while getUserList asks, so a found
     * member comes before the add and remove cells. A miss falls back to engine.queryUser, whose
     * reply arrives as ConversationSetQueryUserEvent.
     */
    public void onEventMainThread(ConversationSetEvent.ConversationSetQueryUserDBEvent event) {
        VUser user = event.getUser();
        if (user == null) {
            engine.queryUser(event.getUserId());
        } else {
            userList.add(user);
        }
    }

    /**
     * The screen returns to the conversation list only after the IM server confirms the leave; a
     * failure keeps the user here with a toast.
     */
    public void quitDission() {
        RongIM.getInstance().getRongIMClient().quitDiscussion(discussionId, new RongIMClient.OperationCallback() {
            @Override
            public void onSuccess() {
                exitSet();
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                showToast("退出失败");
            }
        });
    }

    /**
     * Opens the conversation list and closes this screen.
     */
    private void exitSet() {
        Intent intent = new Intent();
        intent.setClass(this, ConversationListActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        // Back arrow: hands the possibly renamed discussion name to the caller with result code 1.
        if (v == ivBack) {
            Intent intent = new Intent();
            intent.setClass(ConversationSetActivity.this, ConversationListActivity.class);
            intent.putExtra("name", discussionName);
            setResult(1, intent);
            finish();
        } else if (v == tvExit) {
            // The creator dissolves the discussion by removing every other member; anyone else
            // only leaves it.
            if (isCreator) {
                deleteDiscussion(memberIdList);
            } else {
                quitDission();
            }
        } else if (v == ll_conversation_member_name) {
            // Only the creator may open the rename screen, launched with request code 1.
            if (isCreator) {
                turnToSetName();
            }
        } else if (v == tv_conversation_clear) {
            clearDiscussion(Conversation.ConversationType.DISCUSSION, discussionId);
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.setClass(ConversationSetActivity.this, ConversationListActivity.class);
        intent.putExtra("name", discussionName);
        setResult(1, intent);
        finish();
    }

    public void turnToSetName() {
        Intent intent = new Intent();
        intent.setClass(ConversationSetActivity.this, SetDiscussionNameActivity.class);
        intent.putExtra("discussionId", discussionId);
        startActivityForResult(intent, 1);
    }

    /**
     * Request 1 is the rename screen, which answers with result code 1 and the new name. An empty
     * name leaves both the title and the name row as they were.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null && requestCode == 1 && resultCode == 1) {
            String name = data.getStringExtra("name");
            if (name != null && !name.equals("")) {
                discussionName = name;
                tvPageTitle.setText(discussionName);
                tv_conversation_member_name.setText(discussionName);
            }
        }
    }

    public void setConversationToTop(boolean isTop) {
        // Pins or unpins the discussion in the IM client; errors are only printed.
        RongIM.getInstance().getRongIMClient().setConversationToTop(Conversation.ConversationType.DISCUSSION, discussionId, isTop, new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                if (isFirstIsTop) {
                    isFirstIsTop = false;
                } else {
                    showToast("设置成功");
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                System.out.println("error->" + errorCode.toString());
            }
        });
    }

    public boolean isConversatioTop() {
        // The IM client has no conversation yet for a discussion without stored messages.
        Conversation conversation = RongIM.getInstance().getRongIMClient().getConversation(Conversation.ConversationType.DISCUSSION,
                discussionId);
        return conversation != null && conversation.isTop();
    }

    public void deleteDiscussion(List<String> memberIds) {
        // With no member IDs yet, this call only reloads them and the user must press again.
        // Otherwise each member other than the current user is removed with a separate call, and
        // every failed removal shows its own toast.
        if (memberIds == null || memberIds.size() == 0) {
            getMemberList();
        } else {
            for (String id : memberIds) {
                if (!id.equals(VBaseApplication.getUserId_2())) {
                    RongIM.getInstance().getRongIMClient().removeMemberFromDiscussion(discussionId, id, new RongIMClient.OperationCallback() {
                        @Override
                        public void onSuccess() {
                            handler.sendEmptyMessage(4);
                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode errorCode) {
                            showToast("解散讨论组失败");
                        }
                    });
                }
            }
        }
    }

    public void clearDiscussion(Conversation.ConversationType conversationType, String targetId) {

        // Clears the stored messages of the given conversation in the IM client and reports the
        // outcome by toast.
        RongIM.getInstance().getRongIMClient().clearMessages(conversationType, targetId, new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                showToast("清空成功");
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                showToast("清空失败");
            }
        });
    }

    public void setConversationNotificationStatus(Conversation.ConversationNotificationStatus notificationStatus) {
        RongIM.getInstance().getRongIMClient().setConversationNotificationStatus(Conversation.ConversationType.DISCUSSION, discussionId,
                notificationStatus, new RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus>() {
                    @Override
                    public void onSuccess(Conversation.ConversationNotificationStatus conversationNotificationStatus) {
                        if (isFirstNotifi) {
                            isFirstNotifi = false;
                        } else {
                            showToast("设置成功");
                        }
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {

                    }
                });
    }

    public void getConversationNotificationStatus() {
        // Hands the status to the handler as what 6, which updates the switch on the main thread;
        // errors leave the switch as it is.
        RongIM.getInstance().getRongIMClient().getConversationNotificationStatus(Conversation.ConversationType.DISCUSSION, discussionId, new RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus>() {
            @Override
            public void onSuccess(Conversation.ConversationNotificationStatus conversationNotificationStatus) {
                handler.sendMessage(handler.obtainMessage(6, conversationNotificationStatus));
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {

            }
        });
    }

    public void updateDiscussionName(String discussionId, final String name) {
        // Renames the discussion in the IM client and ignores the outcome.
        RongIM.getInstance().getRongIMClient().setDiscussionName(discussionId, name, new RongIMClient.OperationCallback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {

            }
        });
    }

    /**
     * Counts what-4 messages and is compared against the number of members to remove in the
     * handler.
     */
    int num = 0;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the engine created in onCreate.
        engine.closeEngine();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Loads the members on first open, and again whenever the screen comes back, so changes
        // made in ConversationManageActivity show up.
        getMemberList();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
