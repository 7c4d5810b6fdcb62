/*
 * Round button that draws its own background and icon instead of a platform background. The
 * background bitmap, default or selected, is scaled uniformly to the view width. The icon, start
 * or back, is drawn at a quarter of the view width, centred. When button text is present the icon
 * is shifted vertically by a factor and the caption is drawn below the centre. The start/back
 * choice and the initial text come from the constructors, which set them before init so init_value
 * sees them.
 */
package com.briteto.roamtool.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;

import com.miretix.util.CMd;
import com.miretix.util.ShapeUtil;
import com.briteto.roamtool.R;

/**
 * 圆形背景—自定义布局里的按钮
 */
public class TBBtnHandleImageView extends BaseRemovableButton {

    private Paint paintKeyboardName;
    private Paint paintText;
    private boolean isSelected;
    private Bitmap bmpImage_Back, bmpBgImage_Default, bmpBgImage_Select, bmpImage_Start, bmpImage;
    /**
     * Picks the start icon over the back icon; it is read only in init_value, so it must be set
     * before init() runs.
     */
    private boolean isStartBtn = false;
    private boolean isDescribe = false; //是否有文字描述

    public TBBtnHandleImageView(Context context) {
        super(context);
        // Keyboard name and text are set to empty strings before init(), so ViewData holds a value
        // when init_value checks the text.
        getViewData().setKeyboardName("");
        getViewData().setBtnText("");
        init();
    }

    public TBBtnHandleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getViewData().setKeyboardName("");
        getViewData().setBtnText("");
        init();
    }

    public TBBtnHandleImageView(Context context, boolean isStartBtn, String keyboardName, String btnText) {
        super(context);
        this.isStartBtn = isStartBtn;
        getViewData().setKeyboardName(keyboardName);
        getViewData().setBtnText(btnText);
        init();
    }

    public TBBtnHandleImageView(Context context, AttributeSet attrs, boolean isStartBtn, String keyboardName, String btnText) {
        super(context, attrs);
        this.isStartBtn = isStartBtn;
        getViewData().setKeyboardName(keyboardName);
        getViewData().setBtnText(btnText);
        init();
    }

    public TBBtnHandleImageView(Context context, AttributeSet attrs, int defStyleAttr, boolean isStartBtn, String keyboardName, String btnText) {
        super(context, attrs, defStyleAttr);
        this.isStartBtn = isStartBtn;
        getViewData().setKeyboardName(keyboardName);
        getViewData().setBtnText(btnText);
        init();
    }

    private void init() {
        init_value();
        CMd.Syo("TBBtnNewView===init(AttributeSet attrs)");
    }

    public void init_value() {
        setMinWidth(0);
        setMinHeight(0);
        setMinimumWidth(0);
        setMinimumHeight(0);
        setGravity(Gravity.CENTER);
        setTextColor(ShapeUtil.createColorPress(ShapeUtil.STATE_PRESSED, "#db5335", "#ffffff"));
        // Removing the background leaves only the bitmaps drawn in onDraw behind the text.
        setBackground(null);

        paintKeyboardName = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintKeyboardName.setColor(Color.WHITE);

        paintText = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintText.setColor(Color.WHITE);

        if (!CMd.isNull(getViewData().getBtnText())) {
            isDescribe = true;
        } else {
            isDescribe = false;
        }
        // A raw pixel size, not scaled by density.
        paintText.setTextSize(23);

        bmpBgImage_Default = BitmapFactory.decodeResource(getResources(), R.mipmap.mj_btn_11);
        bmpBgImage_Select = BitmapFactory.decodeResource(getResources(), R.mipmap.mj_btn_10);
        bmpImage_Back = BitmapFactory.decodeResource(getResources(), R.mipmap.mj_btn_18);
        bmpImage_Start = BitmapFactory.decodeResource(getResources(), R.mipmap.mj_btn_20);
        // The icon is fixed here, once per construction.
        if (isStartBtn) {
            bmpImage = bmpImage_Start;
        } else {
            bmpImage = bmpImage_Back;
        }

    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Checked again on every draw, so text changed after construction changes the layout of
        // the next frame.
        if (!CMd.isNull(getViewData().getBtnText())) {
            isDescribe = true;
        } else {
            isDescribe = false;
        }

        // One scale factor from the width alone. Example: view 150 px, bitmap 300 px gives 0.5,
        // and the bitmap height is scaled by the same 0.5.
        float radio = (float) getWidth() / bmpBgImage_Default.getWidth(); //制作按钮和背景的比例

        Matrix matrix = new Matrix();
        matrix.setScale(radio, radio, 0, 0);

        if (isSelected) {
            canvas.drawBitmap(bmpBgImage_Select, matrix, null);
        } else {
            canvas.drawBitmap(bmpBgImage_Default, matrix, null);
        }

        // The drawn icon width is a quarter of the view width. Example: view 200, icon 100 px
        // gives 0.5 and a 50 px icon; the height uses the same factor.
        float scaleImageWidth = (float) getWidth() / bmpImage.getWidth() / 4;//制作图片按钮
        float scaleImageHeight = (float) getWidth() / bmpImage.getWidth() / 4;

        CMd.Syo("这个绘画数据===3===" + getWidth() + "   " + getHeight() + "   " + bmpImage.getWidth() + "   " + bmpImage.getHeight());
        CMd.Syo("这个绘画数据===缩放比例===" + scaleImageWidth + "   " + scaleImageHeight);

        // Both centre coordinates come from the width, so the icon is centred only when the view
        // is square.
        int translateImageWidth = getWidth() / 2;
        int translateImageHeight = getWidth() / 2;

        // Half of the drawn icon size, taken from the centre to get the top-left corner.
        float createImageWidth = bmpImage.getWidth() * scaleImageWidth / 2;
        float createImageHeight = bmpImage.getHeight() * scaleImageHeight / 2;
        CMd.Syo("这个绘画数据===最后参数===" + translateImageWidth + "   " + translateImageHeight + "   " + createImageWidth + "   " + createImageHeight);

        Matrix matrixImage = new Matrix();    //其实就是在设置位置
        matrixImage.setScale(scaleImageWidth, scaleImageHeight);

        // With no text the icon is centred. Example: centre 100 and half-size 25 give a translate
        // of 75 on each axis.
        if (!isDescribe) {
            //宽度---图片原点-X偏移x
            //高度---图片原点-Y偏移y
            //仅仅是中间有个按钮
            matrixImage.postTranslate(translateImageWidth - createImageWidth, translateImageHeight - createImageHeight);

        } else {       //有按钮+有文字
            // The vertical offset is multiplied by CMd.scaleImageHeight_Top instead of being used
            // as is.
            matrixImage.postTranslate(translateImageWidth - createImageWidth, (translateImageHeight - createImageHeight) * CMd.scaleImageHeight_Top);
            float fontLenght = paintText.measureText(getViewData().getBtnText());
            // The caption is centred horizontally. Its baseline is half the canvas width plus half
            // the text size plus 30: for width 200 that is 100 + 11.5 + 30 = 141.5.
            float x = (float) (getWidth() - fontLenght) / 2;
            float y = canvas.getWidth() / 2 + paintText.getTextSize() / 2 + 30;
            canvas.drawText(getViewData().getBtnText(), x, y, paintText);
        }

        // The icon is drawn last so it sits on top of the background.
        canvas.drawBitmap(bmpImage, matrixImage, null);
    }

    @Override
    public void setSelected(boolean selected) {
        // Only the local flag changes and a redraw is requested; onDraw reads the flag to choose
        // the background.
        isSelected = selected;
        invalidate();
    }
}
