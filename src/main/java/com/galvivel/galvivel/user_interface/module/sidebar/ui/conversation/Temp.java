/*
 * Relays the conversation type, target ID and title from its own extras as an enterConversation
 * broadcast, then finishes at once without showing anything.
 */
package com.galvivel.galvivel.user_interface.module.sidebar.ui.conversation;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.galvivel.galvivel.user_interface.base.VBaseActivity;

public class Temp extends VBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent=new Intent();
        intent.setAction("enterConversation");
        // The launching intent must carry extras, or getExtras returns null and this line throws.
        intent.putExtra("conversationType",getIntent().getExtras().getSerializable("conversationType"));
        intent.putExtra("targetId",getIntent().getExtras().getString("targetId"));
        intent.putExtra("title",getIntent().getExtras().getString("title"));
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        finish();
    }
}
