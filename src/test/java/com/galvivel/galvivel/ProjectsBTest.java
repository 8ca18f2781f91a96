/*
 * End-to-end Robolectric tests of the generation-B project screens. They cover creating a project
 * with members, showing, editing, joining by QR code and leaving it, editing and removing a
 * member, the forms' validation, and the order of the projects tab. Each test registers fresh
 * phone numbers, drives activities through the Ui helpers, and polls with Loopback.await until
 * server round trips show up in the views. The private helpers chain the shared navigation:
 * project and moonProject build a project and open its details, and openMember and tapAttribute
 * reach a member's profile rows. save, edit and pickAddress hand an editor's result back to the
 * screen that started it.
 */
package com.galvivel.galvivel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.support.v7.widget.Toolbar;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galvivel.galvivel.view.module_main.MainActivity;
import com.galvivel.galvivel.view.module_menu.AddMemberActivity;
import com.galvivel.galvivel.view.module_menu.CreateProjectActivity;
import com.galvivel.galvivel.view.module_menu.zxing.android.CaptureActivity;
import com.galvivel.galvivel.view.module_project.CreateTaskActivity;
import com.galvivel.galvivel.view.module_project.EditProjectMetaActivity;
import com.galvivel.galvivel.view.module_project.ProjectDetailsActivity;
import com.galvivel.galvivel.view.module_project.ProjectMainActivity;
import com.galvivel.galvivel.view.module_project.ProjectMemberProfileActivity;
import com.galvivel.galvivel.view.module_project.edit_project_member.EditProjectMemberAddrActivity;
import com.galvivel.galvivel.view.module_project.edit_project_member.EditProjectMemberEmailActivity;
import com.galvivel.galvivel.view.module_project.edit_project_member.EditProjectMemberIntroActivity;
import com.galvivel.galvivel.view.module_project.edit_project_member.EditProjectMemberNameActivity;
import com.galvivel.galvivel.view.module_project.edit_project_member.EditProjectMemberQQActivity;
import com.galvivel.galvivel.view.module_project.edit_project_member.EditProjectMemberWeChatActivity;
import com.galvivel.galvivel.view.module_project.edit_project_member.EdittProjectMemberBirActivity;
import com.galvivel.galvivel.view.module_project.ShowQRCodeActivity;

import com.galvivel.galvivel.api.net.NetConstancts;
import com.galvivel.galvivel.bean.VProject;
import com.galvivel.galvivel.engine.config.QiNiuConfig;
import com.galvivel.galvivel.presenter.b.a.UploadEvents;

import io.rong.eventbus.EventBus;

import org.json.JSONObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.function.BooleanSupplier;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Generation B's projects and a project's member. */
@RunWith(RobolectricTestRunner.class)
public class ProjectsBTest {

    /**
     * Runs after every test, pass or fail, so the next test starts with no open activities and no
     * logged-in chat session.
     */
    @After
    public void tearDown() {
        Ui.closeAllAndLogOutOfChat();
    }

