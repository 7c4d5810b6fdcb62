/*
 * Plain static fields shared across the process. They keep their values between games until
 * overwritten, so a reader can see the previous session's values; int fields start at 0.
 */
package com.briteto.roamtool.rt;

import android.graphics.Rect;

/**
 * 当前（或最近一次）云游戏的参数，页面 PlayGame 与 jyapi/playGame 的结果写入，游戏界面和接口读取
 */
public class CloudGameConfig {
    /** 设备标识，已授权时为 CommonUtil.generateSN 的结果，否则为空串 */
    public static String sn = "";
    /** 解密后的 data.result（JSON） */
    public static String gameString;
    /** 页面给的游戏手柄说明图 */
    public static String game_handle_img;
    /** 服务端分配的会话 id（接管、重连、画质、挂机都用它） */
    public static int as_sc_id;
    public static int sc_id;
    /** 重连、接管用的记录 id */
    public static int record_id;
    /** 用户给该游戏选用的布局 id，0 为未选 */
    public static int handle_custom_id;
    /** 1 为进游戏前先播广告 */
    public static int is_show_ad;
    public static int play_queue_id;
    public static int queue_pos;
    /**
     * Starts as a fresh GamePara, so its text fields are empty strings, not null, before any game.
     */
    public static GamePara gamePara = new GamePara();
    /** 画面渲染区域 */
    public static Rect gameRect = new Rect();
}
