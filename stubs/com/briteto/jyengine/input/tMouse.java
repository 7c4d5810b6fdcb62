// Stand-in for the streaming engine's mouse state (com.briteto.jyengine.input.tMouse, part of the
// cloud-game engine that is not in the tree).
package com.briteto.jyengine.input;

/**
 * 鼠标状态：absolute position as a fraction of the game area, relative move as bytes, the three
 * buttons and one wheel step (up, down or none).
 */
public class tMouse {
    public float xPercent;
    public float yPercent;
    public byte xOffeset;
    public byte yOffeset;
    private boolean left, right, middle;
    /** 1 wheel up, -1 wheel down, 0 none. */
    private int scroll;

    public void set_leftButton(boolean down) {
        left = down;
    }

    public void set_RightButton(boolean down) {
        right = down;
    }

    public void set_ScrollButton(boolean down) {
        middle = down;
    }

    /** A pressed step replaces any earlier one; a release clears the wheel whatever its direction. */
    public void set_scrollup(boolean up, boolean pressed) {
        scroll = pressed ? (up ? 1 : -1) : 0;
    }

    /** e.g. {@code x=0.25 y=1.0 dx=3 dy=-2 left=true right=false middle=false wheel=up} */
    @Override
    public String toString() {
        return "x=" + xPercent + " y=" + yPercent + " dx=" + xOffeset + " dy=" + yOffeset
                + " left=" + left + " right=" + right + " middle=" + middle
                + " wheel=" + (scroll > 0 ? "up" : scroll < 0 ? "down" : "none");
    }
}
