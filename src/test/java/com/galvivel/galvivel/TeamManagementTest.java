/*
 * Drives the app's team screens under Robolectric. Each test founds a team through Ui.founder and
 * keeps its id in teamId, then walks from the team grid (MainActivity) to that team's address book
 * (MailActivity) and on to the group manager, member page, member editor, search and team page.
 * Along the way it asserts toasts, list rows and direct server replies. The helpers chain in that
 * order: grid closes every open screen and reopens the grid, openTeam taps the tile whose id
 * equals teamId, and each screen helper waits on Loopback until server data has filled its list.
 * teamId is the only state the tests share, so founderWithTeam (or a reassignment of teamId) must
 * come before any helper that opens the team.
 */
package com.galvivel.galvivel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galvivel.galvivel.api.net.NetConstancts;
import com.galvivel.galvivel.api.net.NetImpl;
import com.galvivel.galvivel.engine.mail.AddGroupEngine;
import com.galvivel.galvivel.engine.mail.events.AddGroupEvent;
import com.galvivel.galvivel.engine.mail.events.GroupManagerEvent;
import com.galvivel.galvivel.model.mail.VTeam;
import com.galvivel.galvivel.user_interface.VBaseApplication;
import com.galvivel.galvivel.user_interface.module.mail.ui.AddGroupActivity;
import com.galvivel.galvivel.user_interface.module.mail.ui.EditorMemberActivity;
import com.galvivel.galvivel.user_interface.module.mail.ui.GruopManagerActivity;
import com.galvivel.galvivel.user_interface.module.mail.ui.MailActivity;
import com.galvivel.galvivel.user_interface.module.mail.ui.MemberEditingActivity;
import com.galvivel.galvivel.user_interface.module.mail.ui.MemberInfoActivity;
import com.galvivel.galvivel.user_interface.module.mail.ui.PartSearchActivity;
import com.galvivel.galvivel.user_interface.module.mail.ui.UpdateGroupNameActivity;
import com.galvivel.galvivel.user_interface.module.main.MainActivity;
import com.galvivel.galvivel.user_interface.module.sidebar.ui.EditTeamProfileActivity;
import com.galvivel.galvivel.user_interface.module.sidebar.ui.LookTeamActivity;
import com.galvivel.galvivel.user_interface.widgets.expand.ExpandableView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import de.greenrobot.event.EventBus;

/** Groups, members, search in the team and the team page, from the team grid. */
@RunWith(RobolectricTestRunner.class)
public class TeamManagementTest {
    /**
     * Written by founderWithTeam and read by openTeam, group, placeholder and addGroup. A second
     * founderWithTeam call replaces it, so a test that needs an earlier team must save and restore
     * the id itself.
     */
    private String teamId;

    /**
     * Closes every screen and ends the chat login after each test, so no activity or chat session
     * from one test is still open when the next one starts.
     */
    @After
    public void tearDown() {
        Ui.closeAllAndLogOutOfChat();
    }

    /**
     * Checks group names in two places. The group manager shows bare names, while the address book
     * shows "name (count)". The default group counts 1 because the founder sits in it.
     */
    @Test
    public void groupsAreAddedRenamedAndDeleted() {
        founderWithTeam("吴一", "登山队");
        MailActivity mail = openTeam();
        GruopManagerActivity manager = groupScreen(mail);
        // A freshly founded team has only the default group.
        Ui.awaitShown(Arrays.asList("默认"), () -> rows(manager));

        Ui.click(manager, R.id.rl_gromanage_add_item);
        AddGroupActivity add = Ui.next(manager, AddGroupActivity.class);
        Ui.type(add, R.id.et_new_group_name, "后勤组");
        Ui.click(add, R.id.bt_add_group);
        // On success the add screen finishes itself. The group screen is then opened again through
        // groupScreen, so its list is reloaded from the server.
        assertTrue(add.isFinishing());
        Ui.awaitToast("添加组别成功");
        GruopManagerActivity added = groupScreen(mail);
        Ui.awaitShown(Arrays.asList("默认", "后勤组"), () -> rows(added));

        // Position 1 is the group just added, below the default group. groupRow reads the list
        // child at that index, which matches the position because the two-row list is not
        // scrolled.
        groupRow(added, 1).findViewById(R.id.tv_group_manage_edit).performClick();
        UpdateGroupNameActivity rename = Ui.next(added, UpdateGroupNameActivity.class);
        TextView name = (TextView) rename.findViewById(R.id.et_text_data);
        assertEquals("后勤组", name.getText().toString());
        name.setText("向导组");
        Ui.click(rename, R.id.tv_person_text_submit);
        Ui.awaitToast("修改成功");
        // Reopening the address book reloads the titles. The renamed group holds no members, so it
        // shows "(0)" next to the default group's "(1)".
        MailActivity renamed = openTeam();
        Ui.awaitShown(Arrays.asList("默认 (1)", "向导组 (0)"), () -> groups(renamed));

        GruopManagerActivity reopened = groupScreen(renamed);
        Ui.awaitShown(Arrays.asList("默认", "向导组"), () -> rows(reopened));
        groupRow(reopened, 1).findViewById(R.id.tv_group_manage_delete).performClick();
        confirm("是否确定删除分组？");
        Ui.awaitToast("删除组别成功");
        // After the delete, the same manager screen updates its own list, with no need to reopen
        // it.
        Ui.awaitShown(Arrays.asList("默认"), () -> rows(reopened));
        MailActivity after = openTeam();
        Ui.awaitShown(Arrays.asList("默认 (1)"), () -> groups(after));
    }

