/*
 * Models a set of on-screen control layouts for JSON and Java serialization. The bean holds a list
 * of Program layouts, each Program holds a list of ViewData buttons, and a ViewData may hold a
 * CircleWheelListItem list. ViewData.setLayoutData takes pixel geometry and also stores width,
 * height, left and top as fractions of the current screen size, read through ScreenUtil and the
 * shared AppContext. Each level turns into a JSON string with toJson or a readable dump with
 * toString.
 */
package com.briteto.roamtool.bean;

import com.miretix.util.JsonUtil;
import com.miretix.util.ScreenUtil;
import com.briteto.jyengine.eventbus.AppContext;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements Serializable, and so does every nested type it reaches; a new field of a
 * non-serializable type would make Java serialization of the whole tree fail.
 */
public class CustomLayoutBean implements Serializable {
    
    /**
     * Starts as an empty list, but setProgramList can replace it with null, so getProgramList is
     * not guaranteed non-null after that.
     */
    private List<Program> programList = new ArrayList<>();

    public List<Program> getProgramList() {
        // Returns the live list, not a copy; adding to it changes this bean.
        return programList;
    }

    public void setProgramList(List<Program> programList) {
        this.programList = programList;
    }

    /**
     * One named layout: its buttons in viewDataList, plus flags and a joystick sensitivity that
     * apply to the whole layout.
     */
    public static class Program implements Serializable {
        private int id;
        private String programName;
        private List<ViewData> viewDataList = new ArrayList<>();
        /**
         * A new Program is a game pad layout, not a system one, with micro-control off,
         * sensitivity 100 and an empty game name.
         */
        private boolean isGamePad = true;
        //是否可以删除
        private boolean isSystem = false;
        //是否使用微操
        private boolean isSwitch = false;
        //摇杆灵敏度
        private int mouseDelicacy = 100;
        private String gameName = "";

        public String getGameName() {
            return gameName;
        }

        public void setGameName(String gameName) {
            this.gameName = gameName;
        }

        public int getMouseDelicacy() {
            return mouseDelicacy;
        }

        public void setMouseDelicacy(int mouseDelicacy) {
            this.mouseDelicacy = mouseDelicacy;
        }

        public boolean isSystem() {
            return isSystem;
        }

        /**
         * setIsSystem and setSystem below both write isSystem and have the same effect.
         */
        public void setIsSystem(boolean system) {
            isSystem = system;
        }

        public boolean isGamePad() {
            return isGamePad;
        }

        public void setGamePad(boolean gamePad) {
            isGamePad = gamePad;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getProgramName() {
            return programName;
        }

        public void setProgramName(String programName) {
            this.programName = programName;
        }

        public List<ViewData> getViewDataList() {
            // Returns the live list; edits through it change this Program.
            return viewDataList;
        }

        public void setViewDataList(List<ViewData> viewDataList) {
            this.viewDataList = viewDataList;
        }

        public void setSystem(boolean system) {
            isSystem = system;
        }

        public boolean isSwitch() {
            return isSwitch;
        }

        public void setSwitch(boolean aSwitch) {
            isSwitch = aSwitch;
        }

        /**
         * Goes through JsonUtil.toJsonByGsonBuilder, while ViewData and the outer bean go through
         * JsonUtil.toJson, so the two paths use different helpers.
         */
        public String toJson() {
            return JsonUtil.toJsonByGsonBuilder(this);
        }

        @Override
        public String toString() {
            // viewDataList is printed through each ViewData's own toString.
            return "Program{" +
                    "id=" + id +
                    ", programName='" + programName + '\'' +
                    ", viewDataList=" + viewDataList +
                    ", isGamePad=" + isGamePad +
                    ", isSystem=" + isSystem +
                    ", isSwitch=" + isSwitch +
                    ", mouseDelicacy=" + mouseDelicacy +
                    ", gameName='" + gameName + '\'' +
                    '}';
        }
    }

    /**
     * One on-screen button; its fields are package-private, so code in this package can read and
     * write them directly, bypassing the setters.
     */
    public static class ViewData implements Serializable {

        /**
         * Pixel geometry as given to setLayoutData; right and bottom are kept as passed and not
         * checked against left+width or top+height.
         */
        String btnName;
        int width;
        int height;
        int left;
        int top;
        int right;
        int bottom;
        /**
         * A new ViewData has an empty key name and code 0 until setKeyboardCode or the
         * nine-argument setLayoutData sets them.
         */
        String keyboardName = "";
        int keyboardCode = 0;

