/*
 * Draws a keyboard-style button from one of two bitmaps, picked by a selection flag and scaled
 * uniformly so that its width matches the view's. On top it draws a key name and, when the view
 * data carries a caption, the caption as a second line. Constructors store the names in
 * getViewData() and run init or init(attrs); both call init_value to create the white paints and
 * decode the bitmaps. init_value has to run before the first draw, since onDraw divides by the
 * default bitmap's width. Every onDraw re-reads the view data, so changing the names and
 * invalidating is enough to redraw them.
 */
package com.briteto.roamtool.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.core.content.ContextCompat;

import com.miretix.util.CMd;
import com.miretix.util.ShapeUtil;
import com.briteto.roamtool.R;

public class TBBtnNewView extends BaseRemovableButton {

    /**
     * Set from the caption in init_value and again on each draw; it chooses the one-line or
     * two-line layout.
     */
    private boolean isDescribe = false;//是否是说明文本
    private boolean isSelected;

    private Drawable selectedDrawable;
    private Drawable unselectedDrawable;

    private Paint paintKeyboardName;
    private Paint paintText;
    //btn
    private Bitmap bmpBgImage_Default;
    private Bitmap bmpBgImage_Select;

    /**
     * Replaced on every draw by 0.9, 0.8 and 0.6 of the view width before any text is sized, so
     * these start values do not reach the sizing calls.
     */
    private float centerTextMaxWidth = 100;
    private float centerTextMaxWidth2 = 100;
    private float bottomTextMaxWidth = 100;

    public TBBtnNewView(Context context) {
        super(context);
        getViewData().setKeyboardName("");
        getViewData().setBtnText("");
        init();
    }

