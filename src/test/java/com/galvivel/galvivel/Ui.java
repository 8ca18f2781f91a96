package com.galvivel.galvivel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.graphics.Bitmap;

import com.android.volley.VolleyError;
import com.galvivel.galvivel.api.net.NetImpl;
import com.galvivel.galvivel.api.net.VolleyResultCallback;
import com.galvivel.galvivel.engine.AppConstant;
import com.galvivel.galvivel.engine.config.QiNiuConfig;
import com.galvivel.galvivel.engine.login.LoginEngine;
import com.galvivel.galvivel.engine.login.LoginEvent;
import com.galvivel.galvivel.engine.mail.AddMemberEngine;
import com.galvivel.galvivel.engine.mail.MailEngine;
import com.galvivel.galvivel.engine.mail.events.AddMemberEvent;
import com.galvivel.galvivel.engine.mail.events.MailEvent;
import com.galvivel.galvivel.engine.main.CreateTeamEngine;
import com.galvivel.galvivel.engine.main.events.CreateTeamEvent;
import com.galvivel.galvivel.model.mail.VGroup;
import com.galvivel.galvivel.model.mail.VMember;
import com.galvivel.galvivel.user_interface.VBaseApplication;
import com.galvivel.galvivel.user_interface.module.common.local_pic.ClipPicActivity;
import com.galvivel.galvivel.user_interface.module.common.local_pic.SelectPictureActivity;
import com.galvivel.galvivel.user_interface.module.mail.ui.EditDiscussionNameActivity;
import com.galvivel.galvivel.user_interface.module.mail.ui.MailActivity;
import com.galvivel.galvivel.user_interface.module.main.MainActivity;
import com.galvivel.galvivel.user_interface.module.sidebar.ui.conversation.ConversationActivity;
import com.galvivel.galvivel.user_interface.widgets.expand.ExpandableView;
import com.galvivel.galvivel.util.SharedPreferenceUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;
import java.util.function.Supplier;

import de.greenrobot.event.EventBus;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

/** Driving the real screens the way a user does: taps, the screens they start, and who is logged in. */
public final class Ui {
    /** The password the tests' users register with. */
    public static final String PASSWORD = "secret1";
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    // ---- users and teams, through the app's engines

    /** Nobody is logged in, as far as the app's memory goes (as on a fresh start). */
    public static void forgetLoggedInUser() {
        VBaseApplication.userId = "";
        VBaseApplication.userName = "";
        VBaseApplication.iconName = "";
    }

    /** Registers a new phone through the app's login engine and logs it in; returns the user id. */
    public static String registerAndLogin(String phone, String password, String name) {
        forgetLoggedInUser();
        Loopback.Events events = new Loopback.Events();
        try {
            LoginEngine login = new LoginEngine(app(), EventBus.getDefault());
            login.getCheckCode(phone, "RE");
            assertTrue(events.next(LoginEvent.CheckCode.class).isSuccess());
            login.verifyCode(phone, Loopback.smsCode(phone), "RE");
            assertTrue(events.next(LoginEvent.VerifyCode.class).isSuccess());
            login.writeInfo(phone, password, name);
            assertTrue(events.next(LoginEvent.WriteRegisInfo.class).isSuccess());
            login.login(phone, password);
            assertTrue(events.next(LoginEvent.Login.class).isSuccess());
            return VBaseApplication.getUserId_2();
        } finally {
            events.close();
        }
    }

