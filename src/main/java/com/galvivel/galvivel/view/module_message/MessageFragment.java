package com.galvivel.galvivel.view.module_message;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galvivel.galvivel.R;
import com.galvivel.galvivel.view.base.VBaseFragment;

import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imlib.model.Conversation;

/**
 * 消息（主界面第 0 页）：IM 的会话列表，单聊、讨论组和系统通知
 */
public class MessageFragment extends VBaseFragment {

    public MessageFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_message, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // If the layout holds no such child or holds another type, the list is left unconfigured.
        Fragment fragment = getChildFragmentManager().findFragmentById(R.id.fgm_conversation_list);
        if (fragment instanceof ConversationListFragment) {
            // Each conversation type's name becomes a query parameter set to "false", and the IM
            // library reads which conversations to list from these parameters.
            Uri uri = Uri.parse("rong://" + getActivity().getApplicationInfo().packageName).buildUpon()
                    .appendPath("conversationlist")
                    .appendQueryParameter(Conversation.ConversationType.PRIVATE.getName(), "false")
                    .appendQueryParameter(Conversation.ConversationType.DISCUSSION.getName(), "false")
                    .appendQueryParameter(Conversation.ConversationType.SYSTEM.getName(), "false")
                    .build();
            ((ConversationListFragment) fragment).setUri(uri);
        }
    }
}