    /**
     * Covers three refusals: deleting the default group, adding a second group with the default
     * name, and adding a group once there are twenty.
     */
    @Test
    public void defaultGroupStaysAndGroupsStopAtTwenty() {
        String userId = founderWithTeam("吴三", "车队");
        GruopManagerActivity manager = groupScreen(openTeam());
        Ui.awaitShown(Arrays.asList("默认"), () -> rows(manager));
        groupRow(manager, 0).findViewById(R.id.tv_group_manage_delete).performClick();
        confirm("是否确定删除分组？");
        Ui.awaitToast("默认分组不可以删除");
        // The row list is read at once, without waiting, and still holds only the default group.
        assertEquals(Arrays.asList("默认"), rows(manager));

        Ui.click(manager, R.id.rl_gromanage_add_item);
        AddGroupActivity add = Ui.next(manager, AddGroupActivity.class);
        Ui.type(add, R.id.et_new_group_name, "默认");
        Ui.click(add, R.id.bt_add_group);
        // The toast is read right after the tap, without waiting for a server round trip.
        assertEquals("默认分组已存在", ShadowToast.getTextOfLatestToast());

        // Adds groups 2 through 20, which is nineteen calls, through the engine rather than the
        // screen. Together with the default group that makes exactly twenty.
        for (int i = 2; i <= 20; i++) {
            addGroup("第" + i + "组", userId);
        }
        GruopManagerActivity full = groupScreen(openTeam());
        ListView list = (ListView) full.findViewById(R.id.lv_group);
        Ui.awaitShown(20, () -> list.getAdapter().getCount());
        Ui.click(full, R.id.rl_gromanage_add_item);
        assertEquals("分组不可以超过20个", ShadowToast.getTextOfLatestToast());
        // At the cap, the add tap only shows a toast. No AddGroupActivity is started.
        assertNull(shadowOf(full).getNextStartedActivity());
    }

