/*
 * Binds team search results into rows of logo and name. A new row is inflated only when no
 * recycled view is supplied; otherwise its cached ViewHolder is reused. Row count follows
 * ShortListAdapter's three-row cap.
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
import com.galvivel.galvivel.bean.VTeam;

/**
 * 搜索结果：团队（标志、名称）；行的点击由列表处理
 */
public class e extends ShortListAdapter<VTeam> {

    public e(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_contacts_team, parent, false);
            holder = new ViewHolder();
            holder.logo = (ImageView) convertView.findViewById(R.id.iv_item_team_logo);
            holder.name = (TextView) convertView.findViewById(R.id.tv_item_team_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        VTeam item = list.get(position);
        holder.name.setText(item.getTeamName());
        // Set to the default portrait first, so a recycled row does not keep another team's logo
        // and teams with an empty logo URL still show an image.
        holder.logo.setImageResource(R.drawable.team_portrait_normal);
        if (!TextUtils.isEmpty(item.getTeamLogo())) {
            com.galvivel.galvivel.b.a.a.a(context, com.galvivel.galvivel.b.b.a.a.a(item.getTeamLogo(), false), holder.logo);
        }
        return convertView;
    }

    static class ViewHolder {
        ImageView logo;
        TextView name;
    }
}
