/*
 * Repeats a scale pulse by having one Runnable animate the view and then post itself again on the
 * view's handler. startHeart sets the drawable and starts the loop, setHeartStop changes the
 * pause, and detaching stops it.
 */
package com.valvato.app.rosegal.view.widget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

/**
 * ImageView that beats like a heart: a short pulse, then a pause of heartStop ms, repeated until
 * the view leaves the window.
 */
public class HeartImage extends ImageView {
    private static final int BEAT_DURATION = 200;
    private int heartStop;

    private final Runnable beat = new Runnable() {
        @Override
        public void run() {
            // Grows to 120% around the view's center.
            ScaleAnimation pulse = new ScaleAnimation(1f, 1.2f, 1f, 1.2f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            pulse.setDuration(BEAT_DURATION);
            // One reversed repeat: 200 ms up, then 200 ms back to normal size.
            pulse.setRepeatCount(1);
            pulse.setRepeatMode(Animation.REVERSE);
            startAnimation(pulse);
            // With heartStop 600 a beat starts every 1000 ms; at the default 0 beats run back to
            // back. A new heartStop applies from the next repost.
            postDelayed(this, 2 * BEAT_DURATION + heartStop);
        }
    };

    public HeartImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHeartStop(int heartStop) {
        this.heartStop = heartStop;
    }

    public void startHeart(Context context, int drawableId) {
        setImageDrawable(ContextCompat.getDrawable(context, drawableId));
        // Clearing first keeps a second call from running two loops at once.
        removeCallbacks(beat);
        post(beat);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(beat);
        super.onDetachedFromWindow();
    }
}
