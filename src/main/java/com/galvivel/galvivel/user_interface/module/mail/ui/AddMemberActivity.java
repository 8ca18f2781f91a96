/*
 * Adds a member to the current team by phone number, or hands off to LeadingInMemberActivity for a
 * chosen group, and can share an invitation text. On start it asks AddMemberEngine for the team's
 * groups and the team name; EventBus replies fill groupList, build the group-picker popup and set
 * teamName. Both "send" and "search members" open the same popup, and the tag field decides what a
 * picked row does. After a successful add, the server's code decides between finishing at once or
 * first asking for the new member's name.
 */
package com.galvivel.galvivel.user_interface.module.mail.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.galvivel.galvivel.R;
import com.galvivel.galvivel.engine.AppConstant;
import com.galvivel.galvivel.engine.mail.AddMemberEngine;
import com.galvivel.galvivel.engine.mail.events.AddMemberEvent;
import com.galvivel.galvivel.model.mail.VGroup;
import com.galvivel.galvivel.user_interface.VBaseApplication;
import com.galvivel.galvivel.user_interface.base.SlideBaseActivity;
import com.galvivel.galvivel.util.CheckUtil;
import com.galvivel.galvivel.util.SharedPreferenceUtil;
import com.galvivel.galvivel.util.SortUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加成员 界面
 */
