/*
 * Keeps process-wide settings and shared session state as public static fields, next to fixed code
 * tables for game modes, connection results, control modes, verify types, request tags, codecs and
 * error dialogs. It also has one helper that asks the user for a fixed set of Android permissions.
 * The mutable statics (config, mode, device ids, tokens, beans) start empty, null or at a default.
 * Every caller in the process shares them, so a reader depends on other code having assigned them
 * first.
 */
package com.briteto.roamtool;

import android.Manifest;
import android.app.Activity;
import android.os.Build;

import com.miretix.util.PermissionUtil;
import com.briteto.roamtool.bean.ConversationInfoBean;
import com.briteto.roamtool.bean.InitApiBean;
import com.briteto.roamtool.bean.MsLimitBean;
import com.briteto.roamtool.bean.info.TurnsInfo;

import java.util.ArrayList;
import java.util.List;

public class RtConstants {
    /**
     * Starts null, so the field defaults in CloudConfig only apply once some code assigns a new
     * instance here.
     */
    public static CloudConfig cloudConfig;
    /**
     * Starts as the empty string, which equals none of the GAME_MODE_* constants below, so any
     * mode check fails until this is assigned.
     */
    public static String gameMode = "";//游戏模式
    public static final String GAME_MODE_EMULATOR = "emulator";
    public static final String GAME_MODE_H5 = "h5";
    public static final String GAME_MODE_CLOUD = "cloud";
    public static final String GAME_MODE_ROOM= "room";
    public static final String GAME_MODE_DEVICE= "device";

    //断开原因
    public static final int RTC_CONNECT_DISCONNECT = 0x2002;//意外断开
    /**
     * The five RTC_CONNECT_* codes are consecutive ints from 0x2001 to 0x2005; the line above is
     * 0x2002, so source order differs from numeric order.
     */
    public static final int RTC_CONNECT_SUCCESS = 0x2001;//连接成功
    public static final int RTC_CONNECT_CLOSE = 0x2003;//关闭连接
    public static final int RTC_CONNECT_FAILED = 0x2004;//连接失败
    public static final int RTC_CONNECT_OTHER_STATUS = 0x2005;//连接异常状态

    //1视频渲染方式  2硬解码 3 buffer_surface
    public static int bs_render_type = 1;

    //服务端安卓设备id
    public static String serverDeviceId;
    //本机安卓设备id
    public static String roomDeviceId;

    //滑动摇杆 微操
    public static boolean rightJoyStick = true;
    public static int rightJoyStickDelicacy = 1;
    /**
     * Ad type codes are distinct ints 0 through 6, even where two of them carry the same note.
     */
    public static final int AD_TYPE_0 = 0;             //头条
    public static final int AD_TYPE_1_BD = 1;          //百度
    public static final int AD_TYPE_2_CSJ = 2;         //头条
    public static final int AD_TYPE_3_SMATO = 3;       //smart
    public static final int AD_TYPE_4_CSJ_REWARD = 4;  //头条激励视频
    public static final int AD_TYPE_5_BLOOM = 5;       //百分流量
    public static final int AD_TYPE_6_CSJ_ALL = 6;     //大类渠道


    public static MsLimitBean msLimitBean;
    /**
     * 按键编辑 控制模式
     */
    //自定义虚拟按键
    public static final int ctrl_mode_custom_game_pad = 0x3004;
    /**
     * Custom control modes take 0x3004 and 0x3005, after the preset modes 0x3001 to 0x3003
     * declared below.
     */
    public static final int ctrl_mode_custom_key_mouse = 0x3005;
    //游戏手柄
    public static final int ctrl_mode_game_pad = 0x3001;
    //键鼠
    public static final int ctrl_mode_key_mouse = 0x3002;
    //全键盘
    public static final int ctrl_mode_full_key_board = 0x3003;

    //===ctrl 组合键 start===
    //Ctrl+Alt+Del
    public static int KEYBOARD_COMBINE_CODE_CTRL_ALT_DEL = 0x1000000;
    //任务管理器
    public static int KEYBOARD_COMBINE_CODE_TASK_MANAGER = 0x1000001;
    //资源管理器
    public static int KEYBOARD_COMBINE_CODE_RESOURCE_MANAGER = 0x1000002;
    //任自定义
    public static int KEYBOARD_COMBINE_CODE_CUSTOM = 0x1000003;

