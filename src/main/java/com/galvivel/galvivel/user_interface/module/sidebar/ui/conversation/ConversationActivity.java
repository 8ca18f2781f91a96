package com.galvivel.galvivel.user_interface.module.sidebar.ui.conversation;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.galvivel.galvivel.R;
import com.galvivel.galvivel.engine.config.QiNiuConfig;
import com.galvivel.galvivel.engine.side.ConversationEngine;
import com.galvivel.galvivel.engine.side.events.ConversationEvent;
import com.galvivel.galvivel.model.mail.VUser;
import com.galvivel.galvivel.user_interface.VBaseApplication;
import com.galvivel.galvivel.user_interface.base.VBaseActivity;
import com.galvivel.galvivel.util.CheckUtil;

import de.greenrobot.event.EventBus;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imkit.widget.provider.CameraInputProvider;
import io.rong.imkit.widget.provider.ImageInputProvider;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.util.List;
import java.util.Locale;

public class ConversationActivity extends VBaseActivity implements View.OnClickListener, RongIM.OnSendMessageListener, RongIM.ConversationBehaviorListener, RongIM.UserInfoProvider
{
    private ImageView ivBack, iv_page_menu;
    private TextView tvPageTitle;
    private String mTargetId;
    /**
     * Passed only to ConversationSetActivity as discussionIds; the fragment Uri is built from
     * mTargetId alone.
     */
    private String mTargetIds;
    private String title;
    private Conversation.ConversationType mConversationType;
    private EventBus eventBus;
    private ConversationEngine engine;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        VBaseApplication.getInstance().addActivity(this);
        eventBus = EventBus.getDefault();
        // Registered before the engine is built, so events the engine posts reach the handlers
        // below.
        eventBus.register(this);
        engine = new ConversationEngine(this, eventBus);
        setContentView(R.layout.conversation);
        setExpend();
        tvPageTitle = (TextView) findViewById(R.id.tv_page_name);
        ivBack = (ImageView) findViewById(R.id.iv_back_icon);
        iv_page_menu = (ImageView) findViewById(R.id.iv_page_menu);
        iv_page_menu.setImageResource(R.drawable.btn_discussion_operate);
        ivBack.setOnClickListener(this);
        iv_page_menu.setOnClickListener(this);
        // Must follow the view lookups above, because it sets the menu icon's visibility and the
        // title text.
        getIntentDate(getIntent());
        RongIM.setConversationBehaviorListener(this);
        // The false argument is RongIM's cache flag, so nothing getUserInfo returns is cached;
        // names and portraits reach RongIM through refreshMUserInfo instead.
        RongIM.setUserInfoProvider(this, false);
    }

    //添加附加窗口
    public void setExpend()
    {
        // The same two-entry array, image picker then camera, is installed for both types, so
        // private chats and discussions get identical extension panels.
        InputProvider.ExtendProvider[] provider =
                {
                        new ImageInputProvider(RongContext.getInstance()),
                        new CameraInputProvider(RongContext.getInstance())
                };
        RongIM.resetInputExtensionProvider(Conversation.ConversationType.PRIVATE, provider);
        RongIM.resetInputExtensionProvider(Conversation.ConversationType.DISCUSSION, provider);
    }


    @Override
    protected void onResume()
    {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void getIntentDate(Intent intent)
    {
        mTargetId = intent.getData().getQueryParameter("targetId");
        mTargetIds = intent.getData().getQueryParameter("targetIds");
        // The type comes from the upper-cased last path segment, e.g. .../conversation/discussion
        // gives DISCUSSION; valueOf throws IllegalArgumentException for a segment that names no
        // ConversationType.
        mConversationType = Conversation.ConversationType.valueOf(intent.getData().getLastPathSegment().toUpperCase(Locale.getDefault()));
        //区分当前是否为群组资料，如果为群组资料，则修改信息按钮显示，否则隐藏
        if (mConversationType.equals(Conversation.ConversationType.DISCUSSION))
        {
            iv_page_menu.setVisibility(View.VISIBLE);
        } else
        {
            iv_page_menu.setVisibility(View.GONE);
        }
        enterFragment(mConversationType, mTargetId);
        // The Uri must carry a title parameter, since toString is called on the returned value.
        title = intent.getData().getQueryParameter("title").toString();
        tvPageTitle.setText(title);
    }

    /**
     * 加载会话页面 ConversationFragment
     */
    private void enterFragment(Conversation.ConversationType mConversationType, String mTargetId)
    {
        // The fragment is declared in the conversation layout and found by id, so setContentView
        // must already have run.
        ConversationFragment fragment = (ConversationFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_conversation);
        Uri uri = Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon()
                .appendPath("conversation").appendPath(mConversationType.getName().toLowerCase())
                .appendQueryParameter("targetId", mTargetId).build();
        fragment.setUri(uri);
    }

    @Override
    public void onClick(View v)
    {
        if (v == iv_page_menu)
        {
            Intent intent = new Intent();
            intent.setClass(ConversationActivity.this, ConversationSetActivity.class);
            intent.putExtra("discussionId", mTargetId);
            intent.putExtra("discussionIds", mTargetIds);
            intent.putExtra("discussionName", title);
            // Request code 1 pairs with onActivityResult, which acts only on result code 1 for
            // this request.
            startActivityForResult(intent, 1);
        } else if (v == ivBack)
        {
            finish();
        }
    }

    /**
     * 当输入框内容准备发送的时候回调
     */
    @Override
    public Message onSend(Message message)
    {
        MessageContent msgContent = message.getContent();
        // Sender info is filled in only when the content has none, so content that already carries
        // a UserInfo goes out unchanged; otherwise the current user's id, name and a portrait Uri
        // built from the stored icon name are attached.
        if (msgContent.getUserInfo() == null)
        {
            msgContent.setUserInfo(new UserInfo(VBaseApplication.getUserId_2(), VBaseApplication.getUserName(), Uri.parse(QiNiuConfig.getImageUri(VBaseApplication.getIconName()))));
            //包装id-》name uri
            message.setContent(msgContent);
        }
        return message;
    }

    @Override
    public boolean onSent(Message message, RongIM.SentMessageErrorCode sentMessageErrorCode)
    {
        //消息的状态信息，包括发送成功的消息和发送失败的消息
        if (message.getSentStatus() == Message.SentStatus.FAILED)
        {
            if (sentMessageErrorCode == RongIM.SentMessageErrorCode.NOT_IN_CHATROOM)
            {
                //不在聊天室
                showToast("你已不在该聊天室中");
            } else if (sentMessageErrorCode == RongIM.SentMessageErrorCode.NOT_IN_DISCUSSION)
            {
                //不在讨论组
                showToast("你已不在该讨论组中");
            } else if (sentMessageErrorCode == RongIM.SentMessageErrorCode.NOT_IN_GROUP)
            {
                //不在群组
                showToast("你已不在该群组中");
            } else if (sentMessageErrorCode == RongIM.SentMessageErrorCode.REJECTED_BY_BLACKLIST)
            {
                //你在他的黑名单中
                showToast("你在他的黑名单中");
            }
        }
        // Logging by content type runs for every sent message, failed or not, after any failure
        // toast.
        MessageContent messageContent = message.getContent();
        if (messageContent instanceof TextMessage)
        {//文本消息
            TextMessage textMessage = (TextMessage) messageContent;
            Log.d("ConversationActivity", "onSent-TextMessage:" + textMessage.getContent());
        } else if (messageContent instanceof ImageMessage)
        {//图片消息
            ImageMessage imageMessage = (ImageMessage) messageContent;
            Log.d("ConversationActivity", "onSent-ImageMessage:" + imageMessage.getRemoteUri());
        } else if (messageContent instanceof VoiceMessage)
        {//语音消息
            VoiceMessage voiceMessage = (VoiceMessage) messageContent;
            Log.d("ConversationActivity", "onSent-voiceMessage:" + voiceMessage.getUri().toString());
        } else if (messageContent instanceof RichContentMessage)
        {//图文消息
            RichContentMessage richContentMessage = (RichContentMessage) messageContent;
            Log.d("ConversationActivity", "onSent-RichContentMessage:" + richContentMessage.getContent());
        } else
        {
            Log.d("ConversationActivity", "onSent-其他消息，自己来判断处理");
        }
        //返回true,不再执行，融云
        //返回false,继续执行，融云
        return false;
    }

    /**
     * 点击头像的监听
     */
    @Override
    public boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo)
    {
        //继续让融云处理
        return false;
    }

    /**
     * 长按列表中 头像的监听
     */
    @Override
    public boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo)
    {
        return false;
    }

    /**
     * 当点击消息时执行
     *
     * @param context 上下文
     * @param view    触发点击的View
     * @param message 被点击的消息的实体信息
     * @return 如果用户自己处理了点击后的逻辑处理，则返回 true, 否则返回 false, false 走融云默认处理方式。
     */
    @Override
    public boolean onMessageClick(Context context, View view, Message message)
    {
        if (message.getContent() instanceof ImageMessage)
        {// 点击图片消息进入一个新的Activity

            Log.d("点击消息类型", "图片消息");
            ImageMessage imageMessage = (ImageMessage) message.getContent();
            Intent intent = new Intent(context, ShowPhotoActivity.class);
            // The local Uri is preferred; the remote one is passed only when no local Uri exists.
            intent.putExtra("photo", imageMessage.getLocalUri() == null ? imageMessage.getRemoteUri() : imageMessage.getLocalUri());
            if (imageMessage.getThumUri() != null)
                intent.putExtra("thumbnail", imageMessage.getThumUri());
            context.startActivity(intent);
        } else if (message.getContent() instanceof TextMessage)
        {
            Log.d("点击消息类型", "文本消息");
        }
        // Returns false even after opening the viewer, so RongIM still runs its default click
        // handling.
        return false;
    }

    /**
     * 当长按消息时执行
     *
     * @param context 上下文
     * @param view    触发点击的View
     * @param message 被点击的消息的实体信息
     * @return 如果用户自己处理了长按后的逻辑处理，则返回 true, 否则返回 false, false 走融云默认处理方式。
     */
    @Override
    public boolean onMessageLongClick(Context context, View view, Message message)
    {
        return false;
    }

    /**
     * 当点击链接消息时执行
     *
     * @param context 上下文
     * @return 如果用户自己处理了点击后的逻辑处理，则返回 true, 否则返回 false, false 走融云默认处理方式。
     */
    @Override
    public boolean onMessageLinkClick(Context context, String link)
    {
        return false;
    }

    /**
     * 刷新用户名称和头像的缓存，在IMKit 中使用 UserInfo 的地方都是从这里来的
     */
    @Override
    public UserInfo getUserInfo(String userId)
    {
        // Returns null at once and relies on two asynchronous lookups, the full user list and a
        // single-user query; their EventBus results later push the UserInfo into RongIM's caches
        // through refreshMUserInfo, so one user may be refreshed twice.
        engine.queryAllUser(userId);
        getUserPost(userId);
        return null;
    }

    //查询所有用户后，刷新与该userId匹配的用户信息
    public void onEventBackgroundThread(ConversationEvent.ConversationQueryAllUserEvent event)
    {
        // Scans the list for users whose numeric id, as a string, equals the requested id, e.g.
        // userId 7 matches "7"; each match is refreshed, and a failed or empty result changes
        // nothing.
        if (event.isSuccess())
        {
            List<VUser> userList = event.getUserList();
            if (userList != null && userList.size() > 0)
            {
                for (VUser user : userList)
                {
                    if (String.valueOf(user.getUserId()).equals(event.getUserId()))
                    {
                        UserInfo userInfo = new UserInfo(String.valueOf(user.getUserId()), user.getUserName(), Uri.parse(QiNiuConfig.getImageUri(user.getIconName())));
                        refreshMUserInfo(userInfo);
                    }
                }
            }
        }
    }


    //查询用户之后的操作
    public void onEventBackgroundThread(ConversationEvent.ConversationQueryUserEvent event)
    {
        if (event.isSuccess())
        {
            // Builds the same id, name and portrait shape as the list handler, with QiNiuConfig
            // turning the icon name into an image address.
            UserInfo userInfo = new UserInfo(String.valueOf(event.getUser().getUserId()), event.getUser().getUserName(), Uri.parse(QiNiuConfig.getImageUri(event.getUser().getIconName())));
            //刷新
            refreshMUserInfo(userInfo);
        }
    }

    //刷新信息
    public void refreshMUserInfo(UserInfo userInfo)
    {
        // Writes to the RongContext user-info cache first, then calls RongIM's own refresh so
        // shown names and portraits update.
        refreshUserInfo(userInfo);
        RongIM.getInstance().refreshUserInfoCache(userInfo);
    }


    /**
     * 查询用户信息
     */
    private void getUserPost(String searchStr)
    {
        //判断网络是否可用
        if (CheckUtil.isNetworkAvailable(this))
        {
            engine.queryUser(searchStr);
        } else
        {
            showToast("网络异常");
        }
    }


    /**
     * 刷新用户缓存数据。
     *
     * @param userInfo 用户信息。
     */

    private void refreshUserInfo(UserInfo userInfo)
    {

        // Throws IllegalArgumentException for null info or a missing RongIM instance; with no
        // RongContext the cache write is skipped.
        if (userInfo == null || RongIM.getInstance() == null)
            throw new IllegalArgumentException();

        if (RongContext.getInstance() != null)
            RongContext.getInstance().getUserInfoCache().put(userInfo.getUserId(), userInfo);
    }


    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Releases the engine created in onCreate.
        engine.closeEngine();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // A result without data, e.g. when the settings screen is left with back, is ignored.
        if (data == null)
        {
            return;
        }
        if (requestCode == 1 && resultCode == 1)//获取修改后的讨论组名称
        {
            String name = data.getStringExtra("name");
            // Only a non-empty new name replaces the title shown in the header.
            if (name != null && !name.equals(""))
            {
                title = name;
                tvPageTitle.setText(title);
            }
        }
    }
}
