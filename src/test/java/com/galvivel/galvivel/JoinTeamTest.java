package com.galvivel.galvivel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.galvivel.galvivel.api.net.NetImpl;
import com.galvivel.galvivel.api.net.VolleyResultCallback;
import com.galvivel.galvivel.engine.login.LoginEngine;
import com.galvivel.galvivel.engine.login.LoginEvent;
import com.galvivel.galvivel.engine.main.CreateTeamEngine;
import com.galvivel.galvivel.engine.main.events.CreateTeamEvent;
import com.galvivel.galvivel.user_interface.VBaseApplication;
import com.galvivel.galvivel.user_interface.module.login.ui.LoginOrRegisterActivity;
import com.galvivel.galvivel.user_interface.module.mail.ui.CheckNotifiActivity;
import com.galvivel.galvivel.user_interface.module.mail.ui.MailActivity;
import com.galvivel.galvivel.user_interface.module.main.AddTeamActivity;
import com.galvivel.galvivel.user_interface.module.main.MainActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.atomic.AtomicReference;

import de.greenrobot.event.EventBus;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

/** Asking to join a team and answering (job 6); logging out and being kicked offline (job 10). */
@RunWith(RobolectricTestRunner.class)
public class JoinTeamTest {
    private static final String PASSWORD = "secret1";

    @Before
    public void setUp() {
        Loopback.server();
    }

    @After
    public void tearDown() {
        Ui.closeAll();
        RongIM.getInstance().logout();
    }

    @Test
    public void anApplicantJoinsWhenTheFounderPasses() {
        String founderPhone = Loopback.newPhone();
        String teamId = founderWithTeam(founderPhone, "合唱团");
        String applicantPhone = Loopback.newPhone();
        Ui.registerAndLogin(applicantPhone, PASSWORD, "钱七");
        MainActivity main = Ui.open(new Intent(app(), MainActivity.class));
        Ui.click(main, R.id.iv_team_search);
        popupView(R.id.tv_main_add_team).performClick();
        AddTeamActivity add = Ui.next(main, AddTeamActivity.class);
        ask(add, teamId, "我会唱歌");
        assertTrue(add.isFinishing());
        awaitToast("申请加入团队成功");
        switchUser(founderPhone);

        main = connectedMain();
        awaitNotification("申请加入团队备注:我会唱歌");
        openTeam(main);
        CheckNotifiActivity check = Ui.open(shadowOf(notification().contentIntent).getSavedIntent());
        ListView requests = (ListView) check.findViewById(R.id.history_lv);
        Loopback.await(() -> requests.getChildCount() == 1);
        assertEquals("钱七 申请加入 合唱团", text(requests.getChildAt(0), R.id.tv_notification_name));
        assertEquals("我会唱歌", text(requests.getChildAt(0), R.id.tv_notification_message));
        pass(requests, 0, "默认");
        switchUser(applicantPhone);

        main = connectedMain();
        awaitNotification("您申请加入的团队被管理员通过");
        GridView teams = (GridView) main.findViewById(R.id.gv_main_team_list);
        Loopback.await(() -> teams.getAdapter() != null && teams.getAdapter().getCount() == 1);
        assertEquals("合唱团", text(teams.getChildAt(0), R.id.main_team_name));
    }

    /** joinTeam.do's answers: no id, an unknown team, a team the user is in. */
    @Test
    public void aRequestWithNoIdAnUnknownTeamOrOwnTeamGetsItsMessage() {
        String phone = Loopback.newPhone();
        String teamId = founderWithTeam(phone, "读书会");
        AddTeamActivity add = Ui.open(new Intent(app(), AddTeamActivity.class));
        ask(add, "", "");
        awaitToast("团队ID不能为空");
        assertFalse(add.isFinishing());
        ask(Ui.open(new Intent(app(), AddTeamActivity.class)), "987654", "");
        awaitToast("团队不存在");
        ask(Ui.open(new Intent(app(), AddTeamActivity.class)), teamId, "");
        awaitToast("已加入该团队");
    }

    /**
     * A repeated request updates its row; a refusal reaches the applicant and keeps him out; two
     * requests passed one after the other each pass their own applicant.
     */
    @Test
    public void requestsAreRefusedOrPassedOneByOne() {
        String founderPhone = Loopback.newPhone();
        String teamId = founderWithTeam(founderPhone, "球队");
        String refusedPhone = Loopback.newPhone();
        Ui.registerAndLogin(refusedPhone, PASSWORD, "孙一");
        ask(Ui.open(new Intent(app(), AddTeamActivity.class)), teamId, "第一次");
        awaitToast("申请加入团队成功");
        ask(Ui.open(new Intent(app(), AddTeamActivity.class)), teamId, "第二次");
        awaitToast("申请加入团队成功");
        Ui.registerAndLogin(Loopback.newPhone(), PASSWORD, "李二");
        ask(Ui.open(new Intent(app(), AddTeamActivity.class)), teamId, "");
        awaitToast("申请加入团队成功");
        Ui.registerAndLogin(Loopback.newPhone(), PASSWORD, "周三");
        ask(Ui.open(new Intent(app(), AddTeamActivity.class)), teamId, "");
        awaitToast("申请加入团队成功");
        switchUser(founderPhone);

        MainActivity main = connectedMain();
        awaitNotification("申请加入团队备注:"); // the last request had no remark
        openTeam(main);
        CheckNotifiActivity check = Ui.open(shadowOf(notification().contentIntent).getSavedIntent());
        ListView requests = (ListView) check.findViewById(R.id.history_lv);
        Loopback.await(() -> requests.getChildCount() == 3);
        assertEquals("第二次", text(requests.getChildAt(0), R.id.tv_notification_message));
        requests.getChildAt(0).findViewById(R.id.bt_notification_refuse).performClick();
        awaitToast("审核成功");
        assertEquals("已拒绝", text(requests.getChildAt(0), R.id.tv_notification_status));
        pass(requests, 1, "默认");
        pass(requests, 2, "默认"); // a second pass: its own row, not the first one again
        switchUser(refusedPhone);

        main = connectedMain();
        awaitNotification("您申请加入的团队被管理员否决");
        GridView teams = (GridView) main.findViewById(R.id.gv_main_team_list);
        Loopback.await(() -> teams.getAdapter() != null);
        assertEquals(0, teams.getAdapter().getCount());
    }

