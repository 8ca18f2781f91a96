/*
 * Adapter for picking task assignees from project members: each row shows a member's avatar and
 * name, and tapping flips that member's flag in a boolean array parallel to the list. A chosen row
 * shows the check mark with the avatar fully opaque, while an unchosen one hides the mark and dims
 * the avatar to half. Set the member list before a(boolean[]), because the initial choice is cut
 * or padded to the current list size.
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
 * 选择任务执行人：项目成员的头像和姓名，点一下勾选或取消；a() 是与成员逐个对应的勾选情况
 */
public class d extends ListAdapter<VMember> {

    private boolean[] checked = new boolean[0];

    public d(Context context) {
        super(context);
    }

    public void a(List<VMember> list) {
        super.a(list);
        // When the length changes, choices are kept by position: three flags with a new list of
        // five keep the first three and add two false. An unchanged length keeps the array as it
        // is.
        if (checked.length != this.list.size()) {
            boolean[] resized = new boolean[this.list.size()];
            System.arraycopy(checked, 0, resized, 0, Math.min(checked.length, resized.length));
            checked = resized;
        }
        notifyDataSetChanged();
    }

    /**
     * 初始的勾选情况（长度与成员数不同时按成员数截取或补 false）
     */
    public void a(boolean[] choice) {
        // Example: choice {true, false} with four members gives {true, false, false, false}, and
        // null gives all false.
        checked = new boolean[list.size()];
        if (choice != null) {
            System.arraycopy(choice, 0, checked, 0, Math.min(choice.length, checked.length));
        }
        notifyDataSetChanged();
    }

    public boolean[] a() {
        return checked;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_member_check, parent, false);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_item_member_icon);
            holder.name = (TextView) convertView.findViewById(R.id.tv_item_member_name);
            holder.check = (ImageView) convertView.findViewById(R.id.iv_item_member_check);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        VMember member = list.get(position);
        holder.name.setText(member.getUserName());
        // The default avatar is set first so a recycled row never keeps the previous member's
        // picture when this member has no icon.
        holder.icon.setImageResource(R.drawable.head_default);
        if (!TextUtils.isEmpty(member.getIcon())) {
            com.galvivel.galvivel.b.a.a.a(context, com.galvivel.galvivel.b.b.a.a.a(member.getIcon(), false), holder.icon);
        }
        show(holder, checked[position]);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checked[position] = !checked[position];
                show(holder, checked[position]);
            }
        });
        return convertView;
    }

    private static void show(ViewHolder holder, boolean on) {
        holder.check.setVisibility(on ? View.VISIBLE : View.INVISIBLE);
        holder.icon.setAlpha(on ? 1f : 0.5f);
    }

    static class ViewHolder {
        ImageView icon;
        TextView name;
        ImageView check;
    }
}
