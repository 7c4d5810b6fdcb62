/*
 * One static IWXAPI, created by init, serves every call, so init must run before anything else.
 * Login and share first pass the isInstalled check, which reports status 2 when WeChat is missing.
 * They then build a request and pass it to send, which reports status 1 if the SDK refuses it.
 * WeChat's reply comes back through WXEntryActivity to handleIntent and then onResp, and ends at
 * the single static listener.
 */
package com.matchhub.gamestore.wxapi;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.miretix.okhttplib.OkhttpRequest;
import com.miretix.util.LogUtil;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;

/**
 * 微信登录与分享（微信 OpenSDK）。
 * 结果经 OnWeChatListener 回调：onWeChatCode 授权码；onWeChatStatus 1 请求失败，2 未安装微信。
 * 微信的回复由 WXEntryActivity 收下。
 */
public class WeChatUtil {
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";
    /**
     * These values are the codes passed to onWeChatStatus.
     */
    private static final int STATUS_FAIL = 1;
    private static final int STATUS_NOT_INSTALLED = 2;
    /** 分享缩略图边长（像素），压缩后远小于 WXMediaMessage.THUMB_LENGTH_LIMIT */
    private static final int THUMB_SIZE = 150;

    /**
     * api is null until init runs.
     */
    private static IWXAPI api;
    /**
     * Only one listener is held at a time; each setOnWeChatListener call replaces the previous
     * one.
     */
    private static OnWeChatListener onWeChatListener;

    public interface OnWeChatListener {
        void onWeChatCode(String code);

        void onWeChatStatus(int status);
    }

    public static void init(Context context) {
        // 通过WXAPIFactory工厂，获取IWXAPI的实例，并注册到微信
        api = WXAPIFactory.createWXAPI(context.getApplicationContext(), APP_ID, true);
        api.registerApp(APP_ID);
    }

    public static void setOnWeChatListener(OnWeChatListener listener) {
        onWeChatListener = listener;
    }

    /**
     * 拉起微信授权登录，授权码由微信回调后经 onWeChatCode 交回
     */
    public static void gotoWeChatAuth() {
        if (!isInstalled()) {
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        // snsapi_userinfo is the OAuth scope for the user's profile, and state is an OAuth value
        // returned with the reply.
        req.scope = "snsapi_userinfo";
        req.state = "wechat_login";
        send(req);
    }

    /**
     * 分享网页，在子线程调用（要下载缩略图）
     *
     * @param isFriend true 发给好友，false 发到朋友圈
     */
    public static void shareUrl(String url, String title, String description, String imgUrl, boolean isFriend) throws IOException {
        if (!isInstalled()) {
            return;
        }
        WXMediaMessage msg = new WXMediaMessage(new WXWebpageObject(url));
        msg.title = title;
        msg.description = description;
        // The image is downloaded on the calling thread. An IOException goes to the caller and
        // nothing is shared, while an image that cannot be decoded only leaves the share without a
        // thumbnail.
        Bitmap thumb = downloadBitmap(imgUrl);
        if (thumb != null) {
            // The image is scaled to a 150x150 square whatever its aspect ratio.
            msg.setThumbImage(Bitmap.createScaledBitmap(thumb, THUMB_SIZE, THUMB_SIZE, true));
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The timestamp makes each request's transaction id distinct.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        req.scene = isFriend ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        send(req);
    }

    /** 图片无法解码时返回 null，网络或服务端出错时抛出 IOException */
    private static Bitmap downloadBitmap(String imgUrl) throws IOException {
        Request request = new Request.Builder().url(imgUrl).build();
        try (Response response = OkhttpRequest.getClient().newCall(request).execute()) {
            // A non-2xx response, or one with no body, becomes an IOException that includes the
            // HTTP status code.
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("thumb " + response.code() + " " + imgUrl);
            }
            // decodeStream returns null when the body is not an image it can decode.
            return BitmapFactory.decodeStream(response.body().byteStream());
        }
    }

    /** WXEntryActivity 收到的 intent 交给 IWXAPI，由它回调 handler */
    static void handleIntent(Intent intent, IWXAPIEventHandler handler) {
        api.handleIntent(intent, handler);
    }

    /** 微信的回复：授权成功交回授权码，请求没成功报 1 */
    static void onResp(BaseResp resp) {
        LogUtil.d("WeChatUtil onResp " + resp.getClass().getSimpleName() + ":" + resp.errCode);
        // Any non-OK code, including the user cancelling or denying, is reported as 1. A
        // successful share calls nothing, because only an auth reply carries a code.
        if (resp.errCode != BaseResp.ErrCode.ERR_OK) {
            status(STATUS_FAIL);
        } else if (resp instanceof SendAuth.Resp && onWeChatListener != null) {
            onWeChatListener.onWeChatCode(((SendAuth.Resp) resp).code);
        }
    }

    private static boolean isInstalled() {
        // When WeChat is missing, the listener is told and the caller does not build a request.
        if (api.isWXAppInstalled()) {
            return true;
        }
        LogUtil.d("WeChatUtil: 未安装微信");
        status(STATUS_NOT_INSTALLED);
        return false;
    }

    private static void send(BaseReq req) {
        // sendReq returns false when the SDK does not pass the request to WeChat.
        boolean sent = api.sendReq(req);
        LogUtil.d("WeChatUtil sendReq " + req.getClass().getSimpleName() + ":" + sent);
        if (!sent) {
            status(STATUS_FAIL);
        }
    }

    private static void status(int status) {
        if (onWeChatListener != null) {
            onWeChatListener.onWeChatStatus(status);
        }
    }
}
