// Stand-in for the streaming engine's feedback event (com.briteto.jyengine.JyFeedBackEvent, part of
// the cloud-game engine that is not in the tree). Only the fields the app reads.
package com.briteto.jyengine;

/**
 * 游戏回执：4 手柄震动，6 鼠标图标，7 鼠标模式，11 打开网址。
 */
public class JyFeedBackEvent {
    public int eventID;
    /** Cursor bitmap bytes (eventID 6); null means no cursor. */
    public byte[] cursorIcon;
    /** Cursor hotspot (eventID 6). */
    public float x_offset;
    public float y_offset;
    /** URL to open (eventID 11). */
    public String url;
    /** Rumble request (eventID 4). */
    public GamepadEvent gamepadEvent;

    /** One rumble request for the pad at {@code index} of WhaleCloud.getHandleList(). */
    public static class GamepadEvent {
        public int index;
        public int startDelay;
        public int duration;
        public int wLeftMotor;
        public int wRightMotor;
    }
}
