/*
 * Clips the image to a rounded rectangle whose path is rebuilt on size change and applied on every
 * draw.
 */
package com.miretix.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * 圆角图片（圆角 8dp）
 */
public class RadiusImageView extends AppCompatImageView {

    private final Path path = new Path();
    /**
     * Pixels; 8dp at density 3 gives 24.
     */
    private final float radius;

    public RadiusImageView(Context context) {
        this(context, null);
    }

    public RadiusImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = 8 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // reset clears the previous size's rectangle so the path never holds two.
        path.reset();
        // The rectangle spans the whole view, padding included.
        path.addRoundRect(new RectF(0, 0, w, h), radius, radius, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // save and restore confine the clip to this drawing so nothing else is clipped.
        canvas.save();
        canvas.clipPath(path);
        // The clip is set first so the image is drawn through it.
        super.onDraw(canvas);
        canvas.restore();
    }
}
