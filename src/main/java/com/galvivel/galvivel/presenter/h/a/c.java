package com.galvivel.galvivel.presenter.h.a;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galvivel.galvivel.R;
import com.galvivel.galvivel.bean.VProject;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索结果：项目（头像、名称、简介、进度和任务数）；a(true) 时还有更多结果，只显示前 3 行（其余由“搜索更多”打开）；行的点击由列表处理
 */
public class c extends BaseAdapter {

    private static final int SHORT = 3;

    private Context context;
    private List<VProject> list = new ArrayList<>();
    private boolean isMore;

    public c(Context context) {
        this.context = context;
    }

    public void a(ArrayList<VProject> list) {
        this.list = list == null ? new ArrayList<VProject>() : list;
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_project, parent, false);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_item_project_icon);
            holder.title = (TextView) convertView.findViewById(R.id.tv_item_project_title);
            holder.intro = (TextView) convertView.findViewById(R.id.tv_item_project_intro);
            holder.progress = (ProgressBar) convertView.findViewById(R.id.pb_item_project_schedule);
            holder.schedule = (TextView) convertView.findViewById(R.id.tv_item_project_schedule);
            holder.count = (TextView) convertView.findViewById(R.id.tv_item_project_count);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        VProject item = list.get(position);
        holder.title.setText(item.getTitle());
        holder.intro.setText(item.getIntro());
        holder.intro.setVisibility(TextUtils.isEmpty(item.getIntro()) ? View.GONE : View.VISIBLE);
        int schedule = Math.max(0, Math.min(100, Math.round(item.getSchedule())));
        holder.progress.setProgress(schedule);
        holder.schedule.setText(schedule + "%");
        holder.count.setText(item.getTaskCount() + "个任务");
        holder.icon.setImageResource(R.drawable.team_portrait_normal);
        if (!TextUtils.isEmpty(item.getIcon())) {
            com.galvivel.galvivel.b.a.a.a(context, com.galvivel.galvivel.b.b.a.a.a(item.getIcon(), false), holder.icon);
        }
        return convertView;
    }

    static class ViewHolder {
        ImageView icon;
        TextView title;
        TextView intro;
        ProgressBar progress;
        TextView schedule;
        TextView count;
    }
}
