package com.galvivel.galvivel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.android.volley.VolleyError;
import com.galvivel.galvivel.api.database.DatabaseManager;
import com.galvivel.galvivel.api.net.NetImpl;
import com.galvivel.galvivel.api.net.VolleyResultCallback;
import com.galvivel.galvivel.engine.mail.AddMemberEngine;
import com.galvivel.galvivel.engine.mail.MailEngine;
import com.galvivel.galvivel.engine.mail.events.AddMemberEvent;
import com.galvivel.galvivel.engine.mail.events.MailEvent;
import com.galvivel.galvivel.engine.main.CreateTeamEngine;
import com.galvivel.galvivel.engine.main.events.CreateTeamEvent;
import com.galvivel.galvivel.model.mail.VGroup;
import com.galvivel.galvivel.model.mail.VMember;
import com.galvivel.galvivel.user_interface.module.mail.ui.EditDiscussionNameActivity;
import com.galvivel.galvivel.user_interface.module.mail.ui.MailActivity;
import com.galvivel.galvivel.user_interface.module.main.MainActivity;
import com.galvivel.galvivel.user_interface.module.sidebar.ui.conversation.ConversationActivity;
import com.galvivel.galvivel.user_interface.module.sidebar.ui.conversation.ConversationListActivity;
import com.galvivel.galvivel.user_interface.module.sidebar.ui.conversation.ConversationManageActivity;
import com.galvivel.galvivel.user_interface.module.sidebar.ui.conversation.ConversationSetActivity;
import com.galvivel.galvivel.user_interface.module.sidebar.ui.conversation.SetDiscussionNameActivity;
import com.galvivel.galvivel.user_interface.widgets.expand.ExpandableView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import de.greenrobot.event.EventBus;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

/** Generation A's discussions through the IM stand-in: made from ticked members, and their settings (issue 6). */
@RunWith(RobolectricTestRunner.class)
public class DiscussionTest {
    private static final String PASSWORD = "secret1";
    /** name → user id of everyone registered here. */
    private final Map<String, String> ids = new HashMap<>();
    /** name → the chat session of a friend who is a test client of the relay. */
    private final Map<String, String> sessions = new HashMap<>();
    private String teamId;

    @After
    public void tearDown() throws JSONException {
        Ui.closeAll();
        RongIM.getInstance().logout();
        for (String session : sessions.values()) {
            relay("disconnect", json("session", session));
        }
    }

    @Test
    public void tickedMembersBecomeADiscussionThatOpensAndCarriesEveryonesMessages() throws JSONException {
        team("钱七", "孙八", "李四");
        connect("钱七", "孙八");
        ConversationActivity chat = discussion(addressBook(connectedMain(), 4), "周末爬山", 1, 2);
        assertEquals("周末爬山", text(chat, R.id.tv_page_name));
        String id = id(chat);
        JSONObject discussion = relay("discussion/get", json("session", sessions.get("钱七"), "id", id));
        assertEquals("周末爬山", discussion.getString("name"));
        assertEquals(ids.get("赵六"), discussion.getString("creatorId"));
        assertEquals(List.of(ids.get("赵六"), ids.get("钱七"), ids.get("孙八")), list(discussion.getJSONArray("members")));
        JSONObject saved = ownedChatGroup(ids.get("赵六"), id);
        assertEquals("周末爬山", saved.getString("GROUPNAME"));
        assertEquals(teamId, saved.getString("TEAMID"));

        send(chat, "大家好");
        for (String friend : List.of("钱七", "孙八")) {
            JSONObject got = receives(friend);
            assertEquals("discussion", got.getString("type"));
            assertEquals(id, got.getString("targetId"));
            assertEquals(ids.get("赵六"), got.getString("senderId"));
            assertEquals("大家好", got.getJSONObject("content").getString("content"));
        }
        sends("孙八", id, "收到");
        awaitRows(chat, "赵六: 大家好", "孙八: 收到");

        ConversationSetActivity settings = settings(chat);
        awaitCells(settings, "赵六", "钱七", "孙八", "+", "−");
        assertEquals("解散讨论组", text(settings, R.id.tv_conversation_exit));
    }

