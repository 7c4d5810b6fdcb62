package com.briteto.roamtool.utils;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.miretix.util.BaseUtil;
import com.miretix.util.CMd;
import com.miretix.util.HolderUtil;
import com.miretix.util.ScreenUtil;
import com.briteto.roamtool.R;
import com.briteto.roamtool.bean.CustomLayoutBean;
import com.briteto.roamtool.ui.widget.BaseMouseImageView;
import com.briteto.roamtool.ui.widget.TBBtnHandleImageView;
import com.briteto.roamtool.ui.widget.TBBtnInclineView;
import com.briteto.roamtool.ui.widget.TBBtnNewView;
import com.briteto.roamtool.ui.widget.TBWheelView;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义布局管理类
 * 控制布局控件的添加
 */
public class CustomLayoutManager {


    /***
     * 添加鼠标按键
     * @param viewData
     * @param activity
     * @param enableRemovable
     * @param parentLayout
     * @return
     */
    public static boolean addMouseBtn(CustomLayoutBean.ViewData viewData, Activity activity, boolean enableRemovable, ViewGroup parentLayout) {


        //鼠标按键
        if (viewData.getSubType() == 30 || viewData.getSubType() == 31
                || viewData.getSubType() == 33 || viewData.getSubType() == 35 || viewData.getSubType() == 32
        ) {
            // Only the left (30) and right (31) buttons are flagged; up, down and middle are not.
            boolean isLeftRightBtn = false;//是左右按键

            String imageName = "";//图片资源名称
            String keyBoardResName = "";//按键资源名称

            if (viewData.getSubType() == 30) {//左键
                keyBoardResName = "iv_mouse_left";
                imageName = "mj_btn_4";
                isLeftRightBtn = true;
            } else if (viewData.getSubType() == 31) {//右键
                keyBoardResName = "iv_mouse_right";
                imageName = "mj_btn_3";
                isLeftRightBtn = true;
            } else if (viewData.getSubType() == 33) {//up
                keyBoardResName = "iv_mouse_up";
                imageName = "mj_btn_5";
            } else if (viewData.getSubType() == 35) {//down
                keyBoardResName = "iv_mouse_down";
                imageName = "mj_btn_6";
            } else if (viewData.getSubType() == 32) {//middle
                keyBoardResName = "iv_mouse_middle";
                imageName = "mj_btn_12";
            }


            // getIdentifier returns 0 when no mipmap of that name exists. imageName is always set
            // here, because the outer test admits only the five handled subtypes.
            int resId = activity.getResources().getIdentifier(imageName, "mipmap", activity.getPackageName());
            String tvText = "";

            if (!CMd.isNull(viewData.getBtnText())) {
                tvText = viewData.getBtnText();
            }

            //创建按钮
            BaseMouseImageView btn = new BaseMouseImageView(activity, resId, tvText, isLeftRightBtn);
            // For mouse buttons the resource-name tag holds a view resource name and the code tag
            // holds the key name. The other add methods store combine keys and the numeric key
            // code under these tags.
            btn.setTag(R.id.tag_key_board_res_name, keyBoardResName);
            btn.setTag(R.id.tag_key_board_code, viewData.getKeyboardName());
            CMd.Syo("当前自定义布局项内容===enableRemovable===" + enableRemovable);
            btn.enableRemovable(enableRemovable);//移动控件
            btn.setEnableDelete(enableRemovable);//删除控件
            FrameLayout.LayoutParams iv_layoutParams = new FrameLayout.LayoutParams(
                    viewData.getWidth(), viewData.getHeight());
            // As in the other builders, the view is attached before the percent or pixel sizing
            // below is applied.
            parentLayout.addView(btn, iv_layoutParams);

            //如果有百分比需要使用百分比进行布局
            if (viewData.getWidthPercent() != 0) {
                CMd.Syo("这个绘画数据===0===" + viewData.getWidthPercent() + "   " + viewData.getHeightPercent() + "   " + viewData.getLeftPercent() + "   " + viewData.getTopPercent());
                btn.setLayoutParams(viewData.getWidthPercent(), viewData.getHeightPercent(), viewData.getLeftPercent(), viewData.getTopPercent());
            } else {

                //获取控件的宽高
                btn.setLayoutParams(viewData.getWidth(), viewData.getHeight(), viewData.getLeft(), viewData.getTop(), viewData.getRight(), viewData.getBottom());

            }
            // getWidth() is still 0 here, because no layout pass has run since addView.
            CMd.Syo("这个绘画数据===实际值===" + btn.getWidth() + "   " + viewData.getHeight());
            CMd.Syo("这个绘画数据===viewData===" + viewData.toString());
            btn.setCustomViewData(viewData);

            // false means the subtype is not a mouse button and nothing was added, so the caller
            // can try another builder.
            return true;
        } else {
            return false;
        }


    }

