/*
 * Turns touches, a physical mouse, on-screen rockers and virtual key views into mouse, keyboard
 * and gamepad states, and passes them to WhaleCloud. The single shared instance hands out the
 * listeners. The mouse listeners share one tMouse and one cursor position, the key listeners share
 * one list of keyboard events, and combo views share one gamepad state, so a button held through
 * one listener stays held when another sends. Callers must first hand over a context and cursor
 * image through vMouseTouchListener or vMouseButtonListener, since resource lookups and cursor
 * updates read those fields. Cursor image changes are posted to the main thread, while combination
 * keys are sent from a worker pool.
 */
package com.briteto.roamtool.rt.handler;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.miretix.util.BaseUtil;
import com.miretix.util.CMd;
import com.miretix.util.LogUtil;
import com.miretix.util.MainHandler;
import com.miretix.util.ScreenUtil;
import com.miretix.util.ThreadManager;
import com.miretix.util.VibratorUtil;
import com.miretix.widget.RippleView;
import com.miretix.widget.RockerView;
import com.briteto.jyengine.WhaleCloud;
import com.briteto.jyengine.eventbus.MouseEvent;
import com.briteto.jyengine.input.tController;
import com.briteto.jyengine.input.tMouse;
import com.briteto.roamtool.R;
import com.briteto.roamtool.RtConstants;
import com.briteto.roamtool.handler.ControllerProtocol;
import com.briteto.roamtool.ui.widget.BaseMouseImageView;
import com.briteto.roamtool.ui.widget.TBBtnHandleImageView;
import com.briteto.roamtool.ui.widget.TBBtnInclineView;
import com.briteto.roamtool.ui.widget.TBBtnNewView;
import com.briteto.roamtool.ui.widget.TBWheelView;

import java.util.ArrayList;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * One instance holds every piece of state the listeners share: the mouse mode, the tMouse sent on
 * each mouse change, the relative cursor position and the keyboard event list. The listeners are
 * inner classes, so they read and write these fields directly and keep only their own touch points
 * and capture flags.
 */
public class cgKeyMouseTouchListener {
    private static cgKeyMouseTouchListener instance;
    /**
     * MOUSE_MODEL_ABSOLUTE makes a finger touch act as a left click at the touched point.
     * MOUSE_MODEL_RELATIVE makes finger moves push the cursor by their deltas, like a touchpad.
     * These values are only compared with model and are never sent.
     */
    public static final int MOUSE_MODEL_ABSOLUTE=257;
    public static final int MOUSE_MODEL_RELATIVE=256;
    /**
     * Ripple shown at the touch point on an absolute-mode DOWN.
     */
    private RippleView rippleView;

    private MouseEvent mouseEvent = new MouseEvent();
    /**
     * Starts in relative mode. setMouseModel switches it, and both mouse listeners and both rocker
     * listeners read it on every event.
     */
    private int model = MOUSE_MODEL_RELATIVE;
    /**
     * The key view selected while the mouse is unlocked, kept so that locking can clear its
     * selected state.
     */
    private View lockMouseKeyView;
    /**
     * Set by vMouseTouchListener and vMouseButtonListener. Resource-name lookups in setMouseModel,
     * the rockers, the button listener and the keyboard listener need it, so one of those two
     * methods must run first.
     */
    private Context context;
    /**
     * Subtracted from the cursor position when the cursor image is translated. For an offset of 20
     * and a position of 500, the image lands at 480.
     */
    private float mouseOffsetX =0, mouseOffsetY =0;
    /**
     * Last position applied by updateCursorPosition, kept so that a new offset can be applied
     * without a new touch.
     */
    private float mouseX =0,mouseY=0;
    /**
     * Cursor image that is moved, shown and hidden on the main thread. It must be set before any
     * listener moves the cursor.
     */
    private ImageView ivMouse;
    /**
     * The touch panel last passed to vMouseTouchListener. A mouse on a virtual mouse button takes
     * pointer capture on it, where that listener's captured-pointer handler reads the mouse.
     */
    private ViewGroup flyTouchPanel;
    /**
     * Keyboard events, newest first, with one ACTION_DOWN entry per key currently held; the whole
     * list is sent on each key change. Access is guarded by the list's own lock because
     * combination keys are sent from a pool thread.
     */
    private ArrayList<KeyEvent> keyboardStateList = new ArrayList<>();

    /**
     * Private, so getInstance is the only way to reach the shared state.
     */
    private cgKeyMouseTouchListener() {
    }

    /**
     * Creation is checked again under the class lock, so two concurrent first calls cannot each
     * build an instance.
     */
    public static cgKeyMouseTouchListener getInstance() {
        if (instance == null) {
            synchronized (cgKeyMouseTouchListener.class) {
                if (instance == null) {
                    instance = new cgKeyMouseTouchListener();
                }
            }
        }
        return instance;
    }

    /**
     * Each call returns a new listener, but every one of them sends through the same keyboard
     * list.
     */
    public RockerView.OnRockerChangeListener letterRockerListener(){
        return new LetterRockerListener();
    }
    /**
     * Each call returns a new listener that turns the rocker's direction flags into arrow key
     * presses.
     */
    public RockerView.OnRockerChangeListener directionRockerListener(){
        return new DirectionRockerListener();
    }
    /**
     * The listener reads its key code from each view's tags, so one instance can serve many key
     * views.
     */
    public KeyboardTouchListener keyboardTouchListener(){
        return new KeyboardTouchListener();
    }

    /** 组合键按下的手柄状态 */
    private final tController comboPad = new tController((byte) 0);

    /**
     * 虚拟手柄的组合键：视图 tag_key_board_res_name 为 "k1,k2"，每项是手柄按键码（如 "4096,256"）或
     * 按键名（如 "a,lb"，取同名 integer）。按下时依次按住各键、每按一键发送一次手柄状态，抬起时依次松开；
     * LT(0x400)/RT(0x800) 按扳机处理。
     */
    public View.OnTouchListener zuheTouchListener() {
        // Only DOWN and UP are handled, and every event returns false, so the view's own touch
        // handling still runs. The shared comboPad keeps earlier presses, so two combo views held
        // at once merge their buttons into one state.
        return (v, event) -> {
            boolean down = event.getAction() == MotionEvent.ACTION_DOWN;
            String keys = (String) v.getTag(R.id.tag_key_board_res_name);
            if (keys == null || !down && event.getAction() != MotionEvent.ACTION_UP) {
                return false;
            }
            v.setSelected(down);
            VibratorUtil.vibrate(50);
            // Lowercasing lets names match integer resources whatever case the tag uses, and
            // entries are handled in tag order. Example: a DOWN with "4096,lb" first sets code
            // 4096 and sends, then sets the code of the integer named lb and sends again. The UP
            // releases them in the same order.
            for (String key : keys.toLowerCase().split(",")) {
                key = key.trim();
                int code;
                if (!key.isEmpty() && CMd.isNumeric(key)) {
                    code = Integer.parseInt(key);
                } else {
                    // A name with no integer resource gives id 0 and is skipped, without affecting
                    // the other entries.
                    int id = v.getResources().getIdentifier(key, "integer", v.getContext().getPackageName());
                    if (id == 0) {
                        continue;
                    }
                    code = v.getResources().getInteger(id);
                }
                // Trigger codes go to the trigger axes instead of the button bits: -1 sets every
                // bit of the byte on press, and 0 clears it on release.
                if (code == 0x400) {
                    comboPad.bLeftTrigger = (byte) (down ? -1 : 0);
                } else if (code == 0x800) {
                    comboPad.bRightTrigger = (byte) (down ? -1 : 0);
                } else {
                    comboPad.setButton((short) code, down);
                }
                // Because the send sits inside the loop, a combo reaches the receiver as a series
                // of states, each adding or removing one key.
                WhaleCloud.getInstance().sendGamepadStatus(comboPad);
            }
            return false;
        };
    }
    /**
     * Replaces the cursor image used by later cursor moves and visibility changes.
     */
    public void setIvMouse(ImageView ivMouse) {
        this.ivMouse = ivMouse;
    }

