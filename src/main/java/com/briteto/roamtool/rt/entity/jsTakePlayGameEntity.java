/*
 * Plain holder for an sc_id, a game_handle_img string and an ad integer.
 */
package com.briteto.roamtool.rt.entity;

public class jsTakePlayGameEntity {
    // 自定义sc_id
    public int sc_id;
    // 游戏键位
    public String game_handle_img;
    // 广告开关
    public int ad;
}
