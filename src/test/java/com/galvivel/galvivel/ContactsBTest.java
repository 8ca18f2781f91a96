/*
 * Robolectric tests of the contacts tab on the main screen. Each test registers users through the
 * Ui and Loopback helpers, then adds contacts through the add form and through the phone-book
 * picker, and checks the list's rows, the sort bar, the swipe menus and the team rows. The static
 * phoneBook array is shared between a test and the PhoneBook provider: the test fills it before
 * registering the provider, and every query turns it into rows. The helpers read the list through
 * its adapter, skipping header views, and dispatch touch events by hand, idling the main looper
 * after each gesture.
 */
package com.galvivel.galvivel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.galvivel.galvivel.api.net.NetConstancts;
import com.galvivel.galvivel.bean.VContacts;
import com.galvivel.galvivel.bean.VTeam;
import com.galvivel.galvivel.c.a.h;
import com.galvivel.galvivel.view.module_contacks.AddContactsActivity;
import com.galvivel.galvivel.view.module_contacks.TeamListActivity;
import com.galvivel.galvivel.view.module_contacks.widget.SortBar;
import com.galvivel.galvivel.view.module_main.MainActivity;
import com.galvivel.galvivel.view.module_project.AddMemberFromContactActivity;
import com.galvivel.galvivel.view.module_startup.LoginActivity;
import com.galvivel.galvivel.view.module_startup.SelfLoginActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Generation B's contacts tab. */
@RunWith(RobolectricTestRunner.class)
public class ContactsBTest {

    @After
    public void tearDown() {
        Ui.closeAllAndLogOutOfChat();
    }

    /** The phone book's numbers (ContactsContract's phone rows): name and number, in pairs. */
    private static String[] phoneBook = {};

    @Test
    public void theContactsTabListsTeamsAndContactsByLetterAddsThemAndItsRowsAct() {
        // Chen registers first, so his number is a known account on the server before the phone
        // book offers it.
        String chenPhone = Loopback.newPhone();
        Ui.registerAndLogin(chenPhone, Ui.PASSWORD, "陈一");
        String myPhone = Loopback.newPhone();
        String teamId = Ui.founder(myPhone, "赵六", "合唱团");
        String wangPhone = Loopback.newPhone(), liPhone = Loopback.newPhone(), zhangPhone = Loopback.newPhone();
        // The phone-book entry stores Chen's number with a country prefix, a space and a dash
        // after the first three digits (13900001111 becomes "+86 139-00001111"). The picker row is
        // still expected to show the bare number.
        phoneBook = new String[]{"老陈", "+86 " + chenPhone.substring(0, 3) + "-" + chenPhone.substring(3)};
        // Registers PhoneBook as the contacts authority, so the picker's query reads the phoneBook
        // array at the moment it runs.
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        MainActivity main = Ui.mainB(myPhone);

        Ui.contactsList(main);
        Ui.click(main, R.id.btn_contacts_add_constacks);
        AddContactsActivity add = Ui.next(main, AddContactsActivity.class);
        // Seven digits are too few for a phone number, so this add is rejected before the three
        // valid ones.
        addContact(add, "王五", "1390000");
        Ui.awaitToast("请输入正确的手机号");
        addContact(add, "王五", wangPhone);
        Ui.awaitToast("添加成功");
        addContact(add, "李四", liPhone);
        Ui.awaitToast("添加成功");
        addContact(add, "张三", zhangPhone);
        Ui.awaitToast("添加成功");
        Ui.click(add, R.id.btn_contacts_add_from_address_book);
        AddMemberFromContactActivity picker = Ui.next(add, AddMemberFromContactActivity.class);
        ListView book = (ListView) picker.findViewById(R.id.lv_add_member_from_contacts);
        // Waits until the picker has loaded the one phone-book entry, since the list fills
        // asynchronously.
        Loopback.await(() -> book.getAdapter().getCount() == 1);
        assertEquals(chenPhone, Ui.text(book.getAdapter().getView(0, null, book), R.id.tv_item_check_phone));
        // Clicking the row ticks it, and the toolbar's commit action then returns the ticked rows.
        book.getAdapter().getView(0, null, book).performClick();
        ((android.support.v7.widget.Toolbar) picker.findViewById(R.id.custom_title)).getMenu()
                .performIdentifierAction(R.id.action_commit, 0);
        assertTrue(picker.isFinishing());
        // Hands the picker's result to the add screen, which adds Chen and shows the success
        // toast.
        Ui.deliverResult(picker, add);
        Ui.awaitToast("添加成功");
        Ui.closeAll();

        main = Ui.mainB(myPhone); // the next start shows the teams that the login stored
        ListView list = Ui.contactsList(main);
        // Teams come first under their own header, then letter rows, each followed by its
        // contacts. Chen shows under his registered name 陈一, not the phone-book name 老陈.
        Ui.awaitShown(Arrays.asList("团队", "合唱团", "C", "陈一", "L", "李四", "W", "王五", "Z", "张三"), () -> names(list));

        touchLetter(main, "W");
        // Touching W selects the W letter row, which name() reads as "W".
        assertEquals("W", name(list.getAdapter().getItem(list.getSelectedItemPosition())));

        // Button 0 of the swipe menu starts an SMS to 李四's number.
        swipeMenu(list, "李四", 0);
        Intent sms = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:" + liPhone, sms.getDataString());
        // Button 1 starts a call to 张三's number.
        swipeMenu(list, "张三", 1);
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + zhangPhone, call.getDataString());

