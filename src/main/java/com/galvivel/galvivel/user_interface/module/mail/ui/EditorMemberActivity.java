/*
 * Shows one member's profile as a list of editable rows and sends edits and deletions through
 * EditMemberEngine, whose results return as EventBus events handled on the main thread. Startup
 * registers with the bus, then requests the team's group list and the member's profile. The
 * profile event fills proList and builds the adapter, and the group event fills groupList. Tapping
 * a row opens MemberEditingActivity for that row with request code 2, and its result is written
 * into proList and sent to the engine at once. Deleting removes either the member or, for the
 * creator, the whole team after confirmation.
 */
package com.galvivel.galvivel.user_interface.module.mail.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.galvivel.galvivel.R;
import com.galvivel.galvivel.engine.config.QiNiuConfig;
import com.galvivel.galvivel.engine.mail.EditMemberEngine;
import com.galvivel.galvivel.engine.mail.events.EditMemberEvent;
import com.galvivel.galvivel.model.mail.VGroup;
import com.galvivel.galvivel.model.mail.VMember;
import com.galvivel.galvivel.user_interface.VBaseApplication;
import com.galvivel.galvivel.user_interface.base.SlideBaseActivity;
import com.galvivel.galvivel.user_interface.module.mail.adapter.MemberAdapter;
import com.galvivel.galvivel.user_interface.widgets.RotateImageViewAware;
import com.galvivel.galvivel.util.CommonUtil;
import com.galvivel.galvivel.util.SortUtil;
import com.galvivel.galvivel.util.imageloader.UniversalImageLoadTool;

import de.greenrobot.event.EventBus;

