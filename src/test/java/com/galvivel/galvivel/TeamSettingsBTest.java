/*
 * Drives the team settings screen end to end under Robolectric against a live server, as its owner
 * and as a member. Each test first calls team(), which registers the member, lets the owner found
 * a team and adds the member, leaving the owner logged in. The test then opens the main screen,
 * taps the team in the contacts tab, and opens settings from the member list's toolbar menu to act
 * on its rows and buttons. Outcomes are checked twice: in the views, and on the server through
 * meta() and team(), which use userId() to map a phone to an id captured in team().
 */
package com.galvivel.galvivel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import com.galvivel.galvivel.api.net.NetConstancts;
import com.galvivel.galvivel.view.module_contacks.SelectNewOwnerActivity;
import com.galvivel.galvivel.view.module_contacks.TeamListActivity;
import com.galvivel.galvivel.view.module_contacks.TeamSettingActvity;
import com.galvivel.galvivel.view.module_contacks.widget.SwipeMenuListView;
import com.galvivel.galvivel.view.module_main.MainActivity;
import com.galvivel.galvivel.view.module_project.ShowQRCodeActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;


/** A team's settings (TeamSettingActvity), opened from its member list. */
@RunWith(RobolectricTestRunner.class)
public class TeamSettingsBTest {
    /**
     * Each test gets a fresh pair of numbers because JUnit builds a new instance per test, so
     * accounts and teams never carry over between tests.
     */
    private final String ownerPhone = Loopback.newPhone();
    private final String memberPhone = Loopback.newPhone();
    /**
     * memberId, ownerId and teamId stay null until team() runs; meta(), team(String) and userId()
     * read them, so team() must be called first.
     */
    private String memberId;
    private String ownerId;
    private String teamId;