    /**
     * Adds six profile fields to a placeholder member, then edits every editor row and reads each
     * value back from the member page and a reopened editor.
     */
    @Test
    public void adminEditsAMemberAndEveryFieldReachesTheServer() {
        String founderId = founderWithTeam("郑二", "合唱团");
        String memberId = placeholder("王五", defaultGroup());
        for (String key : new String[]{"SHONE", "EMAIL", "WECHAT", "WEIBO", "BIR", "ADDRESS"}) {
            addField(memberId, key, "旧" + key);
        }
        addGroup("声部", founderId);

        MemberInfoActivity info = memberPage(openTeam(), "王五");
        assertEquals("王五", Ui.text(info, R.id.tv_infor_member_name));
        ListView meta = (ListView) info.findViewById(R.id.lv_infor_meta);
        // The member page waits for seven rows: the six fields added above plus one more.
        Loopback.await(() -> meta.getAdapter() != null && meta.getAdapter().getCount() == 7);
        assertEquals("旧WECHAT", fieldValue(meta, "微信"));
        assertEquals(View.VISIBLE, info.findViewById(R.id.iv_infor_modify).getVisibility());
        Ui.click(info, R.id.iv_infor_modify);
        EditorMemberActivity editor = Ui.next(info, EditorMemberActivity.class);
        ListView fields = (ListView) editor.findViewById(R.id.lv_member_person_data);
        // The editor shows ten rows. Rows 0, 1 and 2 are name, group and role, as the later label
        // checks show. Rows 3 to 9 are the seven text fields.
        Loopback.await(() -> fields.getAdapter() != null && fields.getAdapter().getCount() == 10);

        edit(editor, 0, "王小五");
        for (int row = 3; row < 10; row++) {
            // Each adapter item is a List whose element 1 is the row's label. That label is used
            // to look up the current value, which is retyped with a "新" prefix. For example,
            // "旧WECHAT" becomes "新旧WECHAT".
            edit(editor, row, "新" + fieldValue(fields, ((List<?>) fields.getAdapter().getItem(row)).get(1).toString()));
        }
        choose(editor, 1, "声部");
        choose(editor, 2, "管理员");
        // The editor row shows the picked group as soon as the save toast has appeared.
        assertEquals("声部", fieldValue(fields, "组别"));

        // The page is reached by the new name, which shows the rename was saved on the server.
        info = memberPage(openTeam(), "王小五");
        ListView shown = (ListView) info.findViewById(R.id.lv_infor_meta);
        Loopback.await(() -> shown.getAdapter() != null && shown.getAdapter().getCount() == 7);
        // All seven labels must show a value with the new prefix, so every text row was saved.
        for (String label : new String[]{"手机", "短号", "邮箱", "微信", "微博", "生日", "地址"}) {
            assertTrue(label, fieldValue(shown, label).startsWith("新"));
        }
        Ui.click(info, R.id.iv_infor_modify);
        editor = Ui.next(info, EditorMemberActivity.class);
        ListView reopened = (ListView) editor.findViewById(R.id.lv_member_person_data);
        Loopback.await(() -> reopened.getAdapter() != null && reopened.getAdapter().getCount() == 10);
        assertEquals("王小五", fieldValue(reopened, "姓名"));
        assertEquals("声部", fieldValue(reopened, "组别"));
        assertEquals("管理员", fieldValue(reopened, "权限"));
        // A placeholder is deleted without a confirm dialog, unlike the creator later on.
        // Afterwards only the founder remains, in the default group.
        Ui.click(editor, R.id.tv_member_delete_member);
        Ui.awaitToast("删除成功");
        assertTrue(editor.isFinishing());
        MailActivity mail = openTeam();
        Ui.awaitShown(Arrays.asList("默认 (1)", "声部 (0)"), () -> groups(mail));
        // Ui.find gives null here because no row of the address book shows the deleted name.
        assertNull(Ui.find(mail.findViewById(R.id.lv_team_list), "王小五"));
    }

    /** Braces in a member's new name reach the server as typed (modifyMemMeta.do). */
    @Test
    public void aMembersNameWithBracesReachesTheServerAsTyped() throws Exception {
        founderWithTeam("郑四", "读书会");
        String memberId = placeholder("王五", defaultGroup());
        MemberInfoActivity info = memberPage(openTeam(), "王五");
        Ui.click(info, R.id.iv_infor_modify);
        EditorMemberActivity editor = Ui.next(info, EditorMemberActivity.class);
        ListView fields = (ListView) editor.findViewById(R.id.lv_member_person_data);
        // A placeholder with no extra fields has four editor rows: the three fixed rows plus one
        // text row.
        Loopback.await(() -> fields.getAdapter() != null && fields.getAdapter().getCount() == 4);
        edit(editor, 0, "王{小}五");
        // Reads the name straight from the server (SHOW_NAME_ICON), so the comparison covers what
        // was stored and not only what the screen shows.
        assertEquals("王{小}五", Ui.ask(NetConstancts.SHOW_NAME_ICON, "USERID", memberId).getString("NAME"));
    }

