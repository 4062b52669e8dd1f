/*
 * Touch-pad form of the game screen. createFragment runs the base setup, then replaces the info
 * and controller fragments with TouchModeInfoFragment and TouchPadFragment. onCreate sets the
 * touch-mode background and shows only the selector for switching to telecontroller.
 * ScannerActivity opens this screen with the connected channel's id and clear-top.
 */
package com.iflytek.voicegameagent.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.iflytek.voicegameagent.R;
import com.iflytek.voicegameagent.app.Fragment.TouchModeInfoFragment;
import com.iflytek.voicegameagent.app.Fragment.TouchPadFragment;

public class TouchModeActivity extends GameBaseActivity {

	public static void startActivity(Context context, String proxyID, boolean useClearTop){
		Intent intent = new Intent(context, TouchModeActivity.class);
		intent.putExtra(TVCHANNEL_PROXY_ID, proxyID);
		if (useClearTop){
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		context.startActivity(intent);
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		controllerLayout.setBackgroundResource(R.mipmap.select_touch_mode);
		selectTouchMode.setVisibility(View.INVISIBLE);
		selectTelecontroller.setVisibility(View.VISIBLE);
	}

	@Override
	protected void createFragment() {
		super.createFragment();
		infoFragment = new TouchModeInfoFragment();
		controllerFragment = new TouchPadFragment();
	}

	@Override
	protected TextView getHighlightSelect() {
		return selectTouchMode;
	}

	@Override
	protected int getHighlightSelectIdx() {
		return 1;
	}
}
