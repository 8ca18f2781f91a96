package com.galvivel.galvivel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;
import android.widget.ListView;

import com.galvivel.galvivel.view.module_main.MainActivity;
import com.galvivel.galvivel.view.module_menu.ContactDiscussionActivity;
import com.galvivel.galvivel.view.module_menu.CreateProjectActivity;
import com.galvivel.galvivel.view.module_menu.VCardIdentifyActivity;
import com.galvivel.galvivel.view.module_menu.zxing.android.CaptureActivity;
import com.galvivel.galvivel.view.module_project.ShowQRCodeActivity;
import com.galvivel.galvivel.view.module_project.ShowWebActivity;
import com.galvivel.galvivel.view.module_search.SearchActivity;
import com.galvivel.galvivel.view.module_user.SettingActivity;
import com.galvivel.galvivel.view.module_user.UserPageActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Generation B's main screen and its message tab (issue 15, jobs 1 and 2). */
@RunWith(RobolectricTestRunner.class)
public class MainBTest {

    @After
    public void tearDown() {
        Ui.closeAllAndLogOutOfChat();
    }

    @Test
    public void theMainScreenShowsItsTabsAndTheDrawerAndTheMenuOpenTheirScreens() {
        String phone = Loopback.newPhone();
        String userId = Ui.registerAndLogin(phone, Ui.PASSWORD, "孙八");
        introduce(userId, "爱唱歌");
        MainActivity main = Ui.mainB(phone);

        TabLayout tabs = (TabLayout) main.findViewById(R.id.tabs);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(Ui.text(tabs.getTabAt(i).getCustomView(), R.id.tv_tab_title));
            assertNotNull(((ImageView) tabs.getTabAt(i).getCustomView().findViewById(R.id.iv_tab_icon)).getDrawable());
        }
        assertEquals(Arrays.asList("消息", "联系人", "项目", "探索"), titles);
        Ui.awaitShown("孙八", () -> Ui.text(main, R.id.tv_user_name));
        assertEquals("爱唱歌", Ui.text(main, R.id.tv_user_introduction));

        Ui.click(main, R.id.tv_user_name);
        Ui.next(main, UserPageActivity.class);
        Ui.click(main, R.id.iv_qr_code);
        ShowQRCodeActivity qr = Ui.next(main, ShowQRCodeActivity.class);
        assertTrue(qr.getIntent().getStringExtra("SHOWURI").startsWith("http"));
        Ui.click(main, R.id.iv_share);
        assertEquals("http://share.teamhub.example", web(main));
        assertEquals("http://www.teamhub.example", drawer(main, 1));
        assertEquals("http://form.mikecrm.com/858rlk", drawer(main, 3));
        assertEquals("http://www.teamhub.example", drawer(main, 4));
        drawerItem(main, 2);
        Ui.next(main, SettingActivity.class);

        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        menu(main, R.id.action_create_project, CreateProjectActivity.class);
        menu(main, R.id.action_search, SearchActivity.class);
        menu(main, R.id.action_scan, CaptureActivity.class);
        menu(main, R.id.action_discuss, ContactDiscussionActivity.class);
        menu(main, R.id.action_id_card, VCardIdentifyActivity.class);
    }

    // ---- helpers

    /** The user's introduction, saved as his user page saves it. */
    private static void introduce(String userId, String intro) {
        Received answers = new Received();
        io.rong.eventbus.EventBus bus = new io.rong.eventbus.EventBus();
        bus.register(answers);
        new com.galvivel.galvivel.presenter.i.d.a.g(Ui.app(), bus).a("INTRO", userId, intro);
        Loopback.await(() -> answers.intro != null);
        assertTrue(answers.intro.a());
    }

    public static final class Received {
        volatile com.galvivel.galvivel.presenter.i.d.b.e intro;

        public void onEvent(com.galvivel.galvivel.presenter.i.d.b.e event) {
            intro = event;
        }
    }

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

    private static void menu(MainActivity main, int item, Class<? extends Activity> opens) {
        Toolbar toolbar = (Toolbar) main.findViewById(R.id.tb_main);
        assertTrue(toolbar.getMenu().performIdentifierAction(item, 0));
        Ui.idle();
        Ui.next(main, opens);
    }
}