    /***
     * 添加键盘键鼠的键盘布局
     * @param viewData
     * @param activity
     * @param enableRemovable
     * @param parentLayout
     * @param squareKeyNames
     */
    public static void addKeyMouseTextBtn(CustomLayoutBean.ViewData viewData, Activity activity, boolean enableRemovable, ViewGroup parentLayout, List<String> squareKeyNames, boolean isBase) {

        // Arrow glyphs are filled in only when the name is empty; an existing name is kept. The
        // change is written into viewData, so it stays in the layout data.
        if (viewData.getKeyboardCode() == 37 && BaseUtil.isEmpty(viewData.getKeyboardName())) {
            viewData.setKeyboardName("←");
        } else if (viewData.getKeyboardCode() == 38 && BaseUtil.isEmpty(viewData.getKeyboardName())) {
            viewData.setKeyboardName("↑");
        } else if (viewData.getKeyboardCode() == 39 && BaseUtil.isEmpty(viewData.getKeyboardName())) {
            viewData.setKeyboardName("→");
        } else if (viewData.getKeyboardCode() == 40 && BaseUtil.isEmpty(viewData.getKeyboardName())) {
            viewData.setKeyboardName("↓");
        }

        String tvText = "";
        if (!CMd.isNull(viewData.getBtnText())) {
            tvText = viewData.getBtnText();
        }

        //只开启了组合键的判断
        if (isBase) {
            if (!CMd.isNull(viewData.getKeyboardName())) {
                if (viewData.getKeyboardName().toLowerCase().equals("a")) {
                    // Runs after the arrow glyph step and overwrites any key code already on the
                    // entry. The bean is changed in place, so a later isSwitchTextBtnType on this
                    // entry sees a nonzero code and returns false. The codes are the pad masks
                    // of the defaults: A 4096, B 8192, X 16384, Y -32768.
                    viewData.setKeyboardCode(4096);//0x1000
                } else if (viewData.getKeyboardName().toLowerCase().equals("b")) {
                    viewData.setKeyboardCode(8192);//0x2000
                } else if (viewData.getKeyboardName().toLowerCase().equals("x")) {
                    viewData.setKeyboardCode(16384);//0x4000
                } else if (viewData.getKeyboardName().toLowerCase().equals("y")) {
                    // -32768 is 0x8000 read as a signed 16-bit value; the int 0x8000 itself would
                    // be 32768.
                    viewData.setKeyboardCode(-32768);//0x8000
                }
            }
        }


        //创建按钮
        TBBtnNewView btn = new TBBtnNewView(activity, viewData.getKeyboardName(), tvText);
        btn.setTag(R.id.tag_key_board_res_name, viewData.getCombineKeys());//这个Tag 设置的组合键
        btn.setTag(R.id.tag_key_board_code, viewData.getKeyboardCode());//这个Tag 设置的键码
        btn.enableRemovable(enableRemovable);//移动控件
        btn.setEnableDelete(enableRemovable);//删除控件
        btn.setPadding(0, 0, 0, 0);

        //布局的宽和高
        FrameLayout.LayoutParams iv_layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        //两个字以内或在列表中时 设置默认宽高
        if (viewData.getKeyboardName().length() <= 2 || squareKeyNames.contains(viewData.getKeyboardName())) {
            iv_layoutParams.height = iv_layoutParams.width = ScreenUtil.dip2px(activity, 50);
        }


        // The view is attached with this provisional size first; the percent or pixel sizing below
        // is then applied to the already attached view.
        parentLayout.addView(btn, iv_layoutParams);

        //如果有百分比需要使用百分比进行布局
        if (viewData.getWidthPercent() != 0) {
            btn.setLayoutParams(squareKeyNames, viewData.getTextSizePercent(), viewData.getWidthPercent(), viewData.getHeightPercent(), viewData.getLeftPercent(), viewData.getTopPercent());
        } else {

            //获取控件的宽高
            btn.setLayoutParams(viewData.getWidth(), viewData.getHeight(), viewData.getLeft(), viewData.getTop(), viewData.getRight(), viewData.getBottom());

        }
        btn.setCustomViewData(viewData);
    }

