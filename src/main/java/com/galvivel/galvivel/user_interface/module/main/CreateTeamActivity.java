/*
 * Runs a three-step wizard for creating a team. Step 0 takes the name and step 1 the introduction,
 * and submitting step 1 asks CreateTeamEngine to create the team. On success, step 2 lets the user
 * pick and upload an icon or skip it. The int step, mirrored in the "n/3" menu label, decides what
 * commit and back do, while isCreateSuccess and teamId record a created team. Engine results
 * return as EventBus events: phone lookup, creation, token query, upload progress and upload
 * outcome. Both ways of finishing go through createSuccess, which opens MainActivity and closes
 * this page.
 */
package com.galvivel.galvivel.user_interface.module.main;

import android.animation.Animator;
import android.animation.IntEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.galvivel.galvivel.R;
import com.galvivel.galvivel.engine.main.CreateTeamEngine;
import com.galvivel.galvivel.engine.main.events.CreateTeamEvent;
import com.galvivel.galvivel.user_interface.VBaseApplication;
import com.galvivel.galvivel.user_interface.base.SlideBaseActivity;
import com.galvivel.galvivel.user_interface.module.common.local_pic.SelectPictureActivity;
import com.galvivel.galvivel.user_interface.module.main.adapter.MyAnimatorListener;
import com.galvivel.galvivel.user_interface.widgets.LineEditText;
import com.galvivel.galvivel.user_interface.widgets.RotateImageViewAware;
import com.galvivel.galvivel.user_interface.widgets.RoundProgressBarWidthNumber;
import com.galvivel.galvivel.util.CheckUtil;
import com.galvivel.galvivel.util.imageloader.UniversalImageLoadTool;

import de.greenrobot.event.EventBus;

import io.rong.imkit.widget.AsyncImageView;

/**
 * 创建团队页面
 */
