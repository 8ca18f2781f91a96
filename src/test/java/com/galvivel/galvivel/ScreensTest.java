/*
 * Drives the user_interface set of screens under Robolectric. Each test opens a starting activity,
 * performs a click, touch, list-item or popup action, and checks which activity starts next.
 * Accounts and teams are set up through Ui.founder, Ui.registerAndLogin and Ui.founderWithMember,
 * using numbers from Loopback.newPhone. List contents are waited on through Loopback.await before
 * their rows are clicked. addCell picks out the add cell in a discussion's member grid by the
 * drawable resource it was built from, and tearDown calls Ui.closeAllAndLogOutOfChat after every
 * test.
 */
package com.galvivel.galvivel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.galvivel.galvivel.model.mail.VGroup;
import com.galvivel.galvivel.user_interface.module.common.local_pic.ClipPicActivity;
import com.galvivel.galvivel.user_interface.module.common.local_pic.SelectPictureActivity;
import com.galvivel.galvivel.user_interface.module.login.ui.GuidePagerActivity;
import com.galvivel.galvivel.user_interface.module.login.ui.LoginOrRegisterActivity;
import com.galvivel.galvivel.user_interface.module.mail.ui.*;
import com.galvivel.galvivel.user_interface.module.main.AddTeamActivity;
import com.galvivel.galvivel.user_interface.module.main.CreateTeamActivity;
import com.galvivel.galvivel.user_interface.module.main.GlobalSearchActivity;
import com.galvivel.galvivel.user_interface.module.main.MainActivity;
import com.galvivel.galvivel.user_interface.module.sidebar.ui.*;
import com.galvivel.galvivel.user_interface.module.sidebar.ui.conversation.*;
import com.galvivel.galvivel.user_interface.widgets.expand.ExpandableView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import io.rong.imlib.model.Conversation;

