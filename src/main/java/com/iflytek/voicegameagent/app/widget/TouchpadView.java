package com.iflytek.voicegameagent.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.iflytek.voicegameagent.app.gesture.TouchpadGestureDetector;

/**
 * The touch pad: while enabled, its touches go to a TouchpadGestureDetector, whose press,
 * long-press and swipe callbacks reach the listener set here.
 */
public class TouchpadView extends View {

    private TouchpadGestureDetector gestureDetector;

    public TouchpadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new TouchpadGestureDetector(context);
    }

    public void setOnGestureListener(TouchpadGestureDetector.OnGestureListener listener) {
        gestureDetector.setOnGestureListener(listener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled pad ignores touches, e.g. while a result is awaited.
        if (!isEnabled()) {
            return false;
        }
        return gestureDetector.dispatchTouchEvent(event);
    }
}
