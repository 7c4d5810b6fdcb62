/*
 * Reports categorized diagnostic events through ApiRequest's shared instance, with one static
 * helper per event. Each helper pairs a category constant below with a fixed message prefix,
 * appends any argument by string concatenation and makes at most one reportErrorLog call. The only
 * state is three private timestamps that hold the activity-status refresh, red-font and
 * screensaver reports to one per 600000-unit window each. Every other helper reports on every call
 * and needs no call order.
 */
package com.briteto.roamtool.manager;

import com.miretix.util.CMd;
import com.miretix.util.TimeUtil;
import com.briteto.roamtool.api.ApiRequest;

public class RLogManager {

    /**
     * Category tags sent as the first reportErrorLog argument; each value equals its field name,
     * and changing one moves every report that uses it to a different category.
     */
    public final static String restartApp = "restartApp";
    public final static String ms = "ms";
    public final static String webview = "webview";
    public final static String activityStatus = "activityStatus";
    public final static String screensaverActivity = "screensaverActivity";
    public final static String handleCheck = "handleCheck";
    public final static String appUpgrade = "appUpgrade";
    public final static String userToken = "userToken";
    public final static String appState = "appState";
    public final static String queue = "queue";
    public final static String cloudGame = "cloudGame";
    public final static String detectNatType = "detectNatType";
    public final static String sdk = "sdk";
    public final static String runscript = "runscript";
    public final static String screenShots = "screenShots";
    public final static String firmwareUpgrade = "firmwareUpgrade";
    public final static String hdmiState = "hdmiState";
    public final static String resetsystem = "resetsystem";
    public final static String offinePackage = "offinePackage";
    public final static String certificate = "certificate";
    public final static String cloudSdk = "cloudSdk";
    public final static String interfaces = "interfaces";
    public final static String emulator = "emulator";




    //人工重启
    public static void rlog_restartApp_showExitDialog(){
        // Shares the restartApp category with the remote-command and 4 a.m. restarts below, so
        // only the message text tells the three apart.
        ApiRequest.getInstance().reportErrorLog(restartApp,"restartApp showExitDialog 人工重启");
    }
    //后台远程重启
    public static void rlog_restartApp_onReloadCmd(){
        ApiRequest.getInstance().reportErrorLog(restartApp,"restartApp 后台远程重启");
    }
    //凌晨四点重启
    public static void rlog_restartApp_lingchen4(){
        ApiRequest.getInstance().reportErrorLog(restartApp,"restartApp 凌晨四点发起重启");
    }

    //getMsByDevice_request
    public static void rlog_MS_getMsByDevice_request(){
        // The request line has no argument, while its success counterpart below appends the
        // caller's content after the same getMsByDevice prefix.
        ApiRequest.getInstance().reportErrorLog(ms,"MS Interface_getMsByDevice request ");
    }
    //getMsByDevice_success
    public static void rlog_MS_getMsByDevice_success(String content){
        // String concatenation turns null content into the text null rather than failing, so null
        // gives MS Interface_getMsByDevice success null.
        ApiRequest.getInstance().reportErrorLog(ms,"MS Interface_getMsByDevice success " + content);
    }

    //getMsByDevice_reconnect_request
    public static void rlog_MS_getMsByDevice_reconnect_request(){
        // The reconnect pair mirrors the first lookup pair but adds reconnect to the text, so both
        // land under ms yet stay distinguishable.
        ApiRequest.getInstance().reportErrorLog(ms,"MS Interface_getMsByDevice reconnect request ");
    }
    //getMsByDevice_reconnect_success
    public static void rlog_MS_getMsByDevice_reconnect_success(String content){
        ApiRequest.getInstance().reportErrorLog(ms,"MS Interface_getMsByDevice reconnect success " + content);
    }

    //connect
    public static void rlog_MS_Websocket_request(String content){
        ApiRequest.getInstance().reportErrorLog(ms,"MS Websocket request connect " + content);
    }
//    reconnect
    public static void rlog_MS_Websocket_reconnect(){
        ApiRequest.getInstance().reportErrorLog(ms,"MS Websocket reconnect ");
    }
    //success
    public static void rlog_MS_Websocket_success_state(String state){
        // The state is appended after success; the two methods below use the same prefix with a
        // fixed suffix or with none.
        ApiRequest.getInstance().reportErrorLog(ms,"MS Websocket success " + state);
    }
    public static void rlog_MS_Websocket_success_event(){
        // Takes no argument, so the null-event wording is fixed and the caller decides when it
        // applies.
        ApiRequest.getInstance().reportErrorLog(ms,"MS Websocket success event is null");
    }
    public static void rlog_MS_Websocket_success(){
        ApiRequest.getInstance().reportErrorLog(ms,"MS Websocket success ");
    }

