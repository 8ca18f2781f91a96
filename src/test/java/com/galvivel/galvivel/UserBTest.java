/*
 * These tests drive generation B's screens end to end under Robolectric, each with a freshly
 * registered and logged-in user. The user page and settings are both reached by tapping a row of
 * the main screen's drawer list. Editors opened from the page are filled and committed, and the
 * result goes back to the page only once the editor is finishing; the page's rows are then
 * compared as text. Settings tests first adjust the installed package's version or the external
 * storage state, then read snackbars, dialogs and the download notification. setUp mounts storage
 * and tearDown closes everything and logs out of chat, so each test starts alike.
 */
package com.galvivel.galvivel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;

import com.galvivel.galvivel.engine.login.LoginEngine;
import com.galvivel.galvivel.engine.login.LoginEvent;
import com.galvivel.galvivel.user_interface.VBaseApplication;
import com.galvivel.galvivel.view.module_main.MainActivity;
import com.galvivel.galvivel.view.module_select_image.SelectPictureActivity;
import com.galvivel.galvivel.view.module_user.SettingActivity;
import com.galvivel.galvivel.view.module_user.UserPageActivity;
import com.galvivel.galvivel.view.module_user.user_page.EditUserPageAddrActivity;
import com.galvivel.galvivel.view.module_user.user_page.EditUserPageBirActivity;
import com.galvivel.galvivel.view.module_user.user_page.EditUserPageEmailActivity;
import com.galvivel.galvivel.view.module_user.user_page.EditUserPageIntroActivity;
import com.galvivel.galvivel.view.module_user.user_page.EditUserPageNameActivity;
import com.galvivel.galvivel.view.module_user.user_page.EditUserPagePwdActivity;
import com.galvivel.galvivel.view.module_user.user_page.EditUserPageQQActivity;
import com.galvivel.galvivel.view.module_user.user_page.EditUserPageWeChatActivity;
import com.yalantis.ucrop.CropActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import de.greenrobot.event.EventBus;

/** Generation B's user page with its editors, and its settings. */
@RunWith(RobolectricTestRunner.class)
public class UserBTest {
    /**
     * JUnit makes a new instance for each test method, so each test registers under its own phone
     * number; the password test later logs in with the same field.
     */
    private final String phone = Loopback.newPhone();

    /** The device's external storage (the app's APK and picture folders) is there. */
    @org.junit.Before
    public void setUp() {
        // Runs before each test, so the MEDIA_REMOVED state that aDownloadThatCannotStartSaysSo
        // sets does not carry into the next test.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() {
        // Runs after each test, whether it passed or failed.
        Ui.closeAllAndLogOutOfChat();
    }

    /** A new user's generation B main screen. */
    private MainActivity main(String name) {
        // Registration and login must happen before mainB is asked for the phone's main screen.
        Ui.registerAndLogin(phone, Ui.PASSWORD, name);
        return Ui.mainB(phone);
    }

    /** The drawer's row at this position (0 个人资料, 2 用户设置), tapped. */
    private static void drawer(MainActivity main, int position) {
        ListView list = (ListView) main.findViewById(R.id.listView);
        // performItemClick needs a row view, so one is built fresh from the adapter with no view
        // to reuse; the position is also passed as the row id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        Ui.idle();
    }

    /** The user page from the drawer, once it shows the user's name. */
    private static UserPageActivity userPage(MainActivity main, String name) {
        drawer(main, 0);
        UserPageActivity page = Ui.next(main, UserPageActivity.class);
        // Waiting for the name means the user's data have loaded, so fields read afterwards are
        // not still showing their defaults.
        Ui.awaitShown(name, () -> Ui.text(page, R.id.tv_user_page_name));
        return page;
    }

    /** The page's rows, e.g. "邮箱\na@b.cn". */
    private static List<String> rows(UserPageActivity page) {
        // Ui.rows can only read the list once its adapter is set, and the page sets it only after
        // loading.
        Loopback.await(() -> ((ListView) page.findViewById(R.id.lv_user_page_attr)).getAdapter() != null);
        return Ui.rows(page);
    }

    /**
     * Row indexes follow the order of rows(): 0 password, 1 phone, 2 email, 3 address, 4 birthday,
     * 5 WeChat, 6 QQ.
     */
    private static void tapRow(UserPageActivity page, int row) {
        ListView list = (ListView) page.findViewById(R.id.lv_user_page_attr);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        Ui.idle();
    }

