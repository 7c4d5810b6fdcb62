// Stand-in for the remote-play signaling client (com.briteto.roamtool.rt2.RtWhaleCloud, "the cloud
// SDK", which talks to the signaling server MS; not in the tree). There is no server: the stand-in
// plays the MS and the remote device from its own state, logs every send under the tag
// "RtWhaleCloud" (message "<method> <what it carried>") and answers through
// OnRtClientListener.OnSignalingClientListener, posted on the main looper.
package com.briteto.roamtool.rt2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.InputDevice;

import com.briteto.jyengine.input.tController;
import com.briteto.roamtool.RtConstants;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.function.Consumer;

/**
 * 远程连接/游戏房间信令。Device: connect2MS → apply → manual or password verify → turns → close.
 * Room: add room → turns → exit. The acks carry {"data":{"id":conversation id,"info":{...}}}.
 * <p>
 * A remote device's verify setting belongs to the device, so the stand-in takes it from the
 * device id the app applies for: an even id asks for a password (mode 2), an odd id for the
 * owner's manual consent (mode 1), which the stand-in device always gives. A password passes
 * when it is not empty.
 */
public class RtWhaleCloud {
    private static final String TAG = "RtWhaleCloud";
    private static final String MODE_MANUAL = "1";
    private static final String MODE_PASSWORD = "2";
    private static final int ERR_OTHER = 4097;
    private static final int ERR_CONNECT_FAIL = 4099;
    private static final int ERR_JOIN_ROOM = 4100;
    private static final int ERR_PSW_WRONG = 4102;
    private static final int ERR_PSW_VERIFY = 4103;

    private static final RtWhaleCloud INSTANCE = new RtWhaleCloud();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnRtClientListener.OnSignalingClientListener listener;
    private boolean loggedIn;
    /** Apply connection id of a device session, room user id of a room session, "" when none. */
    private String conversationId = "";
    private String deviceId = "";
    /** Verify mode of the applied device, "" when no apply is pending. */
    private String verifyMode = "";
    private boolean verified;
    private boolean remote;
    private String roomId = "";

    public static RtWhaleCloud getInstance() {
        return INSTANCE;
    }

    public synchronized void setOnSignalingClientListener(OnRtClientListener.OnSignalingClientListener l) {
        listener = l;
    }

    public synchronized void connect2MS() {
        Log.i(TAG, "connect2MS");
        loggedIn = true;
        answer(OnRtClientListener.OnSignalingClientListener::OnMsLoginSuccess);
    }

    public synchronized void disconnect2Ms() {
        Log.i(TAG, "disconnect2Ms");
        loggedIn = false;
        reset();
    }

    public synchronized String getConversationId() {
        return conversationId;
    }

    /** True while the session is a remote device connection (not a game room). */
    public synchronized boolean isRemoteConnect() {
        return remote;
    }

    /**
     * Applies for the device the page chose. Takes the device id and the apply connection id the
     * app stored before calling (RtConstants.serverDeviceId and RtConstants.sc_id).
     */
    public synchronized void sendForwardApplyConversationMsg2Ms() {
        String device = RtConstants.serverDeviceId == null ? "" : RtConstants.serverDeviceId;
        String conversation = RtConstants.sc_id == null ? "" : RtConstants.sc_id;
        Log.i(TAG, "sendForwardApplyConversationMsg2Ms device=" + device + " conversation=" + conversation);
        if (!loggedIn) {
            error(ERR_OTHER, "ms_not_login", "not logged in to MS");
            return;
        }
        long number;
        try {
            number = Long.parseLong(device);
        } catch (NumberFormatException e) {
            error(ERR_OTHER, "device_not_found", "no device " + device);
            return;
        }
        if (conversation.isEmpty() || "0".equals(conversation)) {
            error(ERR_OTHER, "no_conversation", "no apply connection id");
            return;
        }
        reset();
        conversationId = conversation;
        deviceId = device;
        remote = true;
        verifyMode = number % 2 == 0 ? MODE_PASSWORD : MODE_MANUAL;
        String content = ack(conversationId, "mode", verifyMode, "device_id", deviceId);
        answer(l -> l.onApplyVerifySignAck(content));
    }

    /** Forwards the apply ack to the device, whose owner consents. */
    public synchronized void sendManualVerifySignMsg2Ms(String content) {
        Log.i(TAG, "sendManualVerifySignMsg2Ms " + content);
        if (!MODE_MANUAL.equals(verifyMode) || !conversationId.equals(idOf(content))) {
            error(ERR_OTHER, "no_apply", "no manual verify pending for " + idOf(content));
            return;
        }
        verified = true;
        String reply = ack(conversationId, "mode", verifyMode, "device_id", deviceId, "result", "agree");
        answer(l -> l.onManualVerifySignAck(reply));
    }

    public synchronized void sendPswVerifySignMsg2Ms(String password) {
        Log.i(TAG, "sendPswVerifySignMsg2Ms conversation=" + conversationId
                + " password=" + (password == null ? 0 : password.length()) + " chars");
        if (!MODE_PASSWORD.equals(verifyMode)) {
            error(ERR_PSW_VERIFY, "no_psw_apply", "no password verify pending");
            return;
        }
        if (password == null || password.isEmpty()) {
            error(ERR_PSW_WRONG, "psw_error", "wrong password");
            return;
        }
        verified = true;
        String reply = ack(conversationId, "mode", verifyMode, "device_id", deviceId, "result", "pass");
        answer(l -> l.onPswVerifySuccessAck(reply));
    }