    //验证类型
    public static final int VERIFY_TYPE_MANUAL = 1;
    /**
     * Verify types run from 1 (manual, above) to 4; 0 is not one of them.
     */
    public static final int VERIFY_TYPE_PASSWORD = 2;
    public static final int VERIFY_TYPE_CERTIFICATE = 3;
    public static final int VERIFY_TYPE_COMPLEX = 4;


    //req type
    public static final String TAG_ANDROID_MS = "UA";
    /**
     * TAG_ROOM_CON and TAG_REMOTE_CON hold the same strings as GAME_MODE_ROOM and
     * GAME_MODE_DEVICE, so an equals check can't tell a tag from a mode with the same word.
     */
    public static final String TAG_ROOM_CON = "room";
    public static final String TAG_REMOTE_CON = "device";
    public static final String TAG_FORM_CLIENT = "CLI";
    public static final String TAG_LOGIN_MS = "sign_in";

    public static String sc_id = "";


    public static final String VIDEO_CODEC_H264 = "H264";
    public static final String VIDEO_CODEC_H265 = "H265";

    /**
     * These three beans start null and are shared process-wide; readers need a null check until
     * they are set.
     */
    public static ConversationInfoBean conversationInfoBean = null;
    public static TurnsInfo turnsInfo = null;
    public static InitApiBean initApiBean = null;

    /**
     * Both tokens start empty; userTokenOld is its own field, so assigning userToken leaves it
     * unchanged.
     */
    public static String userToken = "";
    public static String userTokenOld = "";

    //弹窗错误
    public static final int TYPE_REMOTE_ERROR_OTHER = 4097;
    /**
     * Error dialog types are consecutive from 4097 (0x1001, above) to 4103 (0x1007).
     */
    public static final int TYPE_REMOTE_REFUSE_APPLY = 4098;
    public static final int TYPE_REMOTE_CONNECT_RTC_FAIL = 4099;
    public static final int TYPE_JOIN_ROOM_FAIL = 4100;
    public static final int TYPE_SETTING_FAIL = 4101;
    public static final int TYPE_REMOTE_PSW_VERIFY_PSW_FAIL = 4102;
    public static final int TYPE_REMOTE_PSW_VERIFY_ERROR = 4103;

    /**
     * 游戏名称
     */
    public static String gameName = "";

    /**
     * Builds the permission list in a fixed order and passes it to PermissionUtil in one call:
     * nine names on every device, ten on Android 6.0 (API 23) and later.
     */
    public static final void requestPermission(Activity activity) {
        List<String> permissionList = new ArrayList<>();
        permissionList.add(Manifest.permission.INTERNET);
        permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);

        permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        permissionList.add(Manifest.permission.ACCESS_NETWORK_STATE);

        permissionList.add(Manifest.permission.ACCESS_WIFI_STATE);
        permissionList.add(Manifest.permission.VIBRATE);

        permissionList.add(Manifest.permission.WAKE_LOCK);
        permissionList.add(Manifest.permission.BLUETOOTH);
        permissionList.add(Manifest.permission.MODIFY_AUDIO_SETTINGS);
        // Build.VERSION_CODES.M is API 23, the level where Android began granting dangerous
        // permissions at runtime; below it REQUEST_INSTALL_PACKAGES is left out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//6.0才用动态权限
            permissionList.add(Manifest.permission.REQUEST_INSTALL_PACKAGES);

        }
        // toArray with a zero-length array makes the list allocate an array of exactly its own
        // size, so the helper gets 9 or 10 names.
        PermissionUtil.requestPermission(activity, permissionList.toArray(new String[0]));
    }


    /**
     * Decoder preferences: a fresh instance means software decoding (2) and automatic codec choice
     * ("auto"); the other listed decode_format values are force_h264 and force_h265.
     */
    public static class CloudConfig {
        /**
         * 解码方式  ❀ 1 硬解️  2 软解🧩 (默认：软解)
         */
        public int decode_type = 2;
        /**
         * 解码格式 自动 强制h264  强制h265 (默认：自动)
         * auto 🐳
         * force_h264
         * force_h265
         */
        public String decode_format = "auto";


    }
}
