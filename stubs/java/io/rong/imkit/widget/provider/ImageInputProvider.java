/*
 * Stand-in for RongCloud's IM kit picture plug-in (io.rong.imkit.widget.provider.ImageInputProvider),
 * part of an IM SDK that cannot be had here: picks a picture (ACTION_GET_CONTENT, image/*) and sends it
 * as an ImageMessage, which the client uploads to the relay's file store.
 */
package io.rong.imkit.widget.provider;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import io.rong.imkit.RongContext;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.message.ImageMessage;

public class ImageInputProvider extends InputProvider.ExtendProvider {

    public ImageInputProvider(RongContext context) {
        super(context);
    }

    @Override
    public String getTitle(Context context) {
        return "图片";
    }

    @Override
    public void onPluginClick(ConversationFragment fragment, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(ConversationFragment fragment, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            fragment.sendMessage(new ImageMessage(data.getData(), data.getData(), null));
        }
    }
}