    /***
     * 添加自定义图片按键
     * @param viewData
     * @param activity
     * @param enableRemovable
     * @param parentLayout
     * @param squareKeyNames
     * @return
     */
    public static boolean addHandleCustomBGBtn(CustomLayoutBean.ViewData viewData, Activity activity, boolean enableRemovable, ViewGroup parentLayout, List<String> squareKeyNames) {

        String tvText = "";

        if (!CMd.isNull(viewData.getBtnText())) {
            tvText = viewData.getBtnText();
        }
        //创建按钮
        TBBtnInclineView btn = new TBBtnInclineView(activity, viewData.getKeyboardName(), tvText);


        //添加各种按钮
        if (viewData.getSubType() == 10 || viewData.getSubType() == 11
                || viewData.getSubType() == 12 || viewData.getSubType() == 13
        ) {


            if (viewData.getSubType() == 10) {
                btn.setDirectionTop(true);
                btn.setBiasLeft(true);
            } else if (viewData.getSubType() == 11) {
                btn.setDirectionTop(true);
                btn.setBiasLeft(false);
            } else if (viewData.getSubType() == 12) {
                btn.setDirectionTop(false);
                btn.setBiasLeft(true);
            } else if (viewData.getSubType() == 13) {
                btn.setDirectionTop(false);
                btn.setBiasLeft(false);
            }

            btn.setTag(R.id.tag_key_board_res_name, viewData.getCombineKeys());//这个Tag 设置的组合键
            btn.setTag(R.id.tag_key_board_code, viewData.getKeyboardCode());//这个Tag 设置的键码
            btn.enableRemovable(enableRemovable);//移动控件
            btn.setEnableDelete(enableRemovable);//删除控件
            btn.setPadding(0, 0, 0, 0);

            //布局的宽和高
            FrameLayout.LayoutParams iv_layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            //两个字以内或在列表中时 设置默认宽高
            if (viewData.getKeyboardName().length() <= 2 || squareKeyNames.contains(viewData.getKeyboardName())) {
                // Same rule as addKeyMouseTextBtn: the key name must be non-null, and short or
                // listed names get the 50dp square.
                iv_layoutParams.height = iv_layoutParams.width = ScreenUtil.dip2px(activity, 50);

            }


            parentLayout.addView(btn, iv_layoutParams);

            //如果有百分比需要使用百分比进行布局
            if (viewData.getWidthPercent() != 0) {
                btn.setLayoutParams(squareKeyNames, viewData.getTextSizePercent(), viewData.getWidthPercent(), viewData.getHeightPercent(), viewData.getLeftPercent(), viewData.getTopPercent());
            } else {

                //获取控件的宽高
                btn.setLayoutParams(viewData.getWidth(), viewData.getHeight(), viewData.getLeft(), viewData.getTop(), viewData.getRight(), viewData.getBottom());

            }
            btn.setCustomViewData(viewData);
            return true;
        } else {
            // false means nothing was added to parentLayout.
            return false;
        }
    }

    /***
     * 添加自定义图片按键
     * @param viewData
     * @param activity
     * @param enableRemovable
     * @param parentLayout
     * @param squareKeyNames
     * @return
     */
    public static boolean addHandleImageBGBtn(CustomLayoutBean.ViewData viewData, Activity activity, boolean enableRemovable, ViewGroup parentLayout, List<String> squareKeyNames) {


        //添加各种按钮
        if (viewData.getSubType() == 8 || viewData.getSubType() == 9) {

            String tvText = "";
            if (!CMd.isNull(viewData.getBtnText())) {
                tvText = viewData.getBtnText();
            }


            boolean isStart = false;
            // Only subtypes 8 and 9 reach here: 8 passes isStart true and 9 passes false.
            if (viewData.getSubType() == 8) {
                isStart = true;
            } else if (viewData.getSubType() == 9) {
                isStart = false;
            }

            //创建按钮
            TBBtnHandleImageView btn = new TBBtnHandleImageView(activity, isStart, viewData.getKeyboardName(), tvText);
            btn.setTag(R.id.tag_key_board_res_name, viewData.getCombineKeys());//这个Tag 设置的组合键
            btn.setTag(R.id.tag_key_board_code, viewData.getKeyboardCode());//这个Tag 设置的键码
            btn.enableRemovable(enableRemovable);//移动控件
            btn.setEnableDelete(enableRemovable);//删除控件
            btn.setPadding(0, 0, 0, 0);

            //布局的宽和高
            FrameLayout.LayoutParams iv_layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            //两个字以内或在列表中时 设置默认宽高
            if (viewData.getKeyboardName().length() <= 2 || squareKeyNames.contains(viewData.getKeyboardName())) {
                iv_layoutParams.height = iv_layoutParams.width = ScreenUtil.dip2px(activity, 50);
            }


            parentLayout.addView(btn, iv_layoutParams);

            //如果有百分比需要使用百分比进行布局
            if (viewData.getWidthPercent() != 0) {
                btn.setLayoutParams(squareKeyNames, viewData.getTextSizePercent(), viewData.getWidthPercent(), viewData.getHeightPercent(), viewData.getLeftPercent(), viewData.getTopPercent());
            } else {

                //获取控件的宽高
                btn.setLayoutParams(viewData.getWidth(), viewData.getHeight(), viewData.getLeft(), viewData.getTop(), viewData.getRight(), viewData.getBottom());

            }
            btn.setCustomViewData(viewData);
            return true;
        } else {
            return false;
        }
    }

    /***
     * 添加自定义文字按键
     * @param viewData
     * @param activity
     * @param enableRemovable
     * @param parentLayout
     * @param squareKeyNames
     */
    public static void addHandleTextBtn(CustomLayoutBean.ViewData viewData, Activity activity, boolean enableRemovable, ViewGroup parentLayout, List<String> squareKeyNames) {


        String tvText = "";
        if (!CMd.isNull(viewData.getBtnText())) {
            tvText = viewData.getBtnText();
        }

        //创建技能按钮
        TBBtnNewView btn = new TBBtnNewView(activity, viewData.getKeyboardName(), tvText);
        btn.setTag(R.id.tag_key_board_res_name, viewData.getCombineKeys());//这个Tag 设置的组合键
        btn.setTag(R.id.tag_key_board_code, viewData.getKeyboardCode());//这个Tag 设置的键码
        btn.enableRemovable(enableRemovable);//移动控件
        btn.setEnableDelete(enableRemovable);//删除控件
        btn.setPadding(0, 0, 0, 0);

        //布局的宽和高
        FrameLayout.LayoutParams iv_layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        //两个字以内或在列表中时 设置默认宽高

        if (viewData.getKeyboardName().length() <= 2 || squareKeyNames.contains(viewData.getKeyboardName())) {
            iv_layoutParams.height = iv_layoutParams.width = ScreenUtil.dip2px(activity, 50);
        }


        parentLayout.addView(btn, iv_layoutParams);


        //如果有百分比需要使用百分比进行布局
        if (viewData.getWidthPercent() != 0) {
            btn.setLayoutParams(squareKeyNames, viewData.getTextSizePercent(), viewData.getWidthPercent(), viewData.getHeightPercent(), viewData.getLeftPercent(), viewData.getTopPercent());
        } else {

            //获取控件的宽高
            btn.setLayoutParams(viewData.getWidth(), viewData.getHeight(), viewData.getLeft(), viewData.getTop(), viewData.getRight(), viewData.getBottom());

        }
        btn.setCustomViewData(viewData);
    }