    /**
     * Covers three guards on member edits and the effect of deleting the creator on every user's
     * grid.
     */
    @Test
    public void registeredMembersAndTheCreatorAreGuardedAndDeletingTheCreatorEndsTheTeam() {
        String memberPhone = Loopback.newPhone();
        // The member registers first. founderWithTeam then leaves a new founder as the logged-in
        // user for the edits that follow.
        Ui.registerAndLogin(memberPhone, "secret1", "冯四");
        String founderId = founderWithTeam("陈七", "书法社");
        // Eight added groups plus the default group make nine, so group(8) is the last one, "九组".
        for (String name : new String[]{"二组", "三组", "四组", "五组", "六组", "七组", "八组", "九组"}) {
            addGroup(name, founderId);
        }
        Ui.addMember(memberPhone, teamId, group(8));

        MemberInfoActivity info = memberPage(openTeam(), "冯四");
        Ui.click(info, R.id.iv_infor_modify);
        EditorMemberActivity editor = Ui.next(info, EditorMemberActivity.class);
        ListView fields = (ListView) editor.findViewById(R.id.lv_member_person_data);
        Loopback.await(() -> fields.getAdapter() != null && fields.getAdapter().getCount() == 4);
        // Row 0 (name) and row 3 (a text row) of a registered member only show a toast and open no
        // editing screen. Row 1 (group) still opens the picker.
        fields.performItemClick(null, 0, 0);
        assertEquals("已注册用户不可修改该用户资料", ShadowToast.getTextOfLatestToast());
        fields.performItemClick(null, 3, 3);
        assertEquals("已注册用户不可修改该用户资料", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(editor).getNextStartedActivity());
        MemberEditingActivity picker = openRow(editor, 1);
        ListView choices = (ListView) picker.findViewById(R.id.lv_member_editing);
        Loopback.await(() -> choices.getAdapter() != null && choices.getAdapter().getCount() == 9);
        Ui.idle();
        // memberPage has to scroll before Ui.find can see a row. Finding the last of nine entries
        // here, without any scrolling, shows the picker opened positioned at the member's group.
        assertNotNull("the picker opens at the member's group", Ui.find(choices, "九组"));
        // Submitting without a change keeps the group, and the editor row still shows it.
        save(editor, picker);
        assertEquals("九组", fieldValue(fields, "组别"));

        info = memberPage(openTeam(), "陈七");
        Ui.click(info, R.id.iv_infor_modify);
        editor = Ui.next(info, EditorMemberActivity.class);
        ListView own = (ListView) editor.findViewById(R.id.lv_member_person_data);
        Loopback.await(() -> own.getAdapter() != null && own.getAdapter().getCount() == 4);
        // Row 2 is the role row. For the creator it only shows a toast and opens nothing.
        own.performItemClick(null, 2, 2);
        assertEquals("创建人权限不可更改", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(editor).getNextStartedActivity());

        Ui.click(editor, R.id.tv_member_delete_member);
        // Deleting the creator asks for confirmation, because it removes the whole team.
        confirm("删除创建人就会删除该团队，确定要删除吗？");
        Ui.awaitToast("删除成功");
        assertTrue(editor.isFinishing());
        MainActivity founderGrid = grid();
        Ui.awaitShown(0, () -> teams(founderGrid).size());
        // The member's grid is empty as well, since the team itself no longer exists.
        Ui.logIn(memberPhone);
        MainActivity memberGrid = grid();
        Ui.awaitShown(0, () -> teams(memberGrid).size());
    }

    @Test
    public void theGroupPickerChecksTheMembersGroup() {
        String founderId = founderWithTeam("韩九", "画社");
        addGroup("国画组", founderId);
        // group(1) is the second group in address-book order, which is "国画组" added after the
        // default group.
        placeholder("王五", group(1));

        MemberInfoActivity info = memberPage(openTeam(), "王五");
        Ui.click(info, R.id.iv_infor_modify);
        EditorMemberActivity editor = Ui.next(info, EditorMemberActivity.class);
        ListView fields = (ListView) editor.findViewById(R.id.lv_member_person_data);
        Loopback.await(() -> fields.getAdapter() != null && fields.getAdapter().getCount() > 2);
        MemberEditingActivity picker = openRow(editor, 1);
        ListView choices = (ListView) picker.findViewById(R.id.lv_member_editing);
        Loopback.await(() -> choices.getAdapter() != null && choices.getAdapter().getCount() == 2);
        // ListView returns INVALID_POSITION (-1) when no item is checked. The next assertion
        // therefore requires a real checked row.
        int checked = choices.getCheckedItemPosition();
        assertTrue(checked >= 0);
        assertEquals("国画组", choices.getAdapter().getItem(checked));
    }

