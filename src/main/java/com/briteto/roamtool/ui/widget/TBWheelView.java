/*
 * Draws a round wheel button with two looks and turns a chosen sector into a key press. When not
 * selected, it shows a small centred ring bitmap with the keyboard name and an optional
 * description. When selected, it shows a sector bitmap scaled to the view width, one label per
 * circle-wheel entry around the ring, and a highlighted arc for the sector holding the current
 * angle. setSelected and setSelectAngle store state and redraw. The selected draw records
 * selectedSector, and the next two unselected draws send that entry's key-down and then its key-up
 * through WhaleCloud. Angles are in degrees, clockwise from the positive x axis, as Canvas.drawArc
 * uses them.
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
import android.view.KeyEvent;

import androidx.core.content.ContextCompat;

import com.miretix.util.CMd;
import com.miretix.util.ShapeUtil;
import com.briteto.jyengine.WhaleCloud;
import com.briteto.roamtool.R;

import java.util.ArrayList;
import java.util.List;

/**
 * State is shared across draws: drawSelectRegion writes selectedSector while selected, and the
 * unselected branch of onDraw reads it to send keys, using oldAngle to split down and up over two
 * frames.
 */
public class TBWheelView extends BaseRemovableButton {

    private Paint paintKeyboardName,paintContent;//键盘名称，内容,
    private Paint sectorPaint;
    private Paint paintText;//文字画笔不要放开只需要全局创建即可---否则会出现字体大时候左右不居中的问题
    private Drawable selectedDrawable; // 选中状态下的 Drawable
    private Drawable unselectedDrawable; // 未选中状态下的 Drawable
    /**
     * The normal bitmap is the unselected ring. Bitmaps 2 to 8 are the selected backgrounds,
     * picked by the number of wheel entries.
     */
    private Bitmap bmpBgImage_select_normal,bmpBgImage_select_2,bmpBgImage_select_3,bmpBgImage_select_4,bmpBgImage_select_5,bmpBgImage_select_6,bmpBgImage_select_7,bmpBgImage_select_8;
    private boolean isSelected; // 标记视图是否被选中
    private boolean isDescribe=false;//标记当前需不需要显示描述
    /**
     * These start at 100 but onDraw recomputes all three from the view width before use.
     */
    private float centerTextMaxWidth=100,centerTextMaxWidth2=100,bottomTextMaxWidth=100;//中间字体最大宽度,带描述时中间字体最大宽度,底部字体最大宽度
    private ArrayList<KeyEvent> keyboardStateList;
    private List<String> nameList=new ArrayList<>();
    private List<Integer> angleList =new ArrayList<>();//各扇形的中间角度
    private List<Integer> startAngleList =new ArrayList<>();//取开始角度
    private float averageAngle=-1;//每个扇形的平均角度
    /**
     * Holds -1 until setSelectAngle is called; drawSelectRegion ignores any negative value.
     */
    private double selectAngle=-1;//当前选中的角度
    /**
     * Holds -1 while no key-down has been sent for the current release; it is set equal to
     * selectAngle once the key-down goes out.
     */
    private double oldAngle=-1;//之前的角度，若不同先放开键盘
    /**
     * Holds -1 when no sector is chosen, otherwise an index into both startAngleList and the
     * circle wheel list.
     */
    private int selectedSector=-1;//当前选中的扇形区域

    /**
     * Both texts are set before init because init_value reads the button text to set isDescribe.
     */
    public TBWheelView(Context context) {
        super(context);
        getViewData().setKeyboardName("");
        getViewData().setBtnText("");
        init();
    }

