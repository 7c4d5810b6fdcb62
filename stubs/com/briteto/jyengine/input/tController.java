// Stand-in for the streaming engine's gamepad state (com.briteto.jyengine.input.tController, part of
// the cloud-game engine that is not in the tree). XInput layout: a button mask, two triggers, two sticks.
package com.briteto.jyengine.input;

import java.util.Locale;

/**
 * 手柄状态。Buttons use the XInput masks (DPAD 1/2/4/8, START 0x10, BACK 0x20, LS 0x40, RS 0x80,
 * LB 0x100, RB 0x200, A 0x1000, B 0x2000, X 0x4000, Y 0x8000); triggers are bytes where -1 (0xFF)
 * is fully pressed; sticks are floats as the caller gives them.
 */
public class tController {
    public byte bLeftTrigger;
    public byte bRightTrigger;
    private final byte index;
    private int buttons;
    private float leftX, leftY, rightX, rightY;

    public tController(byte index) {
        this.index = index;
    }

    public void setXY(float x, float y, boolean isLeftStick) {
        if (isLeftStick) {
            leftX = x;
            leftY = y;
        } else {
            rightX = x;
            rightY = y;
        }
    }

    /** Sets or clears the mask's bits; other held buttons stay. */
    public void setButton(short mask, boolean down) {
        int bits = mask & 0xFFFF;
        buttons = down ? (buttons | bits) : (buttons & ~bits);
    }

    /** e.g. {@code pad0 buttons=0x1001 lt=255 rt=0 left=(0.5,-0.25) right=(0.0,0.0)} */
    @Override
    public String toString() {
        return String.format(Locale.US, "pad%d buttons=0x%04x lt=%d rt=%d left=(%s,%s) right=(%s,%s)",
                index, buttons, bLeftTrigger & 0xFF, bRightTrigger & 0xFF, leftX, leftY, rightX, rightY);
    }
}
