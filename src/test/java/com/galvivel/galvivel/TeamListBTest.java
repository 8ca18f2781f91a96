package com.galvivel.galvivel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galvivel.galvivel.view.module_contacks.ContactsFragment;
import com.galvivel.galvivel.view.module_contacks.TeamListActivity;
import com.galvivel.galvivel.view.module_main.MainActivity;
import com.galvivel.galvivel.view.module_main.widget.GalvivelViewPager;
import com.galvivel.galvivel.view.module_menu.AddMemberActivity;
import com.galvivel.galvivel.view.module_project.AddMemberFromContactActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Issue 15, job 4: a team's member list (TeamListActivity) and its groups (GroupManageActivity). */
@RunWith(RobolectricTestRunner.class)
public class TeamListBTest {

    @After
    public void tearDown() {
        Ui.closeAllAndLogOutOfChat();
    }

    @Test
    public void theTeamListShowsItsMembersAddsOneAndTextsTheTickedOnes() {
        String liuPhone = Loopback.newPhone();
        Ui.registerAndLogin(liuPhone, Ui.PASSWORD, "刘一");
        String phone = Loopback.newPhone();
        String teamId = Ui.founder(phone, "黄三", "象棋社");
        Ui.addRegisteredMembers(teamId, liuPhone);
        TeamListActivity team = teamList(phone, "象棋社");
        Ui.awaitShown(Arrays.asList("H", "黄三\n" + phone + "\n群主", "L", "刘一\n" + liuPhone), () -> rows(team));

        Ui.click(team, R.id.btn_contacts_add_constacks);
        AddMemberActivity add = Ui.next(team, AddMemberActivity.class);
        String wangPhone = Loopback.newPhone();
        ListView members = (ListView) add.findViewById(R.id.lv_menu_add_members);
        View row = members.getAdapter().getView(0, null, members);
        ((TextView) row.findViewById(R.id.et_item_member_name)).setText("王五");
        ((TextView) row.findViewById(R.id.et_item_member_phone)).setText(wangPhone);
        toolbar(add).getMenu().performIdentifierAction(R.id.action_commit, 0);
        assertTrue(add.isFinishing());
        Ui.deliverResult(add, team);
        Ui.awaitShown(Arrays.asList("H", "黄三\n" + phone + "\n群主", "L", "刘一\n" + liuPhone, "W", "王五\n" + wangPhone),
                () -> rows(team));

        Ui.click(team, R.id.iv_contacts_team_sms);
        AddMemberFromContactActivity picker = Ui.next(team, AddMemberFromContactActivity.class);
        ListView book = (ListView) picker.findViewById(R.id.lv_add_member_from_contacts);
        assertEquals(Arrays.asList("刘一\n" + liuPhone, "王五\n" + wangPhone), Ui.rows(picker));
        book.getAdapter().getView(0, null, book).performClick();
        book.getAdapter().getView(1, null, book).performClick();
        ((Toolbar) picker.findViewById(R.id.custom_title)).getMenu().performIdentifierAction(R.id.action_commit, 0);
        assertTrue(picker.isFinishing());
        Ui.deliverResult(picker, team);
        Intent sms = shadowOf(team).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("vnd.android-dir/mms-sms", sms.getType());
        assertEquals(liuPhone + ";" + wangPhone, sms.getStringExtra("address"));
    }

    // ---- helpers

    /** Generation B's main screen for this phone, its contacts tab, the team's row tapped. */
    private static TeamListActivity teamList(String phone, String teamName) {
        MainActivity main = Ui.mainB(phone);
        ((GalvivelViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(1);
        Ui.idle();
        ListView list = null;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ContactsFragment) {
                list = (ListView) fragment.getView().findViewById(R.id.sml_constacks_list);
            }
        }
        ListView teams = list;
        Loopback.await(() -> position(teams, teamName) >= 0);
        int row = position(teams, teamName);
        teams.setSelection(row);
        Ui.idle();
        teams.performItemClick(teams.getChildAt(row - teams.getFirstVisiblePosition()), row, row);
        return Ui.next(main, TeamListActivity.class);
    }

    private static int position(ListView list, String text) {
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            if (texts(list.getAdapter().getView(i, null, list)).contains(text)) {
                return i;
            }
        }
        return -1;
    }

    /** The member list's rows below its header: a letter or group title, or a member's name, phone and role. */
    private static List<String> rows(TeamListActivity team) {
        ListView list = (ListView) team.findViewById(R.id.sml_contacts_team_members_list);
        List<String> rows = new ArrayList<>();
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            rows.add(String.join("\n", texts(list.getAdapter().getView(i, null, list))));
        }
        return rows;
    }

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

    private static Toolbar toolbar(android.app.Activity screen) {
        return (Toolbar) Ui.find(screen.getWindow().getDecorView(), Toolbar.class);
    }
}
