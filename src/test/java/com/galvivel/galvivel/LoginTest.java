/*
 * Robolectric tests of registration, login and password recovery. Each starts from the launcher's
 * guide page, with no user logged in, and ends with everything closed. Each step types into the
 * one LoginOrRegisterActivity form and presses its single main button. The form then changes mode:
 * page title, captcha area, name and password fields. Results are read from toasts, field
 * visibility and the shared preferences. SMS codes are read from the server inbox for the phone,
 * so the tests need no real messages.
 */
package com.galvivel.galvivel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galvivel.galvivel.user_interface.module.login.ui.GuidePagerActivity;
import com.galvivel.galvivel.user_interface.module.login.ui.LoginOrRegisterActivity;
import com.galvivel.galvivel.user_interface.module.main.MainActivity;
import com.galvivel.galvivel.util.SharedPreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Registering, logging in and recovering the password on the real login screen, from the guide page. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * One application instance is shared by all tests, for reading its preferences and its launch
     * intent.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // a fresh start of the app: nobody is logged in
        Ui.forgetLoggedInUser();
    }

    /**
     * Runs after every test so no activity or chat login leaks into the next.
     */
    @After
    public void tearDown() {
        Ui.closeAllAndLogOutOfChat();
    }

    @Test
    public void newUserRegistersAndLandsOnTheTeamGrid() {
        String phone = Loopback.newPhone();
        LoginOrRegisterActivity form = fromGuide(R.id.bt_guide_register);
        assertEquals("注册", Ui.text(form, R.id.tv_page_name));
        Ui.type(form, R.id.et_input_phonenum, phone);
        // The first tap only sends the code; the captcha area appears only after the server
        // accepts the phone.
        tap(form);
        assertEquals("认证码已发送", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, form.findViewById(R.id.ll_captcha_area).getVisibility());

        // The code is taken from the phone's inbox, so the test types exactly what the server
        // sent.
        Ui.type(form, R.id.et_input_captcha, Loopback.smsCode(phone));
        tap(form);
        assertEquals(View.VISIBLE, form.findViewById(R.id.et_input_rel_name).getVisibility());
        Ui.type(form, R.id.et_input_rel_name, "孙八");
        Ui.type(form, R.id.et_input_password, "secret1");
        tap(form);

        MainActivity main = Ui.next(form, MainActivity.class);
        assertEquals("孙八", Ui.text(main, R.id.tv_sidebar_name));
        // The form stores the phone under ACCOUNT, which is how the login is remembered.
        assertEquals(phone, SharedPreferenceUtil.getPref(app, "ACCOUNT", ""));
    }

    @Test
    public void registrationChecksThePhone() {
        String phone = Loopback.newPhone();
        Ui.registerAndLogin(phone, "secret1", "周九");
        loggedOut();
        LoginOrRegisterActivity form = fromGuide(R.id.bt_guide_register);
        // Empty, ten digits, and eleven digits not starting with 1 are all rejected with the same
        // toast before any request is sent.
        for (String bad : new String[]{"", "1391234567", "23912345678"}) {
            Ui.type(form, R.id.et_input_phonenum, bad);
            tap(form);
            assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        }
        // No bad number ever opens the captcha area.
        assertEquals(View.GONE, form.findViewById(R.id.ll_captcha_area).getVisibility());

        Ui.type(form, R.id.et_input_phonenum, phone);
        tap(form);
        assertEquals("该手机号已经被注册！", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, form.findViewById(R.id.ll_captcha_area).getVisibility());
        assertTrue(form.findViewById(R.id.et_input_phonenum).isEnabled());
        // Only the code from the earlier registration is in the inbox: an already-registered phone
        // gets no new SMS.
        assertEquals(1, Loopback.server().inbox(phone).size());
    }

    @Test
    public void aWrongCodeIsRefusedAndANewOneCanBeAskedFor() {
        String phone = Loopback.newPhone();
        LoginOrRegisterActivity form = fromGuide(R.id.bt_guide_register);
        Ui.type(form, R.id.et_input_phonenum, phone);
        tap(form);
        TextView resend = (TextView) form.findViewById(R.id.tv_refrash_time);
        // A displayed 59 means the one-minute countdown has started.
        Loopback.await(() -> "59".equals(resend.getText().toString()));
        Ui.click(form, R.id.tv_refrash_time);
        // The resend tap is ignored during the countdown, so the inbox still holds one code.
        assertEquals("a tap during the countdown sends nothing", 1, Loopback.server().inbox(phone).size());

        String first = Loopback.smsCode(phone);
        // Types a code guaranteed to differ from the sent one: if the sent code is 000000, 111111
        // is used instead.
        Ui.type(form, R.id.et_input_captcha, first.equals("000000") ? "111111" : "000000");
        tap(form);
        assertEquals("输入手机验证码错误！", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, form.findViewById(R.id.et_input_rel_name).getVisibility());

        Ui.click(form, R.id.tv_refrash_time);
        // Two codes in the inbox show the resend worked once the countdown was over.
        Loopback.await(() -> Loopback.server().inbox(phone).size() == 2);
        Loopback.await(() -> form.findViewById(R.id.bt_login_or_register).isEnabled());
        Ui.type(form, R.id.et_input_captcha, Loopback.smsCode(phone));
        tap(form);
        assertEquals(View.VISIBLE, form.findViewById(R.id.et_input_rel_name).getVisibility());
    }

    @Test
    public void userLogsInAndIsRemembered() {
        String phone = Loopback.newPhone();
        String userId = Ui.registerAndLogin(phone, "secret1", "吴十");
        loggedOut();

        LoginOrRegisterActivity form = fromGuide(R.id.bt_guide_login);
        assertEquals("登录", Ui.text(form, R.id.tv_page_name));
        logIn(form, phone, "secret1");

        MainActivity main = Ui.next(form, MainActivity.class);
        assertEquals("吴十", Ui.text(main, R.id.tv_sidebar_name));
        // The preferences are read whole, so a value stored under any key can be checked.
        Map<String, ?> prefs = app.getSharedPreferences(SharedPreferenceUtil.PREF_NAME, Context.MODE_PRIVATE).getAll();
        assertEquals(userId, prefs.get("USERID"));
        assertEquals("吴十", prefs.get("USERNAME"));
        // A new account gets the default icon key.
        assertEquals("MORENU1", prefs.get("USERICON"));
        // No stored preference value may equal the password.
        assertFalse(prefs.containsValue("secret1"));
    }

    @Test
    public void wrongPasswordAndUnknownPhonesAreRefused() {
        String phone = Loopback.newPhone();
        Ui.registerAndLogin(phone, "secret1", "郑一");
        loggedOut();
        LoginOrRegisterActivity form = fromGuide(R.id.bt_guide_login);

        logIn(form, phone, "wrong");
        assertEquals("登录失败，请检查密码是否输入错误", ShadowToast.getTextOfLatestToast());
        logIn(form, Loopback.newPhone(), "secret1");
        assertEquals("帐号不存在", ShadowToast.getTextOfLatestToast());
        // Neither failed login may start an activity.
        assertNull(shadowOf(form).getNextStartedActivity());

        Ui.click(form, R.id.tv_forget_password);
        String unknown = Loopback.newPhone();
        Ui.type(form, R.id.et_input_phonenum, unknown);
        tap(form);
        assertEquals("该手机号还未注册！", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, form.findViewById(R.id.ll_captcha_area).getVisibility());
        // An unregistered phone gets no code during recovery.
        assertTrue(Loopback.server().inbox(unknown).isEmpty());
    }

    @Test
    public void forgottenPasswordIsReplaced() {
        String phone = Loopback.newPhone();
        Ui.registerAndLogin(phone, "secret1", "王二");
        loggedOut();
        LoginOrRegisterActivity form = fromGuide(R.id.bt_guide_login);

        Ui.click(form, R.id.tv_forget_password);
        assertEquals("找回密码", Ui.text(form, R.id.tv_page_name));
        Ui.type(form, R.id.et_input_phonenum, phone);
        tap(form);
        assertEquals("认证码已发送", ShadowToast.getTextOfLatestToast());
        Ui.type(form, R.id.et_input_captcha, Loopback.smsCode(phone));
        tap(form);
        EditText password = (EditText) form.findViewById(R.id.et_input_password);
        assertEquals(View.VISIBLE, password.getVisibility());
        assertEquals(View.GONE, form.findViewById(R.id.et_input_phonenum).getVisibility());
        Ui.type(form, R.id.et_input_password, "secret2");
        tap(form);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("登录", Ui.text(form, R.id.tv_page_name));
        assertEquals(phone, Ui.text(form, R.id.et_input_phonenum));
        assertEquals(View.VISIBLE, form.findViewById(R.id.et_input_phonenum).getVisibility());
        // After the reset the form is back in login mode with the phone filled in and editable.
        assertTrue(form.findViewById(R.id.et_input_phonenum).isEnabled());

        // The old password is refused, proving it was replaced, not just added.
        logIn(form, phone, "secret1");
        assertEquals("登录失败，请检查密码是否输入错误", ShadowToast.getTextOfLatestToast());
        logIn(form, phone, "secret2");
        Ui.next(form, MainActivity.class);
    }

    /** The guide page as the launcher shows it, and the form one of its buttons opens. */
    private LoginOrRegisterActivity fromGuide(int button) {
        // Opening through the launch intent proves the guide page is the launcher activity.
        GuidePagerActivity guide = Ui.open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        Ui.click(guide, button);
        return Ui.next(guide, LoginOrRegisterActivity.class);
    }

    /** What logging out leaves: no user stored. */
    private void loggedOut() {
        // Clears all stored preferences, including the remembered user, and then does the same
        // reset as a fresh start.
        app.getSharedPreferences(SharedPreferenceUtil.PREF_NAME, Context.MODE_PRIVATE).edit().clear().commit();
        setUp();
    }

    private static void logIn(Activity form, String phone, String password) {
        Ui.type(form, R.id.et_input_phonenum, phone);
        Ui.type(form, R.id.et_input_password, password);
        tap(form);
    }

    /** Taps the main button and waits for the server's answer (the button is enabled again) and the animations. */
    private static void tap(Activity form) {
        // The button is disabled while a request is in flight; waiting for it to be enabled again
        // means the answer has arrived.
        Ui.click(form, R.id.bt_login_or_register);
        Loopback.await(() -> form.findViewById(R.id.bt_login_or_register).isEnabled());
        // Idling runs pending animations and posts, so visibility checks see the final state.
        Ui.idle();
    }
}
