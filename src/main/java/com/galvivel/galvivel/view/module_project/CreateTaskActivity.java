/*
 * Lets the user create a task for a project or edit an existing one, chosen by the integer extra
 * "OPERATECODE". onCreate reads the member list and boolean choice array from the intent, sets the
 * deadline fields either to now plus thirty minutes or from the task's stored time string, then
 * seeds the wheel pickers and the member grid. Wheel selections overwrite dateStr and timeStr,
 * which the toolbar action joins with the content and passes to createTaskEngine. Outcomes come
 * back as EventBus events on the main thread, and the activity is registered in onCreate and
 * unregistered in onDestroy.
 */
package com.galvivel.galvivel.view.module_project;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.aigestudio.wheelpicker.core.AbstractWheelPicker;
import com.aigestudio.wheelpicker.widget.curved.WheelDatePicker;
import com.aigestudio.wheelpicker.widget.curved.WheelTimePicker;
import com.galvivel.galvivel.R;
import com.galvivel.galvivel.bean.VMember;
import com.galvivel.galvivel.bean.VProject;
import com.galvivel.galvivel.bean.VTask;
import com.galvivel.galvivel.presenter.g.a.d;
import com.galvivel.galvivel.presenter.g.b.e;
import com.galvivel.galvivel.presenter.g.c.c;
import com.galvivel.galvivel.view.base.VBaseActivity;

