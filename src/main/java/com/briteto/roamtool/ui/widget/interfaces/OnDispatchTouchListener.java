package com.briteto.roamtool.ui.widget.interfaces;

import android.view.View;

/**
 * 可拖动控件（编辑布局时）的回调：点了删除角标，或位置、大小改完。
 */
public interface OnDispatchTouchListener {
    /**
     * 控件将被移出父布局（此时仍在父布局中）
     */
    void delete(View view);

    /**
     * 新的布局参数已设置，viewData 为控件当前数据
     */
    void changeFinish(ViewData viewData);
}
