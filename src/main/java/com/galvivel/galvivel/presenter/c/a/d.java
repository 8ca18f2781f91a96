/*
 * Chooser list adapter that shows one of two kinds, chosen at construction: type 1 shows VGroup
 * names, and any other type shows permission names. A click reads the holder's current adapter
 * position and reports either the group id or the permission's index, as a string, to the
 * listener. It then writes the chosen name into anchor when that is a TextView. getItemCount uses
 * only the list that matches the type.
 */
package com.galvivel.galvivel.presenter.c.a;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvivel.galvivel.R;
import com.galvivel.galvivel.bean.VGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择对话框的列表。type 0：权限（a 给出名称，第 i 个的代码是 "i"），选中回调 selectPermission；
 * type 1：分组（b 给出），选中回调 selectGroup(分组 id)。选中后把名称写到 anchor（可为 null）上
 */
public class d extends RecyclerView.Adapter<d.ViewHolder> {

    /**
     * 选中的回调
     */
    public interface a {
        void selectPermission(String permission);

        void selectGroup(String groupId);
    }

    private Context context;
    private a listener;
    private int type;
    /**
     * May be any View or null; only a TextView receives the chosen name.
     */
    private View anchor;
    private List<String> permissions = new ArrayList<>();
    private List<VGroup> groups = new ArrayList<>();

    public d(Context context, a listener, int type, View anchor) {
        this.context = context;
        this.listener = listener;
        this.type = type;
        this.anchor = anchor;
    }

    /**
     * Kept by reference. Each name's index in this list is what selectPermission receives on
     * click.
     */
    public void a(List<String> list) {
        permissions = list == null ? new ArrayList<String>() : list;
        notifyDataSetChanged();
    }

    public void b(List<VGroup> list) {
        groups = list == null ? new ArrayList<VGroup>() : list;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_dialog_select, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The type decides which list is read, so an item count from the other list can never be
        // used here.
        holder.name.setText(type == 1 ? groups.get(position).getGroupName() : permissions.get(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time instead of captured at bind, so the row reports its current
                // position even after earlier rows were inserted or removed.
                int index = holder.getAdapterPosition();
                // NO_POSITION occurs while a row is being removed or before a data change is laid
                // out. Ignoring the click avoids looking up an index that may not exist.
                if (index == RecyclerView.NO_POSITION) {
                    return;
                }
                String name;
                if (type == 1) {
                    VGroup group = groups.get(index);
                    name = group.getGroupName();
                    listener.selectGroup(group.getGroupId());
                } else {
                    name = permissions.get(index);
                    // The code is the index as text, so clicking the third name reports "2".
                    listener.selectPermission(String.valueOf(index));
                }
                // instanceof is false for null, so a null anchor skips this step.
                if (anchor instanceof TextView) {
                    ((TextView) anchor).setText(name);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return type == 1 ? groups.size() : permissions.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.tv_item_select);
        }
    }
}
