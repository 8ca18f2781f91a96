/*
 * Stand-in for RongCloud's IM kit conversation screen (io.rong.imkit.fragment.ConversationFragment),
 * part of an IM SDK that cannot be had here: a support Fragment, built in code, that shows one
 * conversation's messages ("name: text", or the picture) in a ListView, sends text from its text box,
 * and has a row of extension buttons (RongIM.resetInputExtensionProvider). setUri picks the
 * conversation: rong://<package>/conversation/<type>?targetId=<id>. While it shows, the conversation
 * counts as read and new messages appear as they arrive.
 */
package io.rong.imkit.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.RongIM;
import io.rong.imkit.widget.AsyncImageView;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;

/**
 * Builds the conversation screen in code: a message list, a text box with a send button, and a row
 * of extension buttons. setUri takes the conversation type from the last path segment, matched
 * case-insensitively against the ConversationType names, and the id from the targetId query. bind
 * then fills the extension row and loads the messages, and it runs only once a view exists.
 * onDestroyView nulls listView, so bind and refresh do nothing until a new view is made, and
 * setUri works whether it comes before or after onCreateView. While resumed, the fragment listens
 * to RongIMClient for data changes, and each refresh clears the conversation's unread status and
 * reloads its messages. Each extension button starts its provider with a request code of its place
 * plus one, and onActivityResult turns that code back into the index of the provider that gets the
 * result.
 */
public class ConversationFragment extends Fragment implements RongIMClient.OnDataChangedListener {

    private Conversation.ConversationType conversationType;
    private String targetId;
    private InputProvider.ExtendProvider[] providers = new InputProvider.ExtendProvider[0];
    private final MessageAdapter adapter = new MessageAdapter();
    private ListView listView;
    private EditText input;
    private LinearLayout extensionRow;
    private boolean resumed;

    /** rong://<package>/conversation/<type>?targetId=<id> */
    public void setUri(Uri uri) {
        conversationType = null;
        String type = uri.getLastPathSegment();
        for (Conversation.ConversationType known : Conversation.ConversationType.values()) {
            if (known.getName().equalsIgnoreCase(type)) {
                conversationType = known;
            }
        }
        targetId = uri.getQueryParameter("targetId");
        if (listView != null) {
            bind();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);

        listView = new ListView(context);
        listView.setStackFromBottom(true);
        listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RongIM.ConversationBehaviorListener listener = RongIM.getConversationBehaviorListener();
                if (listener != null) {
                    listener.onMessageClick(getActivity(), view, adapter.getItem(position));
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                RongIM.ConversationBehaviorListener listener = RongIM.getConversationBehaviorListener();
                return listener != null && listener.onMessageLongClick(getActivity(), view, adapter.getItem(position));
            }
        });
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout inputRow = new LinearLayout(context);
        inputRow.setOrientation(LinearLayout.HORIZONTAL);
        inputRow.setGravity(Gravity.CENTER_VERTICAL);
        input = new EditText(context);
        inputRow.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button sendButton = new Button(context);
        sendButton.setText("发送");
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = input.getText().toString().trim();
                if (!text.isEmpty() && sendMessage(new TextMessage(text)) != null) {
                    input.setText("");
                }
            }
        });
        inputRow.addView(sendButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(inputRow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        extensionRow = new LinearLayout(context);
        extensionRow.setOrientation(LinearLayout.HORIZONTAL);
        root.addView(extensionRow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        if (conversationType != null) {
            bind();
        }
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        listView = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        RongIMClient client = RongIMClient.getInstance();
        if (client != null) {
            client.addOnDataChangedListener(this);
        }
        refresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
        RongIMClient client = RongIMClient.getInstance();
        if (client != null) {
            client.removeOnDataChangedListener(this);
        }
    }

    @Override
    public void onDataChanged() {
        refresh();
    }

    /** Sends to the conversation on screen; null when there is none. */
    public Message sendMessage(MessageContent content) {
        if (conversationType == null || targetId == null || RongIM.getInstance() == null) {
            return null;
        }
        return RongIM.getInstance().sendMessage(conversationType, targetId, content);
    }

    /** An extension button's activity answers: its request code is the button's place plus one. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        int index = requestCode - 1;
        if (index >= 0 && index < providers.length) {
            providers[index].onActivityResult(this, resultCode, data);
        }
    }

    private void bind() {
        providers = RongIM.getInputExtensionProviders(conversationType);
        extensionRow.removeAllViews();
        for (int i = 0; i < providers.length; i++) {
            final InputProvider.ExtendProvider provider = providers[i];
            final int requestCode = i + 1;
            Button button = new Button(extensionRow.getContext());
            button.setText(provider.getTitle(extensionRow.getContext()));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    provider.onPluginClick(ConversationFragment.this, requestCode);
                }
            });
            extensionRow.addView(button);
        }
        refresh();
    }

    private void refresh() {
        RongIMClient client = RongIMClient.getInstance();
        if (listView == null || conversationType == null || targetId == null || client == null) {
            return;
        }
        if (resumed) {
            client.clearMessagesUnreadStatus(conversationType, targetId);
        }
        adapter.setMessages(client.getMessages(conversationType, targetId));
    }

    private int dp(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /** One row a message: "name: text", or the name above the picture. */
    private final class MessageAdapter extends BaseAdapter {
        private static final int TEXT = 0, IMAGE = 1;
        private List<Message> messages = new ArrayList<>();

        void setMessages(List<Message> messages) {
            this.messages = messages;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Message getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return getItem(position).getContent() instanceof ImageMessage ? IMAGE : TEXT;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Message message = getItem(position);
            Context context = parent.getContext();
            LinearLayout row = (LinearLayout) convertView;
            if (row == null) {
                row = new LinearLayout(context);
                row.setOrientation(LinearLayout.VERTICAL);
                row.setPadding(dp(context, 12), dp(context, 6), dp(context, 12), dp(context, 6));
                row.addView(new TextView(context));
                if (getItemViewType(position) == IMAGE) {
                    AsyncImageView image = new AsyncImageView(context);
                    image.setAdjustViewBounds(true);
                    image.setScaleType(ImageView.ScaleType.FIT_START);
                    row.addView(image, new LinearLayout.LayoutParams(dp(context, 160), dp(context, 160)));
                }
            }
            String mine = RongIMClient.getInstance() == null ? null : RongIMClient.getInstance().getCurrentUserId();
            row.setGravity(message.getSenderUserId() != null && message.getSenderUserId().equals(mine)
                    ? Gravity.END : Gravity.START);
            String name = RongIM.getInstance().getUserName(message.getSenderUserId(), message.getContent());
            String status = message.getSentStatus() == Message.SentStatus.FAILED ? " (发送失败)"
                    : message.getSentStatus() == Message.SentStatus.SENDING ? " …" : "";
            TextView text = (TextView) row.getChildAt(0);
            if (message.getContent() instanceof ImageMessage) {
                ImageMessage image = (ImageMessage) message.getContent();
                text.setText(name + ":" + status);
                text.setTextColor(Color.DKGRAY);
                Uri picture = image.getLocalUri() != null ? image.getLocalUri()
                        : image.getThumUri() != null ? image.getThumUri() : image.getRemoteUri();
                ((AsyncImageView) row.getChildAt(1)).setResource(picture);
            } else {
                text.setText(name + ": " + RongIM.getMessageText(message.getContent()) + status);
                text.setTextColor(Color.BLACK);
            }
            return row;
        }
    }
}
