/*
 * Draws a floating microphone indicator centered on a screen point. While it is shown, a pulse
 * animation replays every 2 seconds and a volume circle scales with volume levels. It can also
 * swap the microphone layer for a waiting layer. ViewUtils.inject binds the view fields in
 * onCreateView, so display calls need the view to exist; only setSoundTipDrawable handles earlier
 * calls.
 */
package com.iflytek.voicegameagent.app.Fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.iflytek.Task.HandlerUtils;
import com.iflytek.voicegameagent.utils.AnimUtils;
import com.iflytek.voicegameagent.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class SoundWaveFragment extends Fragment implements SoundWaveFragmentInterface {
    private int soundWaveViewWidth;
    private int soundWaveViewHeight;

    @ViewInject(R.id.sound_wave_view)
    private View soundWaveView;
    @ViewInject(R.id.progressBar)
    private View waitLayer;
    @ViewInject(R.id.mic_view)
    private View micLayer;
    @ViewInject(R.id.iflytek_tv_volume_anim_circle_top)
    private ImageView animViewTop;
    @ViewInject(R.id.iflytek_tv_volume_circle)
    private ImageView volumeView;

    @ViewInject(R.id.iflytek_tv_volume_anim_circle)
    private ImageView animView;
    @ViewInject(R.id.mic_tip)
    private ImageView micTip;

    /**
     * A tip image requested before the view existed; -1 means none is pending.
     */
    private int micTipResId = -1;

    /**
     * Reposts itself every 2000 ms and ends the loop once the indicator is hidden or the fragment
     * is detached.
     */
    private Runnable waveRunnable = new Runnable() {
        @Override
        public void run() {
            if (soundWaveView.getVisibility() != View.VISIBLE || getActivity() == null) {
                HandlerUtils.removeCallbacks(this);
                return;
            }
            AnimUtils.startTimeAnim(getActivity(), animViewTop, R.anim.sound_wave_anim, true);
            HandlerUtils.postDelayed(this, 2000);
        }
    };
    /**
     * The last volume step shown, from 0 to 5; it is kept across hide and show, so the next scale
     * animation starts from it.
     */
    private int lastSize = 0;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The indicator's size in pixels, used to center it on the requested point.
        soundWaveViewWidth = activity.getResources().getDimensionPixelSize(R.dimen.sound_wave_view_width);
        soundWaveViewHeight = activity.getResources().getDimensionPixelOffset(R.dimen.sound_wave_view_height);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_sound_wave, container, false);
        // Must run before the micTip use below.
        ViewUtils.inject(this, v);
        if (micTipResId > 0) {
            micTip.setImageResource(micTipResId);
        }
        return v;
    }

    @Override
    public void setSoundTipDrawable(int resId) {
        if (getView() != null) {
            micTip.setImageResource(resId);
        } else {
            micTipResId = resId;
        }
    }

    @Override
    public boolean isShownWaveView() {
        return soundWaveView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void showWaveView(float x, float y) {
        if (!isShownWaveView()) {
            // Centers the view on the point; for example, a width of 200 px and x of 500 give a
            // translation of 400.
            soundWaveView.setTranslationX(x - soundWaveViewWidth / 2);
            soundWaveView.setTranslationY(y - soundWaveViewHeight / 2);
            soundWaveView.setVisibility(View.VISIBLE);
            micLayer.setVisibility(View.VISIBLE);
            waitLayer.setVisibility(View.INVISIBLE);
            // Removing first keeps at most one pulse loop queued.
            HandlerUtils.removeCallbacks(waveRunnable);
            HandlerUtils.postDelayed(waveRunnable, 2000);

        }
    }

    @Override
    public void showWaveViewProgress() {
        // Because the microphone layer is now hidden, updateWaveView ignores volume from here on.
        if (soundWaveView.getVisibility() == View.VISIBLE) {
            HandlerUtils.removeCallbacks(waveRunnable);
            cancelAnimation(animViewTop);
            cancelAnimation(volumeView);
            micLayer.setVisibility(View.INVISIBLE);
            waitLayer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideWaveView() {
        // Hiding alone would end the pulse loop at its next run; removing the callback stops it at
        // once.
        if (soundWaveView.getVisibility() == View.VISIBLE) {
            HandlerUtils.removeCallbacks(waveRunnable);
            cancelAnimation(animViewTop);
            cancelAnimation(volumeView);
            soundWaveView.setVisibility(View.INVISIBLE);
        }
    }

    private static void cancelAnimation(View v) {
        if (v.getAnimation() != null) {
            v.getAnimation().cancel();
        }
    }

    @Override
    public void updateWaveView(int volume) {
        if (soundWaveView.getVisibility() != View.VISIBLE || micLayer.getVisibility() != View.VISIBLE) {
            return;
        }

        // Below 2 gives step 0, otherwise volume/6+1 capped at 5; for example, 14 gives 3, and 40
        // gives 7, which is capped to 5.
        int size = (volume < 2) ? 0 : volume / 6 + 1;
        if (size >= 6) {
            size = 5;
        }

        if (lastSize != size) {
            // Scales are built as text, so steps 0 to 5 become 1.0 to 1.5; step 3 after step 1
            // animates from 1.1 to 1.3.
            float fromScale = Float.valueOf("1." + lastSize);
            float toScale = Float.valueOf("1." + size);
            lastSize = size;
            AnimUtils.startScaleAnim(getActivity(), volumeView, fromScale, toScale);
        }
    }
}
