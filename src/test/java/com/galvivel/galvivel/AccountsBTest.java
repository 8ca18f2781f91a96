/*
 * Walks the account screens from the launcher: first start, registration with its code countdown,
 * password login, forgotten password, binding a third-party sign-in to a phone, logging out, and
 * being sent back to the login by a second client. Each test starts from nothing stored (setUp)
 * and drives the UI only through the Ui helpers, following each screen to the one it opens with
 * Ui.next. Tests that need an existing account register it first, then call setUp again so the
 * launcher sees no logged-in user. Results are checked on screen, in toasts and snackbars, and
 * through h.b's answers for the keys userId, phone and autoLogin.
 */
package com.galvivel.galvivel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.galvivel.galvivel.bean.VTeam;
import com.galvivel.galvivel.c.a.h;
import com.galvivel.galvivel.presenter.module_startup.a.j;
import com.galvivel.galvivel.view.module_main.MainActivity;
import com.galvivel.galvivel.view.module_startup.BindPhoneActivity;
import com.galvivel.galvivel.view.module_startup.CompleteRegisterActivity;
import com.galvivel.galvivel.view.module_startup.ForgetPasswordActivity;
import com.galvivel.galvivel.view.module_startup.LoginActivity;
import com.galvivel.galvivel.view.module_startup.ModifyNetPWActivity;
import com.galvivel.galvivel.view.module_startup.RegisterActivity;
import com.galvivel.galvivel.view.module_startup.SelfLoginActivity;
import com.galvivel.galvivel.view.module_startup.WelComeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import io.rong.eventbus.EventBus;

/** Generation B's account jobs, from its launcher WelComeActivity. */
@RunWith(RobolectricTestRunner.class)
public class AccountsBTest {
    private final Context app = Ui.app();

    @Before
    public void setUp() {
        // a fresh start: nothing stored
        h.a(app);
        // Without this, an account registered earlier in the same test would still count as logged
        // in when the launcher starts.
        Ui.forgetLoggedInUser();
    }

    @After
    public void tearDown() {
        // Closing every screen and leaving chat keeps a connected session from one test out of the
        // next.
        Ui.closeAllAndLogOutOfChat();
    }

    // ---- 1. first start

