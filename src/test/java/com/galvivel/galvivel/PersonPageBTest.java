/*
 * Drives the person page (ContactsMessageActivity) in Robolectric against the loopback server,
 * covering inviting, removing, editing, permission and group changes, the QR code and role limits.
 * Most tests build a team with team(), which leaves its owner on main screen B, and open the
 * member's page through fromTeamList(), which taps the member's row in TeamListActivity. Results
 * are checked both on screen and on the server, through Ui.ask replies read by members() and
 * person(). The row(), pick() and clickable() helpers measure, lay out and walk views so that taps
 * reach the view holding the listener. tearDown() resets the app after each test.
 */
package com.galvivel.galvivel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.galvivel.galvivel.api.net.NetConstancts;
import com.galvivel.galvivel.bean.VContacts;
import com.galvivel.galvivel.view.module_contacks.AddContactsActivity;
import com.galvivel.galvivel.view.module_contacks.ContactsMessageActivity;
import com.galvivel.galvivel.view.module_contacks.TeamListActivity;
import com.galvivel.galvivel.view.module_main.MainActivity;
import com.galvivel.galvivel.view.module_project.ShowQRCodeActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The person page's invite, removal, edits, permission and group, and QR code. */
@RunWith(RobolectricTestRunner.class)
public class PersonPageBTest {

    /**
     * Runs after every test so the next one starts with no open screens and no chat login left
     * over.
     */
    @After
    public void tearDown() {
        Ui.closeAllAndLogOutOfChat();
    }

    @Test
    public void aMatesPageInvitesHimIntoTheTeamByTextMessage() {
        // The owner 张三 founds 篮球队, which holds 李四, a member without an account.
        Team team = team("张三", "篮球队", "李四");
        // The same phone is also saved as one of the owner's contacts, with TAG "1", before the
        // page is opened.
        Ui.ask(NetConstancts.ADD_CONTACT, "USERID", team.ownerId, "NAME", "李四", "PHONE", team.memberPhone, "TAG", "1");
        ContactsMessageActivity page = fromTeamList(team, "李四");
        // The invite button is only tapped once it is visible; awaitShown polls the supplier until
        // it yields View.VISIBLE.
        Ui.awaitShown(View.VISIBLE, () -> page.findViewById(R.id.btn_contacts_invite).getVisibility());

        Ui.click(page, R.id.btn_contacts_invite);
        Ui.awaitToast("邀请已发送");
        // Only the newest message in the member's inbox is checked, so older texts to that phone
        // cannot make the test pass or fail.
        List<String> inbox = Loopback.server().inbox(team.memberPhone);
        assertTrue(inbox.toString(), inbox.get(inbox.size() - 1).startsWith("张三邀请你使用Galvivel，加入团队篮球队："));
    }

    @Test
    public void theOwnerRemovesAMemberFromHisPageAndTheServerNoLongerListsHim() {
        Team team = team("王五", "足球队", "赵六");
        // This overload uses team.ownerPhone, so the page is viewed as the owner.
        ContactsMessageActivity page = fromTeamList(team, "赵六");
        Ui.awaitShown(View.VISIBLE, () -> page.findViewById(R.id.btn_contacts_delete).getVisibility());

        Ui.click(page, R.id.btn_contacts_delete);
        // The page finishing marks the end of the removal, so the server's member list is only
        // read after that.
        Loopback.await(page::isFinishing);
        // members() is keyed by phone, so a missing key means no group on the server still lists
        // the member.
        assertFalse(members(team.id).containsKey(team.memberPhone));
    }

