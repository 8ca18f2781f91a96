/*
 * Binds task search results into rows showing content, deadline, member names, level and
 * completion. A recycled row reuses its cached ViewHolder. Row count follows ShortListAdapter's
 * three-row cap.
 */
package com.galvivel.galvivel.presenter.h.a;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvivel.galvivel.R;
import com.galvivel.galvivel.bean.VMember;
import com.galvivel.galvivel.bean.VTask;

/**
 * 搜索结果：任务（内容、截止时间、成员、级别和完成与否）；行的点击由列表处理
 */
public class d extends ShortListAdapter<VTask> {

    public d(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_task, parent, false);
            holder = new ViewHolder();
            holder.content = (TextView) convertView.findViewById(R.id.tv_item_task_content);
            holder.time = (TextView) convertView.findViewById(R.id.tv_item_task_time);
            holder.members = (TextView) convertView.findViewById(R.id.tv_item_task_members);
            holder.level = (ImageView) convertView.findViewById(R.id.iv_item_task_level);
            holder.finish = (ImageView) convertView.findViewById(R.id.iv_item_task_finish);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        VTask item = list.get(position);
        holder.content.setText(item.getContent());
        holder.time.setText(item.getTime());
        // Member names are joined with "、" between them and none before the first, so members A
        // and B give "A、B". A null member list leaves the text empty.
        StringBuilder names = new StringBuilder();
        if (item.getMissionList() != null) {
            for (VMember member : item.getMissionList()) {
                if (names.length() > 0) {
                    names.append("、");
                }
                names.append(member.getUserName());
            }
        }
        holder.members.setText(names.toString());
        // 搜索结果里只显示，不切换
        holder.level.setImageResource("2".equals(item.getLevel()) ? R.drawable.task_level_red : R.drawable.task_level_gray);
        // Only a schedule of exactly "100" counts as finished; anything else, including "0", shows
        // the in-progress icon.
        holder.finish.setImageResource("100".equals(item.getSchedule()) ? R.drawable.task_finish : R.drawable.task_doing);
        return convertView;
    }

    static class ViewHolder {
        TextView content;
        TextView time;
        TextView members;
        ImageView level;
        ImageView finish;
    }
}
