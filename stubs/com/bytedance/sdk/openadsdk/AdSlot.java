// Stand-in for the Pangle (穿山甲) ad SDK class com.bytedance.sdk.openadsdk.AdSlot: no SDK here, no ad is ever served.
package com.bytedance.sdk.openadsdk;

/**
 * 广告位请求参数。无广告时只有广告位id有用（写进失败信息），其余参数只影响广告的样式。
 */
public class AdSlot {

    private final String codeId;

    private AdSlot(String codeId) {
        this.codeId = codeId;
    }

    String getCodeId() {
        return codeId;
    }

    public static class Builder {
        private String codeId;

        public Builder setCodeId(String codeId) {
            this.codeId = codeId;
            return this;
        }

        /**
         * These setters drop their values in this stub; the Pangle SDK keeps them in the slot for
         * the ad request.
         */
        public Builder setExpressViewAcceptedSize(float width, float height) {
            return this;
        }

        public Builder setImageAcceptedSize(int width, int height) {
            return this;
        }

        public Builder setSupportDeepLink(boolean support) {
            return this;
        }

        public Builder setOrientation(int orientation) {
            return this;
        }

        public Builder setRewardName(String rewardName) {
            return this;
        }

        public Builder setRewardAmount(int rewardAmount) {
            return this;
        }

        public Builder setAdLoadType(TTAdLoadType type) {
            return this;
        }

        public AdSlot build() {
            return new AdSlot(codeId);
        }
    }
}