    /**
     * Each call overwrites the shared context, cursor and ripple fields. The listener it builds
     * replaces the panel's captured-pointer listener, so the newest call wins.
     */
    public View.OnTouchListener vMouseTouchListener(Context context, ImageView ivMouse, RippleView rippleView , ViewGroup flyTouchPanel){
        this.context = context;
        this.ivMouse =ivMouse;
        this.rippleView = rippleView;
        this.flyTouchPanel = flyTouchPanel;

        // Screen size in pixels as reported by ScreenUtil, wrapped as a rectangle from the origin.
        Point p = ScreenUtil.getScreenMetrics(context);
        CMd.Syo("屏幕视图大小==="+p.x + "   "+p.y);
        FloatRect rectScreen = new FloatRect(0, 0, p.x, p.y);
        return new vMouseTouchEvent(rectScreen,flyTouchPanel);
    }
    /**
     * Sets the same shared fields as vMouseTouchListener except the touch panel. The button
     * listener captures the pointer on whichever panel the last vMouseTouchListener call stored.
     */
    public View.OnTouchListener vMouseButtonListener(Context context, ImageView ivMouse, RippleView rippleView){
        this.context = context;
        this.ivMouse =ivMouse;
        this.rippleView = rippleView;

        return new vMouseButtonEvent();
    }

    /**
     * 切换鼠标模式：锁定时为相对模式，否则为绝对模式并选中当前按键
     */
    public void setMouseModel(View keyView,boolean islock) {

        //重置
        this.model = islock ? MOUSE_MODEL_RELATIVE : MOUSE_MODEL_ABSOLUTE;
        // Locking selects relative mode and clears the selected key. Unlocking selects absolute
        // mode and marks keyView as selected.
        if(islock){//锁定模式，去掉所有选中状态
            // Only the key remembered by the last unlock is cleared. If none is remembered,
            // locking just switches the mode.
            if(lockMouseKeyView!=null){
                lockMouseKeyView.setSelected(false);
                lockMouseKeyView = null;
            }
        }else{
            // A null keyView still switches to absolute mode; it just selects no key.
            if (keyView != null) {
                //先记住资源名，再选中当前按键
                if(BaseUtil.isEmpty((String) keyView.getTag(R.id.tag_key_board_res_name)) && keyView.getId()!=0){
                    // Falls back to the resource entry name of the view's id and caches it on the
                    // tag, the same way the button listener names its views. A view with id 0
                    // keeps its empty tag.
                    keyView.setTag(R.id.tag_key_board_res_name, context.getResources().getResourceEntryName(keyView.getId()));
                }
                lockMouseKeyView = keyView;
                keyView.setSelected(true);
            }
        }
    }

    /**
     * Turns one physical-mouse MotionEvent into the shared tMouse and sends it when the pointer
     * lies inside v. Buttons are re-read from getButtonState on every listed action, so each send
     * carries the full current button set rather than changes. Relative axes fill the offsets, and
     * the absolute position fills the percentages.
     */
    public void dispatchGenericMotionEventPhsicalMouse(Context context, View v, MotionEvent event) {
        LogUtil.d("event : "+event.toString());
        // The display rectangle is v's own bounds measured from the origin, because the event's X
        // and Y are relative to v.
        FloatRect rDisplay = new FloatRect(0, 0, 0, 0);
        FloatPoint fpCur = new FloatPoint(0, 0);
        rDisplay.left=0;
        rDisplay.top=0;
        rDisplay.right = rDisplay.left+v.getWidth();
        rDisplay.bottom = rDisplay.top+v.getHeight();

        fpCur.x = event.getX(0);
        fpCur.y = event.getY(0);
        // Relative axes are read for every event. The float-to-byte cast drops the fraction and
        // keeps only the low 8 bits, so 3.7 becomes 3 and 130 becomes -126.
        float offx = event.getAxisValue(MotionEvent.AXIS_RELATIVE_X);
        float offy = event.getAxisValue(MotionEvent.AXIS_RELATIVE_Y);
        mouse.xOffeset =(byte) offx;
        mouse.yOffeset =(byte) offy;
        LogUtil.d("(x,y)("+fpCur.x+","+fpCur.y+")");
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_HOVER_MOVE:
            case MotionEvent.ACTION_SCROLL:
            case MotionEvent.ACTION_BUTTON_PRESS:
            case MotionEvent.ACTION_BUTTON_RELEASE:
                // A wheel event sets the scroll direction with the second flag true. A negative
                // AXIS_VSCROLL counts as down; zero or positive counts as up.
                if(event.getAction() == MotionEvent.ACTION_SCROLL) {
                    if(event.getAxisValue(MotionEvent.AXIS_VSCROLL) < 0.0f) {
                        LogUtil.d("scroll down");
                        mouse.set_scrollup(false,true);
                    }
                    else {
                        LogUtil.d("scroll up");
                        mouse.set_scrollup(true,true);
                    }
                }
                LogUtil.d("mouse motion event: getButtonState :"+ event.getButtonState() +" left:"+(event.getButtonState()|MotionEvent.BUTTON_PRIMARY) + "right"+(event.getButtonState()|MotionEvent.BUTTON_BACK));
                // Primary maps to left, tertiary to the wheel button, and secondary or back to
                // right. Each is written true or false every time, so a release needs no event of
                // its own.
                if((event.getButtonState()& MotionEvent.BUTTON_PRIMARY) == MotionEvent.BUTTON_PRIMARY){
                    LogUtil.d("mouse motion event: left key down");
                    mouse.set_leftButton(true);
                }
                else {
                    LogUtil.d("mouse motion event: left key up");
                    mouse.set_leftButton(false);
                }
                if((event.getButtonState()& MotionEvent.BUTTON_TERTIARY) == MotionEvent.BUTTON_TERTIARY){
                    LogUtil.d("mouse motion event: scroll key up");
                    mouse.set_ScrollButton(true);
                }
                else {
                    LogUtil.d("mouse motion event: scroll key up");
                    mouse.set_ScrollButton(false);
                }
                if((event.getButtonState()&MotionEvent.BUTTON_SECONDARY) == MotionEvent.BUTTON_SECONDARY ||
                        (event.getButtonState()&MotionEvent.BUTTON_BACK) == MotionEvent.BUTTON_BACK) {
                    LogUtil.d("mouse motion event: right key down");
                    mouse.set_RightButton(true);
                }
                else {
                    LogUtil.d("mouse motion event: right key up");
                    mouse.set_RightButton(false);
                }
                break;
            default:
                break;
        }

        LogUtil.d("curPoint = "+fpCur.toString());
        LogUtil.d("rectVideo = "+rDisplay.toString());
        boolean bNeedUpdateMouse = false;

