/*
 * Robolectric tests that drive joining a team through the app's own screens, with several users
 * taking turns on one device. In the pass and refusal tests the applicant asks by team id on
 * AddTeamActivity, and the test then switches to the founder. The founder waits for the
 * notification, opens the team, and opens the request list from the notification's saved content
 * intent. Finally the test switches back to the applicant to check the notification and team grid.
 * Other tests cover the request page's error toasts, logging out, and being sent to the login when
 * a second client of the same account connects.
 */
package com.galvivel.galvivel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.Adapter;
import android.widget.GridView;
import android.view.View;
import android.widget.ListView;

import com.galvivel.galvivel.api.net.NetConstancts;
import com.galvivel.galvivel.user_interface.VBaseApplication;
import com.galvivel.galvivel.user_interface.module.login.ui.LoginOrRegisterActivity;
import com.galvivel.galvivel.user_interface.module.mail.ui.CheckNotifiActivity;
import com.galvivel.galvivel.user_interface.module.mail.ui.MailActivity;
import com.galvivel.galvivel.user_interface.module.main.AddTeamActivity;
import com.galvivel.galvivel.user_interface.module.main.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import io.rong.imlib.RongIMClient;

/** Asking to join a team and answering; logging out and being kicked offline. */
@RunWith(RobolectricTestRunner.class)
public class JoinTeamTest {

    /**
     * Runs after every test, including one that failed midway, so the next test does not start
     * inside this one's session.
     */
    @After
    public void tearDown() {
        Ui.closeAllAndLogOutOfChat();
    }

    @Test
    public void anApplicantJoinsWhenTheFounderPasses() {
        String founderPhone = Loopback.newPhone();
        // The returned team id is what applicants type into the request page, and what the
        // failed-approval test deletes.
        String teamId = Ui.founder(founderPhone, "赵六", "合唱团");
        String applicantPhone = Loopback.newPhone();
        Ui.registerAndLogin(applicantPhone, Ui.PASSWORD, "钱七");
        MainActivity main = Ui.open(new Intent(Ui.app(), MainActivity.class));
        Ui.click(main, R.id.iv_team_search);
        // The add-team entry sits in a popup opened by the search icon, so it is reached through
        // the popup's view rather than the activity.
        Ui.popupView(R.id.tv_main_add_team).performClick();
        AddTeamActivity add = Ui.next(main, AddTeamActivity.class);
        ask(add, teamId, "我会唱歌");
        // The request page finishing itself is the sign of success here; the error cases below
        // assert it stays open.
        assertTrue(add.isFinishing());
        Ui.awaitToast("申请加入团队成功");
        Ui.switchUser(founderPhone);

        // The notification for the founder arrives only once the founder's main screen is
        // connected to the chat, so the wait comes first.
        main = connectedMain();
        awaitNotification("申请加入团队备注:我会唱歌");
        openTeam(main);
        // The request list is opened with the very intent the notification would fire, so tapping
        // the notification is tested without a real tap.
        CheckNotifiActivity check = Ui.open(shadowOf(Ui.notification().contentIntent).getSavedIntent());
        ListView requests = (ListView) check.findViewById(R.id.history_lv);
        // Rows appear only after the list has loaded, so the row count is waited on before any
        // child is read.
        Loopback.await(() -> requests.getChildCount() == 1);
        assertEquals("钱七 申请加入 合唱团", Ui.text(requests.getChildAt(0), R.id.tv_notification_name));
        assertEquals("我会唱歌", Ui.text(requests.getChildAt(0), R.id.tv_notification_message));
        // The name is that of a group of the founder's new team, as shown in the pass popup.
        pass(requests, 0, "默认");
        Ui.switchUser(applicantPhone);

        main = connectedMain();
        awaitNotification("您申请加入的团队被管理员通过");
        GridView teams = (GridView) main.findViewById(R.id.gv_main_team_list);
        // Both a non-null adapter and a count of one are needed: the grid starts with no adapter,
        // and a count of one shows the pass added exactly this team.
        Loopback.await(() -> teams.getAdapter() != null && teams.getAdapter().getCount() == 1);
        assertEquals("合唱团", Ui.text(teams.getChildAt(0), R.id.main_team_name));
    }