    //send message token
    public static void rlog_MS_Websocket_SendMessage_token(){
        // The token send carries no payload, unlike registerMS and unregisterMS below, which
        // append the caller's content.
        ApiRequest.getInstance().reportErrorLog(ms,"MS Websocket send message token ");
    }
    //send message registerMS
    public static void rlog_MS_Websocket_SendMessage_registerMS(String content){
        ApiRequest.getInstance().reportErrorLog(ms,"MS Websocket send message registerMS "+ content);
    }
    //send message unregisterMS
    public static void rlog_MS_Websocket_SendMessage_unregisterMS(String content){
        ApiRequest.getInstance().reportErrorLog(ms,"MS Websocket send message unregisterMS "+ content);
    }
    //send message pingMS
    public static void rlog_MS_Websocket_SendMessage_pingMS(){
        ApiRequest.getInstance().reportErrorLog(ms,"MS Websocket send message pingMS ");
    }
    //send message error
    public static void rlog_MS_Websocket_SendMessage_error(String content){
        // Runs before the report, so this trace call still happens if the report throws; it is the
        // only helper with a second output.
        CMd.Syo("掉线情况跟踪===出错===rlog_MS_Websocket_SendMessage_error");
        ApiRequest.getInstance().reportErrorLog(ms,"MS Websocket send message error=" + content);
    }

    //ms websocket message
    public static void rlog_MS_Websocket_msg(String content){
        // A catch-all for the websocket, where the caller's content becomes the whole message
        // after the MS Websocket prefix.
        ApiRequest.getInstance().reportErrorLog(ms,"MS Websocket " + content);
    }

    //GsSignalingClient message
    public static void rlog_MS_GsSignalingClient_message(String content){
        // Still filed under ms, though the text prefix names GsSignalingClient instead of the
        // websocket.
        ApiRequest.getInstance().reportErrorLog(ms,"GsSignalingClient " + content);
    }


    //onReceivedHttpError_StartCheck
    public static void rlog_onReceivedHttpError_StartCheck(String content){
        // The HTTP-error and received-error webview reports append caller content, while the
        // progress-timeout report below is fixed text.
        ApiRequest.getInstance().reportErrorLog(webview,"onReceivedHttpError 执行refresh " + content);
    }
//    webviewProgressChanged_StartCheck
    public static void rlog_webviewProgressChanged_StartCheck(){
        ApiRequest.getInstance().reportErrorLog(webview,"webview首次加载超时未完成 执行refresh ");
    }
//    webviewH5Return_StartCheck
    public static void rlog_webviewH5Return_StartCheck(String path){
        ApiRequest.getInstance().reportErrorLog(webview,"未接收到服务端的WebviewCompletedHome消息 " +path);
    }

    public static void rlog_webview_noValidUrl(String url){
        // Carries the rejected url as given, so a null url is reported as the text null.
        ApiRequest.getInstance().reportErrorLog(webview,"不合法网址 " +url);
    }
    //    OnReceivedError_StartCheck
    public static void rlog_OnReceivedError_StartCheck(String content){
        ApiRequest.getInstance().reportErrorLog(webview,"OnReceivedError 执行refresh " + content);
    }

