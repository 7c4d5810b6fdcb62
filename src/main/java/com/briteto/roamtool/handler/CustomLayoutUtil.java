/*
 * Builds an editable on-screen control layout inside one container view, in either
 * keyboard-and-mouse mode or virtual gamepad mode, saves it, and wires touch input for play.
 * generateDefLayout and loadCustomLayout both empty the container and turn a Program's ViewData
 * list into child views. Outside edit mode they then attach listeners, and the gamepad listeners
 * run before the touch panel is inserted at index 0. saveCustomLayout reads the container's views
 * back into a new Program and sends it through ApiRequest, updating the caches in the reply
 * callback. Every gamepad listener mutates the one shared player1 state and sends it after each
 * change.
 */
package com.briteto.roamtool.handler;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.miretix.util.CMd;
import com.miretix.util.HolderUtil;
import com.miretix.util.LogUtil;
import com.miretix.util.ScreenUtil;
import com.miretix.util.ToastUtil;
import com.miretix.util.VibratorUtil;
import com.miretix.widget.RippleView;
import com.miretix.widget.RockerView;
import com.briteto.roamtool.CacheManager;
import com.briteto.roamtool.R;
import com.briteto.roamtool.RtConstants;
import com.briteto.roamtool.api.ApiRequest;
import com.briteto.roamtool.bean.CustomLayoutBean;
import com.briteto.jyengine.input.tController;
import com.briteto.roamtool.rt.handler.cgKeyMouseTouchListener;
import com.briteto.roamtool.rt2.RtWhaleCloud;
import com.briteto.roamtool.ui.widget.BaseMouseImageView;
import com.briteto.roamtool.ui.widget.BaseRemovableImageView;
import com.briteto.roamtool.ui.widget.BaseRemovableRockerView;
import com.briteto.roamtool.ui.widget.TBBtnHandleImageView;
import com.briteto.roamtool.ui.widget.TBBtnInclineView;
import com.briteto.roamtool.ui.widget.TBBtnNewView;
import com.briteto.roamtool.ui.widget.TBBtnView;
import com.briteto.roamtool.ui.widget.TBWheelView;
import com.briteto.roamtool.ui.widget.VirtualDirectionView;
import com.briteto.roamtool.ui.widget.interfaces.ViewData;
import com.briteto.roamtool.utils.CMds;
import com.briteto.roamtool.utils.CustomLayoutManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 自定义布局工具类
 */
public class CustomLayoutUtil {

    /**
     * Views carrying this tag are treated as ViewGroups and emptied before a rebuild, so their
     * children are detached before the outer container is cleared.
     */
    private static final String CONTAINER_TAG = "layout_container";
    /**
     * Supplies inflation, resource lookups and toasts for every method here.
     */
    private Activity activity;
    /**
     * Holds every control view that this class creates. It is emptied at the start of each
     * rebuild, and saveCustomLayout reads it back.
     */
    private final ViewGroup flyCustomLayoutContainer;
    /**
     * Stays null with the two-argument constructor. Every use is behind a null check, so without
     * it no touch panel is added or wired.
     */
    private ViewGroup flyTouchPanel;//鼠标点击板
    private ImageView ivMouseIcon;//鼠标图标
    /**
     * Created only by the four-argument constructor and passed, with ivMouseIcon, to the mouse
     * listeners.
     */
    private RippleView rippleView;
    /**
     * Index-aligned with textList, so entry i names the drawable paired with text entry i; for
     * example, backspace pairs with icon_keyboard_del.
     */
    private final List<String> resList;
    /**
     * Passed to CustomLayoutManager and used for sizing: a view whose keyboard name is in this
     * list gets the fixed 50dp square.
     */
    private final List<String> textList;
    /**
     * Called only from the server reply callbacks in saveCustomLayout, after the caches are
     * updated.
     */
    private OnCustomLayoutCallback onCustomLayoutCallback;
    /**
     * One controller state shared by the button, d-pad, stick and screen-drag listeners. Each
     * listener changes only its own part and then sends the whole object, so every send also
     * carries the current values of the other inputs.
     */
    private tController player1 = new tController((byte) 0);
    /**
     * Reset to false at the start of each gamepad build and set to true once any item of the newer
     * kinds is found. loadCustomLayout shows the old handle layout only when it is still false.
     */
    public boolean isNewHandleLayout = false;

    /**
     * Leaves flyTouchPanel, ivMouseIcon and rippleView null. The panel steps are therefore
     * skipped, and the mouse-button listeners receive null for the icon and ripple.
     */
    public CustomLayoutUtil(Activity activity, ViewGroup flyCustomLayoutContainer) {
        this.activity = activity;
        this.flyCustomLayoutContainer = flyCustomLayoutContainer;
        String[] resArr = new String[]{"icon_keyboard_del", "icon_keyboard_enter", "icon_keyboard_return", "icon_keyboard_left", "icon_keyboard_up", "icon_keyboard_right", "icon_keyboard_down", "icon_keyboard_win", "icon_keyboard_caps", "icon_keyboard_win", "icon_keyboard_left", "icon_keyboard_up", "icon_keyboard_right", "icon_keyboard_down"};
        String[] textArr = new String[]{"backspace", "enter", "return", "left2", "up2", "right2", "down2", "win2", "caps", "win", "left", "up", "right", "down"};
        // Arrays.asList gives fixed-size lists backed by the arrays; only contains() is used on
        // textList here.
        resList = Arrays.asList(resArr);
        textList = Arrays.asList(textArr);
    }

    /**
     * Full constructor used when a touch panel and a mouse pointer icon exist. The ripple effect
     * is attached to the activity's root layout.
     */
    public CustomLayoutUtil(Activity activity, ViewGroup flyCustomLayoutContainer, ViewGroup flyTouchPanel, ImageView ivMouseIcon) {
        this.activity = activity;
        this.flyCustomLayoutContainer = flyCustomLayoutContainer;
        this.flyTouchPanel = flyTouchPanel;
        this.ivMouseIcon = ivMouseIcon;

        rippleView = new RippleView(activity, HolderUtil.getRootLayout(activity));
        String[] resArr = new String[]{"icon_keyboard_del", "icon_keyboard_enter", "icon_keyboard_return", "icon_keyboard_left", "icon_keyboard_up", "icon_keyboard_right", "icon_keyboard_down", "icon_keyboard_win", "icon_keyboard_caps", "icon_keyboard_win", "icon_keyboard_left", "icon_keyboard_up", "icon_keyboard_right", "icon_keyboard_down"};
        String[] textArr = new String[]{"backspace", "enter", "return", "left2", "up2", "right2", "down2", "win2", "caps", "win", "left", "up", "right", "down"};
        resList = Arrays.asList(resArr);
        textList = Arrays.asList(textArr);
    }

    /**
     * Only one callback is kept: a later call replaces it, and null turns off the save
     * notification.
     */
    public void setOnCustomLayoutCallback(OnCustomLayoutCallback callback) {
        this.onCustomLayoutCallback = callback;
    }

