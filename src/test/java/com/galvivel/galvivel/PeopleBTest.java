/*
 * Exercises generation B's person page, discussion picker, QR scanning and business-card reading
 * under Robolectric against the loopback server. Users and teams are made through Ui helpers and
 * Loopback.newPhone. Screens are opened directly with intents or from the main toolbar menu, and
 * Ui.next takes each started screen. The camera is simulated: photograph waits for the
 * image-capture intent and returns a bitmap that photoOf draws as a QR code of the given text.
 * scan chains the menu tap, the photograph and the hand-back of the scanner's result to the main
 * screen, and the tests read the routing from what main starts next.
 */
package com.galvivel.galvivel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.galvivel.galvivel.api.net.NetConstancts;
import com.galvivel.galvivel.user_interface.VBaseApplication;
import com.galvivel.galvivel.user_interface.module.sidebar.ui.conversation.ConversationActivity;
import com.galvivel.galvivel.view.module_contacks.AddTeamActivity;
import com.galvivel.galvivel.view.module_contacks.ContactsMessageActivity;
import com.galvivel.galvivel.view.module_main.MainActivity;
import com.galvivel.galvivel.view.module_menu.AddContactFormVCardActivity;
import com.galvivel.galvivel.view.module_menu.ContactDiscussionActivity;
import com.galvivel.galvivel.view.module_menu.VCardIdentifyActivity;
import com.galvivel.galvivel.view.module_menu.zxing.android.CaptureActivity;
import com.galvivel.galvivel.view.module_project.ShowWebActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;


/** The person page, and the toolbar's discussion, scanning and card reading. */
@RunWith(RobolectricTestRunner.class)
public class PeopleBTest {

    /**
     * Every test ends with its screens closed and logged out of chat. The discussion test
     * disconnects its own relay client in a finally block instead.
     */
    @After
    public void tearDown() {
        Ui.closeAllAndLogOutOfChat();
    }

    @Test
    public void aTeamMatesPageAddsHimAsContactWhosePageOpensAPrivateChatWithHim() {
        String friendPhone = Loopback.newPhone();
        String friendId = Ui.registerAndLogin(friendPhone, Ui.PASSWORD, "李四");
        String founderPhone = Loopback.newPhone();
        String teamId = Ui.founder(founderPhone, "张三", "篮球队");
        Ui.addRegisteredMembers(teamId, friendPhone);
        Ui.mainB(founderPhone);

        // The page gets MYPERMISSION 2 and the team id. The add-contact button is awaited visible
        // before the name is read, so the page's data has loaded.
        ContactsMessageActivity mate = Ui.open(new Intent(Ui.app(), ContactsMessageActivity.class)
                .putExtra("PHONE", friendPhone).putExtra("TEAMID", teamId).putExtra("MYPERMISSION", 2));
        Ui.awaitShown(View.VISIBLE, () -> mate.findViewById(R.id.btn_contacts_add_contacts).getVisibility());
        assertEquals("李四", Ui.text(mate, R.id.et_contacts_username));
        Ui.click(mate, R.id.btn_contacts_add_contacts);
        // A successful add must hide the button, so the page offers no second add.
        Ui.awaitToast("添加成功");
        assertEquals(View.GONE, mate.findViewById(R.id.btn_contacts_add_contacts).getVisibility());

        // The same phone opened without a team id is the contact page. Its send button must open a
        // chat whose targetId is the friend's id and whose title is his name.
        ContactsMessageActivity contact = person(friendPhone);
        Ui.awaitShown(View.VISIBLE, () -> contact.findViewById(R.id.btn_contacts_send_message).getVisibility());
        assertEquals("李四", Ui.text(contact, R.id.et_contacts_username));
        Ui.click(contact, R.id.btn_contacts_send_message);
        ConversationActivity chat = Ui.next(contact, ConversationActivity.class);
        assertEquals(friendId, chat.getIntent().getData().getQueryParameter("targetId"));
        assertEquals("李四", chat.getIntent().getData().getQueryParameter("title"));
    }

