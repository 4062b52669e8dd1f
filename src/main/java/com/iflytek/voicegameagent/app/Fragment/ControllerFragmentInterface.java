package com.iflytek.voicegameagent.app.Fragment;

import com.iflytek.tvgamesdk.model.TV2AgentEvent;
import com.iflytek.voicegameagent.connect.TVChannel;

/**
 * Lets a holder bind the info and sound-wave fragments and the channel to a control fragment and
 * push host events to it.
 */
public interface ControllerFragmentInterface {
	
	public void bindInfoFragment(InfoFragmentInterface infoFragmentInterface);
	
	public void bindSoundWaveFragment(SoundWaveFragmentInterface soundWaveFragmentInterface);
	
	public void bindTvChannel(TVChannel tvChannel);
	
	public void updateAlljoynEvent(TV2AgentEvent TVChannelEvent);

	public void setOnFragmentLifeCycleListener(OnFragmentLifecycleListener onFragmentLifeCycleListener);

}
