package com.galvivel.galvivel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.graphics.Bitmap;

import com.galvivel.galvivel.engine.config.QiNiuConfig;
import com.galvivel.galvivel.engine.login.LoginEngine;
import com.galvivel.galvivel.engine.login.LoginEvent;
import com.galvivel.galvivel.user_interface.VBaseApplication;
import com.galvivel.galvivel.user_interface.module.common.local_pic.ClipPicActivity;
import com.galvivel.galvivel.user_interface.module.common.local_pic.SelectPictureActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/** Driving the real screens the way a user does: taps, the screens they start, and who is logged in. */
public final class Ui {
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    /** Registers a new phone through the app's login engine and logs it in; returns the user id. */
    public static String registerAndLogin(String phone, String password, String name) {
        VBaseApplication.userId = "";
        VBaseApplication.userName = "";
        VBaseApplication.iconName = "";
        Loopback.Events events = new Loopback.Events();
        try {
            LoginEngine login = new LoginEngine(RuntimeEnvironment.getApplication(), EventBus.getDefault());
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

    /** Starts an activity with this intent, resolved as Android resolves it, through onResume. */
    public static <T extends Activity> T open(Intent intent) {
        Intent resolved = new Intent(intent);
        if (resolved.getComponent() == null) {
            List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0);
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
        for (ActivityController<?> controller : opened) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException e) {
                // a screen that finished itself is already gone
            }
        }
        opened.clear();
    }

    /** The next screen this one started (after its delayed starts have run), opened. */
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        idle();
        Loopback.await(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        T opened = open(intent);
        assertEquals(expected, opened.getClass());
        assertFalse(expected.getSimpleName() + " closed itself", opened.isFinishing());
        return opened;
    }

    /** Runs what the main looper holds, including what is posted for the next second. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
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

    /** A picture in the app's cache folder, as a gallery would hand it over. */
    public static File picture() throws IOException {
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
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
        shadowOf(select).receiveResult(new Intent(select, ClipPicActivity.class),
                shadowOf(clip).getResultCode(), shadowOf(clip).getResultIntent());
        shadowOf(caller).receiveResult(new Intent(caller, SelectPictureActivity.class),
                shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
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
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(Uri.parse(uri))) {
            return in.readAllBytes();
        }
    }
}
