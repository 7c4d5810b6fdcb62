/*
 * Builds a vertical icon-above-text item from the android:src and android:text of its XML
 * attributes, creating both child views itself.
 */
package com.miretix.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 上图下文的菜单项，图和文字取自布局的 android:src 和 android:text。
 */
public class IconTextView extends LinearLayout {

    /**
     * Indices into this array are the indices read below, so 0 is src and 1 is text; the order
     * must stay in step with them.
     */
    private static final int[] ATTRS = {android.R.attr.src, android.R.attr.text};
    /**
     * Kept as a field so getTvText can read the label later; the icon view is not kept.
     */
    private final TextView tvText;

    public IconTextView(Context context) {
        this(context, null);
    }

    public IconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        ImageView ivIcon = new ImageView(context);
        tvText = new TextView(context);
        tvText.setGravity(Gravity.CENTER);
        // With null attrs, as from the one-argument constructor, both values come back null,
        // giving no icon and empty text.
        TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
        ivIcon.setImageDrawable(a.getDrawable(0));
        tvText.setText(a.getText(1));
        // The TypedArray must be recycled after use, and is not read after this line.
        a.recycle();
        addView(ivIcon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(tvText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Returns the label given in XML, or whatever was set on the text view since.
     */
    public CharSequence getTvText() {
        return tvText.getText();
    }
}
