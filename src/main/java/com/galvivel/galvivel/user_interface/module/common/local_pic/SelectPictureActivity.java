/*
 * Runs a pick-then-crop flow. The system picker returns a content URI, the picture is copied to a
 * cache file, and the cropper is started with that file's URI. When the cropper answers with code
 * 1, its data is passed back and the screen finishes. Any other outcome (cancel, an unreadable
 * picture, or another cropper code) finishes without setting a result.
 */
package com.galvivel.galvivel.user_interface.module.common.local_pic;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.galvivel.galvivel.user_interface.VBaseApplication;
import com.galvivel.galvivel.user_interface.base.VBaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 选择图片：从相册取一张图，复制到缓存目录，交给 ClipPicActivity 裁剪，
 * 再把裁剪结果（结果码 1，字符串 resultUri）返回给调用者
 */
public class SelectPictureActivity extends VBaseActivity {

    private static final int PICK_REQUEST_CODE = 1, CLIP_REQUEST_CODE = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opens the picker only on first creation, so a recreated activity does not open a second
        // one; the result of the earlier pick is still delivered.
        if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
            pick.setType("image/*");
            startActivityForResult(pick, PICK_REQUEST_CODE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_REQUEST_CODE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Uri picture = copyToCache(data.getData());
            if (picture != null) {
                Intent clip = new Intent(this, ClipPicActivity.class);
                clip.putExtra("pic_uri", picture);
                startActivityForResult(clip, CLIP_REQUEST_CODE);
                // Returns here so the activity stays open to receive the cropper's result.
                return;
            }
            showToast("无法读取图片");
        } else if (requestCode == CLIP_REQUEST_CODE && resultCode == 1) {
            // Passes the cropper's intent back unchanged, with the same code 1.
            setResult(1, data);
        }
        finish();
    }

    /**
     * ClipPicActivity 按文件路径读图，所以先把图片复制成缓存目录中的文件
     */
    private Uri copyToCache(Uri source) {
        // The millisecond timestamp in the name gives each pick its own file.
        File file = new File(VBaseApplication.getCacheUri(), "pick_" + System.currentTimeMillis());
        // Try-with-resources closes both streams on every path, including when the copy fails.
        try (InputStream in = getContentResolver().openInputStream(source);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            out.close();
            return Uri.fromFile(file);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
