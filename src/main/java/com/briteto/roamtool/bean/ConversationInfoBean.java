/*
 * Read-only session record that pairs apply_connection_id with the decoder choice;
 * JoinGameRoomBean reuses the nested strategy type.
 */
package com.briteto.roamtool.bean;

/**
 * api/device/applyConnection 的 data：远程连接申请的会话
 */
public class ConversationInfoBean {
    private int apply_connection_id;
    private DecodeStrategyBean decode_strategy;

    public int getApply_connection_id() {
        return apply_connection_id;
    }

    public DecodeStrategyBean getDecode_strategy() {
        return decode_strategy;
    }

    /**
     * Shared decode choice; decode_type is a plain int, and values other than 1 and 2 are not
     * handled here.
     */
    public static class DecodeStrategyBean {
        /** auto / force_h264 / force_h265 */
        private String decode_format;
        /** 1 硬解，2 软解 */
        private int decode_type;

        public String getDecode_format() {
            return decode_format;
        }

        public int getDecode_type() {
            return decode_type;
        }
    }
}