    //rlog_ActivityStatus_Main_Refresh
    private static long rLogTime_Main_refresh;
    /**
     * Reports only when more than 600000 has passed since the last report here. The stamp starts
     * at 0, so the first call reports whenever the current timestamp exceeds 600000. For example,
     * after a report at 1,000,000, a call at 1,500,000 differs by 500,000 and is dropped, while
     * one at 1,600,001 reports and becomes the new stamp.
     */
    public static void rlog_ActivityStatus_Main_Refresh(){
        long timeStamp = TimeUtil.getNowTimeStamp();
        if( (timeStamp-rLogTime_Main_refresh) > 600000 ){ //10分钟
            // The stamp is updated before reporting, so a report that throws still starts a new
            // window.
            rLogTime_Main_refresh = timeStamp;
            ApiRequest.getInstance().reportErrorLog(activityStatus,"ActivityStatus 主界面 显示无网络刷新按钮");
        }
    }
    //rlog_ActivityStatus_Main_RedFont
    private static long rLogTime_Main_RedFont;
    /**
     * Uses the same gate as the refresh report but keeps its own stamp, so throttling one never
     * suppresses the other.
     */
    public static void rlog_ActivityStatus_Main_RedFont(){
        long timeStamp = TimeUtil.getNowTimeStamp();
        // The test is strictly greater, so a call exactly 600000 after the last report is still
        // dropped.
        if( (timeStamp-rLogTime_Main_RedFont) > 600000 ){//10分钟
            rLogTime_Main_RedFont = timeStamp;
            ApiRequest.getInstance().reportErrorLog(activityStatus,"ActivityStatus 主界面 显示滚动红字 websocket断开");
        }
    }
    //长时间操作主界面未进入屏保
    public static void rlog_ActivityStatus_Main_LongOperate(String msg){
        // Has no time gate, unlike its neighbours, so every call reports; msg is appended after
        // msg=.
        ApiRequest.getInstance().reportErrorLog(activityStatus,"ActivityStatus 长时间操作主界面未进入屏保 msg="+ msg);
    }

    //rlog_ActivityStatus_ScreenSaver_Refresh
    private static long rLogTime_ScreenSaver_refresh;
    /**
     * Keeps its own stamp again: the three gated reports share a category but throttle
     * independently.
     */
    public static void rlog_ActivityStatus_ScreenSaver_Refresh(){
        long timeStamp = TimeUtil.getNowTimeStamp();
        if( (timeStamp-rLogTime_ScreenSaver_refresh) > 600000 ){//10分钟
            rLogTime_ScreenSaver_refresh = timeStamp;
            ApiRequest.getInstance().reportErrorLog(activityStatus,"ActivityStatus 主界面显示无网络或者屏保显示滚动红字  无网络");
        }
    }

    //h5_sendMessage
    public static void rlog_ScreensaverActivity_h5_sendMessage(){
        ApiRequest.getInstance().reportErrorLog(screensaverActivity,"ScreensaverActivity h5 send message as_pull_price");
    }
//Interface_mallDeviceInfo error_again
    public static void rlog_ScreensaverActivity_error_again(String content){
        // Appends the caller's error content after the delayed-retry text for the mallDeviceInfo
        // request.
        ApiRequest.getInstance().reportErrorLog(screensaverActivity,"ScreensaverActivity Interface_mallDeviceInfo onerror 延迟重新请求 "+ content);
    }

    //video download success
    public static void rlog_ScreensaverActivity_video_download_success(){
        ApiRequest.getInstance().reportErrorLog(screensaverActivity,"ScreensaverActivity video download success ");
    }
    public static void rlog_ScreensaverActivity_video_download_fail(String content){
        // Download failure appends the caller's reason, while the success report above is fixed
        // text.
        ApiRequest.getInstance().reportErrorLog(screensaverActivity,"ScreensaverActivity video download fail= "+ content);
    }
//    Interface_mallDeviceInfo error_again2
    public static void rlog_ScreensaverActivity_error_again2(String content){
        ApiRequest.getInstance().reportErrorLog(screensaverActivity,"ScreensaverActivity Interface_mallDeviceInfo onerror 延迟重新请求 "+ content);
    }

    public static void rlog_ScreensaverActivity_now_playVideo_state(String content){
        ApiRequest.getInstance().reportErrorLog(screensaverActivity,"ScreensaverActivity now playvideo state "+ content);
    }

    /**
     * A free-form screensaver message, where the content alone tells it apart from the fixed-text
     * reports around it.
     */
    public static void rlog_ScreensaverActivity_message(String content){
        ApiRequest.getInstance().reportErrorLog(screensaverActivity,"ScreensaverActivity msg "+ content);
    }
    //    ScreensaverActivity now_playLocalVideo
    public static void rlog_ScreensaverActivity_now_playLocalVideo(){
        ApiRequest.getInstance().reportErrorLog(screensaverActivity,"ScreensaverActivity now playLocalVideo  ");
    }