    @Test
    public void aDiscussionOfTickedContactsOpensAndItsMessageReachesThem() {
        String friendPhone = Loopback.newPhone();
        String friendId = Ui.registerAndLogin(friendPhone, Ui.PASSWORD, "王五");
        String phone = user("赵六");
        MainActivity main = Ui.mainB(phone);
        Loopback.await(() -> Ui.chatSession() != null);
        // The contact is added directly on the server once the chat connection exists, so the
        // picker below lists exactly that one contact.
        assertEquals("1", Ui.ask(NetConstancts.ADD_CONTACT, "USERID", VBaseApplication.getUserId_2(), "NAME", "王五",
                "PHONE", friendPhone, "TAG", "1").optString("SUCCESS"));
        // The relay client is disconnected in finally, so a failed assertion does not leave it
        // connected.
        String friend = Ui.connectRelayClient(friendId);
        try {
            menu(main, R.id.action_discuss);
            ContactDiscussionActivity pick = Ui.next(main, ContactDiscussionActivity.class);
            ListView list = (ListView) pick.findViewById(R.id.lv_add_member_from_contacts);
            Loopback.await(() -> list.getAdapter().getCount() == 1);
            // Clicking the row view built by the adapter ticks the contact. The commit item then
            // shows a dialog whose text field names the discussion.
            list.getAdapter().getView(0, null, list).performClick();
            toolbar(pick).getMenu().performIdentifierAction(R.id.action_commit, 0);
            // The dialog is cast to the support AlertDialog to reach its positive button.
            android.app.Dialog dialog = ShadowDialog.getLatestDialog();
            ((EditText) Ui.find(dialog.getWindow().getDecorView(), EditText.class)).setText("周末爬山");
            ((android.support.v7.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Ui.idle();

            // The discussion chat's title must be the name typed into the dialog, and a message
            // sent there must reach the friend's relay client under content.content.
            ConversationActivity chat = Ui.next(pick, ConversationActivity.class);
            assertEquals("周末爬山", chat.getIntent().getData().getQueryParameter("title"));
            Ui.send(chat, "周六见");
            assertEquals("周六见", Ui.relayClientReceives(friend).optJSONObject("content").optString("content"));
        } finally {
            Ui.disconnectRelayClient(friend);
        }
    }

    @Test
    public void scanningRoutesAUsersCodeToHisPageATeamsCodeToJoiningAndOtherTextToTheWeb() throws Exception {
        String founderPhone = Loopback.newPhone();
        String teamId = Ui.founder(founderPhone, "孙七", "读书会");
        String founderId = VBaseApplication.getUserId_2();
        String phone = user("周八");
        MainActivity main = Ui.mainB(phone);

        // The user's QR code comes from the server and must route to the person page carrying the
        // founder's phone.
        Activity page = scan(main, Ui.ask(NetConstancts.USER_QR_CODE, "USERID", founderId).optString("QRCODE"));
        ContactsMessageActivity person = Ui.next(main, ContactsMessageActivity.class);
        assertEquals(founderPhone, person.getIntent().getStringExtra("PHONE"));
        Ui.awaitShown("孙七", () -> Ui.text(person, R.id.et_contacts_username));

        // A team's code must open the join screen showing the team. Joining shows a toast and
        // finishes that screen.
        scan(main, Ui.ask(NetConstancts.TEAM_QR_CODE, "TEAMID", teamId).optString("QRCODE"));
        AddTeamActivity join = Ui.next(main, AddTeamActivity.class);
        assertEquals("读书会", Ui.text(join, R.id.tv_team_main_name));
        Ui.click(join, R.id.tv_add_team_commit);
        Ui.awaitToast("加入成功");
        assertTrue(join.isFinishing());

        // Text that is neither a user's nor a team's code opens the web screen with the text
        // unchanged as SHOWURI.
        scan(main, "www.example.org/notice");
        ShowWebActivity web = Ui.next(main, ShowWebActivity.class);
        assertEquals("www.example.org/notice", web.getIntent().getStringExtra("SHOWURI"));
    }

    @Test
    public void scanningAWebAddressThatEndsInAQuestionMarkOpensItOnTheWeb() throws Exception {
        MainActivity main = Ui.mainB(user("郑九"));
        scan(main, "www.example.org/search?");
        ShowWebActivity web = Ui.next(main, ShowWebActivity.class);
        assertEquals("www.example.org/search?", web.getIntent().getStringExtra("SHOWURI"));
    }

    @Test
    public void aDissolvedTeamsCodeGetsItsMessageAndAPictureWithoutCodeReturnsNothing() throws Exception {
        // The team's code is fetched before the team is deleted, so scanning it afterwards asks
        // about a team that no longer exists.
        String teamId = Ui.founder(Loopback.newPhone(), "吴九", "棋社");
        String code = Ui.ask(NetConstancts.TEAM_QR_CODE, "TEAMID", teamId).optString("QRCODE");
        assertEquals("1", Ui.ask(NetConstancts.DEL_TEAM, "TEAMID", teamId).optString("SUCCESS"));
        MainActivity main = Ui.mainB(user("郑十"));

        scan(main, code);
        Ui.awaitToast("获取团队信息失败");

        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        menu(main, R.id.action_scan);
        CaptureActivity capture = Ui.next(main, CaptureActivity.class);
        // Unlike photograph, the first started intent is used directly as the camera request, and
        // a blank 300 by 300 bitmap holding no code is returned.
        Intent camera = shadowOf(capture).getNextStartedActivity();
        shadowOf(capture).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)));
        Ui.awaitToast("没有识别到二维码");
        // With no code read, the scanner must cancel, and once that result is delivered the main
        // screen must start nothing.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(capture).getResultCode());
        Ui.deliverResult(capture, main);
        Ui.idle();
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void cardReadingAsksForTheCameraThenACardsCodeFillsTheFormAndTheContactIsAdded() throws Exception {
        MainActivity main = Ui.mainB(user("钱一"));
        String cardPhone = Loopback.newPhone();
        menu(main, R.id.action_id_card);
        VCardIdentifyActivity reader = Ui.next(main, VCardIdentifyActivity.class);
        // The reader asks for the camera when it opens. The grant is made and then passed to
        // onRequestPermissionsResult by hand.
        ShadowActivity.PermissionsRequest asked = shadowOf(reader).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        reader.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // A vCard with name, phone, email, address and note. Each value must land in its form
        // field, the address coming from the third ADR component.
        photograph(reader, "BEGIN:VCARD\nVERSION:3.0\nN:陈;二\nFN:陈二\nTEL:" + cardPhone
                + "\nEMAIL:chen@example.org\nADR:;;人民路1号;;;;\nNOTE:老同学\nEND:VCARD");
        AddContactFormVCardActivity form = Ui.next(reader, AddContactFormVCardActivity.class);
        assertEquals("陈二", Ui.text(form, R.id.et_add_constact_name));
        assertEquals(cardPhone, Ui.text(form, R.id.et_add_constact_phone));
        assertEquals("chen@example.org", Ui.text(form, R.id.et_add_constact_email));
        assertEquals("人民路1号", Ui.text(form, R.id.et_add_constact_addr));
        assertEquals("老同学", Ui.text(form, R.id.et_add_constact_intro));
        // The commit finishes the form. Delivering its result back to the reader must make the
        // reader finish too.
        Ui.click(form, R.id.btn_add_contact_commit);
        Loopback.await(form::isFinishing);
        Ui.deliverResult(form, reader);
        assertTrue(reader.isFinishing());

        // The contact saved from the card must be found by its phone and must show the card's name
        // and note.
        ContactsMessageActivity page = person(cardPhone);
        Ui.awaitShown("陈二", () -> Ui.text(page, R.id.et_contacts_username));
        assertEquals("老同学", Ui.text(page, R.id.et_contacts_introduction));
    }

