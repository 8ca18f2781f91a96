/*
 * Tests, under Robolectric against the loopback server, the global member search, the own profile
 * page (adding, editing and deleting fields, the avatar, the name and password), and the side
 * menu's feedback, help, settings and about screens. Each test first creates its user with
 * Ui.founder and then drives the screens through the Ui helpers. Results are polled with
 * Loopback.await, or read from the latest toast. Private helpers read what a ListView shows row by
 * row and open the one-field editor on PersonalActivity. tearDown() clears the app between tests.
 */
package com.galvivel.galvivel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;


import com.galvivel.galvivel.engine.login.LoginEngine;
import com.galvivel.galvivel.engine.login.LoginEvent;
import com.galvivel.galvivel.user_interface.VBaseApplication;
import com.galvivel.galvivel.user_interface.module.mail.ui.MemberInfoActivity;
import com.galvivel.galvivel.user_interface.module.main.GlobalSearchActivity;
import com.galvivel.galvivel.user_interface.module.main.MainActivity;
import com.galvivel.galvivel.user_interface.module.sidebar.ui.*;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/** Searching members, the own profile, and the side menu's feedback, help, settings and about. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /** The phone of the test's user. */
    private final String phone = Loopback.newPhone();

    /**
     * Clears open screens and the chat login so that each test starts fresh.
     */
    @After
    public void tearDown() {
        Ui.closeAllAndLogOutOfChat();
    }

    /** The logged-in founder adds this phone to the team's default group. */
    private static void addToTeam(String teamId, String memberPhone) {
        // The member goes into the team's default group.
        Ui.addMember(memberPhone, teamId, Ui.defaultGroupId(teamId));
    }

    private static MainActivity main() {
        // Opens the main screen and taps the team icon; callers then use the side-menu rows such
        // as ll_sidebar_personal and rl_sidebar_feedback.
        MainActivity main = Ui.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        Ui.click(main, R.id.iv_team_icon);
        return main;
    }

    /** Types, and lets the screen's text watchers run (the search filters as the text changes). */
    private static void type(Activity activity, int id, String text) {
        // Ui.idle runs queued tasks, so filtering triggered by the text change has happened before
        // the caller checks results.
        Ui.type(activity, id, text);
        Ui.idle();
    }

    /** What a list shows: the text of this view in each row. */
    private static List<String> rows(ListView list, int id) {
        List<String> shown = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        // A list with no adapter yet reads as empty instead of failing.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // Builds each row view fresh from the adapter and reads the view with this id from it.
            shown.add(Ui.text(adapter.getView(i, null, list), id));
        }
        return shown;
    }

    /** The own profile as the personal page lists it, e.g. "邮箱 a@b.cn". */
    private static List<String> profile(PersonalActivity personal) {
        ListView list = (ListView) personal.findViewById(R.id.lv_sidebar_person_data);
        List<String> shown = new ArrayList<>();
        // Keys and values are zipped by index; for example, key 手机 and value 13800000000 give "手机
        // 13800000000".
        List<String> keys = rows(list, R.id.person_item_key), values = rows(list, R.id.person_item_value);
        for (int i = 0; i < keys.size(); i++) {
            shown.add(keys.get(i) + " " + values.get(i));
        }
        return shown;
    }

    private static void awaitProfile(PersonalActivity personal, List<String> expected) {
        // Polls until the list shows exactly these rows in this order.
        Loopback.await(() -> profile(personal).equals(expected));
    }

    /** Taps a row of the profile list, which opens the one-field editor with it. */
    private static void editRow(PersonalActivity personal, int row) {
        ListView list = (ListView) personal.findViewById(R.id.lv_sidebar_person_data);
        // Passes the visible child at that index, using the index as both position and id, so it
        // only suits rows on screen.
        list.performItemClick(list.getChildAt(row), row, row);
        Ui.idle();
    }

    /** "添加资料", then a kind of field in its popup, which opens the one-field editor. */
    private static void addField(PersonalActivity personal, int kind) {
        Ui.click(personal, R.id.tv_person_add_data);
        ((ListView) Ui.popupView(R.id.lvDialog)).performItemClick(null, kind, kind);
        Ui.idle();
    }

    private static void submitEditor(PersonalActivity personal, String value) {
        type(personal, R.id.et_add_data, value);
        // Types the value into the editor, then taps submit.
        Ui.click(personal, R.id.tv_person_add_submit);
    }

    private static boolean login(String loginPhone, String password) {
        VBaseApplication.userName = "";
        // The event listener is opened before the login call so its result event is caught, and
        // closed after the first LoginEvent.Login is read.
        Loopback.Events events = new Loopback.Events();
        new LoginEngine(RuntimeEnvironment.getApplication(), EventBus.getDefault()).login(loginPhone, password);
        boolean ok = events.next(LoginEvent.Login.class).isSuccess();
        events.close();
        return ok;
    }

    // ---- search members across the user's teams

    @Test
    public void searchFindsMembersOfAllTheUsersTeams() {
        // Only the user's teams may be searched: 登山队, which the user joins, and 读书会, which the
        // user founds with 张小七 added. 王小八 of 合唱团 also contains 小 but shares no team with the user.
        String myPhone = Loopback.newPhone(), friendPhone = Loopback.newPhone();
        Ui.registerAndLogin(friendPhone, "secret1", "张小七");
        addToTeam(Ui.founder(Loopback.newPhone(), "李小九", "登山队"), myPhone);
        Ui.founder(Loopback.newPhone(), "王小八", "合唱团");
        // The user founds his own team last, so, per addToTeam, he is the logged-in founder who
        // adds the friend and then runs the search.
        String myTeam = Ui.founder(myPhone, "赵六", "读书会");
        addToTeam(myTeam, friendPhone);

        MainActivity main = Ui.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        Ui.click(main, R.id.rl_main_search);
        GlobalSearchActivity search = Ui.next(main, GlobalSearchActivity.class);
        type(search, R.id.cet_search_input, "小");
        ListView hits = (ListView) search.findViewById(R.id.lv_search_result);
        Loopback.await(() -> hits.getAdapter() != null && hits.getAdapter().getCount() == 2);
        // Exactly two hits, in this order; 王小八 is left out.
        assertEquals(List.of("李小九", "张小七"), rows(hits, R.id.tv_search_name));

        // Taps the second hit, 张小七.
        hits.performItemClick(hits.getChildAt(1), 1, 1);
        MemberInfoActivity info = Ui.next(search, MemberInfoActivity.class);
        assertEquals("张小七", Ui.text(info, R.id.tv_infor_member_name));
        ListView meta = (ListView) info.findViewById(R.id.lv_infor_meta);
        // Another member's meta list shows only his phone.
        Loopback.await(() -> rows(meta, R.id.tv_member_data_value).equals(List.of(friendPhone)));
        // For someone else, the page offers sending a message and hides the modify icon.
        assertEquals(View.VISIBLE, info.findViewById(R.id.bt_infor_send_message).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.iv_infor_modify).getVisibility());
    }

    @Test
    public void searchSaysWhenNothingMatchesAndShowsTheUserWithoutChat() {
        Ui.founder(phone, "赵六", "读书会");
        GlobalSearchActivity search = Ui.open(new Intent(RuntimeEnvironment.getApplication(), GlobalSearchActivity.class));
        TextView hint = (TextView) search.findViewById(R.id.tv_search_panel);
        ListView hits = (ListView) search.findViewById(R.id.lv_search_result);
        // A matching query first gives one hit, so the no-result hint below follows a real change.
        type(search, R.id.cet_search_input, "赵");
        Loopback.await(() -> hits.getAdapter() != null && hits.getAdapter().getCount() == 1);
        type(search, R.id.cet_search_input, "无此人");
        Loopback.await(() -> hint.getVisibility() == View.VISIBLE && hint.getText().toString().equals("搜索结果为空"));
        assertEquals(0, hits.getAdapter().getCount());
        // Blank input restores the default hint and hides the result list.
        type(search, R.id.cet_search_input, "  ");
        assertEquals("搜索通讯录的成员", hint.getText().toString());
        assertEquals(View.GONE, hits.getVisibility());

        type(search, R.id.cet_search_input, "赵六");
        Loopback.await(() -> hits.getAdapter().getCount() == 1);
        hits.performItemClick(hits.getChildAt(0), 0, 0);
        MemberInfoActivity me = Ui.next(search, MemberInfoActivity.class);
        assertEquals("赵六", Ui.text(me, R.id.tv_infor_member_name));
        // On the user's own entry, the send-message button is hidden.
        assertEquals(View.GONE, me.findViewById(R.id.bt_infor_send_message).getVisibility());
    }

    // ---- the own profile

    @Test
    public void profileFieldsAreAddedChangedAndDeleted() {
        Ui.founder(phone, "赵六", "读书会");
        MainActivity main = main();
        Ui.click(main, R.id.ll_sidebar_personal);
        PersonalActivity personal = Ui.next(main, PersonalActivity.class);
        assertEquals("赵六", Ui.text(personal, R.id.tv_person_name));
        // A new founder's profile lists only the phone.
        awaitProfile(personal, List.of("手机 " + phone));

        Ui.click(personal, R.id.tv_person_add_data);
        ListView fields = (ListView) Ui.popupView(R.id.lvDialog);
        // The kinds offered, in order; their positions are the indexes passed to addField().
        assertEquals(List.of("手机", "短号", "邮箱", "微信", "微博", "生日", "地址"), rows(fields, View.NO_ID));
        // Position 2 is 邮箱. The popup closes and the page switches to its 编辑资料 editor.
        fields.performItemClick(null, 2, 2);
        Ui.idle();
        assertFalse(Ui.popup().isShowing());
        assertEquals("编辑资料", Ui.text(personal, R.id.tv_page_name));
        submitEditor(personal, "zl@example.com");
        awaitProfile(personal, List.of("手机 " + phone, "邮箱 zl@example.com"));
        // Submitting closes the editor panel.
        assertEquals(View.GONE, personal.findViewById(R.id.fl_add).getVisibility());

        // Row 1 is the email, and the editor opens prefilled with its current value.
        editRow(personal, 1);
        assertEquals("zl@example.com", Ui.text(personal, R.id.et_add_data));
        submitEditor(personal, "zhao@example.com");
        awaitProfile(personal, List.of("手机 " + phone, "邮箱 zhao@example.com"));
        // Row 0 is the phone; deleting it leaves only the email.
        editRow(personal, 0);
        Ui.click(personal, R.id.tv_person_delete_submit);
        awaitProfile(personal, List.of("邮箱 zhao@example.com"));

        // A new page loads the profile again, which shows that the changes were stored and not
        // only drawn.
        PersonalActivity again = Ui.open(new Intent(main, PersonalActivity.class));
        awaitProfile(again, List.of("邮箱 zhao@example.com"));
        // The grid shows one icon per team of the user, and the user has one; tapping it opens
        // that team.
        GridView logos = (GridView) again.findViewById(R.id.gv_sidebar_head_show);
        Loopback.await(() -> logos.getAdapter() != null && logos.getAdapter().getCount() == 1);
        logos.performItemClick(null, 0, 0);
        LookTeamActivity team = Ui.next(again, LookTeamActivity.class);
        Loopback.await(() -> Ui.text(team, R.id.tv_person_team_name).equals("读书会"));
    }

    @Test
    public void avatarIsUploadedAndShown() throws Exception {
        Ui.founder(phone, "吴十", "摄影社");
        MainActivity main = main();
        Ui.click(main, R.id.ll_sidebar_personal);
        PersonalActivity personal = Ui.next(main, PersonalActivity.class);
        Ui.click(personal, R.id.person_header_logo);
        // Ui.pickAndCrop returns the path of the cropped image, and the server must hold the same
        // bytes under the user's icon name.
        String cropped = Ui.pickAndCrop(personal);
        Loopback.await(() -> "上传头像成功".equals(ShadowToast.getTextOfLatestToast()));
        String icon = VBaseApplication.getIconName();
        // The stored icon name ends with "U" followed by the user id.
        assertTrue(icon.endsWith("U" + VBaseApplication.getUserId_2()));
        assertArrayEquals(Ui.bytes(cropped), Ui.served(icon));
    }

    @Test
    public void anAvatarIsStillUploadedAfterTheCacheFolderWasCleared() throws Exception {
        Ui.founder(phone, "吴十", "摄影社");
        File cache = new File(VBaseApplication.getCacheUri());
        // Empties the cache folder and then removes it. The assertTrue fails if anything is still
        // inside, because File.delete does not remove a non-empty directory.
        for (File cached : cache.listFiles()) {
            cached.delete();
        }
        assertTrue(cache.delete());
        PersonalActivity personal = Ui.open(new Intent(RuntimeEnvironment.getApplication(), PersonalActivity.class));
        Ui.click(personal, R.id.person_header_logo);
        // The upload must still succeed with the folder gone.
        Ui.pickAndCrop(personal);
        Loopback.await(() -> "上传头像成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void profileEditorChecksPhonesAndEmailsOnly() {
        Ui.founder(phone, "赵六", "读书会");
        PersonalActivity personal = Ui.open(new Intent(RuntimeEnvironment.getApplication(), PersonalActivity.class));
        awaitProfile(personal, List.of("手机 " + phone));
        addField(personal, 0);
        // A single space counts as empty input.
        submitEditor(personal, " ");
        assertEquals("输入框不能为空！", ShadowToast.getTextOfLatestToast());
        // Position 0 is 手机, and five digits fail its format check; the editor stays open.
        submitEditor(personal, "12345");
        assertEquals("手机格式不正确", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, personal.findViewById(R.id.fl_add).getVisibility());
        // Back closes the editor panel but keeps the page.
        personal.onBackPressed();
        Ui.idle();
        assertEquals(View.GONE, personal.findViewById(R.id.fl_add).getVisibility());

        addField(personal, 2);
        // 邮箱 rejects an address with no dot in the domain.
        submitEditor(personal, "zl@example");
        assertEquals("邮箱格式不正确", ShadowToast.getTextOfLatestToast());
        personal.onBackPressed();
        addField(personal, 5);
        // 生日 takes free text, so Chinese date words are saved as typed.
        submitEditor(personal, "五月一日");
        awaitProfile(personal, List.of("手机 " + phone, "生日 五月一日"));
    }

    @Test
    public void turningThePhoneWithTheEditorOpenKeepsThePage() {
        Ui.founder(phone, "赵六", "读书会");
        // Built with a controller so the activity can be recreated, as on turning the phone.
        ActivityController<PersonalActivity> controller = Robolectric.buildActivity(PersonalActivity.class).setup();
        awaitProfile(controller.get(), List.of("手机 " + phone));
        addField(controller.get(), 5);
        // Recreating with the birthday editor open must leave the page working with the saved
        // profile; the unsaved field adds nothing.
        controller.recreate();
        Ui.idle();
        awaitProfile(controller.get(), List.of("手机 " + phone));
        // This activity is ended by hand through the controller's pause, stop and destroy.
        controller.pause().stop().destroy();
    }

    @Test
    public void nameAndPasswordAreChanged() {
        Ui.founder(phone, "赵六", "读书会");
        PersonalActivity personal = Ui.open(new Intent(RuntimeEnvironment.getApplication(), PersonalActivity.class));
        Ui.click(personal, R.id.tv_person_name);
        SetTextActivity name = Ui.next(personal, SetTextActivity.class);
        assertEquals("赵六", Ui.text(name, R.id.et_text_data));
        type(name, R.id.et_text_data, "赵小六");
        Ui.click(name, R.id.tv_person_text_submit);
        Loopback.await(name::isFinishing);
        Loopback.await(() -> "更改名称成功".equals(ShadowToast.getTextOfLatestToast()));
        // Ui.comeBack resumes the profile page, and it shows the new name.
        Ui.comeBack(personal);
        assertEquals("赵小六", Ui.text(personal, R.id.tv_person_name));

        Ui.click(personal, R.id.tv_person_update_psw);
        SetTextActivity password = Ui.next(personal, SetTextActivity.class);
        type(password, R.id.et_text_data, "secret1");
        type(password, R.id.et_text_new_pwd, "secret2");
        Ui.click(password, R.id.tv_person_text_submit);
        Loopback.await(password::isFinishing);
        Loopback.await(() -> "更改密码成功".equals(ShadowToast.getTextOfLatestToast()));

        // The old password no longer logs in and the new one does.
        assertFalse(login(phone, "secret1"));
        assertTrue(login(phone, "secret2"));
        // A new page still shows the changed name.
        PersonalActivity again = Ui.open(new Intent(RuntimeEnvironment.getApplication(), PersonalActivity.class));
        assertEquals("赵小六", Ui.text(again, R.id.tv_person_name));
    }

    @Test
    public void passwordAndNameEditorsRefuseWrongInput() {
        Ui.founder(phone, "赵六", "读书会");
        PersonalActivity personal = Ui.open(new Intent(RuntimeEnvironment.getApplication(), PersonalActivity.class));
        Ui.click(personal, R.id.tv_person_update_psw);
        SetTextActivity password = Ui.next(personal, SetTextActivity.class);
        Ui.click(password, R.id.tv_person_text_submit);
        // Each missing password gives its own toast: the old one first, then the new one.
        assertEquals("请输入旧密码", ShadowToast.getTextOfLatestToast());
        type(password, R.id.et_text_data, "secret1");
        Ui.click(password, R.id.tv_person_text_submit);
        assertEquals("请输入新密码", ShadowToast.getTextOfLatestToast());
        // et_text_data holds the old password on this screen; a wrong one gives 原密码错误 and the
        // screen stays open.
        type(password, R.id.et_text_data, "wrong");
        type(password, R.id.et_text_new_pwd, "secret2");
        Ui.click(password, R.id.tv_person_text_submit);
        Loopback.await(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(password.isFinishing());
        // The refused change left the password as it was.
        assertTrue(login(phone, "secret1"));

        Ui.click(personal, R.id.tv_person_name);
        SetTextActivity name = Ui.next(personal, SetTextActivity.class);
        type(name, R.id.et_text_data, " ");
        Ui.click(name, R.id.tv_person_text_submit);
        // A blank name is refused and the editor stays open.
        assertEquals("编辑框不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(name.isFinishing());
    }

    // ---- feedback, help, settings, about

    @Test
    public void sideMenuFeedbackHelpSettingsAndAbout() throws IOException {
        Ui.founder(phone, "赵六", "读书会");
        MainActivity main = main();
        // The side-menu rows are reached with Ui.touch rather than Ui.click.
        Ui.touch(main.findViewById(R.id.rl_sidebar_feedback));
        FeedbackActivity feedback = Ui.next(main, FeedbackActivity.class);
        type(feedback, R.id.et_feedback_content, "希望能导出通讯录");
        Ui.click(feedback, R.id.btn_feedback_submit);
        Loopback.await(() -> "反馈提交成功，感谢您的宝贵意见".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", Ui.text(feedback, R.id.et_feedback_content));

        Ui.touch(main.findViewById(R.id.rl_sidebar_help));
        HelpCenterActivity help = Ui.next(main, HelpCenterActivity.class);
        ListView faq = (ListView) help.findViewById(R.id.lv_sidebar_help);
        // The help list holds 8 questions; the first is about joining a team.
        assertEquals(8, faq.getAdapter().getCount());
        assertEquals("Q:如何加入团队？", rows(faq, R.id.tvQuestion).get(0));
        assertTrue(rows(faq, R.id.tvAnswer).get(0).contains("输入团队ID"));

        // Writes 3 × 1024 × 1024 = 3145728 zero bytes into the cache folder, so the size shown
        // ends in MB.
        File cached = new File(VBaseApplication.getCacheUri(), "cached-picture");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[3 * 1024 * 1024]);
        }
        Ui.touch(main.findViewById(R.id.rl_sidebar_setting));
        SettingActivity settings = Ui.next(main, SettingActivity.class);
        assertTrue(Ui.text(settings, R.id.tv_cache_size), Ui.text(settings, R.id.tv_cache_size).endsWith("MB"));
        // Clearing the cache deletes that file, and the size then shows plain bytes such as "0B".
        Ui.click(settings, R.id.ll_setting_cache);
        assertEquals("已清除缓存", ShadowToast.getTextOfLatestToast());
        assertFalse(cached.exists());
        assertTrue(Ui.text(settings, R.id.tv_cache_size), Ui.text(settings, R.id.tv_cache_size).matches("\\d+B"));

        Ui.touch(main.findViewById(R.id.rl_sidebar_about));
        AboutActivity about = Ui.next(main, AboutActivity.class);
        // The about screen shows version 1.0, and the update check answers that it is the latest.
        assertEquals("当前版本:1.0", Ui.text(about, R.id.tv_about_version_name));
        Ui.click(about, R.id.ll_about_check_update);
        assertEquals("当前是最新版本", ShadowToast.getTextOfLatestToast());
        Ui.click(about, R.id.ll_about_team_introduction);
        Ui.next(about, TeamIntroductionActivity.class);
    }

    @Test
    public void emptyOrBlankFeedbackIsNotSent() {
        Ui.founder(phone, "赵六", "读书会");
        FeedbackActivity feedback = Ui.open(new Intent(RuntimeEnvironment.getApplication(), FeedbackActivity.class));
        // Both the empty and the blank submit show 请填写意见. The toast count of 2 proves the second
        // tap showed it again rather than leaving the first toast in place.
        Ui.click(feedback, R.id.btn_feedback_submit);
        assertEquals("请填写意见", ShadowToast.getTextOfLatestToast());
        type(feedback, R.id.et_feedback_content, "   ");
        Ui.click(feedback, R.id.btn_feedback_submit);
        Ui.idle();
        assertEquals("请填写意见", ShadowToast.getTextOfLatestToast());
        assertEquals(2, ShadowToast.shownToastCount());
    }
}
