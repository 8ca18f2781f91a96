/*
 * Settings screen that shows the app version, clears Glide caches, and checks for, downloads and
 * installs an update. Tapping the version row sends the version code to settingEngine, and the
 * answer reaches onEventMainThread over the EventBus. Accepting the dialog queues a NoHttp
 * download whose listener switches between idle and progress views and keeps notification 1 in
 * step. installApk checks the file's signature before handing it to the system installer. Whether
 * ll_update_version is clickable guards against a second check or download.
 */
package com.galvivel.galvivel.view.module_user;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.NotificationCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galvivel.galvivel.R;
import com.galvivel.galvivel.c.a_2;
import com.galvivel.galvivel.presenter.b.a.b;
import com.galvivel.galvivel.presenter.b.i;
import com.galvivel.galvivel.view.base.VBaseActivity;
import com.galvivel.galvivel.view.base.VBaseApplication;
import com.yolanda.nohttp.Headers;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.download.DownloadListener;
import com.yolanda.nohttp.download.DownloadQueue;
import com.yolanda.nohttp.download.DownloadRequest;

import io.rong.eventbus.EventBus;

import java.io.File;
import java.math.BigDecimal;
import java.util.Arrays;

public class SettingActivity extends VBaseActivity {
	View rootView;
	private LinearLayout ll_clear_cache,ll_progress_size;
	LinearLayout ll_update_version;
	private TextView tv_sidebar_update_version,tv_sidebar_setting_cache,tv_setting_update_size,
			tv_sidebar_download_text;
	private Toolbar toolbar;
	private Button btn_setting_cancel;
	private ProgressBar progress_setting_update;

	private ImageView iv_setting_down;
	/**
	 * Set by downloadApk; the cancel button is visible only between startUpdate and cancelUpdate,
	 * both of which come after this assignment, so it is never clicked while this is null.
	 */
	DownloadRequest downloadRequest;
	private DownloadListener downloadListener;
	private DownloadQueue downLoadQueue;
	/**
	 * Total size from onStart, formatted by bytes2kb and shown after the slash in the progress
	 * text.
	 */
	String totalLeng;
	/**
	 * The download request and installApk both build the file from this name, so they refer to the
	 * same file.
	 */
	String appNameStr = "Galvivel.apk";

