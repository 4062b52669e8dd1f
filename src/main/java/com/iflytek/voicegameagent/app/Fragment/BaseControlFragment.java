/*
 * Base for the voice control fragments. On attach it gets the shared voice controller from
 * VoiceControllerManager and registers itself for its callbacks, and on detach it releases the
 * manager. The holder binds the info fragment, the sound-wave fragment and the lifecycle listener.
 * The fragment keeps the latest host event, the current voice event and the last CARD event.
 * Subclasses supply onHandleVoiceEvent and onHostStatusChange.
 */
package com.iflytek.voicegameagent.app.Fragment;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.iflytek.tvgamesdk.model.TV2AgentEvent;
import com.iflytek.voicegameagent.common.VoiceControllerManager;
import com.iflytek.voicegamelib.model.VoiceEvent;
import com.iflytek.voicegamelib.voice.VoiceController;

public abstract class BaseControlFragment extends Fragment implements
    ControllerFragmentInterface, VoiceController.IVoiceCallBack {

  protected VoiceController voiceController;
  protected VoiceEvent voiceEvent;
  protected VoiceEvent lastCardVoiceEvent = null;

  protected InfoFragmentInterface infoFragment;
  protected SoundWaveFragmentInterface soundWaveFragment;
  protected TV2AgentEvent TVChannelEvent;
  protected OnFragmentLifecycleListener onFragmentLifecycleListener;

  @Override
  public void setOnFragmentLifeCycleListener(OnFragmentLifecycleListener onFragmentLifeCycleListener) {
    this.onFragmentLifecycleListener = onFragmentLifeCycleListener;
  }

  @Override
  public void bindInfoFragment(InfoFragmentInterface infoFragmentInterface) {
    this.infoFragment = infoFragmentInterface;
  }

  @Override
  public void bindSoundWaveFragment(SoundWaveFragmentInterface soundWaveFragmentInterface) {
    this.soundWaveFragment = soundWaveFragmentInterface;
  }

  @Override
  public void onAttach(final Activity activity) {
    super.onAttach(activity);
    // voiceController stays null until the first attach, so subclasses must not use it before
    // onAttach.
    voiceController = VoiceControllerManager.getVoiceController(activity);
    voiceController.setVoiceCallBack(this);
  }

  @Override
  public void onDetach() {
    super.onDetach();
    // Runs after super.onDetach, so subclasses that still need the controller while detaching must
    // use it before calling super.
    VoiceControllerManager.release();
  }

  @Override
  public synchronized void updateAlljoynEvent(TV2AgentEvent TVChannelEvent) {
    this.TVChannelEvent = TVChannelEvent;
  }

  /**
   * A null event clears voiceEvent but leaves lastCardVoiceEvent as it was, so the last CARD
   * survives later TIP, PASS or null events.
   */
  protected void setVoiceEvent(VoiceEvent voiceEvent) {
    this.voiceEvent = voiceEvent;

    if (voiceEvent!=null && voiceEvent.getEventType()==VoiceEvent.EventType.CARD) {
      lastCardVoiceEvent = voiceEvent;
    }
    
  }

  public VoiceEvent getVoiceEvent() {
    return voiceEvent;
  }

  protected abstract void onHandleVoiceEvent(VoiceEvent result);

  protected abstract void onHostStatusChange();

}
