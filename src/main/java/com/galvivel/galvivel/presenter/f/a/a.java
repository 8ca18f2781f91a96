/*
 * Fills each notification row with a title derived from the operation code, the message text and,
 * for answerable operations, either the approve and refuse buttons or a status label. Button taps
 * and invite-row taps only hand the notification and its position to the engine; the adapter
 * changes no item itself, so a row changes only after the caller updates the item and refreshes.
 * Click listeners are set again on every bind, because row views are reused across positions.
 */
package com.galvivel.galvivel.presenter.f.a;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvivel.galvivel.R;
import com.galvivel.galvivel.presenter.ListAdapter;
import com.galvivel.galvivel.bean.b;
import com.galvivel.galvivel.presenter.f.b.c;

import java.util.List;

/**
 * 系统通知列表：通知内容；加入团队的申请（"join"）和项目邀请（"inviteProject"）未处理（状态 "0"）时
 * 显示通过、拒绝两个按钮，经引擎 c 处理（a(通知, 行号) 通过，b(通知, 行号) 拒绝），回答事件带回新状态和
 * 行号，界面改状态后刷新；已处理的显示“已通过”/“已拒绝”（别处已处理的：“已处理”）。点项目邀请一行经引擎 d(项目号) 打开项目（回答 presenter.g.c.f.d）
 */
public class a extends ListAdapter<b> {

    private c engine;

    public a(Context context, List<b> list, c engine) {
        super(context);
        this.engine = engine;
        a(list);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.listview_check_notification_item, parent, false);
            holder = new ViewHolder();
            holder.head = (ImageView) convertView.findViewById(R.id.iv_notification_head);
            holder.buttons = (LinearLayout) convertView.findViewById(R.id.ll_notification_buttons);
            holder.pass = (Button) convertView.findViewById(R.id.bt_notification_pass);
            holder.refuse = (Button) convertView.findViewById(R.id.bt_notification_refuse);
            holder.status = (TextView) convertView.findViewById(R.id.tv_notification_status);
            holder.name = (TextView) convertView.findViewById(R.id.tv_notification_name);
            holder.message = (TextView) convertView.findViewById(R.id.tv_notification_message);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final b notice = list.get(position);
        // Every row shows the default head image; nothing here loads a picture per notification.
        holder.head.setImageResource(R.drawable.head_default);
        holder.name.setText(title(notice.getOperation()));
        holder.message.setText(notice.getMessage());
        boolean answerable = "join".equals(notice.getOperation()) || "inviteProject".equals(notice.getOperation());
        // A missing status counts as pending, the same as "0".
        boolean pending = answerable && (notice.getStatus() == null || "0".equals(notice.getStatus()));
        holder.pass.setVisibility(pending ? View.VISIBLE : View.GONE);
        holder.refuse.setVisibility(pending ? View.VISIBLE : View.GONE);
        // The status shows only for join or invite rows that are already answered; other
        // operations show neither buttons nor status.
        holder.status.setVisibility(answerable && !pending ? View.VISIBLE : View.GONE);
        // Any status other than "1" or "2" reads as handled elsewhere; for example, "3" gives 已处理.
        // The text is set even when the label is hidden.
        holder.status.setText("1".equals(notice.getStatus()) ? "已通过" : "2".equals(notice.getStatus()) ? "已拒绝" : "已处理");
        // Listeners are set even when the buttons are hidden, and they capture this bind's notice
        // and position, so a reused view acts on the row it shows now.
        holder.pass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position goes along so the answer event can say which row to update.
                engine.a(notice, position);
            }
        });
        holder.refuse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                engine.b(notice, position);
            }
        });
        // Only project invites react to a tap on the row, and they hand getTargetUserId() to the
        // engine's d().
        if ("inviteProject".equals(notice.getOperation())) {
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    engine.d(notice.getTargetUserId());
                }
            });
        } else {
            // Cleared on reuse so a view that once showed an invite does not keep reacting to
            // taps.
            convertView.setOnClickListener(null);
            convertView.setClickable(false);
        }
        return convertView;
    }

    /**
     * Maps known operation codes to row titles. Unknown or null codes fall through to the generic
     * title, because each check calls equals on the constant.
     */
    private static String title(String operation) {
        if ("join".equals(operation)) {
            return "加入团队申请";
        } else if ("join_apply".equals(operation)) {
            return "申请结果";
        } else if ("inviteProject".equals(operation)) {
            return "项目邀请";
        } else if ("add_member".equals(operation)) {
            return "加入团队";
        } else if ("del_member".equals(operation)) {
            return "移出团队";
        } else if ("exit_team".equals(operation)) {
            return "退出团队";
        } else if ("del_team".equals(operation)) {
            return "团队解散";
        }
        return "系统通知";
    }

    static class ViewHolder {
        ImageView head;
        LinearLayout buttons;
        Button pass;
        Button refuse;
        TextView status;
        TextView name;
        TextView message;
    }
}