    @Test
    public void aContactEditedOnHisPageShowsTheNewValuesReopenedAndOnceDeletedLeavesTheContactsTab() {
        String phone = Loopback.newPhone();
        // A fresh user 孙七 is registered and logged in; myId is used below to query the server as
        // this viewer.
        String myId = Ui.registerAndLogin(phone, Ui.PASSWORD, "孙七");
        String friendPhone = Loopback.newPhone();
        MainActivity main = Ui.mainB(phone);
        ListView list = Ui.contactsList(main);
        // The contact is added through AddContactsActivity. That screen is then finished by hand,
        // and the contacts tab is polled until it lists the new name.
        Ui.click(main, R.id.btn_contacts_add_constacks);
        AddContactsActivity add = Ui.next(main, AddContactsActivity.class);
        Ui.type(add, R.id.et_contacts_name, "周八");
        Ui.type(add, R.id.et_contacts_phone, friendPhone);
        Ui.click(add, R.id.btn_contacts_add);
        Ui.awaitToast("添加成功");
        add.finish();
        Ui.awaitShown(true, () -> contactNames(list).contains("周八"));

        ContactsMessageActivity page = openContact(main, list, "周八");
        // The name field is enabled only once the page allows editing, so typing waits for it.
        Ui.awaitShown(true, () -> page.findViewById(R.id.et_contacts_username).isEnabled());
        Ui.type(page, R.id.et_contacts_username, "周八妹");
        Ui.type(page, R.id.et_contacts_introduction, "同学");
        // SHOW_PERSON is polled until the introduction reaches the server; the name, typed first,
        // is then checked once.
        Loopback.await(() -> "同学".equals(person(myId, friendPhone).optString("INTRO")));
        assertEquals("周八妹", person(myId, friendPhone).optString("NAME"));
        page.finish();
        // The page is reopened from the tab under the old list name 周八, and it must show both
        // edited values.
        ContactsMessageActivity again = openContact(main, list, "周八");
        Ui.awaitShown("同学", () -> Ui.text(again, R.id.et_contacts_introduction));
        assertEquals("周八妹", Ui.text(again, R.id.et_contacts_username));

        Ui.awaitShown(View.VISIBLE, () -> again.findViewById(R.id.btn_contacts_delete).getVisibility());
        Ui.click(again, R.id.btn_contacts_delete);
        Loopback.await(again::isFinishing);
        // An empty CONTACTS array from CONTACT_LIST shows that the delete reached the server, not
        // only the screen.
        assertEquals(0, Ui.ask(NetConstancts.CONTACT_LIST, "USERID", myId).optJSONArray("CONTACTS").length());
        // Closing everything and opening main screen B again rebuilds the contacts tab.
        // contactNames() skips "tag" rows, so an empty list means no contact rows are left.
        Ui.closeAll();
        ListView after = Ui.contactsList(Ui.mainB(phone));
        assertEquals(new ArrayList<String>(), contactNames(after));
    }

    @Test
    public void theOwnerEditsAMembersNameAndIntroductionAndHisPageShowsThemReopened() {
        Team team = team("吴九", "棋社", "郑十");
        ContactsMessageActivity page = fromTeamList(team, "郑十");
        Ui.awaitShown(true, () -> page.findViewById(R.id.et_contacts_username).isEnabled());

        Ui.type(page, R.id.et_contacts_username, "郑十一");
        Ui.type(page, R.id.et_contacts_introduction, "爱下棋");
        // Index 0 of a members() entry is the USERNAME the server holds for that phone.
        Loopback.await(() -> "郑十一".equals(members(team.id).get(team.memberPhone)[0]));
        Ui.closeAll();

        // The member's row now shows the new name, so the page is reopened under 郑十一.
        ContactsMessageActivity again = fromTeamList(team, "郑十一");
        Ui.awaitShown("爱下棋", () -> Ui.text(again, R.id.et_contacts_introduction));
        assertEquals("郑十一", Ui.text(again, R.id.et_contacts_username));
    }

    @Test
    public void theOwnerMakesAMemberAdminAndMovesHimToAnotherGroupThroughTheDialogs() {
        Team team = team("冯一", "乐队", "陈二");
        // A second group, 鼓手, is created so the group dialog offers a target other than the
        // default group.
        Ui.ask(NetConstancts.ADD_GROUP, "TEAMID", team.id, "GROUPNAME", "鼓手");
        ContactsMessageActivity page = fromTeamList(team, "陈二");
        RecyclerView rows = (RecyclerView) page.findViewById(R.id.rv_contacts_message);
        // Waits for more than two rows, so that the 权限 and 分组 rows exist before row() looks them
        // up.
        Loopback.await(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 2);

        row(rows, "权限").performClick();
        pick("管理员");
        // Index 1 is the member's STATE. "2" is what the server holds after the 管理员 pick, the same
        // value another test sets directly to make an admin.
        Loopback.await(() -> "2".equals(members(team.id).get(team.memberPhone)[1]));
        row(rows, "分组").performClick();
        pick("鼓手");
        // Index 2 is the name of the group whose USERLIST array holds the member.
        Loopback.await(() -> "鼓手".equals(members(team.id).get(team.memberPhone)[2]));
        // row() lays the list out again, so the group row read here shows the value bound after
        // the pick.
        assertEquals("鼓手", Ui.text(row(rows, "分组"), R.id.et_item_info_value));
    }