    @Test
    public void aProjectIsCreatedShownEditedJoinedAndLeft() throws IOException {
        // Fresh numbers per run keep the registrations below from colliding with accounts left by
        // earlier tests.
        String memberPhone = Loopback.newPhone(), otherPhone = Loopback.newPhone(), founderPhone = Loopback.newPhone();
        Ui.registerAndLogin(memberPhone, Ui.PASSWORD, "钱七");
        Ui.registerAndLogin(otherPhone, Ui.PASSWORD, "孙一");
        // The founder registers last and is the one whose main screen is opened; the other two
        // only need to exist as accounts so they can be added by phone.
        Ui.registerAndLogin(founderPhone, Ui.PASSWORD, "赵六");
        MainActivity main = Ui.mainB(founderPhone);
        Ui.toolbarItem(main, R.id.action_create_project);
        CreateProjectActivity create = Ui.next(main, CreateProjectActivity.class);
        Ui.toolbarItem(create, R.id.action_commit);
        // Committing before a name is typed must be refused with a toast and must not finish the
        // screen.
        Ui.awaitToast("项目名称不能为空");
        Ui.type(create, R.id.et_menu_project_name, "月球计划");
        Ui.click(create, R.id.ll_menu_create_project_members);
        AddMemberActivity add = Ui.next(create, AddMemberActivity.class);
        // Row 0 exists already; row 1 is added through the list footer inside member().
        member(add, 0, "钱七", memberPhone);
        member(add, 1, "孙一", otherPhone);
        Ui.toolbarItem(add, R.id.action_commit);
        // The member list only reaches the create screen through this result, and the count label
        // "2人" reflects the two rows just filled.
        Ui.deliverResult(add, create);
        assertEquals("2人", Ui.text(create, R.id.tv_member_count));
        Ui.toolbarItem(create, R.id.action_commit);
        Ui.awaitToast("创建项目成功");
        assertTrue(create.isFinishing());

        Ui.comeBack(main);
        ListView projects = projectsTab(main);
        // The list loads asynchronously, so the test waits for both an adapter and exactly the one
        // new project row before clicking it.
        Loopback.await(() -> projects.getAdapter() != null && projects.getChildCount() == 1);
        projects.performItemClick(projects.getChildAt(0), 0, 0);
        ProjectDetailsActivity details = Ui.next(main, ProjectDetailsActivity.class);
        GridView members = membersGrid(details);
        // Four tiles: the founder first, the two added members in entry order, then the add tile
        // last.
        Loopback.await(() -> members.getAdapter() != null && members.getChildCount() == 4);
        assertEquals(Arrays.asList("赵六", "钱七", "孙一", "添加"), Ui.shownTexts(members, R.id.tv_item_member_name));
        assertEquals(1, ((ListView) details.findViewById(R.id.lv_project_detail)).getCount()); // the header: no task yet
        String joinerPhone = Loopback.newPhone();
        members.getChildAt(3).performClick();
        // The last tile (index 3) is the add tile, which opens the same AddMemberActivity used at
        // creation.
        AddMemberActivity more = Ui.next(details, AddMemberActivity.class);
        member(more, 0, "周三", joinerPhone);
        Ui.toolbarItem(more, R.id.action_commit);
        Ui.deliverResult(more, details);
        // The new member is inserted before the add tile, so the grid grows to five and 周三 lands
        // at index 3.
        Loopback.await(() -> members.getChildCount() == 5);
        assertEquals("周三", Ui.text(members.getChildAt(3), R.id.tv_item_member_name));

        Ui.toolbarItem(details, R.id.action_create_task);
        ProjectMainActivity home = Ui.next(details, ProjectMainActivity.class);
        // The project page fills its fields after a load, so the name is awaited; an unset
        // introduction shows "未设置".
        Ui.awaitShown("月球计划", () -> Ui.text(home, R.id.tv_project_main_name));
        assertEquals("未设置", Ui.text(home, R.id.tv_project_main_introduce));
        Ui.click(home, R.id.tv_project_main_name);
        edit(home, "火星计划");
        Ui.click(home, R.id.tv_project_main_introduce);
        edit(home, "先去火星");
        Ui.click(home, R.id.iv_project_main_head);
        // Registering before the pick matters: the SaveResult that follows the finished upload
        // could otherwise be posted before anyone listens.
        Registered registered = new Registered();
        String cropped = Ui.pickAndCropB(home);
        Loopback.await(() -> registered.result != null);
        // Unregistered right after the wait so this listener does not see events from later steps
        // or tests.
        EventBus.getDefault().unregister(registered);
        assertTrue(registered.result.isSuccess());
        Ui.click(home, R.id.iv_project_main_code);
        ShowQRCodeActivity qr = Ui.next(home, ShowQRCodeActivity.class);
        String code = qr.getIntent().getStringExtra("SHOWURI");
        // The QR payload carries a query string, which the joiner later hands back as the scanned
        // content.
        assertTrue(code, code.contains("?"));
        navigateUp(home); // back: the new name and introduction are saved
        assertTrue(home.isFinishing());
        // Returning to the tab reloads it, and the save may still be in flight, so the tab is
        // shown again on each poll until the renamed title appears.
        Loopback.await(() -> { // the projects tab, shown again until the save has reached the server
            Ui.comeBack(main);
            return "火星计划".equals(Ui.text(projects.getChildAt(0), R.id.tv_item_project_title));
        });
        assertEquals("先去火星", Ui.text(projects.getChildAt(0), R.id.tv_item_project_intro));
        // A second page for the same project, built from the first page's PROJECT extra, proves
        // the edits were stored rather than only shown locally.
        ProjectMainActivity again = Ui.open(new Intent(Ui.app(), ProjectMainActivity.class)
                .putExtra("PROJECT", home.getIntent().getSerializableExtra("PROJECT")).putExtra("HASJOINPROJECT", true));
        Ui.awaitShown("火星计划", () -> Ui.text(again, R.id.tv_project_main_name));
        assertEquals("先去火星", Ui.text(again, R.id.tv_project_main_introduce));
        // The icon field is refreshed after the page loads; only once it differs from its starting
        // value is the served image compared byte for byte with the cropped file.
        Loopback.await(() -> !"MORENP1".equals(((VProject) ReflectionHelpers.getField(again, "project")).getIcon()));
        assertArrayEquals(Ui.bytes(cropped), Ui.served(((VProject) ReflectionHelpers.getField(again, "project")).getIcon()));
        Ui.closeAll();

        Ui.registerAndLogin(joinerPhone, Ui.PASSWORD, "周三");
        MainActivity joiner = Ui.mainB(joinerPhone);
        // With the camera permission granted, the scan action starts CaptureActivity directly, so
        // the next started activity can be checked and answered.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Ui.toolbarItem(joiner, R.id.action_scan);
        Intent scan = shadowOf(joiner).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        // The capture screen is not run; its result is faked with the QR payload under the
        // "codedContent" extra.
        shadowOf(joiner).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("codedContent", code));
        ProjectMainActivity join = Ui.next(joiner, ProjectMainActivity.class);
        Ui.awaitShown("火星计划", () -> Ui.text(join, R.id.tv_project_main_name));
        // For someone who has not joined, the delete button reads "加入项目" and joins instead; the
        // page then finishes on its own.
        assertEquals("加入项目", Ui.text(join, R.id.tv_project_main_delete));
        Ui.click(join, R.id.tv_project_main_delete);
        Loopback.await(join::isFinishing);
        Ui.comeBack(joiner);
        ListView joined = projectsTab(joiner);
        Loopback.await(() -> joined.getAdapter() != null && joined.getChildCount() == 1);
        assertEquals("火星计划", Ui.text(joined.getChildAt(0), R.id.tv_item_project_title));

