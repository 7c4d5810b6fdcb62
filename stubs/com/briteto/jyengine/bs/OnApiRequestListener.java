// Stand-in for the streaming engine's HTTP result callback (com.briteto.jyengine.bs.OnApiRequestListener,
// part of the cloud-game engine that is not in the tree). The app's own requests report through it.
package com.briteto.jyengine.bs;

/** 接口请求回调。 */
public interface OnApiRequestListener {
    void onResponse(String body, int code, String msg);

    void onFailure(Exception e);
}