    @Test
    public void thePersonsQrCodeShowsABitmapOfTheCodeTheServerGives() throws Exception {
        Team team = team("褚三", "书社", "卫四");
        ContactsMessageActivity page = fromTeamList(team, "卫四");
        // The code is fetched straight from the server, so the bitmap below can be compared
        // against it.
        String code = Ui.ask(NetConstancts.USER_QR_CODE, "USERID", team.memberId).optString("QRCODE");
        Loopback.await(() -> { // the code comes after the profile: until then the tap says it failed
            Ui.click(page, R.id.iv_contacts_qr_code);
            // A started activity is recorded only when a tap actually opened the QR screen, which
            // ends the polling.
            return org.robolectric.Shadows.shadowOf(page).peekNextStartedActivity() != null;
        });
        ShowQRCodeActivity qr = Ui.next(page, ShowQRCodeActivity.class);
        ImageView image = (ImageView) qr.findViewById(R.id.iv_show_qr_code);
        // Ui.decode reads the code drawn in the ImageView; it must equal the server's QRCODE
        // string.
        assertEquals(code, Ui.decode(image));
    }

    @Test
    public void aMemberManagesNobodyAndAnAdminRemovesAMemberButNotTheOwner() {
        // Two more accounts are registered: one becomes admin of the team and the other a plain
        // member.
        String adminPhone = Loopback.newPhone(), memberPhone = Loopback.newPhone();
        String adminId = Ui.registerAndLogin(adminPhone, Ui.PASSWORD, "蒋五");
        Ui.registerAndLogin(memberPhone, Ui.PASSWORD, "沈六");
        // Both registered phones join the team besides 杨八, and the owner is 韩七.
        Team team = team("韩七", "合唱团", "杨八", adminPhone, memberPhone);
        // CHANGE_MEMBER_DATA with STATE "2" makes 蒋五 an admin of this team.
        Ui.ask(NetConstancts.CHANGE_MEMBER_DATA, "USERID", adminId, "TEAMID", team.id, "STATE", "2");

        // As a plain member viewing 杨八: tapping 权限 opens no dialog and the delete button stays
        // hidden.
        Ui.mainB(memberPhone);
        ContactsMessageActivity mate = fromTeamList(memberPhone, team, "杨八");
        RecyclerView rows = (RecyclerView) mate.findViewById(R.id.rv_contacts_message);
        // More than one row is enough here for the 权限 row to exist.
        Loopback.await(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 1);
        row(rows, "权限").performClick();
        // Queued work runs before the dialogs are checked, so a dialog shown late would still be
        // caught.
        Ui.idle();
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        assertEquals(View.GONE, mate.findViewById(R.id.btn_contacts_delete).getVisibility());
        Ui.closeAll();

        // As the admin viewing the owner 韩七: the permission reads 群主, it cannot be changed, the
        // owner cannot be removed and the name is locked.
        Ui.mainB(adminPhone);
        ContactsMessageActivity owner = fromTeamList(adminPhone, team, "韩七");
        RecyclerView ownerRows = (RecyclerView) owner.findViewById(R.id.rv_contacts_message);
        Loopback.await(() -> ownerRows.getAdapter() != null && ownerRows.getAdapter().getItemCount() > 1);
        assertEquals("群主", Ui.text(row(ownerRows, "权限"), R.id.et_item_info_value));
        row(ownerRows, "权限").performClick();
        Ui.idle();
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        assertEquals(View.GONE, owner.findViewById(R.id.btn_contacts_delete).getVisibility());
        assertFalse(owner.findViewById(R.id.et_contacts_username).isEnabled());

        // The same admin can remove an ordinary member, 沈六.
        ContactsMessageActivity member = fromTeamList(adminPhone, team, "沈六");
        Ui.awaitShown(View.VISIBLE, () -> member.findViewById(R.id.btn_contacts_delete).getVisibility());
        Ui.click(member, R.id.btn_contacts_delete);
        Loopback.await(member::isFinishing);
        assertFalse(members(team.id).containsKey(memberPhone));
    }

