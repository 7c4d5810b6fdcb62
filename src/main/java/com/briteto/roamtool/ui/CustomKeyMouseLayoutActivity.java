/*
 * Provides an editor screen where the user places removable controls on a FrameLayout container
 * and saves them as a named key/mouse layout. Controls come from four sources: the mouse icon
 * panel, the virtual keyboard, the virtual wheel panel, and two rocker entries in the drawer menu.
 * Each created view carries a resource-name tag and a code tag. saveLayout checks the entered name
 * against the layouts cached at start and hands the container to CustomLayoutUtil, whose callback
 * records the saved program. The isInputSave flag is shared by the layout listener, the dialogs,
 * the menu and the back key to decide whether leaving must first show the unsaved-changes dialog.
 */
package com.briteto.roamtool.ui;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.miretix.util.BaseUtil;
import com.miretix.util.CMd;
import com.miretix.util.HolderUtil;
import com.miretix.util.MainHandler;
import com.miretix.util.ScreenUtil;
import com.miretix.util.ToastUtil;
import com.miretix.widget.DrawerMenuView;
import com.briteto.roamtool.CacheManager;
import com.briteto.roamtool.R;
import com.briteto.roamtool.RtConstants;
import com.briteto.roamtool.bean.CustomLayoutBean;
import com.briteto.roamtool.dialog.CustomLayoutHintDialog;
import com.briteto.roamtool.dialog.InputDialog;
import com.briteto.roamtool.handler.CustomLayoutUtil;
import com.briteto.roamtool.ui.widget.BaseRemovableImageView;
import com.briteto.roamtool.ui.widget.BaseRemovableRockerView;
import com.briteto.roamtool.ui.widget.TBBtnNewView;
import com.briteto.roamtool.ui.widget.TBWheelView;
import com.briteto.roamtool.ui.widget.VirtualKeyboardView;
import com.briteto.roamtool.ui.widget.VirtualWheelView;
import com.briteto.roamtool.ui.widget.interfaces.OnDispatchTouchListener;
import com.briteto.roamtool.ui.widget.interfaces.ViewData;
import com.briteto.roamtool.utils.CMds;

import java.util.ArrayList;
import java.util.List;

public class CustomKeyMouseLayoutActivity extends AppCompatActivity {

    /**
     * Generated at class load, so one process-wide value is used as the result for leaving without
     * pending edits. generateViewId only returns positive ids, so this value never equals
     * RESULT_OK (-1) or RESULT_CANCELED (0), which the hint dialog's exit path uses instead.
     */
    public static final int RESULT_CODE = View.generateViewId();

