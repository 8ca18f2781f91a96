/*
 * Drives the app's screens under Robolectric and checks that each action leads to the expected
 * next activity. The actions are a launcher entry, a button, a toolbar menu item, a drawer or list
 * row, or a tab. Most tests first register a fresh number from Loopback.newPhone, open
 * MainActivity for it with Ui.mainB, and then walk outward screen by screen. They keep earlier
 * activity instances as the callers for several clicks in a row, so one screen is often checked
 * against more than one destination. The private helpers tab, row and menu cover the three ways
 * MainActivity and its lists are navigated here, and tearDown calls Ui.closeAllAndLogOutOfChat
 * after every test.
 */
package com.galvivel.galvivel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.Manifest;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.widget.Button;
import android.widget.ListView;

import com.galvivel.galvivel.user_interface.module.login.ui.GuidePagerActivity;
import com.galvivel.galvivel.bean.VTeam;
import com.galvivel.galvivel.view.module_contacks.*;
import com.galvivel.galvivel.view.module_contacks.widget.SwipeMenuListView;
import com.galvivel.galvivel.view.module_select_image.SelectPictureActivity;
import com.galvivel.galvivel.view.module_explore.ExploreFragment;
import com.galvivel.galvivel.view.module_main.MainActivity;
import com.galvivel.galvivel.view.module_menu.*;
import com.galvivel.galvivel.view.module_menu.zxing.android.CaptureActivity;
import com.galvivel.galvivel.view.module_message.MessageFragment;
import com.galvivel.galvivel.view.module_project.*;
import com.galvivel.galvivel.view.module_project.edit_project_member.*;
import com.galvivel.galvivel.view.module_message.ConversationActivity;
import com.galvivel.galvivel.view.module_message.SystemMessageActivity;
import com.galvivel.galvivel.view.module_search.SearchActivity;
import com.galvivel.galvivel.view.module_search.SearchSingleActivity;
import com.galvivel.galvivel.view.module_search.fragment.TeamFragment;
import com.galvivel.galvivel.view.module_user.user_page.*;
import com.galvivel.galvivel.wxapi.WXEntryActivity;
import com.galvivel.galvivel.view.module_startup.*;
import com.galvivel.galvivel.view.module_user.AboutActivity;
import com.galvivel.galvivel.view.module_user.SettingActivity;
import com.galvivel.galvivel.view.module_user.UserPageActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Each generation-B screen opens when its caller starts it. */
@RunWith(RobolectricTestRunner.class)
public class ScreensBTest {

    /**
     * JUnit runs this after each test, including tests that fail part way, so every test ends with
     * the same cleanup call.
     */
    @After
    public void tearDown() {
        Ui.closeAllAndLogOutOfChat();
    }

    @Test
    public void bothLaunchersShowTheirFirstScreens() {
        // The intent is limited to the app's own package, so the package manager query below
        // returns only this app's launcher entries, not those of other installed apps.
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(Ui.app().getPackageName());
        List<String> launchers = new ArrayList<>();
        for (ResolveInfo info : Ui.app().getPackageManager().queryIntentActivities(home, 0)) {
            launchers.add(info.activityInfo.name);
        }
        // The manifest must declare exactly two launcher activities. The count is checked before
        // the names, so an extra or a missing launcher entry fails here.
        assertEquals(2, launchers.size());
        assertTrue(launchers.contains(GuidePagerActivity.class.getName()));
        assertTrue(launchers.contains(WelComeActivity.class.getName()));

        // Each screen is opened with a copy of the launcher intent that has been given an explicit
        // class, so it starts with the same action and category it would get from the home screen.
        GuidePagerActivity guide = Ui.open(new Intent(home).setClassName(Ui.app(), GuidePagerActivity.class.getName()));
        // The guide's two buttons must read as login and register.
        assertEquals("登录", Ui.text(guide, R.id.bt_guide_login));
        assertEquals("注册", Ui.text(guide, R.id.bt_guide_register));

        WelComeActivity welcome = Ui.open(new Intent(home).setClassName(Ui.app(), WelComeActivity.class.getName()));
        // WelComeActivity must lead to LoginActivity with no click in between. That screen's
        // buttons are then read directly by casting to Button rather than through Ui.text.
        LoginActivity login = Ui.next(welcome, LoginActivity.class);
        assertEquals("登录", ((Button) login.findViewById(R.id.btn_user_login)).getText().toString());
        assertEquals("注册", ((Button) login.findViewById(R.id.btn_user_register)).getText().toString());
    }

