/*
 * Stand-in for RongCloud's IM kit (io.rong.imkit.RongIM), a chat service that cannot be had here: a
 * small working replacement that carries chat through the server replacement's relay (the connection,
 * messages, conversations and discussions are RongIMClient's). This part holds what the screens
 * need: the user info provider and cache, the listeners of the conversation screens, the input
 * extensions, and the rong:// intents that open the app's own conversation screens.
 */
package io.rong.imkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Discussion;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ContactNotificationMessage;
import io.rong.message.GroupNotificationMessage;
import io.rong.message.ImageMessage;
import io.rong.message.LocationMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

public class RongIM {

    public interface UserInfoProvider {
        /** The user's info, or null when it comes later (through refreshUserInfoCache). */
        UserInfo getUserInfo(String userId);
    }

    public enum SentMessageErrorCode {
        NOT_IN_CHATROOM, NOT_IN_DISCUSSION, NOT_IN_GROUP, REJECTED_BY_BLACKLIST
    }

    public interface OnSendMessageListener {
        Message onSend(Message message);

        boolean onSent(Message message, SentMessageErrorCode sentMessageErrorCode);
    }

    /** Each method answers true when it handled the event itself. */
    public interface ConversationBehaviorListener {
        boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo);

        boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo);

        boolean onMessageClick(Context context, View view, Message message);

        boolean onMessageLongClick(Context context, View view, Message message);

        boolean onMessageLinkClick(Context context, String link);
    }

    /** Each method answers true when it handled the event itself. */
    public interface ConversationListBehaviorListener {
        boolean onConversationClick(Context context, View view, UIConversation uiConversation);

        boolean onConversationLongClick(Context context, View view, UIConversation uiConversation);
    }

    private static RongIM instance;
    private static UserInfoProvider userInfoProvider;
    private static boolean cacheProvidedUserInfo;
    private static ConversationBehaviorListener conversationBehaviorListener;
    private static ConversationListBehaviorListener conversationListBehaviorListener;
    private static final Map<Conversation.ConversationType, InputProvider.ExtendProvider[]> extensions =
            new EnumMap<>(Conversation.ConversationType.class);
    /** user id → what the provider answered (null: asked, nothing yet); forgotten when the provider changes. */
    private static final Map<String, UserInfo> provided = new HashMap<>();

    private final Handler main = new Handler(Looper.getMainLooper());
    private UserInfo currentUserInfo;
    private boolean messageAttachedUserInfo;

    /** Each call starts afresh for this context: the previous client is stopped, the settings dropped. */
    public static void init(Context context) {
        RongIMClient.init(context);
        RongContext.init(context);
        synchronized (provided) {
            userInfoProvider = null;
            provided.clear();
        }
        conversationBehaviorListener = null;
        conversationListBehaviorListener = null;
        extensions.clear();
        instance = new RongIM();
    }

    public static RongIM getInstance() {
        return instance;
    }

    public static void connect(String token, RongIMClient.ConnectCallback callback) {
        RongIMClient.connect(token, callback);
    }

    public static void setOnReceiveMessageListener(RongIMClient.OnReceiveMessageListener listener) {
        RongIMClient.setOnReceiveMessageListener(listener);
    }

    public static void setOnReceivePushMessageListener(RongIMClient.OnReceivePushMessageListener listener) {
        RongIMClient.setOnReceivePushMessageListener(listener);
    }

    public static void setConnectionStatusListener(RongIMClient.ConnectionStatusListener listener) {
        RongIMClient.setConnectionStatusListener(listener);
    }

    /**
     * isCacheUserInfo: whether what the provider answers goes into RongContext's cache; false leaves
     * keeping users to the app, whose provider is then asked about each user it shows (see getUserInfo).
     */
    public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
        synchronized (provided) {
            userInfoProvider = provider;
            cacheProvidedUserInfo = isCacheUserInfo;
            provided.clear();
        }
    }

    public static void setConversationBehaviorListener(ConversationBehaviorListener listener) {
        conversationBehaviorListener = listener;
    }

    public static void setConversationListBehaviorListener(ConversationListBehaviorListener listener) {
        conversationListBehaviorListener = listener;
    }

    /** The buttons of the conversation screen's extension row for this type. */
    public static void resetInputExtensionProvider(Conversation.ConversationType type,
                                                   InputProvider.ExtendProvider[] providers) {
        extensions.put(type, providers == null ? new InputProvider.ExtendProvider[0] : providers.clone());
    }

    public RongIMClient getRongIMClient() {
        return RongIMClient.getInstance();
    }

    public void disconnect() {
        getRongIMClient().disconnect();
    }

    public void logout() {
        getRongIMClient().logout();
    }

    public void getDiscussion(String discussionId, RongIMClient.ResultCallback<Discussion> callback) {
        getRongIMClient().getDiscussion(discussionId, callback);
    }

    /** Creates the discussion (the user and these members), then opens its conversation screen and tells the callback. */
    public void createDiscussionChat(final Context context, List<String> userIds, final String title,
                                     final RongIMClient.CreateDiscussionCallback callback) {
        getRongIMClient().createDiscussion(title, userIds, new RongIMClient.CreateDiscussionCallback() {
            @Override
            public void onSuccess(String discussionId) {
                startDiscussionChat(context, discussionId, title);
                if (callback != null) {
                    callback.onSuccess(discussionId);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                if (callback != null) {
                    callback.onError(errorCode);
                }
            }
        });
    }

    /** Puts the info into RongContext's cache, and the screens show it. */
    public void refreshUserInfoCache(UserInfo userInfo) {
        if (userInfo == null || userInfo.getUserId() == null) {
            return;
        }
        RongContext.getInstance().getUserInfoCache().put(userInfo.getUserId(), userInfo);
        getRongIMClient().changed();
    }

    /** The connected user's info, attached to what he sends when setMessageAttachedUserInfo(true). */
    public void setCurrentUserInfo(UserInfo userInfo) {
        currentUserInfo = userInfo;
        if (userInfo != null) {
            refreshUserInfoCache(userInfo);
        }
    }

    public void setMessageAttachedUserInfo(boolean attached) {
        messageAttachedUserInfo = attached;
    }

    public void startPrivateChat(Context context, String userId, String title) {
        startConversation(context, Conversation.ConversationType.PRIVATE, userId, title);
    }

    public void startDiscussionChat(Context context, String discussionId, String title) {
        startConversation(context, Conversation.ConversationType.DISCUSSION, discussionId, title);
    }

    /** Opens the app's conversation screen: rong://<package>/conversation/<type>?targetId=..&title=.. */
    public void startConversation(Context context, Conversation.ConversationType type, String targetId, String title) {
        Uri uri = Uri.parse("rong://" + context.getApplicationInfo().packageName).buildUpon()
                .appendPath("conversation").appendPath(type.getName())
                .appendQueryParameter("targetId", targetId)
                .appendQueryParameter("title", title == null ? "" : title)
                .build();
        start(context, uri);
    }

    /** Opens the app's conversation list screen: rong://<package>/conversationlist */
    public void startConversationList(Context context) {
        start(context, Uri.parse("rong://" + context.getApplicationInfo().packageName).buildUpon()
                .appendPath("conversationlist").build());
    }

    /** Callers may be on a background thread (an event handler); the activity starts from the main thread. */
    private void start(final Context context, Uri uri) {
        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            context.startActivity(intent);
        } else {
            main.post(new Runnable() {
                @Override
                public void run() {
                    context.startActivity(intent);
                }
            });
        }
    }

    // ---- for the IM kit's screens

    /** Sends from the conversation screen, with the current user's info attached when that is set. */
    public Message sendMessage(Conversation.ConversationType type, String targetId, MessageContent content) {
        if (messageAttachedUserInfo && content.getUserInfo() == null && currentUserInfo != null) {
            content.setUserInfo(currentUserInfo);
        }
        return getRongIMClient().sendMessage(type, targetId, content, null);
    }

    /**
     * From the cache, else from the provider (asked once for each user); null when neither knows him
     * yet. A provider set with isCacheUserInfo false keeps the users itself: it is asked about each
     * user once even when the cache holds him, the cache answering meanwhile.
     */
    public UserInfo getUserInfo(String userId) {
        if (userId == null) {
            return null;
        }
        UserInfo cached = RongContext.getInstance().getUserInfoCache().get(userId);
        UserInfoProvider provider;
        synchronized (provided) {
            if (cached != null && cacheProvidedUserInfo || provided.containsKey(userId) || userInfoProvider == null) {
                return cached != null ? cached : provided.get(userId);
            }
            provided.put(userId, null);
            provider = userInfoProvider;
        }
        UserInfo info = provider.getUserInfo(userId);
        if (info != null) {
            synchronized (provided) {
                provided.put(userId, info);
            }
            if (cacheProvidedUserInfo) {
                RongContext.getInstance().getUserInfoCache().put(userId, info);
            }
        }
        return cached != null ? cached : info;
    }

    /** The name to show for a user: known info, else the info attached to his message, else his id. */
    public String getUserName(String userId, MessageContent attachedTo) {
        UserInfo info = getUserInfo(userId);
        if ((info == null || info.getName() == null) && attachedTo != null) {
            info = attachedTo.getUserInfo();
        }
        return info != null && info.getName() != null ? info.getName() : userId;
    }

    public static ConversationBehaviorListener getConversationBehaviorListener() {
        return conversationBehaviorListener;
    }

    public static ConversationListBehaviorListener getConversationListBehaviorListener() {
        return conversationListBehaviorListener;
    }

    public static InputProvider.ExtendProvider[] getInputExtensionProviders(Conversation.ConversationType type) {
        InputProvider.ExtendProvider[] providers = extensions.get(type);
        return providers == null ? new InputProvider.ExtendProvider[0] : providers;
    }

    /** A message as one line of text, for the lists. */
    public static String getMessageText(MessageContent content) {
        if (content instanceof TextMessage) {
            return ((TextMessage) content).getContent();
        } else if (content instanceof ImageMessage) {
            return "[图片]";
        } else if (content instanceof VoiceMessage) {
            return "[语音]";
        } else if (content instanceof LocationMessage) {
            return "[位置] " + ((LocationMessage) content).getPoi();
        } else if (content instanceof RichContentMessage) {
            return ((RichContentMessage) content).getTitle() + " " + ((RichContentMessage) content).getContent();
        } else if (content instanceof GroupNotificationMessage) {
            return ((GroupNotificationMessage) content).getMessage();
        } else if (content instanceof ContactNotificationMessage) {
            return ((ContactNotificationMessage) content).getMessage();
        }
        return "";
    }
}
