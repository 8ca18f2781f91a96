/*
 * Opens a chat screen for the conversation described by the launching Intent's data URI, shows it
 * in the embedded RongIM ConversationFragment, and supplies names and avatars for its messages.
 * onCreate sets up the toolbar and event bus, then getIntentData reads the type, target id and
 * title from the URI. System conversations are sent to SystemMessageActivity. Private chats seed
 * targetUser from the id and title, and discussions fetch their member ids asynchronously into
 * memberIdList. findUserById is registered as RongIM's user info provider, and the event handler
 * replaces targetUser and refreshes RongIM's cached entry when fuller user data arrives.
 */
package com.galvivel.galvivel.view.module_message;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;

import com.galvivel.galvivel.R;
import com.galvivel.galvivel.bean.VUser;
import com.galvivel.galvivel.presenter.f.b.a;
import com.galvivel.galvivel.view.base.VBaseActivity;

import io.rong.eventbus.EventBus;
import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imkit.widget.provider.CameraInputProvider;
import io.rong.imkit.widget.provider.ImageInputProvider;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Discussion;
import io.rong.imlib.model.UserInfo;

import java.util.List;
import java.util.Locale;

public class ConversationActivity extends VBaseActivity {
    /**
     * Registered in onCreate so the onEventMainThread handler receives events, and passed to
     * conversationEngine so both use the same bus.
     */
    private EventBus eventBus;
    private a conversationEngine;
    private VUser targetUser;
    private String mTargetIds;
    private String title;
    private String mTargetId;
    private String sourceId;
    private Conversation.ConversationType mConversationType;
    private Toolbar toolbar;
    /**
     * Assigned only in getDicussion's success callback, so it is null until that callback has run.
     */
    List<String> memberIdList;

    private void enterFragment(Conversation.ConversationType mConversationType, String mTargetId) {
        ConversationFragment fragment = (ConversationFragment) getSupportFragmentManager().findFragmentById(R.id.fgm_conversation);
        Uri uri = Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon()
                .appendPath("conversation")
                .appendPath(mConversationType.getName().toLowerCase())
                .appendQueryParameter("targetId", mTargetId).build();
        fragment.setUri(uri);
    }

    /**
     * 暴露给app用户获取缓存里面的好有信息
     * @return
     */
    final UserInfo findUserById(String userId) {
        // A null or empty id yields null, so RongIM gets no user info for it.
        if(userId==null||userId.equals("")){
            return null;
        }
        // In a system conversation every id gets the same fixed name and bundled icon.
        if (mConversationType.equals(Conversation.ConversationType.SYSTEM)) {
            UserInfo userInfo = new UserInfo(userId, "系统通知", com.galvivel.galvivel.b.b.a.a.a("ICON_GALVIVEL.png", true));
            return userInfo;
        } else if (mConversationType.equals(Conversation.ConversationType.PRIVATE)) {
            // The answer is built from targetUser only when userId is its id; targetUser is set in
            // getIntentData and replaced by the event handler.
            if (targetUser == null || !userId.equals(targetUser.getUserId())) {
                return null;
            }
            UserInfo userInfo = new UserInfo(targetUser.getUserId(), targetUser.getUsername(), com.galvivel.galvivel.b.b.a.a.a(targetUser.getIcon(), true));
            return userInfo;
        } else if (mConversationType.equals(Conversation.ConversationType.DISCUSSION)) {
            if (memberIdList != null && memberIdList.size() > 0) {
                UserInfo userInfo = null;
                // The user last fetched answers for himself, member or not, so the event handler's
                // call below does not fetch him again.
                if (targetUser != null && userId.equals(targetUser.getUserId())) {
                    userInfo = new UserInfo(targetUser.getUserId(), targetUser.getUsername(), com.galvivel.galvivel.b.b.a.a.a(targetUser.getIcon(), true));
                    return userInfo;
                }
                for (int i = 0; i < memberIdList.size(); i++) {

                    if (userId.equals(memberIdList.get(i))) {
                        conversationEngine.a(userId);
                        return null;
                    } else if (i == memberIdList.size() - 1) {
                        // When no member matched, the call is made once, on the last pass, with
                        // the requested id. With three members it runs at i = 2, and the method
                        // then falls through to return null.
                        conversationEngine.a(userId);
                    }
                }

            } else {
                return null;
            }
        }

        return null;
    }

