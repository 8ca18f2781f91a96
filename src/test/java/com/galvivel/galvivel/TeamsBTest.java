/*
 * Tests creating and dissolving teams from the contacts tab of the main screen in the view
 * package, against the live server. Screens are driven through Ui helpers; afterwards a fresh main
 * screen is opened and its contacts list read with shown(), which builds every adapter row and
 * collects all its text, so a team name counts as present even when its row is off screen.
 */
package com.galvivel.galvivel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;

import com.galvivel.galvivel.view.module_contacks.CreateTeamActivity;
import com.galvivel.galvivel.view.module_contacks.TeamSettingActvity;
import com.galvivel.galvivel.view.module_contacks.widget.SwipeMenuListView;
import com.galvivel.galvivel.view.module_main.MainActivity;
import com.galvivel.galvivel.view.module_menu.AddMemberActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Teams from generation B's contacts tab. */
@RunWith(RobolectricTestRunner.class)
public class TeamsBTest {

    @After
    public void tearDown() {
        Ui.closeAllAndLogOutOfChat();
    }

    @Test
    public void aTeamCreatedWithAMemberShowsInTheContactsTab() {
        // The member needs an account before the owner can add him by phone.
        String memberPhone = Loopback.newPhone();
        Ui.registerAndLogin(memberPhone, Ui.PASSWORD, "刘一");
        String phone = Loopback.newPhone();
        Ui.registerAndLogin(phone, Ui.PASSWORD, "陈二");
        MainActivity main = Ui.mainB(phone);

        Ui.click(main, R.id.btn_contacts_create_team);
        CreateTeamActivity create = Ui.next(main, CreateTeamActivity.class);
        Ui.type(create, R.id.et_menu_project_name, "足球队");
        Ui.type(create, R.id.et_menu_project_introduction, "周末踢球");
        Ui.click(create, R.id.ll_menu_create_project_members);
        AddMemberActivity members = Ui.next(create, AddMemberActivity.class);
        ListView rows = (ListView) members.findViewById(R.id.lv_menu_add_members);
        // The first row's view is built from the adapter, and its name and phone fields are filled
        // in.
        View row = rows.getAdapter().getView(0, null, rows);
        ((android.widget.TextView) row.findViewById(R.id.et_item_member_name)).setText("刘一");
        ((android.widget.TextView) row.findViewById(R.id.et_item_member_phone)).setText(memberPhone);
        // Committing closes the member screen; its result is then handed to the create screen by
        // hand, which should count one member.
        toolbar(members).getMenu().performIdentifierAction(R.id.action_commit, 0);
        assertTrue(members.isFinishing());
        Ui.deliverResult(members, create);
        assertEquals("1人", Ui.text(create, R.id.tv_member_count));
        // Committing the create screen submits the team; the test waits until the screen closes.
        toolbar(create).getMenu().performIdentifierAction(R.id.action_commit, 0);
        Loopback.await(create::isFinishing);

        // A fresh main screen reloads the contacts tab.
        MainActivity again = Ui.mainB(phone);
        SwipeMenuListView list = (SwipeMenuListView) Ui.find(again.getWindow().getDecorView(), SwipeMenuListView.class);
        Ui.awaitShown(true, () -> shown(list).contains("足球队"));
    }

    @Test
    public void theOwnerDissolvesHisTeamFromItsSettingsAndTheContactsTabDropsIt() {
        String phone = Loopback.newPhone();
        String teamId = Ui.founder(phone, "黄三", "象棋社");
        MainActivity main = Ui.mainB(phone);
        SwipeMenuListView list = (SwipeMenuListView) Ui.find(main.getWindow().getDecorView(), SwipeMenuListView.class);
        Ui.awaitShown(true, () -> shown(list).contains("象棋社"));

        // Settings is opened directly with the extras its list would pass; with PERMISSION 2 it
        // shows the owner's delete label, as checked below.
        TeamSettingActvity settings = Ui.open(new android.content.Intent(Ui.app(), TeamSettingActvity.class)
                .putExtra("TEAMID", teamId).putExtra("MEMBERNUM", 1).putExtra("PERMISSION", 2).putExtra("PHONE", phone));
        assertEquals("删除团队", Ui.text(settings, R.id.btn_contacts_team_out));
        Ui.click(settings, R.id.btn_contacts_team_out);
        Loopback.await(settings::isFinishing);

        MainActivity again = Ui.mainB(phone);
        SwipeMenuListView after = (SwipeMenuListView) Ui.find(again.getWindow().getDecorView(), SwipeMenuListView.class);
        // The dissolved team must be gone after the reload.
        Ui.awaitShown(false, () -> shown(after).contains("象棋社"));
    }

    private static List<String> shown(ListView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A fresh view per position, so rows off screen are included.
            View view = list.getAdapter().getView(i, null, list);
            collect(view, texts);
        }
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // Any TextView subclass, such as EditText or Button, adds its text; ViewGroups are walked
        // depth-first, so texts come in layout order.
        if (view instanceof android.widget.TextView) {
            texts.add(((android.widget.TextView) view).getText().toString());
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collect(((android.view.ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static Toolbar toolbar(Activity screen) {
        // The first Toolbar found in the window.
        return (Toolbar) Ui.find(screen.getWindow().getDecorView(), Toolbar.class);
    }
}
