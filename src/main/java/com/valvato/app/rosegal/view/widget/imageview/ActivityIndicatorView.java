/*
 * Spins the image as a busy indicator by chaining zero-length 30-degree rotations while the
 * animating flag is set. start() sets the flag and posts the first step after 50 ms, the end
 * listener posts each next step 100 ms after the previous one ends, and stop() only clears the
 * flag, so the chain ends once the step in flight finishes. Visibility changes start or stop the
 * chain.
 */
package com.valvato.app.rosegal.view.widget.imageview;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

public class ActivityIndicatorView extends ImageView {
    /**
     * True while the rotation chain should keep rescheduling itself; start() checks it so a
     * running chain is not posted twice.
     */
    private boolean animating;
    Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        public void onAnimationStart(Animation animation) {
        }

        public void onAnimationRepeat(Animation animation) {
        }

        public void onAnimationEnd(Animation animation) {
            // Reposting only while animating is the only way stop() takes effect.
            if (ActivityIndicatorView.this.animating) {
                handler.postDelayed(new Runnable() {
                    public void run() {
                        ActivityIndicatorView.this.rotate();
                    }
                }, 100L);
            }
        }
    };
    private Handler handler = new Handler();
    private float rotation = 0.0F;

    public ActivityIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The spinner starts as soon as the view is inflated.
        this.start();
    }

    public void rotate() {
        // Pivot type 1 is Animation.RELATIVE_TO_SELF, so 0.5F and 0.5F turn the view about its
        // centre; with rotation at 60, for example, this step goes from 60 to 90 degrees.
        RotateAnimation anim = new RotateAnimation(this.rotation, this.rotation + 30.0F, 1, 0.5F, 1, 0.5F);
        anim.setFillEnabled(true);
        // Fill-after keeps the view at the end angle between steps instead of snapping back to the
        // unrotated image.
        anim.setFillAfter(true);
        anim.setDuration(0L);
        anim.setAnimationListener(this.animationListener);
        this.startAnimation(anim);
        // The angle keeps growing: after 12 steps it is 360, which looks the same as 0.
        this.rotation += 30.0F;
    }

    @Override
    public void setVisibility(int visibility) {
        // 0 is View.VISIBLE; every other visibility stops the spinner before the change is
        // applied.
        if (visibility == 0) {
            this.start();
        } else {
            this.stop();
        }

        super.setVisibility(visibility);
    }

    public void start() {
        if (!this.animating) {
            this.animating = true;
            if (this.handler == null) {
                this.handler = new Handler();
            }

            this.handler.postDelayed(new Runnable() {
                public void run() {
                    ActivityIndicatorView.this.rotate();
                }
            }, 50L);
        }

    }

    public void stop() {
        this.animating = false;
    }
}