        joined.performItemClick(joined.getChildAt(0), 0, 0);
        ProjectDetailsActivity mine = Ui.next(joiner, ProjectDetailsActivity.class);
        Ui.toolbarItem(mine, R.id.action_create_task);
        ProjectMainActivity leave = Ui.next(mine, ProjectMainActivity.class);
        // Once joined, the same button reads "退出项目" and needs the confirm dialog's positive button
        // before leaving.
        assertEquals("退出项目", Ui.text(leave, R.id.tv_project_main_delete));
        Ui.click(leave, R.id.tv_project_main_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Loopback.await(leave::isFinishing);
        // The project page's result makes the details screen finish too, so the joiner lands back
        // on the main screen.
        Ui.deliverResult(leave, mine);
        assertTrue(mine.isFinishing());
        Ui.comeBack(joiner);
        Loopback.await(() -> joined.getCount() == 0);
        // With no projects left, the list is empty and its sibling tip view is made visible.
        assertEquals(View.VISIBLE, ((View) joined.getParent()).findViewById(R.id.tv_project_tip).getVisibility());
    }

    /** The project is gone from the server (its only member left it elsewhere) when the page saves a newly picked icon. */
    @Test
    public void aNewIconTheServerRefusesGivesWayToTheStoredOne() throws Exception {
        // Only the founder's user id is kept, because it is later passed to the quit request.
        String memberPhone = Loopback.newPhone(), founderPhone = Loopback.newPhone();
        Ui.registerAndLogin(memberPhone, Ui.PASSWORD, "钱七");
        String founder = Ui.registerAndLogin(founderPhone, Ui.PASSWORD, "赵六");
        ProjectDetailsActivity details = project(founderPhone, "月球计划", "钱七", memberPhone);
        String projectId = String.valueOf(((VProject) ReflectionHelpers.getField(details, "project")).getId());
        // A 40×40 PNG is uploaded straight to the image store, bypassing the app, so its stored
        // key can be registered as the project icon through the API.
        HttpURLConnection upload = (HttpURLConnection) new URL(QiNiuConfig.QINIU_PIC_URI).openConnection();
        upload.setDoOutput(true);
        upload.setRequestProperty("Content-Type", "image/png");
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, upload.getOutputStream());
        String stored = new JSONObject(new String(upload.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getString("key");
        // The icon is set on the server with the stored key before the project page opens, so the
        // page loads this 40-pixel-wide image.
        Ui.ask(NetConstancts.UPPICON2_2, "PROJECTID", projectId, "ICONNAME", stored);
        Ui.toolbarItem(details, R.id.action_create_task);
        ProjectMainActivity home = Ui.next(details, ProjectMainActivity.class);
        ImageView head = (ImageView) home.findViewById(R.id.iv_project_main_head);
        // Width 40 tells the directly uploaded image apart from whatever the cropper produces
        // later.
        BooleanSupplier showsStored = () -> head.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == 40;
        Loopback.await(showsStored);
        // The founder quits through the API while the page stays open, so the page still shows the
        // project when the new icon is saved.
        Ui.ask(NetConstancts.QUIT_PROJECT, "PROJECTID", projectId, "USERID", founder);
        Ui.click(home, R.id.iv_project_main_head);
        Ui.pickAndCropB(home);
        // The picked image is shown first, then the refused save brings a snackbar and the page
        // restores the stored 40-wide icon.
        Loopback.await(() -> !showsStored.getAsBoolean());
        Ui.awaitSnackbar(home, "上传头像失败");
        Loopback.await(showsStored);
    }

    @Test
    public void aMembersSevenFieldsAreSavedAndTheMemberIsRemoved() {
        String memberPhone = Loopback.newPhone();
        ProjectDetailsActivity details = moonProject(memberPhone);
        GridView members = membersGrid(details);
        ProjectMemberProfileActivity profile = openMember(details, "钱七");
        // Row 0 of the attribute list is the phone, which comes from the number the member was
        // added with.
        assertEquals(memberPhone, attribute(profile, 0));

        Ui.click(profile, R.id.tv_project_member_name);
        save(Ui.next(profile, EditProjectMemberNameActivity.class), R.id.et_user_page_name, R.id.tv_page_user_commit_name, "小钱", profile);
        Ui.click(profile, R.id.tv_project_member_remark);
        save(Ui.next(profile, EditProjectMemberIntroActivity.class), R.id.et_user_page_remark, R.id.tv_page_user_commit_remark, "管账的", profile);
        // The attribute rows are phone (0), email (1), address (2), birthday (3), WeChat (4) and
        // QQ (5); name and remark are separate text views.
        tapAttribute(profile, 1);
        EditProjectMemberEmailActivity email = Ui.next(profile, EditProjectMemberEmailActivity.class);
        // A value without email form is refused with a toast and the editor stays open, so the
        // same editor is then reused for the valid address.
        Ui.type(email, R.id.et_user_page_email, "不是邮箱");
        Ui.click(email, R.id.tv_page_user_commit_email);
        Ui.awaitToast("输入内容不是邮箱账号");
        save(email, R.id.et_user_page_email, R.id.tv_page_user_commit_email, "qian@mail.example", profile);
        // The saved address is the addr parameter followed by the name parameter, as the later
        // assertion "北京市东城区故宫" shows.
        pickAddress(profile, "http://3gimg.qq.com/lightmap/components/locationPicker2/back.html?name=故宫&latng=39.9,116.4&addr=北京市东城区");
        tapAttribute(profile, 3);
        EdittProjectMemberBirActivity birthday = Ui.next(profile, EdittProjectMemberBirActivity.class);
        // The date picker's day cell labelled "15" carries the full date string as its tag, which
        // is the value later expected in row 3.
        View day = Ui.find(birthday.findViewById(R.id.dp_user_page), "15");
        String date = (String) day.getTag();
        day.performClick();
        // Tapping a day both picks and commits, so the editor finishes without a commit button.
        Loopback.await(birthday::isFinishing);
        Ui.deliverResult(birthday, profile);
        tapAttribute(profile, 4);
        save(Ui.next(profile, EditProjectMemberWeChatActivity.class), R.id.et_user_page_wechat, R.id.tv_page_user_commit_wechat, "qian_wx", profile);
        tapAttribute(profile, 5);
        save(Ui.next(profile, EditProjectMemberQQActivity.class), R.id.et_user_page_qq, R.id.tv_page_user_commit_qq, "10001", profile);

        // Leaving the profile saves it; reopening it from the details grid under the new name "小钱"
        // checks that every field came back from storage.
        navigateUp(profile);
        ProjectMemberProfileActivity again = openMember(details, "小钱");
        assertEquals("管账的", Ui.text(again, R.id.tv_project_member_remark));
        assertEquals(Arrays.asList(memberPhone, "qian@mail.example", "北京市东城区故宫", date, "qian_wx", "10001"),
                Arrays.asList(attribute(again, 0), attribute(again, 1), attribute(again, 2), attribute(again, 3),
                        attribute(again, 4), attribute(again, 5)));

        // Removing the member finishes the profile, and on return the grid shrinks to the founder
        // plus the add tile.
        Ui.click(again, R.id.tv_project_member_delete);
        Loopback.await(again::isFinishing);
        Ui.comeBack(details);
        Loopback.await(() -> members.getChildCount() == 2);
        assertEquals(Arrays.asList("赵六", "添加"), Ui.shownTexts(members, R.id.tv_item_member_name));
    }

    /** A picked place whose name holds an encoded "&" is saved whole, with the address it came with. */
    @Test
    public void aPickedAddressKeepsAnEncodedAmpersand() {
        ProjectDetailsActivity details = moonProject(Loopback.newPhone());
        ProjectMemberProfileActivity profile = openMember(details, "钱七");
        // The %26 is decoded inside the name value rather than splitting the query, so the name
        // keeps its "&" and is appended to the decoded addr.
        pickAddress(profile, "http://3gimg.qq.com/lightmap/components/locationPicker2/back.html?name=A%26B%E5%92%96%E5%95%A1&latng=39.9,116.4&addr=%E5%8C%97%E4%BA%AC%E5%B8%82");
        assertEquals("北京市A&B咖啡", attribute(profile, 2));
    }

    /**
     * The forms' rules: a project name over 20 characters, a member row without a name or with a
     * wrong phone, an empty name or introduction on the project page, an empty member name.
     */
    @Test
    public void theFormsRefuseWhatTheirRulesForbid() {
        String memberPhone = Loopback.newPhone(), founderPhone = Loopback.newPhone();
        Ui.registerAndLogin(memberPhone, Ui.PASSWORD, "钱七");
        Ui.registerAndLogin(founderPhone, Ui.PASSWORD, "赵六");
        MainActivity main = Ui.mainB(founderPhone);
        Ui.toolbarItem(main, R.id.action_create_project);
        CreateProjectActivity create = Ui.next(main, CreateProjectActivity.class);
        // Twenty-one characters, one over the 20-character limit; the refusal comes as a snackbar,
        // not a toast.
        Ui.type(create, R.id.et_menu_project_name, "一二三四五六七八九十一二三四五六七八九十一");
        Ui.toolbarItem(create, R.id.action_commit);
        Ui.awaitSnackbar(create, "项目名不能大于20字");
        assertFalse(create.isFinishing());
        Ui.click(create, R.id.ll_menu_create_project_members);
        AddMemberActivity add = Ui.next(create, AddMemberActivity.class);
        // An empty name is checked before the phone; then a five-digit phone with a name is
        // refused as a wrong number.
        member(add, 0, "", memberPhone);
        Ui.toolbarItem(add, R.id.action_commit);
        Ui.awaitToast("名字不能为空");
        member(add, 0, "钱七", "12345");
        Ui.toolbarItem(add, R.id.action_commit);
        Ui.awaitToast("手机号码不正确");
        assertFalse(add.isFinishing());
        // All screens are closed so project() can open the founder's main screen afresh.
        Ui.closeAll();

        ProjectDetailsActivity details = project(founderPhone, "月球计划", "钱七", memberPhone);
        Ui.toolbarItem(details, R.id.action_create_task);
        ProjectMainActivity home = Ui.next(details, ProjectMainActivity.class);
        Ui.awaitShown("月球计划", () -> Ui.text(home, R.id.tv_project_main_name));
        Ui.click(home, R.id.tv_project_main_name);
        EditProjectMetaActivity edit = Ui.next(home, EditProjectMetaActivity.class);
        // Clearing the name field and committing is refused, and the editor stays open.
        Ui.type(edit, R.id.et_project_edit_meta, "");
        Ui.click(edit, R.id.tv_project_edit_meta);
        Ui.awaitToast("不能为空");
        assertFalse(edit.isFinishing());

        GridView members = membersGrid(details);
        // Three tiles: the founder, 钱七 and the add tile, so openMember's tile 1 is the member.
        Loopback.await(() -> members.getChildCount() == 3);
        ProjectMemberProfileActivity profile = openMember(details, "钱七");
        Ui.click(profile, R.id.tv_project_member_name);
        EditProjectMemberNameActivity name = Ui.next(profile, EditProjectMemberNameActivity.class);
        // A name of only spaces is refused with the 1–16 length message, just like an empty one.
        Ui.type(name, R.id.et_user_page_name, "  ");
        Ui.click(name, R.id.tv_page_user_commit_name);
        Ui.awaitToast("名字在1-16字之间");
        assertFalse(name.isFinishing());
    }

    /** A member who is not the owner may not remove another joined member: the page stays and says so. */
    @Test
    public void onlyTheOwnerRemovesAJoinedMember() {
        String memberPhone = Loopback.newPhone(), founderPhone = Loopback.newPhone();
        Ui.registerAndLogin(memberPhone, Ui.PASSWORD, "钱七");
        Ui.registerAndLogin(founderPhone, Ui.PASSWORD, "赵六");
        ProjectDetailsActivity details = project(founderPhone, "月球计划", "钱七", memberPhone);
        Ui.toolbarItem(details, R.id.action_create_task);
        ProjectMainActivity home = Ui.next(details, ProjectMainActivity.class);
        Ui.click(home, R.id.iv_project_main_code);
        // Only the QR payload is needed from the founder's session; everything is then closed and
        // the member takes over.
        String code = Ui.next(home, ShowQRCodeActivity.class).getIntent().getStringExtra("SHOWURI");
        Ui.closeAll();

        MainActivity member = Ui.mainB(memberPhone);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Ui.toolbarItem(member, R.id.action_scan);
        shadowOf(member).receiveResult(shadowOf(member).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("codedContent", code));
        ProjectMainActivity join = Ui.next(member, ProjectMainActivity.class);
        Ui.awaitShown("月球计划", () -> Ui.text(join, R.id.tv_project_main_name));
        // The member joins through the scanned code, so the member now has a joined project with a
        // details screen of their own.
        Ui.click(join, R.id.tv_project_main_delete);
        Loopback.await(join::isFinishing);
        Ui.comeBack(member);
        ListView projects = projectsTab(member);
        Loopback.await(() -> projects.getAdapter() != null && projects.getChildCount() == 1);
        projects.performItemClick(projects.getChildAt(0), 0, 0);
        ProjectDetailsActivity mine = Ui.next(member, ProjectDetailsActivity.class);
        GridView members = membersGrid(mine);
        Loopback.await(() -> members.getAdapter() != null && members.getChildCount() == 3);
        // Tile 0 is the owner; a non-owner's delete is refused with a retry snackbar and the
        // profile stays open.
        members.getChildAt(0).performClick();
        ProjectMemberProfileActivity owner = Ui.next(mine, ProjectMemberProfileActivity.class);
        Ui.awaitShown("赵六", () -> Ui.text(owner, R.id.tv_project_member_name));
        Ui.click(owner, R.id.tv_project_member_delete);
        Ui.awaitSnackbar(owner, "删除成员失败，重试？");
        assertFalse(owner.isFinishing());
    }

    /** The projects tab lists unfinished projects first, newest first; a task marked done in the task list finishes its project. */
    @Test
    public void theProjectsTabListsUnfinishedProjectsFirst() {
        String founderPhone = Loopback.newPhone();
        Ui.registerAndLogin(founderPhone, Ui.PASSWORD, "赵六");
        MainActivity main = Ui.mainB(founderPhone);
        // Each project is created without members; the loop waits for each create screen to finish
        // before starting the next.
        for (String name : Arrays.asList("一号", "二号", "三号")) {
            Ui.toolbarItem(main, R.id.action_create_project);
            CreateProjectActivity create = Ui.next(main, CreateProjectActivity.class);
            Ui.type(create, R.id.et_menu_project_name, name);
            Ui.toolbarItem(create, R.id.action_commit);
            Loopback.await(create::isFinishing);
        }
        Ui.comeBack(main);
        ListView projects = projectsTab(main);
        Loopback.await(() -> projects.getAdapter() != null && projects.getChildCount() == 3);
        // Newest first: the last created, 三号, heads the list.
        assertEquals(Arrays.asList("三号", "二号", "一号"), Ui.shownTexts(projects, R.id.tv_item_project_title));
        projects.performItemClick(projects.getChildAt(0), 0, 0);
        ProjectDetailsActivity details = Ui.next(main, ProjectDetailsActivity.class);
        GridView members = membersGrid(details);
        // Two tiles, the founder and the add tile, because no members were added.
        Loopback.await(() -> members.getAdapter() != null && members.getChildCount() == 2);
        Ui.click(details, R.id.iv_project_detail_add);
        CreateTaskActivity task = Ui.next(details, CreateTaskActivity.class);
        Ui.type(task, R.id.et_project_task_content, "收尾");
        ((GridView) task.findViewById(R.id.gv_task_member)).getChildAt(0).performClick();
        Ui.toolbarItem(task, R.id.action_create_task);
        Loopback.await(task::isFinishing);
        Ui.comeBack(details);
        ListView tasks = (ListView) details.findViewById(R.id.lv_project_detail);
        // Two children: the header and the one new task.
        Loopback.await(() -> tasks.getChildCount() == 2);
        tasks.getChildAt(1).findViewById(R.id.iv_item_task_finish).performClick();

        // A finished project drops below the unfinished ones, which keep their newest-first order,
        // so 三号 moves to the end; the tab is shown again on each poll until the server reflects
        // this.
        Loopback.await(() -> { // the projects tab, shown again until the change has reached the server
            Ui.comeBack(main);
            return Arrays.asList("二号", "一号", "三号").equals(Ui.shownTexts(projects, R.id.tv_item_project_title));
        });
        // With its only task done, 三号's schedule reads 100%.
        assertEquals("100%", Ui.text(projects.getChildAt(2), R.id.tv_item_project_schedule));
    }

    /** The founder's main screen, a project made there with one member, and its details opened from the projects tab. */
    private static ProjectDetailsActivity project(String founderPhone, String name, String memberName, String memberPhone) {
        // The project list is expected to hold exactly one row, so this helper suits founders with
        // no other project.
        MainActivity main = Ui.mainB(founderPhone);
        Ui.toolbarItem(main, R.id.action_create_project);
        CreateProjectActivity create = Ui.next(main, CreateProjectActivity.class);
        Ui.type(create, R.id.et_menu_project_name, name);
        Ui.click(create, R.id.ll_menu_create_project_members);
        AddMemberActivity add = Ui.next(create, AddMemberActivity.class);
        member(add, 0, memberName, memberPhone);
        Ui.toolbarItem(add, R.id.action_commit);
        Ui.deliverResult(add, create);
        Ui.toolbarItem(create, R.id.action_commit);
        Loopback.await(create::isFinishing);
        Ui.comeBack(main);
        ListView projects = projectsTab(main);
        // Waiting for the adapter and one child ensures getChildAt(0) exists before the click.
        Loopback.await(() -> projects.getAdapter() != null && projects.getChildCount() == 1);
        projects.performItemClick(projects.getChildAt(0), 0, 0);
        return Ui.next(main, ProjectDetailsActivity.class);
    }

    /** The value of this row of the member's attribute list. */
    private static String attribute(ProjectMemberProfileActivity profile, int row) {
        // The adapter may be set after a load, so it is awaited before building a row.
        ListView list = (ListView) profile.findViewById(R.id.lv_project_member_attr);
        Loopback.await(() -> list.getAdapter() != null);
        // A new row view is built from the adapter with no recycled view, so the value is read
        // from the data even if that row is not laid out on screen.
        return Ui.text(list.getAdapter().getView(row, null, list), R.id.tv_item_attr_value);
    }

    /** 赵六's project 月球计划 with 钱七 (memberPhone) as its member, once its members grid shows both and the add tile. */
    private static ProjectDetailsActivity moonProject(String memberPhone) {
        // The founder number is made here, so callers only choose the member's.
        String founderPhone = Loopback.newPhone();
        Ui.registerAndLogin(memberPhone, Ui.PASSWORD, "钱七");
        Ui.registerAndLogin(founderPhone, Ui.PASSWORD, "赵六");
        ProjectDetailsActivity details = project(founderPhone, "月球计划", "钱七", memberPhone);
        GridView members = membersGrid(details);
        // Three tiles mean the founder, the member and the add tile are all bound, so tile indexes
        // are stable for callers.
        Loopback.await(() -> members.getAdapter() != null && members.getChildCount() == 3);
        return details;
    }

    /** The member's profile, opened from the second tile of the project's members grid, once it shows name. */
    private static ProjectMemberProfileActivity openMember(ProjectDetailsActivity details, String name) {
        // Tile 1 is the first added member; tile 0 is the founder.
        membersGrid(details).getChildAt(1).performClick();
        ProjectMemberProfileActivity profile = Ui.next(details, ProjectMemberProfileActivity.class);
        Ui.awaitShown(name, () -> Ui.text(profile, R.id.tv_project_member_name));
        return profile;
    }

    /** The address row's map picker follows url, its back link with the picked place, and the profile gets the result. */
    private static void pickAddress(ProjectMemberProfileActivity profile, String url) {
        tapAttribute(profile, 2);
        EditProjectMemberAddrActivity address = Ui.next(profile, EditProjectMemberAddrActivity.class);
        WebView map = (WebView) address.findViewById(R.id.webview);
        // Calling the WebView client directly stands in for the map page following its back link;
        // the activity parses the URL's name and address and finishes.
        shadowOf(map).getWebViewClient().shouldOverrideUrlLoading(map, url);
        Loopback.await(address::isFinishing);
        Ui.deliverResult(address, profile);
    }

    private static void tapAttribute(ProjectMemberProfileActivity profile, int row) {
        ListView list = (ListView) profile.findViewById(R.id.lv_project_member_attr);
        // The row index doubles as both position and id for the click.
        list.performItemClick(list.getChildAt(row), row, row);
        // Lets the started editor come up before the caller looks for it.
        Ui.idle();
    }

    /** An editor of the member's profile saves this value, and the profile gets the result. */
    private static void save(Activity editor, int field, int commit, String value, ProjectMemberProfileActivity profile) {
        Ui.type(editor, field, value);
        Ui.click(editor, commit);
        // Each editor finishes on a valid commit; its result is then passed to the profile, which
        // stores the value.
        Loopback.await(editor::isFinishing);
        Ui.deliverResult(editor, profile);
    }

    private static ListView projectsTab(MainActivity main) {
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
        // Page 2 of the main pager holds the projects tab; idling lets its fragment create its
        // view.
        pager.setCurrentItem(2);
        Ui.idle();
        // The fragment is found by type among the attached fragments; get() throws if no
        // ProjectFragment is attached.
        View page = main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof com.galvivel.galvivel.view.module_project.ProjectFragment)
                .findFirst().get().getView();
        return (ListView) page.findViewById(R.id.lv_project_list);
    }