    /**
     * Alias of this, used inside the lambdas and anonymous listeners below where this would name
     * the listener.
     */
    private CustomKeyMouseLayoutActivity activity;
    private CustomLayoutHintDialog customLayoutHintDialog;
    private DrawerMenuView dmvEditMenu;
    private FrameLayout flyLayoutContainer;
    private VirtualKeyboardView vkv;
    private VirtualWheelView vwv;
    private LinearLayout llyMouse;
    private InputDialog inputDialog;
    //是否编辑旧布局
    private boolean isEdit;
    //旧布局数据
    private CustomLayoutBean.Program editProgram;
    /**
     * Created in loadLayout, so saveLayout works only after onCreate has run loadLayout.
     */
    private CustomLayoutUtil customLayoutUtil;
    /**
     * Snapshot read once in initData; saveLayout uses it for the duplicate-name check and to
     * decide whether editProgram already exists.
     */
    private List<CustomLayoutBean.Program> allProgramList;
    /**
     * Source buttons of the keyboard and wheel panels whose resource name contains "combine" and
     * which already have a control on the container. Both panels share this list, and a source is
     * refused while it is listed.
     */
    List<View> combineList = new ArrayList<>();
    /**
     * True when no edit is pending. A container layout pass sets it to false. The menu save path
     * and the save callback set it to true. Dialog cancel and rejected names set it to false
     * again.
     */
    private boolean isInputSave = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_key_mouse_layout);
        activity = this;

        // Defaults to true when the extra is absent. In that case loadLayout calls isSystem on
        // editProgram, so a caller that omits the flag must pass editProgram.
        isEdit = getIntent().getBooleanExtra("isEdit", true);
        editProgram = (CustomLayoutBean.Program) getIntent().getSerializableExtra("editProgram");
        hideStatusBarNavBar();
        // initUI reads editProgram for the dialog's default name and assigns every view that the
        // listener setup uses, so it must run after the extras are read and before
        // setEditMenuListener and addViewListener.
        initUI();
        setEditMenuListener();
        addViewListener();
        initData();
        loadLayout();
    }

    /**
     * 加载布局
     */
    private void loadLayout() {
        // The util is bound to the container it fills and later reads for saving.
        customLayoutUtil = new CustomLayoutUtil(this, flyLayoutContainer);
        if (isEdit) {
            //已自定义布局
            customLayoutUtil.loadCustomLayout(true, editProgram);
            // A system layout is loaded only as a starting point. Resetting isEdit makes the next
            // save create a new program and compare its name against every cached program,
            // including the system one.
            if (editProgram.isSystem()) {
                //系统程序
                isEdit = false;
            }
        }

        // Once a program comes back through this callback, it becomes editProgram and isEdit turns
        // true, so a later save in the same session overwrites it rather than adding another. The
        // isInputSave check separates the two save paths. Menu saves set the flag to true first,
        // so the screen stays open. Hint-dialog saves start with the flag false, so the screen
        // closes with RESULT_CODE.
        customLayoutUtil.setOnCustomLayoutCallback(editProgram -> {
            //更新编辑的程序
            this.editProgram = editProgram;
            CMds.updateLayout = editProgram;
            if (!isInputSave) {
                //保存完成没有编辑布局直接退出当前界面
                back(RESULT_CODE);
            }
            isEdit = true;
            isInputSave = true;
        });

        // Fires on the container's layout passes, including those triggered by adding a child, so
        // every placed control marks the layout as unsaved.
        flyLayoutContainer.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            isInputSave = false;
        });
        // Queued behind the initial layout that loading the old program triggers, so the views
        // restored by loadCustomLayout are not counted as an edit.
        flyLayoutContainer.post(() -> {
            isInputSave = true;
        });
    }


    private void initData() {
        //缓存所有布局数据
        allProgramList = CacheManager.getAllLayouts().getProgramList();
    }

    /**
     * Installs all creation paths. Mouse icons are copied as image views. Keyboard and wheel keys
     * become button or wheel views. Typed key sequences become custom combination views. Every
     * created view is removable and deletable.
     */
    private void addViewListener() {
        List<View> subViewList = new ArrayList<>();
        // HolderUtil fills the passed list with the mouse panel's children. The click handler
        // below casts each clicked view to ImageView.
        subViewList = HolderUtil.getSubView(llyMouse, subViewList);
        for (View view : subViewList) {
            view.setOnClickListener(v -> {
                BaseRemovableImageView brv = new BaseRemovableImageView(activity);
                // getResourceName yields the full "package:type/entry" name, while the code tag
                // gets only the entry name. Mouse controls therefore carry a String code, unlike
                // keyboard controls.
                String keyboardResName = activity.getResources().getResourceName(v.getId());
                String keyboardDrawableName = activity.getResources().getResourceEntryName(v.getId());
                brv.setTag(R.id.tag_key_board_res_name, keyboardResName);
                brv.setTag(R.id.tag_key_board_code, keyboardDrawableName);

                brv.enableRemovable(true);
                brv.setEnableDelete(true);
                brv.setImageDrawable(((ImageView) v).getDrawable());
                int wh = ScreenUtil.dip2px(activity, 60);
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(wh, wh);
                // The new view is not measured yet, so getWidth and getHeight give 0 and its
                // top-left corner lands at screen centre. On a 1920x1080 screen the margins are
                // 960 and 540. The same calculation recurs for every created control below.
                int marginLeft = ScreenUtil.getWidthPixel(activity) / 2 - brv.getWidth() / 2;
                int marginTop = ScreenUtil.getHeightPixel(activity) / 2 - brv.getHeight() / 2;
                lp.leftMargin = marginLeft;
                lp.topMargin = marginTop;
                flyLayoutContainer.addView(brv, lp);
            });
        }

        // Only ACTION_DOWN creates a control. Every branch returns false, so the event is never
        // reported as consumed.
        vkv.setOnVirtualKeyboardListener((v, code, event) -> {
            if (event.getAction() != MotionEvent.ACTION_DOWN) {
                return false;
            }

            String keyboardResName = activity.getResources().getResourceName(v.getId());
            // Ordinary keys can be placed any number of times. A combination source is accepted
            // once until its placed control is deleted.
            if (keyboardResName.contains("combine") && combineList.contains(v)) {
                //不添加重复的组合键
                return false;
            }

            //创建常用键
            TBBtnNewView btnView = new TBBtnNewView(activity);
            btnView.setTag(R.id.tag_key_board_res_name, keyboardResName);
            if (keyboardResName.contains("combine") && !combineList.contains(v)) {
                combineList.add(v);
                btnView.setOnDispatchTouchListener(new OnDispatchTouchListener() {
                    @Override
                    public void delete(View view) {
                        //移除组合键，它的源按键可再放一次
                        combineList.remove(v);
                    }

                    @Override
                    public void changeFinish(ViewData viewData) {

                    }
                });
                // The code is chosen by substring of the resource name, checked in this order. A
                // "combine" name matching none of the three gets no code tag at all.
                if (keyboardResName.contains("ctrl_alt_del")) {
                    btnView.setTag(R.id.tag_key_board_code, RtConstants.KEYBOARD_COMBINE_CODE_CTRL_ALT_DEL);
                } else if (keyboardResName.contains("task_manager")) {
                    btnView.setTag(R.id.tag_key_board_code, RtConstants.KEYBOARD_COMBINE_CODE_TASK_MANAGER);
                } else if (keyboardResName.contains("resource_manager")) {
                    btnView.setTag(R.id.tag_key_board_code, RtConstants.KEYBOARD_COMBINE_CODE_RESOURCE_MANAGER);
                }
            } else {
                // For plain keys the code tag holds the key code the panel passed in.
                btnView.setTag(R.id.tag_key_board_code, code);
            }

            btnView.enableRemovable(true);
            btnView.setEnableDelete(true);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            int marginLeft = ScreenUtil.getWidthPixel(activity) / 2 - btnView.getWidth() / 2;
            int marginTop = ScreenUtil.getHeightPixel(activity) / 2 - btnView.getHeight() / 2;
            lp.leftMargin = marginLeft;
            lp.topMargin = marginTop;
            String key = ((Button) v).getText().toString();
            // textList and resList are parallel. The index of the label in textList gives the
            // drawable name in resList, and the control becomes a 50dp square showing that icon.
            // The text is set on a later main-thread message, after addView.
            if (vkv.textList.contains(key)) {
                //设置图标
                int wh = ScreenUtil.dip2px(activity, 50);
                lp.width = lp.height = wh;
                flyLayoutContainer.addView(btnView, lp);
                MainHandler.getInstance().post(() -> {
                    String resName = vkv.resList.get(vkv.textList.indexOf(key));
                    btnView.setText(CMd.createSpannableByResId(this, btnView, activity.getResources().getIdentifier(resName, "drawable", activity.getPackageName()), key));
                });
            } else {
                // Labels longer than two characters, such as "Enter", keep wrap-content size with
                // 10dp/7dp padding. One- or two-character labels such as "A" or "F1" get a fixed
                // 50dp square. Both kinds show the label in capitals.
                if (key.length() > 2) {
                    //其他键
                    int paddingH = ScreenUtil.dip2px(activity, 10);
                    int paddingV = ScreenUtil.dip2px(activity, 7);
                    btnView.setPadding(paddingH, paddingV, paddingH, paddingV);
                    flyLayoutContainer.addView(btnView, lp);
                } else {
                    int wh = ScreenUtil.dip2px(activity, 50);
                    lp.width = lp.height = wh;
                    flyLayoutContainer.addView(btnView, lp);
                }
                btnView.setText(key.toUpperCase());
            }

            return false;
        });
        // Receives a typed sequence such as "A+B" and the name the user gave it. It creates one
        // custom-coded control whose ViewData is filled only after the view is attached.
        vkv.setOnInputConfirmListener((text, btnName) -> {
            CMd.Syo("自定义按键===编辑===生成组合键数据===" + text + "   " + btnName);
            TBBtnNewView btnView = new TBBtnNewView(activity);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            int marginLeft = ScreenUtil.getWidthPixel(activity) / 2 - btnView.getWidth() / 2;
            int marginTop = ScreenUtil.getHeightPixel(activity) / 2 - btnView.getHeight() / 2;
            lp.leftMargin = marginLeft;
            lp.topMargin = marginTop;
            flyLayoutContainer.addView(btnView, lp);
            int paddingH = ScreenUtil.dip2px(activity, 30);
            int paddingV = ScreenUtil.dip2px(activity, 30);
            btnView.setPadding(paddingH, paddingV, paddingH, paddingV);
            btnView.setTag(R.id.tag_key_board_res_name, btnName);
            btnView.setTag(R.id.tag_key_board_code, RtConstants.KEYBOARD_COMBINE_CODE_CUSTOM);
            btnView.enableRemovable(true);
            btnView.setEnableDelete(true);
            // Runs from the view's queue after attachment. A single key stores its name and code.
            // Several keys store a comma-separated code string, for example "A+B" becomes the
            // integers of key_a and key_b joined by a comma.
            btnView.post(() -> {
                // The regex-escaped "+" splits on the literal character.
                String[] array = text.split("\\+");
                SpannableStringBuilder btnNameTemp = new SpannableStringBuilder();
                SpannableStringBuilder btnCodeTemp = new SpannableStringBuilder();
                int tempCode = -1;
                for (String key : array) {
                    // The separator is added before every key except the first, so names read
                    // "A+B" and codes read "x,y".
                    if (btnNameTemp.length() != 0) {
                        btnNameTemp.append("+");
                        btnCodeTemp.append(",");
                    }
                    CMd.Syo("当前自定义布局项内容===组合键===生成=key=" + key);
                    //单个键拿出来
                    if (vkv.textList.contains(key)) {
                        //功能键
                        String resName = vkv.resList.get(vkv.textList.indexOf(key));
                        CMd.Syo("当前自定义布局项内容===组合键===生成=res=" + resName);
                        SpannableString ss = CMd.createSpannableByResId(this, btnView, activity.getResources().getIdentifier(resName, "drawable", activity.getPackageName()), key);
                        CMd.Syo("当前自定义布局项内容===组合键===生成=ss=" + ss.toString());
                        btnCodeTemp.append(ss);
                        btnNameTemp.append(ss);
                    } else {
                        //普通字母键
                        String tempKey = "key_" + key.toLowerCase();
                        CMd.Syo("当前自定义布局项内容===组合键===生成=获取key串=" + tempKey);
                        // getIdentifier returns 0 for an unknown name, and getInteger(0) throws
                        // Resources.NotFoundException. Every plain key typed here needs a
                        // key_<lowercase> integer resource.
                        int resId = activity.getResources().getIdentifier(tempKey, "integer", activity.getPackageName());
                        tempCode = activity.getResources().getInteger(resId);
                        btnNameTemp.append(key.toUpperCase());
                        btnCodeTemp.append("" + tempCode);
                    }
                }
                CMd.Syo("当前自定义布局项内容===组合键===最后获取串=" + btnNameTemp.toString());
                if (array.length == 1) {
                    //单个键盘数据
                    btnView.getViewData().setKeyboardName(text);
                    btnView.getViewData().setKeyboardCode(tempCode);
                } else {
                    //组合键盘数据
                    btnView.getViewData().setCombineKeys(btnCodeTemp.toString());
                    btnView.getViewData().setBtnName(btnName);
                    btnView.getViewData().setKeyboardName("组合键");
                }

                HolderUtil.setHolderName(btnView);
            });
        });
        // Mirrors the keyboard listener for the wheel panel. Here one- or two-character labels get
        // a 300dp square instead of 50dp.
        vwv.setOnVirtualKeyboardListener((v, code, event) -> {
            if (event.getAction() != MotionEvent.ACTION_DOWN) {
                return false;
            }

            String keyboardResName = activity.getResources().getResourceName(v.getId());
            if (keyboardResName.contains("combine") && combineList.contains(v)) {
                //不添加重复的组合键
                return false;
            }

            //创建自定义布局项
            TBWheelView wheelView = new TBWheelView(activity);
            wheelView.setTag(R.id.tag_key_board_res_name, keyboardResName);
            if (keyboardResName.contains("combine") && !combineList.contains(v)) {
                combineList.add(v);
                // Unlike the keyboard path, deletion finds the source by comparing button text
                // rather than by reference. Any cast or lookup failure is swallowed, leaving the
                // list unchanged.
                wheelView.setOnDispatchTouchListener(new OnDispatchTouchListener() {
                    @Override
                    public void delete(View view) {
                        //移除组合键
                        try {
                            for (View alreadyCombineView : combineList) {
                                // Source buttons are matched by text, ignoring case: the wheel shows
                                // it in capitals ("CTRL+ALT+DEL" for "Ctrl+Alt+Del"). The loop breaks
                                // right after remove, so iteration never continues over the changed
                                // list.
                                if (BaseUtil.equalsIgnoreCase(((Button) alreadyCombineView).getText().toString(), ((Button) view).getText().toString())) {
                                    combineList.remove(alreadyCombineView);
                                    break;
                                }
                            }
                        } catch (Exception ignored) {
                        }
                    }

                    @Override
                    public void changeFinish(ViewData viewData) {

                    }
                });
                if (keyboardResName.contains("ctrl_alt_del")) {
                    wheelView.setTag(R.id.tag_key_board_code, RtConstants.KEYBOARD_COMBINE_CODE_CTRL_ALT_DEL);
                } else if (keyboardResName.contains("task_manager")) {
                    wheelView.setTag(R.id.tag_key_board_code, RtConstants.KEYBOARD_COMBINE_CODE_TASK_MANAGER);
                } else if (keyboardResName.contains("resource_manager")) {
                    wheelView.setTag(R.id.tag_key_board_code, RtConstants.KEYBOARD_COMBINE_CODE_RESOURCE_MANAGER);
                }
            } else {
                wheelView.setTag(R.id.tag_key_board_code, code);
            }

            wheelView.enableRemovable(true);
            wheelView.setEnableDelete(true);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            int marginLeft = ScreenUtil.getWidthPixel(activity) / 2 - wheelView.getWidth() / 2;
            int marginTop = ScreenUtil.getHeightPixel(activity) / 2 - wheelView.getHeight() / 2;
            lp.leftMargin = marginLeft;
            lp.topMargin = marginTop;
            String key = ((Button) v).getText().toString();
            if (vwv.textList.contains(key)) {
                //设置图标
                int wh = ScreenUtil.dip2px(activity, 50);
                lp.width = lp.height = wh;
                flyLayoutContainer.addView(wheelView, lp);
                MainHandler.getInstance().post(() -> {
                    String resName = vwv.resList.get(vwv.textList.indexOf(key));
                    wheelView.setText(CMd.createSpannableByResId(this, wheelView, activity.getResources().getIdentifier(resName, "drawable", activity.getPackageName()), key));
                });
            } else {
                if (key.length() > 2) {
                    //其他键
                    int paddingH = ScreenUtil.dip2px(activity, 10);
                    int paddingV = ScreenUtil.dip2px(activity, 7);
                    wheelView.setPadding(paddingH, paddingV, paddingH, paddingV);
                    flyLayoutContainer.addView(wheelView, lp);
                } else {
                    int wh = ScreenUtil.dip2px(activity, 300);
                    lp.width = lp.height = wh;
                    flyLayoutContainer.addView(wheelView, lp);
                }
                wheelView.setText(key.toUpperCase());
            }

            return false;
        });
        // Builds a wheel control from a typed sequence. Besides the combined strings, it stores
        // one CircleWheelListItem per key, and that list is set for single keys as well.
        vwv.setOnInputConfirmListener((text, btnName) -> {
            CMd.Syo("自定义按键===编辑===生成轮盘数据===" + text + "   " + btnName);
            TBWheelView wheelView = new TBWheelView(activity);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            int marginLeft = ScreenUtil.getWidthPixel(activity) / 2 - wheelView.getWidth() / 2;
            int marginTop = ScreenUtil.getHeightPixel(activity) / 2 - wheelView.getHeight() / 2;
            CMd.Syo("自定义按键===编辑===生成轮盘数据===长宽===" + marginLeft + "   " + marginTop);
            lp.leftMargin = marginLeft;
            lp.topMargin = marginTop;
            flyLayoutContainer.addView(wheelView, lp);
            int paddingH = ScreenUtil.dip2px(activity, 60);
            int paddingV = ScreenUtil.dip2px(activity, 60);
            wheelView.setPadding(paddingH, paddingV, paddingH, paddingV);
            wheelView.setTag(R.id.tag_key_board_res_name, btnName);
            wheelView.setTag(R.id.tag_key_board_code, RtConstants.KEYBOARD_COMBINE_CODE_CUSTOM);
            wheelView.enableRemovable(true);
            wheelView.setEnableDelete(true);
            // Example: "W+A+S+D" yields four items named W, A, S, D. Their codes come from key_w,
            // key_a, key_s and key_d, and the same codes are joined by commas as the combine keys.
            wheelView.post(() -> {
                String[] array = text.split("\\+");
                SpannableStringBuilder btnNameTemp = new SpannableStringBuilder();
                SpannableStringBuilder btnCodeTemp = new SpannableStringBuilder();
                int tempCode = -1;
                List<ViewData.CircleWheelListItem> list = new ArrayList<>();
                for (String key : array) {
                    if (btnNameTemp.length() != 0) {
                        btnNameTemp.append("+");
                        btnCodeTemp.append(",");
                    }
                    ViewData.CircleWheelListItem item = new ViewData.CircleWheelListItem();

                    CMd.Syo("当前自定义布局项内容===轮盘===生成=key=" + key);
                    //单个键拿出来
                    if (vwv.textList.contains(key)) {
                        //功能键
                        String resName = vwv.resList.get(vwv.textList.indexOf(key));
                        CMd.Syo("当前自定义布局项内容===轮盘===生成=res=" + resName);
                        SpannableString ss = CMd.createSpannableByResId(this, wheelView, activity.getResources().getIdentifier(resName, "drawable", activity.getPackageName()), key);
                        CMd.Syo("当前自定义布局项内容===轮盘===生成=ss=" + ss.toString());
                        btnCodeTemp.append(ss);
                        btnNameTemp.append(ss);

                        //功能键编码
                        String tempKey = "key_" + key.toLowerCase();
                        CMd.Syo("当前自定义布局项内容===轮盘===生成=获取key串=" + tempKey);
                        int resId = activity.getResources().getIdentifier(tempKey, "integer", activity.getPackageName());
                        tempCode = activity.getResources().getInteger(resId);
                        item.setKeyboardCode(tempCode);
                        item.setKeyboardName(key.toUpperCase());
                    } else {
                        //普通字母键
                        String tempKey = "key_" + key.toLowerCase();
                        // The typed labels "PgDn" and "PgUp" lowercase to pgdn and pgup, but their
                        // integer resources are named key_pg_dn and key_pg_up.
                        if (tempKey.equals("key_pgdn")) {
                            tempKey = "key_pg_dn";
                        } else if (tempKey.equals("key_pgup")) {
                            tempKey = "key_pg_up";
                        }
                        CMd.Syo("当前自定义布局项内容===轮盘===生成=获取key串=" + tempKey);
                        int resId = activity.getResources().getIdentifier(tempKey, "integer", activity.getPackageName());
                        tempCode = activity.getResources().getInteger(resId);
                        btnNameTemp.append(key.toUpperCase());
                        btnCodeTemp.append("" + tempCode);
                        item.setKeyboardCode(tempCode);
                        item.setKeyboardName(key.toUpperCase());
                    }

                    list.add(item);
                }
                CMd.Syo("当前自定义布局项内容===轮盘===最后获取串=" + btnNameTemp.toString());
                if (array.length == 1) {
                    //单个键盘数据
                    wheelView.getViewData().setKeyboardName(text);
                    wheelView.getViewData().setKeyboardCode(tempCode);
                } else {
                    //组合键盘数据
                    wheelView.getViewData().setCombineKeys(btnCodeTemp.toString());
                    wheelView.getViewData().setBtnName(btnName);
                    wheelView.getViewData().setKeyboardName("轮盘");
                }

                wheelView.getViewData().setCircleWheelList(list);

                HolderUtil.setHolderName(wheelView);
            });
        });
    }

    private void setEditMenuListener() {
        // showOrHideEditMenu runs first for every index. Indices other than 0, 1, 4 and 5
        // therefore hide all panels before their own action. Index 2 adds a rocker with letters
        // and 3 one without, while 6 exits and 7 saves.
        dmvEditMenu.setOnMenuClickListener((v, index) -> {
            showOrHideEditMenu(index);
            switch (index) {
                case 2: {
                    createRockerView(true, 2);
                }
                break;
                case 3: {
                    createRockerView(false, 3);
                }
                break;
                case 6:
                    //退出
                    if (!isInputSave) {
                        customLayoutHintDialog.show();
                    } else {
                        //未修改直接返回布局项列表界面
                        back(RESULT_CODE);
                    }
                    break;
                case 7:
                    //保存
                    isInputSave = true;
                    inputDialog.show();
                    break;
            }
        });

    }

    /**
     * 监听返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Same rule as the menu exit: pending edits ask through the hint dialog, otherwise
                // the screen closes with RESULT_CODE. The key is always reported as handled.
                if (!isInputSave) {
                    customLayoutHintDialog.show();
                } else {
                    //未修改直接返回布局项列表界面
                    back(RESULT_CODE);
                }
                return true;
        }
        //如果要监听的键盘按键没有当前按键，要调用父类原有的方法
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The rocker gets no margins, so it starts at the container's top-left as a 140dp square. Its
     * code tag is the negated menu index (-2 with letters, -3 without), which keeps it apart from
     * the key codes.
     */
    private void createRockerView(boolean isShowLetter, int menuIndex) {
        BaseRemovableRockerView sv = (BaseRemovableRockerView) View.inflate(activity, R.layout.view_removable_rocker, null);
        sv.enableRemovable(true);
        sv.setEnableDelete(true);
        sv.setShowLetter(isShowLetter);
        sv.setTag(R.id.tag_key_board_code, -menuIndex);
        int size = ScreenUtil.dip2px(activity, 140);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size);
        flyLayoutContainer.addView(sv, lp);
    }

    /**
     * Keeps at most one of the mouse, keyboard and wheel panels visible. Index 0 toggles the mouse
     * panel. The default case, reached by 2, 3, 6, 7 and any other index, hides all three.
     */
    private void showOrHideEditMenu(int index) {
        switch (index) {
            case 0: {
                //鼠标-index=0
                llyMouse.setVisibility(llyMouse.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                vkv.setVisibility(View.GONE);
                vwv.setVisibility(View.GONE);
                CMd.Syo("轮盘的控制===492=View.GONE");
            }

            break;
            case 1: {
                //键盘-index=1
                llyMouse.setVisibility(View.GONE);
                vwv.setVisibility(View.GONE);
                CMd.Syo("轮盘的控制===497=View.GONE");
                // With the keyboard already shown, index 1 switches off input mode when
                // isCombineKey is true and hides the panel otherwise. Index 4 below does the
                // reverse: it hides when isCombineKey is true and otherwise turns input mode on.
                if (vkv.getVisibility() == View.VISIBLE) {
                    //已显示-不用隐藏，而是显示通用键盘而已
                    if (vkv.isCombineKey()) {
                        vkv.setShowInput(false);
                    } else {
                        vkv.setVisibility(View.GONE);
                    }
                } else {
                    //未显示
                    vkv.setVisibility(View.VISIBLE);
                    vkv.setShowInput(false);
                }

            }

            break;
            case 4: {
                //键盘输入-index=4
                llyMouse.setVisibility(View.GONE);
                vwv.setVisibility(View.GONE);
                CMd.Syo("轮盘的控制===513=View.GONE");
                if (vkv.getVisibility() == View.VISIBLE) {
                    if (vkv.isCombineKey()) {
                        vkv.setVisibility(View.GONE);
                    } else {
                        vkv.setShowInput(true);
                    }
                } else {
                    //未显示
                    vkv.setVisibility(View.VISIBLE);
                    vkv.setShowInput(true);
                }

            }

            break;
            case 5: {
                //轮盘-index=5
                llyMouse.setVisibility(View.GONE);
                vkv.setVisibility(View.GONE);
                // The wheel panel follows the same rule as index 4 for the keyboard: hide when
                // isCombineKey is true, otherwise turn input mode on.
                if (vwv.getVisibility() == View.VISIBLE) {
                    if (vwv.isCombineKey()) {
                        vwv.setVisibility(View.GONE);
                        CMd.Syo("轮盘的控制===533=View.GONE");
                    } else {
                        vwv.setShowInput(true);
                        CMd.Syo("轮盘的控制===536=vwv.setShowInput(true)");
                    }
                } else {
                    //未显示
                    vwv.setVisibility(View.VISIBLE);
                    vwv.setShowInput(true);
                    CMd.Syo("轮盘的控制===541=View.VISIBLE");
                }

            }

            break;
            default: {
                //恢复默认
                llyMouse.setVisibility(View.GONE);
                vkv.setVisibility(View.GONE);
                vwv.setVisibility(View.GONE);
                CMd.Syo("轮盘的控制===548=View.GONE");
                break;
            }
        }
    }

    private void hideStatusBarNavBar() {
    }

    private void initUI() {
        llyMouse = findViewById(R.id.lly_mouse);
        vkv = findViewById(R.id.vkv);
        vwv = findViewById(R.id.vwv);
        // Both panels are put in edit state before any creation listener is attached.
        vkv.setEditState(true);
        vwv.setEditState(true);
        flyLayoutContainer = findViewById(R.id.fly_layout_container);
        dmvEditMenu = findViewById(R.id.dmv_edit_menu);
        dmvEditMenu.switched(true);

        inputDialog = InputDialog.build(activity);
        // Editing prefills the old program's name, and a new layout starts with an empty name.
        inputDialog.setProgramName(editProgram == null ? "" : editProgram.getProgramName());
        inputDialog.setOnInputDialogListener(new InputDialog.OnInputDialogListener() {

            @Override
            public void onInputDialogSure() {
                saveLayout();
            }

            @Override
            public void onInputDialogCancel() {
                // Cancelling leaves the edits unsaved, so a later exit asks first.
                isInputSave = false;
            }

        });

        // This dialog only opens while isInputSave is false. Its save therefore goes down the path
        // that reopens the name dialog on rejection and closes the screen after a successful save.
        // Exit discards the edits and returns RESULT_OK.
        customLayoutHintDialog = CustomLayoutHintDialog.build(this, new CustomLayoutHintDialog.OnCustomLayoutHintListener() {
            @Override
            public void onExit() {
                back(RESULT_OK);
            }

            @Override
            public void onSave() {
                saveLayout();
            }
        });
    }

    private void back(int resultCode) {
        // The hint dialog may be the one that triggered the exit, so it is dismissed before
        // finishing.
        customLayoutHintDialog.cancel();
        setResult(resultCode);
        finish();
    }

    /**
     * 保存布局
     */
    private void saveLayout() {
        //程序名称
        String programName = inputDialog.getProgramName().toString();
        // The rejection branches below share one pattern: a toast, a reopened name dialog on the
        // hint-dialog path only, and the flag set to false.
        if (BaseUtil.isEmpty(programName)) {
            ToastUtil.Toast(activity, getResources().getString(R.string.text_59));
            // The dialog is reopened only on the hint-dialog path. The menu path sets isInputSave
            // to true first, so a rejected name there only shows the toast. Either way nothing was
            // saved, so leaving afterwards asks first.
            if (!isInputSave) {
                inputDialog.show();
            }
            isInputSave = false;
            return;
        }

        // When editing, a name clash counts only against programs with another id, so keeping the
        // program's own name is allowed. For example, while editing id 5 named "Game", id 5 itself
        // passes but an id 7 named "Game" is rejected. A new layout clashes with any equal name.
        for (CustomLayoutBean.Program program : allProgramList) {
            if (isEdit) {
                //名称重复
                if (BaseUtil.equals(program.getProgramName(), programName) && program.getId() != editProgram.getId()) {
                    ToastUtil.Toast(activity, getResources().getString(R.string.text_60));
                    if (!isInputSave) {
                        inputDialog.show();
                    }
                    isInputSave = false;
                    return;
                }
            } else {
                //名称重复
                if (BaseUtil.equals(programName, program.getProgramName())) {
                    ToastUtil.Toast(activity, getResources().getString(R.string.text_60));
                    if (!isInputSave) {
                        inputDialog.show();
                    }
                    isInputSave = false;
                    return;
                }
            }
        }

        boolean isCustomSettings = false;
        // isEdit being true means editProgram is set, either from the intent or from the save
        // callback.
        if (isEdit && !editProgram.isSystem()) {
            //编辑自定义程序
            for (CustomLayoutBean.Program alreadyProgram : allProgramList) {
                if (alreadyProgram.getId() == editProgram.getId()) {
                    isCustomSettings = true;
                    break;
                }
            }
        }

        // New layouts pass no program. Overwrites pass editProgram, with the opposite value for
        // the second argument.
        if (!isEdit || !isCustomSettings) {
            //新增布局保存
            customLayoutUtil.saveCustomLayout(null, true, programName, false);
        } else {
            //覆盖布局保存
            customLayoutUtil.saveCustomLayout(editProgram, false, programName, false);
        }
    }
}
