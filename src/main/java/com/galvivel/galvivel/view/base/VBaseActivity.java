/*
 * Base activity with shared helpers for the screens that extend it. One process-wide Toast is
 * reused for every message, and a network check shows a toast when it fails. Runtime permission
 * requests show a rationale dialog first when Android asks for one. Shortcuts start activities
 * with an optional Bundle. The last dialog from showAlertDialog is kept in mAlertDialog so
 * onDestroy can dismiss it. The REQUEST_* codes go to requestPermission and come back in the
 * permission result callback to tell requests apart.
 */
package com.galvivel.galvivel.view.base;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.galvivel.galvivel.R;
import com.galvivel.galvivel.c.a_2;

public class VBaseActivity extends AppCompatActivity {

    /**
     * Holds only the most recent dialog; an earlier one still on screen is no longer tracked.
     */
    private AlertDialog mAlertDialog;

    /**
     * The codes 101 to 105 are distinct so the result callback can match each permission request;
     * keep new codes unique.
     */
    public static final int REQUEST_CAMERA_ACCESS_PERMISSION = 103;

    public static final int REQUEST_CONTACTS_READ_ACCESS_PERMISSION = 104;

    public static final int REQUEST_PROVIDER_CALENDAR_ACCESS_PERMISSION = 105;

    public static final int REQUEST_STORAGE_READ_ACCESS_PERMISSION = 101;

    public static final int REQUEST_STORAGE_WRITE_ACCESS_PERMISSION = 102;

    /**
     * Shared by every activity, so a new message replaces the one on screen instead of queuing
     * behind it; volatile for the double-checked creation below.
     */
    private volatile static Toast mToast;

    /**
     * Double-checked locking on a volatile field; it is created once from the application context of
     * the first context passed in and kept afterwards.
     */
    public static Toast getToastInstance(Context context) {
        if (mToast == null) {
            synchronized (VBaseActivity.class) {
                if (mToast == null) {
                    mToast = Toast.makeText(context.getApplicationContext(), "", Toast.LENGTH_SHORT);
                }
            }
        }
        return mToast;
    }

    /**
     * Checks whether a network connection is available.
     *
     * @return <code>true</code> if the connection is available, <code>false</code> otherwise.
     */
    public boolean checkNetWork() {
        // Returns the boolean from a_2.a(this); when it is false, an unavailable-network toast is
        // also shown.
        if (a_2.a(this)) {
            // 有可用网络
            return true;
        } else {
            // 无可用网络
            showToast("当前网络不可用，请稍后重试");
            return false;
        }
    }


    public void requestPermission(final String permission, String rationale, final int requestCode) {
        // True when the user has declined before without choosing not to be asked again. In that
        // case the explanation dialog comes first and the system prompt follows only a tap on OK,
        // while Cancel has no listener and just closes the dialog.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            showAlertDialog(getString(R.string.permission_title_rationale), rationale,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(VBaseActivity.this, new String[]{permission},
                                    requestCode);
                        }
                    }, getString(R.string.label_ok), null, getString(R.string.label_cancel));
        } else {
            // Permission has not been granted yet. Request it directly.
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        }
    }

    /**
     * This method shows dialog with given title & message.
     * Also there is an option to pass onClickListener for positiveButton & negativeButton.
     *
     * @param title                         - dialog title
     * @param message                       - dialog message
     * @param onPositiveButtonClickListener - listener for positiveButton
     * @param positiveText                  - positive button text
     * @param onNegativeButtonClickListener - listener for negativeButton
     * @param negativeText                  - negative button text
     */
    public void showAlertDialog(@Nullable String title, @Nullable String message,
                                @Nullable DialogInterface.OnClickListener onPositiveButtonClickListener,
                                @NonNull String positiveText,
                                @Nullable DialogInterface.OnClickListener onNegativeButtonClickListener,
                                @NonNull String negativeText) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(positiveText, onPositiveButtonClickListener);
        builder.setNegativeButton(negativeText, onNegativeButtonClickListener);
        // show() builds and displays the dialog in one step; keeping the result lets onDestroy
        // dismiss it.
        mAlertDialog = builder.show();
    }

    @Override
    protected void onDestroy() {
        // Dismissing before super.onDestroy avoids the leaked-window error Android reports when an
        // activity dies with a dialog still showing.
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
        }
        super.onDestroy();
    }

    // 显示toast提示信息
    public void showToast(String msg) {
        // A null msg shows nothing.
        if (this != null && msg != null) {
            // Called for its side effect of creating mToast. The duration is reset on every call
            // because a previous long message would otherwise carry over.
            getToastInstance(this);
            mToast.setDuration(Toast.LENGTH_SHORT);
            mToast.setText(msg);
            mToast.show();
        }
    }

    public void showToast(String msg, boolean isLong) {
        if (this != null && msg != null) {
            getToastInstance(this);
            if (isLong) {
                mToast.setDuration(Toast.LENGTH_LONG);
            } else {
                mToast.setDuration(Toast.LENGTH_SHORT);
            }
            mToast.setText(msg);
            mToast.show();
        }
    }

    /**
     * A null bundle starts the activity with no extras.
     */
    public void startActivity(Context context, Class clazz, Bundle bundle) {
        Intent i = new Intent(context, clazz);
        if (bundle != null) {
            i.putExtras(bundle);
        }
        startActivity(i);
    }

    public void startActivityForResult(Context context, Class clazz, Bundle bundle, int requestCode) {
        Intent i = new Intent(context, clazz);
        if (bundle != null) {
            i.putExtras(bundle);
        }
        startActivityForResult(i, requestCode);
    }

}
