/*
 * Covers a team's member list and its group manager on generation B. chessClub registers 刘一, has
 * 黄三 found 象棋社, adds 刘一 and opens the list as either user; it leaves phone, teamId and liuPhone in
 * fields the tests read. Rows are read as text by building each adapter view below the header and
 * joining its visible texts, and each test waits until those rows match. Group edits go through
 * the manager's RecyclerView rows and editor actions. TeamAnswers waits for the team list's answer
 * on the bus to show a change before a test goes on, and drag sends made-up touch events to
 * reorder groups.
 */
package com.galvivel.galvivel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galvivel.galvivel.bean.VGroup;
import com.galvivel.galvivel.view.module_contacks.GroupManageActivity;
import com.galvivel.galvivel.view.module_contacks.TeamListActivity;
import com.galvivel.galvivel.view.module_menu.AddMemberActivity;
import com.galvivel.galvivel.view.module_project.AddMemberFromContactActivity;

import io.rong.eventbus.EventBus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

/** A team's member list (TeamListActivity) and its groups (GroupManageActivity). */
@RunWith(RobolectricTestRunner.class)
public class TeamListBTest {

    /**
     * Runs after each test, so the screens and chat login do not carry over.
     */
    @After
    public void tearDown() {
        Ui.closeAllAndLogOutOfChat();
    }

    @Test
    public void theTeamListShowsItsMembersAddsOneAndTextsTheTickedOnes() {
        // Opened by the founder, who may add members.
        TeamListActivity team = chessClub(false);

        String wangPhone = Loopback.newPhone();
        addMember(team, "王五", wangPhone);
        // With no groups, members are listed under their index letter, H, L and W here, and the
        // founder's row ends with 群主.
        Ui.awaitShown(Arrays.asList("H", "黄三\n" + phone + "\n群主", "L", "刘一\n" + liuPhone, "W", "王五\n" + wangPhone),
                () -> rows(team));

        // The SMS button first opens a contact picker listing the members other than the one who
        // opened the list.
        Ui.click(team, R.id.iv_contacts_team_sms);
        AddMemberFromContactActivity picker = Ui.next(team, AddMemberFromContactActivity.class);
        ListView book = (ListView) picker.findViewById(R.id.lv_add_member_from_contacts);
        assertEquals(Arrays.asList("刘一\n" + liuPhone, "王五\n" + wangPhone), Ui.rows(picker));
        // Both rows are ticked, 刘一 first and then 王五.
        book.getAdapter().getView(0, null, book).performClick();
        book.getAdapter().getView(1, null, book).performClick();
        ((Toolbar) picker.findViewById(R.id.custom_title)).getMenu().performIdentifierAction(R.id.action_commit, 0);
        assertTrue(picker.isFinishing());
        Ui.deliverResult(picker, team);
        Intent sms = shadowOf(team).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("vnd.android-dir/mms-sms", sms.getType());
        // The ticked phones, joined with ";" in ticking order, go to the messaging app in the
        // address extra.
        assertEquals(liuPhone + ";" + wangPhone, sms.getStringExtra("address"));
    }

    @Test
    public void groupsAreAddedRenamedDeletedAndReorderedAndTheTeamListFollows() {
        TeamListActivity team = chessClub(false);

        // This button opens the group manager.
        Ui.click(team, R.id.btn_contacts_create_team);
        GroupManageActivity groups = Ui.next(team, GroupManageActivity.class);
        // A new team has only the default group 默认.
        assertEquals(Arrays.asList("默认"), groupNames(groups));
        addGroup(groups, "前锋");
        addGroup(groups, "后卫");
        // Leaves through the toolbar's navigation button, not the system back button.
        toolbarBack(groups);
        // the team has groups now: its list shows them, the empty ones left out
        Ui.awaitShown(Arrays.asList("默认", "黄三\n" + phone + "\n群主", "刘一\n" + liuPhone), () -> rows(team));

        String wangPhone = Loopback.newPhone();
        addMember(team, "王五", wangPhone);
        // Once the team has groups, adding a member asks in a dialog which group they join.
        RecyclerView choices = (RecyclerView) ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.rv_group_list);
        Ui.find(choices, "前锋").performClick();
        // 前锋 now has a member, so it is listed after 默认; 后卫, still empty, is left out.
        Ui.awaitShown(Arrays.asList("默认", "黄三\n" + phone + "\n群主", "刘一\n" + liuPhone, "前锋", "王五\n" + wangPhone),
                () -> rows(team));