    //    ScreensaverActivity playVideo error try catch
    public static void rlog_ScreensaverActivity_playVideo_error(String content){
        // Reports the exception text the caller passes in; the helper itself catches nothing.
        ApiRequest.getInstance().reportErrorLog(screensaverActivity,"ScreensaverActivity playVideo error try catch "+content);
    }


//    HandleCheck_ USB
    public static void rlog_HandleCheck_USB_Attached(){
        // The attach and detach reports carry no device details, only the fixed event text.
        ApiRequest.getInstance().reportErrorLog(handleCheck,"HandleCheck usb插入 ");
    }
    public static void rlog_HandleCheck_USB_Detached(){
        ApiRequest.getInstance().reportErrorLog(handleCheck,"HandleCheck usb拔出 ");
    }

    //    AppUpgrade reportLogMessage
    public static void rlog_AppUpgrade_getAppUpdateInfo(int is_tip,int localVersion, int onlineVersion){
        // is_tip is an int flag: only 1 reads as true, and any other value, such as 0 or 2, reads
        // as false.
        String msg = "";
        if(is_tip==1){msg = "is_tip=true; ";}
        else {msg = "is_tip=false; ";}
        msg = msg +"localVersion="+ localVersion +"; onlineVersion="+ onlineVersion;
        // For example, (1, 10, 12) reports AppUpgrade Interface_getAppUpdateInfo is_tip=true;
        // localVersion=10; onlineVersion=12.
        ApiRequest.getInstance().reportErrorLog(appUpgrade,"AppUpgrade Interface_getAppUpdateInfo "+ msg );
    }
    //    app download
    public static void rlog_AppUpgrade_DownLoad_Success(){
        ApiRequest.getInstance().reportErrorLog(appUpgrade,"AppUpgrade app download success ");
    }
    public static void rlog_AppUpgrade_DownLoad_Message(String content){
        // Progress or status text follows app download; the fail variant below inserts fail =
        // before the content instead.
        ApiRequest.getInstance().reportErrorLog(appUpgrade,"AppUpgrade app download "+ content );
    }
    public static void rlog_AppUpgrade_DownLoad_Fail(String content){
        ApiRequest.getInstance().reportErrorLog(appUpgrade,"AppUpgrade app download fail ="+ content );
    }

    public static void rlog_UserToken_Javascript(String content){
        // The JavaScript and init token reports append the caller's content, while the game-init
        // check result below is fixed text.
        ApiRequest.getInstance().reportErrorLog(userToken,"userToken  Javascript  " +content);
    }
    public static void rlog_UserToken_init(String content){
        ApiRequest.getInstance().reportErrorLog(userToken,"userToken  init  " +content);
    }
    public static void rlog_UserToken_gameInit_check_result(){
        ApiRequest.getInstance().reportErrorLog(userToken,"userToken  CloudGame check result 初始化未完成，请稍后再试  ");
    }

    public static void rlog_UserToken_start_mallping_timer(){
        // Filed under userToken, with fixed text about starting the mallping timer.
        ApiRequest.getInstance().reportErrorLog(userToken,"启动mallping定时器 ");
    }
    public static void rlog_appState_setValue(String content){
        // Each state change is reported with the caller's description after the appState prefix.
        ApiRequest.getInstance().reportErrorLog(appState,"appState   " +content);
    }

    //    playGame_onQueError
    public static void rlog_queue_playGame_onQueError(String session){
        // The session is appended as given, so a null session reads as null.
        ApiRequest.getInstance().reportErrorLog(queue,"queue  playGame_onQueError " +session);
    }

    //    game_finish
    public static void rlog_cloudGame_game_finish(String state){
        // Finish and restart reports share the cloudGame category and append the state or time
        // string unchanged.
        ApiRequest.getInstance().reportErrorLog(cloudGame,"cloudGame finish state " +state);
    }
    //    game_restart
    public static void rlog_cloudGame_game_restart(String time){
        ApiRequest.getInstance().reportErrorLog(cloudGame,"cloudGame restart " +time);
    }