    /** joinTeam.do's answers: no id, an unknown team, a team the user is in. */
    @Test
    public void aRequestWithNoIdAnUnknownTeamOrOwnTeamGetsItsMessage() {
        String phone = Loopback.newPhone();
        String teamId = Ui.founder(phone, "赵六", "读书会");
        AddTeamActivity add = Ui.open(new Intent(Ui.app(), AddTeamActivity.class));
        // Nothing typed at all gets the empty-id toast before any other check, and the page must
        // stay open so the user can correct it.
        ask(add, "", "");
        Ui.awaitToast("团队ID不能为空");
        assertFalse(add.isFinishing());
        // A fresh page is opened for each case, so each request starts from empty fields.
        ask(Ui.open(new Intent(Ui.app(), AddTeamActivity.class)), "987654", "");
        Ui.awaitToast("团队不存在");
        // The founder asking to join their own team gets the already-joined answer.
        ask(Ui.open(new Intent(Ui.app(), AddTeamActivity.class)), teamId, "");
        Ui.awaitToast("已加入该团队");
    }

    /** With no network the page says so and stays open with what was typed. */
    @Test
    public void withoutNetworkTheRequestPageStaysOpen() {
        Ui.registerAndLogin(Loopback.newPhone(), Ui.PASSWORD, "孙一");
        AddTeamActivity add = Ui.open(new Intent(Ui.app(), AddTeamActivity.class));
        // Clearing the active network after the page opens makes only the commit see no
        // connection.
        shadowOf((ConnectivityManager) Ui.app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ask(add, "123456", "我会唱歌");
        Ui.awaitToast("网络异常");
        assertFalse(add.isFinishing());
        // The typed id must survive the failure, so a retry needs no retyping.
        assertEquals("123456", Ui.text(add, R.id.et_addteam_add_teamname));
    }

    /**
     * A repeated request updates its row; a refusal reaches the applicant and keeps him out; two
     * requests passed one after the other each pass their own applicant.
     */
    @Test
    public void requestsAreRefusedOrPassedOneByOne() {
        String founderPhone = Loopback.newPhone();
        String teamId = Ui.founder(founderPhone, "赵六", "球队");
        String refusedPhone = Loopback.newPhone();
        Ui.registerAndLogin(refusedPhone, Ui.PASSWORD, "孙一");
        ask(Ui.open(new Intent(Ui.app(), AddTeamActivity.class)), teamId, "第一次");
        Ui.awaitToast("申请加入团队成功");
        // A second request from the same applicant updates that applicant's existing row rather
        // than adding one, so three applicants give three rows below.
        ask(Ui.open(new Intent(Ui.app(), AddTeamActivity.class)), teamId, "第二次");
        Ui.awaitToast("申请加入团队成功");
        Ui.registerAndLogin(Loopback.newPhone(), Ui.PASSWORD, "李二");
        ask(Ui.open(new Intent(Ui.app(), AddTeamActivity.class)), teamId, "");
        Ui.awaitToast("申请加入团队成功");
        Ui.registerAndLogin(Loopback.newPhone(), Ui.PASSWORD, "周三");
        ask(Ui.open(new Intent(Ui.app(), AddTeamActivity.class)), teamId, "");
        Ui.awaitToast("申请加入团队成功");
        Ui.switchUser(founderPhone);

        MainActivity main = connectedMain();
        awaitNotification("申请加入团队备注:"); // the last request had no remark
        openTeam(main);
        CheckNotifiActivity check = Ui.open(shadowOf(Ui.notification().contentIntent).getSavedIntent());
        ListView requests = (ListView) check.findViewById(R.id.history_lv);
        // Three rows for four requests confirms the repeat from the first applicant was merged.
        Loopback.await(() -> requests.getChildCount() == 3);
        // The first applicant's row shows the remark of the later request.
        assertEquals("第二次", Ui.text(requests.getChildAt(0), R.id.tv_notification_message));
        requests.getChildAt(0).findViewById(R.id.bt_notification_refuse).performClick();
        Ui.awaitToast("审核成功");
        assertEquals("已拒绝", Ui.text(requests.getChildAt(0), R.id.tv_notification_status));
        // Rows 1 and 2 are passed one after the other, and each pass checks the status of its own
        // row.
        pass(requests, 1, "默认");
        pass(requests, 2, "默认"); // a second pass: its own row, not the first one again
        Ui.switchUser(refusedPhone);

        main = connectedMain();
        awaitNotification("您申请加入的团队被管理员否决");
        GridView teams = (GridView) main.findViewById(R.id.gv_main_team_list);
        // Only the adapter is awaited here, so an empty grid is read after it loads; a refused
        // applicant joins no team.
        Loopback.await(() -> teams.getAdapter() != null);
        assertEquals(0, teams.getAdapter().getCount());
    }

    /** The team is deleted from another device while its request page is open: the refusal fails. */
    @Test
    public void aFailedApprovalKeepsTheRequestOpen() {
        String founderPhone = Loopback.newPhone();
        String teamId = Ui.founder(founderPhone, "赵六", "球队");
        Ui.registerAndLogin(Loopback.newPhone(), Ui.PASSWORD, "孙一");
        ask(Ui.open(new Intent(Ui.app(), AddTeamActivity.class)), teamId, "我会踢球");
        Ui.awaitToast("申请加入团队成功");
        Ui.switchUser(founderPhone);

        MainActivity main = connectedMain();
        awaitNotification("申请加入团队备注:我会踢球");
        openTeam(main);
        Intent page = shadowOf(Ui.notification().contentIntent).getSavedIntent();
        ListView requests = (ListView) Ui.open(page).findViewById(R.id.history_lv);
        Loopback.await(() -> requests.getChildCount() == 1);
        // The team is deleted through the server API while the request page is open, so the app
        // has no way to see the deletion before the refusal.
        assertEquals("1", Ui.ask(NetConstancts.DEL_TEAM, "TEAMID", teamId).optString("SUCCESS"));
        requests.getChildAt(0).findViewById(R.id.bt_notification_refuse).performClick();
        Ui.awaitToast("审核失败");

        // Reopening from the same saved intent reloads the rows, showing the failed refusal left
        // the request undecided.
        ListView reopened = (ListView) Ui.open(page).findViewById(R.id.history_lv);
        Loopback.await(() -> reopened.getChildCount() == 1);
        // An undecided row shows its buttons, and its status text is hidden.
        assertEquals(View.VISIBLE, reopened.getChildAt(0).findViewById(R.id.bt_notification_refuse).getVisibility());
        assertEquals(View.GONE, reopened.getChildAt(0).findViewById(R.id.tv_notification_status).getVisibility());
    }

    /**
     * Checks that logging out clears the stored user id and the chat client's user. It also checks
     * that a relay receive on the old chat session comes back with an error.
     */
    @Test
    public void logoutEndsTheChatAndOpensTheLogin() {
        String phone = Loopback.newPhone();
        Ui.registerAndLogin(phone, Ui.PASSWORD, "吴五");
        MainActivity main = connectedMain();
        String session = Ui.chatSession();
        LoginOrRegisterActivity form = logOut(main);
        assertEquals("", VBaseApplication.getUserId_2());
        assertNull(RongIMClient.getInstance().getCurrentUserId());
        Loopback.await(() -> Ui.relay("receive", Ui.json("session", session, "wait", 0)).has("error"));

        // logging in again, also after a second logout, opens one team grid each time
        for (int round = 0; round < 2; round++) {
            // Each round logs in on the form that the previous logout opened.
            Ui.type(form, R.id.et_input_phonenum, phone);
            Ui.type(form, R.id.et_input_password, Ui.PASSWORD);
            Ui.click(form, R.id.bt_login_or_register);
            main = Ui.next(form, MainActivity.class);
            Ui.idle();
            // After the main screen starts, the form must start nothing else, and it must finish,
            // so one login yields one team grid.
            assertNull(shadowOf(form).getNextStartedActivity());
            assertTrue(form.isFinishing());
            Loopback.await(() -> Ui.chatSession() != null);
            form = logOut(main);
        }
    }

    /**
     * A second chat client connected with the same user id must push this device to the login
     * form.
     */
    @Test
    public void anotherClientOfTheSameAccountSendsTheUserToTheLogin() {
        String userId = Ui.registerAndLogin(Loopback.newPhone(), Ui.PASSWORD, "郑九");
        MainActivity main = connectedMain();
        String other = Ui.connectRelayClient(userId);
        // No tap is made here; reaching the login form comes from the second connection alone.
        Ui.next(main, LoginOrRegisterActivity.class);
        assertEquals("用户账户在其他设备登录", ShadowToast.getTextOfLatestToast());
        assertEquals("", VBaseApplication.getUserId_2());
        // Disconnects the second client.
        Ui.disconnectRelayClient(other);
    }

    // ---- helpers

    /** The team grid, once its user is connected to the chat. */
    private static MainActivity connectedMain() {
        // Returns only after a chat session exists, so later notification waits see messages that
        // arrive over the chat.
        MainActivity main = Ui.open(new Intent(Ui.app(), MainActivity.class));
        Loopback.await(() -> Ui.chatSession() != null);
        return main;
    }

    /** Logs out through the side menu, which opens the login form. */
    private static LoginOrRegisterActivity logOut(MainActivity main) {
        // The team icon opens the side menu, and the logout row in it is touched rather than
        // clicked.
        Ui.click(main, R.id.iv_team_icon);
        Ui.touch(main.findViewById(R.id.rl_sidebar_logout));
        return Ui.next(main, LoginOrRegisterActivity.class);
    }

    /** The founder opens his team from the grid, and its groups load. */
    private static void openTeam(MainActivity main) {
        GridView teams = (GridView) main.findViewById(R.id.gv_main_team_list);
        // The grid must hold exactly one team, the founder's, and position 0 is clicked.
        Loopback.await(() -> teams.getAdapter() != null && teams.getAdapter().getCount() == 1);
        teams.performItemClick(teams.getChildAt(0), 0, 0);
        MailActivity mail = Ui.next(main, MailActivity.class);
        ListView groups = (ListView) mail.findViewById(R.id.lv_team_list);
        // Loading is judged finished when the group list holds two entries, the count a newly
        // founded team shows.
        Loopback.await(() -> groups.getAdapter() != null && groups.getAdapter().getCount() == 2);
    }

    /**
     * Types the team id and remark and commits, on whatever request page is given; the caller
     * awaits the resulting toast.
     */
    private static void ask(AddTeamActivity add, String teamId, String remark) {
        Ui.type(add, R.id.et_addteam_add_teamname, teamId);
        Ui.type(add, R.id.et_addteam_add_remarks, remark);
        Ui.click(add, R.id.tv_addteam_add_commit);
    }

    /** Passes the request in this row into the group with this name, through the group popup. */
    private static void pass(ListView requests, int row, String group) {
        // Passing opens a popup listing the team's groups, and the chosen group is the one the
        // applicant is put into.
        requests.getChildAt(row).findViewById(R.id.bt_notification_pass).performClick();
        ListView groups = (ListView) Ui.popupView(R.id.lvDialog);
        Adapter names = groups.getAdapter();
        int index = 0;
        // The group must be in the popup. The loop has no bound of its own and relies on a match
        // being found.
        while (!group.equals(names.getItem(index))) {
            index++;
        }
        // The matched index is passed as both position and id, with no row view.
        groups.performItemClick(null, index, index);
        Ui.awaitToast("审核成功");
        // Lets the list redraw before the row's status text is read.
        Ui.idle();
        assertEquals("已通过", Ui.text(requests.getChildAt(row), R.id.tv_notification_status));
    }

    /** Waits until the notification shown has this text. */
    private static void awaitNotification(String text) {
        // String.valueOf turns a missing text into "null", which never equals the expected text,
        // so the wait goes on instead of throwing.
        Loopback.await(() -> Ui.notification() != null
                && text.equals(String.valueOf(Ui.notification().extras.getCharSequence(Notification.EXTRA_TEXT))));
    }
}
