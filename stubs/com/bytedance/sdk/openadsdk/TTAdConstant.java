// Stand-in for the Pangle (穿山甲) ad SDK class com.bytedance.sdk.openadsdk.TTAdConstant: the constants the app uses.
package com.bytedance.sdk.openadsdk;

public interface TTAdConstant {

    /** 竖屏视频 */
    int VERTICAL = 1;

    /** 展示广告的场景 */
    enum RitScenes {
        HOME_GET_BONUS,
        CUSTOMIZE_SCENES
    }
}
