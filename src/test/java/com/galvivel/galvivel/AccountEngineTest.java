/*
 * Drives the login, team-creation and main engines directly, with no screen, and reads each
 * engine's answer off the default EventBus through a Loopback.Events collector. Each test
 * registers a phone with Ui.registerAndLogin first. Only then does it open the collector and call
 * an engine, asking events.next for the event class that engine is expected to post. The collector
 * sits in a field so tearDown can close it even when an assertion fails.
 */
package com.galvivel.galvivel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.galvivel.galvivel.engine.AppConstant;
import com.galvivel.galvivel.engine.login.LoginEngine;
import com.galvivel.galvivel.engine.login.LoginEvent;
import com.galvivel.galvivel.engine.main.CreateTeamEngine;
import com.galvivel.galvivel.engine.main.MainEngine;
import com.galvivel.galvivel.engine.main.events.CreateTeamEvent;
import com.galvivel.galvivel.engine.main.events.MainEvent;
import com.galvivel.galvivel.model.mail.VTeam;
import com.galvivel.galvivel.util.SharedPreferenceUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.greenrobot.event.EventBus;

/** Generation A's account and team engines against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class AccountEngineTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Loopback.Events events;

    @After
    public void tearDown() {
        // Tests that never open a collector, such as newPhoneRegistersAndIsLoggedIn, leave the
        // field null, so the close is skipped.
        if (events != null) {
            events.close();
        }
    }

    @Test
    public void newPhoneRegistersAndIsLoggedIn() {
        String phone = Loopback.newPhone();
        String userId = Ui.registerAndLogin(phone, "secret1", "张三");

        // The returned id must be a positive decimal with no leading zero: 42 passes, while 0 or
        // 042 fail the pattern.
        assertTrue(userId.matches("[1-9]\\d*"));
        assertEquals("张三", SharedPreferenceUtil.getPref(app, AppConstant.USERNAME, ""));
        assertEquals(phone, SharedPreferenceUtil.getPref(app, AppConstant.ACCOUNT, ""));
    }

    @Test
    public void wrongPasswordAndUnknownPhoneAreRefused() {
        String phone = Loopback.newPhone();
        Ui.registerAndLogin(phone, "secret1", "李四");
        // The collector is opened only after registering, right before the login calls whose
        // answers are read below.
        events = new Loopback.Events();
        LoginEngine login = new LoginEngine(app, EventBus.getDefault());

        login.login(phone, "wrong");
        LoginEvent.Login wrong = events.next(LoginEvent.Login.class);
        assertFalse(wrong.isSuccess());
        assertEquals("登录失败，请检查密码是否输入错误", wrong.getToastStr());

        // A second fresh phone has never been registered, so the same password now meets the
        // unknown-account message instead.
        login.login(Loopback.newPhone(), "secret1");
        assertEquals("帐号不存在", events.next(LoginEvent.Login.class).getToastStr());
    }

    @Test
    public void createdTeamIsListed() {
        String phone = Loopback.newPhone();
        String userId = Ui.registerAndLogin(phone, "secret1", "王五");
        events = new Loopback.Events();

        new CreateTeamEngine(app, EventBus.getDefault()).createTeam("篮球队", "周末打球", phone, "", userId);
        CreateTeamEvent.CreateTeamAddTeam created = events.next(CreateTeamEvent.CreateTeamAddTeam.class);
        assertTrue(created.isSuccess());

        new MainEngine(app, EventBus.getDefault()).queryTeamList(userId);
        MainEvent.MainTeamList list = events.next(MainEvent.MainTeamList.class);
        assertEquals(1, list.getTeamList().size());
        VTeam team = list.getTeamList().get(0);
        // The event carries the team id as a string while VTeam holds a number, so the listed id
        // is converted before comparing.
        assertEquals(created.getTeamId(), String.valueOf(team.getTeamId()));
        assertEquals("篮球队", team.getName());
        // getFounderId is an int, so the registered id string is parsed before comparing.
        assertEquals(Integer.parseInt(userId), team.getFounderId());
    }
}
