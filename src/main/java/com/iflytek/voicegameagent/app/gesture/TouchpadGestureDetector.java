/*
 * Turns raw touch events into touchpad-style callbacks: press down, long press, long-press
 * release, a four-way swipe direction or a plain release. dispatchTouchEvent feeds every event to
 * a GestureDetectorCompat. Its inner listener resets state on down, marks long presses, and
 * records the start and end points of flings, and of scrolls when scrolling is enabled. On
 * ACTION_UP that shared state decides which callback fires, and onPressUp is the fallback when no
 * earlier callback reports the release as handled. The OnGestureListener must be set before events
 * arrive, because dispatchTouchEvent returns false and does nothing while it is null.
 */
package com.iflytek.voicegameagent.app.gesture;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.GestureDetectorCompat;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.iflytek.log.Logger;

public class TouchpadGestureDetector {
    private static final boolean         DEBUG               = true;
    private GestureDetectorCompat        gestureDetector;
    private OnGestureListener            onGestureListener;

    /**
     * Off by default. When on, scroll movement also counts toward a swipe even if the finger never
     * flings.
     */
    private boolean                      enableScroll;
    private boolean                      isInLongPress;
    private PointF                       downPoint;
    private PointF                       upPoint;

    public TouchpadGestureDetector(Context context) {
        this(context, null);
    }

    public TouchpadGestureDetector(Context context, OnGestureListener listener) {
        // The inner listener calls onGestureListener without a null check; dispatchTouchEvent
        // covers this by returning early when no listener is set.
        this.gestureDetector = new GestureDetectorCompat(context, new myGestureListener());
        this.onGestureListener = listener;
        this.enableScroll = false;
    }

    public void setOnGestureListener(OnGestureListener listener) {
        this.onGestureListener = listener;
    }

    public void setEnableScroll(boolean value) {
        this.enableScroll = value;
    }

    private class myGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            if (DEBUG) {
                Logger.log().v("onDown");
            }

            // A new gesture clears the long-press flag and both points, so ACTION_UP sees only
            // this gesture's movement.
            reset();
            onGestureListener.onPressDown(e);
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            if (DEBUG) {
                Logger.log().v("onLongPress");
            }

            isInLongPress = true;
            onGestureListener.onLongPressConfirmed(e);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (DEBUG) {
                Logger.log().v("onFling: " + e1.getX() + " / " + e1.getY());
            }

            // Stores the fling's start and end so ACTION_UP can work out its direction.
            downPoint.set(e1.getX(), e1.getY());
            upPoint.set(e2.getX(), e2.getY());
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (enableScroll) {
                if (DEBUG) {
                    Logger.log().v("onScroll: " + e1.getX() + " / " + e1.getY());
                }

                // Each scroll overwrites the end point with the latest position, so the points
                // span from the touch-down to the last move.
                downPoint.set(e1.getX(), e1.getY());
                upPoint.set(e2.getX(), e2.getY());
            }
            return false;
        }
    }

    private void reset() {
        isInLongPress = false;
        downPoint = new PointF();
        upPoint = new PointF();
    }

    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (this.onGestureListener == null) {
            return false;
        }

        // Runs first so that callbacks for this event, including a fling detected on the up event
        // itself, update the shared state before the up is handled below.
        gestureDetector.onTouchEvent(ev);

        int totalAction = ev.getAction();
        switch (totalAction & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_UP:
                boolean ret = false;
                // A long press ends with onLongPressUp. Otherwise the listener first gets
                // onLongPressCancel, and only if that returns false is any recorded movement tried
                // as a swipe.
                if (isInLongPress) {
                    ret = onGestureListener.onLongPressUp();
                } else {
                    ret = onGestureListener.onLongPressCancel();
                    // Both points stay at (0,0) after reset when no fling or scroll was recorded,
                    // and this check then skips the movement handling.
                    if (!ret && (downPoint.x > 0.1 || downPoint.y > 0.1 || upPoint.x > 0.1 || upPoint.y > 0.1)) {
                        ret = handleMove();
                    }
                }

                // onPressUp fires only when no earlier callback returned true.
                if (!ret) {
                    onGestureListener.onPressUp();
                }

                return true;
        }
        // Every event is reported as consumed once a listener is set, whatever its action.
        return true;
    }

    /**
     * Sorts the movement into one of four directions. If the movement is under 20 pixels on both
     * axes, it returns false, so the release falls through to onPressUp. Otherwise the larger axis
     * wins, and a tie counts as vertical. For example, down (100,100) and up (160,130) give dx 60
     * and dy 30, so the result is DIRECTION_RIGHT.
     */
    private boolean handleMove() {
        float dx = (upPoint.x - downPoint.x);
        float dy = (upPoint.y - downPoint.y);

        if (Math.abs(dx) < 20 && Math.abs(dy) < 20) {
            return false;
        }

        int direction = OnGestureListener.DIRECTION_UP;

        if (Math.abs(dx) - Math.abs(dy) > 0) {
            if (dx > 0) {
                direction = OnGestureListener.DIRECTION_RIGHT;
            } else {
                direction = OnGestureListener.DIRECTION_LEFT;
            }
        } else {
            if (dy > 0) {
                direction = OnGestureListener.DIRECTION_DOWN;
            } else {
                direction = OnGestureListener.DIRECTION_UP;
            }
        }
        return onGestureListener.onMoveDirection(direction);
    }

    public interface OnGestureListener {
        /**
         * Directions are angles measured clockwise from up: 0 up, 90 right, 180 down, 270 left.
         */
        public static final int DIRECTION_UP    = 0;
        public static final int DIRECTION_DOWN  = 180;
        public static final int DIRECTION_LEFT  = 270;
        public static final int DIRECTION_RIGHT = 90;

        /**
         * 检测到任意按压按下
         * */
        boolean onPressDown(MotionEvent e);

        /**
         * 检测到长按操作
         * */
        boolean onLongPressConfirmed(MotionEvent e);

        /**
         * 检测到任意按压抬起
         * */
        boolean onPressUp();

        /**
         * 处理检测到的长按抬起
         * */
        boolean onLongPressUp();

        /**
         * 抬起时未检测到长按
         * */
        boolean onLongPressCancel();

        /**
         * 检测到滑动的方向
         * */
        boolean onMoveDirection(int direction);
    }
}
