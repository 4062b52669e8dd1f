/*
 * Hosts the QR scanner fragment and connects to the host named in a scanned code. On a scan, all
 * existing channel connections are dropped and the code is parsed. A code with an empty clientId
 * is rejected. Otherwise the activity shows a waiting dialog, gets a channel from
 * TVChannelManager, registers a connect callback and then starts the connection. Success opens
 * TouchModeActivity for that channel with clear-top and closes the scanner. A failed connection or
 * a failed scan shows a toast and closes it.
 */
package com.iflytek.voicegameagent.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.iflytek.log.Logger;
import com.iflytek.tvgamesdk.model.HostQREntity;
import com.iflytek.utils.string.StringUtil;
import com.iflytek.voicegameagent.R;
import com.iflytek.voicegameagent.app.Fragment.ScannerFragmentListener;
import com.iflytek.voicegameagent.app.Fragment.ScannerFragmnet;
import com.iflytek.voicegameagent.app.widget.DialogFactory;
import com.iflytek.voicegameagent.connect.TVChannel;
import com.iflytek.voicegameagent.connect.TVChannelHelper;
import com.iflytek.voicegameagent.connect.TVChannelManager;
import com.iflytek.voicegameagent.utils.ConnectChannelUtil;

public class ScannerActivity extends BaseActivity implements ScannerFragmentListener, View.OnClickListener{

	static private final String LOG_NAME = ScannerActivity.class.getSimpleName();
	private ScannerFragmnet scannerFragmnet = null;

	private ImageView backButton = null;


	public static void startActivity(Context context){
		Intent intent = new Intent(context, ScannerActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scanner_layout);
        // The scanner fragment is declared in the layout and is looked up through the framework
        // fragment manager, not the support one.
        scannerFragmnet = (ScannerFragmnet) getFragmentManager().findFragmentById(R.id.scanner_fragment);
        scannerFragmnet.setScannerFragmentListener(this);

        backButton = (ImageView) findViewById(R.id.back);
        backButton.setOnClickListener(this);
	}


	@Override
	public void onBackPressed() {
		// Both system back and the back button end here, returning RESULT_CANCELED with an empty
		// intent.
		setResult(RESULT_CANCELED, new Intent());
		finish();
	}

	@Override
	public void onSucceed(String qrMessage) {
		Logger.log2File(LOG_NAME).d("scanner result is : " + qrMessage);
		// Runs before parsing, so even a rejected code leaves no channel connected.
		TVChannelHelper.disconnectAllConnectChannel();

		HostQREntity hostQREntity = HostQREntity.parseFromQR(qrMessage);
		if (StringUtil.isEmpty(hostQREntity.clientId)){
			onConnectByQRCodeError();
			return;
		}

		DialogFactory.showWaitingDialog(this, "正在连接主机:"+hostQREntity.hostName, false);
		TVChannel channel = TVChannelManager.getInstance().getTVChannelByQRCode(hostQREntity);

		// The callback is registered before connectByQRCode is called, and its first step is to
		// dismiss the waiting dialog.
		ConnectChannelUtil.initConnectChannelCallBack(channel, new ConnectChannelUtil.ConnectChannelListener() {
			
			@Override
			public void onResult(boolean isSuccess) {
				DialogFactory.disMissDialog();
				if(isSuccess){
					TouchModeActivity.startActivity(ScannerActivity.this, channel.getChannelId(), true);
					finish();
				}else{
					onConnectByQRCodeError();
				}
			}
		});
		
		
		TVChannelManager.getInstance().connectByQRCode(channel);
	}

	private void onConnectByQRCodeError(){
		Toast.makeText(this, "连接失败，请重试", Toast.LENGTH_SHORT).show();
		finish();
	}

	@Override
	public void onFailed() {
		onConnectByQRCodeError();
	}


	@Override
	public void onClick(View v) {
		if (v == backButton){
			onBackPressed();
		}

	}
}
