/*
 * Tests the main screen of the user_interface package under Robolectric against the live server:
 * the team grid after login, its sliding side menu, a tile tapped while the grid reloads, and the
 * three-step wizard that creates a team and uploads its logo. Screens are reached through main(),
 * which opens the grid and waits until the login has stored the user's profile in the local
 * database, and through wizard() and logoStep(), which walk a new user to a given wizard step.
 * Results are checked in views, in that database, and in the bytes the server serves for a logo.
 */
package com.galvivel.galvivel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;

import com.galvivel.galvivel.api.database.DatabaseManager;
import com.galvivel.galvivel.model.mail.VTeam;
import com.galvivel.galvivel.user_interface.VBaseApplication;
import com.galvivel.galvivel.user_interface.module.mail.ui.MailActivity;
import com.galvivel.galvivel.user_interface.module.main.CreateTeamActivity;
import com.galvivel.galvivel.user_interface.module.main.MainActivity;
import com.galvivel.galvivel.user_interface.module.sidebar.ui.LeftFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import io.rong.imlib.RongIMClient;

/** The team grid after login, its side menu, and creating a team with a logo. */
@RunWith(RobolectricTestRunner.class)
public class TeamTest {

    @After
    public void tearDown() {
        Ui.closeAllAndLogOutOfChat();
    }

    /** The team grid as the login opens it, once it has stored the user's profile. */
    private static MainActivity main(String userId) {
        MainActivity main = Ui.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        DatabaseManager db = DatabaseManager.getInstance(main);
        db.getWritableDatabase();
        // Polls until a profile row with the phone field exists for this user id; the id is parsed
        // as an int, so it must be numeric.
        Loopback.await(() -> db.queryProfile(Integer.parseInt(userId), "phone") != null);
        // The database is closed again so the test holds no connection once the grid is returned.
        db.closeDatabase();
        return main;
    }

