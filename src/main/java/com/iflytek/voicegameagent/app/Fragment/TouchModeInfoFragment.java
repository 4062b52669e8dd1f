/*
 * Shows one of four info layers at a time and drives it from the status codes passed to
 * notifyStatus. Every change goes through showLayer. It builds a runnable that makes the chosen
 * layer visible, hides the others and sets the shared tip text. The runnable runs at once, or,
 * while a slide animation is still playing, it is parked in animationPendingRunnable until the
 * shared animation listener runs it. The visible layer is never tracked separately: getShownLayer
 * finds it by scanning viewList. For that reason onCreateView must inject the views and build
 * viewList before anything calls showLayer or notifyIsMyTurn.
 */
package com.iflytek.voicegameagent.app.Fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.iflytek.log.Logger;
import com.iflytek.voicegameagent.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * The unqualified STATUS_ constants come from InfoFragmentInterface, because Fragment declares
 * none of them.
 */
public class TouchModeInfoFragment extends Fragment implements InfoFragmentInterface {

    private static final String LOG_NAME = TouchModeInfoFragment.class.getSimpleName();

    @ViewInject(R.id.enter_game)
    private View enter_game;
    @ViewInject(R.id.tip)
    private TextView tipView;
    @ViewInject(R.id.game_start_tip)
    private View game_start_tip;
    @ViewInject(R.id.start_tip_down)
    private View game_start_tip_down;
    @ViewInject(R.id.game_translate_success)
    private View game_translate_success;
    @ViewInject(R.id.game_helper)
    private View game_helper;
    @ViewInject(R.id.game_helper_text)
    private TextView game_helper_text;

    /**
     * This is the layer that was visible when ShowHelper ran, and HideHelper restores it. It is
     * null if no layer was visible at that moment.
     */
    private View saved_layer;
    /**
     * The mutually exclusive layers, built in initView. game_start_tip_down and tipView are not in
     * this list, so they are shown and hidden separately.
     */
    private List<View> viewList;
    /**
     * Holds the last code kept by notifyStatus. It keeps the int default until the first call, and
     * the lifecycle code elsewhere reads it through getCurrentStatus.
     */
    private int currentStatus;
    private Animation slideUpAnimation;
    private Animation slideDownAnimation;
    private Animation helpAnimation;
    /**
     * Holds at most one deferred show. A second show requested during the same slide replaces the
     * first, so only the latest change is applied when the slide ends.
     */
    private Runnable animationPendingRunnable;
    /**
     * Set in notifyIsMyTurn and read by showLayerSpecial whenever the start tip is shown.
     */
    private boolean needShowStartTipDown;

    private OnFragmentLifecycleListener onFragmentLifecycleListener;

