/*
 * Builds and launches the camera permission dialog through DialogActivity, and closes it through
 * the static instance kept there. The title and content come from string resources. The single
 * confirm button opens this app's page in the system settings.
 */
package com.iflytek.voicegameagent.app.dialog;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;

import com.iflytek.app.GlobalContext;
import com.iflytek.voicegameagent.R;

public class DialogManager {
	public static void showOpenCameraPermissionDialog(){
		DialogActivity.DialogProperty property = new DialogActivity.DialogProperty();
		// Touching outside the dialog also closes it.
		property.finishOnTouchOutside = true;
		property.dialogLayoutId = R.layout.open_camera_dialog_layout;
		property.buttonIdList.add(R.id.dialog_activity_confirm_button);
		property.dialogTitle = GlobalContext.globalContext().getResources().getString(R.string.open_camera_permission_dialog_title);
		property.dialogContent = GlobalContext.globalContext().getResources().getString(R.string.open_camera_permission_dialog_content);
		property.listener = new DialogActivity.DialogListener() {

			@Override
			public void onButtonClicked(View view) {
				// The dialog is finished before the settings screen starts. NEW_TASK is needed
				// because the application context is not an activity.
				destroyOpenCameraPermissionDialog();
				Uri packageURI = Uri.parse("package:" + GlobalContext.globalContext().getPackageName());
				Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				GlobalContext.globalContext().startActivity(intent);
			}

			@Override
			public boolean onBackPressed() {
				// Returning true keeps DialogActivity from also running the default back handling,
				// since the dialog is already being finished here.
				destroyOpenCameraPermissionDialog();
				return true;
			}

			@Override
			public boolean onKeyDown(int keyCode, KeyEvent event) {
				boolean result = false;
				// Back is handled here as well. Other keys return false, so DialogActivity passes
				// them on to the default handling.
				if(keyCode == KeyEvent.KEYCODE_BACK) {
					destroyOpenCameraPermissionDialog();
					result = true;
				}
				return result;
			}
		};
		DialogActivity.startActivity(GlobalContext.globalContext(), property);
	}

	public static void destroyOpenCameraPermissionDialog(){
		DialogActivity.removeActivity();
	}
}
