/*
 * Shows the QR code of the link passed in the "SHOWURI" extra (the share link the server gives),
 * drawn with zxing into the ImageView, and a back arrow closes the page.
 */
package com.galvivel.galvivel.view.module_project;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import com.galvivel.galvivel.R;
import com.galvivel.galvivel.view.base.VBaseActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

public class ShowQRCodeActivity extends VBaseActivity {

    private Toolbar toolbar;
    private ImageView iv_show_qr_code;
    private String showUri;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_qr_code);
        iv_show_qr_code = (ImageView) findViewById(R.id.iv_show_qr_code);
        showUri = getIntent().getStringExtra("SHOWURI");
        toolbar = ((Toolbar) findViewById(R.id.custom_title));
        toolbar.setNavigationIcon(R.mipmap.back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // A null or empty link is never encoded. Instead the toast "链接为空" is shown and the image
        // view is left as it is.
        if (showUri != null && !showUri.equals(""))
            iv_show_qr_code.setImageBitmap(qrCode(showUri));
        else
            showToast("链接为空");
    }

    private static Bitmap qrCode(String text) {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
            Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
            for (int x = 0; x < 400; x++)
                for (int y = 0; y < 400; y++)
                    bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            return bitmap;
        } catch (WriterException e) {
            return null;
        }
    }
}
