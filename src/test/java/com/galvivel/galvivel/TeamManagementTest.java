package com.galvivel.galvivel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.galvivel.galvivel.api.net.NetImpl;
import com.galvivel.galvivel.api.net.VolleyResultCallback;
import com.galvivel.galvivel.engine.config.QiNiuConfig;
import com.galvivel.galvivel.engine.login.LoginEngine;
import com.galvivel.galvivel.engine.login.LoginEvent;
import com.galvivel.galvivel.engine.mail.AddGroupEngine;
import com.galvivel.galvivel.engine.mail.AddMemberEngine;
import com.galvivel.galvivel.engine.mail.events.AddGroupEvent;
import com.galvivel.galvivel.engine.mail.events.AddMemberEvent;
import com.galvivel.galvivel.engine.mail.events.GroupManagerEvent;
import com.galvivel.galvivel.engine.main.CreateTeamEngine;
import com.galvivel.galvivel.engine.main.events.CreateTeamEvent;
import com.galvivel.galvivel.model.mail.VTeam;
import com.galvivel.galvivel.user_interface.VBaseApplication;
import com.galvivel.galvivel.user_interface.module.common.local_pic.ClipPicActivity;
import com.galvivel.galvivel.user_interface.module.common.local_pic.SelectPictureActivity;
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

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Supplier;

import de.greenrobot.event.EventBus;
import io.rong.imkit.RongIM;

/** Issue 5, jobs 3-6: groups, members, search in the team and the team page, from the team grid. */
@RunWith(RobolectricTestRunner.class)
public class TeamManagementTest {
    private String teamId;

    @After
    public void tearDown() {
        Ui.closeAll();
        RongIM.getInstance().logout();
    }

    @Test
    public void groupsAreAddedRenamedAndDeleted() {
        founderWithTeam("吴一", "登山队");
        MailActivity mail = openTeam();
        GruopManagerActivity manager = groupScreen(mail);
        awaitShown(Arrays.asList("默认"), () -> rows(manager));

        Ui.click(manager, R.id.rl_gromanage_add_item);
        AddGroupActivity add = Ui.next(manager, AddGroupActivity.class);
        ((TextView) add.findViewById(R.id.et_new_group_name)).setText("后勤组");
        Ui.click(add, R.id.bt_add_group);
        assertTrue(add.isFinishing());
        awaitToast("添加组别成功");
        GruopManagerActivity added = groupScreen(mail);
        awaitShown(Arrays.asList("默认", "后勤组"), () -> rows(added));

        groupRow(added, 1).findViewById(R.id.tv_group_manage_edit).performClick();
        UpdateGroupNameActivity rename = Ui.next(added, UpdateGroupNameActivity.class);
        TextView name = (TextView) rename.findViewById(R.id.et_text_data);
        assertEquals("后勤组", name.getText().toString());
        name.setText("向导组");
        Ui.click(rename, R.id.tv_person_text_submit);
        awaitToast("修改成功");
        MailActivity renamed = openTeam();
        awaitShown(Arrays.asList("默认 (1)", "向导组 (0)"), () -> groups(renamed));

        GruopManagerActivity reopened = groupScreen(renamed);
        awaitShown(Arrays.asList("默认", "向导组"), () -> rows(reopened));
        groupRow(reopened, 1).findViewById(R.id.tv_group_manage_delete).performClick();
        confirm("是否确定删除分组？");
        awaitToast("删除组别成功");
        awaitShown(Arrays.asList("默认"), () -> rows(reopened));
        MailActivity after = openTeam();
        awaitShown(Arrays.asList("默认 (1)"), () -> groups(after));
    }

