/*
 * Draws a 270-degree arc that turns 10 degrees every 30 ms by redrawing itself while visible. The
 * angle field carries the rotation from one onDraw to the next.
 */
package com.miretix.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 加载中的转圈动画：显示时一段圆弧不停旋转。
 */
public class CustomLoadingView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    /**
     * Degrees in [0, 360) where the arc starts, 0 being the 3 o'clock position.
     */
    private float angle;

    public CustomLoadingView(Context context) {
        this(context, null);
    }

    public CustomLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(0xFF1E88E5);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // For a 100-pixel view the stroke is 10 and the oval spans 10 to 90, keeping the round
        // caps inside the bounds.
        float stroke = Math.min(getWidth(), getHeight()) / 10f;
        paint.setStrokeWidth(stroke);
        oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        canvas.drawArc(oval, angle, 270, false, paint);
        // At 10 degrees per frame a full turn takes 36 frames, about 1.08 s at 30 ms each.
        angle = (angle + 10) % 360;
        // Once the view is not shown no redraw is scheduled, so the spinning stops.
        if (isShown()) {
            postInvalidateDelayed(30);
        }
    }
}
