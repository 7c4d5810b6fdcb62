/*
 * Reports the outcome of an operation: onSuccess with no data, or onError with an error message.
 */
package com.briteto.roamtool.callback;

public interface HandleOfficialListCallback {
    /**
     * 回调
     */
    void onSuccess();

    /**
     * 失败
     */
    void onError(String err);

}
