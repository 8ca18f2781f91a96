/*
 * Runs one query over five categories at once and shows each category's hits in its own fragment
 * frame. onCreate registers the activity on the default EventBus, builds the search engine on that
 * same bus, binds the views, styles the search box and adds the five fragments, then wires the
 * click listeners. A commit resets two counters and sends five queries with the same trimmed text.
 * Each reply type arrives through its own onEventMainThread overload, which counts the reply, adds
 * its hit count and shows or hides its frame, while clearing the text brings back the shortcut
 * row.
 */
package com.galvivel.galvivel.view.module_search;

import android.annotation.TargetApi;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvivel.galvivel.R;
import com.galvivel.galvivel.presenter.h.b.a;
import com.galvivel.galvivel.presenter.h.c.a.a_2;
import com.galvivel.galvivel.presenter.h.c.a.b;
import com.galvivel.galvivel.presenter.h.c.a.c;
import com.galvivel.galvivel.presenter.h.c.a.d;
import com.galvivel.galvivel.presenter.h.c.a.e;
import com.galvivel.galvivel.view.base.VBaseActivity;
import com.galvivel.galvivel.view.module_search.fragment.ContactFragment;
import com.galvivel.galvivel.view.module_search.fragment.ExploreFragment;
import com.galvivel.galvivel.view.module_search.fragment.ProjectFragment;
import com.galvivel.galvivel.view.module_search.fragment.TaskFragment;
import com.galvivel.galvivel.view.module_search.fragment.TeamFragment;

import io.rong.eventbus.EventBus;

import java.util.ArrayList;

public class SearchActivity extends VBaseActivity{

    EditText et_search_text;
    private TextView tv_search_commit;
    RelativeLayout rl_search_item;
    private ImageView iv_search_contact;
    private ImageView iv_search_team;
    private ImageView iv_search_project;
    private ImageView iv_search_task;
    private ImageView iv_search_explore;
    private ImageView iv_search_finish;
    ImageView iv_search_nothing;
    FrameLayout frame_contact;
    FrameLayout frame_team;
    FrameLayout frame_project;
    FrameLayout frame_task;
    FrameLayout frame_explore;

    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;


    /**
     * Built in onCreate with this activity and the shared bus; each commit calls its five methods
     * a through e with the same trimmed text.
     */
    a searchEngine;

    /**
     * Number of result events received since the last commit; it is compared with 5, the number of
     * queries each commit sends, to tell when the last reply has come in.
     */
    int searchNum;

    /**
     * Sum of the result sizes seen since the last commit; it stays 0 only while every reply has
     * been empty, e.g. replies of sizes 0, 0, 2, 0, 0 leave it at 2.
     */
    int searchTotalCountNum;

    private ContactFragment fragment_contact;//联系人
    private TeamFragment fragment_team;//团队
    private ProjectFragment fragment_project;//项目
    private TaskFragment fragment_task;//任务
    private ExploreFragment fragment_exprore;//探索;

    /**
     * The default bus, registered in onCreate and unregistered in onDestroy; the onEventMainThread
     * handlers receive replies only while the activity is registered.
     */
    private EventBus eventBus;


    /**
     * ****************以下代码是为了显示图片大小*****************
     */
    final Html.ImageGetter imageGetter = new Html.ImageGetter() {
        @TargetApi(21)
        @Override
        public Drawable getDrawable(String source) {
            // The img src from the hint markup is parsed as an int resource id, so a non-numeric
            // source throws NumberFormatException here.
            int id = Integer.parseInt(source);
            Drawable d = getResources().getDrawable(id);
            // Fixes the image at 40 by 40 pixels from the origin so it has a size when laid out
            // inside the hint text.
            d.setBounds(0, 0, 40, 40);
            return d;
        }
    };

