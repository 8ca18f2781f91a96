/*
 * Shows one project's tasks in a list, with the project's member avatars in a grid added as the
 * list's header, and the actions a user can take on them. The VProject arrives in the "project"
 * intent extra. onResume calls projectDetailEngine.a with the project id. The activity is
 * registered on EventBus, and its onEventMainThread callbacks fill taskList and projectMemberList
 * and rebuild both adapters. The success callbacks for task changes and for adding members call
 * projectDetailEngine.a again, so the screen re-renders. The sort methods order tasks in place by
 * elapsed time, progress, level and id, and the calendar helpers turn a task's time into a system
 * calendar entry.
 */
package com.galvivel.galvivel.view.module_project;

import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.galvivel.galvivel.R;
import com.galvivel.galvivel.bean.VMember;
import com.galvivel.galvivel.bean.VProject;
import com.galvivel.galvivel.bean.VTask;
import com.galvivel.galvivel.c.a.h;
import com.galvivel.galvivel.presenter.g.a.f;
import com.galvivel.galvivel.presenter.g.a.k;
import com.galvivel.galvivel.presenter.g.b.j;
import com.galvivel.galvivel.presenter.g.b.z;
import com.galvivel.galvivel.presenter.g.c.d;
import com.galvivel.galvivel.view.base.VBaseActivity;
import com.galvivel.galvivel.view.module_menu.AddMemberActivity;

import io.rong.eventbus.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * 项目任务主界面
 */
public class ProjectDetailsActivity extends VBaseActivity {

    private LayoutInflater inflater;
    private ListView lv_project_detail;
    private k taskListAdapter;
    private ImageView iv_project_detail_add;
    private Toolbar tb_project_details_title;
    /**
     * Read from the intent in onCreate before initView runs, because initView uses its title;
     * every later request is keyed by its id.
     */
    VProject project;
    private View headView;
    private GridView gv_project_members_icons;
    private f headViewAdapter;
    /**
     * Points at the list that sort() reorders in place, so it is the same object the event
     * delivered.
     */
    private List<VTask> taskList;
    /**
     * Stays null until the first successful detail callback creates it; after that it is cleared
     * and refilled, never replaced.
     */
    ArrayList<VMember> projectMemberList;
    j projectDetailEngine;
    private EventBus eventBus;
    private z taskDetailEngine;
    private View rootView;
    private int operateIndex; //需要更改状态的元素下标