    @Test
    public void firstStartOpensTheLoginWhoseQqAndWechatAreNotOpen() {
        // With nothing stored, the launcher is expected to open LoginActivity.
        LoginActivity login = start(LoginActivity.class);
        Ui.click(login, R.id.iv_user_qq_login);
        Ui.awaitToast("该功能未开放");
        Ui.click(login, R.id.iv_user_wechat_login);
        Ui.awaitToast("该功能未开放");
        // Neither third-party button may open a screen; the not-available toast is their only
        // answer.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    // ---- 2. register

    @Test
    public void newUserRegistersAndTheNextStartOpensTheMainScreen() {
        String phone = Loopback.newPhone();
        LoginActivity login = start(LoginActivity.class);
        Ui.click(login, R.id.btn_user_register);
        RegisterActivity register = Ui.next(login, RegisterActivity.class);
        Ui.type(register, R.id.et_user_username, phone);
        Ui.click(register, R.id.ttv_user_get_code);
        Ui.awaitToast("验证码已发送");
        // While the countdown runs, the code button refuses clicks.
        assertFalse(register.findViewById(R.id.ttv_user_get_code).isClickable());
        // Four idle rounds let the countdown run out, after which the button must show its retry
        // text and accept clicks again.
        for (int i = 0; i < 4; i++) {
            Ui.idle();
        }
        assertEquals("重新获取", Ui.text(register, R.id.ttv_user_get_code));
        assertTrue(register.findViewById(R.id.ttv_user_get_code).isClickable());

        // Loopback.smsCode returns the code sent to this phone, so the test types exactly what the
        // user would have received.
        Ui.type(register, R.id.et_user_get_code, Loopback.smsCode(phone));
        Ui.click(register, R.id.tv_user_register);
        CompleteRegisterActivity complete = Ui.next(register, CompleteRegisterActivity.class);
        Ui.type(complete, R.id.et_user_username, "冯一");
        Ui.type(complete, R.id.et_user_password, "secret1");
        Ui.click(complete, R.id.tv_user_complete);
        Ui.next(complete, MainActivity.class);
        // Reaching the main screen must finish all three account screens, so back does not lead to
        // them.
        assertTrue(login.isFinishing() && register.isFinishing() && complete.isFinishing());
        // userIdOf asks the server directly, so the stored id is checked against the server's own
        // answer for this phone and password.
        assertEquals(userIdOf(phone, "secret1"), h.b(app, "userId", ""));
        assertEquals(phone, h.b(app, "phone", ""));
        // autoLogin holds the string true after a completed registration.
        assertEquals("true", h.b(app, "autoLogin", ""));

        Ui.closeAll();
        // Screens are closed but stored values are kept, so the launcher must now go straight to
        // MainActivity rather than the login.
        start(MainActivity.class);
    }

    @Test
    public void registrationChecksThePhoneTheCodeAndThePassword() {
        String registered = Loopback.newPhone();
        Ui.registerAndLogin(registered, Ui.PASSWORD, "陈二");
        // Registering left that account logged in; setUp clears it again so the launcher shows the
        // login screen.
        setUp();
        LoginActivity login = start(LoginActivity.class);
        Ui.click(login, R.id.btn_user_register);
        RegisterActivity register = Ui.next(login, RegisterActivity.class);
        Ui.click(register, R.id.ttv_user_get_code);
        Ui.awaitToast("请输入手机号");
        // Ten digits, one short of an 11-digit mobile number, draw the format message while the
        // button stays clickable.
        Ui.type(register, R.id.et_user_username, "1391234567");
        Ui.click(register, R.id.ttv_user_get_code);
        Ui.awaitToast("请输入正确的手机号码");
        assertTrue(register.findViewById(R.id.ttv_user_get_code).isClickable());

        Ui.type(register, R.id.et_user_username, registered);
        Ui.click(register, R.id.ttv_user_get_code);
        Ui.awaitToast("该手机号已经被注册");
        // A refused request still leaves the button in its retry state after one idle round.
        Ui.idle();
        assertEquals("重新获取", Ui.text(register, R.id.ttv_user_get_code));
        // The registered phone's inbox holds only the code from its own registration, so no code
        // was sent for the refused request.
        assertEquals(1, Loopback.server().inbox(registered).size());

        String phone = Loopback.newPhone();
        Ui.type(register, R.id.et_user_username, phone);
        Ui.click(register, R.id.ttv_user_get_code);
        Ui.awaitToast("验证码已发送");
        String code = Loopback.smsCode(phone);
        // The wrong code is built to differ from the real one: 000000, unless that is the real
        // code, in which case 111111.
        Ui.type(register, R.id.et_user_get_code, code.equals("000000") ? "111111" : "000000");
        Ui.click(register, R.id.tv_user_register);
        Ui.awaitToast("验证码错误");
        assertNull(shadowOf(register).getNextStartedActivity());

        Ui.type(register, R.id.et_user_get_code, code);
        Ui.click(register, R.id.tv_user_register);
        CompleteRegisterActivity complete = Ui.next(register, CompleteRegisterActivity.class);
        Ui.type(complete, R.id.et_user_username, "陈三");
        // Five characters, one below the minimum of six the screen enforces.
        Ui.type(complete, R.id.et_user_password, "12345");
        Ui.click(complete, R.id.tv_user_complete);
        Ui.awaitToast("密码长度最小为6位");
        assertNull(shadowOf(complete).getNextStartedActivity());
    }

    // ---- 3. password login

    @Test
    public void userLogsInWithHisPasswordAndHisTeamsAndChatFollow() {
        String phone = Loopback.newPhone();
        // Ui.founder registers the phone and founds the team, and its returned team id is compared
        // with the cached team below.
        String teamId = Ui.founder(phone, "褚四", "读书会");
        setUp();
        SelfLoginActivity self = selfLogin();
        logIn(self, phone, Ui.PASSWORD);
        MainActivity main = Ui.next(self, MainActivity.class);
        assertEquals(userIdOf(phone, Ui.PASSWORD), h.b(app, "userId", ""));
        assertEquals(phone, h.b(app, "phone", ""));
        assertEquals("true", h.b(app, "autoLogin", ""));
        // The login must also have stored a non-empty chat token under rongToken.
        assertFalse(String.valueOf(h.b(app, "rongToken", "")).isEmpty());
        List<VTeam> teams = com.galvivel.galvivel.c.a.c.a(app).c(app);
        teams.removeIf(team -> "tag".equals(team.getId())); // the contacts tab's "团队" heading, cached with them
        // Once the heading entry is removed, exactly one team remains: the one founded above.
        assertEquals(1, teams.size());
        assertEquals(teamId, teams.get(0).getId());
        assertEquals("读书会", teams.get(0).getTeamName());
        // The chat session appears some time after the main screen opens, so the test waits for it
        // instead of checking once.
        Loopback.await(() -> Ui.chatSession() != null);
        assertNotNull(main);
    }

    @Test
    public void aWrongPasswordIsRefusedAndTheScreenStays() {
        String phone = Loopback.newPhone();
        Ui.registerAndLogin(phone, Ui.PASSWORD, "卫五");
        setUp();
        SelfLoginActivity self = selfLogin();
        logIn(self, phone, "wrong1");
        Ui.awaitToast("登录失败，请检查密码是否输入错误");
        assertNull(shadowOf(self).getNextStartedActivity());
        assertFalse(self.isFinishing());
        // A refused login leaves autoLogin empty, so the next start would still show the login.
        assertEquals("", h.b(app, "autoLogin", ""));
    }

    // ---- 4. forgotten password

    @Test
    public void forgottenPasswordIsReplacedFromTheLoginForm() {
        String phone = Loopback.newPhone();
        Ui.registerAndLogin(phone, Ui.PASSWORD, "蒋六");
        setUp();
        SelfLoginActivity self = selfLogin();
        Ui.click(self, R.id.tv_user_forget_password);
        ForgetPasswordActivity forget = Ui.next(self, ForgetPasswordActivity.class);
        Ui.type(forget, R.id.et_forget_password_phone, phone);
        Ui.click(forget, R.id.iv_forget_password_get_code);
        // the FO code follows the RE code of the registration
        Loopback.await(() -> Loopback.server().inbox(phone).size() == 2);
        Ui.type(forget, R.id.et_forget_password_code, Loopback.smsCode(phone));
        Ui.click(forget, R.id.tv_forget_password_next);
        ModifyNetPWActivity modify = Ui.next(forget, ModifyNetPWActivity.class);
        Ui.type(modify, R.id.et_new_password, "secret2");
        Ui.click(modify, R.id.tv_new_password_next);
        Loopback.await(modify::isFinishing);
        // ModifyNetPWActivity's result is handed to ForgetPasswordActivity by hand, after which
        // the forget screen must finish too.
        Ui.deliverResult(modify, forget);
        assertTrue(forget.isFinishing());

        // The old password must now be refused, and only the new one reaches the main screen.
        logIn(self, phone, Ui.PASSWORD);
        Ui.awaitToast("登录失败，请检查密码是否输入错误");
        logIn(self, phone, "secret2");
        Ui.next(self, MainActivity.class);
    }

    @Test
    public void nextStaysLockedUntilTheCodeIsVerified() {
        String unknown = Loopback.newPhone();
        String phone = Loopback.newPhone();
        Ui.registerAndLogin(phone, Ui.PASSWORD, "沈七");
        setUp();
        LoginActivity login = start(LoginActivity.class);
        Ui.click(login, R.id.tv_user_forget_password);
        ForgetPasswordActivity forget = Ui.next(login, ForgetPasswordActivity.class);
        Ui.type(forget, R.id.et_forget_password_phone, unknown);
        Ui.click(forget, R.id.iv_forget_password_get_code);
        // An unknown phone is answered with a snackbar, and no code is sent to it.
        Ui.awaitSnackbar(forget, "该手机号还未注册");
        assertTrue(Loopback.server().inbox(unknown).isEmpty());

        Ui.type(forget, R.id.et_forget_password_phone, phone);
        // This second request uses the text button tv_forget_password_get_code instead of the icon
        // used for the unknown phone.
        Ui.click(forget, R.id.tv_forget_password_get_code);
        Loopback.await(() -> Loopback.server().inbox(phone).size() == 2);
        Ui.settle();
        assertNull("asking for a code opens nothing", shadowOf(forget).getNextStartedActivity());
        String code = Loopback.smsCode(phone);
        Ui.type(forget, R.id.et_forget_password_code, code.equals("000000") ? "111111" : "000000");
        // performClick returns true only if a click listener ran; the button must then lock at
        // once, before the server's answer, and unlock again once the error shows.
        assertTrue(forget.findViewById(R.id.tv_forget_password_next).performClick());
        assertFalse("locked before the answer runs", forget.findViewById(R.id.tv_forget_password_next).isClickable());
        Ui.awaitSnackbar(forget, "验证码错误");
        assertTrue(forget.findViewById(R.id.tv_forget_password_next).isClickable());
        assertNull(shadowOf(forget).getNextStartedActivity());

        Ui.type(forget, R.id.et_forget_password_code, code);
        Ui.click(forget, R.id.tv_forget_password_next);
        ModifyNetPWActivity modify = Ui.next(forget, ModifyNetPWActivity.class);
        Ui.type(modify, R.id.et_new_password, "12345");
        Ui.click(modify, R.id.tv_new_password_next);
        // Five characters fall below the 6 to 18 range, so the snackbar shows and the new-password
        // screen stays open.
        Ui.awaitSnackbar(modify, "密码长度在6-18位之间");
        assertFalse(modify.isFinishing());
    }

    // ---- 5. third-party accounts

    @Test
    public void thirdPartyAccountBindsANewPhoneAndCompletesItsRegistration() {
        // System.nanoTime makes the openid differ on each run, so every run starts a brand-new
        // third-party account.
        BindPhoneActivity bind = bindPhone("openid-" + System.nanoTime());
        String phone = Loopback.newPhone();
        verifyBinding(bind, phone);
        CompleteRegisterActivity complete = Ui.next(bind, CompleteRegisterActivity.class);
        Ui.type(complete, R.id.et_user_username, "韩八");
        Ui.type(complete, R.id.et_user_password, "secret3");
        Ui.click(complete, R.id.tv_user_complete);
        Ui.next(complete, MainActivity.class);
        // The main screen must be started once, by the completion screen; BindPhoneActivity must
        // not start one of its own as well.
        assertNull("the main screen opens once", shadowOf(bind).getNextStartedActivity());
        assertEquals(userIdOf(phone, "secret3"), h.b(app, "userId", ""));
        assertEquals("true", h.b(app, "autoLogin", ""));
        assertTrue(bind.isFinishing());
    }

    @Test
    public void thirdPartyAccountBoundToARegisteredPhoneSignsInToIt() {
        String phone = Loopback.newPhone();
        String userId = Ui.registerAndLogin(phone, Ui.PASSWORD, "杨九");
        setUp();
        BindPhoneActivity bind = bindPhone("openid-" + System.nanoTime());
        verifyBinding(bind, phone);
        // A phone that already has an account goes straight to the main screen, and the stored id
        // is that account's, not a new one.
        Ui.next(bind, MainActivity.class);
        assertEquals(userId, h.b(app, "userId", ""));
        assertEquals(phone, h.b(app, "phone", ""));
        assertEquals("true", h.b(app, "autoLogin", ""));
    }

    // ---- 6. log out and kicked off

    @Test
    public void loggingOutClearsTheUserAndTheNextStartOpensTheLogin() {
        String phone = Loopback.newPhone();
        Ui.registerAndLogin(phone, Ui.PASSWORD, "朱十");
        MainActivity main = Ui.mainB(phone);
        Loopback.await(() -> Ui.chatSession() != null);
        Ui.click(main, R.id.tv_log_out);
        Ui.next(main, LoginActivity.class);
        assertTrue(main.isFinishing());
        // Logging out must also end the chat session and clear the stored userId and autoLogin.
        assertNull(Ui.chatSession());
        assertEquals("", h.b(app, "userId", ""));
        assertEquals("", h.b(app, "autoLogin", ""));

        Ui.closeAll();
        // With the values cleared, the next start must show LoginActivity again.
        start(LoginActivity.class);
    }

    @Test
    public void anotherClientOfTheSameAccountSendsTheUserToTheLogin() {
        String phone = Loopback.newPhone();
        String userId = Ui.registerAndLogin(phone, Ui.PASSWORD, "秦一");
        MainActivity main = Ui.mainB(phone);
        Loopback.await(() -> Ui.chatSession() != null);
        // A second relay client connecting with the same user id is expected to send this app back
        // to LoginActivity and clear autoLogin.
        String other = Ui.connectRelayClient(userId);
        Ui.next(main, LoginActivity.class);
        assertEquals("", h.b(app, "autoLogin", ""));
        // The extra client is disconnected so it does not outlive the test.
        Ui.disconnectRelayClient(other);
    }

    // ---- helpers

    /** The launcher's WelComeActivity, and the screen it opens. */
    private static <T extends Activity> T start(Class<T> expected) {
        // An explicit launcher intent naming WelComeActivity starts the app as a tap on its icon
        // would.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(Ui.app(), "com.galvivel.galvivel.view.module_startup.WelComeActivity");
        WelComeActivity welcome = Ui.open(launch);
        // The welcome screen decides where to go next; the caller names the screen class it
        // expects that to be.
        return Ui.next(welcome, expected);
    }

    /** The password login form, from the login screen of a first start. */
    static SelfLoginActivity selfLogin() {
        LoginActivity login = start(LoginActivity.class);
        Ui.click(login, R.id.btn_user_login);
        return Ui.next(login, SelfLoginActivity.class);
    }

    static void logIn(SelfLoginActivity self, String phone, String password) {
        Ui.type(self, R.id.et_user_username, phone);
        Ui.type(self, R.id.et_user_password, password);
        Ui.click(self, R.id.tv_user_login);
    }

    /**
     * A QQ sign-in of this openid reaches the login screen as the QQ engine (j) answers it: a new
     * account without phone, so the login screen opens BindPhoneActivity with its USERID and SIGN.
     */
    private static BindPhoneActivity bindPhone(String openid) {
        LoginActivity login = start(LoginActivity.class);
        new j(login, EventBus.getDefault()).a(openid, "QQ用户");
        BindPhoneActivity bind = Ui.next(login, BindPhoneActivity.class);
        assertEquals("Q", bind.getIntent().getStringExtra("SIGN"));
        assertFalse(bind.getIntent().getStringExtra("USERID").isEmpty());
        return bind;
    }

    /** The phone gets its BI code and the code is checked. */
    private static void verifyBinding(BindPhoneActivity bind, String phone) {
        Ui.type(bind, R.id.et_user_phone, phone);
        Ui.click(bind, R.id.ttv_user_get_code);
        Ui.awaitToast("验证码已发送");
        Ui.type(bind, R.id.et_user_get_code, Loopback.smsCode(phone));
        Ui.click(bind, R.id.tv_user_next);
    }

    /** The user id the server gives this phone and password (doLogin.do). */
    private static String userIdOf(String phone, String password) {
        // The request answers through a callback, so the answer is held in an AtomicReference and
        // polled until it is set.
        java.util.concurrent.atomic.AtomicReference<org.json.JSONObject> answer = new java.util.concurrent.atomic.AtomicReference<>();
        java.util.Map<String, String> params = new java.util.HashMap<>();
        // VID and PASSWORD are the parameter names the login request posts.
        params.put("VID", phone);
        params.put("PASSWORD", password);
        new com.galvivel.galvivel.api.net.NetImpl().VolleyPostRequest(
                com.galvivel.galvivel.api.net.NetConstancts.NET_LOGIN, params, Ui.callback(answer));
        Loopback.await(() -> answer.get() != null);
        // The user id is read from the answer's SUCCESS field as a string.
        return answer.get().optString("SUCCESS");
    }
}
