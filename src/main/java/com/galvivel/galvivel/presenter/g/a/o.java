/*
 * Shows task-log rows built from maps with the keys USERNAME, ICON, CONTENT and TIME. Each row
 * view is reused through a holder stored in the view's tag, so the child views are looked up only
 * once per inflated row.
 */
package com.galvivel.galvivel.presenter.g.a;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvivel.galvivel.R;
import com.galvivel.galvivel.presenter.ListAdapter;

import java.util.List;
import java.util.Map;

/**
 * 任务日志：每行是谁（USERNAME、ICON）、做了什么（CONTENT）、何时（TIME）
 */
public class o extends ListAdapter<Map<String, String>> {

    public o(Context context, List<Map<String, String>> list) {
        super(context);
        a(list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflation and the four findViewById lookups happen only when the list passes no recycled
        // view. A recycled row gets its holder back from the tag set here.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_task_log, parent, false);
            holder = new ViewHolder();
            holder.head = (ImageView) convertView.findViewById(R.id.iv_item_log_head);
            holder.name = (TextView) convertView.findViewById(R.id.tv_item_log_name);
            holder.content = (TextView) convertView.findViewById(R.id.tv_item_log_content);
            holder.time = (TextView) convertView.findViewById(R.id.tv_item_log_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A row that lacks one of the keys passes null to setText for that field.
        Map<String, String> row = list.get(position);
        holder.name.setText(row.get("USERNAME"));
        holder.content.setText(row.get("CONTENT"));
        holder.time.setText(row.get("TIME"));
        // The default head is set before the ICON check. A recycled row whose new ICON is empty or
        // missing then shows the default instead of the previous row's picture.
        holder.head.setImageResource(R.drawable.head_default);
        if (!TextUtils.isEmpty(row.get("ICON"))) {
            com.galvivel.galvivel.b.a.a.a(context, com.galvivel.galvivel.b.b.a.a.a(row.get("ICON"), false), holder.head);
        }
        return convertView;
    }

    /**
     * Holds the row's four views so that binding a recycled row skips findViewById.
     */
    static class ViewHolder {
        ImageView head;
        TextView name;
        TextView content;
        TextView time;
    }
}
