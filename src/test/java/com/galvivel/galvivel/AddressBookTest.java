/*
 * Checks a team's address book in MailActivity: the default group and its member rows, ticking
 * members to text them, the selection bar and the group's tick counter, adding members by phone,
 * bulk import, the share invite, and the stored list shown when offline. Each test registers a
 * founder who founds a team and adds members through the Ui helpers. It then opens the address
 * book from the team grid of the single MainActivity held in the field main. addressBook reuses
 * that activity, and tests set the field back to null whenever they switch user or close all
 * screens, so the next call opens a fresh grid.
 */
package com.galvivel.galvivel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galvivel.galvivel.user_interface.module.mail.ui.AddMemberActivity;
import com.galvivel.galvivel.user_interface.module.mail.ui.LeadingInMemberActivity;
import com.galvivel.galvivel.user_interface.module.mail.ui.MailActivity;
import com.galvivel.galvivel.user_interface.module.main.MainActivity;
import com.galvivel.galvivel.user_interface.widgets.expand.ExpandableView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** A team's address book (MailActivity): its groups and members, ticking members, adding and importing members. */
@RunWith(RobolectricTestRunner.class)
public class AddressBookTest {
    /**
     * One founder phone per test instance, used both to found the team and for the
     * already-a-member check.
     */
    private final String founderPhone = Loopback.newPhone();
    private MainActivity main;

    @After
    public void tearDown() {
        Ui.closeAllAndLogOutOfChat();
    }

    @Test
    public void addressBookListsTheGroupAndTextsTickedMembers() {
        String qian = register("钱七"), sun = register("孙八");
        String teamId = founderWithTeam();
        Ui.addRegisteredMembers(teamId, qian, sun);
        // Three members: the founder and the two registered phones.
        MailActivity mail = addressBook(3);
        ListView list = (ListView) mail.findViewById(R.id.lv_team_list);
        // One header view is present for the founder; the same list has none for an ordinary
        // member in selectModeFollowsTheTicksAndTheHeaderIsForManagersOnly.
        assertEquals(1, list.getHeaderViewsCount());
        ExpandableView group = Ui.firstGroup(mail);
        assertEquals("默认 (3)", group.getTextView().getText().toString());

        // Tapping the group expands it, listing the founder first and then the members in the
        // order they were added.
        group.performClick();
        Ui.idle();
        assertEquals(View.VISIBLE, group.getContentLayout().getVisibility());
        assertEquals(List.of("赵六", "钱七", "孙八"), names(group));

        // Ticking row 1 already shows the selection bar; row 0, the founder, stays unticked
        // throughout.
        Ui.tick(group, 1);
        assertEquals(View.VISIBLE, mail.findViewById(R.id.ll_mail_select_operate).getVisibility());
        Ui.tick(group, 2);
        assertEquals("已选择2人", Ui.text(mail, R.id.tv_mail_member_all_num));
        assertTrue(group.getContentLayout().getChildAt(2).isActivated());
        Ui.click(mail, R.id.iv_mail_group_msg);
        Intent sms = shadowOf(mail).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // The SMS intent joins the ticked phones with semicolons, here smsto: followed by the
        // second and then the third member's phone.
        assertEquals("smsto:" + qian + ";" + sun, sms.getDataString());
    }

    @Test
    public void addsMembersByPhoneImportsThemAndSharesTheInvite() {
        String qian = register("钱七");
        String teamId = founderWithTeam();
        MailActivity mail = addressBook(1);

        AddMemberActivity add = addMemberScreen(mail);
        addPhone(add, qian);
        // A registered phone is added at once, and the add screen closes.
        assertEquals("添加成员成功", ShadowToast.getTextOfLatestToast());
        assertTrue(add.isFinishing());

        add = addMemberScreen(mail);
        String unregistered = Loopback.newPhone();
        addPhone(add, unregistered);
        // An unregistered phone opens a dialog asking for a name; once the name is confirmed, the
        // add screen finishes.
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((TextView) dialog.findViewById(R.id.editText)).setText("李雷");
        dialog.findViewById(R.id.button).performClick();
        Loopback.await(add::isFinishing);

        add = addMemberScreen(mail);
        Ui.click(add, R.id.bt_share_link);
        Intent invite = shadowOf(add).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, invite.getAction());
        // The invite text carries the founder's name, the team's name and its id.
        assertEquals("【示例应用】#赵六#邀请你加入#合唱团#,团队ID为#" + teamId + "#,客户端下载地址为：www.download.example",
                invite.getStringExtra(Intent.EXTRA_TEXT));