    //    detectNatType_IPv6Address
    public static void rlog_detectNatType(String string){
        ApiRequest.getInstance().reportErrorLog(detectNatType,"detectNatType msg=" +string);
    }
    public static void rlog_detectNatType_IPv6Address(String string){
        // Both NAT helpers share the detectNatType category; this variant only adds
        // localIPv6Address before msg=.
        ApiRequest.getInstance().reportErrorLog(detectNatType,"detectNatType localIPv6Address msg=" +string);
    }

    //    sdk_log
    public static void rlog_sdk_log(String string){
        // Relays a line under sdk with a cloudsdk: prefix; the cloudSdk category further down is a
        // separate tag.
        ApiRequest.getInstance().reportErrorLog(sdk,"cloudsdk: " +string);
    }

    //脚本日志上报
    public static void rlog_script_log(String string){
        ApiRequest.getInstance().reportErrorLog(runscript,"runscript: " +string);
    }

    public static void rlog_screenShots_ms_onScreenshot(){
        // The screenshot request and the null-image report are both fixed text under screenShots.
        ApiRequest.getInstance().reportErrorLog(screenShots,"screenShots 后端发起截屏请求  ");
    }
    public static void rlog_screenShots_image_is_null(){
        ApiRequest.getInstance().reportErrorLog(screenShots,"screenShots image is null  ");
    }
    public static void rlog_FirmwareUpgrade_normalUpgrade_message(String longrecvmsg){
        // Takes the received firmware message whole, with no trimming or length limit here.
        ApiRequest.getInstance().reportErrorLog(firmwareUpgrade,"FirmwareUpgrade normalUpgrade msg =" +longrecvmsg);
    }

    //hdmi connect
    public static void rlog_hdmiState_connect_message(String longrecvmsg){
        // The caller's HDMI state string follows hdmiState= directly.
        ApiRequest.getInstance().reportErrorLog(hdmiState,"hdmiState=" +longrecvmsg);
    }

    public static void rlog_resetsystem_message(){
        // Pairs with rlog_resetsystem_start below: this one marks the backend factory-reset
        // command, and that one marks the start of executing it.
        ApiRequest.getInstance().reportErrorLog(resetsystem ,"后台发起恢复出厂设置指令");
    }
    //    resetsystem 开始执行
    public static void rlog_resetsystem_start(){
        ApiRequest.getInstance().reportErrorLog(resetsystem ,"开始执行恢复出厂设置指令");
    }

    //    offinepackage 离线包路径
    public static void rlog_offinePackage_path(String msg){
        // The path, success and error reports all append msg after msg = and differ only in their
        // leading text.
        ApiRequest.getInstance().reportErrorLog(offinePackage ,"使用离线包的内部存储路径 msg =" + msg);
    }
    //    离线包下载解压完毕
    public static void rlog_offinePackage_download_success(String msg){
        ApiRequest.getInstance().reportErrorLog(offinePackage ,"离线包下载解压完成 msg =" + msg);
    }
    //    离线包下载失败
    public static void rlog_offinePackage_download_error(String msg){
        ApiRequest.getInstance().reportErrorLog(offinePackage ,"离线包下载失败 msg =" + msg);
    }

    //    webview证书验证失败
    public static void rlog_certificate_webview_error(String msg){
        // Certificate failures get their own category, so they are filed apart from the webview
        // category above.
        ApiRequest.getInstance().reportErrorLog(certificate ,"webview证书验证失败 msg =" + msg);
    }

    //    云游戏sdk sdkLoading接口
    public static void rlog_cloudSdk_success(){
        // The success report is fixed text, while the error report below appends the failure
        // message.
        ApiRequest.getInstance().reportErrorLog(cloudSdk ,"云游戏sdk sdkLoading接口 调用成功");
    }
    public static void rlog_cloudSdk_error(String msg){
        ApiRequest.getInstance().reportErrorLog(cloudSdk ,"云游戏sdk sdkLoading接口 调用失败 msg =" + msg);
    }

    public static void rlog_interfaces_error(String msg){
        // The caller's text follows the interface prefix, and nothing else identifies which
        // interface failed.
        ApiRequest.getInstance().reportErrorLog(interfaces ,"接口 =" + msg);
    }

    public static void rlog_emulator_msg(String msg){
        // Uses a bare msg= prefix, so the category alone marks these as emulator reports.
        ApiRequest.getInstance().reportErrorLog(emulator ,"msg=" + msg);
    }

}
