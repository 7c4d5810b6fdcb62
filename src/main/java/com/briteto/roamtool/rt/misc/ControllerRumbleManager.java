/*
 * Turns rumble requests with low and high frequency motor strengths into vibration on an input
 * device's vibrator, only while isEnable is true. Each call records a sequence number per device
 * and starts a thread that waits, vibrates, waits again and stops. A newer call on the same device
 * makes older threads skip both steps. rumbleSingleVibrator mixes the two strengths into one
 * amplitude and plays it as a long one-shot effect or, on older releases, as a repeating on/off
 * pattern.
 */
package com.briteto.roamtool.rt.misc;

import android.media.AudioAttributes;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;
import android.view.InputDevice;

import com.miretix.util.CMd;
import com.briteto.common.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

public class ControllerRumbleManager {

    /**
     * Global switch checked on every rumble call; when false the call returns before any thread
     * starts.
     */
    public static boolean isEnable = false;

    public static void setIsEnable(boolean v) {
        isEnable = v;
    }

    /**
     * Per device id, the number of the latest rumble call. Only that call's thread starts or stops
     * the device's vibration. Both fields are guarded by latestCalls.
     */
    private static final Map<Integer, Integer> latestCalls = new HashMap<>();
    /**
     * Last number handed out; it starts at 0, so the first call gets 1.
     */
    private static int calls = 0;

    /**
     * 震动函数
     */
    public static void rumble(final InputDevice device,
                              final short startDelay,
                              final short duration,
                              final short lowFreqMotor, // Low frequency
                              final short highFreqMotor) { // High frequency
        CMd.Syo("物理手柄震动 ControllerRumbleManager rumble 参数=" + lowFreqMotor + "   " + highFreqMotor);
        CMd.Syo("物理手柄震动 ControllerRumbleManager ControllerRumbleManager.isEnable=" + isEnable);
        if (!isEnable) return;
        // Every null device shares the key -1, and its thread does nothing, since handleRumble
        // ignores a null device.
        final int deviceId = device == null ? -1 : device.getId();
        final int call;
        synchronized (latestCalls) {
            // Example: two quick calls on device 5 get 1 and 2; once the map holds 2 for device 5,
            // the thread of call 1 neither starts nor stops vibration.
            call = ++calls;
            latestCalls.put(deviceId, call);
        }
        // Each call gets its own thread. It waits startDelay ms, starts vibrating, waits duration
        // ms, then stops by sending zero strengths. A later call on the same device takes over, so
        // an earlier thread then neither starts nor stops the vibration.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // An interrupted sleep is logged and the thread carries on at once instead of
                    // exiting.
                    Thread.sleep(startDelay);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                CMd.Syo("物理手柄震动 ControllerRumbleManager try");
                synchronized (latestCalls) {
                    // The check and the vibrator call share the lock, so a newer call cannot take
                    // over between them.
                    if (latestCalls.get(deviceId) == call) {
                        handleRumble(device, lowFreqMotor, highFreqMotor);
                    }
                }

                try {
                    Thread.sleep(duration);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                synchronized (latestCalls) {
                    if (latestCalls.get(deviceId) == call) {
                        // Zero strengths give amplitude 0, which cancels the vibrator.
                        handleRumble(device, (short) 0, (short) 0);
                    }
                }
            }
        }).start();
    }

    /**
     * For any non-null device, on every SDK level, passes that device's vibrator to
     * rumbleSingleVibrator.
     */
    private static void handleRumble(InputDevice device, short lowFreqMotor, short highFreqMotor) {
        CMd.Syo(" 物理手柄震动 handleRumble 版本比较 Build.VERSION.SDK_INT =" + Build.VERSION.SDK_INT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && device != null) {
            CMd.Syo(" 物理手柄震动 handleRumble 启动震动 =");
            rumbleSingleVibrator(device.getVibrator(), lowFreqMotor, highFreqMotor);
        } else if (device != null) {
            rumbleSingleVibrator(device.getVibrator(), lowFreqMotor, highFreqMotor);
        }
    }

    private static void rumbleSingleVibrator(Vibrator vibrator, short lowFreqMotor, short highFreqMotor) {
        CMd.Syo(" 物理手柄震动 rumbleSingleVibrator 参数 =" + lowFreqMotor + "   " + highFreqMotor);
        // Only the high byte of each strength counts: 0x8000 shifts with sign extension to -128
        // and the mask makes it 128.
        short lowFreqMotorMSB = (short) ((lowFreqMotor >> 8) & 0xff);
        short highFreqMotorMSB = (short) ((highFreqMotor >> 8) & 0xff);
        // Example: high bytes 128 and 64 give 102.4 + 21.12, truncated to 123; both at 255 give
        // 288, which the next line clamps to 255.
        int simulatedAmplitude = (int) ((lowFreqMotorMSB * 0.8 + highFreqMotorMSB * 0.330));
        simulatedAmplitude = Math.min(simulatedAmplitude, 255);
        CMd.Syo(" 物理手柄震动 rumbleSingleVibrator simulatedAmplitude =" + simulatedAmplitude);
        Log.d("TAG", "rumbleSingleVibrator lowFreqMotorMSB:" + lowFreqMotorMSB + " highFreqMotorMSB:" + highFreqMotorMSB);
        // Besides the stop call, strengths whose high bytes are 0 also lead to cancel.
        if (simulatedAmplitude == 0) {
            vibrator.cancel();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The one-shot lasts 60000 ms and keeps going until the zero-strength call cancels
                // it or another vibrate replaces it.
                VibrationEffect effect = VibrationEffect.createOneShot(60000, simulatedAmplitude);
                AudioAttributes vibrationAttributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME).build();
                CMd.Syo("按键震动===vibrate==96");
                vibrator.vibrate(effect, vibrationAttributes);
                LogUtil.d(" vibrator.vibrate");
            } else {
                // Without amplitude control, strength becomes a duty cycle within a 20 ms period:
                // 123 gives 9 ms on and 11 ms off, repeated from index 0 until cancel.
                long onTime = (long) (simulatedAmplitude / 255.0 * 20);
                long offTime = 20 - onTime;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    AudioAttributes vibrationAttributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME).build();
                    CMd.Syo("按键震动===vibrate==112");
                    vibrator.vibrate(new long[]{0, onTime, offTime}, 0, vibrationAttributes);
                } else {
                    // 兼容 LOLLIPOP 以下的版本
                    CMd.Syo("按键震动===vibrate==116");
                    vibrator.vibrate(new long[]{0, onTime, offTime}, 0);
                }
            }
        }
    }

}