        int choir = position(list, "合唱团");
        // Scrolls the team row into view first. getChildAt only indexes the visible children, so
        // the click uses the row's offset from the first visible position.
        list.setSelection(choir);
        Ui.idle();
        list.performItemClick(list.getChildAt(choir - list.getFirstVisiblePosition()), choir, choir);
        TeamListActivity team = Ui.next(main, TeamListActivity.class);
        // The team screen receives the team id and the logged-in user's phone as extras.
        assertEquals(teamId, team.getIntent().getStringExtra("TEAMID"));
        assertEquals(myPhone, team.getIntent().getStringExtra("PHONE"));
    }

    @Test
    public void theAddFormWantsANameAndTheServerRefusesOneselfAndAContactTwice() {
        String myPhone = Loopback.newPhone();
        Ui.registerAndLogin(myPhone, Ui.PASSWORD, "赵六");
        String wangPhone = Loopback.newPhone();
        // Here the phone book lists 王五 with his bare number, so picking him later finds him
        // already added.
        phoneBook = new String[]{"王五", wangPhone};
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        MainActivity main = Ui.mainB(myPhone);
        ListView list = Ui.contactsList(main);
        Ui.click(main, R.id.btn_contacts_add_constacks);
        AddContactsActivity add = Ui.next(main, AddContactsActivity.class);

        // An empty name is refused before the phone is checked, even though the phone is valid.
        addContact(add, "", wangPhone);
        Ui.awaitToast("请输入姓名");
        // The user's own number is refused.
        addContact(add, "我", myPhone);
        Ui.awaitToast("不能添加自己为联系人");
        addContact(add, "王五", wangPhone);
        Ui.awaitToast("添加成功");
        // The same phone under another name is refused as an existing contact.
        addContact(add, "老王", wangPhone);
        Ui.awaitToast("该联系人已存在");
        Ui.click(add, R.id.btn_contacts_add_from_address_book);
        AddMemberFromContactActivity picker = Ui.next(add, AddMemberFromContactActivity.class);
        ListView book = (ListView) picker.findViewById(R.id.lv_add_member_from_contacts);
        Loopback.await(() -> book.getAdapter().getCount() == 1);
        book.getAdapter().getView(0, null, book).performClick();
        ((android.support.v7.widget.Toolbar) picker.findViewById(R.id.custom_title)).getMenu()
                .performIdentifierAction(R.id.action_commit, 0);
        Ui.deliverResult(picker, add);
        // When every picked contact is already present, only this toast appears and nothing is
        // added.
        Ui.awaitToast("所选联系人都已在联系人中");
        Ui.settle();
        // After everything above, 王五 appears once under W.
        assertEquals(Arrays.asList("W", "王五"), names(list));
    }

    @Test
    public void aPasswordLoginShowsTheUsersContactsFromTheServer() {
        String phone = Loopback.newPhone();
        String userId = Ui.registerAndLogin(phone, Ui.PASSWORD, "韩七");
        // These two contacts are added directly on the server, not through the UI, so only the
        // login can bring them to the device.
        Ui.ask(NetConstancts.ADD_CONTACT, "USERID", userId, "NAME", "王五", "PHONE", Loopback.newPhone());
        Ui.ask(NetConstancts.ADD_CONTACT, "USERID", userId, "NAME", "李四", "PHONE", Loopback.newPhone());
        h.a(Ui.app()); // a fresh start, but for the contacts that the last user left on this device
        // This contact is not on the user's server list, and the expected rows after login leave
        // it out.
        VContacts left = new VContacts();
        left.setName("别人");
        left.setPhone(Loopback.newPhone());
        new com.galvivel.galvivel.a.a.a.a(Ui.app()).c(Arrays.asList(left));
        SelfLoginActivity self = AccountsBTest.selfLogin();
        AccountsBTest.logIn(self, phone, Ui.PASSWORD);
        ListView list = Ui.contactsList(Ui.next(self, MainActivity.class));
        Ui.awaitShown(Arrays.asList("L", "李四", "W", "王五"), () -> names(list));
    }

    @Test
    public void afterALogoutAndALoginAContactAddedShowsOnce() {
        String phone = Loopback.newPhone();
        Ui.registerAndLogin(phone, Ui.PASSWORD, "韩七");
        MainActivity main = Ui.mainB(phone);
        Ui.contactsList(main);
        // Logs out from the main screen and back in through the password login before adding a
        // contact.
        Ui.click(main, R.id.tv_log_out);
        LoginActivity login = Ui.next(main, LoginActivity.class);
        Ui.click(login, R.id.btn_user_login);
        SelfLoginActivity self = Ui.next(login, SelfLoginActivity.class);
        AccountsBTest.logIn(self, phone, Ui.PASSWORD);
        main = Ui.next(self, MainActivity.class);
        ListView list = Ui.contactsList(main);
        Ui.click(main, R.id.btn_contacts_add_constacks);
        addContact(Ui.next(main, AddContactsActivity.class), "王五", Loopback.newPhone());
        Ui.awaitToast("添加成功");
        Ui.settle();
        // A single W row with a single 王五 shows that the add after re-login is not listed twice.
        assertEquals(Arrays.asList("W", "王五"), names(list));
    }

    // ---- helpers

    /** The phone book as Android's contacts provider answers the picker's query. */
    public static final class PhoneBook extends Ui.QueryProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The cursor's columns are whatever projection the picker asks for. Each row is a
            // fixed seven values, so that projection must name exactly seven columns in the
            // matching order, or MatrixCursor.addRow throws.
            MatrixCursor cursor = new MatrixCursor(projection);
            // Steps through name and number pairs. An odd-length array would fail on the missing
            // number.
            for (int i = 0; i < phoneBook.length; i += 2) {
                // For the first pair i is 0, so the row is {0, name, number, name, 0, 0, "k0"}.
                // The next pair uses i = 2.
                cursor.addRow(new Object[]{i, phoneBook[i], phoneBook[i + 1], phoneBook[i], i, 0, "k" + i});
            }
            return cursor;
        }
    }

    private static void addContact(AddContactsActivity add, String name, String phone) {
        // Both fields are typed every time, including an empty name, so each call replaces the
        // previous input.
        Ui.type(add, R.id.et_contacts_name, name);
        Ui.type(add, R.id.et_contacts_phone, phone);
        Ui.click(add, R.id.btn_contacts_add);
    }

    private static String name(Object item) {
        // Any item that isn't a VTeam is cast to VContacts. The letter rows go through this branch
        // too, since the tests read "W" from them.
        return item instanceof VTeam ? ((VTeam) item).getTeamName() : ((VContacts) item).getName();
    }

    /** The names of the list's rows (teams, letters, contacts), the header aside. */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        // Starts after the header views, so index k of the result is adapter position k plus the
        // header count.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            names.add(name(list.getAdapter().getItem(i)));
        }
        return names;
    }

    private static int position(ListView list, String name) {
        // Adds the header count back to get an adapter position. A missing name gives the header
        // count minus one.
        return names(list).indexOf(name) + list.getHeaderViewsCount();
    }

    /** A finger on the sort bar at this letter. */
    private static void touchLetter(MainActivity main, String letter) {
        SortBar bar = (SortBar) main.findViewById(R.id.sb_constacks_sort);
        // The index is the letter's place among the 27 slots A to Z and #.
        int index = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#".indexOf(letter);
        // Targets the vertical centre of that slot. For W (index 22) on a 540 px bar, y = 540 ×
        // 22.5 / 27 = 450.
        float y = bar.getHeight() * (index + 0.5f) / 27;
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, y, 0));
        // The up event comes 50 ms later at the same point, and idling then lets the list apply
        // the selection.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, bar.getWidth() / 2f, y, 0));
        Ui.idle();
    }

    /** The row swiped to the left, then the menu's button (0 SMS, 1 call) tapped. */
    private static void swipeMenu(ListView list, String name, int button) {
        int position = position(list, name);
        // Scrolls the row into view and lays it out, so the row can be found among the visible
        // children.
        list.setSelection(position);
        Ui.idle();
        ViewGroup row = (ViewGroup) list.getChildAt(position - list.getFirstVisiblePosition());
        // The swipe starts 10 px inside the right edge, at the row's vertical middle.
        float y = row.getTop() + row.getHeight() / 2f, x = list.getWidth() - 10;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves of 40 px, 10 ms apart, drag the finger 400 px to the left. The up event lands
        // at that same point 150 ms after the down.
        for (int step = 1; step <= 10; step++) {
            list.dispatchTouchEvent(MotionEvent.obtain(now, now + step * 10, MotionEvent.ACTION_MOVE, x - step * 40, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 150, MotionEvent.ACTION_UP, x - 400, y, 0));
        Ui.idle();
        // The row's second child is the menu, and each of its children is one button.
        View menu = row.getChildAt(1);
        // A button whose left edge lies inside the list's width has been swiped into view.
        assertTrue(menu.getX() + ((ViewGroup) menu).getChildAt(button).getX() < list.getWidth()); // shown
        ((ViewGroup) menu).getChildAt(button).performClick();
        Ui.idle();
    }
}