public class AddMemberActivity extends SlideBaseActivity implements
        View.OnClickListener {
    private Button searchMembers, share, send; // 搜索成员 分享链接 发送
    private EditText number; // 手机号码
    private AddMemberEngine addMemberEngine;
    private EventBus eventBus;
    private TextView tvPageTitel;
    private ImageView ivBack;
    private String teamId;
    /**
     * Inflated by hand in onCreate and kept so the popup can be shown centred on it.
     */
    private View parentView; // 总布局
    private PopupWindow popupWindow; // 弹出分组列表
    private LayoutInflater inflate; // 填充器
    /**
     * Kept in sorted order; popup row positions equal indexes into this list, which the item click
     * relies on.
     */
    private List<VGroup> groupList; // 组集合
    /**
     * "MEMBERS" makes a popup pick open LeadingInMemberActivity; any other value, including "",
     * makes the pick add the typed number to the chosen group.
     */
    private String tag = ""; // 按钮标识 可发起搜索或者 注册
    private String userName = ""; // 本人用户名
    /**
     * Stays "" until AddMemberQueryTeamEvent succeeds, so a link shared before then carries an
     * empty team name.
     */
    private String teamName = ""; // 所要加入的团队名

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VBaseApplication.getInstance().addActivity(this);
        inflate = LayoutInflater.from(this);
        parentView = inflate.inflate(R.layout.activity_add_member, null);
        setContentView(parentView);
        init();
    }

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
     * Runs on a background thread, so groupList and popupWindow are written off the main thread.
     * The popup is only built after a successful group query; before that popupWindow is null and
     * showPop does nothing.
     */
    public void onEventBackgroundThread(AddMemberEvent.AddMemberQueryGroupEvent event) {
        // The list is created on the first reply and cleared on later ones; a failed query leaves
        // it empty and does not rebuild the popup.
        if (groupList == null) {
            groupList = new ArrayList<VGroup>();
        } else {
            groupList.clear();
        }

        if (event.isSuccess()) {
            groupList.addAll(SortUtil.sortGroup(event.getGroupList()));
            initPopWindow();
        }
    }

    /**
     * On failure teamName keeps whatever value it had.
     */
    public void onEventBackgroundThread(AddMemberEvent.AddMemberQueryTeamEvent event) {
        if (event.isSuccess()) {
            teamName = event.getTeam().getName();
        }
    }

    /**
     * Posted after the name from the dialog is submitted; only a successful reply closes the
     * screen.
     */
    public void onEventMainThread(AddMemberEvent.AddMemberNameEvent event) {
        if (event.isSuccess()) {
            AddMemberActivity.this.finish();
        }
    }

    public void onEventMainThread(AddMemberEvent.AddMemberAddEvent event) {
        if (event.isSuccess()) {
            // The server's result code arrives as the toast string; "1" and "2" are both
            // successes, differing only in whether a name must still be added.
            switch (event.getToastStr()) {
                case "1":
                    // 添加成功，并不需要添加姓名
                    showToast("添加成员成功");
                    Log.d("添加成员成功", "不需要添加姓名");
                    finish();
                    break;
                case "2":
                    // 添加成功，需要添加姓名
                    showToast("添加成员成功");
                    Log.d("添加成员成功", "需要添加姓名");
                    // 设置一个弹窗
                    showAddNameDialog(new Dialog(this), event.getUserId());

                    break;
                default:
                    break;
            }
        } else {
            // "0", "-1" and "-2" map to failure messages; any other code shows nothing.
            switch (event.getToastStr()) {
                case "0":
                    // 添加失败
                    showToast("添加失败");
                    break;
                case "-1":
                    // 已加入该团队
                    showToast("已加入该团队");
                    break;
                case "-2":
                    // 该团队不存在
                    showToast("该团队不存在");
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 显示添加名称弹框
     */
    public void showAddNameDialog(final Dialog dialog, final String userId) {
        dialog.show();
        // Colour 0 makes the window background transparent so only the dialog_add_name layout's
        // own background shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.getWindow().setContentView(R.layout.dialog_add_name);

        final EditText etName = (EditText) dialog.getWindow().findViewById(
                R.id.editText);
        dialog.getWindow().findViewById(R.id.button)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The typed name is sent as entered, even if empty; the screen closes only
                        // if AddMemberNameEvent reports success.
                        dialog.dismiss();
                        addMemberEngine
                                .addName(userId, etName.getText().toString());
                    }
                });
    }

    private void init() {

        eventBus = EventBus.getDefault();
        eventBus.register(this);
        addMemberEngine = new AddMemberEngine(this, eventBus);
        ivBack = (ImageView) findViewById(R.id.iv_back_icon);
        tvPageTitel = (TextView) findViewById(R.id.tv_page_name);

        // 查询组列表 ，查询团队名称
        teamId = String.valueOf(SharedPreferenceUtil.getPref(this, AppConstant.TEAM_ID, "0"));
        // Integer.parseInt throws NumberFormatException if the stored id is not a decimal integer.
        addMemberEngine.queryGroupList(Integer.parseInt(teamId));
        addMemberEngine.queryTeamName(Integer.parseInt(teamId));

        // 电话号码
        number = (EditText) findViewById(R.id.et_addnumber_number);

        // 发送
        send = (Button) findViewById(R.id.btn_newNumber_send);


        // 分享链接
        share = (Button) findViewById(R.id.bt_share_link);

        // 搜索成员
        searchMembers = (Button) findViewById(R.id.bt_newMembers_input);

        ivBack.setOnClickListener(this);
        send.setOnClickListener(this);
        share.setOnClickListener(this);
        searchMembers.setOnClickListener(this);

        tvPageTitel.setText("添加成员");
    }

    /**
     * Starts the screen with no extras; everything it needs comes from preferences and engine
     * queries.
     */
    public static void actionActivity(Context context) {
        Intent intent = new Intent(context, AddMemberActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        if (view == send) {
            // An empty number and one that fails CheckUtil.isMobileNO get the same toast.
            if (number.getText().toString().isEmpty()) {
                showToast("号码输入有误");
            } else if (!CheckUtil.isMobileNO(number.getText().toString())) {
                showToast("号码输入有误");
            } else {
                // Clearing tag makes the next group pick add this number instead of importing
                // members.
                tag = "";
                showPop(parentView, 0, 0);
            }
        } else if (view == share) {
            sendLink();
        } else if (view == ivBack) {
            this.finish();
        } else if (view == searchMembers) {
            // The tag is cleared after a group is picked, and "send" clears it too, so a popup
            // dismissed without a pick does not send a later "send" through the "MEMBERS" path.
            tag = "MEMBERS";
            showPop(parentView, 0, 0);
        }
    }

    private void sendLink() {
        // Read at click time so the current user's name goes into the text.
        userName = VBaseApplication.userName;
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        // 内部文字为 【应用名】+#邀请人姓名#+邀请你加入+#团队名称#+,团队ID为+#teamid#+客户端下载地址
        sendIntent.putExtra(Intent.EXTRA_TEXT,
                "【示例应用】#" + userName + "#邀请你加入#" + teamName + "#,团队ID为#" + teamId + "#,客户端下载地址为：www.download.example");
        sendIntent.setType("text/plain");
        // ACTION_SEND with type text/plain lets the user pick any app that accepts shared text.
        startActivity(sendIntent);
    }

    public void showPop(View parent, int x, int y) {
        if (popupWindow == null) {
            return;
        }
        setWindowBackground();
        popupWindow.setAnimationStyle(R.style.PopMenuAnimation);
        // Shown centred on the root view; x and y are offsets from the centre, and every caller
        // passes 0.
        popupWindow.showAtLocation(parent, Gravity.CENTER, x, y);
        // Focusable and outside-touchable are applied by update() after showing, so touches
        // outside can dismiss the popup and trigger the opacity reset.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
    }

    public void setWindowBackground() {
        ColorDrawable cd = new ColorDrawable(0); // 这里必须设置，否者onTouch不生效
        popupWindow.setBackgroundDrawable(cd);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Dims the whole activity to 40% opacity while the popup is up; the dismiss listener sets
        // it back to 1.
        lp.alpha = 0.4f;
        getWindow().setAttributes(lp);
    }

    private void initPopWindow() {
        View popView = inflate.inflate(R.layout.dialog_listview, null);
        // Fixed 500-pixel width; the height wraps the list.
        popupWindow = new PopupWindow(popView, 500, LayoutParams.WRAP_CONTENT);

        TextView title = (TextView) popView.findViewById(R.id.tv_pop_title);
        title.setText("请选择分组");

        ListView myListView = (ListView) popView.findViewById(R.id.lvDialog);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                getApplicationContext(), R.layout.person_dialog_item, getData());
        myListView.setAdapter(adapter);
        myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (tag.equals("MEMBERS")) {
                    Intent intent = new Intent(AddMemberActivity.this,
                            LeadingInMemberActivity.class);
                    Bundle bundle = new Bundle();
                    // Only the group id is passed on, under the key "groupId".
                    bundle.putString("groupId", String.valueOf(groupList
                            .get(position).getGroupId()));
                    intent.putExtras(bundle);
                    startActivity(intent);
                    tag = "";
                } else {
                    if (CheckUtil.isNetworkAvailable(AddMemberActivity.this)) {
                        // The typed number, the team id and the chosen group's id are all sent as
                        // strings.
                        addMemberEngine.addMember(
                                number.getText().toString(),
                                String.valueOf(teamId),
                                String.valueOf(groupList.get(position)
                                        .getGroupId()));
                    } else {
                        showToast("网络异常");
                    }
                    // Cleared even when the network check fails, so the number must be typed
                    // again.
                    number.setText("");
                }
                // Dismissing fires the listener below, which restores full window opacity.
                popupWindow.dismiss();
            }
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * Builds labels in groupList order, so label i belongs to group i; an empty list gives an
     * empty array.
     */
    public String[] getData() {
        String[] groupNames = new String[groupList.size()];
        for (int i = 0; i < groupList.size(); i++) {
            groupNames[i] = groupList.get(i).getGroupName();
        }
        return groupNames;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        addMemberEngine.closeEngine();
    }
}