    /** The editor saves (its answer closes it) and the page gets its result. */
    private static void saved(Activity editor, UserPageActivity page) {
        // The result is handed over only after the editor is finishing, so the page gets the
        // result the editor set as it closed, not an earlier one.
        Loopback.await(editor::isFinishing);
        Ui.deliverResult(editor, page);
        Ui.idle();
    }

    /** Types the value into a one-field editor and taps 完成. */
    private static void edit(Activity editor, int field, int commit, String value, UserPageActivity page) {
        Ui.type(editor, field, value);
        Ui.click(editor, commit);
        saved(editor, page);
    }

    // ---- the user page

    @Test
    public void userPageEditorsSaveAndThePageShowsTheValues() {
        MainActivity main = main("周一");
        UserPageActivity page = userPage(main, "周一");
        // For a new user the remark and every row except password and phone read 未设置; the password
        // is masked even though the test knows it.
        assertEquals("未设置", Ui.text(page, R.id.tv_user_page_remark));
        assertEquals(Arrays.asList("密码\n********", "手机\n" + phone, "邮箱\n未设置", "地址\n未设置", "生日\n未设置",
                "微信\n未设置", "QQ\n未设置"), rows(page));

        Ui.click(page, R.id.tv_user_page_name);
        // Each edit waits for the save and the delivered result before the next tap, so only one
        // editor is open at a time.
        edit(Ui.next(page, EditUserPageNameActivity.class), R.id.et_user_page_name, R.id.tv_page_user_commit_name, "周一一", page);
        assertEquals("周一一", Ui.text(page, R.id.tv_user_page_name));
        Ui.click(page, R.id.tv_user_page_remark);
        edit(Ui.next(page, EditUserPageIntroActivity.class), R.id.et_user_page_remark, R.id.tv_page_user_commit_remark, "爱登山", page);
        assertEquals("爱登山", Ui.text(page, R.id.tv_user_page_remark));
        tapRow(page, 2);
        edit(Ui.next(page, EditUserPageEmailActivity.class), R.id.et_user_page_email, R.id.tv_page_user_commit_email, "zhou@mail.example", page);
        tapRow(page, 5);
        edit(Ui.next(page, EditUserPageWeChatActivity.class), R.id.et_user_page_wechat, R.id.tv_page_user_commit_wechat, "zhou_wx", page);
        tapRow(page, 6);
        edit(Ui.next(page, EditUserPageQQActivity.class), R.id.et_user_page_qq, R.id.tv_page_user_commit_qq, "12345678", page);

        // the address: the map page's location picker goes back to its address with the place
        tapRow(page, 3);
        EditUserPageAddrActivity addr = Ui.next(page, EditUserPageAddrActivity.class);
        WebView web = (WebView) addr.findViewById(R.id.webview);
        // Passing the picker's back.html URL to the page's WebViewClient plays the picker's last
        // step; the expected row below shows addr followed directly by name, with latng and city
        // left out.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "http://3gimg.qq.com/lightmap/components/locationPicker2/back.html?name=国贸大厦&latng=39.9,116.4&addr=北京市朝阳区建国门外大街1号&city=北京");
        saved(addr, page);

        // the birthday: the 15th of the month the picker shows
        tapRow(page, 4);
        EditUserPageBirActivity bir = Ui.next(page, EditUserPageBirActivity.class);
        // The picker opens on the current month, so tapping the cell whose text is "15" picks the
        // 15th of this month.
        Ui.find(bir.findViewById(R.id.dp_user_page), "15").performClick();
        saved(bir, page);
        Calendar now = Calendar.getInstance();
        // Calendar.MONTH counts from 0 and the text is not zero-padded, so for June this gives
        // year-6-15.
        String birthday = now.get(Calendar.YEAR) + "-" + (now.get(Calendar.MONTH) + 1) + "-15";

        List<String> expected = Arrays.asList("密码\n********", "手机\n" + phone, "邮箱\nzhou@mail.example",
                "地址\n北京市朝阳区建国门外大街1号国贸大厦", "生日\n" + birthday, "微信\nzhou_wx", "QQ\n12345678");
        assertEquals(expected, rows(page));

        // what the server keeps: the page opened again
        page.finish();
        // Reopening from the drawer loads the page again; awaiting the new name confirms the
        // reload saw the name change before the rows are compared.
        UserPageActivity again = userPage(main, "周一一");
        assertEquals("爱登山", Ui.text(again, R.id.tv_user_page_remark));
        assertEquals(expected, rows(again));
    }