    /**
     * Rebuilds the container with the built-in layout and returns a Program describing it. In
     * mouse mode the two mouse-button entries are appended later by posted runnables, so the
     * returned list is still missing them at return. In gamepad mode the list is filled by
     * CustomLayoutManager first, and views are then created from it.
     */
    public CustomLayoutBean.Program generateDefLayout(boolean isEditState, boolean isGamePad) {
        // Collects the container's descendants so that any tagged inner containers can be emptied
        // first.
        List<View> views = HolderUtil.getRootLayoutView(flyCustomLayoutContainer, new ArrayList<>(), null);

        for (View item : views) {
            LogUtil.d(item.getTag() + "");
            // Untagged views are skipped before equals is called on the tag.
            if (item.getTag() == null) continue;

            if (item.getTag().equals(CONTAINER_TAG)) {
                ((ViewGroup) item).removeAllViews();
            }
        }

        // Clears the container after its inner tagged containers have been emptied.
        flyCustomLayoutContainer.removeAllViews();
        CustomLayoutBean.Program program = new CustomLayoutBean.Program();
        program.setGamePad(isGamePad);
        program.setProgramName("");
        // Marks the result as a system (default) layout with an empty name; saveCustomLayout
        // builds a fresh Program and does not copy this flag.
        program.setIsSystem(true);
        program.setGameName(RtConstants.gameName);
        if (!isGamePad) {
            BaseRemovableImageView leftButton = new BaseRemovableImageView(activity);
            leftButton.setBackgroundResource(R.drawable.selector_mouse_icon);
            // The res_name tag holds the full resource name and the code tag holds the entry name,
            // iv_mouse_left. saveCustomLayout reads both back as Strings for
            // BaseRemovableImageView and saves the entry with keyboard code -1.
            leftButton.setTag(R.id.tag_key_board_res_name, activity.getResources().getResourceName(R.id.iv_mouse_left));
            leftButton.setTag(R.id.tag_key_board_code, activity.getResources().getResourceEntryName(R.id.iv_mouse_left));//iv_mouse_left

            // In edit state the button can be dragged and deleted; in play state it is fixed.
            leftButton.enableRemovable(isEditState);
            leftButton.setEnableDelete(isEditState);
            leftButton.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.icon_iv_mouse_left));
            // Both mouse buttons are 60dp squares. The left button sits at the right edge, centred
            // vertically, and the right button sits in the bottom-right corner.
            int buttonSize = ScreenUtil.dip2px(activity, 60f);// 按钮大小
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(buttonSize, buttonSize);
            layoutParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;// 位置
            flyCustomLayoutContainer.addView(leftButton, layoutParams);
            // Runs after addView because it posts a read of the view's laid-out geometry.
            generateRemovableImageView(program, leftButton);

            BaseRemovableImageView rightButton = new BaseRemovableImageView(activity);
            rightButton.setBackgroundResource(R.drawable.selector_mouse_icon);
            rightButton.setTag(R.id.tag_key_board_res_name, activity.getResources().getResourceName(R.id.iv_mouse_right));
            rightButton.setTag(R.id.tag_key_board_code, activity.getResources().getResourceEntryName(R.id.iv_mouse_right));//iv_mouse_right

