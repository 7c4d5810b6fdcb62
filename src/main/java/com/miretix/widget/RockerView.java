/*
 * Turns touches into a joystick: onTouchEvent tracks one finger, move clamps its offset from the
 * centre to the radius and classifies it with directionOf, and update stores the offset, redraws,
 * and reports offset, ratio and direction changes to the listener. Direction changes go out as an
 * UP copy of the event for the old direction followed by a DOWN copy for the new one, each
 * carrying key names from keysOf. onDraw paints the base, four labels and a ball displaced by the
 * stored offset. A second finger is only reported, through onDoubleFingerTouch, and never steers
 * the stick.
 */
package com.miretix.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 虚拟摇杆。手指相对中心的偏移按半径折算成 [-1,1] 的百分比（右、下为正），并换算成八方向码：
 * 左 4097、右 4098、上 4112、下 4128，左上 4113、右上 4114、左下 4129、右下 4130（上/下位或左/右位），
 * 中心死区内为 0。方向变化时先以 UP 事件报告旧方向，再以 DOWN 事件报告新方向，并附上对应按键名：
 * 显示字母时为 w/a/s/d，否则为 up/left/down/right，斜向为两个按键名以逗号分隔。
 */
public class RockerView extends View {

    /**
     * Diagonals OR a vertical and a horizontal code, e.g. UP | LEFT is 0x1011, 4113. No code's
     * bits fully contain another single direction's bits, so the masks in keysOf never confuse
     * directions.
     */
    public static final int DIRECTION_NONE = 0;
    public static final int DIRECTION_LEFT = 0x1001;
    public static final int DIRECTION_RIGHT = 0x1002;
    public static final int DIRECTION_UP = 0x1010;
    public static final int DIRECTION_DOWN = 0x1020;
    /** 偏移小于半径的这一比例时不算方向 */
    private static final float DEAD_ZONE = 0.3f;

    private OnRockerChangeListener onRockerChangeListener;
    /**
     * Chooses between WASD and arrow labels for drawing and for key names.
     */
    private boolean showLetter = true;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Where offsets are measured from, in view coordinates: the touch-down point in slide mode,
     * otherwise the view centre.
     */
    private float centerX, centerY;
    /** 摇杆球相对中心的偏移（像素），已限制在半径内 */
    private float offsetX, offsetY;
    /**
     * Last reported direction; a change from it triggers the UP and DOWN callbacks.
     */
    private int direction = DIRECTION_NONE;
    /**
     * The tracked finger's pointer id, -1 when none.
     */
    private int pointerId = -1;
    /**
     * Down points of the first and second finger, in view coordinates, passed through to
     * onDoubleFingerTouch.
     */
    private float downX1, downY1, downX2, downY2;

    /**
     * 摇杆回调
     */
    public interface OnRockerChangeListener {
        /** 为 true 时摇杆中心取手指按下的位置，否则为控件中心 */
        boolean isTouchSlideMode();

        /** 摇杆球相对中心的像素偏移 */
        void position(MotionEvent event, float x, float y);

        /** 偏移占半径的比例，范围 [-1,1]，右、下为正 */
        void positionPercent(float x, float y);

        /** 第二根手指按在摇杆上时：第一指当前位置、第一指按下位置、第二指按下位置 */
        void onDoubleFingerTouch(RockerView view, MotionEvent event, float currX1, float currY1, float downX1, float downY1, float downX2, float downY2);

        /** 每个触摸事件先交给它，返回 false 时摇杆不处理该事件 */
        boolean onTouchEvent(RockerView view, MotionEvent event);

        /** 方向变化：event 为 DOWN 表示进入该方向，其它表示离开；keys 为该方向的按键名 */
        void direction(MotionEvent event, int direction, String keys);
    }

    public RockerView(Context context) {
        this(context, null);
    }

    public RockerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRockerChangeListener(OnRockerChangeListener onRockerChangeListener) {
        this.onRockerChangeListener = onRockerChangeListener;
    }

    /**
     * 是否显示字母（WASD），否则为方向键
     */
    public void setShowLetter(boolean showLetter) {
        this.showLetter = showLetter;
        invalidate();
    }