    @Test
    public void aPickedPlaceWithAnAmpersandInItsNameSavesItsWholeAddress() throws java.io.UnsupportedEncodingException {
        UserPageActivity page = userPage(main("孔八"), "孔八");
        tapRow(page, 3);
        EditUserPageAddrActivity addr = Ui.next(page, EditUserPageAddrActivity.class);
        WebView web = (WebView) addr.findViewById(R.id.webview);
        // the picker's back page gets its values URL-encoded
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "http://3gimg.qq.com/lightmap/components/locationPicker2/back.html?name="
                        + java.net.URLEncoder.encode("H&M大厦", "UTF-8") + "&latng=39.9,116.4&addr="
                        + java.net.URLEncoder.encode("北京市西单北大街1号", "UTF-8") + "&city="
                        + java.net.URLEncoder.encode("北京", "UTF-8"));
        saved(addr, page);
        assertEquals("地址\n北京市西单北大街1号H&M大厦", rows(page).get(3));
    }

    /** Whether the login engine lets this phone in with this password. */
    private static boolean logsIn(String loginPhone, String password) {
        // No remembered user is kept, so the engine performs a real login against the server each
        // time.
        Ui.forgetLoggedInUser();
        // The event listener is opened before login so the Login event cannot be missed, and it is
        // closed in finally even when next throws.
        Loopback.Events events = new Loopback.Events();
        try {
            new LoginEngine(Ui.app(), EventBus.getDefault()).login(loginPhone, password);
            return events.next(LoginEvent.Login.class).isSuccess();
        } finally {
            events.close();
        }
    }

    @Test
    public void passwordEditorRefusesAWrongOldPasswordAndTheNewOneLogsIn() {
        UserPageActivity page = userPage(main("吴二"), "吴二");
        tapRow(page, 0);
        EditUserPagePwdActivity pwd = Ui.next(page, EditUserPagePwdActivity.class);
        // A wrong old password must give a toast and leave the editor open, so the same editor is
        // retried below with only the old password retyped.
        Ui.type(pwd, R.id.etv_user_page_old_pwd, "wrong99");
        Ui.type(pwd, R.id.etv_user_page_new_pwd, "better2");
        Ui.click(pwd, R.id.tv_page_user_commit_pwd);
        Ui.awaitToast("原密码错误");
        assertFalse(pwd.isFinishing());

        Ui.type(pwd, R.id.etv_user_page_old_pwd, Ui.PASSWORD);
        Ui.click(pwd, R.id.tv_page_user_commit_pwd);
        Ui.awaitToast("密码修改成功");
        saved(pwd, page);
        assertEquals("密码\n********", rows(page).get(0));
        // After the change the old password must fail and the new one succeed.
        assertFalse(logsIn(phone, Ui.PASSWORD));
        assertTrue(logsIn(phone, "better2"));
    }

    @Test
    public void aNewAvatarGoesThroughTheCameraTheCropAndQiniuAndShows() throws IOException {
        UserPageActivity page = userPage(main("郑三"), "郑三");
        // The icon name from before the upload is kept so the test can wait until it changes.
        String before = VBaseApplication.getIconName();
        Ui.click(page, R.id.iv_user_head);
        String cropped = Ui.pickAndCropB(page);

        Ui.awaitToast("上传成功");
        Loopback.await(() -> !before.equals(VBaseApplication.getIconName()));
        // The new name must be digits, then "U", then the user id, e.g. "123U45" for user id 45;
        // the bytes served under it must equal the cropped file's bytes.
        assertTrue(VBaseApplication.getIconName(), VBaseApplication.getIconName().matches("\\d+U" + VBaseApplication.getUserId_2()));
        assertArrayEquals(Ui.bytes(cropped), Ui.served(VBaseApplication.getIconName()));
    }

    // ---- settings

    /** Settings from the drawer (用户设置). */
    private SettingActivity settings(String name) {
        MainActivity main = main(name);
        drawer(main, 2);
        return Ui.next(main, SettingActivity.class);
    }

    @Test
    public void settingsShowTheVersionClearTheCacheAndFindNoNewerVersion() throws IOException {
        // the installed app is already the newest version the server offers (1.1, code 2)
        PackageInfo installed = shadowOf(Ui.app().getPackageManager()).getInternalMutablePackageInfo(Ui.app().getPackageName());
        installed.versionName = "1.1";
        installed.setLongVersionCode(2);
        // One byte in the image cache's folder gives the clear-cache row a file it must delete.
        File cached = new File(new File(Ui.app().getCacheDir(), "image_manager_disk_cache"), "picture.0");
        cached.getParentFile().mkdirs();
        java.nio.file.Files.write(cached.toPath(), new byte[]{1});

        SettingActivity settings = settings("冯四");
        assertEquals("1.1", Ui.text(settings, R.id.tv_sidebar_update_version));
        Ui.click(settings, R.id.ll_clear_cache);
        Ui.awaitSnackbar(settings, "清除成功");
        Loopback.await(() -> !cached.exists());

        Ui.click(settings, R.id.ll_update_version);
        Ui.awaitSnackbar(settings, "无更新版本");
    }

    @Test
    public void afterNoNewerVersionTheUpdateRowChecksAgain() {
        PackageInfo installed = shadowOf(Ui.app().getPackageManager()).getInternalMutablePackageInfo(Ui.app().getPackageName());
        installed.versionName = "1.1";
        installed.setLongVersionCode(2);
        SettingActivity settings = settings("卫七");
        Ui.click(settings, R.id.ll_update_version);
        Ui.awaitSnackbar(settings, "无更新版本");
        // After the no-update answer the row must be clickable again, so a second tap checks
        // again.
        assertTrue(settings.findViewById(R.id.ll_update_version).isClickable());
    }

    /** The percentage that the download's notification shows, or null when there is none. */
    private static String notifiedPercent() {
        // There is nothing to read when the app has posted no notification.
        Notification notification = Ui.notification();
        if (notification == null) {
            return null;
        }
        // contentView holds RemoteViews, so it is inflated into a real view under a FrameLayout to
        // read its percent text.
        View shown = notification.contentView.apply(Ui.app(), new FrameLayout(Ui.app()));
        return Ui.text(shown, R.id.notificationPercent);
    }

    @Test
    public void updateCheckDownloadsTheNewerApkIntoTheApkFolderWithTheNotificationsProgress() {
        SettingActivity settings = settings("陈五");
        // No version is set here, so the package reports 1.0 and the server's 1.1 is newer, which
        // brings up the update dialog.
        assertEquals("1.0", Ui.text(settings, R.id.tv_sidebar_update_version));
        Ui.click(settings, R.id.ll_update_version);
        Loopback.await(() -> ShadowDialog.getLatestDialog() != null);
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("版本号：1.1\n更新内容：项目和任务的提醒；发现页的新内容；修正了若干问题",
                Ui.text(dialog.getWindow().getDecorView(), android.R.id.message));
        // The file the download is expected to write: Galvivel.apk in the app's APK folder.
        File apk = new File(com.galvivel.galvivel.view.base.VBaseApplication.getInstance().getApkdir(), "Galvivel.apk");
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();

        // the download's steps, one at a time: what the notification and the APK folder show
        List<String> percents = new java.util.ArrayList<>();
        // A one-element array, because the lambda-free loop still updates it across iterations; it
        // stays true once the file has been seen even if it is deleted later.
        boolean[] arrived = {false};
        // The loop gives up after ten seconds of wall time.
        long end = System.currentTimeMillis() + 10000;
        // The loop ends when "下载失败" appears anywhere in the settings window.
        while (Ui.find(settings.getWindow().getDecorView(), "下载失败") == null) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            arrived[0] |= apk.exists();
            String percent = notifiedPercent();
            // Each percent is kept once, in the order it first appears.
            if (percent != null && !percents.contains(percent)) {
                percents.add(percent);
            }
            // Running the main looper one task at a time, instead of idling it fully, lets every
            // notification update be read; when nothing is queued, a 5 ms sleep gives the download
            // time to post more.
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
        // The first percent seen must be 0% and the last 100%, whatever steps came between.
        assertEquals("0%", percents.get(0));
        assertEquals("100%", percents.get(percents.size() - 1));
        assertTrue(arrived[0]);
        // the stand-in APK is not signed as the app is: the app deletes it instead of installing it
        assertFalse(apk.exists());
        assertNull(shadowOf(settings).getNextStartedActivity());
        assertNull(Ui.notification());
    }

    @Test
    public void aDownloadThatCannotStartSaysSo() {
        SettingActivity settings = settings("褚六");
        // no external storage: no APK folder to download into
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_REMOVED);
        Ui.click(settings, R.id.ll_update_version);
        Loopback.await(() -> ShadowDialog.getLatestDialog() != null);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.awaitSnackbar(settings, "下载失败");
        // After the failure the update row must be clickable again, so the user can retry.
        assertTrue(settings.findViewById(R.id.ll_update_version).isClickable());
    }
}
