/*
 * Home screen that connects to a game host by QR code. The scanner fragment reports each scan
 * through onSucceed or onFailed; a scan is parsed into a host entity, turned into a channel and
 * connected, opening touch mode for that channel on success. Any failure shows a toast and resets
 * the scanner for another try. On creation and on each channel change event, if any known channel
 * is not offline, the screen jumps to the find-game result page instead.
 */
package com.iflytek.voicegameagent.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dataeye.DCAgent;
import com.iflytek.tvgamesdk.model.HostQREntity;
import com.iflytek.utils.common.ToastUtil;
import com.iflytek.utils.string.StringUtil;
import com.iflytek.voicegameagent.R;
import com.iflytek.voicegameagent.app.Fragment.ScannerFragmentListener;
import com.iflytek.voicegameagent.app.Fragment.ScannerFragmnet;
import com.iflytek.voicegameagent.app.widget.DialogFactory;
import com.iflytek.voicegameagent.connect.TVChannel;
import com.iflytek.voicegameagent.connect.TVChannelManager;
import com.iflytek.voicegameagent.event.EventChannelChange;
import com.iflytek.voicegameagent.utils.ConnectChannelUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class HomeScannerActivity extends BaseActivity implements ScannerFragmentListener {

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, HomeScannerActivity.class);

        context.startActivity(intent);
    }

    private ScannerFragmnet scannerFragmnet = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_scanner_layout);

        scannerFragmnet = (ScannerFragmnet) getFragmentManager().findFragmentById(R.id.scanner_fragment);
        // Makes this activity the receiver of scan results.
        scannerFragmnet.setScannerFragmentListener(this);

        DCAgent.setDebugMode(false);
        checkAllJoynChannel();
    }

    /**
     * Example: channels [OFFLINE, CONNECTED] set hasGame, so the screen moves on; an empty list or
     * all OFFLINE leaves the scanner up.
     */
    private void checkAllJoynChannel() {
        List<TVChannel> TVChannelList = new ArrayList<>();
        TVChannelManager.getInstance().collectAllChannels(TVChannelList);

        boolean hasGame = false;

        if (!TVChannelList.isEmpty()) {

            for (TVChannel tvChannelProxy : TVChannelList) {
                if (tvChannelProxy.getStatus() != TVChannel.Status_OFFLINE) {
                    hasGame = true;
                }
            }

            if (hasGame) {
                FindGameResultActivity.startActivity(this, true);
                // Unregisters from the default EventBus before finishing, so later channel changes
                // stop reaching onEvent.
                EventBus.getDefault().unregister(this);
                finish();
            }
        }
    }

    @Override
    public void onSucceed(String result) {
        HostQREntity hostQREntity = HostQREntity.parseFromQR(result);

        // A QR text without a client id counts as a failed scan.
        if (StringUtil.isEmpty(hostQREntity.clientId)) {
            onConnectByQRCodeError();
            return;
        }

        DialogFactory.showWaitingDialog(this, "\u6b63\u5728\u8fde\u63a5\u4e3b\u673a:" + hostQREntity.hostName, false);

        final TVChannel channel = TVChannelManager.getInstance().getTVChannelByQRCode(hostQREntity);
        // The result listener is attached before connectByQRCode starts the connection, and the
        // waiting dialog is dismissed on either outcome.
        ConnectChannelUtil.initConnectChannelCallBack(channel, new ConnectChannelUtil.ConnectChannelListener() {

            @Override
            public void onResult(boolean isSuccess) {

                DialogFactory.disMissDialog();

                if (isSuccess) {
                    TouchModeActivity.startActivity(HomeScannerActivity.this, channel.getChannelId(), true);
                    finish();
                } else {
                    onConnectByQRCodeError();
                }

            }
        });

        TVChannelManager.getInstance().connectByQRCode(channel);
    }

    private void onConnectByQRCodeError() {
        ToastUtil.toast(R.string.connect_game_failed);
        // Resets the scanner so the user can scan again.
        scannerFragmnet.resetScanner();
    }

    @Override
    public void onFailed() {
        onConnectByQRCodeError();
    }

    public void onEvent(EventChannelChange event) {

        checkAllJoynChannel();

    }
}
