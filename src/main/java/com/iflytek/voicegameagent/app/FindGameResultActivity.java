/*
 * Splits the known TV game channels into a "played" list (matched channels, with online ones ahead
 * of offline ones) and a "new" list (the rest), each shown in a GameListFragment. The two
 * containers are sized to share the screen, and the current Wi-Fi SSID is shown. onResume rebuilds
 * the lists from TVChannelManager, starts the push-channel check and subscribes to
 * EventChannelChange and connectivity broadcasts. onPause reverses these and stops the played
 * list's auto-connect. Tapping an online game disconnects all channels and connects the chosen
 * one; on success it opens TouchModeActivity and finishes. The QR button opens ScannerActivity
 * only while the network and the push connection are both up.
 */
package com.iflytek.voicegameagent.app;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.log.Logger;
import com.iflytek.tvgamesdk.push.PushService;
import com.iflytek.utils.common.ToastUtil;
import com.iflytek.utils.phone.DensityUtils;
import com.iflytek.utils.phone.NetWorkUtil;
import com.iflytek.utils.phone.PhoneUtil;
import com.iflytek.voicegameagent.R;
import com.iflytek.voicegameagent.app.Fragment.GameListFragment;
import com.iflytek.voicegameagent.connect.TVChannel;
import com.iflytek.voicegameagent.connect.TVChannelHelper;
import com.iflytek.voicegameagent.connect.TVChannelManager;
import com.iflytek.voicegameagent.event.EventChannelChange;
import com.iflytek.voicegameagent.utils.CheckPushChannelStateUtil;
import com.iflytek.voicegameagent.utils.ConnectChannelUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class FindGameResultActivity extends BaseActivity implements View.OnClickListener,
        GameListFragment.OnItemClickedListener {
    private final static String LOG_NAME = FindGameResultActivity.class.getSimpleName();

    private TextView wifiTextView = null;
    private FrameLayout playedGameFragmentLayout = null;
    private FrameLayout newGameFragmentLayout = null;
    private LinearLayout scannerQRCodeButton = null;

    private GameListFragment playedGameFragment = null;
    private GameListFragment newGameFragment = null;

    /**
     * With isClearTop, an instance already in the task is brought to the top and the activities
     * above it are closed.
     */
    public static void startActivity(Context context, boolean isClearTop) {
        Intent intent = new Intent(context, FindGameResultActivity.class);
        if (isClearTop) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_game_result_layout);
        // initView creates the fragments and the receiver, which onResume, onPause and onDestroy
        // use.
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Must run before updateChannalList, which sizes the lists from listViewMaxHeight and
        // listItemHeight.
        initListViewHeight();
        updateChannalList();
        CheckPushChannelStateUtil.getInstance().startCheck();
        // BaseActivity.onCreate has already registered this instance before the first resume, and
        // onPause unregisters it, so the check prevents registering it twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        // Paired with unregisterReceiver in onPause, so the label only updates while the screen is
        // in front.
        registerReceiver(connectReceiver, intentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        CheckPushChannelStateUtil.getInstance().stopCheck();
        unregisterReceiver(connectReceiver);
        EventBus.getDefault().unregister(this);
        // Stops the played list from connecting on its own while this screen is not visible.
        playedGameFragment.closeAutoConnect();
    }

    @Override
    protected void onDestroy() {
        playedGameFragment.closeAutoConnect();
        super.onDestroy();
    }

    /**
     * Both stay -1 until initListViewHeight runs, in pixels after that.
     */
    private int listViewMaxHeight = -1;
    private int listItemHeight = -1;

    private void initListViewHeight() {
        // Example at density 3 on a 1920 px screen with a 75 px status bar: 1845 − 144 − 126 − 144
        // gives a list budget of 1431 px, and items are 123 px high.
        int allHeight = PhoneUtil.getScreenHeight() - PhoneUtil.getStatusHeight(this);
        int titleHeight = DensityUtils.dp2px(this, 48);
        int scannerButtonHeight = DensityUtils.dp2px(this, 42);
        int wifiLabHeight = DensityUtils.dp2px(this, 48);
        listViewMaxHeight = allHeight - titleHeight - scannerButtonHeight - wifiLabHeight;
        listItemHeight = DensityUtils.dp2px(this, 41);
        Logger.log2File(LOG_NAME).d("listViewMaxHeight : " + listViewMaxHeight);
    }

    /**
     * Each list needs items × 41dp + 55dp, or 0 when empty. If both need more than half, each gets
     * half. If only one does, it gets the rest, capped at its own need, and the other gets its
     * need. -1 leaves that layout untouched.
     */
    private void updateListViewHeight(int playedItemCount, int newItemCount) {
        int playedItemAllHeightTemp = -1;
        int newItemAllHeightTemp = -1;
        int playedItemAllHeight = playedItemCount == 0 ? 0 :
                listItemHeight * playedItemCount + DensityUtils.dp2px(this, 55);
        int newItemAllHeight = newItemCount == 0 ? 0 :
                listItemHeight * newItemCount + DensityUtils.dp2px(this, 55);
        // Example with a 1431 px budget (half is 715): 3 played items need 534 and 10 new items
        // need 1395. Only new exceeds half, so new gets min(1431 − 534, 1395) = 897 and played
        // keeps 534.
        if (playedItemAllHeight > listViewMaxHeight / 2 && newItemAllHeight > listViewMaxHeight / 2) {
            playedItemAllHeightTemp = newItemAllHeightTemp = listViewMaxHeight / 2;
        } else if (playedItemAllHeight > listViewMaxHeight / 2) {
            playedItemAllHeightTemp = listViewMaxHeight - newItemAllHeight;
            playedItemAllHeightTemp = playedItemAllHeightTemp > playedItemAllHeight ? playedItemAllHeight : playedItemAllHeightTemp;
            newItemAllHeightTemp = newItemAllHeight;
        } else if (newItemAllHeight > listViewMaxHeight / 2) {
            newItemAllHeightTemp = listViewMaxHeight - playedItemAllHeight;
            newItemAllHeightTemp = newItemAllHeightTemp > newItemAllHeight ? newItemAllHeight : newItemAllHeightTemp;
            playedItemAllHeightTemp = playedItemAllHeight;
        }

        // Each branch sets both values, so either both layouts change or, when neither list
        // exceeds half, both keep the height from an earlier call.
        if (newItemAllHeightTemp != -1) {
            ViewGroup.LayoutParams lp = newGameFragmentLayout.getLayoutParams();
            lp.height = newItemAllHeightTemp;
            Logger.log2File(LOG_NAME).d("set newGameFragmentLayout : " + newItemAllHeightTemp);
            newGameFragmentLayout.setLayoutParams(lp);
        }
        if (playedItemAllHeightTemp != -1) {
            ViewGroup.LayoutParams lp = playedGameFragmentLayout.getLayoutParams();
            lp.height = playedItemAllHeightTemp;
            Logger.log2File(LOG_NAME).d("set playedGameFragmentLayout : " + playedItemAllHeightTemp);
            playedGameFragmentLayout.setLayoutParams(lp);
        }
    }

    @Override
    public void onBackPressed() {
        tryExit();
    }

    private void initView() {
        wifiTextView = (TextView) findViewById(R.id.wifi_lable);
        playedGameFragmentLayout = (FrameLayout) findViewById(R.id.playedGameFragment);
        newGameFragmentLayout = (FrameLayout) findViewById(R.id.newGameFragment);
        scannerQRCodeButton = (LinearLayout) findViewById(R.id.scannerQRCodeButton);
        scannerQRCodeButton.setOnClickListener(this);
        playedGameFragment = new GameListFragment();
        playedGameFragment.setListName("玩过的游戏：");
        playedGameFragment.setOnItemClickedListener(this);
        // Only the played list checks for online games and auto-connects on state change.
        playedGameFragment.setStateChangeCheckAutoConnect(true);
        newGameFragment = new GameListFragment();
        newGameFragment.setListName("发现新游戏：");
        newGameFragment.setOnItemClickedListener(this);
        updateWifiName();
        getFragmentManager().beginTransaction().add(
                R.id.playedGameFragment, playedGameFragment).commit();
        getFragmentManager().beginTransaction().add(
                R.id.newGameFragment, newGameFragment).commit();

        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Each connectivity broadcast only refreshes the Wi-Fi label and does not rebuild the
        // lists.
        connectReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updateWifiName();
            }
        };
    }

    @Override
    public void onClick(View v) {
        if (v == scannerQRCodeButton) {
            // Auto-connect is closed before scanning so a played game does not connect in the
            // background.
            if (NetWorkUtil.isNetWorkAvailable() && PushService.getInstance().isConnected()) {
                playedGameFragment.closeAutoConnect();
                ScannerActivity.startActivity(this);
            } else {
                ToastUtil.toast(R.string.connot_connect_push_connect);
            }
        }
    }


    private ConnectivityManager connectivityManager = null;
    private BroadcastReceiver connectReceiver = null;

    private void updateWifiName() {
        WifiManager wm = (WifiManager) getSystemService(WIFI_SERVICE);
        String wifiName = wm.getConnectionInfo().getSSID();
        // The system reports "<unknown ssid>" when there is no Wi-Fi network. Otherwise the SSID
        // is shown as returned, with quotes if it has them.
        if (TextUtils.isEmpty(wifiName) || wifiName.equals("<unknown ssid>")) {
            wifiTextView.setText("当前无WIFI连接");
        } else {
            wifiTextView.setText("当前连接WIFI:" + wifiName);
        }
    }

    private void updateChannalList() {
        List<TVChannel> TVChannelList = new ArrayList<TVChannel>();
        TVChannelManager.getInstance().collectAllChannels(TVChannelList);
        List<TVChannel> matchedChannelList = new ArrayList<TVChannel>();
        // Offline channels are appended and the others inserted at the front, so online channels
        // appear in reverse collection order. For example, [A online, B offline, C online] becomes
        // [C, A, B].
        for (int i = 0; i < TVChannelList.size(); i++) {
            if (TVChannelList.get(i).isMatched()) {
                // The game on the TV is offline, so it goes to the end of the list.
                if (TVChannelList.get(i).getStatus() == TVChannel.Status_OFFLINE) {
                    matchedChannelList.add(TVChannelList.get(i));
                } else {
                    matchedChannelList.add(0, TVChannelList.get(i));
                }
            }
        }
        // After this, TVChannelList holds only unmatched channels, which feed the new-games list.
        TVChannelList.removeAll(matchedChannelList);

        // An empty list hides its container without clearing the fragment's earlier data.
        if (matchedChannelList.isEmpty()) {
            playedGameFragmentLayout.setVisibility(View.GONE);
        } else {
            playedGameFragmentLayout.setVisibility(View.VISIBLE);
            playedGameFragment.updateListData(matchedChannelList);
            playedGameFragment.checkOnLineGameAndAutoConnect();
        }

        if (TVChannelList.isEmpty()) {
            newGameFragmentLayout.setVisibility(View.GONE);
        } else {
            newGameFragmentLayout.setVisibility(View.VISIBLE);
            newGameFragment.updateListData(TVChannelList);
        }
        // A count of 0 gives a height of 0, so the other list can use the whole budget.
        updateListViewHeight(matchedChannelList.size(), TVChannelList.size());
    }

    /**
     * Holds the id of the most recently tapped channel, which the connect callback reads.
     */
    private String TVProxyID = "";

    public void onEvent(EventChannelChange event) {
        updateChannalList();
        Logger.log2File(LOG_NAME).d("EventChannelChange");
    }


    @Override
    public void onItemClicked(Fragment fragment, TVChannel proxy) {
        if (proxy.getStatus() == TVChannel.Status_OFFLINE) {
            ToastUtil.toast(R.string.click_offline_game_tip);
        } else {
            playedGameFragment.closeAutoConnect();
            // Every existing connection is dropped first, so only the tapped channel ends up
            // connected.
            TVChannelHelper.disconnectAllConnectChannel();
            TVProxyID = proxy.getChannelId();
            // The result listener is registered before connect() is called.
            ConnectChannelUtil.initConnectChannelCallBack(proxy, new ConnectChannelUtil.ConnectChannelListener() {
                @Override
                public void onResult(boolean isSuccess) {
                    if (isSuccess) {
                        playedGameFragment.closeAutoConnect();
                        TouchModeActivity.startActivity(FindGameResultActivity.this, TVProxyID, true);
                        finish();
                    } else {
                        ToastUtil.toast(R.string.connect_game_failed);
                    }
                }
            });
            proxy.connect();
            // Only the list holding the tapped item is redrawn, so it can reflect the item's new
            // state.
            if (fragment == newGameFragment) {
                newGameFragment.updateListView();
            } else if (fragment == playedGameFragment) {
                playedGameFragment.updateListView();
            }
        }
    }
}