    /** The device's external storage (the picture folders) is there. */
    @Before
    public void setUp() {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() {
        // Closes every screen and logs out of chat so the next test starts with no open activity
        // and no chat session.
        Ui.closeAllAndLogOutOfChat();
    }

    /** 刘一 has an account; 陈二 founds 象棋社 (introduction 简介) and adds him. */
    private void team() {
        // The member registers first so that the founder's login below is the one left active;
        // reading ownerId relies on that order.
        memberId = Ui.registerAndLogin(memberPhone, Ui.PASSWORD, "刘一");
        teamId = Ui.founder(ownerPhone, "陈二", "象棋社");
        // Read right after founder() because the application's current user id is then the
        // owner's.
        ownerId = com.galvivel.galvivel.user_interface.VBaseApplication.getUserId_2();
        // The member already has an account, so he joins as a registered member and can later be
        // picked as new owner.
        Ui.addRegisteredMembers(teamId, memberPhone);
    }

    @Test
    public void theSettingsShowTheTeamsRowsAndAPictureOfItsCode() throws Exception {
        team();
        MainActivity main = Ui.mainB(ownerPhone);
        TeamListActivity list = teamList(main, "象棋社", "刘一");
        TeamSettingActvity settings = settings(list);
        // The member row counts the owner and the added member, hence 2.
        Ui.awaitShown(Arrays.asList("名称\n象棋社", "简介\n简介", "成员\n2人"), () -> rows(settings));
        // As owner, the bottom button shows the delete label and the transfer button is visible.
        assertEquals("删除团队", Ui.text(settings, R.id.btn_contacts_team_out));
        assertTrue(settings.findViewById(R.id.btn_contacts_team_transfer).isShown());

        Ui.click(settings, R.id.iv_contacts_team_qr_code);
        ShowQRCodeActivity qr = Ui.next(settings, ShowQRCodeActivity.class);
        // The expected code is fetched from the server, then compared with the extra handed to the
        // QR screen and with the text decoded from its drawn picture.
        String code = Ui.ask(NetConstancts.TEAM_QR_CODE, "TEAMID", teamId).optString("QRCODE");
        assertEquals(code, qr.getIntent().getStringExtra("SHOWURI"));
        ImageView picture = (ImageView) qr.findViewById(R.id.iv_show_qr_code);
        assertEquals(code, Ui.decode(picture));
    }

    @Test
    public void aNewNameAndIntroductionAreSavedAndShowInTheRowsAndTheContactsTab() {
        team();
        MainActivity main = Ui.mainB(ownerPhone);
        TeamListActivity list = teamList(main, "象棋社", "刘一");
        TeamSettingActvity settings = settings(list);
        Ui.awaitShown(Arrays.asList("名称\n象棋社", "简介\n简介", "成员\n2人"), () -> rows(settings));
        // edit() only types into the fields; nothing is saved until the back arrow below.
        edit(settings, "名称", "围棋社");
        edit(settings, "简介", "每周三下棋");
        navigateUp(settings); // back: the rows are saved
        assertTrue(settings.isFinishing());
        // The member list's toolbar title takes the new name, showing the save reached the screen
        // behind.
        Ui.awaitShown("围棋社", () -> String.valueOf(((Toolbar) list.findViewById(R.id.tb_contacts_team_list)).getTitle()));

        // Reopening settings loads the rows again, so matching values show they were stored rather
        // than left in the old fields.
        TeamSettingActvity again = settings(list);
        Ui.awaitShown(Arrays.asList("名称\n围棋社", "简介\n每周三下棋", "成员\n2人"), () -> rows(again));
        // Back on the main screen the contacts tab is read again: the new name is present and the
        // old one is gone.
        Ui.comeBack(main);
        SwipeMenuListView contacts = (SwipeMenuListView) main.findViewById(R.id.sml_constacks_list);
        assertTrue(position(contacts, "围棋社") >= 0);
        assertEquals(-1, position(contacts, "象棋社"));
    }

    @Test
    public void aNewLogoGoesThroughThePickerTheCropAndQiniuToTheServer() throws IOException {
        team();
        // The logo name before the change, to prove below that it was replaced.
        String before = meta(teamId, ownerPhone).optString("ICON");
        MainActivity main = Ui.mainB(ownerPhone);
        TeamSettingActvity settings = settings(teamList(main, "象棋社", "刘一"));
        Ui.click(settings, R.id.iv_contacts_team_logo);
        String cropped = Ui.pickAndCropB(settings);

        Ui.awaitToast("上传成功");
        String logo = meta(teamId, ownerPhone).optString("ICON");
        assertFalse(before.equals(logo));
        // The stored name is digits, then T, then the team id; for a teamId of 42, a value such as
        // 1500T42 matches.
        assertTrue(logo, logo.matches("\\d+T" + teamId));
        // The bytes the server serves under that name must equal the cropped file's bytes, so the
        // crop itself was uploaded.
        assertArrayEquals(Ui.bytes(cropped), Ui.served(logo));
    }

    @Test
    public void theOwnerHandsTheTeamToAMemberAndBecomesAMember() {
        team();
        MainActivity main = Ui.mainB(ownerPhone);
        TeamListActivity list = teamList(main, "象棋社", "刘一");
        TeamSettingActvity settings = settings(list);
        Ui.click(settings, R.id.btn_contacts_team_transfer);
        SelectNewOwnerActivity select = Ui.next(settings, SelectNewOwnerActivity.class);
        // The picker lists the team's members other than the one opening it.
        RecyclerView candidates = (RecyclerView) select.findViewById(R.id.rv_new_owner);
        Ui.idle();
        assertEquals(1, candidates.getChildCount()); // not himself
        assertEquals("刘一", Ui.text(candidates.getChildAt(0), R.id.tv_item_person_name));
        // Tapping the candidate opens a confirmation dialog; its positive button confirms the
        // choice and finishes the picker.
        candidates.getChildAt(0).performClick();
        Ui.idle();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.idle();
        assertTrue(select.isFinishing());
        // Robolectric does not return activity results on its own, so the picker's result is fed
        // to settings explicitly before the server is checked.
        Ui.deliverResult(select, settings);

        // Polls the owner's team list until the server names the member as owner.
        Loopback.await(() -> memberId.equals(team(ownerPhone).optString("OWNERID")));
        assertEquals("1", meta(teamId, memberPhone).optString("STATE"));
        navigateUp(settings);
        // The former owner no longer has the right to add contacts, so the list's add button
        // answers with a refusal toast.
        Ui.click(list, R.id.btn_contacts_add_constacks);
        Ui.awaitToast("没有相应权限");
        TeamSettingActvity again = settings(list);
        // Reopened settings now show the member's label and hide the transfer button.
        assertEquals("退出团队", Ui.text(again, R.id.btn_contacts_team_out));
        assertFalse(again.findViewById(R.id.btn_contacts_team_transfer).isShown());
    }

    @Test
    public void aMemberQuitsAndTheTeamLeavesHisContactsTab() {
        team();
        MainActivity main = Ui.mainB(memberPhone);
        TeamListActivity list = teamList(main, "象棋社", "陈二");
        TeamSettingActvity settings = settings(list);
        // As member, the bottom button shows the quit label and transfer is hidden.
        assertEquals("退出团队", Ui.text(settings, R.id.btn_contacts_team_out));
        assertFalse(settings.findViewById(R.id.btn_contacts_team_transfer).isShown());
        Ui.click(settings, R.id.btn_contacts_team_out);
        // Quitting closes both settings and the member list behind it.
        Loopback.await(() -> settings.isFinishing() && list.isFinishing());

        Ui.comeBack(main);
        SwipeMenuListView contacts = (SwipeMenuListView) main.findViewById(R.id.sml_constacks_list);
        assertEquals(-1, position(contacts, "象棋社"));
        // The server's list of his teams no longer holds it, so team() returns null.
        assertNull(team(memberPhone));
    }

    // ---- the rules these rest on

    @Test
    public void anEmptyNameIsRefusedAndTheTeamKeepsItsName() {
        team();
        MainActivity main = Ui.mainB(ownerPhone);
        TeamSettingActvity settings = settings(teamList(main, "象棋社", "刘一"));
        Ui.awaitShown(Arrays.asList("名称\n象棋社", "简介\n简介", "成员\n2人"), () -> rows(settings));
        // The name is cleared; the back arrow then tries to save it.
        edit(settings, "名称", "");
        navigateUp(settings);
        Ui.awaitToast("团队名称不能为空");
        // The server keeps the old name.
        assertEquals("象棋社", meta(teamId, ownerPhone).optString("TEAM_NAME"));
    }

    @Test
    public void aMemberWithoutAccountCannotTakeTheTeam() {
        team();
        // A number that was never registered.
        String strangerPhone = Loopback.newPhone();
        // no account: the server keeps his phone, and the founder names him
        Ui.nameMember(Ui.addMember(strangerPhone, teamId, Ui.defaultGroupId(teamId)).getUserId(), "王五");
        MainActivity main = Ui.mainB(ownerPhone);
        TeamSettingActvity settings = settings(teamList(main, "象棋社", "王五"));
        Ui.click(settings, R.id.btn_contacts_team_transfer);
        SelectNewOwnerActivity select = Ui.next(settings, SelectNewOwnerActivity.class);
        RecyclerView candidates = (RecyclerView) select.findViewById(R.id.rv_new_owner);
        Ui.idle();
        // find() returns the matching view inside the row; climbing parents up to the direct child
        // of the RecyclerView reaches the item view that takes the click.
        View stranger = Ui.find(candidates, "王五");
        while (stranger.getParent() != candidates) {
            stranger = (View) stranger.getParent();
        }
        stranger.performClick();
        Ui.idle();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.idle();
        Ui.deliverResult(select, settings);

        Ui.awaitToast("新的所有者须是团队中的注册用户");
        // The owner id is unchanged and settings still show the owner's label.
        assertEquals(ownerId, team(ownerPhone).optString("OWNERID"));
        assertEquals("删除团队", Ui.text(settings, R.id.btn_contacts_team_out));
    }

    // ---- helpers

    /** The server's showTeamMeta.do for this team, as the user with this phone asks it. */
    private JSONObject meta(String teamId, String phone) {
        // userId(phone) picks the id sent with the request, so the reply is as that user sees it.
        return Ui.ask(NetConstancts.SHOW_TEAM_META, "TEAMID", teamId, "USERID", userId(phone));
    }

    /** The team in the server's list of this user's teams (showUserTeamMeta.do), or null. */
    private JSONObject team(String phone) {
        // Scans the list for teamId; a missing team gives null, as after quitting.
        JSONArray teams = Ui.ask(NetConstancts.SHOW_TEAM, "USERID", userId(phone)).optJSONArray("TEAM_LIST");
        for (int i = 0; i < teams.length(); i++) {
            if (teamId.equals(teams.optJSONObject(i).optString("TEAM_ID"))) {
                return teams.optJSONObject(i);
            }
        }
        return null;
    }

    private String userId(String phone) {
        // Any phone other than the member's maps to the owner's id.
        return phone.equals(memberPhone) ? memberId : ownerId;
    }

    /** Types a new value into the settings' row with this label. */
    private static void edit(TeamSettingActvity settings, String label, String value) {
        // Only laid-out rows are children, so a row scrolled off screen is not found.
        RecyclerView rows = (RecyclerView) settings.findViewById(R.id.rv_contacts_team_message);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (label.equals(Ui.text(rows.getChildAt(i), R.id.tv_item_info_label))) {
                EditText field = (EditText) rows.getChildAt(i).findViewById(R.id.et_item_info_value);
                // The field must be editable for this user before typing.
                assertTrue(label, field.isEnabled());
                field.setText(value);
                return;
            }
        }
        // No row carries this label, so the test fails.
        throw new AssertionError("no row " + label);
    }