    private static GridView membersGrid(ProjectDetailsActivity details) {
        return (GridView) details.findViewById(R.id.gv_project_members_icons);
    }

    /** EditProjectMetaActivity, just opened from the project's page, saves this text. */
    private static void edit(ProjectMainActivity home, String text) {
        // Unlike save(), this does not wait for the editor to finish before passing its result to
        // the project page.
        EditProjectMetaActivity edit = Ui.next(home, EditProjectMetaActivity.class);
        Ui.type(edit, R.id.et_project_edit_meta, text);
        Ui.click(edit, R.id.tv_project_edit_meta);
        Ui.deliverResult(edit, home);
    }

    /** The toolbar's back arrow. */
    private static void navigateUp(Activity screen) {
        // The back arrow is the ImageButton inside the window's Toolbar, found by type.
        Toolbar toolbar = (Toolbar) Ui.find(screen.getWindow().getDecorView(), Toolbar.class);
        Ui.find(toolbar, ImageButton.class).performClick();
        Ui.idle();
    }

    /** The icon registration the Qiniu chain reports on generation B's bus: the result after the finished upload. */
    public static final class Registered {
        /**
         * Stays null until the event after the icon change arrives; tests poll it from another
         * thread, hence volatile.
         */
        volatile UploadEvents.SaveResult result;
        private volatile boolean uploaded;