        // The import button asks for the target group through the same popup, then opens
        // LeadingInMemberActivity.
        Ui.click(add, R.id.bt_newMembers_input);
        pickFirstGroup();
        LeadingInMemberActivity leadIn = Ui.next(add, LeadingInMemberActivity.class);
        String first = Loopback.newPhone(), second = Loopback.newPhone();
        // Phones are entered one per line.
        Ui.type(leadIn, R.id.et_leading_in_phones, first + "\n" + second);
        Ui.click(leadIn, R.id.bt_leading_in);
        Loopback.await(leadIn::isFinishing);
        assertEquals("批量添加成员成功", ShadowToast.getTextOfLatestToast());

        // Five members now: the founder, the registered member, the named unregistered one and the
        // two imported phones, which show as their numbers.
        ExpandableView group = Ui.firstGroup(addressBook(5));
        assertEquals(List.of("赵六", "钱七", "李雷", first, second), names(group));
    }

    @Test
    public void selectModeFollowsTheTicksAndTheHeaderIsForManagersOnly() {
        String qian = register("钱七");
        String teamId = founderWithTeam();
        Ui.addRegisteredMembers(teamId, qian);
        MailActivity mail = addressBook(2);
        ExpandableView group = Ui.firstGroup(mail);
        View groupTicks = group.findViewById(R.id.rl_expandable_select_num);
        View bar = mail.findViewById(R.id.ll_mail_select_operate);
        // The group's tick counter stays hidden until some member is ticked.
        assertEquals(View.INVISIBLE, groupTicks.getVisibility());

        Ui.tick(group, 1);
        assertEquals(View.VISIBLE, groupTicks.getVisibility());
        // Tapping the counter ticks the whole group (2 of 2); a second tap clears every tick and
        // hides the bar.
        groupTicks.performClick();
        Ui.idle();
        assertEquals("已选择2人", Ui.text(mail, R.id.tv_mail_member_all_num));
        assertEquals("2", Ui.text(group, R.id.expandable_view_check_num));
        assertTrue(group.getContentLayout().getChildAt(0).isActivated());
        groupTicks.performClick();
        Ui.idle();
        assertEquals("已选择0人", Ui.text(mail, R.id.tv_mail_member_all_num));
        assertEquals(View.GONE, bar.getVisibility());
        // With nobody ticked, the message button only warns and starts nothing.
        Ui.click(mail, R.id.iv_mail_group_msg);
        assertEquals("请至少选择一人", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(mail).getNextStartedActivity());

        // Ticking the same row twice undoes it, returning to the no-selection state with bar and
        // counter hidden.
        Ui.tick(group, 1);
        Ui.tick(group, 1);
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals(View.INVISIBLE, groupTicks.getVisibility());

        // After switching to the ordinary member, main is dropped so a new grid opens for that
        // user, who sees no header and no add-member row.
        Ui.switchUser(qian);
        main = null;
        MailActivity plain = addressBook(2);
        ListView list = (ListView) plain.findViewById(R.id.lv_team_list);
        assertEquals(0, list.getHeaderViewsCount());
        assertNull(plain.findViewById(R.id.ll_add_member));
    }

    @Test
    public void cancellingTheSelectionHidesTheSelectionBar() {
        String qian = register("钱七");
        String teamId = founderWithTeam();
        Ui.addRegisteredMembers(teamId, qian);
        MailActivity mail = addressBook(2);
        ExpandableView group = Ui.firstGroup(mail);
        View bar = mail.findViewById(R.id.ll_mail_select_operate);
        ListView list = (ListView) mail.findViewById(R.id.lv_team_list);
        Ui.tick(group, 1);
        assertEquals(View.VISIBLE, bar.getVisibility());

        Ui.click(mail, R.id.ll_mail_cancel_select);
        assertEquals("已选择0人", Ui.text(mail, R.id.tv_mail_member_all_num));
        assertEquals(View.GONE, bar.getVisibility());
        // Cancelling leaves no footer, and the next tick shows the bar again with a count of one.
        assertEquals(0, list.getFooterViewsCount());
        Ui.tick(group, 1);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("已选择1人", Ui.text(mail, R.id.tv_mail_member_all_num));
    }

    /** Offline the address book shows what the last online visit stored in the local database. */
    @Test
    public void aStoredLandlineKeepsItsLeadingZero() {
        String teamId = founderWithTeam();
        // The number is a fresh phone with its first three digits replaced by 010, so it keeps the
        // same length.
        String landline = "010" + Loopback.newPhone().substring(3);
        Ui.nameMember(Ui.addMember(landline, teamId, Ui.defaultGroupId(teamId)).getUserId(), "王五");
        // Opening the book once while online stores the two members locally before the network
        // goes away.
        addressBook(2);
        Ui.closeAll();
        main = null;
        // With no active network, the next visit has to use what was stored.
        shadowOf((ConnectivityManager) Ui.app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        MailActivity offline = addressBook(2);
        assertEquals("网络不可用", ShadowToast.getTextOfLatestToast());
        ExpandableView group = Ui.firstGroup(offline);
        assertEquals(List.of("赵六", "王五"), names(group));
        Ui.tick(group, 1);
        Ui.click(offline, R.id.iv_mail_group_msg);
        // The texted number must still begin with 010.
        assertEquals("smsto:" + landline, shadowOf(offline).getNextStartedActivity().getDataString());
    }

    @Test
    public void addMemberAnswersABadPhoneAMemberAndABadImportLine() {
        founderWithTeam();
        MailActivity mail = addressBook(1);
        AddMemberActivity add = addMemberScreen(mail);

        Ui.type(add, R.id.et_addnumber_number, "1234567");
        Ui.click(add, R.id.btn_newNumber_send);
        assertEquals("号码输入有误", ShadowToast.getTextOfLatestToast());
        PopupWindow popup = Ui.popup();
        // A seven-digit number is refused before the group popup opens.
        assertTrue(popup == null || !popup.isShowing());

        // The founder's own phone is refused as already a member, and the add screen stays open.
        addPhone(add, founderPhone);
        assertEquals("已加入该团队", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());

        Ui.click(add, R.id.bt_newMembers_input);
        pickFirstGroup();
        LeadingInMemberActivity leadIn = Ui.next(add, LeadingInMemberActivity.class);
        Ui.type(leadIn, R.id.et_leading_in_phones, Loopback.newPhone() + "\n123");
        Ui.click(leadIn, R.id.bt_leading_in);
        // The import names the first bad line and stays open, even though the line before it is a
        // valid phone.
        assertEquals("手机号格式不正确：123", ShadowToast.getTextOfLatestToast());
        assertFalse(leadIn.isFinishing());
    }

    @Test
    public void sendAddsTheNumberAfterTheImportPopupWasClosedWithoutAPick() {
        String qian = register("钱七");
        founderWithTeam();
        AddMemberActivity add = addMemberScreen(addressBook(1));
        Ui.click(add, R.id.bt_newMembers_input);
        // The import popup is dismissed without picking a group, and a later send must still add
        // the number without going on to the import screen.
        Ui.popup().dismiss();
        Ui.idle();

        addPhone(add, qian);
        assertEquals("添加成员成功", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(add).getNextStartedActivity());
    }

    /** Registers a new phone with this name (and leaves it logged in); returns the phone. */
    private static String register(String name) {
        String phone = Loopback.newPhone();
        Ui.registerAndLogin(phone, "secret1", name);
        return phone;
    }

    /** A new user, 赵六, logged in, who founded the team 合唱团; returns the team id. */
    private String founderWithTeam() {
        return Ui.founder(founderPhone, "赵六", "合唱团");
    }

    /**
     * The team grid (opened once: a second one would take over the chat connection), its only tile
     * tapped: the address book, once it shows this many members.
     */
    private MailActivity addressBook(int members) {
        // Left null at the start and after each user switch or close-all, so a fresh grid is
        // opened then.
        if (main == null) {
            main = Ui.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        }
        return Ui.addressBook(main, members);
    }

    /** The members' names, as the group shows them. */
    private static List<String> names(ExpandableView group) {
        return Ui.shownTexts(group.getContentLayout(), R.id.expandable_list_item_view_text);
    }

    private static AddMemberActivity addMemberScreen(MailActivity mail) {
        Ui.click(mail, R.id.ll_add_member);
        AddMemberActivity add = Ui.next(mail, AddMemberActivity.class);
        // The add screen is ready once its popupWindow field exists and its teamName field is no
        // longer empty; both are read by reflection.
        Loopback.await(() -> ReflectionHelpers.getField(add, "popupWindow") != null
                && !"".equals(ReflectionHelpers.getField(add, "teamName")));
        return add;
    }

    /** Types the phone, taps add and picks the first group from the popup. */
    private static void addPhone(AddMemberActivity add, String phone) {
        // Clearing toasts first makes the wait below end on this add's own toast, not an earlier
        // one.
        ShadowToast.reset();
        Ui.type(add, R.id.et_addnumber_number, phone);
        Ui.click(add, R.id.btn_newNumber_send);
        pickFirstGroup();
        Loopback.await(() -> ShadowToast.getTextOfLatestToast() != null);
    }

    private static void pickFirstGroup() {
        // The group popup must already be showing before its row 0 is picked.
        assertTrue(Ui.popup().isShowing());
        ((ListView) Ui.popupView(R.id.lvDialog)).performItemClick(null, 0, 0);
        Ui.idle();
    }
}
