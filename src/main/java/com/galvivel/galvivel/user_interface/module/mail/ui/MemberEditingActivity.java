/*
 * Lets the user change one attribute of a team member and hands the new value back to the calling
 * activity. The "mode" extra picks the form. Mode 1 shows a text box prefilled from the "attr"
 * list. Other modes hide the box, ask MemberEditingEngine for the team's groups, and build a
 * single-choice list when the reply arrives on the EventBus in onEventMainThread. Tapping a row
 * stores the choice in resultStr, and the commit button returns it under "updateResule" with
 * result code 2. The event handler depends on init having registered with the bus and read
 * attrList and mode first.
 */
package com.galvivel.galvivel.user_interface.module.mail.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.galvivel.galvivel.R;
import com.galvivel.galvivel.engine.AppConstant;
import com.galvivel.galvivel.engine.mail.MemberEditingEngine;
import com.galvivel.galvivel.engine.mail.events.MemberEditingEvent;
import com.galvivel.galvivel.model.mail.VGroup;
import com.galvivel.galvivel.user_interface.VBaseApplication;
import com.galvivel.galvivel.user_interface.base.SlideBaseActivity;
import com.galvivel.galvivel.user_interface.widgets.LineEditText;
import com.galvivel.galvivel.util.SharedPreferenceUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/*****************************************************************************************************************
 * 修改成员信息中所需要的Activity
 * 可以修改成员姓名、组别以及权限
 *
 */
public class MemberEditingActivity extends SlideBaseActivity implements View.OnClickListener {

    private ImageView ivBack;
    private TextView tvPageTitle;
    private ProgressBar progressBar;

    private TextView tvCommit;//提交
    private ListView lvEditing;
    private LineEditText etEditing;
    private ArrayAdapter<String> adapter;

    private MemberEditingEngine engine;
    private EventBus eventBus;

    /**
     * Index 1 supplies the page title and index 3 the member's current value, so the list needs at
     * least four entries.
     */
    private List<String> attrList;//接收当前成员（个人）的其他信息字段
    /**
     * Backing list of the ListView adapter; the adapter is built on this same list object.
     */
    private List<String> dataList;//修改成员信息的Title
    /**
     * In mode 2, row i of dataList and entry i of groupList describe the same group, which the
     * item click listener relies on to turn a tapped row into a group id.
     */
    private List<VGroup> groupList;//修改成员时，分组所使用的group

    /**
     * Created once in init and filled only when the commit button is pressed.
     */
    private Intent intent;//用来返回结果数据

    /**
     * Defaults to "0" when no team is stored, so the Integer.parseInt in init still receives a
     * number.
     */
    private String teamId;//团队编号

    /**
     * Mode 1 overwrites it from the text box on commit; in mode 2 it ends up as a group id in
     * string form, in mode 3 as one of the two role labels.
     */
    private String resultStr;//返回评论、组名或权限
    private int mode;//用来标识需要弹出的可选名字档案编辑状态
    /*
     * mode:
     * 1.代表评论
     * 2.代表分组
     * 3.代表权限
     */
    private int selectPosition;
    private int selectIndex;//用来标志ListView中需要选中哪一项

    private int groupId;
    private int userId;

    /**
     * setContentView has to run before init, since init looks up every view by id.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VBaseApplication.getInstance().addActivity(this);
        setContentView(R.layout.mail_list_member_edit);
        init();
    }

    /**
     * Paired with the onPause call so the analytics library records when this screen is in the
     * foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * 初始化资源
     */
    private void init() {
        ivBack = (ImageView) findViewById(R.id.iv_back_icon);
        tvPageTitle = (TextView) findViewById(R.id.tv_page_name);
        progressBar = (ProgressBar) findViewById(R.id.tv_page_progress);

        lvEditing = (ListView) findViewById(R.id.lv_member_editing);
        etEditing = (LineEditText) findViewById(R.id.et_member_edit_data);
        tvCommit = (TextView) findViewById(R.id.tv_member_edit_submit);

        // Both listeners go to onClick, which tells the two views apart by reference.
        ivBack.setOnClickListener(this);
        tvCommit.setOnClickListener(this);

        teamId = String.valueOf(SharedPreferenceUtil.getPref(this, AppConstant.TEAM_ID, "0"));

        // Registering here, before the group query is sent, means the reply event already has a
        // subscriber when the engine posts it.
        eventBus = EventBus.getDefault();
        eventBus.register(this);
        engine = new MemberEditingEngine(this, eventBus);

        intent = new Intent();

        // Requires the starting intent to carry extras; the cast is unchecked, so "attr" must
        // really be a serializable list of strings.
        attrList = (List<String>) getIntent().getExtras().getSerializable("attr");
        userId = getIntent().getExtras().getInt("userId");
        dataList = new ArrayList<>();

        // Any value other than 1 takes the list branch, including values other than 2 and 3, for
        // which the list stays empty.
        mode = getIntent().getExtras().getInt("mode");
        if (mode == 1) {//评论，不需要改变数据列表，关闭ListView显示输入框，设置标题，设置输入框中的评论（用户原先的自定字段）
            lvEditing.setVisibility(View.GONE);
            tvPageTitle.setText(attrList.get(1));
            etEditing.setText(attrList.get(3));
            // Places the cursor after the prefilled text so typing appends to it.
            etEditing.setSelection(etEditing.getText().length());
            // Opens the soft keyboard when the window is shown, since the text box is the only
            // input in this mode.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        } else {//分组或者权限
            etEditing.setVisibility(View.GONE);
            resultStr = attrList.get(3);
            // Mode 3 sends the same query even though its rows are fixed, because the list is only
            // built inside the reply handler.
            engine.queryGroupList(Integer.parseInt(teamId));
        }
    }