@SuppressLint("NewApi")
public class CreateTeamActivity extends SlideBaseActivity implements
		View.OnClickListener {

	private ImageView ivBack;
	private TextView tvPageName, tvLogoText, tvCommit, tvNext, tvMenu;
	private AsyncImageView ivLogo;
	private LinearLayout llLogo;
	private LineEditText etCreatingName, etCreatingIntroduct;
	private ProgressBar progress;
	private String teamIntroduct, userId, phone, teamNameStr, token, iconname;
	/**
	 * Request code for SelectPictureActivity, matched again in onActivityResult.
	 */
	public static final int SELECT_PIC_REQUEXT_CODE = 1;

	/**
	 * Current wizard step, from 0 to 2. It indexes stepStr, so any other value would throw when
	 * the label is updated.
	 */
	private int step = 0;
	/**
	 * Set from the create event; once true, back always leads to the main page.
	 */
	private boolean isCreateSuccess;
	private String[] stepStr = { "1/3", "2/3", "3/3" };

	private EventBus eventBus;
	private CreateTeamEngine engine;
	/**
	 * Icon URI returned by SelectPictureActivity. It stays null until a picture is chosen, and
	 * while null the upload at step 2 cannot start.
	 */
	private Uri imageUri;
	private Resources resources;
	/**
	 * Id of the created team, taken from a successful create event and required before the upload
	 * starts.
	 */
	private String teamId;
	private String inviteCode = ""; // 暂时设置邀请码为空
	private RoundProgressBarWidthNumber upProgress;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		VBaseApplication.getInstance().addActivity(this);
		setContentView(R.layout.addteam_creating_team);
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
		progress = (ProgressBar) findViewById(R.id.tv_page_progress);
		ivBack = (ImageView) findViewById(R.id.iv_back_icon);
		tvPageName = (TextView) findViewById(R.id.tv_page_name);
		tvMenu = (TextView) findViewById(R.id.tv_page_menu);
		tvLogoText = (TextView) findViewById(R.id.iv_creating_logo_text);
		ivLogo = (AsyncImageView) findViewById(R.id.iv_creating_logo);
		upProgress = (RoundProgressBarWidthNumber) findViewById(R.id.pb_create_upload_icon);
		tvNext = (TextView) findViewById(R.id.tv_addteam_creating_next);
		llLogo = (LinearLayout) findViewById(R.id.ll_creating_logo);
		tvCommit = (TextView) findViewById(R.id.tv_addteam_creating_commit);
		etCreatingName = (LineEditText) findViewById(R.id.et_addteam_creating_team_name);
		etCreatingIntroduct = (LineEditText) findViewById(R.id.et_addteam_creating_team_introduct);
		tvMenu.setVisibility(View.VISIBLE);
		tvMenu.setText(stepStr[step]);
		ivLogo.setImageResource(R.drawable.iv_add_team);
		ivLogo.setOnClickListener(this);
		tvNext.setOnClickListener(this);
		ivBack.setOnClickListener(this);
		tvCommit.setOnClickListener(this);
		tvPageName.setText("创建团队");
		resources = getResources();

		eventBus = EventBus.getDefault();
		eventBus.register(this);
		engine = new CreateTeamEngine(this, eventBus);
		// The phone lookup starts here and fills phone asynchronously. Until that event arrives,
		// phone is null, and createTeam passes whatever it holds.
		engine.queryPhone(Integer.parseInt(VBaseApplication.getUserId_2()));
	}

	public void onEventBackgroundThread(CreateTeamEvent.CreateTeamQueryPhoneEvent event) {
		// Delivered on a background thread; it only stores the value.
		phone = event.getPhone();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		engine.closeEngine();
	}

	/**
	 * 获取相机图片返回值
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only requestCode 1 with result code 1 is handled. The picture's URI is read from the
		// "resultUri" extra and previewed in ivLogo, with head_default as the placeholder.
		if (data != null) {
			switch (requestCode) {
			case SELECT_PIC_REQUEXT_CODE:
				switch (resultCode) {
				case 1: {
					imageUri = Uri
							.parse(data.getExtras().getString("resultUri"));
					final String imgStr = imageUri.toString();
					UniversalImageLoadTool.disPlay(imgStr,
							new RotateImageViewAware(ivLogo, imgStr),
							R.drawable.head_default);
				}
				default:
					break;
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Tapping the logo opens the picker; tvNext skips the icon and finishes as a completed
		// creation.
		if (v == ivLogo) {
			Intent intent = new Intent();
			intent.setClass(this, SelectPictureActivity.class);
			startActivityForResult(intent, SELECT_PIC_REQUEXT_CODE);
		} else if (v == tvNext) {
			createSuccess();
		} else if (v == ivBack) {
			backPress();
		} else if (v == tvCommit) {
			switch (step) {
			case 0:
				teamNameStr = etCreatingName.getText().toString().trim();
				// 提交名称，换成简介
				if (teamNameStr != null && !teamNameStr.equals("")) {
					etCreatingName.setVisibility(View.GONE);
					etCreatingIntroduct.setVisibility(View.VISIBLE);
					etCreatingIntroduct.requestFocus();
					tvCommit.setText("完成创建");
					step = 1;
					tvMenu.setText(stepStr[step]);
				} else {
					this.showToast("输入框不能为空");
				}
				break;
			case 1:
				// 提交简介内容，输入框消失，添加头像展示
				teamIntroduct = etCreatingIntroduct.getText().toString().trim();
				if (teamIntroduct != null && !teamIntroduct.equals("")) {
					etCreatingIntroduct.setVisibility(View.GONE);
					// The introduction input is hidden at this point and appears again only if
					// creation fails.
					createTeam(teamNameStr, teamIntroduct,
							VBaseApplication.getUserId_2());
				} else {
					this.showToast("输入框不能为空");
				}
				break;
			case 2:
				// 上传头像
				if (imageUri != null && !imageUri.equals("")) {
					// The upload needs both a picked image and the teamId from the create event;
					// without teamId nothing happens and no toast is shown.
					if (teamId != null && !teamId.equals("")) {
						showProgressBar();
						// The ring stays visible and the logo stays disabled until toastFailMsg or
						// createSuccess hides them.
						engine.queryQiNiuToken(VBaseApplication.getUserId_2(),
								teamId, imageUri);
					}
				} else {
					this.showToast("图片未选择");
				}
			default:
				break;
			}
		}
	}

	/**
	 * 创建成功后切换到添加头像步骤
	 */
	public void addTeamIcon() {
		// Reached only after a successful create event. It hides the name input, shows the logo
		// area and the skip button, and re-enables commit.
		step = 2;
		tvCommit.setEnabled(true);
		tvCommit.setText("添加头像");
		tvMenu.setText(stepStr[step]);
		etCreatingName.setVisibility(View.GONE);
		llLogo.setVisibility(View.VISIBLE);
		tvNext.setVisibility(View.VISIBLE);
	}

	/**
	 * 订阅EventBus事件
	 * 
	 * @param event
	 */
	public void onEventMainThread(CreateTeamEvent.CreateTeamAddTeam event) {
		showToast(event.getToastStr());
		isCreateSuccess = event.isSuccess();
		// On failure the wizard stays at step 1: commit is re-enabled and the introduction input,
		// hidden on submit, reappears with its text.
		if (isCreateSuccess) {
			teamId = event.getTeamId();
			addTeamIcon();
		} else {
			tvCommit.setEnabled(true);
			etCreatingIntroduct.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 订阅EventBus事件
	 * 
	 * @param event
	 */
	public void onEventBackgroundThread(CreateTeamEvent.CreateTeamProgressEvent event) {
		// Progress is truncated to an int, and the ring advances one unit at a time from its
		// current value, so it never moves backwards. For example, with the ring at 30 an event of
		// 45.7 sets 31 through 45, while an event of 20 changes nothing.
		int aheadProgress = new Double(event.getProgress()).intValue();
		int roundProgress = upProgress.getProgress();
		for (int i = roundProgress; i < aheadProgress; i++) {
			roundProgress++;
			upProgress.setProgress(roundProgress);
		}
	}

	/**
	 * 订阅EventBus事件
	 * 
	 * @param event
	 */
	public void onEventMainThread(CreateTeamEvent.CreateTeamQueryQiNiuTokenEvent event) {
		// A failed token query and a failed upload below end the same way: the ring resets to 0
		// and hides, and the logo becomes tappable again.
		if (!event.isSuccess()) {
			toastFailMsg();
		}
	}

	/**
	 * 订阅EventBus事件
	 * 
	 * @param event
	 */
	public void onEventMainThread(CreateTeamEvent.CreateTeamUploadPicEvent event) {
		if (!event.isSuccess()) {
			toastFailMsg();
		}
	}

	/**
	 * 订阅EventBus事件
	 * 
	 * @param event
	 */
	public void onEventMainThread(CreateTeamEvent.CreateTeamUploadNameEvent event) {
		// Only a successful event of this type finishes the wizard from step 2.
		if (event.isSuccess()) {
			// 添加成功，跳转至主界面
			createSuccess();
		} else {
			toastFailMsg();
		}
	}

	/**
	 * 点击创建团队响应事件
	 * 
	 * @param teamName
	 *            团队名称
	 * @param intro
	 *            团队简介
	 * @param owner
	 *            创建人Id
	 */
	public void createTeam(String teamName, String intro, String owner) {
		if (CheckUtil.isNetworkAvailable(this)) {
			// Disabled until the create event arrives, which re-enables it.
			tvCommit.setEnabled(false);
			// The name saved at step 0 and the phone from the lookup event go with this request.
			engine.createTeam(teamName, intro, phone, inviteCode, owner);
		} else {
			this.showToast("网络异常");
		}

	}

	/**
	 * 上传失败Toast 信息
	 */
	public void toastFailMsg() {
		// hideProgressBar resets the ring to 0, so a retry counts up from the start.
		hideProgressBar();
		this.showToast("上传头像失败");
	}

	/**
	 * 显示上传进度条
	 */
	public void showProgressBar() {
		upProgress.setVisibility(View.VISIBLE);
		ivLogo.setEnabled(false);
	}

	/**
	 * 隐藏进度条
	 */
	public void hideProgressBar() {
		upProgress.setProgress(0);// 重置进度条
		upProgress.setVisibility(View.GONE);
		ivLogo.setEnabled(true);
	}

	/**
	 * 完成创建 跳转到主页
	 */
	public void createSuccess() {
		// MainActivity receives createTeamSuccess set to true. This page finishes right after
		// launching it, whether the call came from skip, from back after creation, or from a
		// successful upload.
		hideProgressBar();
		Intent intent = new Intent();
		intent.setClass(this, MainActivity.class);
		Bundle bundle = new Bundle();
		bundle.putBoolean("createTeamSuccess", true);
		intent.putExtras(bundle);
		startActivityForResult(intent, 3);
		finish();
	}

	/**
	 * 淡入淡出动画
	 * 
	 * @param target
	 *            控件
	 * @param start
	 *            起始透明度
	 * @param end
	 *            结束透明度
	 * @param duration
	 *            动画时间
	 */
	public ValueAnimator fadeAnimate(final View target, final int start,
			final int end, int duration) {
		// The animator runs from 1 to 100, and each frame maps value/100 onto start..end with
		// IntEvaluator. For example, start 0 and end 100 at value 25 give 25, which is passed to
		// setAlpha. The first value is 1, so the fraction begins at 0.01, not 0.
		ValueAnimator valueAnimator = ValueAnimator.ofInt(1, 100);
		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			private IntEvaluator mEvaluator = new IntEvaluator();

			@Override
			public void onAnimationUpdate(ValueAnimator animator) {
				int currentValue = (Integer) animator.getAnimatedValue();
				float fraction = currentValue / 100f;
				target.setAlpha(mEvaluator.evaluate(fraction, start, end));
				target.requestLayout();
			}
		});
		valueAnimator.addListener(new MyAnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				super.onAnimationStart(animation);
				// An end of 100 makes the view visible when the fade starts, and an end of 0 sets
				// it GONE when the fade ends; any other end value leaves visibility alone.
				if (end == 100) {
					target.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				if (end == 0) {
					target.setVisibility(View.GONE);
				}
			}
		});
		valueAnimator.setDuration(duration).start();
		return valueAnimator;
	}

	/**
	 * 平移上移动画
	 * 
	 * @param target
	 *            控件
	 * @param start
	 *            起始Y值
	 * @param end
	 *            结束Y值
	 * @param duration
	 *            动画时间
	 */
	public ValueAnimator translationAnimate(final View target, final int start,
			final int end, int duration) {
		// Same mapping from 1 to 100, written to setY. For example, start 200 and end 0 at value
		// 50 give 100. Both methods start the animator at once and return it to the caller.
		ValueAnimator valueAnimator = ValueAnimator.ofInt(1, 100);
		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			private IntEvaluator mEvaluator = new IntEvaluator();

			@Override
			public void onAnimationUpdate(ValueAnimator animator) {
				int currentValue = (Integer) animator.getAnimatedValue();
				float fraction = currentValue / 100f;
				target.setY(mEvaluator.evaluate(fraction, start, end));
				target.requestLayout();
			}
		});
		valueAnimator.setDuration(duration).start();
		return valueAnimator;
	}

	@Override
	public void onBackPressed() {
		// backPress finishes the activity itself where it leaves; at the other steps it steps back.
		backPress();
	}

	private void backPress() {
		// After a team is created, back always finishes through createSuccess. Otherwise step 1
		// returns to the name input with its text kept, and step 0 closes the page.
		if (isCreateSuccess) {
			createSuccess();
		} else if (step == 0) {
			finish();
		} else if (step == 1) {
			tvCommit.setText("下一步");
			etCreatingIntroduct.setVisibility(View.GONE);
			etCreatingName.setVisibility(View.VISIBLE);
			step = 0;
			tvMenu.setText(stepStr[step]);
		} else if (step == 2) {
			llLogo.setVisibility(View.GONE);
			tvNext.setVisibility(View.GONE);
			etCreatingIntroduct.setVisibility(View.VISIBLE);
			etCreatingName.setVisibility(View.GONE);
			step = 1;
			tvMenu.setText(stepStr[step]);
		}
	}
}