import io.rong.imkit.widget.AsyncImageView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class EditorMemberActivity extends SlideBaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener {
	private ImageView ivBack;
	private TextView tvPageTitle, tvDeleteData;
	private LayoutInflater inflate;
	private View parentView;
	private ListView lv_person_data;
	private TextView tvComplete;
	/**
	 * Profile rows, one list of strings per row; the same instance is kept and refilled so the
	 * adapter built from it keeps seeing current data.
	 */
	public List<List<String>> proList;
	private VMember member;
	private ProgressBar progressBar;
	private List<VGroup> groupList;
	private MemberAdapter memberAdapte;
	// 后台网络编辑类
	private EditMemberEngine editMemberEngine;
	private EventBus eventBus;
	private AsyncImageView headLogo;// 头像
	private int oldGroupId;// 用户编辑之前的组信息ID

	// 成员资料的属性键及对应的显示名称
	private String attrPersonArray[] = new String[] { "NAME", "GROUP", "STATE",
			"PHONE", "SHONE", "EMAIL", "WECHAT", "WEIBO", "BIR", "ADDRESS" };
	/**
	 * Each label here is the display name for the key at the same index in attrPersonArray; both
	 * arrays hold ten entries.
	 */
	private String personKeyArray[] = new String[] { "姓名", "组别", "权限",
			"手机", "短号", "邮箱", "微信", "微博", "生日", "地址" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		VBaseApplication.getInstance().addActivity(this);
		inflate = LayoutInflater.from(EditorMemberActivity.this);
		parentView = inflate.inflate(R.layout.activity_member_editor, null);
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

	private void init() {
		this.eventBus = EventBus.getDefault();
		// Registered here; the engine's closeEngine in onDestroy unregisters it.
		eventBus.register(this);
		this.editMemberEngine = new EditMemberEngine(this, eventBus);
		// The caller must put a serializable VMember under "member"; without it the next line
		// throws NullPointerException.
		this.member = (VMember) getIntent().getSerializableExtra("member");
		// Saved before any edit so every updateMember call can pass the member's original group
		// alongside the edited data.
		oldGroupId = member.getGroupId();
		// 获取分组列表
		editMemberEngine.queryGroupList(member.getTeamId());
		initUI();
		getPersonData();
	}

	/**
	 * Clearing and refilling proList instead of replacing it keeps the adapter's reference valid;
	 * a null list from the event leaves the rows empty but still hides the progress bar.
	 */
	public void onEventMainThread(EditMemberEvent.EditMemberProfileEvent event) {
		if (proList == null) {
			proList = new ArrayList<List<String>>();
		}
		else {
			proList.clear();
		}
		if (event.getList() != null) {
			proList.addAll(event.getList());
		}
		if (memberAdapte == null) {
			memberAdapte = new MemberAdapter(EditorMemberActivity.this,
					proList, groupList);
			lv_person_data.setAdapter(memberAdapte);
		}
		else {
			memberAdapte.notifyDataSetChanged();
		}
		progressBar.setVisibility(View.GONE);
	}

	/**
	 * Rebuilds groupList in place, sorted by SortUtil; on failure the list is left empty rather
	 * than keeping older groups.
	 */
	public void onEventMainThread(EditMemberEvent.EditMemberGroupEvent event) {
		if (groupList == null) {
			groupList = new ArrayList<VGroup>();
		}
		else {
			groupList.clear();
		}
		if (event.isSuccess()) {
			groupList.addAll(SortUtil.sortGroup(event.getGroupList()));
		}

	}

	/**
	 * Type 0 is a plain member removal and type 1 a creator removal that takes the team with it;
	 * both close the screen on success, while failure shows the event's text followed by a fixed
	 * failure toast.
	 */
	public void onEventMainThread(
			EditMemberEvent.EditMemberDelMemberEvent event) {
		showToast(event.getToastStr());
		if (event.isSuccess()) {
			if (event.getType() == 0) {// 删除成员
				finish();
			}
			else if (event.getType() == 1) {// 删除创建人所在的组=删除本组
				finish();
			}
		}
		else {
			showToast("删除失败");
		}
	}

	public void onEventMainThread(
			EditMemberEvent.EditMemberUpdateMemberEvent event) {
		showToast(event.getToastStr());
		progressBar.setVisibility(View.GONE);
	}

	/**
	 * 获取成员资料
	 */
	public void getPersonData() {
		// Without a network the profile request is skipped and only a toast is shown, so the list
		// is not filled.
		if (CommonUtil.isNetworkAvailable(EditorMemberActivity.this)) {
			progressBar.setVisibility(View.VISIBLE);
			editMemberEngine.getMemberData(member);
		}
		else {
			showToast("网络不可用");
		}
	}

	/**
	 * 初始化界面
	 */
	public void initUI() {
		ivBack = (ImageView) findViewById(R.id.iv_back_icon);
		tvPageTitle = (TextView) findViewById(R.id.tv_page_name);
		progressBar = (ProgressBar) findViewById(R.id.tv_page_progress);
		headLogo = (AsyncImageView) findViewById(R.id.member_header_logo);
		tvDeleteData = (TextView) findViewById(R.id.tv_member_delete_member);
		lv_person_data = (ListView) findViewById(R.id.lv_member_person_data);
		tvComplete = (TextView) findViewById(R.id.tv_member_complete);
		ivBack.setOnClickListener(this);
		tvDeleteData.setOnClickListener(this);
		tvComplete.setOnClickListener(this);
		// Hidden while still taking its layout space.
		tvComplete.setVisibility(View.INVISIBLE);
		lv_person_data.setOnItemClickListener(this);
		tvPageTitle.setText("编辑成员");
		UniversalImageLoadTool.disPlay(
				QiNiuConfig.getImageUri(member.getIcon()),
				new RotateImageViewAware(headLogo, QiNiuConfig.getImageUri(member
						.getIcon())), R.drawable.head_default);
	}

	/**
	 * Activity的回调函数，结果用参数data进行接收
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null Intent, as when the editor closes without setting a result, leaves proList
		// untouched.
		if (data != null) {
			if (requestCode == 2) {
				String resultStr = data.getExtras().getString("updateResule");
				// Writes the returned value into element 3 of the row last opened from
				// onItemClick, then sends the whole profile to the engine and redraws the list.
				proList.get(updateIndex).set(3, resultStr);
				editMemberEngine.updateMember(member, groupList, proList,
						String.valueOf(oldGroupId));
				memberAdapte.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Row position most recently opened for editing; -1 until the first tap.
	 */
	private int updateIndex = -1;

	@Override
	public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
		// 如果编辑权限则判断该成员是否为创建人，若是则不可更改权限
		if (position == 2) { // 如果编辑权限
			if (member.getState() == 1) { // 如果为创建人则不可更改
				showToast("创建人权限不可更改");
				return;
			}
		}
		else if (position > 2 || position == 0) { // 已注册用户的其他资料不可修改
			if (member.getReState() > 0) {
				showToast("已注册用户不可修改该用户资料");
				return;
			}
		}

		// Row 1 passes both checks above for every member, so it is always editable.
		updateIndex = position;
		Intent intent = new Intent();
		intent.setClass(EditorMemberActivity.this, MemberEditingActivity.class);
		Bundle bundle = new Bundle();
		// Mode values sent to the editor: row 1 gives 2, row 2 gives 3, and any other row gives 1;
		// for example, tapping row 4 of an unregistered member opens mode 1.
		if (position == 1) {
			bundle.putInt("mode", 2);
		}
		else if (position == 2) {
			bundle.putInt("mode", 3);
		}
		else {
			bundle.putInt("mode", 1);
		}
		bundle.putSerializable("groupList", (Serializable) groupList);
		bundle.putSerializable("attr", (Serializable) proList.get(position));
		bundle.putSerializable("member", member);
		bundle.putInt("position", position);
		bundle.putSerializable("allData", (Serializable) proList);
		bundle.putInt("userId", member.getUserId());
		intent.putExtras(bundle);
		// Request code 2 is the one onActivityResult checks before applying the edit.
		startActivityForResult(intent, 2);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		editMemberEngine.closeEngine();
	}

	@Override
	public void onClick(View v) {
		if (v == ivBack) {
			finish();
		}
		else if (v == tvDeleteData) { // 删除成员
			// State 1 marks the team creator; deleting the creator removes the team, so it is sent
			// as type 1 only after the user confirms.
			if (member.getState() == 1) { // 如果删除人为创建人
				AlertDialog alert = new AlertDialog.Builder(this)
						.setTitle("提示")
						.setMessage("删除创建人就会删除该团队，确定要删除吗？")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										editMemberEngine.deleteMember(member, 1);
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.cancel();
									}
								}).create();
				alert.show();
			}
			else {
				// Other members are removed at once as type 0, with no confirmation dialog.
				editMemberEngine.deleteMember(member, 0);
			}
		}
		else if (v == tvComplete) { // 点确认按钮
			// Sends the current rows with the original group id and closes without waiting for the
			// update result.
			editMemberEngine.updateMember(member, groupList, proList,
					String.valueOf(oldGroupId));
			finish();
		}
	}
}
