/*
 * List adapter for a project's tasks. Each row shows the content, the deadline text and the
 * assignee names joined with "、". It also shows a level icon, red for "2" and gray otherwise, and
 * a completion icon for overdue, done at "100", or in progress. Tapping either icon on a task not
 * yet overdue changes the VTask in place, redraws the icon and sends the new value through engine
 * z. Tapping the row opens TaskDetailsActivity with the task, a copy of its assignees and a copy
 * of all project members.
 */
package com.galvivel.galvivel.presenter.g.a;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvivel.galvivel.R;
import com.galvivel.galvivel.bean.VMember;
import com.galvivel.galvivel.bean.VTask;
import com.galvivel.galvivel.presenter.g.b.z;
import com.galvivel.galvivel.view.module_project.TaskDetailsActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 项目的任务列表：内容、截止时间、执行人，等级（红为紧急）和完成情况的图标。没过期时点等级图标在
 * "1"/"2" 间切换、点完成图标在 "0"/"100" 间切换，都经引擎 z；点行打开任务详情
 * （TASK、TASKMEMBERLIST、PROJECTMEMBERLIST）
 */
public class k extends BaseAdapter {

    private Context context;
    private z engine;
    private List<VTask> taskList = new ArrayList<>();
    private ArrayList<VMember> memberList = new ArrayList<>();

    public k(Context context, z engine) {
        this.context = context;
        this.engine = engine;
    }

    /**
     * 任务和项目成员
     */
    public void a(List<VTask> taskList, ArrayList<VMember> memberList) {
        // Null lists become empty, so getCount() and the detail intent never see null.
        this.taskList = taskList == null ? new ArrayList<VTask>() : taskList;
        this.memberList = memberList == null ? new ArrayList<VMember>() : memberList;
    }

    @Override
    public int getCount() {
        return taskList.size();
    }

    @Override
    public Object getItem(int position) {
        return taskList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_task, parent, false);
            holder = new ViewHolder();
            holder.content = (TextView) convertView.findViewById(R.id.tv_item_task_content);
            holder.time = (TextView) convertView.findViewById(R.id.tv_item_task_time);
            holder.members = (TextView) convertView.findViewById(R.id.tv_item_task_members);
            holder.level = (ImageView) convertView.findViewById(R.id.iv_item_task_level);
            holder.finish = (ImageView) convertView.findViewById(R.id.iv_item_task_finish);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final VTask task = taskList.get(position);
        holder.content.setText(task.getContent());
        holder.time.setText(task.getTime());
        holder.members.setText(names(task.getMissionList()));
        showLevel(holder, task);
        showFinish(holder, task);
        holder.level.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Overdue tasks are locked: taps on either icon do nothing.
                if (overTime(task)) {
                    return;
                }
                // Only "1" becomes "2"; any other level, including "2" or none, becomes "1".
                task.setLevel("1".equals(task.getLevel()) ? "2" : "1");
                showLevel(holder, task);
                // The model and icon change before the request is sent, so the row shows the new
                // level at once.
                engine.b(String.valueOf(task.getTaskId()), task.getLevel());
            }
        });
        holder.finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (overTime(task)) {
                    return;
                }
                // Only "0" becomes "100"; any other schedule, including a partial value such as
                // "40", becomes "0".
                task.setSchedule("0".equals(task.getSchedule()) ? "100" : "0");
                showFinish(holder, task);
                engine.a(String.valueOf(task.getTaskId()), task.getSchedule());
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, TaskDetailsActivity.class);
                intent.putExtra("TASK", task);
                // Both lists are copied into new ArrayLists for the extras, and a null assignee
                // list is sent as an empty one.
                intent.putExtra("TASKMEMBERLIST", task.getMissionList() == null
                        ? new ArrayList<VMember>() : new ArrayList<>(task.getMissionList()));
                intent.putExtra("PROJECTMEMBERLIST", new ArrayList<>(memberList));
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    private static void showLevel(ViewHolder holder, VTask task) {
        holder.level.setImageResource("2".equals(task.getLevel()) ? R.drawable.task_level_red : R.drawable.task_level_gray);
    }

    private static void showFinish(ViewHolder holder, VTask task) {
        // Overdue takes precedence over finished, so a task past its deadline shows the overdue
        // icon even at "100".
        if (overTime(task)) {
            holder.finish.setImageResource(R.drawable.task_over_time);
        } else if ("100".equals(task.getSchedule())) {
            holder.finish.setImageResource(R.drawable.task_finish);
        } else {
            holder.finish.setImageResource(R.drawable.task_doing);
        }
    }

    /**
     * 截止时间（"年-月-日 时:分"）已过；时间不合格式时算没过
     */
    private static boolean overTime(VTask task) {
        try {
            // Expects the date and time separated by a space, with the date split on "-" and the
            // time on ":"; any parts after hour and minute are ignored.
            String[] time = task.getTime().split(" ");
            String[] dates = time[0].split("-");
            String[] times = time[1].split(":");
            Calendar deadline = Calendar.getInstance();
            // clear() zeroes seconds and milliseconds, so the deadline falls exactly on the given
            // minute.
            deadline.clear();
            // Calendar months start at 0, hence the minus one on the month.
            deadline.set(Integer.parseInt(dates[0]), Integer.parseInt(dates[1]) - 1, Integer.parseInt(dates[2]),
                    Integer.parseInt(times[0]), Integer.parseInt(times[1]));
            return deadline.before(Calendar.getInstance());
        } catch (RuntimeException e) {
            return false;
        }
    }

    private static String names(List<VMember> members) {
        StringBuilder names = new StringBuilder();
        if (members != null) {
            for (VMember member : members) {
                // The separator goes before every name but the first; e.g. two assignees give
                // "name1、name2", and an empty or null list gives an empty string.
                if (names.length() > 0) {
                    names.append("、");
                }
                names.append(member.getUserName());
            }
        }
        return names.toString();
    }

    static class ViewHolder {
        TextView content;
        TextView time;
        TextView members;
        ImageView level;
        ImageView finish;
    }
}
