/*
 * Turns CustomLayoutBean.ViewData entries into on-screen controls, and fills a layout program with
 * default gamepad entries. Each add method builds one widget and tags it with the entry's combine
 * keys and key code; the mouse method tags the key name instead. It then sets moving and deleting
 * from the same flag and attaches the widget to the parent with a provisional size. Last, it
 * places the widget from the entry's percentages when widthPercent is nonzero, or from its pixel
 * edges otherwise. The boolean add methods return false without attaching anything when the
 * subtype is not theirs, and the void ones always attach. The remaining methods classify entries,
 * show fixed views of an existing layout, or append hard-coded default entries in place.
 */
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
            // Only subtypes 30 and 31 set this to true, and it is handed to the BaseMouseImageView
            // constructor.
            boolean isLeftRightBtn = false;//是左右按键

            // These two names are filled by exactly one of the five branches below, because the
            // outer test only lets those five subtypes in.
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


            // Resolves the image by name among the mipmap resources of the running package;
            // getIdentifier returns 0 when no resource has that name, and that id is passed on
            // unchanged.
            int resId = activity.getResources().getIdentifier(imageName, "mipmap", activity.getPackageName());
            String tvText = "";

            // The label falls back to the empty string whenever CMd.isNull flags the bean's text,
            // so the view never receives the raw text in that case.
            if (!CMd.isNull(viewData.getBtnText())) {
                tvText = viewData.getBtnText();
            }

            //创建按钮
            BaseMouseImageView btn = new BaseMouseImageView(activity, resId, tvText, isLeftRightBtn);
            // Unlike the other add methods, the res-name tag holds the resource name chosen above
            // rather than the combine keys, and the code tag holds the key name string rather than
            // the integer key code.
            btn.setTag(R.id.tag_key_board_res_name, keyBoardResName);
            btn.setTag(R.id.tag_key_board_code, viewData.getKeyboardName());
            CMd.Syo("当前自定义布局项内容===enableRemovable===" + enableRemovable);
            // One flag drives both moving and deleting, so a false value turns both off together.
            btn.enableRemovable(enableRemovable);//移动控件
            btn.setEnableDelete(enableRemovable);//删除控件
            // The view is first attached at the entry's raw pixel width and height; one of the
            // setLayoutParams calls below then sizes and places it.
            FrameLayout.LayoutParams iv_layoutParams = new FrameLayout.LayoutParams(
                    viewData.getWidth(), viewData.getHeight());
            parentLayout.addView(btn, iv_layoutParams);

            //如果有百分比需要使用百分比进行布局
            if (viewData.getWidthPercent() != 0) {
                // Only a widthPercent of exactly 0 selects the pixel path, so a nonzero height,
                // left or top share alone does not switch to percentages.
                CMd.Syo("这个绘画数据===0===" + viewData.getWidthPercent() + "   " + viewData.getHeightPercent() + "   " + viewData.getLeftPercent() + "   " + viewData.getTopPercent());
                btn.setLayoutParams(viewData.getWidthPercent(), viewData.getHeightPercent(), viewData.getLeftPercent(), viewData.getTopPercent());
            } else {

                //获取控件的宽高
                btn.setLayoutParams(viewData.getWidth(), viewData.getHeight(), viewData.getLeft(), viewData.getTop(), viewData.getRight(), viewData.getBottom());

            }
            CMd.Syo("这个绘画数据===实际值===" + btn.getWidth() + "   " + viewData.getHeight());
            CMd.Syo("这个绘画数据===viewData===" + viewData.toString());
            // Handing over the bean is the last step in every add method, after the view is
            // attached and placed.
            btn.setCustomViewData(viewData);

            // True means the view was created and attached; false means nothing was attached, for
            // example for subtype 34, which none of the five branches handles.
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

        // An arrow glyph becomes the label only for key codes 37 to 40 when the key name is empty;
        // a name already set is kept. The bean itself is changed, so every later reader of this
        // entry sees the glyph. Example: code 38 with an empty name gets "↑".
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
            // The name test lowercases first, so "a" and "A" both map, while names such as "LS" or
            // "START" pass through with their code unchanged.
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
                    viewData.setKeyboardCode(-32768);//0x8000
                }
            }
        }


        //创建按钮
        TBBtnNewView btn = new TBBtnNewView(activity, viewData.getKeyboardName(), tvText);
        // Both tags are read after the remap above, so the code tag carries the remapped value
        // when isBase applied.
        btn.setTag(R.id.tag_key_board_res_name, viewData.getCombineKeys());//这个Tag 设置的组合键
        btn.setTag(R.id.tag_key_board_code, viewData.getKeyboardCode());//这个Tag 设置的键码
        btn.enableRemovable(enableRemovable);//移动控件
        btn.setEnableDelete(enableRemovable);//删除控件
        // With padding cleared, the content fills the whole size chosen below.
        btn.setPadding(0, 0, 0, 0);

        //布局的宽和高
        FrameLayout.LayoutParams iv_layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        //两个字以内或在列表中时 设置默认宽高
        if (viewData.getKeyboardName().length() <= 2 || squareKeyNames.contains(viewData.getKeyboardName())) {
            // Names of at most two characters, such as "A", "LS" or an arrow glyph, and any name
            // in squareKeyNames get a square of 50 dp converted to pixels. A longer name such as
            // "START" keeps wrap-content unless it is listed. The key name must be non-null here,
            // because its length is read.
            iv_layoutParams.height = iv_layoutParams.width = ScreenUtil.dip2px(activity, 50);
        }


        // Attaching happens before placement, so the percent or pixel call below runs on a view
        // that already has this parent.
        parentLayout.addView(btn, iv_layoutParams);

        //如果有百分比需要使用百分比进行布局
        if (viewData.getWidthPercent() != 0) {
            // The percent path also passes textSizePercent and squareKeyNames, which the pixel
            // path does not receive.
            btn.setLayoutParams(squareKeyNames, viewData.getTextSizePercent(), viewData.getWidthPercent(), viewData.getHeightPercent(), viewData.getLeftPercent(), viewData.getTopPercent());
        } else {

            //获取控件的宽高
            btn.setLayoutParams(viewData.getWidth(), viewData.getHeight(), viewData.getLeft(), viewData.getTop(), viewData.getRight(), viewData.getBottom());

        }
        // The bean goes to the view only after placement, so the placement calls above read their
        // values straight from the bean fields.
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

        // The text and the TBBtnInclineView are prepared before the subtype test, so for any
        // subtype outside 10 to 13 the view is constructed but never attached, and false is
        // returned.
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


            // Subtype sets the two flags: 10 is top and left, 11 top and right, 12 bottom and
            // left, 13 bottom and right. The default LT, RT, LB and RB entries use 10, 11, 12 and
            // 13 respectively.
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

            // From here the steps match addKeyMouseTextBtn: tags, both editing flags, zero
            // padding, provisional size, attach, then percent or pixel placement.
            btn.setTag(R.id.tag_key_board_res_name, viewData.getCombineKeys());//这个Tag 设置的组合键
            btn.setTag(R.id.tag_key_board_code, viewData.getKeyboardCode());//这个Tag 设置的键码
            btn.enableRemovable(enableRemovable);//移动控件
            btn.setEnableDelete(enableRemovable);//删除控件
            btn.setPadding(0, 0, 0, 0);

            //布局的宽和高
            FrameLayout.LayoutParams iv_layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            //两个字以内或在列表中时 设置默认宽高
            if (viewData.getKeyboardName().length() <= 2 || squareKeyNames.contains(viewData.getKeyboardName())) {
                // The default LT, RT, LB and RB entries have two-letter names, so they always take
                // this 50 dp branch before placement.
                iv_layoutParams.height = iv_layoutParams.width = ScreenUtil.dip2px(activity, 50);

            }


            parentLayout.addView(btn, iv_layoutParams);

            //如果有百分比需要使用百分比进行布局
            if (viewData.getWidthPercent() != 0) {
                // Chosen only when widthPercent is nonzero. All four default trigger and bumper
                // entries carry nonzero percentages, so they take this path.
                btn.setLayoutParams(squareKeyNames, viewData.getTextSizePercent(), viewData.getWidthPercent(), viewData.getHeightPercent(), viewData.getLeftPercent(), viewData.getTopPercent());
            } else {

                //获取控件的宽高
                btn.setLayoutParams(viewData.getWidth(), viewData.getHeight(), viewData.getLeft(), viewData.getTop(), viewData.getRight(), viewData.getBottom());

            }
            btn.setCustomViewData(viewData);
            // Only subtypes 10 to 13 reach this return; the caller gets false for everything else
            // even though a view object was built.
            return true;
        } else {
            // The view built above is simply dropped, and the parent is left unchanged.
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


            // Subtype 8 gives isStart true and 9 gives false; the default START entry uses 8 and
            // BACK uses 9. The initial false is never the deciding value, because the outer test
            // admits only these two.
            boolean isStart = false;
            if (viewData.getSubType() == 8) {
                isStart = true;
            } else if (viewData.getSubType() == 9) {
                isStart = false;
            }

            //创建按钮
            TBBtnHandleImageView btn = new TBBtnHandleImageView(activity, isStart, viewData.getKeyboardName(), tvText);
            // START and BACK from the defaults put 16 and 32 under the code tag, and their combine
            // keys, unset there, under the res-name tag.
            btn.setTag(R.id.tag_key_board_res_name, viewData.getCombineKeys());//这个Tag 设置的组合键
            btn.setTag(R.id.tag_key_board_code, viewData.getKeyboardCode());//这个Tag 设置的键码
            btn.enableRemovable(enableRemovable);//移动控件
            btn.setEnableDelete(enableRemovable);//删除控件
            btn.setPadding(0, 0, 0, 0);

            //布局的宽和高
            FrameLayout.LayoutParams iv_layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            //两个字以内或在列表中时 设置默认宽高
            if (viewData.getKeyboardName().length() <= 2 || squareKeyNames.contains(viewData.getKeyboardName())) {
                // "START" and "BACK" have more than two characters, so they stay wrap-content
                // unless squareKeyNames lists them.
                iv_layoutParams.height = iv_layoutParams.width = ScreenUtil.dip2px(activity, 50);
            }


            // The view is attached with the provisional size first; placement below replaces it.
            parentLayout.addView(btn, iv_layoutParams);

            //如果有百分比需要使用百分比进行布局
            if (viewData.getWidthPercent() != 0) {
                // Both default START and BACK entries have a nonzero widthPercent, so they are
                // placed from percentages.
                btn.setLayoutParams(squareKeyNames, viewData.getTextSizePercent(), viewData.getWidthPercent(), viewData.getHeightPercent(), viewData.getLeftPercent(), viewData.getTopPercent());
            } else {

                //获取控件的宽高
                btn.setLayoutParams(viewData.getWidth(), viewData.getHeight(), viewData.getLeft(), viewData.getTop(), viewData.getRight(), viewData.getBottom());

            }
            btn.setCustomViewData(viewData);
            // True only for subtypes 8 and 9; no view is created for any other subtype.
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


        // Same steps as addKeyMouseTextBtn, but without the arrow-glyph fill or the isBase remap,
        // so the entry's key name and code are used exactly as stored.
        String tvText = "";
        if (!CMd.isNull(viewData.getBtnText())) {
            tvText = viewData.getBtnText();
        }

        //创建技能按钮
        TBBtnNewView btn = new TBBtnNewView(activity, viewData.getKeyboardName(), tvText);
        // The integer key code goes under the code tag as stored in the bean.
        btn.setTag(R.id.tag_key_board_res_name, viewData.getCombineKeys());//这个Tag 设置的组合键
        btn.setTag(R.id.tag_key_board_code, viewData.getKeyboardCode());//这个Tag 设置的键码
        btn.enableRemovable(enableRemovable);//移动控件
        btn.setEnableDelete(enableRemovable);//删除控件
        btn.setPadding(0, 0, 0, 0);

        //布局的宽和高
        FrameLayout.LayoutParams iv_layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        //两个字以内或在列表中时 设置默认宽高

        if (viewData.getKeyboardName().length() <= 2 || squareKeyNames.contains(viewData.getKeyboardName())) {
            // The key name must be non-null, since its length is read; a two-character name such
            // as "LS" gets the 50 dp square.
            iv_layoutParams.height = iv_layoutParams.width = ScreenUtil.dip2px(activity, 50);
        }


        // Attach first, then place, as in the other add methods.
        parentLayout.addView(btn, iv_layoutParams);


        //如果有百分比需要使用百分比进行布局
        if (viewData.getWidthPercent() != 0) {
            // The percent path is taken whenever widthPercent is nonzero, whatever the pixel
            // fields hold.
            btn.setLayoutParams(squareKeyNames, viewData.getTextSizePercent(), viewData.getWidthPercent(), viewData.getHeightPercent(), viewData.getLeftPercent(), viewData.getTopPercent());
        } else {

            //获取控件的宽高
            btn.setLayoutParams(viewData.getWidth(), viewData.getHeight(), viewData.getLeft(), viewData.getTop(), viewData.getRight(), viewData.getBottom());

        }
        // The bean is handed over last, after the view has a parent and a position.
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


        // Builds a TBWheelView with the same tagging, sizing and placement steps as the pad text
        // button. Of the bean's fields, this method itself reads only the key name, text, combine
        // keys, code and geometry; the bean is handed over whole at the end.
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
            // The wheel takes the 50 dp square only when its key name has at most two characters
            // or is listed in squareKeyNames.
            iv_layoutParams.height = iv_layoutParams.width = ScreenUtil.dip2px(activity, 50);
        }


        // The view is attached before the placement call, as in every add method here.
        parentLayout.addView(btn, iv_layoutParams);

        //如果有百分比需要使用百分比进行布局
        if (viewData.getWidthPercent() != 0) {
            // The wheel uses the same percent-versus-pixel choice, keyed on widthPercent alone.
            btn.setLayoutParams(squareKeyNames, viewData.getTextSizePercent(), viewData.getWidthPercent(), viewData.getHeightPercent(), viewData.getLeftPercent(), viewData.getTopPercent());
        } else {

            //获取控件的宽高
            btn.setLayoutParams(viewData.getWidth(), viewData.getHeight(), viewData.getLeft(), viewData.getTop(), viewData.getRight(), viewData.getBottom());

        }
        // setCustomViewData runs last here as well.
        btn.setCustomViewData(viewData);
    }

    /***
     * 显示旧版本手柄布局
     * @param activity
     * @param customLayoutRootFL
     */
    public static void showOldHandleLayout(Activity activity, FrameLayout customLayoutRootFL) {
        // Collects the views under the root through HolderUtil, starting from a fresh list, with
        // null as the third argument; the loop walks whatever list comes back.
        ArrayList<View> viewArrayList = HolderUtil.getRootLayoutView(customLayoutRootFL, new ArrayList<View>(), null);
        CMd.Syo("设置旧版布局===长度=" + viewArrayList.size());
        for (View v : viewArrayList) {

            // getResourceName needs an id that exists in the app's resources and throws
            // Resources.NotFoundException otherwise, so every collected view must carry such an
            // id.
            CMd.Syo("设置旧版布局===比较name=" + activity.getResources().getResourceName(v.getId()));

            // Names compare in the full "package:type/entry" form that getResourceName returns, so
            // a view matches only when its id belongs to exactly that package. Twelve ids are
            // recognized: rs, rt, rb, ls, lt, lb, a, b, x, y, start and back.
            if (activity.getResources().getResourceName(v.getId()).equals("com.matchhub.gamestore:id/tb_rs")) {
                CMd.Syo("设置旧版布局===7");
                // Matching views are only ever shown. Nothing here hides a view, so views that are
                // not listed keep whatever visibility they had.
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
                // BACK is the last of the twelve branches; a view matching none of them is left
                // untouched.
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
        // addDefaultRockersAndDpad sets name, key name, code and subtype to these values.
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
        // Exact match on the full package-qualified id; addDefaultRockersAndDpad adds an entry with
        // this name.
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
        // Exact match on the full package-qualified id; addDefaultRockersAndDpad adds an entry with
        // this name.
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
        // viewData alone and uses the same A/B/X/Y test as addDefaultPadButtonsIfNotOld.
        CMd.Syo("switch手柄判断===数据=" + program.isSwitch() + "  " + viewData.toString());
        // Example: name "b" with code 0 gives true. Name "B" with code 8192, as in the default
        // entries, gives false, and so does any name CMd.isNull flags.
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
        // Only width and height decide. An entry with width 144 and height 0, or a negative width,
        // counts as empty even when its percent fields are set.
        if (viewData.getWidth() > 0 && viewData.getHeight() > 0) {
            return false;
        } else {
            return true;
        }
    }

    /***
     * 不是旧手柄布局时加上默认的手柄按键
     * @param program
     */
    public static void addDefaultPadButtonsIfNotOld(CustomLayoutBean.Program program) {
        // Starts false and the loop only ever sets it to true, so one matching entry anywhere in
        // the list is enough to skip the defaults.
        boolean isOldHandleLayout = false;
        // With a null program, the scan and the appending are both skipped, and nothing changes.
        if (program == null) {
            isOldHandleLayout = false;
        } else {
            // The list is iterated directly, so it must be non-null. An empty list leaves the flag
            // false, and the defaults are added.
            List<CustomLayoutBean.ViewData> viewDataList = program.getViewDataList();


            //如果判断到是旧手柄就不添加手柄
            for (CustomLayoutBean.ViewData viewData : viewDataList) {
                // Any positive subtype marks the layout as old, for example the 8 to 13 used by
                // the default START, BACK and trigger entries.
                if (viewData.getSubType() > 0) {
                    isOldHandleLayout = true;
                }

                // A code of 0 with an A, B, X or Y name also counts; this is the same test
                // isSwitchTextBtnType uses.
                if (viewData.getKeyboardCode() == 0 && !CMd.isNull(viewData.getKeyboardName()) && (viewData.getKeyboardName().equalsIgnoreCase("a")
                        || viewData.getKeyboardName().equalsIgnoreCase("b") || viewData.getKeyboardName().equalsIgnoreCase("x")
                        || viewData.getKeyboardName().equalsIgnoreCase("y"))) {
                    isOldHandleLayout = true;
                }

                // Any nonzero code counts too. So the defaults are added only when every entry has
                // subtype 0 or less, code 0, and a name other than A, B, X or Y, as the rocker and
                // dpad entries of addDefaultRockersAndDpad do. A second call finds codes such as
                // 64 from the first call and adds nothing.
                if (viewData.getKeyboardCode() != 0) {
                    isOldHandleLayout = true;
                }
            }
        }
        CMd.Syo("旧手柄数据===isNewHandleLayout=" + isOldHandleLayout);

        //如果没有旧手柄，直接添加到列表，兼容以前的 判断是旧手柄就不添加手柄
        if (isOldHandleLayout == false && program != null) {
            // Appends twelve entries in place to the program's own list, in this order: LS, LT,
            // LB, RB, RT, RS, A, B, X, Y, BACK and START.
            List<CustomLayoutBean.ViewData> viewDataList = program.getViewDataList();

            CustomLayoutBean.ViewData lsData = new CustomLayoutBean.ViewData();
            lsData.setAlpha(1);
            lsData.setBottom(464);
            lsData.setBtnAction(0);
            lsData.setBtnName("");
            lsData.setHeight(129);
            lsData.setHeightPercent(0.17916666f);
            lsData.setKeyboardCode(64);
            lsData.setKeyboardName("LS");
            // Pixel edges and percents agree here: left 1160 / 1544 ≈ 0.7513 and top 335 / 720 ≈
            // 0.4653. The size is 129 / 1544 ≈ 0.0835 by 129 / 720 ≈ 0.1792, with right 1160 + 129
            // = 1289 and bottom 335 + 129 = 464.
            lsData.setLeft(1160);
            lsData.setLeftPercent(0.75129527f);
            lsData.setRight(1289);
            // LS and RS keep subtype 0, so none of the subtype-checked builders here accepts them.
            // They are also the only two defaults with zoomMultiple -1.
            lsData.setSubType(0);
            lsData.setTextSizePercent(0);
            lsData.setTop(335);
            lsData.setTopPercent(0.46527779f);
            lsData.setWidth(129);
            lsData.setWidthPercent(0.083549224f);
            lsData.setZoomMultiple(-1);

            viewDataList.add(lsData);

            CustomLayoutBean.ViewData ltData = new CustomLayoutBean.ViewData();
            ltData.setAlpha(1);
            ltData.setBottom(260);
            ltData.setBtnAction(0);
            ltData.setBtnName("");
            ltData.setHeight(144);
            ltData.setHeightPercent(0.2f);
            ltData.setKeyboardCode(1024);
            ltData.setKeyboardName("LT");
            // Left 27 / 1544 ≈ 0.0175 and top 102 / 720 ≈ 0.1417. The width of 144 gives 144 /
            // 1544 ≈ 0.0933, and the height gives 144 / 720 = 0.2 exactly.
            ltData.setLeft(27);
            ltData.setLeftPercent(0.017487047f);
            ltData.setRight(185);
            // Subtype 10 sends this entry to addHandleCustomBGBtn as the top, left-biased shape.
            ltData.setSubType(10);
            ltData.setTextSizePercent(0);
            ltData.setTop(102);
            ltData.setTopPercent(0.14166667f);
            ltData.setWidth(144);
            ltData.setWidthPercent(0.09326425f);
            ltData.setZoomMultiple(0);

            viewDataList.add(ltData);

            CustomLayoutBean.ViewData lbData = new CustomLayoutBean.ViewData();
            lbData.setAlpha(1);
            lbData.setBottom(360);
            lbData.setBtnAction(0);
            lbData.setBtnName("");
            lbData.setHeight(158);
            lbData.setHeightPercent(0.21944444f);
            lbData.setKeyboardCode(256);
            lbData.setKeyboardName("LB");
            lbData.setLeft(125);
            // 125 / 1544 ≈ 0.0810 and 202 / 720 ≈ 0.2806; the 158-pixel size gives 158 / 1544 ≈
            // 0.1023 by 158 / 720 ≈ 0.2194.
            lbData.setLeftPercent(0.08095855f);
            lbData.setRight(283);
            // Subtype 12 selects the bottom, left-biased shape.
            lbData.setSubType(12);
            lbData.setTextSizePercent(0);
            lbData.setTop(202);
            lbData.setTopPercent(0.28055555f);
            lbData.setWidth(158);
            lbData.setWidthPercent(0.10233161f);
            lbData.setZoomMultiple(0);

            viewDataList.add(lbData);

            CustomLayoutBean.ViewData rbData = new CustomLayoutBean.ViewData();
            rbData.setAlpha(1);
            rbData.setBottom(360);
            rbData.setBtnAction(0);
            rbData.setBtnName("");
            rbData.setHeight(158);
            rbData.setHeightPercent(0.21944444f);
            rbData.setKeyboardCode(512);
            rbData.setKeyboardName("RB");
            rbData.setLeft(1257);
            // Mirrors LB on the right: 1257 / 1544 ≈ 0.8141, with the same top and size.
            rbData.setLeftPercent(0.8141191f);
            rbData.setRight(1415);
            // Subtype 13 selects the bottom, right-biased shape.
            rbData.setSubType(13);
            rbData.setTextSizePercent(0);
            rbData.setTop(202);
            rbData.setTopPercent(0.28055555f);
            rbData.setWidth(158);
            rbData.setWidthPercent(0.10233161f);
            rbData.setZoomMultiple(0);

            viewDataList.add(rbData);

            CustomLayoutBean.ViewData rtData = new CustomLayoutBean.ViewData();
            rtData.setAlpha(1);
            rtData.setBottom(260);
            rtData.setBtnAction(0);
            rtData.setBtnName("");
            rtData.setHeight(144);
            rtData.setHeightPercent(0.2f);
            rtData.setKeyboardCode(2048);
            rtData.setKeyboardName("RT");
            rtData.setLeft(1352);
            // Mirrors LT on the right: 1352 / 1544 ≈ 0.8756, with the same top and size.
            rtData.setLeftPercent(0.87564766f);
            rtData.setRight(1510);
            // Subtype 11 selects the top, right-biased shape.
            rtData.setSubType(11);
            rtData.setTextSizePercent(0);
            rtData.setTop(102);
            rtData.setTopPercent(0.14166667f);
            rtData.setWidth(144);
            rtData.setWidthPercent(0.09326425f);
            rtData.setZoomMultiple(0);

            viewDataList.add(rtData);

            CustomLayoutBean.ViewData rsData = new CustomLayoutBean.ViewData();
            rsData.setAlpha(1);
            rsData.setBottom(464);
            rsData.setBtnAction(0);
            rsData.setBtnName("");
            rsData.setHeight(129);
            rsData.setHeightPercent(0.17916666f);
            rsData.setKeyboardCode(128);
            rsData.setKeyboardName("RS");
            rsData.setLeft(1419);
            // Same height and size as LS, moved right to 1419 / 1544 ≈ 0.9190.
            rsData.setLeftPercent(0.91904145f);
            rsData.setRight(1548);
            rsData.setSubType(0);
            rsData.setTextSizePercent(0);
            rsData.setTop(335);
            rsData.setTopPercent(0.46527779f);
            rsData.setWidth(129);
            rsData.setWidthPercent(0.083549224f);
            rsData.setZoomMultiple(-1);

            viewDataList.add(rsData);

            CustomLayoutBean.ViewData aData = new CustomLayoutBean.ViewData();
            aData.setAlpha(1);
            aData.setBottom(714);
            aData.setBtnAction(0);
            aData.setBtnName("");
            aData.setHeight(144);
            aData.setHeightPercent(0.2f);
            // The A, B, X and Y entries carry the same codes that addKeyMouseTextBtn assigns in
            // its isBase remap, so the two paths give matching codes for these names.
            aData.setKeyboardCode(4096);
            aData.setKeyboardName("A");
            aData.setLeft(1287);
            // Left 1287 / 1544 ≈ 0.8335 and top 570 / 720 ≈ 0.7917, so right is 1287 + 144 = 1431
            // and bottom is 570 + 144 = 714.
            aData.setLeftPercent(0.8335492f);
            aData.setRight(1431);
            aData.setSubType(0);
            aData.setTextSizePercent(0);
            aData.setTop(570);
            aData.setTopPercent(0.79166669f);
            aData.setWidth(144);
            aData.setWidthPercent(0.09326425f);
            aData.setZoomMultiple(0);

            viewDataList.add(aData);

            CustomLayoutBean.ViewData bData = new CustomLayoutBean.ViewData();
            bData.setAlpha(1);
            bData.setBottom(626);
            bData.setBtnAction(0);
            bData.setBtnName("");
            bData.setHeight(144);
            bData.setHeightPercent(0.2f);
            bData.setKeyboardCode(8192);
            bData.setKeyboardName("B");
            bData.setLeft(1372);
            // B sits right of A and higher: 1372 / 1544 ≈ 0.8886 and 482 / 720 ≈ 0.6694.
            bData.setLeftPercent(0.88860106f);
            bData.setRight(1516);
            bData.setSubType(0);
            bData.setTextSizePercent(0);
            bData.setTop(482);
            bData.setTopPercent(0.66944444f);
            bData.setWidth(144);
            bData.setWidthPercent(0.09326425f);
            bData.setZoomMultiple(0);

            viewDataList.add(bData);

            CustomLayoutBean.ViewData xData = new CustomLayoutBean.ViewData();
            xData.setAlpha(1);
            xData.setBottom(626);
            xData.setBtnAction(0);
            xData.setBtnName("");
            xData.setHeight(144);
            xData.setHeightPercent(0.2f);
            xData.setKeyboardCode(16384);
            xData.setKeyboardName("X");
            xData.setLeft(1198);
            // X mirrors B on the left of A: 1198 / 1544 ≈ 0.7759, with B's top.
            xData.setLeftPercent(0.77590674f);
            xData.setRight(1342);
            xData.setSubType(0);
            xData.setTextSizePercent(0);
            xData.setTop(482);
            xData.setTopPercent(0.66944444f);
            xData.setWidth(144);
            xData.setWidthPercent(0.09326425f);
            xData.setZoomMultiple(0);

            viewDataList.add(xData);

            CustomLayoutBean.ViewData yData = new CustomLayoutBean.ViewData();
            yData.setAlpha(1);
            yData.setBottom(540);
            yData.setBtnAction(0);
            yData.setBtnName("");
            yData.setHeight(144);
            yData.setHeightPercent(0.2f);
            yData.setKeyboardCode(-32768);
            yData.setKeyboardName("Y");
            yData.setLeft(1287);
            yData.setLeftPercent(0.8335492f);
            yData.setRight(1431);
            yData.setSubType(0);
            yData.setTextSizePercent(0);
            yData.setTop(396);
            // Y shares A's left and sits above it, at top 396 / 720 = 0.55 exactly.
            yData.setTopPercent(0.55000001f);
            yData.setWidth(144);
            yData.setWidthPercent(0.09326425f);
            yData.setZoomMultiple(0);

            viewDataList.add(yData);

            CustomLayoutBean.ViewData backData = new CustomLayoutBean.ViewData();
            backData.setAlpha(1);
            backData.setBottom(144);
            backData.setBtnAction(0);
            backData.setBtnName("");
            backData.setHeight(144);
            backData.setHeightPercent(0.2f);
            backData.setKeyboardCode(32);
            backData.setKeyboardName("BACK");
            backData.setLeft(308);
            // Left 308 / 1544 ≈ 0.1995 at the very top, so top and topPercent are both 0 and
            // bottom is 0 + 144.
            backData.setLeftPercent(0.19948186f);
            backData.setRight(452);
            // Subtype 9 sends BACK to addHandleImageBGBtn with isStart false.
            backData.setSubType(9);
            backData.setTextSizePercent(0);
            backData.setTop(0);
            backData.setTopPercent(0);
            backData.setWidth(144);
            backData.setWidthPercent(0.09326425f);
            backData.setZoomMultiple(0);

            viewDataList.add(backData);

            CustomLayoutBean.ViewData startData = new CustomLayoutBean.ViewData();
            startData.setAlpha(1);
            startData.setBottom(144);
            startData.setBtnAction(0);
            startData.setBtnName("");
            startData.setHeight(144);
            startData.setHeightPercent(0.2f);
            startData.setKeyboardCode(16);
            startData.setKeyboardName("START");
            startData.setLeft(1114);
            // Left 1114 / 1544 ≈ 0.7215, also at the very top.
            startData.setLeftPercent(0.7215026f);
            startData.setRight(1258);
            // Subtype 8 sends START to addHandleImageBGBtn with isStart true.
            startData.setSubType(8);
            startData.setTextSizePercent(0);
            startData.setTop(0);
            startData.setTopPercent(0);
            startData.setWidth(144);
            startData.setWidthPercent(0.09326425f);
            startData.setZoomMultiple(0);

            viewDataList.add(startData);

            // Sets back the same list reference that was just appended to.
            program.setViewDataList(viewDataList);
        }
    }

    /***
     * 加上默认的左右摇杆和方向键
     * @param program
     */
    public static void addDefaultRockersAndDpad(CustomLayoutBean.Program program) {
        // There is no null check and no scan: program must be non-null, and the three entries are
        // appended on every call, so calling twice leaves duplicates.
        List<CustomLayoutBean.ViewData> viewDataList = program.getViewDataList();

        CustomLayoutBean.ViewData leftRockerData = new CustomLayoutBean.ViewData();
        leftRockerData.setAlpha(1);
        leftRockerData.setBottom(719);
        leftRockerData.setBtnAction(0);
        leftRockerData.setBtnName("com.matchhub.gamestore:id/rrv_left");
        leftRockerData.setHeight(290);
        leftRockerData.setHeightPercent(0.4027778f);
        // Key code 0, an empty key name and subtype 0 keep this entry from making
        // addDefaultPadButtonsIfNotOld treat the list as old, so pad defaults can still follow.
        leftRockerData.setKeyboardCode(0);
        leftRockerData.setKeyboardName("");
        leftRockerData.setLeft(63);
        // Uses the same 1544 by 720 reference as addDefaultPadButtonsIfNotOld: 63 / 1544 ≈ 0.0408
        // and 429 / 720 ≈ 0.5958, with the size 290 / 1544 ≈ 0.1878 by 290 / 720 ≈ 0.4028.
        leftRockerData.setLeftPercent(0.04080311f);
        leftRockerData.setRight(353);
        leftRockerData.setSubType(0);
        leftRockerData.setTextSizePercent(0);
        leftRockerData.setTop(429);
        leftRockerData.setTopPercent(0.59583336f);
        leftRockerData.setWidth(290);
        leftRockerData.setWidthPercent(0.18782383f);
        leftRockerData.setZoomMultiple(0);

        viewDataList.add(leftRockerData);

        CustomLayoutBean.ViewData rightRockerData = new CustomLayoutBean.ViewData();
        rightRockerData.setAlpha(1);
        rightRockerData.setBottom(720);
        rightRockerData.setBtnAction(0);
        rightRockerData.setBtnName("com.matchhub.gamestore:id/rrv_right");
        rightRockerData.setHeight(290);
        rightRockerData.setHeightPercent(0.4027778f);
        rightRockerData.setKeyboardCode(0);
        rightRockerData.setKeyboardName("");
        rightRockerData.setLeft(937);
        // The right rocker is 937 / 1544 ≈ 0.6069 from the left and 430 / 720 ≈ 0.5972 from the
        // top, one pixel lower than the left rocker, so its bottom is 430 + 290 = 720.
        rightRockerData.setLeftPercent(0.6068653f);
        rightRockerData.setRight(1227);
        rightRockerData.setSubType(0);
        rightRockerData.setTextSizePercent(0);
        rightRockerData.setTop(430);
        rightRockerData.setTopPercent(0.59722221f);
        rightRockerData.setWidth(290);
        rightRockerData.setWidthPercent(0.18782383f);
        rightRockerData.setZoomMultiple(0);

        viewDataList.add(rightRockerData);

        CustomLayoutBean.ViewData dpadData = new CustomLayoutBean.ViewData();
        dpadData.setAlpha(1);
        dpadData.setBottom(718);
        dpadData.setBtnAction(0);
        dpadData.setBtnName("");
        dpadData.setHeight(300);
        dpadData.setHeightPercent(0.41666666f);
        dpadData.setKeyboardCode(0);
        dpadData.setKeyboardName("");
        dpadData.setLeft(325);
        // The dpad is a 300-pixel square: 300 / 1544 ≈ 0.1943 wide and 300 / 720 ≈ 0.4167 tall, at
        // left 325 / 1544 ≈ 0.2105 and top 418 / 720 ≈ 0.5806.
        dpadData.setLeftPercent(0.21049222f);
        dpadData.setRight(625);
        dpadData.setSubType(0);
        dpadData.setTextSizePercent(0);
        dpadData.setTop(418);
        dpadData.setTopPercent(0.58055556f);
        dpadData.setWidth(300);
        dpadData.setWidthPercent(0.19430052f);
        dpadData.setZoomMultiple(0);

        viewDataList.add(dpadData);

        // Sets back the same list the three entries were appended to.
        program.setViewDataList(viewDataList);
    }
}