    /**
     * Must run after initView has bound et_search_text, rl_search_item, iv_search_nothing and the
     * five frames, since the watcher below touches all of them.
     */
    private void initEdittext() {
        //提示文字前显示一个图片，src为drawable资源id
        et_search_text.setHint(Html.fromHtml("<img src=\"2130837780\" /> 搜索", imageGetter, null));
        et_search_text.setGravity(Gravity.CENTER);
        et_search_text.setBackgroundResource(R.drawable.round_square_white);
        et_search_text.setHintTextColor(getResources().getColor(R.color.global_text_level3_color));
        et_search_text.setTextColor(getResources().getColor(R.color.text_color_level_two));

        // Only sets the keyboard's action key; no editor action listener is attached, so the
        // queries are sent only from the commit view's click.
        et_search_text.setImeOptions(EditorInfo.IME_ACTION_SEARCH);

        et_search_text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Whitespace-only text counts as empty after trim. It restores the shortcut row
                // and hides every result frame and the nothing image; non-empty edits change
                // nothing, so old results stay until the next commit.
                if (s == null || s.toString().trim().equals("")) {
                    rl_search_item.setVisibility(View.VISIBLE);
                    iv_search_nothing.setVisibility(View.GONE);
                    frame_contact.setVisibility(View.GONE);
                    frame_team.setVisibility(View.GONE);
                    frame_project.setVisibility(View.GONE);
                    frame_task.setVisibility(View.GONE);
                    frame_explore.setVisibility(View.GONE);
                }
            }
        });
    }

    private void initFragment() {
        fragment_contact = new ContactFragment();
        fragment_team = new TeamFragment();
        fragment_project = new ProjectFragment();
        fragment_task = new TaskFragment();
        fragment_exprore = new ExploreFragment();
        // One Bundle holding an empty list under "DATA" is given to all five fragments, so each
        // starts with no items.
        Bundle bundle = new Bundle();
        ArrayList<Object> list = new ArrayList<>();
        bundle.putSerializable("DATA", list);
        fragment_contact.setArguments(bundle);
        fragment_team.setArguments(bundle);
        fragment_project.setArguments(bundle);
        fragment_task.setArguments(bundle);
        fragment_exprore.setArguments(bundle);


        // Needs fragmentManager, which initView sets before calling this; all five fragments go
        // into their frames in a single transaction.
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.frame_contact, fragment_contact);//加载联系人
        fragmentTransaction.add(R.id.frame_team, fragment_team);//加载团队
        fragmentTransaction.add(R.id.frame_project, fragment_project);//加载项目
        fragmentTransaction.add(R.id.frame_task, fragment_task);//加载任务
        fragmentTransaction.add(R.id.frame_explore, fragment_exprore);//加载探索
        fragmentTransaction.commit();
    }

    private void initListenter() {
        tv_search_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A blank query is ignored. Both counters are reset before any query is sent, so
                // replies to this search are counted from zero.
                if (!et_search_text.getText().toString().trim().equals("")) {
                    searchNum = 0;
                    searchTotalCountNum = 0;
                    // Each of the five calls leads to one reply handler bumping searchNum, so
                    // after a full round searchNum reaches 5.
                    searchEngine.a(et_search_text.getText().toString().trim());
                    searchEngine.b(et_search_text.getText().toString().trim());
                    searchEngine.c(et_search_text.getText().toString().trim());
                    searchEngine.d(et_search_text.getText().toString().trim());
                    searchEngine.e(et_search_text.getText().toString().trim());
                }
            }
        });
        iv_search_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The category icons do not run the combined search; each opens the single-category screen
        // with its own label and key.
        iv_search_contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchSingle("联系人", "CONTACT");
            }
        });

        iv_search_team.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchSingle("团队", "TEAM");
            }
        });
        iv_search_project.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchSingle("项目", "PROJECT");
            }
        });
        iv_search_task.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchSingle("任务", "TASK");
            }
        });
        iv_search_explore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchSingle("探索", "EXPLORE");
            }
        });
    }

    /**
     * Order matters: fragmentManager must be set before initFragment, and the views must be bound
     * before initEdittext uses them.
     */
    private void initView() {
        fragmentManager = getSupportFragmentManager(); //获取fragment管理器
        et_search_text = (EditText) findViewById(R.id.et_search_text);
        tv_search_commit = (TextView) findViewById(R.id.tv_search_commit);
        rl_search_item = (RelativeLayout) findViewById(R.id.rl_search_item);
        iv_search_contact = (ImageView) findViewById(R.id.iv_search_contact);
        iv_search_team = (ImageView) findViewById(R.id.iv_search_team);
        iv_search_project = (ImageView) findViewById(R.id.iv_search_project);
        iv_search_task = (ImageView) findViewById(R.id.iv_search_task);
        iv_search_explore = (ImageView) findViewById(R.id.iv_search_explore);
        iv_search_nothing = (ImageView) findViewById(R.id.iv_search_nothing);
        iv_search_finish = (ImageView) findViewById(R.id.iv_search_finish);
        frame_contact = (FrameLayout) findViewById(R.id.frame_contact);
        frame_team = (FrameLayout) findViewById(R.id.frame_team);
        frame_project = (FrameLayout) findViewById(R.id.frame_project);
        frame_task = (FrameLayout) findViewById(R.id.frame_task);
        frame_explore = (FrameLayout) findViewById(R.id.frame_explore);

        initEdittext();
        initFragment();
    }

    /**
     * Sends the display label under "SINGLESTR", the category key under "TYPE", and "HASDATA" as
     * false; e.g. the contact icon sends "联系人" and "CONTACT".
     */
    final void searchSingle(String type, String key) {
        Bundle bundle = new Bundle();
        bundle.putString("SINGLESTR", type);//联系人/团队/项目/任务/探索
        bundle.putString("TYPE", key);//CONTACT/TEAM/PROJECT/TASK/EXPLORE
        bundle.putBoolean("HASDATA", false);
        startActivity(this, SearchSingleActivity.class, bundle);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_category);

        // Registration happens before the engine is built and before any query can be sent, so no
        // reply arrives while the activity is unregistered.
        eventBus = EventBus.getDefault();
        eventBus.register(this);
        searchEngine = new a(this, eventBus);

        initView();
        initListenter();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here stops the bus from delivering replies to the finished activity.
        eventBus.unregister(this);
    }

    /**
     * Contact results, shown in frame_contact. The reply is counted even when empty, and its size
     * is added to the running total; the fragment gets the list plus a flag that is true only
     * above three items, e.g. 4 items pass true and 3 pass false.
     */
    public void onEventMainThread(a_2 result) {
        searchNum++;
        if (result.c().size() > 0) {
            Log.e("TAG", "联系人数：" + result.c().size());
            searchTotalCountNum += result.c().size();
            //搜索有结果,隐藏提示view
            rl_search_item.setVisibility(View.GONE);
            iv_search_nothing.setVisibility(View.GONE);
            frame_contact.setVisibility(View.VISIBLE);
            //显示结果
            fragment_contact.setContactsList(result.c());
            if (result.c().size() > 3) {
                fragment_contact.setAdpter(true);
            } else {
                fragment_contact.setAdpter(false);
            }
        } else {
            // An empty reply hides only its own frame. The nothing image appears only on the fifth
            // or a later reply with a zero total: five empty replies show it, but if any earlier
            // reply had 3 hits the total is 3 and it stays hidden.
            Log.e("TAG", "联系人数：0");
            rl_search_item.setVisibility(View.GONE);
            frame_contact.setVisibility(View.GONE);
            if (searchNum >= 5 && searchTotalCountNum <= 0) {//最后一个搜索无结果，改变顶层view
                iv_search_nothing.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Explore results, shown in frame_explore through fragment_exprore; same counting,
     * more-than-three flag and empty-reply rule as the contact handler.
     */
    public void onEventMainThread(b result) {
        searchNum++;
        if (result.c().size() > 0) {  //搜索有结果
            searchTotalCountNum += result.c().size();
            //隐藏提示view
            rl_search_item.setVisibility(View.GONE);
            iv_search_nothing.setVisibility(View.GONE);
            frame_explore.setVisibility(View.VISIBLE);
            //显示结果
            fragment_exprore.setExploreList(result.c());
            if (result.c().size() > 3) {
                fragment_exprore.setAdpter(true);
            } else {
                fragment_exprore.setAdpter(false);
            }
        } else {  //搜索无结果
            rl_search_item.setVisibility(View.GONE);
            frame_explore.setVisibility(View.GONE);
            // Because searchNum is reset only by a commit, this check also passes for any reply
            // that arrives after the fifth one.
            if (searchNum >= 5 && searchTotalCountNum <= 0) {//最后一个搜索无结果，改变顶层view
                iv_search_nothing.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Project results, shown in frame_project through fragment_project, with the same counting and
     * visibility rules as the other handlers.
     */
    public void onEventMainThread(c result) {
        searchNum++;
        if (result.c().size() > 0) {  //有结果
            searchTotalCountNum += result.c().size();
            //隐藏提示view
            rl_search_item.setVisibility(View.GONE);
            iv_search_nothing.setVisibility(View.GONE);
            frame_project.setVisibility(View.VISIBLE);
            //显示结果
            fragment_project.setProjectList(result.c());
            if (result.c().size() > 3) {
                fragment_project.setAdpter(true);
            } else {
                fragment_project.setAdpter(false);
            }
        } else {  //搜索无结果
            rl_search_item.setVisibility(View.GONE);
            frame_project.setVisibility(View.GONE);
            if (searchNum >= 5 && searchTotalCountNum <= 0) { //最后一个搜索无结果，改变顶层view
                iv_search_nothing.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Task results, shown in frame_task through fragment_task; a non-empty reply also hides the
     * nothing image in case an earlier check had shown it.
     */
    public void onEventMainThread(d result) {
        searchNum++;
        if (result.c().size() > 0) { // 搜索有结果
            searchTotalCountNum += result.c().size();
            //隐藏提示view
            rl_search_item.setVisibility(View.GONE);
            iv_search_nothing.setVisibility(View.GONE);
            frame_task.setVisibility(View.VISIBLE);
            //显示结果
            fragment_task.setTaskList(result.c());
            if (result.c().size() > 3) {
                fragment_task.setAdpter(true);
            } else {
                fragment_task.setAdpter(false);
            }
        } else {  //搜索无结果
            rl_search_item.setVisibility(View.GONE);
            frame_task.setVisibility(View.GONE);
            if (searchNum >= 5 && searchTotalCountNum <= 0) { //最后一个搜索无结果，改变顶层view
                iv_search_nothing.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Team results, shown in frame_team through fragment_team; whichever of the five handlers runs
     * last, the nothing-image decision depends only on the shared counters, not on the reply
     * order.
     */
    public void onEventMainThread(e result) {
        searchNum++;
        if (result.c().size() > 0) {//搜索有结果
            searchTotalCountNum += result.c().size();
            //隐藏提示view
            rl_search_item.setVisibility(View.GONE);
            iv_search_nothing.setVisibility(View.GONE);
            frame_team.setVisibility(View.VISIBLE);
            //显示结果
            fragment_team.setTeamList(result.c());
            if (result.c().size() > 3) {
                fragment_team.setAdpter(true);
            } else {
                fragment_team.setAdpter(false);
            }
        } else {  //搜索无结果
            rl_search_item.setVisibility(View.GONE);
            frame_team.setVisibility(View.GONE);
            if (searchNum >= 5 && searchTotalCountNum <= 0) { //最后一个搜索无结果，改变顶层view
                iv_search_nothing.setVisibility(View.VISIBLE);
            }
        }
    }


}