    /** The contacts tab's row of this team tapped: its member list, once it shows this member. */
    private static TeamListActivity teamList(MainActivity main, String teamName, String member) {
        SwipeMenuListView contacts = (SwipeMenuListView) main.findViewById(R.id.sml_constacks_list);
        // Waits until the contacts tab holds the team.
        Ui.awaitContactsTab(main, () -> position(contacts, teamName) >= 0);
        int row = position(contacts, teamName);
        // Scrolls the row into view so a child view exists for it.
        contacts.setSelection(row);
        Ui.idle();
        // The child index is the adapter position minus the first visible position; row 7 with row
        // 5 first visible is child 2.
        contacts.performItemClick(contacts.getChildAt(row - contacts.getFirstVisiblePosition()), row, row);
        TeamListActivity list = Ui.next(main, TeamListActivity.class);
        ListView members = (ListView) list.findViewById(R.id.sml_contacts_team_members_list);
        // Runs pending UI work on each poll, since the members load asynchronously and the list
        // only fills when the main looper runs.
        Loopback.await(() -> {
            Ui.idle();
            return position(members, member) >= 0;
        });
        return list;
    }

    /** The list's position of the row that shows this text, or -1. */
    private static int position(ListView list, String text) {
        // Builds a fresh view for each position, so rows off screen are found too; with no adapter
        // the loop never runs and -1 results.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (Ui.find(list.getAdapter().getView(i, null, list), text) != null) {
                return i;
            }
        }
        return -1;
    }

    /** The member list's 更多 (toolbar menu): the team's settings. */
    private static TeamSettingActvity settings(TeamListActivity list) {
        ((Toolbar) list.findViewById(R.id.tb_contacts_team_list)).getMenu().performIdentifierAction(R.id.action_more, 0);
        // The menu action starts the settings screen, which next() returns as the activity started
        // from the list.
        return Ui.next(list, TeamSettingActvity.class);
    }

    /** The settings' rows as laid out, e.g. "名称\n象棋社". */
    private static List<String> rows(TeamSettingActvity settings) {
        // Idles first so the RecyclerView has laid out rows from the latest data.
        Ui.idle();
        RecyclerView rows = (RecyclerView) settings.findViewById(R.id.rv_contacts_team_message);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            // Label and value are joined by a newline, the form the tests' expected lists use.
            shown.add(Ui.text(row, R.id.tv_item_info_label) + "\n" + Ui.text(row, R.id.et_item_info_value));
        }
        return shown;
    }

    /** The toolbar's back arrow tapped. */
    private static void navigateUp(Activity screen) {
        // The first Toolbar in the window, and its first ImageButton, the navigation arrow.
        Toolbar toolbar = (Toolbar) Ui.find(screen.getWindow().getDecorView(), Toolbar.class);
        Ui.find(toolbar, ImageButton.class).performClick();
        // Idles so the back handling, and the save it triggers, runs before the caller checks.
        Ui.idle();
    }
}
