/*
 * Lets the user tick members of a team and then either add them to a RongIM discussion or remove
 * them from it, as chosen by the "isAdd" extra. In add mode the team's members arrive from
 * ConversationManagerEngine as EventBus events. In remove mode the discussion's member ids are
 * fetched from RongIMClient, passed to the main thread through the Handler, and each id is then
 * looked up through the engine. memberList feeds the adapter, memberIdList supplies the ids sent
 * to RongIM, and clickArray holds one tick flag per shown row.
 */
package com.galvivel.galvivel.user_interface.module.sidebar.ui.conversation;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.galvivel.galvivel.R;
import com.galvivel.galvivel.engine.side.ConversationManagerEngine;
import com.galvivel.galvivel.engine.side.events.ConversationManagerEvent;
import com.galvivel.galvivel.model.mail.VDiscussion;
import com.galvivel.galvivel.model.mail.VMember;
import com.galvivel.galvivel.user_interface.VBaseApplication;
import com.galvivel.galvivel.user_interface.base.VBaseActivity;
import com.galvivel.galvivel.user_interface.module.sidebar.adapter.ConversationManageAdapter;
import com.galvivel.galvivel.util.CommonUtil;

import de.greenrobot.event.EventBus;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Discussion;

import java.util.ArrayList;
import java.util.List;

