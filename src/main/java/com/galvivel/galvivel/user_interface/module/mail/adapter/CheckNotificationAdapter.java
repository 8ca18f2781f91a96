/*
 * Binds join-request history items to list rows and forwards the button, avatar and name clicks to
 * a host listener by row position. Passing takes two steps: the pass button only calls
 * showGroupList, and the host, after a group is picked, calls pass itself with both indexes.
 * setHistoryList only swaps the reference, so the host must call notifyDataSetChanged for the list
 * to redraw.
 */
package com.galvivel.galvivel.user_interface.module.mail.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvivel.galvivel.R;
import com.galvivel.galvivel.engine.config.QiNiuConfig;
import com.galvivel.galvivel.model.mail.VGroup;
import com.galvivel.galvivel.model.mail.VHistory;
import com.galvivel.galvivel.user_interface.widgets.RotateImageViewAware;
import com.galvivel.galvivel.util.imageloader.UniversalImageLoadTool;

import java.util.ArrayList;

/**
 * Lists join requests: the applicant, the team, the remark, and pass/refuse buttons while the
 * request is pending (status 0), or its outcome once handled (1 passed, 2 refused).
 */
public class CheckNotificationAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<VHistory> historyList;
    private LayoutInflater mInflater;
    private CheckNotificationListener listener;

    /**
     * Every index is a position in the adapter's current history list.
     */
    public interface CheckNotificationListener {
        // 选择通过后放入的分组
        void showGroupList(int index);

        // 查看申请人
        void queryMemberInfo(int index);

        void pass(int index, int groupIndex);

        void refuse(int index);
    }

    /**
     * groupList is the team's groups, which the host lists when a request is passed.
     */
    public CheckNotificationAdapter(Context context, ArrayList<VHistory> historyList,
                                    ArrayList<VGroup> groupList, CheckNotificationListener listener) {
        mContext = context;
        this.historyList = historyList;
        this.listener = listener;
        mInflater = LayoutInflater.from(context);
    }

    public void setHistoryList(ArrayList<VHistory> historyList) {
        this.historyList = historyList;
    }

    @Override
    public int getCount() {
        // Requires a non-null list; a null list throws here.
        return historyList.size();
    }

    @Override
    public Object getItem(int position) {
        return historyList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            // With no parent given, the row root's own layout parameters are dropped and the list
            // supplies its defaults.
            convertView = mInflater.inflate(R.layout.listview_check_notification_item, null);
            vh = new ViewHolder();
            vh.head = (ImageView) convertView.findViewById(R.id.iv_notification_head);
            vh.name = (TextView) convertView.findViewById(R.id.tv_notification_name);
            vh.message = (TextView) convertView.findViewById(R.id.tv_notification_message);
            vh.status = (TextView) convertView.findViewById(R.id.tv_notification_status);
            vh.pass = (Button) convertView.findViewById(R.id.bt_notification_pass);
            vh.refuse = (Button) convertView.findViewById(R.id.bt_notification_refuse);
            // Caches the child views in the row's tag, so a recycled row skips the lookups in the
            // else branch.
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        VHistory history = historyList.get(position);
        // A missing or empty picture URL falls back to the fixed key MORENU1.
        String icon = history.getPicUrl() == null || history.getPicUrl().equals("") ? "MORENU1" : history.getPicUrl();
        // The loader and the rotating wrapper receive the same URI, so the view is tied to the
        // picture it is meant to show.
        UniversalImageLoadTool.disPlay(QiNiuConfig.getImageUri(icon),
                new RotateImageViewAware(vh.head, QiNiuConfig.getImageUri(icon)), R.drawable.head_default);
        vh.name.setText(history.getName() + " 申请加入 " + history.getTeamName());
        vh.message.setText(history.getMessage());
        // Any status other than 0 counts as handled. Only 1 reads as passed, so an unknown status
        // such as 3 shows as refused.
        boolean pending = history.getStatus() == 0;
        vh.pass.setVisibility(pending ? View.VISIBLE : View.GONE);
        vh.refuse.setVisibility(pending ? View.VISIBLE : View.GONE);
        // Both the buttons and the status label are set on every bind, because a recycled row may
        // arrive in the other state.
        vh.status.setVisibility(pending ? View.GONE : View.VISIBLE);
        vh.status.setText(history.getStatus() == 1 ? "已通过" : "已拒绝");

        // Built on every bind so it captures this row's position. A recycled row's old listeners
        // are replaced below.
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.bt_notification_pass) {
                    listener.showGroupList(position);
                } else if (v.getId() == R.id.bt_notification_refuse) {
                    listener.refuse(position);
                } else {
                    listener.queryMemberInfo(position);
                }
            }
        };
        vh.pass.setOnClickListener(click);
        vh.refuse.setOnClickListener(click);
        vh.head.setOnClickListener(click);
        vh.name.setOnClickListener(click);
        return convertView;
    }

    private class ViewHolder {
        ImageView head;
        TextView name, message, status;
        Button pass, refuse;
    }
}
