/*
 * Runs a search limited to one category chosen by the caller. The Intent supplies the category in
 * TYPE, the hint label in SINGLESTR, and optionally preloaded results in DATA when HASDATA is set.
 * onCreate registers with the default EventBus, builds the engine b with that bus, binds views,
 * reads the Intent, adds only the fragment for the chosen category, then styles the input and
 * wires the buttons. Pressing the commit text hands the trimmed query to one of the engine's five
 * methods. The resulting list then goes to a show method, which either fills that category's
 * fragment and reveals its frame or falls back to the iv_search_nothing placeholder.
 */
package com.galvivel.galvivel.view.module_search;

import android.annotation.TargetApi;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvivel.galvivel.R;
import com.galvivel.galvivel.bean.VContacts;
import com.galvivel.galvivel.bean.VExplore;
import com.galvivel.galvivel.bean.VProject;
import com.galvivel.galvivel.bean.VTask;
import com.galvivel.galvivel.bean.VTeam;
import com.galvivel.galvivel.presenter.h.b.b;
import com.galvivel.galvivel.presenter.h.c.b.a;
import com.galvivel.galvivel.presenter.h.c.b.b_2;
import com.galvivel.galvivel.presenter.h.c.b.c;
import com.galvivel.galvivel.presenter.h.c.b.d;
import com.galvivel.galvivel.presenter.h.c.b.e;
import com.galvivel.galvivel.view.base.VBaseActivity;
import com.galvivel.galvivel.view.module_search.fragment.ContactFragment;
import com.galvivel.galvivel.view.module_search.fragment.ExploreFragment;
import com.galvivel.galvivel.view.module_search.fragment.ProjectFragment;
import com.galvivel.galvivel.view.module_search.fragment.TaskFragment;
import com.galvivel.galvivel.view.module_search.fragment.TeamFragment;

import io.rong.eventbus.EventBus;

import java.util.ArrayList;

/**
 * 单一类型的搜索Activity
 */
public class SearchSingleActivity extends VBaseActivity {
    EditText et_search_text;
    FrameLayout frame_contact;
    private EventBus eventBus;
    /**
     * Built in onCreate from this activity and the bus registered just before it; each category in
     * the commit handler calls a different one of its methods with the query.
     */
    b searchSingleEngine;
    private ImageView iv_search_finish;
    private TextView tv_search_commit;
    private FragmentManager fragmentManager;
    /**
     * Used only inside initFragment, where one transaction is begun and committed once.
     */
    private FragmentTransaction fragmentTransaction;
    /**
     * All five fragments are created in initFragment, but only the one matching type is added to
     * the layout, and only that one is later filled by its show method.
     */
    private ContactFragment fragment_contact_single;
    private TeamFragment fragment_team_single;
    private ProjectFragment fragment_project_single;
    private TaskFragment fragment_task_single;
    private ExploreFragment fragment_exprore_single;
    /**
     * Text from the SINGLESTR extra, placed after the icon in the search hint.
     */
    private String singleStr;
    FrameLayout frame_team;
    FrameLayout frame_project;
    FrameLayout frame_task;
    FrameLayout frame_explore;
    /**
     * Read from HASDATA and false when that extra is absent; it decides whether initFragment
     * forwards DATA to the fragment and shows its frame at once.
     */
    private boolean hasData;
    private RelativeLayout rl_search_item;
    ImageView iv_search_nothing;
    //上个界面传来的搜索类型
    String type;

    /**
     * Resolves img tags in the hint HTML by parsing the src attribute as an integer drawable
     * resource id, so a non-numeric src would throw NumberFormatException.
     */
    final Html.ImageGetter imageGetter = new Html.ImageGetter() {
        // TargetApi only silences the lint check for this method; it adds no runtime version
        // check.
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public Drawable getDrawable(String source) {
            int id = Integer.parseInt(source);
            Drawable drawable = getResources().getDrawable(id);
            //这里设置图片显示大小
            drawable.setBounds(0, 0, 40, 40);
            // The 40 by 40 pixel bounds set above decide the drawn size of the image span, since a
            // drawable without bounds would take no space in the hint.
            return drawable;
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_category);

        eventBus = EventBus.getDefault();
        // Registered before the engine exists, so no event the engine posts can arrive before this
        // subscriber is on the bus.
        eventBus.register(this);
        searchSingleEngine = new b(this, eventBus);

        // initView must run first, because it sets fragmentManager and the frame fields that
        // initFragment and the listeners use.
        initView();

        // Must come before initFragment and initEdittext, which read type, hasData and singleStr.
        getIntentData();

        initFragment();

        initEdittext();

        initListenter();
    }