    // ---- helpers

    /** A registered user (password Ui.PASSWORD); returns his phone. */
    private static String user(String name) {
        String phone = Loopback.newPhone();
        Ui.registerAndLogin(phone, Ui.PASSWORD, name);
        return phone;
    }

    /** The person page of this phone, opened as the contacts tab and the search open it. */
    private static ContactsMessageActivity person(String phone) {
        // Unlike the member page in MainBTest, no TEAMID extra is passed.
        return Ui.open(new Intent(Ui.app(), ContactsMessageActivity.class).putExtra("PHONE", phone));
    }

    private static Toolbar toolbar(Activity screen) {
        // The toolbar is found by type in the decor view, so it works on any screen whatever its
        // toolbar's id.
        return (Toolbar) Ui.find(screen.getWindow().getDecorView(), Toolbar.class);
    }

    /** The main screen's toolbar menu item tapped. */
    private static void menu(MainActivity main, int item) {
        // Fails unless an item with this id exists and is handled. The idle lets the resulting
        // start be recorded before the caller's Ui.next.
        assertTrue(toolbar(main).getMenu().performIdentifierAction(item, 0));
        Ui.idle();
    }

    /**
     * A picture of a QR code of this text, as the camera app hands it over ("data"): of the code at
     * each error correction level, the first that the scanner reads (zxing misses a few drawn codes,
     * e.g. of about one share link in fifty, as the server's port and the ids fall).
     */
    private static Intent photoOf(String text) throws WriterException {
        for (ErrorCorrectionLevel level : ErrorCorrectionLevel.values()) {
            java.util.Map<EncodeHintType, Object> hints = new java.util.EnumMap<>(EncodeHintType.class);
            // UTF-8 is set so that non-ASCII text, such as the card's fields, is encoded as bytes
            // the decoder reads back as the same text.
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            hints.put(EncodeHintType.ERROR_CORRECTION, level);
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300, hints);
            Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
            // The matrix is copied into a row-major array, black where a module is set. For
            // example, x 5 and y 2 land at index 2*300+5 = 605.
            int[] pixels = new int[300 * 300];
            for (int y = 0; y < 300; y++) {
                for (int x = 0; x < 300; x++) {
                    pixels[y * 300 + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            bitmap.setPixels(pixels, 0, 300, 0, 0, 300, 300);
            // The picture is decoded with the scanner's own routine before it is handed over, and
            // only a readable picture is returned.
            if (CaptureActivity.decode(bitmap) != null) {
                return new Intent().putExtra("data", bitmap);
            }
        }
        throw new AssertionError("no code of " + text + " that the scanner reads");
    }

    /** The camera app returns this picture to the screen that asked for it. */
    private static void photograph(Activity screen, String text) throws WriterException {
        // Earlier started intents are skipped until one carries the image-capture action. If the
        // queue runs out first, capture is null and getAction throws.
        Loopback.await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent capture = shadowOf(screen).getNextStartedActivity();
        while (!android.provider.MediaStore.ACTION_IMAGE_CAPTURE.equals(capture.getAction())) {
            capture = shadowOf(screen).getNextStartedActivity(); // what the main screen started before
        }
        // The picture comes back as if from the camera app, under data, and the idle lets the
        // screen handle it.
        shadowOf(screen).receiveResult(capture, Activity.RESULT_OK, photoOf(text));
        Ui.idle();
    }

    /** The toolbar's scan, the camera photographs a QR code of this text, and the scanner's result reaches the main screen. */
    private static Activity scan(MainActivity main, String text) throws WriterException {
        // The permission is granted before each tap of the scan item, so CaptureActivity can open
        // without a prompt.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        menu(main, R.id.action_scan);
        CaptureActivity capture = Ui.next(main, CaptureActivity.class);
        photograph(capture, text);
        // The scanner must finish after reading. Its result is then delivered by hand to the main
        // screen, which routes it to the next screen.
        assertTrue(capture.isFinishing());
        Ui.deliverResult(capture, main);
        Ui.idle();
        return capture;
    }
}