    /**
     * Generation B's main screen for this registered phone (password PASSWORD): the login stored as
     * generation B's login stores it, and the second launcher, WelComeActivity, started from its icon.
     */
    public static com.galvivel.galvivel.view.module_main.MainActivity mainB(String phone) {
        logIn(phone);
        com.galvivel.galvivel.c.a.h.a(app(), "userId", VBaseApplication.getUserId_2());
        com.galvivel.galvivel.c.a.h.a(app(), "phone", phone);
        com.galvivel.galvivel.c.a.h.a(app(), "autoLogin", "true");
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app(), com.galvivel.galvivel.view.module_startup.WelComeActivity.class.getName());
        return next(open(launch), com.galvivel.galvivel.view.module_main.MainActivity.class);
    }

    /** Logs this registered phone (password PASSWORD) in through the app's login engine. */
    public static void logIn(String phone) {
        forgetLoggedInUser();
        Loopback.Events events = new Loopback.Events();
        try {
            new LoginEngine(app(), EventBus.getDefault()).login(phone, PASSWORD);
            assertTrue(events.next(LoginEvent.Login.class).isSuccess());
        } finally {
            events.close();
        }
    }

    /** The screens of the last user close and he leaves the chat; then this user logs in. */
    public static void switchUser(String phone) {
        closeAllAndLogOutOfChat();
        logIn(phone);
    }

    /**
     * Registers and logs in a user with this name, who founds a team with this name through
     * CreateTeamEngine; it becomes the current team (TEAM_ID, as a tap on its tile stores it).
     * Returns the team id.
     */
    public static String founder(String phone, String name, String teamName) {
        String userId = registerAndLogin(phone, PASSWORD, name);
        Loopback.Events events = new Loopback.Events();
        try {
            new CreateTeamEngine(app(), EventBus.getDefault()).createTeam(teamName, "简介", phone, "", userId);
            String teamId = events.next(CreateTeamEvent.CreateTeamAddTeam.class).getTeamId();
            SharedPreferenceUtil.setPref(app(), AppConstant.TEAM_ID, teamId);
            return teamId;
        } finally {
            events.close();
        }
    }

    /** The id of the team's default group, the first the server lists (MailEngine). */
    public static String defaultGroupId(String teamId) {
        Loopback.Events events = new Loopback.Events();
        try {
            new MailEngine(app(), EventBus.getDefault()).getGroupList(Integer.parseInt(teamId));
            VGroup group = events.next(MailEvent.MailQueryGroupEvent.class).getGroupList().get(0);
            return String.valueOf(group.getGroupId());
        } finally {
            events.close();
        }
    }

    /**
     * The logged-in founder adds a phone to a group of the team through AddMemberEngine, as
     * AddMemberActivity does; returns the server's answer, which must be a success.
     */
    public static AddMemberEvent.AddMemberAddEvent addMember(String phone, String teamId, String groupId) {
        Loopback.Events events = new Loopback.Events();
        try {
            new AddMemberEngine(app(), EventBus.getDefault()).addMember(phone, teamId, groupId);
            AddMemberEvent.AddMemberAddEvent added = events.next(AddMemberEvent.AddMemberAddEvent.class);
            assertTrue(added.isSuccess());
            return added;
        } finally {
            events.close();
        }
    }

    /** Adds registered phones to the team's default group; the server finds each account ("1"). */
    public static void addRegisteredMembers(String teamId, String... phones) {
        String groupId = defaultGroupId(teamId);
        for (String phone : phones) {
            assertEquals("1", addMember(phone, teamId, groupId).getToastStr());
        }
    }

    /** Names the member that the add of a phone without account made, as AddMemberActivity's dialog does. */
    public static void nameMember(String userId, String name) {
        Loopback.Events events = new Loopback.Events();
        try {
            new AddMemberEngine(app(), EventBus.getDefault()).addName(userId, name);
            assertTrue(events.next(AddMemberEvent.AddMemberNameEvent.class).isSuccess());
        } finally {
            events.close();
        }
    }

    /**
     * A new user 赵六 founds the team 合唱团 and adds this phone to the group that the team's
     * address book (opened for it) shows; returns the server's answer to the add.
     */
    public static AddMemberEvent.AddMemberAddEvent founderWithMember(String memberPhone) {
        String teamId = founder(Loopback.newPhone(), "赵六", "合唱团");
        MailActivity mail = open(new Intent(app(), MailActivity.class));
        ListView list = (ListView) mail.findViewById(R.id.lv_team_list);
        Loopback.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        VGroup group = (VGroup) list.getAdapter().getItem(1);
        return addMember(memberPhone, teamId, String.valueOf(group.getGroupId()));
    }

    // ---- screens

    /** Starts an activity with this intent, resolved as Android resolves it, through onResume. */
    public static <T extends Activity> T open(Intent intent) {
        Intent resolved = new Intent(intent);
        if (resolved.getComponent() == null) {
            List<ResolveInfo> found = app().getPackageManager().queryIntentActivities(intent, 0);
            assertEquals("activities for " + intent, 1, found.size());
            resolved.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
        }
        try {
            @SuppressWarnings("unchecked")
            Class<T> cls = (Class<T>) Class.forName(resolved.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
            opened.add(controller);
            T activity = controller.setup().get();
            idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Closes every screen that open() started, as Android does when they leave (onDestroy). */
    public static void closeAll() {
        close(controller -> true);
        // what the closed screens posted as they went runs now, as on a device: a snackbar hides
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void close(Predicate<ActivityController<?>> which) {
        for (Iterator<ActivityController<?>> it = opened.iterator(); it.hasNext(); ) {
            ActivityController<?> controller = it.next();
            if (which.test(controller)) {
                it.remove();
                try {
                    controller.pause().stop().destroy();
                } catch (RuntimeException e) {
                    // a screen that finished itself is already gone
                }
            }
        }
    }

    /** Closes every screen that open() started, and the app leaves the chat (after a test, or a user). */
    public static void closeAllAndLogOutOfChat() {
        closeAll();
        RongIM.getInstance().logout();
    }

    /** The next screen this one started (after its delayed starts have run), opened; screens that finished are destroyed, as Android does. */
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        idle();
        close(controller -> controller.get().isFinishing());
        Loopback.await(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        T opened = open(intent);
        assertEquals(expected, opened.getClass());
        assertFalse(expected.getSimpleName() + " closed itself", opened.isFinishing());
        return opened;
    }

    /** The result that a finished screen set reaches the screen that started it, as Android hands it over. */
    public static void deliverResult(Activity finished, Activity caller) {
        shadowOf(caller).receiveResult(new Intent(caller, finished.getClass()),
                shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /** What the device reports as the top of the app's task (Robolectric reports no task unless told). */
    public static void onTop(Activity activity) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = activity.getComponentName();
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
    }

    /** Runs what the main looper holds, including what is posted for the next second. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    /** Lets what an answer or a received message sets off run its course (the main looper, the bus's background thread). */
    public static void settle() {
        for (int i = 0; i < 10; i++) {
            idle();
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull("no view " + activity.getResources().getResourceEntryName(id), view);
        assertTrue(view.performClick());
        idle();
    }

    /** A finger down and up in the middle of the view (for views that listen to touches). */
    public static void touch(View view) {
        long now = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** Sets the text of the field with this id, as typing does (nothing else runs). */
    public static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    /** The last popup the app showed. */
    public static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** The view with this id in the last popup the app showed. */
    public static View popupView(int id) {
        return popup().getContentView().findViewById(id);
    }

    /** The team grid, once its user is connected to the chat, on top of the app's task. */
    public static MainActivity connectedMainOnTop() {
        MainActivity main = open(new Intent(app(), MainActivity.class));
        onTop(main);
        Loopback.await(() -> chatSession() != null);
        return main;
    }

    /** The app's own session on the chat relay, or null while it is not connected. */
    public static String chatSession() {
        Object connection = ReflectionHelpers.getField(RongIMClient.getInstance(), "connection");
        return connection == null ? null : ReflectionHelpers.getField(connection, "session");
    }

    /** The team's tile tapped in the grid: the address book, once its first group shows this many members. */
    public static MailActivity addressBook(MainActivity main, int members) {
        GridView teams = (GridView) main.findViewById(R.id.gv_main_team_list);
        Loopback.await(() -> teams.getAdapter() != null && teams.getAdapter().getCount() == 1 && teams.getChildCount() == 1);
        teams.performItemClick(teams.getChildAt(0), 0, 0);
        MailActivity mail = next(main, MailActivity.class);
        ListView list = (ListView) mail.findViewById(R.id.lv_team_list);
        Loopback.await(() -> {
            List<VMember> shown = mail.groupList.isEmpty() ? null : mail.groupList.get(0).getMemberList();
            return shown != null && shown.size() == members && find(list, ExpandableView.class) != null;
        });
        idle();
        return mail;
    }

    /** The address book's first group, as its list shows it. */
    public static ExpandableView firstGroup(MailActivity mail) {
        return (ExpandableView) find(mail.findViewById(R.id.lv_team_list), ExpandableView.class);
    }

    /** A long press on the member's row of the group, which ticks him. */
    public static void tick(ExpandableView group, int member) {
        assertTrue(group.getContentLayout().getChildAt(member).findViewById(R.id.expandable_list_item_view_root).performLongClick());
        idle();
    }

    /** The address book's group chat button, then the discussion named: it opens. */
    public static ConversationActivity startDiscussion(MailActivity mail, String name) {
        click(mail, R.id.iv_mail_group_chat);
        EditDiscussionNameActivity naming = next(mail, EditDiscussionNameActivity.class);
        type(naming, R.id.et_discuss_edit_data, name);
        click(naming, R.id.tv_discuss_edit_submit);
        deliverResult(naming, mail);
        return next(mail, ConversationActivity.class);
    }

    /** Types into the conversation's text box and presses send. */
    public static void send(Activity chat, String text) {
        View root = chat.getWindow().getDecorView();
        ((EditText) find(root, EditText.class)).setText(text);
        find(root, "发送").performClick();
        idle();
    }

    /** The notification the app shows, or null. */
    public static Notification notification() {
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications().isEmpty() ? null : shadowOf(manager).getAllNotifications().get(0);
    }

    // ---- what the screens show

    /** The first view under root that shows this text, or is of this class. */
    public static View find(View root, Object textOrClass) {
        if (textOrClass instanceof Class ? ((Class<?>) textOrClass).isInstance(root)
                : root instanceof TextView && textOrClass.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), textOrClass);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The text of the view with this id under root (View.NO_ID: root itself). */
    public static String text(View root, int id) {
        return ((TextView) (id == View.NO_ID ? root : root.findViewById(id))).getText().toString();
    }

    public static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** The text of the view with this id in each child of parent, as laid out (e.g. a list's rows on screen). */
    public static List<String> shownTexts(ViewGroup parent, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < parent.getChildCount(); i++) {
            texts.add(text(parent.getChildAt(i), id));
        }
        return texts;
    }

    /** The texts of each row of the screen's list, a row's texts joined by a line break. */
    public static List<String> rows(Activity screen) {
        ListView list = (ListView) find(screen.getWindow().getDecorView(), ListView.class);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(texts(list.getAdapter().getView(i, null, list)));
        }
        return rows;
    }

    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        List<String> texts = new ArrayList<>();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String text = texts(((ViewGroup) view).getChildAt(i));
            if (!text.isEmpty()) {
                texts.add(text);
            }
        }
        return String.join("\n", texts);
    }

    /** Waits until the screen shows this (what it first shows may come from the local database). */
    public static <T> void awaitShown(T expected, Supplier<T> shown) {
        try {
            Loopback.await(() -> expected.equals(shown.get()));
        } catch (AssertionError timedOut) {
            assertEquals(expected, shown.get());
        }
    }

    /**
     * Waits until the screen shows this snackbar, then lets it time out and hide. The support library
     * keeps one queue of snackbars for the whole process, and holds a queued one only weakly: one
     * left shown makes the next wait behind it, where it may be collected and never shown.
     */
    public static void awaitSnackbar(Activity screen, String text) {
        Loopback.await(() -> find(screen.getWindow().getDecorView(), text) != null);
        Loopback.await(() -> {
            idle();
            return find(screen.getWindow().getDecorView(), text) == null;
        });
    }

    /** Waits until this toast shows, and forgets it. */
    public static void awaitToast(String text) {
        awaitShown(text, ShadowToast::getTextOfLatestToast);
        ShadowToast.reset();
    }

    // ---- pictures

    /** A picture in the app's cache folder, as a gallery would hand it over. */
    public static File picture() throws IOException {
        File picture = new File(app().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return picture;
    }

    /**
     * The caller has just opened SelectPictureActivity: the gallery hands over a picture, the user
     * confirms the crop, and the caller gets the result. Returns the cropped file's uri.
     */
    public static String pickAndCrop(Activity caller) throws IOException {
        SelectPictureActivity select = next(caller, SelectPictureActivity.class);
        Intent pick = shadowOf(select).getNextStartedActivity();
        shadowOf(select).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture())));
        ClipPicActivity clip = next(select, ClipPicActivity.class);
        click(clip, R.id.iv_page_menu);
        deliverResult(clip, select);
        deliverResult(select, caller);
        idle();
        return shadowOf(select).getResultIntent().getStringExtra("resultUri");
    }

    /** The bytes that the server replacement serves at this picture's address. */
    public static byte[] served(String iconName) throws IOException {
        try (InputStream in = new URL(QiNiuConfig.getImageUri(iconName)).openStream()) {
            return in.readAllBytes();
        }
    }

    /** The bytes of a local file uri. */
    public static byte[] bytes(String uri) throws IOException {
        try (InputStream in = app().getContentResolver().openInputStream(Uri.parse(uri))) {
            return in.readAllBytes();
        }
    }

    // ---- chat clients of the relay other than the app (the friends of a test)

    /** A JSON object of these keys and values. */
    public static JSONObject json(Object... keysAndValues) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                json.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    /** One action of the chat relay's protocol, as a chat client calls it. */
    public static JSONObject relay(String action, JSONObject request) {
        try {
            return Loopback.server().relay(action, request);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A server call's callback that keeps the answer (an error fails the test). */
    public static VolleyResultCallback callback(AtomicReference<JSONObject> answer) {
        return new VolleyResultCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                answer.set(json);
            }

            @Override
            public void onError(VolleyError error) {
                throw new AssertionError(error);
            }
        };
    }

    /** A chat client of the relay for this user, with the token getRongYunToken.do gives him; returns its session. */
    public static String connectRelayClient(String userId) {
        AtomicReference<JSONObject> answer = new AtomicReference<>();
        new NetImpl().queryRongToken(userId, "", callback(answer));
        Loopback.await(() -> answer.get() != null);
        return relay("connect", json("token", answer.get().optString("ROTOKEN"))).optString("session");
    }

    public static void disconnectRelayClient(String session) {
        relay("disconnect", json("session", session));
    }

    /** The next chat message the relay hands this client (the server's notices to him aside). */
    public static JSONObject relayClientReceives(String session) {
        List<JSONObject> got = new ArrayList<>();
        Loopback.await(() -> {
            JSONArray messages = relay("receive", json("session", session, "wait", 0)).optJSONArray("messages");
            for (int i = 0; i < messages.length(); i++) {
                if (!messages.optJSONObject(i).optString("type").equals("system")) {
                    got.add(messages.optJSONObject(i));
                }
            }
            return !got.isEmpty();
        });
        return got.get(0);
    }

    /** The client sends a text to a user ("private") or a discussion ("discussion"); the relay takes it. */
    public static void relayClientSends(String session, String type, String targetId, String text) {
        JSONObject answer = relay("send", json("session", session, "type", type, "targetId", targetId,
                "objectName", "RC:TxtMsg", "content", json("content", text)));
        assertTrue(answer.toString(), answer.has("id"));
    }

    /** A content provider that only answers queries, as the tests' phone book and gallery do. */
    public abstract static class QueryProvider extends android.content.ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** A server call's answer, with these keys and values. */
    public static JSONObject ask(String url, String... keysAndValues) {
        java.util.Map<String, String> params = new java.util.HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        java.util.concurrent.atomic.AtomicReference<JSONObject> answer = new java.util.concurrent.atomic.AtomicReference<>();
        new com.galvivel.galvivel.api.net.NetImpl().VolleyPostRequest(url, params, callback(answer));
        Loopback.await(() -> answer.get() != null);
        return answer.get();
    }

    /**
     * The text of the QR code that this view shows, once its loader has put there a picture that
     * decodes (not just any bitmap). The picture is a code as drawn, which zxing reads surely only as
     * such (PURE_BARCODE): it misses a few drawn codes otherwise, e.g. of some share links.
     */
    public static String decode(android.widget.ImageView image) {
        AtomicReference<String> text = new AtomicReference<>();
        Loopback.await(() -> {
            try {
                Bitmap bitmap = ((android.graphics.drawable.BitmapDrawable) image.getDrawable()).getBitmap();
                int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
                bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
                text.set(new com.google.zxing.qrcode.QRCodeReader().decode(new com.google.zxing.BinaryBitmap(
                        new com.google.zxing.common.HybridBinarizer(new com.google.zxing.RGBLuminanceSource(
                                bitmap.getWidth(), bitmap.getHeight(), pixels))),
                        Collections.singletonMap(com.google.zxing.DecodeHintType.PURE_BARCODE, true)).getText());
            } catch (Exception notYet) { // no picture yet, or one that is not the code
            }
            return text.get() != null;
        });
        return text.get();
    }

    /**
     * Waits until generation B's contacts tab shows what is asked. The tab shows the stored teams when
     * it resumes, and the start's team list may be stored after that: it is shown again meanwhile, as a
     * user coming back to it.
     */
    public static void awaitContactsTab(Activity main, java.util.function.BooleanSupplier shown) {
        Loopback.await(() -> {
            idle();
            if (!shown.getAsBoolean()) {
                comeBack(main);
            }
            return shown.getAsBoolean();
        });
    }

    /** Generation B's contacts tab chosen: its list. */
    public static android.widget.ListView contactsList(com.galvivel.galvivel.view.module_main.MainActivity main) {
        ((com.galvivel.galvivel.view.module_main.widget.GalvivelViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(1);
        idle();
        for (android.support.v4.app.Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof com.galvivel.galvivel.view.module_contacks.ContactsFragment) {
                return (android.widget.ListView) fragment.getView().findViewById(R.id.sml_constacks_list);
            }
        }
        throw new AssertionError("no contacts tab");
    }

    /**
     * The caller has just opened generation B's SelectPictureActivity: the gallery holds one picture,
     * the user taps it and confirms the crop stand-in, and the caller gets the result. Returns the
     * cropped picture's uri. The device's storage is mounted first: the crop is written there.
     */
    public static String pickAndCropB(Activity caller) throws IOException {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        Gallery.holds(picture());
        com.galvivel.galvivel.view.module_select_image.SelectPictureActivity select =
                next(caller, com.galvivel.galvivel.view.module_select_image.SelectPictureActivity.class);
        android.widget.GridView grid = (android.widget.GridView) select.findViewById(R.id.gv_select_photo_show);
        Loopback.await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        idle();
        com.yalantis.ucrop.CropActivity crop = next(select, com.yalantis.ucrop.CropActivity.class);
        click(crop, android.R.id.button1);
        deliverResult(crop, select);
        idle();
        assertTrue(select.isFinishing());
        String cropped = shadowOf(select).getResultIntent().getParcelableExtra("resultUri").toString();
        deliverResult(select, caller);
        return cropped;
    }

    /** The device's media store as the gallery shows it: one photo, in the album 相机. */
    public static final class Gallery extends QueryProvider {
        private final File photo;

        private Gallery(File photo) {
            this.photo = photo;
        }

        static void holds(File photo) {
            org.robolectric.shadows.ShadowContentResolver.registerProviderInternal(
                    android.provider.MediaStore.AUTHORITY, new Gallery(photo));
        }

        @Override
        public android.database.Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            if (uri.toString().contains("thumbnails")) {
                return new android.database.MatrixCursor(new String[]{"_id", "image_id", "_data"});
            }
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(
                    new String[]{"_id", "_data", "bucket_display_name", "date_modified"});
            cursor.addRow(new Object[]{1, photo.getAbsolutePath(), "相机", photo.lastModified() / 1000});
            return cursor;
        }
    }

    /** Back on a screen that another one covered (onPause, then onResume), as Android does. */
    public static void comeBack(Activity activity) {
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
        idle();
    }

    /** The screen's toolbar item with this id, tapped. */
    public static void toolbarItem(Activity screen, int item) {
        android.support.v7.widget.Toolbar toolbar = (android.support.v7.widget.Toolbar)
                find(screen.getWindow().getDecorView(), android.support.v7.widget.Toolbar.class);
        assertNotNull(toolbar.getMenu().findItem(item));
        toolbar.getMenu().performIdentifierAction(item, 0);
        idle();
    }
}
