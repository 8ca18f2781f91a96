/*
 * Shows one task passed in the launching intent, lets the user toggle its level and completion,
 * edit it or delete it, and lists its operation log. onCreate reads the task and both member lists
 * from the intent, then initView renders the deadline, content and icons, and initAction wires the
 * click handlers and the member grid. Changes go out through taskDetailEngine, and the
 * onEventMainThread handlers on the shared EventBus close the screen, fill the log or show an
 * error. The task object is shared state: click handlers and the edit result update it in place,
 * so later toggles and re-renders see the new values.
 */
package com.galvivel.galvivel.view.module_project;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvivel.galvivel.R;
import com.galvivel.galvivel.bean.VMember;
import com.galvivel.galvivel.bean.VTask;
import com.galvivel.galvivel.presenter.g.a.j;
import com.galvivel.galvivel.presenter.g.a.o;
import com.galvivel.galvivel.presenter.g.b.z;
import com.galvivel.galvivel.presenter.g.c.h;
import com.galvivel.galvivel.view.base.VBaseActivity;

import io.rong.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 任务详情界面
 */
public class TaskDetailsActivity extends VBaseActivity implements View.OnClickListener {

    /**
     * Built in onCreate from this activity and the event bus, so it must not be used before
     * onCreate has run.
     */
    z taskDetailEngine;

    //事件订阅器
    private EventBus eventBus;

    /**
     * 根布局
     */
    private View rootView;

    private Toolbar tb_project_task_details;

    //消息界面
    private RelativeLayout rl_project_message;

    //任务名称
    private TextView tv_project_task_content;

    //任务时间
    private TextView tv_project_task_time;

    //任务等级
    ImageView iv_project_task_level;

    //任务是否完成
    ImageView iv_project_task_icon_finish;

    //任务成员
    private GridView gv_project_iocns;

    //操作日志
    private ListView lv_project_operation_log;

    //删除按钮
    private ImageView iv_project_delete;

    //编辑按钮
    private ImageView iv_project_edit;

    //当前的任务
    VTask task;

    //修改前的任务等级
    private String previousLevel;

    //修改前的任务进度
    private String previousSchedule;

    //任务成员列表
    private List<VMember> taskMemberList;

    //项目成员列表
    ArrayList<VMember> projectMemberList;

    //适配器
    private j adapter;

    //日志列表
    private List<Map<String,String>> logList;

    //日志适配器
    private o logAdapter;

    /**
     * 刷新UI
     */
    private void freshTaskUI(){

        // Called from initView and again after an edit returns, so every widget is set from the
        // current task fields.
        tv_project_task_time.setText(task.getTime());
        tv_project_task_content.setText(task.getContent());

        //刷新级别
        if (task.getLevel().equals("1")){
            // Only levels "1" and "2" have icons; any other value leaves the previous image in
            // place.
            iv_project_task_level.setImageResource(R.drawable.task_level_gray);
        }else if(task.getLevel().equals("2")){
            iv_project_task_level.setImageResource(R.drawable.task_level_red);
        }

        //刷新是否结束
        String[] time = task.getTime().split(" ");
        // The deadline must be "date time" split by a space, the date by '-' and the time by ':';
        // a missing part throws ArrayIndexOutOfBoundsException and a non-number throws
        // NumberFormatException.
        String[] dates = time[0].split("-");
        String[] times = time[1].split(":");

        int year = Integer.parseInt(dates[0]);
        // Calendar months are zero-based, so a month field of "05" becomes 4.
        int month = Integer.parseInt(dates[1]) - 1;
        int date = Integer.parseInt(dates[2]);
        int hour = Integer.parseInt(times[0]);
        int minute = Integer.parseInt(times[1]);

        Calendar c1 = Calendar.getInstance();
        // Only year to minute are set; seconds and milliseconds keep the values from the moment
        // getInstance was called.
        c1.set(year, month, date, hour, minute);

        Calendar c2 = Calendar.getInstance();
        c2.setTime(new Date());

        int mark = c1.compareTo(c2);
        // Calendar.compareTo gives -1 when the deadline is before now, and that branch wins over
        // the schedule, so an overdue task shows the overdue icon even if it was finished.
        if (mark==-1){
            iv_project_task_icon_finish.setImageResource(R.drawable.task_over_time);
            Log.e("TAG","过期");
        }else{
            //结束标志为未完成，且没有到界限
            if (task.getSchedule().equals("0")){
                // Schedule "0" shows the in-progress icon and "100" the finished one; other values
                // leave the icon as it was.
                iv_project_task_icon_finish.setImageResource(R.drawable.task_doing);
            }else if(task.getSchedule().equals("100")){
                //完成标志
                iv_project_task_icon_finish.setImageResource(R.drawable.task_finish);
            }
        }
    }

