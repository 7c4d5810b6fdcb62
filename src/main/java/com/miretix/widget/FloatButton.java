/*
 * Turns a text view into a toggle: each click flips its selected state, and every setSelected
 * call, from a click or from code, reports the state to the listener.
 */
package com.miretix.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * 悬浮的开关按钮：点击切换选中状态（背景/文字用 state_selected 区分），选中状态每次设置都回调。
 */
public class FloatButton extends AppCompatTextView {

    private OnSelectedChangeListener onSelectedChangeListener;

    /**
     * 选中状态回调
     */
    public interface OnSelectedChangeListener {
        void onSelectedChange(boolean isSelected);
    }

    public FloatButton(Context context) {
        this(context, null);
    }

    public FloatButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Clickable so the view receives clicks and performClick runs.
        setClickable(true);
    }

    public void setOnSelectedChangeListener(OnSelectedChangeListener onSelectedChangeListener) {
        this.onSelectedChangeListener = onSelectedChangeListener;
    }

    @Override
    public boolean performClick() {
        // The state is flipped before super.performClick, so an OnClickListener already sees the
        // new state.
        setSelected(!isSelected());
        return super.performClick();
    }

    @Override
    public void setSelected(boolean selected) {
        // The callback fires even when the state does not change, e.g. setSelected(true) twice
        // calls it twice.
        super.setSelected(selected);
        if (onSelectedChangeListener != null) {
            onSelectedChangeListener.onSelectedChange(selected);
        }
    }
}
