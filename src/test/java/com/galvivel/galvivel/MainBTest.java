/*
 * Drives generation B's main screen under Robolectric against the loopback server. Each test
 * registers users through the Ui helpers, opens MainActivity with Ui.mainB or connectedMainB, and
 * checks what the tabs, drawer, toolbar menu and message tab show and open. Server calls made
 * outside the screens go through answer and post, which fire a Volley POST and spin the main
 * looper with Loopback.await until the callback fills a reference. Notices are reached by tapping
 * the first message-tab row: it starts a conversation screen that finishes itself and starts
 * SystemMessageActivity, where notice finds a row by its title. The friendSession field carries a
 * relay chat client from a test to tearDown.
 */
package com.galvivel.galvivel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.galvivel.galvivel.api.net.NetConstancts;
import com.galvivel.galvivel.api.net.NetImpl;
import com.galvivel.galvivel.bean.VProject;
import com.galvivel.galvivel.user_interface.VBaseApplication;
import com.galvivel.galvivel.user_interface.module.sidebar.ui.conversation.ConversationActivity;
import com.galvivel.galvivel.view.module_contacks.ContactsMessageActivity;
import com.galvivel.galvivel.view.module_main.MainActivity;
import com.galvivel.galvivel.view.module_menu.ContactDiscussionActivity;
import com.galvivel.galvivel.view.module_menu.CreateProjectActivity;
import com.galvivel.galvivel.view.module_menu.VCardIdentifyActivity;
import com.galvivel.galvivel.view.module_menu.zxing.android.CaptureActivity;
import com.galvivel.galvivel.view.module_message.MessageFragment;
import com.galvivel.galvivel.view.module_message.SystemMessageActivity;
import com.galvivel.galvivel.view.module_project.ProjectDetailsActivity;
import com.galvivel.galvivel.view.module_project.ShowQRCodeActivity;
import com.galvivel.galvivel.view.module_project.ShowWebActivity;
import com.galvivel.galvivel.view.module_search.SearchActivity;
import com.galvivel.galvivel.view.module_user.SettingActivity;
import com.galvivel.galvivel.view.module_user.UserPageActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import io.rong.imkit.model.UIConversation;
import io.rong.imlib.model.Conversation;

/** Generation B's main screen and its message tab. */
@RunWith(RobolectricTestRunner.class)
public class MainBTest {

    /** The friend's chat client on the relay, when the test has one. */
    private String friendSession;

    /**
     * Runs after every test. JUnit makes a new instance per test, so friendSession is null unless
     * this test connected a relay client, and only then is that client disconnected, after the
     * chat logout.
     */
    @After
    public void tearDown() {
        Ui.closeAllAndLogOutOfChat();
        if (friendSession != null) {
            Ui.disconnectRelayClient(friendSession);
        }
    }

