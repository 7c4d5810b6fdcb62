package com.miretix.myinterface;

import android.view.View;

/**
 * 多点触控按键的触摸监听（虚拟方向键每个按键共用一个监听，按键 tag 表示方向）
 */
public interface OnMultiTouchEvent extends View.OnTouchListener {
}