    @Test
    public void gridLoadsProfileConnectsChatAndOpensTheMenu() {
        String phone = Loopback.newPhone();
        String userId = Ui.registerAndLogin(phone, "secret1", "孙八");
        MainActivity main = main(userId);

        DatabaseManager db = DatabaseManager.getInstance(main);
        db.getWritableDatabase();
        // The stored profile phone must be the one registered.
        assertEquals(phone, db.queryProfile(Integer.parseInt(userId), "phone").getProStr());
        db.closeDatabase();
        // The chat client must end up connected as this user.
        Loopback.await(() -> userId.equals(RongIMClient.getInstance().getCurrentUserId()));

        // The team icon opens the static sliding menu, showing the side fragment with the user's
        // name.
        Ui.click(main, R.id.iv_team_icon);
        assertTrue(MainActivity.mSlidingMenu.isMenuShowing());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag(LeftFragment.class.getName()).isVisible());
        assertEquals("孙八", Ui.text(main, R.id.tv_sidebar_name));
    }

    /** A tile tapped while the grid reloads (as on each return to it) does not crash; once loaded it opens. */
    @Test
    public void aTileTappedWhileTheGridReloadsDoesNotCrash() {
        // founder() leaves its new owner logged in, so the grid opens with his one team.
        Ui.founder(Loopback.newPhone(), "赵六", "合唱团");
        MainActivity main = Ui.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        GridView teams = (GridView) main.findViewById(R.id.gv_main_team_list);
        Loopback.await(() -> teams.getAdapter() != null && teams.getAdapter().getCount() == 1);

        // Starts a reload and taps the first tile at once, while the grid may be mid-reload; the
        // test only requires no crash here.
        main.getTeamData();
        teams.performItemClick(teams.getChildAt(0), 0, 0);

        // Once the reload settles on one tile, a tap opens the team's mail screen.
        Loopback.await(() -> teams.getAdapter().getCount() == 1);
        teams.performItemClick(teams.getChildAt(0), 0, 0);
        Ui.next(main, MailActivity.class);
    }

    @Test
    public void createdTeamShowsInTheGridWithItsLogo() throws Exception {
        CreateTeamActivity create = logoStep();
        String cropped = Ui.pickAndCrop(create);

        Ui.click(create, R.id.tv_addteam_creating_commit);
        MainActivity grid = Ui.next(create, MainActivity.class);
        GridView teams = (GridView) grid.findViewById(R.id.gv_main_team_list);
        Loopback.await(() -> teams.getAdapter() != null && teams.getAdapter().getCount() == 1);
        VTeam team = (VTeam) teams.getAdapter().getItem(0);
        assertEquals("读书会", team.getName());
        // The icon name ends with T and the team id, e.g. T42 for team 42.
        assertTrue(team.getIconName().endsWith("T" + team.getTeamId()));
        assertArrayEquals(Ui.bytes(cropped), Ui.served(team.getIconName()));
    }

    @Test
    public void aLogoThatFailsToUploadSaysSoAndHidesTheProgress() throws Exception {
        CreateTeamActivity create = logoStep();
        String cropped = Ui.pickAndCrop(create);

        // Deleting the cropped file makes the upload fail; the screen must report it, hide the
        // progress bar and stay open.
        assertTrue(new File(Uri.parse(cropped).getPath()).delete());
        Ui.click(create, R.id.tv_addteam_creating_commit);
        Ui.awaitToast("上传头像失败");
        assertEquals(View.GONE, create.findViewById(R.id.pb_create_upload_icon).getVisibility());
        assertFalse(create.isFinishing());
    }

    @Test
    public void backAtTheIntroductionStepsBackAndARefusedCreationCanBeTriedAgain() {
        CreateTeamActivity create = wizard();
        Ui.type(create, R.id.et_addteam_creating_team_name, "读书会");
        Ui.click(create, R.id.tv_addteam_creating_commit);
        // Back from step two returns to the name step, shown as 1/3, instead of closing the
        // wizard.
        create.onBackPressed();
        assertFalse(create.isFinishing());
        assertEquals(View.VISIBLE, create.findViewById(R.id.et_addteam_creating_team_name).getVisibility());
        assertEquals("1/3", Ui.text(create, R.id.tv_page_menu));

        Ui.click(create, R.id.tv_addteam_creating_commit);
        Ui.type(create, R.id.et_addteam_creating_team_introduct, "每月一本书");
        // The real id is kept so it can be restored after the refused attempt.
        String userId = VBaseApplication.getUserId_2();
        VBaseApplication.setUserId("0"); // an account that the server does not know
        Ui.click(create, R.id.tv_addteam_creating_commit);
        Ui.awaitToast("创建团队失败");
        // After the refusal the commit button is usable again and the wizard stays on the
        // introduction step.
        assertTrue(create.findViewById(R.id.tv_addteam_creating_commit).isEnabled());
        assertEquals(View.VISIBLE, create.findViewById(R.id.et_addteam_creating_team_introduct).getVisibility());
        VBaseApplication.setUserId(userId);
        Ui.click(create, R.id.tv_addteam_creating_commit);
        // With the real id restored the same step goes through and the button moves on to the logo
        // step.
        Loopback.await(() -> "添加头像".equals(Ui.text(create, R.id.tv_addteam_creating_commit)));
    }

    /** A new user opens the team wizard from the grid's menu. */
    private CreateTeamActivity wizard() {
        MainActivity main = main(Ui.registerAndLogin(Loopback.newPhone(), "secret1", "周九"));
        // The search icon opens a popup whose create-team entry starts the wizard.
        Ui.click(main, R.id.iv_team_search);
        Ui.popupView(R.id.tv_main_create_team).performClick();
        return Ui.next(main, CreateTeamActivity.class);
    }

    /** A new user names and introduces a team in the wizard, which then asks for the logo. */
    private CreateTeamActivity logoStep() {
        CreateTeamActivity create = wizard();
        Ui.type(create, R.id.et_addteam_creating_team_name, "读书会");
        Ui.click(create, R.id.tv_addteam_creating_commit);
        Ui.type(create, R.id.et_addteam_creating_team_introduct, "每月一本书");
        Ui.click(create, R.id.tv_addteam_creating_commit);
        // Waits for the button to show the logo step's label before tapping the logo picture.
        Loopback.await(() -> "添加头像".equals(Ui.text(create, R.id.tv_addteam_creating_commit)));
        Ui.click(create, R.id.iv_creating_logo);
        return create;
    }
}
