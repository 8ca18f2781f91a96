/*
 * Exercises chat in the team app through the Rong IM client connected to a relay. The tests cover
 * a private chat with a friend who runs a separate relay client, the side menu's conversation list
 * and unread counts, sending a picture and viewing it on the other side, notifications, and
 * repeated connects. Each test registers its users and opens a connected MainActivity on top. It
 * then either drives screens (member profile, conversation, list) or has the friend send through
 * Ui.relayClientSends. Rows and notifications arrive some time later, so checks poll with
 * awaitRows, awaitNotification or Loopback.await. friendSession holds the friend's relay client,
 * which tearDown disconnects after closing the screens.
 */
package com.galvivel.galvivel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galvivel.galvivel.engine.mail.events.AddMemberEvent;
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

import java.util.Arrays;
import java.util.List;

import io.rong.imlib.RongIMClient;

/** Generation A's chat through the IM stand-in: private chat, the conversation list, photos. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    /** The friend's chat client on the relay, when the test is one. */
    private String friendSession;

    @After
    public void tearDown() {
        Ui.closeAllAndLogOutOfChat();
        // Tests without a friend client leave friendSession null.
        if (friendSession != null) {
            Ui.disconnectRelayClient(friendSession);
        }
    }

    @Test
    public void aPrivateChatReachesTheFriendAndHisRepliesComeBack() throws JSONException {
        String friendPhone = Loopback.newPhone();
        String friendId = Ui.registerAndLogin(friendPhone, Ui.PASSWORD, "钱七");
        // The friend registers first, so the founder registered in founderWithFriend is the user
        // left logged in, and his id is kept as me.
        String me = founderWithFriend(friendPhone);
        friendSession = Ui.connectRelayClient(friendId);
        MainActivity main = Ui.connectedMainOnTop();

        ConversationActivity chat = chatFromMemberInfo(main);
        assertEquals("钱七", title(chat));
        Ui.send(chat, "你好");
        // The message the friend's client receives carries my id as senderId and a content object
        // holding the text.
        JSONObject got = Ui.relayClientReceives(friendSession);
        assertEquals(me, got.getString("senderId"));
        assertEquals("你好", got.getJSONObject("content").getString("content"));

        friendSends(me, "好的");
        awaitRows(chat, "赵六: 你好", "钱七: 好的");
        Ui.settle(); // the conversation has looked him up: his messages are noticed from now on, but not in here
        friendSends(me, "在吗");
        awaitRows(chat, "赵六: 你好", "钱七: 好的", "钱七: 在吗");
        Ui.settle();
        // While the conversation is on top, its messages raise no notification.
        assertNull(Ui.notification());

        // With the main screen back on top, the next message must raise a notification titled with
        // the friend's name.
        Ui.onTop(main);
        friendSends(me, "回个话");
        awaitNotification("钱七", "回个话");
        // Opening the notification's saved intent, as the system would, must reopen the
        // conversation with its whole history.
        Ui.open(shadowOf(Ui.notification().contentIntent).getSavedIntent());
        ConversationActivity again = Ui.next(main, ConversationActivity.class);
        assertEquals("钱七", title(again));
        awaitRows(again, "赵六: 你好", "钱七: 好的", "钱七: 在吗", "钱七: 回个话");
    }

    @Test
    public void theMessagesMenuListsTheConversationsAndCountsTheUnread() {
        String friendId = Ui.registerAndLogin(Loopback.newPhone(), Ui.PASSWORD, "钱七");
        String me = Ui.registerAndLogin(Loopback.newPhone(), Ui.PASSWORD, "赵六");
        friendSession = Ui.connectRelayClient(friendId);
        MainActivity main = Ui.connectedMainOnTop();
        // This message arrives before the list is opened, so its row shows an unread count of one.
        friendSends(me, "周末去爬山");

        Ui.click(main, R.id.iv_team_icon);
        ConversationListActivity list = messages(main);
        assertEquals("消息中心", title(list));
        awaitRows(list, "钱七 (1)\n周末去爬山");
        Ui.settle(); // the list has looked him up: his messages are noticed from now on
        Ui.click(list, R.id.iv_back_icon);
        Ui.onTop(main);

        friendSends(me, "带上水");
        friendSends(me, "七点出发");
        TextView badge = (TextView) main.findViewById(R.id.tv_sidebar_msg_num);
        // Two more messages raise the badge to 3 (1 earlier plus 2), and the side menu is expected
        // to be open.
        Loopback.await(() -> badge.getVisibility() == View.VISIBLE && "3".equals(badge.getText().toString()));
        assertTrue(MainActivity.mSlidingMenu.isMenuShowing());
        list = messages(main);
        awaitRows(list, "钱七 (3)\n七点出发");
        ((ListView) Ui.find(list.getWindow().getDecorView(), ListView.class)).performItemClick(null, 0, 0);
        ConversationActivity chat = Ui.next(list, ConversationActivity.class);
        assertEquals("钱七", title(chat));
        awaitRows(chat, "钱七: 周末去爬山", "钱七: 带上水", "钱七: 七点出发");
        // Opening the conversation clears its unread count, so the list row loses its (3).
        awaitRows(list, "钱七\n七点出发");
    }

    @Test
    public void aPictureSentInTheConversationOpensInTheFriendsPhotoViewer() throws Exception {
        String friendPhone = Loopback.newPhone();
        Ui.registerAndLogin(friendPhone, Ui.PASSWORD, "钱七");
        founderWithFriend(friendPhone);
        ConversationActivity chat = chatFromMemberInfo(Ui.connectedMainOnTop());
        Ui.find(chat.getWindow().getDecorView(), "图片").performClick();
        Intent pick = shadowOf(chat).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The picker's answer is fed back by hand, carrying the file from Ui.picture.
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(Ui.picture())));
        // A picture row shows only the sender prefix, with no text after it.
        awaitRows(chat, "赵六:"); // sent

        // On the friend's account the picture shows as one unread [图片] row in his list.
        Ui.switchUser(friendPhone);
        MainActivity main = Ui.connectedMainOnTop();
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
        // The viewer's drawable must measure 400 by 300.
        assertEquals(400, shown.getDrawable().getIntrinsicWidth());
        assertEquals(300, shown.getDrawable().getIntrinsicHeight());
    }

    /**
     * Notices of chat messages: none while the conversation list shows (gaps §3.2); a discussion's
     * carries its name and the sender, and its tap opens the discussion.
     */
    @Test
    public void noNoticeOverTheListAndADiscussionsNoticeNamesIt() throws JSONException {
        String friendId = Ui.registerAndLogin(Loopback.newPhone(), Ui.PASSWORD, "钱七");
        String me = Ui.registerAndLogin(Loopback.newPhone(), Ui.PASSWORD, "赵六");
        friendSession = Ui.connectRelayClient(friendId);
        MainActivity main = Ui.connectedMainOnTop();
        friendSends(me, "在吗");
        Ui.click(main, R.id.iv_team_icon);
        ConversationListActivity list = messages(main);
        awaitRows(list, "钱七 (1)\n在吗");
        friendSends(me, "看到了吗");
        awaitRows(list, "钱七 (2)\n看到了吗");
        Ui.settle();
        // Messages that arrive while the conversation list is on top raise no notification, only
        // the row's count grows.
        assertNull(Ui.notification());

        Ui.click(list, R.id.iv_back_icon);
        Ui.onTop(main);
        // The friend creates a discussion through the relay with me as its member, then writes
        // into it.
        String discussion = Ui.relay("discussion/create", new JSONObject().put("session", friendSession)
                .put("name", "周末").put("members", new JSONArray().put(me))).getString("id");
        Ui.relayClientSends(friendSession, "discussion", discussion, "大家好");
        // A discussion's notification is titled with the discussion name, and its text is the
        // sender's name, a colon and the message.
        awaitNotification("周末", "钱七:大家好");
        Ui.open(shadowOf(Ui.notification().contentIntent).getSavedIntent());
        ConversationActivity chat = Ui.next(main, ConversationActivity.class);
        assertEquals("周末", title(chat));
        // Discussion conversations show the page menu icon.
        assertEquals(View.VISIBLE, chat.findViewById(R.id.iv_page_menu).getVisibility());
        awaitRows(chat, "钱七: 大家好");
    }

    /** Another app's "enterConversation" broadcast, without the conversation's extras, opens nothing. */
    @Test
    public void anotherAppsEnterConversationBroadcastOpensNothing() {
        Ui.registerAndLogin(Loopback.newPhone(), Ui.PASSWORD, "赵六");
        MainActivity main = Ui.connectedMainOnTop();
        // A bare broadcast with no extras must start nothing, from the main screen or from the
        // application.
        Ui.app().sendBroadcast(new Intent("enterConversation"));
        Ui.idle();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** A member without an account (placeholder of an add by phone) cannot be written to. */
    @Test
    public void theChatButtonOfAMemberWithoutAccountOnlySaysSo() {
        founderWithFriend(Loopback.newPhone());
        MemberInfoActivity stranger = memberInfo(Ui.connectedMainOnTop(), "孙一");
        Ui.click(stranger, R.id.bt_infor_send_message);
        assertEquals("该用户未注册", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(stranger).getNextStartedActivity());
        assertFalse(stranger.isFinishing());
    }

    /** Two connects in a row with one token (as two team grids make) leave the app connected, not kicked off. */
    @Test
    public void twoConnectsInARowLeaveTheAppConnected() {
        Ui.registerAndLogin(Loopback.newPhone(), Ui.PASSWORD, "赵六");
        MainActivity main = Ui.connectedMainOnTop();
        // The token is read by reflection from the client's connection field, so every connect
        // below reuses the same one.
        String token = ReflectionHelpers.getField(ReflectionHelpers.getField(RongIMClient.getInstance(), "connection"), "token");
        // Twenty rounds of back-to-back connects give a race between the two connections many
        // chances to show.
        for (int round = 0; round < 20; round++) {
            main.connect(token);
            main.connect(token);
            // the stopped connection's thread has ended; the newer one has its session, or the app was kicked off
            Loopback.await(() -> Thread.getAllStackTraces().keySet().stream()
                    .filter(thread -> thread.getName().equals("rong-connection")).count() <= 1);
            Loopback.await(() -> Ui.chatSession() != null || shadowOf(main).peekNextStartedActivity() != null);
            // A lookup of a missing discussion must answer not_found, which shows the relay
            // accepts the current session.
            JSONObject probe = Ui.relay("discussion/get", Ui.json("session", Ui.chatSession(), "id", "none"));
            assertEquals("round " + round, "not_found", probe.optString("error"));
        }
        Ui.idle();
        // After all rounds no screen was started, so the app was never sent to the login.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(main.isFinishing());
    }

    // ---- helpers

    /**
     * I register, found a team and add the friend to its default group by his phone (one with no
     * account becomes the placeholder member 孙一); returns my id.
     */
    private static String founderWithFriend(String friendPhone) {
        AddMemberEvent.AddMemberAddEvent added = Ui.founderWithMember(friendPhone);
        // When the add's answer has a user id, that member is renamed 孙一; memberInfo later finds
        // members by these names.
        if (added.getUserId() != null) {
            Ui.nameMember(added.getUserId(), "孙一");
        }
        // This id is what the friend's client must see as senderId.
        return VBaseApplication.getUserId_2();
    }

    /** The team's tile in the grid, the member's row in his group, his profile. */
    private static MemberInfoActivity memberInfo(MainActivity main, String name) {
        GridView teams = (GridView) main.findViewById(R.id.gv_main_team_list);
        // Exactly one team tile is expected before it is tapped.
        Loopback.await(() -> teams.getAdapter() != null && teams.getAdapter().getCount() == 1);
        teams.performItemClick(teams.getChildAt(0), 0, 0);
        MailActivity mail = Ui.next(main, MailActivity.class);
        ListView groups = (ListView) mail.findViewById(R.id.lv_team_list);
        Loopback.await(() -> groups.getAdapter() != null
                && ((VGroup) groups.getAdapter().getItem(1)).getMemberList().size() == 2);
        List<VMember> members = ((VGroup) groups.getAdapter().getItem(1)).getMemberList();
        int row = 0;
        // The loop has no bound, so a name missing from the group ends with an exception from get.
        while (!members.get(row).getUserName().equals(name)) {
            row++;
        }
        ExpandableView group = (ExpandableView) groups.getChildAt(1);
        // The click goes to the row's root view, which opens the member's profile.
        group.getContentLayout().getChildAt(row).findViewById(R.id.expandable_list_item_view_root).performClick();
        return Ui.next(mail, MemberInfoActivity.class);
    }

    /** The friend's profile (from the team), its chat button. */
    private static ConversationActivity chatFromMemberInfo(MainActivity main) {
        MemberInfoActivity friend = memberInfo(main, "钱七");
        Ui.click(friend, R.id.bt_infor_send_message);
        ConversationActivity chat = Ui.next(friend, ConversationActivity.class);
        // The conversation is put on top so that its messages show in it instead of raising
        // notifications.
        Ui.onTop(chat);
        return chat;
    }

    /** The side menu's Messages row, touched as a finger does, opens the conversation list. */
    private static ConversationListActivity messages(MainActivity main) {
        Ui.touch(main.findViewById(R.id.rl_sidebar_msg));
        ConversationListActivity list = Ui.next(main, ConversationListActivity.class);
        Ui.onTop(list);
        return list;
    }

    private static String title(Activity screen) {
        // Every screen used here shows its title in tv_page_name.
        return Ui.text(screen, R.id.tv_page_name);
    }

    /** Waits until the screen's list shows these rows. */
    private static void awaitRows(Activity screen, String... expected) {
        // The rows are read again on each poll until they equal the expected list.
        Ui.awaitShown(Arrays.asList(expected), () -> Ui.rows(screen));
    }

    private static void awaitNotification(String title, String text) {
        // Title and text come from the notification's extras through String.valueOf, so a missing
        // extra becomes the string null and never matches.
        Loopback.await(() -> Ui.notification() != null
                && title.equals(String.valueOf(Ui.notification().extras.getCharSequence(Notification.EXTRA_TITLE)))
                && text.equals(String.valueOf(Ui.notification().extras.getCharSequence(Notification.EXTRA_TEXT))));
    }

    /** The friend, a chat client of the relay, sends me a text. */
    private void friendSends(String to, String text) {
        // Private messages go from the friend's relay client to the given user id.
        Ui.relayClientSends(friendSession, "private", to, text);
    }
}
