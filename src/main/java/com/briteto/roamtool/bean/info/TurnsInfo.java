/*
 * List of TURN server addresses; turns is never initialized here and may be null or empty, and
 * each entry carries one turn_url.
 */
package com.briteto.roamtool.bean.info;

import java.util.List;

/**
 * api/device/getTurns 的 data：可用的 TURN 服务
 */
public class TurnsInfo {
    private List<TurnsBean> turns;

    public List<TurnsBean> getTurns() {
        return turns;
    }

    public static class TurnsBean {
        private String turn_url;

        public String getTurn_url() {
            return turn_url;
        }
    }
}
