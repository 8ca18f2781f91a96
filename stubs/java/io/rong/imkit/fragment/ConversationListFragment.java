/*
 * Stand-in for RongCloud's IM kit conversation list (io.rong.imkit.fragment.ConversationListFragment),
 * part of an IM SDK that cannot be had here: a support Fragment, built in code, that lists the
 * conversations (title, latest message, unread count; the ones set to top first). setUri names the
 * types to list: rong://<package>/conversationlist?private=..&discussion=..; every type named in the
 * query is listed, one row a conversation (RongCloud read the value as "fold this type into one row",
 * which this replacement does not do); with no type named, all are listed. A tap goes to the
 * ConversationListBehaviorListener and, unless it handles it, opens the conversation.
 */
package io.rong.imkit.fragment;

import android.content.Context;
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
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIConversation;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

/**
 * Keeps the set of conversation types chosen by setUri and rebuilds the rows from the client's
 * conversation list whenever setUri, onCreateView, onResume or onDataChanged runs; it is
 * registered for data changes only between onResume and onPause. A refresh does nothing until the
 * view exists and both RongIMClient and RongIM have instances, which is why onCreateView and
 * onResume repeat it. Each row's title comes from the user's name for a private conversation (from
 * RongIM, else from the latest message when the target sent it), otherwise from the conversation
 * title, falling back to the target id. A discussion without a title has its name requested once
 * per id for the fragment's life. Non-private rows prefix the latest text with the sender's name.
 * A long click is handled only by the behavior listener.
 */
public class ConversationListFragment extends Fragment implements RongIMClient.OnDataChangedListener {

    private final Set<Conversation.ConversationType> types = EnumSet.noneOf(Conversation.ConversationType.class);
    private final ConversationAdapter adapter = new ConversationAdapter();
    /** Discussions whose name was asked for already. */
    private final Set<String> askedNames = new HashSet<>();
    private ListView listView;

    /** rong://<package>/conversationlist?<type>=<true|false>&... */
    public void setUri(Uri uri) {
        types.clear();
        for (Conversation.ConversationType type : Conversation.ConversationType.values()) {
            if (uri.getQueryParameter(type.getName()) != null) {
                types.add(type);
            }
        }
        if (types.isEmpty()) {
            types.addAll(EnumSet.allOf(Conversation.ConversationType.class));
        }
        refresh();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        FrameLayout root = new FrameLayout(context);
        listView = new ListView(context);
        listView.setAdapter(adapter);
        TextView empty = new TextView(context);
        empty.setText("暂无会话");
        empty.setGravity(Gravity.CENTER);
        root.addView(listView);
        root.addView(empty);
        listView.setEmptyView(empty);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                UIConversation item = adapter.getItem(position);
                RongIM.ConversationListBehaviorListener listener = RongIM.getConversationListBehaviorListener();
                if ((listener == null || !listener.onConversationClick(getActivity(), view, item))
                        && RongIM.getInstance() != null) {
                    RongIM.getInstance().startConversation(getActivity(), item.getConversationType(),
                            item.getConversationTargetId(), item.getUIConversationTitle());
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                RongIM.ConversationListBehaviorListener listener = RongIM.getConversationListBehaviorListener();
                return listener != null && listener.onConversationLongClick(getActivity(), view, adapter.getItem(position));
            }
        });
        refresh();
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
        RongIMClient client = RongIMClient.getInstance();
        if (client != null) {
            client.addOnDataChangedListener(this);
        }
        refresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        RongIMClient client = RongIMClient.getInstance();
        if (client != null) {
            client.removeOnDataChangedListener(this);
        }
    }

    @Override
    public void onDataChanged() {
        refresh();
    }

    private void refresh() {
        RongIMClient client = RongIMClient.getInstance();
        if (listView == null || client == null || RongIM.getInstance() == null) {
            return;
        }
        List<UIConversation> rows = new ArrayList<>();
        for (Conversation conversation : client.getConversationList()) {
            if (types.isEmpty() || types.contains(conversation.getConversationType())) {
                rows.add(row(client, conversation));
            }
        }
        adapter.setRows(rows);
    }

    private UIConversation row(RongIMClient client, Conversation conversation) {
        Conversation.ConversationType type = conversation.getConversationType();
        String targetId = conversation.getTargetId();
        Message latest = conversation.getLatestMessage();
        String title = conversation.getConversationTitle();
        if (type == Conversation.ConversationType.PRIVATE) {
            UserInfo info = RongIM.getInstance().getUserInfo(targetId);
            if (info == null && latest != null && targetId.equals(latest.getSenderUserId())) {
                info = latest.getContent().getUserInfo();
            }
            if (info != null && info.getName() != null) {
                title = info.getName();
            }
        } else if (type == Conversation.ConversationType.DISCUSSION && title == null && askedNames.add(targetId)) {
            client.getDiscussion(targetId, null); // the name comes as the conversation's title
        }
        String text = "";
        if (latest != null) {
            text = RongIM.getMessageText(latest.getContent());
            if (type != Conversation.ConversationType.PRIVATE) {
                text = RongIM.getInstance().getUserName(latest.getSenderUserId(), latest.getContent()) + ": " + text;
            }
        }
        return new UIConversation(type, targetId, title == null ? targetId : title, text,
                conversation.getUnreadMessageCount(), conversation.isTop());
    }

    /** One row a conversation: the title with the unread count, the latest message below. */
    private final class ConversationAdapter extends BaseAdapter {
        private List<UIConversation> rows = new ArrayList<>();

        void setRows(List<UIConversation> rows) {
            this.rows = rows;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public UIConversation getItem(int position) {
            return rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Context context = parent.getContext();
            LinearLayout row = (LinearLayout) convertView;
            if (row == null) {
                int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                        context.getResources().getDisplayMetrics());
                row = new LinearLayout(context);
                row.setOrientation(LinearLayout.VERTICAL);
                row.setPadding(padding, padding, padding, padding);
                TextView title = new TextView(context);
                title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                title.setTextColor(Color.BLACK);
                row.addView(title);
                TextView text = new TextView(context);
                text.setTextColor(Color.GRAY);
                text.setSingleLine(true);
                row.addView(text);
            }
            UIConversation item = getItem(position);
            String title = (item.isTop() ? "[置顶] " : "") + item.getUIConversationTitle()
                    + (item.getUnReadMessageCount() > 0 ? " (" + item.getUnReadMessageCount() + ")" : "");
            ((TextView) row.getChildAt(0)).setText(title);
            ((TextView) row.getChildAt(1)).setText(item.getMessageText());
            return row;
        }
    }
}
