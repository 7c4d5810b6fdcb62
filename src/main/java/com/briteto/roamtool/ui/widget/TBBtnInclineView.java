/*
 * Draws a keyboard-style button from a bitmap background and one or two text labels. The
 * background pair is picked by the direction flag, the image by the selection flag, and both are
 * scaled by the view data's zoom value. The constructors store the names in getViewData() and run
 * init or init(attrs); both go through init_value to build the two white paints and decode the
 * bitmaps. Each onDraw recomputes the caption flag, scale and text sizes from the current view
 * data, draws the background, lets the superclass draw, then places the labels. With a caption,
 * both labels are turned 45 degrees to the side set by setBiasLeft. setSelected calls invalidate;
 * the direction and bias setters only change fields that the next onDraw reads.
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

public class TBBtnInclineView extends BaseRemovableButton {

    /**
     * True when CMd.isNull reports the view data's caption as non-empty. It is set in init_value
     * and recomputed at the start of every onDraw, and it chooses between the one-label and
     * two-label layouts.
     */
    private boolean isDescribe = false;//是否是说明文本
    private boolean isSelected;

    private Drawable selectedDrawable;
    private Drawable unselectedDrawable;

    private Paint paintKeyboardName;
    private Paint paintText;

    //btn上面和下面（因为朝向变化）
    private Bitmap bmpBgImage_Default;
    private Bitmap bmpBgImage_Select;

    private Bitmap bmpBgImage_Bottom_Default;
    private Bitmap bmpBgImage_Bottom_Select;
    private Bitmap bmpBgImage_Top_Default;
    private Bitmap bmpBgImage_Top_Select;

    private boolean isDirectionTop = false;//朝向，默认朝下
    private boolean isBiasLeft = false;//偏向，默认右偏向

    private float centerTextMaxWidth = 80;
    private float centerTextMaxWidth2 = 80;
    private float bottomTextMaxWidth = 100;

    public TBBtnInclineView(Context context) {
        super(context);
        getViewData().setKeyboardName("");
        getViewData().setBtnText("");
        init();
    }


    public boolean isDirectionTop() {
        return isDirectionTop;
    }

    public void setDirectionTop(boolean directionTop) {
        isDirectionTop = directionTop;
    }

    public boolean isBiasLeft() {
        return isBiasLeft;
    }

    public void setBiasLeft(boolean biasLeft) {
        isBiasLeft = biasLeft;
    }

    public TBBtnInclineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getViewData().setKeyboardName("");
        getViewData().setBtnText("");
        init(attrs);
    }

    public TBBtnInclineView(Context context, String keyboardName, String btnText) {
        super(context);
        getViewData().setKeyboardName(keyboardName);
        getViewData().setBtnText(btnText);
        init();
    }

    public TBBtnInclineView(Context context, AttributeSet attrs, String keyboardName, String btnText) {
        super(context, attrs);
        getViewData().setKeyboardName(keyboardName);
        getViewData().setBtnText(btnText);
        init(attrs);
    }


    public TBBtnInclineView(Context context, AttributeSet attrs, int defStyleAttr, String keyboardName, String btnText) {
        super(context, attrs, defStyleAttr);
        getViewData().setKeyboardName(keyboardName);
        getViewData().setBtnText(btnText);
        init(attrs);
    }

    /**
     * Reads the first two attributes of the TBBtnView styleable as resource ids, with -1 meaning
     * absent, and loads each one into a drawable. The TypedArray has to be recycled once it has
     * been read.
     */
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

    /**
     * Used when no attributes are given. It sets a text color list for pressed and normal states
     * and removes the default background, so only the bitmap drawn in onDraw shows behind the
     * text.
     */
    private void init() {
        init_value();
        setTextColor(ShapeUtil.createColorPress(ShapeUtil.STATE_PRESSED, "#db5335", "#ffffff"));

        setBackground(null);
        CMd.Syo("TBBtnNewView===init()");
    }

    /**
     * Each call makes new paints and decodes the bitmaps again. The Top and Bottom pairs are
     * decoded from the same two resource ids. paintText starts at 23 px, but onDraw resizes both
     * paints before any text is drawn.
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

        bmpBgImage_Bottom_Default = BitmapFactory.decodeResource(getResources(), R.mipmap.mj_btn_15);
        bmpBgImage_Bottom_Select = BitmapFactory.decodeResource(getResources(), R.mipmap.mj_btn_16);
        bmpBgImage_Top_Default = BitmapFactory.decodeResource(getResources(), R.mipmap.mj_btn_15);
        bmpBgImage_Top_Select = BitmapFactory.decodeResource(getResources(), R.mipmap.mj_btn_16);


    }

    /**
     * Multiplies by the display density and adds 0.5 before truncating, which rounds to the
     * nearest pixel: at density 2.75, 10 dp gives 27.5 + 0.5, stored as 28.
     */
    private int dip2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 测量宽高
     *
     * @param widthMeasureSpec
     * @param heightMeasureSpec
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the size part of each spec whatever its mode, so the view measures to exactly the
        // size its parent offers, even for wrap_content.
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        CMd.Syo("测量大小===" + widthSize + "   " + heightSize);
        setMeasuredDimension(widthSize, heightSize);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // restoreToCount at the end returns to this count, so the rotation concatenated in the
        // caption branch is undone for whatever draws after this view.
        int save = canvas.save();

        // Recomputed here because the caption can change through getViewData() after construction.
        if (!CMd.isNull(getViewData().getBtnText())) {
            isDescribe = true;
        } else {
            isDescribe = false;
        }

        if (isDirectionTop) {
            //上面
            bmpBgImage_Default = bmpBgImage_Top_Default;
            bmpBgImage_Select = bmpBgImage_Top_Select;
        } else {
            bmpBgImage_Default = bmpBgImage_Bottom_Default;
            bmpBgImage_Select = bmpBgImage_Bottom_Select;
        }


        float scaleX = 1;
        float scaleY = 1;

        // Each zoom step adds 5 px to the drawn width and height: width 100 and zoom 2 give (100 +
        // 10) / 100 = 1.1. A zoom of -1 is special-cased to scale 1 instead of the (w - 5) / w
        // that the formula would give.
        if (getViewData().getZoomMultiple() + 1 != 0) {
            scaleX = (getWidth() + getViewData().getZoomMultiple() * 5) * 1.0f / ((getWidth() * 1.0f));
            scaleY = (getHeight() + getViewData().getZoomMultiple() * 5) * 1.0f / ((getHeight() * 1.0f));
        } else {
            scaleX = 1;
            scaleY = 1;
        }

        CMd.Syo("测量大小===缩放比例==" + scaleX + "   " + scaleY + "   " + getViewData().getZoomMultiple());

        // Both center limits are half the scaled width: width 100 at scale 1.1 gives 55, and the
        // bottom limit 44.
        centerTextMaxWidth = (float) getWidth() * scaleX * 0.5f;
        centerTextMaxWidth2 = (float) getWidth() * scaleX * 0.5f;
        bottomTextMaxWidth = (float) getWidth() * scaleX * 0.4f;

        CMd.Syo("测量大小===缩放比例==字宽===" + centerTextMaxWidth + "   " + centerTextMaxWidth2 + "   " + bottomTextMaxWidth);


        //数字字号适配
        CMd.Syo("字号问题===自定义按键===编辑===TBBtnInclineView===getViewData=" + getViewData().toString());
        CMd.Syo("字号问题===自定义按键===编辑===TBBtnInclineView===isDescribe=" + isDescribe);
        if (!isDescribe) {
            float appropriateTextSize_KeyboardName = CMd.calculateAppropriateTextSize(getViewData().getKeyboardName(), centerTextMaxWidth, paintKeyboardName);
            CMd.Syo("字号问题===TBBtnInclineView=当前求出的字号===" + appropriateTextSize_KeyboardName);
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
        Matrix bgMatrix = new Matrix();
        bgMatrix.setScale(scaleX, scaleY, x, y);
        // preTranslate is applied before the scale, so the 10 px shift is scaled too: at scaleY
        // 1.1 the bitmap starts 11 px below the top.
        bgMatrix.preTranslate(0f, 10f);
        // Drawn before the button's own text and the labels, so they show over it.
        if (isSelected) {
            canvas.drawBitmap(bmpBgImage_Select, bgMatrix, null);
        } else {
            canvas.drawBitmap(bmpBgImage_Default, bgMatrix, null);
        }
        super.onDraw(canvas);

        // Positive 45 turns the labels clockwise and -45 turns them anticlockwise; only the
        // caption branch applies the rotation.
        int angle = isBiasLeft ? (-45) : 45;
        float text_Width_KeyboardName = paintKeyboardName.measureText(getViewData().getKeyboardName());   // 测量字符串宽度
        // Centers the name within the scaled bitmap's width, not the view's: a 120 px bitmap at
        // scale 1 with 40 px of text gives x = 40.
        float draw_x_KeyboardName = (bmpBgImage_Default.getWidth() * scaleX - text_Width_KeyboardName) / 2;    // 居中绘制
        float draw_y_KeyboardName = paintKeyboardName.getTextSize();  // 字符串竖直位置

        if (!isDescribe) {
            // Puts the baseline half a text size below the scaled bitmap's middle: bitmap height
            // 120, scale 1 and size 20 give 70.
            draw_y_KeyboardName = (float) (bmpBgImage_Default.getHeight() * scaleY / 2 + draw_y_KeyboardName / 2);
            canvas.drawText(getViewData().getKeyboardName(), draw_x_KeyboardName, draw_y_KeyboardName, paintKeyboardName);
        } else {
            //计算当前文字宽度
            float text_Width_BtnText = paintText.measureText(getViewData().getBtnText());   // 测量字符串宽度
            float draw_x_BtnText = (bmpBgImage_Default.getWidth() * scaleX - text_Width_BtnText) / 2;
            float draw_y_BtnText = paintText.getTextSize();  // 字符串竖直位置

            //上下针对结果都不同
            float draw_y_KeyboardName_and_BtnText = (float) ((bmpBgImage_Default.getHeight() * scaleY / 2 + draw_y_BtnText / 2) * CMd.scaleHandleTextHeight_Bottom);
            draw_y_BtnText = (float) ((bmpBgImage_Default.getHeight() * scaleY / 2 + draw_y_BtnText / 2) * CMd.scaleTextHeight_Top);


            //旋转
            Matrix matrix = new Matrix();
            // Pivot is the center of the scaled bitmap. concat stays in effect until
            // restoreToCount; the background is already drawn, unrotated.
            matrix.postRotate(angle, bmpBgImage_Select.getWidth() * scaleX / 2, bmpBgImage_Select.getHeight() * scaleY / 2);
            canvas.concat(matrix);

            canvas.drawText(getViewData().getKeyboardName(), draw_x_KeyboardName, draw_y_KeyboardName_and_BtnText, paintKeyboardName);
            canvas.drawText(getViewData().getBtnText(), draw_x_BtnText, draw_y_BtnText, paintText);
        }


        canvas.restoreToCount(save);

    }


    @Override
    public void setSelected(boolean selected) {
        // Keeps the state in this class only; super.setSelected is not called, so the View's own
        // selected state is left as it was. invalidate makes onDraw pick the matching bitmap.
        this.isSelected = selected;
        invalidate();
    }

}
