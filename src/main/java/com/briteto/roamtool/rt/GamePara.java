/*
 * Mutable parameter set for starting a game. Unset ints stay 0 and showAd stays false, so these
 * reach the form as 0 or false, never null.
 */
package com.briteto.roamtool.rt;

import android.os.Build;

/**
 * 开始游戏（jyapi/playGame）的参数。表单不收 null，所以文本字段默认空串，机型默认本机
 */
public class GamePara {
    public String game_key = "";
    /** 房间标识 */
    public String room_name = "";
    /** 存档时间戳 */
    public String save_time = "";
    /** 存档名 */
    public String save_from = "";
    /** 设备型号 */
    public String model_name = Build.MODEL;
    /** 进游戏前是否先播广告 */
    public boolean showAd;
    /** 画质档位 */
    public int display_grade;
    public int room_id;
    public int room_user_id;
    /** 存档 id */
    public int archive_id;
}