    @Test
    public void searchInTheTeamOpensTheMembersPage() {
        String memberPhone = Loopback.newPhone();
        Ui.registerAndLogin(memberPhone, "secret1", "褚十一");
        founderWithTeam("卫十", "棋社");
        Ui.addMember(memberPhone, teamId, defaultGroup());

        MailActivity mail = openTeam();
        Ui.click(mail, R.id.rl_mail_search);
        PartSearchActivity search = Ui.next(mail, PartSearchActivity.class);
        // One character matches only the registered member. The founder's name does not contain
        // it, so exactly one result is awaited.
        Ui.type(search, R.id.cet_search_input, "褚");
        ListView found = (ListView) search.findViewById(R.id.lv_search_result);
        Loopback.await(() -> found.getAdapter() != null && found.getAdapter().getCount() == 1);
        // Lays out the result list so that getChildAt(0) and Ui.find see the row.
        Ui.idle();
        assertNotNull(Ui.find(found, "褚十一"));
        found.performItemClick(found.getChildAt(0), 0, 0);
        MemberInfoActivity info = Ui.next(search, MemberInfoActivity.class);
        assertEquals("褚十一", Ui.text(info, R.id.tv_infor_member_name));
        // The modify icon is hidden for a registered member. The page lists a single field, the
        // phone used at registration.
        assertEquals(View.GONE, info.findViewById(R.id.iv_infor_modify).getVisibility());
        ListView meta = (ListView) info.findViewById(R.id.lv_infor_meta);
        Loopback.await(() -> meta.getAdapter() != null && meta.getAdapter().getCount() == 1);
        assertEquals(memberPhone, fieldValue(meta, "手机"));

        // The same search screen is reused. A query with no match empties the list and shows the
        // empty-result text.
        Ui.type(search, R.id.cet_search_input, "无此人");
        Loopback.await(() -> found.getAdapter().getCount() == 0);
        assertEquals("搜索结果为空", Ui.text(search, R.id.tv_search_panel));
    }

    @Test
    public void founderEditsTheTeamPageAndTheGridShowsIt() throws Exception {
        founderWithTeam("蒋五", "摄影社");
        LookTeamActivity page = teamPage(openTeam());
        assertEquals("摄影社", Ui.text(page, R.id.tv_person_team_name));
        Ui.click(page, R.id.tv_person_edit_profile);
        EditTeamProfileActivity edit = Ui.next(page, EditTeamProfileActivity.class);
        assertEquals("摄影社", Ui.text(edit, R.id.tv_sidebar_team_name));

        Ui.click(edit, R.id.lv_sidebar_team_logo);
        // Ui.pickAndCrop returns the cropped image. Its bytes are later compared with what the
        // server serves for the team icon.
        String cropped = Ui.pickAndCrop(edit);
        Ui.awaitToast("上传头像成功");

        panel(edit, R.id.lv_sidebar_team_name, "光影社");
        panel(edit, R.id.lv_sidebar_team_introduction, "每周外拍");
        assertEquals("光影社", Ui.text(edit, R.id.tv_sidebar_team_name));
        // Leaving through the back icon is what submits the name and introduction. The success
        // toast appears only after that tap.
        Ui.click(edit, R.id.iv_back_icon);
        Ui.awaitToast("修改团队成功");
        assertTrue(edit.isFinishing());

        MainActivity main = grid();
        Ui.awaitShown(Arrays.asList("光影社"), () -> names(teams(main)));
        VTeam team = teams(main).get(0);
        // The saved icon name ends with "T" followed by the team id.
        assertTrue(team.getIconName().endsWith("T" + teamId));
        // The server holds exactly the cropped bytes.
        assertArrayEquals(Ui.bytes(cropped), Ui.served(team.getIconName()));
        page = teamPage(openTeam());
        assertEquals("每周外拍", Ui.text(page, R.id.tv_person_team_introduction));
    }

    @Test
    public void aFailedLogoChangeSaysSoAndPutsTheOldLogoBack() throws Exception {
        founderWithTeam("蒋五", "摄影社");
        LookTeamActivity page = teamPage(openTeam());
        Ui.click(page, R.id.tv_person_edit_profile);
        EditTeamProfileActivity edit = Ui.next(page, EditTeamProfileActivity.class);
        ImageView logo = (ImageView) edit.findViewById(R.id.iv_person_team_head);
        // Gives the resource id the logo's drawable was created from, or 0 while no drawable is
        // set. This lets awaitShown compare it with head_default.
        Supplier<Integer> shown = () -> logo.getDrawable() == null ? 0 : shadowOf(logo.getDrawable()).getCreatedFromResId();
        Ui.awaitShown(R.drawable.head_default, shown);
        // the team is dissolved meanwhile (from another phone): the server gives no upload token for it
        assertEquals("1", Ui.ask(NetConstancts.DEL_TEAM, "TEAMID", teamId).optString("SUCCESS"));

        Ui.click(edit, R.id.lv_sidebar_team_logo);
        Ui.pickAndCrop(edit);
        Ui.awaitToast("上传头像失败");
        // After the failed upload the logo falls back to the default image. The logo accepts taps
        // again and the progress bar is hidden.
        Ui.awaitShown(R.drawable.head_default, shown);
        assertTrue(logo.isEnabled());
        assertEquals(View.GONE, edit.findViewById(R.id.pb_editteam_upload_icon).getVisibility());
    }

