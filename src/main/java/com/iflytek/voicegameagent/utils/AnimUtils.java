package com.iflytek.voicegameagent.utils;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;

public class AnimUtils {

    public static void startAnim(Context context, final View view, int id){
        Animation operatingAnim = AnimationUtils.loadAnimation(context, id);
        operatingAnim.setFillAfter(true);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
        view.startAnimation(operatingAnim);
    }

    public static void stopAnim(Context context, final View view){
        if (view.getAnimation() != null){
            view.clearAnimation();
        }
    }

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
}
