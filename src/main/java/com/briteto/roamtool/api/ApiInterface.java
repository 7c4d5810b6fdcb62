/*
 * Builds every endpoint URL of the device and key-layout service at class load by appending a path
 * to HOST. TYPE_REPORT_ERROR_LOG is a type string, not a URL.
 */
package com.briteto.roamtool.api;

public class ApiInterface {

    /**
     * HOST ends with a slash, so each path below is added without a leading slash; changing HOST
     * moves every endpoint in this class.
     */
    public final static String HOST = "https://api.service.example/";

    public final static String initApi = HOST + "init";
    /**
     * initApi and initLoading are different URLs: "init" versus "api/init".
     */
    public final static String initLoading = HOST + "api/init";

    public final static String report = HOST + "api/user/logger";
    /**
     * ice报错
     */
    public static final String deviceLogReport = HOST + "api/device/logReport";
    public static final String conversationInfoCollect = HOST + "api/uaServiceInfo";
    public static final String conversationQualityCollect = HOST + "api/uaQuality";
    public static final String clearDevice = HOST + "api/device/clear";
    public static final String applyConversation = HOST + "api/device/applyConnection";
    /**
     * 获取turn 信息
     */
    public static final String getTurns = HOST + "api/device/getTurns";
    /**
     * Plain value rather than an endpoint, although it sits among the URLs.
     */
    public static final String TYPE_REPORT_ERROR_LOG = "errorLog";

    //新增连接时限
    public static final String getMsLimit = HOST + "api/device/getMsLimit";

    //按键布局
    public static final String getGamePadLayoutList = HOST + "api/handleList";
    //链接列表 加入收藏
    public static final String handleUse = HOST + "api/handleUse";
    //链接列表 删除收藏
    public static final String delGamePadLayout = HOST + "api/handleDel";
    //添加收藏
    public static final String addGamePadLayout = HOST + "api/handleAdd";
    //修改收藏 可覆盖
    public static final String updateGamePadLayout = HOST + "api/handleModify";
    //获取用户自定义列表
    public static final String handleMyList = HOST + "api/handleMyList";
    //获取官方列表
    public static final String handleOfficialList = HOST + "api/handleOfficialList";

}
