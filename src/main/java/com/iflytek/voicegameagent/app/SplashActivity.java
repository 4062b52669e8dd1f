/*
 * Starts the version check, then routes the user. With no known channels it opens
 * HomeScannerActivity; otherwise it opens FindGameResultActivity. In both cases the splash
 * finishes, so it is not left behind.
 */
package com.iflytek.voicegameagent.app;

import android.os.Bundle;

import com.iflytek.app.GlobalContext;
import com.iflytek.voicegameagent.connect.TVChannel;
import com.iflytek.voicegameagent.connect.TVChannelManager;
import com.iflytek.voicegameagent.update.UpdateVersionHelp;

import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);



		UpdateVersionHelp.startCheckVersion(GlobalContext.globalContext());

		List<TVChannel> channelList = new ArrayList<TVChannel>();
		// Fills the passed list; an empty list after this call means no stored channels.
		TVChannelManager.getInstance().collectAllChannels(channelList);
		if (channelList.isEmpty()){
			HomeScannerActivity.startActivity(this);
		}else {
			FindGameResultActivity.startActivity(this, true);
		}
		finish(); 
	}
}