    private void getIntentData() {
        singleStr = getIntent().getStringExtra("SINGLESTR");

        // Every branch in this class compares type against CONTACT, TEAM, PROJECT, TASK or
        // EXPLORE; any other value matches none of them, so no fragment is added and the commit
        // button sends nothing.
        type = getIntent().getStringExtra("TYPE");

        hasData = getIntent().getBooleanExtra("HASDATA", false);
    }

    //初始化界面上editText相关的设置
    private void initEdittext() {
        //设置edittext的自动前置提示图片
        String str = "<img src=\"2130837780\" /> 搜索" + singleStr;

        // The hint is the drawable from imageGetter, a space, 搜索 and singleStr; for singleStr 团队
        // it reads as the icon followed by 搜索团队.
        et_search_text.setHint(Html.fromHtml(str, imageGetter, null));
        // Centering applies to the hint and to typed text alike.
        et_search_text.setGravity(Gravity.CENTER);
        //背景设置为白色背景
        et_search_text.setBackgroundResource(R.drawable.round_square_white);
        //hint显示颜色
        et_search_text.setHintTextColor(getResources().getColor(R.color.global_text_level3_color));
        //输入内容的显示颜色
        et_search_text.setTextColor(getResources().getColor(R.color.text_color_level_two));
        //设置软键盘图标为 搜索(放大镜图标)
        et_search_text.setImeOptions(EditorInfo.IME_ACTION_SEARCH);

        // Only afterTextChanged does any work; typing never starts a search, which happens only
        // from tv_search_commit.
        et_search_text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Blank means empty or whitespace only, the same test the commit button uses;
                // clearing the box therefore also hides any visible results and brings back the
                // placeholder, while non-blank text changes nothing here.
                if (editable == null || editable.toString().trim().equals("")) {

                    iv_search_nothing.setVisibility(View.VISIBLE);

                    // INVISIBLE rather than GONE, so the frames keep their space in the layout.
                    frame_contact.setVisibility(View.INVISIBLE);
                    frame_team.setVisibility(View.INVISIBLE);
                    frame_project.setVisibility(View.INVISIBLE);
                    frame_task.setVisibility(View.INVISIBLE);
                    frame_explore.setVisibility(View.INVISIBLE);
                }
            }
        });
    }


    //初始化各搜索类型的fragment
    private void initFragment() {
        fragment_contact_single = new ContactFragment();
        fragment_team_single = new TeamFragment();
        fragment_project_single = new ProjectFragment();
        fragment_task_single = new TaskFragment();
        fragment_exprore_single = new ExploreFragment();

        // This one transaction carries the single add for the chosen type and is committed at the
        // end of this method.
        fragmentTransaction = fragmentManager.beginTransaction();

        //用于传递参数的集合
        Bundle extra = new Bundle();

        //上一个界面跳过来的，用于填充初始数据
        if (hasData) {
            //将上个页面的数据传递过来
            extra.putSerializable("DATA", getIntent().getSerializableExtra("DATA"));

            // With HASDATA the DATA extra goes into the arguments of the chosen fragment only, and
            // its frame is made visible so the preloaded results show before any search; TYPE
            // TEAM, for example, gives fragment_team_single the arguments and reveals frame_team.
            if (type.equals("CONTACT")) {
                fragment_contact_single.setArguments(extra);

                fragmentTransaction.add(R.id.frame_contact, fragment_contact_single);
                frame_contact.setVisibility(View.VISIBLE);
            } else if (type.equals("TEAM")) {
                fragment_team_single.setArguments(extra);

                fragmentTransaction.add(R.id.frame_team, fragment_team_single);
                frame_team.setVisibility(View.VISIBLE);
            } else if (type.equals("PROJECT")) {
                fragment_project_single.setArguments(extra);

                fragmentTransaction.add(R.id.frame_project, fragment_project_single);
                frame_project.setVisibility(View.VISIBLE);

            } else if (type.equals("TASK")) {
                fragment_task_single.setArguments(extra);

                fragmentTransaction.add(R.id.frame_task, fragment_task_single);
                frame_task.setVisibility(View.VISIBLE);
            } else if (type.equals("EXPLORE")) {
                fragment_exprore_single.setArguments(extra);

                fragmentTransaction.add(R.id.frame_explore, fragment_exprore_single);
                frame_explore.setVisibility(View.VISIBLE);
            }

            //没有初始数据时，初始显示默认图片
        } else {
            // Without initial data the fragment is still added so later results have a fragment to
            // fill, but its frame's visibility is not set here and the placeholder is shown
            // instead.
            if (type.equals("CONTACT")) {
                fragmentTransaction.add(R.id.frame_contact, fragment_contact_single);
            } else if (type.equals("TEAM")) {
                fragmentTransaction.add(R.id.frame_team, fragment_team_single);
            } else if (type.equals("PROJECT")) {
                fragmentTransaction.add(R.id.frame_project, fragment_project_single);
            } else if (type.equals("TASK")) {
                fragmentTransaction.add(R.id.frame_task, fragment_task_single);
            } else if (type.equals("EXPLORE")) {
                fragmentTransaction.add(R.id.frame_explore, fragment_exprore_single);
            }

            //未作搜索之前显示图标
            iv_search_nothing.setVisibility(View.VISIBLE);
        }


        // Runs even when type matched nothing, committing an empty transaction; commit is
        // asynchronous, so the fragment is attached after this method returns.
        fragmentTransaction.commit();
    }

    private void initListenter() {
        //搜索按钮，点击后按类型进行搜索
        tv_search_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //防止搜索内容为空的时候出现的搜索
                if (!et_search_text.getText().toString().trim().equals("")) {

                    // Only non-blank input gets here; the same trimmed string goes to the engine
                    // method paired with type, which is a for CONTACT, b for TEAM, c for PROJECT,
                    // d for TASK and e for EXPLORE.
                    if (type.equals("CONTACT")) {
                        searchSingleEngine.a(et_search_text.getText().toString().trim());
                    } else if (type.equals("TEAM")) {
                        searchSingleEngine.b(et_search_text.getText().toString().trim());
                    } else if (type.equals("PROJECT")) {
                        searchSingleEngine.c(et_search_text.getText().toString().trim());
                    } else if (type.equals("TASK")) {
                        searchSingleEngine.d(et_search_text.getText().toString().trim());
                    } else if (type.equals("EXPLORE")) {
                        searchSingleEngine.e(et_search_text.getText().toString().trim());
                    }
                }
            }
        });

        //结束搜索activity回到前一个activity
        iv_search_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaving the bus happens later, in onDestroy.
                finish();
            }
        });
    }

    private void initView() {
        // Obtained first because initFragment begins its transaction from it.
        fragmentManager = getSupportFragmentManager();
        //进行搜索的editText
        et_search_text = (EditText) findViewById(R.id.et_search_text);
        //搜索开始按钮
        tv_search_commit = (TextView) findViewById(R.id.tv_search_commit);

        //搜索类型选择控件，此界面中隐藏
        rl_search_item = (RelativeLayout) findViewById(R.id.rl_search_item);
        // The category picker in activity_search is hidden, since TYPE fixes the category for this
        // screen.
        rl_search_item.setVisibility(View.INVISIBLE);
        //默认的图
        iv_search_nothing = (ImageView) findViewById(R.id.iv_search_nothing);
        //退出搜索按钮
        iv_search_finish = ((ImageView) findViewById(R.id.iv_search_finish));
        //联系人Fragment
        frame_contact = (FrameLayout) findViewById(R.id.frame_contact);
        //团队Fragment
        frame_team = (FrameLayout) findViewById(R.id.frame_team);
        //项目Fragment
        frame_project = (FrameLayout) findViewById(R.id.frame_project);
        //任务Fragment
        frame_task = (FrameLayout) findViewById(R.id.frame_task);
        //探险Fragment
        frame_explore = (FrameLayout) findViewById(R.id.frame_explore);
    }

    //根据得到的数据有无进行显示
    private void showContactData(ArrayList<VContacts> contacts) {
        // A non-empty list hides the placeholder, shows the contact frame and passes the list to
        // the fragment added in initFragment, so no new fragment is created. An empty list hides
        // the frame and shows the placeholder, so a search with no hits replaces earlier results.
        if (contacts.size() > 0) {
            //隐藏缺省图
            iv_search_nothing.setVisibility(View.INVISIBLE);
            //显示contactFragment
            frame_contact.setVisibility(View.VISIBLE);

            //重置数据，重用fragment
            fragment_contact_single.setContactsList(contacts);
            // Called after setContactsList so the fragment rebinds to the list just set; all five
            // show methods pass false here.
            fragment_contact_single.setAdpter(false);
        } else {
            frame_contact.setVisibility(View.INVISIBLE);
            iv_search_nothing.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Follows showContactData step for step, using frame_explore and fragment_exprore_single.
     */
    private void showExploreData(ArrayList<VExplore> explores) {
        if (explores.size() > 0) {
            iv_search_nothing.setVisibility(View.INVISIBLE);

            frame_explore.setVisibility(View.VISIBLE);

            //重置数据，重用fragment
            fragment_exprore_single.setExploreList(explores);
            fragment_exprore_single.setAdpter(false);
        } else {
            frame_explore.setVisibility(View.INVISIBLE);

            iv_search_nothing.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Follows showContactData step for step, using frame_project and fragment_project_single.
     */
    private void showProjectData(ArrayList<VProject> projects) {
        if (projects.size() > 0) {
            iv_search_nothing.setVisibility(View.INVISIBLE);

            frame_project.setVisibility(View.VISIBLE);

            //重置数据，重用fragment
            fragment_project_single.setProjectList(projects);
            fragment_project_single.setAdpter(false);
        } else {
            frame_project.setVisibility(View.INVISIBLE);

            iv_search_nothing.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Follows showContactData step for step, using frame_task and fragment_task_single.
     */
    private void showTaskData(ArrayList<VTask> tasks) {
        if (tasks.size() > 0) {
            iv_search_nothing.setVisibility(View.INVISIBLE);

            frame_task.setVisibility(View.VISIBLE);

            //重置数据，重用fragment
            fragment_task_single.setTaskList(tasks);
            fragment_task_single.setAdpter(false);
        } else {
            frame_task.setVisibility(View.INVISIBLE);

            iv_search_nothing.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Follows showContactData step for step, using frame_team and fragment_team_single.
     */
    private void showTeamData(ArrayList<VTeam> teams) {
        if (teams.size() > 0) {
            iv_search_nothing.setVisibility(View.INVISIBLE);

            frame_team.setVisibility(View.VISIBLE);

            //重置数据，重用fragment
            fragment_team_single.setTeamList(teams);
            fragment_team_single.setAdpter(false);
        } else {
            frame_team.setVisibility(View.INVISIBLE);

            iv_search_nothing.setVisibility(View.VISIBLE);
        }
    }

    //=======================================EventBus=======================================
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After this the bus no longer holds this activity and delivers no more events to it.
        eventBus.unregister(this);
    }

    /**
     * EventBus calls this on the main thread for posted events of this parameter type, which the
     * view changes in showContactData need; the list comes from the event's c().
     */
    public void onEventMainThread(a contactEvent) {
        showContactData(contactEvent.c());
    }

    /**
     * Routes the list from c() to showProjectData on the main thread.
     */
    public void onEventMainThread(c projectEvent) {
        showProjectData(projectEvent.c());
    }

    /**
     * Routes the list from c() to showTaskData on the main thread.
     */
    public void onEventMainThread(d taskEvent) {
        showTaskData(taskEvent.c());
    }

    /**
     * Routes the list from c() to showTeamData on the main thread.
     */
    public void onEventMainThread(e teamEvent) {
        showTeamData(teamEvent.c());
    }

    /**
     * Routes the list from c() to showExploreData on the main thread.
     */
    public void onEventMainThread(b_2 exploreEvent) {
        showExploreData(exploreEvent.c());
    }
}
