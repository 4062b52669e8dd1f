/*
 * Free-mode game screen built on GameBaseActivity. It supplies the free-mode info and control
 * fragments, sets the sound-wave tip image, and highlights the first mode selector.
 */
package com.iflytek.voicegameagent.app;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.iflytek.voicegameagent.R;
import com.iflytek.voicegameagent.app.Fragment.FreeModeControlFragment;
import com.iflytek.voicegameagent.app.Fragment.FreeModeInfoFragment;

/**
 * 自由模式
 */
public class FreeModeActivity extends GameBaseActivity {

    /**
     * The channel id travels in the TVCHANNEL_PROXY_ID extra, and useClearTop brings an existing
     * instance to the front.
     */
    public static void startActivity(Context context, String proxyID, boolean useClearTop) {
        Intent intent = new Intent(context, FreeModeActivity.class);
        intent.putExtra(TVCHANNEL_PROXY_ID, proxyID);
        if (useClearTop) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        context.startActivity(intent);
    }

    @Override
    protected void createFragment() {
        // Assigned after super, so these two fragments are the ones kept, whatever super set.
        super.createFragment();
        infoFragment = new FreeModeInfoFragment();
        controllerFragment = new FreeModeControlFragment();
    }

    @Override
    protected void initFragment() {
        super.initFragment();
        // Called after super.initFragment, so this tip image is the one the sound-wave fragment
        // ends up with.
        soundWaveFragment.setSoundTipDrawable(R.mipmap.img11);
    }

    @Override
    protected TextView getHighlightSelect() {
        return selectFreeMode;
    }

    @Override
    protected int getHighlightSelectIdx() {
        // Index 0 matches selectFreeMode, returned by getHighlightSelect.
        return 0;
    }
}
