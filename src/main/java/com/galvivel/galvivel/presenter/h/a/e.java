package com.galvivel.galvivel.presenter.h.a;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvivel.galvivel.R;
import com.galvivel.galvivel.bean.VTeam;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索结果：团队（标志、名称）；a(true) 时还有更多结果，只显示前 3 行（其余由“搜索更多”打开）；行的点击由列表处理
 */
public class e extends BaseAdapter {

    private static final int SHORT = 3;

    private Context context;
    private List<VTeam> list = new ArrayList<>();
    private boolean isMore;

    public e(Context context) {
        this.context = context;
    }

    public void a(ArrayList<VTeam> list) {
        this.list = list == null ? new ArrayList<VTeam>() : list;
    }

    public void a(boolean isMore) {
        this.isMore = isMore;
    }

    @Override
    public int getCount() {
        return isMore ? Math.min(SHORT, list.size()) : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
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
