/*
 * Drives free-mode voice input from the voice controller's callbacks. onEnd stops recognition,
 * shows wave progress, moves the info fragment to waiting-for-result, tells the TV channel
 * recording stopped and arms a 5 s timeout. onResult stores the event, and onHandleVoiceEvent
 * cancels that timeout and turns the event into a tip bundle for the info fragment. While
 * isSpeaking is true, volume changes go, throttled, to both the TV channel and the wave view. The
 * channel comes from the GameBaseActivity at attach or from bindTvChannel.
 */
package com.iflytek.voicegameagent.app.Fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.iflytek.Task.HandlerUtils;
import com.iflytek.log.Logger;
import com.iflytek.tvgamesdk.model.TV2AgentEvent;
import com.iflytek.utils.common.Action;
import com.iflytek.utils.common.IntervalAction;
import com.iflytek.utils.phone.PhoneUtil;
import com.iflytek.voicegameagent.R;
import com.iflytek.voicegameagent.app.GameBaseActivity;
import com.iflytek.voicegameagent.connect.TVChannel;
import com.iflytek.voicegameagent.connect.TVCmdHelper;
import com.iflytek.voicegamelib.model.VoiceEvent;

public class FreeModeControlFragment extends BaseControlFragment{

	/**
	 * Set true when recording starts and false on stop or cancel; onVolumeChange forwards nothing
	 * while it is false.
	 */
	private boolean isSpeaking = false;
	private TVChannel tvChannel = null;

	/**
	 * Captured in onAttach; the wave view is centred at half of each, e.g. a 1080x1920 screen
	 * gives (540, 960).
	 */
	private int windowWidth = 0;
	private int windowHeight = 0;

	@Override
	public void updateAlljoynEvent(final TV2AgentEvent TVChannelEvent) {
		// A null event shows no game and keeps the previously stored event instead of clearing
		// it.
		if(TVChannelEvent == null){
			// The info fragment must already be bound when a host event arrives, because this
			// branch calls it directly.
			infoFragment.notifyStatus(InfoFragmentInterface.STATUS_NO_GAME, null); 
		}else{
			super.updateAlljoynEvent(TVChannelEvent);
		}

	}
	
	@Override
	protected void onHandleVoiceEvent(final VoiceEvent result){
		if(result!=null){
			
			// The log reads the first voice tip, so every event type needs a non-empty tips array
			// to get past this line.
			Logger.log().d("cllu: eventtype=" + result.getEventType()+"; voicetip="+result.getVoiceTips()[0]+"; voicetext="+result.getVoiceText());

			// Cancels the pending timeout armed in handleStopSpeak, because the result has now
			// arrived.
			HandlerUtils.removeCallbacks(waitResultTimeoutRunnable);
			
			soundWaveFragment.hideWaveView();
			Bundle bundle = new Bundle();
			// The info fragment shown here reads only "tip" and "highlight". A missing "highlight"
			// counts as false there, so ERROR and TIP tips show plain.
			bundle.putSerializable("result", result);
			
			switch(result.getEventType()){
			case ERROR:
			case TIP:{
				bundle.putString("tip", result.getVoiceTips()[0]);
				infoFragment.notifyStatus(InfoFragmentInterface.STATUS_RECOGNISE_INFO, bundle);
			}break;
			case CARD:{
				bundle.putString("tip", result.getVoiceText());
				bundle.putBoolean("highlight", true);
				infoFragment.notifyStatus(InfoFragmentInterface.STATUS_RECOGNISE_INFO, bundle);
			}break;
			case PASS:{
				String voiceText = result.getVoiceText();
				// PASS with empty text shows a fixed fallback tip unhighlighted; PASS with text
				// shows that text quoted and highlighted.
				bundle.putString("tip", TextUtils.isEmpty(voiceText)?"不要":voiceText);
				bundle.putBoolean("highlight", !TextUtils.isEmpty(voiceText));
				infoFragment.notifyStatus(InfoFragmentInterface.STATUS_RECOGNISE_INFO, bundle);
			}break;
			default:{
				bundle.putString("tip", result.getVoiceText());
				bundle.putBoolean("highlight", true);
				infoFragment.notifyStatus(InfoFragmentInterface.STATUS_RECOGNISE_INFO, bundle);
			}break;
			}

			restartSpeak();

		}
	}

	@Override
	protected void onHostStatusChange() {
	}

	private void restartSpeak() {
	}


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		windowWidth = PhoneUtil.getScreenWidth();
		windowHeight = PhoneUtil.getScreenHeight();
		
		if (activity instanceof GameBaseActivity){
			// For any other activity type, the channel stays whatever bindTvChannel last set.
			tvChannel = ((GameBaseActivity)activity).getTvChannelProxy();
		}	
		
