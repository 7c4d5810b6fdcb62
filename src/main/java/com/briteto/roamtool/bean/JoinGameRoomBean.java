/*
 * Read-only room details from the page's JoinGameRoom call. The decode strategy reuses
 * ConversationInfoBean's nested type, so both join paths share one format.
 */
package com.briteto.roamtool.bean;

/**
 * 页面 JoinGameRoom 传来的房间信息
 */
public class JoinGameRoomBean {
    private int room_id;
    private int room_user_id;
    private String master_device_id;
    /**
     * Kept as raw text; this class does not parse it.
     */
    private String play_config;
    private String game_name;
    private ConversationInfoBean.DecodeStrategyBean decode_strategy;

    public int getRoom_id() {
        return room_id;
    }

    public int getRoom_user_id() {
        return room_user_id;
    }

    public String getMaster_device_id() {
        return master_device_id;
    }

    public String getPlay_config() {
        return play_config;
    }

    public String getGame_name() {
        return game_name;
    }

    public ConversationInfoBean.DecodeStrategyBean getDecode_strategy() {
        return decode_strategy;
    }
}
