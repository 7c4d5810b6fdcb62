/*
 * Write-only holder the host fills with current settings before it becomes JSON for the settings
 * page. It has only setters, so the field names are the whole contract with the page: renaming a
 * field changes the key the page sees. Most values are strings; only alpha and the two
 * sensitivities are ints, and is_cloud and enable_restart are booleans.
 */
package com.briteto.roamtool.bean.info;

/**
 * 游戏内设置页 getData 返回给页面的当前设置（字段名即页面读的 JSON 键，与 setData 的 column 相同）
 */
public class SettingPageInfo {
    private String opmode;
    private String virtualButtonShow;
    private String show_face_scale;
    private String right_joystick;
    private String viberate;
    /**
     * An int, so the page receives a number rather than text.
     */
    private int btn_alpha;
    /**
     * Mouse sensitivity as a number; ControllerProtocol holds the live value, which defaults to
     * 100.
     */
    private int mouse_delicacy;
    private int right_joystick_delicacy;
    private String show_face_level;
    private String fps;
    private String qosNetwork;
    private String qosGraphic;
    /**
     * Booleans, so they reach the page as true or false rather than as strings.
     */
    private boolean is_cloud;
    private boolean enable_restart;
    private String rumble;

    public void setOpmode(String opmode) {
        this.opmode = opmode;
    }

    public void setVirtualButtonShow(String virtualButtonShow) {
        this.virtualButtonShow = virtualButtonShow;
    }

    public void setShow_face_scale(String show_face_scale) {
        this.show_face_scale = show_face_scale;
    }

    public void setRight_joystick(String right_joystick) {
        this.right_joystick = right_joystick;
    }

    public void setViberate(String viberate) {
        this.viberate = viberate;
    }

    public void setBtn_alpha(int btn_alpha) {
        this.btn_alpha = btn_alpha;
    }

    public void setMouse_delicacy(int mouse_delicacy) {
        this.mouse_delicacy = mouse_delicacy;
    }

    public void setRight_joystick_delicacy(int right_joystick_delicacy) {
        this.right_joystick_delicacy = right_joystick_delicacy;
    }

    public void setShow_face_level(String show_face_level) {
        this.show_face_level = show_face_level;
    }

    public void setFps(String fps) {
        this.fps = fps;
    }

    public void setQosNetwork(String qosNetwork) {
        this.qosNetwork = qosNetwork;
    }

    public void setQosGraphic(String qosGraphic) {
        this.qosGraphic = qosGraphic;
    }

    public void setIs_cloud(boolean is_cloud) {
        this.is_cloud = is_cloud;
    }

    public void setEnable_restart(boolean enable_restart) {
        this.enable_restart = enable_restart;
    }

    public void setRumble(String rumble) {
        this.rumble = rumble;
    }
}
