/*
 * Shows no UI. It hands its launch intent to WeChatUtil, which parses it and calls back onReq or
 * onResp here, then finishes.
 */
package com.matchhub.gamestore.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * 微信 OpenSDK 把微信的回复交到应用包名下的 wxapi.WXEntryActivity：交给 WeChatUtil 的 IWXAPI 解析，
 * 结果经 WeChatUtil 回调 OnWeChatListener，然后关闭
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This relies on WeChatUtil.init having run, because handleIntent uses its static api.
        WeChatUtil.handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // The result is forwarded before finishing, so the listener sees it even as this activity
        // closes.
        WeChatUtil.onResp(resp);
        finish();
    }
}
