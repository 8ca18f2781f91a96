/*
 * Image-cropping screen for a local picture. It receives a file Uri in the "pic_uri" extra,
 * decodes a downsampled copy aimed at about 800×800, and shows it in the crop view. The back icon
 * closes the screen. The confirm icon crops the image, saves it as a JPEG in the application's
 * cache directory and returns that file's Uri string as "resultUri" with result code 1. The
 * activity registers itself with the application's activity list so exit() can finish it.
 */
package com.galvivel.galvivel.user_interface.module.common.local_pic;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvivel.galvivel.R;
import com.galvivel.galvivel.user_interface.VBaseApplication;
import com.galvivel.galvivel.user_interface.base.VBaseActivity;
import com.galvivel.galvivel.user_interface.widgets.clip.CropImageView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 裁剪图片的activity
 */
public class ClipPicActivity extends VBaseActivity implements OnClickListener {

    private ImageView ivBack, ivSure;
    private TextView ivPageTitle;
    private CropImageView ivCrop;
    private Bitmap bitmap;
    private float titleHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VBaseApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_cut_pic);
        ivBack = (ImageView) findViewById(R.id.iv_back_icon);
        ivSure = (ImageView) findViewById(R.id.iv_page_menu);
        ivPageTitle = (TextView) findViewById(R.id.tv_page_name);
        ivPageTitle.setText("裁剪图片");
        ivSure.setImageResource(R.drawable.check_all);
        ivSure.setVisibility(View.VISIBLE);
        ivBack.setOnClickListener(this);
        ivSure.setOnClickListener(this);
        ivCrop = (CropImageView) findViewById(R.id.id_clipImageLayout);
        titleHeight = ivBack.getHeight();
        Uri imgUri = getIntent().getParcelableExtra("pic_uri");
        // Only the Uri's path is used, so it must point to a readable file. If decoding fails the
        // screen closes without setting a result.
        bitmap = readBitmapAutoSize(imgUri.getPath(), 800, 800);
        if (bitmap == null) {
            finish();
            return;
        }
        ivCrop.setDrawable(new BitmapDrawable(getResources(), bitmap), 200, 200);

    }

    /**
     * Decodes the file at full size. Returns null on I/O failure, and try-with-resources closes
     * the stream either way.
     */
    public Bitmap getLoacalBitmap(Uri url) {
        Bitmap bitmap = null;
        try (FileInputStream fis = new FileInputStream(url.getPath())) {
            bitmap = BitmapFactory.decodeStream(fis);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * 自动选择图片大小
     */
    public static Bitmap readBitmapAutoSize(String filePath, int outWidth,
                                            int outHeight) {
        InputStream inputStream = null;
        BufferedInputStream bufferedInputStream = null;
        Bitmap bitmap = null;
        try {
            inputStream = new FileInputStream(filePath);
            bufferedInputStream = new BufferedInputStream(inputStream);
            // The options come from a separate bounds-only decode of the same path. The pixels are
            // then decoded from this buffered stream.
            BitmapFactory.Options options = setBitmapOption(filePath, outWidth,
                    outHeight);
            bitmap = BitmapFactory.decodeStream(bufferedInputStream, null,
                    options);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                bufferedInputStream.close();
                inputStream.close();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        return bitmap;
    }

    private static BitmapFactory.Options setBitmapOption(String file,
                                                         int reqWidth, int reqHeight) {

        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file, opt);

        final int origWidth = opt.outWidth;

        final int origHeight = opt.outHeight;
        opt.inDither = false;
        // RGB_565 stores 2 bytes per pixel with no alpha, which halves memory compared with
        // ARGB_8888.
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inSampleSize = 1;
        // The guard skips the ratio math when a bound is unknown or a requested size is zero,
        // which also prevents division by zero. The sample size is the average of the integer
        // ratios: 3200×2400 requested at 800×800 gives (4+3)/2 = 3.
        if (origWidth != 0 && origHeight != 0 && reqWidth != 0 && reqHeight != 0) {

            final int widthRatio = origWidth / reqWidth;

            final int heightRatio = origHeight / reqHeight;

            opt.inSampleSize = (widthRatio + heightRatio) / 2;
        }
        // Reset so the caller's decode with these options produces pixels instead of only bounds.
        opt.inJustDecodeBounds = false;
        return opt;
    }

    @Override
    public void onClick(View v) {
        if (v == ivBack) {
            finish();
        } else if (v == ivSure) {
            Bitmap bit = ivCrop.getCropImage();
            Uri saveUri = saveBitmap(bit);
            // When saving fails, the screen stays open and no result is sent.
            if (saveUri == null) {
                return;
            }
            Intent intent = new Intent();
            intent.putExtra("resultUri", saveUri.toString());
            // The caller receives the file Uri as a string under "resultUri" with result code 1,
            // not RESULT_OK.
            setResult(1, intent);
            finish();
        }
    }

    /**
     * 用来保存 截取的头像
     *
     * @param bm
     * @return
     */
    public Uri saveBitmap(Bitmap bm) {
        // The file name is the current time in milliseconds. An existing file with that name is
        // deleted before writing.
        File f = new File(VBaseApplication.getCacheUri() +"/" + System.currentTimeMillis() + ".jpg");
        Uri uri = Uri.fromFile(f);
        if (f.exists()) {
            f.delete();
        }
        try (FileOutputStream out = new FileOutputStream(f)) {
            // Quality 100 keeps the largest, least-compressed JPEG output.
            bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        // Null is returned when writing failed, so the URI only points to a written file.
        return uri;
    }
}
