/*
 * Single static entry point that forwards an image display request to ImageLoader.display with the
 * same arguments.
 */
package com.galvivel.galvivel.b.a;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

/**
 * 图片加载，同 ImageLoader
 */
public class a {

    public static void a(Context context, Uri uri, ImageView imageView) {
        ImageLoader.display(context, uri, imageView);
    }
}
