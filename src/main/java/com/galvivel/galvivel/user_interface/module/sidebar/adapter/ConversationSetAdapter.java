/*
 * Fills a grid of users plus two control entries, recognised by the icon names "addChatMember" and
 * "subChatMember", which are drawn as add and remove buttons. getItemViewType sorts the entries
 * into these two kinds. getView then sets a fixed drawable for a control entry, or the user name
 * and a loaded avatar for a member.
 */
package com.galvivel.galvivel.user_interface.module.sidebar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvivel.galvivel.R;
import com.galvivel.galvivel.engine.config.QiNiuConfig;
import com.galvivel.galvivel.model.mail.VUser;
import com.galvivel.galvivel.user_interface.widgets.RotateImageViewAware;
import com.galvivel.galvivel.util.imageloader.UniversalImageLoadTool;

import java.util.List;

public class ConversationSetAdapter extends BaseAdapter {
    private Context context;
    private List<VUser> userList;

    public ConversationSetAdapter(Context context, List<VUser> userList) {
        this.context = context;
        this.userList = userList;
    }

    @Override
    public int getCount() {
        return userList.size();
    }

    @Override
    public Object getItem(int position) {
        return userList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Members and the add and remove entries recycle only views of their own kind, so an entry
     * never shows a previous member's name, nor the picture still loading for him.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // getIconName must not be null. Controls get type 1 and members type 0, both below the
        // count of 2 that getViewTypeCount declares, as the view type range requires.
        String icon = userList.get(position).getIconName();
        return icon.equals("addChatMember") || icon.equals("subChatMember") ? 1 : 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder = null;
        if (view == null) {
            // A new cell is inflated from the stored context only when no recycled view of the
            // same type is offered.
            view = LayoutInflater.from(context).inflate(R.layout.activity_discussion_set_item, null);
            holder = new ViewHolder();
            holder.iv_select_photo = (ImageView) view.findViewById(R.id.iv_discussion_grid_logo);
            holder.tv_discussion_grid_name = (TextView) view.findViewById(R.id.tv_discussion_grid_name);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }


        // Control entries set only the image, from a local drawable, and start no network load.
        if (userList.get(position).getIconName().equals("addChatMember")) {
            holder.iv_select_photo.setImageResource(R.drawable.btn_discussion_add);
        } else if (userList.get(position).getIconName().equals("subChatMember")) {
            holder.iv_select_photo.setImageResource(R.drawable.btn_discussion_sub);
        } else {
            // Member cells set both the name and the picture, which covers everything because they
            // only recycle member cells.
            holder.tv_discussion_grid_name.setText(userList.get(position).getUserName());
            UniversalImageLoadTool.disPlay(QiNiuConfig.getImageUri(userList.get(position).getIconName())
                    , new RotateImageViewAware(holder.iv_select_photo, QiNiuConfig.getImageUri(userList.get(position).getIconName()))
                    , R.drawable.head_default);
        }


        return view;
    }

    class ViewHolder {
        ImageView iv_select_photo; // 选取的头像
        TextView tv_discussion_grid_name; // 选取的联系人
    }

}
