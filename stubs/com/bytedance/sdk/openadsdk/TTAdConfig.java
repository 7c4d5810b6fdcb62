// Stand-in for the Pangle (穿山甲) ad SDK class com.bytedance.sdk.openadsdk.TTAdConfig: the init settings.
package com.bytedance.sdk.openadsdk;

public class TTAdConfig {

    private final String appId;

    private TTAdConfig(String appId) {
        this.appId = appId;
    }

    String getAppId() {
        return appId;
    }

    public static class Builder {
        private String appId;

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        /** 应用名只在SDK的下载通知里显示，无广告时不用 */
        public Builder appName(String appName) {
            // Ignores the name, unlike the Pangle builder, which keeps it in the config.
            return this;
        }

        public TTAdConfig build() {
            return new TTAdConfig(appId);
        }
    }
}
