/*
 * Shows a picture for a link passed in the "SHOWURI" extra. The string is parsed into a Uri and
 * handed, together with the ImageView, to a.a, and a back arrow closes the page.
 */
package com.galvivel.galvivel.view.module_project;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import com.galvivel.galvivel.R;
import com.galvivel.galvivel.b.a.a;
import com.galvivel.galvivel.view.base.VBaseActivity;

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
        // A null or empty link is never parsed. Instead the toast "链接为空" is shown and the image
        // view is left as it is.
        if (showUri != null && !showUri.equals(""))
            a.a(this, Uri.parse(showUri), iv_show_qr_code);
        else
            showToast("链接为空");
    }
}
