// Stand-in for the Pangle (穿山甲) ad SDK enum com.bytedance.sdk.openadsdk.TTAdLoadType.
package com.bytedance.sdk.openadsdk;

/** 请求类型：LOAD 为实时请求 */
public enum TTAdLoadType {
    LOAD
}
