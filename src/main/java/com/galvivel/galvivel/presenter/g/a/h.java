/*
 * List adapter for projects: each row shows the project icon, the title and an introduction that
 * is hidden when empty. It also shows a progress bar with its percentage and the task count
 * followed by "个任务". Progress is read as a percentage, rounded and clamped to 0 to 100 before it
 * reaches both the bar and the label. Rows set no click listener.
 */
package com.galvivel.galvivel.presenter.g.a;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galvivel.galvivel.R;
import com.galvivel.galvivel.presenter.ListAdapter;
import com.galvivel.galvivel.bean.VProject;

import java.util.List;

/**
 * 项目列表：头像、名称、简介、进度（百分比）和任务数；行的点击由列表处理
 */
public class h extends ListAdapter<VProject> {

    public h(Context context, List<VProject> list) {
        super(context);
        a(list);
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
        VProject project = list.get(position);
        holder.title.setText(project.getTitle());
        holder.intro.setText(project.getIntro());
        // GONE rather than INVISIBLE, so an empty introduction takes no space in the row.
        holder.intro.setVisibility(TextUtils.isEmpty(project.getIntro()) ? View.GONE : View.VISIBLE);
        // Out-of-range values are clamped, e.g. 130 shows 100% and -5 shows 0%, so the bar and the
        // text always agree.
        int schedule = Math.max(0, Math.min(100, Math.round(project.getSchedule())));
        holder.progress.setProgress(schedule);
        holder.schedule.setText(schedule + "%");
        holder.count.setText(project.getTaskCount() + "个任务");
        // The default picture is set before loading, so a recycled row for a project without an
        // icon does not keep the previous project's image.
        holder.icon.setImageResource(R.drawable.team_portrait_normal);
        if (!TextUtils.isEmpty(project.getIcon())) {
            com.galvivel.galvivel.b.a.a.a(context, com.galvivel.galvivel.b.b.a.a.a(project.getIcon(), false), holder.icon);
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
