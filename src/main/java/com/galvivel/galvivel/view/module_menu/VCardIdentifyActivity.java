/*
 * Photographs a contact-card QR code and passes its fields to a contact form. onCreate either asks
 * for the camera permission or goes straight to takePicture, and the permission callback resumes
 * that same path. onActivityResult then reads the photo with CaptureActivity's static picture
 * helper and decodes it with its decode helper. It maps the parsed address-book result into five
 * string extras through first and intro, and finishes once the form returns. Camera and decoding
 * failures show a toast and finish, while a cancelled photo finishes silently.
 */
package com.galvivel.galvivel.view.module_menu;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;

import com.galvivel.galvivel.R;
import com.galvivel.galvivel.view.base.VBaseActivity;
import com.galvivel.galvivel.view.module_menu.zxing.android.CaptureActivity;
import com.google.zxing.Result;
import com.google.zxing.client.result.AddressBookParsedResult;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ResultParser;

/**
 * 识别名片：打开相机应用拍名片上的二维码（vCard / MECARD；没有相机权限时先请求，如 MainActivity 的扫一扫），
 * 用 zxing 的结果解析器读出名字、备注、电话、邮箱和地址，打开 AddContactFormVCardActivity（NAME、INTRO、PHONE、EMAIL、ADDR）确认添加；
 * 那里添加成功或返回后本界面结束
 */
public class VCardIdentifyActivity extends VBaseActivity {

    /**
     * The two request codes let onActivityResult tell the camera reply apart from the contact
     * form's reply.
     */
    private static final int REQUEST_IMAGE_CAPTURE = 1;
    private static final int REQUEST_ADD_CONTACT = 2;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The camera opens only on a fresh start, so a recreated activity does not open it a
        // second time while the first result is still pending.
        if (savedInstanceState == null) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                requestPermission(Manifest.permission.CAMERA, getString(R.string.permission_camera_rationale), REQUEST_CAMERA_ACCESS_PERMISSION);
            } else {
                takePicture();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_CAMERA_ACCESS_PERMISSION) {
            // An empty grantResults means the request was interrupted, and it is handled like a
            // denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takePicture();
            } else {
                showToast("没有可用的相机");
                finish();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void takePicture() {
        try {
            // No output Uri is supplied, so the camera app returns a thumbnail in the "data"
            // extra, which CaptureActivity.picture reads first.
            startActivityForResult(new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_IMAGE_CAPTURE);
        } catch (android.content.ActivityNotFoundException | SecurityException e) {
            showToast("没有可用的相机");
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Whether the form added the contact or the user backed out, this screen ends; resultCode
        // is not checked.
        if (requestCode == REQUEST_ADD_CONTACT) {
            finish();
            return;
        }
        if (requestCode != REQUEST_IMAGE_CAPTURE) {
            return;
        }
        if (resultCode != RESULT_OK) {
            finish();
            return;
        }
        // picture gives null when no image came back, and decode gives null for a null bitmap or
        // an image with no QR code, so both cases arrive here as a null result.
        Result result = CaptureActivity.decode(CaptureActivity.picture(this, data));
        ParsedResult parsed = result == null ? null : ResultParser.parseResult(result);
        // instanceof is false for null, so this one branch covers both an undecoded photo and a QR
        // code holding something other than a contact card; the toast tells these apart by
        // checking result.
        if (!(parsed instanceof AddressBookParsedResult)) {
            showToast(result == null ? "没有识别到二维码" : "不是名片二维码");
            finish();
            return;
        }
        AddressBookParsedResult card = (AddressBookParsedResult) parsed;
        Intent intent = new Intent(this, AddContactFormVCardActivity.class);
        // Every extra is a String and is empty rather than null when the card lacks that field.
        intent.putExtra("NAME", first(card.getNames()));
        intent.putExtra("INTRO", intro(card));
        intent.putExtra("PHONE", first(card.getPhoneNumbers()));
        intent.putExtra("EMAIL", first(card.getEmails()));
        intent.putExtra("ADDR", first(card.getAddresses()));
        startActivityForResult(intent, REQUEST_ADD_CONTACT);
    }

    /**
     * Returns the first entry that is not blank, trimmed; for example {null, "  ", " 138 "} gives
     * "138", and a null or all-blank array gives "".
     */
    private static String first(String[] values) {
        if (values != null) {
            for (String value : values) {
                if (value != null && value.trim().length() > 0) {
                    return value.trim();
                }
            }
        }
        return "";
    }

    /**
     * 备注；没有时用单位和职务
     */
    private static String intro(AddressBookParsedResult card) {
        if (card.getNote() != null && card.getNote().trim().length() > 0) {
            return card.getNote().trim();
        }
        // When there is no note, org and title are joined by one space only when both are present:
        // org "Acme " with title " Engineer" gives "Acme Engineer", title alone gives "Engineer",
        // and a blank org adds nothing.
        StringBuilder intro = new StringBuilder();
        if (card.getOrg() != null) {
            intro.append(card.getOrg().trim());
        }
        if (card.getTitle() != null && card.getTitle().trim().length() > 0) {
            if (intro.length() > 0) {
                intro.append(" ");
            }
            intro.append(card.getTitle().trim());
        }
        return intro.toString();
    }
}
