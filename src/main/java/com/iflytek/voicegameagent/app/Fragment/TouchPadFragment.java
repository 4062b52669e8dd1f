/*
 * Turns touch-pad gestures into voice recognition and TV commands, and reports each step to the
 * info fragment as a status code. A press starts the recogniser, and a confirmed long press starts
 * speaking, which means the wave view, the TV record command and the speaking status. Release
 * stops recognition, disables the pad and waits up to 10 s for an answer. A result or error
 * cancels that wait, updates the info view and restarts a 3 s timer; when it fires, the cached
 * card is dropped and the view returns to waiting for speech. Slide up and slide down send confirm
 * and pass to the TV, cancel the 3 s timer and clear the cached card. infoFragment,
 * soundWaveFragment, voiceController and lastCardVoiceEvent are inherited fields used throughout.
 */
package com.iflytek.voicegameagent.app.Fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.dataeye.DCEvent;
import com.iflytek.Task.HandlerUtils;
import com.iflytek.utils.string.StringUtil;
import com.iflytek.log.Logger;
import com.iflytek.tvgamesdk.model.TV2AgentEvent;
import com.iflytek.utils.common.Action;
import com.iflytek.utils.common.IntervalAction;
import com.iflytek.voicegameagent.R;
import com.iflytek.voicegameagent.app.GameBaseActivity;
import com.iflytek.voicegameagent.app.gesture.TouchpadGestureDetector;
import com.iflytek.voicegameagent.app.widget.TouchpadView;
import com.iflytek.voicegameagent.connect.TVChannel;
import com.iflytek.voicegameagent.connect.TVCmdHelper;
import com.iflytek.voicegameagent.utils.ErrorCodeReportUtil;
import com.iflytek.voicegamelib.model.VoiceEvent;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class TouchPadFragment extends BaseControlFragment {

    @ViewInject(R.id.touchpad_view)
    private TouchpadView touchpadView;

    /**
     * Set from the host activity in onAttach or later by bindTvChannel. Whichever call comes last
     * wins.
     */
    private TVChannel tvChannel = null;
    /**
     * True from handleStartSpeak until handleStopSpeak or resetSpeak. It makes sure the TV start
     * and stop commands are sent once per speech.
     */
    private boolean isSpeaking = false;

    private static final int RESET_UI_PRESS_AND_DOWN = 1;


    /**
     * Posted for 10 s after speech stops. If neither a result nor an error arrives, it resets
     * speaking and shows a timeout tip, which leaves the info status unchanged.
     */
    private Runnable waitResultTimoutRunnable = new Runnable() {
        @Override
        public void run() {
            Logger.log().w("cllu: wait result timeout");
            resetSpeak();
            Bundle bundle = new Bundle();
            bundle.putString("tip", getResString(R.string.touch_mode_recognise_timeout));
            infoFragment.notifyStatus(InfoFragmentInterface.STATUS_WAIT_RECOGNISE_RESULT_TIMEOUT, bundle);
        }
    };

    /**
     * Each volume sample goes to the TV and to the wave view through an IntervalAction built with
     * 100. onVolumeChange feeds it only while speaking.
     */
    private Action<Integer> sendVolumeAction = new IntervalAction<Integer>(100, new Action<Integer>() {
        @Override
        public void action(Integer vol) {
            Logger.log().v("voicecallback: onVolumeChange" + vol);
            TVCmdHelper.sendVolumeAction(tvChannel, vol);
            soundWaveFragment.updateWaveView(vol);
        }
    });

    /**
     * The no-argument Handler binds to the creating thread's Looper. After 3 s without an action,
     * RESET_UI_PRESS_AND_DOWN drops the cached card and returns the info view to waiting for
     * speech.
     */
    private Handler handler =new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // RESET_UI_PRESS_AND_DOWN is the only code handled here; other codes fall through to
            // super.
            switch (msg.what){
                case RESET_UI_PRESS_AND_DOWN:
                    resetLastCardVoiceEvent();
                    infoFragment.notifyStatus(InfoFragmentInterface.STATUS_WAITING_SPEAK, null);
                    Logger.logByTag("GameInfoState").i("-- state -- 操作超时 -- 重置 -- 长按 + 下划");
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void updateAlljoynEvent(TV2AgentEvent TVChannelEvent) {
        Logger.logByTag(TouchPadFragment.class.getSimpleName()).d("updateAlljoynEvent -- 1");
        if (TVChannelEvent == null) {
            // A null event means no game is running, so the pad is disabled until a later event
            // arrives.
            infoFragment.notifyStatus(InfoFragmentInterface.STATUS_NO_GAME, null);
            touchpadView.setEnabled(false);
        } else {
            // Only the first event after no game moves to waiting for speech. Later events leave
            // the info status alone.
            if (infoFragment.getCurrentStatus() == InfoFragmentInterface.STATUS_NO_GAME) {
                infoFragment.notifyStatus(InfoFragmentInterface.STATUS_WAITING_SPEAK, null);
                touchpadView.setEnabled(true);
            }
            super.updateAlljoynEvent(TVChannelEvent);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof GameBaseActivity) {
            // tvChannel stays null if the host activity is not a GameBaseActivity.
            tvChannel = ((GameBaseActivity) activity).getTvChannelProxy();
        }
    }

    @Override
    public void bindTvChannel(TVChannel tvChannel) {
        this.tvChannel = tvChannel;
    }

    @Override
    protected void onHandleVoiceEvent(VoiceEvent result) {
        if (result == null) {
            return;
        }

        // The first voice tip falls back to a fixed prompt when empty. That fallback is used only
        // for ERROR and TIP.
        String voiceTip0 = result.getVoiceTips()[0];
        String voiceText = result.getVoiceText();
        String voiceTip0_show = (StringUtil.isEmpty(voiceTip0)) ? "不明白你的意思，请重说" : voiceTip0;
        Logger.log().d("cllu: eventtype=" + result.getEventType()
                + "; voicetip=" + voiceTip0 + "; voicetext=" + voiceText);

        // Every event, including the replay from onError, cancels the 10 s wait and resets
        // speaking: the pad is re-enabled and the wave view hidden.
        HandlerUtils.removeCallbacks(waitResultTimoutRunnable);
        resetSpeak();
        Bundle bundle = new Bundle();
        // The info fragment shown here reads only "tip" and "highlight" from this bundle.
        bundle.putSerializable("result", result);

        switch (result.getEventType()) {
            case ERROR:
                bundle.putString("tip", voiceTip0_show);
                infoFragment.notifyStatus(InfoFragmentInterface.STATUS_RECOGNISE_FAILED, bundle);
                break;
            case TIP:
                bundle.putString("tip", voiceTip0_show);
                infoFragment.notifyStatus(InfoFragmentInterface.STATUS_RECOGNISE_INFO, bundle);
                break;
            case CARD:
                bundle.putString("tip", voiceText);
                bundle.putBoolean("highlight", true);
                // A success is accepted only while the info view is waiting for a result.
                infoFragment.notifyStatus(InfoFragmentInterface.STATUS_RECOGNISE_SUCCESS, bundle);
                break;
            case PASS:
                // An empty PASS text shows a fixed word without highlight. Otherwise the spoken
                // text is shown highlighted.
                bundle.putString("tip", TextUtils.isEmpty(voiceText) ? "不要" : voiceText);
                bundle.putBoolean("highlight", !TextUtils.isEmpty(voiceText));
                infoFragment.notifyStatus(InfoFragmentInterface.STATUS_RECOGNISE_INFO, bundle);
                break;
            // UNKNOWN and the default case show the text like CARD, but as an info status, so they
            // are not limited to the waiting-for-result status.
            case UNKNOWN:
                bundle.putString("tip", voiceText);
                bundle.putBoolean("highlight", true);
                infoFragment.notifyStatus(InfoFragmentInterface.STATUS_RECOGNISE_INFO, bundle);
                break;
            default:
                bundle.putString("tip", voiceText);
                bundle.putBoolean("highlight", true);
                infoFragment.notifyStatus(InfoFragmentInterface.STATUS_RECOGNISE_INFO, bundle);
                break;
        }
    }

    @Override
    protected void onHostStatusChange() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_touchpad, container, false);
        ViewUtils.inject(this, v);
        // The gesture listener is attached here, before the host is told the view exists.
        init();
        if (onFragmentLifecycleListener != null) {
            onFragmentLifecycleListener.onCreateView(this);
        }
        return v;
    }


    private void init() {
        touchpadView.setOnGestureListener(new TouchpadGestureDetector.OnGestureListener() {

            @Override
            public boolean onPressDown(MotionEvent ev) {
                Logger.log().i("cllu");
                // Recognition starts on the first touch, before any long press is confirmed. A
                // later cancel or release ends it.
                startRecord();
                return false;
            }

            @Override
            public boolean onPressUp() {
                Logger.log().i("cllu");
                handleStopSpeak();
                return true;
            }

            @Override
            public boolean onLongPressConfirmed(MotionEvent ev) {
                Logger.log().i("cllu");
                // Speaking starts only if the wave view is not already up. The 3 s reset is
                // stopped so the info view is not reset mid-speech.
                if(!soundWaveFragment.isShownWaveView()){
                    handleStartSpeak(ev);
                    stopResultTimer();
                }
                return false;
            }

            @Override
            public boolean onLongPressCancel() {
                Logger.log().i("cllu");
                if(!soundWaveFragment.isShownWaveView()){
                    // Cancels the recognition that onPressDown started when the long press never
                    // became speech.
                    voiceController.cancel();
                }
                return false;
            }

            @Override
            public boolean onLongPressUp() {
                Logger.log().i("cllu");
                handleStopSpeak();
                return true;
            }

            @Override
            public boolean onMoveDirection(int direction) {
                Logger.log().i("cllu: direction=" + direction);

                // Any move while the wave view is shown ends the speech instead of acting as a
                // slide.
                if (soundWaveFragment.isShownWaveView()) {
                    handleStopSpeak();
                } else {
                    switch (direction) {
                        // Only up and down act; other directions are ignored.
                        case DIRECTION_UP:
                            onMoveUp();
                            break;
                        case DIRECTION_DOWN:
                            onMoveDown();
                            break;
                    }
                }

                return true;
            }

            private void onMoveUp() {
                infoFragment.notifyStatus(InfoFragmentInterface.STATUS_SLIDE_UP, null);
                // Slide up confirms the play on the TV. Clearing the cached card stops a later
                // 10118 error from replaying it.
                TVCmdHelper.confirmOut(tvChannel);
                DCEvent.onEvent("TouchUpEvent");
                Logger.logByTag("GameInfoState").i("-- state -- 上划");
                stopResultTimer();
                resetLastCardVoiceEvent();
            }

            private void onMoveDown() {
                infoFragment.notifyStatus(InfoFragmentInterface.STATUS_SLIDE_DOWN, null);
                // Slide down sends pass to the TV, then clears the 3 s timer and cached card as
                // slide up does.
                TVCmdHelper.pass(tvChannel);
                DCEvent.onEvent("TouchDownEvent");
                Logger.logByTag("GameInfoState").i("-- state -- 下划");
                stopResultTimer();
                resetLastCardVoiceEvent();
            }
        });
    }


    private void handleStartSpeak(MotionEvent ev) {
        if (!isSpeaking) {
            isSpeaking = true;
            // The wave view appears at the touch coordinates of the confirmed long press.
            soundWaveFragment.showWaveView(ev.getX(), ev.getY());
            infoFragment.notifyStatus(InfoFragmentInterface.STATUS_SPEAKING, null);
            TVCmdHelper.startRecord(tvChannel);
        }
    }

    private void handleStopSpeak() {
        if (isSpeaking) {
            isSpeaking = false;
            voiceController.stopRecognize();
            // Speaking means this speech is still current. The pad stays disabled and the 10 s
            // timeout runs until a result arrives. Any other status just hides the wave view.
            if (infoFragment.getCurrentStatus() == InfoFragmentInterface.STATUS_SPEAKING) {
                soundWaveFragment.showWaveViewProgress();
                touchpadView.setEnabled(false);
                infoFragment.notifyStatus(InfoFragmentInterface.STATUS_WAITING_RECOGNISE_RESULT, null);
                HandlerUtils.postDelayed(waitResultTimoutRunnable, 10 * 1000); // 10s
            } else {
                soundWaveFragment.hideWaveView();
                touchpadView.setEnabled(true);
            }

            // The TV stop command is sent in both branches above.
            TVCmdHelper.stopRecord(tvChannel);
        }
    }

    private void resetSpeak() {
        // Always re-enables the pad and hides the wave view. Cancel and voiceDealOver are sent
        // only if speech was still marked active.
        touchpadView.setEnabled(true);
        soundWaveFragment.hideWaveView();
        if (isSpeaking) {
            isSpeaking = false;
            voiceController.cancel();
            TVCmdHelper.voiceDealOver(tvChannel);
        }
    }

    private void startRecord() {
        Activity activity = getActivity();
        TV2AgentEvent lastHostEvent = null;
        if (activity instanceof GameBaseActivity) {
            lastHostEvent = ((GameBaseActivity) activity).getLastTVChannelEvent();
        }
        // Voice parameters from the last host event are applied before recognition starts. This is
        // skipped when the host activity is not a GameBaseActivity or has no host status.
        if (lastHostEvent != null && lastHostEvent.hostStatus != null) {
            voiceController.setExParams(lastHostEvent.hostStatus.getVoiceExParam());
        }
        voiceController.startRecognize();
    }

    @Override
    public void onBegin() {
        Logger.log().i("voicecallback: onBegin");
    }

    @Override
    public void onEnd() {
        Logger.log().i("voicecallback: onEnd");
    }

    @Override
    public void onError(int errorCode,String errorMsg) {
        Logger.log().i("voicecallback: onError "+errorMsg+" "+errorCode);
        soundWaveFragment.hideWaveView();
        touchpadView.setEnabled(true);
        // An error is the answer awaited, so the pending 10 s timeout is cancelled.
        HandlerUtils.removeCallbacks(waitResultTimoutRunnable);

        // for error 10118, replay the last recognised card result instead of reporting an error
        if (10118 == errorCode && lastCardVoiceEvent != null && VoiceEvent.EventType.CARD == lastCardVoiceEvent.getEventType()) {
            Logger.log().e("voicecallback: onError : don't deal this error");

            // The replayed CARD goes through onHandleVoiceEvent, so it shows as a success only
            // while the info view is waiting for a result.
            onHandleVoiceEvent(lastCardVoiceEvent);
        } else {
            Logger.log().d("voicecallback: onError : voiceEvent is " + (lastCardVoiceEvent == null ? null : lastCardVoiceEvent.getEventType()));
            // For example, error code 20001 gives the failure string, a newline, the error-code
            // label and 20001.
            String tip = getResString(R.string.touch_mode_recognise_failed)+"\n错误码:"+errorCode;
            Bundle bundle = new Bundle();
            bundle.putString("tip", tip);

            infoFragment.notifyStatus(InfoFragmentInterface.STATUS_RECOGNISE_FAILED, bundle);
            // The same tip text is sent to the TV.
            TVCmdHelper.notify(tvChannel, tip);
            ErrorCodeReportUtil.report("",tvChannel.getClientID(),String.valueOf(errorCode),errorMsg);
        }

        // The 3 s reset starts after every error, whether it was replayed or reported.
        startResultTimer();
    }

    @Override
    public void onVolumeChange(int vol) {
        if (isSpeaking) {
            // Samples that arrive after speaking ends are dropped.
            sendVolumeAction.action(vol);
        }
    }


    @Override
    public void onResult(VoiceEvent result) {
        Logger.log().i("voicecallback: onResult" + result.toString());
        // The result is stored through setVoiceEvent before it is handled.
        setVoiceEvent(result);
        onHandleVoiceEvent(result);

        startResultTimer();
    }

    private String getResString(int resID) {
        Activity activity = getActivity();
        // Returns an empty string when detached. The timeout tip is then empty, so the info view
        // hides tipView.
        return activity != null ? getString(resID) : "";
    }

    private void startResultTimer() {
        // 重置操作时间，取消定时器
        handler.removeMessages(RESET_UI_PRESS_AND_DOWN);
        // 重新开始定时
        Message restMsg = handler.obtainMessage(RESET_UI_PRESS_AND_DOWN);
        // The earlier message is removed first, so at most one is pending and the 3 s count starts
        // from the latest result or error.
        handler.sendMessageDelayed(restMsg,3 * 1000); // 3s
    }

    private void stopResultTimer(){
        // Called on long press and on slides, so the info view is not reset during an action.
        handler.removeMessages(RESET_UI_PRESS_AND_DOWN);
    }

    // 重置缓存的结果为空
    private void resetLastCardVoiceEvent() {
        // Also runs on the 3 s reset, so error 10118 can only replay a card recognised since the
        // last slide or reset.
        lastCardVoiceEvent = null;
    }

}
