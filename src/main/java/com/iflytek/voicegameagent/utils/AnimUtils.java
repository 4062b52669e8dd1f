/*
 * Helpers that start view animations with a linear interpolator, either loaded from an animation
 * resource or built as a scale around the view's center. Every variant except startTimeAnim keeps
 * the last frame with fillAfter; startTimeAnim lets the caller choose. The two-resource variant
 * plays a second animation when the first one ends.
 */
package com.iflytek.voicegameagent.utils;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;

public class AnimUtils {

    /**
     * Because fillAfter is true, the view stays at the last frame until stopAnim clears it.
     */
    public static void startAnim(Context context, final View view, int id){
        Animation operatingAnim = AnimationUtils.loadAnimation(context, id);
        operatingAnim.setFillAfter(true);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
        view.startAnimation(operatingAnim);
    }

    /**
     * Clearing drops the kept last frame and returns the view to its plain, untransformed state.
     */
    public static void stopAnim(Context context, final View view){
        if (view.getAnimation() != null){
            view.clearAnimation();
        }
    }

    /**
     * Plays id, then plays reversedId once when id ends. Only the first animation gets the linear
     * interpolator; the second keeps whatever its resource sets.
     */
    public static void startAnim(Context context, final View view, int id, int reversedId){
        final Animation operatingAnim = AnimationUtils.loadAnimation(context, id);
        final Animation operatingReversedAnim = AnimationUtils.loadAnimation(context, reversedId);
        operatingAnim.setFillAfter(true);
        operatingReversedAnim.setFillAfter(true);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
        view.startAnimation(operatingAnim);
        operatingAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.startAnimation(operatingReversedAnim);
            }
        });
    }

    public static void startTimeAnim(Context context, final View view, int id, boolean fillAfter){
        Animation operatingAnim = AnimationUtils.loadAnimation(context, id);
        operatingAnim.setFillAfter(fillAfter);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
        view.startAnimation(operatingAnim);
    }

    /**
     * Scales both axes equally about the center (0.5, 0.5 of the view's own size) over 100 ms. For
     * example, 1.0 to 1.1 grows the view by ten percent and holds it there.
     */
    public static void startScaleAnim(Context context, final View view, float fromScale, float toScale){
        Animation operatingAnim = new ScaleAnimation(fromScale, toScale, fromScale, toScale,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        operatingAnim.setDuration(100);
        operatingAnim.setFillAfter(true);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
        view.startAnimation(operatingAnim);
    }
}