    @Test
    public void logoutEndsTheChatAndOpensTheLogin() {
        Ui.registerAndLogin(Loopback.newPhone(), PASSWORD, "吴五");
        MainActivity main = connectedMain();
        String session = session();
        Ui.click(main, R.id.iv_team_icon);
        Ui.touch(main.findViewById(R.id.rl_sidebar_logout));
        Ui.next(main, LoginOrRegisterActivity.class);
        assertEquals("", VBaseApplication.getUserId_2());
        assertNull(RongIMClient.getInstance().getCurrentUserId());
        Loopback.await(() -> relay("receive", "session", session).has("error"));
    }

    @Test
    public void anotherClientOfTheSameAccountSendsTheUserToTheLogin() {
        String userId = Ui.registerAndLogin(Loopback.newPhone(), PASSWORD, "郑九");
        MainActivity main = connectedMain();
        String other = relay("connect", "token", chatToken(userId)).optString("session");
        Ui.next(main, LoginOrRegisterActivity.class);
        assertEquals("用户账户在其他设备登录", ShadowToast.getTextOfLatestToast());
        assertEquals("", VBaseApplication.getUserId_2());
        relay("disconnect", "session", other);
    }

    // ---- helpers

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A new user, logged in, who founded a team with this name; returns the team id. */
    private static String founderWithTeam(String phone, String name) {
        String userId = Ui.registerAndLogin(phone, PASSWORD, "赵六");
        Loopback.Events events = new Loopback.Events();
        new CreateTeamEngine(app(), EventBus.getDefault()).createTeam(name, "", phone, "", userId);
        String teamId = events.next(CreateTeamEvent.CreateTeamAddTeam.class).getTeamId();
        events.close();
        return teamId;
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

    /** The team grid, once its user is connected to the chat. */
    private static MainActivity connectedMain() {
        MainActivity main = Ui.open(new Intent(app(), MainActivity.class));
        Loopback.await(() -> session() != null);
        return main;
    }

    private static String session() {
        Object connection = ReflectionHelpers.getField(RongIMClient.getInstance(), "connection");
        return connection == null ? null : ReflectionHelpers.getField(connection, "session");
    }

    /** The founder opens his team from the grid, and its groups load. */
    private static void openTeam(MainActivity main) {
        GridView teams = (GridView) main.findViewById(R.id.gv_main_team_list);
        Loopback.await(() -> teams.getAdapter() != null && teams.getAdapter().getCount() == 1);
        teams.performItemClick(teams.getChildAt(0), 0, 0);
        MailActivity mail = Ui.next(main, MailActivity.class);
        ListView groups = (ListView) mail.findViewById(R.id.lv_team_list);
        Loopback.await(() -> groups.getAdapter() != null && groups.getAdapter().getCount() == 2);
    }

    private static void ask(AddTeamActivity add, String teamId, String remark) {
        ((TextView) add.findViewById(R.id.et_addteam_add_teamname)).setText(teamId);
        ((TextView) add.findViewById(R.id.et_addteam_add_remarks)).setText(remark);
        Ui.click(add, R.id.tv_addteam_add_commit);
    }

    /** Passes the request in this row into the group with this name, through the group popup. */
    private static void pass(ListView requests, int row, String group) {
        requests.getChildAt(row).findViewById(R.id.bt_notification_pass).performClick();
        ListView groups = (ListView) popupView(R.id.lvDialog);
        Adapter names = groups.getAdapter();
        int index = 0;
        while (!group.equals(names.getItem(index))) {
            index++;
        }
        groups.performItemClick(null, index, index);
        awaitToast("审核成功");
        Ui.idle();
        assertEquals("已通过", text(requests.getChildAt(row), R.id.tv_notification_status));
    }

    private static View popupView(int id) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup.getContentView().findViewById(id);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void awaitToast(String text) {
        try {
            Loopback.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        } catch (AssertionError timedOut) {
            assertEquals(text, ShadowToast.getTextOfLatestToast());
        }
        ShadowToast.reset();
    }

    private static Notification notification() {
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications().isEmpty() ? null : shadowOf(manager).getAllNotifications().get(0);
    }

    /** Waits until the notification shown has this text. */
    private static void awaitNotification(String text) {
        Loopback.await(() -> notification() != null
                && text.equals(String.valueOf(notification().extras.getCharSequence(Notification.EXTRA_TEXT))));
    }

    private static String chatToken(String userId) {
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
        return answer.get().optString("ROTOKEN");
    }

    private static JSONObject relay(String action, String key, String value) {
        try {
            return Loopback.server().relay(action, new JSONObject().put(key, value).put("wait", 0));
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
