/*
 * Mutable record for one on-screen control: pixel size and edges, key and text settings, zoom
 * step, alpha and an optional list of wheel entries. Position fields are public and written both
 * directly and through setters, while width and height are set separately from the edges. Defaults
 * are an empty keyboardName, alpha 1, zero numbers and null for the other strings and the list.
 */
package com.briteto.roamtool.ui.widget.interfaces;

import java.util.List;

/**
 * 屏幕上一个控件的数据：像素位置大小，以及按键、文字、缩放、透明度、轮盘项。
 * 保存布局时逐项抄进 CustomLayoutBean.ViewData（JSON 保存），加载时由 setCustomViewData 抄回。
 */
public class ViewData {
    /**
     * Pixel size, set from onSizeChanged and place independently of the four edges.
     */
    public int width;
    public int height;
    /**
     * Edges in pixels as passed to onLayout or place; on release left and top also become the
     * view's margins.
     */
    public int left;
    public int top;
    public int right;
    public int bottom;
    /**
     * Starts as an empty string, unlike the other strings, which start null.
     */
    private String keyboardName = "";
    private int keyboardCode;
    private String btnText;
    private String btnName;
    private String combineKeys;
    private int subType;
    /**
     * Zero by default; shown as the zoom dialog's step number and updated from its callback.
     */
    private int zoomMultiple;
    /**
     * Defaults to fully opaque.
     */
    private float alpha = 1f;
    /**
     * Null until set; there is no empty-list default.
     */
    private List<CircleWheelListItem> circleWheelList;

    /**
     * 记录控件四边位置
     */
    public void setViewData(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getLeft() {
        return left;
    }

    public int getTop() {
        return top;
    }

    public int getRight() {
        return right;
    }

    public int getBottom() {
        return bottom;
    }

    public String getKeyboardName() {
        return keyboardName;
    }

    public void setKeyboardName(String keyboardName) {
        this.keyboardName = keyboardName;
    }

    public int getKeyboardCode() {
        return keyboardCode;
    }

    public void setKeyboardCode(int keyboardCode) {
        this.keyboardCode = keyboardCode;
    }

    public String getBtnText() {
        return btnText;
    }

    public void setBtnText(String btnText) {
        this.btnText = btnText;
    }

    public String getBtnName() {
        return btnName;
    }

    public void setBtnName(String btnName) {
        this.btnName = btnName;
    }

    public String getCombineKeys() {
        return combineKeys;
    }

    public void setCombineKeys(String combineKeys) {
        this.combineKeys = combineKeys;
    }

    public int getSubType() {
        return subType;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    public int getZoomMultiple() {
        return zoomMultiple;
    }

    public void setZoomMultiple(int zoomMultiple) {
        this.zoomMultiple = zoomMultiple;
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    /**
     * Returns the stored list itself, so changes through it affect this ViewData.
     */
    public List<CircleWheelListItem> getCircleWheelList() {
        return circleWheelList;
    }

    /**
     * Keeps the reference it is given, without copying.
     */
    public void setCircleWheelList(List<CircleWheelListItem> circleWheelList) {
        this.circleWheelList = circleWheelList;
    }

    /**
     * 轮盘的一项：动作、键值、键名、类型
     */
    public static class CircleWheelListItem {
        private int type;
        private int btnAction;
        private int keyboardCode;
        /**
         * Empty-string default, matching the outer class.
         */
        private String keyboardName = "";
        private int subType;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public int getBtnAction() {
            return btnAction;
        }

        public void setBtnAction(int btnAction) {
            this.btnAction = btnAction;
        }

        public int getKeyboardCode() {
            return keyboardCode;
        }

        public void setKeyboardCode(int keyboardCode) {
            this.keyboardCode = keyboardCode;
        }

        public String getKeyboardName() {
            return keyboardName;
        }

        public void setKeyboardName(String keyboardName) {
            this.keyboardName = keyboardName;
        }

        public int getSubType() {
            return subType;
        }

        public void setSubType(int subType) {
            this.subType = subType;
        }
    }
}