    /***
     * 添加舞台轮盘
     * @param viewData
     * @param activity
     * @param enableRemovable
     * @param parentLayout
     * @param squareKeyNames
     */
    public static void addWheelBtn(CustomLayoutBean.ViewData viewData, Activity activity, boolean enableRemovable, ViewGroup parentLayout, List<String> squareKeyNames) {


        String tvText = "";
        if (!CMd.isNull(viewData.getBtnText())) {
            tvText = viewData.getBtnText();
        }

        //创建舞台轮盘
        TBWheelView btn = new TBWheelView(activity, viewData.getKeyboardName(), tvText);
        btn.setTag(R.id.tag_key_board_res_name, viewData.getCombineKeys());//这个Tag 设置的组合键
        btn.setTag(R.id.tag_key_board_code, viewData.getKeyboardCode());//这个Tag 设置的键码
        btn.enableRemovable(enableRemovable);//移动控件
        btn.setEnableDelete(enableRemovable);//删除控件
        btn.setPadding(0, 0, 0, 0);

        //布局的宽和高
        FrameLayout.LayoutParams iv_layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        //两个字以内或在列表中时 设置默认宽高
        if (viewData.getKeyboardName().length() <= 2 || squareKeyNames.contains(viewData.getKeyboardName())) {
            iv_layoutParams.height = iv_layoutParams.width = ScreenUtil.dip2px(activity, 50);
        }


        parentLayout.addView(btn, iv_layoutParams);

        //如果有百分比需要使用百分比进行布局
        if (viewData.getWidthPercent() != 0) {
            btn.setLayoutParams(squareKeyNames, viewData.getTextSizePercent(), viewData.getWidthPercent(), viewData.getHeightPercent(), viewData.getLeftPercent(), viewData.getTopPercent());
        } else {

            //获取控件的宽高
            btn.setLayoutParams(viewData.getWidth(), viewData.getHeight(), viewData.getLeft(), viewData.getTop(), viewData.getRight(), viewData.getBottom());

        }
        btn.setCustomViewData(viewData);
    }

    /***
     * 显示旧版本手柄布局
     * @param activity
     * @param customLayoutRootFL
     */
    public static void showOldHandleLayout(Activity activity, FrameLayout customLayoutRootFL) {
        ArrayList<View> viewArrayList = HolderUtil.getRootLayoutView(customLayoutRootFL, new ArrayList<View>(), null);
        CMd.Syo("设置旧版布局===长度=" + viewArrayList.size());
        // Listed views are only ever made visible; nothing here hides a view that is not listed.
        for (View v : viewArrayList) {

            CMd.Syo("设置旧版布局===比较name=" + activity.getResources().getResourceName(v.getId()));

            // getResourceName throws Resources.NotFoundException for an id with no resource,
            // including a view with no id, so every view gathered from the root must carry a
            // resource id. The compared names include the package prefix, so they match only ids
            // resolved under that package.
            if (activity.getResources().getResourceName(v.getId()).equals("com.matchhub.gamestore:id/tb_rs")) {
                CMd.Syo("设置旧版布局===7");
                v.setVisibility(View.VISIBLE);
            } else if (activity.getResources().getResourceName(v.getId()).equals("com.matchhub.gamestore:id/tb_rt")) {
                CMd.Syo("设置旧版布局===8");
                v.setVisibility(View.VISIBLE);
            } else if (activity.getResources().getResourceName(v.getId()).equals("com.matchhub.gamestore:id/tb_rb")) {
                v.setVisibility(View.VISIBLE);
            } else if (activity.getResources().getResourceName(v.getId()).equals("com.matchhub.gamestore:id/tb_ls")) {
                v.setVisibility(View.VISIBLE);
            } else if (activity.getResources().getResourceName(v.getId()).equals("com.matchhub.gamestore:id/tb_lt")) {
                v.setVisibility(View.VISIBLE);
            } else if (activity.getResources().getResourceName(v.getId()).equals("com.matchhub.gamestore:id/tb_lb")) {
                v.setVisibility(View.VISIBLE);
            } else if (activity.getResources().getResourceName(v.getId()).equals("com.matchhub.gamestore:id/tb_a")) {
                CMd.Syo("设置旧版布局===tb_a 是对的");
                v.setVisibility(View.VISIBLE);
            } else if (activity.getResources().getResourceName(v.getId()).equals("com.matchhub.gamestore:id/tb_b")) {
                CMd.Syo("设置旧版布局===tb_b 是对的");
                v.setVisibility(View.VISIBLE);
            } else if (activity.getResources().getResourceName(v.getId()).equals("com.matchhub.gamestore:id/tb_x")) {
                CMd.Syo("设置旧版布局===9");
                v.setVisibility(View.VISIBLE);
            } else if (activity.getResources().getResourceName(v.getId()).equals("com.matchhub.gamestore:id/tb_y")) {
                v.setVisibility(View.VISIBLE);
            } else if (activity.getResources().getResourceName(v.getId()).equals("com.matchhub.gamestore:id/tb_start")) {
                v.setVisibility(View.VISIBLE);
            } else if (activity.getResources().getResourceName(v.getId()).equals("com.matchhub.gamestore:id/tb_back")) {
                v.setVisibility(View.VISIBLE);
            }

        }
    }

