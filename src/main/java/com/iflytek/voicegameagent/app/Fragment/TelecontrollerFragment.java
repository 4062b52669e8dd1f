/*
 * Shows an on-screen TV remote. Taps on the OK, back and menu images, and direction touches on the
 * pad image, each send one key-name string to the TV channel through TVCmdHelper. The channel
 * comes from a GameBaseActivity host in onAttach or from bindTvChannel, and the later call
 * replaces the earlier one. The other ControllerFragmentInterface hooks ignore their calls.
 */
package com.iflytek.voicegameagent.app.Fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.iflytek.tvgamesdk.model.TV2AgentEvent;
import com.iflytek.utils.phone.DensityUtils;
import com.iflytek.voicegameagent.R;
import com.iflytek.voicegameagent.app.GameBaseActivity;
import com.iflytek.voicegameagent.connect.TVChannel;
import com.iflytek.voicegameagent.connect.TVCmdHelper;

public class TelecontrollerFragment extends Fragment implements View.OnClickListener, ControllerFragmentInterface {
    private ImageView telecontroller_ok;
    private ImageView telecontroller_back;
    private ImageView telecontroller;
    private ImageView telecontroller_menu;
    /**
     * Null until onAttach or bindTvChannel sets it; passed unchecked to every key send.
     */
    private TVChannel tvChannel = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_telecontroller, container, false);
        telecontroller = (ImageView) view.findViewById(R.id.telecontroller);
        telecontroller_ok = (ImageView) view.findViewById(R.id.telecontroller_ok);
        telecontroller_back = (ImageView) view.findViewById(R.id.telecontroller_back);
        telecontroller_menu = (ImageView) view.findViewById(R.id.telecontroller_menu);
        initView();
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Other hosts leave the channel null unless bindTvChannel supplies one.
        if (activity instanceof GameBaseActivity) {
            tvChannel = ((GameBaseActivity) activity).getTvChannelProxy();
        }
    }


    private void initView() {
        telecontroller_ok.setOnClickListener(this);
        telecontroller_back.setOnClickListener(this);

        telecontroller.setOnClickListener(this);
        telecontroller_menu.setOnClickListener(this);
        // the pad is split by its diagonals into right, up, left and down areas
        telecontroller.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (event.getX() >= event.getY() && event.getY() + event.getX() > DensityUtils.dp2px(getActivity(), 245)) {
                        telecontroller.setImageResource(R.mipmap.telecontroller_1);
                        telRight();
                    } else if (event.getX() >= event.getY() && event.getY() + event.getX() < DensityUtils.dp2px(getActivity(), 245)) {
                        telecontroller.setImageResource(R.mipmap.telecontroller_4);
                        telUp();
                    } else if (event.getX() <= event.getY() && event.getY() + event.getX() < DensityUtils.dp2px(getActivity(), 245)) {
                        telecontroller.setImageResource(R.mipmap.telecontroller_3);
                        telLeft();
                    } else if (event.getX() <= event.getY() && event.getY() + event.getX() > DensityUtils.dp2px(getActivity(), 245)) {
                        telecontroller.setImageResource(R.mipmap.telecontroller_2);
                        telDown();
                    }
                }
                // Lifting the finger restores the idle image.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    telecontroller.setImageResource(R.mipmap.telecontroller_0);
                }
                // Consuming every event brings ACTION_UP to this listener and keeps the view's own
                // click handling from running.
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The pad's own id has no case here, so only the touch listener acts on the pad.
        switch (v.getId()) {
            case R.id.telecontroller_ok:
                telOk();
                break;
            case R.id.telecontroller_back:
                telBack();
                break;
            case R.id.telecontroller_menu:
                telMenu();
                break;
        }
    }

    /**
     * Each of these helpers sends one fixed key name over the current channel.
     */
    private void telBack() {
        TVCmdHelper.sendPadEvent(tvChannel, "DPAD_BACK");
    }

    private void telVolUp() {
        TVCmdHelper.sendPadEvent(tvChannel, "DPAD_VOLUP");
    }

    private void telVolDown() {
        TVCmdHelper.sendPadEvent(tvChannel, "DPAD_VOLDOWN");
    }

    private void telOk() {
        TVCmdHelper.sendPadEvent(tvChannel, "DPAD_CENTER");
    }

    private void telDown() {
        TVCmdHelper.sendPadEvent(tvChannel, "DPAD_DOWN");
    }

    private void telLeft() {
        TVCmdHelper.sendPadEvent(tvChannel, "DPAD_LEFT");
    }

    private void telUp() {
        TVCmdHelper.sendPadEvent(tvChannel, "DPAD_UP");
    }

    private void telRight() {
        TVCmdHelper.sendPadEvent(tvChannel, "DPAD_RIGHT");
    }

    private void telMenu() {
        TVCmdHelper.sendPadEvent(tvChannel, "DPAD_MENU");
    }

    /**
     * These hooks take no action in this remote.
     */
    @Override
    public void setOnFragmentLifeCycleListener(OnFragmentLifecycleListener listener) {

    }

    @Override
    public void bindInfoFragment(InfoFragmentInterface infoFragment) {

    }

    @Override
    public void bindSoundWaveFragment(SoundWaveFragmentInterface soundWaveFragment) {

    }

    /**
     * Replaces any channel taken in onAttach; later key sends use this one.
     */
    @Override
    public void bindTvChannel(TVChannel tvChannel) {
        this.tvChannel = tvChannel;
    }

    @Override
    public void updateAlljoynEvent(TV2AgentEvent tv2AgentEvent) {

    }
}