    @Test
    public void defaultGroupStaysAndGroupsStopAtTwenty() {
        String userId = founderWithTeam("吴三", "车队");
        GruopManagerActivity manager = groupScreen(openTeam());
        awaitShown(Arrays.asList("默认"), () -> rows(manager));
        groupRow(manager, 0).findViewById(R.id.tv_group_manage_delete).performClick();
        confirm("是否确定删除分组？");
        awaitToast("默认分组不可以删除");
        assertEquals(Arrays.asList("默认"), rows(manager));

        Ui.click(manager, R.id.rl_gromanage_add_item);
        AddGroupActivity add = Ui.next(manager, AddGroupActivity.class);
        ((TextView) add.findViewById(R.id.et_new_group_name)).setText("默认");
        Ui.click(add, R.id.bt_add_group);
        assertEquals("默认分组已存在", ShadowToast.getTextOfLatestToast());

        for (int i = 2; i <= 20; i++) {
            addGroup("第" + i + "组", userId);
        }
        GruopManagerActivity full = groupScreen(openTeam());
        ListView list = (ListView) full.findViewById(R.id.lv_group);
        awaitShown(20, () -> list.getAdapter().getCount());
        Ui.click(full, R.id.rl_gromanage_add_item);
        assertEquals("分组不可以超过20个", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(full).getNextStartedActivity());
    }

    @Test
    public void adminEditsAMemberAndEveryFieldReachesTheServer() {
        String founderId = founderWithTeam("郑二", "合唱团");
        String memberId = placeholder("王五", defaultGroup());
        for (String key : new String[]{"SHONE", "EMAIL", "WECHAT", "WEIBO", "BIR", "ADDRESS"}) {
            addField(memberId, key, "旧" + key);
        }
        addGroup("声部", founderId);

        MemberInfoActivity info = memberPage(openTeam(), "王五");
        assertEquals("王五", ((TextView) info.findViewById(R.id.tv_infor_member_name)).getText().toString());
        ListView meta = (ListView) info.findViewById(R.id.lv_infor_meta);
        Loopback.await(() -> meta.getAdapter() != null && meta.getAdapter().getCount() == 7);
        assertEquals("旧WECHAT", fieldValue(meta, "微信"));
        assertEquals(View.VISIBLE, info.findViewById(R.id.iv_infor_modify).getVisibility());
        Ui.click(info, R.id.iv_infor_modify);
        EditorMemberActivity editor = Ui.next(info, EditorMemberActivity.class);
        ListView fields = (ListView) editor.findViewById(R.id.lv_member_person_data);
        Loopback.await(() -> fields.getAdapter() != null && fields.getAdapter().getCount() == 10);

        edit(editor, 0, "王小五");
        for (int row = 3; row < 10; row++) {
            edit(editor, row, "新" + fieldValue(fields, ((List<?>) fields.getAdapter().getItem(row)).get(1).toString()));
        }
        choose(editor, 1, "声部");
        choose(editor, 2, "管理员");
        assertEquals("声部", fieldValue(fields, "组别"));

        info = memberPage(openTeam(), "王小五");
        ListView shown = (ListView) info.findViewById(R.id.lv_infor_meta);
        Loopback.await(() -> shown.getAdapter() != null && shown.getAdapter().getCount() == 7);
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
        Ui.click(editor, R.id.tv_member_delete_member);
        awaitToast("删除成功");
        assertTrue(editor.isFinishing());
        MailActivity mail = openTeam();
        awaitShown(Arrays.asList("默认 (1)", "声部 (0)"), () -> groups(mail));
        assertNull(Ui.find(mail.findViewById(R.id.lv_team_list), "王小五"));
    }