        int zoomMultiple = 0;


        /**
         * Starts fully opaque at 1f; zoomMultiple above starts at 0.
         */
        float alpha = 1f;

        //宽度百分比
        float widthPercent;
        //高度百分比
        float heightPercent;
        //左边距百分比
        float leftPercent;
        //顶边距百分比
        float topPercent;
        //文字大小百分比
        float textSizePercent;
        /**
         * 按键动作   小于1000 是具体的动作 1000-2000 区域  2000-3000 是范围   具体类未知    》3000 摇杆
         */
        int btnAction;
        /**
         * 按键属性类型   普通键盘
         * 轮询键盘  1 0
         * 队列键盘  2 0
         */
        int subType;
        /**
         * 按键文字   如果轮询 队列需要
         */
        String btnText;
        /**
         * 组合键值
         */
        String combineKeys;
        /**
         * 1 游戏区域  2 键鼠输入区域  3 其他
         */
        int controlType;
        /**
         * 轮询集合
         */
        List<CircleWheelListItem> circleWheelList;

        /**
         * circleWheelList has no initializer, so it is null on a new ViewData until set, unlike
         * Program.viewDataList, which starts empty.
         */
        public List<CircleWheelListItem> getCircleWheelList() {
            return circleWheelList;
        }

        public void setCircleWheelList(List<CircleWheelListItem> circleWheelList) {
            this.circleWheelList = circleWheelList;
        }

        /**
         * Stores the four fractions as given with no range check; setLayoutData computes them, but
         * a direct caller can pass any float. textSizePercent is set only through its own setter.
         */
        public void setPercent(float widthPercent, float heightPercent, float leftPercent, float topPercent) {
            this.widthPercent = widthPercent;
            this.heightPercent = heightPercent;
            this.leftPercent = leftPercent;
            this.topPercent = topPercent;
        }

        public float getAlpha() {
            return alpha;
        }

        public void setAlpha(float alpha) {
            this.alpha = alpha;
        }

        public float getWidthPercent() {
            return widthPercent;
        }

        public void setWidthPercent(float widthPercent) {
            this.widthPercent = widthPercent;
        }

        public float getHeightPercent() {
            return heightPercent;
        }

        public void setHeightPercent(float heightPercent) {
            this.heightPercent = heightPercent;
        }

        public float getLeftPercent() {
            return leftPercent;
        }

        public void setLeftPercent(float leftPercent) {
            this.leftPercent = leftPercent;
        }

        public float getTopPercent() {
            return topPercent;
        }

        public void setTopPercent(float topPercent) {
            this.topPercent = topPercent;
        }

        public float getTextSizePercent() {
            return textSizePercent;
        }

        public void setTextSizePercent(float textSizePercent) {
            this.textSizePercent = textSizePercent;
        }

        public int getZoomMultiple() {
            return zoomMultiple;
        }

