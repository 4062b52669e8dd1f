package com.iflytek.voicegameagent.app.Fragment;

/**
 * showWaveView takes the point that the wave view is centred on.
 */
public interface SoundWaveFragmentInterface {
     boolean isShownWaveView();
     void showWaveView(float screenX, float screenY);
     void showWaveViewProgress();
     void hideWaveView();
     void updateWaveView(int volume);
     void setSoundTipDrawable(int drawableID);

}