public class ConversationManageActivity extends VBaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private ImageView ivBack;
	private TextView tvPageTitle;
	private ImageView iv_page_menu;
	private ProgressBar progress;
	private ListView lvMemberList;
	
	private ConversationManagerEngine engine;
	private EventBus eventBus;
	private List<String> memberIdList;
	private List<VMember> memberList;
	private List<VDiscussion> discussionList;
	private ConversationManageAdapter adapter;
	/**
	 * One flag per row of memberList; when sending, flag i is paired with memberIdList.get(i).
	 */
	private boolean[] clickArray;
	private ConversationManageAdapter.ConversationAddOrSubListener listener;

	private String teamId;
	private String discussionId;
	private boolean isAdd;
	
	/**
	 * Created along with the activity, so it handles messages on the main thread: what 1 reloads
	 * the team's member list, and what 2 looks up the discussion members held in memberIdList.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {
				getVMemberList(Integer.parseInt(teamId));
				setAdapter();
			} else if (msg.what == 2) {
				getSubMemberList();
				setAdapter();
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		VBaseApplication.getInstance().addActivity(this);
		setContentView(R.layout.conversation_manage);
		
		eventBus = EventBus.getDefault();
		eventBus.register(this);
		engine = new ConversationManagerEngine(this, eventBus);
		
		tvPageTitle = (TextView) findViewById(R.id.tv_page_name);
		ivBack = (ImageView) findViewById(R.id.iv_back_icon);
		iv_page_menu = (ImageView) findViewById(R.id.iv_page_menu);
		lvMemberList = (ListView) findViewById(R.id.lv_conversation_manage);
		progress = (ProgressBar) findViewById(R.id.tv_page_progress);
		
		ivBack.setOnClickListener(this);
		iv_page_menu.setOnClickListener(this);
		lvMemberList.setOnItemClickListener(this);
		
		iv_page_menu.setVisibility(View.VISIBLE);
		iv_page_menu.setImageResource(R.drawable.check_all);
		tvPageTitle.setText("请勾选");

		Intent intent = getIntent();
		// isAdd defaults to true. teamId is parsed with Integer.parseInt, so a missing or
		// non-numeric value throws.
		isAdd = intent.getBooleanExtra("isAdd", true);
		teamId = intent.getStringExtra("teamId");
		discussionId = intent.getStringExtra("discussionId");

		if(isAdd){
			getVMemberList(Integer.parseInt(teamId));
			// The adapter is set at once on the emptied list and is rebuilt when the member list
			// event arrives.
			setAdapter();
			getGroupPost(Integer.parseInt(teamId));
		}else{
			getMemberIDList();
		}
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
	
	private void getMemberIDList() {
		RongIM.getInstance()
				.getRongIMClient()
				.getDiscussion(String.valueOf(discussionId),
						new RongIMClient.ResultCallback<Discussion>() {

							@Override
							public void onSuccess(Discussion discussion) {
								// Creates or clears memberIdList before it is filled with the
								// discussion's ids.
								setMemberIds();
								memberIdList.addAll(discussion.getMemberIdList());
								// The message hands the work to the main-thread handler, where the
								// lists and the adapter are touched.
								Message m = handler.obtainMessage();
								m.what = 2;
								handler.sendMessage(m);
							}

							@Override
							public void onError(RongIMClient.ErrorCode errorCode) {
								showToast("获取讨论组成员失败");
							}

						});
	}
	
	private void setMemberIds() {
		if (memberIdList == null) {
			memberIdList = new ArrayList<String>();
		} else {
			memberIdList.clear();
		}
	}

	private void setMembers() {
		if (memberList == null) {
			memberList = new ArrayList<VMember>();
		} else {
			memberList.clear();
		}
	}
	
	private void getSubMemberList() {
		setMembers();
		for (String string : memberIdList) {
			// One query per discussion member; each answer appends one VMember in the event
			// handler below. Both the ids and teamId must be numeric.
			engine.queryMember(Integer.parseInt(string), Integer.parseInt(teamId));
		}
	}
	
	public void onEventMainThread(
			ConversationManagerEvent.ConversationManagerQueryMemberEvent event) {
		// Appends the member without rebuilding the adapter or clickArray.
		memberList.add(event.getMember());
	}
	
	public void onEventMainThread(
			ConversationManagerEvent.ConversationManagerQueryGroupListEvent event) {
		if (event.isSuccess()) {
			progress.setVisibility(View.GONE);
			// A successful group list reload fetches the member list again, which empties both
			// lists and later rebuilds the adapter. The progress bar is hidden only on success.
			getVMemberList(Integer.parseInt(teamId));
			setAdapter();
		}
	}
	
	public void getGroupPost(Integer teamId) {
		if (CommonUtil.isNetworkAvailable(this)) {
			progress.setVisibility(View.VISIBLE);
			engine.getGroupList(teamId);
		} else {
			showToast("网络不可用");
		}
	}
	
	/**
	 * A new selection array is made on every call, so earlier ticks are lost; the adapter is built
	 * again with it.
	 */
	private void setAdapter() {
		// Sized to the list at this moment, so a list of 5 members gives five false flags.
		clickArray = new boolean[memberList.size()];
		if (adapter == null) {
			// The listener is made only once. It writes through the clickArray field, so it always
			// updates the newest array.
			setListener();
		}
		adapter = new ConversationManageAdapter(this, memberList,
				clickArray, listener);
		lvMemberList.setAdapter(adapter);
	}
	
	private void getVMemberList(Integer teamId) {
		setMemberIds();
		setMembers();
		// Both lists are emptied before the query, so the event handler below fills them from
		// zero.
		engine.queryMemberList(teamId);
	}
	
	public void onEventMainThread(
			ConversationManagerEvent.ConversationManagerQueryMemberListEvent event) {
		for (VMember vm : event.getMemberList()) {
			memberList.add(vm);
			// Ids are added in the same order as members, so in add mode row i and id i belong to
			// the same user.
			memberIdList.add(String.valueOf(vm.getUserId()));
		}
		setAdapter();
	}

	@Override
	public void onClick(View v) {
		if (v == ivBack) {
			finish();
		} else if (v == iv_page_menu) {
			if(isAdd){
				addMemberToDiscussion(discussionId, getSelectItem());
			}else{
				deleteDiscussion(getSelectItem());
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		engine.closeEngine();
	}
	
	public void setListener() {
		listener = new ConversationManageAdapter.ConversationAddOrSubListener() {
			@Override
			public void click(int index, boolean isClick) {
				clickArray[index] = isClick;
			}
		};
	}
	
	/**
	 * 获取到选中的项目
	 */
	private List<String> getSelectItem() {
		// For flags {true, false, true} over ids ["7", "8", "9"] the result is ["7", "9"].
		List<String> selectList = new ArrayList<String>();
		for (int i = 0; i < clickArray.length; i++) {
			if (clickArray[i]) {
				selectList.add(memberIdList.get(i));
			}
		}
		return selectList;
	}
	
	/**
	 * 向讨论组中添加用户
	 */
	public void addMemberToDiscussion(String discussionId,
			List<String> userIdList) {
		// The activity finishes only on success; on failure it stays open and shows a toast.
		RongIM.getInstance()
				.getRongIMClient()
				.addMemberToDiscussion(discussionId, userIdList,
						new RongIMClient.OperationCallback() {
							@Override
							public void onSuccess() {
								finish();
							}

							@Override
							public void onError(RongIMClient.ErrorCode errorCode) {
								showToast("添加讨论组成员失败");
							}
						});
	}
	
	/**
	 * 向讨论组中删除用户
	 */
	public void deleteDiscussion(List<String> memberIds) {
			// Makes one removal call per ticked id, and the first one that succeeds finishes the
			// activity. With nothing ticked no call is made and the activity stays open.
			for (final String id : memberIds) {
				RongIM.getInstance()
						.getRongIMClient()
						.removeMemberFromDiscussion(discussionId, id,
								new RongIMClient.OperationCallback() {
									@Override
									public void onSuccess() {
										finish();
									}
									@Override
									public void onError(RongIMClient.ErrorCode errorCode) {
										showToast("删除讨论组成员失败");
									}
					
								});
			}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Toggles the row's flag, then redraws the list so the row's tick matches it.
		if (clickArray[position]) {
			clickArray[position] = false;
		} else {
			clickArray[position] = true;
		}
		System.out.println("-"+clickArray[position]);
		adapter.notifyDataSetChanged();
	}
	
}
