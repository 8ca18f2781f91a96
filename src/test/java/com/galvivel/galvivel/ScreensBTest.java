package com.galvivel.galvivel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.Button;

import com.galvivel.galvivel.user_interface.module.login.ui.GuidePagerActivity;
import com.galvivel.galvivel.view.module_startup.*;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Each generation-B screen opens when its caller starts it. */
@RunWith(RobolectricTestRunner.class)
public class ScreensBTest {

    @After
    public void tearDown() {
        Ui.closeAllAndLogOutOfChat();
    }

    @Test
    public void bothLaunchersShowTheirFirstScreens() {
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(Ui.app().getPackageName());
        List<String> launchers = new ArrayList<>();
        for (ResolveInfo info : Ui.app().getPackageManager().queryIntentActivities(home, 0)) {
            launchers.add(info.activityInfo.name);
        }
        assertEquals(2, launchers.size());
        assertTrue(launchers.contains(GuidePagerActivity.class.getName()));
        assertTrue(launchers.contains(WelComeActivity.class.getName()));

        GuidePagerActivity guide = Ui.open(new Intent(home).setClassName(Ui.app(), GuidePagerActivity.class.getName()));
        assertEquals("登录", Ui.text(guide, R.id.bt_guide_login));
        assertEquals("注册", Ui.text(guide, R.id.bt_guide_register));

        WelComeActivity welcome = Ui.open(new Intent(home).setClassName(Ui.app(), WelComeActivity.class.getName()));
        LoginActivity login = Ui.next(welcome, LoginActivity.class);
        assertEquals("登录", ((Button) login.findViewById(R.id.btn_user_login)).getText().toString());
        assertEquals("注册", ((Button) login.findViewById(R.id.btn_user_register)).getText().toString());
    }

    @Test
    public void startupScreensOpen() {
        LoginActivity login = Ui.open(new Intent(Ui.app(), LoginActivity.class));
        Ui.click(login, R.id.btn_user_login);
        SelfLoginActivity selfLogin = Ui.next(login, SelfLoginActivity.class);
        Ui.click(selfLogin, R.id.tv_user_forget_password);
        Ui.next(selfLogin, ForgetPasswordActivity.class);
        Ui.click(login, R.id.btn_user_register);
        Ui.next(login, RegisterActivity.class);
        Ui.click(login, R.id.tv_user_forget_password);
        Ui.next(login, ForgetPasswordActivity.class);

        Ui.open(new Intent(Ui.app(), CompleteRegisterActivity.class).putExtra("PHONE", Loopback.newPhone()));
        Ui.open(new Intent(Ui.app(), BindPhoneActivity.class).putExtra("USERID", "1").putExtra("SIGN", "Q"));
        Ui.open(new Intent(Ui.app(), ModifyNetPWActivity.class).putExtra("PHONE", Loopback.newPhone()).putExtra("USERID", "1"));
    }
}
