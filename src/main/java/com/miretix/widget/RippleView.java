/*
 * Draws a white circle that grows and fades at the last touch point, driven by a ValueAnimator
 * whose progress in fraction is read by onDraw. The constructor adds the view to the given parent
 * as a full-size overlay.
 */
package com.miretix.widget;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.ViewGroup;
import android.view.View;

/**
 * 点击水波纹：铺在 parent 上层（不拦截触摸），setTouchEvent 时在该点画一个扩散并淡出的圆。
 */
public class RippleView extends View {

    /**
     * Milliseconds for one ripple.
     */
    private static final long DURATION = 300;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float maxRadius;
    private float touchX, touchY;
    /**
     * Starts at 1 so nothing is drawn before the first touch, and returns to 1 when a ripple ends.
     */
    private float fraction = 1;
    private ValueAnimator animator;

    public RippleView(Activity activity, ViewGroup parent) {
        super(activity);
        maxRadius = 30 * activity.getResources().getDisplayMetrics().density;
        paint.setColor(0xFFFFFFFF);
        // The view attaches itself, so callers must not add it to a parent again.
        parent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * 在 (x, y) 处开始一次水波纹
     */
    public void setTouchEvent(float x, float y) {
        // The point is in this view's coordinates, which match the parent's since it fills it.
        touchX = x;
        touchY = y;
        if (animator != null) {
            // A new touch cancels the running ripple; fraction keeps its last value until the new
            // animator's first frame sets it back toward 0.
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(DURATION);
        animator.addUpdateListener(a -> {
            // Each frame stores progress from 0 to 1 and redraws.
            fraction = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A finished ripple draws nothing, leaving the overlay blank.
        if (fraction >= 1) {
            return;
        }
        // Alpha falls from 160 to 0; halfway, at 0.5, alpha is 80 and the radius is 15dp.
        paint.setAlpha((int) (160 * (1 - fraction)));
        canvas.drawCircle(touchX, touchY, maxRadius * fraction, paint);
    }
}