    public TBWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getViewData().setKeyboardName("");
        getViewData().setBtnText("");
        init(attrs);
    }

    public TBWheelView(Context context, AttributeSet attrs, int defStyleAttr, String keyboardName, String btnText) {
        super(context, attrs, defStyleAttr);
        getViewData().setKeyboardName(keyboardName);
        getViewData().setBtnText(btnText);
        init(attrs);
    }

    public TBWheelView(Context context, AttributeSet attrs, String keyboardName, String btnText) {
        super(context, attrs);
        getViewData().setKeyboardName(keyboardName);
        getViewData().setBtnText(btnText);
        init(attrs);
    }

    public TBWheelView(Context context, String keyboardName, String btnText) {
        super(context);
        getViewData().setKeyboardName(keyboardName);
        getViewData().setBtnText(btnText);
        init();
    }

    private void init(AttributeSet attrs) {
        init_value();
        // Entries 0 and 1 are read by position in the TBBtnView styleable; a default of -1 marks
        // an absent attribute, so that Drawable stays null.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.TBBtnView);
        // 获取选中状态下的 Drawable
        int selectedDrawableResId = a.getResourceId(0, -1);
        if (selectedDrawableResId != -1) {
            selectedDrawable = ContextCompat.getDrawable(getContext(), selectedDrawableResId);
        }

        // 获取未选中状态下的 Drawable
        int unselectedDrawableResId = a.getResourceId(1, -1);
        if (unselectedDrawableResId != -1) {
            unselectedDrawable = ContextCompat.getDrawable(getContext(), unselectedDrawableResId);
        }
        // 回收资源
        a.recycle();
        CMd.Syo("TBWheelView===init(AttributeSet attrs)");
    }
    // 若之前没有属性
    private void init() {
        init_value();
        setTextColor(ShapeUtil.createColorPress(ShapeUtil.STATE_PRESSED,"#db5335","#ffffff"));
        // With no background, only what onDraw paints is shown.
        setBackground(null);
        CMd.Syo("TBWheelView===init()");
    }
    public void init_value(){
        // Zero minimums on both the TextView-style and View setters keep the view from being
        // enlarged past its laid-out size.
        this.setMinWidth(0);
        this.setMinHeight(0);
        this.setMinimumWidth(0);
        this.setMinimumHeight(0);
        this.setGravity(Gravity.CENTER);
        nameList=new ArrayList<>();
        paintKeyboardName = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintKeyboardName.setColor(Color.WHITE);
        paintText = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintText.setColor(Color.WHITE);
        paintContent = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintContent.setColor(Color.WHITE);

        // 创建画笔
        sectorPaint = new Paint();
        // Stroke style makes drawArc paint a band of the stroke width rather than a filled pie,
        // which drawSelectRegion relies on.
        sectorPaint.setStyle(Paint.Style.STROKE); // 设置画笔的样式为描边

        if(!CMd.isNull(getViewData().getBtnText())){
            isDescribe=true;
        }else {
            isDescribe=false;
        }

        // This size holds only when there is no description; otherwise onDraw replaces it with a
        // fitted size.
        paintText.setTextSize(23);

        // All bitmaps are decoded here once, so onDraw reads their sizes without checking for a
        // first draw.
        bmpBgImage_select_normal = BitmapFactory.decodeResource(getResources(),R.mipmap.wheel_select_normal);

        bmpBgImage_select_2 = BitmapFactory.decodeResource(getResources(),R.mipmap.wheel_select_2);
        bmpBgImage_select_3 = BitmapFactory.decodeResource(getResources(),R.mipmap.wheel_select_3);
        bmpBgImage_select_4 = BitmapFactory.decodeResource(getResources(),R.mipmap.wheel_select_4);
        bmpBgImage_select_5 = BitmapFactory.decodeResource(getResources(),R.mipmap.wheel_select_5);
        bmpBgImage_select_6 = BitmapFactory.decodeResource(getResources(),R.mipmap.wheel_select_6);
        bmpBgImage_select_7 = BitmapFactory.decodeResource(getResources(),R.mipmap.wheel_select_7);
        bmpBgImage_select_8 = BitmapFactory.decodeResource(getResources(),R.mipmap.wheel_select_8);

    }
    private int dip2px(float dpValue)
    {
        float scale = getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel, e.g. density 2.0 and 10.3 dp
        // give 20.6 + 0.5 = 21.1, then 21.
        return (int)((dpValue * scale) + 0.5F);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        nameList=new ArrayList<>();
        nameList.add("Q");
        nameList.add("Shift");
        nameList.add("Esc");
        nameList.add("ALT");

        nameList.add("w");
        nameList.add("6");
        nameList.add("Caps");
        nameList.add("Enter");

        // Two is the fallback, so an absent or empty wheel list still draws the two-sector
        // background.
        int currentSize=2;
        if(getViewData()!=null&&getViewData().getCircleWheelList()!=null&&getViewData().getCircleWheelList().size()>0){
            currentSize=getViewData().getCircleWheelList().size();
        }
        // isDescribe is recomputed on each draw, so button text set after construction takes
        // effect.
        if(!CMd.isNull(getViewData().getBtnText())){
            isDescribe=true;
        }else {
            isDescribe=false;
        }

        // Only scale_w is used for drawing; it scales both axes so the bitmap keeps its aspect
        // ratio.
        float scale_w=(float) getWidth()/ bmpBgImage_select_2.getWidth(); //宽度变化的百分比
        float scale_h=(float) getHeight()/ bmpBgImage_select_2.getHeight(); //高度变化的百分比

        // Scales the normal ring to a third of the view width, e.g. a view 300 wide and a bitmap
        // 150 wide give 300/150/3 = 0.667, so the ring is drawn 100 wide.
        float scale_w_normal=(float) getWidth()/ bmpBgImage_select_normal.getWidth()/3; //宽度变化的百分比

        // With a width of 300 these come to 90, 70 and 50 pixels.
        centerTextMaxWidth=(float) getWidth()/3*0.9f;//中间字体最大值
        centerTextMaxWidth2=(float) getWidth()/3*0.7f;//中间字体最大值
        bottomTextMaxWidth=(float) getWidth()/3*0.5f;//底部字体最大值
        CMd.Syo("自定义按键===编辑===TBWheelView===onDraw="+bmpBgImage_select_2.getWidth()+"   "+bmpBgImage_select_2.getHeight());
        CMd.Syo("自定义按键===编辑===TBWheelView===getViewData="+getViewData().toString());

        CMd.Syo("自定义按键===编辑===TBWheelView===比例="+scale_h);
        // ----------------------------------绘制文字内容----------------------------------

        // ---------判断需不需要自适应---------- 注意效果是图片的宽，GroupView的高
        if(!isDescribe){

            // paintContent gets the same size below, so the ring labels match the centre name.
            float appropriateTextSize= CMd.calculateAppropriateTextSize(getViewData().getKeyboardName(),centerTextMaxWidth,paintKeyboardName);
            CMd.Syo("字号问题===当前求出的字号==="+isDescribe+"  "+appropriateTextSize);
            paintKeyboardName.setTextSize(appropriateTextSize);
            paintContent.setTextSize(appropriateTextSize);
        }else {
            float appropriateTextSize= CMd.calculateAppropriateTextSize(getViewData().getKeyboardName(),centerTextMaxWidth2,paintKeyboardName);
            CMd.Syo("字号问题===当前求出的字号===  "+appropriateTextSize);
            paintKeyboardName.setTextSize(appropriateTextSize);
            paintContent.setTextSize(appropriateTextSize);

            // The description is fitted to the same width limit as the name when a description is
            // shown.
            float appropriateTextSize_BtnText= CMd.calculateAppropriateTextSize(getViewData().getBtnText(),centerTextMaxWidth2,paintText);
            CMd.Syo("字号问题===当前求出的字号appropriateTextSize_BtnText==="+appropriateTextSize_BtnText);
            paintText.setTextSize(appropriateTextSize_BtnText);
        }


        float contentTextWidth = paintKeyboardName.measureText(getViewData().getKeyboardName());//获取视图内容的宽度
        // Centres the name horizontally; the remaining width is split evenly on both sides.
        float contentTextX = (getWidth() - contentTextWidth) / 2; //内容的文字偏移位置

        float contentTextTextSize=paintKeyboardName.getTextSize();//获取应用字体大小
        // The vertical centre also uses the canvas width, treating the view as square, as the
        // ring, arc and label code do.
        float contentTextY = canvas.getWidth()/2+contentTextTextSize/2;//内容的文字偏移位置 垂直居中中心点
        if(!isDescribe){
            contentTextY = canvas.getWidth()/2+contentTextTextSize/2;//内容的文字偏移位置 垂直居中中心点
            canvas.drawText(getViewData().getKeyboardName(), contentTextX, contentTextY, paintKeyboardName);

        }else {

            // Both baselines are multiplied by CMd scale factors, so the name and description sit
            // at separate heights around the centre.
            float contentTextY_Content = (canvas.getWidth()/2+contentTextTextSize/2)*CMd.scaleWheelHeight_Bottom;//内容的文字偏移位置 垂直居中中心点


            float descTextWidth = paintText.measureText(getViewData().getBtnText());//获取小标题视图内容的宽度
            float descTextX = (getWidth() - descTextWidth) / 2; //方向说明的文字偏移位置
            float descTextTextSize=paintText.getTextSize();//方向说明的字号大小
            float descTextY = (canvas.getWidth()/2+descTextTextSize/2)*CMd.scaleWheelHeight_Top;//方向说明的文字偏移位置，垂直居中中心点

            canvas.drawText(getViewData().getKeyboardName(), contentTextX, contentTextY_Content, paintKeyboardName);
            canvas.drawText(getViewData().getBtnText(), descTextX, descTextY, paintText);
        }

        // 创建一个矩阵，用于对图片进行缩放和移动
        Matrix matrix = new Matrix();
        matrix.setScale(scale_w, scale_w,0,0);

        Matrix matrix2 = new Matrix();
        matrix2.setScale(scale_w_normal, scale_w_normal);// 缩放到视图宽度的1/3
        // Moves the scaled ring so its centre is at half the width on both axes, e.g. width 300
        // and drawn size 100 give an offset of 150 - 50 = 100.
        matrix2.postTranslate(((float) getWidth()/2-bmpBgImage_select_normal.getWidth()*scale_w_normal/2), ((float) getWidth()/2-bmpBgImage_select_normal.getWidth()*scale_w_normal/2));
        CMd.Syo("自定义按键===编辑===TBWheelView===选中状态="+isSelected);

        // 根据选中状态绘制不同的背景
        if (isSelected) {
            // Resetting here means the first unselected draw after a release sends a key-down, not
            // a key-up.
            oldAngle=-1;
            // Order matters: background first, then labels, then the translucent sector arc on
            // top.
            drawWheelSelectBg(canvas,scale_w,currentSize);//绘制背景图
            drawWheelValue(canvas,currentSize);//绘制轮子的值
            CMd.Syo("自定义按键===编辑===TBWheelView===角度===选中角度="+selectAngle);
            drawSelectRegion(canvas);//绘制扇形遮罩层
        } else {

            canvas.drawBitmap(bmpBgImage_select_normal,matrix2,null);

            // selectedSector indexes the circle wheel list, so it must be non-negative and below
            // the list size. drawSelectRegion only resets it when a non-negative angle is set, and
            // the key-up below clears it, so the chosen key is sent once.
            if(selectedSector>=0&&getViewData()!=null&&getViewData().getCircleWheelList()!=null&&getViewData().getCircleWheelList().size()>0&&selectedSector<getViewData().getCircleWheelList().size()){
                // A new list is built each frame, so each send carries at most the one event added
                // here; an empty list is sent first.
                keyboardStateList=new ArrayList<>();
                WhaleCloud.getInstance().sendKeyBoardStatus(keyboardStateList);//实时发送：键盘状态数据（可实现组合按功能）
                CMd.Syo("自定义按键===编辑===TBWheelView===角度===放手时候的角度="+selectAngle);
               // Key events are sent from drawing. The first redraw after release finds oldAngle at
               // -1, sends the key-down, records the angle and asks for the next frame. That frame
               // sends the key-up and clears selectedSector, so later redraws send nothing.
               if(oldAngle==selectAngle){
                   KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_UP,getViewData().getCircleWheelList().get(selectedSector).getKeyboardCode());
                   keyboardStateList.add(keyEvent);
                   WhaleCloud.getInstance().sendKeyBoardStatus(keyboardStateList);//实时发送：键盘状态数据（可实现组合按功能）
                   selectedSector=-1;
               }else if(oldAngle<0){
                   KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN,getViewData().getCircleWheelList().get(selectedSector).getKeyboardCode());
                   keyboardStateList.add(keyEvent);
                   WhaleCloud.getInstance().sendKeyBoardStatus(keyboardStateList);//实时发送：键盘状态数据（可实现组合按功能）
                   oldAngle=selectAngle;
                   invalidate();
               }

                CMd.Syo("自定义按键===编辑===TBWheelView===角度===发送按键值="+keyboardStateList.toString());
            }else {

                CMd.Syo("自定义按键===编辑===TBWheelView===数组不对无法发送===");

            }
        }

    }
    //绘制背景图
    private void drawWheelSelectBg(Canvas canvas,float scale,int currentSize){
        // 创建一个矩阵，用于对图片进行缩放和移动
        Matrix matrix2 = new Matrix();
        // Scales about the top-left corner with one factor for both axes, so the bitmap fills the
        // view width from the origin.
        matrix2.setScale(scale, scale,0,0);
        // Counts outside 2 to 8 fall back to the two-sector bitmap, matching the fallback in
        // onDraw.
        switch (currentSize){
            case 2:
                canvas.drawBitmap(bmpBgImage_select_2,matrix2,null);
                break;
            case 3:
                canvas.drawBitmap(bmpBgImage_select_3,matrix2,null);
                break;
            case 4:
                canvas.drawBitmap(bmpBgImage_select_4,matrix2,null);
                break;
            case 5:
                canvas.drawBitmap(bmpBgImage_select_5,matrix2,null);
                break;
            case 6:
                canvas.drawBitmap(bmpBgImage_select_6,matrix2,null);
                break;
            case 7:
                canvas.drawBitmap(bmpBgImage_select_7,matrix2,null);
                break;
            case 8:
                canvas.drawBitmap(bmpBgImage_select_8,matrix2,null);
                break;
            default:
                canvas.drawBitmap(bmpBgImage_select_2,matrix2,null);
                break;
        }
    }
    private void drawWheelValue(Canvas canvas,int currentSize){

        // centerX also serves as the vertical centre below, since the wheel is laid out in a
        // square of the view width.
        float centerX = getWidth() / 2f;
        angleList =new ArrayList<>();//各扇形的中间角度
        startAngleList =new ArrayList<>();//取开始角度
        // Each table pairs sector i's label angle with its start angle. For 4 and 6 sectors the
        // label angle is the start plus half the span, e.g. 0 + 45 = 45. Counts outside 2 to 8
        // leave both lists empty.
        if(currentSize==2){
            angleList.add(90);
            angleList.add(270);
            startAngleList.add(0);
            startAngleList.add(180);

        }else if(currentSize==3){
            angleList.add(105);
            angleList.add(225);
            angleList.add(345);
            startAngleList.add(75);
            startAngleList.add(195);
            startAngleList.add(315);
        }else if(currentSize==4){
            angleList.add(45);
            angleList.add(135);
            angleList.add(225);
            angleList.add(315);
            startAngleList.add(0);
            startAngleList.add(90);
            startAngleList.add(180);
            startAngleList.add(270);
        }else if(currentSize==5){
            angleList.add(90);
            angleList.add(162);
            angleList.add(234);
            angleList.add(306);
            angleList.add(18);
            startAngleList.add(54);
            startAngleList.add(126);
            startAngleList.add(198);
            startAngleList.add(270);
            startAngleList.add(342);
        }else if(currentSize==6){
            angleList.add(30);
            angleList.add(90);
            angleList.add(150);
            angleList.add(210);
            angleList.add(270);
            angleList.add(330);
            startAngleList.add(0);
            startAngleList.add(60);
            startAngleList.add(120);
            startAngleList.add(180);
            startAngleList.add(240);
            startAngleList.add(300);
        }else if(currentSize==7){
            angleList.add(25);
            angleList.add(76);
            angleList.add(128);
            angleList.add(179);
            angleList.add(230);
            angleList.add(282);
            angleList.add(334);
            startAngleList.add(0);
            startAngleList.add(51);
            startAngleList.add(103);
            startAngleList.add(154);
            startAngleList.add(206);
            startAngleList.add(257);
            startAngleList.add(309);
        }else if(currentSize==8){
            angleList.add(23);
            angleList.add(67);
            angleList.add(113);
            angleList.add(157);
            angleList.add(202);
            angleList.add(247);
            angleList.add(292);
            angleList.add(337);
            startAngleList.add(0);
            startAngleList.add(45);
            startAngleList.add(90);
            startAngleList.add(135);
            startAngleList.add(180);
            startAngleList.add(225);
            startAngleList.add(270);
            startAngleList.add(315);
        }


        // Labels sit at two thirds of the half width, e.g. width 300 gives centre 150 and radius
        // 100, the middle of the highlight band.
        float radius = centerX * 2 / 3; // 半径的2/3处

        // Only entries that exist and have an angle get a label: none for a missing list (drawn
        // with the two-sector fallback), one entry or more than eight.
        int labelCount = getViewData().getCircleWheelList() == null ? 0 : Math.min(getViewData().getCircleWheelList().size(), angleList.size());
        for (int i = 0; i < labelCount; i++) {
            int angle =  angleList.get(i);
            // Subtracting a full turn leaves cos and sin unchanged, so the label position is the
            // same, e.g. 315 becomes -45.
            if(angle>270){
                angle=angle-360;
            }
            // 计算文字的绘制位置
            float angleInRadian = (float) (angle * Math.PI / 180f);
            float textCenterX = centerX + (float) (radius * Math.cos(angleInRadian));
            // With angle 90, cos is 0 and sin is 1, so the label lands directly below the centre
            // at (150, 250) for width 300.
            float textCenterY = centerX + (float) (radius * Math.sin(angleInRadian)); // 加上sin值：画布y轴向下，角度与扇形、触摸角度一样按顺时针算

            // 测量文字宽度，以便居中显示文字
            float textWidth = paintContent.measureText(getViewData().getCircleWheelList().get(i).getKeyboardName());
            // Ascent is negative, so this sum is negative. Subtracting half of it moves the
            // baseline down so the glyphs centre on the point, e.g. ascent -20 and descent 5 give
            // -15, and the baseline drops 7.5.
            float textHeight = paintContent.descent() + paintContent.ascent(); // 获取文字基线高度

            // 计算文字绘制的起始位置
            float textStartX = textCenterX - textWidth / 2;
            float textStartY = textCenterY - textHeight / 2;

            // 绘制文字
            canvas.drawText(getViewData().getCircleWheelList().get(i).getKeyboardName(), textStartX, textStartY, paintContent);

        }
    }
    // 绘制扇形遮罩层
    private void drawSelectRegion(Canvas canvas){
        CMd.Syo("自定义按键===编辑===TBWheelView===执行绘画扇形");
        // Runs only when an angle is set and drawWheelValue has filled the start table in the same
        // frame.
        if(selectAngle>=0&&getViewData()!=null&&getViewData().getCircleWheelList()!=null&&getViewData().getCircleWheelList().size()>0&&startAngleList!=null&&startAngleList.size()>0){
            CMd.Syo("自定义按键===编辑===TBWheelView===符合执行绘画扇形");
           // Cleared first, so an angle that falls in no sector leaves nothing chosen and onDraw
           // sends no key.
           selectedSector=-1;//当前选中的扇形区域
            // Uses the table length, e.g. 5 sectors give 72 degrees; this sweep is drawn for every
            // sector.
            averageAngle=(float)(360)/(angleList.size()*1.0f);//每个扇形的平均角度
            // Sector i spans from start i up to start i+1, and the last sector spans averageAngle
            // from its start. With 4 sectors, averageAngle is 90 and an angle of 200 falls in
            // sector 2 (180 to 270). An angle below the first start angle lies past 360 in the last
            // sector, which ends after 360 for 3 and 5 sectors.
            double angle=selectAngle<startAngleList.get(0)?selectAngle+360:selectAngle;
            for (int i = 0; i < startAngleList.size(); i++) {
                float startAngle=startAngleList.get(i);
                float endAngle =startAngle+averageAngle;// 最后一个扇形的结束角度

               if(i+1<startAngleList.size()){
                   endAngle =startAngleList.get(i+1); // 结束角度
               }
                // The interval is half-open, so an angle on a boundary belongs to the later
                // sector, e.g. exactly 90 with 4 sectors picks sector 1.
                if(angle>=startAngle&&angle<endAngle){
                    selectedSector=i;//当前在选中的扇形区域
                    sectorPaint.setColor(ContextCompat.getColor(getContext(), R.color.wheel_angle_select));
                    // The oval below is inset by width/6 on each side, giving a radius of width/3.
                    // A stroke of width/3 centred on it covers width/6 to width/2 from the centre,
                    // e.g. 50 to 150 for width 300.
                    sectorPaint.setStrokeWidth((float)getWidth()/3);

                    CMd.Syo("自定义按键===编辑===TBWheelView===绘画扇形的数组长度==="+startAngleList.size());
                    CMd.Syo("自定义按键===编辑===TBWheelView===绘画扇形的角度==="+startAngle+"   "+averageAngle);
                    // With useCenter false, only the ring segment of the band is painted, not a
                    // wedge to the centre.
                    canvas.drawArc(
                            (float) getWidth()/6,
                            (float) getWidth()/6,
                            (float) getWidth()*5/6,
                            (float) getWidth()*5/6,
                            startAngle,
                            averageAngle,
                            false, sectorPaint);
                    // Only the first matching sector is painted and recorded.
                    break;//结束for循环
                }
            }
        }

    }

    @Override
    public void setSelected(boolean selected) {
        // onDraw reads this flag to choose between drawing the wheel and drawing the ring that
        // sends the recorded key.
        isSelected = selected;
        invalidate(); // 重新绘制视图
    }

    public void setSelectAngle(double angle) {
        // Expected in drawArc degrees. Any negative value means no angle, and a value below the
        // first start angle is matched as if 360 were added.
        this.selectAngle = angle;
        invalidate(); // 重新绘制视图
    }
}