    @Test
    public void registeredMembersAndTheCreatorAreGuardedAndDeletingTheCreatorEndsTheTeam() {
        String memberPhone = Loopback.newPhone();
        Ui.registerAndLogin(memberPhone, "secret1", "冯四");
        String founderId = founderWithTeam("陈七", "书法社");
        for (String name : new String[]{"二组", "三组", "四组", "五组", "六组", "七组", "八组", "九组"}) {
            addGroup(name, founderId);
        }
        addMember(memberPhone, group(8));

        MemberInfoActivity info = memberPage(openTeam(), "冯四");
        Ui.click(info, R.id.iv_infor_modify);
        EditorMemberActivity editor = Ui.next(info, EditorMemberActivity.class);
        ListView fields = (ListView) editor.findViewById(R.id.lv_member_person_data);
        Loopback.await(() -> fields.getAdapter() != null && fields.getAdapter().getCount() == 4);
        fields.performItemClick(null, 0, 0);
        assertEquals("已注册用户不可修改该用户资料", ShadowToast.getTextOfLatestToast());
        fields.performItemClick(null, 3, 3);
        assertEquals("已注册用户不可修改该用户资料", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(editor).getNextStartedActivity());
        MemberEditingActivity picker = openRow(editor, 1);
        ListView choices = (ListView) picker.findViewById(R.id.lv_member_editing);
        Loopback.await(() -> choices.getAdapter() != null && choices.getAdapter().getCount() == 9);
        Ui.idle();
        assertNotNull("the picker opens at the member's group", Ui.find(choices, "九组"));
        save(editor, picker);
        assertEquals("九组", fieldValue(fields, "组别"));

        info = memberPage(openTeam(), "陈七");
        Ui.click(info, R.id.iv_infor_modify);
        editor = Ui.next(info, EditorMemberActivity.class);
        ListView own = (ListView) editor.findViewById(R.id.lv_member_person_data);
        Loopback.await(() -> own.getAdapter() != null && own.getAdapter().getCount() == 4);
        own.performItemClick(null, 2, 2);
        assertEquals("创建人权限不可更改", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(editor).getNextStartedActivity());

        Ui.click(editor, R.id.tv_member_delete_member);
        confirm("删除创建人就会删除该团队，确定要删除吗？");
        awaitToast("删除成功");
        assertTrue(editor.isFinishing());
        MainActivity founderGrid = grid();
        awaitShown(0, () -> teams(founderGrid).size());
        logIn(memberPhone);
        MainActivity memberGrid = grid();
        awaitShown(0, () -> teams(memberGrid).size());
    }

    @Test
    public void searchInTheTeamOpensTheMembersPage() {
        String memberPhone = Loopback.newPhone();
        Ui.registerAndLogin(memberPhone, "secret1", "褚十一");
        founderWithTeam("卫十", "棋社");
        addMember(memberPhone, defaultGroup());

        MailActivity mail = openTeam();
        Ui.click(mail, R.id.rl_mail_search);
        PartSearchActivity search = Ui.next(mail, PartSearchActivity.class);
        ((TextView) search.findViewById(R.id.cet_search_input)).setText("褚");
        ListView found = (ListView) search.findViewById(R.id.lv_search_result);
        Loopback.await(() -> found.getAdapter() != null && found.getAdapter().getCount() == 1);
        Ui.idle();
        assertNotNull(Ui.find(found, "褚十一"));
        found.performItemClick(found.getChildAt(0), 0, 0);
        MemberInfoActivity info = Ui.next(search, MemberInfoActivity.class);
        assertEquals("褚十一", ((TextView) info.findViewById(R.id.tv_infor_member_name)).getText().toString());
        assertEquals(View.GONE, info.findViewById(R.id.iv_infor_modify).getVisibility());
        ListView meta = (ListView) info.findViewById(R.id.lv_infor_meta);
        Loopback.await(() -> meta.getAdapter() != null && meta.getAdapter().getCount() == 1);
        assertEquals(memberPhone, fieldValue(meta, "手机"));

        ((TextView) search.findViewById(R.id.cet_search_input)).setText("无此人");
        Loopback.await(() -> found.getAdapter().getCount() == 0);
        assertEquals("搜索结果为空", ((TextView) search.findViewById(R.id.tv_search_panel)).getText().toString());
    }

