/*
 * Remote-control form of the game screen. GameBaseActivity's hooks are overridden so that only a
 * TelecontrollerFragment is created and placed in control_fragment. The info container, the
 * sound-wave container and the telecontroller helper are hidden. onCreate sets the telecontroller
 * background, hides this mode's own selector and shows the one for switching to touch mode.
 */
package com.iflytek.voicegameagent.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.iflytek.voicegameagent.R;
import com.iflytek.voicegameagent.app.Fragment.TelecontrollerFragment;

public class TelecontrollerActivity extends GameBaseActivity{

	/**
	 * The id goes under TVCHANNEL_PROXY_ID, the same key TouchModeActivity uses; clearStack adds
	 * FLAG_ACTIVITY_CLEAR_TOP.
	 */
	public static void startActivity(Context context, String channelProxyID, boolean clearStack){
		Intent intent = new Intent(context, TelecontrollerActivity.class);
		intent.putExtra(TVCHANNEL_PROXY_ID, channelProxyID);

		if (clearStack){
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		controllerLayout.setBackgroundResource(R.mipmap.select_telecontroller);
		selectTouchMode.setVisibility(View.VISIBLE);
		selectTelecontroller.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void createFragment() {
		// Unlike TouchModeActivity, this does not call super.createFragment, so only the
		// controller fragment is set here.
		controllerFragment = new TelecontrollerFragment();
		
	}

	@Override
	protected TextView getHighlightSelect() {
		return selectTelecontroller;
	}

	@Override
	protected int getHighlightSelectIdx() {
		// Index 2 marks this mode; TouchModeActivity uses 1.
		return 2;
	}

	@Override
	protected void initFragment() {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.control_fragment, (Fragment)controllerFragment);
		ft.commit();
		// The info and sound-wave containers are hidden because this mode places nothing in them.
		findViewById(R.id.info_fragment).setVisibility(View.GONE);
		findViewById(R.id.sound_wave_fragment).setVisibility(View.GONE);
		helper_telecontroller.setVisibility(View.GONE);

	}

}
