// Stand-in for the Pangle (穿山甲) ad SDK class com.bytedance.sdk.openadsdk.CSJAdError: the error of a failed splash load.
package com.bytedance.sdk.openadsdk;

public class CSJAdError {

    private final int code;
    private final String msg;

    public CSJAdError(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