        /**
         * Registers on the default bus at creation, so it must be unregistered after use.
         */
        Registered() {
            EventBus.getDefault().register(this);
        }

        public void onEvent(UploadEvents.SaveResult event) {
            // The check comes before the flag update, so the event that first reports the icon
            // change is not stored itself; only later events are.
            if (uploaded) {
                result = event;
            }
            uploaded |= event.isIconChanged();
        }
    }

    /** Fills in row `row` of AddMemberActivity's list (adding the row through the footer when needed). */
    private static void member(AddMemberActivity add, int row, String name, String phone) {
        ListView list = (ListView) add.findViewById(R.id.lv_menu_add_members);
        // The last adapter item is the footer; a row at or past it does not exist yet. With a
        // count of 2 (one row and the footer), row 1 gives 1 ≥ 1, so the footer is clicked to add
        // a row.
        if (row >= list.getAdapter().getCount() - 1) {
            list.getChildAt(list.getChildCount() - 1).performClick();
            Ui.idle();
        }
        // Text is set on the row's fields directly; the list reads them when the toolbar commit is
        // pressed.
        View line = list.getChildAt(row);
        ((TextView) line.findViewById(R.id.et_item_member_name)).setText(name);
        ((TextView) line.findViewById(R.id.et_item_member_phone)).setText(phone);
    }
}
