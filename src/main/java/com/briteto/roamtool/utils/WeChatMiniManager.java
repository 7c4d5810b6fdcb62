/*
 * Launches a WeChat mini program page: it creates an IWXAPI for the app id, builds a launch
 * request for the fixed mini program user name and the given path, logs the path and sends the
 * request.
 */
package com.briteto.roamtool.utils;

import android.app.Activity;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.miretix.util.CMd;

public class WeChatMiniManager {
    /**
     * 小程序原始ID
     */
    private static final String USER_NAME = "YOUR_MINI_PROGRAM_USER_NAME";

    public static void openWeChatMini(Activity context, String path_str) {
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        //填小程序原始id
        req.userName = USER_NAME;
        req.path = path_str;

        CMd.Syo("微信小程序回调===req.path=" + req.path);

        // The release type is requested, so the published mini program opens rather than a test or
        // preview build.
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE; //正式版:0，测试版:1，体验版:2

        api.sendReq(req);
    }

}
