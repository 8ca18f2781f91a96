/*
 * Shows a member's details in a dialog the caller supplies and sends its two buttons either to a
 * private chat or to the member editor. The constructor stores its collaborators and at once asks
 * the engine for the member's data when the network is up. showMemberInfo must then be called to
 * inflate the layout, bind the views, attach the listeners and fill them, in that order. The
 * caller owns the dialog and the adapter for the meta list; this class only attaches the adapter
 * and dismisses the dialog after navigating.
 */
package com.galvivel.galvivel.user_interface.module.mail.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galvivel.galvivel.R;
import com.galvivel.galvivel.engine.config.QiNiuConfig;
import com.galvivel.galvivel.engine.mail.MemberInfoEngine;
import com.galvivel.galvivel.model.mail.VMember;
import com.galvivel.galvivel.user_interface.VBaseApplication;
import com.galvivel.galvivel.user_interface.module.mail.adapter.ShowMemberAdapter;
import com.galvivel.galvivel.user_interface.widgets.RotateImageViewAware;
import com.galvivel.galvivel.util.CommonUtil;
import com.galvivel.galvivel.util.imageloader.UniversalImageLoadTool;

import io.rong.imkit.RongIM;
import io.rong.imkit.widget.AsyncImageView;

public class ShowMemberInfo implements View.OnClickListener {
	private TextView tvGroup;
	private Context context;
	private VMember member;
	/**
	 * Member seen from the viewer's side whose state decides whether the modify icon appears; it
	 * may be null, which hides the icon.
	 */
	private VMember headMember;
	private Button btSend;// 发送信息
	private ShowMemberAdapter mAdapter;
	private AsyncImageView asHeadPic;
	private ListView lvMeta;// 用户属性

	private ImageView ivModify;
	private MemberInfoEngine infoEngine;
	private Dialog dialog;

	private TextView tvName;

	public ShowMemberInfo(Context context, Dialog dialog, VMember member,
			VMember headMember, ShowMemberAdapter mAdapter,
			MemberInfoEngine infoEngine) {
		this.context = context;
		this.dialog = dialog;
		this.member = member;
		this.headMember = headMember;
		this.mAdapter = mAdapter;
		this.infoEngine = infoEngine;
		// The query starts before the dialog is shown. It reads context and infoEngine, so both
		// must be assigned above this call.
		getPersonData(member);
	}

	public void showMemberInfo() {
		// The dialog is shown before its window content is set. Views exist only after
		// setContentView and initView, so calling initAction or initData first would dereference
		// null fields.
		dialog.show();
		Window window = dialog.getWindow();
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setContentView(R.layout.activity_member_information);
		initView(window);
		initAction();
		initData();
	}

	private void initView(Window window) {
		// 获取控件
		asHeadPic = (AsyncImageView) window
				.findViewById(R.id.civ_infor_member_icon);
		tvName = (TextView) window.findViewById(R.id.tv_infor_member_name);
		ivModify = (ImageView) window.findViewById(R.id.iv_infor_modify);
		tvGroup = (TextView) window.findViewById(R.id.tv_infor_member_group);
		btSend = (Button) window.findViewById(R.id.bt_infor_send_message);
		lvMeta = (ListView) window.findViewById(R.id.lv_infor_meta);
	}

	private void initData() {
		showPersonLogo();
		// The modify icon shows only for a non-null headMember whose state is non-zero; a state of
		// 0 and a null headMember both hide it.
		if (headMember != null) {
			if (headMember.getState() == 0) {
				ivModify.setVisibility(View.GONE);
			} else {
				ivModify.setVisibility(View.VISIBLE);
			}
		} else {
			Log.d("headMember", "空");
			ivModify.setVisibility(View.GONE);
		}
		tvName.setText(member.getUserName());
		lvMeta.setAdapter(mAdapter);
	}

	private void initAction() {
		ivModify.setOnClickListener(this);
		btSend.setOnClickListener(this);
	}

	private void showPersonLogo() {
		// A null or empty icon key falls back to a fixed default key. Both branches turn the key
		// into a full URI through QiNiuConfig and use head_default as the placeholder.
		if (member.getIcon() != null && !member.getIcon().equals("")) {
			UniversalImageLoadTool.disPlay(
					QiNiuConfig.getImageUri(member.getIcon()),
					new RotateImageViewAware(asHeadPic, QiNiuConfig
							.getImageUri(member.getIcon())),
					R.drawable.head_default);
		} else {
			UniversalImageLoadTool.disPlay(
					QiNiuConfig.getImageUri("MORENU1"),
					new RotateImageViewAware(asHeadPic, QiNiuConfig
							.getImageUri("MORENU1")), R.drawable.head_default);
		}

	}

	/**
	 * 通过网络查找个人信息
	 */
	public void getPersonData(VMember member) {
		// When offline, nothing is requested and only a short toast appears; no retry happens
		// unless getPersonData is called again.
		if (CommonUtil.isNetworkAvailable(context)) {
			infoEngine.queryPersonData(String.valueOf(member.getUserId()));
		} else {
			Toast.makeText(context, "网络不可用", Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The modify icon breaks out of the switch to the editor launch below, and so does the
		// send button for a member whose reState is 0. Every other path returns.
		case R.id.iv_infor_modify:
			break;
		case R.id.bt_infor_send_message:
			// 未注册状态的成员转到编辑页面
			if (member.getReState() == 0) {
				break;
			}
			// A chat starts only when the member is not the current user, whose stored id is
			// parsed as an int; a non-numeric value throws NumberFormatException here. The dialog
			// is dismissed only in this branch, so tapping send on one's own entry leaves it open.
			if (member.getUserId() != Integer.parseInt(VBaseApplication.getUserId_2())) {
				if (RongIM.getInstance() != null)
					RongIM.getInstance().startPrivateChat(context,
							String.valueOf(member.getUserId()),
							member.getUserName());
				if (dialog != null) {
					dialog.dismiss();
				}
			}
			return;
		default:
			return;
		}
		// The editor receives the serialized member and the mode string "memberInfo".
		Intent intent = new Intent();
		intent.setClass(context, EditorMemberActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("member", member);
		bundle.putString("mode", "memberInfo");
		intent.putExtras(bundle);
		context.startActivity(intent);
		if (dialog != null) {
			dialog.dismiss();
		}
	}

}