    @Test
    public void theCreatorChangesMembersNameSwitchesAndHistoryAndDissolvesIt() throws JSONException {
        team("钱七", "孙八");
        connect("钱七", "孙八");
        ConversationActivity chat = discussion(addressBook(connectedMain(), 3), "周末爬山", 1);
        String id = id(chat);
        send(chat, "大家好");
        ConversationSetActivity settings = settings(chat);
        awaitCells(settings, "赵六", "钱七", "+", "−");

        ConversationManageActivity add = manage(settings, "+");
        assertEquals(List.of("赵六", "钱七", "孙八"), names(add));
        tickAndConfirm(add, "孙八");
        back(add, settings);
        awaitCells(settings, "赵六", "钱七", "孙八", "+", "−");
        assertEquals(List.of(ids.get("赵六"), ids.get("钱七"), ids.get("孙八")), members("孙八", id));

        ConversationManageActivity remove = manage(settings, "−");
        assertEquals(List.of("赵六", "钱七", "孙八"), names(remove));
        tickAndConfirm(remove, "钱七");
        back(remove, settings);
        awaitCells(settings, "赵六", "孙八", "+", "−");
        assertEquals(List.of(ids.get("赵六"), ids.get("孙八")), members("孙八", id));
        assertEquals("not_in_discussion", relay("discussion/get",
                json("session", sessions.get("钱七"), "id", id)).getString("error"));

        Ui.click(settings, R.id.ll_conversation_member_name);
        SetDiscussionNameActivity rename = Ui.next(settings, SetDiscussionNameActivity.class);
        ((EditText) rename.findViewById(R.id.et_conversation_set)).setText(" 周日爬山 ");
        Ui.click(rename, R.id.tv_conversation_commit);
        Loopback.await(rename::isFinishing);
        shadowOf(settings).receiveResult(new Intent(settings, SetDiscussionNameActivity.class),
                shadowOf(rename).getResultCode(), shadowOf(rename).getResultIntent());
        assertEquals("周日爬山", text(settings, R.id.tv_conversation_member_name));
        assertEquals("周日爬山", relay("discussion/get", json("session", sessions.get("孙八"), "id", id))
                .getString("name"));
        assertEquals("周日爬山", ownedChatGroup(ids.get("赵六"), id).getString("GROUPNAME"));

        View notify = settings.findViewById(R.id.switch_conversation_notify);
        View top = settings.findViewById(R.id.switch_conversation_totop);
        assertTrue(isOn(notify));
        assertFalse(isOn(top));
        notify.performClick();
        top.performClick();
        Ui.click(settings, R.id.iv_back_icon);
        shadowOf(chat).receiveResult(new Intent(chat, ConversationSetActivity.class),
                shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        back(settings, chat);
        assertEquals("周日爬山", text(chat, R.id.tv_page_name));
        settings = settings(chat);
        awaitCells(settings, "赵六", "孙八", "+", "−");
        assertFalse(isOn(settings.findViewById(R.id.switch_conversation_notify)));
        assertTrue(isOn(settings.findViewById(R.id.switch_conversation_totop)));

        awaitRows(chat, "赵六: 大家好");
        Ui.click(settings, R.id.tv_conversation_clear);
        assertEquals("清空成功", ShadowToast.getTextOfLatestToast());
        awaitRows(chat);

        Ui.click(settings, R.id.tv_conversation_exit);
        Loopback.await(() -> relay("discussion/get", json("session", sessions.get("孙八"), "id", id))
                .has("error"));
        assertEquals(List.of(ids.get("赵六")),
                list(relay("discussion/get", json("session", mySession(), "id", id)).getJSONArray("members")));
    }

    /**
     * Who is the creator: the settings of a discussion a friend made show a member neither the add
     * and remove cells nor the rename, and their exit only quits him; the creator on a phone that
     * lost its record of his discussion learns it from the server (getChatGroupOwner.do).
     */
    @Test
    public void aMemberOnlyQuitsAndTheServerTellsTheCreatorWhoseRecordIsGone() throws JSONException {
        team("钱七");
        connect("钱七");
        String friends = relay("discussion/create", json("session", sessions.get("钱七"), "name", "读书会",
                "members", new JSONArray().put(ids.get("赵六")))).getString("id");
        AtomicReference<JSONObject> saved = new AtomicReference<>();
        new NetImpl().createChatGroup(ids.get("钱七"), friends, "读书会", teamId, callback(saved));
        Loopback.await(() -> saved.get() != null);
        MainActivity main = connectedMain();
        sends("钱七", friends, "今晚读哪本");

        Ui.click(main, R.id.iv_team_icon);
        Ui.touch(main.findViewById(R.id.rl_sidebar_msg));
        ConversationListActivity list = Ui.next(main, ConversationListActivity.class);
        ListView conversations = (ListView) Ui.find(list.getWindow().getDecorView(), ListView.class);
        Loopback.await(() -> {
            Ui.idle();
            return conversations.getChildCount() == 1 && Ui.find(conversations.getChildAt(0), "读书会 (1)") != null;
        });
        conversations.performItemClick(null, 0, 0);
        ConversationActivity chat = Ui.next(list, ConversationActivity.class);
        assertEquals("读书会", text(chat, R.id.tv_page_name));
        ConversationSetActivity settings = settings(chat);
        awaitCells(settings, "钱七", "赵六");
        GridView grid = (GridView) settings.findViewById(R.id.gv_member_list);
        for (int i = 0; i < 2; i++) {
            grid.performItemClick(grid.getChildAt(i), i, i);
        }
        Ui.click(settings, R.id.ll_conversation_member_name);
        settle();
        assertEquals(List.of("钱七", "赵六"), cells(settings));
        assertNull(shadowOf(settings).getNextStartedActivity());
        assertEquals("退出讨论组", text(settings, R.id.tv_conversation_exit));
        Ui.click(settings, R.id.tv_conversation_exit);
        Ui.next(settings, ConversationListActivity.class);
        assertTrue(settings.isFinishing());
        assertEquals(List.of(ids.get("钱七")), members("钱七", friends));

        ConversationActivity mine = discussion(addressBook(main, 2), "周末爬山", 1);
        DatabaseManager.getInstance(RuntimeEnvironment.getApplication()).deleteDiscussion(id(mine));
        settings = settings(mine);
        awaitCells(settings, "赵六", "钱七", "+", "−");
        assertEquals("解散讨论组", text(settings, R.id.tv_conversation_exit));
    }

    /** A discussion needs a ticked member and a name. */
    @Test
    public void noDiscussionWithoutATickedMemberOrAName() {
        team("钱七");
        MailActivity mail = addressBook(connectedMain(), 2);
        Ui.click(mail, R.id.iv_mail_group_chat);
        assertEquals("请至少选择一人", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(mail).getNextStartedActivity());

        tick(mail, 1);
        Ui.click(mail, R.id.iv_mail_group_chat);
        EditDiscussionNameActivity name = Ui.next(mail, EditDiscussionNameActivity.class);
        ((EditText) name.findViewById(R.id.et_discuss_edit_data)).setText("  ");
        Ui.click(name, R.id.tv_discuss_edit_submit);
        assertEquals("输入框不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(name.isFinishing());
    }

    // ---- helpers

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The friends register, then I (赵六) register, found the team 合唱团 and add them to its
     * default group; I stay logged in.
     */
    private void team(String... friends) {
        List<String> phones = new ArrayList<>();
        for (String friend : friends) {
            String phone = Loopback.newPhone();
            ids.put(friend, Ui.registerAndLogin(phone, PASSWORD, friend));
            phones.add(phone);
        }
        String phone = Loopback.newPhone();
        ids.put("赵六", Ui.registerAndLogin(phone, PASSWORD, "赵六"));
        Loopback.Events events = new Loopback.Events();
        try {
            new CreateTeamEngine(app(), EventBus.getDefault()).createTeam("合唱团", "", phone, "", ids.get("赵六"));
            teamId = events.next(CreateTeamEvent.CreateTeamAddTeam.class).getTeamId();
            new MailEngine(app(), EventBus.getDefault()).getGroupList(Integer.parseInt(teamId));
            VGroup group = events.next(MailEvent.MailQueryGroupEvent.class).getGroupList().get(0);
            AddMemberEngine engine = new AddMemberEngine(app(), EventBus.getDefault());
            for (String friendPhone : phones) {
                engine.addMember(friendPhone, teamId, String.valueOf(group.getGroupId()));
                assertEquals("1", events.next(AddMemberEvent.AddMemberAddEvent.class).getToastStr());
            }
        } finally {
            events.close();
        }
    }

    /** The team grid, once its user is connected to the chat, on top of the app's task. */
    private static MainActivity connectedMain() {
        MainActivity main = Ui.open(new Intent(app(), MainActivity.class));
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = main.getComponentName();
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        Loopback.await(() -> mySession() != null);
        return main;
    }

    /** The app's own chat session. */
    private static String mySession() {
        Object connection = ReflectionHelpers.getField(RongIMClient.getInstance(), "connection");
        return connection == null ? null : ReflectionHelpers.getField(connection, "session");
    }

    /** The team's tile tapped: the address book, once it shows this many members. */
    private static MailActivity addressBook(MainActivity main, int members) {
        GridView teams = (GridView) main.findViewById(R.id.gv_main_team_list);
        Loopback.await(() -> teams.getAdapter() != null && teams.getAdapter().getCount() == 1 && teams.getChildCount() == 1);
        teams.performItemClick(teams.getChildAt(0), 0, 0);
        MailActivity mail = Ui.next(main, MailActivity.class);
        ListView list = (ListView) mail.findViewById(R.id.lv_team_list);
        Loopback.await(() -> {
            List<VMember> shown = mail.groupList.isEmpty() ? null : mail.groupList.get(0).getMemberList();
            return shown != null && shown.size() == members && Ui.find(list, ExpandableView.class) != null;
        });
        Ui.idle();
        return mail;
    }

    /** A long press on the member's row in the first group. */
    private static void tick(MailActivity mail, int row) {
        ExpandableView group = (ExpandableView) Ui.find(mail.findViewById(R.id.lv_team_list), ExpandableView.class);
        assertTrue(group.getContentLayout().getChildAt(row).findViewById(R.id.expandable_list_item_view_root).performLongClick());
        Ui.idle();
    }

    /** Ticks these rows of the address book, taps group chat and names the discussion: it opens. */
    private static ConversationActivity discussion(MailActivity mail, String title, int... rows) {
        for (int row : rows) {
            tick(mail, row);
        }
        Ui.click(mail, R.id.iv_mail_group_chat);
        EditDiscussionNameActivity name = Ui.next(mail, EditDiscussionNameActivity.class);
        ((EditText) name.findViewById(R.id.et_discuss_edit_data)).setText(title);
        Ui.click(name, R.id.tv_discuss_edit_submit);
        shadowOf(mail).receiveResult(new Intent(mail, EditDiscussionNameActivity.class),
                shadowOf(name).getResultCode(), shadowOf(name).getResultIntent());
        return Ui.next(mail, ConversationActivity.class);
    }

    private static String id(ConversationActivity chat) {
        return chat.getIntent().getData().getQueryParameter("targetId");
    }

    /** The conversation's menu button: the discussion's settings. */
    private static ConversationSetActivity settings(ConversationActivity chat) {
        Ui.click(chat, R.id.iv_page_menu);
        return Ui.next(chat, ConversationSetActivity.class);
    }

    /** The cells of the members grid as shown: a member's name, or + and − (with any text they show). */
    private static List<String> cells(ConversationSetActivity settings) {
        GridView grid = (GridView) settings.findViewById(R.id.gv_member_list);
        List<String> cells = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            ImageView logo = (ImageView) grid.getChildAt(i).findViewById(R.id.iv_discussion_grid_logo);
            int picture = logo.getDrawable() == null ? 0 : shadowOf(logo.getDrawable()).getCreatedFromResId();
            String name = text(grid.getChildAt(i), R.id.tv_discussion_grid_name);
            cells.add(picture == R.drawable.btn_discussion_add ? "+" + name
                    : picture == R.drawable.btn_discussion_sub ? "−" + name : name);
        }
        return cells;
    }

    private static void awaitCells(ConversationSetActivity settings, String... expected) {
        awaitShown(() -> cells(settings), expected);
    }

    /** Waits until the screen shows these texts (the main looper running, with its frames). */
    private static void awaitShown(Supplier<List<String>> shown, String... expected) {
        try {
            Loopback.await(() -> {
                Ui.idle();
                return shown.get().equals(Arrays.asList(expected));
            });
        } catch (AssertionError timedOut) {
            assertEquals(Arrays.asList(expected), shown.get());
        }
    }

    /** Taps the grid's cell that shows + or −: the manage screen, once it lists the members. */
    private static ConversationManageActivity manage(ConversationSetActivity settings, String cell) {
        GridView grid = (GridView) settings.findViewById(R.id.gv_member_list);
        int position = cells(settings).indexOf(cell);
        grid.performItemClick(grid.getChildAt(position), position, position);
        ConversationManageActivity manage = Ui.next(settings, ConversationManageActivity.class);
        assertEquals(cell.equals("+"), manage.getIntent().getBooleanExtra("isAdd", false));
        ListView list = (ListView) manage.findViewById(R.id.lv_conversation_manage);
        Loopback.await(() -> {
            Ui.idle();
            return manage.findViewById(R.id.tv_page_progress).getVisibility() != View.VISIBLE
                    && list.getChildCount() == 3 && list.getAdapter().getCount() == 3;
        });
        return manage;
    }

    private static List<String> names(ConversationManageActivity manage) {
        ListView list = (ListView) manage.findViewById(R.id.lv_conversation_manage);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(text(list.getChildAt(i), R.id.tv_manage_member_name));
        }
        return names;
    }

