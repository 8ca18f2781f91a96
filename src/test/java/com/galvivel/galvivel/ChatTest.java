package com.galvivel.galvivel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.galvivel.galvivel.api.net.NetImpl;
import com.galvivel.galvivel.api.net.VolleyResultCallback;
import com.galvivel.galvivel.engine.AppConstant;
import com.galvivel.galvivel.engine.login.LoginEngine;
import com.galvivel.galvivel.engine.login.LoginEvent;
import com.galvivel.galvivel.engine.mail.AddMemberEngine;
import com.galvivel.galvivel.engine.mail.events.AddMemberEvent;
import com.galvivel.galvivel.engine.main.CreateTeamEngine;
import com.galvivel.galvivel.engine.main.events.CreateTeamEvent;
import com.galvivel.galvivel.model.mail.VGroup;
import com.galvivel.galvivel.model.mail.VMember;
import com.galvivel.galvivel.user_interface.VBaseApplication;
import com.galvivel.galvivel.user_interface.module.mail.ui.MailActivity;
import com.galvivel.galvivel.user_interface.module.mail.ui.MemberInfoActivity;
import com.galvivel.galvivel.user_interface.module.main.MainActivity;
import com.galvivel.galvivel.user_interface.module.sidebar.ui.conversation.ConversationActivity;
import com.galvivel.galvivel.user_interface.module.sidebar.ui.conversation.ConversationListActivity;
import com.galvivel.galvivel.user_interface.module.sidebar.ui.conversation.ShowPhotoActivity;
import com.galvivel.galvivel.user_interface.widgets.expand.ExpandableView;
import com.galvivel.galvivel.util.SharedPreferenceUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import de.greenrobot.event.EventBus;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

