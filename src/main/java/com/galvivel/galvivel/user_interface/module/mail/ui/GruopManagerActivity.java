/*
 * Lists the current team's groups and lets the user rename, delete or add groups. Each resume
 * reads the team id from shared preferences and asks GroupManagerEngine for the group list twice,
 * once through queryGroupList and once over the network. Both results arrive as EventBus events
 * and pass through setGroupList, which refills groupList and the parallel name list the adapter
 * shows. Adapter callbacks use their row position to index groupList, so the two lists must stay
 * in the same order. A successful delete triggers a new query, and returning from the add or
 * rename screens refreshes through onResume.
 */
package com.galvivel.galvivel.user_interface.module.mail.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.galvivel.galvivel.R;
import com.galvivel.galvivel.engine.AppConstant;
import com.galvivel.galvivel.engine.mail.GroupManagerEngine;
import com.galvivel.galvivel.engine.mail.events.GroupManagerEvent;
import com.galvivel.galvivel.model.mail.VGroup;
import com.galvivel.galvivel.user_interface.VBaseApplication;
import com.galvivel.galvivel.user_interface.base.SlideBaseActivity;
import com.galvivel.galvivel.user_interface.module.mail.adapter.GroupManagerAdapter;
import com.galvivel.galvivel.util.CheckUtil;
import com.galvivel.galvivel.util.CommonUtil;
import com.galvivel.galvivel.util.SharedPreferenceUtil;
import com.galvivel.galvivel.util.SortUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class GruopManagerActivity extends SlideBaseActivity implements
		View.OnClickListener {
	private ImageView ivBack;
	private TextView tvPageTitle;
	private GroupManagerEngine engine;
	private EventBus eventBus;
	private ListView mListView;
	private GroupManagerAdapter mAdapter;
	private List<VGroup> groupList;
	private RelativeLayout mAddGroupLayout;
	private String teamId;
	private List<String> groupNameList;
	/**
	 * Adapter callbacks; the positions they receive index groupList directly.
	 */
	private GroupManagerAdapter.GroupManagerListener listener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		VBaseApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_group_manage);
		eventBus = EventBus.getDefault();
		eventBus.register(this);
		engine = new GroupManagerEngine(this, eventBus);
		ivBack = (ImageView) findViewById(R.id.iv_back_icon);
		tvPageTitle = (TextView) findViewById(R.id.tv_page_name);
		mAddGroupLayout = (RelativeLayout) findViewById(R.id.rl_gromanage_add_item);
		mListView = (ListView) findViewById(R.id.lv_group);
		ivBack.setOnClickListener(this);
		tvPageTitle.setText("分组管理");
		listener = new GroupManagerAdapter.GroupManagerListener() {

			@Override
			public void editGroupListener(int position) {
				Intent intent = new Intent();
				intent.setClass(GruopManagerActivity.this,
						UpdateGroupNameActivity.class);
				Bundle bundle = new Bundle();
				// Both values are sent as strings, so the rename screen must read them with
				// getString.
				bundle.putString("groupId", String.valueOf(groupList
						.get(position).getGroupId()));
				bundle.putString("groupName", String.valueOf(groupList.get(
						position).getGroupName()));
				intent.putExtras(bundle);
				startActivity(intent);
			}

			@Override
			public void deleteGroupListener(final int position) {
				AlertDialog alert = new AlertDialog.Builder(
						GruopManagerActivity.this)
						.setTitle("提示")
						.setMessage("是否确定删除分组？")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// The network is checked only after confirmation; when
										// offline nothing is sent and only a toast appears.
										if (CheckUtil
												.isNetworkAvailable(GruopManagerActivity.this)) {
											engine.deleteGroup(groupList.get(
													position).getGroupId());
										}
										else {
											showToast("网络异常");
										}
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

		};
		mAddGroupLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// groupList stays null until a query result arrives; until then no groups are counted.
				if (groupList != null && groupList.size() >= 20) {
					// With exactly 20 groups loaded the add screen is refused; at 19 it still
					// opens.
					showToast("分组不可以超过20个");
					return;
				}
				Intent intent = new Intent(GruopManagerActivity.this,
						AddGroupActivity.class);
				startActivity(intent);
			}
		});
	}

	public void onEventMainThread(
			GroupManagerEvent.GroupManagerDeleteGroupEvent event) {
		showToast(event.getToastStr());
		if (event.isSuccess()) {
			// Queries again with the same call onResume uses, to refresh the list after a
			// successful delete; on failure the list is left as is.
			engine.queryGroupList(Integer.parseInt(teamId));
		}
	}

	// 联网获取
	public void onEventMainThread(
			GroupManagerEvent.GroupManagerQueryGroupEvenNet event) {
		// A failed network query is ignored, leaving whatever the other query loaded.
		if (event.isSuccess()) {
			setGroupList(SortUtil.sortGroup(event.getGroupList()));
		}
	}

	public void onEventMainThread(
			GroupManagerEvent.GroupManagerQueryGroupEvent event) {
		// Unlike the network event, this one is applied without a success check.
		setGroupList(SortUtil.sortGroup(event.getGroupList()));
	}

	/**
	 * Both lists are cleared and refilled rather than replaced because the adapter was built on
	 * the groupNameList instance; after this loop, position i in groupNameList names groupList
	 * entry i.
	 */
	public void setGroupList(List<VGroup> groups) {
		if (this.groupNameList == null) {
			this.groupNameList = new ArrayList<String>();
		}
		else {
			this.groupNameList.clear();
		}
		if (this.groupList == null) {
			this.groupList = new ArrayList<VGroup>();
		}
		else {
			this.groupList.clear();
		}
		this.groupList.addAll(groups);
		for (int i = 0; i < this.groupList.size(); i++) {
			this.groupNameList.add(groupList.get(i).getGroupName());
			Log.d("分组名称", groupList.get(i).getGroupName());
		}
		// The adapter is created on the first result only, and later results just notify it.
		if (mAdapter == null) {
			mAdapter = new GroupManagerAdapter(this,
					R.layout.listview_group_manage_item, groupNameList,
					listener);
			mListView.setAdapter(mAdapter);
		}
		else {
			this.mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		engine.closeEngine();
	}

	// 提供一个外部调用activity的接口
	public static void actionActivity(Context context) {
		Intent intent = new Intent(context, GruopManagerActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// The preference defaults to "0"; Integer.parseInt on the next line throws if the stored
		// value is not numeric.
		teamId = String.valueOf(SharedPreferenceUtil.getPref(this,
				AppConstant.TEAM_ID, "0"));
		// Runs on every resume, so groups added or renamed in the screens opened from here show on
		// return.
		engine.queryGroupList(Integer.parseInt(teamId));
		// 联网获取数据
		getGroupPost();

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 联网获取数据
	 */
	public void getGroupPost() {
		if (CommonUtil.isNetworkAvailable(this)) {
			// The network query takes the team id as a string, unlike queryGroupList, which takes
			// an int.
			engine.queryGroupListNet(teamId);
		}
		else {
			showToast("网络不可用");
		}
	}

	@Override
	public void onClick(View v) {
		if (v == ivBack) {
			finish();
		}
	}
}