    @Test
    public void startupScreensOpen() {
        // LoginActivity stays the caller for three separate clicks, and each Ui.next names the
        // activity that click must start.
        LoginActivity login = Ui.open(new Intent(Ui.app(), LoginActivity.class));
        Ui.click(login, R.id.btn_user_login);
        SelfLoginActivity selfLogin = Ui.next(login, SelfLoginActivity.class);
        // The forgotten-password link exists on both SelfLoginActivity and LoginActivity, and both
        // routes are checked to reach ForgetPasswordActivity.
        Ui.click(selfLogin, R.id.tv_user_forget_password);
        Ui.next(selfLogin, ForgetPasswordActivity.class);
        Ui.click(login, R.id.btn_user_register);
        Ui.next(login, RegisterActivity.class);
        Ui.click(login, R.id.tv_user_forget_password);
        Ui.next(login, ForgetPasswordActivity.class);

        // These three screens have no caller button in this test, so they are started directly
        // with the PHONE, USERID and SIGN extras shown. PHONE uses a fresh number from
        // Loopback.newPhone each time.
        Ui.open(new Intent(Ui.app(), CompleteRegisterActivity.class).putExtra("PHONE", Loopback.newPhone()));
        Ui.open(new Intent(Ui.app(), BindPhoneActivity.class).putExtra("USERID", "1").putExtra("SIGN", "Q"));
        Ui.open(new Intent(Ui.app(), ModifyNetPWActivity.class).putExtra("PHONE", Loopback.newPhone()).putExtra("USERID", "1"));
    }

    /** MainActivity's tab at this position, selected, shows a page of this class with its view. */
    private static void tab(MainActivity main, int position, Class<? extends Fragment> page) {
        // The tab is selected and Ui.idle runs before any check. The pager's current item must
        // then equal the tab position, so the tab strip and the ViewPager have to stay in step.
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tabs);
        tabs.getTabAt(position).select();
        Ui.idle();
        assertEquals(position, ((android.support.v4.view.ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
        // The fragment list may hold null entries, hence the null check. A page counts only if a
        // fragment of exactly the given class, not a subclass, has a view that is currently shown.
        // For example, tab(main, 1, ContactsFragment.class) passes only when some
        // ContactsFragment's view is visible after tab 1 is selected.
        boolean shown = false;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            shown |= fragment != null && fragment.getClass() == page && fragment.getView() != null && fragment.getView().isShown();
        }
        // The page's simple name is the assertion message, so a failure names the page that was
        // not shown.
        assertTrue(page.getSimpleName(), shown);
    }

    /** The row of this list that shows this text (the part of it that listens to clicks). */
    private static android.view.View row(ListView list, String text) {
        // Climbs from the view showing the text until it reaches a view with a click listener, or
        // a direct child of the list, whichever comes first. The text must be present, because the
        // found view is dereferenced at once.
        android.view.View view = Ui.find(list, text);
        while (!view.hasOnClickListeners() && view.getParent() != list) {
            view = (android.view.View) view.getParent();
        }
        return view;
    }

    /**
     * Fires a toolbar menu item as if the user chose it. performIdentifierAction returns false
     * when the toolbar's menu holds no item with that id, and the assertion then fails.
     */
    private static void menu(MainActivity main, int item) {
        Toolbar toolbar = (Toolbar) main.findViewById(R.id.tb_main);
        assertTrue(toolbar.getMenu().performIdentifierAction(item, 0));
    }

    @Test
    public void mainOpensItsScreens() {
        // Each test registers under its own number and opens MainActivity for that number, so the
        // steps below start from a logged-in main screen.
        String phone = Loopback.newPhone();
        Ui.registerAndLogin(phone, Ui.PASSWORD, "孙八");
        MainActivity main = Ui.mainB(phone);
        // All four tabs are visited in order. Each is checked through tab for both the pager
        // position and the visible fragment class.
        tab(main, 0, MessageFragment.class);
        tab(main, 1, ContactsFragment.class);
        tab(main, 2, ProjectFragment.class);
        tab(main, 3, ExploreFragment.class);
        // The condition re-runs Ui.idle each time it is evaluated. It holds once the pager area
        // R.id.vp contains a shown ListView with at least one row.
        Loopback.await(() -> {
            Ui.idle();
            ListView list = (ListView) Ui.find(main.findViewById(R.id.vp), ListView.class);
            return list != null && list.isShown() && list.getChildCount() > 0;
        });
        // The list is looked up again because the one found inside the lambda is not visible out
        // here. Its first row is then clicked with position 0 and id 0 and must open
        // ShowWebActivity.
        ListView explore = (ListView) Ui.find(main.findViewById(R.id.vp), ListView.class);
        explore.performItemClick(explore.getChildAt(0), 0, 0);
        Ui.next(main, ShowWebActivity.class);

        // Each toolbar item is fired through menu and the next started activity is checked. main
        // stays the caller throughout.
        menu(main, R.id.action_search);
        Ui.next(main, SearchActivity.class);
        menu(main, R.id.action_create_project);
        Ui.next(main, CreateProjectActivity.class);
        menu(main, R.id.action_discuss);
        Ui.next(main, ContactDiscussionActivity.class);
        // Camera permission is granted to the shadowed application before the two camera-based
        // items are fired.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        menu(main, R.id.action_id_card);
        VCardIdentifyActivity card = Ui.next(main, VCardIdentifyActivity.class);
        // getNextStartedActivity reads the intent the card screen itself started, so
        // VCardIdentifyActivity must launch the image-capture action as soon as it opens. The scan
        // screen below is held to the same rule.
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(card).getNextStartedActivity().getAction());
        menu(main, R.id.action_scan);
        CaptureActivity scan = Ui.next(main, CaptureActivity.class);
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(scan).getNextStartedActivity().getAction());