    /**
     * The member joins two teams. The second team's founder dissolves it, and the member then
     * leaves the first one.
     */
    @Test
    public void founderDissolvesATeamAndAMemberLeavesOne() {
        String memberPhone = Loopback.newPhone();
        Ui.registerAndLogin(memberPhone, "secret1", "沈六");
        founderWithTeam("许九", "球队");
        // Keeps the first team's id, because the second founderWithTeam call overwrites teamId.
        String left = teamId;
        Ui.addMember(memberPhone, teamId, defaultGroup());
        founderWithTeam("韩八", "乐队");
        Ui.addMember(memberPhone, teamId, defaultGroup());

        // At this point teamId is the second team, so this opens "乐队" as its founder.
        MailActivity mail = openTeam();
        LookTeamActivity page = teamPage(mail);
        // The founder sees the dissolve label.
        assertEquals("解散团队", Ui.text(page, R.id.tv_person_apply_out));
        Ui.click(page, R.id.tv_person_apply_out);
        confirm("是否确定解散团队？");
        Ui.awaitToast("解散团队成功");
        assertTrue(page.isFinishing());
        // Both the team page and the address book beneath it finish.
        assertTrue(mail.isFinishing());
        MainActivity founderGrid = grid();
        Ui.awaitShown(0, () -> teams(founderGrid).size());

        Ui.logIn(memberPhone);
        MainActivity memberGrid = grid();
        // the grid reloads on each of the server's pushes (added twice, a team dissolved): read it once they came
        Loopback.await(() -> io.rong.imlib.RongIMClient.getInstance().getMessages(io.rong.imlib.model.Conversation.ConversationType.SYSTEM, "system")
                .stream().anyMatch(push -> "del_team".equals(((io.rong.message.ContactNotificationMessage) push.getContent()).getOperation())));
        // Once the dissolve push has arrived, only the first team is left on the member's grid.
        Ui.awaitShown(Arrays.asList("球队"), () -> names(teams(memberGrid)));
        // Points openTeam back at the first team before it is opened.
        teamId = left;
        MailActivity memberMail = openTeam();
        LookTeamActivity memberPage = teamPage(memberMail);
        // A plain member sees the leave label instead, and the edit-profile entry is hidden.
        assertEquals("申请退出", Ui.text(memberPage, R.id.tv_person_apply_out));
        assertEquals(View.GONE, memberPage.findViewById(R.id.tv_person_edit_profile).getVisibility());
        Ui.click(memberPage, R.id.tv_person_apply_out);
        confirm("是否确定退出团队？");
        Ui.awaitToast("退出团队成功");
        assertTrue(memberPage.isFinishing());
        assertTrue(memberMail.isFinishing());
        MainActivity emptied = grid();
        Ui.awaitShown(0, () -> teams(emptied).size());
    }

    // ---- helpers

    /** A new user, logged in, who founded one team (the test's team); returns the user id. */
    private String founderWithTeam(String name, String team) {
        // Ui.founder returns the new team's id. The user id returned here is read from the app's
        // current user.
        teamId = Ui.founder(Loopback.newPhone(), name, team);
        return VBaseApplication.getUserId_2();
    }

    /** The team grid, as the user finds it on coming back to it (the screens above it closed). */
    private static MainActivity grid() {
        // Closing every screen first means the grid is built fresh and loads the server's list
        // again.
        Ui.closeAll();
        return Ui.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    /** The teams the grid shows, once the server's list has come. */
    private static List<VTeam> teams(MainActivity main) {
        GridView grid = (GridView) main.findViewById(R.id.gv_main_team_list);
        // Waits only for an adapter, not for particular contents. Callers wrap teams in awaitShown
        // when they need specific tiles.
        Loopback.await(() -> grid.getAdapter() != null);
        List<VTeam> teams = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            teams.add((VTeam) grid.getAdapter().getItem(i));
        }
        return teams;
    }