            rightButton.enableRemovable(isEditState);
            rightButton.setEnableDelete(isEditState);
            rightButton.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.icon_iv_mouse_right));
            int buttonSize2 = ScreenUtil.dip2px(activity, 60f);// 按钮大小
            FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(buttonSize2, buttonSize2);
            layoutParams2.gravity = Gravity.END | Gravity.BOTTOM;// 位置
            flyCustomLayoutContainer.addView(rightButton, layoutParams2);
            generateRemovableImageView(program, rightButton);

            if (flyTouchPanel != null) {
                // A long-clickable view consumes touches in its own onTouchEvent, so a drag keeps
                // delivering move events even though the attached listeners return false.
                flyTouchPanel.setLongClickable(true);
                // Index 0 places the panel below all buttons, so a button receives a touch on its
                // own area before the panel does.
                flyCustomLayoutContainer.addView(flyTouchPanel, 0);
            }
            // In edit state no input listeners are attached, so dragging a control does not send
            // key events.
            if (!isEditState) {
                setKeyMouseEventListener();
            }
        } else {
            FrameLayout flyDefStyleGamePadOld = (FrameLayout) View.inflate(activity, R.layout.fly_def_game_pad, null);
            HolderUtil.getRootLayoutView(flyDefStyleGamePadOld, new ArrayList<>(), null);

            // Reset before the scan, so that only the items of this program can set the flag.
            isNewHandleLayout = false;
            // CustomLayoutManager fills the program with default pad buttons and then the sticks
            // and d-pad; the loop below creates views from that list.
            CustomLayoutManager.addDefaultPadButtonsIfNotOld(program);
            CustomLayoutManager.addDefaultRockersAndDpad(program);
            // Marks the layout as new when any item has subType > 0 or a non-zero keyboard code,
            // or has code 0 and the name a, b, x or y (any case).
            for (CustomLayoutBean.ViewData viewData : program.getViewDataList()) {
                if (viewData.getSubType() > 0) {
                    isNewHandleLayout = true;
                }
                if (viewData.getKeyboardCode() == 0 && !CMd.isNull(viewData.getKeyboardName()) && (viewData.getKeyboardName().equalsIgnoreCase("a") || viewData.getKeyboardName().equalsIgnoreCase("b") || viewData.getKeyboardName().equalsIgnoreCase("x") || viewData.getKeyboardName().equalsIgnoreCase("y"))) {
                    isNewHandleLayout = true;
                }
                if (viewData.getKeyboardCode() != 0) {
                    isNewHandleLayout = true;
                }
            }
            for (CustomLayoutBean.ViewData viewData : program.getViewDataList()) {
                CMd.Syo("当前自定义布局项内容===cgCustomLayoutUtil===虚拟手柄===1===" + viewData.toString());
                // Rewrites one package prefix in btnName to the prefix that saveCustomLayout
                // writes. replaceAll reads its first argument as a regex, so each dot there
                // matches any character.
                if (!CMd.isNull(viewData.getBtnName()) && viewData.getBtnName().contains("com.briteto.gamestore")) {
                    viewData.setBtnName(viewData.getBtnName().replaceAll("com.briteto.gamestore", "com.matchhub.gamestore"));
                }
                // Only stick entries that have a button name become rocker views.
                // CustomLayoutManager decides left or right from the ViewData.
                if ((CustomLayoutManager.isBaseRemovableRockerView_Left(viewData) || CustomLayoutManager.isBaseRemovableRockerView_Right(viewData))
                        && !CMd.isNull(viewData.getBtnName())) {
                    CMd.Syo("当前自定义布局项内容===cgCustomLayoutUtil===虚拟手柄===默认布局添加===BaseRemovableRockerView===" + viewData.toString());
                    // Entries that CustomLayoutManager reports as empty get no view.
                    if (CustomLayoutManager.isNullViewData(viewData)) continue;
                    BaseRemovableRockerView rockerView = (BaseRemovableRockerView) View.inflate(activity, R.layout.view_removable_rocker, null);
                    rockerView.setShowLetter(false);
                    if (CustomLayoutManager.isBaseRemovableRockerView_Left(viewData)) {
                        // These ids carry meaning elsewhere: showGamepadRightJoystick finds
                        // rrv_right, positionPercent picks the stick by id, and saveCustomLayout
                        // saves the rocker under the resource name of its id.
                        rockerView.setId(R.id.rrv_left);
                    } else if (CustomLayoutManager.isBaseRemovableRockerView_Right(viewData)) {
                        rockerView.setId(R.id.rrv_right);
                    }

                    // Tagged -2, the same code that mouse mode uses for the letter rocker. Gamepad
                    // saving ignores this tag and uses the view id instead.
                    rockerView.setTag(R.id.tag_key_board_code, -2);
                    rockerView.enableRemovable(isEditState);
                    rockerView.setEnableDelete(isEditState);
                    FrameLayout.LayoutParams layoutParams3 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    // Short names and names in textList get a 50dp square, and others stay
                    // wrap_content. For example, a name of LS (2 characters) gives 50dp.
                    if (viewData.getKeyboardName().length() <= 2 || textList.contains(viewData.getKeyboardName())) {
                        layoutParams3.height = layoutParams3.width = ScreenUtil.dip2px(activity, 50);
                    }
                    // A non-zero widthPercent selects the percent-based placement; otherwise the
                    // absolute pixel geometry is used.
                    if (viewData.getWidthPercent() != 0) {
                        rockerView.setLayoutParams(viewData.getWidthPercent(), viewData.getHeightPercent(), viewData.getLeftPercent(), viewData.getTopPercent());
                    } else {
                        rockerView.setLayoutParams(viewData.getWidth(), viewData.getHeight(), viewData.getLeft(), viewData.getTop(), viewData.getRight(), viewData.getBottom());
                    }
                    rockerView.setCustomViewData(viewData);
                    flyCustomLayoutContainer.addView(rockerView, layoutParams3);
                } else {
                    // Tries each CustomLayoutManager builder in turn. The first one that matches
                    // adds its view, and continue skips the rest.
                    if (CustomLayoutManager.addHandleImageBGBtn(viewData, activity, isEditState, flyCustomLayoutContainer, textList)) {
                        isNewHandleLayout = true;
                        continue;
                    } else if (CustomLayoutManager.addHandleCustomBGBtn(viewData, activity, isEditState, flyCustomLayoutContainer, textList)) {
                        isNewHandleLayout = true;
                        continue;
                    } else if (CustomLayoutManager.isSwitchTextBtnType(program, viewData)) {
                        isNewHandleLayout = true;
                        CustomLayoutManager.addKeyMouseTextBtn(viewData, activity, isEditState, flyCustomLayoutContainer, textList, true);
                        continue;
                    } else if (CustomLayoutManager.isVirtualDirectionViewType(viewData)) {
                        CMd.Syo("当前自定义布局项内容===cgCustomLayoutUtil===虚拟手柄===VirtualDirectionView===" + viewData.toString());
                        VirtualDirectionView virtualDirectionView = new VirtualDirectionView(activity);
                        // The d-pad gets a fixed id, and its geometry always comes from the
                        // percent fields.
                        virtualDirectionView.setId(R.id.vdv_dpad);
                        virtualDirectionView.setLayoutParams(viewData.getWidthPercent(), viewData.getHeightPercent(), viewData.getLeftPercent(), viewData.getTopPercent());
                        virtualDirectionView.setCustomViewData(viewData);
                        virtualDirectionView.enableRemovable(isEditState);
                        FrameLayout.LayoutParams layoutParams3 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                        if (viewData.getKeyboardName().length() <= 2 || textList.contains(viewData.getKeyboardName())) {
                            layoutParams3.height = layoutParams3.width = ScreenUtil.dip2px(activity, 50);
                        }
                        flyCustomLayoutContainer.addView(virtualDirectionView, layoutParams3);
                        continue;
                    } else {
                        // Fallback: an item with a non-zero keyboard code becomes a plain text
                        // button. An item with code 0 that matched nothing gets no view.
                        if (viewData.getKeyboardCode() != 0) {
                            isNewHandleLayout = true;
                            CustomLayoutManager.addKeyMouseTextBtn(viewData, activity, isEditState, flyCustomLayoutContainer, textList, false);
                        } else {
                            continue;
                        }
                    }
                }
            }

            if (!isEditState) {
                // Passing true removes any mouse listener from the panel. setGamePadEventListener
                // must run here, before the panel becomes child 0, because it reads the
                // container's first child.
                setMousePanelListener(true);
                setGamePadEventListener();
            }
            if (flyTouchPanel != null) {
                flyTouchPanel.setLongClickable(true);
                // Replaces the listener cleared above with the screen-drag handler that drives the
                // right stick.
                flyTouchPanel.setOnTouchListener(gamePadScreenTouch);
                // Index 0 keeps the panel under the buttons, in the container on screen.
                flyCustomLayoutContainer.addView(flyTouchPanel, 0);
            }
            // Applies the saved right-stick visibility after all views exist, since it searches
            // the container for rrv_right.
            showGamepadRightJoystick(RtConstants.rightJoyStick);
        }
        return program;
    }

    /**
     * Appends a ViewData for a mouse button with keyboard code -1, using the same tags that
     * saveCustomLayout reads. The work is posted so that it runs after layout, when getViewData
     * reflects the placed size and position. Because it is asynchronous, the entry lands in the
     * program after generateDefLayout has returned.
     */
    private void generateRemovableImageView(CustomLayoutBean.Program program, BaseRemovableImageView view) {
        view.post(() -> {
            CustomLayoutBean.ViewData viewData = new CustomLayoutBean.ViewData();
            String resName = (String) view.getTag(R.id.tag_key_board_res_name);
            String keyboardName = (String) view.getTag(R.id.tag_key_board_code);
            ViewData inData = view.getViewData();
            viewData.setLayoutData(resName, inData.getWidth(), inData.getHeight(), inData.getLeft(), inData.getTop(), inData.getRight(), inData.getBottom(), keyboardName, -1);
            viewData.setZoomMultiple(inData.getZoomMultiple());
            viewData.setAlpha(inData.getAlpha());
            program.getViewDataList().add(viewData);
        });
    }

    /**
     * 加载自定义布局
     */
    public void loadCustomLayout(boolean isEditState, CustomLayoutBean.Program program) {
        // Same clearing as in generateDefLayout: inner tagged containers first, then the container
        // itself.
        List<View> views = HolderUtil.getRootLayoutView(flyCustomLayoutContainer, new ArrayList<>(), null);
        for (View item : views) {
            LogUtil.d(item.getTag() + "");
            if (item.getTag() == null) continue;

            if (item.getTag().equals(CONTAINER_TAG)) {
                ((ViewGroup) item).removeAllViews();
            }
        }
        flyCustomLayoutContainer.removeAllViews();
        // Keyboard-and-mouse mode: each item goes to the first builder whose test matches, in the
        // order of the chain below.
        if (!program.isGamePad()) {
            CMd.Syo("当前自定义布局项内容===CustomLayoutUtil===!program.isGamePad()=");
            for (CustomLayoutBean.ViewData viewData : program.getViewDataList()) {
                CMd.Syo("当前自定义布局项内容===1===" + viewData.toString());

                // CustomLayoutManager may claim the item as a mouse button; if so, nothing else is
                // tried.
                if (CustomLayoutManager.addMouseBtn(viewData, activity, isEditState, flyCustomLayoutContainer)) {
                    continue;
                } else if (viewData.getKeyboardCode() == -1) {//左键
                    BaseRemovableImageView removableImageView = new BaseRemovableImageView(activity);
                    removableImageView.setBackgroundResource(R.drawable.selector_mouse_icon);
                    removableImageView.setTag(R.id.tag_key_board_res_name, viewData.getBtnName());
                    removableImageView.setTag(R.id.tag_key_board_code, viewData.getKeyboardName());

                    removableImageView.enableRemovable(isEditState);//true表示可编辑
                    removableImageView.setEnableDelete(isEditState);
                    // Looks up the icon by name. For example, keyboardName iv_mouse_left gives
                    // icon_iv_mouse_left, the drawable used by generateDefLayout. A result of 0
                    // means no such drawable, and the image is left unset.
                    int iconResId = activity.getResources().getIdentifier("icon_" + viewData.getKeyboardName(), "drawable", activity.getPackageName());
                    if (iconResId != 0) {
                        removableImageView.setImageResource(iconResId);
                    }
                    // The view is added with its pixel size first and positioned afterwards
                    // through its own setLayoutParams overload.
                    FrameLayout.LayoutParams layoutParamsImg = new FrameLayout.LayoutParams(viewData.getWidth(), viewData.getHeight());
                    flyCustomLayoutContainer.addView(removableImageView, layoutParamsImg);

                    if (viewData.getWidthPercent() != 0) {
                        removableImageView.setLayoutParams(viewData.getWidthPercent(), viewData.getHeightPercent(), viewData.getLeftPercent(), viewData.getTopPercent());
                    } else {
                        removableImageView.setLayoutParams(viewData.getWidth(), viewData.getHeight(), viewData.getLeft(), viewData.getTop(), viewData.getRight(), viewData.getBottom());
                    }
                    removableImageView.setCustomViewData(viewData);
                    continue;
                } else if (viewData.getKeyboardCode() == -2 || viewData.getKeyboardCode() == -3) {//滑轮(-3)和键盘(-2)
                    BaseRemovableRockerView rockerView = (BaseRemovableRockerView) View.inflate(activity, R.layout.view_removable_rocker, null);
                    if (viewData.getKeyboardCode() == -3) {//是否显示文字
                        rockerView.setShowLetter(false);
                    }
                    rockerView.setTag(R.id.tag_key_board_code, viewData.getKeyboardCode());
                    rockerView.enableRemovable(isEditState);
                    rockerView.setEnableDelete(isEditState);

                    FrameLayout.LayoutParams tbBtnDpadParams = new FrameLayout.LayoutParams(viewData.getWidth(), viewData.getHeight());
                    flyCustomLayoutContainer.addView(rockerView, tbBtnDpadParams);
                    if (viewData.getWidthPercent() != 0) {
                        rockerView.setLayoutParams(viewData.getWidthPercent(), viewData.getHeightPercent(), viewData.getLeftPercent(), viewData.getTopPercent());
                    } else {
                        rockerView.setLayoutParams(viewData.getWidth(), viewData.getHeight(), viewData.getLeft(), viewData.getTop(), viewData.getRight(), viewData.getBottom());
                    }
                    rockerView.setCustomViewData(viewData);
                } else if (viewData.getCircleWheelList() != null && viewData.getCircleWheelList().size() > 0) {
                    CustomLayoutManager.addWheelBtn(viewData, activity, isEditState, flyCustomLayoutContainer, textList);
                } else {
                    CustomLayoutManager.addKeyMouseTextBtn(viewData, activity, isEditState, flyCustomLayoutContainer, textList, false);
                }
            }
        } else {
            CMd.Syo("当前自定义布局项内容===CustomLayoutUtil===R.layout.fly_def_game_pad=");
            // Gamepad mode: the flag is reset and then set by the builders below.
            isNewHandleLayout = false;
            FrameLayout flyDefStyleGamePad = (FrameLayout) View.inflate(activity, R.layout.fly_def_game_pad, null);
            HolderUtil.getRootLayoutView(flyDefStyleGamePad, new ArrayList<>(), null);

            // Only the default pad buttons are filled in here; unlike generateDefLayout, the
            // sticks and d-pad are not added to the program.
            CustomLayoutManager.addDefaultPadButtonsIfNotOld(program);
            for (CustomLayoutBean.ViewData viewData : program.getViewDataList()) {
                if (!CMd.isNull(viewData.getBtnName()) && viewData.getBtnName().contains("com.briteto.gamestore")) {
                    viewData.setBtnName(viewData.getBtnName().replaceAll("com.briteto.gamestore", "com.matchhub.gamestore"));
                }
                CMd.Syo("当前自定义布局项内容===编辑界面===加载布局====" + viewData.toString());
                // Same stick handling as in generateDefLayout: fixed ids rrv_left and rrv_right,
                // tag -2, and a 50dp square for short names.
                if ((CustomLayoutManager.isBaseRemovableRockerView_Left(viewData) || CustomLayoutManager.isBaseRemovableRockerView_Right(viewData))
                        && !CMd.isNull(viewData.getBtnName())) {
                    CMd.Syo("当前自定义布局项内容===CustomLayoutUtil===虚拟手柄===loadCustomLayout===BaseRemovableRockerView===" + viewData.toString());
                    if (CustomLayoutManager.isNullViewData(viewData)) continue;
                    BaseRemovableRockerView rockerView = (BaseRemovableRockerView) View.inflate(activity, R.layout.view_removable_rocker, null);
                    rockerView.setShowLetter(false);
                    if (CustomLayoutManager.isBaseRemovableRockerView_Left(viewData)) {
                        rockerView.setId(R.id.rrv_left);
                    } else if (CustomLayoutManager.isBaseRemovableRockerView_Right(viewData)) {
                        rockerView.setId(R.id.rrv_right);
                    }

                    rockerView.setTag(R.id.tag_key_board_code, -2);
                    rockerView.enableRemovable(isEditState);
                    rockerView.setEnableDelete(isEditState);
                    FrameLayout.LayoutParams layoutParams3 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    if (viewData.getKeyboardName().length() <= 2 || textList.contains(viewData.getKeyboardName())) {
                        layoutParams3.height = layoutParams3.width = ScreenUtil.dip2px(activity, 50);
                    }
                    if (viewData.getWidthPercent() != 0) {
                        rockerView.setLayoutParams(viewData.getWidthPercent(), viewData.getHeightPercent(), viewData.getLeftPercent(), viewData.getTopPercent());
                    } else {
                        rockerView.setLayoutParams(viewData.getWidth(), viewData.getHeight(), viewData.getLeft(), viewData.getTop(), viewData.getRight(), viewData.getBottom());
                    }
                    rockerView.setCustomViewData(viewData);
                    flyCustomLayoutContainer.addView(rockerView, layoutParams3);
                } else {
                    if (CustomLayoutManager.addHandleImageBGBtn(viewData, activity, isEditState, flyCustomLayoutContainer, textList)) {
                        isNewHandleLayout = true;
                        continue;
                    } else if (CustomLayoutManager.addHandleCustomBGBtn(viewData, activity, isEditState, flyCustomLayoutContainer, textList)) {
                        isNewHandleLayout = true;
                        continue;
                    } else if (CustomLayoutManager.isSwitchTextBtnType(program, viewData)) {
                        CustomLayoutManager.addKeyMouseTextBtn(viewData, activity, isEditState, flyCustomLayoutContainer, textList, true);
                        isNewHandleLayout = true;
                        continue;
                    } else if (CustomLayoutManager.isVirtualDirectionViewType(viewData)) {
                        CMd.Syo("当前自定义布局项内容===cgCustomLayoutUtil===虚拟手柄===VirtualDirectionView===" + viewData.toString());
                        VirtualDirectionView virtualDirectionView = new VirtualDirectionView(activity);
                        // The d-pad takes its geometry from the percent fields only.
                        virtualDirectionView.setLayoutParams(viewData.getWidthPercent(), viewData.getHeightPercent(), viewData.getLeftPercent(), viewData.getTopPercent());
                        virtualDirectionView.setCustomViewData(viewData);
                        virtualDirectionView.enableRemovable(isEditState);
                        FrameLayout.LayoutParams layoutParams3 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                        if (viewData.getKeyboardName().length() <= 2 || textList.contains(viewData.getKeyboardName())) {
                            layoutParams3.height = layoutParams3.width = ScreenUtil.dip2px(activity, 50);
                        }
                        flyCustomLayoutContainer.addView(virtualDirectionView, layoutParams3);
                        virtualDirectionView.setEnableDelete(isEditState);
                        continue;
                    } else {
                        // Items with keyboard code 0 that matched nothing get no view.
                        if (viewData.getKeyboardCode() != 0) {
                            CustomLayoutManager.addKeyMouseTextBtn(viewData, activity, isEditState, flyCustomLayoutContainer, textList, false);
                            isNewHandleLayout = true;
                        } else {
                            continue;
                        }
                    }
                }
            }
            // When no item of the newer kinds was found, CustomLayoutManager shows the old handle
            // layout using the inflated default pad.
            if (!isNewHandleLayout) {
                CMd.Syo("设置旧版布局===51");
                CustomLayoutManager.showOldHandleLayout(activity, flyDefStyleGamePad);
            }
        }
        CMd.Syo("手柄监听跟踪===isEnable=" + isEditState + "   " + program.isGamePad());
        // Listeners are attached only in play state. In both modes the panel is inserted at index
        // 0 after the button listeners are set.
        if (!isEditState) {
            if (!program.isGamePad()) {
                if (flyTouchPanel != null) {
                    flyTouchPanel.setLongClickable(true);
                    flyCustomLayoutContainer.addView(flyTouchPanel, 0);
                }
                setKeyMouseEventListener();
            } else {
                CMd.Syo("手柄监听跟踪===没到这里吗");
                setMousePanelListener(true);//手柄触屏视图默认是禁用的
                setGamePadEventListener();
                LogUtil.d("111111111111");
                if (flyTouchPanel != null) {
                    flyTouchPanel.setLongClickable(true);
                    flyTouchPanel.setOnTouchListener(gamePadScreenTouch);
                    flyCustomLayoutContainer.addView(flyTouchPanel, 0);
                }
                // Applies the current right-stick visibility setting to the rrv_right view, if one
                // exists.
                showGamepadRightJoystick(RtConstants.rightJoyStick);
            }
        }
    }

    /**
     * 保存自定义布局
     * programName 方案名称
     * isNewLayout 是新增布局
     * */
    public void saveCustomLayout(CustomLayoutBean.Program program, boolean isNewLayout, String programName, boolean isGamePad) {
        // Builds a new Program from the views now in the container, not from the argument. The
        // argument supplies only the id and, in gamepad mode, the twelve fixed pad buttons copied
        // back. The server call then updates or adds the program, and the caches and callback
        // change only when the server replies.
        if (program != null) {
            CMd.Syo("数据比较===保存方案的开始数据===" + program.toString());
        }
        // isSystem is not set here, so a saved layout does not carry the default flag from
        // generateDefLayout.
        CustomLayoutBean.Program finalProgram = new CustomLayoutBean.Program();
        finalProgram.setGamePad(isGamePad);
        finalProgram.setProgramName(programName);
        finalProgram.setGameName(RtConstants.gameName);

        // Mouse mode: views are matched by an instanceof chain in which the first matching type
        // wins, and each type saves a different set of fields.
        if (!isGamePad) {
            List<View> views = HolderUtil.getRootLayoutView(flyCustomLayoutContainer, new ArrayList<>());
            for (View view : views) {
                CustomLayoutBean.ViewData viewData = new CustomLayoutBean.ViewData();
                // These views carry a String resource-name tag and an Integer key-code tag, which
                // the casts below depend on.
                if (view instanceof TBBtnNewView) {
                    String resName = (String) view.getTag(R.id.tag_key_board_res_name);
                    int keyboardCode = (int) view.getTag(R.id.tag_key_board_code);

                    TBBtnNewView tbBtnView = (TBBtnNewView) view;
                    ViewData inData = tbBtnView.getViewData();
                    viewData.setLayoutData(resName, inData.getWidth(), inData.getHeight(), inData.getLeft(), inData.getTop(), inData.getRight(), inData.getBottom(), tbBtnView.getText().toString(), keyboardCode);

                    // Stored as text size over view height so it scales with the view. For
                    // example, 30px text on a 90px button gives about 0.333. Both operands are
                    // converted to float, so a height of 0 yields infinity or NaN rather than an
                    // exception.
                    viewData.setTextSizePercent(tbBtnView.getTextSize() / tbBtnView.getHeight());
                    viewData.setZoomMultiple(inData.getZoomMultiple());
                    viewData.setAlpha(inData.getAlpha());
                    viewData.setBtnText(inData.getBtnText());
                    viewData.setCombineKeys(inData.getCombineKeys());
                    // Keys placed from the keyboard panel carry their name only as the view's text.
                    if (!CMd.isNull(inData.getKeyboardName())) viewData.setKeyboardName(inData.getKeyboardName());
                    viewData.setBtnName(inData.getBtnName());
                    CMd.Syo("编辑自定义布局===添加数据===" + viewData.toString());
                    finalProgram.getViewDataList().add(viewData);
                } else if (view instanceof TBWheelView) {
                    String resName = (String) view.getTag(R.id.tag_key_board_res_name);
                    int keyboardCode = (int) view.getTag(R.id.tag_key_board_code);

                    TBWheelView tbBtnView = (TBWheelView) view;
                    ViewData inData = tbBtnView.getViewData();
                    viewData.setLayoutData(resName, inData.getWidth(), inData.getHeight(), inData.getLeft(), inData.getTop(), inData.getRight(), inData.getBottom(), tbBtnView.getText().toString(), keyboardCode);

                    viewData.setTextSizePercent(tbBtnView.getTextSize() / tbBtnView.getHeight());
                    viewData.setZoomMultiple(inData.getZoomMultiple());
                    viewData.setAlpha(inData.getAlpha());

                    viewData.setBtnText(inData.getBtnText());
                    viewData.setCombineKeys(inData.getCombineKeys());
                    // An empty or null slot list leaves the saved circle wheel list unset, and
                    // such an item loads back as a text button.
                    if (inData.getCircleWheelList() != null && inData.getCircleWheelList().size() > 0) {
                        List<CustomLayoutBean.ViewData.CircleWheelListItem> circleWheelList = new ArrayList<>();
                        for (int i = 0; i < inData.getCircleWheelList().size(); i++) {
                            CustomLayoutBean.ViewData.CircleWheelListItem finalItem = new CustomLayoutBean.ViewData.CircleWheelListItem();
                            ViewData.CircleWheelListItem it = inData.getCircleWheelList().get(i);
                            finalItem.setType(it.getType());
                            finalItem.setBtnAction(it.getBtnAction());
                            finalItem.setKeyboardCode(it.getKeyboardCode());
                            finalItem.setKeyboardName(it.getKeyboardName());
                            finalItem.setSubType(it.getSubType());
                            circleWheelList.add(finalItem);
                        }
                        viewData.setCircleWheelList(circleWheelList);
                    }
                    // Unlike the TBBtnNewView branch, the keyboard name is overwritten here even
                    // when empty.
                    viewData.setKeyboardName(inData.getKeyboardName());
                    viewData.setBtnName(inData.getBtnName());
                    CMd.Syo("编辑自定义布局===添加数据===" + viewData.toString());
                    finalProgram.getViewDataList().add(viewData);
                } else if (view instanceof BaseRemovableImageView) {
                    String resName = (String) view.getTag(R.id.tag_key_board_res_name);
                    String keyboardName = (String) view.getTag(R.id.tag_key_board_code);

                    ViewData inData = ((BaseRemovableImageView) view).getViewData();
                    viewData.setLayoutData(resName, inData.getWidth(), inData.getHeight(), inData.getLeft(), inData.getTop(), inData.getRight(), inData.getBottom(), keyboardName, -1);//width,height,left,top,right,bottom
                    viewData.setZoomMultiple(inData.getZoomMultiple());
                    viewData.setAlpha(inData.getAlpha());
                    finalProgram.getViewDataList().add(viewData);
                } else if (view instanceof BaseMouseImageView) {
                    String resName = (String) view.getTag(R.id.tag_key_board_res_name);
                    String keyboardName = (String) view.getTag(R.id.tag_key_board_code);

                    ViewData inData = ((BaseMouseImageView) view).getViewData();
                    CMd.Syo("编辑自定义布局===添加数据===BaseMouseImageView=viewData=" + inData.toString());

                    viewData.setLayoutData(resName, inData.getWidth(), inData.getHeight(), inData.getLeft(), inData.getTop(), inData.getRight(), inData.getBottom(), keyboardName, -1);//width,height,left,top,right,bottom
                    viewData.setZoomMultiple(inData.getZoomMultiple());
                    viewData.setAlpha(inData.getAlpha());
                    viewData.setSubType(inData.getSubType());
                    viewData.setBtnText(inData.getBtnText());
                    viewData.setKeyboardName(inData.getKeyboardName());
                    CMd.Syo("编辑自定义布局===添加数据===BaseMouseImageView=viewDataBean=" + viewData.toString());

                    finalProgram.getViewDataList().add(viewData);
                } else if (view instanceof BaseRemovableRockerView) {
                    int keyboardCode = (int) view.getTag(R.id.tag_key_board_code);
                    if (keyboardCode == -2) {//键盘
                        ViewData inData = ((BaseRemovableRockerView) view).getViewData();
                        viewData.setLayoutData("BaseRemovableRockerView", inData.getWidth(), inData.getHeight(), inData.getLeft(), inData.getTop(), inData.getRight(), inData.getBottom(), "rv_letter", -2);
                        viewData.setZoomMultiple(inData.getZoomMultiple());
                        viewData.setAlpha(inData.getAlpha());
                        finalProgram.getViewDataList().add(viewData);
                    } else if (keyboardCode == -3) {//滑轮
                        ViewData inData = ((BaseRemovableRockerView) view).getViewData();
                        viewData.setLayoutData("BaseRemovableRockerView", inData.getWidth(), inData.getHeight(), inData.getLeft(), inData.getTop(), inData.getRight(), inData.getBottom(), "rv_direction", -3);
                        viewData.setZoomMultiple(inData.getZoomMultiple());
                        viewData.setAlpha(inData.getAlpha());
                        finalProgram.getViewDataList().add(viewData);
                    }
                }
            }
        } else {
            // Gamepad mode saves geometry and button fields per view type; any other view is only
            // logged.
            ArrayList<View> views = HolderUtil.getRootLayoutView(flyCustomLayoutContainer, new ArrayList<>());
            CMd.Syo("手柄布局数据===保存个数===" + views.size());
            for (View view : views) {
                CustomLayoutBean.ViewData viewData = new CustomLayoutBean.ViewData();
                if (view instanceof TBBtnNewView) {
                    TBBtnNewView btnNewView = (TBBtnNewView) view;
                    ViewData inData = btnNewView.getViewData();
                    // This overload of setLayoutData takes no keyboard name or code, so the code
                    // is set separately on the next lines.
                    viewData.setLayoutData(btnNewView.getViewData().getBtnName(), inData.getWidth(), inData.getHeight(), inData.getLeft(), inData.getTop(), inData.getRight(), inData.getBottom());
                    viewData.setTextSizePercent(btnNewView.getTextSize() / btnNewView.getHeight());
                    viewData.setKeyboardCode(inData.getKeyboardCode());
                    viewData.setZoomMultiple(inData.getZoomMultiple());
                    viewData.setAlpha(inData.getAlpha());
                    viewData.setBtnText(inData.getBtnText());
                    viewData.setCombineKeys(inData.getCombineKeys());
                    viewData.setKeyboardName(inData.getKeyboardName());
                    viewData.setBtnName(inData.getBtnName());
                    CMd.Syo("数据比较===手柄布局数据===原=TBBtnNewView==" + viewData.toString());
                    finalProgram.getViewDataList().add(viewData);
                } else if (view instanceof TBBtnHandleImageView) {
                    TBBtnHandleImageView btnNewView = (TBBtnHandleImageView) view;
                    ViewData inData = btnNewView.getViewData();
                    viewData.setLayoutData(btnNewView.getViewData().getBtnName(), inData.getWidth(), inData.getHeight(), inData.getLeft(), inData.getTop(), inData.getRight(), inData.getBottom());
                    // TBBtnHandleImageView and TBBtnInclineView also keep subType, and that is
                    // what loading uses to mark a layout as new.
                    viewData.setTextSizePercent(btnNewView.getTextSize() / btnNewView.getHeight());
                    viewData.setKeyboardCode(inData.getKeyboardCode());
                    viewData.setZoomMultiple(inData.getZoomMultiple());
                    viewData.setAlpha(inData.getAlpha());
                    viewData.setBtnText(inData.getBtnText());
                    viewData.setCombineKeys(inData.getCombineKeys());
                    viewData.setKeyboardName(inData.getKeyboardName());
                    viewData.setBtnName(inData.getBtnName());
                    viewData.setSubType(inData.getSubType());
                    CMd.Syo("数据比较===手柄布局数据===原=TBBtnHandleImageView==" + viewData.toString());
                    finalProgram.getViewDataList().add(viewData);
                } else if (view instanceof TBBtnInclineView) {
                    TBBtnInclineView btnNewView = (TBBtnInclineView) view;
                    ViewData inData = btnNewView.getViewData();
                    viewData.setLayoutData(btnNewView.getViewData().getBtnName(), inData.getWidth(), inData.getHeight(), inData.getLeft(), inData.getTop(), inData.getRight(), inData.getBottom());
                    viewData.setTextSizePercent(btnNewView.getTextSize() / btnNewView.getHeight());
                    viewData.setKeyboardCode(inData.getKeyboardCode());
                    viewData.setZoomMultiple(inData.getZoomMultiple());
                    viewData.setAlpha(inData.getAlpha());
                    viewData.setBtnText(inData.getBtnText());
                    viewData.setCombineKeys(inData.getCombineKeys());
                    viewData.setKeyboardName(inData.getKeyboardName());
                    viewData.setBtnName(inData.getBtnName());
                    viewData.setSubType(inData.getSubType());
                    CMd.Syo("数据比较===手柄布局数据===原=TBBtnInclineView==" + viewData.toString());
                    finalProgram.getViewDataList().add(viewData);
                } else if (view instanceof VirtualDirectionView) {
                    // The d-pad is saved under a fixed resource name with geometry only.
                    ViewData data = ((VirtualDirectionView) view).getViewData();
                    viewData.setLayoutData("com.matchhub.gamestore:id/vdv_dpad", data.getWidth(), data.getHeight(), data.getLeft(), data.getTop(), data.getRight(), data.getBottom());
                    finalProgram.getViewDataList().add(viewData);
                    CMd.Syo("数据比较===手柄布局数据===原=VirtualDirectionView==" + viewData.toString());
                } else if (view instanceof BaseRemovableRockerView) {
                    ViewData data = ((BaseRemovableRockerView) view).getViewData();
                    // Resources.getResourceName throws NotFoundException for an id without a
                    // resource, so this relies on the rockers having been given rrv_left or
                    // rrv_right.
                    viewData.setLayoutData(activity.getResources().getResourceName(view.getId()), data.getWidth(), data.getHeight(), data.getLeft(), data.getTop(), data.getRight(), data.getBottom());
                    finalProgram.getViewDataList().add(viewData);
                    CMd.Syo("手柄布局数据===BaseRemovableRockerView==viewData=" + data.toString());
                    CMd.Syo("手柄布局数据===手柄布局数据===原=BaseRemovableRockerView==" + viewData.toString());
                } else {
                    CMd.Syo("手柄布局数据===手柄布局数据===原=其他==");
                }
            }
            // From the incoming program, copies entries whose btnName is one of twelve fixed pad
            // buttons (back, start, a, b, x, y, ls, lt, lb, rs, rt, rb). Only pixel and percent
            // geometry is kept, and the entries are appended after those read from views.
            if (program != null) {
                for (CustomLayoutBean.ViewData viewData : program.getViewDataList()) {
                    CMd.Syo("手柄布局数据===数据比较===二次添加===编辑保存===all==" + viewData.toString());
                    CustomLayoutBean.ViewData vData = new CustomLayoutBean.ViewData();
                    if (!CMd.isNull(viewData.getBtnName()) && (viewData.getBtnName().equals("com.matchhub.gamestore:id/tb_back") || viewData.getBtnName().equals("com.matchhub.gamestore:id/tb_start") || viewData.getBtnName().equals("com.matchhub.gamestore:id/tb_a") ||
                            viewData.getBtnName().equals("com.matchhub.gamestore:id/tb_b") || viewData.getBtnName().equals("com.matchhub.gamestore:id/tb_x") || viewData.getBtnName().equals("com.matchhub.gamestore:id/tb_y")
                            || viewData.getBtnName().equals("com.matchhub.gamestore:id/tb_ls") || viewData.getBtnName().equals("com.matchhub.gamestore:id/tb_lt") || viewData.getBtnName().equals("com.matchhub.gamestore:id/tb_lb") ||
                            viewData.getBtnName().equals("com.matchhub.gamestore:id/tb_rs") || viewData.getBtnName().equals("com.matchhub.gamestore:id/tb_rt") || viewData.getBtnName().equals("com.matchhub.gamestore:id/tb_rb"))) {
                        vData.setLayoutData(viewData.getBtnName(), viewData.getWidth(), viewData.getHeight(), viewData.getLeft(), viewData.getTop(), viewData.getRight(), viewData.getBottom());
                        vData.setWidthPercent(viewData.getWidthPercent());
                        vData.setHeightPercent(viewData.getHeightPercent());
                        vData.setTopPercent(viewData.getTopPercent());
                        vData.setLeftPercent(viewData.getLeftPercent());
                        finalProgram.getViewDataList().add(vData);
                        CMd.Syo("数据比较===手柄布局数据===二次添加===VirtualDirectionView==" + vData.toString());
                    }
                }
            }
        }
        // Chooses update or add. Mouse mode updates whenever a program was passed, whatever
        // isNewLayout says. Gamepad mode updates only when isNewLayout is false. For example,
        // isGamePad=false with a non-null program and isNewLayout=true still updates.
        if ((program != null && !isGamePad) || (!isNewLayout && isGamePad)) {
            finalProgram.setId(program.getId());
            ApiRequest.getInstance().updateGamePadLayout(finalProgram, result -> {
                // Removes any cached entry with the same id and appends the saved one, so the
                // updated layout moves to the end of the list.
                CMds.myLayoutList.removeIf(p -> p.getId() == finalProgram.getId());
                CMds.myLayoutList.add(finalProgram);
                CacheManager.updateOneFromAllLayouts(finalProgram);
                CacheManager.updateRecentLayout(finalProgram);
                ToastUtil.Toast(activity, activity.getResources().getString(R.string.text_46));
                if (null != onCustomLayoutCallback) {//保存成功
                    onCustomLayoutCallback.onSaveSuccessful(finalProgram);
                }
            });
        } else {
            // The server's reply gives the id, which is set before the program goes into the
            // caches and the callback.
            ApiRequest.getInstance().addGamePadLayout(programName, finalProgram.toJson(), id -> {
                finalProgram.setId(id);
                CMds.myLayoutList.add(finalProgram);
                CacheManager.updateOneFromAllLayouts(finalProgram);
                CacheManager.updateRecentLayout(finalProgram);
                ToastUtil.Toast(activity, activity.getResources().getString(R.string.text_47));
                if (null != onCustomLayoutCallback) {//保存成功
                    onCustomLayoutCallback.onSaveSuccessful(finalProgram);
                }
            });
        }
    }

    /**
     * 默认图标缩小两倍显示
     */
    public SpannableString createSpannableByResId(View v, int resId, String content) {
        // Read before layout, these sizes are 0, which makes the scale 0.
        float viewWidth = v.getWidth();
        float viewHeight = v.getHeight();

        try {
            Bitmap bitmap = BitmapFactory.decodeResource(v.getResources(), resId);
            float bitmapWidth = bitmap.getWidth();
            float bitmapHeight = bitmap.getHeight();
            //当控件比图片小的时候,用宽除以图片两倍
            float scaleWidth = viewWidth < bitmapWidth ? viewWidth / bitmapWidth / 2 : bitmapWidth / viewWidth / 2;
            float scaleHeight = viewHeight < bitmapHeight ? viewHeight / bitmapHeight / 2 : bitmapHeight / viewHeight / 2;

            Matrix matrix = new Matrix();
            matrix.postScale(scaleWidth, scaleHeight);

            // The matrix shrinks the whole source bitmap; passing true filters the result for
            // smoother scaling.
            Bitmap newBm = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

            ImageSpan imgSpan = new ImageSpan(v.getContext(), newBm);
            SpannableString spanString = new SpannableString(content);
            spanString.setSpan(imgSpan, 0, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spanString;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new SpannableString(content);
    }

    /**
     * 查看时键鼠监听
     */
    private void setKeyMouseEventListener() {
        // Play-state wiring for mouse mode, chosen by view type: text buttons send keys, mouse
        // image buttons send clicks, and rockers choose a listener by their -2 or -3 tag. The
        // panel is wired last as a virtual mouse.
        List<View> views = HolderUtil.getRootLayoutView(flyCustomLayoutContainer, new ArrayList<>());
        for (View view : views) {
            if (view instanceof TBBtnNewView) {
                view.setOnTouchListener(cgKeyMouseTouchListener.getInstance().keyboardTouchListener());
            } else if (view instanceof TBBtnView) {
                view.setOnTouchListener(cgKeyMouseTouchListener.getInstance().keyboardTouchListener());
            } else if (view instanceof BaseRemovableImageView) {
                view.setOnTouchListener(cgKeyMouseTouchListener.getInstance().vMouseButtonListener(flyCustomLayoutContainer.getContext(), ivMouseIcon, rippleView));
            } else if (view instanceof BaseRemovableRockerView) {
                //设置摇杆
                int tag = (int) view.getTag(R.id.tag_key_board_code);
                // The tag is read as an Integer, which every rocker built in this file has;
                // rockers with other tags get no listener.
                if (tag == -2) {
                    ((BaseRemovableRockerView) view).setOnRockerChangeListener(cgKeyMouseTouchListener.getInstance().letterRockerListener());
                } else if (tag == -3) {
                    ((BaseRemovableRockerView) view).setOnRockerChangeListener(cgKeyMouseTouchListener.getInstance().directionRockerListener());
                }
            }
        }
        LogUtil.d("物理鼠标设置");
        // Passing false installs the virtual mouse touch listener on the panel.
        setMousePanelListener(false);
    }

    /**
     * 设置鼠标面板监听
     */
    public void setMousePanelListener(boolean state) {
        // With true the panel listener is removed, which is the gamepad default before
        // gamePadScreenTouch is set. With false the virtual mouse listener is installed. With no
        // panel this does nothing.
        if (flyTouchPanel != null) {
            if (state) {
                flyTouchPanel.setOnTouchListener(null);
            } else {
                flyTouchPanel.setOnTouchListener(cgKeyMouseTouchListener.getInstance().vMouseTouchListener(activity, ivMouseIcon, rippleView, flyTouchPanel));
            }
        }
    }

    /**
     * 显示游戏手柄的右摇杆
     */
    public void showGamepadRightJoystick(boolean isShow) {
        // INVISIBLE keeps the stick's space in the layout, so the other controls do not move when
        // it is hidden. Only the view with id rrv_right is affected.
        List<View> views = HolderUtil.getRootLayoutView(flyCustomLayoutContainer, new ArrayList<>());
        for (View view : views) {
            if (view.getId() == R.id.rrv_right) {
                CMd.Syo("设置控件===R.id.rrv_right===888");
                if (isShow) {
                    view.setVisibility(View.VISIBLE);
                } else {
                    view.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * 游戏手柄事件监听设置
     */
    private void setGamePadEventListener() {
        // Uses the container's first child, which is why callers run this before inserting the
        // touch panel at index 0.
        FrameLayout flyDefStyleGamePad = (FrameLayout) flyCustomLayoutContainer.getChildAt(0);
        ArrayList<View> views = HolderUtil.getRootLayoutView(flyDefStyleGamePad, new ArrayList<>(), null);
        CMd.Syo("手柄监听跟踪===123");
        for (View it : views) {
            if (it instanceof TBBtnNewView) {
                // Finds the controller code through an integer resource named after the button
                // text. For example, text " A " becomes a, which is looked up as an integer
                // resource named a. With no such resource, the button gets no listener.
                String tbBtnCode = ((TBBtnNewView) it).getText().toString().toLowerCase().trim();
                CMd.Syo("手柄监听跟踪===" + tbBtnCode);
                int buttonCodeRes = activity.getResources().getIdentifier(tbBtnCode, "integer", activity.getPackageName());
                if (buttonCodeRes == 0) continue;
                int buttonCode = activity.getResources().getInteger(buttonCodeRes);
                // isConsume false makes the listener return false, so the button's own touch
                // handling still runs after the state is sent.
                it.setOnTouchListener(new CustomOnTouchListener((short) buttonCode, false));
                it.setFocusable(false);
            } else if (it instanceof VirtualDirectionView) {
                VirtualDirectionView directionView = ((VirtualDirectionView) it);
                // 方向键按位编码: 上 1, 下 2, 左 4, 右 8
                View u = directionView.setOnTouch(VirtualDirectionView.ID_IV_DPAD_UP, new CustomOnTouchListener((short) 1, false));
                View d = directionView.setOnTouch(VirtualDirectionView.ID_IV_DPAD_DOWN, new CustomOnTouchListener((short) 2, false));
                View l = directionView.setOnTouch(VirtualDirectionView.ID_IV_DPAD_LEFT, new CustomOnTouchListener((short) 4, false));
                View r = directionView.setOnTouch(VirtualDirectionView.ID_IV_DPAD_RIGHT, new CustomOnTouchListener((short) 8, false));

                // Diagonal codes are the OR of two arrow bits: 5 = 1|4, 9 = 1|8, 6 = 2|4, 10 =
                // 2|8. Each diagonal also forwards the event to its two arrow views, so they show
                // pressed together, and it consumes the touch so that it keeps receiving the
                // gesture.
                directionView.setOnTouch(VirtualDirectionView.ID_IV_DPAD_UP_LEFT, new CustomOnTouchListener((short) 5, true) {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        u.onTouchEvent(event);
                        l.onTouchEvent(event);
                        return super.onTouch(v, event);
                    }
                });

                directionView.setOnTouch(VirtualDirectionView.ID_IV_DPAD_UP_RIGHT, new CustomOnTouchListener((short) 9, true) {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        u.onTouchEvent(event);
                        r.onTouchEvent(event);
                        return super.onTouch(v, event);
                    }
                });

                directionView.setOnTouch(VirtualDirectionView.ID_IV_DPAD_DOWN_LEFT, new CustomOnTouchListener((short) 6, true) {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        d.onTouchEvent(event);
                        l.onTouchEvent(event);
                        return super.onTouch(v, event);
                    }
                });

                directionView.setOnTouch(VirtualDirectionView.ID_IV_DPAD_DOWN_RIGHT, new CustomOnTouchListener((short) 10, true) {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        d.onTouchEvent(event);
                        r.onTouchEvent(event);
                        return super.onTouch(v, event);
                    }
                });
            } else if (it instanceof BaseRemovableRockerView) {
                ((BaseRemovableRockerView) it).setOnRockerChangeListener(new RockerView.OnRockerChangeListener() {
                    @Override
                    public void direction(final MotionEvent event, final int direction, final String str) {
                    }

                    @Override
                    public void position(MotionEvent event, float x, float y) {
                    }

                    @Override
                    public void positionPercent(float x, float y) {
                        // Right-stick curve: values with magnitude below 0.5 pass through, and
                        // larger ones become sign*0.5 + 0.5*x*delicacy/100. For example, with
                        // x=0.8 this gives 0.9 at delicacy 100 and 0.7 at delicacy 50; x=-0.8 at
                        // 100 gives -0.9.
                        if (it.getId() == R.id.rrv_right) {
                            if (!(Math.abs(x) < 0.5)) {
                                x = (x >= 0 ? 1 : -1) * 0.5f + 0.5f * x * (float) RtConstants.rightJoyStickDelicacy / 100;
                            }
                            if (!(Math.abs(y) < 0.5)) {
                                y = (y >= 0 ? 1 : -1) * 0.5f + 0.5f * y * (float) RtConstants.rightJoyStickDelicacy / 100;
                            }
                        }
                        // The third argument is true for the left stick, so the screen drag, which
                        // passes false, drives the same stick as rrv_right.
                        player1.setXY(x, y, it.getId() == R.id.rrv_left);
                        RtWhaleCloud.getInstance().sendGamePadCommand(player1);
                    }

                    @Override
                    public boolean isTouchSlideMode() {
                        return false;
                    }

                    @Override
                    public boolean onTouchEvent(RockerView rockerView, MotionEvent event) {
                        return true;
                    }

                    @Override
                    public void onDoubleFingerTouch(RockerView rockerView, MotionEvent downEvent, float currX1, float currY1, float downX1, float downY1, float downX2, float downY2) {

                    }
                });
            }
        }
    }

    /**
     * Sends one controller input per press and release. code is a button bit, or 1024 or 2048 for
     * the triggers. isConsume is the value that onTouch returns.
     */
    private class CustomOnTouchListener implements View.OnTouchListener {
        private short code;
        private boolean isConsume;

        public CustomOnTouchListener(short code, boolean isConsume) {
            this.code = code;
            this.isConsume = isConsume;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            CMd.Syo("CustomOnTouchListener===触发响应===" + event.toString());
            // 1024 为左扳机, 2048 为右扳机, 其余按按键位处理
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (code == 1024) player1.bLeftTrigger = -1;
                else if (code == 2048) player1.bRightTrigger = -1;
                else player1.setButton(code, true);
                // Each press and each release vibrates before the updated state is sent.
                VibratorUtil.vibrate(50);
                RtWhaleCloud.getInstance().sendGamePadCommand(player1);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                if (code == 1024) player1.bLeftTrigger = 0;
                else if (code == 2048) player1.bRightTrigger = 0;
                else player1.setButton(code, false);

                VibratorUtil.vibrate(50);
                RtWhaleCloud.getInstance().sendGamePadCommand(player1);
            }
            // Returning false lets the view's own onTouchEvent run as well; the diagonal handlers
            // return true.
            return isConsume;
        }
    }

    /**
     * Implemented by the screen that starts a save; it is told once the server has accepted the
     * program.
     */
    public interface OnCustomLayoutCallback {
        /**
         * 保存成功
         */
        void onSaveSuccessful(CustomLayoutBean.Program program);
    }

    /**
     * One instance is used for the panel in both build methods, so its down point carries over
     * between layouts.
     */
    private GamePadScreenTouch gamePadScreenTouch = new GamePadScreenTouch();

    /**
     * 游戏手柄触屏类
     */
    class GamePadScreenTouch implements View.OnTouchListener {
        float downX, downY;
        /**
         * Never changed from 0 in this class, so each ACTION_DOWN records the down time.
         */
        int pointerId = 0;
        long lastEventTime;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            LogUtil.d("GamePadScreenTouch:" + event.toString());
            LogUtil.d("v:" + v.getTag());
            // While the on-screen right stick is enabled, the panel swallows touches and sends
            // nothing, so the two inputs cannot both drive the stick.
            if (RtConstants.rightJoyStick) return true;
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // Only the first pointer's coordinates are used, both here and in move
                    // handling.
                    downX = event.getX(0);
                    downY = event.getY(0);
                    if (pointerId == 0) {
                        lastEventTime = event.getDownTime();
                    }
                    break;
                case MotionEvent.ACTION_MOVE: {
                    float moveX = event.getX(0);
                    float moveY = event.getY(0);
                    float offsetX = moveX - downX;
                    float offsetY = moveY - downY;
                    float scaleX, scaleY;
                    // X uses a dead zone below width/16, a ramp up to width/10, and a flat value
                    // beyond. For example, with width 1600 the bounds are 100 and 160, and an
                    // offset of 130 at delicacy 100 gives 0.5 + 0.5*130/160 = 0.906. Any offset
                    // past 160 gives 1.0.
                    if (Math.abs(offsetX) < v.getWidth() / 16) {
                        scaleX = 0;
                    } else if (Math.abs(offsetX) < v.getWidth() / 10) {
                        scaleX = (0.5f + (float) RtConstants.rightJoyStickDelicacy / 100 * 0.5f * Math.abs(offsetX) / (v.getWidth() / 10)) * Math.abs(offsetX) / offsetX;
                    } else {
                        scaleX = (0.5f + (float) RtConstants.rightJoyStickDelicacy / 100 * 0.5f) * Math.abs(offsetX) / offsetX;
                    }//* Math.abs(offsetX) / offsetX 等于乘正负1
                    // Y uses its own bounds of height/10 and height/8, with integer division. For
                    // example, height 900 gives 90 and 112, and an offset of -100 at delicacy 50
                    // gives -(0.5 + 0.25*100/112), about -0.72.
                    if (Math.abs(offsetY) < v.getHeight() / 10) {
                        scaleY = 0;
                    } else if (Math.abs(offsetY) < v.getHeight() / 8) {
                        scaleY = (0.5f + (float) RtConstants.rightJoyStickDelicacy / 100 * 0.5f * Math.abs(offsetY) / (v.getHeight() / 8)) * Math.abs(offsetY) / offsetY;
                    } else {
                        scaleY = (0.5f + (float) RtConstants.rightJoyStickDelicacy / 100 * 0.5f) * Math.abs(offsetY) / offsetY;
                    }
                    LogUtil.d("downX:" + downX);
                    LogUtil.d("moveX:" + moveX);
                    LogUtil.d("offsetX:" + offsetX);
                    LogUtil.d("RtConstants.rightJoyStickDelicacy:" + RtConstants.rightJoyStickDelicacy);
                    LogUtil.d("scaleX:" + scaleX);
                    LogUtil.d("scaleY:" + scaleY);
                    // false selects the right stick, the same flag positionPercent uses for
                    // rrv_right.
                    player1.setXY(scaleX, scaleY, false);
                    RtWhaleCloud.getInstance().sendGamePadCommand(player1);
                    lastEventTime = event.getEventTime();
                    break;
                }
                // Lifting any finger recentres the stick and sends the change, then falls through
                // to return false.
                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_UP:
                    LogUtil.d("MotionEvent.ACTION_POINTER_UP");
                    player1.setXY(0, 0, false);
                    RtWhaleCloud.getInstance().sendGamePadCommand(player1);
                    lastEventTime = event.getEventTime();
                default:
                    return false;
            }
            return false;
        }
    }

}