        // Drawer rows are clicked with a null view, so only the position and id reach the
        // listener. Position 0 opens UserPageActivity, positions 1, 3 and 4 each open
        // ShowWebActivity, and position 2 opens SettingActivity.
        ListView drawer = (ListView) main.findViewById(R.id.listView);
        drawer.performItemClick(null, 0, 0);
        Ui.next(main, UserPageActivity.class);
        for (int position : new int[]{1, 3, 4}) {
            drawer.performItemClick(null, position, position);
            Ui.next(main, ShowWebActivity.class);
        }
        drawer.performItemClick(null, 2, 2);
        Ui.next(main, SettingActivity.class);
        // The avatar, share and QR icons are clicked on main itself, and each must lead to its own
        // screen.
        Ui.click(main, R.id.iv_user_head_pic);
        Ui.next(main, UserPageActivity.class);
        Ui.click(main, R.id.iv_share);
        Ui.next(main, ShowWebActivity.class);
        Ui.click(main, R.id.iv_qr_code);
        Ui.next(main, ShowQRCodeActivity.class);
    }

    @Test
    public void contactsOpenTheirScreens() {
        String phone = Loopback.newPhone();
        // Ui.founder is given the phone, a display name and a team name, and returns an id. That
        // id is set on a VTeam at the end of this test.
        String teamId = Ui.founder(phone, "赵六", "合唱团");
        MainActivity main = Ui.mainB(phone);
        tab(main, 1, ContactsFragment.class);
        // The add-contact and create-team buttons are clicked on main, while the address-book
        // button is clicked on the AddContactsActivity that opened.
        Ui.click(main, R.id.btn_contacts_add_constacks);
        AddContactsActivity addContacts = Ui.next(main, AddContactsActivity.class);
        Ui.click(addContacts, R.id.btn_contacts_add_from_address_book);
        Ui.next(addContacts, AddMemberFromContactActivity.class);
        Ui.click(main, R.id.btn_contacts_create_team);
        Ui.next(main, CreateTeamActivity.class);

        SwipeMenuListView contacts = (SwipeMenuListView) main.findViewById(R.id.sml_constacks_list);
        // The condition handed to Ui.awaitContactsTab requires at least three adapter entries,
        // because adapter position 2 is clicked next.
        Ui.awaitContactsTab(main, () -> contacts.getAdapter().getCount() >= 3);
        // getChildAt takes an index among the attached rows, so the first visible position is
        // subtracted. If position 1 were shown first, position 2 would be child 1. The entry must
        // open TeamListActivity, whose toolbar title is the team name.
        contacts.performItemClick(contacts.getChildAt(2 - contacts.getFirstVisiblePosition()), 2, 2);
        TeamListActivity team = Ui.next(main, TeamListActivity.class);
        assertEquals("合唱团", ((Toolbar) team.findViewById(R.id.tb_contacts_team_list)).getTitle().toString());
        ListView members = (ListView) team.findViewById(R.id.sml_contacts_team_members_list);
        Loopback.await(() -> {
            Ui.idle();
            // The member list counts as loaded only when it has rows and one of them shows the
            // founder's display name.
            return members.getChildCount() > 0 && Ui.find(members, "赵六") != null;
        });
        // The team screen's icons and buttons are clicked in turn on the same TeamListActivity.
        // The ids shared with the contacts tab lead here to AddMemberActivity and
        // GroupManageActivity.
        Ui.click(team, R.id.iv_contacts_team_sms);
        Ui.next(team, AddMemberFromContactActivity.class);
        Ui.click(team, R.id.iv_contacts_share);
        Ui.next(team, CreateProjectActivity.class);
        Ui.click(team, R.id.btn_contacts_add_constacks);
        Ui.next(team, AddMemberActivity.class);
        Ui.click(team, R.id.btn_contacts_create_team);
        Ui.next(team, GroupManageActivity.class);
        // performClick goes to the row's own listener, found by row, not through the list's
        // item-click path.
        row(members, "赵六").performClick();
        ContactsMessageActivity member = Ui.next(team, ContactsMessageActivity.class);
        Ui.click(member, R.id.iv_contacts_share);
        Ui.next(member, ShowWebActivity.class);

        ((Toolbar) team.findViewById(R.id.tb_contacts_team_list)).getMenu().performIdentifierAction(R.id.action_more, 0);
        // Unlike menu, the more action's return value is not asserted here. Only the next screen
        // being TeamSettingActvity is checked.
        TeamSettingActvity settings = Ui.next(team, TeamSettingActvity.class);
        Ui.click(settings, R.id.iv_contacts_team_logo);
        Ui.next(settings, SelectPictureActivity.class);
        Ui.click(settings, R.id.iv_contacts_team_share);
        Ui.next(settings, ShowWebActivity.class);
        // The transfer button must be shown before it is clicked, so the condition re-runs Ui.idle
        // until isShown is true.
        Loopback.await(() -> {
            Ui.idle();
            return settings.findViewById(R.id.btn_contacts_team_transfer).isShown();
        });
        Ui.click(settings, R.id.btn_contacts_team_transfer);
        Ui.next(settings, SelectNewOwnerActivity.class);
        Ui.click(settings, R.id.iv_contacts_team_qr_code);
        Ui.next(settings, ShowQRCodeActivity.class);

        // A VTeam is built with the created team's id and name and passed as the TEAM extra,
        // together with the founder's phone, to start AddTeamActivity from main.
        VTeam other = new VTeam();
        other.setId(teamId);
        other.setTeamName("合唱团");
        Ui.open(new Intent(main, AddTeamActivity.class).putExtra("PHONE", phone).putExtra("TEAM", other));
    }

    @Test
    public void projectsOpenTheirScreens() {
        String phone = Loopback.newPhone();
        Ui.registerAndLogin(phone, Ui.PASSWORD, "周九");
        MainActivity first = Ui.mainB(phone);
        // The project is created from main's toolbar. The member picker is opened and checked
        // before the name is typed and the commit action is fired.
        menu(first, R.id.action_create_project);
        CreateProjectActivity create = Ui.next(first, CreateProjectActivity.class);
        Ui.click(create, R.id.ll_menu_create_project_members);
        AddMemberActivity addMember = Ui.next(create, AddMemberActivity.class);
        Ui.click(addMember, R.id.iv_constacks_add_from_constacks);
        Ui.next(addMember, AddMemberFromContactActivity.class);
        Ui.type(create, R.id.et_menu_project_name, "春游");
        ((Toolbar) create.findViewById(R.id.tb_menu_create_project)).getMenu().performIdentifierAction(R.id.action_commit, 0);
        // Creation counts as done once CreateProjectActivity is finishing.
        Loopback.await(() -> {
            Ui.idle();
            return create.isFinishing();
        });

        MainActivity main = Ui.mainB(phone); // the project tab lists what it finds when it shows
        tab(main, 2, ProjectFragment.class);
        ListView projects = (ListView) main.findViewById(R.id.lv_project_list);
        Loopback.await(() -> {
            Ui.idle();
            // Exactly one row is expected, the project just created, which is then clicked at
            // position 0.
            return projects.getChildCount() == 1;
        });
        projects.performItemClick(projects.getChildAt(0), 0, 0);
        ProjectDetailsActivity details = Ui.next(main, ProjectDetailsActivity.class);
        android.widget.GridView heads = (android.widget.GridView) details.findViewById(R.id.gv_project_members_icons);
        // The member grid must hold two cells. Cell 1 leads to AddMemberActivity, and cell 0,
        // clicked later, leads to the member's profile.
        Loopback.await(() -> {
            Ui.idle();
            return heads.getChildCount() == 2;
        });
        heads.getChildAt(1).performClick();
        Ui.next(details, AddMemberActivity.class);
        Ui.click(details, R.id.iv_project_detail_add);
        CreateTaskActivity newTask = Ui.next(details, CreateTaskActivity.class);
        android.widget.GridView assignees = (android.widget.GridView) newTask.findViewById(R.id.gv_task_member);
        // The task form's member grid must show one cell, which is clicked before the content is
        // typed and the create action is fired.
        Loopback.await(() -> {
            Ui.idle();
            return assignees.getChildCount() == 1;
        });
        assignees.getChildAt(0).performClick();
        Ui.type(newTask, R.id.et_project_task_content, "订车");
        ((Toolbar) newTask.findViewById(R.id.tb_create_task)).getMenu().performIdentifierAction(R.id.action_create_task, 0);
        Loopback.await(() -> {
            Ui.idle();
            return newTask.isFinishing();
        });
        // projects is main's list from before, clicked again to open a second
        // ProjectDetailsActivity. The task created above must appear in that screen's list.
        projects.performItemClick(projects.getChildAt(0), 0, 0);
        ProjectDetailsActivity withTask = Ui.next(main, ProjectDetailsActivity.class); // its list loads when it shows
        ListView tasks = (ListView) withTask.findViewById(R.id.lv_project_detail);
        Loopback.await(() -> {
            Ui.idle();
            return Ui.find(tasks, "订车") != null;
        });
        row(tasks, "订车").performClick();
        TaskDetailsActivity task = Ui.next(withTask, TaskDetailsActivity.class);
        Ui.click(task, R.id.iv_project_edit);
        Ui.next(task, CreateTaskActivity.class);

        ((Toolbar) details.findViewById(R.id.tb_project_details_title)).getMenu().performIdentifierAction(R.id.action_create_task, 0);
        // The first details screen is used again here, and its action_create_task toolbar item
        // must lead to ProjectMainActivity rather than to a task form.
        ProjectMainActivity project = Ui.next(details, ProjectMainActivity.class);
        Ui.click(project, R.id.tv_project_main_name);
        Ui.next(project, EditProjectMetaActivity.class);
        Ui.click(project, R.id.tv_project_main_introduce);
        Ui.next(project, EditProjectMetaActivity.class);
        Ui.click(project, R.id.iv_project_main_head);
        Ui.next(project, SelectPictureActivity.class);
        Ui.click(project, R.id.iv_project_main_code);
        Ui.next(project, ShowQRCodeActivity.class);
        Ui.click(project, R.id.iv_project_main_share);
        Ui.next(project, ShowWebActivity.class);

        // Cell 0 of the first details screen's member grid opens that member's profile.
        heads.getChildAt(0).performClick();
        ProjectMemberProfileActivity profile = Ui.next(details, ProjectMemberProfileActivity.class);
        ListView fields = (ListView) profile.findViewById(R.id.lv_project_member_attr);
        Loopback.await(() -> {
            Ui.idle();
            // The profile's field list must reach six entries. Entry 0 is never clicked, and
            // entries 1 to 5 map in order to the five editors below.
            return fields.getAdapter() != null && fields.getAdapter().getCount() >= 6;
        });
        Ui.click(profile, R.id.tv_project_member_name);
        Ui.next(profile, EditProjectMemberNameActivity.class);
        Ui.click(profile, R.id.tv_project_member_remark);
        Ui.next(profile, EditProjectMemberIntroActivity.class);
        List<Class<? extends android.app.Activity>> editors = java.util.Arrays.asList(EditProjectMemberEmailActivity.class, EditProjectMemberAddrActivity.class,
                EdittProjectMemberBirActivity.class, EditProjectMemberWeChatActivity.class, EditProjectMemberQQActivity.class);
        for (int i = 0; i < editors.size(); i++) {
            // Position i + 1 maps to editors[i]. For example, i = 0 clicks position 1 and expects
            // EditProjectMemberEmailActivity.
            fields.performItemClick(null, i + 1, i + 1);
            Ui.next(profile, editors.get(i));
        }
    }

    @Test
    public void userPageOpensItsEditors() {
        String phone = Loopback.newPhone();
        Ui.registerAndLogin(phone, Ui.PASSWORD, "吴十");
        MainActivity main = Ui.mainB(phone);
        // Tapping the user name on main opens UserPageActivity, whose field list must reach seven
        // entries before the editors are tried.
        Ui.click(main, R.id.tv_user_name);
        UserPageActivity page = Ui.next(main, UserPageActivity.class);
        ListView fields = (ListView) page.findViewById(R.id.lv_user_page_attr);
        Loopback.await(() -> {
            Ui.idle();
            return fields.getAdapter() != null && fields.getAdapter().getCount() >= 7;
        });
        Ui.click(page, R.id.tv_user_page_name);
        Ui.next(page, EditUserPageNameActivity.class);
        Ui.click(page, R.id.tv_user_page_remark);
        Ui.next(page, EditUserPageIntroActivity.class);
        Ui.click(page, R.id.iv_user_head);
        Ui.next(page, SelectPictureActivity.class);
        // The list index is the row position, and null marks position 1 as a row that is not
        // clicked. Rows 0 and 2 to 6 must each open the editor at their index; for example,
        // position 3 opens EditUserPageAddrActivity.
        List<Class<? extends android.app.Activity>> editors = java.util.Arrays.asList(EditUserPagePwdActivity.class, null,
                EditUserPageEmailActivity.class, EditUserPageAddrActivity.class, EditUserPageBirActivity.class,
                EditUserPageWeChatActivity.class, EditUserPageQQActivity.class);
        for (int i = 0; i < editors.size(); i++) {
            if (editors.get(i) != null) {
                fields.performItemClick(null, i, i);
                Ui.next(page, editors.get(i));
            }
        }
    }

    @Test
    public void theAboutScreenShowsTheAppsName() {
        AboutActivity about = Ui.open(new Intent(Ui.app(), AboutActivity.class));
        // Any view anywhere in the decor view tree that shows the app_name string satisfies the
        // check.
        assertNotNull(Ui.find(about.getWindow().getDecorView(), about.getString(R.string.app_name)));
    }

    @Test
    public void searchOpensItsScreens() {
        String phone = Loopback.newPhone();
        // The team created here is the one the search later finds by its name.
        Ui.founder(phone, "郑一", "合唱团");
        MainActivity main = Ui.mainB(phone);
        menu(main, R.id.action_search);
        SearchActivity search = Ui.next(main, SearchActivity.class);
        // Each of the five category icons must open SearchSingleActivity, with search as the
        // caller every time.
        for (int id : new int[]{R.id.iv_search_contact, R.id.iv_search_team, R.id.iv_search_project, R.id.iv_search_task, R.id.iv_search_explore}) {
            Ui.click(search, id);
            Ui.next(search, SearchSingleActivity.class);
        }
        Ui.type(search, R.id.et_search_text, "合唱团");
        Ui.click(search, R.id.tv_search_commit);
        // The team results are in the list inside R.id.frame_team. The wait holds once that list
        // is shown and one of its rows shows the team name.
        ListView teams = (ListView) search.findViewById(R.id.frame_team).findViewById(R.id.lv_search_content);
        Loopback.await(() -> {
            Ui.idle();
            return teams.isShown() && Ui.find(teams, "合唱团") != null;
        });
        // The row view comes from row, while the position and id passed with it are fixed at 1.
        teams.performItemClick(row(teams, "合唱团"), 1, 1);
        Ui.next(search, TeamListActivity.class);
    }

    @Test
    public void messageAndMenuScreensOpen() throws Exception {
        String phone = Loopback.newPhone();
        Ui.registerAndLogin(phone, Ui.PASSWORD, "王二");
        MainActivity main = Ui.mainB(phone);
        android.net.Uri system = android.net.Uri.parse("rong://" + Ui.app().getPackageName()).buildUpon()
                .appendPath("conversation").appendPath("system")
                .appendQueryParameter("targetId", "system").appendQueryParameter("title", "系统消息").build();
        ConversationActivity conversation = Ui.open(new Intent(Intent.ACTION_VIEW, system));
        Ui.next(conversation, SystemMessageActivity.class);

        menu(main, R.id.action_id_card);
        VCardIdentifyActivity card = Ui.next(main, VCardIdentifyActivity.class);
        // AddContactFormVCardActivity is started from the card screen with a name, a fresh phone
        // number, and empty INTRO, EMAIL and ADDR extras.
        Ui.open(new Intent(card, AddContactFormVCardActivity.class).putExtra("NAME", "李四").putExtra("INTRO", "")
                .putExtra("PHONE", Loopback.newPhone()).putExtra("EMAIL", "").putExtra("ADDR", ""));

        // WXEntryActivity is started by class name alone, with no action and no extras.
        Ui.open(new Intent().setClassName(Ui.app(), WXEntryActivity.class.getName()));
    }
}