    /** The grid, then a tap on the team's tile: its address book. */
    private MailActivity openTeam() {
        MainActivity main = grid();
        GridView grid = (GridView) main.findViewById(R.id.gv_main_team_list);
        // Waits until a tile with teamId is shown. That guarantees the search loop below stops
        // inside the list.
        Ui.awaitShown(true, () -> teams(main).stream().anyMatch(team -> String.valueOf(team.getTeamId()).equals(teamId)));
        int at = 0;
        // at is both the adapter position and the grid child index that the click uses.
        while (!String.valueOf(teams(main).get(at).getTeamId()).equals(teamId)) {
            at++;
        }
        // Lets the grid lay out its tiles before the child at that position is passed to the
        // click.
        Ui.idle();
        grid.performItemClick(grid.getChildAt(at), at, at);
        return Ui.next(main, MailActivity.class);
    }

    /** The group titles the address book shows, "name (members)". */
    private static List<String> groups(MailActivity mail) {
        Ui.idle();
        ListView list = (ListView) mail.findViewById(R.id.lv_team_list);
        List<String> shown = new ArrayList<>();
        // Only ExpandableView children are group titles, and other children are skipped. Only
        // views currently attached to the list are read.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i) instanceof ExpandableView) {
                shown.add(Ui.text(list.getChildAt(i), R.id.expandable_view_title));
            }
        }
        return shown;
    }

    /** The address book's group screen, once its list has come from the server. */
    private static GruopManagerActivity groupScreen(MailActivity mail) {
        // The listener is opened before the tap, so a query event that arrives quickly is still
        // caught.
        Loopback.Events events = new Loopback.Events();
        Ui.click(mail, R.id.ll_group_manage);
        GruopManagerActivity manager = Ui.next(mail, GruopManagerActivity.class);
        // Blocks until the group query's result event arrives. That way callers get a screen whose
        // list has already been fed.
        events.next(GroupManagerEvent.GroupManagerQueryGroupEvenNet.class);
        events.close();
        return manager;
    }

    /** The group names the group screen shows. */
    private static List<String> rows(GruopManagerActivity manager) {
        Ui.idle();
        // Reads the name view of each row the list shows.
        return Ui.shownTexts((ListView) manager.findViewById(R.id.lv_group), R.id.tv_group_manage_name);
    }

    private static View groupRow(GruopManagerActivity manager, int position) {
        // The child index equals the adapter position only while the list is not scrolled.
        return ((ListView) manager.findViewById(R.id.lv_group)).getChildAt(position);
    }

    /** The id of the current team's default group. */
    private String defaultGroup() {
        // Index 0 is the default group in address-book order.
        return group(0);
    }

    /** The id of the current team's group at this place in the address book. */
    private String group(int index) {
        // Opens the address book on each call and waits until groupList is long enough. For
        // example, group(8) waits for at least nine groups.
        MailActivity mail = openTeam();
        Ui.awaitShown(true, () -> mail.groupList.size() > index);
        return String.valueOf(mail.groupList.get(index).getGroupId());
    }

    /** Adds a phone nobody has registered and gives it a name, as AddMemberActivity's dialog does. */
    private String placeholder(String name, String groupId) {
        // Returns the new user id, which callers use to attach profile fields or to query the
        // server.
        String userId = Ui.addMember(Loopback.newPhone(), teamId, groupId).getUserId();
        Ui.nameMember(userId, name);
        return userId;
    }

    private void addGroup(String name, String userId) {
        // The listener is opened before the engine call so the result event cannot be missed. A
        // failed add fails the test here.
        Loopback.Events events = new Loopback.Events();
        new AddGroupEngine(RuntimeEnvironment.getApplication(), EventBus.getDefault()).addGroup(teamId, name, userId);
        assertTrue(events.next(AddGroupEvent.AddGroupAddEvent.class).isSuccess());
        events.close();
    }

    /** A profile item for this user on the server (addMeta.do). */
    private static void addField(String userId, String key, String value) {
        // The callback fills the reference. Waiting for it to become non-null makes the add finish
        // before the test goes on, though the reply itself is not checked.
        AtomicReference<JSONObject> done = new AtomicReference<>();
        new NetImpl().addProfile(new String[]{"USERID", "INFO", key}, new String[]{userId, key, value}, Ui.callback(done));
        Loopback.await(() -> done.get() != null);
    }

    /** Scrolls the address book to the member's row and taps it: the member's page. */
    private static MemberInfoActivity memberPage(MailActivity mail, String name) {
        ListView list = (ListView) mail.findViewById(R.id.lv_team_list);
        Ui.awaitShown(true, () -> {
            // Moves the selection one row at a time until the name appears or the list ends.
            // awaitShown repeats the scan while data is still loading.
            for (int i = 0; i < list.getCount() && Ui.find(list, name) == null; i++) {
                list.setSelection(i);
                Ui.idle();
            }
            return Ui.find(list, name) != null;
        });
        // Ui.find gives the name's view, and the tap goes to its parent row.
        assertTrue(((View) Ui.find(list, name).getParent()).performClick());
        return Ui.next(mail, MemberInfoActivity.class);
    }

    /** The value a field list (member page or editor) shows beside this label. */
    private static String fieldValue(ListView list, String label) {
        Ui.idle();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Builds each row through the adapter with no recycled view, so rows scrolled out of
            // sight are read too.
            View row = list.getAdapter().getView(i, null, list);
            if (label.equals(Ui.text(row, R.id.tv_member_data_key))) {
                return Ui.text(row, R.id.tv_member_data_value);
            }
        }
        // A missing label fails the test instead of returning null.
        throw new AssertionError("no field " + label);
    }

    /** Edits a text row of the member editor; the editor saves at once. */
    private static void edit(EditorMemberActivity editor, int row, String text) {
        // Opens the row's editing screen, types the text and submits it. save waits for the editor
        // to confirm.
        MemberEditingActivity editing = openRow(editor, row);
        Ui.type(editing, R.id.et_member_edit_data, text);
        save(editor, editing);
    }

    /** Picks an entry of the group or role row of the member editor; the editor saves at once. */
    private static void choose(EditorMemberActivity editor, int row, String entry) {
        MemberEditingActivity editing = openRow(editor, row);
        ListView choices = (ListView) editing.findViewById(R.id.lv_member_editing);
        Loopback.await(() -> choices.getAdapter() != null && choices.getAdapter().getCount() > 0);
        int at = 0;
        // Searches the adapter items for the entry itself, so its position on screen does not
        // matter.
        while (!entry.equals(choices.getAdapter().getItem(at))) {
            at++;
        }
        choices.performItemClick(choices.getChildAt(at), at, at);
        save(editor, editing);
    }

    /**
     * Taps a row of the member editor with no view and returns the editing screen that tap starts.
     */
    private static MemberEditingActivity openRow(EditorMemberActivity editor, int row) {
        ((ListView) editor.findViewById(R.id.lv_member_person_data)).performItemClick(null, row, row);
        return Ui.next(editor, MemberEditingActivity.class);
    }

    private static void save(EditorMemberActivity editor, MemberEditingActivity editing) {
        Ui.click(editing, R.id.tv_member_edit_submit);
        // Hands the editing screen's result back to the editor. The editor's save depends on it,
        // and the success toast follows.
        Ui.deliverResult(editing, editor);
        Ui.awaitToast("编辑成功");
    }

    /** The address book's menu: the team page, loaded. */
    private static LookTeamActivity teamPage(MailActivity mail) {
        // Waits for the progress view to disappear, which marks the team data as loaded.
        Ui.click(mail, R.id.iv_team_search);
        LookTeamActivity page = Ui.next(mail, LookTeamActivity.class);
        View progress = page.findViewById(R.id.tv_page_progress);
        Loopback.await(() -> progress.getVisibility() == View.GONE);
        return page;
    }

    /** Opens the edit panel of a team page row, types the text and submits it. */
    private static void panel(EditTeamProfileActivity edit, int row, String text) {
        Ui.click(edit, row);
        Ui.type(edit, R.id.et_add_data, text);
        Ui.click(edit, R.id.tv_person_add_submit);
        // After submitting, the edit panel must be hidden again.
        assertEquals(View.GONE, edit.findViewById(R.id.fl_edit_team_profile).getVisibility());
    }

    /**
     * Collects the team names in grid order, for comparison with an expected list.
     */
    private static List<String> names(List<VTeam> teams) {
        List<String> names = new ArrayList<>();
        for (VTeam team : teams) {
            names.add(team.getName());
        }
        return names;
    }

    /** Taps the positive button of the dialog that asks this. */
    private static void confirm(String question) {
        // The message check makes sure the dialog being confirmed is the one the step expects.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertEquals(question, shadowOf(dialog).getMessage().toString());
        assertTrue(dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
        // Runs the work the positive button starts before the caller goes on to wait for a toast.
        Ui.idle();
    }
}