    /***
     * 判断是否是虚拟方向键
     * @param viewData
     * @return
     */
    public static boolean isVirtualDirectionViewType(CustomLayoutBean.ViewData viewData) {
        // True only when every key field is unset: no button name or the dpad id, an empty key
        // name, code 0, subtype 0, no combine keys and no wheel list. The third entry added by
        // isOldHandle_trun sets name, key name, code and subtype to these values.
        if ((CMd.isNull(viewData.getBtnName()) || viewData.getBtnName().equals("com.matchhub.gamestore:id/vdv_dpad"))
                && CMd.isNull(viewData.getKeyboardName()) && viewData.getKeyboardCode() == 0
                && viewData.getSubType() == 0 && CMd.isNull(viewData.getCombineKeys())
                && viewData.getCircleWheelList() == null) {
            return true;
        } else {
            return false;
        }
    }

    /***
     * 是Base基类手柄摇杆Left
     * @param viewData
     * @return
     */
    public static boolean isBaseRemovableRockerView_Left(CustomLayoutBean.ViewData viewData) {
        // Exact match on the full package-qualified id; isOldHandle_trun adds an entry with this
        // name.
        if (!CMd.isNull(viewData.getBtnName()) && viewData.getBtnName().equals("com.matchhub.gamestore:id/rrv_left")) {
            return true;
        } else {
            return false;
        }
    }

    /***
     * 是Base基类手柄摇杆Right
     * @param viewData
     * @return
     */
    public static boolean isBaseRemovableRockerView_Right(CustomLayoutBean.ViewData viewData) {
        // Exact match on the full package-qualified id; isOldHandle_trun adds an entry with this
        // name.
        if (!CMd.isNull(viewData.getBtnName()) && viewData.getBtnName().equals("com.matchhub.gamestore:id/rrv_right")) {
            return true;
        } else {
            return false;
        }
    }

    /***
     * 是Switch文字按钮类型
     * @param program
     * @param viewData
     * @return
     */
    public static boolean isSwitchTextBtnType(CustomLayoutBean.Program program, CustomLayoutBean.ViewData viewData) {
        // program is read only for this log line but must be non-null. The answer depends on
        // viewData alone and uses the same A/B/X/Y test as isOldHandle.
        CMd.Syo("switch手柄判断===数据=" + program.isSwitch() + "  " + viewData.toString());
        if (viewData.getKeyboardCode() == 0 && !CMd.isNull(viewData.getKeyboardName()) && (viewData.getKeyboardName().equalsIgnoreCase("a")
                || viewData.getKeyboardName().equalsIgnoreCase("b") || viewData.getKeyboardName().equalsIgnoreCase("x")
                || viewData.getKeyboardName().equalsIgnoreCase("y"))) {
            CMd.Syo("switch手柄判断===是");
            return true;
        } else {
            CMd.Syo("switch手柄判断===否");
            return false;
        }
    }

    /***
     * 是空数据
     * @param viewData
     * @return
     */
    public static boolean isNullViewData(CustomLayoutBean.ViewData viewData) {
        // Only the pixel width and height count. An entry that has percent fields but zero pixel
        // size is still treated as empty.
        if (viewData.getWidth() > 0 && viewData.getHeight() > 0) {
            return false;
        } else {
            return true;
        }
    }