    /**
     * 获取传递过来的数据
     * @param intent
     */
    private void getIntentData(Intent intent) {
        // Without a data URI nothing is read, so the type, ids and title all stay unset.
        if (intent != null && intent.getData() != null) {
            String title = intent.getData().getQueryParameter("title").toString();
            mTargetId = intent.getData().getQueryParameter("targetId");
            mTargetIds = intent.getData().getQueryParameter("targetIds");
            // The last path segment is upper-cased to match the enum name, so
            // .../conversation/discussion becomes DISCUSSION. A segment that matches no constant
            // makes valueOf throw IllegalArgumentException.
            mConversationType = Conversation.ConversationType.valueOf(intent.getData().getLastPathSegment().toUpperCase(Locale.getDefault()));
            if (mConversationType.equals(Conversation.ConversationType.SYSTEM)) {
                startActivity(new Intent(ConversationActivity.this, SystemMessageActivity.class));
                // finish() does not return early, so the title and type checks below still run for
                // system conversations.
                finish();
            } else {
                //开始获取会话内容
                enterFragment(mConversationType, mTargetId);
            }
            toolbar.setTitle(title);
            if (mConversationType == Conversation.ConversationType.PRIVATE) {
                // The user is seeded only for a non-empty id. The title stands in as the name,
                // with no icon, until the event handler delivers fuller data.
                if(mTargetId!=null&&!mTargetId.equals("")){
                    targetUser = new VUser();
                    targetUser.setUserId(mTargetId);
                    targetUser.setUsername(title);
                    conversationEngine.a(mTargetId);
                }
            } else if (mConversationType == Conversation.ConversationType.DISCUSSION) {
                getDicussion(mTargetId);
            }
        }
    }

    //获取讨论组的所有成员ID
    public void getDicussion(String mTargetId){

        // The lookup is asynchronous, and errors are ignored, so memberIdList may still be null
        // when RongIM first asks for user info.
        RongIM.getInstance().getDiscussion(mTargetId, new RongIMClient.ResultCallback<Discussion>() {
            @Override
            public void onSuccess(Discussion discussion) {
                memberIdList=discussion.getMemberIdList();
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {

            }
        });
    }
    /**
     * 系统生命周期回调函数
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bus is registered before conversationEngine is created with it, so replies to calls
        // made in getIntentData reach this activity.
        eventBus = EventBus.getDefault();
        eventBus.register(this);
        conversationEngine = new a(this, eventBus);

        setContentView(R.layout.activity_conversation);

        toolbar = (Toolbar) findViewById(R.id.custom_title);
        toolbar.setNavigationIcon(R.mipmap.back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // This must come after the toolbar is found, because getIntentData sets its title.
        getIntentData(getIntent());

        /**
         * 设置用户信息提供者
         */
        RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {
            @Override
            public UserInfo getUserInfo(String s) {
                Log.e("TAG","userId---"+s);
                return findUserById(s);
            }
        }, true);
    }

    /**
     * 系统生命周期回调函数
     */
    @Override
    protected void onDestroy() {
        eventBus.unregister(this);
        super.onDestroy();
    }

    /**
     * 事件总线函数
     *
     * @param event
     */
    public void onEventMainThread(com.galvivel.galvivel.presenter.f.c.a event) {
        // When a() is true, c() becomes the new targetUser. findUserById is rebuilt from it and
        // pushed into RongIM's cache so displayed names and avatars update.
        if (event.a()) {
            targetUser = event.c();
            UserInfo userInfo = findUserById(targetUser.getUserId());
            RongIM.getInstance().refreshUserInfoCache(userInfo);
        }
    }


    /**
     * These are static RongIM calls, so they replace the input extension panel (image and camera)
     * for every private and discussion conversation, not just this screen's.
     */
    public void setExpend() {
        //扩展功能自定义
        InputProvider.ExtendProvider[] provider = {
                new ImageInputProvider(RongContext.getInstance()),
                new CameraInputProvider(RongContext.getInstance()),
        };
        RongIM.resetInputExtensionProvider(Conversation.ConversationType.PRIVATE, provider);
        RongIM.resetInputExtensionProvider(Conversation.ConversationType.DISCUSSION, provider);
    }
}