		Logger.log().d("cllu Screen: " + windowHeight + "x" + windowWidth);
	}

	@Override
	public void bindTvChannel(TVChannel tvChannel) {
		this.tvChannel = tvChannel;
	}

	@Override
	public void onDetach() {
		// Cancels before super.onDetach, so the controller is still in use before the base
		// releases the manager.
		handleCannelSpeak();
		super.onDetach();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_free_mode, container,false);

		// The listener is told only after inflation, so the holder can act on the new view.
		if (onFragmentLifecycleListener != null){
			onFragmentLifecycleListener.onCreateView(this);
		}

		return v;
	}

	private void handleStartSpeak() {
		if (!voiceController.isRecognizing()) {
			isSpeaking = true;

			startRecord();
			if (getView() != null) {
				soundWaveFragment.showWaveView(windowWidth/2, windowHeight/2);
			}else{
				Logger.log().printStackTrace("cllu getView == null");
			}
			infoFragment.notifyStatus(InfoFragmentInterface.STATUS_SPEAKING, null);
			TVCmdHelper.startRecord(tvChannel);
		}
	}
	
	private void handleCannelSpeak() {
		// The info and wave reset always happens. Only a live recognition is cancelled and
		// reported to the TV as finished.
		infoFragment.notifyStatus(InfoFragmentInterface.STATUS_WAITING_SPEAK, null);
		soundWaveFragment.hideWaveView();
		if (voiceController.isRecognizing()) {
			isSpeaking = false;
			voiceController.cancel();
			
			TVCmdHelper.voiceDealOver(tvChannel);
		}
	}

	private void handleStopSpeak() {
		// The guard makes repeated onEnd calls do nothing once recognition has stopped.
		if (voiceController.isRecognizing()) {
			isSpeaking = false;

			voiceController.stopRecognize();
			soundWaveFragment.showWaveViewProgress();
			infoFragment.notifyStatus(InfoFragmentInterface.STATUS_WAITING_RECOGNISE_RESULT, null);
			TVCmdHelper.stopRecord(tvChannel);
			// If no result arrives within 5000 ms, waitResultTimeoutRunnable runs.
			// onHandleVoiceEvent removes it first when a result does arrive.
			HandlerUtils.postDelayed(waitResultTimeoutRunnable, 5000);
		}
	}
	
	private void startRecord(){
		Activity activity = getActivity();
		TV2AgentEvent event = null;
		if (activity instanceof GameBaseActivity){
			event = ((GameBaseActivity)activity).getLastTVChannelEvent();
		}
		// Extra parameters are set only when the activity's last host event has a hostStatus;
		// otherwise no setExParams call is made before recognition starts.
		if (event!=null && event.hostStatus!=null){
			voiceController.setExParams(2000, event.hostStatus.getVoiceExParam());
		}
		voiceController.startRecognize();
	}

	private Runnable waitResultTimeoutRunnable = new Runnable(){
		public void run(){
			Logger.log().w("cllu: wait result timeout");
			restartSpeak();
		}
	};
	
	@Override
	public void onBegin() {
		Logger.log().i("voicecallback: onBegin");
	}

	@Override
	public void onEnd() {
		Logger.log().i("voicecallback: onEnd");
		handleStopSpeak();	
	}

	@Override
	public void onError(int errorCode, String errorMsg) {
		Logger.log().i("voicecallback: onError" + errorMsg);
		soundWaveFragment.hideWaveView();
		// Recognise info with no bundle hides the tip line and all layers.
		infoFragment.notifyStatus(InfoFragmentInterface.STATUS_RECOGNISE_INFO, null);
		restartSpeak();
	}

	// forwards volume changes at most every 100 ms
	private Action<Integer> sendVolumeAction = new IntervalAction<Integer>(100, new Action<Integer>(){

		@Override
		public void action(Integer vol) {
			Logger.log().v("voicecallback: onVolumeChange" + vol);
			TVCmdHelper.sendVolumeAction(tvChannel,vol);
			// The TV and the wave view get the same throttled volume value.
			soundWaveFragment.updateWaveView(vol);
		}
		
	});
	
	@Override
	public void onVolumeChange(final int vol) {
		if (isSpeaking) {
			sendVolumeAction.action(vol);
		}
	}

	@Override
	public void onResult(final VoiceEvent result) {
		// The result must be non-null, since it is logged here before onHandleVoiceEvent's null
		// check.
		Logger.log().i("voicecallback: onResult" + result.toString());
		
		// Stored before handling, so getVoiceEvent and lastCardVoiceEvent already reflect this
		// result while it is shown.
		setVoiceEvent(result);

		onHandleVoiceEvent(result);
	}
}
