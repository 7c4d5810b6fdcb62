// Stand-in for the streaming engine (com.briteto.jyengine.WhaleCloud, the cloud-game SDK that is not
// in the tree). No video and no network: it keeps the session state, logs every call it is given
// under the tag "WhaleCloud" (message "<method> <what it carried>") and drives JyGameStatusListener
// plainly, posting each callback on the main looper.
package com.briteto.jyengine;

import android.app.Application;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;

import com.briteto.jyengine.input.Handle;
import com.briteto.jyengine.input.tController;
import com.briteto.jyengine.input.tMouse;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 云游戏引擎。Session: start / takePlayGame / reconPlayGame → onGameStarting, onEvent(52000),
 * onEvent(54000), onGameBegin, one onGameQos; stopGame(cause) → onGameStop. While a session runs,
 * keys and pad motion given to the engine count as consumed.
 */
public class WhaleCloud {
    static final String TAG = "WhaleCloud";
    /** sdkLoading without a token. */
    public static final int ERR_NO_TOKEN = 40001;
    /** Loading progress events: connecting to the game server, stream connected. */
    public static final int EVENT_CONNECTING = 52000;
    public static final int EVENT_CONNECTED = 54000;
    /** XInput has four controller slots. */
    private static final int PAD_SLOTS = 4;
    /** Output frame rate of the stream the stand-in reports. */
    private static final int FRAME_RATE = 60;

    private static final WhaleCloud INSTANCE = new WhaleCloud();

    /** 引擎初始化结果。 */
    public interface OnSdkListener {
        void onSdkFail(int code, String msg);

        void onSdkSucc();
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Rect gameRect = new Rect();
    private JyGameStatusListener listener;
    /** Counts sessions, so callbacks of a stopped session are dropped. */
    private int session;
    private boolean running;

    public static WhaleCloud getInstance() {
        return INSTANCE;
    }

    /** The stand-in always logs (tests read the log), so this only records the call. */
    public void isShowLog(boolean show) {
        Log.i(TAG, "isShowLog " + show);
    }

    public void sdkLoading(Application app, String callback, String baseUrl, String token, String sn,
                           final OnSdkListener sdkListener) {
        Log.i(TAG, "sdkLoading " + baseUrl + " sn=" + sn + " token=" + (isEmpty(token) ? "none" : "set"));
        if (isEmpty(token)) {
            mainHandler.post(() -> sdkListener.onSdkFail(ERR_NO_TOKEN, "token is empty"));
        } else {
            JyConfig.getInstance().mApplication = app;
            mainHandler.post(sdkListener::onSdkSucc);
        }
    }

    /** Render type 3 (buffer_surface) draws into the plain SurfaceView, the others into JySurfaceView. */
    public boolean isLegcyView() {
        return JyConfig.getInstance().bs_render_type == 3;
    }

    public void initVideoView(JySurfaceView view) {
        Log.i(TAG, "initVideoView " + view.getClass().getSimpleName());
    }

    public void initVideoViewLegacy(SurfaceView view) {
        Log.i(TAG, "initVideoViewLegacy " + view.getClass().getSimpleName());
    }

    public void start(String gameString, JyGameStatusListener l) {
        Log.i(TAG, "start " + gameString);
        begin(gameString, l);
    }

    public void takePlayGame(String gameString, JyGameStatusListener l) {
        Log.i(TAG, "takePlayGame " + gameString);
        begin(gameString, l);
    }

    public void reconPlayGame(String gameString, JyGameStatusListener l) {
        Log.i(TAG, "reconPlayGame " + gameString);
        begin(gameString, l);
    }

    private synchronized void begin(String gameString, JyGameStatusListener l) {
        JyConfig.getInstance().sc_id = scIdOf(gameString);
        listener = l;
        running = true;
        final int id = ++session;
        mainHandler.post(() -> {
            if (!isCurrent(id)) {
                return;
            }
            l.onGameStarting();
            l.onEvent(EVENT_CONNECTING, "connecting");
            l.onEvent(EVENT_CONNECTED, "connected");
            l.onGameBegin();
            l.onGameQos(qos());
        });
    }

    private static int scIdOf(String gameString) {
        try {
            return new JSONObject(gameString).optInt("sc_id");
        } catch (JSONException | NullPointerException e) {
            return 0;
        }
    }

    private synchronized boolean isCurrent(int id) {
        return running && id == session;
    }