    /***
     * 是否是旧手柄
     * @param program
     */
    public static void isOldHandle(CustomLayoutBean.Program program) {
        boolean isOldHandleLayout = false;
        // A null program sets nothing and appends nothing. A non-null program must return a
        // non-null list, or the loop throws.
        if (program == null) {
            isOldHandleLayout = false;
        } else {
            List<CustomLayoutBean.ViewData> viewDataList = program.getViewDataList();


            //如果判断到是旧手柄就不添加手柄
            for (CustomLayoutBean.ViewData viewData : viewDataList) {
                // The flag is only ever raised, never cleared, and the loop does not stop early,
                // so one matching entry anywhere keeps the defaults out.
                if (viewData.getSubType() > 0) {
                    isOldHandleLayout = true;
                }

                if (viewData.getKeyboardCode() == 0 && !CMd.isNull(viewData.getKeyboardName()) && (viewData.getKeyboardName().equalsIgnoreCase("a")
                        || viewData.getKeyboardName().equalsIgnoreCase("b") || viewData.getKeyboardName().equalsIgnoreCase("x")
                        || viewData.getKeyboardName().equalsIgnoreCase("y"))) {
                    isOldHandleLayout = true;
                }

                if (viewData.getKeyboardCode() != 0) {
                    isOldHandleLayout = true;
                }
            }
        }
        CMd.Syo("旧手柄数据===isNewHandleLayout=" + isOldHandleLayout);

        //如果没有旧手柄，直接添加到列表，兼容以前的 判断是旧手柄就不添加手柄
        if (isOldHandleLayout == false && program != null) {
            List<CustomLayoutBean.ViewData> viewDataList = program.getViewDataList();

            CustomLayoutBean.ViewData viewData21 = new CustomLayoutBean.ViewData();
            viewData21.setAlpha(1);
            viewData21.setBottom(464);
            viewData21.setBtnAction(0);
            viewData21.setBtnName("");
            viewData21.setHeight(129);
            viewData21.setHeightPercent(0.17916666f);
            // The default key codes are distinct single bits: START 16, BACK 32, LS 64, RS 128, LB
            // 256, RB 512, LT 1024, RT 2048, A 4096, B 8192, X 16384 and Y -32768, which is bit 15
            // read as a signed 16-bit value.
            viewData21.setKeyboardCode(64);
            viewData21.setKeyboardName("LS");
            viewData21.setLeft(1160);
            // Percent fields are the pixel fields over a 1544 by 720 reference. For example, 1160
            // / 1544 ≈ 0.7513 and 335 / 720 ≈ 0.4653, and the size 129 / 1544 ≈ 0.0835 by 129 /
            // 720 ≈ 0.1792. Keep both sets in step when moving a default.
            viewData21.setLeftPercent(0.75129527f);
            viewData21.setRight(1289);
            viewData21.setSubType(0);
            viewData21.setTextSizePercent(0);
            viewData21.setTop(335);
            viewData21.setTopPercent(0.46527779f);
            viewData21.setWidth(129);
            viewData21.setWidthPercent(0.083549224f);
            viewData21.setZoomMultiple(-1);

            viewDataList.add(viewData21);

            CustomLayoutBean.ViewData viewData2 = new CustomLayoutBean.ViewData();
            viewData2.setAlpha(1);
            viewData2.setBottom(260);
            viewData2.setBtnAction(0);
            viewData2.setBtnName("");
            viewData2.setHeight(144);
            viewData2.setHeightPercent(0.2f);
            viewData2.setKeyboardCode(1024);
            viewData2.setKeyboardName("LT");
            viewData2.setLeft(27);
            viewData2.setLeftPercent(0.017487047f);
            viewData2.setRight(185);
            // Subtypes 10 to 13 go to addHandleCustomBGBtn: 10 is top with left bias (LT), 11 top
            // with right bias (RT), 12 bottom with left bias (LB), 13 bottom with right bias (RB).
            viewData2.setSubType(10);
            viewData2.setTextSizePercent(0);
            viewData2.setTop(102);
            viewData2.setTopPercent(0.14166667f);
            viewData2.setWidth(144);
            viewData2.setWidthPercent(0.09326425f);
            viewData2.setZoomMultiple(0);

            viewDataList.add(viewData2);

            CustomLayoutBean.ViewData viewData3 = new CustomLayoutBean.ViewData();
            viewData3.setAlpha(1);
            viewData3.setBottom(360);
            viewData3.setBtnAction(0);
            viewData3.setBtnName("");
            viewData3.setHeight(158);
            viewData3.setHeightPercent(0.21944444f);
            viewData3.setKeyboardCode(256);
            viewData3.setKeyboardName("LB");
            viewData3.setLeft(125);
            viewData3.setLeftPercent(0.08095855f);
            viewData3.setRight(283);
            viewData3.setSubType(12);
            viewData3.setTextSizePercent(0);
            viewData3.setTop(202);
            viewData3.setTopPercent(0.28055555f);
            viewData3.setWidth(158);
            viewData3.setWidthPercent(0.10233161f);
            viewData3.setZoomMultiple(0);

            viewDataList.add(viewData3);

            CustomLayoutBean.ViewData viewData4 = new CustomLayoutBean.ViewData();
            viewData4.setAlpha(1);
            viewData4.setBottom(360);
            viewData4.setBtnAction(0);
            viewData4.setBtnName("");
            viewData4.setHeight(158);
            viewData4.setHeightPercent(0.21944444f);
            viewData4.setKeyboardCode(512);
            viewData4.setKeyboardName("RB");
            viewData4.setLeft(1257);
            viewData4.setLeftPercent(0.8141191f);
            viewData4.setRight(1415);
            viewData4.setSubType(13);
            viewData4.setTextSizePercent(0);
            viewData4.setTop(202);
            viewData4.setTopPercent(0.28055555f);
            viewData4.setWidth(158);
            viewData4.setWidthPercent(0.10233161f);
            viewData4.setZoomMultiple(0);

            viewDataList.add(viewData4);

            CustomLayoutBean.ViewData viewData5 = new CustomLayoutBean.ViewData();
            viewData5.setAlpha(1);
            viewData5.setBottom(260);
            viewData5.setBtnAction(0);
            viewData5.setBtnName("");
            viewData5.setHeight(144);
            viewData5.setHeightPercent(0.2f);
            viewData5.setKeyboardCode(2048);
            viewData5.setKeyboardName("RT");
            viewData5.setLeft(1352);
            viewData5.setLeftPercent(0.87564766f);
            viewData5.setRight(1510);
            viewData5.setSubType(11);
            viewData5.setTextSizePercent(0);
            viewData5.setTop(102);
            viewData5.setTopPercent(0.14166667f);
            viewData5.setWidth(144);
            viewData5.setWidthPercent(0.09326425f);
            viewData5.setZoomMultiple(0);

            viewDataList.add(viewData5);

            CustomLayoutBean.ViewData viewData6 = new CustomLayoutBean.ViewData();
            viewData6.setAlpha(1);
            viewData6.setBottom(464);
            viewData6.setBtnAction(0);
            viewData6.setBtnName("");
            viewData6.setHeight(129);
            viewData6.setHeightPercent(0.17916666f);
            viewData6.setKeyboardCode(128);
            viewData6.setKeyboardName("RS");
            viewData6.setLeft(1419);
            viewData6.setLeftPercent(0.91904145f);
            viewData6.setRight(1548);
            viewData6.setSubType(0);
            viewData6.setTextSizePercent(0);
            viewData6.setTop(335);
            viewData6.setTopPercent(0.46527779f);
            viewData6.setWidth(129);
            viewData6.setWidthPercent(0.083549224f);
            viewData6.setZoomMultiple(-1);

            viewDataList.add(viewData6);

            CustomLayoutBean.ViewData viewData24 = new CustomLayoutBean.ViewData();
            viewData24.setAlpha(1);
            viewData24.setBottom(714);
            viewData24.setBtnAction(0);
            viewData24.setBtnName("");
            viewData24.setHeight(144);
            viewData24.setHeightPercent(0.2f);
            viewData24.setKeyboardCode(4096);
            viewData24.setKeyboardName("A");
            viewData24.setLeft(1287);
            viewData24.setLeftPercent(0.8335492f);
            viewData24.setRight(1431);
            viewData24.setSubType(0);
            viewData24.setTextSizePercent(0);
            viewData24.setTop(570);
            viewData24.setTopPercent(0.79166669f);
            viewData24.setWidth(144);
            viewData24.setWidthPercent(0.09326425f);
            viewData24.setZoomMultiple(0);

            viewDataList.add(viewData24);

            CustomLayoutBean.ViewData viewData7 = new CustomLayoutBean.ViewData();
            viewData7.setAlpha(1);
            viewData7.setBottom(626);
            viewData7.setBtnAction(0);
            viewData7.setBtnName("");
            viewData7.setHeight(144);
            viewData7.setHeightPercent(0.2f);
            viewData7.setKeyboardCode(8192);
            viewData7.setKeyboardName("B");
            viewData7.setLeft(1372);
            viewData7.setLeftPercent(0.88860106f);
            viewData7.setRight(1516);
            viewData7.setSubType(0);
            viewData7.setTextSizePercent(0);
            viewData7.setTop(482);
            viewData7.setTopPercent(0.66944444f);
            viewData7.setWidth(144);
            viewData7.setWidthPercent(0.09326425f);
            viewData7.setZoomMultiple(0);

            viewDataList.add(viewData7);

            CustomLayoutBean.ViewData viewData8 = new CustomLayoutBean.ViewData();
            viewData8.setAlpha(1);
            viewData8.setBottom(626);
            viewData8.setBtnAction(0);
            viewData8.setBtnName("");
            viewData8.setHeight(144);
            viewData8.setHeightPercent(0.2f);
            viewData8.setKeyboardCode(16384);
            viewData8.setKeyboardName("X");
            viewData8.setLeft(1198);
            viewData8.setLeftPercent(0.77590674f);
            viewData8.setRight(1342);
            viewData8.setSubType(0);
            viewData8.setTextSizePercent(0);
            viewData8.setTop(482);
            viewData8.setTopPercent(0.66944444f);
            viewData8.setWidth(144);
            viewData8.setWidthPercent(0.09326425f);
            viewData8.setZoomMultiple(0);

            viewDataList.add(viewData8);

            CustomLayoutBean.ViewData viewData9 = new CustomLayoutBean.ViewData();
            viewData9.setAlpha(1);
            viewData9.setBottom(540);
            viewData9.setBtnAction(0);
            viewData9.setBtnName("");
            viewData9.setHeight(144);
            viewData9.setHeightPercent(0.2f);
            viewData9.setKeyboardCode(-32768);
            viewData9.setKeyboardName("Y");
            viewData9.setLeft(1287);
            viewData9.setLeftPercent(0.8335492f);
            viewData9.setRight(1431);
            viewData9.setSubType(0);
            viewData9.setTextSizePercent(0);
            viewData9.setTop(396);
            viewData9.setTopPercent(0.55000001f);
            viewData9.setWidth(144);
            viewData9.setWidthPercent(0.09326425f);
            viewData9.setZoomMultiple(0);

            viewDataList.add(viewData9);

            CustomLayoutBean.ViewData viewData10 = new CustomLayoutBean.ViewData();
            viewData10.setAlpha(1);
            viewData10.setBottom(144);
            viewData10.setBtnAction(0);
            viewData10.setBtnName("");
            viewData10.setHeight(144);
            viewData10.setHeightPercent(0.2f);
            viewData10.setKeyboardCode(32);
            viewData10.setKeyboardName("BACK");
            viewData10.setLeft(308);
            viewData10.setLeftPercent(0.19948186f);
            viewData10.setRight(452);
            // Subtype 9 (BACK) passes isStart false and subtype 8 (START) passes isStart true in
            // addHandleImageBGBtn.
            viewData10.setSubType(9);
            viewData10.setTextSizePercent(0);
            viewData10.setTop(0);
            viewData10.setTopPercent(0);
            viewData10.setWidth(144);
            viewData10.setWidthPercent(0.09326425f);
            viewData10.setZoomMultiple(0);

            viewDataList.add(viewData10);

            CustomLayoutBean.ViewData viewData11 = new CustomLayoutBean.ViewData();
            viewData11.setAlpha(1);
            viewData11.setBottom(144);
            viewData11.setBtnAction(0);
            viewData11.setBtnName("");
            viewData11.setHeight(144);
            viewData11.setHeightPercent(0.2f);
            viewData11.setKeyboardCode(16);
            viewData11.setKeyboardName("START");
            viewData11.setLeft(1114);
            viewData11.setLeftPercent(0.7215026f);
            viewData11.setRight(1258);
            viewData11.setSubType(8);
            viewData11.setTextSizePercent(0);
            viewData11.setTop(0);
            viewData11.setTopPercent(0);
            viewData11.setWidth(144);
            viewData11.setWidthPercent(0.09326425f);
            viewData11.setZoomMultiple(0);

            viewDataList.add(viewData11);

            program.setViewDataList(viewDataList);
        }
    }

