/*
 * Robolectric tests of group discussions. Each test builds a team of registered friends, connects
 * some friends to a relay as chat clients, and has the logged-in user 赵六 create discussions by
 * ticking address-book rows. It then checks the relay's record, the server's chat-group record,
 * the messages and the settings screen. team() and connect() fill the ids and sessions maps and
 * teamId, and the assertions read them, so a test calls team() before connect(). The helpers poll
 * with Loopback.await and idle the main looper until a screen shows the expected texts. tearDown
 * disconnects every relay client the test opened.
 */
package com.galvivel.galvivel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.galvivel.galvivel.api.database.DatabaseManager;
import com.galvivel.galvivel.api.net.NetImpl;
import com.galvivel.galvivel.model.mail.VMember;
import com.galvivel.galvivel.user_interface.VBaseApplication;
import com.galvivel.galvivel.user_interface.module.mail.ui.EditDiscussionNameActivity;
import com.galvivel.galvivel.user_interface.module.mail.ui.MailActivity;
import com.galvivel.galvivel.user_interface.module.main.MainActivity;
import com.galvivel.galvivel.user_interface.module.sidebar.adapter.ConversationManageAdapter;
import com.galvivel.galvivel.user_interface.module.sidebar.ui.conversation.ConversationActivity;
import com.galvivel.galvivel.user_interface.module.sidebar.ui.conversation.ConversationListActivity;
import com.galvivel.galvivel.user_interface.module.sidebar.ui.conversation.ConversationManageActivity;
import com.galvivel.galvivel.user_interface.module.sidebar.ui.conversation.ConversationSetActivity;
import com.galvivel.galvivel.user_interface.module.sidebar.ui.conversation.SetDiscussionNameActivity;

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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

/** Generation A's discussions through the IM stand-in: made from ticked members, and their settings. */
@RunWith(RobolectricTestRunner.class)
public class DiscussionTest {
    /** name → user id of everyone registered here. */
    private final Map<String, String> ids = new HashMap<>();
    /** name → the chat session of a friend who is a test client of the relay. */
    private final Map<String, String> sessions = new HashMap<>();
    /**
     * Set by team() and compared with the TEAMID the server stores for a discussion.
     */
    private String teamId;

    @After
    public void tearDown() {
        Ui.closeAllAndLogOutOfChat();
        // JUnit makes a new instance per test, so sessions holds only the clients this test
        // connected.
        for (String session : sessions.values()) {
            Ui.disconnectRelayClient(session);
        }
    }

    @Test
    public void tickedMembersBecomeADiscussionThatOpensAndCarriesEveryonesMessages() throws JSONException {
        team("钱七", "孙八", "李四");
        connect("钱七", "孙八");
        // Ticks address-book rows 1 and 2 (钱七 and 孙八) and names the discussion, which opens as a
        // conversation.
        ConversationActivity chat = discussion(Ui.addressBook(Ui.connectedMainOnTop(), 4), "周末爬山", 1, 2);
        assertEquals("周末爬山", Ui.text(chat, R.id.tv_page_name));
        String id = id(chat);
        // Reads the discussion as 钱七, which works only because he is a member.
        JSONObject discussion = Ui.relay("discussion/get", Ui.json("session", sessions.get("钱七"), "id", id));
        assertEquals("周末爬山", discussion.getString("name"));
        assertEquals(ids.get("赵六"), discussion.getString("creatorId"));
        // The creator is listed first, then the ticked members in order.
        assertEquals(List.of(ids.get("赵六"), ids.get("钱七"), ids.get("孙八")), list(discussion.getJSONArray("members")));
        JSONObject saved = ownedChatGroup(ids.get("赵六"), id);
        assertEquals("周末爬山", saved.getString("GROUPNAME"));
        assertEquals(teamId, saved.getString("TEAMID"));

        Ui.send(chat, "大家好");
        // Each connected friend receives the text as a discussion message addressed to the new id
        // and sent by 赵六.
        for (String friend : List.of("钱七", "孙八")) {
            JSONObject got = Ui.relayClientReceives(sessions.get(friend));
            assertEquals("discussion", got.getString("type"));
            assertEquals(id, got.getString("targetId"));
            assertEquals(ids.get("赵六"), got.getString("senderId"));
            assertEquals("大家好", got.getJSONObject("content").getString("content"));
        }
        sends("孙八", id, "收到");
        // A friend's reply appears after the creator's own message.
        awaitRows(chat, "赵六: 大家好", "孙八: 收到");

        ConversationSetActivity settings = settings(chat);
        // The creator's grid ends with the + and − cells, and the exit button offers to dissolve
        // the discussion.
        awaitCells(settings, "赵六", "钱七", "孙八", "+", "−");
        assertEquals("解散讨论组", Ui.text(settings, R.id.tv_conversation_exit));
    }