    public synchronized void sendAddRoomSignMsg2Ms(String roomUserId, String masterDeviceId, String playConfig, String room) {
        Log.i(TAG, "sendAddRoomSignMsg2Ms room_user_id=" + roomUserId + " master_device_id=" + masterDeviceId
                + " room_id=" + room + " play_config=" + playConfig);
        if (!loggedIn) {
            error(ERR_JOIN_ROOM, "ms_not_login", "not logged in to MS");
            return;
        }
        if (isNoId(roomUserId) || isNoId(room)) {
            error(ERR_JOIN_ROOM, "room_not_found", "no room " + room + " for user " + roomUserId);
            return;
        }
        reset();
        conversationId = roomUserId;
        roomId = room;
        String content = ack(roomUserId, "room_id", room, "room_user_id", roomUserId,
                "master_device_id", masterDeviceId, "play_config", playConfig);
        answer(l -> l.onAddRoomInfoVerifyAck(content));
    }

    /** Turns go out only for the current conversation once it is verified (device) or joined (room). */
    public synchronized void sendForwardTurnsMsg2Ms(String type, String id) {
        Log.i(TAG, "sendForwardTurnsMsg2Ms " + type + " " + id);
        boolean ready = "device".equals(type) ? remote && verified : "room".equals(type) && !roomId.isEmpty();
        if (!ready || !conversationId.equals(id)) {
            error(ERR_CONNECT_FAIL, "turns_rejected", "no " + type + " conversation " + id);
            return;
        }
        answer(OnRtClientListener.OnSignalingClientListener::onSendTurnsAck);
    }

    public synchronized void sendExitRoomMsg2Ms() {
        Log.i(TAG, "sendExitRoomMsg2Ms room=" + roomId);
        if (roomId.isEmpty()) {
            return;
        }
        String content = ack(conversationId, "room_id", roomId, "reason", "exit");
        destroyed(content, "exit", l -> l.onOutRoomSign(content));
    }

    public synchronized void stopRemoteConnect(String id) {
        Log.i(TAG, "stopRemoteConnect " + id);
        if (!remote || !conversationId.equals(id)) {
            return;
        }
        String content = ack(conversationId, "device_id", deviceId, "reason", "close");
        destroyed(content, "close", l -> l.onCloseRoomSign(content));
    }

    /** Ends the session here without an answer (the close handlers call it themselves). */
    public synchronized void stopGame(Activity activity) {
        Log.i(TAG, "stopGame " + (activity == null ? "null" : activity.getClass().getSimpleName())
                + " conversation=" + conversationId);
        reset();
    }

    /** A page message to the MS; the MS confirms it to the page. */
    public synchronized void sendForwardMsg2Ms(String msg) {
        Log.i(TAG, "sendForwardMsg2Ms " + msg);
        if (!loggedIn) {
            return;
        }
        String content = ack(conversationId, "msg", msg);
        answer(l -> l.onMsg2H5(content));
    }

    public synchronized void sendGetSupportInfo() {
        Log.i(TAG, "sendGetSupportInfo conversation=" + conversationId);
        String content = ack(conversationId, "physics_mouse", isHasPhysicsMouse() ? "1" : "0");
        answer(l -> l.onOtherAck(content));
    }

    public void sendGamePadCommand(tController pad) {
        Log.i(TAG, "sendGamePadCommand " + pad);
    }

    /** True when a real (not virtual) mouse is attached to this device. */
    public boolean isHasPhysicsMouse() {
        for (int id : InputDevice.getDeviceIds()) {
            InputDevice device = InputDevice.getDevice(id);
            if (device != null && !device.isVirtual() && device.supportsSource(InputDevice.SOURCE_MOUSE)) {
                return true;
            }
        }
        return false;
    }

    private void reset() {
        conversationId = "";
        deviceId = "";
        verifyMode = "";
        verified = false;
        remote = false;
        roomId = "";
    }

    /**
     * Ends the session: the close/out sign, then the MS reports the room destroyed with the number of
     * rooms this device still has (one session at a time here, so 0).
     */
    private void destroyed(String content, String reason, Consumer<OnRtClientListener.OnSignalingClientListener> sign) {
        String userId = conversationId;
        reset();
        answer(sign);
        answer(l -> l.onRoomDestroy(0, userId, reason));
    }

    private void error(int type, String code, String reason) {
        answer(l -> l.onConnectRemoteError(type, code, reason));
    }

    private void answer(Consumer<OnRtClientListener.OnSignalingClientListener> call) {
        mainHandler.post(() -> {
            OnRtClientListener.OnSignalingClientListener l;
            synchronized (this) {
                l = listener;
            }
            if (l != null) {
                call.accept(l);
            }
        });
    }

    /** {"data":{"id":id,"info":{k1:v1,...}}}, all values strings. */
    private static String ack(String id, String... info) {
        try {
            JSONObject map = new JSONObject();
            for (int i = 0; i + 1 < info.length; i += 2) {
                map.put(info[i], info[i + 1] == null ? "" : info[i + 1]);
            }
            return new JSONObject().put("data", new JSONObject().put("id", id).put("info", map)).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String idOf(String content) {
        try {
            return new JSONObject(content).getJSONObject("data").optString("id");
        } catch (JSONException | NullPointerException e) {
            return "";
        }
    }

    private static boolean isNoId(String id) {
        return id == null || id.isEmpty() || "0".equals(id);
    }
}
