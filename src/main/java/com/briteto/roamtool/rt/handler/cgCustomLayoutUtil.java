/*
 * Builds, restores, saves and wires up the on-screen controls held in one container view, in
 * either keyboard-mouse mode or gamepad mode. generateDefLayout and loadCustomLayout each empty
 * the container and turn the entries of a CustomLayoutBean.Program into views, much of it through
 * CustomLayoutManager. Outside edit mode they then attach touch listeners by walking the views
 * just added, so the build must come first. saveCustomLayout walks the same views back into a new
 * Program and sends it through ApiRequest. Gamepad buttons, D-pad parts, rockers and screen swipes
 * all write into one shared tController and send its full state with
 * WhaleCloud.getInstance().sendGamepadStatus, while keyboard-mouse views get their listeners from
 * cgKeyMouseTouchListener.
 */
package com.briteto.roamtool.rt.handler;

import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.app.Activity;
import android.content.res.Resources;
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

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.miretix.util.CMd;
import com.miretix.util.HolderUtil;
import com.miretix.util.LogUtil;
import com.miretix.util.ScreenUtil;
import com.miretix.util.ThreadManager;
import com.miretix.util.ToastUtil;
import com.miretix.util.VibratorUtil;
import com.miretix.widget.RippleView;
import com.miretix.widget.RockerView;
import com.briteto.jyengine.WhaleCloud;
import com.briteto.jyengine.input.tController;
import com.briteto.roamtool.R;
import com.briteto.roamtool.RtConstants;
import com.briteto.roamtool.api.ApiRequest;
import com.briteto.roamtool.bean.CustomLayoutBean;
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
import com.briteto.roamtool.utils.CustomLayoutManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * 自定义布局工具类
 */
public class cgCustomLayoutUtil {
    /**
     * Any view under the container carrying this tag has its own children removed before the
     * container is emptied, in both generateDefLayout and loadCustomLayout. removeAllViews on the
     * container only detaches its direct children, so without this step nested groups would keep
     * theirs.
     */
    private static final String CONTAINER_TAG = "layout_container";
    //摇杆偏移的基础值
    private static final float MIN_VALUE = 0.5F;
    /**
     * Single-bit gamepad button flags given to CustomOnTouchListener. The diagonal D-pad listeners
     * OR two of them, so UP with LEFT sends 0x0001 | 0x0004 = 0x0005, and its release clears both
     * bits together.
     */
    private static final short XINPUT_GAMEPAD_DPAD_UP = 0x0001;
    private static final short XINPUT_GAMEPAD_DPAD_DOWN = 0x0002;
    private static final short XINPUT_GAMEPAD_DPAD_LEFT = 0x0004;
    private static final short XINPUT_GAMEPAD_DPAD_RIGHT = 0x0008;
    /**
     * The two trigger codes are never set as button bits: CustomOnTouchListener matches them and
     * writes bLeftTrigger or bRightTrigger instead.
     */
    private static final short XINPUT_GAMEPAD_LEFT_TRIGGER = 0x0400;
    private static final short XINPUT_GAMEPAD_RIGHT_TRIGGER = 0x0800;

    private Activity activity;
    /**
     * Every control built here is added to this group, and both listener setup and saving walk its
     * views. Both build methods empty it first, so each build starts from an empty container.
     */
    private final ViewGroup flyCustomLayoutContainer;
    /**
     * Held for saveCustomLayout; while it is null, a save only shows its toast.
     */
    private OnCustomLayoutCallback onCustomLayoutCallback;
    /**
     * One gamepad state shared by every gamepad listener in this class. Each event changes only
     * its own button, trigger or axis and then sends the whole object, so a held button stays set
     * in the state sent while a rocker or swipe moves.
     */
    private tController player1 = new tController((byte) 0);
    /**
     * Recomputed during each gamepad build. Outside edit mode, false selects
     * setGamePadEventListener and the old pad layout, and true selects
     * setNewHandleBtnEventListener. It is public, so it shows the result of the latest build.
     */
    public boolean isNewHandleLayout = false;
    /**
     * Set when a stored left or right rocker entry becomes a view. loadCustomLayout resets it to
     * false first; generateDefLayout does not.
     */
    public boolean isNewHandleJoystickLayout = false;
    private final List<String> resList;
    /**
     * Labels handed to the CustomLayoutManager builders. In this class, a keyboard name found
     * here, like one of two characters or fewer, gives a rocker or D-pad a fixed 50dp square
     * instead of WRAP_CONTENT.
     */
    private final List<String> textList;
    /**
     * Optional surface behind the controls. It is set only by the four-argument constructor, is
     * inserted at index 0 so that later-added buttons lie on top of it, and is given either the
     * mouse listener or gamePadScreenTouch. Each use checks it for null first.
     */
    private ViewGroup flyTouchPanel;
    /**
     * Set only by the four-argument constructor and passed through to cgKeyMouseTouchListener;
     * with the two-argument constructor, null is what gets passed.
     */
    private ImageView ivMouseIcon;
    private RippleView rippleView;
    private final ThreadPoolExecutor sendCombineKeyExecutor = ThreadManager.combineKeyTheadPool();

    /**
     * Two-argument form: there is no touch panel, mouse icon or ripple, so every panel step in the
     * build methods is skipped.
     */
    public cgCustomLayoutUtil(Activity activity, ViewGroup flyCustomLayoutContainer) {
        this.activity = activity;
        this.flyCustomLayoutContainer = flyCustomLayoutContainer;
        String[] resNameArray = {
                "icon_keyboard_del", "icon_keyboard_enter",
                "icon_keyboard_return",
                "icon_keyboard_left", "icon_keyboard_up", "icon_keyboard_right", "icon_keyboard_down",
                "icon_keyboard_win",
                "icon_keyboard_caps", "icon_keyboard_win",
                "icon_keyboard_left", "icon_keyboard_up", "icon_keyboard_right", "icon_keyboard_down",
        };
        String[] textArray = {
                "backspace", "enter",
                "return",
                "left2", "up2", "right2", "down2",
                "win2",
                "caps", "win",
                "left", "up", "right", "down",
        };
        // Arrays.asList wraps the arrays as fixed-size lists; textList.contains later compares a
        // name against these 14 labels one by one.
        resList = Arrays.asList(resNameArray);
        textList = Arrays.asList(textArray);
    }

    /**
     * A single instance reused across builds, so its down point persists from one layout to the
     * next. It is attached to the touch panel in gamepad mode outside edit mode.
     */
    private GamePadScreenTouch gamePadScreenTouch = new GamePadScreenTouch();

    /**
     * Four-argument form, which also creates the RippleView on the activity's root layout,
     * obtained from HolderUtil, for the keyboard-mouse listeners.
     */
    public cgCustomLayoutUtil(Activity activity, ViewGroup flyCustomLayoutContainer, ViewGroup flyTouchPanel, ImageView ivMouseIcon) {
        this.activity = activity;
        this.flyCustomLayoutContainer = flyCustomLayoutContainer;
        this.flyTouchPanel = flyTouchPanel;
        this.ivMouseIcon = ivMouseIcon;
        this.rippleView = new RippleView(activity, HolderUtil.getRootLayout(activity));
        String[] resNameArray = {
                "icon_keyboard_del", "icon_keyboard_enter",
                "icon_keyboard_return",
                "icon_keyboard_left", "icon_keyboard_up", "icon_keyboard_right", "icon_keyboard_down",
                "icon_keyboard_win",
                "icon_keyboard_caps", "icon_keyboard_win",
                "icon_keyboard_left", "icon_keyboard_up", "icon_keyboard_right", "icon_keyboard_down",
        };
        String[] textArray = {
                "backspace", "enter",
                "return",
                "left2", "up2", "right2", "down2",
                "win2",
                "caps", "win",
                "left", "up", "right", "down",
        };
        resList = Arrays.asList(resNameArray);
        textList = Arrays.asList(textArray);
    }

    /**
     * Replaces any earlier callback; passing null turns the save notification off.
     */
    public void setOnCustomLayoutCallback(@Nullable OnCustomLayoutCallback onCustomLayoutCallback) {
        this.onCustomLayoutCallback = onCustomLayoutCallback;
    }

    /**
     * Rebuilds the container with the built-in layout and returns its Program. Keyboard-mouse mode
     * adds two 60dp mouse buttons on the right edge, whose entries reach the program only when
     * their posted tasks run, so the returned list can still be empty at return. In gamepad mode
     * CustomLayoutManager fills the program, and each entry is then turned into a view by a
     * dispatch like loadCustomLayout's. isEditMode goes to enableRemovable and setEnableDelete,
     * and it withholds the button and panel listeners.
     */
    @NonNull
    public CustomLayoutBean.Program generateDefLayout(boolean isEditMode, boolean isGamePad) {
        // Collects the views under the container with HolderUtil and clears the children of any
        // tagged layout_container. Each tagged view is cast to ViewGroup, so the tag must only be
        // on groups.
        List<View> container = HolderUtil.getRootLayoutView(flyCustomLayoutContainer, new ArrayList<>(), null);
        for (View root : container) {
            LogUtil.d(root.getTag() + "");
            if (root.getTag() != null && root.getTag().equals(CONTAINER_TAG)) {
                ((ViewGroup) root).removeAllViews();
            }
        }
        int px;
        //删除所有的子View
        flyCustomLayoutContainer.removeAllViews();

        // Marked as a system layout, with an empty name and the current RtConstants.gameName.
        CustomLayoutBean.Program program = new CustomLayoutBean.Program();
        program.setGamePad(isGamePad);
        program.setProgramName("");
        program.setIsSystem(true);
        program.setGameName(RtConstants.gameName);
        if (!isGamePad) {//键盘鼠标
            //默认布局，只添加屏幕上左右两个按钮
            BaseRemovableImageView ivLeft = new BaseRemovableImageView(activity);
            ivLeft.setBackgroundResource(R.drawable.selector_mouse_icon);
            // Both tags come from the iv_mouse_left id: one is the full resource name and the
            // other its entry name. generateRemovableImageView and saveCustomLayout read back
            // these same two tags as the entry's name and its keyboard name.
            ivLeft.setTag(R.id.tag_key_board_res_name, activity.getResources().getResourceName(R.id.iv_mouse_left));
            ivLeft.setTag(R.id.tag_key_board_code, activity.getResources().getResourceEntryName(R.id.iv_mouse_left));
            ivLeft.enableRemovable(isEditMode);
            ivLeft.setEnableDelete(isEditMode);
            ivLeft.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.icon_iv_mouse_left));
            // A fixed 60dp, converted to pixels for this screen by ScreenUtil and used for both
            // width and height.
            px = ScreenUtil.dip2px(activity, 60);
            FrameLayout.LayoutParams lpLeft = new FrameLayout.LayoutParams(px, px);
            lpLeft.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
            flyCustomLayoutContainer.addView(ivLeft, lpLeft);

