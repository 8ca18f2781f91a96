/*
 * Read-only list adapter showing each task assignee's avatar and name; rows have no click
 * handling.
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
import com.galvivel.galvivel.bean.VMember;

import java.util.List;

/**
 * 任务执行人：头像和姓名
 */
public class j extends ListAdapter<VMember> {

    public j(Context context, List<VMember> list) {
        super(context);
        // The initial list goes through the a(list) inherited from ListAdapter.
        a(list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Child views are looked up once per inflated row and cached in the ViewHolder tag, so
        // rebinding a recycled row skips findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_member_icon, parent, false);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_item_member_icon);
            holder.name = (TextView) convertView.findViewById(R.id.tv_item_member_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        VMember member = list.get(position);
        holder.name.setText(member.getUserName());
        // Default avatar first, replaced only when the member has an icon, so recycled rows never
        // show a previous member's picture.
        holder.icon.setImageResource(R.drawable.head_default);
        if (!TextUtils.isEmpty(member.getIcon())) {
            com.galvivel.galvivel.b.a.a.a(context, com.galvivel.galvivel.b.b.a.a.a(member.getIcon(), false), holder.icon);
        }
        return convertView;
    }

    static class ViewHolder {
        ImageView icon;
        TextView name;
    }
}
