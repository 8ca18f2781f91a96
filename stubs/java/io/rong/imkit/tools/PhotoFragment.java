/*
 * Stand-in for RongCloud's IM kit photo viewer (io.rong.imkit.tools.PhotoFragment), part of an IM SDK
 * that cannot be had here: a support Fragment that shows one picture. A local (file:, content:) one is
 * read at once; an http(s) one is downloaded on a background thread into the cache directory, the
 * thumbnail shown meanwhile, and the listener told where the file is, or that the download failed.
 */
package io.rong.imkit.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.IOException;

import io.rong.imkit.widget.AsyncImageView;

public class PhotoFragment extends Fragment {

    public interface PhotoDownloadListener {
        /** The picture is in this local file (or at this local URI). */
        void onDownloaded(Uri uri);

        void onDownloadError();
    }

    private ImageView imageView;
    private Uri photo;
    private PhotoDownloadListener listener;
    /** What the view shows: the picture, or its thumbnail while the picture is on its way. */
    private Bitmap shown;
    private boolean photoShown;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        imageView = new ImageView(inflater.getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        root.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setImageBitmap(shown);
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        imageView = null;
    }

    /** Shows photo, with thumbnail (which may be null) until photo is there. */
    public void initPhoto(Uri photo, Uri thumbnail, PhotoDownloadListener listener) {
        this.photo = photo;
        this.listener = listener;
        shown = null;
        photoShown = false;
        if (thumbnail != null && !thumbnail.equals(photo)) {
            load(thumbnail, false);
        }
        load(photo, true);
    }

    /** Fetches and reads on a thread of its own; the answer comes on the main thread, if this is still the picture asked for. */
    private void load(final Uri uri, final boolean isPhoto) {
        final Context context = getActivity().getApplicationContext();
        final Handler main = new Handler(Looper.getMainLooper());
        final Uri asked = photo;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Uri local = null;
                Bitmap bitmap = null;
                try {
                    local = AsyncImageView.local(context, uri);
                    bitmap = AsyncImageView.decode(context, local, 2048);
                } catch (IOException e) {
                    Log.w("PhotoFragment", "cannot show " + uri + ": " + e);
                }
                final Uri file = local;
                final Bitmap picture = bitmap;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (asked != photo || !isPhoto && photoShown) {
                            return;
                        }
                        if (picture != null) {
                            shown = picture;
                            photoShown = isPhoto;
                            if (imageView != null) {
                                imageView.setImageBitmap(picture);
                            }
                        }
                        if (isPhoto && listener != null) {
                            if (file != null) {
                                listener.onDownloaded(file);
                            } else {
                                listener.onDownloadError();
                            }
                        }
                    }
                });
            }
        }, "rong-photo").start();
    }
}