    @Test
    public void founderEditsTheTeamPageAndTheGridShowsIt() throws Exception {
        founderWithTeam("蒋五", "摄影社");
        LookTeamActivity page = teamPage(openTeam());
        assertEquals("摄影社", ((TextView) page.findViewById(R.id.tv_person_team_name)).getText().toString());
        Ui.click(page, R.id.tv_person_edit_profile);
        EditTeamProfileActivity edit = Ui.next(page, EditTeamProfileActivity.class);
        assertEquals("摄影社", ((TextView) edit.findViewById(R.id.tv_sidebar_team_name)).getText().toString());

        Ui.click(edit, R.id.lv_sidebar_team_logo);
        SelectPictureActivity select = Ui.next(edit, SelectPictureActivity.class);
        Intent pick = shadowOf(select).getNextStartedActivity();
        shadowOf(select).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(Ui.picture())));
        ClipPicActivity clip = Ui.next(select, ClipPicActivity.class);
        Ui.click(clip, R.id.iv_page_menu);
        shadowOf(select).receiveResult(new Intent(select, ClipPicActivity.class), shadowOf(clip).getResultCode(), shadowOf(clip).getResultIntent());
        shadowOf(edit).receiveResult(new Intent(edit, SelectPictureActivity.class), shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        String cropped = shadowOf(select).getResultIntent().getStringExtra("resultUri");
        awaitToast("上传头像成功");

        panel(edit, R.id.lv_sidebar_team_name, "光影社");
        panel(edit, R.id.lv_sidebar_team_introduction, "每周外拍");
        assertEquals("光影社", ((TextView) edit.findViewById(R.id.tv_sidebar_team_name)).getText().toString());
        Ui.click(edit, R.id.iv_back_icon);
        awaitToast("修改团队成功");
        assertTrue(edit.isFinishing());

        MainActivity main = grid();
        awaitShown(Arrays.asList("光影社"), () -> names(teams(main)));
        VTeam team = teams(main).get(0);
        assertTrue(team.getIconName().endsWith("T" + teamId));
        byte[] expected, served;
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(Uri.parse(cropped))) {
            expected = in.readAllBytes();
        }
        try (InputStream in = new URL(QiNiuConfig.getImageUri(team.getIconName())).openStream()) {
            served = in.readAllBytes();
        }
        assertArrayEquals(expected, served);
        page = teamPage(openTeam());
        assertEquals("每周外拍", ((TextView) page.findViewById(R.id.tv_person_team_introduction)).getText().toString());
    }

    @Test
    public void founderDissolvesATeamAndAMemberLeavesOne() {
        String memberPhone = Loopback.newPhone();
        Ui.registerAndLogin(memberPhone, "secret1", "沈六");
        founderWithTeam("许九", "球队");
        String left = teamId;
        addMember(memberPhone, defaultGroup());
        founderWithTeam("韩八", "乐队");
        addMember(memberPhone, defaultGroup());

        MailActivity mail = openTeam();
        LookTeamActivity page = teamPage(mail);
        assertEquals("解散团队", ((TextView) page.findViewById(R.id.tv_person_apply_out)).getText().toString());
        Ui.click(page, R.id.tv_person_apply_out);
        confirm("是否确定解散团队？");
        awaitToast("解散团队成功");
        assertTrue(page.isFinishing());
        assertTrue(mail.isFinishing());
        MainActivity founderGrid = grid();
        awaitShown(0, () -> teams(founderGrid).size());

        logIn(memberPhone);
        MainActivity memberGrid = grid();
        awaitShown(Arrays.asList("球队"), () -> names(teams(memberGrid)));
        teamId = left;
        MailActivity memberMail = openTeam();
        LookTeamActivity memberPage = teamPage(memberMail);
        assertEquals("申请退出", ((TextView) memberPage.findViewById(R.id.tv_person_apply_out)).getText().toString());
        assertEquals(View.GONE, memberPage.findViewById(R.id.tv_person_edit_profile).getVisibility());
        Ui.click(memberPage, R.id.tv_person_apply_out);
        confirm("是否确定退出团队？");
        awaitToast("退出团队成功");
        assertTrue(memberPage.isFinishing());
        assertTrue(memberMail.isFinishing());
        MainActivity emptied = grid();
        awaitShown(0, () -> teams(emptied).size());
    }

    // ---- helpers

    /** A new user, logged in, who founded one team. */
    private String founderWithTeam(String name, String team) {
        String phone = Loopback.newPhone();
        String userId = Ui.registerAndLogin(phone, "secret1", name);
        Loopback.Events events = new Loopback.Events();
        new CreateTeamEngine(RuntimeEnvironment.getApplication(), EventBus.getDefault()).createTeam(team, "简介", phone, "", userId);
        teamId = events.next(CreateTeamEvent.CreateTeamAddTeam.class).getTeamId();
        events.close();
        return userId;
    }

    /** The team grid, as the user finds it on coming back to it (the screens above it closed). */
    private static MainActivity grid() {
        Ui.closeAll();
        return Ui.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    /** The teams the grid shows, once the server's list has come. */
    private static List<VTeam> teams(MainActivity main) {
        GridView grid = (GridView) main.findViewById(R.id.gv_main_team_list);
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
        awaitShown(true, () -> teams(main).stream().anyMatch(team -> String.valueOf(team.getTeamId()).equals(teamId)));
        int at = 0;
        while (!String.valueOf(teams(main).get(at).getTeamId()).equals(teamId)) {
            at++;
        }
        Ui.idle();
        grid.performItemClick(grid.getChildAt(at), at, at);
        return Ui.next(main, MailActivity.class);
    }

    /** The group titles the address book shows, "name (members)". */
    private static List<String> groups(MailActivity mail) {
        Ui.idle();
        ListView list = (ListView) mail.findViewById(R.id.lv_team_list);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i) instanceof ExpandableView) {
                shown.add(((TextView) list.getChildAt(i).findViewById(R.id.expandable_view_title)).getText().toString());
            }
        }
        return shown;
    }

    /** The address book's group screen, once its list has come from the server. */
    private static GruopManagerActivity groupScreen(MailActivity mail) {
        Loopback.Events events = new Loopback.Events();
        Ui.click(mail, R.id.ll_group_manage);
        GruopManagerActivity manager = Ui.next(mail, GruopManagerActivity.class);
        events.next(GroupManagerEvent.GroupManagerQueryGroupEvenNet.class);
        events.close();
        return manager;
    }

    /** The group names the group screen shows. */
    private static List<String> rows(GruopManagerActivity manager) {
        Ui.idle();
        ListView list = (ListView) manager.findViewById(R.id.lv_group);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            shown.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_group_manage_name)).getText().toString());
        }
        return shown;
    }

    private static View groupRow(GruopManagerActivity manager, int position) {
        return ((ListView) manager.findViewById(R.id.lv_group)).getChildAt(position);
    }

    /** Logs this registered phone in through the app's login engine. */
    private static void logIn(String phone) {
        VBaseApplication.userId = "";
        VBaseApplication.userName = "";
        VBaseApplication.iconName = "";
        Loopback.Events events = new Loopback.Events();
        new LoginEngine(RuntimeEnvironment.getApplication(), EventBus.getDefault()).login(phone, "secret1");
        assertTrue(events.next(LoginEvent.Login.class).isSuccess());
        events.close();
    }

    /** The id of the current team's default group. */
    private String defaultGroup() {
        return group(0);
    }

    /** The id of the current team's group at this place in the address book. */
    private String group(int index) {
        MailActivity mail = openTeam();
        awaitShown(true, () -> mail.groupList.size() > index);
        return String.valueOf(mail.groupList.get(index).getGroupId());
    }

    /** Adds a phone to the current team, as AddMemberActivity does; returns the server's answer. */
    private AddMemberEvent.AddMemberAddEvent addMember(String phone, String groupId) {
        Loopback.Events events = new Loopback.Events();
        new AddMemberEngine(RuntimeEnvironment.getApplication(), EventBus.getDefault()).addMember(phone, teamId, groupId);
        AddMemberEvent.AddMemberAddEvent added = events.next(AddMemberEvent.AddMemberAddEvent.class);
        events.close();
        assertTrue(added.isSuccess());
        return added;
    }

    /** Adds a phone nobody has registered and gives it a name, as AddMemberActivity's dialog does. */
    private String placeholder(String name, String groupId) {
        String userId = addMember(Loopback.newPhone(), groupId).getUserId();
        Loopback.Events events = new Loopback.Events();
        new AddMemberEngine(RuntimeEnvironment.getApplication(), EventBus.getDefault()).addName(userId, name);
        assertTrue(events.next(AddMemberEvent.AddMemberNameEvent.class).isSuccess());
        events.close();
        return userId;
    }

    private void addGroup(String name, String userId) {
        Loopback.Events events = new Loopback.Events();
        new AddGroupEngine(RuntimeEnvironment.getApplication(), EventBus.getDefault()).addGroup(teamId, name, userId);
        assertTrue(events.next(AddGroupEvent.AddGroupAddEvent.class).isSuccess());
        events.close();
    }

    /** A profile item for this user on the server (addMeta.do). */
    private static void addField(String userId, String key, String value) {
        AtomicBoolean done = new AtomicBoolean();
        new NetImpl().addProfile(new String[]{"USERID", "INFO", key}, new String[]{userId, key, value}, new VolleyResultCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                done.set(true);
            }

            @Override
            public void onError(VolleyError error) {
            }
        });
        Loopback.await(done::get);
    }

    /** Scrolls the address book to the member's row and taps it: the member's page. */
    private static MemberInfoActivity memberPage(MailActivity mail, String name) {
        ListView list = (ListView) mail.findViewById(R.id.lv_team_list);
        awaitShown(true, () -> {
            for (int i = 0; i < list.getCount() && Ui.find(list, name) == null; i++) {
                list.setSelection(i);
                Ui.idle();
            }
            return Ui.find(list, name) != null;
        });
        assertTrue(((View) Ui.find(list, name).getParent()).performClick());
        return Ui.next(mail, MemberInfoActivity.class);
    }

    /** The value a field list (member page or editor) shows beside this label. */
    private static String fieldValue(ListView list, String label) {
        Ui.idle();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (label.equals(((TextView) row.findViewById(R.id.tv_member_data_key)).getText().toString())) {
                return ((TextView) row.findViewById(R.id.tv_member_data_value)).getText().toString();
            }
        }
        throw new AssertionError("no field " + label);
    }

    /** Edits a text row of the member editor; the editor saves at once. */
    private static void edit(EditorMemberActivity editor, int row, String text) {
        MemberEditingActivity editing = openRow(editor, row);
        ((TextView) editing.findViewById(R.id.et_member_edit_data)).setText(text);
        save(editor, editing);
    }

    /** Picks an entry of the group or role row of the member editor; the editor saves at once. */
    private static void choose(EditorMemberActivity editor, int row, String entry) {
        MemberEditingActivity editing = openRow(editor, row);
        ListView choices = (ListView) editing.findViewById(R.id.lv_member_editing);
        Loopback.await(() -> choices.getAdapter() != null && choices.getAdapter().getCount() > 0);
        int at = 0;
        while (!entry.equals(choices.getAdapter().getItem(at))) {
            at++;
        }
        choices.performItemClick(choices.getChildAt(at), at, at);
        save(editor, editing);
    }

    private static MemberEditingActivity openRow(EditorMemberActivity editor, int row) {
        ((ListView) editor.findViewById(R.id.lv_member_person_data)).performItemClick(null, row, row);
        return Ui.next(editor, MemberEditingActivity.class);
    }

    private static void save(EditorMemberActivity editor, MemberEditingActivity editing) {
        Ui.click(editing, R.id.tv_member_edit_submit);
        shadowOf(editor).receiveResult(new Intent(editor, MemberEditingActivity.class),
                shadowOf(editing).getResultCode(), shadowOf(editing).getResultIntent());
        awaitToast("编辑成功");
    }

    /** The address book's menu: the team page, loaded. */
    private static LookTeamActivity teamPage(MailActivity mail) {
        Ui.click(mail, R.id.iv_team_search);
        LookTeamActivity page = Ui.next(mail, LookTeamActivity.class);
        View progress = page.findViewById(R.id.tv_page_progress);
        Loopback.await(() -> progress.getVisibility() == View.GONE);
        return page;
    }

    /** Opens the edit panel of a team page row, types the text and submits it. */
    private static void panel(EditTeamProfileActivity edit, int row, String text) {
        Ui.click(edit, row);
        ((TextView) edit.findViewById(R.id.et_add_data)).setText(text);
        Ui.click(edit, R.id.tv_person_add_submit);
        assertEquals(View.GONE, edit.findViewById(R.id.fl_edit_team_profile).getVisibility());
    }

    private static List<String> names(List<VTeam> teams) {
        List<String> names = new ArrayList<>();
        for (VTeam team : teams) {
            names.add(team.getName());
        }
        return names;
    }

    /** Taps the positive button of the dialog that asks this. */
    private static void confirm(String question) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertEquals(question, shadowOf(dialog).getMessage().toString());
        assertTrue(dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
        Ui.idle();
    }

    /** Waits until the screen shows this (what it first shows may come from the local database). */
    private static <T> void awaitShown(T expected, Supplier<T> shown) {
        try {
            Loopback.await(() -> expected.equals(shown.get()));
        } catch (AssertionError timedOut) {
            assertEquals(expected, shown.get());
        }
    }

    /** Waits until this toast shows. */
    private static void awaitToast(String text) {
        Loopback.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
    }
}
