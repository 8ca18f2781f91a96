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
import com.galvivel.galvivel.bean.VExplore;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索结果：发现（图标、标题、内容）；a(true) 时还有更多结果，只显示前 3 行（其余由“搜索更多”打开）；行的点击由列表处理
 */
public class b extends BaseAdapter {

    private static final int SHORT = 3;

    private Context context;
    private List<VExplore> list = new ArrayList<>();
    private boolean isMore;

    public b(Context context) {
        this.context = context;
    }

    public void a(ArrayList<VExplore> list) {
        this.list = list == null ? new ArrayList<VExplore>() : list;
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_explore_view, parent, false);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_explore_icon);
            holder.title = (TextView) convertView.findViewById(R.id.tv_explore_title);
            holder.content = (TextView) convertView.findViewById(R.id.tv_explore_content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        VExplore item = list.get(position);
        holder.title.setText(item.getTitle());
        holder.content.setText(item.getContent());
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
