// Stand-in for com.lid.lib.LabelButtonView of the LabelView library (not served here):
// a Button that draws a label stripe with text across one corner.
package com.lid.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.widget.Button;

/**
 * 角标按钮：在一角画一条斜向的色带，带上写标签文字。
 * 方向：1 左上，2 右上，3 左下，4 右下。
 */
public class LabelButtonView extends Button {
    private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String labelText = "";
    private int labelHeight;
    private int labelDistance;
    private int labelOrientation = 1;

    /**
     * Only a Context constructor, so this stub cannot be inflated from layout XML, unlike the
     * library class, which also takes an AttributeSet and reads its label attributes from it.
     */
    public LabelButtonView(Context context) {
        super(context);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setLabelText(String text) {
        labelText = text == null ? "" : text;
        invalidate();
    }

    public void setLabelBackgroundColor(int color) {
        bgPaint.setColor(color);
        invalidate();
    }

    public void setLabelHeight(int height) {
        labelHeight = height;
        invalidate();
    }

    /** 色带靠角一侧的边到角的距离（像素） */
    public void setLabelDistance(int distance) {
        labelDistance = distance;
        invalidate();
    }

    public void setLabelOrientation(int orientation) {
        labelOrientation = orientation;
        invalidate();
    }

    public void setLabelTextSize(int size) {
        textPaint.setTextSize(size);
        invalidate();
    }

    public void setLabelTextStyle(int style) {
        textPaint.setTypeface(Typeface.defaultFromStyle(style));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        boolean left = labelOrientation == 1 || labelOrientation == 3;
        boolean top = labelOrientation <= 2;
        canvas.save();
        canvas.translate(left ? 0 : getWidth(), top ? 0 : getHeight());
        // 旋转后 y 轴沿对角线：上方的角朝 +y 指向视图内部，下方的角朝 -y
        canvas.rotate(left == top ? -45 : 45);
        float near = top ? labelDistance : -labelDistance - labelHeight;
        float far = near + labelHeight;
        float half = labelDistance + labelHeight;
        canvas.drawRect(-half, near, half, far, bgPaint);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        canvas.drawText(labelText, 0, (near + far - fm.ascent - fm.descent) / 2, textPaint);
        canvas.restore();
    }
}
