/*
 * Shows an update dialog in which the user downloads, pauses, resumes or retries an update package
 * and then installs it. The static startActivity packs the download info, auto-install seconds,
 * version text and update type into Intent extras, and onCreate reads them back. buttonType
 * records what the left button currently means; click handlers and the download callback's
 * updateView change it, and leftButtonOnClicked dispatches on it. After a successful download with
 * a nonzero auto-install time, an InstallCountDown runs the same install path as a click. Cancel,
 * by button or back key, stops the timer, removes the task and notifies the static listener.
 */
package com.iflytek.voicegameagent.update.widgets;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.iflytek.app.GlobalContext;
import com.iflytek.voicegameagent.R;
import com.iflytek.voicegameagent.update.CallBack.DownloadCallBack;
import com.iflytek.voicegameagent.update.DownloadManager.BasisDownloadInfo;
import com.iflytek.voicegameagent.update.DownloadManager.DownloadManager;
import com.iflytek.voicegameagent.update.model.UpdateType;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DownloadActivity extends Activity {
	/**
	 * Called after the dialog has been cancelled, with the view that caused it. For the back key
	 * this is cancelButton, which is null if the layout has no such view.
	 */
	public static interface OnConfirmCancelListener {
		public void onCancelClick(View view);
	}

	/**
	 * Extra keys shared by startActivity and onCreate; if one side changes without the other,
	 * onCreate silently falls back to its defaults.
	 */
	public static String BASIS_DOWNLOADINFO_KEY = "BasisDownloadInfo";
	public static String AUTO_INSTALL_SECOND = "InstallSecond";
	public static String UPDATE_TYPE = "UpdateType";
	public static String VERSION_NO = "VersionNo";
	public static String VERSION_TIP = "VersionTip";

	/**
	 * Held statically, so one listener serves every dialog instance and stays set after a dialog
	 * closes.
	 */
	private static OnConfirmCancelListener cancelListener = null;

	/**
	 * Starts the dialog from the application context. An installSecond of 0 turns auto-install
	 * off, and updateType is compared with UpdateType.ForceUpdate's value.
	 */
	public static void startActivity(BasisDownloadInfo vi, int installSecond,
			String versionNo, String versionTip, int updateType) {
		Intent intent = new Intent();
		Bundle mBundle = new Bundle();
		mBundle.putSerializable(BASIS_DOWNLOADINFO_KEY, vi);
		mBundle.putInt(AUTO_INSTALL_SECOND, installSecond);
		mBundle.putString(VERSION_NO, versionNo);
		mBundle.putString(VERSION_TIP, versionTip);
		mBundle.putInt(UPDATE_TYPE, updateType);
		intent.putExtras(mBundle);
		// 从非Activity的Context启动，需要新任务标志
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClass(GlobalContext.globalContext(), DownloadActivity.class);
		GlobalContext.globalContext().startActivity(intent);
	}

	public static void setOnConfirmCancelListener(OnConfirmCancelListener lis) {
		cancelListener = lis;
	}

	// 显示的button
	private enum ButtonType {
		DownloadButton, // 开始下载
		PauseDownloadButton, // 暂停下载
		ContinueDownloadButton, // 继续下载
		TryAgainButton, // 重试
		InstallButton
		// 安装
	}
	private String versionNo;
	private String versionTip;
	private int updateType;
	/**
	 * Starts as DownloadButton, so the first left click begins the download.
	 */
	private ButtonType buttonType = ButtonType.DownloadButton; // 显示的按钮

	private Button leftButton = null;
	private Button cancelButton = null;
	private TextView titleTextView = null;
	private TextView messageTextView = null;
	private ProgressBar progressBar = null;
	private BasisDownloadInfo downloadInfo = null; // 主要用于下载信息
	private int autoInstallSecond = 0; // 下载完后，开始自动安装的倒计时秒数
	private DownloadCallBack downloadCallBack = null; // 下载回调设置
	/**
	 * Stays null unless a download succeeds with auto-install on; cancel and install check it
	 * before cancelling.
	 */
	private InstallCountDown countDown = null; // 自动安装倒计时

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This is null if the extra is missing. The download, pause, resume and retry handlers
		// then do nothing.
		downloadInfo = (BasisDownloadInfo) getIntent().getSerializableExtra(
				BASIS_DOWNLOADINFO_KEY);
		autoInstallSecond = getIntent().getIntExtra(AUTO_INSTALL_SECOND, 0);
		// 版本号
		versionNo = getIntent().getStringExtra(VERSION_NO);
		// 升级框显示的信息，比如更新信息
		versionTip = getIntent().getStringExtra(VERSION_TIP);
		// 升级类型，默认强制升级
		updateType = getIntent().getIntExtra(UPDATE_TYPE,
				UpdateType.ForceUpdate.getValue());
		// The layout must be set before initView looks up views. The callback is built first, so
		// it exists before any button can start a download.
		setContentView(R.layout.activity_download_layout);
		createDownloadCallBack();
		initView();
		// A touch outside does not close the dialog, so leaving always goes through the cancel
		// handling.
		setFinishOnTouchOutside(false);
	}

	/**
	 * Each view is null-checked, so a layout without one control leaves that control unset. The
	 * title is the version number followed by a localized suffix: for example, "2.1" plus that
	 * string.
	 */
	private void initView() {
		titleTextView = (TextView) findViewById(R.id.id_dialog_title);
		if (titleTextView != null)
			titleTextView.setText(String.format(
					"%s%s",
					versionNo,
					getResourceString(R.string.UpdateVersion_version_update)));
		messageTextView = (TextView) findViewById(R.id.id_dialog_message);
		if (messageTextView != null)
			messageTextView.setText(versionTip);
		progressBar = (ProgressBar) findViewById(R.id.id_dialog_progress);
		if (progressBar != null)
			progressBar.setVisibility(View.INVISIBLE);
		leftButton = (Button) findViewById(R.id.id_dialog_confirm);
		if (leftButton != null) {
			leftButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					leftButtonOnClicked();
				}
			});
		}
		cancelButton = (Button) findViewById(R.id.id_dialog_cancel);
		if (cancelButton != null) {
			cancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dealCancelButtonClicked(v);
				}
			});
		}
	}

	private void createDownloadCallBack() {
		// Each update reads the state of the shared downloadInfo and drives the progress bar, the
		// message and the left button.
		downloadCallBack = new DownloadCallBack(downloadInfo) {
			@Override
			public void updateView() {
				// 根据下载状态更新界面
				HttpHandler.State state = downloadInfo.getState();
				switch (state) {
				case LOADING: { // 加载中
					// The percentage is finished*100/total, truncated. For example, 3,456 of
					// 10,000 bytes gives 34 and shows the downloading text followed by "34%".
					int percent = (int) (downloadInfo.getFinished() * 100 / downloadInfo
							.getTotal());
					progressBar.setProgress(percent);
					messageTextView
							.setText(String
									.format("%s%d%%",
											getResourceString(R.string.UpdateVersion_downloading_text),
											percent));
					break;
				}
				case SUCCESS: { // 加载成功
					progressBar.setProgress(100);
					messageTextView
							.setText(String
									.format("%s%d%%",
											getResourceString(R.string.UpdateVersion_downloadSuccess_text),
											100));
					leftButton
							.setText(getResourceString(R.string.UpdateVersion_install_button_text));
					// From here on, a left click installs the package.
					buttonType = ButtonType.InstallButton;
					// 设置了自动安装时开始倒计时
					if (autoInstallSecond != 0) {
						autoInstallCountDown();
					}
					break;
				}
				case FAILURE: { // 加载失败
					messageTextView
							.setText(getResourceString(R.string.UpdateVersion_download_failed_text));
					leftButton
							.setText(getResourceString(R.string.UpdateVersion_tryAgain_button_text));
					// A retry goes through resumeDownload, as a continue does.
					buttonType = ButtonType.TryAgainButton;
					break;
				}
				// Any other state leaves the view unchanged.
				default:
					break;
				}
			}
		};
	}

	/**
	 * Back is routed through the cancel path and consumed, so leaving this way also removes the
	 * download task and notifies the listener. Other keys get the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean dealResult = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			dealCancelButtonClicked(cancelButton);
			dealResult = true;
			break;
		default:
			dealResult = super.onKeyDown(keyCode, event);
			break;
		}
		return dealResult;
	}

	// 处理左按钮点击
	private void leftButtonOnClicked() {
		// Dispatches on buttonType, which is the only record of what the left button means now.
		switch (buttonType) {
		case DownloadButton: {
			dealDownloadButtonClicked();
			break;
		}
		case PauseDownloadButton: {
			dealPauseDownloadButtonClicked();
			break;
		}
		case ContinueDownloadButton: {
			dealContinueDownloadButtonClicked();
			break;
		}
		case TryAgainButton: {
			dealTryAgainButtonClicked();
			break;
		}
		case InstallButton: {
			dealInstallButtonClicked();
			break;
		}
		default:
			break;
		}
	}

	// 开始下载按钮触发
	private void dealDownloadButtonClicked() {
		// Adds the task and switches to pause. If the request callback is a CallBackManaget, this
		// dialog's callback is installed on it so progress reaches updateView; other callback
		// types are left as they are.
		if (downloadInfo != null) {
			DownloadManager.getDownloadManager().addDownloadTask(downloadInfo);
			// 切换为暂停按钮
			if (leftButton != null) {
				leftButton
						.setText(getResourceString(R.string.UpdateVersion_pause_button_text));
				// buttonType changes only when the button exists, so without a left button it
				// stays DownloadButton.
				buttonType = ButtonType.PauseDownloadButton;
			}
			// 替换掉回调
			RequestCallBack<File> rcb = downloadInfo.getHandler()
					.getRequestCallBack();
			if (rcb instanceof DownloadManager.CallBackManaget) {
				((DownloadManager.CallBackManaget) rcb).setBaseCallBack(downloadCallBack);
			}
			progressBar.setVisibility(View.VISIBLE);
		}
	}

	// 暂停下载触发
	private void dealPauseDownloadButtonClicked() {
		if (downloadInfo != null) {
			// Stops the task; the next left click resumes it.
			DownloadManager.getDownloadManager().stopDownloadTask(downloadInfo);
			if (leftButton != null) {
				leftButton
						.setText(getResourceString(R.string.UpdateVersion_continue_button_text));
				buttonType = ButtonType.ContinueDownloadButton;
			}
		}
	}

	// 继续下载触发
	private void dealContinueDownloadButtonClicked() {
		if (downloadInfo != null) {
			// Resuming passes the callback directly instead of swapping it in as the first
			// download does.
			DownloadManager.getDownloadManager().resumeDownload(downloadInfo,
					downloadCallBack);
			if (leftButton != null) {
				leftButton
						.setText(getResourceString(R.string.UpdateVersion_pause_button_text));
				buttonType = ButtonType.PauseDownloadButton;
			}
		}
	}

	// 重试触发
	private void dealTryAgainButtonClicked() {
		if (downloadInfo != null) {
			DownloadManager.getDownloadManager().resumeDownload(downloadInfo,
					downloadCallBack);
			if (leftButton != null) {
				leftButton
						.setText(getResourceString(R.string.UpdateVersion_pause_button_text));
				buttonType = ButtonType.PauseDownloadButton;
			}
		}
	}

	// 安装触发
	private void dealInstallButtonClicked() {
		// Cancelling the timer first stops a pending countdown from installing a second time after
		// a manual click. For any update type except ForceUpdate the dialog finishes; a forced
		// update keeps it open behind the installer. The file at the target path is opened with
		// ACTION_VIEW and the APK MIME type.
		if (countDown != null) {
			countDown.cancel();
		}
		if (UpdateType.ForceUpdate.getValue() != updateType) {
			finish();
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// 安装文件
		intent.setDataAndType(
				Uri.fromFile(new File(downloadInfo.getTargetFilePath())),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

	// 取消对话框
	private void dealCancelButtonClicked(View view) {
		// The order is: stop the timer, remove the task, finish, then tell the static listener
		// which view was clicked.
		if (countDown != null) {
			countDown.cancel();
		}
		DownloadManager.getDownloadManager().removeDownloadTask(downloadInfo);
		finish();
		if (cancelListener != null) {
			cancelListener.onCancelClick(view);
		}
	}

	private void autoInstallCountDown() {
		// Seconds become milliseconds, with one tick per second. For example, 5 gives 5,000 ms,
		// and onFinish then triggers the install.
		countDown = new InstallCountDown(autoInstallSecond * 1000, 1000);
		countDown.start();
	}


	/**
	 * CountDownTimer calls back on the thread that started it, here the UI thread, so onTick may
	 * update the button.
	 */
	private class InstallCountDown extends CountDownTimer {
		public InstallCountDown(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// 触发安装
			dealInstallButtonClicked();
		}

		@Override
		public void onTick(long millisUntilFinished) {
			Date date = new Date(millisUntilFinished);
			SimpleDateFormat formatter = new SimpleDateFormat("hh:mm:ss");
			formatter.format(date);
			// Shows the whole seconds left, truncated. For example, 3,700 ms remaining gives the
			// install text followed by "(3)".
			leftButton.setText(String.format("%s(%d)",
					getResourceString(R.string.UpdateVersion_install_button_text),
					millisUntilFinished / 1000));
		}
	}
	private String getResourceString(int id) {
		return getResources().getString(id);
	}
}
