/*
 * Shows an image from a Uri in an ImageView through the loader returned by UniversalImageLoadTool;
 * load forwards to display.
 */
package com.galvivel.galvivel.b.a;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.galvivel.galvivel.util.imageloader.UniversalImageLoadTool;

/**
 * 图片加载（Universal Image Loader）
 */
public class ImageLoader {

    public static void display(Context context, Uri uri, ImageView imageView) {
        // String.valueOf gives the text "null" for a null Uri instead of throwing.
        UniversalImageLoadTool.getImageLoader().displayImage(String.valueOf(uri), imageView);
    }

    public static void load(Context context, Uri uri, ImageView imageView) {
        display(context, uri, imageView);
    }
}
