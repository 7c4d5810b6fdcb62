// Stand-in for com.lid.lib.LabelImageView of the LabelView library (not served here).
// The code only creates it and loads an image into it, and sets no label, so no label is drawn.
package com.lid.lib;

import android.content.Context;
import android.widget.ImageView;

/**
 * 角标图片：代码未设置标签，按普通 ImageView 显示。
 */
public class LabelImageView extends ImageView {
    public LabelImageView(Context context) {
        super(context);
    }
}