/** Generation A's chat through the IM stand-in: private chat, the conversation list, photos (issue 6). */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    private static final String PASSWORD = "secret1";
    /** The friend's chat client on the relay, when the test is one. */
    private String friendSession;

    @Before
    public void setUp() {
        Loopback.server();
    }

    @After
    public void tearDown() throws JSONException {
        Ui.closeAll();
        RongIM.getInstance().logout();
        if (friendSession != null) {
            relay("disconnect", new JSONObject().put("session", friendSession));
        }
    }

    @Test
    public void aPrivateChatReachesTheFriendAndHisRepliesComeBack() throws JSONException {
        String friendPhone = Loopback.newPhone();
        String friendId = Ui.registerAndLogin(friendPhone, PASSWORD, "钱七");
        String me = founderWithFriend(friendPhone);
        friendSession = connect(friendId);
        MainActivity main = connectedMain();

        ConversationActivity chat = chatFromMemberInfo(main);
        assertEquals("钱七", title(chat));
        send(chat, "你好");
        JSONObject got = friendReceives();
        assertEquals(me, got.getString("senderId"));
        assertEquals("你好", got.getJSONObject("content").getString("content"));

        friendSends(me, "好的");
        awaitRows(chat, "赵六: 你好", "钱七: 好的");
        settle(); // the conversation has looked him up: his messages are noticed from now on, but not in here
        friendSends(me, "在吗");
        awaitRows(chat, "赵六: 你好", "钱七: 好的", "钱七: 在吗");
        settle();
        assertNull(notification());

        onTop(main);
        friendSends(me, "回个话");
        awaitNotification("钱七", "回个话");
        Ui.open(shadowOf(notification().contentIntent).getSavedIntent());
        ConversationActivity again = Ui.next(main, ConversationActivity.class);
        assertEquals("钱七", title(again));
        awaitRows(again, "赵六: 你好", "钱七: 好的", "钱七: 在吗", "钱七: 回个话");
    }

    @Test
    public void theMessagesMenuListsTheConversationsAndCountsTheUnread() throws JSONException {
        String friendId = Ui.registerAndLogin(Loopback.newPhone(), PASSWORD, "钱七");
        String me = Ui.registerAndLogin(Loopback.newPhone(), PASSWORD, "赵六");
        friendSession = connect(friendId);
        MainActivity main = connectedMain();
        friendSends(me, "周末去爬山");

        Ui.click(main, R.id.iv_team_icon);
        ConversationListActivity list = messages(main);
        assertEquals("消息中心", title(list));
        awaitRows(list, "钱七 (1)\n周末去爬山");
        settle(); // the list has looked him up: his messages are noticed from now on
        Ui.click(list, R.id.iv_back_icon);
        onTop(main);

        friendSends(me, "带上水");
        friendSends(me, "七点出发");
        TextView badge = (TextView) main.findViewById(R.id.tv_sidebar_msg_num);
        Loopback.await(() -> badge.getVisibility() == View.VISIBLE && "3".equals(badge.getText().toString()));
        assertTrue(MainActivity.mSlidingMenu.isMenuShowing());
        list = messages(main);
        awaitRows(list, "钱七 (3)\n七点出发");
        ((ListView) Ui.find(list.getWindow().getDecorView(), ListView.class)).performItemClick(null, 0, 0);
        ConversationActivity chat = Ui.next(list, ConversationActivity.class);
        assertEquals("钱七", title(chat));
        awaitRows(chat, "钱七: 周末去爬山", "钱七: 带上水", "钱七: 七点出发");
        awaitRows(list, "钱七\n七点出发");
    }

    @Test
    public void aPictureSentInTheConversationOpensInTheFriendsPhotoViewer() throws Exception {
        String friendPhone = Loopback.newPhone();
        Ui.registerAndLogin(friendPhone, PASSWORD, "钱七");
        founderWithFriend(friendPhone);
        ConversationActivity chat = chatFromMemberInfo(connectedMain());
        Ui.find(chat.getWindow().getDecorView(), "图片").performClick();
        Intent pick = shadowOf(chat).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(Ui.picture())));
        awaitRows(chat, "赵六:"); // sent

        switchUser(friendPhone);
        MainActivity main = connectedMain();
        Ui.click(main, R.id.iv_team_icon);
        ConversationListActivity list = messages(main);
        awaitRows(list, "赵六 (1)\n[图片]");
        ((ListView) Ui.find(list.getWindow().getDecorView(), ListView.class)).performItemClick(null, 0, 0);
        chat = Ui.next(list, ConversationActivity.class);
        assertEquals("赵六", title(chat));
        awaitRows(chat, "赵六:");
        ((ListView) Ui.find(chat.getWindow().getDecorView(), ListView.class)).performItemClick(null, 0, 0);
        ShowPhotoActivity photo = Ui.next(chat, ShowPhotoActivity.class);
        ImageView shown = (ImageView) Ui.find(photo.getWindow().getDecorView(), ImageView.class);
        Loopback.await(() -> shown.getDrawable() != null && shown.getDrawable().getIntrinsicWidth() > 0);
        assertEquals(400, shown.getDrawable().getIntrinsicWidth());
        assertEquals(300, shown.getDrawable().getIntrinsicHeight());
    }

    /**
     * Notices of chat messages: none while the conversation list shows (gaps §3.2); a discussion's
     * carries its name and the sender, and its tap opens the discussion.
     */
    @Test
    public void noNoticeOverTheListAndADiscussionsNoticeNamesIt() throws JSONException {
        String friendId = Ui.registerAndLogin(Loopback.newPhone(), PASSWORD, "钱七");
        String me = Ui.registerAndLogin(Loopback.newPhone(), PASSWORD, "赵六");
        friendSession = connect(friendId);
        MainActivity main = connectedMain();
        friendSends(me, "在吗");
        Ui.click(main, R.id.iv_team_icon);
        ConversationListActivity list = messages(main);
        awaitRows(list, "钱七 (1)\n在吗");
        friendSends(me, "看到了吗");
        awaitRows(list, "钱七 (2)\n看到了吗");
        settle();
        assertNull(notification());

        Ui.click(list, R.id.iv_back_icon);
        onTop(main);
        String discussion = relay("discussion/create", new JSONObject().put("session", friendSession)
                .put("name", "周末").put("members", new JSONArray().put(me))).getString("id");
        JSONObject answer = relay("send", new JSONObject().put("session", friendSession).put("type", "discussion")
                .put("targetId", discussion).put("objectName", "RC:TxtMsg").put("content", new JSONObject().put("content", "大家好")));
        assertTrue(answer.toString(), answer.has("id"));
        awaitNotification("周末", "钱七:大家好");
        Ui.open(shadowOf(notification().contentIntent).getSavedIntent());
        ConversationActivity chat = Ui.next(main, ConversationActivity.class);
        assertEquals("周末", title(chat));
        assertEquals(View.VISIBLE, chat.findViewById(R.id.iv_page_menu).getVisibility());
        awaitRows(chat, "钱七: 大家好");
    }

    /** A member without an account (placeholder of an add by phone) cannot be written to. */
    @Test
    public void theChatButtonOfAMemberWithoutAccountOnlySaysSo() {
        founderWithFriend(Loopback.newPhone());
        MemberInfoActivity stranger = memberInfo(connectedMain(), "孙一");
        Ui.click(stranger, R.id.bt_infor_send_message);
        assertEquals("该用户未注册", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(stranger).getNextStartedActivity());
        assertFalse(stranger.isFinishing());
    }

    // ---- helpers

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * I register, found a team and add the friend to its default group by his phone (one with no
     * account becomes the placeholder member 孙一); returns my id.
     */
    private static String founderWithFriend(String friendPhone) {
        String phone = Loopback.newPhone();
        String me = Ui.registerAndLogin(phone, PASSWORD, "赵六");
        Loopback.Events events = new Loopback.Events();
        new CreateTeamEngine(app(), EventBus.getDefault()).createTeam("合唱团", "", phone, "", me);
        String teamId = events.next(CreateTeamEvent.CreateTeamAddTeam.class).getTeamId();
        SharedPreferenceUtil.setPref(app(), AppConstant.TEAM_ID, teamId);
        MailActivity mail = Ui.open(new Intent(app(), MailActivity.class));
        ListView list = (ListView) mail.findViewById(R.id.lv_team_list);
        Loopback.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        VGroup group = (VGroup) list.getAdapter().getItem(1);
        AddMemberEngine engine = new AddMemberEngine(mail, EventBus.getDefault());
        engine.addMember(friendPhone, teamId, String.valueOf(group.getGroupId()));
        AddMemberEvent.AddMemberAddEvent added = events.next(AddMemberEvent.AddMemberAddEvent.class);
        assertTrue(added.isSuccess());
        if (added.getUserId() != null) {
            engine.addName(added.getUserId(), "孙一");
            assertTrue(events.next(AddMemberEvent.AddMemberNameEvent.class).isSuccess());
        }
        events.close();
        return me;
    }

    /** The team grid, once its user is connected to the chat, on top of the app's task. */
    private static MainActivity connectedMain() {
        MainActivity main = Ui.open(new Intent(app(), MainActivity.class));
        onTop(main);
        Loopback.await(() -> {
            Object connection = ReflectionHelpers.getField(RongIMClient.getInstance(), "connection");
            return connection != null && ReflectionHelpers.getField(connection, "session") != null;
        });
        return main;
    }

    /** The team's tile in the grid, the member's row in his group, his profile. */
    private static MemberInfoActivity memberInfo(MainActivity main, String name) {
        GridView teams = (GridView) main.findViewById(R.id.gv_main_team_list);
        Loopback.await(() -> teams.getAdapter() != null && teams.getAdapter().getCount() == 1);
        teams.performItemClick(teams.getChildAt(0), 0, 0);
        MailActivity mail = Ui.next(main, MailActivity.class);
        ListView groups = (ListView) mail.findViewById(R.id.lv_team_list);
        Loopback.await(() -> groups.getAdapter() != null
                && ((VGroup) groups.getAdapter().getItem(1)).getMemberList().size() == 2);
        List<VMember> members = ((VGroup) groups.getAdapter().getItem(1)).getMemberList();
        int row = 0;
        while (!members.get(row).getUserName().equals(name)) {
            row++;
        }
        ExpandableView group = (ExpandableView) groups.getChildAt(1);
        group.getContentLayout().getChildAt(row).findViewById(R.id.expandable_list_item_view_root).performClick();
        return Ui.next(mail, MemberInfoActivity.class);
    }

    /** The friend's profile (from the team), its chat button. */
    private static ConversationActivity chatFromMemberInfo(MainActivity main) {
        MemberInfoActivity friend = memberInfo(main, "钱七");
        Ui.click(friend, R.id.bt_infor_send_message);
        ConversationActivity chat = Ui.next(friend, ConversationActivity.class);
        onTop(chat);
        return chat;
    }

    /** The side menu's Messages row, touched as a finger does, opens the conversation list. */
    private static ConversationListActivity messages(MainActivity main) {
        Ui.touch(main.findViewById(R.id.rl_sidebar_msg));
        ConversationListActivity list = Ui.next(main, ConversationListActivity.class);
        onTop(list);
        return list;
    }

    /** The screens of the last user close and he leaves the chat; then this user logs in. */
    private static void switchUser(String phone) {
        Ui.closeAll();
        RongIM.getInstance().logout();
        VBaseApplication.userId = "";
        VBaseApplication.userName = "";
        VBaseApplication.iconName = "";
        Loopback.Events events = new Loopback.Events();
        new LoginEngine(app(), EventBus.getDefault()).login(phone, PASSWORD);
        assertTrue(events.next(LoginEvent.Login.class).isSuccess());
        events.close();
    }

    /** What the device reports as the top of the app's task (Robolectric reports no task unless told). */
    private static void onTop(Activity activity) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = activity.getComponentName();
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
    }

    private static String title(Activity screen) {
        return ((TextView) screen.findViewById(R.id.tv_page_name)).getText().toString();
    }

    /** Types into the conversation's text box and presses send. */
    private static void send(Activity chat, String text) {
        View root = chat.getWindow().getDecorView();
        ((EditText) Ui.find(root, EditText.class)).setText(text);
        Ui.find(root, "发送").performClick();
        Ui.idle();
    }

    /** The texts of each row of the screen's list, a row's texts joined by a line break. */
    private static List<String> rows(Activity screen) {
        ListView list = (ListView) Ui.find(screen.getWindow().getDecorView(), ListView.class);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(texts(list.getAdapter().getView(i, null, list)));
        }
        return rows;
    }

    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        List<String> texts = new ArrayList<>();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String text = texts(((ViewGroup) view).getChildAt(i));
            if (!text.isEmpty()) {
                texts.add(text);
            }
        }
        return String.join("\n", texts);
    }

    private static void awaitRows(Activity screen, String... expected) {
        try {
            Loopback.await(() -> rows(screen).equals(Arrays.asList(expected)));
        } catch (AssertionError timedOut) {
            assertEquals(Arrays.asList(expected), rows(screen));
        }
    }

    /** Lets what a received message sets off run its course (the main looper, the bus's background thread). */
    private static void settle() {
        for (int i = 0; i < 10; i++) {
            Ui.idle();
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static Notification notification() {
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications().isEmpty() ? null : shadowOf(manager).getAllNotifications().get(0);
    }

    private static void awaitNotification(String title, String text) {
        Loopback.await(() -> notification() != null
                && title.equals(String.valueOf(notification().extras.getCharSequence(Notification.EXTRA_TITLE)))
                && text.equals(String.valueOf(notification().extras.getCharSequence(Notification.EXTRA_TEXT))));
    }

    // ---- the friend as a chat client of the relay

    private static String connect(String userId) throws JSONException {
        AtomicReference<JSONObject> answer = new AtomicReference<>();
        new NetImpl().queryRongToken(userId, "", new VolleyResultCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                answer.set(json);
            }

            @Override
            public void onError(VolleyError error) {
                throw new AssertionError(error);
            }
        });
        Loopback.await(() -> answer.get() != null);
        return relay("connect", new JSONObject().put("token", answer.get().getString("ROTOKEN"))).getString("session");
    }

    /** The next chat message the relay hands the friend (the server's notices to him aside). */
    private JSONObject friendReceives() {
        List<JSONObject> got = new ArrayList<>();
        Loopback.await(() -> {
            try {
                JSONArray messages = relay("receive", new JSONObject().put("session", friendSession).put("wait", 0))
                        .getJSONArray("messages");
                for (int i = 0; i < messages.length(); i++) {
                    if (!messages.getJSONObject(i).getString("type").equals("system")) {
                        got.add(messages.getJSONObject(i));
                    }
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            return !got.isEmpty();
        });
        return got.get(0);
    }

    private void friendSends(String to, String text) throws JSONException {
        JSONObject answer = relay("send", new JSONObject().put("session", friendSession).put("type", "private")
                .put("targetId", to).put("objectName", "RC:TxtMsg").put("content", new JSONObject().put("content", text)));
        assertTrue(answer.toString(), answer.has("id"));
    }

    private static JSONObject relay(String action, JSONObject request) throws JSONException {
        return Loopback.server().relay(action, request);
    }
}