        // Points outside v's bounds still change the button and offset fields in the shared
        // tMouse, but nothing is sent for that event. Points on an edge count as inside.
        if (fpCur.isInRect(rDisplay)) {
            LogUtil.d("curPoint isInRect rectVideo");
            // Percentages are the position divided by the view size: in a 1920×1080 view, (960,
            // 270) gives 0.5 and 0.25.
            mouse.xPercent = (fpCur.x - rDisplay.left) / (rDisplay.right - rDisplay.left);
            mouse.yPercent = (fpCur.y - rDisplay.top) / (rDisplay.bottom - rDisplay.top);
            bNeedUpdateMouse = true;
        }
        if(bNeedUpdateMouse){
            // The send runs on the calling thread, so it carries this event's state. The scroll
            // state is reset after the send, so one wheel step is reported once and not repeated
            // on the next update.
            WhaleCloud.getInstance().sendMouse(mouse);
            mouse.set_scrollup(false,false);

        }

    }

    /**
     * 设置鼠标按键反馈值、虚拟光标位置
     */
    public void setMouseFeedbackValue(boolean enable, float moveX, float moveY){
        LogUtil.d("setMouseFeedbackValue:" + enable+"("+moveX+","+moveY+")");
        // With enable false the call does nothing, and the old offset stays in place.
        if(enable){
            mouseOffsetX = moveX;
            mouseOffsetY = moveY;
            // Re-places the cursor at its last position so the new offset shows at once, without
            // waiting for a touch.
            updateCursorPosition(mouseX,mouseY);
        }
    }

    /**
     * 点击屏幕移动鼠标位置
     */
    private float nowMovPointX = -1, nowMovPointY = -1;

    /**
     * touch滑屏模式下的按钮事件
     */
    class vMouseButtonEvent implements View.OnTouchListener {
        private FloatRect rectScreen = new FloatRect(0, 0, 0, 0);
        /**
         * Bounds that vMousePoint is clamped to, rebuilt from the CMd screen sizes on every touch.
         */
        private FloatRect rectVideo = new FloatRect(0, 0, 0, 0);
        /**
         * In relative mode this point is moved by each delta and clamped to rectVideo; in absolute
         * mode it holds the last touched point.
         */
        private FloatPoint vMousePoint = new FloatPoint(0, 0);
        private FloatPoint downPoint = new FloatPoint(0, 0);
        private FloatPoint movPoint = new FloatPoint(0, 0);
        /**
         * Finger position of the previous DOWN or MOVE. Each MOVE's delta is taken against it, and
         * it then advances.
         */
        private FloatPoint movPointOld = new FloatPoint(0, 0);
        /**
         * True while this listener holds no pointer capture. It starts true, so the first mouse
         * touch requests capture.
         */
        private boolean isPointerCaptureRelease = true;

        /**
         * Tracks whether this listener last showed or hid the cursor, so show and hide are posted
         * only on a change.
         */
        private boolean isIvMouseShow;
        public vMouseButtonEvent() {
            LogUtil.d("vMouseButtonEvent");
        }

        /**
         * Handles a touch on a virtual mouse button in three steps: pointer capture and cursor
         * visibility, then cursor movement by mode, then the button's own press by its resource
         * name. A physical mouse stops after being passed to
         * dispatchGenericMotionEventPhsicalMouse. MOVE events return false after moving the
         * cursor, and DOWN and UP return true only for views that have a resource name.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            CMd.Syo("当前自定义布局项内容===vMouseButtonEvent===onTouch="+event.toString());
            LogUtil.d("vMouseButtonEvent event:" + event.toString());
            // Exact action values are compared, so pointer-down, pointer-up and other multi-touch
            // actions are dropped here and return false.
            if (event.getAction() != MotionEvent.ACTION_DOWN &&
                    event.getAction() != MotionEvent.ACTION_UP &&
                    event.getAction() != MotionEvent.ACTION_MOVE)
                return false;

            int[] location = new int[2];
            v.getLocationOnScreen(location);
            LogUtil.d( "onTouch========(" + location[0] + "," + location[1] + "," + v.getWidth() + "," + v.getHeight() + ")");
            // Pointer capture needs API 26 (O). Below it, the capture flag stays true.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if(event.getToolType(0)==MotionEvent.TOOL_TYPE_FINGER){
                    // flyTouchPanel here is the outer field set by vMouseTouchListener. A finger
                    // touch gives the pointer back to normal delivery.
                    if(!isPointerCaptureRelease){
                        LogUtil.d("LOCK vMouseTouchEvent releasePointerCapture:");
                        flyTouchPanel. releasePointerCapture();
                        isPointerCaptureRelease=true;
                    }
                }else if(event.getToolType(0)==MotionEvent.TOOL_TYPE_MOUSE){
                    // A mouse touch captures the pointer on the panel, whose captured-pointer
                    // listener then receives the mouse. Left, right and the scroll flag are reset
                    // in the shared tMouse at the moment of capture.
                    if(isPointerCaptureRelease) {
                        LogUtil.d("LOCK requestPointerCapture:");
                        flyTouchPanel.requestPointerCapture();
                        isPointerCaptureRelease = false;
                        mouse.set_leftButton(false);
                        mouse.set_RightButton(false);
                        mouse.set_scrollup(true,false);
                    }
                }

            }
            // A finger always shows the cursor. For a mouse, the cursor hides only while capture
            // is released. On API 26 and up that cannot hold here, because the block above has
            // just captured, so hiding only happens below API 26.
            if(event.getToolType(0)==MotionEvent.TOOL_TYPE_FINGER){
                if(!isIvMouseShow){
                    showVirtureCursor(true);
                    isIvMouseShow=true;
                }
            }else if(event.getToolType(0)==MotionEvent.TOOL_TYPE_MOUSE){
                if(isPointerCaptureRelease){
                    if(isIvMouseShow){
                        LogUtil.d("LOCK 隐藏鼠标:");
                        showVirtureCursor(false);
                        isIvMouseShow = false;
                    }
                }else{
                    if(!isIvMouseShow){
                        LogUtil.d("LOCK 显示鼠标:");
                        showVirtureCursor(true);
                        isIvMouseShow=true;
                    }
                }
            }

            CMd.Syo("关于虚拟光标 按键移动 vMouseTouchEvent v.getWidth():" + v.getLayoutParams().width + "  " + v.getLayoutParams().height);
            // The clamp rectangle spans CMd.screenHeight across and CMd.screenWidth down, the same
            // pair the branches below use for limits and percentages.
            rectVideo.left = 0;
            rectVideo.top = 0;
            rectVideo.right = rectVideo.left + CMd.screenHeight;
            rectVideo.bottom = rectVideo.top + CMd.screenWidth;


            // A mouse that reaches this point is handled as a physical mouse against this button's
            // bounds, and the event is consumed.
            if(event.getToolType(0)==MotionEvent.TOOL_TYPE_MOUSE){
                dispatchGenericMotionEventPhsicalMouse(null,v,event);
                return true;
            }

            CMd.Syo("关于虚拟光标 按键移动 vMouseTouchEvent rectVideo:" + rectVideo.toString());
            CMd.Syo("关于虚拟光标 按键移动 vMouseTouchEvent " + event.toString());
            int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >>> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
            LogUtil.d("vMouseTouchEvent pointerId:" + pointerIndex);
            if (pointerIndex != 0) return true;
            // In relative mode the button also works as a touchpad. DOWN only records the start,
            // and each MOVE moves the shared cursor, so dragging on a held button moves the cursor
            // while the button stays pressed.
            if (model == MOUSE_MODEL_RELATIVE) {
                CMd.Syo("关于虚拟光标 按键 总数据 MOUSE_MODEL_RELATIVE= " + event.getActionMasked());
                // 按下的是第0根手指，假设动的也是这根手指
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        downPoint.x = event.getX(0);
                        downPoint.y = event.getY(0);
                        movPointOld.x = downPoint.x;
                        movPointOld.y = downPoint.y;
                        break;
                    case MotionEvent.ACTION_MOVE:

                        movPoint.x = event.getX(0);
                        movPoint.y = event.getY(0);
                        CMd.Syo("关于虚拟光标 按键 MOVE值 " + movPoint.x + "  " + movPoint.y+"  "+event.getX(0)+"  "+event.getY(0));
                        // The delta is cut to whole pixels and then to a byte. A move of 12.7
                        // becomes 12, while a jump of 200 wraps to -56 and moves the cursor the
                        // other way.
                        byte xOffset = (byte) (int) (movPoint.x - movPointOld.x);
                        byte yOffset = (byte) (int) (movPoint.y - movPointOld.y);
                        vMousePoint.move(xOffset, yOffset, rectVideo);
                        CMd.Syo("关于虚拟光标 光标问题 按键移动 使用光标值 = " + nowMovPointX + "  " + nowMovPointY);
                        CMd.Syo("关于虚拟光标 光标问题 按键移动 偏移值 = " + xOffset + "  " + yOffset);

                        // nowMovPointX and nowMovPointY are shared with vMouseTouchEvent and start
                        // at -1, so the cursor continues from wherever the panel left it. From a
                        // fresh start, a first delta of 12 gives 11.
                        float nowX = nowMovPointX + xOffset;
                        float nowY = nowMovPointY + yOffset;

                        int maxHeight = CMd.screenHeight;
                        int maxWidth = CMd.screenWidth;

                        CMd.Syo("关于虚拟光标 光标问题 按键移动 控件宽高 = " + v.getWidth() + "  " + v.getHeight());
                        CMd.Syo("关于虚拟光标 光标问题 按键移动 屏幕宽高 = " + CMd.screenHeight + "  " + CMd.screenWidth);
                        // x is kept within 0 to CMd.screenHeight - 1 and y within 0 to
                        // CMd.screenWidth - 5. With 2400 and 1080, that is 0..2399 and 0..1075.
                        if (nowX < 0) {
                            nowX = 0;
                        } else if (nowX > maxHeight - 1) {
                            nowX = (maxHeight - 1);
                        }
                        if (nowY < 0) {
                            nowY = 0;
                        } else if (nowY > maxWidth - 5) {
                            nowY = (maxWidth - 5);
                        }
                        //记录上一次值
                        nowMovPointX = nowX;
                        nowMovPointY = nowY;

                        // Percentages divide by the same sizes, so x 1200 of 2400 gives 0.5. The
                        // byte offsets go out alongside them, so the receiver gets both a position
                        // and a delta.
                        mouse.xPercent = (nowMovPointX - rectVideo.left) / maxHeight;
                        mouse.yPercent = (nowMovPointY - rectVideo.top) / maxWidth;
                        mouse.xOffeset = xOffset;
                        mouse.yOffeset = yOffset;


                        CMd.Syo("关于虚拟光标 按键移动 vMouseTouchEvent rectVideo = " + rectVideo.toString());
                        CMd.Syo("关于虚拟光标 按键移动 vMouseTouchEvent movPoint = " + movPoint.toString());
                        CMd.Syo("关于虚拟光标 按键移动 vMouseTouchEvent vMousePoint = " + vMousePoint.toString());
                        CMd.Syo("关于虚拟光标 按键移动 vMouseTouchEvent mouse = " + mouse.toString());

                        // Sent before the cursor image moves; the image update is posted to the
                        // main thread and is applied later.
                        WhaleCloud.getInstance().sendMouse(mouse);

                        updateCursorPosition(nowMovPointX,nowMovPointY);

                        //更新移动值
                        movPointOld.x = movPoint.x;
                        movPointOld.y = movPoint.y;
                        break;
                }
            } else {
                CMd.Syo("关于虚拟光标 按键 总数据 else= " + event.getActionMasked());
                // In absolute mode a finger acts as a left click. Its point, in the button view's
                // own coordinates, is divided by the CMd screen sizes.
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        vMousePoint.x = event.getX(0) ;
                        vMousePoint.y = event.getY(0);
                        mouse.xPercent = (vMousePoint.x - rectVideo.left) / CMd.screenHeight;
                        mouse.yPercent = (vMousePoint.y - rectVideo.top) / CMd.screenWidth;

                        CMd.Syo("关于虚拟光标 按键  event.getActionMasked() DOWN值 " + nowMovPointX + "  " + nowMovPointY+"  "+event.getX(0)+"  "+event.getY(0));
                        // DOWN presses left and sends at once, so the press lands at the touched
                        // point; the ripple marks where it landed.
                        mouse.set_leftButton(true);
                        WhaleCloud.getInstance().sendMouse(mouse);
                        updateCursorPosition(vMousePoint.x,vMousePoint.y);

                        rippleView.setTouchEvent(vMousePoint.x,vMousePoint.y);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        vMousePoint.x = event.getX(0) ;
                        vMousePoint.y = event.getY(0);
                        mouse.xPercent = (vMousePoint.x - rectVideo.left) / CMd.screenHeight;
                        mouse.yPercent = (vMousePoint.y - rectVideo.top) / CMd.screenWidth;
                        WhaleCloud.getInstance().sendMouse(mouse);
                        updateCursorPosition(vMousePoint.x,vMousePoint.y);
                        // Every MOVE sends the position with left still held, which gives a drag,
                        // and then clears the scroll flag in the shared tMouse.
                        mouse.set_scrollup(true,false);
                        break;
                    // UP releases left without changing the position, so the release lands where
                    // the last MOVE left the pointer.
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_POINTER_UP:
                        mouse.set_leftButton(false);
                        WhaleCloud.getInstance().sendMouse(mouse);

                        break;
                }
            }

            // MOVE stops here, so only DOWN and UP reach the button-press logic below.
            if(event.getAction() == MotionEvent.ACTION_MOVE){
                return false;
            }
            // The resource name decides which mouse button this view acts as. When the tag is
            // empty, the id's entry name is used and cached on the tag.
            String resourceName = (String) v.getTag(R.id.tag_key_board_res_name);
            CMd.Syo("当前自定义布局项内容===点击鼠标===resourceName=" + resourceName);
            if(BaseUtil.isEmpty(resourceName)){
                if(v.getId()!=0){
                    resourceName = context.getResources().getResourceEntryName(v.getId());
                    v.setTag(R.id.tag_key_board_res_name, resourceName);
                }
            }

            boolean down = event.getAction() == MotionEvent.ACTION_DOWN;

            CMd.Syo("关于虚拟光标 按键 总数据 虚拟鼠标按键===getAction==" + event.getAction());
            CMd.Syo("关于虚拟光标 按键 总数据 虚拟鼠标按键===down==" + down);

            // Only a BaseMouseImageView shows a selected look while pressed.
            if(v instanceof BaseMouseImageView){
                BaseMouseImageView iv = (BaseMouseImageView) v;
                if(down){
                    iv.setSelected(true);
                }else if(event.getAction() == MotionEvent.ACTION_UP){
                    iv.setSelected(false);
                }
            }

            // Names are matched by substring in this order, so a name containing several of them
            // acts as the first match. The up and down views send a scroll step in their
            // direction, with the flag held only while pressed. Example: DOWN on iv_mouse_left
            // sets left true and sends, and UP sends it false.
            if (!BaseUtil.isEmpty(resourceName)) {
                v.setPressed(down);
                if(resourceName.contains("iv_mouse_middle")){
                    CMd.Syo("当前自定义布局项内容===点击鼠标中");
                    mouse.set_ScrollButton(down);
                }else if(resourceName.contains("iv_mouse_left")){
                    CMd.Syo("当前自定义布局项内容===点击鼠标左");
                    mouse.set_leftButton(down);
                }else if(resourceName.contains("iv_mouse_right")){
                    CMd.Syo("当前自定义布局项内容===点击鼠标右");
                    mouse.set_RightButton(down);
                }else if(resourceName.contains("iv_mouse_up")){
                    CMd.Syo("当前自定义布局项内容===点击鼠标上");

                    mouse.set_scrollup(true,down);
                }else if(resourceName.contains("iv_mouse_down")){
                    CMd.Syo("当前自定义布局项内容===点击鼠标下");

                    mouse.set_scrollup(false,down);
                }
                CMd.Syo("vMouseButtonEvent mouse = " + mouse.toString());
                // Sent whether or not a name matched, so an unmatched name still resends the
                // current state.
                WhaleCloud.getInstance().sendMouse(mouse);

                // Returning true consumes DOWN, so this view keeps receiving the rest of the
                // gesture.
                return true;
            }
            return false;
        }


    }

    /**
     * touch或物理滑屏模式下的事件
     */
    class vMouseTouchEvent implements View.OnTouchListener {
        private FloatRect rectScreen = new FloatRect(0, 0, 0, 0);
        /**
         * Set to the panel's size on every touch. The captured-pointer listener clamps into it
         * too, and it is set in the same onTouch call that requests capture, before any captured
         * event arrives.
         */
        private FloatRect rectVideo = new FloatRect(0, 0, 0, 0);
        /**
         * Position of the captured mouse, moved by each relative event and clamped to rectVideo.
         * Absolute-mode touches overwrite it directly.
         */
        private FloatPoint vMousePoint = new FloatPoint(0, 0);
        private FloatPoint downPoint = new FloatPoint(0, 0);
        private FloatPoint movPoint = new FloatPoint(0, 0);
        private FloatPoint movPointOld = new FloatPoint(0, 0);
        private boolean isPointerCaptureRelease = true;

        private boolean isIvMouseShow;
        /**
         * The panel given to the constructor; inside this class it hides the outer field of the
         * same name.
         */
        private ViewGroup flyTouchPanel;
        /**
         * Shows the cursor at once. On API 26 and up it gives the panel a captured-pointer
         * listener, so a mouse captured by either listener drives the cursor. A new instance
         * replaces the listener set by an earlier one.
         */
        public vMouseTouchEvent(FloatRect rectScreen,ViewGroup flyTouchPanel) {
            this.flyTouchPanel = flyTouchPanel;
            this.rectScreen = rectScreen;
            showVirtureCursor(true);
            isIvMouseShow = true;

            LogUtil.d("vMouseTouchEvent flyTouchPanel: "+flyTouchPanel.getTag(R.id.tag_key_board_res_name));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Setting a click listener, even an empty one, marks the panel clickable.
                flyTouchPanel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                LogUtil.d("LOCK flyTouchPanel: "+flyTouchPanel.toString());

                // Under pointer capture a mouse reports movement, not position, in getX and getY,
                // and this handler sums those values into vMousePoint. Events from other tools are
                // consumed and dropped.
                flyTouchPanel.setOnCapturedPointerListener(new View.OnCapturedPointerListener() {
                    @Override
                    public boolean onCapturedPointer(View view, MotionEvent event) {
                        LogUtil.d("LOCK onCapturedPointer :" + event.toString());
                        if (event.getToolType(0) == MotionEvent.TOOL_TYPE_MOUSE) {
                            float x = event.getX(0);
                            float y = event.getY(0);

                            // Uses the same button and scroll mapping as
                            // dispatchGenericMotionEventPhsicalMouse. Actions not listed leave the
                            // buttons as they were, but the point is still moved and sent.
                            switch (event.getAction()) {
                                case MotionEvent.ACTION_DOWN:
                                case MotionEvent.ACTION_UP:
                                case MotionEvent.ACTION_BUTTON_PRESS:
                                case MotionEvent.ACTION_BUTTON_RELEASE:
                                case MotionEvent.ACTION_MOVE:
                                case MotionEvent.ACTION_HOVER_MOVE:
                                case MotionEvent.ACTION_SCROLL:
                                    if (event.getAction() == MotionEvent.ACTION_SCROLL) {
                                        if (event.getAxisValue(MotionEvent.AXIS_VSCROLL) < 0.0f) {
                                            LogUtil.d("scroll down");
                                            mouse.set_scrollup(false, true);
                                        } else {
                                            LogUtil.d("scroll up");
                                            mouse.set_scrollup(true, true);
                                        }
                                    }
                                    LogUtil.d("mouse motion event: getButtonState :" + event.getButtonState() + " left:" + (event.getButtonState() | MotionEvent.BUTTON_PRIMARY) + "right" + (event.getButtonState() | MotionEvent.BUTTON_BACK));
                                    if ((event.getButtonState() & MotionEvent.BUTTON_PRIMARY) == MotionEvent.BUTTON_PRIMARY) {
                                        LogUtil.d("mouse motion event: left key down");
                                        mouse.set_leftButton(true);
                                    } else {
                                        LogUtil.d("mouse motion event: left key up");
                                        mouse.set_leftButton(false);
                                    }
                                    if ((event.getButtonState() & MotionEvent.BUTTON_TERTIARY) == MotionEvent.BUTTON_TERTIARY) {
                                        LogUtil.d("mouse motion event: scroll key up");
                                        mouse.set_ScrollButton(true);
                                    } else {
                                        LogUtil.d("mouse motion event: scroll key up");
                                        mouse.set_ScrollButton(false);
                                    }
                                    if ((event.getButtonState() & MotionEvent.BUTTON_SECONDARY) == MotionEvent.BUTTON_SECONDARY ||
                                            (event.getButtonState() & MotionEvent.BUTTON_BACK) == MotionEvent.BUTTON_BACK) {
                                        LogUtil.d("mouse motion event: right key down");
                                        mouse.set_RightButton(true);
                                    } else {
                                        LogUtil.d("mouse motion event: right key up");
                                        mouse.set_RightButton(false);
                                    }
                                    break;
                            }
                            // Example: in a panel 1000 wide, a point at 500 moved by +30 reaches
                            // 530, giving 0.53. A delta that passes the edge stops at 1000, giving
                            // 1.0.
                            vMousePoint.move(x, y, rectVideo);
                            mouse.xPercent = (vMousePoint.x - rectVideo.left) / view.getWidth();
                            mouse.yPercent = (vMousePoint.y - rectVideo.top) / view.getHeight();
                            // The same deltas are cast to byte, so a move of 300 wraps to 44.
                            mouse.xOffeset = (byte) x;
                            mouse.yOffeset = (byte) y;

                            LogUtil.d("vMouseTouchEvent rectVideo = " + rectVideo.toString());
                            LogUtil.d("vMouseTouchEvent movPoint = " + movPoint.toString());
                            LogUtil.d("vMouseTouchEvent vMousePoint = " + vMousePoint.toString());
                            LogUtil.d("vMouseTouchEvent mouse = " + mouse.toString());
                            WhaleCloud.getInstance().sendMouse(mouse);
                            updateCursorPosition(vMousePoint.x,vMousePoint.y);
                        } else {
                            LogUtil.d("非鼠标返回：");
                            return true;
                        }
                        return true;
                    }
                });
            }
        }

        /**
         * Follows the same capture and cursor rules as the button listener, but the clamp
         * rectangle and absolute percentages use this panel's size. A mouse is passed on as a
         * physical mouse and consumed. Finger events move the cursor by mode, and the listener
         * then returns false.
         */
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            CMd.Syo("onTouch========(" + location[0] + "," + location[1] + "," + view.getWidth() + "," + view.getHeight() + ")");


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if(event.getToolType(0)==MotionEvent.TOOL_TYPE_FINGER){
                    if(!isPointerCaptureRelease){
                        LogUtil.d("LOCK vMouseTouchEvent releasePointerCapture:");
                        flyTouchPanel. releasePointerCapture();
                        isPointerCaptureRelease=true;
                    }
                }else if(event.getToolType(0)==MotionEvent.TOOL_TYPE_MOUSE){
                    if(isPointerCaptureRelease) {
                        LogUtil.d("LOCK requestPointerCapture:");
                        flyTouchPanel.requestPointerCapture();
                        isPointerCaptureRelease = false;
                        mouse.set_leftButton(false);
                        mouse.set_RightButton(false);
                        mouse.set_scrollup(true,false);
                    }
                }

            }
            if(event.getToolType(0)==MotionEvent.TOOL_TYPE_FINGER){
                if(!isIvMouseShow){
                    showVirtureCursor(true);
                    isIvMouseShow=true;
                }
            }else if(event.getToolType(0)==MotionEvent.TOOL_TYPE_MOUSE){
                if(isPointerCaptureRelease){
                    if(isIvMouseShow){
                        LogUtil.d("LOCK 隐藏鼠标:");
                        showVirtureCursor(false);
                        isIvMouseShow = false;
                    }
                }else{
                    if(!isIvMouseShow){
                        LogUtil.d("LOCK 显示鼠标:");
                        showVirtureCursor(true);
                        isIvMouseShow=true;
                    }
                }
            }

            CMd.Syo("关于虚拟光标 滑屏移动 vMouseTouchEvent v.getWidth():" + view.getLayoutParams().width + "  " + view.getLayoutParams().height);
            // Rebuilt on each touch, so a resized panel is picked up before the captured listener
            // clamps into it.
            rectVideo.left = 0;
            rectVideo.top = 0;
            rectVideo.right = rectVideo.left + view.getWidth();
            rectVideo.bottom = rectVideo.top + view.getHeight();

            if(event.getToolType(0)==MotionEvent.TOOL_TYPE_MOUSE){
                dispatchGenericMotionEventPhsicalMouse(null,view,event);
                return true;
            }
            CMd.Syo("关于虚拟光标 滑屏移动 vMouseTouchEvent rectVideo:" + rectVideo.toString());
            CMd.Syo("关于虚拟光标 滑屏移动 vMouseTouchEvent " + event.toString());
            // Only events with pointer index 0 go on; a second finger going down or up returns
            // true and is ignored. ACTION_POINTER_UP of the first finger does pass, and in
            // absolute mode it releases left.
            int pointerIndex = (event.getAction()&MotionEvent.ACTION_POINTER_INDEX_MASK)>>>MotionEvent.ACTION_POINTER_INDEX_SHIFT;
            LogUtil.d("vMouseTouchEvent pointerId:" + pointerIndex);
            if (pointerIndex != 0) return true;
            if (model == MOUSE_MODEL_RELATIVE) {
                // 按下的是第0根手指，假设动的也是这根手指
                switch (event.getActionMasked()) {
                    // DOWN only records the start, and nothing is sent until the finger moves, so
                    // a tap in relative mode does not click.
                    case MotionEvent.ACTION_DOWN:
                        downPoint.x = event.getX(0);
                        downPoint.y = event.getY(0);
                        CMd.Syo("关于虚拟光标 DOWN值 " + downPoint.x + "  " + downPoint.y);
                        movPointOld.x = downPoint.x;
                        movPointOld.y = downPoint.y;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        movPoint.x = event.getX(0);
                        movPoint.y = event.getY(0);
                        CMd.Syo("关于虚拟光标 MOVE值 " + movPoint.x + "  " + movPoint.y);
                        // The finger delta is scaled by the mouse sensitivity in percent (100 keeps
                        // it), then uses the same byte narrowing as the button listener: moves
                        // under 1 px become 0, and deltas beyond ±127 wrap.
                        float delicacy = ControllerProtocol.getMouseDelicacy() / 100f;
                        byte xOffset = (byte) (int) ((movPoint.x - movPointOld.x) * delicacy);
                        byte yOffset = (byte) (int) ((movPoint.y - movPointOld.y) * delicacy);
                        vMousePoint.move(xOffset, yOffset, rectVideo);

                        // Example with sensitivity 150 (factor 1.5): a 10 px finger move becomes
                        // 15, so from x 100 the cursor goes to 115 before the clamp below.
                        float nowX = nowMovPointX + xOffset;
                        float nowY = nowMovPointY + yOffset;

                        // x is bounded by CMd.screenHeight and y by CMd.screenWidth rather than by
                        // the panel size, with the same margins as the button listener.
                        int maxHeight = CMd.screenHeight;
                        int maxWidth = CMd.screenWidth;

                        CMd.Syo("关于虚拟光标 值比较 屏幕长宽=" + CMd.screenHeight + "  " + CMd.screenWidth);
                        CMd.Syo("关于虚拟光标 值比较 控件长宽=" + view.getHeight() + "  " + view.getWidth());
                        CMd.Syo("关于虚拟光标 值比较 screen长宽=" + maxWidth + "  " + maxHeight);

                        //设置视图边界值
                        if (nowX < 0) {
                            nowX = 0;
                        } else if (nowX > maxHeight - 1) {
                            nowX = (maxHeight - 1);
                        }
                        if (nowY < 0) {
                            nowY = 0;
                        } else if (nowY > maxWidth - 5) {
                            nowY = (maxWidth - 5);
                        }
                        //记录上一次值
                        nowMovPointX = nowX;
                        nowMovPointY = nowY;

                        // Percentages use the screen sizes too: with CMd.screenHeight at 2400, x
                        // 600 gives 0.25.
                        mouse.xPercent = (nowMovPointX - rectVideo.left) / maxHeight;
                        mouse.yPercent = (nowMovPointY - rectVideo.top) / maxWidth;
                        mouse.xOffeset = xOffset;
                        mouse.yOffeset = yOffset;
                        CMd.Syo("关于虚拟光标 滑屏移动 vMouseTouchEvent rectVideo = " + rectVideo.toString());
                        CMd.Syo("关于虚拟光标 滑屏移动 vMouseTouchEvent movPoint = " + movPoint.toString());
                        CMd.Syo("关于虚拟光标 滑屏移动 vMouseTouchEvent vMousePoint = " + vMousePoint.toString());
                        CMd.Syo("关于虚拟光标 滑屏移动 vMouseTouchEvent mouse = " + mouse.toString());

                        WhaleCloud.getInstance().sendMouse(mouse);
                        // The cursor image follows the clamped point, so it stops at the same
                        // edges as the sent position.
                        updateCursorPosition(nowMovPointX,nowMovPointY);
                        CMd.Syo("关于虚拟光标 光标问题 滑屏移动 当前光标移动到 = " + nowMovPointX + "  " + nowMovPointY);
                        //更新移动值
                        movPointOld.x = movPoint.x;
                        movPointOld.y = movPoint.y;
                        break;
                }
            } else {
                // Absolute mode here uses the panel's own size. In a 1000×500 panel, a DOWN at
                // (250, 100) presses left at 0.25 and 0.2 and moves the cursor and ripple there.
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        vMousePoint.x = event.getX(0) ;
                        vMousePoint.y = event.getY(0);
                        mouse.xPercent = (vMousePoint.x - rectVideo.left) / view.getWidth();
                        mouse.yPercent = (vMousePoint.y - rectVideo.top) / view.getHeight();
                        mouse.set_leftButton(true);
                        WhaleCloud.getInstance().sendMouse(mouse);
                        updateCursorPosition(vMousePoint.x,vMousePoint.y);
                        rippleView.setTouchEvent(vMousePoint.x,vMousePoint.y);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        vMousePoint.x = event.getX(0) ;
                        vMousePoint.y = event.getY(0);
                        mouse.xPercent = (vMousePoint.x - rectVideo.left) / view.getWidth();
                        mouse.yPercent = (vMousePoint.y - rectVideo.top) / view.getHeight();
                        WhaleCloud.getInstance().sendMouse(mouse);
                        updateCursorPosition(vMousePoint.x,vMousePoint.y);
                        // The scroll flag is cleared after each drag step.
                        mouse.set_scrollup(true,false);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_POINTER_UP:
                        mouse.set_leftButton(false);
                        WhaleCloud.getInstance().sendMouse(mouse);
                        break;
                }
            }
            // Finger events are not consumed by this listener.
            return false;
        }


    }

    /**
     * A plain float rectangle; FloatPoint treats its edges as inside.
     */
    class FloatRect {
        public float left = 0;
        public float top = 0;
        public float right = 0;
        public float bottom = 0;

        public FloatRect(float left, float top, float right, float bottom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }

        @Override
        public String toString() {
            return "(" + left + "," + top + "," + right + "," + bottom + ")";
        }
    }

    /**
     * Mutable float point, used both as an absolute position and as a position built up from
     * deltas.
     */
    class FloatPoint {
        public float x;
        public float y;

        public FloatPoint(float x, float y) {
            this.x = x;
            this.y = y;
        }

        /**
         * 限制移动位置在区域内
         */
        public void move(float xOffset, float yOffset, FloatRect rectVideo) {
            //判断左右是否超出边界
            if (x + xOffset < rectVideo.left) {
                // Each axis is clamped on its own. x at 10 moved by -20 with left at 0 ends at 0,
                // while y still moves freely.
                x = rectVideo.left;
            } else if (x + xOffset > rectVideo.right) {
                x = rectVideo.right;
            } else {
                x += xOffset;
            }
            //判断上下是否超出边界
            if (y + yOffset < rectVideo.top) {
                y = rectVideo.top;
            } else if (y + yOffset > rectVideo.bottom) {
                y = rectVideo.bottom;
            } else {
                y += yOffset;
            }
        }

        /**
         * Inclusive on every edge, so a point on the right or bottom border counts as inside.
         */
        public boolean isInRect(FloatRect rectScreen) {
            return x >= rectScreen.left && x <= rectScreen.right && y >= rectScreen.top && y <= rectScreen.bottom;
        }

        @Override
        public String toString() {
            return "(" + x + "," + y + ")";
        }
    }

    /**
     * The one tMouse that every mouse path writes and sends. Button flags persist between sends,
     * so each send carries every button currently held.
     */
    private tMouse mouse = new tMouse();

    /**
     * 字母摇杆监听
     */
    private class LetterRockerListener implements RockerView.OnRockerChangeListener {


        /**
         * Any action other than DOWN sends a release, so MOVE events send releases for these keys
         * too.
         */
        @Override
        public void direction(MotionEvent event, int direction, String key) {
            key=key.toLowerCase();
            // Any name longer than one character goes through the split. So "space" becomes
            // key_space, and "w,a" handles key_w then key_a. Names with no integer resource are
            // skipped.
            if(key.length()>1){
                String[] keys =  key.split(",");
                for (String k : keys) {
                    int id = context.getResources().getIdentifier("key_"+k, "integer", context.getPackageName());
                    if(id==0){
                        continue;
                    }
                    int keyCode = context.getResources().getInteger(id);
                    sendKeyboardCommand(keyCode,event.getAction()==MotionEvent.ACTION_DOWN);
                }
                return;
            }

            // A single character maps to the integer resource named key_ plus that character, such
            // as key_w.
            int id = context.getResources().getIdentifier("key_"+key, "integer", context.getPackageName());
            if(id==0){
                return;
            }
            int keyCode = context.getResources().getInteger(id);
            sendKeyboardCommand(keyCode,event.getAction()==MotionEvent.ACTION_DOWN);

        }

        @Override
        public void positionPercent(float x, float y) {

        }

        @Override
        public void position(MotionEvent event, float x, float y) {

        }

        @Override
        public void onDoubleFingerTouch(RockerView rocker, MotionEvent event, float x1, float y1, float x2, float y2, float x3, float y3) {

        }

        @Override
        public boolean onTouchEvent(RockerView rocker, MotionEvent event) {
            return true;
        }

        /**
         * Reports the mouse mode to the rocker: true in relative mode.
         */
        @Override
        public boolean isTouchSlideMode() {
             return model==MOUSE_MODEL_RELATIVE;
        }
    }

    /**
     * Maps rocker directions to arrow key names. A diagonal is two direction flags OR-ed together
     * and sends both keys.
     */
    private class DirectionRockerListener implements RockerView.OnRockerChangeListener {

        @Override
        public void direction(MotionEvent event, int direction, String keyName) {
            // A direction that matches no case leaves keys empty, and nothing is sent.
            String keys ="";
            if (direction == RockerView.DIRECTION_UP) { //上
                keys = "up";
            } else if (direction == RockerView.DIRECTION_LEFT) { //左
                keys = "left";
            }else if (direction == RockerView.DIRECTION_RIGHT) { //右
                keys = "right";
            }else if (direction == RockerView.DIRECTION_DOWN) { //下
                keys = "down";
            }else if (direction == (RockerView.DIRECTION_UP | RockerView.DIRECTION_LEFT)) { //左上
                keys = "left,up";
            }else if (direction == (RockerView.DIRECTION_UP | RockerView.DIRECTION_RIGHT)) { //右上
                keys = "up,right";
            }else if (direction == (RockerView.DIRECTION_DOWN | RockerView.DIRECTION_LEFT)) { //左下
                keys = "left,down";
            }else if (direction == (RockerView.DIRECTION_DOWN | RockerView.DIRECTION_RIGHT)) { //右下
                keys = "right,down";
            }
            if(!BaseUtil.isEmpty(keys)){
                String[] keyNames = keys.split(",");
                for (String k : keyNames) {
                    // Example: UP|LEFT gives "left,up", so key_left and then key_up are pressed on
                    // DOWN and released on any other action.
                    int id = context.getResources().getIdentifier("key_"+k, "integer", context.getPackageName());
                    int keyCode = context.getResources().getInteger(id);
                    sendKeyboardCommand(keyCode,event.getAction()==MotionEvent.ACTION_DOWN);

                }
            }



        }

        @Override
        public void positionPercent(float x, float y) {

        }

        @Override
        public void position(MotionEvent event, float x, float y) {

        }

        @Override
        public void onDoubleFingerTouch(RockerView rocker, MotionEvent event, float x1, float y1, float x2, float y2, float x3, float y3) {

        }

        @Override
        public boolean onTouchEvent(RockerView rocker, MotionEvent event) {
            return true;
        }

        @Override
        public boolean isTouchSlideMode() {
            return model==MOUSE_MODEL_RELATIVE;
        }
    }

    /**
     * Posts to the main thread, so it can be called from any thread. mouseX and mouseY are written
     * inside the post, so they track the last applied position.
     */
    private void updateCursorPosition(float x,float y) {
        MainHandler.getInstance().post(()->{
            LogUtil.d("updateCursorPosition:(" + x + "," + y + ")");
            mouseX = x;
            mouseY = y;
            // The image sits at the point minus the feedback offset.
            ivMouse.setTranslationX(x - mouseOffsetX);
            ivMouse.setTranslationY(y - mouseOffsetY);
        });
    }

    /**
     * Hiding uses INVISIBLE, so the image keeps its place in the layout.
     */
    private void showVirtureCursor(boolean isShow){
        MainHandler.getInstance().post(()->{
            ivMouse.setVisibility(isShow?View.VISIBLE:View.INVISIBLE);
        });
    }

    /**
     * 键盘触摸监听
     */
    class KeyboardTouchListener implements View.OnTouchListener {
        /**
         * Private, so keyboardTouchListener is the only way to create it.
         */
        private KeyboardTouchListener() {
        }

        /**
         * DOWN and UP press or release the key in the view's code tag, after updating the view's
         * selected look. MOVE only steers a wheel view's angle. Every path returns false.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_UP) {

                // Button views show selection while pressed and vibrate only on release.
                if(v instanceof TBBtnNewView){
                    TBBtnNewView tbBtnNewView = (TBBtnNewView) v;
                    if(event.getAction() ==MotionEvent.ACTION_DOWN){
                        tbBtnNewView.setSelected(true);
                    }else if(event.getAction() ==MotionEvent.ACTION_UP){
                        tbBtnNewView.setSelected(false);
                        CMd.Syo("键鼠按键振动===KeyboardTouchListener==event.getAction()=" + event.getAction());
                        VibratorUtil.vibrate(50);
                    }
                }else if(v instanceof TBBtnInclineView){
                    TBBtnInclineView tbBtnInclineView = (TBBtnInclineView) v;
                    if(event.getAction() ==MotionEvent.ACTION_DOWN){
                        tbBtnInclineView.setSelected(true);
                    }else if(event.getAction() ==MotionEvent.ACTION_UP){
                        tbBtnInclineView.setSelected(false);
                        CMd.Syo("键鼠按键振动===KeyboardTouchListener==event.getAction()=" + event.getAction());
                        VibratorUtil.vibrate(50);
                    }
                }else if(v instanceof TBBtnHandleImageView){
                    TBBtnHandleImageView tbBtnHandleImageView = (TBBtnHandleImageView) v;
                    if(event.getAction() ==MotionEvent.ACTION_DOWN){
                        tbBtnHandleImageView.setSelected(true);
                    }else if(event.getAction() ==MotionEvent.ACTION_UP){
                        tbBtnHandleImageView.setSelected(false);
                        CMd.Syo("键鼠按键振动===KeyboardTouchListener==event.getAction()=" + event.getAction());
                        VibratorUtil.vibrate(50);
                    }
                }else if(v instanceof TBWheelView){
                    TBWheelView tbWheelView = (TBWheelView) v;
                    float moveX = event.getX();
                    float moveY = event.getY();

                    // For a wheel 300 px wide, the centre is (150, 150) and the inner radius is
                    // 50; a touch at (180, 190) is exactly 50 away and selects.
                    double distance =  Math.sqrt(Math.pow((moveX - v.getWidth()/2f), 2) + Math.pow((moveY - v.getWidth()/2f), 2));
                    if(distance<= v.getWidth()/6f){//内圈

                        switch (event.getAction()){
                            case MotionEvent.ACTION_DOWN:
                                tbWheelView.setSelected(true);
                                break;
                            case MotionEvent.ACTION_UP:
                                tbWheelView.setSelected(false);
                                break;
                            default:
                                break;
                        }
                    }else{//外圈
                        tbWheelView.setSelected(false);
                    }
                }
                LogUtil.d("R.id.tag_key_program_id:" + v.getTag(R.id.tag_key_program_id));
                LogUtil.d("R.id.tag_key_board_code:" + v.getTag(R.id.tag_key_board_code));
                LogUtil.d("R.id.tag_key_board_res_name:" + v.getTag(R.id.tag_key_board_res_name) + (event.getAction() == MotionEvent.ACTION_DOWN ? " down" : " up"));
                LogUtil.d("R.id.tag_program_choice_is_game_pad:" + v.getTag(R.id.tag_program_choice_is_game_pad));
                LogUtil.d("R.id.tag_program_choice_is_system:" + v.getTag(R.id.tag_program_choice_is_system));
                CMd.Syo("当前自定义布局项内容===KeyboardTouchListener===onTouch");

                // The view must carry an Integer under tag_key_board_code; unboxing fails on null
                // or on any other type.
                int code = (int) v.getTag(R.id.tag_key_board_code);
                CMd.Syo("当前自定义布局项内容===KeyboardTouchListener===code=="+code);
                CMd.Syo("当前自定义布局项内容===KeyboardTouchListener===code2=="+RtConstants.KEYBOARD_COMBINE_CODE_CTRL_ALT_DEL);

                // Codes from KEYBOARD_COMBINE_CODE_CTRL_ALT_DEL upward name a combination; lower
                // codes are single keys sent directly.
                if(code>=RtConstants.KEYBOARD_COMBINE_CODE_CTRL_ALT_DEL){
                    CMd.Syo("当前自定义布局项内容===code==="+code);
                    String[] tmpCombines = null;
                    // isZuhe is set true only for the custom combination and false for the others.
                    isZuhe = false;
                    if(code==RtConstants.KEYBOARD_COMBINE_CODE_CTRL_ALT_DEL){//Ctlr + Alt + Del
                        tmpCombines =new String[]{"ctrl","alt","del"};
                    }else if(code==RtConstants.KEYBOARD_COMBINE_CODE_TASK_MANAGER){//任务管理器
                        tmpCombines = new String[]{"ctrl","shift","esc"};
                    }else if(code==RtConstants.KEYBOARD_COMBINE_CODE_RESOURCE_MANAGER){//资源管理器
                        tmpCombines = new String[]{"win","e"};
                    }else if(code==RtConstants.KEYBOARD_COMBINE_CODE_CUSTOM){//自定义
                        String resName = (String) v.getTag(R.id.tag_key_board_res_name);
                        CMd.Syo("当前自定义布局项内容===KeyboardTouchListener===resName=="+resName);
                        // Commas and plus signs both separate keys, so "Ctrl,C" and "ctrl+c" both
                        // give ctrl and c.
                        tmpCombines = resName.replaceAll(",","\\+").toLowerCase().split("\\+");
                        isZuhe=true;
                    }
                    String[] finalTmpCombines = tmpCombines;
                    // down is fixed here, on the UI thread, before the task runs.
                    boolean down = event.getAction()== MotionEvent.ACTION_DOWN;
                    if(!BaseUtil.isEmpty(finalTmpCombines)){
                        // Keys go out one by one on the pool thread. On DOWN they are pressed in
                        // list order, and on UP they are released in that same order. Example,
                        // task manager: press ctrl, shift, esc 16 ms apart, then release ctrl,
                        // shift, esc.
                        sendCombineKeyExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                LogUtil.d("onTouchTest sendCombineKeyExecutor:"+v.getTag(R.id.tag_key_board_res_name) + (event.getAction() == MotionEvent.ACTION_DOWN ? " down" : " up"));
                                LogUtil.d("onTouchTest sendCombineKeyExecutor11:"+down);
                                try {
                                    for (String finalTmpCombine : finalTmpCombines) {
                                        int keyCode = 0;
                                        // Numeric entries are trimmed and used as key codes as
                                        // they are; other entries are looked up as key_ plus the
                                        // name.
                                        if (!CMd.isNull(finalTmpCombine) && CMd.isNumeric(finalTmpCombine)) {
                                            CMd.Syo("自定义按键===编辑===这里计算是纯数字===" + finalTmpCombine.trim());
                                            keyCode = Integer.parseInt(finalTmpCombine.trim());
                                            sendKeyboardCommand(keyCode, down);

                                        } else {
                                            int id = context.getResources().getIdentifier("key_" + finalTmpCombine, "integer", context.getPackageName());
                                            // getInteger throws Resources.NotFoundException for a
                                            // name with no resource. That ends the loop, so keys
                                            // after it in the list are not sent for this touch.
                                            keyCode = context.getResources().getInteger(id);
                                            LogUtil.d("onTouchTest sendCombineKeyExecutor lastLetter:" + keyCode);
                                            CMd.Syo("当前自定义布局项内容===sendKeyboardCommand===" + keyCode);
                                            sendKeyboardCommand(keyCode, down);

                                        }
                                        try {
                                            // The 16 ms pause makes each key's state a separate
                                            // send with a short gap.
                                            Thread.sleep(16);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }

                                    }
                                } catch (Resources.NotFoundException e) {
                                    e.printStackTrace();
                                }

                            }
                        });

                    }

                }else{
                    // Single keys are sent directly on the UI thread.
                    sendKeyboardCommand(code,event.getAction()==MotionEvent.ACTION_DOWN);

                }
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {


                // While a finger moves on a wheel, the ring picks an angle, and anywhere else
                // resets the angle to -1.
                if(v instanceof TBWheelView){
                    TBWheelView tbWheelView = (TBWheelView) v;
                    float moveX = event.getX();
                    float moveY = event.getY();
                    CMd.Syo("自定义按键===编辑===TBWheelView===没执行到这里1="+moveX+"   "+moveY);
                    CMd.Syo("自定义按键===编辑===TBWheelView===没执行到这里2=");

                    float radius = v.getWidth()/6f;//内圈的半径
                    float radiusOut = v.getWidth()/2f;//外圈半径

                    CMd.Syo("自定义按键===编辑===TBWheelView===角度坐标="+moveX+"  "+moveY+"  "+radius+"   "+radiusOut);
                    double distance =  Math.sqrt(Math.pow((moveX - v.getWidth()/2f), 2) + Math.pow((moveY - v.getWidth()/2f), 2));
                    if(distance> radius && distance <=radiusOut){
                        // atan2 works with screen y pointing down: right of centre is 0, below is
                        // 90, left is 180, and above is -90, which becomes 270. For a 300 px
                        // wheel, (150, 250) gives 90.
                        double angle = Math.atan2(moveY - v.getWidth()/2f, moveX - v.getWidth()/2f) * 180 / Math.PI;
                        angle = angle < 0 ? angle + 360 : angle;   // 角度范围0~360
                        CMd.Syo("自定义按键===编辑===TBWheelView===计算出来角度="+angle);
                        tbWheelView.setSelectAngle(angle);
                    }else{
                        tbWheelView.setSelectAngle(-1);
                    }
                }
            }

            return false;
        }
    }
    /**
     * Written by the keyboard listener on each combination touch.
     */
    boolean isZuhe =false;


    /**
     * This executor sends combination keys.
     */
    private final ThreadPoolExecutor sendCombineKeyExecutor =  ThreadManager.getRtSendControlTheadPool();
    /**
     * 发送普通键盘指令
     */
    private void sendKeyboardCommand(int key, boolean down) {
        // Locked because the pool task and the UI thread both call this method.
        synchronized (keyboardStateList) {
            // Earlier entries for the same key are removed first, so the new event becomes the
            // key's only entry.
            for (int i = 0; i < keyboardStateList.size(); i++) {
                KeyEvent ke = keyboardStateList.get(i);
                if (ke.getKeyCode() == key) {
                    keyboardStateList.remove(i);
                    LogUtil.d("移除重复按键：" + ke.getKeyCode());
                }
            }
            // Example: A down gives [A down]; B down gives [B down, A down]; A up sends [A up, B
            // down] and leaves [B down].
            if (down) {
                KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, key);
                LogUtil.d("sendKeyboardCommand down:" + keyEvent);
                // New events go to the front, so index 0 is always the key that just changed.
                keyboardStateList.add(0, keyEvent);
                WhaleCloud.getInstance().sendKeyBoardStatus(keyboardStateList);

            } else {
                KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_UP, key);
                LogUtil.d("sendKeyboardCommand up:" + keyEvent);

                keyboardStateList.add(0, keyEvent);
                WhaleCloud.getInstance().sendKeyBoardStatus(keyboardStateList);
                // The release is sent once and then dropped, so the list keeps only keys still
                // held.
                keyboardStateList.remove(0);

            }
        }
    }
}
