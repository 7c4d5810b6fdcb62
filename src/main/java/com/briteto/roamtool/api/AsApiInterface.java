/*
 * Collects endpoint URLs for queueing, play sessions, user info, ads and cost, each formed by
 * appending a path to AS_HOST.
 */
package com.briteto.roamtool.api;

public class AsApiInterface {

    /**
     * AS_HOST is a separate constant from ApiInterface.HOST although the strings match, so
     * changing one leaves the other's URLs alone.
     */
    public final static String AS_HOST = "https://api.service.example/";//线上

    public static final String MY_QUEUE = AS_HOST + "jyapi/myqueue";
    public static final String getToken = AS_HOST + "jyapi/getToken";
    public static final String playQueue = AS_HOST + "jyapi/playQueue";
    public static final String playGame = AS_HOST + "jyapi/playGame";
    public static final String takePlayGame = AS_HOST + "jyapi/takePlayGame";
    public static final String reconPlayGame = AS_HOST + "jyapi/reconPlayGame";
    public static final String stopGame = AS_HOST + "jyapi/stopGame";
    public static final String cancelQueue = AS_HOST + "jyapi/cancelQueue";
    /**
     * Paths here use several prefixes (jyapi/, users/, api/, userGame/), so a new endpoint has to
     * carry the right one.
     */
    public static final String USER_INFO = AS_HOST + "users/userInfo";
    public static final String SHARE_DATA = AS_HOST + "api/shareData";
    public static final String AD_DONE = AS_HOST + "api/task/done";
    public static final String AD_AWARD = AS_HOST + "api/ads/award";
    public static final String cost = AS_HOST + "userGame/cost";
    public static final String scHangUp = AS_HOST + "jyapi/scHangUp";
    public static final String AD_CONFIG = AS_HOST + "api/adConfig";
    public static final String displayGrade = AS_HOST + "jyapi/displayGrade";

}