        public void setZoomMultiple(int zoomMultiple) {
            this.zoomMultiple = zoomMultiple;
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

        public String getBtnName() {
            return btnName;
        }

        public void setBtnName(String btnName) {
            this.btnName = btnName;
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

        public void setLeft(int left) {
            this.left = left;
        }

        public int getTop() {
            return top;
        }

        public void setTop(int top) {
            this.top = top;
        }

        public int getRight() {
            return right;
        }

        public void setRight(int right) {
            this.right = right;
        }

        public int getBottom() {
            return bottom;
        }

        public void setBottom(int bottom) {
            this.bottom = bottom;
        }

        public int getBtnAction() {
            return btnAction;
        }

        public void setBtnAction(int btnAction) {
            this.btnAction = btnAction;
        }

        public int getSubType() {
            return subType;
        }

        public void setSubType(int subType) {
            this.subType = subType;
        }

        public String getBtnText() {
            return btnText;
        }

        public void setBtnText(String btnText) {
            this.btnText = btnText;
        }

        public String getCombineKeys() {
            return combineKeys;
        }

        public void setCombineKeys(String combineKeys) {
            this.combineKeys = combineKeys;
        }

        public int getControlType() {
            return controlType;
        }

        public void setControlType(int controlType) {
            this.controlType = controlType;
        }

        /**
         * Stores the pixel values, then divides width and left by the screen width, and height and
         * top by the screen height. Each int is widened to float, so nothing is truncated: a 270
         * px wide button at left 540 on a 1080 px wide screen gets widthPercent 0.25 and
         * leftPercent 0.5. right and bottom are not turned into fractions, and the keyboard fields
         * keep their previous values.
         */
        public void setLayoutData(String btnName,
                                  int width,
                                  int height,
                                  int left,
                                  int top,
                                  int right,
                                  int bottom) {
            this.btnName = btnName;
            this.width = width;
            this.height = height;
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
            // Screen size is read on every call through the shared AppContext, so the fractions
            // reflect the screen at that moment; a size of 0 would make the float divisions give
            // Infinity or NaN instead of throwing.
            float widthPixel = ScreenUtil.getWidthPixel(AppContext.getContext());
            float heightPixel = ScreenUtil.getHeightPixel(AppContext.getContext());
            setPercent(width / widthPixel, height / heightPixel, left / widthPixel, top / heightPixel);
        }

        /**
         * Same as the seven-argument version, but also sets keyboardName and keyboardCode before
         * computing the fractions.
         */
        public void setLayoutData(String btnName,
                                  int width,
                                  int height,
                                  int left,
                                  int top,
                                  int right,
                                  int bottom,
                                  String keyboardName,
                                  int keyboardCode) {
            this.btnName = btnName;
            this.width = width;
            this.height = height;
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
            this.keyboardName = keyboardName;
            this.keyboardCode = keyboardCode;
            float widthPixel = ScreenUtil.getWidthPixel(AppContext.getContext());
            float heightPixel = ScreenUtil.getHeightPixel(AppContext.getContext());
            setPercent(width / widthPixel, height / heightPixel, left / widthPixel, top / heightPixel);
        }

        /**
         * Serializes this ViewData with JsonUtil.toJson without changing any field.
         */
        public String toJson() {
            return JsonUtil.toJson(this);
        }

        @Override
        public String toString() {
            // Includes circleWheelList, which prints as "null" when it was never set.
            return "ViewData{" +
                    "btnName='" + btnName + '\'' +
                    ", width=" + width +
                    ", height=" + height +
                    ", left=" + left +
                    ", top=" + top +
                    ", right=" + right +
                    ", bottom=" + bottom +
                    ", keyboardName='" + keyboardName + '\'' +
                    ", keyboardCode=" + keyboardCode +
                    ", zoomMultiple=" + zoomMultiple +
                    ", alpha=" + alpha +
                    ", widthPercent=" + widthPercent +
                    ", heightPercent=" + heightPercent +
                    ", leftPercent=" + leftPercent +
                    ", topPercent=" + topPercent +
                    ", textSizePercent=" + textSizePercent +
                    ", btnAction=" + btnAction +
                    ", subType=" + subType +
                    ", btnText='" + btnText + '\'' +
                    ", combineKeys='" + combineKeys + '\'' +
                    ", controlType=" + controlType +
                    ", circleWheelList=" + circleWheelList +
                    '}';
        }

        /**
         * One entry of a wheel button's list, with its own action, key and type codes; the range
         * note on btnAction repeats the one in ViewData.
         */
        public static class CircleWheelListItem implements Serializable {


            /**
             * 按键动作   小于1000 是具体的动作 1000-2000 区域  2000-3000 是范围   具体类未知    》3000 摇杆
             */
            private int btnAction;

            private int keyboardCode;

            /**
             * Package-private, unlike the other fields of this class, and starts empty.
             */
            String keyboardName = "";

            /**
             * 按键属性类型   普通键盘
             * 轮询键盘  1 0
             * 队列键盘  2 0
             */
            private int subType;

            /**
             * 普通 长按（100） 轮询（101） 滑动（200，201，202，203，204，205，206） 摇杆（300）
             * 大于300以后的旧的摇杆方向
             */
            private int type;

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

            public int getType() {
                return type;
            }

            public void setType(int type) {
                this.type = type;
            }

            @Override
            public String toString() {
                return "CircleWheelListItem{" +
                        "btnAction=" + btnAction +
                        ", keyboardCode=" + keyboardCode +
                        ", keyboardName='" + keyboardName + '\'' +
                        ", subType=" + subType +
                        ", type=" + type +
                        '}';
            }
        }
    }

    /**
     * Prints each Program through Program.toString, so the output nests every ViewData and wheel
     * entry.
     */
    @Override
    public String toString() {
        return "CustomLayoutBean{" +
                "programList=" + programList +
                '}';
    }

    /**
     * Serializes the whole tree of programs, buttons and wheel entries with JsonUtil.toJson.
     */
    public String toJson() {
        return JsonUtil.toJson(this);
    }
}
