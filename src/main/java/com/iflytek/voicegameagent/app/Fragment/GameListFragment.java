/*
 * Shows a titled list of TV channels, forwards taps to an OnItemClickedListener and, after
 * updateListData, watches each channel's state to refresh its row. When the auto-connect check
 * finds a single online channel, that channel becomes the pending target and a countdown starts.
 * Each tick updates the target's row until the tick at zero hands it to the listener. The adapter
 * is created only in onCreateView, so updateListData, onPause and checkOnLineGameAndAutoConnect
 * must come after it, and setListName must come before it.
 */
package com.iflytek.voicegameagent.app.Fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.log.Logger;
import com.iflytek.voicegameagent.R;
import com.iflytek.voicegameagent.app.adapter.GameListAdapter;
import com.iflytek.voicegameagent.connect.ProxyStateCallBack;
import com.iflytek.voicegameagent.connect.TVChannel;
import com.iflytek.voicegameagent.utils.CountDownUtil;

import java.util.List;

/**
 * Lists TV channels and can auto-connect: when exactly one item is online, a countdown from 5
 * runs and that channel is then handed to the click listener as if clicked.
 */
public class GameListFragment extends Fragment implements AdapterView.OnItemClickListener {

    private static final String LOG_NAME = GameListFragment.class.getSimpleName();

    private TextView listNameTextView;
    private ListView listView;

    private GameListAdapter gameListAdapter;

    /**
     * Read once by initView, so a name set after the view exists is not shown.
     */
    private String listName = "";
    private OnItemClickedListener onItemClickedListener = null;

    /**
     * Built in onCreate; its ticks drive the auto-connect path and closeAutoConnect stops it.
     */
    private CountDownUtil countDownUtil = null;
    /**
     * The pending auto-connect target, or null when none is pending; cleared when the countdown
     * fires or is cancelled.
     */
    private TVChannel currentCountDownTVChannel = null;

    /**
     * When true, each channel state change may re-run the auto-connect check.
     */
    private boolean stateChangeCheckAutoConnect = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        countDownUtil = new CountDownUtil(new CountDownUtil.CountDownListener() {
            @Override
            public void onCountDown(int second) {

                // Each tick first re-checks the target; if it is gone or offline, the countdown is
                // cancelled and its row text cleared.
                if (currentCountDownTVChannel == null) {
                    Logger.log2File(LOG_NAME).e("currentCountDownTVChannel is null");
                    closeAutoConnect();
                    return;
                } else if (currentCountDownTVChannel.getStatus() == TVChannel.Status_OFFLINE) {
                    Logger.log2File(LOG_NAME).e("auto connect is offline");
                    closeAutoConnect();
                    return;
                }

                // The target is cleared only when a listener exists, so without one it stays
                // pending.
                if (second <= 0) {
                    if (onItemClickedListener != null) {
                        onItemClickedListener.onItemClicked(GameListFragment.this, currentCountDownTVChannel);
                        currentCountDownTVChannel = null;
                    }
                }

                // Runs on every tick, including zero, so the row shows the remaining seconds.
                gameListAdapter.updateChannelCountDownText(listView, currentCountDownTVChannel, second);
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gamelist_layout, null);
        initView(view);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Detaches the callbacks set by updateListData so state changes stop reaching this
        // fragment; only the next updateListData call registers them again.
        for (int i = 0; i < gameListAdapter.getCount(); i++) {
            TVChannel channel = gameListAdapter.getItem(i);
            channel.setChannelStateCallBack(null);
        }
    }

    public void setStateChangeCheckAutoConnect(boolean checkAutoConnect){
        this.stateChangeCheckAutoConnect = checkAutoConnect;
    }

    public void setOnItemClickedListener(OnItemClickedListener onItemClickedListener) {
        this.onItemClickedListener = onItemClickedListener;
    }

    public void setListName(String listName) {
        this.listName = listName;
    }

    /**
     * Gives every channel in the list a new callback, overwriting any earlier one.
     */
    public void updateListData(final List<TVChannel> list) {
        gameListAdapter.setData(list);

        for (int i = 0; i < list.size(); i++) {

            TVChannel channel = list.get(i);

            channel.setChannelStateCallBack(new ProxyStateCallBack() {
                @Override
                public void onStateChange(TVChannel channel, int state) {

                    Logger.log2File(LOG_NAME).d("channel : " + channel.getChannelName() + " state is " + state);

                    // Refreshes only the changed channel's row.
                    gameListAdapter.notifyDataSetChanged(listView, channel);

                    // Re-checks only when nothing is counting down, so a state change cannot
                    // restart a running countdown or switch its target.
                    if (stateChangeCheckAutoConnect && !countDownUtil.isCountDowning() && currentCountDownTVChannel == null) {
                        checkOnLineGameAndAutoConnect();
                    }
                }
            });
        }

    }

    /**
     * A pending target that is still online is kept, and an offline one is cancelled first.
     * Example: statuses [OFFLINE, ONLINE, OFFLINE] select the second channel and start the
     * countdown, while [ONLINE, ONLINE] select none.
     */
    public void checkOnLineGameAndAutoConnect() {
        if (currentCountDownTVChannel != null) {
            if (currentCountDownTVChannel.getStatus() == TVChannel.Status_ONLINE) {
                Logger.log2File(LOG_NAME).e("has one channel count down ing ..."
                        + currentCountDownTVChannel.getChannelName());
                return;
            } else {
                closeAutoConnect();
            }
        }
        boolean hasOnline = false;

        // auto connect only when exactly one channel is online
        for (int i = 0; i < gameListAdapter.getCount(); i++) {
            TVChannel channel = gameListAdapter.getItem(i);
            if (channel.getStatus() == TVChannel.Status_ONLINE) {
                if (!hasOnline) {
                    hasOnline = true;
                    currentCountDownTVChannel = channel;
                } else {
                    // A second online channel stops auto connect. With two matches, hasOnline
                    // ends false and the channel picked first is cleared below.
                    hasOnline = false;
                    break;
                }
            }
        }

        if (hasOnline) {
            // A countdown that is already running is left alone rather than restarted.
            if (!countDownUtil.isCountDowning()) {
                countDownUtil.startCountDown(5);
                Logger.log2File(LOG_NAME).d("start auto connect --> " + currentCountDownTVChannel.getChannelName());
            }
        } else {
            currentCountDownTVChannel = null;
        }

    }

    /**
     * Stopping first keeps later ticks from touching the row after its text is cleared.
     */
    public void closeAutoConnect() {
        countDownUtil.stopCountDown();
        if (currentCountDownTVChannel != null) {
            Logger.log2File(LOG_NAME).d("cancel auto connect");
            gameListAdapter.cancelChannelCountDownText(listView, currentCountDownTVChannel);
            currentCountDownTVChannel = null;
        }
    }

    public void updateListView() {
        gameListAdapter.notifyDataSetChanged();
    }

    private void initView(View view) {
        listNameTextView = (TextView) view.findViewById(R.id.list_name);
        listView = (ListView) view.findViewById(R.id.listview);

        listNameTextView.setText(listName);

        gameListAdapter = new GameListAdapter(getActivity());
        listView.setAdapter(gameListAdapter);
        listView.setOnItemClickListener(this);
    }

    /**
     * Position i indexes the adapter directly; a manual tap does not stop a running countdown.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        if (onItemClickedListener != null) {
            onItemClickedListener.onItemClicked(this, gameListAdapter.getItem(i));
        }
    }

    /**
     * Receives the fragment too, so one listener can tell several lists apart.
     */
    public interface OnItemClickedListener {
        void onItemClicked(Fragment fragment, TVChannel channel);

    }
}
