/*
 * Keeps the remaining seconds in time, which setTime clamps and shows, and counts it down with a
 * Runnable posted once a second on the view's handler. start cancels any pending tick, reports
 * onStarted, then either schedules the first tick or reports onFinish at once when nothing is
 * left.
 */
package com.valvato.app.rosegal.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

/**
 * Shows the time left of a rush-buy deal as HH:MM:SS and counts it down once a second after
 * start. The time is in seconds.
 */
public class RushBuyCountDownTimerView extends TextView {
    private long time;
    private CountDownListener listener;

    public interface CountDownListener {
        void onStarted();

        void onTick(int timeLeft);

        void onFinish();
    }

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // From setTime(2) and start: after 1 s it shows 00:00:01 and reports onTick(1); after
            // 2 s, 00:00:00, onTick(0), then onFinish.
            time--;
            showTime();
            if (listener != null) {
                listener.onTick((int) time);
            }
            if (time > 0) {
                postDelayed(this, 1000);
            } else if (listener != null) {
                listener.onFinish();
            }
        }
    };

    public RushBuyCountDownTimerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTime(long time) {
        this.time = Math.max(0, time);
        showTime();
    }

    public void setRushBuyDownTimerListener(CountDownListener listener) {
        this.listener = listener;
    }

    // Restarts the countdown from the time set last.
    public void start() {
        removeCallbacks(tick);
        if (listener != null) {
            listener.onStarted();
        }
        if (time > 0) {
            postDelayed(tick, 1000);
        } else if (listener != null) {
            listener.onFinish();
        }
    }

    private void showTime() {
        // Hours do not wrap: 3725 shows 01:02:05 and 90061 shows 25:01:01.
        setText(String.format(Locale.US, "%02d:%02d:%02d", time / 3600, time / 60 % 60, time % 60));
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(tick);
        super.onDetachedFromWindow();
    }
}