    /**
     * 初始化动作
     */
    private void initAction(){

        //删除按钮
        iv_project_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlertDialog("提示", "是否删除该任务？", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the positive button sends the id; the h.a handler below repeats
                        // this same call as its retry.
                        taskDetailEngine.b(String.valueOf(task.getTaskId()));
                    }
                }, getString(R.string.label_ok), null, getString(R.string.label_cancel));
            }
        });
        
        //编辑按钮
        iv_project_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The form receives the project members, the current task and a flag array
                // parallel to the project member list marking who is already on the task;
                // onActivityResult checks result code 3, not the request code 3 used here.
                Bundle bundle = new Bundle();
                bundle.putSerializable("MEMBERLIST",projectMemberList);
                bundle.putInt("OPERATECODE",2);
                bundle.putBooleanArray("CHOICEARRAY",getChoiceArray());
                bundle.putSerializable("TASK",task);
                startActivityForResult(TaskDetailsActivity.this, CreateTaskActivity.class,bundle,3);
            }
        });

        //任务等级
        iv_project_task_level.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                //是否过期
                if (!isOverTime()){

                    // Any level other than "1" switches to "1". The icon and task field change
                    // before the request is sent, and the h.c handler restores the previous
                    // level on failure.
                    previousLevel = task.getLevel();
                    if (task.getLevel().equals("1")){
                        iv_project_task_level.setImageResource(R.drawable.task_level_red);

                        taskDetailEngine.b(String.valueOf(task.getTaskId()),"2");

                        task.setLevel("2");

                    }else{
                        iv_project_task_level.setImageResource(R.drawable.task_level_gray);

                        taskDetailEngine.b(String.valueOf(task.getTaskId()),"1");

                        task.setLevel("1");
                    }
                }

            }
        });

        //任务完成按钮
        iv_project_task_icon_finish.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {

                //是否过期
                if (!isOverTime()){

                    //是否完成
                    previousSchedule = task.getSchedule();
                    if (task.getSchedule().equals("0")){
                        iv_project_task_icon_finish.setImageResource(R.drawable.task_finish);

                        taskDetailEngine.a(String.valueOf(task.getTaskId()),"100");
                        task.setSchedule("100");
                    }else{
                        iv_project_task_icon_finish.setImageResource(R.drawable.task_doing);

                        taskDetailEngine.a(String.valueOf(task.getTaskId()),"0");
                        task.setSchedule("0");
                    }
                }
            }
        });

        //返回按钮
        tb_project_task_details.setNavigationOnClickListener(this);

        //设置适配器
        setAdapter();
    }

    /**
     * 初始化控件
     */
    private void initView() {

        rl_project_message     = (RelativeLayout) findViewById(R.id.rl_project_message);
        tb_project_task_details = (Toolbar) findViewById(R.id.tb_project_task_details);
        tv_project_task_content = (TextView) findViewById(R.id.tv_project_task_content);
        tv_project_task_time    = (TextView) findViewById(R.id.tv_project_task_time);
        iv_project_task_level   = (ImageView) findViewById(R.id.iv_project_task_level);
        iv_project_task_icon_finish = (ImageView) findViewById(R.id.iv_project_task_icon_finish);
        gv_project_iocns        = (GridView) findViewById(R.id.gv_project_iocns);
        lv_project_operation_log= (ListView) findViewById(R.id.lv_project_operation_log);
        iv_project_delete       = (ImageView) findViewById(R.id.iv_project_delete);
        iv_project_edit         = (ImageView) findViewById(R.id.iv_project_edit);

        tb_project_task_details.setTitle(getResources().getText(R.string.task_detail));
        tb_project_task_details.setNavigationIcon(R.mipmap.back);

        // Needs task already read from the intent, since freshTaskUI parses its time straight
        // away.
        freshTaskUI();
    }

    /**
     * 判断是否过期
     */
    final boolean isOverTime(){

        // Parses the deadline exactly as freshTaskUI does and returns true only when compareTo
        // gives -1, that is, the deadline is before now.
        String[] time = task.getTime().split(" ");
        String[] dates = time[0].split("-");
        String[] times = time[1].split(":");

        int year = Integer.parseInt(dates[0]);
        int month = Integer.parseInt(dates[1]) - 1;
        int date = Integer.parseInt(dates[2]);
        int hour = Integer.parseInt(times[0]);
        int minute = Integer.parseInt(times[1]);

        Calendar c1 = Calendar.getInstance();
        c1.set(year, month, date, hour, minute);

        Calendar c2 = Calendar.getInstance();
        c2.setTime(new Date());

        int mark = c1.compareTo(c2);

        boolean flag = true;
        if (mark==-1){
            flag = true;
        }else{
            flag = false;
        }

        return flag;
    }

    /**
     * 设置适配器
     */
    private void setAdapter(){
        // A new adapter is built each time, so after an edit the grid shows the refilled
        // taskMemberList.
        adapter = new j(this,taskMemberList);
        gv_project_iocns.setAdapter(adapter);
    }

    /**
     * 设置日志适配器
     */
    private void setLogAdapter(){
        // Called only from the log event handler, after logList has been filled.
        logAdapter = new o(this,logList);
        lv_project_operation_log.setAdapter(logAdapter);
    }

    /**
     * 获得选中数据
     * @return 项目成员是否属于任务成员
     */
    public boolean[] getChoiceArray(){

        //选中逻辑，从传过来的两个集合里面做对比
        boolean choice[] = new boolean[projectMemberList.size()];


        //确定成员的选中情况
        for (int i = 0; i < projectMemberList.size(); i++) {

            // A phone match sets true and stops; reaching the last task member without a match
            // sets false. With an empty task list the inner loop never runs and every flag keeps
            // the default false. Example: project phones A, B, C against task phone C give false,
            // false, true.
            for (int j = 0; j < taskMemberList.size(); j++) {

                if (projectMemberList.get(i).getPhone().equals(taskMemberList.get(j).getPhone())){

                    choice[i] = true;
                    break;
                }else if(j==taskMemberList.size()-1){
                    choice[i] = false;
                    break;
                }
            }
        }
        return choice;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only results with result code 3 that carry data are applied; otherwise the task is left
        // unchanged.
        if (data!=null && resultCode==3){

            //返回了相关数据
            String name = data.getStringExtra("taskName");
            String time = data.getStringExtra("deadLine");

            task.setContent(name);
            task.setTime(time);
            // The list is refilled in place, so getChoiceArray sees the new members on the next
            // edit.
            taskMemberList.clear();
            taskMemberList.addAll((List) data.getSerializableExtra("returnList"));

            task.setMissionList((List) data.getSerializableExtra("returnList"));

            // Re-renders time, content and icons, then rebuilds the member grid from the updated
            // fields.
            freshTaskUI();
            setAdapter();

        }
    }

    //设置点击返回事件
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onClick(View v) {
        // Only the toolbar navigation icon uses this listener, so any click here closes the
        // screen.
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        rootView = LayoutInflater.from(this).inflate(R.layout.activity_task_details,null);
        setContentView(rootView);

        //inti
        eventBus = EventBus.getDefault();
        // Registering here and unregistering in onDestroy keeps the onEventMainThread handlers
        // receiving events for the whole life of the activity; the engine below is handed this
        // same bus.
        eventBus.register(this);

        //engine
        taskDetailEngine = new z(this,eventBus);

        //data
        task = (VTask)getIntent().getSerializableExtra("TASK");
        // These reads must come before initView and initAction, which use task and taskMemberList
        // at once; a missing extra leaves the field null.
        taskMemberList = (List)getIntent().getSerializableExtra("TASKMEMBERLIST");
        projectMemberList = (ArrayList) getIntent().getSerializableExtra("PROJECTMEMBERLIST");

        //init view
        initView();

        //初始化动作
        initAction();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        eventBus.unregister(this);
    }

    /**
     * 删除任务
     * @param event
     */
    public void onEventMainThread(h.a event){

        // When event.a() is true the screen closes; otherwise the snackbar action repeats the
        // delete call made from the dialog.
        if (event.a()){

            finish();
        }else {

            //删除任务失败，可重试
            Snackbar.make(rootView,"删除任务失败，重试？",Snackbar.LENGTH_SHORT).setAction("确认", new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    taskDetailEngine.b(String.valueOf(task.getTaskId()));
                }
            }).show();
        }

    }

    /**
     * 任务日志
     * @param event
     */
    public void onEventMainThread(h.b event){

        // logList is created on the first success and cleared on later ones, then a new log
        // adapter is set each time.
        if (event.a()){

            if (logList==null){
                logList = new ArrayList<>();
            }else{
                logList.clear();
            }
            logList.addAll(event.c());
            setLogAdapter();
        }else {

            Snackbar.make(rootView,event.b(),Snackbar.LENGTH_SHORT).setAction("确认", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The retry repeats the call onResume makes for this task id.
                    taskDetailEngine.a(String.valueOf(task.getTaskId()));
                }
            }).show();
        }

    }

    /**
     * 修改任务级别
     * @param event
     */
    public void onEventMainThread(h.c event){

        // Only failures are reported; the level from before the click is then restored.
        if (event.a());else{

            showToast(event.b());
            if (previousLevel != null){
                task.setLevel(previousLevel);
                freshTaskUI();
            }
        }

    }

    /**
     * 修改任务完成进度
     * @param event
     */
    public void onEventMainThread(h.d event){

        // Only failures are reported, with a fixed message instead of one from the event; the
        // schedule from before the click is then restored.
        if (event.a());
        else{
            showToast("修改失败");
            if (previousSchedule != null){
                task.setSchedule(previousSchedule);
                freshTaskUI();
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, including after the edit form closes, so this call
        // is repeated each time the activity resumes.
        taskDetailEngine.a(String.valueOf(task.getTaskId()));
    }
}
