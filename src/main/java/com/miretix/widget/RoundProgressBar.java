/*
 * Draws a ring progress indicator: a full track circle, a clockwise arc from the top for the
 * current percentage, and the percentage text in the middle. setProgress clamps the value and
 * schedules a redraw, and onDraw reads the stored value to draw.
 */
package com.miretix.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度条（0-100），中间显示百分比。
 */
public class RoundProgressBar extends View {

    /**
     * One Paint is shared by every draw step, so onDraw must set style, width and color before
     * each use.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 设置进度，超出 0-100 的取边界值；可在任意线程调用
     */
    public void setProgress(int progress) {
        // Clamps the value, for example 150 becomes 100 and -5 becomes 0, so the arc sweep stays
        // between 0 and 360 degrees.
        this.progress = Math.max(0, Math.min(100, progress));
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Sizes come from the shorter side. For a 200x100 view: stroke 10, r = 50 - 10 = 40,
        // centre (100, 50).
        float stroke = Math.min(getWidth(), getHeight()) / 10f;
        float r = Math.min(getWidth(), getHeight()) / 2f - stroke;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(0xFFDDDDDD);
        canvas.drawCircle(cx, cy, r, paint);
        paint.setColor(0xFF1E88E5);
        oval.set(cx - r, cy - r, cx + r, cy + r);
        // The arc starts at -90 degrees, which is the top. Progress 25 sweeps 360 * 25 / 100 = 90
        // degrees clockwise.
        canvas.drawArc(oval, -90, 360f * progress / 100, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(r * 0.6f);
        paint.setTextAlign(Paint.Align.CENTER);
        // ascent is negative, so subtracting half of (ascent + descent) moves the baseline down to
        // centre the text vertically on cy.
        canvas.drawText(progress + "%", cx, cy - (paint.ascent() + paint.descent()) / 2, paint);
    }
}
