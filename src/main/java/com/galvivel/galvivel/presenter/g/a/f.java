/*
 * Grid adapter for a project's member avatars, with one extra cell at the end for adding a member.
 * Member cells show avatar and name and open ProjectMemberProfileActivity with the member's phone,
 * the project and the member's state. The last cell shows the add icon and calls the listener's
 * addMember(). The count is always one more than the member list, so an empty project still shows
 * the add cell.
 */
package com.galvivel.galvivel.presenter.g.a;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvivel.galvivel.R;
import com.galvivel.galvivel.bean.VMember;
import com.galvivel.galvivel.bean.VProject;
import com.galvivel.galvivel.view.module_project.ProjectMemberProfileActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 项目成员头像：点成员打开他在项目中的资料（phone、project、state），最后一格“添加”交给 f.a
 */
public class f extends BaseAdapter {

    /**
     * 点了“添加”
     */
    public interface a {
        void addMember();
    }

    private Context context;
    private a listener;
    private VProject project;
    private List<VMember> list = new ArrayList<>();

    public f(Context context, a listener, VProject project) {
        this.context = context;
        this.listener = listener;
        this.project = project;
    }

    public void a(List<VMember> list) {
        // A null list becomes empty, so getCount() returns 1 and only the add cell shows.
        this.list = list == null ? new ArrayList<VMember>() : list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The extra item is the add cell at index list.size(); e.g. three members give four cells,
        // with indices 0 to 2 for members and 3 for add.
        return list.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // The add cell has no backing item, so null is returned there.
        return position < list.size() ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_member_icon, parent, false);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_item_member_icon);
            holder.name = (TextView) convertView.findViewById(R.id.tv_item_member_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The add cell is handled first because list.get(list.size()) would be out of range, and
        // its own listener replaces any member listener left on a recycled cell.
        if (position == list.size()) {
            holder.icon.setImageResource(R.mipmap.add_item);
            holder.name.setText("添加");
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener, tapping the add cell does nothing.
                    if (listener != null) {
                        listener.addMember();
                    }
                }
            });
            return convertView;
        }
        final VMember member = list.get(position);
        holder.name.setText(member.getUserName());
        holder.icon.setImageResource(R.drawable.head_default);
        if (!TextUtils.isEmpty(member.getIcon())) {
            com.galvivel.galvivel.b.a.a.a(context, com.galvivel.galvivel.b.b.a.a.a(member.getIcon(), false), holder.icon);
        }
        // The listener captures the member bound in this pass, and rebinding a recycled cell
        // replaces it with a listener for the new member.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ProjectMemberProfileActivity.class);
                intent.putExtra("phone", member.getPhone());
                intent.putExtra("project", project);
                intent.putExtra("state", member.getState());
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    static class ViewHolder {
        ImageView icon;
        TextView name;
    }
}