import io.rong.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CreateTaskActivity extends VBaseActivity {
    /**
     * Codes 1 and 2 choose the mode in onCreate and in the menu handler; 3 is the result code that
     * endModifyTask sets after a successful edit.
     */
    public static final int OPERATE_CODE_CREATE = 1;
    public static final int OPERATE_CODE_EDIT = 2;
    public static final int OPERATE_CODE_END = 3;
    int operateCode;
    VProject project;
    VTask task;
    List<VMember> memberList;
    /**
     * Indexed like memberList; the grid adapter receives a clone, so this array keeps the starting
     * state that edit mode compares against.
     */
    boolean[] choiceArray;
    /**
     * Members still or newly assigned after an edit; it is rebuilt on each edit submit and
     * returned to the caller by endModifyTask.
     */
    ArrayList<VMember> returnList;
    /**
     * month holds 1 to 12 (initDate adds 1 to Calendar.MONTH) and is handed to the date picker
     * unchanged.
     */
    private int year, month, day, hour, minute;
    private GridView gv_task_member;
    EditText et_project_task_content;
    private Toolbar toolbar;
    private EventBus eventBus;
    e createTaskEngine;
    d adapter;
    /**
     * Joined with a single space to form the deadline string sent to the engine and returned in
     * the result bundle.
     */
    String timeStr, dateStr;
    View rootView;
    private WheelDatePicker datePicker;
    private WheelTimePicker timePicker;

    /**
     * Closes the screen when event.a() is true; otherwise it stays open with a snackbar so the
     * user can retry.
     */
    public void onEventMainThread(c.a event) {
        if (event.a()) {
            finish();
        } else {
            Snackbar.make(rootView, "创建任务失败", Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * A true event.a() goes through endModifyTask, which attaches the edited values before
     * finishing.
     */
    public void onEventMainThread(c.b event) {
        if (event.a()) {
            endModifyTask();
        } else {
            Snackbar.make(rootView, "编辑任务失败", Snackbar.LENGTH_SHORT).show();
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // rootView is kept because every Snackbar in this class is anchored to it.
        rootView = LayoutInflater.from(this).inflate(R.layout.activity_create_task, null);
        setContentView(rootView);
        eventBus = EventBus.getDefault();
        eventBus.register(this);
        createTaskEngine = new e(this, eventBus);
        // A missing extra gives 0, so neither branch below runs: no title is set and year through
        // minute stay 0 when the pickers are seeded.
        operateCode = getIntent().getIntExtra("OPERATECODE", 0);
        memberList = (List<VMember>) getIntent().getSerializableExtra("MEMBERLIST");
        choiceArray = getIntent().getBooleanArrayExtra("CHOICEARRAY");
        toolbar = (Toolbar) findViewById(R.id.tb_create_task);
        et_project_task_content = (EditText) findViewById(R.id.et_project_task_content);
        gv_task_member = (GridView) findViewById(R.id.gv_task_member);
        toolbar.setNavigationIcon(R.mipmap.back);

        if (operateCode == OPERATE_CODE_CREATE) {
            project = (VProject) getIntent().getSerializableExtra("PROJECT");
            toolbar.setTitle("新建任务");
            initDate();
        } else if (operateCode == OPERATE_CODE_EDIT) {
            toolbar.setTitle("编辑任务资料");
            task = (VTask) getIntent().getSerializableExtra("TASK");
            // The stored time must be a date and a time separated by a space, in the shape
            // modifyDate parses.
            modifyDate(task.getTime());
            et_project_task_content.setText(task.getContent());
        }
        toolbar.inflateMenu(R.menu.menu_task);

        // The pickers are seeded here, after initDate or modifyDate has filled year through
        // minute.
        datePicker = (WheelDatePicker) findViewById(R.id.datePicker);
        timePicker = (WheelTimePicker) findViewById(R.id.timePicker);
        datePicker.setCurrentDate(year, month, day);
        timePicker.setCurrentTime(hour, minute);
        // setGrid and calculateHeadHeight dereference memberList and choiceArray, so both extras
        // must be present.
        setGrid();
        initListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        eventBus.unregister(this);
    }

    public void initListener() {
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.action_create_task) {
                    if (!checkNetWork()) {
                        Snackbar.make(rootView, "网络不可用", Snackbar.LENGTH_SHORT).show();
                    }
                    if (isTaskRightful()) {
                        if (operateCode == OPERATE_CODE_CREATE) {
                            List<Map<String, Object>> assignedList = new ArrayList<>();

                            // Create mode: each index whose flag in adapter.a() is true
                            // contributes one map holding that member's phone under "MEMBERPHONE".
                            for (int i = 0; i < memberList.size(); i++) {
                                if (adapter.a()[i]) {
                                    Map<String, Object> assignedMap = new HashMap<>();
                                    assignedMap.put("MEMBERPHONE", memberList.get(i).getPhone());
                                    assignedList.add(assignedMap);
                                }

                            }
                            // An empty selection or a project task count above 1000 stops here;
                            // only otherwise is the engine called with project id, content,
                            // deadline and assignments.
                            if (assignedList.size() <= 0) {
                                Snackbar.make(rootView, "请选择成员", Snackbar.LENGTH_SHORT).show();
                            } else if (project.getTaskCount() > 1000) {
                                showToast("任务数在1000以内");
                            } else {

                                createTaskEngine.a(
                                        String.valueOf(project.getId()),
                                        et_project_task_content.getText().toString(),
                                        dateStr + " " + timeStr, assignedList
                                );
                            }
                        } else if (operateCode == OPERATE_CODE_EDIT) {
                            List<Map<String, Object>> beAddedList = new ArrayList<>();
                            List<Map<String, Object>> beDeletedList = new ArrayList<>();
                            returnList = new ArrayList<>();
                            // Edit mode diffs the starting flags against adapter.a(): with
                            // choiceArray {true,false,true} and adapter flags {true,true,false},
                            // index 0 is kept (returnList), index 1 is added (beAddedList and
                            // returnList), index 2 is removed (beDeletedList).
                            for (int i = 0; i < choiceArray.length; i++) {
                                if (choiceArray[i]) {
                                    if (!adapter.a()[i]) {
                                        Map<String, Object> assignedMap = new HashMap<>();
                                        assignedMap.put("MEMBERPHONE", memberList.get(i).getPhone());
                                        beDeletedList.add(assignedMap);
                                    } else {
                                        returnList.add(memberList.get(i));
                                    }
                                } else if (adapter.a()[i]) {
                                    Map<String, Object> assignedMap = new HashMap<>();
                                    assignedMap.put("MEMBERPHONE", memberList.get(i).getPhone());
                                    beAddedList.add(assignedMap);
                                    returnList.add(memberList.get(i));
                                }
                            }
                            if (operateCode == OPERATE_CODE_CREATE && project.getTaskCount() > 1000) {
                                showToast("任务数在1000以内");
                            } else if (beAddedList.size() > 50) {
                                showToast("任务成员在50人以内");
                            } else {
                                createTaskEngine.a(
                                        String.valueOf(task.getTaskId()),
                                        et_project_task_content.getText().toString(),
                                        dateStr + " " + timeStr, beDeletedList, beAddedList);
                            }

                        }
                    }

                }
                return false;
            }
        });
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Each selection replaces dateStr with the picker's string; if the wheel is never moved,
        // the value set by initDate or modifyDate is sent.
        datePicker.setOnWheelChangeListener(new AbstractWheelPicker.a() {
            @Override
            public void onWheelScrolling(float i, float v1) {

            }

            @Override
            public void onWheelSelected(int i, String s) {
                dateStr = s;
            }

            @Override
            public void onWheelScrollStateChanged(int i) {

            }
        });
        // Same as the date wheel: timeStr keeps its initial value until a selection arrives.
        timePicker.setOnWheelChangeListener(new AbstractWheelPicker.a() {
            @Override
            public void onWheelScrolling(float i, float v1) {

            }

            @Override
            public void onWheelSelected(int i, String s) {
                timeStr = s;
            }

            @Override
            public void onWheelScrollStateChanged(int i) {

            }
        });


    }

    /**
     * Empty content returns false without a message; more than 240 characters returns false with a
     * snackbar; anything else is accepted.
     */
    public boolean isTaskRightful() {
        boolean rightful = false;
        if (et_project_task_content.getText().toString() == null ||
                et_project_task_content.getText().toString().equals("")) {
            rightful = false;
        } else if (et_project_task_content.getText().toString().length() > 240) {
            Snackbar.make(rootView, "内容在240之间", Snackbar.LENGTH_SHORT).show();
            rightful = false;
        } else {
            rightful = true;
        }

        return rightful;
    }

    public float getWindowWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, this.getResources().getDisplayMetrics());
    }

    public void setGrid() {
        adapter = new d(this);
        adapter.a(memberList);
        adapter.a(choiceArray.clone());
        gv_task_member.setAdapter(adapter);
        calculateHeadHeight();

    }

    /**
     * Example: a 1080px-wide screen at density 3 gives columnWidth 141px and 7 columns; 10 members
     * give 1 full row plus a remainder, so 2 rows and a height of 282px, never more than 4 rows.
     */
    private void calculateHeadHeight() {
        int maxRow = 4;
        //动态设置gridview的高度
        int headWidth = (int) getWindowWidth(this);
        int columnWidth = dp2px(47);
        int columns = headWidth / columnWidth;
        //列数
        int totalCount = memberList.size();
        int row = totalCount / columns;
        //行数
        if (totalCount % columns != 0) {
            row += 1;
        }
        if (row > maxRow) {
            row = maxRow;
        }
        // Rows are given the column width as height, so the cells are sized as squares.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, row * columnWidth);
        gv_task_member.setLayoutParams(layoutParams);

    }

    public void initDate() {
        // 60 * 1000 * 30 = 1,800,000 ms, so a new task defaults to a deadline thirty minutes
        // ahead.
        long time = System.currentTimeMillis() + 60 * 1000 * 30;
        Date date = new Date(time);
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        year = cal.get(Calendar.YEAR);
        month = cal.get(Calendar.MONTH) + 1;
        day = cal.get(Calendar.DATE);
        hour = cal.get(Calendar.HOUR_OF_DAY);
        minute = cal.get(Calendar.MINUTE);
        // Parts are not zero-padded; hour 9 and minute 5 give "9:5".
        dateStr = year + "-" + month + "-" + day;
        timeStr = hour + ":" + minute;
    }

    /**
     * Needs a space, three '-' parts and two ':' parts; otherwise an index or
     * NumberFormatException is thrown. Padded fields such as "09" become 9 in the ints, while
     * dateStr and timeStr keep the original text.
     */
    public void modifyDate(String time) {
        String[] dateAndTime = time.split(" ");
        String[] yearMonthDay = dateAndTime[0].split("-");
        String[] hourMinutes = dateAndTime[1].split(":");
        year = Integer.parseInt(yearMonthDay[0]);
        month = Integer.parseInt(yearMonthDay[1]);
        day = Integer.parseInt(yearMonthDay[2]);
        hour = Integer.parseInt(hourMinutes[0]);
        minute = Integer.parseInt(hourMinutes[1]);
        dateStr = dateAndTime[0];
        timeStr = dateAndTime[1];
    }

    /**
     * Only edit mode attaches taskName, deadLine and returnList with result code 3; any other mode
     * just finishes.
     */
    public void endModifyTask() {
        if (operateCode == OPERATE_CODE_EDIT) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("taskName", et_project_task_content.getText().toString());
            bundle.putString("deadLine", dateStr + " " + timeStr);
            bundle.putSerializable("returnList", returnList);
            intent.putExtras(bundle);
            setResult(OPERATE_CODE_END, intent);
        }

        finish();
    }

}
