/*
 * Displays a photo in the PhotoFragment declared by the layout, passing it both the full image URI
 * and the thumbnail URI taken from the intent extras.
 */
package com.galvivel.galvivel.user_interface.module.sidebar.ui.conversation;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.galvivel.galvivel.R;

import io.rong.imkit.tools.PhotoFragment;

/**
 * Shows a photo, using its thumbnail until the full image is loaded.
 */
public class ShowPhotoActivity extends FragmentActivity {

    private Uri mUri;
    private Uri mDownloaded;
    private PhotoFragment mPhotoFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.de_ac_photo);
        // initView must run first, because initData hands the URIs to the fragment that initView
        // finds.
        initView();
        initData();
    }

    private void initData() {
        Uri imgUriHigh = getIntent().getParcelableExtra("photo");
        Uri imgUriLow = getIntent().getParcelableExtra("thumbnail");
        mUri = imgUriHigh;

        // Without a photo extra nothing is loaded; the thumbnail extra may be null.
        if (imgUriHigh != null) {
            mPhotoFragment.initPhoto(imgUriHigh, imgUriLow, new PhotoFragment.PhotoDownloadListener() {
                @Override
                public void onDownloaded(Uri downloadUri) {
                    Log.i("uri", downloadUri.toString());
                    // Keeps the URI of the finished download; download errors are ignored.
                    mDownloaded = downloadUri;
                }

                @Override
                public void onDownloadError() {

                }
            });

        }
    }

    private void initView() {
        // Takes the first fragment the support manager holds, which must be the PhotoFragment from
        // the layout or the cast fails.
        mPhotoFragment = (PhotoFragment) getSupportFragmentManager().getFragments().get(0);
    }
}
