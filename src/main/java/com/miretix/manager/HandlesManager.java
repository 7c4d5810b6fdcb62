/*
 * Identifies game controllers: getDeviceName looks up a device id through the system InputManager
 * and returns an empty string when the service or the device is missing. checkCompanyHandleMode
 * maps a device name to a vendor mode code by substring match.
 */
package com.miretix.manager;

import android.content.Context;
import android.hardware.input.InputManager;
import android.view.InputDevice;

import com.miretix.util.CMd;

/**
 * 手柄管理类
 */
public class HandlesManager {

    //获取设备名字
    public static String getDeviceName(Context context, int deviceId) {
        InputManager im = (InputManager) context.getSystemService(Context.INPUT_SERVICE);
        if (im != null) {
            InputDevice inputDevice = im.getInputDevice(deviceId);
            if(inputDevice==null){
                return "";
            }else{
                // Logs the full device description before returning only its name.
                CMd.Syo("设备==="+"名字==="+"全部==="+inputDevice.toString());
                return inputDevice.getName();
            }

        } else {
            return "";
        }
    }

    //检测各个厂商手柄模式
    public static int checkCompanyHandleMode(InputDevice inputDevice ){
        // inputDevice must not be null, but its name may be. Checks run in order and the first
        // substring found wins; a null name or no match returns 0, and a known pad returns a code
        // from 1 to 5.
        String name = inputDevice.getName();
        CMd.Syo("显示设备信息===手柄模式判断===name==="+name);
        if(name!=null&&name.contains("Microsoft X-Box 360 pad")){
            return 1;
        }
        else if(name!=null&&name.contains("HJC Game BETOP BFM GAMEPAD")){
            return 2;
        }
        else if(name!=null&&name.contains("HJC Game [ BETOP CONTROLLER ]")){
            return 3;
        }
        //Mouse名称包含D2Z名称，需先判断
        else if(name!=null&&name.contains("BEITONG BEITONG D2Z BFM GAMEPAD Mouse")){
            return 5;
        }
        else if(name!=null&&name.contains("BEITONG BEITONG D2Z BFM GAMEPAD")){
            return 4;
        }
        return 0;
    }

}