    /**
     * 查询团队内的组列表
     *
     * @param event
     */
    public void onEventMainThread(MemberEditingEvent.VMemberEditQueryGroupEvent event) {
        // Runs on the main thread when the engine posts the group query result. For example, in
        // mode 2 with groups A (id 5) and B (id 7) and attrList index 3 equal to "7", dataList
        // becomes [A, B] and selectIndex becomes 1, so B is checked.
        if (groupList == null) {
            groupList = new ArrayList<>();
        } else {
            groupList.clear();
        }

        groupList.addAll(event.VMemberEditQueryGroupEventGetGroupList());


        /**
         * 改变listView中的数据
         */
        for (int i = 0; i < Math.max(groupList.size(), mode == 3 ? 1 : 0); i++) {
            if (mode == 2) {
                String groupName = groupList.get(i).getGroupName();
                groupId = groupList.get(i).getGroupId();
                dataList.add(groupName);
                // If no group id equals attrList index 3, selectIndex keeps its earlier value, 0
                // on first load.
                if (String.valueOf(groupId).equals(attrList.get(3))) {
                    selectIndex = i;
                }
            } else if (mode == 3) {
                // Mode 3 rebuilds the same two fixed entries on every pass, so the loop only needs
                // to run once; it runs at least once in mode 3, even with an empty group list.
                dataList.clear();
                dataList.add("普通成员");
                dataList.add("管理员");
                // Only an exact match with the first label selects row 0; every other value checks
                // the second row.
                if (attrList.get(3).equals("普通成员")) {
                    selectIndex = 0;
                } else {
                    selectIndex = 1;
                }
            }
        }


        // The single-choice layout draws a check mark on each row, which setItemChecked below
        // turns on for the chosen row.
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, dataList);
        lvEditing.setAdapter(adapter);
        // setSelection scrolls to the row and setItemChecked marks it once the rows are laid out
        // (checking earlier would undo the scroll); resultStr keeps the member's current value
        // until the user taps an item.
        lvEditing.setSelection(selectIndex);
        lvEditing.post(new Runnable() {
            @Override
            public void run() {
                lvEditing.setItemChecked(selectIndex, true);
            }
        });

        // Serves modes 2 and 3: the row label is taken first, then replaced in mode 2 by the group
        // id at the same position.
        lvEditing.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                resultStr = dataList.get(position);

                if (mode == 2) {
                    resultStr = groupList.get(position).getGroupId().toString();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == tvCommit) {
            if (mode == 1) {
                resultStr = etEditing.getText().toString().trim();
                // A blank or whitespace-only entry does nothing: no result is set and the screen
                // stays open.
                if (!resultStr.equals("")) {
                    // The key must be spelled exactly as the receiving activity reads it.
                    intent.putExtra("updateResule", resultStr);//将结果返回
                    intent.putExtra("newGroupId", groupId);
                    // Result code 2 is used instead of RESULT_OK, so the caller has to compare
                    // against 2.
                    setResult(2, intent);//结果码2
                    finish();
                    // Called right after finish so the fade replaces the default exit animation.
                    overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
                }
            } else {
                // In modes 2 and 3 the result is sent even when nothing was tapped, in which case
                // "updateResule" is the member's current value.
                intent.putExtra("updateResule", resultStr);//将结果返回
                setResult(2, intent);//结果码2
                finish();
                overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
            }
        } else if (v == ivBack) {
            // No result is set, so the caller receives RESULT_CANCELED with no data.
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // closeEngine also undoes the event bus registration made in init.
        engine.closeEngine();
    }
}