    /***
     * 是否是旧版 切换横竖屏
     * @param program
     */
    public static void isOldHandle_trun(CustomLayoutBean.Program program) {
        // Entries are appended unconditionally, so each call adds another left stick, right stick
        // and direction pad entry. program and its list must be non-null.
        List<CustomLayoutBean.ViewData> viewDataList = program.getViewDataList();

        CustomLayoutBean.ViewData viewData1 = new CustomLayoutBean.ViewData();
        viewData1.setAlpha(1);
        viewData1.setBottom(719);
        viewData1.setBtnAction(0);
        viewData1.setBtnName("com.matchhub.gamestore:id/rrv_left");
        viewData1.setHeight(290);
        viewData1.setHeightPercent(0.4027778f);
        viewData1.setKeyboardCode(0);
        viewData1.setKeyboardName("");
        viewData1.setLeft(63);
        // Uses the same 1544 by 720 reference as isOldHandle: 63 / 1544 ≈ 0.0408 and 429 / 720 ≈
        // 0.5958, with the size 290 / 1544 ≈ 0.1878 by 290 / 720 ≈ 0.4028.
        viewData1.setLeftPercent(0.04080311f);
        viewData1.setRight(353);
        viewData1.setSubType(0);
        viewData1.setTextSizePercent(0);
        viewData1.setTop(429);
        viewData1.setTopPercent(0.59583336f);
        viewData1.setWidth(290);
        viewData1.setWidthPercent(0.18782383f);
        viewData1.setZoomMultiple(0);

        viewDataList.add(viewData1);

        CustomLayoutBean.ViewData viewData2 = new CustomLayoutBean.ViewData();
        viewData2.setAlpha(1);
        viewData2.setBottom(720);
        viewData2.setBtnAction(0);
        viewData2.setBtnName("com.matchhub.gamestore:id/rrv_right");
        viewData2.setHeight(290);
        viewData2.setHeightPercent(0.4027778f);
        viewData2.setKeyboardCode(0);
        viewData2.setKeyboardName("");
        viewData2.setLeft(937);
        viewData2.setLeftPercent(0.6068653f);
        viewData2.setRight(1227);
        viewData2.setSubType(0);
        viewData2.setTextSizePercent(0);
        viewData2.setTop(430);
        viewData2.setTopPercent(0.59722221f);
        viewData2.setWidth(290);
        viewData2.setWidthPercent(0.18782383f);
        viewData2.setZoomMultiple(0);

        viewDataList.add(viewData2);

        CustomLayoutBean.ViewData viewData3 = new CustomLayoutBean.ViewData();
        viewData3.setAlpha(1);
        viewData3.setBottom(718);
        viewData3.setBtnAction(0);
        viewData3.setBtnName("");
        viewData3.setHeight(300);
        viewData3.setHeightPercent(0.41666666f);
        viewData3.setKeyboardCode(0);
        viewData3.setKeyboardName("");
        viewData3.setLeft(325);
        viewData3.setLeftPercent(0.21049222f);
        viewData3.setRight(625);
        viewData3.setSubType(0);
        viewData3.setTextSizePercent(0);
        viewData3.setTop(418);
        viewData3.setTopPercent(0.58055556f);
        viewData3.setWidth(300);
        viewData3.setWidthPercent(0.19430052f);
        viewData3.setZoomMultiple(0);

        viewDataList.add(viewData3);

        program.setViewDataList(viewDataList);
    }
}