    @Test
    public void invitingAMateWhoHasAnAccountIsRefused() {
        String friendPhone = Loopback.newPhone();
        // The friend has an account of his own before the team is built.
        Ui.registerAndLogin(friendPhone, Ui.PASSWORD, "朱九");
        Team team = team("秦十", "读书会", "许一", friendPhone);
        // The registered friend is saved as the owner's contact, so his page offers the invite
        // button.
        Ui.ask(NetConstancts.ADD_CONTACT, "USERID", team.ownerId, "NAME", "朱九", "PHONE", friendPhone, "TAG", "1");
        ContactsMessageActivity page = fromTeamList(team, "朱九");
        Ui.awaitShown(View.VISIBLE, () -> page.findViewById(R.id.btn_contacts_invite).getVisibility());

        Ui.click(page, R.id.btn_contacts_invite);
        // The server refuses because the phone already has an account; the toast says so.
        Ui.awaitToast("对方已经是注册用户");
        // No inbox text at all may contain the invite phrase, which a sent invite's text includes.
        assertTrue(Loopback.server().inbox(friendPhone).stream().noneMatch(text -> text.contains("邀请你使用")));
    }

    // ---- helpers

    private static final class Team {
        /**
         * These fields are filled by team(); the Chinese names passed to it are only display
         * names.
         */
        String id, name, ownerPhone, ownerId, memberPhone, memberId;
    }

    /**
     * A team founded by a new user, with a member without account of this name and these registered
     * phones; its owner on generation B's main screen.
     */
    private static Team team(String owner, String teamName, String member, String... registered) {
        // Builds the team through the Ui helpers and returns its ids and phones for the test to
        // reuse.
        Team team = new Team();
        team.ownerPhone = Loopback.newPhone();
        team.name = teamName;
        // Ui.founder registers the owner, founds the team and returns its id.
        team.id = Ui.founder(team.ownerPhone, owner, teamName);
        // The owner's id is read from application state right after founding, before any later
        // step in this method logs anyone in.
        team.ownerId = com.galvivel.galvivel.user_interface.VBaseApplication.getUserId_2();
        team.memberPhone = Loopback.newPhone();
        // The member is added to the team's default group; the returned object supplies his user
        // id.
        team.memberId = Ui.addMember(team.memberPhone, team.id, Ui.defaultGroupId(team.id)).getUserId();
        // Sets the name the member is shown under in the team list, which fromTeamList() looks
        // for.
        Ui.nameMember(team.memberId, member);
        // Registered phones are added only when the caller passes some.
        if (registered.length > 0) {
            Ui.addRegisteredMembers(team.id, registered);
        }
        // Ends on the owner's main screen B, so each test starts with the owner as viewer.
        Ui.mainB(team.ownerPhone);
        return team;
    }

    private static ContactsMessageActivity fromTeamList(Team team, String member) {
        // Opens the page as the team's owner.
        return fromTeamList(team.ownerPhone, team, member);
    }

    /** The team's member list (TeamListActivity, as the contacts tab opens it for this user), then the member's row tapped. */
    private static ContactsMessageActivity fromTeamList(String myPhone, Team team, String member) {
        // TeamListActivity reads the viewer's phone, the team id and the team name from these
        // extras.
        TeamListActivity list = Ui.open(new Intent(Ui.app(), TeamListActivity.class)
                .putExtra("PHONE", myPhone).putExtra("TEAMID", team.id).putExtra("TEAMNAME", team.name));
        ListView rows = (ListView) list.findViewById(R.id.sml_contacts_team_members_list);
        // Team members load in the background, so this waits until a matching row appears.
        Loopback.await(() -> position(rows, member) >= 0);
        // getView builds a new row view for that position rather than fetching the one on screen.
        // Its click listener still leads to the same page.
        View row = rows.getAdapter().getView(position(rows, member), null, rows);
        clickable(row).performClick();
        // Ui.next returns the ContactsMessageActivity that the tap started from the list.
        return Ui.next(list, ContactsMessageActivity.class);
    }