    public TBBtnNewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getViewData().setKeyboardName("");
        getViewData().setBtnText("");
        init(attrs);
    }

    public TBBtnNewView(Context context, String keyboardName, String btnText) {
        super(context);
        getViewData().setKeyboardName(keyboardName);
        getViewData().setBtnText(btnText);
        init();
    }

    public TBBtnNewView(Context context, AttributeSet attrs, String keyboardName, String btnText) {
        super(context, attrs);
        getViewData().setKeyboardName(keyboardName);
        getViewData().setBtnText(btnText);
        init(attrs);
    }


    public TBBtnNewView(Context context, AttributeSet attrs, int defStyleAttr, String keyboardName, String btnText) {
        super(context, attrs, defStyleAttr);
        getViewData().setKeyboardName(keyboardName);
        getViewData().setBtnText(btnText);
        init(attrs);
    }

    private void init(AttributeSet attrs) {

        init_value();

        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.TBBtnView);
        int selectedResourceId = typedArray.getResourceId(0, -1);
        if (selectedResourceId != -1) {
            selectedDrawable = ContextCompat.getDrawable(getContext(), selectedResourceId);
        }

        int unselectedResourceId = typedArray.getResourceId(1, -1);
        if (unselectedResourceId != -1) {
            unselectedDrawable = ContextCompat.getDrawable(getContext(), unselectedResourceId);
        }

        typedArray.recycle();

        CMd.Syo("TBBtnNewView===init(AttributeSet attrs)");

    }

    private void init() {
        init_value();
        setTextColor(ShapeUtil.createColorPress(ShapeUtil.STATE_PRESSED, "#db5335", "#ffffff"));

        setBackground(null);
        CMd.Syo("TBBtnNewView===init()");
    }

    /**
     * Makes new paints and decodes both bitmaps on each call. The caption paint starts at 23 px,
     * but onDraw resizes both paints before drawing.
     */
    public void init_value() {
        setMinWidth(0);
        setMinHeight(0);
        setMinimumWidth(0);
        setMinimumHeight(0);
        setGravity(Gravity.CENTER);

        paintKeyboardName = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintKeyboardName.setColor(Color.WHITE);

        paintText = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintText.setColor(Color.WHITE);

        if (!CMd.isNull(getViewData().getBtnText())) {
            isDescribe = true;
        } else {
            isDescribe = false;
        }

        paintText.setTextSize(23);

        bmpBgImage_Default = BitmapFactory.decodeResource(getResources(), R.mipmap.mj_btn_11);
        bmpBgImage_Select = BitmapFactory.decodeResource(getResources(), R.mipmap.mj_btn_10);


    }

    /**
     * Rounds dp times density to whole pixels: at density 3, 1.5 dp gives 4.5 + 0.5, truncated to
     * 5.
     */
    private int dip2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        if (!CMd.isNull(getViewData().getBtnText())) {
            isDescribe = true;
        } else {
            isDescribe = false;
        }

        float scale = 1;
        // The float cast keeps the division fractional. A 100 px bitmap in a 200 px view gives 2,
        // so a 90 px tall bitmap is drawn 180 px tall.
        scale = (float) getWidth() / bmpBgImage_Default.getWidth();

        // The scaled bitmap is as wide as the view, so the limits are parts of the view width.
        // For example, width 200 gives 180, 160 and 120 px.
        centerTextMaxWidth = (float) getWidth() * 0.9f;
        centerTextMaxWidth2 = (float) getWidth() * 0.8f;
        bottomTextMaxWidth = (float) getWidth() * 0.6f;

        CMd.Syo("自定义按键===编辑===TBBtnNewView===onDraw");
        CMd.Syo("自定义按键===编辑===TBBtnNewView===getViewData=" + getViewData().toString());

        //数字字号适配

        if (!isDescribe) {
            float appropriateTextSize_KeyboardName = CMd.calculateAppropriateTextSize(getViewData().getKeyboardName(), centerTextMaxWidth, paintKeyboardName);
            CMd.Syo("字号问题===当前求出的字号===" + appropriateTextSize_KeyboardName);
            paintKeyboardName.setTextSize(appropriateTextSize_KeyboardName);
        } else {
            float appropriateTextSize_KeyboardName = CMd.calculateAppropriateTextSize(getViewData().getKeyboardName(), centerTextMaxWidth2, paintKeyboardName);
            CMd.Syo("字号问题===当前求出的字号===" + appropriateTextSize_KeyboardName);
            paintKeyboardName.setTextSize(appropriateTextSize_KeyboardName);

            float appropriateTextSize_BtnText = CMd.calculateAppropriateTextSize(getViewData().getBtnText(), centerTextMaxWidth2, paintText);
            CMd.Syo("字号问题===当前求出的字号appropriateTextSize_BtnText===" + appropriateTextSize_BtnText);
            paintText.setTextSize(appropriateTextSize_BtnText);
        }


        //缩放并绘制背景图
        float x = 0;
        float y = 0;
        // The scale goes to drawBitmap alone, so the canvas is left untransformed and no save or
        // restore is needed. The background goes first, so the button's own text and the labels
        // are drawn over it.
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale, x, y);
        if (isSelected) {
            canvas.drawBitmap(bmpBgImage_Select, matrix, null);
        } else {
            canvas.drawBitmap(bmpBgImage_Default, matrix, null);
        }
        super.onDraw(canvas);

        float text_Width_KeyboardName = paintKeyboardName.measureText(getViewData().getKeyboardName());   // 测量字符串宽度
        // Centered on the view width, which the scaled bitmap also spans: view 200 with 60 px of
        // text gives x = 70.
        float draw_x_KeyboardName = (getWidth() - text_Width_KeyboardName) / 2;    // 居中绘制
        float draw_y_KeyboardName = paintKeyboardName.getTextSize();  // 字符串竖直位置

        if (!isDescribe) {
            // Baseline at half the canvas width plus half the text size. The halving is integer
            // division: width 200 and size 30 give 115, while width 201 also halves to 100.
            draw_y_KeyboardName = canvas.getWidth() / 2 + draw_y_KeyboardName / 2;
            canvas.drawText(getViewData().getKeyboardName(), draw_x_KeyboardName, draw_y_KeyboardName, paintKeyboardName);
        } else {
            //计算当前文字宽度
            float text_Width_BtnText = paintText.measureText(getViewData().getBtnText());   // 测量字符串宽度
            float draw_x_BtnText = (getWidth() - text_Width_BtnText) / 2;
            float draw_y_BtnText = paintText.getTextSize();  // 字符串竖直位置

            // Both baselines come from the caption's text size and differ only by the
            // scaleTextHeight_Bottom and scaleTextHeight_Top factors; the name's earlier vertical
            // value is replaced.
            draw_y_KeyboardName = (float) ((canvas.getWidth() / 2 + draw_y_BtnText / 2) * CMd.scaleTextHeight_Bottom);
            draw_y_BtnText = (float) ((canvas.getWidth() / 2 + draw_y_BtnText / 2) * CMd.scaleTextHeight_Top);
            canvas.drawText(getViewData().getKeyboardName(), draw_x_KeyboardName, draw_y_KeyboardName, paintKeyboardName);
            canvas.drawText(getViewData().getBtnText(), draw_x_BtnText, draw_y_BtnText, paintText);
        }


    }


    @Override
    public void setSelected(boolean selected) {
        // Stores the flag here without calling super.setSelected; invalidate triggers onDraw,
        // which picks the selected or default bitmap.
        this.isSelected = selected;
        invalidate();
    }

}
