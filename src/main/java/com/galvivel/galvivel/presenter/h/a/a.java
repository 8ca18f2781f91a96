/*
 * Binds contact search results into rows using the holder pattern. A new row is inflated and its
 * views are cached in a ViewHolder tag; a recycled row reuses that holder. Row count comes from
 * ShortListAdapter, so only the first three contacts appear when more results exist.
 */
package com.galvivel.galvivel.presenter.h.a;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvivel.galvivel.R;
import com.galvivel.galvivel.bean.VContacts;

/**
 * 搜索结果：联系人（头像、名字、手机号）；行的点击由列表处理
 */
public class a extends ShortListAdapter<VContacts> {

    public a(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_contacts_person, parent, false);
            holder = new ViewHolder();
            holder.head = (ImageView) convertView.findViewById(R.id.iv_item_person_head);
            holder.name = (TextView) convertView.findViewById(R.id.tv_item_person_name);
            holder.phone = (TextView) convertView.findViewById(R.id.tv_item_person_phone);
            holder.role = (TextView) convertView.findViewById(R.id.tv_item_person_role);
            // Storing the holder in the tag lets later calls skip the findViewById lookups for
            // recycled rows.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        VContacts item = list.get(position);
        holder.name.setText(item.getName());
        holder.phone.setText(item.getPhone());
        // The shared contact row layout has a role label that search results do not use.
        holder.role.setVisibility(View.GONE);
        // Reset to the default head before any load, so a recycled row does not keep the previous
        // contact's picture. Contacts with an empty head URL keep the default.
        holder.head.setImageResource(R.drawable.head_default);
        if (!TextUtils.isEmpty(item.getHeadUrl())) {
            com.galvivel.galvivel.b.a.a.a(context, com.galvivel.galvivel.b.b.a.a.a(item.getHeadUrl(), false), holder.head);
        }
        return convertView;
    }

    static class ViewHolder {
        ImageView head;
        TextView name;
        TextView phone;
        TextView role;
    }
}