    /** QoS of the local stream: the received frame is the game rect; nothing is lost, no delay. */
    private synchronized Map<String, String> qos() {
        Map<String, String> map = new HashMap<>();
        map.put("FrameWidthReceived", String.valueOf(gameRect.width()));
        map.put("FrameHeightReceived", String.valueOf(gameRect.height()));
        map.put("FrameRateOutput", String.valueOf(FRAME_RATE));
        map.put("Rtt", "0");
        map.put("percent", "0.0%");
        map.put("sc_id", String.valueOf(JyConfig.getInstance().sc_id));
        return map;
    }

    public synchronized void stopGame(String cause) {
        Log.i(TAG, "stopGame " + cause);
        if (!running) {
            return;
        }
        running = false;
        final JyGameStatusListener l = listener;
        listener = null;
        mainHandler.post(l::onGameStop);
    }

    public synchronized void setGameRect(int x, int y, int w, int h) {
        Log.i(TAG, "setGameRect " + x + "," + y + " " + w + "x" + h);
        gameRect.set(x, y, x + w, y + h);
    }

    /** Returns true (consumed) while a game runs. */
    public synchronized boolean handleKeyEvent(int keyCode, KeyEvent event, boolean down) {
        Log.i(TAG, "handleKeyEvent " + keyCode + (down ? " down" : " up") + " device=" + event.getDeviceId());
        return running;
    }

    /** Pad and joystick motion is consumed while a game runs; mouse and touch are left to the app. */
    public synchronized boolean dispatchGenericMotionEvent(MotionEvent event) {
        boolean pad = event.isFromSource(InputDevice.SOURCE_JOYSTICK) || event.isFromSource(InputDevice.SOURCE_GAMEPAD);
        StringBuilder sb = new StringBuilder("dispatchGenericMotionEvent ")
                .append(MotionEvent.actionToString(event.getAction()))
                .append(" source=0x").append(Integer.toHexString(event.getSource()));
        if (pad) {
            sb.append(" x=").append(event.getAxisValue(MotionEvent.AXIS_X))
                    .append(" y=").append(event.getAxisValue(MotionEvent.AXIS_Y))
                    .append(" z=").append(event.getAxisValue(MotionEvent.AXIS_Z))
                    .append(" rz=").append(event.getAxisValue(MotionEvent.AXIS_RZ))
                    .append(" lt=").append(event.getAxisValue(MotionEvent.AXIS_LTRIGGER))
                    .append(" rt=").append(event.getAxisValue(MotionEvent.AXIS_RTRIGGER))
                    .append(" hat=").append(event.getAxisValue(MotionEvent.AXIS_HAT_X))
                    .append(",").append(event.getAxisValue(MotionEvent.AXIS_HAT_Y));
        } else {
            sb.append(" x=").append(event.getX()).append(" y=").append(event.getY())
                    .append(" buttons=").append(event.getButtonState())
                    .append(" vscroll=").append(event.getAxisValue(MotionEvent.AXIS_VSCROLL));
        }
        Log.i(TAG, sb.toString());
        return running && pad;
    }

    /** Logs the held-key list as sent, newest first, e.g. {@code sendKeyBoardStatus [65 down, 16 down]}. */
    public void sendKeyBoardStatus(ArrayList<KeyEvent> keys) {
        List<String> items = new ArrayList<>();
        for (KeyEvent k : keys) {
            items.add(k.getKeyCode() + (k.getAction() == KeyEvent.ACTION_DOWN ? " down" : " up"));
        }
        Log.i(TAG, "sendKeyBoardStatus " + items);
    }

    public void sendMouse(tMouse mouse) {
        Log.i(TAG, "sendMouse " + mouse);
    }

    public void sendGamepadStatus(tController pad) {
        Log.i(TAG, "sendGamepadStatus " + pad);
    }

    public void requestHangup(String json) {
        Log.i(TAG, "requestHangup " + json);
    }

    public void setServiceLevel(String levelConfig) {
        Log.i(TAG, "setServiceLevel " + levelConfig);
    }

    public void sendRestartGame(String extra, boolean restart) {
        Log.i(TAG, "sendRestartGame [" + extra + "] " + restart);
    }

    /**
     * One slot per XInput controller: the device id of each connected physical pad in the order
     * Android lists them, -1 for an empty slot.
     */
    public Handle[] getHandleList() {
        Handle[] list = new Handle[PAD_SLOTS];
        int slot = 0;
        for (int id : InputDevice.getDeviceIds()) {
            InputDevice device = InputDevice.getDevice(id);
            if (slot < PAD_SLOTS && device != null && !device.isVirtual()
                    && (device.supportsSource(InputDevice.SOURCE_GAMEPAD) || device.supportsSource(InputDevice.SOURCE_JOYSTICK))) {
                list[slot++] = new Handle(id);
            }
        }
        while (slot < PAD_SLOTS) {
            list[slot++] = new Handle(-1);
        }
        return list;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