    /** The position of the list's row that shows this name, or -1. */
    private static int position(ListView rows, String name) {
        // Scans every adapter position. A row counts only if it shows the name and has a view with
        // a click listener; otherwise it returns -1.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            if (Ui.find(row, name) != null && clickable(row) != null) {
                return i;
            }
        }
        return -1;
    }

    /** The view of a row that listens to taps. */
    private static View clickable(View view) {
        // Depth-first search that checks the view itself before its children and returns the first
        // view with a click listener. It returns null when none has one.
        if (view.hasOnClickListeners()) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = clickable(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static List<String> contactNames(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Items whose id is "tag" are skipped, so only real contacts are returned.
            if (item instanceof VContacts && !"tag".equals(((VContacts) item).getId())) {
                names.add(((VContacts) item).getName());
            }
        }
        return names;
    }

    /** The contact's row of the contacts tab tapped: his page. */
    private static ContactsMessageActivity openContact(MainActivity main, ListView list, String name) {
        // The loop does not break, so if two rows carry the name, the last one wins.
        int position = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof VContacts && name.equals(((VContacts) item).getName())) {
                position = i;
            }
        }
        // Scrolls to the row and lets the layout run. The child index is the adapter position
        // minus the first visible position, because a ListView only has children for visible rows.
        list.setSelection(position);
        Ui.idle();
        clickable(list.getChildAt(position - list.getFirstVisiblePosition())).performClick();
        return Ui.next(main, ContactsMessageActivity.class);
    }

    /** The person page's info row with this label. */
    private static View row(RecyclerView rows, String label) {
        // A RecyclerView only creates child views once it has been measured and laid out, so this
        // fixed 1080×1920 size is forced before its children are read.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 1920);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (label.equals(Ui.text(rows.getChildAt(i), R.id.tv_item_info_label))) {
                return rows.getChildAt(i);
            }
        }
        // Fails the test with the missing label rather than returning null.
        throw new AssertionError("no row " + label);
    }

    /** The entry with this text in the selection dialog that the page shows, tapped. */
    private static void pick(String text) {
        // Lets the tap's work run so the dialog is showing before it is read.
        Ui.idle();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        RecyclerView list = (RecyclerView) dialog.getWindow().findViewById(R.id.rv_group_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        View entry = Ui.find(list, text);
        assertNotNull("no entry " + text, entry);
        // Ui.find may return a view nested inside an item, so it climbs to the item view that is a
        // direct child of the list before tapping.
        while (entry.getParent() != list) {
            entry = (View) entry.getParent();
        }
        entry.performClick();
        Ui.idle();
        // The pick must also close the dialog.
        assertFalse(dialog.isShowing());
    }

    /** The team's members as the server lists them: phone → {name, STATE, group name}. */
    private static Map<String, String[]> members(String teamId) {
        // USERLIST maps each group name to an array of member rows. The map is rebuilt from them,
        // and a phone listed in two groups keeps its last one.
        JSONObject users = Ui.ask(NetConstancts.SHOW_GROUP_DATA, "TEAMID", teamId).optJSONObject("USERLIST");
        Map<String, String[]> members = new HashMap<>();
        for (java.util.Iterator<String> groups = users.keys(); groups.hasNext(); ) {
            String group = groups.next();
            JSONArray rows = users.optJSONArray(group);
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.optJSONObject(i);
                members.put(row.optString("PHONE"), new String[]{row.optString("USERNAME"), row.optString("STATE"), group});
            }
        }
        return members;
    }

    /** The person with this phone as the server shows him to this user (NAME, INTRO, ...). */
    private static JSONObject person(String viewerId, String phone) {
        // The server's view of the person with this phone, as seen by viewerId.
        return Ui.ask(NetConstancts.SHOW_PERSON, "USERID", viewerId, "PHONE", phone);
    }
}