            // Called for the left button before the right one, so the left button's task is queued
            // first.
            this.generateRemovableImageView(program, ivLeft);

            BaseRemovableImageView ivRight = new BaseRemovableImageView(activity);
            ivRight.setBackgroundResource(R.drawable.selector_mouse_icon);
            ivRight.setTag(R.id.tag_key_board_res_name, activity.getResources().getResourceName(R.id.iv_mouse_right));
            ivRight.setTag(R.id.tag_key_board_code, activity.getResources().getResourceEntryName(R.id.iv_mouse_right));
            ivRight.enableRemovable(isEditMode);
            ivRight.setEnableDelete(isEditMode);
            ivRight.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.icon_iv_mouse_right));
            px = ScreenUtil.dip2px(activity, 60);
            FrameLayout.LayoutParams lpRight = new FrameLayout.LayoutParams(px, px);
            lpRight.gravity = Gravity.END | Gravity.BOTTOM;
            flyCustomLayoutContainer.addView(ivRight, lpRight);

            this.generateRemovableImageView(program, ivRight);

            //鼠标触摸面板仅可见状态
            if (this.flyTouchPanel != null) {
                // Long-clickable makes View.onTouchEvent report the touch as handled, so the panel
                // keeps receiving the rest of the gesture whenever its own listener returns false.
                this.flyTouchPanel.setLongClickable(true);
                // The container was emptied above, so a panel left in it from a previous build is
                // already detached and can be re-added at index 0, below both mouse buttons.
                flyCustomLayoutContainer.addView(this.flyTouchPanel, 0);
            }
            // setKeyMouseEventListener walks the views added above, so it has to come after them;
            // in edit mode no input listeners are attached.
            if (!isEditMode) {
                //键鼠模式的触摸监听
                setKeyMouseEventListener();
            }
        } else {//手柄
            // Inflated without a parent and never added to the container here; it is only passed
            // to CustomLayoutManager.showOldHandleLayout when the layout turns out to be old.
            FrameLayout fly_def_game_pad = (FrameLayout) View.inflate(activity, R.layout.fly_def_game_pad, null);
            List<View> defViewLayoutList = HolderUtil.getRootLayoutView(fly_def_game_pad, new ArrayList<>(), null);
            isNewHandleLayout = false;
            //判断手柄布局是不是为老的手柄布局 如果为true 则为老的手柄布局
            CustomLayoutManager.addDefaultPadButtonsIfNotOld(program);
            CustomLayoutManager.addDefaultRockersAndDpad(program);
            // isNewHandleLayout becomes true if any entry has a subType above 0, a nonzero
            // keyboard code, or code 0 with the name a, b, x or y in either case. For example,
            // {name "X", code 0} sets it. Once it is true, later entries cannot clear it.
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
            // Each entry is matched by the first branch that fits, in this order: a stored left or
            // right rocker with a button name, an image-background button, a custom-background
            // button, a switch text button, a virtual D-pad, and then any nonzero keyboard code as
            // a text button. An entry that matches none gets no view. The addHandle… calls both
            // test and build, so moving a branch changes which builder claims an entry.
            for (CustomLayoutBean.ViewData viewData : program.getViewDataList()) {
                // Rewrites the old prefix in the entry itself, so the returned Program carries the
                // new one. replaceAll reads its first argument as a regular expression, in which
                // each dot matches any character.
                if (!CMd.isNull(viewData.getBtnName()) && //旧商城路径
                        viewData.getBtnName().contains("com.briteto.gamestore")) {
                    //商城路径替换
                    viewData.setBtnName(viewData.getBtnName().replaceAll("com.briteto.gamestore", "com.matchhub.gamestore"));
                }
                // Only entries that also have a button name take this rocker path; others that
                // pass the same rocker check fall through to the later branches.
                if ((CustomLayoutManager.isBaseRemovableRockerView_Left(viewData) || CustomLayoutManager.isBaseRemovableRockerView_Right(viewData)) && !CMd.isNull(viewData.getBtnName())) {//旧控件加载
                    CMd.Syo("当前自定义布局项内容===cgCustomLayoutUtil===虚拟手柄===旧控件加载===BaseRemovableRockerView===" + viewData.toString());
                    // An entry judged empty by isNullViewData gets no view, though it stays in the
                    // program.
                    if (!CustomLayoutManager.isNullViewData(viewData)) {
                        isNewHandleJoystickLayout = true;
                        BaseRemovableRockerView rockerView = (BaseRemovableRockerView) View.inflate(activity, R.layout.view_removable_rocker, null);
                        rockerView.setShowLetter(false);
                        if (CustomLayoutManager.isBaseRemovableRockerView_Left(viewData)) {
                            // The rrv_left and rrv_right ids are what showGamepadRightJoystick and
                            // the rocker listener look for, to pick the side and the right-stick
                            // scaling.
                            rockerView.setId(R.id.rrv_left);
                        } else if (CustomLayoutManager.isBaseRemovableRockerView_Right(viewData)) {
                            rockerView.setId(R.id.rrv_right);
                        }
                        // Tagged -2, the value that saveCustomLayout and setKeyMouseEventListener
                        // test for a letter rocker.
                        rockerView.setTag(R.id.tag_key_board_code, -2);
                        rockerView.enableRemovable(isEditMode);
                        rockerView.setEnableDelete(isEditMode);
                        FrameLayout.LayoutParams layoutParams1 = new FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
                        // The size stays WRAP_CONTENT unless the keyboard name has at most two
                        // characters or is one of textList's labels; in that case both sides
                        // become 50dp.
                        if (viewData.getKeyboardName().length() <= 2 || textList.contains(viewData.getKeyboardName())) {
                            layoutParams1.height = layoutParams1.width = px = ScreenUtil.dip2px(activity, 50);
                        }
                        // A nonzero widthPercent selects placement by percentages; zero falls back
                        // to the absolute width, height and four edges.
                        if (viewData.getWidthPercent() != 0) {
                            rockerView.setLayoutParams(viewData.getWidthPercent(), viewData.getHeightPercent(), viewData.getLeftPercent(), viewData.getTopPercent());
                        } else {
                            rockerView.setLayoutParams(viewData.getWidth(), viewData.getHeight(), viewData.getLeft(), viewData.getTop(), viewData.getRight(), viewData.getBottom());
                        }
                        rockerView.setCustomViewData(viewData);
                        // The rocker listener is attached here in edit mode too, unlike the button
                        // listeners, which wait for the non-edit block. The static type
                        // BaseRemovableRockerView selects the overload that takes that type.
                        setBaseRemovableRockerViewTouchListener(rockerView);
                        flyCustomLayoutContainer.addView(rockerView, layoutParams1);
                    }
                } else if (CustomLayoutManager.addHandleImageBGBtn(viewData, activity, isEditMode, flyCustomLayoutContainer, textList)) {
                    //处理虚拟手柄 图片背景 按键
                    isNewHandleLayout = true;
                } else if (CustomLayoutManager.addHandleCustomBGBtn(viewData, activity, isEditMode, flyCustomLayoutContainer, textList)) {
                    //处理虚拟手柄 自定义背景 按键
                    isNewHandleLayout = true;
                } else if (CustomLayoutManager.isSwitchTextBtnType(program, viewData)) {
                    // The switch text button is built with its last flag true, unlike the plain
                    // text button at the end of the chain.
                    isNewHandleLayout = true;
                    CustomLayoutManager.addKeyMouseTextBtn(viewData, activity, isEditMode, flyCustomLayoutContainer, textList, true);
                } else {
                    // VirtualDirectionView entries always use percentage placement, and their
                    // D-pad listeners are attached at build time whatever the mode.
                    if (CustomLayoutManager.isVirtualDirectionViewType(viewData)) {
                        CMd.Syo("当前自定义布局项内容===cgCustomLayoutUtil===虚拟手柄===VirtualDirectionView===" + viewData.toString());
                        VirtualDirectionView iv = new VirtualDirectionView(activity);
                        iv.setLayoutParams(viewData.getWidthPercent(), viewData.getHeightPercent(), viewData.getLeftPercent(), viewData.getTopPercent());
                        iv.setCustomViewData(viewData);
                        iv.enableRemovable(isEditMode);
                        setVirtualDirectionViewTouchListener(iv);
                        FrameLayout.LayoutParams layoutParams1 = new FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
                        if (viewData.getKeyboardName().length() <= 2 || textList.contains(viewData.getKeyboardName())) {
                            layoutParams1.height = layoutParams1.width = px = ScreenUtil.dip2px(activity, 50);
                        }
                        flyCustomLayoutContainer.addView(iv, layoutParams1);
                    } else {
                        if (viewData.getKeyboardCode() != 0) {
                            isNewHandleLayout = true;
                            CustomLayoutManager.addKeyMouseTextBtn(viewData, activity, isEditMode, flyCustomLayoutContainer, textList, false);
                            continue;
                        }
                    }
                }
            }

            // The order matters. setMousePanelListener(true) first clears the panel's listener.
            // setNewHandleBtnEventListener ends by giving the panel the keyboard-mouse listener,
            // and the panel step below then replaces it, so the panel ends with gamePadScreenTouch
            // on either path.
            if (!isEditMode) {
                CMd.Syo("设置旧版布局===4");
                //显示右侧摇杆
                showGamepadRightJoystick(RtConstants.rightJoyStick);
                //物理鼠标移动触屏代替
                setMousePanelListener(true);
                //设置监听
                if (!isNewHandleLayout) {
                    CMd.Syo("设置旧版布局===5");
                    // Reads the container's first child as the FrameLayout of pad buttons, so that
                    // child must be one.
                    setGamePadEventListener();
                } else {
                    CMd.Syo("设置旧版布局===6");
                    setNewHandleBtnEventListener();
                }
                // Installs the shared gamePadScreenTouch, which ignores swipes while
                // RtConstants.rightJoyStick is on.
                if (flyTouchPanel != null) {
                    flyTouchPanel.setLongClickable(true);
                    flyTouchPanel.setOnTouchListener(gamePadScreenTouch);
                    // The panel is taken out of any current parent first, since addView rejects a
                    // view that already has one.
                    ViewGroup parent = (ViewGroup) flyTouchPanel.getParent();
                    if (parent != null) {
                        parent.removeView(flyTouchPanel);
                    }
                    flyCustomLayoutContainer.addView(flyTouchPanel, 0);
                }
                //PC模式下使用拼接的控制按钮
                if (!isNewHandleLayout) {
                    CMd.Syo("设置旧版布局===51");
                    // The pad layout inflated above is shown only for a layout judged old, and
                    // only outside edit mode.
                    CustomLayoutManager.showOldHandleLayout(activity, fly_def_game_pad);
                }
            }
        }

        return program;
    }

    /**
     * Posts to the view's message queue so that getViewData is read once the view is attached and
     * laid out. The entry is appended to program.getViewDataList() later, on the UI thread, with
     * keyboard code -1 and the code tag as its keyboard name.
     */
    private void generateRemovableImageView(CustomLayoutBean.Program program, BaseRemovableImageView view) {
        view.post(() -> {
            CustomLayoutBean.ViewData viewData = new CustomLayoutBean.ViewData();
            String resName = (String) view.getTag(R.id.tag_key_board_res_name);
            String keyCodeName = (String) view.getTag(R.id.tag_key_board_code);
            ViewData resData = view.getViewData();
            viewData.setLayoutData(resName, resData.getWidth(), resData.getHeight(), resData.getLeft(), resData.getTop(), resData.getRight(), resData.getBottom(), keyCodeName, -1);
            viewData.setZoomMultiple(resData.getZoomMultiple());
            viewData.setAlpha(resData.getAlpha());
            program.getViewDataList().add(viewData);
        });
    }

    /**
     * 加载自定义布局
     *
     * @param isEditMode 是否为编辑模式
     * @param program    配置参数
     */
    public void loadCustomLayout(boolean isEditMode, @NonNull CustomLayoutBean.Program program) {
        // Rebuilds the container from a stored program in the same two stages as
        // generateDefLayout: first views from each entry, then, outside edit mode, the listeners.
        // Any exception in the body falls back to generateDefLayout(false, true), the default
        // gamepad layout in non-edit mode, whatever mode the stored program had, and shows a
        // toast.
        try {
            CMd.Syo("当前自定义布局项内容===cgCustomLayoutUtil===loadCustomLayout=program=" + program.toString());
            int px;
            List<View> container = HolderUtil.getRootLayoutView(flyCustomLayoutContainer, new ArrayList<>(), null);
            for (View root : container) {
                LogUtil.d(root.getTag() + "");
                if (root.getTag() != null && root.getTag().equals(CONTAINER_TAG)) {
                    ((ViewGroup) root).removeAllViews();
                }
            }
            //删除所有的子View
            flyCustomLayoutContainer.removeAllViews();
            // Keyboard-mouse entries are matched in this order: CustomLayoutManager.addMouseBtn,
            // which builds the view itself when it returns true; code -1 as a custom image button;
            // code -2 or -3 as a rocker; a non-empty circle wheel list; and last, a text button.
            if (!program.isGamePad()) {//键盘鼠标
                CMd.Syo("当前自定义布局项内容===cgCustomLayoutUtil===!program.isGamePad()=");
                for (CustomLayoutBean.ViewData viewData : program.getViewDataList()) {
                    CMd.Syo("当前自定义布局项内容===cgCustomLayoutUtil===虚拟键鼠==1===" + viewData.toString());
                    if (CustomLayoutManager.addMouseBtn(viewData, activity, isEditMode, flyCustomLayoutContainer)) {
                        continue;
                    } else if (viewData.getKeyboardCode() == -1) {
                        //自定义点击类型的按键
                        BaseRemovableImageView viewBtnLeft = new BaseRemovableImageView(activity);
                        viewBtnLeft.setBackgroundResource(R.drawable.selector_mouse_icon);
                        // The res-name tag holds combineKeys when present and the button name
                        // otherwise; saveCustomLayout writes this tag back as the entry's name.
                        viewBtnLeft.setTag(R.id.tag_key_board_res_name, CMd.isNull(viewData.getCombineKeys()) ? viewData.getBtnName() : viewData.getCombineKeys());
                        viewBtnLeft.setTag(R.id.tag_key_board_code, viewData.getKeyboardName());
                        viewBtnLeft.enableRemovable(isEditMode);
                        viewBtnLeft.setEnableDelete(isEditMode);
                        // Looks up a drawable named "icon_" plus the keyboard name, so "del" would
                        // look for icon_del. getIdentifier returns 0 when there is none, and the
                        // button then keeps only its background.
                        int id = activity.getResources().getIdentifier("icon_" + viewData.getKeyboardName(), "drawable", activity.getPackageName());
                        if (id != 0) {
                            viewBtnLeft.setImageResource(id);
                        }
                        // Added at the stored pixel size first; setLayoutParams then re-places it
                        // from the percentages or the edges.
                        FrameLayout.LayoutParams viewBtnLefLP = new FrameLayout.LayoutParams(viewData.getWidth(), viewData.getHeight());
                        flyCustomLayoutContainer.addView(viewBtnLeft, viewBtnLefLP);
                        if (viewData.getWidthPercent() != 0) {
                            viewBtnLeft.setLayoutParams(viewData.getWidthPercent(), viewData.getHeightPercent(), viewData.getLeftPercent(), viewData.getTopPercent());
                        } else {
                            viewBtnLeft.setLayoutParams(viewData.getWidth(), viewData.getHeight(), viewData.getLeft(), viewData.getTop(), viewData.getRight(), viewData.getBottom());
                        }
                        viewBtnLeft.setCustomViewData(viewData);
                    } else if (viewData.getKeyboardCode() == -2 || viewData.getKeyboardCode() == -3) {
                        BaseRemovableRockerView rockerView = (BaseRemovableRockerView) View.inflate(activity, R.layout.view_removable_rocker, null);
                        // -3 hides the letters. The code is stored in the tag so that listener
                        // setup and saving can tell -2 from -3 again.
                        if (viewData.getKeyboardCode() == -3) {
                            rockerView.setShowLetter(false);
                        }
                        rockerView.setTag(R.id.tag_key_board_code, viewData.getKeyboardCode());
                        rockerView.enableRemovable(isEditMode);
                        rockerView.setEnableDelete(isEditMode);

                        FrameLayout.LayoutParams layoutParams1 = new FrameLayout.LayoutParams(viewData.getWidth(), viewData.getHeight());
                        flyCustomLayoutContainer.addView(rockerView, layoutParams1);
                        if (viewData.getWidthPercent() != 0) {
                            rockerView.setLayoutParams(viewData.getWidthPercent(), viewData.getHeightPercent(), viewData.getLeftPercent(), viewData.getTopPercent());
                        } else {
                            rockerView.setLayoutParams(viewData.getWidth(), viewData.getHeight(), viewData.getLeft(), viewData.getTop(), viewData.getRight(), viewData.getBottom());
                        }
                        rockerView.setCustomViewData(viewData);
                    } else {
                        // A non-null, non-empty wheel list makes a wheel button; otherwise the
                        // entry becomes a keyboard-mouse text button.
                        if (viewData.getCircleWheelList() != null && viewData.getCircleWheelList().size() > 0) {
                            CustomLayoutManager.addWheelBtn(viewData, activity, isEditMode, flyCustomLayoutContainer, textList);
                            continue;
                        } else {//键鼠布局
                            CustomLayoutManager.addKeyMouseTextBtn(viewData, activity, isEditMode, flyCustomLayoutContainer, textList, false);
                        }
                    }
                }
            } else {//手柄
                CMd.Syo("当前自定义布局项内容===cgCustomLayoutUtil===R.layout.fly_def_game_pad=");
                // The same detached pad layout as in generateDefLayout, used only on the
                // old-layout path.
                FrameLayout fly_def_game_pad = (FrameLayout) View.inflate(activity, R.layout.fly_def_game_pad, null);
                List<View> defViewLayoutList = HolderUtil.getRootLayoutView(fly_def_game_pad, new ArrayList<>(), null);
                // Both flags are reset on every load, so a previous layout's result does not carry
                // over.
                isNewHandleLayout = false;
                isNewHandleJoystickLayout = false;
                //判断手柄布局是不是为老的手柄布局 如果为true 则为老的手柄布局
                CustomLayoutManager.addDefaultPadButtonsIfNotOld(program);
                // First pass: rewrites the old button-name prefix, fills codes for LS and RS, and
                // decides isNewHandleLayout with the same tests as generateDefLayout. Only
                // addDefaultPadButtonsIfNotOld runs before it here; addDefaultRockersAndDpad is
                // not called on load.
                for (CustomLayoutBean.ViewData viewData : program.getViewDataList()) {
                    if (!CMd.isNull(viewData.getBtnName()) && //旧商城路径
                            viewData.getBtnName().contains("com.briteto.gamestore")) {
                        //商城路径替换
                        viewData.setBtnName(viewData.getBtnName().replaceAll("com.briteto.gamestore", "com.matchhub.gamestore"));
                    }
                    // LS and RS entries with code 0 get the fixed codes 0x40 and 0x80. That
                    // nonzero code then marks the layout as new two checks below, and it sends the
                    // entry to the text-button branch if no earlier branch claims it. For example,
                    // {name "LS", code 0} ends with code 0x40 and isNewHandleLayout true.
                    if ("LS".equals(viewData.getKeyboardName()) && viewData.getKeyboardCode() == 0) {
                        viewData.setKeyboardCode(0x40);
                    }
                    if ("RS".equals(viewData.getKeyboardName()) && viewData.getKeyboardCode() == 0) {
                        viewData.setKeyboardCode(0x80);
                    }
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
                // The second pass builds views with the same branch order as generateDefLayout;
                // here the explicit continues end the iteration after each builder.
                for (CustomLayoutBean.ViewData viewData : program.getViewDataList()) {
                    CMd.Syo("当前自定义布局项内容===cgCustomLayoutUtil===虚拟手柄===1===" + viewData.toString());
                    if ((CustomLayoutManager.isBaseRemovableRockerView_Left(viewData) || CustomLayoutManager.isBaseRemovableRockerView_Right(viewData)) && !CMd.isNull(viewData.getBtnName())) {//旧控件加载
                        CMd.Syo("当前自定义布局项内容===cgCustomLayoutUtil===虚拟手柄===旧控件加载===BaseRemovableRockerView===" + viewData.toString());
                        if (!CustomLayoutManager.isNullViewData(viewData)) {
                            isNewHandleJoystickLayout = true;
                            BaseRemovableRockerView rockerView = (BaseRemovableRockerView) View.inflate(activity, R.layout.view_removable_rocker, null);
                            rockerView.setShowLetter(false);
                            if (CustomLayoutManager.isBaseRemovableRockerView_Left(viewData)) {
                                rockerView.setId(R.id.rrv_left);
                            } else if (CustomLayoutManager.isBaseRemovableRockerView_Right(viewData)) {
                                rockerView.setId(R.id.rrv_right);
                            }
                            rockerView.setTag(R.id.tag_key_board_code, -2);
                            rockerView.enableRemovable(isEditMode);
                            rockerView.setEnableDelete(isEditMode);
                            FrameLayout.LayoutParams layoutParams1 = new FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
                            // This check also accepts a null keyboard name, which gets the 50dp
                            // square too.
                            if (viewData.getKeyboardName() == null || viewData.getKeyboardName().length() <= 2 || textList.contains(viewData.getKeyboardName())) {
                                layoutParams1.height = layoutParams1.width = px = ScreenUtil.dip2px(activity, 50);
                            }
                            if (viewData.getWidthPercent() != 0) {
                                rockerView.setLayoutParams(viewData.getWidthPercent(), viewData.getHeightPercent(), viewData.getLeftPercent(), viewData.getTopPercent());
                            } else {
                                rockerView.setLayoutParams(viewData.getWidth(), viewData.getHeight(), viewData.getLeft(), viewData.getTop(), viewData.getRight(), viewData.getBottom());
                            }
                            rockerView.setCustomViewData(viewData);
                            setBaseRemovableRockerViewTouchListener(rockerView);
                            flyCustomLayoutContainer.addView(rockerView, layoutParams1);
                        }
                    } else if (CustomLayoutManager.addHandleImageBGBtn(viewData, activity, isEditMode, flyCustomLayoutContainer, textList)) {
                        //处理虚拟手柄 图片背景 按键
                        isNewHandleLayout = true;
                        continue;
                    } else if (CustomLayoutManager.addHandleCustomBGBtn(viewData, activity, isEditMode, flyCustomLayoutContainer, textList)) {
                        //处理虚拟手柄 自定义背景 按键
                        isNewHandleLayout = true;
                        continue;
                    } else if (CustomLayoutManager.isSwitchTextBtnType(program, viewData)) {
                        isNewHandleLayout = true;
                        CustomLayoutManager.addKeyMouseTextBtn(viewData, activity, isEditMode, flyCustomLayoutContainer, textList, true);
                        continue;
                    } else {
                        if (CustomLayoutManager.isVirtualDirectionViewType(viewData)) {
                            CMd.Syo("当前自定义布局项内容===cgCustomLayoutUtil===虚拟手柄===VirtualDirectionView===" + viewData.toString());
                            VirtualDirectionView iv = new VirtualDirectionView(activity);
                            iv.setLayoutParams(viewData.getWidthPercent(), viewData.getHeightPercent(), viewData.getLeftPercent(), viewData.getTopPercent());
                            iv.setCustomViewData(viewData);
                            iv.enableRemovable(isEditMode);
                            setVirtualDirectionViewTouchListener(iv);
                            FrameLayout.LayoutParams layoutParams1 = new FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
                            if (viewData.getKeyboardName() == null || viewData.getKeyboardName().length() <= 2 || textList.contains(viewData.getKeyboardName())) {
                                layoutParams1.height = layoutParams1.width = px = ScreenUtil.dip2px(activity, 50);
                            }
                            flyCustomLayoutContainer.addView(iv, layoutParams1);
                        } else {
                            if (viewData.getKeyboardCode() != 0) {
                                isNewHandleLayout = true;
                                CustomLayoutManager.addKeyMouseTextBtn(viewData, activity, isEditMode, flyCustomLayoutContainer, textList, false);
                                continue;
                            }
                        }
                    }
                }
            }
            CMd.Syo("设置旧版布局===1");
            // Listeners are attached only after every view exists, because each setup walks the
            // container; in edit mode nothing is attached here.
            if (!isEditMode) {
                CMd.Syo("设置旧版布局===2");
                if (!program.isGamePad()) {//键鼠模式
                    CMd.Syo("设置旧版布局===3");
                    //鼠标触摸面板仅可见状态
                    if (flyTouchPanel != null) {
                        // The container was emptied at the start, so the panel can be re-added at
                        // index 0 beneath the keys. setKeyMouseEventListener then gives it the
                        // mouse listener.
                        flyTouchPanel.setLongClickable(true);
                        flyCustomLayoutContainer.addView(flyTouchPanel, 0);
                    }
                    //键鼠模式的触摸监听
                    setKeyMouseEventListener();
                } else {//手柄模式
                    CMd.Syo("设置旧版布局===4");
                    //显示右侧摇杆
                    showGamepadRightJoystick(RtConstants.rightJoyStick);
                    //物理鼠标移动触屏代替
                    setMousePanelListener(true);
                    // Same order as in generateDefLayout: the button listeners come first, since
                    // setNewHandleBtnEventListener leaves the mouse listener on the panel, and
                    // gamePadScreenTouch replaces it just below.
                    if (!isNewHandleLayout) {
                        CMd.Syo("设置旧版布局===5");
                        setGamePadEventListener();
                    } else {
                        CMd.Syo("设置旧版布局===6");
                        setNewHandleBtnEventListener();
                    }
                    //PC模式滑屏触发数据处理
                    if (flyTouchPanel != null) {
                        flyTouchPanel.setLongClickable(true);
                        flyTouchPanel.setOnTouchListener(gamePadScreenTouch);
                        CMd.Syo("滑屏问题===设置监听");
                        flyCustomLayoutContainer.addView(flyTouchPanel, 0);
                    }
                }
            }
        } catch (Exception e) {//异常使用系统默认
            // The fallback calls this method again with a fresh default program and isEditMode
            // false, so the default gamepad controls come up with their listeners.
            CMd.Syo("布局异常使用默认布局===" + e.getMessage());
            loadCustomLayout(false, generateDefLayout(false, true));
            ToastUtil.Toast(activity, "布局异常，请重新编辑，或者和管理员联系");
        }
    }

    /**
     * 保存自定义布局
     *
     * @param existingProgram 如果不为null 则为更新 否则为新增
     * @param programName 配置名
     * @param isGamePad 是否为手柄布局
     */
    public void saveCustomLayout(CustomLayoutBean.Program existingProgram, String programName, boolean isGamePad) {
        // Reads the views on screen into a new Program. In keyboard-mouse mode it walks the whole
        // container and keeps names, key codes, zoom and alpha. In gamepad mode it walks only the
        // container's first child and keeps each view id's resource name and geometry. Views of
        // other types produce no entry. The toast and the callback run from ApiRequest's
        // callbacks, not before this method returns.
        CustomLayoutBean defaultBean = new CustomLayoutBean();
        CustomLayoutBean.Program program = new CustomLayoutBean.Program();
        program.setGamePad(isGamePad);
        program.setProgramName(programName);
        program.setGameName(RtConstants.gameName);
        List<View> defViewLayoutList;
        if (!isGamePad) {
            defViewLayoutList = HolderUtil.getRootLayoutView(flyCustomLayoutContainer, new ArrayList<>());
            for (View view : defViewLayoutList) {
                CustomLayoutBean.ViewData viewData = new CustomLayoutBean.ViewData();
                if (view instanceof TBBtnNewView) {
                    String resName = (String) view.getTag(R.id.tag_key_board_res_name);
                    // Each TBBtnNewView must carry an Integer under the code tag; unboxing a
                    // missing one throws a NullPointerException, which nothing here catches.
                    int keyCode = (int) view.getTag(R.id.tag_key_board_code);
                    TBBtnNewView tvButton = (TBBtnNewView) view;
                    ViewData resData = tvButton.getViewData();
                    viewData.setLayoutData(resName, resData.getWidth(), resData.getHeight(), resData.getLeft(), resData.getTop(), resData.getRight(), resData.getBottom(), tvButton.getText().toString(), keyCode);
                    // Text size relative to height: 30px text on a 90px button stores about 0.333,
                    // and a nonzero text size over a height of 0 gives Infinity.
                    viewData.setTextSizePercent(tvButton.getTextSize() / tvButton.getHeight());
                    viewData.setZoomMultiple(resData.getZoomMultiple());
                    viewData.setAlpha(resData.getAlpha());
                    program.getViewDataList().add(viewData);
                } else if (view instanceof BaseRemovableImageView) {
                    String resName = (String) view.getTag(R.id.tag_key_board_res_name);
                    String keyCodeName = (String) view.getTag(R.id.tag_key_board_code);
                    BaseRemovableImageView imageView = (BaseRemovableImageView) view;
                    ViewData resData = imageView.getViewData();
                    // Mouse image buttons store code -1, which matches the branch loadCustomLayout
                    // uses to rebuild them.
                    viewData.setLayoutData(resName, resData.getWidth(), resData.getHeight(), resData.getLeft(), resData.getTop(), resData.getRight(), resData.getBottom(), keyCodeName, -1);
                    viewData.setZoomMultiple(resData.getZoomMultiple());
                    viewData.setAlpha(resData.getAlpha());
                    program.getViewDataList().add(viewData);
                } else if (view instanceof BaseRemovableRockerView) {
                    int keyCode = (int) view.getTag(R.id.tag_key_board_code);
                    // Only tags -2 and -3 are saved, under the fixed name BaseRemovableRockerView
                    // with the keyboard names rv_letter and rv_direction; a rocker with any other
                    // tag value is dropped.
                    if (keyCode == -2) {
                        BaseRemovableRockerView rockerView = (BaseRemovableRockerView) view;
                        ViewData rockerData = rockerView.getViewData();
                        viewData.setLayoutData("BaseRemovableRockerView", rockerData.getWidth(), rockerData.getHeight(), rockerData.getLeft(), rockerData.getTop(), rockerData.getRight(), rockerData.getBottom(), "rv_letter", -2);
                        viewData.setZoomMultiple(rockerData.getZoomMultiple());
                        viewData.setAlpha(rockerData.getAlpha());
                        program.getViewDataList().add(viewData);
                    } else if (keyCode == -3) {
                        BaseRemovableRockerView rockerView = (BaseRemovableRockerView) view;
                        ViewData rockerData = rockerView.getViewData();
                        viewData.setLayoutData("BaseRemovableRockerView", rockerData.getWidth(), rockerData.getHeight(), rockerData.getLeft(), rockerData.getTop(), rockerData.getRight(), rockerData.getBottom(), "rv_direction", -3);
                        viewData.setZoomMultiple(rockerData.getZoomMultiple());
                        viewData.setAlpha(rockerData.getAlpha());
                        program.getViewDataList().add(viewData);
                    }
                }
            }
        } else {
            // Gamepad saving expects the container's first child to be the FrameLayout holding the
            // pad; the cast fails otherwise.
            FrameLayout flyGamePad = (FrameLayout) flyCustomLayoutContainer.getChildAt(0);
            defViewLayoutList = HolderUtil.getRootLayoutView(flyGamePad, new ArrayList<>(), null);
            for (View v : defViewLayoutList) {
                CustomLayoutBean.ViewData viewData = new CustomLayoutBean.ViewData();
                if (v instanceof TBBtnNewView) {
                    TBBtnNewView tvButton = (TBBtnNewView) v;
                    ViewData resData = tvButton.getViewData();
                    // The view id's full resource name becomes the entry name, so each saved view
                    // needs an id; getResourceName throws Resources.NotFoundException for a view
                    // without one.
                    viewData.setLayoutData(activity.getResources().getResourceName(v.getId()), resData.getWidth(), resData.getHeight(), resData.getLeft(), resData.getTop(), resData.getRight(), resData.getBottom());
                    // Gamepad TBBtnNewView entries keep their text size but, unlike on the
                    // keyboard-mouse path, no zoom or alpha.
                    viewData.setTextSizePercent(tvButton.getTextSize() / tvButton.getHeight());
                    program.getViewDataList().add(viewData);
                } else if (v instanceof VirtualDirectionView) {
                    VirtualDirectionView virtualDirectionView = (VirtualDirectionView) v;
                    ViewData resData = virtualDirectionView.getViewData();
                    viewData.setLayoutData(activity.getResources().getResourceName(v.getId()), resData.getWidth(), resData.getHeight(), resData.getLeft(), resData.getTop(), resData.getRight(), resData.getBottom());
                    program.getViewDataList().add(viewData);
                } else if (v instanceof BaseRemovableRockerView) {
                    BaseRemovableRockerView rockerView = (BaseRemovableRockerView) v;
                    ViewData resData = rockerView.getViewData();
                    viewData.setLayoutData(activity.getResources().getResourceName(v.getId()), resData.getWidth(), resData.getHeight(), resData.getLeft(), resData.getTop(), resData.getRight(), resData.getBottom());
                    program.getViewDataList().add(viewData);
                }
            }

        }

        // An update keeps the id of existingProgram. An add receives its new id in the callback.
        // onSaveSuccessful runs only from these success callbacks.
        if (existingProgram != null) {
            // Only the id is taken from existingProgram; the entries sent are the ones just read
            // from the screen.
            program.setId(existingProgram.getId());
            ApiRequest.getInstance().updateGamePadLayout(program, result -> {
                ToastUtil.Toast(activity, activity.getResources().getString(R.string.text_46));
                if (onCustomLayoutCallback != null) {
                    onCustomLayoutCallback.onSaveSuccessful(program);
                }
            });
        } else {
            // An add sends the name alongside the program's JSON rather than the Program object.
            ApiRequest.getInstance().addGamePadLayout(programName, program.toJson(), newLayoutId -> {
                program.setId(newLayoutId);
                ToastUtil.Toast(activity, activity.getResources().getString(R.string.text_47));
                if (onCustomLayoutCallback != null) {
                    onCustomLayoutCallback.onSaveSuccessful(program);
                }
            });
        }
    }

    /**
     * 根据View及背景ResId创建数据
     *
     * @param view  TextView
     * @param resId 背景Resource ID
     * @param text  文本
     * @return SpannableString对象
     */
    public SpannableString createSpannableByResId(View view, @DrawableRes int resId, String text) {

        // Returns text whose whole range is drawn as the drawable, scaled from the view's current
        // size. Each axis is scaled on its own and halved: when the view is smaller than the
        // bitmap the factor is view/bitmap/2, otherwise bitmap/view/2. For example, a view 100
        // wide with a bitmap 200 wide gives 0.25, a 50px image; a view 300 wide with a bitmap 100
        // wide gives about 0.167, a 17px image. Any failure returns the plain text.
        float viewWidth = view.getWidth();
        float viewHeight = view.getHeight();

        float xScale = 1;
        float yScale = 1;

        try {

            Resources res = view.getResources();

            // decodeResource returns null for resources it cannot decode as a bitmap, such as
            // vector drawables; getWidth then throws, and the catch returns the plain text.
            Bitmap bitmap = BitmapFactory.decodeResource(res, resId);

            float bitmapWidth = bitmap.getWidth();
            float bitmapHeight = bitmap.getHeight();

            //根据View的大小调整图片大小
            if (viewWidth < bitmapWidth) {
                xScale = viewWidth / bitmapWidth / 2f;
            } else {
                xScale = bitmapWidth / viewWidth / 2f;
            }
            if (viewHeight < bitmapHeight) {
                yScale = viewHeight / bitmapHeight / 2f;
            } else {
                yScale = bitmapHeight / viewHeight / 2f;
            }

            Matrix matrix = new Matrix();
            matrix.postScale(xScale, yScale);
            // The filter flag true smooths the scaled bitmap.
            ImageSpan imageSpan = new ImageSpan(view.getContext(), Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true));

            SpannableString spannableString = new SpannableString(text);

            // Spanning from 0 to text.length makes the image stand in for every character of the
            // text.
            spannableString.setSpan(imageSpan, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            return spannableString;
        } catch (Exception e) {
            e.printStackTrace();
            return new SpannableString(text);
        }
    }

    /**
     * 键盘鼠标模式情况下的监听
     */
    private void setKeyMouseEventListener() {
        // Gives each keyboard-mouse view its listener by type. The checks run in this order, and
        // each view takes only the first match. It reads views already in the container, so it
        // must follow building, and it ends by installing the mouse listener on the touch panel.
        List<View> defViewLayoutList = HolderUtil.getRootLayoutView(flyCustomLayoutContainer, new ArrayList<>());
        for (View view : defViewLayoutList) {
            if (view instanceof BaseMouseImageView) {
                LogUtil.d("setKeyMouseEventListener listen:" + view.getTag());
                BaseMouseImageView mouseImageView = (BaseMouseImageView) view;
                cgKeyMouseTouchListener listener = cgKeyMouseTouchListener.getInstance();
                mouseImageView.setOnTouchListener(listener.vMouseButtonListener(flyCustomLayoutContainer.getContext(), ivMouseIcon, rippleView));
            } else if (view instanceof BaseRemovableImageView) {
                LogUtil.d("setKeyMouseEventListener listen:" + view.getTag());
                BaseRemovableImageView imageView = (BaseRemovableImageView) view;
                cgKeyMouseTouchListener listener = cgKeyMouseTouchListener.getInstance();
                imageView.setOnTouchListener(listener.vMouseButtonListener(flyCustomLayoutContainer.getContext(), ivMouseIcon, rippleView));
            } else if (view instanceof BaseRemovableRockerView) {
                // Rockers need an Integer code tag: -2 gets the letter listener, -3 the direction
                // listener, and any other value none.
                int keyCode = (int) view.getTag(R.id.tag_key_board_code);
                BaseRemovableRockerView rockerView = (BaseRemovableRockerView) view;
                if (keyCode == -2) {
                    rockerView.setOnRockerChangeListener(cgKeyMouseTouchListener.getInstance().letterRockerListener());
                } else if (keyCode == -3) {
                    rockerView.setOnRockerChangeListener(cgKeyMouseTouchListener.getInstance().directionRockerListener());
                }
            } else if (view instanceof TBBtnNewView) {//键盘鼠标模式自定义布局
                // New text buttons, old text buttons and wheels all share keyboardTouchListener.
                view.setOnTouchListener(cgKeyMouseTouchListener.getInstance().keyboardTouchListener());
            } else if (view instanceof TBBtnView) {//老的键盘鼠标模式布局
                view.setOnTouchListener(cgKeyMouseTouchListener.getInstance().keyboardTouchListener());
            } else if (view instanceof TBWheelView) {//轮盘控件
                view.setOnTouchListener(cgKeyMouseTouchListener.getInstance().keyboardTouchListener());
            }
        }
        LogUtil.d("物理鼠标设置");
        setMousePanelListener(false);
    }

    /**
     * 虚拟手柄按键的监听
     */
    private void setNewHandleBtnEventListener() {
        // The same kind of walk for gamepad views. For each button, the lowercased and trimmed
        // keyboard name names an integer resource whose value becomes the button code, so " A "
        // looks up the resource a. A name with no such resource gets no listener, except on a
        // TBBtnNewView with a non-empty name, which becomes a combination key. The method ends by
        // giving the panel the mouse listener.
        List<View> defViewLayoutList = HolderUtil.getRootLayoutView(flyCustomLayoutContainer, new ArrayList<>());
        for (View view : defViewLayoutList) {
            if (view instanceof TBBtnNewView) {//虚拟手柄2.0按键类型
                TBBtnNewView tvButton = (TBBtnNewView) view;
                // The keyboard name must be non-null; toLowerCase on null throws.
                String keyName = tvButton.getViewData().getKeyboardName().toLowerCase().trim();
                CMd.Syo("虚拟手柄===TBBtnNewView===键值创建开始=" + keyName);
                int keyValueId = activity.getResources().getIdentifier(keyName, "integer", activity.getPackageName());
                if (keyValueId == 0) {
                    // A name with no integer resource is taken as a combination key: the entry's
                    // combineKeys go into the res-name tag, and zuheTouchListener is attached
                    // instead of a single-code listener.
                    if (!CMd.isNull(keyName)) {//处理组合键
                        view.setTag(R.id.tag_key_board_res_name, tvButton.getViewData().getCombineKeys());
                        view.setOnTouchListener(cgKeyMouseTouchListener.getInstance().zuheTouchListener());
                        view.setFocusable(false);
                    }
                    continue;
                }
                int keyValue = activity.getResources().getInteger(keyValueId);
                CMd.Syo("虚拟手柄===TBBtnNewView===键值创建=" + keyName + " " + keyValue);
                // The integer is cast to short, which keeps its low 16 bits. CustomOnTouchListener
                // returns false here, so the button's own onTouchEvent still runs.
                view.setOnTouchListener(new CustomOnTouchListener((short) keyValue, false));
                view.setFocusable(false);
            } else if (view instanceof TBBtnInclineView) {//虚拟手柄2.0按键类型
                TBBtnInclineView tBBtnInclineView = (TBBtnInclineView) view;
                String keyName = tBBtnInclineView.getViewData().getKeyboardName().toLowerCase().trim();
                CMd.Syo("虚拟手柄===TBBtnInclineView===键值创建开始=" + keyName);
                int keyValueId = activity.getResources().getIdentifier(keyName, "integer", activity.getPackageName());
                if (keyValueId == 0) {//组合键未处理
                    continue;
                }
                int keyValue = activity.getResources().getInteger(keyValueId);
                CMd.Syo("虚拟手柄===TBBtnInclineView===键值创建=" + keyName + " " + keyValue);
                view.setOnTouchListener(new CustomOnTouchListener((short) keyValue, false));
                view.setFocusable(false);
            } else if (view instanceof TBBtnHandleImageView) {//虚拟手柄2.0按键类型
                TBBtnHandleImageView handleImageView = (TBBtnHandleImageView) view;
                String keyName = handleImageView.getViewData().getKeyboardName().toLowerCase().trim();
                int subType = handleImageView.getViewData().getSubType();
                // subType 8 and 9 replace the stored name with start and back before the lookup.
                if (subType == 8) {
                    keyName = "start";
                } else if (subType == 9) {
                    keyName = "back";
                }
                CMd.Syo("虚拟手柄===TBBtnHandleImageView===键值创建开始subType=" + subType);
                CMd.Syo("虚拟手柄===TBBtnHandleImageView===键值创建开始=" + keyName);
                CMd.Syo("虚拟手柄===TBBtnHandleImageView===显示=" + keyName);
                int keyValueId = activity.getResources().getIdentifier(keyName, "integer", activity.getPackageName());
                if (keyValueId == 0) {//组合键未处理
                    continue;
                }
                int keyValue = activity.getResources().getInteger(keyValueId);
                CMd.Syo("虚拟手柄===TBBtnHandleImageView===键值创建=" + keyName + " " + keyValue);
                view.setOnTouchListener(new CustomOnTouchListener((short) keyValue, false));
                view.setFocusable(false);
            } else if (view instanceof TBBtnView) {//老的键盘鼠标模式布局
                view.setOnTouchListener(cgKeyMouseTouchListener.getInstance().keyboardTouchListener());
            } else if (view instanceof TBWheelView) {//轮盘控件
                view.setOnTouchListener(cgKeyMouseTouchListener.getInstance().keyboardTouchListener());
            }
        }
        LogUtil.d("物理鼠标设置");
        // Ends like setKeyMouseEventListener: the touch panel gets the keyboard-mouse listener,
        // which the gamepad build then replaces with gamePadScreenTouch.
        setMousePanelListener(false);
    }

    /**
     * 设置触摸面板模拟器鼠标效果监听
     *
     * @param isGamePad true手柄， false 键鼠
     */
    public void setMousePanelListener(boolean isGamePad) {
        // true clears the panel's touch listener; false installs cgKeyMouseTouchListener's mouse
        // listener with the mouse icon, the ripple and the panel. With no panel, nothing happens.
        if (flyTouchPanel != null) {
            if (!isGamePad) {
                flyTouchPanel.setOnTouchListener(cgKeyMouseTouchListener.getInstance()
                        .vMouseTouchListener(activity, ivMouseIcon, rippleView, flyTouchPanel));
            } else {
                flyTouchPanel.setOnTouchListener(null);
            }
        }
    }

    /**
     * 控制手柄是否显示右侧的摇杆
     *
     * @param rightJoyStick true 显示右侧摇杆，false 隐藏右侧摇杆
     */
    public void showGamepadRightJoystick(boolean rightJoyStick) {
        // Only views with the rrv_right id change. INVISIBLE keeps the rocker's place in the
        // layout, and standard ViewGroup dispatch gives touches only to visible children, so a
        // hidden rocker receives none.
        List<View> viewList = HolderUtil.getRootLayoutView(flyCustomLayoutContainer, new ArrayList<>());
        for (View view : viewList) {
            CMd.Syo("设置控件===view===" + view.getId());
            if (view.getId() == R.id.rrv_right) {
                CMd.Syo("设置控件===R.id.rrv_right===1039");
                if (rightJoyStick) {//显示右侧摇杆
                    CMd.Syo("设置旧版布局===设置了显示");
                    view.setVisibility(View.VISIBLE);
                } else {
                    CMd.Syo("设置旧版布局===触发隐藏设置");
                    view.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * 游戏手柄监听，自定义布局没有，用默认的布局效果
     */
    private void setGamePadEventListener() {
        // Listener setup for the old pad layout. It casts the container's first child to
        // FrameLayout and walks only that child. Unlike setNewHandleBtnEventListener, it takes the
        // key name from each button's displayed text, so a button showing "LB" looks up the
        // integer resource lb. It leaves the panel listener alone, and views other than these four
        // types get no listener.
        FrameLayout flyGamePad = (FrameLayout) flyCustomLayoutContainer.getChildAt(0);
        LogUtil.d("flyGamePad:" + flyGamePad.getTag());
        List<View> viewLayoutList = HolderUtil.getRootLayoutView(flyGamePad, new ArrayList<>(), null);
        for (View v : viewLayoutList) {
            LogUtil.d("vview get tag:" + v.getTag());
            if (v instanceof TBBtnNewView) {
                TBBtnNewView tvButton = (TBBtnNewView) v;
                String keyName = tvButton.getText().toString().toLowerCase().trim();
                int keyValueId = activity.getResources().getIdentifier(keyName, "integer", activity.getPackageName());
                if (keyValueId == 0) {//组合键未处理
                    continue;
                }
                int keyValue = activity.getResources().getInteger(keyValueId);
                v.setOnTouchListener(new CustomOnTouchListener((short) keyValue, false));
                v.setFocusable(false);
            } else if (v instanceof TBBtnInclineView) {
                TBBtnInclineView tBBtnInclineView = (TBBtnInclineView) v;
                String keyName = tBBtnInclineView.getText().toString().toLowerCase().trim();
                int keyValueId = activity.getResources().getIdentifier(keyName, "integer", activity.getPackageName());
                if (keyValueId == 0) {//组合键未处理
                    continue;
                }
                int keyValue = activity.getResources().getInteger(keyValueId);
                v.setOnTouchListener(new CustomOnTouchListener((short) keyValue, false));
                v.setFocusable(false);
            } else if (v instanceof TBBtnHandleImageView) {
                TBBtnHandleImageView handleImageView = (TBBtnHandleImageView) v;
                String keyName = handleImageView.getText().toString().toLowerCase().trim();
                int keyValueId = activity.getResources().getIdentifier(keyName, "integer", activity.getPackageName());
                if (keyValueId == 0) {//组合键未处理
                    continue;
                }
                int keyValue = activity.getResources().getInteger(keyValueId);
                v.setOnTouchListener(new CustomOnTouchListener((short) keyValue, false));
                v.setFocusable(false);
            } else if (v instanceof TBBtnView) {//老的键盘鼠标模式布局
                TBBtnView tvButton = (TBBtnView) v;
                String keyName = tvButton.getText().toString().toLowerCase().trim();
                int keyValueId = activity.getResources().getIdentifier(keyName, "integer", activity.getPackageName());
                if (keyValueId == 0) {//组合键未处理
                    continue;
                }
                int keyValue = activity.getResources().getInteger(keyValueId);
                v.setOnTouchListener(new CustomOnTouchListener((short) keyValue, false));
                v.setFocusable(false);
            }
        }
    }

    /**
     * 设置方向键盘的按钮按下效果和下发数值
     *
     * @param view 外层容器控件
     */
    public void setVirtualDirectionViewTouchListener(@NonNull View view) {
        // Casts to VirtualDirectionView, so any other view throws a ClassCastException. The four
        // single directions each get one flag, and their part views are kept for the diagonals.
        VirtualDirectionView iv = (VirtualDirectionView) view;
        View ivDpadUp = iv.setOnTouch(VirtualDirectionView.ID_IV_DPAD_UP, new CustomOnTouchListener(XINPUT_GAMEPAD_DPAD_UP, false));
        View ivDpadDown = iv.setOnTouch(VirtualDirectionView.ID_IV_DPAD_DOWN, new CustomOnTouchListener(XINPUT_GAMEPAD_DPAD_DOWN, false));
        View ivDpadLeft = iv.setOnTouch(VirtualDirectionView.ID_IV_DPAD_LEFT, new CustomOnTouchListener(XINPUT_GAMEPAD_DPAD_LEFT, false));
        View ivDpadRight = iv.setOnTouch(VirtualDirectionView.ID_IV_DPAD_RIGHT, new CustomOnTouchListener(XINPUT_GAMEPAD_DPAD_RIGHT, false));
        // Each diagonal sends its two ORed flags and returns true. It first passes the same event
        // to the onTouchEvent of the two neighbouring parts. That runs their own view handling but
        // not their OnTouchListener, so the gamepad bits come only from this listener.
        iv.setOnTouch(VirtualDirectionView.ID_IV_DPAD_UP_LEFT, new CustomOnTouchListener((short) (XINPUT_GAMEPAD_DPAD_UP | XINPUT_GAMEPAD_DPAD_LEFT), true) {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ivDpadUp.onTouchEvent(event);
                ivDpadLeft.onTouchEvent(event);
                return super.onTouch(v, event);
            }
        });
        iv.setOnTouch(VirtualDirectionView.ID_IV_DPAD_UP_RIGHT, new CustomOnTouchListener((short) (XINPUT_GAMEPAD_DPAD_UP | XINPUT_GAMEPAD_DPAD_RIGHT), true) {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ivDpadUp.onTouchEvent(event);
                ivDpadRight.onTouchEvent(event);
                return super.onTouch(v, event);
            }
        });
        iv.setOnTouch(VirtualDirectionView.ID_IV_DPAD_DOWN_LEFT, new CustomOnTouchListener((short) (XINPUT_GAMEPAD_DPAD_DOWN | XINPUT_GAMEPAD_DPAD_LEFT), true) {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ivDpadDown.onTouchEvent(event);
                ivDpadLeft.onTouchEvent(event);
                return super.onTouch(v, event);
            }
        });
        iv.setOnTouch(VirtualDirectionView.ID_IV_DPAD_DOWN_RIGHT, new CustomOnTouchListener((short) (XINPUT_GAMEPAD_DPAD_DOWN | XINPUT_GAMEPAD_DPAD_RIGHT), true) {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ivDpadDown.onTouchEvent(event);
                ivDpadRight.onTouchEvent(event);
                return super.onTouch(v, event);
            }
        });
    }

    /**
     * Listener for a rocker known only as a View. positionPercent is the one callback with an
     * effect: the right rocker's axes are stretched, setXY gets true only for rrv_left, and the
     * state is sent. onTouchEvent returns true, and the remaining callbacks do nothing.
     */
    public void setBaseRemovableRockerViewTouchListener(@NonNull View view) {
        CMd.Syo("当前自定义布局项内容===cgCustomLayoutUtil===setBaseRemovableRockerViewTouchListener===");
        BaseRemovableRockerView rockerView = (BaseRemovableRockerView) view;
        rockerView.setOnRockerChangeListener(new RockerView.OnRockerChangeListener() {
            @Override
            public boolean isTouchSlideMode() {
                return false;
            }

            @Override
            public void position(MotionEvent event, float x, float y) {
            }

            @Override
            public void positionPercent(float x, float y) {
                CMd.Syo("当前自定义布局项内容===cgCustomLayoutUtil===positionPercent===" + x + "   " + y);
                if (view.getId() == R.id.rrv_right) {
                    if (!(Math.abs(x) < MIN_VALUE)) {//x轴
                        // A right-stick axis at or beyond 0.5 keeps its sign and grows with
                        // RtConstants.rightJoyStickDelicacy. With delicacy 50, x = 0.8 becomes 0.5
                        // + 0.8·0.5·50/100 = 0.7, and x = −0.8 becomes −0.7. x = 0.3 is sent
                        // unchanged, as are all left-rocker values.
                        x = (x >= 0 ? MIN_VALUE : -MIN_VALUE) + (x * MIN_VALUE * RtConstants.rightJoyStickDelicacy / 100);
                    }
                    if (!(Math.abs(y) < MIN_VALUE)) {//y轴
                        y = (y >= 0 ? MIN_VALUE : -MIN_VALUE) + (y * MIN_VALUE * RtConstants.rightJoyStickDelicacy / 100);
                    }
                }
                // A rocker whose id is neither rrv_left nor rrv_right also passes false here.
                player1.setXY(x, y, view.getId() == R.id.rrv_left);
                WhaleCloud.getInstance().sendGamepadStatus(player1);
            }

            @Override
            public void onDoubleFingerTouch(RockerView view, MotionEvent event, float x, float y, float x1, float y1, float x2, float y2) {
            }

            @Override
            public boolean onTouchEvent(RockerView v, MotionEvent event) {
                CMd.Syo("当前自定义布局项内容===cgCustomLayoutUtil===onTouchEvent===");
                return true;
            }

            @Override
            public void direction(MotionEvent event, int direction, String angle) {
            }
        });
    }

    /**
     * Same behaviour as the View overload, with extra logging of the delicacy and of the values
     * sent. Java picks this overload whenever the argument's static type is
     * BaseRemovableRockerView, as in both build methods; setHandleJoystickEventListener passes a
     * View and gets the other.
     */
    public void setBaseRemovableRockerViewTouchListener(@NonNull BaseRemovableRockerView view) {
        CMd.Syo("当前自定义布局项内容===cgCustomLayoutUtil===2===setBaseRemovableRockerViewTouchListener===");
        view.setOnRockerChangeListener(new RockerView.OnRockerChangeListener() {
            @Override
            public boolean isTouchSlideMode() {
                return false;
            }

            @Override
            public void position(MotionEvent event, float x, float y) {
            }

            @Override
            public void positionPercent(float x, float y) {
                CMd.Syo("当前自定义布局项内容===cgCustomLayoutUtil===positionPercent===" + RtConstants.rightJoyStickDelicacy + "   " + x + "   " + y);
                if (view.getId() == R.id.rrv_right) {
                    if (!(Math.abs(x) < MIN_VALUE)) {//x轴
                        x = (x >= 0 ? MIN_VALUE : -MIN_VALUE) + (x * MIN_VALUE * RtConstants.rightJoyStickDelicacy / 100);
                    }
                    if (!(Math.abs(y) < MIN_VALUE)) {//y轴
                        y = (y >= 0 ? MIN_VALUE : -MIN_VALUE) + (y * MIN_VALUE * RtConstants.rightJoyStickDelicacy / 100);
                    }
                }
                player1.setXY(x, y, view.getId() == R.id.rrv_left);
                CMd.Syo("当前自定义布局项内容===cgCustomLayoutUtil===发送值===" + x + "   " + y);
                WhaleCloud.getInstance().sendGamepadStatus(player1);
            }

            @Override
            public void onDoubleFingerTouch(RockerView view, MotionEvent event, float x, float y, float x1, float y1, float x2, float y2) {
            }

            @Override
            public boolean onTouchEvent(RockerView v, MotionEvent event) {
                CMd.Syo("当前自定义布局项内容===cgCustomLayoutUtil===onTouchEvent===");
                return true;
            }

            @Override
            public void direction(MotionEvent event, int direction, String angle) {
            }
        });
    }

    //旧手柄布局
    private void setHandleJoystickEventListener() {
        // Attaches the View overload to every BaseRemovableRockerView found in the container.
        List<View> viewLayoutList = HolderUtil.getRootLayoutView(flyCustomLayoutContainer, new ArrayList<>());
        for (View view : viewLayoutList) {
            if (view instanceof BaseRemovableRockerView) {
                setBaseRemovableRockerViewTouchListener(view);
            }
        }
    }

    /**
     * 自定义的监听
     */
    private class CustomOnTouchListener implements View.OnTouchListener {
        /**
         * Touch listener bound to one gamepad code. On each event it first mirrors DOWN and UP
         * into the selected state of the three button types, then updates player1, vibrates and
         * sends the state. isConsume sets the return value: false lets the view's own onTouchEvent
         * run afterwards, and true stops it, which is what the diagonal D-pad parts use.
         */
        private short code;
        private boolean isConsume;

        public CustomOnTouchListener(short code, boolean isConsume) {
            this.code = code;
            this.isConsume = isConsume;
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            LogUtil.d("CustomOnTouchListener event: " + event.toString());
            if (view instanceof TBBtnNewView) {
                TBBtnNewView btn = (TBBtnNewView) view;
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    btn.setSelected(true);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    btn.setSelected(false);
                }
            } else if (view instanceof TBBtnInclineView) {
                TBBtnInclineView btn = (TBBtnInclineView) view;
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    btn.setSelected(true);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    btn.setSelected(false);
                }
            } else if (view instanceof TBBtnHandleImageView) {
                TBBtnHandleImageView btn = (TBBtnHandleImageView) view;
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    btn.setSelected(true);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    btn.setSelected(false);
                }
            }
            short code1 = code;
            // getAction() keeps the pointer index bits. Only the first finger's ACTION_DOWN and
            // the last finger's ACTION_UP or ACTION_CANCEL match; a cancel releases like an up.
            // Moves and ACTION_POINTER_* events send nothing.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A trigger code sets its trigger field to -1 on press; any other code goes to
                    // setButton.
                    if (code == XINPUT_GAMEPAD_LEFT_TRIGGER) {
                        player1.bLeftTrigger = -1;
                    } else if (code == XINPUT_GAMEPAD_RIGHT_TRIGGER) {
                        player1.bRightTrigger = -1;
                    } else {
                        player1.setButton(code1, true);
                    }
                    CMd.Syo("虚拟按键响应===MotionEvent.ACTION_DOWN===code=" + code1);

                    // 震动效果
                    VibratorUtil.vibrate(50);
                    // Vibrates for 50 through VibratorUtil, then sends the complete player1 state,
                    // including anything the other listeners have set.
                    WhaleCloud.getInstance().sendGamepadStatus(player1);
                    break;
                // A release resets triggers to 0, clears the button through setButton, and
                // vibrates again.
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    if (code == XINPUT_GAMEPAD_LEFT_TRIGGER) {
                        player1.bLeftTrigger = 0;
                    } else if (code == XINPUT_GAMEPAD_RIGHT_TRIGGER) {
                        player1.bRightTrigger = 0;
                    } else {
                        player1.setButton(code1, false);
                    }
                    // 震动效果
                    VibratorUtil.vibrate(50);
                    CMd.Syo("虚拟按键响应===MotionEvent.ACTION_UP===code=" + code1);
                    WhaleCloud.getInstance().sendGamepadStatus(player1);
                    break;
            }

            return isConsume;
        }
    }

    /**
     * 手柄布局PC模式滑屏触发数据处理
     */
    class GamePadScreenTouch implements View.OnTouchListener {
        /**
         * Turns a drag on the touch panel into stick values measured from where the first finger
         * went down, sent with setXY(..., false). While RtConstants.rightJoyStick is on it returns
         * true and does nothing. Otherwise it returns false, and the long-clickable panel's
         * onTouchEvent keeps the gesture coming. downX, downY and lastEventTime persist between
         * gestures, because one instance is shared.
         */
        float downX;
        float downY;
        long lastEventTime;
        int pointerId = 0;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            CMd.Syo("GamePadScreenTouch:" + event.toString());
            LogUtil.d("v:" + v.getTag());
            if (RtConstants.rightJoyStick) {//右侧摇杆功能已经开启 则屏幕触摸滑动不处理
                return true;
            }
            // getActionMasked strips the pointer index, so a second finger's ACTION_POINTER_UP
            // matches below; ACTION_POINTER_DOWN and ACTION_CANCEL fall to default and send
            // nothing.
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getX(0);
                    downY = event.getY(0);
                    // While pointerId is at its initial 0, each ACTION_DOWN stores its down time.
                    if (pointerId == 0) {
                        lastEventTime = event.getDownTime();
                    }
                    break;

                case MotionEvent.ACTION_MOVE:
                    // Only pointer index 0 is read, so a second finger does not move the stick.
                    float moveX = event.getX(0);
                    float moveY = event.getY(0);
                    float offsetX;
                    float offsetY;
                    float x;
                    float y;
                    offsetX = moveX - downX;
                    offsetY = moveY - downY;
                    // The X dead zone is width/16 and the ramp ends at width/10, both integer
                    // divisions. With width 1600 and delicacy 50, offsets under 100 give 0, 130
                    // gives 130/160·50/100·0.5 + 0.5 ≈ 0.703, and 160 or more gives 0.75. The
                    // final factor |offsetX|/offsetX restores the sign.
                    if (Math.abs(offsetX) < v.getWidth() / 16) {
                        x = 0;
                    } else if (Math.abs(offsetX) < v.getWidth() / 10) {
                        x = (Math.abs(offsetX) / (v.getWidth() / 10) * RtConstants.rightJoyStickDelicacy / 100 * MIN_VALUE + MIN_VALUE) * Math.abs(offsetX) / offsetX;
                    } else {
                        x = (RtConstants.rightJoyStickDelicacy / 100F * MIN_VALUE + MIN_VALUE) * Math.abs(offsetX) / offsetX;
                    }
                    // Y has its own limits: a dead zone below height/10 and a ramp up to height/8.
                    // With height 900 and delicacy 50, an offset of 100 gives 100/112·0.25 + 0.5 ≈
                    // 0.723, and 112 px or more gives 0.75.
                    if (Math.abs(offsetY) < v.getHeight() / 10) {
                        y = 0;
                    } else if (Math.abs(offsetY) < v.getHeight() / 8) {
                        y = (Math.abs(offsetY) / (v.getHeight() / 8) * RtConstants.rightJoyStickDelicacy / 100 * MIN_VALUE + MIN_VALUE) * Math.abs(offsetY) / offsetY;
                    } else {
                        y = (RtConstants.rightJoyStickDelicacy / 100F * MIN_VALUE + MIN_VALUE) * Math.abs(offsetY) / offsetY;
                    }
                    LogUtil.d("downX:" + downX);
                    LogUtil.d("moveX:" + moveX);
                    LogUtil.d("offsetX:" + offsetX);
                    LogUtil.d("RtConstants.rightJoyStickDelicacy:" + RtConstants.rightJoyStickDelicacy);
                    LogUtil.d("scaleX:" + x);
                    LogUtil.d("scaleY:" + y);
                    // Passes false as setXY's last flag, the same value the rocker listeners pass
                    // for any rocker other than rrv_left.
                    player1.setXY(x, y, false);
                    WhaleCloud.getInstance().sendGamepadStatus(player1);
                    lastEventTime = event.getEventTime();
                    break;

                // Any finger lifting, not only the last one, recentres both axes.
                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_UP:
                    LogUtil.d("MotionEvent.ACTION_POINTER_UP");
                    player1.setXY(0, 0, false);
                    WhaleCloud.getInstance().sendGamepadStatus(player1);
                    lastEventTime = event.getEventTime();
                    break;

                default:
                    break;
            }
            // Returning false leaves the event to the panel's onTouchEvent.
            return false;
        }
    }

    /**
     * Receives the Program built from the screen, holding either the kept id or the newly assigned
     * one.
     */
    public interface OnCustomLayoutCallback {
        /**
         * 保存成功的回调
         *
         * @param program 配置参数
         */
        void onSaveSuccessful(CustomLayoutBean.Program program);
    }
}
