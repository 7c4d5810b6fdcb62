package com.common.ad.utils;

/**
 * 广告测试开关：非正式版（CMd.isRelease 为 false）打开后，不论服务端的广告配置，
 * 开屏固定走穿山甲开屏，激励视频固定走穿山甲激励视频。默认关闭。
 */
public class ADManager {

    /** 测试穿山甲开屏广告 */
    public static boolean isOpenTest_Splash = false;

    /** 测试穿山甲激励视频广告 */
    public static boolean isOpenTest_RewardVideo = false;
}
