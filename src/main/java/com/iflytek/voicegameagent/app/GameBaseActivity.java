/*
 * Base screen for a controller page tied to one TV channel. onCreate resolves the channel named by
 * the intent extra; when none is found it opens the find-game result page and finishes, otherwise
 * it builds the title, the mode selectors and the fragments. createFragment here only creates the
 * sound wave fragment, so controllerFragment and infoFragment must be assigned before
 * initFragment, which calls methods on controllerFragment. Channel events reach
 * currentProxyCallBack and are forwarded to the controller fragment only after the window first
 * gains focus; the last event stored in TVChannelHelper is replayed at creation and on each focus
 * gain.
 */
package com.iflytek.voicegameagent.app;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dataeye.DCEvent;
import com.iflytek.log.Logger;
import com.iflytek.tvgamesdk.model.TV2AgentEvent;
import com.iflytek.voicegameagent.R;
import com.iflytek.voicegameagent.app.Fragment.BaseControlFragment;
import com.iflytek.voicegameagent.app.Fragment.ControllerFragmentInterface;
import com.iflytek.voicegameagent.app.Fragment.InfoFragmentInterface;
import com.iflytek.voicegameagent.app.Fragment.SoundWaveFragment;
import com.iflytek.voicegameagent.app.Fragment.SoundWaveFragmentInterface;
import com.iflytek.voicegameagent.app.widget.ChannelListWindow;
import com.iflytek.voicegameagent.app.widget.DialogFactory;
import com.iflytek.voicegameagent.app.widget.IOnListViewItemClickListener;
import com.iflytek.voicegameagent.app.widget.SettingWindow;
import com.iflytek.voicegameagent.connect.ProxyCallBack;
import com.iflytek.voicegameagent.connect.TVChannel;
import com.iflytek.voicegameagent.connect.TVChannelHelper;
import com.iflytek.voicegameagent.connect.TVChannelManager;
import com.iflytek.voicegameagent.event.EventChannelChange;
import com.iflytek.voicegameagent.utils.ConnectChannelUtil;
import com.iflytek.voicegamelib.model.VoiceEvent;

import java.util.ArrayList;
import java.util.List;

public abstract class GameBaseActivity extends BaseActivity implements View.OnClickListener, IOnListViewItemClickListener {

    /**
     * Intent extra key holding the id that getCurrentTVChannelProxy looks up in TVChannelManager.
     */
    public final static String TVCHANNEL_PROXY_ID = "TvChannelProxyID";

    /**
     * Set on the first window focus; until then updateGameStatus logs and drops events instead of
     * passing them to the controller fragment, and the focus handler replays the stored event to
     * cover that gap.
     */
    private boolean isFragmentCreated = false;

    private TextView feedbackButton;
    /**
     * Id of the channel on screen; handed to the touch mode and telecontroller screens, and
     * replaced when the user picks another channel from the title list.
     */
    private String TVProxyID = "";
    /**
     * Null only when the lookup in onCreate fails, in which case the activity finishes without
     * building its views' content.
     */
    protected TVChannel tvChannelProxy = null;
    protected ControllerFragmentInterface controllerFragment;
    protected InfoFragmentInterface infoFragment;
    protected SoundWaveFragmentInterface soundWaveFragment;
    protected ImageView helper_telecontroller;

    protected LinearLayout controllerLayout;
    protected Button selectTouchMode;
    protected Button selectTelecontroller;
    protected TextView selectFreeMode;

    private TextView game_title_telecontroller;
    private View record_title_layout_telecontroller;