    /**
     * Holds the members from the last add-member result, remapped to USERNAME/PHONE keys; it is
     * kept so the failure Snackbar in the d.a callback can resend the same list.
     */
    ArrayList<Map<String, String>> newList;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = LayoutInflater.from(this).inflate(R.layout.activity_project_details, null, false);
        setContentView(rootView);
        eventBus = EventBus.getDefault();
        // Registration happens before the engines are built with the same bus, and onDestroy
        // undoes it; without it none of the onEventMainThread callbacks would run.
        eventBus.register(this);
        projectDetailEngine = new j(ProjectDetailsActivity.this, eventBus);
        taskDetailEngine = new z(this, eventBus);
        // The key "project" matches the extra that ProjectFragment puts in its bundle when it
        // opens this screen.
        project = (VProject) getIntent().getSerializableExtra("project");
        initView();
        initAction();
    }

    /**
     * Passed to the grid adapter so that the adapter can ask the activity to open
     * AddMemberActivity.
     */
    private f.a addMember;

    /*设置GridView 的适配器*/
    private void setGvAdapter() {
        addMember = new f.a() {
            @Override
            public void addMember() {
                // Uses request code 0; onActivityResult branches only on resultCode, not on this
                // code.
                startActivityForResult(ProjectDetailsActivity.this, AddMemberActivity.class,null, 0);
            }
        };
        if (headViewAdapter == null) {
            headViewAdapter = new f(ProjectDetailsActivity.this, addMember, project);
            // The adapter receives a shallow copy, so the clear() and addAll() on
            // projectMemberList in the next detail callback do not change its rows before
            // notifyDataSetChanged.
            headViewAdapter.a((List<VMember>) projectMemberList.clone());
            gv_project_members_icons.setAdapter(headViewAdapter);
        } else {
            headViewAdapter.a((List<VMember>) projectMemberList.clone());
            headViewAdapter.notifyDataSetChanged();
        }
        // Resizes the grid after every refresh, because the member count decides how many rows of
        // icons are needed.
        calculateHeadHeight();
    }

    /**
     * Sets the grid height to whole rows of 47dp icons. Example: a 1080px wide screen at density 3
     * gives 141px per icon, 1080/141 = 7 icons per row, 10 members give 1 full row plus a
     * remainder, so 2 rows and 282px. With no members the height is 0.
     */
    private void calculateHeadHeight() {
        int iconWidth = 47;
        int screenWidth = (int) getWindowWidth();
        int iconRow = screenWidth / dp2px(iconWidth);
        int size = projectMemberList.size();
        int row = size / iconRow;
        if (size % iconRow != 0) {
            row++;
        }
        RelativeLayout.LayoutParams headlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, row * dp2px(iconWidth));
        gv_project_members_icons.setLayoutParams(headlp);
    }

    private int dp2px(int dp) {
        // Rounds down by casting, so 47dp at density 2.75 gives 129px, not 129.25.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());

    }

    /*设置ListView 的适配器*/
    private void setListAdapter() {
        // Builds the adapter once and afterwards only hands it new data. Each call passes a fresh
        // copy of the member list alongside taskList.
        if (taskListAdapter == null) {
            taskListAdapter = new k(ProjectDetailsActivity.this, taskDetailEngine);
            taskListAdapter.a(taskList, (ArrayList<VMember>) projectMemberList.clone());
            lv_project_detail.setAdapter(taskListAdapter);
        } else {
            taskListAdapter.a(taskList, (ArrayList<VMember>) projectMemberList.clone());
            taskListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 初始化控件
     */
    private void initView() {
        //给Toolbar 添加标题
        tb_project_details_title = (Toolbar) findViewById(R.id.tb_project_details_title);
        tb_project_details_title.setNavigationIcon(R.mipmap.back);
        tb_project_details_title.setTitle(project.getTitle());
        tb_project_details_title.inflateMenu(R.menu.menu_project);
        lv_project_detail = (ListView) findViewById(R.id.lv_project_detail);
        //给ListView添加头布局
        inflater = LayoutInflater.from(this);
        headView = inflater.inflate(R.layout.project_details_header, null);
        gv_project_members_icons = (GridView) headView.findViewById(R.id.gv_project_members_icons);
        // The header is attached here, before setListAdapter assigns an adapter. Older ListView
        // versions accept a header only before setAdapter.
        lv_project_detail.addHeaderView(headView);
        iv_project_detail_add = (ImageView) findViewById(R.id.iv_project_detail_add);
        iv_project_detail_add.setImageResource(R.mipmap.add_item);
    }

    /*初始化组件的点击事件*/
    private void initAction() {
        tb_project_details_title.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {  finish(); }
        });
        iv_project_detail_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens CreateTaskActivity with the project, its members and OPERATECODE 1.
                if (projectMemberList == null) {
                    return;
                }
                Bundle b = new Bundle();
                b.putSerializable("PROJECT", project);
                b.putSerializable("MEMBERLIST", projectMemberList);
                b.putInt("OPERATECODE", 1);
                // The array has one entry per member and starts all false. The length comes from
                // projectMemberList, which only exists after the detail callback has run.
                b.putBooleanArray("CHOICEARRAY", new boolean[projectMemberList.size()]);
                startActivity(ProjectDetailsActivity.this, CreateTaskActivity.class, b);
            }
        });
        //添加actionBar菜单的点击事件
        tb_project_details_title.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Only this item is handled. It opens ProjectMainActivity with HASJOINPROJECT set,
                // using request code 1.
                if (menuItem.getItemId() == R.id.action_create_task) {
                    Intent intent = new Intent(ProjectDetailsActivity.this, ProjectMainActivity.class);
                    Bundle mBundle = new Bundle();
                    mBundle.putBoolean("HASJOINPROJECT", true);
                    mBundle.putSerializable("PROJECT", project);
                    intent.putExtras(mBundle);
                    startActivityForResult(intent, 1);
                }
                // Returning false reports the click as unconsumed, even for the handled item.
                return false;
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null Intent is ignored, so a screen closed with only a result code changes nothing
        // here.
        if (data != null){
            // The "memberList" extra is read as a list of maps with NAME and PHONE keys.
            if (resultCode == 1){  //用户添加成员
                Serializable memberList = data.getSerializableExtra("memberList");
                ArrayList<Map<String,String>> memList = (ArrayList<Map<String, String>>) memberList;
                // newList is reused across results, so it always holds only the latest batch,
                // which is what the retry action resends.
                if (newList == null){
                    newList = new ArrayList<>();
                }else {
                    newList.clear();
                }
                // An empty selection sends nothing. Otherwise NAME is copied to USERNAME and PHONE
                // is kept, e.g. {NAME=a, PHONE=1} becomes {USERNAME=a, PHONE=1}.
                if (!(memList.size() == 0)){
                    for (int i = 0; i < memList.size(); i++) {
                        Map<String,String> map = new HashMap<>();
                        map.put("USERNAME",memList.get(i).get("NAME"));
                        map.put("PHONE",memList.get(i).get("PHONE"));
                        newList.add(map);
                    }
                    // Passes the project id, the "userId" value from h.b (default ""), and the
                    // remapped list; the outcome arrives in the d.a callback.
                    projectDetailEngine.a(String.valueOf(project.getId()), String.valueOf(h.b
                                    (this, "userId", "")),
                            newList);
                }
            }else if (resultCode == 2){  //用户退出项目
                // Result code 2 closes this screen as well.
                finish();
            }

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only delegates; the toolbar menu is inflated directly on the Toolbar in initView, not
        // through this callback.
        return super.onCreateOptionsMenu(menu);
    }

    /***************************** 以下为Event 回调 *********************************************/

    /**
     * 获取项目详情回调
     *
     * @param event
     */
    public void onEventMainThread(d.b event) {
        // On success both lists are rebuilt from the event. The task list is sorted before either
        // adapter is refreshed.
        if (event.a()) {
            if (projectMemberList != null) {
                projectMemberList.clear();
            } else {
                projectMemberList = new ArrayList<>();
            }
            // sort() reorders and returns the list it is given, so taskList holds the event's own
            // list object.
            taskList = sort(event.d());
            projectMemberList.addAll(event.c());
            setListAdapter();   //设置项目列表适配器
            setGvAdapter();     //设置项目成员头像适配器
        } else {
            // On failure a long Snackbar offers to repeat the same projectDetailEngine.a request.
            Snackbar.make(rootView, "获取任务详情失败,点击重试", Snackbar.LENGTH_LONG)
                    .setAction("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {  projectDetailEngine.a(String.valueOf(project.getId()));  }
                    }).show();
        }
    }

    /**
     * 更新项目状态回调
     *
     * @param event
     */
    public void onEventMainThread(com.galvivel.galvivel.presenter.g.c.h.c event) {
        // On success the data is reloaded rather than patched locally; on failure the event's own
        // message is shown and the data is reloaded too, so the row drops the unsaved level.
        if (event.a()) { //任务操作成功后刷新列表数据
            projectDetailEngine.a(String.valueOf(project.getId()));
        } else {
            showToast(event.b());
            projectDetailEngine.a(String.valueOf(project.getId()));
        }
    }
    
    /**
     * Same reload rule as the previous callback, but failure shows a fixed text instead of a
     * message from the event.
     */
    public void onEventMainThread(com.galvivel.galvivel.presenter.g.c.h.d event) {
        if (event.a()) { //任务操作成功后刷新列表数据
            projectDetailEngine.a(String.valueOf(project.getId()));
        } else {
            showToast("修改失败");
            projectDetailEngine.a(String.valueOf(project.getId()));
        }
    }
    /**
     * 用户添加到项目回调
     * @param event
     */
    public void onEventMainThread(d.a event) {
        // On success the data is reloaded and the event's message is shown. On failure the
        // Snackbar action resends newList, but only if it is not empty.
        if (event.a()) {
            projectDetailEngine.a(String.valueOf(project.getId()));
            Snackbar.make(rootView,event.b(), Snackbar.LENGTH_LONG).show();
        }else {
            Snackbar.make(rootView, event.b(), Snackbar.LENGTH_LONG)
                    .setAction("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //重发网络请求
                            if (newList.size() >0){
                                projectDetailEngine.a(String.valueOf(project.getId()), String.valueOf(h.b
                                                (ProjectDetailsActivity.this, "userId", "")),
                                        newList);
                            }
                        }
                    }).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters so the bus stops delivering events to a destroyed activity.
        eventBus.unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, including after CreateTaskActivity or
        // AddMemberActivity close, so the lists are refreshed each time.
        projectDetailEngine.a(String.valueOf(project.getId()));
    }

    /******************************************** 设置日历提醒代码 ***************************************/
    private void initCalendars() {
        String calendarName = "calendar-owner@mail.example";//日历账号
        // The query on the calendars table decides whether a calendar is created: only when the
        // device has no calendar row at all is a new calendar row inserted.
        Cursor userCursor = getContentResolver().query(CalendarContract.Calendars.CONTENT_URI, null, null, null, null);
        boolean noCalendar = userCursor == null || userCursor.getCount() <= 0;
        if (userCursor != null) {
            userCursor.close();
        }
        if (noCalendar) {
            TimeZone timeZone = TimeZone.getDefault();
            ContentValues value = new ContentValues();
            value.put(CalendarContract.Calendars.NAME, "yy");
            value.put(CalendarContract.Calendars.ACCOUNT_NAME, calendarName);
            value.put(CalendarContract.Calendars.ACCOUNT_TYPE, "com.android.exchange");
            value.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, "mytt");
            value.put(CalendarContract.Calendars.VISIBLE, 1);
            value.put(CalendarContract.Calendars.CALENDAR_COLOR, -9206951);
            value.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
            value.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
            value.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, timeZone.getID());
            value.put(CalendarContract.Calendars.OWNER_ACCOUNT, calendarName);
            value.put(CalendarContract.Calendars.CAN_ORGANIZER_RESPOND, 0);

            Uri calendarUri = CalendarContract.Calendars.CONTENT_URI;
            // Marking the call as a sync adapter and repeating the account name and type in the
            // URI is what the calendar provider requires before it accepts inserts into the
            // calendars table.
            calendarUri = calendarUri.buildUpon()
                    .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                    .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, calendarName)
                    .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, "com.android.exchange")
                    .build();

            getContentResolver().insert(calendarUri, value);
        }
    }

    /**
     * Opens the system calendar's insert screen, prefilled from the task at index. The task time
     * must have the form year-month-day hour:minute, or split and parseInt fail.
     */
    public void addCalendarEvent(int index) {
        String timeStr = taskList.get(index).getTime();
        String[] timeSplit = timeStr.split(" ");
        //日期
        String[] dateArray = timeSplit[0].split("-");
        //时间
        String[] timeArray = timeSplit[1].split(":");

        // Only year, month, day, hour and minute are read; the month is reduced by 1 below because
        // Calendar months are 0-based, so 03 becomes 2.
        int year = Integer.parseInt(dateArray[0]);
        // 参数中0～11表示月
        int month = Integer.parseInt(dateArray[1]) - 1;
        int day = Integer.parseInt(dateArray[2]);
        int hour = Integer.parseInt(timeArray[0]);
        int minute = Integer.parseInt(timeArray[1]);
        //插入系统日历程序
        Intent intent = new Intent(Intent.ACTION_INSERT).setData(
                CalendarContract.Events.CONTENT_URI);
        intent.putExtra(CalendarContract.Events.TITLE, taskList.get(index).getContent());
        intent.putExtra(CalendarContract.Events.DESCRIPTION, getResources().getString(R.string.app_name));
        intent.putExtra(CalendarContract.Events.EVENT_LOCATION, "www.app.example");
        Calendar calendar = Calendar.getInstance();
        Date date = new Date();
        calendar.setTime(date);
        // The event begins now, at the moment of the call, and ends at the task time.
        long start = calendar.getTimeInMillis();
        // clear() zeroes the seconds and milliseconds left over from the current time, so the end
        // falls exactly on the task's minute.
        calendar.clear();
        calendar.set(year, month, day, hour, minute);
        long end = calendar.getTimeInMillis();
        intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, start);
        intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME,
                end);

        // Not flagged as all-day, because begin and end carry clock times.
        intent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, false);
        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            // When request 105 is granted, a calendar is created if needed and the entry for
            // operateIndex is added; a denial or an empty result does nothing.
            case REQUEST_PROVIDER_CALENDAR_ACCESS_PERMISSION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    initCalendars();
                    addCalendarEvent(operateIndex);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Width in physical pixels, returned as float; calculateHeadHeight casts it back to int.
     */
    public float getWindowWidth() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    /*列表排序算法*/

    public List<VTask> sort(List<VTask> tasks) {
        // Splits tasks into three buckets and writes them back into the same list in this order:
        // not started, time already passed, in progress. Time strings are parsed as year-month-day
        // hour:minute, with month minus 1 as in addCalendarEvent.
        List<VTask> noStart = new ArrayList<>();
        List<VTask> done = new ArrayList<>();
        List<VTask> ing = new ArrayList<>();
        Calendar c1;
        Calendar c2 = Calendar.getInstance();
        c2.setTime(new Date());
        int size = tasks.size();
        for (int i = 0; i < size; i++) {
            String timeStr = tasks.get(i).getTime();
            String[] timeSplit = timeStr.split(" ");
            //日期
            String[] dateArray = timeSplit[0].split("-");
            //时间
            String[] timeArray = timeSplit[1].split(":");
            //创建Calendar 对象设置情景时间数据
            int year = Integer.parseInt(dateArray[0]);
            int month = Integer.parseInt(dateArray[1]) - 1;
            int day = Integer.parseInt(dateArray[2]);
            int hour = Integer.parseInt(timeArray[0]);
            int minute = Integer.parseInt(timeArray[1]);
            // c1 is set only to the minute, so its seconds and milliseconds come from
            // getInstance(). A task is counted as past when c1 is earlier than now, regardless of
            // its progress; otherwise schedule "0" means not started.
            c1 = Calendar.getInstance();
            c1.set(year, month, day, hour, minute);
            //获取任务完成状态
            //任务时间早于当前时间则归为已完成, 否则按进度区分未开始和进行中
            if (c1.compareTo(c2) == -1) {
                done.add(tasks.get(i));
            } else if (tasks.get(i).getSchedule().equals("0")) {
                noStart.add(tasks.get(i));
            } else {
                ing.add(tasks.get(i));
            }
        }
        // Clears and refills the caller's list, so the argument itself is reordered and returned;
        // the bucket lists are reordered the same way by the helpers.
        tasks.clear();
        tasks.addAll(sortLevel(noStart));
        tasks.addAll(sortFinish(done));
        tasks.addAll(sortLevel(ing));
        return tasks;
    }

    /**
     * 将已完成任务按照进度和等级排序
     *
     * @param tasks
     * @return
     */
    public List<VTask> sortFinish(List<VTask> tasks) {
        // Within the passed-time bucket, tasks with schedule "0" come before the others; each
        // group is then ordered by level.
        List<VTask> noStart = new ArrayList<>();
        List<VTask> done = new ArrayList<>();
        for (int i = 0, length = tasks.size(); i < length; i++) {
            if (tasks.get(i).getSchedule().equals("0")) {
                noStart.add(tasks.get(i));
            } else {
                done.add(tasks.get(i));
            }
        }
        tasks.clear();
        tasks.addAll(sortLevel(noStart));
        tasks.addAll(sortLevel(done));
        return tasks;
    }

    /**
     * 按照任务ID排序
     *
     * @param list
     * @return
     */
    public List<VTask> sortId(List<VTask> list) {
        // Orders in place by descending taskId, swapping whenever a later element has a larger id.
        // Example: ids [3,7,5] become [7,3,5] when i is 0, then [7,5,3] when i is 1.
        int l = list.size();
        for (int i = 0; i < l - 1; i++) {
            for (int j = i; j < l; j++) {
                if (list.get(i).getTaskId() < list.get(j).getTaskId()) {
                    VTask temp = list.get(i);
                    list.set(i, list.get(j));
                    list.set(j, temp);
                }
            }
        }
        return list;
    }

    /**
     * 按照任务等级排序
     *
     * @param list
     * @return
     */
    public List<VTask> sortLevel(List<VTask> list) {
        // Tasks whose level is exactly "1" go after all other levels. Each group is ordered by
        // descending id, and the result is written back into the argument list.
        List<VTask> moreThanCommon = new ArrayList<>();
        List<VTask> commonLevel = new ArrayList<>();
        int i = 0;
        for (int l = list.size(); i < l; i++) {
            if (list.get(i).getLevel().equals("1")) {
                moreThanCommon.add(list.get(i));
            } else {
                commonLevel.add(list.get(i));
            }
        }
        list.clear();
        list.addAll(sortId(commonLevel));
        list.addAll(sortId(moreThanCommon));
        return list;
    }
}
