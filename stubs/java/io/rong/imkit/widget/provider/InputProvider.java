/*
 * Stand-in for RongCloud's IM kit input plug-in base (io.rong.imkit.widget.provider.InputProvider),
 * part of an IM SDK that cannot be had here: what the conversation screen's input area can be
 * extended with. An ExtendProvider is one button of the extension row; it may start an activity for
 * a result through the screen, and sends what comes back.
 */
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.content.Intent;

import io.rong.imkit.RongContext;
import io.rong.imkit.fragment.ConversationFragment;

public abstract class InputProvider {

    private final RongContext context;

    protected InputProvider(RongContext context) {
        this.context = context;
    }

    public RongContext getContext() {
        return context;
    }

    public abstract static class ExtendProvider extends InputProvider {

        public ExtendProvider(RongContext context) {
            super(context);
        }

        /** The button's label. */
        public abstract String getTitle(Context context);

        /** The button was pressed on this screen; an activity started for a result uses requestCode. */
        public abstract void onPluginClick(ConversationFragment fragment, int requestCode);

        /** The answer of the activity that onPluginClick started. */
        public abstract void onActivityResult(ConversationFragment fragment, int resultCode, Intent data);
    }
}
