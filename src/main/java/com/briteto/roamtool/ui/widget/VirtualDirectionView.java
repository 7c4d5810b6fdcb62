/*
 * Builds an on-screen eight-way direction pad out of child ImageViews, each placed with
 * ConstraintLayout constraints against the parent's edges. Both constructors call init, which
 * creates one button per entry in ids, pairs it with the drawable at the same index and pins it to
 * the parent. The four straight directions get pressed/normal images, and the four diagonals stay
 * imageless touch areas in the corners. Callers then attach touch listeners, either per button
 * through setOnTouch or to every child at once through setOnKeyboardTouch, and clearTouch detaches
 * them again.
 */
package com.briteto.roamtool.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.miretix.myinterface.OnMultiTouchEvent;
import com.briteto.roamtool.R;

/**
 * Android 虚拟方向键盘
 * 包括上左右下四个方向以及左上、左下、右上、右下四个方向
 */
public class VirtualDirectionView extends BaseRemovableDirectionView {

    /**
     * Generated once when the class loads, so every instance shares the same eight ids;
     * findViewById on an instance still searches only that instance's own children.
     */
    public static final int ID_IV_DPAD_UP = View.generateViewId();
    public static final int ID_IV_DPAD_LEFT = View.generateViewId();
    public static final int ID_IV_DPAD_RIGHT = View.generateViewId();
    public static final int ID_IV_DPAD_DOWN = View.generateViewId();
    public static final int ID_IV_DPAD_UP_LEFT = View.generateViewId();
    public static final int ID_IV_DPAD_UP_RIGHT = View.generateViewId();
    public static final int ID_IV_DPAD_DOWN_LEFT = View.generateViewId();
    public static final int ID_IV_DPAD_DOWN_RIGHT = View.generateViewId();

    /**
     * The order here must match the drawables array in init, because index i pairs an id with its
     * image; clearTouch walks this same array.
     */
    private int[] ids;

    public VirtualDirectionView(Context context) {
        super(context);
        init();
    }

    public VirtualDirectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        ids = new int[]{
                ID_IV_DPAD_UP, ID_IV_DPAD_LEFT, ID_IV_DPAD_RIGHT, ID_IV_DPAD_DOWN,
                ID_IV_DPAD_UP_LEFT, ID_IV_DPAD_UP_RIGHT, ID_IV_DPAD_DOWN_LEFT, ID_IV_DPAD_DOWN_RIGHT
        };

        // The null diagonal entries still produce clickable, padded buttons; they just show no
        // image.
        Drawable[] drawables = new Drawable[]{
                getDrawable(R.mipmap.game_btn_top_select, R.mipmap.game_btn_top_normal),
                getDrawable(R.mipmap.game_btn_left_select, R.mipmap.game_btn_left_normal),
                getDrawable(R.mipmap.game_btn_right_select, R.mipmap.game_btn_right_normal),
                getDrawable(R.mipmap.game_btn_bottom_select, R.mipmap.game_btn_bottom_normal),
                null, null, null, null
        };
        // Sizes are converted from dp, e.g. at density 2.0 each button is 100px square with 20px
        // padding on every side.
        int size = dip2px(getContext(), 50);
        int padding = dip2px(getContext(), 10);

        for (int i = 0; i < ids.length; i++) {
            int id = ids[i];
            ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(size, size);
            ImageView imageView = new ImageView(getContext());
            imageView.setId(id);
            imageView.setClickable(true);
            imageView.setPadding(padding, padding, padding, padding);
            imageView.setAdjustViewBounds(true);
            if (drawables[i] != null) {
                imageView.setImageDrawable(drawables[i]);
            }

            // Constraining both opposite edges of one axis centres the button on that axis, so
            // "up" sits centred at the top; corner buttons are pinned to two adjacent edges only.
            if (id == ID_IV_DPAD_UP) {
                layoutParams.leftToLeft = layoutParams.rightToRight = layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
            } else if (id == ID_IV_DPAD_LEFT) {
                layoutParams.leftToLeft = layoutParams.topToTop = layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
            } else if (id == ID_IV_DPAD_RIGHT) {
                layoutParams.rightToRight = layoutParams.topToTop = layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
            } else if (id == ID_IV_DPAD_DOWN) {
                layoutParams.leftToLeft = layoutParams.rightToRight = layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
            } else if (id == ID_IV_DPAD_UP_LEFT) {
                layoutParams.leftToLeft = layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
            } else if (id == ID_IV_DPAD_UP_RIGHT) {
                layoutParams.rightToRight = layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
            } else if (id == ID_IV_DPAD_DOWN_LEFT) {
                layoutParams.leftToLeft = layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
            } else if (id == ID_IV_DPAD_DOWN_RIGHT) {
                layoutParams.rightToRight = layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
            }
            // Children are added in the same order as ids.
            addView(imageView, layoutParams);
        }
    }

    /**
     * Returns the button it found, so the caller can adjust it further after attaching the
     * listener.
     */
    public View setOnTouch(int viewId, View.OnTouchListener listener) {
        // viewId must be one of the ID_IV_DPAD_* constants; findViewById returns null for any
        // other id.
        View view = findViewById(viewId);
        view.setOnTouchListener(listener);
        return view;
    }

    /**
     * One listener is shared by all children and must tell them apart by the tag set here. The
     * word order in the diagonal tags varies, e.g. "left,up" but "up,right", so code reading a tag
     * should match each comma-separated word rather than the whole string.
     */
    public void setOnKeyboardTouch(OnMultiTouchEvent listener) {
        String tag;
        for (int i = 0; i < getChildCount(); i++) {
            int id = getChildAt(i).getId();
            if (id == ID_IV_DPAD_UP) {
                tag = "up";
            } else if (id == ID_IV_DPAD_LEFT) {
                tag = "left";
            } else if (id == ID_IV_DPAD_RIGHT) {
                tag = "right";
            } else if (id == ID_IV_DPAD_DOWN) {
                tag = "down";
            } else if (id == ID_IV_DPAD_UP_LEFT) {
                tag = "left,up";
            } else if (id == ID_IV_DPAD_UP_RIGHT) {
                tag = "up,right";
            } else if (id == ID_IV_DPAD_DOWN_LEFT) {
                tag = "left,down";
            } else if (id == ID_IV_DPAD_DOWN_RIGHT) {
                tag = "right,down";
            } else {
                // A child with any other id still gets the listener, but with an empty tag.
                tag = "";
            }
            getChildAt(i).setTag(tag);
            getChildAt(i).setOnTouchListener(listener);
        }
    }

    /**
     * Detaches only the listeners; the tags set by setOnKeyboardTouch stay on the children.
     */
    public void clearTouch() {
        for (int id : ids) {
            View view = findViewById(id);
            view.setOnTouchListener(null);
        }
    }

    private StateListDrawable getDrawable(@DrawableRes int pressed, @DrawableRes int normal) {
        StateListDrawable drawable = new StateListDrawable();
        // The pressed state must be added first, because StateListDrawable uses the first matching
        // entry and the empty state set below matches every state.
        drawable.addState(new int[]{android.R.attr.state_pressed}, ContextCompat.getDrawable(getContext(), pressed));
        drawable.addState(new int[]{}, ContextCompat.getDrawable(getContext(), normal));
        return drawable;
    }

    private int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive values to the nearest pixel, e.g. 50dp at
        // density 1.33 gives 66.5 + 0.5 = 67px.
        return (int) (dpValue * scale + 0.5f);
    }

    public interface OnKeyboardTouch {
        void direction(String type);
    }
}