    /** Taps the member's row, which ticks him, and the confirm button: the screen closes once done. */
    private static void tickAndConfirm(ConversationManageActivity manage, String name) {
        ListView list = (ListView) manage.findViewById(R.id.lv_conversation_manage);
        int row = names(manage).indexOf(name);
        list.performItemClick(list.getChildAt(row), row, row);
        Ui.idle();
        assertTrue(((CheckBox) list.getChildAt(row).findViewById(R.id.cbx_manage_member)).isChecked());
        Ui.click(manage, R.id.iv_page_menu);
        Loopback.await(manage::isFinishing);
    }

    /** A screen that finished itself goes, as on a device, and the one under it comes back. */
    private static void back(Activity gone, Activity under) {
        assertTrue(gone.isFinishing());
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(gone);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(under);
        Ui.idle();
    }

    private static boolean isOn(View slideSwitch) {
        return ReflectionHelpers.getField(slideSwitch, "isOpen");
    }

    private static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Types into the conversation's text box and presses send. */
    private static void send(Activity chat, String text) {
        View root = chat.getWindow().getDecorView();
        ((EditText) Ui.find(root, EditText.class)).setText(text);
        Ui.find(root, "发送").performClick();
        Ui.idle();
    }

    /** The texts of the conversation's message rows. */
    private static List<String> rows(Activity chat) {
        ListView list = (ListView) Ui.find(chat.getWindow().getDecorView(), ListView.class);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(((TextView) ((ViewGroup) list.getAdapter().getView(i, null, list)).getChildAt(0)).getText().toString());
        }
        return rows;
    }

    private static void awaitRows(Activity chat, String... expected) {
        awaitShown(() -> rows(chat), expected);
    }

    /** Lets what the server's and the relay's answers set off run its course. */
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

    // ---- the server's and the relay's side

    private static VolleyResultCallback callback(AtomicReference<JSONObject> answer) {
        return new VolleyResultCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                answer.set(json);
            }

            @Override
            public void onError(VolleyError error) {
                throw new AssertionError(error);
            }
        };
    }

    /** The discussion as the server keeps it among those the owner made (getChatGroupOwner.do). */
    private static JSONObject ownedChatGroup(String ownerId, String id) throws JSONException {
        AtomicReference<JSONObject> answer = new AtomicReference<>();
        new NetImpl().queryChatGroup(ownerId, callback(answer));
        Loopback.await(() -> answer.get() != null);
        JSONArray owned = answer.get().getJSONArray("INFOLIST");
        for (int i = 0; i < owned.length(); i++) {
            if (owned.getJSONObject(i).getString("CHATGROUPID").equals(id)) {
                return owned.getJSONObject(i);
            }
        }
        throw new AssertionError("no chat group " + id + " of " + ownerId + " in " + answer.get());
    }

    /** The friends become chat clients of the relay, with the tokens getRongYunToken.do gives them. */
    private void connect(String... friends) throws JSONException {
        for (String friend : friends) {
            AtomicReference<JSONObject> answer = new AtomicReference<>();
            new NetImpl().queryRongToken(ids.get(friend), "", callback(answer));
            Loopback.await(() -> answer.get() != null);
            sessions.put(friend, relay("connect", json("token", answer.get().getString("ROTOKEN")))
                    .getString("session"));
        }
    }

    /** The next chat message the relay hands the friend (the server's notices to him aside). */
    private JSONObject receives(String friend) {
        List<JSONObject> got = new ArrayList<>();
        Loopback.await(() -> {
            JSONArray messages = relay("receive", json("session", sessions.get(friend), "wait", 0)).optJSONArray("messages");
            for (int i = 0; i < messages.length(); i++) {
                if (!messages.optJSONObject(i).optString("type").equals("system")) {
                    got.add(messages.optJSONObject(i));
                }
            }
            return !got.isEmpty();
        });
        return got.get(0);
    }

    private void sends(String friend, String discussionId, String text) throws JSONException {
        JSONObject answer = relay("send", json("session", sessions.get(friend), "type", "discussion", "targetId", discussionId,
                "objectName", "RC:TxtMsg", "content", json("content", text)));
        assertTrue(answer.toString(), answer.has("id"));
    }

    /** The discussion's members, as the relay tells this friend. */
    private List<String> members(String friend, String id) throws JSONException {
        return list(relay("discussion/get", json("session", sessions.get(friend), "id", id)).getJSONArray("members"));
    }

    private static List<String> list(JSONArray array) throws JSONException {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getString(i));
        }
        return list;
    }

    private static JSONObject json(Object... keysAndValues) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                json.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    private static JSONObject relay(String action, JSONObject request) {
        try {
            return Loopback.server().relay(action, request);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
