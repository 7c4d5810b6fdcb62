/*
 * Plain holder of game fields with public access; type takes the values 1 to 3 named by the
 * GAME_TYPE constants, and the class itself checks none of them.
 */
package com.briteto.roamtool.rt.entity;

public class jsPlayGameEntity {
    //1:云游戏 2:模拟器游戏 3:H5游戏
    public int type;
    public static final int GAME_TYPE_COULD = 1;
    public static final int GAME_TYPE_EMULATOR = 2;
    public static final int GAME_TYPE_H5 = 3;

    //云游戏key
    public String game_key;

    public String room_id;
    public String room_user_id;
    //档案ID
    public String archive_id;
    //游戏从哪里保存的
    public String save_from;
    //游戏保存时间
    public String save_time;
    public String game_handle_img;
    public int ad;
}