	i settingEngine;
	/**
	 * contentView and mBuilder are built in createNotification and reused by setProgressNum for
	 * every progress update.
	 */
	private RemoteViews contentView;
	private NotificationCompat.Builder mBuilder;
	private EventBus eventBus;//EventBus消息总线
	NotificationManager mNotificationManager;


	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		eventBus = EventBus.getDefault();
		// Must be undone in onDestroy; while this activity is registered, b events reach
		// onEventMainThread.
		eventBus.register(this);
		settingEngine = new i(this,eventBus);
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE); // a download that fails before it starts cancels no notification

		this.rootView = LayoutInflater.from(this).inflate(R.layout.activity_setting,null);
		this.setContentView(rootView);

        /* Tool Bar */
		toolbar = (Toolbar) findViewById(R.id.tb_custom_title);
		toolbar.setNavigationIcon(R.drawable.back_arrow);
		toolbar.setTitle(R.string.setting);
		setSupportActionBar(toolbar);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});


		tv_sidebar_setting_cache = (TextView) findViewById(R.id.tv_sidebar_setting_cache);
		ll_update_version = (LinearLayout) findViewById(R.id.ll_update_version);
		ll_clear_cache = (LinearLayout) findViewById(R.id.ll_clear_cache);
		ll_progress_size = (LinearLayout) findViewById(R.id.ll_progress_size);
		tv_sidebar_download_text = (TextView) findViewById(R.id.tv_sidebar_download_text);
		tv_setting_update_size = (TextView) findViewById(R.id.tv_setting_update_size);
		tv_sidebar_update_version = (TextView) findViewById(R.id.tv_sidebar_update_version);
		btn_setting_cancel = (Button) findViewById(R.id.btn_setting_cancel);
		progress_setting_update = (ProgressBar) findViewById(R.id.progress_setting_update);
		iv_setting_down = (ImageView) findViewById(R.id.iv_setting_down);

		tv_sidebar_download_text.setText("检测更新");

		tv_sidebar_update_version.setText(getVersionName(this));
		// Starts in the idle state: progress views hidden, version text shown and the row
		// clickable.
		cancelUpdate();
		ll_clear_cache.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The disk cache is cleared on a background thread and the memory cache on this one,
				// as Glide asks. The snackbar appears at once, before the clearing has finished.
				new Thread(){
					@Override
					public void run() {
						super.run();
						Glide.get(SettingActivity.this).clearDiskCache();
					}
				}.start();
				Glide.get(SettingActivity.this).clearMemory();
				Snackbar.make(rootView,"清除成功",Snackbar.LENGTH_SHORT).show();
			}
		});

		ll_update_version.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                   // Disabling the row first blocks repeated checks; it is re-enabled when no
                   // update is found, when the dialog is cancelled, or by cancelUpdate.
                   if(a_2.a(SettingActivity.this)){
					   ll_update_version.setClickable(false);
					   settingEngine.a(String.valueOf(getVersionCode(SettingActivity.this)));
				   }else{
					   Snackbar.make(rootView, "网络不可用", Snackbar.LENGTH_SHORT).show();
				   }
			}
		});
		downLoadQueue = NoHttp.newDownloadQueue();

		btn_setting_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancelling the request, restoring the idle views and removing notification 1 all
				// happen here, because the listener's onCancel does nothing.
				downloadRequest.cancel();
				cancelUpdate();
				mNotificationManager.cancel(1);

			}
		});

	}



	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the register call in onCreate, so the bus holds no reference to a destroyed
		// activity.
		eventBus.unregister(this);
		// Ends the queue's threads; a download the user started goes on to its end, with its
		// notification and the install.
		downLoadQueue.stop();
	}

	/**
	 * The method name makes EventBus deliver b events on the main thread. When a() is true, d, e,
	 * c and f fill desc, ver, url and path, in that order.
	 */
	public void onEventMainThread(b event) {
		if(event.a()) {
			showDialog(event.d(), event.e(), event.c(), event.f());
		}else{
			ll_update_version.setClickable(true);
			Snackbar.make(rootView, "无更新版本", Snackbar.LENGTH_SHORT).show();
		}
	}


	public void showDialog(String desc, String ver, final String url, String path) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("更新版本");
		builder.setMessage("版本号：" + ver + "\n" + "更新内容：" + desc);
		builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				downloadApk(url, VBaseApplication.getInstance().getApkdir() + appNameStr);
			}
		});

		// Back or an outside tap lands here; the positive button dismisses the dialog without
		// calling this, and the download then controls the row.
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				ll_update_version.setClickable(true);
			}
		});
		builder.create();
		builder.show();
	}



	final void downloadApk(String url, String name) {
		downloadListener = new DownloadListener() {
			@Override
			public void onCancel(int what) {
			}
			@Override
			public void onDownloadError(int what, Exception e) {
				Log.e("TAG", e.toString());
				cancelUpdate();
				mNotificationManager.cancel(1);
				Snackbar.make(rootView,"下载失败",Snackbar.LENGTH_SHORT).show();
			}
			@Override
			public void onFinish(int what, String filePath) {
				ll_update_version.setClickable(true);
				mNotificationManager.cancel(1);
				cancelUpdate();
				installApk();
			}

			@Override
			public void onProgress(int what, int progress, long fileCount) {
				Log.e("TAG", "-->" + progress);
				setProgressNum(progress, fileCount);
			}

			@Override
			public void onStart(int what, boolean isResume, long rangeSize, Headers responseHeaders, long allCount) {
				totalLeng = bytes2kb(allCount);
				startUpdate();

			}
		};
		// The two true flags ask NoHttp for a resumable range download and to delete an existing
		// file of the same name first.
		downloadRequest = NoHttp.createDownloadRequest(url, VBaseApplication.getInstance().getApkdir(), appNameStr, true, true);
		downLoadQueue.add(0, downloadRequest, downloadListener); // 添加下载任务。

	}

	final void installApk() {
		File apkFile = new File(VBaseApplication.getInstance().getApkdir(), appNameStr);
		// A file that fails the signature check is deleted, so it is neither installed nor found
		// again by a later call.
		if (apkFile.exists() && !hasSameSignature(apkFile)) {
			apkFile.delete();
			Snackbar.make(rootView,"下载失败",Snackbar.LENGTH_SHORT).show();
			return;
		}
		if (apkFile.exists()) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(
					Uri.fromFile(new File(VBaseApplication.getInstance().getApkdir(), appNameStr)),
					"application/vnd.android.package-archive");
			startActivity(intent);
		}
	}

	/**
	 * True only when the archive parses, carries signatures and has this app's package name, and
	 * those signatures equal the installed ones element by element, in order.
	 */
	private boolean hasSameSignature(File apkFile) {
		PackageManager pm = getPackageManager();
		PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
				|| !getPackageName().equals(archiveInfo.packageName)) {
			return false;
		}
		try {
			PackageInfo installedInfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			return Arrays.equals(installedInfo.signatures, archiveInfo.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}


	/**
	 * 通知式下载显示下载进度
	 */
	final void setProgressNum(int pro,long size) {
		// Example: pro 40 and size 2097152 give 40% in the notification, a bar at 40 of 100, and
		// "2.0MB / " plus totalLeng on screen.
		contentView.setTextViewText(R.id.notificationPercent, pro + "%");
		contentView.setProgressBar(R.id.notificationProgress, 100, pro, false);
		// 指定个性化视图
		mBuilder.setContent(contentView);

		mNotificationManager.notify(1, mBuilder.build());
		progress_setting_update.setMax(100);
		progress_setting_update.setProgress(pro);
		tv_setting_update_size.setText(bytes2kb(size) + " / " + totalLeng);
	}




	public static String getVersionName(Context context) {
		return getPackageInfo(context).versionName;
	}

	/**
	 * Resolves this app's label resource id to a string; on NameNotFoundException it returns null.
	 */
	public static String getAppName(Context context) {
		PackageManager pm = context.getPackageManager();
		PackageInfo pi = null;
		String appName = null;
		try {
			pi = pm.getPackageInfo(context.getPackageName(), 0);
			int labelRes = pi.applicationInfo.labelRes;
			appName = context.getResources().getString(labelRes);
			return appName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return appName;
	}

	private static PackageInfo getPackageInfo(Context context) {
		PackageInfo pi = null;

		try {
			PackageManager pm = context.getPackageManager();
			// GET_CONFIGURATIONS only adds configuration data; versionName and versionCode are
			// filled in with any flags.
			pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);

			return pi;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return pi;
	}


	/**
	 * 获取版本号
	 *
	 * @param context
	 * @return 当前应用的版本号
	 */
	public static int getVersionCode(Context context) {
		return getPackageInfo(context).versionCode;
	}

	public void cancelUpdate() {
		// Reverses startUpdate but leaves the notification alone; callers cancel id 1 themselves.
		ll_progress_size.setVisibility(View.GONE);
		btn_setting_cancel.setVisibility(View.GONE);
		iv_setting_down.setVisibility(View.GONE);
		tv_sidebar_download_text.setVisibility(View.VISIBLE);
		tv_sidebar_update_version.setVisibility(View.VISIBLE);
		ll_update_version.setClickable(true);
	}
	/**
	 * Example: 1572864 bytes gives "1.5MB"; exactly 1048576 gives 1.0, which is not above 1, so
	 * "1024.0KB"; 1000 bytes rounds up to "0.98KB".
	 */
	public static String bytes2kb(long bytes) {
		BigDecimal filesize = new BigDecimal(bytes);
		BigDecimal megabyte = new BigDecimal(1024 * 1024);
		float returnValue = filesize.divide(megabyte, 2, BigDecimal.ROUND_UP)
				.floatValue();
		if (returnValue > 1)
			return (returnValue + "MB");
		BigDecimal kilobyte = new BigDecimal(1024);
		returnValue = filesize.divide(kilobyte, 2, BigDecimal.ROUND_UP)
				.floatValue();
		return (returnValue + "KB");
	}

	@SuppressWarnings("deprecation")
	public void startUpdate() {
		ll_progress_size.setVisibility(View.VISIBLE);
		btn_setting_cancel.setVisibility(View.VISIBLE);
		iv_setting_down.setVisibility(View.VISIBLE);
		tv_sidebar_download_text.setVisibility(View.GONE);
		tv_sidebar_update_version.setVisibility(View.GONE);
		// Keeps the row disabled for the whole download, even if the version check had already
		// disabled it.
		ll_update_version.setClickable(false);
		createNotification();
	}


	/**
	 * 创建通知
	 */
	public void createNotification() {
		/**
		 * 在这里我使用自定义的视图来显示Notification
		 */
		contentView = new RemoteViews(getPackageName(), R.layout.notification_item);
		contentView.setTextViewText(R.id.notificationTitle, getResources().getString(R.string.app_name));
		contentView.setTextViewText(R.id.notificationPercent, "0%");
		contentView.setProgressBar(R.id.notificationProgress, 100, 0, false);
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		mBuilder = new NotificationCompat.Builder(this);
		// 设置通知的基本信息：icon、标题、内容
		mBuilder.setAutoCancel(true)
				.setContent(contentView)
				.setTicker(getResources().getString(R.string.app_name))
				.setWhen(System.currentTimeMillis())
				.setPriority(NotificationCompat.PRIORITY_DEFAULT)
				.setAutoCancel(true)
				.setSmallIcon(R.mipmap.icon_galvivel);

		// Id 1 is shared with setProgressNum and every cancel call, so they all act on this one
		// notification.
		mNotificationManager.notify(1, mBuilder.build());
	}

}