        Ui.click(team, R.id.btn_contacts_create_team);
        groups = Ui.next(team, GroupManageActivity.class);
        assertEquals(Arrays.asList("默认", "前锋", "后卫"), groupNames(groups));
        // Renames 前锋, at index 1, to 中场, then deletes the empty 后卫 at index 2 and drags 中场 above
        // 默认.
        renameGroup(groups, 1, "中场");
        deleteGroup(groups, 2);
        drag(groups, 1, 0);
        assertEquals(Arrays.asList("中场", "默认"), groupNames(groups));
        toolbarBack(groups);
        Ui.awaitShown(Arrays.asList("中场", "王五\n" + wangPhone, "默认", "黄三\n" + phone + "\n群主", "刘一\n" + liuPhone),
                () -> rows(team));

        // the server kept them: the team opened again, its groups (the deleted, empty one gone)
        Ui.closeAll();
        // A fresh list loaded from the server, after every screen has been closed.
        TeamListActivity again = teamList(phone, teamId, "象棋社");
        Ui.awaitShown(Arrays.asList("中场", "王五\n" + wangPhone, "默认", "黄三\n" + phone + "\n群主", "刘一\n" + liuPhone),
                () -> rows(again));
        Ui.click(again, R.id.btn_contacts_create_team);
        assertEquals(Arrays.asList("中场", "默认"), groupNames(Ui.next(again, GroupManageActivity.class)));
    }

    @Test
    public void aMemberMayNeitherAddMembersNorManageGroups() {
        // Opened by the member 刘一 instead of the founder.
        TeamListActivity team = chessClub(true);

        Ui.click(team, R.id.btn_contacts_add_constacks);
        Ui.awaitToast("没有相应权限");
        Ui.click(team, R.id.btn_contacts_create_team);
        Ui.awaitToast("没有相应权限");
        // Neither refused tap started a screen.
        assertNull(shadowOf(team).getNextStartedActivity());
    }

    @Test
    public void aGroupNeedsANewNameAndTheDefaultGroupStays() {
        String phone = Loopback.newPhone();
        String teamId = Ui.founder(phone, "黄三", "象棋社");
        TeamListActivity team = teamList(phone, teamId, "象棋社");
        Ui.awaitShown(Arrays.asList("H", "黄三\n" + phone + "\n群主"), () -> rows(team));
        Ui.click(team, R.id.btn_contacts_create_team);
        GroupManageActivity groups = Ui.next(team, GroupManageActivity.class);
        View defaultRow = groupList(groups).getChildAt(0);
        // The default group's delete icon is invisible, not gone, so it keeps its place in the
        // row.
        assertEquals(View.INVISIBLE, defaultRow.findViewById(R.id.iv_item_group_delete).getVisibility());

        // a new row left empty goes away without asking the server
        Ui.click(groups, R.id.iv_contacts_group_manager_add_item);
        RecyclerView list = groupList(groups);
        ((EditText) list.getChildAt(1).findViewById(R.id.et_item_group_name)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The empty new row is gone, leaving only 默认.
        assertEquals(Arrays.asList("默认"), groupNames(groups));

        addGroup(groups, "前锋");
        Ui.click(groups, R.id.iv_contacts_group_manager_add_item);
        // Index 2 is the new row under 默认 and 前锋.
        EditText twice = (EditText) groupList(groups).getChildAt(2).findViewById(R.id.et_item_group_name);
        twice.setText("前锋");
        twice.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Ui.awaitToast("分组名称为空或已经存在");
        // A duplicate name is refused with a toast, and the list keeps its two groups.
        assertEquals(Arrays.asList("默认", "前锋"), groupNames(groups));

        View forwards = groupList(groups).getChildAt(1);
        forwards.findViewById(R.id.iv_item_group_edit).performClick();
        Ui.idle();
        // The edit icon makes the row's name field editable; renaming it to the default group's
        // name is refused too.
        EditText name = (EditText) forwards.findViewById(R.id.et_item_group_name);
        name.setText("默认");
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Ui.awaitToast("分组名称为空或已经存在");
        assertEquals(Arrays.asList("默认", "前锋"), groupNames(groups));
    }

    // ---- helpers

    /** The founder 黄三, his team 象棋社 and its member 刘一. */
    private String phone, teamId, liuPhone;

    /** 黄三 founds 象棋社 and 刘一 joins it; the team's list, opened by 刘一 or by 黄三, shows them both. */
    private TeamListActivity chessClub(boolean openedByLiu) {
        // 刘一 registers first so the founder can add him as a registered member.
        liuPhone = Loopback.newPhone();
        Ui.registerAndLogin(liuPhone, Ui.PASSWORD, "刘一");
        phone = Loopback.newPhone();
        teamId = Ui.founder(phone, "黄三", "象棋社");
        // Adds 刘一 to the team directly, without the add screen.
        Ui.addRegisteredMembers(teamId, liuPhone);
        // Either user opens the same team; only the phone in the extras changes.
        TeamListActivity team = teamList(openedByLiu ? liuPhone : phone, teamId, "象棋社");
        Ui.awaitShown(Arrays.asList("H", "黄三\n" + phone + "\n群主", "L", "刘一\n" + liuPhone), () -> rows(team));
        return team;
    }

    /**
     * Generation B's main screen for this phone, then the team's member list as the contacts tab's
     * team row opens it (PHONE, TEAMID, TEAMNAME; ContactsBTest taps that row).
     */
    private static TeamListActivity teamList(String phone, String teamId, String teamName) {
        // The main screen is opened first, and the team list is then started over it from an
        // intent with the three extras.
        Ui.mainB(phone);
        return Ui.open(new Intent(Ui.app(), TeamListActivity.class)
                .putExtra("PHONE", phone).putExtra("TEAMID", teamId).putExtra("TEAMNAME", teamName));
    }

    /** The add entry, one row filled in on AddMemberActivity, committed: its result reaches the team list. */
    private static void addMember(TeamListActivity team, String name, String phone) {
        Ui.click(team, R.id.btn_contacts_add_constacks);
        AddMemberActivity add = Ui.next(team, AddMemberActivity.class);
        ListView members = (ListView) add.findViewById(R.id.lv_menu_add_members);
        // The first row is built from the adapter, so it can be filled in before layout.
        View row = members.getAdapter().getView(0, null, members);
        ((TextView) row.findViewById(R.id.et_item_member_name)).setText(name);
        ((TextView) row.findViewById(R.id.et_item_member_phone)).setText(phone);
        toolbar(add).getMenu().performIdentifierAction(R.id.action_commit, 0);
        // Committing finishes the add screen at once; its result is then delivered to the team
        // list.
        assertTrue(add.isFinishing());
        Ui.deliverResult(add, team);
        Ui.idle();
    }

    /** The member list's rows below its header: a letter or group title, or a member's name, phone and role. */
    private static List<String> rows(TeamListActivity team) {
        ListView list = (ListView) team.findViewById(R.id.sml_contacts_team_members_list);
        List<String> rows = new ArrayList<>();
        // Starts below the header views, so only letter, group and member rows are returned.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            // A row's visible texts are joined with newlines, for example a member row gives name,
            // phone and, for the founder, 群主.
            rows.add(String.join("\n", texts(list.getAdapter().getView(i, null, list))));
        }
        return rows;
    }

    /**
     * Depth first; an EditText counts as a TextView. Visibility is checked only on text views, not
     * on the groups that hold them.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            if (view.getVisibility() == View.VISIBLE && ((TextView) view).getText().length() > 0) {
                texts.add(((TextView) view).getText().toString());
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** The groups in the team list's latest answer on generation B's bus (null before one). */
    public static final class TeamAnswers {
        /**
         * Volatile because it is written when the bus delivers and read by the waiting test
         * thread.
         */
        private volatile List<String> last;

        /**
         * Replaces the last list with the group names taken, in order, from the VGroups that e()
         * returns.
         */
        public void onEvent(com.galvivel.galvivel.presenter.c.c.e.b answer) {
            List<String> names = new ArrayList<>();
            for (VGroup group : answer.e()) {
                names.add(group.getGroupName());
            }
            last = names;
        }

        /**
         * Does this, then waits until the team list has the server's groups after it (the group
         * manager takes them too; a user goes on after that).
         */
        static void await(Runnable action, Predicate<List<String>> groups) {
            // A new collector for each action, so an answer from before the action can't satisfy
            // the wait.
            TeamAnswers answers = new TeamAnswers();
            EventBus.getDefault().register(answers);
            try {
                action.run();
                // Waits until an answer has come and the predicate accepts its group names.
                Loopback.await(() -> answers.last != null && groups.test(answers.last));
            } finally {
                EventBus.getDefault().unregister(answers);
            }
            // Idle after unregistering, so the screens apply the answer before the caller reads
            // them.
            Ui.idle();
        }
    }

    private static RecyclerView groupList(GroupManageActivity groups) {
        return (RecyclerView) groups.findViewById(R.id.rv_group_list);
    }

    /** The names in the group manager's rows, as laid out. */
    private static List<String> groupNames(GroupManageActivity groups) {
        // Idle first, so the RecyclerView has laid out its latest rows.
        Ui.idle();
        return Ui.shownTexts(groupList(groups), R.id.et_item_group_name);
    }

    /** The add button, a name typed into the new row, done. */
    private static void addGroup(GroupManageActivity groups, String name) {
        Ui.click(groups, R.id.iv_contacts_group_manager_add_item);
        RecyclerView list = groupList(groups);
        // The new row is the last laid-out child.
        EditText field = (EditText) list.getChildAt(list.getChildCount() - 1).findViewById(R.id.et_item_group_name);
        field.setText(name);
        // The add is done once a team-list answer includes the new name.
        TeamAnswers.await(() -> field.onEditorAction(EditorInfo.IME_ACTION_DONE), names -> names.contains(name));
    }

    private static void renameGroup(GroupManageActivity groups, int position, String name) {
        View row = groupList(groups).getChildAt(position);
        row.findViewById(R.id.iv_item_group_edit).performClick();
        Ui.idle();
        EditText field = (EditText) row.findViewById(R.id.et_item_group_name);
        field.setText(name);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // A rename is not waited for by name; settle just lets it go through.
        Ui.settle();
    }

    private static void deleteGroup(GroupManageActivity groups, int position) {
        groupList(groups).getChildAt(position).findViewById(R.id.iv_item_group_delete).performClick();
        Ui.idle();
        // The name is read after the delete icon is tapped but before confirming, then the wait
        // runs until answers no longer hold it.
        String name = groupNames(groups).get(position);
        TeamAnswers.await(() -> ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick(), names -> !names.contains(name));
    }

    /** A finger on the row's drag handle, moved over the other row, lifted. */
    private static void drag(GroupManageActivity groups, int from, int to) {
        RecyclerView list = groupList(groups);
        View row = list.getChildAt(from);
        View handle = row.findViewById(R.id.iv_item_group_drag);
        // The finger goes down on the centre of the drag handle; the handle's left is relative to
        // the row, so the row's left is added.
        float x = row.getLeft() + handle.getLeft() + handle.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        // past the other row's middle, as ItemTouchHelper wants before it swaps
        float target = list.getChildAt(to).getTop() + (to < from ? 0 : list.getChildAt(to).getHeight());
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves 20 ms apart; in that example y falls by 15 pixels each step, 135, 120 and so
        // on down to 0, before the finger lifts at 250 ms.
        for (int step = 1; step <= 10; step++) {
            list.dispatchTouchEvent(MotionEvent.obtain(now, now + step * 20, MotionEvent.ACTION_MOVE, x,
                    y + (target - y) * step / 10, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 250, MotionEvent.ACTION_UP, x, target, 0));
        Ui.idle();
    }

    private static void toolbarBack(android.app.Activity screen) {
        // The last ImageButton among the toolbar's children is taken as the navigation button;
        // with none, the click below throws NullPointerException.
        View navigation = null;
        Toolbar bar = toolbar(screen);
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof android.widget.ImageButton) {
                navigation = bar.getChildAt(i);
            }
        }
        navigation.performClick();
        Ui.idle();
    }

    private static Toolbar toolbar(android.app.Activity screen) {
        // The first Toolbar found under the window's decor view.
        return (Toolbar) Ui.find(screen.getWindow().getDecorView(), Toolbar.class);
    }
}

