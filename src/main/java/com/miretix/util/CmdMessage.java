/*
 * Pairs string keys that identify a message with an instance whose public fields carry that
 * message's data. Which fields matter depends on the key, so a receiver should read only what the
 * sender of that key sets.
 */
package com.miretix.util;

import android.graphics.Bitmap;

/**
 * 服务类常量定义
 */
public class CmdMessage {
	/**
	 * Message keys. Unlike the constants below, these three are not final and can be reassigned at
	 * runtime.
	 */
	public static String TEST_TOAST = "TEST_TOAST";
	public static String SHOW_DEFAULT_PROGRAM = "SHOW_DEFAULT_PROGRAM";
	public static String TOAST_MESSAGE  = "TOAST_MESSAGE";

	public static final String TEST_TOP                            = "TEST_TOP"; // 内存查询

	/**
	 * Instance fields form the payload sent alongside a key. Each sender fills only the fields its
	 * message needs.
	 */
	public double value;
	public int code;
	public String msg;
	/**
	 * Defaults to an empty string, so id is non-null unless a sender assigns null.
	 */
	public String id = "";

	public boolean isFlag;  // 数据是否发送成功/数据是否可以（队列心跳）发送成功/表示状态

	/**
	 * Holds only a reference; this class neither copies nor recycles the bitmap.
	 */
	public Bitmap bmp;

	public static final String QUE_SUCCESS_SERVICE = "QUE_SUCCESS_SERVICE"; // 队列排到编号
	public static final String QUE_NUM_SERVICE     = "QUE_NUM_SERVICE"; // 队列排到编号
	public static final String CUSTOM_LAYOUT_SET_SHOW     = "CUSTOM_LAYOUT_SET_SHOW"; // 自定义布局弹框显示
	public static final String CUSTOM_LAYOUT_SET_LIST_DIALOG     = "CUSTOM_LAYOUT_SET_LIST_DIALOG"; // 自定义布局弹框显示列表
	public static final String CUSTOM_LAYOUT_SET_EDIT     = "CUSTOM_LAYOUT_SET_EDIT"; // 自定义布局弹框显示编辑页面
	public static final String CUSTOM_LAYOUT_SET_OPEN_KEYBOARD     = "CUSTOM_LAYOUT_SET_OPEN_KEYBOARD"; // 自定义布局弹框打开本地软键盘
	public static final String CLOSE_CLOUDGAME_ACTIVITY     = "CLOSE_CLOUDGAME_ACTIVITY"; // 断开连接消息通知关闭CloudgameActivity


}
