package com.galvivel.galvivel.user_interface.module.sidebar.ui.conversation;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.galvivel.galvivel.R;
import com.galvivel.galvivel.engine.config.QiNiuConfig;
import com.galvivel.galvivel.engine.side.ConversationEngine;
import com.galvivel.galvivel.engine.side.events.ConversationEvent;
import com.galvivel.galvivel.model.mail.VUser;
import com.galvivel.galvivel.user_interface.VBaseApplication;
import com.galvivel.galvivel.user_interface.base.VBaseActivity;
import com.galvivel.galvivel.util.CheckUtil;

import de.greenrobot.event.EventBus;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imkit.model.UIConversation;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.util.List;

public class ConversationListActivity extends VBaseActivity implements
		View.OnClickListener, RongIM.ConversationListBehaviorListener,
		RongIM.UserInfoProvider {

	private TextView tvPageTitle;
	private ConversationEngine engine;
	private ImageView ivBack;
	private EventBus eventBus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		VBaseApplication.getInstance().addActivity(this);
		setContentView(R.layout.conversation_list);

		tvPageTitle = (TextView) findViewById(R.id.tv_page_name);
		ivBack = (ImageView) findViewById(R.id.iv_back_icon);
		ivBack.setOnClickListener(this);
		tvPageTitle.setText("消息中心");

		// The fragment is looked up by id, so the layout set just above must already contain it.
		enterFragment();

		// The false flag turns off the kit's own caching of provider results; refreshMUserInfo
		// fills the caches instead.
		RongIM.setConversationListBehaviorListener(this);
		RongIM.setUserInfoProvider(this, false);

		eventBus = EventBus.getDefault();
		eventBus.register(this);
		engine = new ConversationEngine(this, eventBus);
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

	private void getUserPost(String id) {
		// With no network the single-user query is skipped and only a toast is shown.
		if (CheckUtil.isNetworkAvailable(this)) {
			engine.queryUser(id);
		} else {
			showToast("网络异常", true);
		}
	}

	private void enterFragment() {
		ConversationListFragment newInstance = (ConversationListFragment) getSupportFragmentManager()
				.findFragmentById(R.id.fragment_conversation_list);
		// Each query parameter names a conversation type, and its value says whether that type is
		// folded into one aggregated entry: group chats are aggregated, while private and
		// discussion chats are listed one by one.
		Uri uri = Uri
				.parse("rong://" + this.getApplicationInfo().packageName)
				.buildUpon()
				.appendPath("conversationlist")
				.appendQueryParameter(
						Conversation.ConversationType.PRIVATE.getName(), "false")
				.appendQueryParameter(Conversation.ConversationType.GROUP.getName(),
						"true")
				.appendQueryParameter(
						Conversation.ConversationType.DISCUSSION.getName(), "false")
				.build();
		newInstance.setUri(uri);

	}

	@Override
	public void onClick(View v) {
		exitSet();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		exitSet();
	}

	private void exitSet() {
		finish();
	}

	@Override
	public boolean onConversationClick(Context context, View view,
			UIConversation uiConversation) {
		// Returning false leaves the tap to the kit's default handling.
		return false;
	}

	@Override
	public boolean onConversationLongClick(Context context, View view,
			UIConversation uiConversation) {
		return false;
	}

	@Override
	public UserInfo getUserInfo(String userId) {
		// Requests the full user list and, when online, the single user; both answers come back as
		// events. Returning null means the kit gets no info from this call, so names and avatars
		// appear only after an event handler refreshes the caches.
		engine.queryAllUser(userId);
		getUserPost(userId);
		return null;
	}

	/**
	 * Runs on an EventBus background thread. It keeps only users whose numeric id, as a string,
	 * equals the requested id: a VUser with userId 42 gives "42" and matches a request for "42".
	 * The avatar URI is built from the icon name by QiNiuConfig.
	 */
	public void onEventBackgroundThread(
			ConversationEvent.ConversationQueryAllUserEvent event) {
		if (event.isSuccess()) {
			List<VUser> userList = event.getUserList();
			if (userList != null && userList.size() > 0) {
				for (VUser vUser : userList) {
					if (String.valueOf(vUser.getUserId()).equals(
							event.getUserId())) {
						UserInfo info = new UserInfo(String.valueOf(vUser
								.getUserId()), vUser.getUserName(),
								Uri.parse(QiNiuConfig.getImageUri(vUser
										.getIconName())));
						refreshMUserInfo(info);
					}
				}
			}
		}
	}

	/**
	 * The single-user answer needs no matching, so a successful event is turned straight into a
	 * UserInfo.
	 */
	public void onEventBackgroundThread(
			ConversationEvent.ConversationQueryUserEvent event) {
		if (event.isSuccess()) {
			UserInfo info = new UserInfo(String.valueOf(event.getUser()
					.getUserId()), event.getUser().getUserName(),
					Uri.parse(QiNiuConfig.getImageUri(event.getUser()
							.getIconName())));
			refreshMUserInfo(info);
		}
	}

	private void refreshUserInfo(UserInfo info) {
		RongIM mRong = RongIM.getInstance();

		// A null info or an unset RongIM instance is rejected with IllegalArgumentException before
		// any cache is touched.
		if (info == null || mRong == null) {
			throw new IllegalArgumentException();
		}

		if (RongContext.getInstance() != null) {
			RongContext.getInstance().getUserInfoCache()
					.put(info.getUserId(), info);
		}
	}

	/**
	 * 刷新指定用户信息的提供者，以及本地缓存。
	 * 
	 * @param userInfo
	 *            刷新的用户信息。
	 */
	public void refreshMUserInfo(UserInfo userInfo) {

		// Fills the local RongContext cache first, then asks the kit to refresh its cache so shown
		// rows can pick up the new info.
		refreshUserInfo(userInfo);

		RongIM.getInstance().refreshUserInfoCache(userInfo);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closing the engine also undoes the EventBus registration made in onCreate.
		engine.closeEngine();
	}
}
