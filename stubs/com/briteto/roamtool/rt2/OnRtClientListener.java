// Stand-in for the remote-play signaling SDK's callbacks (com.briteto.roamtool.rt2.OnRtClientListener,
// part of the cloud SDK that is not in the tree). RtWhaleCloud calls them on the main looper.
package com.briteto.roamtool.rt2;

/** 信令回调。 */
public interface OnRtClientListener {

    /**
     * Answers of the signaling server (MS). Each content is JSON {"data":{"id":...,"info":{...}}}
     * with string values.
     */
    interface OnSignalingClientListener {
        /** A message for the web page. */
        void onMsg2H5(String content);

        void OnMsLoginSuccess();

        /** Acks the app does not act on (support info). */
        void onOtherAck(String content);

        /** Answer to the apply; info.mode: "1" manual verify, "2" password verify. */
        void onApplyVerifySignAck(String content);

        void onAddRoomInfoVerifyAck(String content);

        void onManualVerifySignAck(String content);

        void onPswVerifySuccessAck(String content);

        void onSendTurnsAck();

        /** The remote connection was closed. */
        void onCloseRoomSign(String content);

        void onReportError(String error);

        void onRoomDestroy(int roomCount, String userId, String reason);

        /** The user left the game room. */
        void onOutRoomSign(String content);

        /** type: 4097 other, 4098 refused, 4099 connect failed, 4100 join room failed, 4102 wrong password, 4103 password verify error. */
        void onConnectRemoteError(int type, String code, String reason);
    }
}