    private ImageView game_title_more_telecontroller;
    private View game_menu_telecontroller;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_base);

        findViews();
        // 获取传递进来的即时通道代理

        if (!getCurrentTVChannelProxy()) { // if there is no alljoyn channel exist, jump to find game result page
            FindGameResultActivity.startActivity(this, true);
            finish();
        } else {
            // Runs only when a channel was found, so title and fragment setup can rely on
            // tvChannelProxy.
            initView();
        }
    }

    @Override
    protected void onDestroy() {
        // Removal is keyed by this activity, matching the key used when the callback was
        // registered.
        if (tvChannelProxy != null) {
            tvChannelProxy.removeChannelCallBack(this);
        }
        super.onDestroy();
    }

    /**
     * Returns true only when the extra is non-empty and TVChannelManager has a channel for it;
     * e.g. a missing extra gives null and false, and an unknown id gives a null channel and false.
     * Registers currentProxyCallBack on success.
     */
    private boolean getCurrentTVChannelProxy() {
        TVProxyID = getIntent().getStringExtra(TVCHANNEL_PROXY_ID);
        if (TVProxyID != null && !TVProxyID.isEmpty()) {
            tvChannelProxy = TVChannelManager.getInstance().getTVChannel(TVProxyID);

            // if the page is created by new event, pass the event to the fragments in front of it
            TV2AgentEvent event = TVChannelHelper.getLastTVChannelEvent();
            // Only an event whose host push id equals this channel's client id is replayed, so
            // events from another host are ignored; isFragmentCreated is still false here, so
            // updateGameStatus only logs it.
            if (null != event && tvChannelProxy != null
                    && event.hostStatus.getHostPushId().equals(tvChannelProxy.getClientID())) {
                Logger.log2File(TVChannelHelper.class.getSimpleName()).d("last page has event");
                updateGameStatus(event);
            }

            if (tvChannelProxy != null) {
                // Keyed by this activity, which onDestroy and the channel switch in onItemClicked
                // use to remove it again.
                tvChannelProxy.setChannelCallBack(this, currentProxyCallBack);
                return true;
            }
        }
        return false;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on every focus gain, not only the first, so returning from a popup or another
        // screen passes the latest stored event to the controller again.
        if (hasFocus) {
            isFragmentCreated = true;

            // if the page is created by new event, pass the event to the fragments in front of it
            TV2AgentEvent event = TVChannelHelper.getLastTVChannelEvent();
            if (null != event && event.hostStatus.getHostPushId().equals(tvChannelProxy.getClientID())) {
                Logger.log2File(TVChannelHelper.class.getSimpleName()).d("before has event");
                updateGameStatus(event);
            }
        }
    }

    public TVChannel getTvChannelProxy() {
        return tvChannelProxy;
    }

    /**
     * Reads the shared store that onRecvMsg updates with each incoming event.
     */
    public TV2AgentEvent getLastTVChannelEvent() {
        return TVChannelHelper.getLastTVChannelEvent();
    }

    /**
     * Title, feedback and helper views route to this activity's onClick; the two mode buttons get
     * their own listeners in initSelect.
     */
    private void findViews() {
        record_title_layout_telecontroller = findViewById(R.id.record_title_layout_telecontroller);
        record_title_layout_telecontroller.setOnClickListener(this);

        feedbackButton = (TextView) findViewById(R.id.feedbackButton);
        feedbackButton.setOnClickListener(this);

        helper_telecontroller = (ImageView) findViewById(R.id.helper_telecontroller);
        helper_telecontroller.setOnClickListener(this);

        game_title_telecontroller = (TextView) findViewById(R.id.game_title_telecontroller);
        game_title_more_telecontroller = (ImageView) findViewById(R.id.game_title_more_telecontroller);

        controllerLayout = (LinearLayout) findViewById(R.id.controllerLayout);

        selectTouchMode = (Button) findViewById(R.id.select_touch_mode);
        selectTelecontroller = (Button) findViewById(R.id.select_telecontroller);
    }

    @Override
    public void onBackPressed() {
        // Back goes through tryExit instead of the default finish.
        tryExit();
    }

    /**
     * Shows the channel name, or empty text without a channel; called again on reconnect and after
     * a channel switch.
     */
    protected void initTitle() {
        String channelName;

        if (tvChannelProxy == null) {
            channelName = "";
        } else {
            channelName = tvChannelProxy.getChannelName();
        }
        game_title_telecontroller.setText(channelName);
    }

    /**
     * createFragment must run before initFragment, which binds and commits the instances
     * createFragment leaves in the fields.
     */
    private void initView() {
        initTitle();

        initSelect();

        createFragment();
        initFragment();
    }

    protected void createFragment() {
        soundWaveFragment = new SoundWaveFragment();
    }

    /**
     * The controller gets references to the other two fragments first, then all three containers
     * are replaced in a single transaction.
     */
    protected void initFragment() {
        controllerFragment.bindInfoFragment(infoFragment);
        controllerFragment.bindSoundWaveFragment(soundWaveFragment);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.info_fragment, (Fragment) infoFragment);
        ft.replace(R.id.sound_wave_fragment, (Fragment) soundWaveFragment);
        ft.replace(R.id.control_fragment, (Fragment) controllerFragment);
        ft.commit();
    }

    @TargetApi(21)
    private void initSelect() {
        selectTouchMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens touch mode for the same channel id and closes this screen.
                TouchModeActivity.startActivity(GameBaseActivity.this, TVProxyID, true);
                finish();

                // Slide direction follows the current selector's index: below 1 (e.g. 0) slides
                // right to left, 1 or more slides left to right.
                if (getHighlightSelectIdx() < 1) {
                    overridePendingTransition(R.anim.activity_r2l_in, R.anim.activity_r2l_out);
                } else {
                    overridePendingTransition(R.anim.activity_l2r_in, R.anim.activity_l2r_out);
                }
            }
        });

        selectTelecontroller.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TelecontrollerActivity.startActivity(GameBaseActivity.this, TVProxyID, true);
                finish();
                // Telecontroller always slides in right to left.
                overridePendingTransition(R.anim.activity_r2l_in, R.anim.activity_r2l_out);
            }
        });

        // The selector for the current mode loses its click listener and is marked selected, so
        // tapping it cannot reopen the screen already shown.
        TextView textView = getHighlightSelect();
        if (textView != null) {
            textView.setOnClickListener(null);
            textView.setSelected(true);
        }
    }

    /**
     * Selector for the subclass's own mode; null leaves no selector highlighted.
     */
    protected abstract TextView getHighlightSelect();

    /**
     * Used only to pick the slide direction when switching to touch mode.
     */
    protected abstract int getHighlightSelectIdx();

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.record_title_layout_telecontroller:
            onShowListClick(v);
            break;
        case R.id.feedbackButton:
            Intent intent = new Intent(this, FeedbackActivity.class);
            // The feedback screen gets the last voice event's uid only when the controller is a
            // BaseControlFragment holding one; otherwise it opens without it.
            if (controllerFragment instanceof BaseControlFragment) {
                VoiceEvent voiceEvent = ((BaseControlFragment) controllerFragment).getVoiceEvent();
                if (voiceEvent != null) {
                    intent.putExtra(FeedbackActivity.TAG_UID, voiceEvent.getUid());
                }
            }
            startActivity(intent);
            break;
        case R.id.helper_telecontroller:
            onHelperClick(v);
            break;
        default:
            break;
        }
    }

    /**
     * Created on the first title tap and reused; onEvent refreshes it only once it exists.
     */
    private ChannelListWindow channelListWindow = null;

    /**
     * Restores the arrow icon that onShowListClick switches when the list opens.
     */
    private PopupWindow.OnDismissListener titleDismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            game_title_more_telecontroller.setImageResource(R.mipmap.game_title_more);
        }
    };

    /**
     * Lists channels that are not offline under the title and flips the arrow icon;
     * titleDismissListener flips it back when the list closes.
     */
    private void onShowListClick(View v) {

        DCEvent.onEvent("TitlePushDownButtonClickEvent");

        List<TVChannel> TVChannelList = new ArrayList<>();
        TVChannelManager.getInstance().collectAllNotOffLineChannels(TVChannelList);
        if (channelListWindow == null) {
            channelListWindow = new ChannelListWindow(this);
            channelListWindow.setOnListViewItemClickListener(this);
        }

        channelListWindow.setChannelList(TVChannelList);
        channelListWindow.showAsDropDown(record_title_layout_telecontroller);

        game_title_more_telecontroller.setImageResource(R.mipmap.game_title_more_close);

        channelListWindow.setOnDismissListener(titleDismissListener);
    }

    private void onShowSetting(View v) {
        SettingWindow menu = new SettingWindow(this, menuCallback);
        menu.showAsDropDown(game_menu_telecontroller);
    }

    private SettingWindow.SettingCallback menuCallback = new SettingWindow.SettingCallback() {

        @Override
        public void onSetting() {
            // 设置
        }

        // Opens feedback without a uid, unlike the feedback button in onClick.
        @Override
        public void onFeedback() {
            // 意见反馈
            startActivity(new Intent(GameBaseActivity.this, FeedbackActivity.class));
        }

    };

    /**
     * Toggles the help layer from the info fragment's current state and swaps the icon to match.
     */
    private void onHelperClick(View v) {
        if (!infoFragment.isHelpeLayerShown()) {
            DCEvent.onEvent("HelpButtonClickEvent");
            infoFragment.ShowHelper();
            helper_telecontroller.setImageResource(R.mipmap.img5_1);
        } else {
            infoFragment.HideHelper();
            helper_telecontroller.setImageResource(R.mipmap.icon_helper);
        }
    }

    /**
     * Registered on the current channel; onItemClicked moves it to a newly chosen channel.
     */
    private ProxyCallBack currentProxyCallBack = new ProxyCallBack() {

        @Override
        public void onStatusChange(int status) {
            // Any status change closes a waiting dialog, such as the one shown while switching
            // channels.
            DialogFactory.disMissDialog();
            Logger.log2File(GameBaseActivity.class.getSimpleName()).d("---onStatusChange : " + status);
            // Connected only refreshes the title; any other status opens LostConnectActivity
            // (unless already finishing) and closes this screen.
            if (status == TVChannel.Status_CONNECTED) {
                initTitle();
            } else {
                Logger.log2File(GameBaseActivity.class.getSimpleName()).d("onStatusChange : " + status);
                if (!isFinishing()) {
                    startActivity(new Intent(GameBaseActivity.this, LostConnectActivity.class));
                }
                finish();
            }
        }

        @Override
        public void onRecvMsg(TV2AgentEvent event) {
            Logger.log().d("-- onRecvMsg --");

            // Stored before forwarding so a screen opened later for this channel can replay it in
            // onCreate and on focus.
            TVChannelHelper.setLastTVChannelEvent(tvChannelProxy, event);
            updateGameStatus(event);
        }
    };

    /**
     * Forwards only after first focus and with a controller fragment present; otherwise the event
     * is logged and dropped.
     */
    private void updateGameStatus(TV2AgentEvent event) {
        if (isFragmentCreated && controllerFragment != null) {
            controllerFragment.updateAlljoynEvent(event);
        } else {
            Logger.log().w(
                    "can NOT call updateAlljoynEvent()! isFragmentCreated=" + isFragmentCreated
                            + "; controllerFragment=" + controllerFragment + "; event=" + event);
        }
    }

    /**
     * Rebuilds the drop-down list on a channel change, only if the list has been created.
     */
    public void onEvent(EventChannelChange event) {
        if (channelListWindow != null) {
            List<TVChannel> TVChannelList = new ArrayList<>();
            TVChannelManager.getInstance().collectAllChannels(TVChannelList);
            channelListWindow.setChannelList(TVChannelList);
        }
    }

    @Override
    public void onItemClicked(View view, final TVChannel proxy, int position) {
        // Picking the channel already connected only logs; any other pick drops every connected
        // channel before connecting to the chosen one.
        if (proxy.getStatus() == TVChannel.Status_CONNECTED) {
            Logger.log2File(GameBaseActivity.class.getSimpleName()).e("this channel isconnected");
        } else {
            TVChannelHelper.disconnectAllConnectChannel();
            // The result listener is registered before proxy.connect() is called; failure leads to
            // LostConnectActivity and closes this screen.
            ConnectChannelUtil.initConnectChannelCallBack(proxy, new ConnectChannelUtil.ConnectChannelListener() {
                @Override
                public void onResult(boolean isSuccess) {
                    DialogFactory.disMissDialog();
                    if (isSuccess) {
                        // This screen now follows the chosen channel: its id for the mode
                        // selectors, its callback in place of the old channel's, and the
                        // controls' commands.
                        tvChannelProxy.removeChannelCallBack(GameBaseActivity.this);
                        tvChannelProxy = proxy;
                        controllerFragment.bindTvChannel(proxy);
                        TVProxyID = proxy.getChannelId();
                        proxy.setChannelCallBack(GameBaseActivity.this, currentProxyCallBack);
                        initTitle();
                    } else {

                        if (!isFinishing()) {
                            startActivity(new Intent(GameBaseActivity.this, LostConnectActivity.class));
                        }
                        finish();
                    }
                }
            });

            proxy.connect();
            // The waiting dialog shows the channel name and is closed by the result listener or by
            // onStatusChange.
            DialogFactory.showWaitingDialog(this,
                "\u6b63\u5728\u8fde\u63a5\u4e3b\u673a:" + proxy.getChannelName(), false);
        }
    }
}