    @Test
    public void theCreatorChangesMembersNameSwitchesAndHistoryAndDissolvesIt() throws JSONException {
        team("钱七", "孙八");
        connect("钱七", "孙八");
        // Only 钱七 is ticked, so 孙八 is on the team but not yet in the discussion.
        ConversationActivity chat = discussion(Ui.addressBook(Ui.connectedMainOnTop(), 3), "周末爬山", 1);
        String id = id(chat);
        Ui.send(chat, "大家好");
        ConversationSetActivity settings = settings(chat);
        awaitCells(settings, "赵六", "钱七", "+", "−");

        ConversationManageActivity add = manage(settings, "+");
        // The add screen lists all three team members.
        assertEquals(List.of("赵六", "钱七", "孙八"), names(add));
        tickAndConfirm(add, "孙八");
        back(add, settings);
        awaitCells(settings, "赵六", "钱七", "孙八", "+", "−");
        // The relay then lists 孙八 as a member, read through his own session.
        assertEquals(List.of(ids.get("赵六"), ids.get("钱七"), ids.get("孙八")), members("孙八", id));

        ConversationManageActivity remove = manage(settings, "−");
        assertEquals(List.of("赵六", "钱七", "孙八"), names(remove));
        tickAndConfirm(remove, "钱七");
        back(remove, settings);
        awaitCells(settings, "赵六", "孙八", "+", "−");
        assertEquals(List.of(ids.get("赵六"), ids.get("孙八")), members("孙八", id));
        // After removal, the relay refuses 钱七 any access to the discussion.
        assertEquals("not_in_discussion", Ui.relay("discussion/get",
                Ui.json("session", sessions.get("钱七"), "id", id)).getString("error"));

        Ui.click(settings, R.id.ll_conversation_member_name);
        SetDiscussionNameActivity rename = Ui.next(settings, SetDiscussionNameActivity.class);
        // The name is typed with surrounding spaces and is stored and shown trimmed.
        Ui.type(rename, R.id.et_conversation_set, " 周日爬山 ");
        Ui.click(rename, R.id.tv_conversation_commit);
        Loopback.await(rename::isFinishing);
        Ui.deliverResult(rename, settings);
        assertEquals("周日爬山", Ui.text(settings, R.id.tv_conversation_member_name));
        assertEquals("周日爬山", Ui.relay("discussion/get", Ui.json("session", sessions.get("孙八"), "id", id))
                .getString("name"));
        assertEquals("周日爬山", ownedChatGroup(ids.get("赵六"), id).getString("GROUPNAME"));

        View notify = settings.findViewById(R.id.switch_conversation_notify);
        View top = settings.findViewById(R.id.switch_conversation_totop);
        // Notifications start on and pin-to-top starts off.
        assertTrue(isOn(notify));
        assertFalse(isOn(top));
        notify.performClick();
        top.performClick();
        Ui.click(settings, R.id.iv_back_icon);
        Ui.deliverResult(settings, chat);
        // The settings screen is closed and the chat resumed, so the chat can pick up the new
        // title.
        back(settings, chat);
        assertEquals("周日爬山", Ui.text(chat, R.id.tv_page_name));
        settings = settings(chat);
        awaitCells(settings, "赵六", "孙八", "+", "−");
        assertFalse(isOn(settings.findViewById(R.id.switch_conversation_notify)));
        // Reopened settings show both switches flipped, so the choices outlast the settings
        // screen.
        assertTrue(isOn(settings.findViewById(R.id.switch_conversation_totop)));

        awaitRows(chat, "赵六: 大家好");
        Ui.click(settings, R.id.tv_conversation_clear);
        assertEquals("清空成功", ShadowToast.getTextOfLatestToast());
        // Clearing history empties the conversation's rows.
        awaitRows(chat);

        Ui.click(settings, R.id.tv_conversation_exit);
        // Dissolving removes the other members, so 孙八's read turns into an error.
        Loopback.await(() -> Ui.relay("discussion/get", Ui.json("session", sessions.get("孙八"), "id", id))
                .has("error"));
        // The creator's own read still works but lists only himself.
        assertEquals(List.of(ids.get("赵六")),
                list(Ui.relay("discussion/get", Ui.json("session", Ui.chatSession(), "id", id)).getJSONArray("members")));
        Ui.next(settings, ConversationListActivity.class);
        assertTrue(settings.isFinishing());
        // The server's record of the discussion goes away after the dissolve, so the test waits
        // for it.
        Loopback.await(() -> ownedChatGroup(ids.get("赵六"), id) == null);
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
        // 钱七 creates the discussion on the relay with 赵六 as member. The next call records 钱七 as
        // its owner on the server.
        String friends = Ui.relay("discussion/create", Ui.json("session", sessions.get("钱七"), "name", "读书会",
                "members", new JSONArray().put(ids.get("赵六")))).getString("id");
        AtomicReference<JSONObject> saved = new AtomicReference<>();
        new NetImpl().createChatGroup(ids.get("钱七"), friends, "读书会", teamId, Ui.callback(saved));
        Loopback.await(() -> saved.get() != null);
        MainActivity main = Ui.connectedMainOnTop();
        // The friend's message makes the discussion appear in 赵六's conversation list.
        sends("钱七", friends, "今晚读哪本");

        Ui.click(main, R.id.iv_team_icon);
        Ui.touch(main.findViewById(R.id.rl_sidebar_msg));
        ConversationListActivity list = Ui.next(main, ConversationListActivity.class);
        ListView conversations = (ListView) Ui.find(list.getWindow().getDecorView(), ListView.class);
        Loopback.await(() -> {
            Ui.idle();
            // Waits until the list has exactly one row and that row shows the text 读书会 (1).
            return conversations.getChildCount() == 1 && Ui.find(conversations.getChildAt(0), "读书会 (1)") != null;
        });
        conversations.performItemClick(null, 0, 0);
        ConversationActivity chat = Ui.next(list, ConversationActivity.class);
        assertEquals("读书会", Ui.text(chat, R.id.tv_page_name));
        ConversationSetActivity settings = settings(chat);
        awaitCells(settings, "钱七", "赵六");
        GridView grid = (GridView) settings.findViewById(R.id.gv_member_list);
        // Taps both member cells. The assertion below shows that no screen was started by them or
        // by the name row.
        for (int i = 0; i < 2; i++) {
            grid.performItemClick(grid.getChildAt(i), i, i);
        }
        Ui.click(settings, R.id.ll_conversation_member_name);
        Ui.settle();
        // A non-creator gets no + or − cells, only the members.
        assertEquals(List.of("钱七", "赵六"), cells(settings));
        assertNull(shadowOf(settings).getNextStartedActivity());
        assertEquals("退出讨论组", Ui.text(settings, R.id.tv_conversation_exit));
        Ui.click(settings, R.id.tv_conversation_exit);
        Ui.next(settings, ConversationListActivity.class);
        assertTrue(settings.isFinishing());
        // Quitting removes only 赵六, and the discussion remains with 钱七.
        assertEquals(List.of(ids.get("钱七")), members("钱七", friends));

        ConversationActivity mine = discussion(Ui.addressBook(main, 2), "周末爬山", 1);
        // Deletes the local record of 赵六's own discussion before opening its settings.
        DatabaseManager.getInstance(RuntimeEnvironment.getApplication()).deleteDiscussion(id(mine));
        settings = settings(mine);
        awaitCells(settings, "赵六", "钱七", "+", "−");
        // The creator's controls still appear after the local record is gone.
        assertEquals("解散讨论组", Ui.text(settings, R.id.tv_conversation_exit));
    }