    @Override
    public void setOnFragmentLifeCycleListener(OnFragmentLifecycleListener l) {
        onFragmentLifecycleListener = l;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The slide-up and slide-down animations share one listener, so either of them ending
        // releases the deferred show.
        slideUpAnimation = AnimationUtils.loadAnimation(activity,
                R.anim.slide_up_hide);
        slideDownAnimation = AnimationUtils.loadAnimation(activity,
                R.anim.slide_down_hide);
        Animation.AnimationListener animationListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // A show that was deferred during a slide runs once the slide ends and is then
                // dropped. With nothing deferred, the view falls back to waiting for speech and
                // the start tip, and autoShow skips the animation check.
                if(animationPendingRunnable != null){
                    animationPendingRunnable.run();
                    animationPendingRunnable = null;
                }else {
                    currentStatus = STATUS_WAITING_SPEAK;
                    showLayer(game_start_tip,true,"",false,true);
                    Logger.logByTag("GameInfoState").i("-- state -- 强制刷新 : 按下 + 下划");
                }
            }
        };
        slideUpAnimation.setAnimationListener(animationListener);
        slideDownAnimation.setAnimationListener(animationListener);

        // Replayed on the helper text each time ShowHelper runs.
        helpAnimation = AnimationUtils.loadAnimation(activity,R.anim.helper_in);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_touch_mode_info, container,
                false);
        // Injection fills the @ViewInject fields from v. It has to come before initView, which
        // copies those fields into viewList.
        ViewUtils.inject(this, v);
        initView();
        Logger.logByTag("GameInfoState").i("-- state -- init : 按下 + 下划");
        // Treats this player as first in turn, so the swipe-down hint is enabled. The start tip is
        // shown if it, the success layer, or no layer is visible.
        notifyIsMyTurn(true,1);
        if (onFragmentLifecycleListener != null) {
            onFragmentLifecycleListener.onCreateView(this);
        }
        return v;
    }

    /**
     * The new code is stored before the switch, and a repeated code does nothing, so calling
     * notifyStatus(STATUS_WAITING_SPEAK) twice does not refresh the tip.
     */
    @Override
    public void notifyStatus(int status, Bundle data) {
        Logger.log().i("current status: "+currentStatus + " notifyStatus :"+status);
        int oldStatus = currentStatus;
        currentStatus = status;
        if (oldStatus != status) {
            Logger.log().i("notifyStatus: " + status);
            // Passing null to showLayer matches no entry in viewList, so every layer is hidden.
            // The null tip also hides tipView.
            switch (status) {
                case STATUS_NO_GAME:
                    showLayer(enter_game);
                    break;
                case STATUS_WAITING_SPEAK:
                    showLayer(game_start_tip);
                    Logger.logByTag("GameInfoState").i("-- state -- 显示 长按 + 下划");
                    break;
                case STATUS_SPEAKING:
                case STATUS_WAITING_RECOGNISE_RESULT:
                    showLayer(null);
                    break;
                case STATUS_RECOGNISE_SUCCESS:
                    // only accepted while waiting for a recognition result
                    if (oldStatus == STATUS_WAITING_RECOGNISE_RESULT) {
                        handleInfo(game_translate_success, data);
                    } else {
                        // A recognised card while not waiting for a result is ignored and the
                        // earlier status is kept.
                        currentStatus = oldStatus;
                    }
                    break;
                case STATUS_RECOGNISE_FAILED:
                case STATUS_RECOGNISE_INFO:
                    handleInfo(game_start_tip, data);
                    break;
                case STATUS_CARD_FIRED:
                    // The fixed card-fired text is shown without highlight, and it replaces
                    // whatever tip was there.
                    showLayer(game_start_tip, "已出牌", false);
                    break;
                case STATUS_SLIDE_UP:
                    // Slide up only animates the "translate success" layer. The status is still
                    // recorded as STATUS_SLIDE_UP when nothing animates.
                    if (isLayerShown(game_translate_success)) {
                        Logger.logByTag("GameInfoState").i("-- state -- 上划动画");
                        game_translate_success.startAnimation(slideUpAnimation);
                    }else {
                        Logger.logByTag("GameInfoState").e("-- state -- 上划动画无效，当前界面不是转换成功页面");
                    }
                    break;
                case STATUS_SLIDE_DOWN:
                    // Slide down animates whichever layer is visible. When that animation ends,
                    // the shared listener switches to the start tip, unless a deferred show was
                    // stored meanwhile.
                    View layer = getShownLayer();
                    if (layer != null) {
                        layer.startAnimation(slideDownAnimation);
                        Logger.logByTag("GameInfoState").i("-- state -- 下划动画");
                    }else {
                        Logger.logByTag("GameInfoState").e("-- state -- 下划动画无效，当前无界面显示");
                    }
                    break;
                case STATUS_WAIT_RECOGNISE_RESULT_TIMEOUT:
                    // The timeout shows a one-off tip without changing the status, so a later
                    // success is still accepted while waiting for the result.
                    handleInfo(game_start_tip,data);
                    currentStatus = oldStatus;
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void notifyIsMyTurn(boolean isMyTurn,int myTurnOrder) {
        // Only turn order 1 enables the hint. For example, notifyIsMyTurn(true, 2) sets it false,
        // and the start tip then shows without the swipe-down hint.
        needShowStartTipDown = isMyTurn && myTurnOrder == 1;
        if (isLayerShown(game_start_tip) || isLayerShown(game_translate_success) || noLayoutShown()) {
            // refreshTip follows isMyTurn and the tip is null. On my turn the tip text is hidden;
            // otherwise the current tip stays. autoShow is false, so during a slide this is
            // deferred.
            showLayer(game_start_tip, isMyTurn, null, false, false);
        }
    }

    @Override
    public int getCurrentStatus() {
        return currentStatus;
    }

    private void handleInfo(View showLayer, Bundle data) {
        // A missing bundle or a missing "tip" key gives null, which hides tipView. highlight
        // defaults to false.
        String s = data == null ? null : data.getString("tip");
        boolean highlight = data != null && data.getBoolean("highlight", false);
        showLayer(showLayer, s, highlight);
    }

    private void highlightText(String tip, boolean isHighlight, TextView tv) {
        if (isHighlight) {
            // A highlighted tip is wrapped in curly quotes and recoloured. The plain branch sets
            // its own colour, so an earlier highlight does not carry over.
            tv.setText("“" + tip + "”");
            tv.setTextColor(0xFF3EA9F8);
        } else {
            tv.setText(tip);
            tv.setTextColor(0xFFFFFFFF);
        }
    }

    private void initView() {
        viewList = new ArrayList<View>();
        viewList.add(enter_game);
        viewList.add(game_start_tip);
        viewList.add(game_translate_success);
        viewList.add(game_helper);
    }

    private void showLayer(final View layer) {
        // A null tip with refreshTip true hides the tip view.
        showLayer(layer, null, false);
    }

    private void showLayer(final View layer, final String tip, final boolean tipHighlight) {
        Logger.log().d("layer=" + layer + "; tip=" + tip);
        // Always refreshes the tip: an empty tip hides tipView instead of leaving the previous
        // text.
        showLayer(layer, true, tip, tipHighlight, false);
    }

    private void showLayer(final View layer, final boolean refreshTip, final String tip,
                           final boolean tipHighlight, boolean autoShow) {
        // Built as a runnable so the same change can run now or be handed to the animation
        // listener. The condition below treats an animation that never started, or has ended, as
        // idle.
        Runnable showLayerRunnable = new Runnable() {
            @Override
            public void run() {
                for (View v : viewList) {
                    if (v == layer) {
                        v.setVisibility(View.VISIBLE);
                        // Clears any animation still attached to the layer being shown.
                        v.clearAnimation();
                    }else {
                        v.setVisibility(View.INVISIBLE);
                    }
                }

                showLayerSpecial(layer);

                // With refreshTip false, an empty tip leaves tipView exactly as it was.
                if (TextUtils.isEmpty(tip)) {
                    if (refreshTip) {
                        tipView.setVisibility(View.INVISIBLE);
                    }
                } else {
                    tipView.setVisibility(View.VISIBLE);
                    tipView.clearAnimation();
                    highlightText(tip, tipHighlight, tipView);
                }
            }
        };
        // while a slide animation is running, defer the change until it ends
        if (autoShow || (!slideUpAnimation.hasStarted() || slideUpAnimation.hasEnded()) && (
                !slideDownAnimation.hasStarted() || slideDownAnimation.hasEnded())) {
            showLayerRunnable.run();
        } else {
            animationPendingRunnable = showLayerRunnable;
        }
    }

    private void showLayerSpecial(View layer) {
        if (layer == game_start_tip) {
            // This view is outside viewList. The swipe-down hint shows only on my first turn.
            game_start_tip_down.setVisibility(needShowStartTipDown ? View.VISIBLE : View.INVISIBLE);
        }
    }

    private boolean isLayerShown(View layer) {
        return getShownLayer() == layer;
    }

    private boolean noLayoutShown(){
        return getShownLayer() == null;
    }

    /**
     * Returns the first visible entry in viewList order, or null when none is visible.
     */
    private View getShownLayer() {
        for (View view : viewList) {
            if (view.getVisibility()==View.VISIBLE) {
                return view;
            }
        }
        return null;
    }
    @Override
    public void ShowHelper() {
        // Saved before showLayer hides it.
        saved_layer = getShownLayer();
        showLayer(game_helper);
        game_helper_text.startAnimation(helpAnimation);
    }

    @Override
    public void HideHelper() {
        // Goes through the one-argument showLayer, so the tip text is always hidden. If
        // saved_layer is null, every layer ends up hidden.
        showLayer(saved_layer);
    }

    @Override
    public boolean isHelpeLayerShown(){

        return isLayerShown(game_helper);
    }
}