    @Test
    public void theMainScreenShowsItsTabsAndTheDrawerAndTheMenuOpenTheirScreens() {
        // Each test takes fresh phone numbers built from the clock and a counter, so accounts from
        // earlier tests on the shared server are not reused.
        String phone = Loopback.newPhone();
        String userId = Ui.registerAndLogin(phone, Ui.PASSWORD, "孙八");
        // The introduction is saved on the server before the main screen opens, so the drawer
        // header can show it when it first loads.
        introduce(userId, "爱唱歌");
        MainActivity main = Ui.mainB(phone);

        // Each tab's custom view holds a title text and an icon. The loop collects the titles in
        // tab order and requires every icon to have a drawable.
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tabs);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(Ui.text(tabs.getTabAt(i).getCustomView(), R.id.tv_tab_title));
            assertNotNull(((ImageView) tabs.getTabAt(i).getCustomView().findViewById(R.id.iv_tab_icon)).getDrawable());
        }
        assertEquals(Arrays.asList("消息", "联系人", "项目", "探索"), titles);
        // The user name arrives from the server after the screen opens, so awaitShown polls it
        // through the main looper instead of reading it once.
        Ui.awaitShown("孙八", () -> Ui.text(main, R.id.tv_user_name));
        assertEquals("爱唱歌", Ui.text(main, R.id.tv_user_introduction));

        // Each tap below starts one screen, taken in turn with Ui.next against main and checked as
        // the expected class.
        Ui.click(main, R.id.tv_user_name);
        Ui.next(main, UserPageActivity.class);
        Ui.click(main, R.id.iv_qr_code);
        ShowQRCodeActivity qr = Ui.next(main, ShowQRCodeActivity.class);
        assertTrue(qr.getIntent().getStringExtra("SHOWURI").startsWith("http"));
        Ui.click(main, R.id.iv_share);
        // The share icon and drawer rows 1, 3 and 4 each open ShowWebActivity, and web returns its
        // SHOWURI extra so the address can be compared. Row 2 opens the settings screen instead.
        assertEquals("http://share.teamhub.example", web(main));
        assertEquals("http://www.teamhub.example", drawer(main, 1));
        assertEquals("http://form.mikecrm.com/858rlk", drawer(main, 3));
        assertEquals("http://www.teamhub.example", drawer(main, 4));
        drawerItem(main, 2);
        Ui.next(main, SettingActivity.class);

        // The camera permission is granted before the menu taps so that the scan item can open
        // CaptureActivity.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        menu(main, R.id.action_create_project, CreateProjectActivity.class);
        menu(main, R.id.action_search, SearchActivity.class);
        menu(main, R.id.action_scan, CaptureActivity.class);
        menu(main, R.id.action_discuss, ContactDiscussionActivity.class);
        menu(main, R.id.action_id_card, VCardIdentifyActivity.class);
    }


    @Test
    public void aPrivateChatFromAPersonPageIsListedInTheMessageTabAndOpens() throws JSONException {
        // The friend registers first. Ui.founder then leaves the founder as the app's user, so me,
        // read right after it, is the founder's id.
        String friendPhone = Loopback.newPhone();
        String friendId = Ui.registerAndLogin(friendPhone, Ui.PASSWORD, "钱七");
        String myPhone = Loopback.newPhone();
        String teamId = Ui.founder(myPhone, "赵六", "合唱团");
        String me = VBaseApplication.getUserId_2();
        Ui.addRegisteredMembers(teamId, friendPhone);
        // The friend's relay client connects before the founder's main screen opens, so it is
        // there to receive the private message sent below.
        friendSession = Ui.connectRelayClient(friendId);
        MainActivity main = connectedMainB(myPhone);

        // The message is sent from the member page's send button. The relay client must see the
        // founder as senderId and the text under content.content.
        ContactsMessageActivity person = memberPage(teamId, friendPhone);
        Ui.click(person, R.id.btn_contacts_send_message);
        ConversationActivity chat = Ui.next(person, ConversationActivity.class);
        Ui.send(chat, "你好");
        JSONObject got = Ui.relayClientReceives(friendSession);
        assertEquals(me, got.getString("senderId"));
        assertEquals("你好", got.getJSONObject("content").getString("content"));
        // The friend replies through the relay. All screens are then closed, so the reply is
        // checked only after the main screen reopens.
        Ui.relayClientSends(friendSession, "private", me, "好的");
        Ui.closeAll();

        main = connectedMainB(myPhone);
        ListView conversations = messageTab(main);
        MainActivity shown = main;
        // rows joins the first two child texts of each row, so the expected single row is the
        // friend's name with an unread count of one, over the last message.
        Ui.awaitShown(Arrays.asList("钱七 (1)\n好的"), () -> rows(conversations));
        // Tapping the first row must open the chat with the friend: the targetId query parameter
        // of the started intent's data is compared with the friend's id.
        conversations.performItemClick(null, 0, 0);
        chat = Ui.next(shown, ConversationActivity.class);
        assertEquals(friendId, Uri.parse(chat.getIntent().getDataString()).getQueryParameter("targetId"));
    }

    @Test
    public void aJoinRequestAndAProjectInvitationShowAsTheSystemConversationAndAreAnswered() {
        String myPhone = Loopback.newPhone();
        String teamId = Ui.founder(myPhone, "赵六", "合唱团");
        String me = VBaseApplication.getUserId_2();
        String applicant = Ui.registerAndLogin(Loopback.newPhone(), Ui.PASSWORD, "钱七");
        // A SUCCESS of 1 means the join request was stored. It and the project invitation created
        // next become the two unread notices.
        assertEquals("1", post(NetConstancts.NET_MYTEAM_ADD, "USERID", applicant, "TEAMID", teamId, "REMARK", "我会唱歌"));
        String inviter = Ui.registerAndLogin(Loopback.newPhone(), Ui.PASSWORD, "孙八");
        // The invitation lists the founder by user name and phone in MEMBERS. The returned
        // PROJECTID is later compared with the project that the notice opens.
        String projectId = answer(NetConstancts.CREATE_PROJECT, "USERID", inviter, "TITLE", "春季演出",
                "MEMBERS", new JSONArray().put(Ui.json("USERNAME", "赵六", "PHONE", myPhone))).optString("PROJECTID");
        MainActivity main = connectedMainB(myPhone);

        ListView conversations = messageTab(main);
        // The message tab must show exactly one row, the system conversation, carrying both
        // notices as two unread messages.
        Loopback.await(() -> conversations.getAdapter().getCount() == 1
                && ((UIConversation) conversations.getAdapter().getItem(0)).getConversationType() == Conversation.ConversationType.SYSTEM
                && ((UIConversation) conversations.getAdapter().getItem(0)).getUnReadMessageCount() == 2);
        SystemMessageActivity notices = systemConversation(main, conversations);
        View request = notice(notices, "加入团队申请");
        assertEquals("我会唱歌", Ui.text(request, R.id.tv_notification_message));
        View invitation = notice(notices, "项目邀请");
        assertEquals("孙八邀请你加入项目春季演出", Ui.text(invitation, R.id.tv_notification_message));

        // The invitation is opened before any answer. The project in the intent must have the
        // created id, parsed from the server's string.
        invitation.performClick();
        ProjectDetailsActivity project = Ui.next(notices, ProjectDetailsActivity.class);
        assertEquals(Integer.parseInt(projectId), ((VProject) project.getIntent().getSerializableExtra("project")).getId());
        request.findViewById(R.id.bt_notification_pass).performClick();
        // Each wait finds the row again by title through notice, which idles the looper and walks
        // the list's current children, so a rebuilt row is still found.
        Ui.awaitShown("已通过", () -> Ui.text(notice(notices, "加入团队申请"), R.id.tv_notification_status));
        assertEquals("-2", post(NetConstancts.NET_MYTEAM_ADD, "USERID", applicant, "TEAMID", teamId, "REMARK", "")); // a member now
        notice(notices, "项目邀请").findViewById(R.id.bt_notification_refuse).performClick();
        Ui.awaitShown("已拒绝", () -> Ui.text(notice(notices, "项目邀请"), R.id.tv_notification_status));
        // Refusing on the screen must already have answered the invitation on the server, so
        // answering it again directly reports that no invitation is pending.
        assertEquals("没有待处理的邀请", answer(NetConstancts.ANSWER_PROJECT, "PROJECTID", projectId, "USERID", me,
                "ANSWER", "2").optString("MESSAGE"));

        // After everything is closed and reopened, both answers must still show: the pass button
        // is gone and both statuses are set, not only on the closed screen.
        Ui.closeAll();
        main = connectedMainB(myPhone);
        SystemMessageActivity again = systemConversation(main, messageTab(main));
        assertEquals(View.GONE, notice(again, "加入团队申请").findViewById(R.id.bt_notification_pass).getVisibility());
        assertEquals("已通过", Ui.text(notice(again, "加入团队申请"), R.id.tv_notification_status));
        assertEquals("已拒绝", Ui.text(notice(again, "项目邀请"), R.id.tv_notification_status));
    }

    @Test
    public void aJoinRequestAnsweredElsewhereFirstShowsAsHandledNotAsRefused() {
        String myPhone = Loopback.newPhone();
        String teamId = Ui.founder(myPhone, "赵六", "合唱团");
        String me = VBaseApplication.getUserId_2();
        String applicant = Ui.registerAndLogin(Loopback.newPhone(), Ui.PASSWORD, "钱七");
        assertEquals("1", post(NetConstancts.NET_MYTEAM_ADD, "USERID", applicant, "TEAMID", teamId, "REMARK", "我会唱歌"));
        MainActivity main = connectedMainB(myPhone);
        ListView conversations = messageTab(main);
        // Waiting for the row means the direct pass below happens after the main screen has loaded
        // the request as pending.
        Loopback.await(() -> conversations.getAdapter().getCount() == 1);
        // passed on another screen (or by another admin) before this one answers it
        assertEquals("1", post(NetConstancts.CHECK_NOTIFICATION, "TEAMID", teamId, "USERID", applicant, "MANAGEID", me,
                "GROUPID", Ui.defaultGroupId(teamId), "OPERATION", "pass"));

        // The count is 1 because only the join request is listed in this test.
        SystemMessageActivity notices = systemConversation(main, conversations, 1);
        // Refusing a request that was already passed must make the status visible with the handled
        // label rather than the refused one.
        notice(notices, "加入团队申请").findViewById(R.id.bt_notification_refuse).performClick();
        Ui.awaitShown(View.VISIBLE, () -> notice(notices, "加入团队申请").findViewById(R.id.tv_notification_status).getVisibility());
        assertEquals("已处理", Ui.text(notice(notices, "加入团队申请"), R.id.tv_notification_status));
        assertEquals("-2", post(NetConstancts.NET_MYTEAM_ADD, "USERID", applicant, "TEAMID", teamId, "REMARK", "")); // still a member
    }

    // ---- helpers

    /** The server's answer to this call (keys and values). */
    private static JSONObject answer(String url, Object... keysAndValues) {
        // keysAndValues alternates keys and values. An odd length throws
        // ArrayIndexOutOfBoundsException at the last key, and a key that is not a String throws
        // ClassCastException.
        Map<String, Object> params = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        // The Volley callback fills the reference through the main looper, which Loopback.await
        // spins. If the callback never sets it, await fails after ten seconds.
        AtomicReference<JSONObject> answer = new AtomicReference<>();
        new NetImpl().VolleyPostRequest(url, params, Ui.callback(answer));
        Loopback.await(() -> answer.get() != null);
        return answer.get();
    }

    /** The server's SUCCESS for this call. */
    private static String post(String url, Object... keysAndValues) {
        // optString returns a default instead of throwing when SUCCESS is missing, so a wrong
        // answer fails the caller's assert rather than this call.
        return answer(url, keysAndValues).optString("SUCCESS");
    }

    /** The message tab's system conversation tapped: it hands on to the notices screen. */
    private static SystemMessageActivity systemConversation(MainActivity main, ListView conversations) {
        // Two notices is the count that the request-and-invitation test expects.
        return systemConversation(main, conversations, 2);
    }

    /** The same, once the notices screen lists this many notices. */
    private static SystemMessageActivity systemConversation(MainActivity main, ListView conversations, int count) {
        // The tap needs at least one row. The wait on peekNextStartedActivity lets a start posted
        // through the looper arrive, and peek leaves it queued for getNextStartedActivity.
        Loopback.await(() -> conversations.getAdapter().getCount() > 0);
        conversations.performItemClick(null, 0, 0);
        Ui.idle();
        Loopback.await(() -> shadowOf(main).peekNextStartedActivity() != null);
        // This is the message module's ConversationActivity, a different class from the imported
        // chat screen. It must already be finishing and hand on to SystemMessageActivity.
        com.galvivel.galvivel.view.module_message.ConversationActivity system = Ui.open(shadowOf(main).getNextStartedActivity());
        assertTrue(system.isFinishing());
        SystemMessageActivity notices = Ui.next(system, SystemMessageActivity.class);
        ListView list = (ListView) notices.findViewById(R.id.lv_system_notify);
        // getChildCount counts only laid-out rows, so waiting for exactly count also means notice
        // can find each of them among the children.
        Loopback.await(() -> list.getChildCount() == count);
        return notices;
    }

    /** The notice of this kind, as the list shows it. */
    private static View notice(SystemMessageActivity notices, String title) {
        // Only laid-out children are searched, after an idle, so a notice that is not laid out is
        // not found and the AssertionError is thrown.
        ListView list = (ListView) notices.findViewById(R.id.lv_system_notify);
        Ui.idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (title.equals(Ui.text(list.getChildAt(i), R.id.tv_notification_name))) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no notice " + title);
    }

    /** Generation B's main screen for this phone, once it is connected to the chat. */
    private static MainActivity connectedMainB(String phone) {
        MainActivity main = Ui.mainB(phone);
        // Returns only once Ui.chatSession exists, so message-tab and chat checks start after the
        // chat connection.
        Loopback.await(() -> Ui.chatSession() != null);
        return main;
    }

    /** The person page of a team member, as the team list's member row opens it. */
    private static ContactsMessageActivity memberPage(String teamId, String phone) {
        // The page is opened directly with the PHONE and TEAMID extras. The awaited name is fixed,
        // so this helper fits only the member registered under that name.
        ContactsMessageActivity person = Ui.open(new Intent(Ui.app(), ContactsMessageActivity.class)
                .putExtra("PHONE", phone).putExtra("TEAMID", teamId));
        Ui.awaitShown("钱七", () -> Ui.text(person, R.id.et_contacts_username));
        return person;
    }

    /** The list of the message tab (MessageFragment's conversation list). */
    private static ListView messageTab(MainActivity main) {
        // The tab is found by type among the fragment manager's fragments, then its first ListView
        // through Ui.find.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MessageFragment) {
                return (ListView) Ui.find(fragment.getView(), ListView.class);
            }
        }
        throw new AssertionError("no message tab");
    }

    /** Each row's texts, joined by a line break. */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        // Rows are built from the adapter, not read from the screen, so every item counts even if
        // it is not laid out. Each row's first two children give the name line and the message
        // line.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(Ui.text(((ViewGroup) row).getChildAt(0), View.NO_ID) + "\n" + Ui.text(((ViewGroup) row).getChildAt(1), View.NO_ID));
        }
        return rows;
    }

    /** The user's introduction, saved as his user page saves it. */
    private static void introduce(String userId, String intro) {
        // The answer goes to a separate io.rong EventBus instance, not to the default bus that
        // Loopback.Events listens on.
        Received answers = new Received();
        io.rong.eventbus.EventBus bus = new io.rong.eventbus.EventBus();
        bus.register(answers);
        new com.galvivel.galvivel.presenter.i.d.a.g(Ui.app(), bus).a("INTRO", userId, intro);
        // The wait ends once Received has stored an event posted on that bus, whose a() is then
        // asserted.
        Loopback.await(() -> answers.intro != null);
        assertTrue(answers.intro.a());
    }

    /**
     * Subscriber for the bus in introduce. intro is volatile so that a write from another thread
     * is seen by the lambda polling it.
     */
    public static final class Received {
        volatile com.galvivel.galvivel.presenter.i.d.b.e intro;

        public void onEvent(com.galvivel.galvivel.presenter.i.d.b.e event) {
            intro = event;
        }
    }

    /**
     * The position is passed as both position and id. The idle lets the click's effects run before
     * the caller takes the started screen.
     */
    private static void drawerItem(MainActivity main, int position) {
        ListView list = (ListView) main.findViewById(R.id.listView);
        list.performItemClick(null, position, position);
        Ui.idle();
    }

    /** The drawer's row opens the web page screen; its address. */
    private static String drawer(MainActivity main, int position) {
        drawerItem(main, position);
        return web(main);
    }

    private static String web(MainActivity main) {
        return Ui.next(main, ShowWebActivity.class).getIntent().getStringExtra("SHOWURI");
    }

    /**
     * Fails unless the toolbar menu has an item with this id that is handled, then takes the
     * started screen as the expected class.
     */
    private static void menu(MainActivity main, int item, Class<? extends Activity> opens) {
        Toolbar toolbar = (Toolbar) main.findViewById(R.id.tb_main);
        assertTrue(toolbar.getMenu().performIdentifierAction(item, 0));
        Ui.idle();
        Ui.next(main, opens);
    }
}
