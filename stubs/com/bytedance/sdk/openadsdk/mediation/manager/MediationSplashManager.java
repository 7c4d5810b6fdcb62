// Stand-in for the Pangle (穿山甲) ad SDK interface com.bytedance.sdk.openadsdk.mediation.manager.MediationSplashManager.
package com.bytedance.sdk.openadsdk.mediation.manager;

/** 开屏广告的聚合管理，用完后销毁 */
public interface MediationSplashManager {

    void destroy();
}