    /** A discussion needs a ticked member and a name. */
    @Test
    public void noDiscussionWithoutATickedMemberOrAName() {
        team("钱七");
        MailActivity mail = Ui.addressBook(Ui.connectedMainOnTop(), 2);
        Ui.click(mail, R.id.iv_mail_group_chat);
        // With nothing ticked, group chat shows a toast and starts no screen.
        assertEquals("请至少选择一人", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(mail).getNextStartedActivity());

        Ui.tick(Ui.firstGroup(mail), 1);
        Ui.click(mail, R.id.iv_mail_group_chat);
        EditDiscussionNameActivity name = Ui.next(mail, EditDiscussionNameActivity.class);
        // A name of only spaces counts as empty, and the name screen stays open.
        Ui.type(name, R.id.et_discuss_edit_data, "  ");
        Ui.click(name, R.id.tv_discuss_edit_submit);
        assertEquals("输入框不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(name.isFinishing());
    }

    /** A ticked member's row, shown again for the next member (as the list reuses it when scrolled), keeps his tick. */
    @Test
    public void aManageRowShownAgainForAnotherMemberLeavesTheFirstTicked() {
        boolean[] ticks = {true, false};
        // The callback writes into the same ticks array the adapter reads, so the array shows
        // every tick change the adapter reports.
        ConversationManageAdapter adapter = new ConversationManageAdapter(RuntimeEnvironment.getApplication(),
                List.of(new VMember("", "钱七", 2), new VMember("", "孙八", 3)), ticks,
                (index, checked) -> ticks[index] = checked);
        ListView list = new ListView(RuntimeEnvironment.getApplication());
        View row = adapter.getView(0, null, list);
        // Rebinds row 0's view to member 1, who is unticked. If that uncheck were reported for
        // index 0, ticks[0] would turn false.
        adapter.getView(1, row, list);
        assertTrue(ticks[0]);
        assertFalse(ticks[1]);
    }

    // ---- helpers

    /**
     * The friends register, then I (赵六) register, found the team 合唱团 and add them to its
     * default group; I stay logged in.
     */
    private void team(String... friends) {
        List<String> phones = new ArrayList<>();
        for (String friend : friends) {
            String phone = Loopback.newPhone();
            // Each friend registers and logs in in turn, before the founder.
            ids.put(friend, Ui.registerAndLogin(phone, Ui.PASSWORD, friend));
            phones.add(phone);
        }
        // The founder registers last, so 赵六 is the user left logged in.
        teamId = Ui.founder(Loopback.newPhone(), "赵六", "合唱团");
        // Reads 赵六's id from the app only after his login.
        ids.put("赵六", VBaseApplication.getUserId_2());
        // Adds the friends by phone to the team's default group.
        Ui.addRegisteredMembers(teamId, phones.toArray(new String[0]));
    }

    /** Ticks these rows of the address book, taps group chat and names the discussion: it opens. */
    private static ConversationActivity discussion(MailActivity mail, String title, int... rows) {
        for (int row : rows) {
            // Rows are positions in the address book's first group.
            Ui.tick(Ui.firstGroup(mail), row);
        }
        return Ui.startDiscussion(mail, title);
    }

    private static String id(ConversationActivity chat) {
        // The discussion id is the targetId query parameter of the conversation's intent data.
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
            // Cells are told apart by the resource their logo was created from. A cell with no
            // drawable counts as 0 and reads as a member.
            int picture = logo.getDrawable() == null ? 0 : shadowOf(logo.getDrawable()).getCreatedFromResId();
            String name = Ui.text(grid.getChildAt(i), R.id.tv_discussion_grid_name);
            // The + and − cells take the text they show appended, so they read as plain "+" and
            // "−" when they show none.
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
        Ui.awaitShown(Arrays.asList(expected), () -> {
            // Each poll runs the main looper first, so the supplier reads freshly laid-out views.
            Ui.idle();
            return shown.get();
        });
    }

    /** Taps the grid's cell that shows + or −: the manage screen, once it lists the members. */
    private static ConversationManageActivity manage(ConversationSetActivity settings, String cell) {
        GridView grid = (GridView) settings.findViewById(R.id.gv_member_list);
        // The index is among the grid's visible children, which is also the item position passed
        // to the click.
        int position = cells(settings).indexOf(cell);
        grid.performItemClick(grid.getChildAt(position), position, position);
        ConversationManageActivity manage = Ui.next(settings, ConversationManageActivity.class);
        // The manage screen's isAdd extra is true only for the + cell.
        assertEquals(cell.equals("+"), manage.getIntent().getBooleanExtra("isAdd", false));
        ListView list = (ListView) manage.findViewById(R.id.lv_conversation_manage);
        // Waits until the progress view is hidden and three rows are both in the adapter and laid
        // out. This assumes a discussion whose manage list has exactly three members.
        Loopback.await(() -> {
            Ui.idle();
            return manage.findViewById(R.id.tv_page_progress).getVisibility() != View.VISIBLE
                    && list.getChildCount() == 3 && list.getAdapter().getCount() == 3;
        });
        return manage;
    }

    private static List<String> names(ConversationManageActivity manage) {
        return Ui.shownTexts((ListView) manage.findViewById(R.id.lv_conversation_manage), R.id.tv_manage_member_name);
    }

    /** Taps the member's row, which ticks him, and the confirm button: the screen closes once done. */
    private static void tickAndConfirm(ConversationManageActivity manage, String name) {
        ListView list = (ListView) manage.findViewById(R.id.lv_conversation_manage);
        // The row index comes from the shown texts, so it is also the child index of the
        // unscrolled list.
        int row = names(manage).indexOf(name);
        list.performItemClick(list.getChildAt(row), row, row);
        Ui.idle();
        // Checks that the tap ticked the row's checkbox before confirming.
        assertTrue(((CheckBox) list.getChildAt(row).findViewById(R.id.cbx_manage_member)).isChecked());
        // On this screen the page-menu button confirms the ticks, and the screen finishes once the
        // change is done.
        Ui.click(manage, R.id.iv_page_menu);
        Loopback.await(manage::isFinishing);
    }

    /** A screen that finished itself goes, as on a device, and the one under it comes back. */
    private static void back(Activity gone, Activity under) {
        assertTrue(gone.isFinishing());
        // Robolectric does not itself destroy a finished activity or resume the one below, so both
        // lifecycle calls are made here.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(gone);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(under);
        Ui.idle();
    }

    private static boolean isOn(View slideSwitch) {
        // Reads the switch's private isOpen field by reflection. Renaming that field breaks every
        // check of a switch.
        return ReflectionHelpers.getField(slideSwitch, "isOpen");
    }

    /** Waits until the conversation shows these messages. */
    private static void awaitRows(Activity chat, String... expected) {
        awaitShown(() -> Ui.rows(chat), expected);
    }

    // ---- the server's and the relay's side

    /** The discussion as the server keeps it among those the owner made (getChatGroupOwner.do), or null. */
    private static JSONObject ownedChatGroup(String ownerId, String id) {
        AtomicReference<JSONObject> answer = new AtomicReference<>();
        // Asks the server for every chat group this owner has, then waits for the callback's
        // answer.
        new NetImpl().queryChatGroup(ownerId, Ui.callback(answer));
        Loopback.await(() -> answer.get() != null);
        try {
            // Scans INFOLIST for the entry whose CHATGROUPID matches and returns null if there is
            // none. This lets a test wait for a record's removal.
            JSONArray owned = answer.get().getJSONArray("INFOLIST");
            for (int i = 0; i < owned.length(); i++) {
                if (owned.getJSONObject(i).getString("CHATGROUPID").equals(id)) {
                    return owned.getJSONObject(i);
                }
            }
            return null;
        } catch (JSONException e) {
            // A malformed answer fails the test with the raw answer in the message.
            throw new AssertionError(answer.get().toString(), e);
        }
    }

    /** The friends become chat clients of the relay, with the tokens getRongYunToken.do gives them. */
    private void connect(String... friends) {
        for (String friend : friends) {
            // Stores each friend's relay session under his name, for sends() and members() to use.
            sessions.put(friend, Ui.connectRelayClient(ids.get(friend)));
        }
    }

    /** The friend, a chat client of the relay, sends a text to the discussion. */
    private void sends(String friend, String discussionId, String text) {
        Ui.relayClientSends(sessions.get(friend), "discussion", discussionId, text);
    }

    /** The discussion's members, as the relay tells this friend. */
    private List<String> members(String friend, String id) throws JSONException {
        // Reads the discussion with the friend's session, so it fails if the friend is no longer a
        // member.
        return list(Ui.relay("discussion/get", Ui.json("session", sessions.get(friend), "id", id)).getJSONArray("members"));
    }

    private static List<String> list(JSONArray array) throws JSONException {
        // Keeps the array's order, since the assertions compare member lists in order.
        List<String> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getString(i));
        }
        return list;
    }
}
