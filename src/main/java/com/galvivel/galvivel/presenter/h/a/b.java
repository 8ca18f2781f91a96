/*
 * Binds explore search results (icon, title and content) into rows. A row is inflated only when no
 * recycled view is given; otherwise the ViewHolder stored in its tag is reused. Row count comes
 * from ShortListAdapter's three-row cap.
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
import com.galvivel.galvivel.bean.VExplore;

/**
 * 搜索结果：发现（图标、标题、内容）；行的点击由列表处理
 */
public class b extends ShortListAdapter<VExplore> {

    public b(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_explore_view, parent, false);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_explore_icon);
            holder.title = (TextView) convertView.findViewById(R.id.tv_explore_title);
            holder.content = (TextView) convertView.findViewById(R.id.tv_explore_content);
            // The cached holder spares recycled rows the three findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        VExplore item = list.get(position);
        holder.title.setText(item.getTitle());
        holder.content.setText(item.getContent());
        // Cleared before loading, so a recycled row does not keep another item's icon. Items with
        // an empty icon URL are left blank rather than given a default image.
        holder.icon.setImageDrawable(null);
        if (!TextUtils.isEmpty(item.getIcon())) {
            com.galvivel.galvivel.b.a.a.a(context, com.galvivel.galvivel.b.b.a.a.a(item.getIcon(), false), holder.icon);
        }
        return convertView;
    }

    static class ViewHolder {
        ImageView icon;
        TextView title;
        TextView content;
    }
}
