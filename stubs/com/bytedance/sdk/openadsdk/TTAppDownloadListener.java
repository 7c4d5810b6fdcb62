// Stand-in for the Pangle (穿山甲) ad SDK interface com.bytedance.sdk.openadsdk.TTAppDownloadListener.
package com.bytedance.sdk.openadsdk;

/** 下载类广告的下载状态回调 */
public interface TTAppDownloadListener {

    void onIdle();

    void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName);

    void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName);

    void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName);

    void onDownloadFinished(long totalBytes, String fileName, String appName);

    void onInstalled(String fileName, String appName);
}
