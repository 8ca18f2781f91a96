/*
 * Stand-in for RongCloud's IM kit camera plug-in (io.rong.imkit.widget.provider.CameraInputProvider),
 * part of an IM SDK that cannot be had here: takes a photo (ACTION_IMAGE_CAPTURE) and sends it as an
 * ImageMessage. The camera answers with the picture's Uri, or with a small bitmap in the "data" extra,
 * which is saved as a JPEG in the cache directory first.
 */
package io.rong.imkit.widget.provider;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import io.rong.imkit.RongContext;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.message.ImageMessage;

public class CameraInputProvider extends InputProvider.ExtendProvider {

    public CameraInputProvider(RongContext context) {
        super(context);
    }

    @Override
    public String getTitle(Context context) {
        return "拍照";
    }

    @Override
    public void onPluginClick(ConversationFragment fragment, int requestCode) {
        fragment.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), requestCode);
    }

    @Override
    public void onActivityResult(ConversationFragment fragment, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        Uri photo = data.getData();
        Object bitmap = data.getExtras() == null ? null : data.getExtras().get("data");
        if (photo == null && bitmap instanceof Bitmap) {
            File dir = new File(fragment.getActivity().getCacheDir(), "rong");
            File file = new File(dir, "camera-" + System.currentTimeMillis() + ".jpg");
            try {
                if (!dir.isDirectory() && !dir.mkdirs()) {
                    throw new IOException("cannot make " + dir);
                }
                try (OutputStream out = new FileOutputStream(file)) {
                    ((Bitmap) bitmap).compress(Bitmap.CompressFormat.JPEG, 90, out);
                }
                photo = Uri.fromFile(file);
            } catch (IOException e) {
                Log.w("CameraInputProvider", "cannot keep the photo: " + e);
            }
        }
        if (photo != null) {
            fragment.sendMessage(new ImageMessage(photo, photo, null));
        }
    }
}