    /**
     * Half the shorter side, so 200 by 300 gives 100.
     */
    private float radius() {
        return Math.min(getWidth(), getHeight()) / 2f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        OnRockerChangeListener l = onRockerChangeListener;
        // The listener can veto any event; a vetoed event changes no state.
        if (l != null && !l.onTouchEvent(this, event)) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pointerId = event.getPointerId(0);
                downX1 = event.getX();
                downY1 = event.getY();
                // Slide mode is asked on each down, so it can change between gestures.
                boolean slide = l != null && l.isTouchSlideMode();
                centerX = slide ? event.getX() : getWidth() / 2f;
                centerY = slide ? event.getY() : getHeight() / 2f;
                // Applying the down point at once means a touch away from the centre reports a
                // direction immediately; in slide mode the offset starts at 0.
                move(event, event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the position is recorded; the tracked finger stays the first one.
                downX2 = event.getX(event.getActionIndex());
                downY2 = event.getY(event.getActionIndex());
                break;
            case MotionEvent.ACTION_MOVE: {
                // Follows the tracked finger by id, since its index can change as other fingers go
                // down or up.
                int index = event.findPointerIndex(pointerId);
                if (index < 0) {
                    break;
                }
                move(event, event.getX(index), event.getY(index));
                // Reported on every move while more than one finger is down, with the tracked
                // finger's current point.
                if (event.getPointerCount() > 1 && l != null) {
                    l.onDoubleFingerTouch(this, event, event.getX(index), event.getY(index),
                            downX1, downY1, downX2, downY2);
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting the second finger does nothing; lifting the tracked one releases the
                // stick.
                if (event.getPointerId(event.getActionIndex()) == pointerId) {
                    release(event);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                release(event);
                break;
        }
        // Consuming every event keeps the rest of the gesture coming to this view.
        return true;
    }

    private void move(MotionEvent event, float x, float y) {
        float r = radius();
        // Before layout the radius is 0; skipping avoids dividing by it.
        if (r <= 0) {
            return;
        }
        float dx = x - centerX;
        float dy = y - centerY;
        float len = (float) Math.hypot(dx, dy);
        // Clamping keeps the direction and shortens the length: with radius 100, an offset of 300,
        // 400 has length 500 and becomes 60, 80.
        if (len > r) {
            dx = dx * r / len;
            dy = dy * r / len;
        }
        // Direction uses the ratio to the radius, so each axis lies in [-1, 1].
        update(event, dx, dy, directionOf(dx / r, dy / r));
    }

    private void release(MotionEvent event) {
        // Cleared first, then the offset returns to centre and any held direction gets its UP.
        pointerId = -1;
        update(event, 0, 0, DIRECTION_NONE);
    }

    private void update(MotionEvent event, float dx, float dy, int newDirection) {
        offsetX = dx;
        offsetY = dy;
        invalidate();
        OnRockerChangeListener l = onRockerChangeListener;
        if (l == null) {
            // Tracked even without a listener, so attaching one later does not report a stale
            // change.
            direction = newDirection;
            return;
        }
        float r = radius();
        // Position and ratio are reported on every update, even when the direction is unchanged.
        l.position(event, dx, dy);
        // A zero radius reports 0 rather than dividing by it.
        l.positionPercent(r > 0 ? dx / r : 0, r > 0 ? dy / r : 0);
        if (newDirection != direction) {
            int old = direction;
            // Updated before the callbacks, so a listener calling back into the view sees the new
            // direction.
            direction = newDirection;
            // Moving from right to up-right sends UP for right and then DOWN for up-right; moving
            // into the dead zone sends only the UP.
            if (old != DIRECTION_NONE) {
                sendDirection(l, event, MotionEvent.ACTION_UP, old);
            }
            if (newDirection != DIRECTION_NONE) {
                sendDirection(l, event, MotionEvent.ACTION_DOWN, newDirection);
            }
        }
    }

    private void sendDirection(OnRockerChangeListener l, MotionEvent event, int action, int dir) {
        // The listener receives a copy with the changed action; the original event is left
        // untouched.
        MotionEvent e = MotionEvent.obtain(event);
        e.setAction(action);
        l.direction(e, dir, keysOf(dir));
        // The copy is recycled after the call returns, so a listener must not keep it.
        e.recycle();
    }

    /**
     * 由 [-1,1] 的比例得方向码：每 45° 一个扇区，中心死区为 0
     */
    static int directionOf(float px, float py) {
        // Ratios 0.2, 0.1 give a length of about 0.22, under 0.3, so no direction.
        if (Math.hypot(px, py) < DEAD_ZONE) {
            return DIRECTION_NONE;
        }
        // 以右为 0°，逆时针（向上）为正
        double angle = Math.toDegrees(Math.atan2(-py, px));
        // Adding 360 keeps the value positive and 22.5 centres each 45-degree sector on its
        // direction: up at 90 gives 472.5 / 45 = 10.5, floor 10, mod 8 is 2; down at -90 gives
        // 292.5 / 45 = 6.5, sector 6.
        int sector = (int) Math.floor((angle + 360 + 22.5) / 45) % 8;
        // Sectors run counter-clockwise from right, so 45 degrees lands in sector 1, up-right, and
        // both 180 and -180 land in sector 4, left.
        switch (sector) {
            case 0: return DIRECTION_RIGHT;
            case 1: return DIRECTION_UP | DIRECTION_RIGHT;
            case 2: return DIRECTION_UP;
            case 3: return DIRECTION_UP | DIRECTION_LEFT;
            case 4: return DIRECTION_LEFT;
            case 5: return DIRECTION_DOWN | DIRECTION_LEFT;
            case 6: return DIRECTION_DOWN;
            default: return DIRECTION_DOWN | DIRECTION_RIGHT;
        }
    }

    private String keysOf(int dir) {
        String up = showLetter ? "w" : "up";
        String down = showLetter ? "s" : "down";
        String left = showLetter ? "a" : "left";
        String right = showLetter ? "d" : "right";
        // Comparing the masked value with the full code checks every bit of it; the 0x1000 bit
        // shared by all codes alone does not match.
        String vertical = (dir & DIRECTION_UP) == DIRECTION_UP ? up : (dir & DIRECTION_DOWN) == DIRECTION_DOWN ? down : null;
        String horizontal = (dir & DIRECTION_LEFT) == DIRECTION_LEFT ? left : (dir & DIRECTION_RIGHT) == DIRECTION_RIGHT ? right : null;
        if (vertical == null) {
            return horizontal;
        }
        // Horizontal comes first, so up-left gives "a,w" with letters or "left,up" without;
        // DIRECTION_NONE gives null.
        return horizontal == null ? vertical : horizontal + "," + vertical;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float r = radius();
        // The base and ball are drawn from the view centre even in slide mode, where the offset
        // was measured from the touch-down point.
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x55000000);
        canvas.drawCircle(cx, cy, r, paint);
        paint.setColor(Color.WHITE);
        // Label size follows the radius: radius 100 gives 25-pixel text placed 75 pixels from the
        // centre.
        paint.setTextSize(r / 4);
        paint.setTextAlign(Paint.Align.CENTER);
        float gap = r * 0.75f;
        // Shifting the baseline by half of ascent plus descent centres each label vertically on
        // its point.
        float base = -(paint.ascent() + paint.descent()) / 2;
        canvas.drawText(showLetter ? "W" : "▲", cx, cy - gap + base, paint);
        canvas.drawText(showLetter ? "S" : "▼", cx, cy + gap + base, paint);
        canvas.drawText(showLetter ? "A" : "◀", cx - gap, cy + base, paint);
        canvas.drawText(showLetter ? "D" : "▶", cx + gap, cy + base, paint);
        paint.setColor(0xCCFFFFFF);
        // The ball is a third of the radius; its centre can reach the rim, so up to two thirds of
        // its radius overhangs the base.
        canvas.drawCircle(cx + offsetX, cy + offsetY, r / 3, paint);
    }
}
