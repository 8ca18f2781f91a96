/*
 * Opens the camera app for one photo, decodes a QR code from it, and returns the decoded text to
 * the caller. A fresh start calls takePicture. onActivityResult then passes the returned intent to
 * picture and the resulting bitmap to decode, replying RESULT_OK with the text under
 * DECODED_CONTENT_KEY or RESULT_CANCELED. picture and decode are public and static, so other
 * screens such as VCardIdentifyActivity reuse them with their own camera request.
 */
package com.galvivel.galvivel.view.module_menu.zxing.android;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.galvivel.galvivel.view.base.VBaseActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;

import java.io.InputStream;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * 扫二维码：相机就是设备，所以打开相机应用（ACTION_IMAGE_CAPTURE）拍一张，取回照片
 * （extras 里的 "data" 缩略图，或相机应用给的 Uri），用 zxing 识别；识别到时以 RESULT_OK 返回，
 * 内容在 "codedContent" 里；没拍、没有相机应用或没识别到时以 RESULT_CANCELED 返回
 */
public class CaptureActivity extends VBaseActivity {

    /**
     * Callers read the decoded text from the result intent under this key.
     */
    public static final String DECODED_CONTENT_KEY = "codedContent";
    private static final int REQUEST_IMAGE_CAPTURE = 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a fresh start launches the camera, so recreation while the photo is pending does
        // not start a second capture.
        if (savedInstanceState == null) {
            takePicture(this);
        }
    }

    /**
     * 打开相机应用；没有相机应用时提示并结束
     */
    static void takePicture(VBaseActivity activity) {
        // Everything runs on the activity passed in, so the photo comes back to that activity's
        // onActivityResult under request code 1.
        try {
            activity.startActivityForResult(new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_IMAGE_CAPTURE);
        } catch (ActivityNotFoundException | SecurityException e) {
            // SecurityException：清单声明了相机权限却没授予时
            activity.showToast("没有可用的相机");
            activity.setResult(RESULT_CANCELED);
            activity.finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_IMAGE_CAPTURE) {
            return;
        }
        // A cancelled photo skips decoding and ends without a toast, while a photo with no
        // readable code shows one; both reply RESULT_CANCELED.
        Result result = resultCode == RESULT_OK ? decode(picture(this, data)) : null;
        if (result == null) {
            if (resultCode == RESULT_OK) {
                showToast("没有识别到二维码");
            }
            setResult(RESULT_CANCELED);
        } else {
            Intent intent = new Intent();
            intent.putExtra(DECODED_CONTENT_KEY, result.getText());
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    /**
     * 相机应用返回的照片："data" 缩略图，没有时读它给的 Uri；都没有时为 null
     */
    @Nullable
    public static Bitmap picture(android.content.Context context, @Nullable Intent data) {
        if (data == null) {
            return null;
        }
        // The thumbnail extra takes precedence over the Uri when both are present.
        if (data.getExtras() != null && data.getExtras().get("data") instanceof Bitmap) {
            return (Bitmap) data.getExtras().get("data");
        }
        Uri uri = data.getData();
        if (uri == null) {
            return null;
        }
        InputStream in = null;
        // Any failure while opening or decoding the stream yields null, and the finally block
        // closes the stream on every path, ignoring close errors.
        try {
            in = context.getContentResolver().openInputStream(uri);
            return in == null ? null : BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * 用 zxing 识别图片里的二维码（先 HybridBinarizer，再 GlobalHistogramBinarizer）；没识别到时为 null
     */
    @Nullable
    public static Result decode(@Nullable Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Holds one ARGB int per pixel, so a 160x120 thumbnail needs 19,200 ints; passing width as
        // the stride packs the rows back to back.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        LuminanceSource source = new RGBLuminanceSource(width, height, pixels);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // TRY_HARDER trades speed for accuracy, only QR codes are looked for, and encoded text
        // bytes are read as UTF-8.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        MultiFormatReader reader = new MultiFormatReader();
        try {
            // The local-threshold binarizer is tried first; if nothing is found, the same
            // luminance source is retried with a single global threshold.
            return reader.decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
        } catch (NotFoundException e) {
            try {
                return reader.decode(new BinaryBitmap(new GlobalHistogramBinarizer(source)), hints);
            } catch (NotFoundException e2) {
                return null;
            }
        } finally {
            // reset runs after either attempt, including the return paths.
            reader.reset();
        }
    }
}
