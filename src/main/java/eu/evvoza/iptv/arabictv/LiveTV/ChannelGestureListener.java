/*
 * Turns raw touches into channel gestures: handleTouch feeds each MotionEvent to a GestureDetector
 * that calls back into this listener, which reports swipes and double taps through
 * ChannelGestureCallback. In touch mode 2 it also rewrites the event's action, so touches the
 * detector consumed become ACTION_CANCEL. A confirmed single tap is dispatched to the activity
 * marked with action -13, and handleTouch turns that marker into ACTION_UP. singleTapPending
 * carries state from onSingleTapUp to the next event handleTouch sees.
 */
package eu.evvoza.iptv.arabictv.LiveTV;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class ChannelGestureListener extends GestureDetector.SimpleOnGestureListener {
    /**
     * Swipe limits in pixels and pixels per second: a fling counts only if it moves more than 100
     * on its axis, no more than 650 on either axis, and faster than 100 on its axis.
     */
    private int minSwipeDistance = 100;
    private int maxSwipeDistance = 650;
    private int minSwipeVelocity = 100;
    private Activity activity;
    private GestureDetector gestureDetector;
    private ChannelGestureCallback callback;
    /**
     * Nothing in this class changes touchMode or gestureEnabled, so handleTouch always runs its
     * mode 2 branch.
     */
    private int touchMode = 2;
    private boolean gestureEnabled = true;
    private boolean singleTapPending = false;

    interface ChannelGestureCallback {
        // direction: 1 = up, 2 = down, 3 = left, 4 = right
        void onSwipe(int direction);
        void onDoubleTapped();
    }

    public ChannelGestureListener(Activity activity, ChannelGestureCallback callback) {
        this.activity = activity;
        this.gestureDetector = new GestureDetector(activity, this);
        this.callback = callback;
    }

    public void handleTouch(MotionEvent event) {
        if (this.gestureEnabled) {
            boolean handledByGesture = this.gestureDetector.onTouchEvent(event);
            if (this.touchMode == 1) {
                event.setAction(MotionEvent.ACTION_CANCEL);
            } else if (this.touchMode == 2) {
                // -13 marks a confirmed single tap re-dispatched to the activity
                if (event.getAction() == -13) {
                    event.setAction(MotionEvent.ACTION_UP);
                } else if (handledByGesture) {
                    event.setAction(MotionEvent.ACTION_CANCEL);
                } else if (singleTapPending) {
                    // After a single tap up, the next event the detector does not consume and that
                    // is not marked -13 becomes ACTION_DOWN, once.
                    event.setAction(MotionEvent.ACTION_DOWN);
                    singleTapPending = false;
                }

            }
        }
    }

    @Override
    public boolean onDoubleTap(MotionEvent event) {
        callback.onDoubleTapped();
        return true;
    }

    /**
     * Returning true for every event of a double tap makes handleTouch rewrite those events to
     * ACTION_CANCEL.
     */
    @Override
    public boolean onDoubleTapEvent(MotionEvent event) {
        return true;
    }

    /**
     * Horizontal is tested first, so a diagonal fling that qualifies on both axes reports left or
     * right. Example: from (500,300) to (300,380) at 900 px/s across, dx is 200, so onSwipe(3),
     * left.
     */
    @Override
    public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
        boolean distanceTooBig = Math.abs(event1.getX() - event2.getX()) > this.maxSwipeDistance || Math.abs(event1.getY() - event2.getY()) > this.maxSwipeDistance;
        if (distanceTooBig) {
            return false;
        }
        float xVelocity = Math.abs(velocityX);
        float yVelocity = Math.abs(velocityY);
        if (xVelocity > this.minSwipeVelocity && Math.abs(event1.getX() - event2.getX()) > this.minSwipeDistance) {
            if (event1.getX() > event2.getX()) {
                callback.onSwipe(3);
            } else {
                callback.onSwipe(4);
            }
            return true;
        }
        if (yVelocity > this.minSwipeVelocity && Math.abs(event1.getY() - event2.getY()) > this.minSwipeDistance) {
            if (event1.getY() > event2.getY()) {
                callback.onSwipe(1);
            } else {
                callback.onSwipe(2);
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event) {
        if (this.touchMode == 2) {
            event.setAction(-13);
            this.activity.dispatchTouchEvent(event);
        }
        return false;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        this.singleTapPending = true;
        return false;
    }
}