/** Each generation-A screen opens when its caller starts it. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @After
    public void tearDown() {
        Ui.closeAllAndLogOutOfChat();
    }

    /** The position of the members grid's cell that shows +, or -1. */
    private static int addCell(GridView grid) {
        // Scans only the grid's attached children and turns the index back into an adapter
        // position by adding the first visible position. For example, + in child 2 with position 3
        // shown first gives 5. The shadow records the resource each drawable came from, and a cell
        // without a drawable is skipped.
        for (int i = 0; i < grid.getChildCount(); i++) {
            ImageView picture = (ImageView) grid.getChildAt(i).findViewById(R.id.iv_discussion_grid_logo);
            if (picture.getDrawable() != null && shadowOf(picture.getDrawable()).getCreatedFromResId() == R.drawable.btn_discussion_add) {
                return grid.getFirstVisiblePosition() + i;
            }
        }
        return -1;
    }

    @Test
    public void guideOpensTheLoginAndTheRegistrationForm() {
        // The launch intent is the one the package manager resolves for the app, and it must open
        // GuidePagerActivity.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        GuidePagerActivity guide = Ui.open(launch);
        Ui.click(guide, R.id.bt_guide_login);
        LoginOrRegisterActivity login = Ui.next(guide, LoginOrRegisterActivity.class);
        assertEquals(login.getString(R.string.login_title), Ui.text(login, R.id.tv_page_name));

        // A second guide is opened from the same intent for the register path. The registration
        // form is told apart by its title and by the password field being GONE.
        guide = Ui.open(launch);
        Ui.click(guide, R.id.bt_guide_register);
        LoginOrRegisterActivity register = Ui.next(guide, LoginOrRegisterActivity.class);
        assertEquals(register.getString(R.string.register_title), Ui.text(register, R.id.tv_page_name));
        assertEquals(View.GONE, register.findViewById(R.id.et_input_password).getVisibility());
    }

    @Test
    public void mainOpensItsScreens() {
        Ui.founder(Loopback.newPhone(), "赵六", "合唱团");
        MainActivity main = Ui.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        GridView grid = (GridView) main.findViewById(R.id.gv_main_team_list);
        // After Ui.founder the team grid must reach exactly one entry, which is clicked last to
        // open MailActivity.
        Loopback.await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);

        Ui.click(main, R.id.rl_main_search);
        Ui.next(main, GlobalSearchActivity.class);
        // The team-search icon is clicked before each popup entry, because each entry is reached
        // through Ui.popupView after its own click on the icon.
        Ui.click(main, R.id.iv_team_search);
        Ui.popupView(R.id.tv_main_create_team).performClick();
        Ui.next(main, CreateTeamActivity.class);
        Ui.click(main, R.id.iv_team_search);
        Ui.popupView(R.id.tv_main_add_team).performClick();
        Ui.next(main, AddTeamActivity.class);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Ui.next(main, MailActivity.class);

        // The team icon must open the sliding menu, checked through MainActivity's static
        // mSlidingMenu. Its rows are driven with Ui.touch, except the personal area, which is
        // clicked.
        Ui.click(main, R.id.iv_team_icon);
        assertTrue(MainActivity.mSlidingMenu.isMenuShowing());
        Ui.touch(main.findViewById(R.id.rl_sidebar_help));
        Ui.next(main, HelpCenterActivity.class);
        Ui.touch(main.findViewById(R.id.rl_sidebar_setting));
        Ui.next(main, SettingActivity.class);
        Ui.touch(main.findViewById(R.id.rl_sidebar_feedback));
        Ui.next(main, FeedbackActivity.class);
        Ui.touch(main.findViewById(R.id.rl_sidebar_about));
        Ui.next(main, AboutActivity.class);
        Ui.click(main, R.id.ll_sidebar_personal);
        Ui.next(main, PersonalActivity.class);
        Ui.touch(main.findViewById(R.id.rl_sidebar_msg));
        Ui.next(main, ConversationListActivity.class);
    }

    @Test
    public void mailOpensItsScreens() {
        Ui.founder(Loopback.newPhone(), "赵六", "合唱团");
        MailActivity mail = Ui.open(new Intent(RuntimeEnvironment.getApplication(), MailActivity.class));
        ListView list = (ListView) mail.findViewById(R.id.lv_team_list);
        // The team list must show exactly two entries before any of mail's buttons are used. Entry
        // 1 is later read as an ExpandableView.
        Loopback.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);

        Ui.click(mail, R.id.ll_add_member);
        AddMemberActivity addMember = Ui.next(mail, AddMemberActivity.class);
        // The wait reads AddMemberActivity's private popupWindow field by reflection and holds
        // once it is set. Only then is the import button clicked and group 0 picked from the
        // dialog list.
        Loopback.await(() -> ReflectionHelpers.getField(addMember, "popupWindow") != null);
        Ui.click(addMember, R.id.bt_newMembers_input);
        ListView groups = (ListView) Ui.popupView(R.id.lvDialog);
        groups.performItemClick(null, 0, 0);
        Ui.next(addMember, LeadingInMemberActivity.class);

        Ui.click(mail, R.id.ll_group_manage);
        GruopManagerActivity groupManager = Ui.next(mail, GruopManagerActivity.class);
        Ui.click(groupManager, R.id.rl_gromanage_add_item);
        Ui.next(groupManager, AddGroupActivity.class);
        ListView groupList = (ListView) groupManager.findViewById(R.id.lv_group);
        // The group manager's list must hold one group, whose edit link opens
        // UpdateGroupNameActivity.
        Loopback.await(() -> groupList.getChildCount() == 1);
        groupList.getChildAt(0).findViewById(R.id.tv_group_manage_edit).performClick();
        Ui.next(groupManager, UpdateGroupNameActivity.class);

        Ui.click(mail, R.id.ll_check_notification);
        Ui.next(mail, CheckNotifiActivity.class);
        Ui.click(mail, R.id.rl_mail_search);
        Ui.next(mail, PartSearchActivity.class);
        Ui.click(mail, R.id.iv_team_search);
        LookTeamActivity lookTeam = Ui.next(mail, LookTeamActivity.class);
        // The wait holds once the edit-profile link is VISIBLE, and only then is it clicked.
        Loopback.await(() -> lookTeam.findViewById(R.id.tv_person_edit_profile).getVisibility() == View.VISIBLE);
        Ui.click(lookTeam, R.id.tv_person_edit_profile);
        Ui.next(lookTeam, EditTeamProfileActivity.class);

        // The first content row of team-list child 1 opens MemberInfoActivity. Row 1 of the
        // editor's field list opens MemberEditingActivity once the list has more than three
        // entries.
        ExpandableView group = (ExpandableView) list.getChildAt(1);
        group.getContentLayout().getChildAt(0).findViewById(R.id.expandable_list_item_view_root).performClick();
        MemberInfoActivity memberInfo = Ui.next(mail, MemberInfoActivity.class);
        Ui.click(memberInfo, R.id.iv_infor_modify);
        EditorMemberActivity editor = Ui.next(memberInfo, EditorMemberActivity.class);
        ListView fields = (ListView) editor.findViewById(R.id.lv_member_person_data);
        Loopback.await(() -> fields.getAdapter() != null && fields.getAdapter().getCount() > 3);
        fields.performItemClick(null, 1, 1);
        Ui.next(editor, MemberEditingActivity.class);

        // All members are selected before the group-chat icon is clicked, and the icon must lead
        // to EditDiscussionNameActivity.
        Ui.click(mail, R.id.iv_mail_select_all);
        Ui.click(mail, R.id.iv_mail_group_chat);
        Ui.next(mail, EditDiscussionNameActivity.class);
    }

    @Test
    public void sideScreensOpen() throws Exception {
        Ui.founder(Loopback.newPhone(), "赵六", "合唱团");
        PersonalActivity personal = Ui.open(new Intent(RuntimeEnvironment.getApplication(), PersonalActivity.class));
        Ui.click(personal, R.id.tv_person_name);
        // The name row and the password row both open SetTextActivity.
        Ui.next(personal, SetTextActivity.class);
        Ui.click(personal, R.id.tv_person_update_psw);
        Ui.next(personal, SetTextActivity.class);
        GridView logos = (GridView) personal.findViewById(R.id.gv_sidebar_head_show);
        // The logos grid must show exactly one entry, which is clicked with a null view to open
        // LookTeamActivity.
        Loopback.await(() -> logos.getAdapter() != null && logos.getAdapter().getCount() == 1);
        logos.performItemClick(null, 0, 0);
        Ui.next(personal, LookTeamActivity.class);

        Ui.click(personal, R.id.person_header_logo);
        SelectPictureActivity select = Ui.next(personal, SelectPictureActivity.class);
        // SelectPictureActivity must ask for content as soon as it opens. The test answers with
        // RESULT_OK and a file URI from Ui.picture, which must lead on to ClipPicActivity.
        Intent pick = shadowOf(select).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(select).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(Ui.picture())));
        Ui.next(select, ClipPicActivity.class);

        AboutActivity about = Ui.open(new Intent(RuntimeEnvironment.getApplication(), AboutActivity.class));
        Ui.click(about, R.id.ll_about_team_introduction);
        Ui.next(about, TeamIntroductionActivity.class);
    }

    @Test
    public void chatScreensOpen() throws Exception {
        String friendPhone = Loopback.newPhone();
        // The friend is registered first, then Ui.founderWithMember is called with the friend's
        // number. The group at index 1 must end up with two members.
        Ui.registerAndLogin(friendPhone, "secret1", "钱七");
        Ui.founderWithMember(friendPhone);

        MainActivity main = Ui.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        MailActivity mail = Ui.open(new Intent(main, MailActivity.class));
        ListView members = (ListView) mail.findViewById(R.id.lv_team_list);
        Loopback.await(() -> members.getAdapter() != null && ((VGroup) members.getAdapter().getItem(1)).getMemberList().size() == 2);
        ExpandableView groupView = (ExpandableView) members.getChildAt(1);
        // Content row 1 of that group is clicked, and the private chat it leads to must be titled
        // with the friend's display name.
        groupView.getContentLayout().getChildAt(1).findViewById(R.id.expandable_list_item_view_root).performClick();
        MemberInfoActivity friend = Ui.next(mail, MemberInfoActivity.class);
        Ui.click(friend, R.id.bt_infor_send_message);
        ConversationActivity privateChat = Ui.next(friend, ConversationActivity.class);
        assertEquals("钱七", Ui.text(privateChat, R.id.tv_page_name));

        Ui.click(mail, R.id.iv_mail_select_all);
        // With all members selected, Ui.startDiscussion is given a name, and the conversation it
        // returns must show that name.
        ConversationActivity discussion = Ui.startDiscussion(mail, "周末");
        assertEquals("周末", Ui.text(discussion, R.id.tv_page_name));

        Ui.click(discussion, R.id.iv_page_menu);
        ConversationSetActivity settings = Ui.next(discussion, ConversationSetActivity.class);
        GridView grid = (GridView) settings.findViewById(R.id.gv_member_list);
        // The grid must hold four cells, one of them the add cell. Its position is looked up again
        // after the wait, because the lambda only yields a boolean.
        Loopback.await(() -> {
            Ui.idle();
            return grid.getChildCount() == 4 && addCell(grid) >= 0;
        });
        int add = addCell(grid);
        grid.performItemClick(grid.getChildAt(add), add, add);
        // Clicking the add cell must start ConversationManageActivity with isAdd set to true.
        assertTrue(Ui.next(settings, ConversationManageActivity.class).getIntent().getBooleanExtra("isAdd", false));
        Ui.click(settings, R.id.ll_conversation_member_name);
        Ui.next(settings, SetDiscussionNameActivity.class);

        // The picture entry is found by its label in the discussion's view tree. The image request
        // it starts is answered with a file from Ui.picture, after which the message list must
        // hold one entry that opens ShowPhotoActivity.
        View pictures = Ui.find(discussion.getWindow().getDecorView(), "图片");
        pictures.performClick();
        Intent pick = shadowOf(discussion).getNextStartedActivity();
        shadowOf(discussion).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(Ui.picture())));
        ListView messages = (ListView) Ui.find(discussion.getWindow().getDecorView(), ListView.class);
        Loopback.await(() -> messages.getAdapter().getCount() == 1);
        messages.performItemClick(messages.getChildAt(0), 0, 0);
        Ui.next(discussion, ShowPhotoActivity.class);

        // Temp is started with a private conversation type, a target id and a title, and
        // ConversationActivity must be the next activity started from main.
        Ui.open(new Intent(main, Temp.class).putExtra("conversationType", Conversation.ConversationType.PRIVATE)
                .putExtra("targetId", "1").putExtra("title", "系统消息"));
        Ui.next(main, ConversationActivity.class);
    }
}
