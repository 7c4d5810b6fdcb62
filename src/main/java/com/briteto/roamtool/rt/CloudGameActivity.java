/*
 * Hosts one cloud game session on screen: onCreate reads the launch extras, binds a video view to
 * the WhaleCloud engine singleton and starts, takes over or reconnects the game, while a loading
 * bar advances on a timer and on engine events until the first QoS report. Key, generic-motion and
 * non-finger touch input goes to the engine, and overlay layouts for virtual pads or
 * keyboard-mouse play are loaded into flyLayoutContainer through cgCustomLayoutUtil, with
 * currProgram holding the layout in use. A TickTimerTask runs every second to track idle time
 * through gameInputTime and, every 30 ticks, to report play time to the server and exit when none
 * remains. When the engine reports onGameStop the activity finishes, and finish stops the
 * floating-window service and brings MainActivity forward.
 */
package com.briteto.roamtool.rt;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.input.InputManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.PointerIcon;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.common.ad.utils.LogUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.miretix.util.BaseUtil;
import com.miretix.util.BitmapUtil;
import com.miretix.util.CMd;
import com.miretix.util.CmdMessage;
import com.miretix.util.HolderUtil;
import com.miretix.util.JsonUtil;
import com.miretix.util.MainHandler;
import com.miretix.util.SpUtils;
import com.miretix.util.TimerUtil;
import com.miretix.util.ToastUtil;
import com.miretix.widget.DrawerMenuView;
import com.miretix.widget.FloatButton;
import com.miretix.widget.IconTextView;
import com.briteto.common.util.LogUtil;
import com.briteto.jyengine.JyConfig;
import com.briteto.jyengine.JyFeedBackEvent;
import com.briteto.jyengine.JyGameStatusListener;
import com.briteto.jyengine.JySurfaceView;
import com.briteto.jyengine.WhaleCloud;
import com.briteto.jyengine.bs.OnApiRequestListener;
import com.briteto.jyengine.eventbus.AppContext;
import com.briteto.roamtool.BuildConfig;
import com.briteto.roamtool.CacheManager;
import com.briteto.roamtool.R;
import com.briteto.roamtool.RtConstants;
import com.briteto.roamtool.api.ApiRequest;
import com.briteto.roamtool.bean.CustomLayoutBean;
import com.briteto.roamtool.dialog.ProgramChoiceDialog2;
import com.briteto.roamtool.rt.HttpUtils.HttpResultListener;
import com.briteto.roamtool.rt.api.OpenApiRequest;
import com.briteto.roamtool.rt.dialog.RtGameDefaultWebSettingDialog;
import com.briteto.roamtool.rt.dialog.rtGameSettingDialog2;
import com.briteto.roamtool.rt.dialog.rtHangupDialog;
import com.briteto.roamtool.rt.entity.costEntity;
import com.briteto.roamtool.rt.entity.stopGameEntity;
import com.briteto.roamtool.rt.handler.cgCustomLayoutUtil;
import com.briteto.roamtool.rt.handler.cgKeyMouseTouchListener;
import com.briteto.roamtool.rt.handler.cgVirtualKeyboardController;
import com.briteto.roamtool.rt.listener.ScreenOrientationListener;
import com.briteto.roamtool.rt.misc.ControllerRumbleManager;
import com.briteto.roamtool.rt.ui.CloudGameMinimizeService;
import com.briteto.roamtool.rt2.RtWhaleCloud;
import com.briteto.roamtool.ui.CustomGamePadLayoutActivity;
import com.briteto.roamtool.ui.CustomKeyMouseLayoutActivity;
import com.briteto.roamtool.ui.FullAdActivity;
import com.briteto.roamtool.ui.MainActivity;
import com.briteto.roamtool.ui.widget.BaseRemovableImageView;
import com.briteto.roamtool.utils.AppTopUtils;
import com.briteto.roamtool.utils.CMds;
import com.briteto.roamtool.utils.RxTimerTool;
import com.briteto.roamtool.utils.TestUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudGameActivity extends AppCompatActivity {
    private final static String TAG = "CloudGameActivity";

    /**
     * The same object as this, held as a Context; setForceRotationPortrait casts it back to
     * Activity.
     */
    protected Context mActivity;

    protected FrameLayout flyTouchPanel;

    protected ImageView ivDownMenu;
    protected DrawerMenuView dmvDownMenu;
    protected FrameLayout flyLayoutContainer;
    protected ImageView ivMouseIcon;
    protected FloatButton fbMouseMode;

    protected ImageView ivGameSetting;
    protected rtGameSettingDialog2 gameSettingDialog;
    private RtGameDefaultWebSettingDialog mRtGameWebSettingDialog;
    protected DrawerMenuView dmvGameSetting;

    protected rtHangupDialog gameHangupDialog;

    protected TextView tvShowInfo;
    protected TextView tvQos;
    protected cgCustomLayoutUtil customLayoutUtil;
    protected ProgramChoiceDialog2 programChoiceDialog;
    protected CustomLayoutBean.Program currProgram;
    protected cgVirtualKeyboardController virtualKeyboardController;
    protected FrameLayout sflyCapacity; // 带横竖屏图标的
    public FrameLayout loadingLayout;
    public FrameLayout loadingContainer;
    private ProgressBar pbLoading;
    private TextView tv_toast_error;
    private LinearLayout ll_toast_error2;
    /**
     * Stream resolution used by the aspect-fit branch of changeFace; it starts at 1280x720 and is
     * replaced only by event 53100 when both values are positive.
     */
    protected int videoWidth = 1280;
    protected int videoHeight = 720;

    /**
     * Dialog kinds for createDialog: 0 asks to confirm quitting, 1 shows a message whose OK
     * finishes the activity, 2 shows a message that only closes.
     */
    public final static int DIALOG_QUIT_OK_CANCEL = 0;
    public final static int DIALOG_QUIT_OK = 1;
    public final static int DIALOG_SHOW_MESSAGE = 2;

    /**
     * Cursor bitmap from the latest cursor feedback (event 6); while it is null,
     * showOrHideMouseIcon keeps the virtual icon hidden.
     */
    protected Bitmap bmpMouseIcon;
    protected int screenWidth, screenHeight;

    Dialog mDialog;

    /**
     * Chooses what Yes in the quit dialog does: true stops the game through exitGame, false only
     * turns the screen portrait and finishes.
     */
    public boolean bGameStart = true;
    //surfaceview渲染
    SurfaceView svRenderLegacy;
    //textureview渲染
    JySurfaceView svVideoRender;
    GameFrameLayOut gameLayout;
    /**
     * Read from the start_game_mode extra to pick how onCreate starts the session; also handed to
     * the floating-window service when minimizing.
     */
    JyConfig.START_GAME_MODE startGameMode;
    int scId;
    boolean showAd;
    String gameIcon;
    boolean isShowAd = false;
    private float lastX = 0f, lastY = 0f;
    int orientation_now = 2;
    int orientation_last = 1;
    private ScreenOrientationListener screenOrientationListener;
    /**
     * Scale mode given to the texture render view in initUI; the legacy SurfaceView path does not
     * receive it.
     */
    JySurfaceView.ScaleType mScalingType = JySurfaceView.ScaleType.ASPECT_FULL_SCREEN;
    /**
     * Last value shown on the loading bar; loadingTimer adds one to it per tick, so after event
     * 52000 sets 20 the bar shows 21, 22 and so on until event 54000 sets 80 and stops the timer.
     */
    private int loadingProgesss = 0;
    TimerUtil loadingTimer = new TimerUtil() {
        @Override
        public void runnable() {
            updateLoadingProgess(loadingProgesss + 1);
        }
    };
    boolean isEnableGameRestart = false;//是否允许游戏重启
    int handle_custom_id = 0;//自定义手柄id
    Timer tickTimer;
    TimerTask tickTimerTask;
    /**
     * Starts at 30 so the very first tick already reaches the threshold and sends a cost report;
     * after that a report goes out every 30 ticks.
     */
    private int tick_count = 30;
    /**
     * Set while a layout editor opened from the program dialog is in front; each tick then
     * refreshes gameInputTime instead of counting idle time, and onResume clears it.
     */
    boolean isCancelCountDown = false;
    /**
     * Becomes true on the first QoS report and false in onGameStop and onDestroy; countdown does
     * nothing while it is false.
     */
    private boolean isGameing = false;
    /**
     * Wall-clock time of the last user input in milliseconds; 0 means idle time is not being
     * counted.
     */
    long gameInputTime;
    /**
     * Six minutes is 360000 ms and seven minutes 420000 ms, both measured from gameInputTime by
     * countdown.
     */
    private final int COUNT_DOWN_PROMPT_TIME = 1000 * 60 * 6; //倒计时提示时间6分钟
    private final int COUNT_DOWN_TIME_OUT = 1000 * 60 * 7; //倒计时操作时间7分钟
    private boolean isCountDownPrompt = false;  //提示倒计时标志，避免多次提示
    String skipAddress;
    private int miniHandOffState = 0; // 状态窗口点击后设置skipAddress字段，状态窗口表示，0时不记录，1设置，2跳转


    @Override
    protected void onRestart() {
        super.onRestart();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        LogUtils.e("===============================================CloudGameActivity onRestart======");
    }

    @Override
    public void finish() {
        CMd.Syo(  "关于悬浮窗===发送广播=CloudGameActivity=finish" );
        LogUtils.e("===============================================CloudGameActivity finish==========");
        Map<String,Object> map = new HashMap<>();
        map.put("stop_cloud_game_mini_server",true);
        EventBus.getDefault().post(map);
        CloudGameMinimizeService.stop(this);// 游戏Activity关闭时必须同时关闭悬浮窗Service
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("showSplash", false);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);

        hideStatusBarNavBar();

        CMd.Syo(  "打开界面===CloudGameActivity" );

        mActivity = this;

        // EventBus throws when the same subscriber registers twice, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        setContentView(R.layout.cloud_activity_game);

        tv_toast_error = findViewById(R.id.tv_toast_error2);
        ll_toast_error2 = findViewById(R.id.ll_toast_error2);
        // The on-screen debug log panel appears only in non-release builds with the log test
        // switch on; the shared test log is emptied first in that case.
        if (CMd.isRelease || !TestUtil.isTest_ShowLog) {
            ll_toast_error2.setVisibility(View.GONE);
        } else {
            TestUtil.logList.clear();
            ll_toast_error2.setVisibility(View.VISIBLE);
        }
        CMd.logHandleIdList(this);

        // Only the cached value "joystick" turns the right stick on; an absent or different value
        // leaves it off.
        RtConstants.rightJoyStick = "joystick".equals(CacheManager.getConfig("right_joystick"));

        Intent intentInfo = getIntent();
        // scId identifies the session for the cost and stop requests and is shown in the info
        // panel.
        scId = intentInfo.getIntExtra("scId", 0);
        isEnableGameRestart = intentInfo.getBooleanExtra("enable_restart", false);
        // handle_custom_id selects a saved layout by id in rtInitLayout when the game has no last
        // layout; it is 0 when the extra is absent.
        handle_custom_id = intentInfo.getIntExtra("handle_custom_id", 0);
        LogUtil.d("允许重启游戏 :" + isEnableGameRestart);

        initScreenListener();
        initUI();
        rtInitUi();

        // The reward-ad step is skipped only in non-release builds with the ad test switch on.
        if (CMd.isRelease || !TestUtil.isTest_Close_GameADMob) {
            rtInitDialog();
        }

        rtInitMenuAction();

        // In legacy-view mode the engine's game rect starts as the whole screen; the layout
        // listener replaces it once the view is laid out.
        if (WhaleCloud.getInstance().isLegcyView()) {
            setGameRect( 0, 0, screenWidth, screenHeight);
        }
        // The launching intent must carry start_game_mode: a null value makes the switch below
        // throw NullPointerException, and a value outside the three cases starts nothing.
        startGameMode = (JyConfig.START_GAME_MODE) intentInfo.getSerializableExtra("start_game_mode");

        /*启动云游戏进入游戏界面*/
        switch (startGameMode) {
            case GAME_MODE_NORMAL:
                WhaleCloud.getInstance().start(CloudGameConfig.gameString, gameListener);
                break;
            case GAME_MODE_TAKEOVER:
                WhaleCloud.getInstance().takePlayGame(CloudGameConfig.gameString, gameListener);
                break;
            case GAME_MODE_RECONNECT:
                WhaleCloud.getInstance().reconPlayGame(CloudGameConfig.gameString, gameListener);
                break;
        }

        Log.d(TAG, "sc_id: " + JyConfig.getInstance().sc_id);
        // Any earlier timer is cancelled before a new one is made so only one TickTimerTask runs;
        // it first fires one second after scheduling and then every second, on the Timer's own
        // thread.
        if (null != tickTimer) {
            tickTimer.cancel();
        }
        if (null != tickTimerTask) {
            tickTimerTask.cancel();
        }
        tickTimer = new Timer();
        tickTimerTask = new TickTimerTask();
        tickTimer.schedule(tickTimerTask, 1 * 1000, 1 * 1000);

        // Needed by the rumble branch of gameListener to look up the local InputDevice by id.
        inputManager = (InputManager) getSystemService(Context.INPUT_SERVICE);
        // A stored state of 1 shows the virtual controls; any other value hides them.
        showVirtualButton(SpUtils.getVirtual_Button_STATE() == 1);//if show virtual
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        CMd.Syo( "底部白线===CloudGameActivity===onWindowFocusChanged==="+hasFocus );
        if (hasFocus){
            hideActionBar();
        }
    }

    public void hideStatusBarNavBar() {
        // Adds fullscreen and immersive to the existing flags instead of replacing them;
        // hideActionBar later sets the whole flag set at once.
        int uiOptions = getWindow().getDecorView().getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE;
        getWindow().getDecorView().setSystemUiVisibility(uiOptions);
    }

    private void hideActionBar() {
        CMd.Syo( "底部白线===hideActionBar===");
        // This replaces every flag with hide-navigation plus fullscreen, so IMMERSIVE from
        // hideStatusBarNavBar is not carried over after focus returns.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    //初始化手机方向变化监听
    private void initScreenListener() {
        // No orientation listener is installed on API 26 or API 29 exactly, so on those versions
        // the activity keeps whichever landscape side it was given.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            return;
        }
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
            return;
        }
        if (screenOrientationListener == null) {
            screenOrientationListener = new ScreenOrientationListener(this);
        }
        screenOrientationListener.setOnOrientationChangedListener(new ScreenOrientationListener.OnOrientationChangedListener() {
            boolean isLeftLandscape = true;

            @Override
            public void onOrientationChanged(int degrees) {

                // -1 is skipped, so the current landscape side stays.
                if (degrees == -1) {
                    return;
                }
                //必须是左横屏或者右横屏才触发横屏，执行横竖屏切换
                if (((degrees == 0 || degrees == 270) == isLeftLandscape)) {
                } else {
                    // Only 0, 90, 180 and 270 can switch sides; any other angle either matches the
                    // flag test or hits no case. Example with isLeftLandscape true: 90 gives false
                    // against true, so REVERSE_LANDSCAPE is requested and the flag becomes false;
                    // a following 180 then matches and does nothing, while 0 or 270 switches back.
                    switch (degrees) {
                        case 270:
                        case 0://横屏-左
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                            isLeftLandscape = true;
                            break;
                        case 90://横屏-右
                        case 180:
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                            isLeftLandscape = false;
                            break;
                    }
                }
            }
        });
    }

    /**
     * 将角度换算为90度的倍数
     *
     * @param angle 传入的角度值
     * @return angle / 90
     */
    private int checkOrientation(int angle) {
        // Integer division rounds toward zero: 270 gives 3, 89 gives 0 and -1 gives 0.
        return angle / 90;
    }

    private void initUI() {
        // The screen size read here feeds setGameRect in onCreate, the full-screen branch of
        // changeFace and its aspect-fit math.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        LogUtil.d("initUI SCREEN_WIDTH x SCREEN_HEIGHT: " + screenWidth + " x " + screenHeight);

        gameLayout = findViewById(R.id.video_renderer_layout);
        svRenderLegacy = findViewById(R.id.video_render_legacy);
        svVideoRender = findViewById(R.id.video_render);

        // Only one render view is bound to the engine and given the layout listener; the other is
        // left unbound.
        if (WhaleCloud.getInstance().isLegcyView()){
            svRenderLegacy.addOnLayoutChangeListener(OnVideoViewLayoutChange);
            WhaleCloud.getInstance().initVideoViewLegacy(svRenderLegacy);
        }else {
            svVideoRender.jySetScaleType(mScalingType);
            svVideoRender.addOnLayoutChangeListener(OnVideoViewLayoutChange);
            WhaleCloud.getInstance().initVideoView(svVideoRender);
        }
    }

    /**
     * 加载游戏上次布局
     */
    private void rtInitLayout() {
        // The starting overlay is chosen in three steps: this game's last saved layout, else the
        // saved layout whose id equals handle_custom_id, else a freshly generated default. The
        // first match loads and returns, so the mouse-icon call below runs only for the generated
        // default.
        LogUtil.d("rtInitlayout: " + CloudGameConfig.gamePara.game_key);
        // 打开游戏，默认加载上一次选择的的自定义布局
        currProgram = CacheManager.loadGameLastLayout(CloudGameConfig.gamePara.game_key);
        if (null != currProgram) {
            LogUtil.d("rtInitLayout  loadGameLastLayout:" + currProgram.toJson());
            CMd.Syo( "当前自定义布局项内容===21=");
            customLayoutUtil.loadCustomLayout(false, currProgram);
            return;
        }

        // 根据ID在全部布局中查找
        CustomLayoutBean layouts = CacheManager.getAllLayouts();
        if (null != layouts) {
            // getProgramList must be non-null since size is called on it; an empty list falls
            // through to the default.
            for (int pos = 0; pos < layouts.getProgramList().size(); pos++) {
                CustomLayoutBean.Program findProgram = layouts.getProgramList().get(pos);
                int handle_custom_id = this.handle_custom_id;
                LogUtil.d(handle_custom_id + "show all: " + findProgram.toJson());
                if (findProgram.getId() != handle_custom_id) {
                    continue;
                }
                LogUtil.d("选中布局：" + findProgram.getProgramName());
                currProgram = findProgram;
                CMd.Syo( "当前自定义布局项内容===22=");
                customLayoutUtil.loadCustomLayout(false, currProgram);
                return;
            }
        }

        // showOrHideMouseIcon only posts its work to the main handler, so it reads currProgram
        // after the next line has assigned the generated layout.
        showOrHideMouseIcon("mouse".equals(CacheManager.getConfig("opmode")));//if show mouse icon

        // Other callers pass !isKeyMouse as the second argument, so true here produces the gamepad
        // default.
        currProgram = customLayoutUtil.generateDefLayout(false, true);
        LogUtil.d("rtInitLayout currProgram: " + currProgram.toJson());
    }

    /**
     * With the showAd extra set, FullAdActivity opens at once over the game with request code
     * 10001 and no transition animation; onActivityResult clears isShowAd and restarts idle timing
     * when it returns RESULT_OK during play.
     */
    protected void rtInitDialog() {
        // 显示激励广告
        isShowAd = false;
        Log.d(TAG, "rtInitUi: 云游戏连接中");

        showAd = getIntent().getBooleanExtra("showAd", false);
        if (showAd) {
            isShowAd = true;
            CMd.Syo( "激励广告跟踪===rtInitDialog" );
            Intent intent = new Intent(this, FullAdActivity.class);
            startActivityForResult(intent, 10001);
            overridePendingTransition(0, 0);
        }
    }

    /*初始化实例 */
    private void rtInitUi() {

        // The capacity overlay stays invisible until updateLoadingProgess(100) hides the loading
        // screen and reveals it.
        sflyCapacity = findViewById(R.id.sfly_capacity);
        sflyCapacity.setVisibility(View.INVISIBLE);

        ivGameSetting = findViewById(R.id.iv_game_setting);
        dmvGameSetting = findViewById(R.id.dmv_game_setting);
        ivGameSetting.setTag("noClick");
        dmvGameSetting.setCtrlView(ivGameSetting);

        ivDownMenu = findViewById(R.id.iv_down_menu);
        dmvDownMenu = findViewById(R.id.dmv_down_menu);
        dmvDownMenu.setCtrlView(ivDownMenu);

        flyTouchPanel = findViewById(R.id.fly_touch_panel);
        flyLayoutContainer = findViewById(R.id.fly_layout_container);
        ivMouseIcon = findViewById(R.id.iv_mouse_icon);
        fbMouseMode = findViewById(R.id.fb_mouse_mode);
        tvQos = findViewById(R.id.tv_qos);
        tvShowInfo = findViewById(R.id.tv_show_info);

        // customLayoutUtil has to exist before rtInitLayout runs, because each branch there loads
        // or generates a layout through it.
        customLayoutUtil = new cgCustomLayoutUtil(this, flyLayoutContainer, flyTouchPanel, ivMouseIcon);
        cgKeyMouseTouchListener.getInstance().setIvMouse(ivMouseIcon);
        rtInitLayout();
        // The virtual keyboard starts hidden.
        virtualKeyboardController = new cgVirtualKeyboardController(this);
        virtualKeyboardController.toggle(false);

        // Each tap requests support info from the engine, then builds a fresh settings dialog into
        // mRtGameWebSettingDialog before showing it.
        ivGameSetting.setOnClickListener((view) -> {
            RtWhaleCloud.getInstance().sendGetSupportInfo();
            initSettingWebDialog();
            mRtGameWebSettingDialog.show(this);
        });

        // The loading view is inflated without a parent and added to the loading container, which
        // stays visible until the first QoS report.
        loadingLayout = (FrameLayout) LayoutInflater.from(this).inflate(R.layout.game_loading, null);
        loadingContainer = findViewById(R.id.loading);
        loadingContainer.addView(loadingLayout);
        pbLoading = loadingLayout.findViewById(R.id.progressBarLoading);
        loadingContainer.setVisibility(View.VISIBLE);
        ImageView game_handle_img = loadingLayout.findViewById(R.id.imageViewHandle);
        // The handle image loads only when a value is set; Glide keeps both source and transformed
        // data in its disk cache.
        if (!(null == CloudGameConfig.game_handle_img || "" == CloudGameConfig.game_handle_img)) {
            Glide.with(this).load(CloudGameConfig.game_handle_img).diskCacheStrategy(DiskCacheStrategy.ALL).into(game_handle_img);
        }
        // Starts the one-per-tick progress creep; engine events later jump it to 20 and 80.
        loadingTimer.start(0, 1 * 1000);
        // The top drop-down menu is hidden in release builds and whenever the layout-list test
        // switch is off.
        if(CMd.isRelease || !TestUtil.isTest_ShowLayoutList2){
            ivDownMenu.setVisibility(View.GONE);
            dmvDownMenu.setVisibility(View.GONE);
        }
    }

    private void rtInitMenuAction() {
        // Choosing a program reports the choice to the server, logs the outgoing layout, makes the
        // chosen one current and loads it into the overlay.
        programChoiceDialog = ProgramChoiceDialog2.build(CloudGameActivity.this, new ProgramChoiceDialog2.OnProgramChoiceListener() {
            @Override
            public void onProgramChoice(CustomLayoutBean.Program data) {
                LogUtil.d("rtInitLayout currProgram: " + currProgram.toJson());
                ApiRequest.getInstance().handleUse(CloudGameConfig.gamePara.game_key, data.getId() + "");

                // This still logs the previous layout, because currProgram is replaced only
                // afterwards. The loop cuts the JSON into 2000-character pieces: a 4500-character
                // string logs 0-2000, 2000-4000 and 4000-4500.
                String programJson = CloudGameActivity.this.currProgram.toJson();
                for (int start = 0, end = 0; start < programJson.length(); start = end) {
                    end = start + 2000;
                    String info = "自定义布局的原始数据===页面加载=listBean==="+start+"="+ programJson.substring(start, Math.min(end, programJson.length()));
                    CMd.Syo( info );
                }

                currProgram = data;

                // Keyboard-mouse programs show the mouse icon and gamepad ones hide it; the posted
                // check sees the new currProgram.
                showOrHideMouseIcon(!data.isGamePad());
                CMd.Syo( "当前自定义布局项内容===23=" );
                if( null != currProgram){
                    for( CustomLayoutBean.ViewData viewData:currProgram.getViewDataList() ){
                        CMd.Syo( "当前自定义布局项内容===编辑前数据="+viewData.toString());
                    }
                }
                customLayoutUtil.loadCustomLayout(false, data);
            }
            @Override
            public void onProgramOperate(int opt) {
                // While the editor is open each tick refreshes gameInputTime, so time spent
                // editing never triggers the idle exit; onResume clears the flag on return.
                isCancelCountDown = true;
                Intent intent = new Intent();
                switch (opt) {
                    case 0: // 添加手柄布局
                        intent.putExtra("isEdit",false);
                        intent.setClass(mActivity, CustomGamePadLayoutActivity.class);
                        break;
                    case 1: // 添加键鼠布局
                        intent.putExtra("isEdit",false);
                        intent.setClass(mActivity, CustomKeyMouseLayoutActivity.class);
                        break;
                    case 2: // 编辑布局
                        intent.putExtra("isEdit", true);
                        intent.putExtra("editProgram", currProgram);
                        if(currProgram.isGamePad()){
                            intent.setClass(mActivity, CustomGamePadLayoutActivity.class);
                        }else{
                            intent.setClass(mActivity, CustomKeyMouseLayoutActivity.class);
                        }
                        break;
                }
                // Request code 1; onActivityResult matches the editors by their result codes
                // rather than by this code.
                startActivityForResult(intent,1);
            }
        });

        // Index 0 toggles the virtual keyboard unless a non-release build has the layout-list test
        // switch on, in which case the program list opens; 1 edits the current layout; 2 exits.
        dmvDownMenu.setOnMenuClickListener((view, index) -> {
            switch (index) {
                case 0:
                    if (CMd.isRelease || !TestUtil.isTest_ShowLayoutList ) {
                        virtualKeyboardController.toggle();
                    } else {
                        programChoiceDialog.show();
                    }
                    break;
                case 1:
                    editProgram();
                    break;
                case 2://exit
                    // A KeyEvent built from only an action and a code reports device id -1 and
                    // repeat count 0, so onKeyDown sends it to the quit confirmation instead of
                    // the engine.
                    onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                    break;
            }
        });

        gameSettingDialog = rtGameSettingDialog2.build(CloudGameActivity.this, new rtGameSettingDialog2.OnGameSettingListener() {
            @Override
            public void onBtnAlpha(int progress) {
                // The slider is a transparency percentage: progress 30 gives alpha 0.7, and 100
                // makes the controls invisible.
                flyLayoutContainer.setAlpha(1 - progress / 100f);
            }

            @Override
            public void onFaceScale(String scale) {
                // Only "full", in any letter case, sizes the video to the whole screen; any other
                // value fits it to the stream's aspect ratio.
                changeFace(BaseUtil.equalsIgnoreCase(scale, "full"));
            }

            @Override
            public void onShowRightJoyStick(boolean isEnable) {
                LogUtil.d("onHideRightJoyStick:" + isEnable);
                RtConstants.rightJoyStick = isEnable;
                customLayoutUtil.showGamepadRightJoystick(isEnable);
            }

        });

        initSettingWebDialog();

        gameHangupDialog = rtHangupDialog.build(CloudGameActivity.this, new rtHangupDialog.OnGameSettingListener() {
            @Override
            public void onHangupSetting(int hangUpTimer) {
                LogUtils.i("gameHangupDialog onHangupSetting:" + hangUpTimer);
                sendHangUp(hangUpTimer);
            }
        });
        // Index 0 shows or hides the virtual controls depending on whether the tapped item's label
        // contains the text_32 string; 1 and 2 replace the overlay with the gamepad or
        // keyboard-mouse default; 3 requests support info and collapses the drawer; 4 opens the
        // hang-up dialog; 5 exits through the quit dialog.
        dmvGameSetting.setOnMenuClickListener((view, index) -> {
            switch (index) {
                case 0:
                    showVirtualButton(((IconTextView) view).getTvText().toString().contains(getResources().getString(R.string.text_32)));
                    break;
                case 1:
                    showOrHideMouseIcon(false);
                    currProgram = customLayoutUtil.generateDefLayout(false,true);
                    LogUtil.d( "手柄模式1:"+currProgram.toJson());
                    break;
                case 2:
                    showOrHideMouseIcon(true);
                    currProgram = customLayoutUtil.generateDefLayout(false, false);
                    break;
                case 3:
                    RtWhaleCloud.getInstance().sendGetSupportInfo();
                    dmvGameSetting.switched(false);
                    break;
                case 4:
                    gameHangupDialog.show();
                    break;
                case 5:
                    onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                    break;
            }
        });

        // Views are visited in the order HolderUtil returns them: the first removable image tagged
        // with an iv_mouse_left resource gets the new mode and ends the loop, while each
        // non-removable view visited before it applies the mode with no view; removable images
        // without that tag are passed over.
        fbMouseMode.setOnSelectedChangeListener(isRelative -> {
            List<View> viewList = HolderUtil.getRootLayoutView(flyLayoutContainer, new ArrayList<View>());
            for (View view : viewList) {
                if (view instanceof BaseRemovableImageView) {
                    String bgPng = (String) view.getTag(R.id.tag_key_board_res_name);
                    if (!CMd.isNull(bgPng) && bgPng.contains("iv_mouse_left")) {
                        cgKeyMouseTouchListener.getInstance().setMouseModel(view, isRelative);
                        break;
                    }
                } else {
                    cgKeyMouseTouchListener.getInstance().setMouseModel(null, isRelative);
                }
            }
        });

        fbMouseMode.setSelected(true);//是否是相对坐标（false是绝对坐标）
    }

    private void editProgram() {
        // Does nothing without a current layout. Gamepad layouts open the gamepad editor and the
        // rest open the keyboard-mouse editor, both in edit mode with the layout as an extra; the
        // result returns through onActivityResult.
        if (null != currProgram) {
            Intent intent = new Intent();
            intent.putExtra("isEdit", true);
            intent.putExtra("editProgram", currProgram);

            if(currProgram != null){
                for( CustomLayoutBean.ViewData viewData:currProgram.getViewDataList() ){
                    CMd.Syo( "当前自定义布局项内容===上方下拉箭头===编辑前数据="+viewData.toString());
                }
            }
            if(currProgram.isGamePad()){
                intent.setClass(mActivity, CustomGamePadLayoutActivity.class);
            }else{
               intent.setClass(mActivity, CustomKeyMouseLayoutActivity.class);
            }
            startActivityForResult(intent, 1);
        }
    }

    private void initSettingWebDialog() {
        // A new settings dialog is built on each call and its callbacks route into this activity;
        // dismissing it counts as input for the idle timer.
        mRtGameWebSettingDialog = RtGameDefaultWebSettingDialog.build(CloudGameActivity.this, new RtGameDefaultWebSettingDialog.OnGameWebSettingListener() {

            // Returns the enable_restart extra read in onCreate, which is false when the extra was
            // absent.
            public boolean isEnableGameRestart() {
                if (isEnableGameRestart) {
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public void onBtnAlpha(int progress) {
                flyLayoutContainer.setAlpha(1 - progress / 100f);
            }

            @Override
            public void onFaceScale(String scale) {
                changeFace(BaseUtil.equalsIgnoreCase(scale, "full"));
            }

            @Override
            public void onShowRightJoyStick(boolean isEnable) {
                LogUtil.d("onHideRightJoyStick:" + isEnable);
                RtConstants.rightJoyStick = isEnable;
                customLayoutUtil.showGamepadRightJoystick(isEnable);
            }

            //true为键鼠模式，false为手柄模式
            @Override
            public void onControl(boolean isKeyMouse) {
                // The layout is assigned before the posted icon check runs, so that check sees the
                // new layout.
                currProgram = customLayoutUtil.generateDefLayout( false,!isKeyMouse);
                showOrHideMouseIcon( isKeyMouse );
                LogUtil.d("手柄模式2:" + currProgram.toJson());
            }

            @Override
            public void onVirtualButton(boolean isOpen) {
                // Stored as 1 or 0 so onCreate restores the same choice next session.
                SpUtils.setVirtual_Button_STATE(isOpen ? 1 : 0);
                showVirtualButton(isOpen);
            }

            @Override
            public void onTouchState(boolean isTouch) {
                updateGameInputTime();
            }

            public void onHangUp(int hangUpTimer) {
                sendHangUp(hangUpTimer);
            }

            @Override
            public void onExitGame() {
                onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            }

            // Minimizes the game into the floating-window service. When the service starts, the
            // screen turns portrait, MainActivity is brought forward, and any url in data is
            // passed as loadUrl and also posted as load_address 500 ms later. When it cannot
            // start, the url is kept in skipAddress and miniHandOffState becomes 1 so onResume
            // tries again.
            @Override
            public void miniActivity(String data) {
                CMd.Syo( "关于悬浮窗===发送广播=miniActivity" );
                // Falls back to the gameIcon extra only when no icon is set yet.
                if (BaseUtil.isEmptyStr(gameIcon)) {
                    gameIcon = getIntent().getStringExtra("gameIcon");
                }
                if ( CloudGameMinimizeService.start( CloudGameActivity.this,
                        gameIcon,
                        startGameMode,
                        scId,
                        showAd )) { //applying mini-app
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    String address="";
                    // Empty data and the literal "undefined" mean no address; anything else must
                    // be JSON with a url field.
                    if( !BaseUtil.isEmptyStr(data) &&  !"undefined".equals( data ) ){
                        address = (String) JsonUtil.parseJson( data ).get("url");
                    }

                    Intent intent = new Intent(CloudGameActivity.this, MainActivity.class);
                    intent.putExtra("showSplash", false);
                    if( !BaseUtil.isEmptyStr( address ) ){
                        intent.putExtra("loadUrl",address);
                    }
                    intent.setFlags( Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    intent.addFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    CloudGameActivity.this.startActivity(intent);

                    if( !BaseUtil.isEmptyStr( address ) ){
                        String finalAddress = address;
                        // The address is sent a second time through EventBus 500 ms after
                        // MainActivity is started, besides the loadUrl extra.
                        MainHandler.getInstance().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Map<String,Object> map = new HashMap<>();
                                map.put("load_address", finalAddress);
                                EventBus.getDefault().post(map);
                            }
                        },500);
                    }
                    // A completed hand-off clears any pending retry state.
                    miniHandOffState = 0;
                    skipAddress = null;
                }else {
                    CMd.Syo( "关于悬浮窗===发送广播=miniActivity else" );
                    // Only the literal "undefined" is skipped here; the stored url is posted by
                    // onResume after the service starts.
                    if( !"undefined".equals( data ) ){ //region address
                        skipAddress = (String) JsonUtil.parseJson( data ).get("url");
                    }
                    miniHandOffState = 1;
                }
            }
        });
        mRtGameWebSettingDialog.setOnDismissListener((dialogInterface) -> {
            updateGameInputTime();
        });
    }

    /**
     * Hiding turns off the mouse icon, closes the virtual keyboard and hides the overlay; showing
     * reveals the overlay and the mouse icon. The icon call is posted, so it runs after the
     * container's visibility changes below and tests the new visibility.
     */
    private void showVirtualButton(boolean isVirtualButton) {
        if (!isVirtualButton) {     //隐藏虚拟按钮
            showOrHideMouseIcon(false);//hide mouse icon
            virtualKeyboardController.toggle(false);
            flyLayoutContainer.setVisibility(View.GONE);//hide layout
        } else {                    //显示虚拟按钮
            showOrHideMouseIcon(true);//show mouse icon
            virtualKeyboardController.updateCacheValue(true);
            flyLayoutContainer.setVisibility(View.VISIBLE);//show layout
        }
    }

    /**
     * All work runs later on the main handler, so callers on any thread can use it and it sees
     * state set after the call. The virtual icon appears only when show is true, the layout is not
     * a gamepad one, the overlay is not GONE and a cursor bitmap has arrived; the mode button
     * shows for any non-gamepad layout. currProgram must be non-null when the posted code runs.
     */
    protected void showOrHideMouseIcon(boolean show) {
        MainHandler.getInstance().post(() -> {
            fbMouseMode.setVisibility(currProgram.isGamePad() ? View.GONE : View.VISIBLE);
            if ((null != currProgram && currProgram.isGamePad()) || flyLayoutContainer.getVisibility() == View.GONE) {//手柄不显示|虚拟键盘不显示虚拟鼠标标记
                ivMouseIcon.setVisibility(View.GONE);
            } else {
                if (show) {
                    LogUtil.d("showOrHideMouseIcon show:" + bmpMouseIcon);
                    ivMouseIcon.setVisibility(View.VISIBLE);
                    if (null != bmpMouseIcon) {
                        ivMouseIcon.setImageBitmap(bmpMouseIcon);
                    } else {
                        ivMouseIcon.setVisibility(View.GONE);
                    }
                } else {
                    ivMouseIcon.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Lets engine and network callbacks that may run off the main thread raise a short toast.
     */
    private void showUItoast(final String toastMsg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showToast(toastMsg);
            }
        });
    }

    public void showToast(String msg) {
        Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        toast.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Three routes: a back key held past 3000 ms with repeats opens the quit dialog and is
        // consumed; a back key from device id -1, such as the synthetic ones the menus build,
        // opens the dialog and then takes the default handling; any other key, including back from
        // a device with a real id, goes to the engine as a key-down and the engine's answer
        // decides whether it is consumed.
        CMd.Syo( "华为手柄 onKeyDown event="+keyEvent.toString() );

        LogUtil.d("onKeyDown keycode:" + keyCode + "event：" + keyEvent);
        LogUtil.d("event repeatcount：" + keyEvent.getRepeatCount());

        if (keyEvent.getRepeatCount() > 0 && (keyEvent.getEventTime() - keyEvent.getDownTime() > 3000) && keyCode == KeyEvent.KEYCODE_BACK) {
            createDialog(DIALOG_QUIT_OK_CANCEL, getResources().getString(R.string.text_1));
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getDeviceId() == -1) {
            createDialog(DIALOG_QUIT_OK_CANCEL, getResources().getString(R.string.text_1));
            return super.onKeyDown(keyCode, keyEvent);
        } else {
            return WhaleCloud.getInstance().handleKeyEvent(keyCode, keyEvent, true);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent keyEvent) {
        LogUtil.d("onKeyUp keycode:" + keyCode + "event：" + keyEvent);
        // Every key-up counts as input for the idle timer before it goes to the engine as a
        // release.
        updateGameInputTime();
        if (WhaleCloud.getInstance().handleKeyEvent(keyCode, keyEvent, false)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        LogUtil.d("...dispatchGenericMotionEvent:" + event);
        CMd.Syo( "华为手柄 dispatchGenericMotionEvent event="+event.toString() );
        // All generic motion, such as joystick axes and mouse movement, goes to the engine and
        // skips the normal view dispatch; each event also resets the idle timer.
        updateGameInputTime();
        return WhaleCloud.getInstance().dispatchGenericMotionEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        CMd.Syo( "华为手柄 dispatchTouchEvent event="+motionEvent.toString() );
        // Touches first close either drawer when they land outside it. Events whose first pointer
        // is not a finger, such as mouse clicks, go to the engine and stop there if it consumes
        // them; finger touches always continue to the views, where the overlay controls handle
        // them.
        updateGameInputTime();
        dmvGameSetting.isTouchOutsideHide(motionEvent);
        dmvDownMenu.isTouchOutsideHide(motionEvent);
        LogUtil.d("...dispatchTouchEvent:" + motionEvent);
        if (motionEvent.getToolType(0) != MotionEvent.TOOL_TYPE_FINGER) { //not finger, means maybe handle
            if (WhaleCloud.getInstance().dispatchGenericMotionEvent(motionEvent)) {
                return true;
            }
        }
        return super.dispatchTouchEvent(motionEvent);
    }

    /**
     * Called from each input path and from the dialogs; it also rearms the six-minute warning so
     * it can show again in the next idle period.
     */
    public void updateGameInputTime() {
        gameInputTime = System.currentTimeMillis();
        isCountDownPrompt = false;
    }

    /**
     * 计时
     */
    private void countdown() {
        // Runs on the Timer thread. Nothing is counted before the first QoS report sets isGameing,
        // and gameInputTime of 0 means no activity is recorded since the start or the idle exit.
        if (isGameing && gameInputTime != 0) {//游戏开始,且有操作过
            long now = System.currentTimeMillis();
            // Example: with input at 0 s, the tick at 360 s shows the warning once; ticks up to
            // 419 s pass both branches; at 420 s the second branch asks to exit. If a gap of 420 s
            // is first seen without the warning, the warning takes that tick and the exit comes on
            // the next.
            if (!isCountDownPrompt && (now - gameInputTime) >= COUNT_DOWN_PROMPT_TIME) {
                isCountDownPrompt = true;
                // Toasts need a Looper thread, so both messages and the exit call are posted to
                // the main handler instead of running on the Timer thread.
                MainHandler.getInstance().post(() -> {
                    Toast.makeText(CloudGameActivity.this, getString(R.string.not_operated_exit_game_alarm) , Toast.LENGTH_LONG).show();
                });
            } else  if ((now - gameInputTime) >= COUNT_DOWN_TIME_OUT) {
                // The exit is asked for once. Idle time is counted again only after the next input.
                gameInputTime = 0;
                MainHandler.getInstance().post(() -> {
                    Toast.makeText(CloudGameActivity.this, getString(R.string.not_operated_exit_game)  , Toast.LENGTH_LONG).show();
                    exitGame("长时间未操作退出,版本号：" + BuildConfig.VERSION_NAME);
                });
            }
        }
    }

    /**
     * 创建提示对话框
     */
    private void createDialog(int dialogType, String message) {
        // The quit dialog always shows the text_1 string and ignores message. Each call replaces
        // mDialog, so onDestroy cancels only the latest dialog. For an unknown type or a finishing
        // activity, message is shown as a toast instead, and a BadTokenException from a window
        // that is already gone is caught.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        switch (dialogType) {
            case DIALOG_QUIT_OK_CANCEL:
                builder.setMessage(getResources().getString(R.string.text_1))
                        .setCancelable(false)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // true stops the game on the server and in the engine and leaves
                                // finishing to onGameStop; false leaves at once.
                                if (bGameStart) {
                                    dialog.cancel();
                                    LogUtil.d("menu stop game");
                                    exitGame("返回键退出");
                                } else {
                                    LogUtil.d("menu exit game");
                                    setForceRotationPortrait();
                                    CloudGameActivity.this.finish();
                                }
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                mDialog = builder.create();
                break;

            case DIALOG_QUIT_OK:
                builder.setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                setForceRotationPortrait();
                                CloudGameActivity.this.finish();
                            }
                        });
                mDialog = builder.create();
                break;

            case DIALOG_SHOW_MESSAGE:
                builder.setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                mDialog = builder.create();
                break;

            default:
                mDialog = null;
                break;
        }
        try {
            if (mDialog == null || isFinishing()) {
                ToastUtil.Toast(AppContext.getContext(), message);
            } else {
                mDialog.show();
            }
        } catch (WindowManager.BadTokenException e) {
            CMd.Syo( "Activity已关闭，无法显示Dialog" );
        }
    }

    /**
     * 停止游戏
     */
    public void exitGame(String cause) {
        // The engine stop is called right after the server request is made, and the server's reply
        // only affects logging. This method does not finish the activity; onGameStop does.
        LogUtils.d("existGame ===" + cause);
        OpenApiRequest.stopGame(scId, new OnApiRequestListener() {
            @Override
            public void onResponse(String response, int statusCode, String msg) {
                LogUtil.d("OpenApiRequest.stopGame succ");
                try {
                    Gson gson = new Gson();
                    stopGameEntity resp = gson.fromJson(response, stopGameEntity.class);
                    if (resp != null && resp.status == 200) {
                        LogUtil.d("OpenApiRequest.stopGame succ");
                    } else {
                        LogUtil.e("OpenApiRequest.stopGame err |" + response);
                    }
                } catch (JsonSyntaxException e) {
                    LogUtil.e("OpenApiRequest.stopGame json err |" + response);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Exception e) {
                LogUtil.e("OpenApiRequest.as_stopGame fail");
            }
        });
        WhaleCloud.getInstance().stopGame(cause);
    }

    /**
     * Engine callbacks; UI work here goes through MainHandler, runOnUiThread or view posts so it
     * runs on the main thread whatever thread calls in.
     */
    JyGameStatusListener gameListener = new JyGameStatusListener() {

        /**
         * 游戏回执数据，包括：鼠标信息，震动信息，自定义数据
         * 详见 JyFeedBackEvent
         * @param event
         */
        @Override
        public void onGameFeedBack(JyFeedBackEvent event) {
            //鼠标图标回执
            if (event.eventID == 6) {
                Log.d(TAG, "onGameFeedBack: event.eventID = " + event.eventID);
                // A null icon means the game has no cursor, so only the virtual icon is hidden and
                // the system pointer is left as it is.
                if (event.cursorIcon == null) {
                    // 图标为空默认便是没有鼠标
                    Log.d(TAG, "onGameFeedBack: event.cursorIcon == null");
                    showOrHideMouseIcon(false);
                } else {
                    // Decoded here and stored in the field that the posted icon code reads later.
                    bmpMouseIcon = BitmapFactory.decodeByteArray(event.cursorIcon, 0, event.cursorIcon.length);
                    if (BaseUtil.isEmpty(bmpMouseIcon)) {//空或全透明图标，表示无图标，注意Android不支持全透明图标，因此采用isEmpty来判定
                        MainHandler.getInstance().post(() -> {
                            showOrHideMouseIcon(false);//hide mouse icon
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//系统鼠标图标，设置超小透明以达隐藏效果
                                getWindow().getDecorView().setPointerIcon(PointerIcon.create(BitmapUtil.createAlphaBmp(), 0, 0));
                            }
                        });
                    } else {
                        Log.d(TAG, "onGameFeedBack: bmpMouseIcon!null");
                        MainHandler.getInstance().post(() -> {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//系统鼠标图标
                                // Any exception from building or setting the system pointer is
                                // dropped, so the virtual icon update below still runs.
                                try {
                                    getWindow().getDecorView().setPointerIcon(PointerIcon.create(bmpMouseIcon, event.x_offset, event.y_offset));
                                } catch (Exception e) {
                                }
                            }
                            if (!RtWhaleCloud.getInstance().isHasPhysicsMouse()) {//没有物理鼠标时才显示虚拟鼠标
                                Log.d(TAG, "onGameFeedBack:  true");
                                showOrHideMouseIcon(true);//show mouse icon
                                cgKeyMouseTouchListener.getInstance().setMouseFeedbackValue(true,event.x_offset,event.y_offset);
                            } else {
                                showOrHideMouseIcon(false);//hide mouse icon
                            }
                        });
                    }
                }
            }
            //鼠标位移（绝对/相对）回执
            else if (event.eventID == 7) {

            }
            //触发震动
            else if (event.eventID == 4) {
                LogUtil.d("EVENT_GAMEPAD_RUMBLE:(" + event.gamepadEvent.startDelay + "," + event.gamepadEvent.duration + ")("
                        + event.gamepadEvent.wLeftMotor + "," + event.gamepadEvent.wRightMotor + ")");
                // The engine's handle list maps the feedback's gamepad index to a local device id;
                // a negative id means no local device to shake, so the event is dropped. The short
                // casts keep only the low 16 bits, so a value of 40000 becomes -25536.
                int deviceId = WhaleCloud.getInstance().getHandleList()[event.gamepadEvent.index].getDevicedId();
                if (deviceId < 0) {
                    return;
                }else {
                    CMd.Syo(  "物理手柄震动 底层接收振动反馈 deviceId 没有小于0" );
                }
                ControllerRumbleManager.rumble(
                        CloudGameActivity.this.inputManager.getInputDevice(deviceId),
                        (short) event.gamepadEvent.startDelay,
                        (short) event.gamepadEvent.duration,
                        (short) event.gamepadEvent.wLeftMotor,
                        (short) event.gamepadEvent.wRightMotor);
            } else if (event.eventID == 11) {
                LogUtil.d("EVENT_OPEN_URL:" + event.url);
                if (BaseUtil.isEmptyStr(event.url)) {
                    return;
                }
                // Component and selector are cleared so the link resolves only as an implicit
                // browsable VIEW intent; when no app can handle it the failure is just logged.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(event.url));
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    LogUtil.e("EVENT_OPEN_URL no activity for:" + event.url);
                }
            }
        }

        @Override
        public void onForwardMsgFromGs(String msg) {
            // Messages forwarded from the game server appear as toasts prefixed with the text_31
            // string.
            showUItoast(getResources().getString(R.string.text_31) + ":" + msg);
        }

        @Override
        public void onGameStarting() {
            Log.d(TAG, "onGameStarting: ");
        }

        @Override
        public void onGameBegin() {
            Log.d(TAG, "onGameBegin: ");
        }

        @Override
        public void onGameStop() {
            Log.d(TAG, "onGameStop: ");
            // isGameing is cleared first so the idle countdown stops, then portrait is requested
            // and the activity closes through finish, which brings MainActivity forward.
            isGameing = false;
            setForceRotationPortrait();
            finish();//assure finish
        }

        @Override
        public void onGameQos(Map<String, String> map) {

            // The first QoS report is taken as the game being playable: the loading bar jumps to
            // 100 and the idle clock starts from now. Later reports skip this.
            if (!isGameing) {
                isGameing = true;
                MainHandler.getInstance().post(() -> {
                    updateLoadingProgess(100);
                });
                updateGameInputTime();
            }

            MainHandler.getInstance().post(() -> {

                // The panel text is rebuilt on each report, with the version and session id always
                // first.
                if (mRtGameWebSettingDialog.isShowNetworkInfo() || mRtGameWebSettingDialog.isShowFrameInfo() || mRtGameWebSettingDialog.isShowCtrlInfo()) {
                    tvShowInfo.setVisibility(View.VISIBLE);
                    tvShowInfo.setText(String.format(Locale.getDefault(), getResources().getString(R.string.text_12)+":%s\n", BuildConfig.VERSION_NAME));
                    tvShowInfo.append(getResources().getString(R.string.text_30) + "："+scId+"\n");
                    try {
                        // The poor-network toast shows at most once per activity, since the tag is
                        // set after it shows and nothing in this class clears it. Example: percent
                        // "2.3%" with 1920x1080 at 60 fps shows it; "0.8%", or 1280x720 at 30 fps,
                        // does not. Absent or non-numeric fields throw and are swallowed by the
                        // catch below.
                        if (tvShowInfo.getTag() == null) {
                            String percentText = map.get("percent");
                            if (BaseUtil.isEmptyStr(percentText) == false) {
                                percentText = percentText.replace("%", "");

                                BigDecimal percent = new BigDecimal(percentText);
                                if (percent.compareTo(new BigDecimal("1.0")) > 0 && ((Integer.parseInt(map.get("FrameWidthReceived")) > 1280 && Integer.parseInt(map.get("FrameHeightReceived")) > 720) || Integer.parseInt(map.get("FrameRateOutput")) > 30)) {
                                    Toast.makeText(CloudGameActivity.this, getString(R.string.poor_network_prompt), Toast.LENGTH_LONG).show();
                                    tvShowInfo.setTag(true);
                                }
                            }
                        }

                        if (mRtGameWebSettingDialog.isShowFrameInfo()) {
                            tvShowInfo.append(String.format(getResources().getString(R.string.text_6) + ":%sx%s\n", map.get("FrameWidthReceived"), map.get("FrameHeightReceived")));//视频宽高
                            tvShowInfo.append(String.format(getResources().getString(R.string.text_7) + ":%sfps\n", map.get("FrameRateOutput")));//视频帧率
                        }

                        if (mRtGameWebSettingDialog.isShowNetworkInfo()) {
                            tvShowInfo.append(String.format(getResources().getString(R.string.text_8) + ":%sms\n", map.get("Rtt")));//延迟
                            tvShowInfo.append(getResources().getString(R.string.text_9)+ ": " + map.get("percent") + "\n"); //控制指令丢包率
                        }
                        if (mRtGameWebSettingDialog.isShowCtrlInfo()) {
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // With every info option off, both text panels are hidden.
                    tvShowInfo.setVisibility(View.GONE);
                    tvQos.setVisibility(View.GONE);
                }
            });
        }

        @Override
        public void onError(int errCode, String msg) {
            // Every error is toasted with its code and message; only 42000, 43000, 43001 and 44000
            // also open a dialog whose OK turns the screen portrait and finishes the activity.
            String toastMessge = "Error |" + errCode + " | " + msg;
            Log.d("CloudGameActivity", "startGame onError: " + errCode + "| " + msg);
            showUItoast(toastMessge);
            switch (errCode) {
                case 42000:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            createDialog(CloudGameActivity.DIALOG_QUIT_OK, getResources().getString(R.string.text_2));
                        }
                    });
                    break;
                case 43000:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            createDialog(CloudGameActivity.DIALOG_QUIT_OK, getResources().getString(R.string.text_4));
                        }
                    });
                    break;
                case 43001:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            createDialog(CloudGameActivity.DIALOG_QUIT_OK, getResources().getString(R.string.text_5));
                        }
                    });
                    break;
                case 44000:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            createDialog(CloudGameActivity.DIALOG_QUIT_OK, getResources().getString(R.string.text_3)+"code=" + errCode + " msg=" + msg);
                        }
                    });
                    break;
            }
        }

        @Override
        public void onEvent(int eventId, String msg) {

            // Loading-stage events drive the bar: 52000 sets 20, and 54000 sets 80 and stops the
            // per-tick creep, leaving the bar at 80 until the first QoS report sets 100. Other
            // listed codes raise toasts; unlisted codes are only logged.
            Log.d("CloudGameActivity", "startGame onEvent: " + eventId + "| " + msg);
            switch (eventId) {
                case 44101:
                    showUItoast(getResources().getString(R.string.text_25));
                    break;
                case 44102:
                    showUItoast(msg);
                    break;
                case 44103:
                    showUItoast(getResources().getString(R.string.text_27));
                    break;
                case 44106:
                    showUItoast(getResources().getString(R.string.text_22));
                    break;

                case 52000:
                    updateLoadingProgess(20);
                    break;

                case 53000:
                    break;

                case 53100: // 视频分辨率数据
                    try {
                        // Only a positive width and height replace videoWidth and videoHeight;
                        // malformed JSON is logged and the old size kept.
                        JSONObject videoSize = new JSONObject(msg);
                        int width = videoSize.getInt("width");
                        int height = videoSize.getInt("height");
                        if (width > 0 && height > 0) {
                            CloudGameActivity.this.videoWidth = width;
                            CloudGameActivity.this.videoHeight = height;
                            LogUtil.i("videoWidth " + CloudGameActivity.this.videoWidth);
                            LogUtil.i("videoHeight " + CloudGameActivity.this.videoHeight);
                        }

                    } catch (JSONException e) {
                        LogUtil.e("onEvent JyCode.EVENT_RTC_DATA 解析错误   " + msg);
                    }
                    break;

                case 54000:
                    updateLoadingProgess(80);
                    loadingTimer.stop();
                    break;
                case 54001:
                    showUItoast(getResources().getString(R.string.text_29));
                    break;
                case 54002:
                    showUItoast(msg);
                    break;
                case 54003:
                    showUItoast(getResources().getString(R.string.text_28));
                    break;

                case 54101:
                    showUItoast(getResources().getString(R.string.text_24));
                    break;
                case 54102:
                    showUItoast(msg);
                    break;
                case 54103:
                    showUItoast(getResources().getString(R.string.text_26));
                    break;
                case 54106:
                    showUItoast(getResources().getString(R.string.text_23));
                    break;

                default:
                    Log.d("CloudGameActivity", "startGame onEvent default: " + eventId + "| " + msg);
                    break;
            }
        }
    };

    /**
     * 设置渲染区域
     *
     * @param left
     * @param top
     * @param right
     * @param bottom
     */
    private void setGameRect( int left, int top, int right, int bottom) {
        // Edges are kept in CloudGameConfig.gameRect, but the engine gets an origin plus size: a
        // view from 240,0 to 2160,1080 becomes left 240, top 0, width 1920, height 1080.
        CloudGameConfig.gameRect.left = left;
        CloudGameConfig.gameRect.right = right;
        CloudGameConfig.gameRect.top = top;
        CloudGameConfig.gameRect.bottom = bottom;

        WhaleCloud.getInstance().setGameRect( left, top, right - left, bottom - top);
    }

    private void setForceRotationPortrait() {
        // Posted to the UI thread because callers include onGameStop and dialog handlers.
        Activity activity = (Activity) mActivity;
        activity.runOnUiThread(() -> {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        });
    }

    @Override
    protected void onDestroy() {
        // The timers are cancelled before the references are cleared. The current layout is then
        // saved as both the most recent layout and this game's last layout.
        super.onDestroy();
        // Reset here; onResume sets it to true each time the activity comes forward.
        CMd.isFinish_CloudGameActivity = false;
        LogUtils.e("===============================================CloudGameActivity onDestroy==========");
        isGameing = false;
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (tickTimer != null) {
            tickTimer.cancel();
            tickTimer = null;
        }

        if (tickTimerTask != null) {
            tickTimerTask.cancel();
            tickTimerTask = null;
        }
        loadingTimer.stop();

        if (mDialog != null) {
            mDialog.cancel();
        }
        if (svVideoRender != null) {
            svVideoRender.release();
            svVideoRender = null;
        }
        if (screenOrientationListener != null) {
            screenOrientationListener = null;
        }
        // currProgram is saved as the recent layout and under this game's key, which rtInitLayout
        // checks first next time.
        CacheManager.updateRecentLayout(currProgram);
        CacheManager.saveGameLastLayout(CloudGameConfig.gamePara.game_key, currProgram);

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (screenOrientationListener != null) {
            // Orientation tracking pauses here and is enabled again in onResume.
            screenOrientationListener.disable();
        }
        // The landscape check started in onResume stops here; onResume starts it again.
        RxTimerTool.getInstance().cancel();
    }

    @Override
    protected void onResume() {
        super.onResume();
        CMd.isFinish_CloudGameActivity = true;
        // Retries a floating-window hand-off deferred by miniActivity. On success the task moves
        // to the back, the saved address is sent when there is one, and the state becomes
        // 2.
        if (miniHandOffState==1){
            if (CloudGameMinimizeService.start( this, gameIcon, startGameMode, scId, showAd)){
                moveTaskToBack(true);
                if (!BaseUtil.isEmptyStr( skipAddress ) && !"undefined".equals( skipAddress )) {
                    Map<String,Object> map = new HashMap<>();
                    map.put("load_address", skipAddress);
                    EventBus.getDefault().post(map);
                }
                miniHandOffState = 2;
                skipAddress = null;
            }
        }
        // Orientation tracking restarts after any floating-window retry above.
        if (screenOrientationListener != null) {
            screenOrientationListener.enable();
        }
        // Returning from a layout editor clears the flag, so counting resumes from the
        // gameInputTime the ticks last refreshed.
        if (isCancelCountDown) {
            isCancelCountDown = false;
        }

        // Every 500 ms the activity asks for landscape while the screen is still portrait, and
        // stops checking once it is landscape.
        final RxTimerTool instance = RxTimerTool.getInstance();
        instance.interval(500, (number) -> {
            if (AppTopUtils.isScreenPortrait(this)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                instance.cancel();
            }
        });
    }

    private void changeFace(boolean fullScreen) {

        if (fullScreen) {

            // Full mode sizes the video view and the touch panel to the whole screen and gives the
            // engine that rect.
            ViewGroup.LayoutParams params = svVideoRender.getLayoutParams();
            params.height = screenHeight;
            params.width = screenWidth;
            svVideoRender.setLayoutParams(params);
            flyTouchPanel.setLayoutParams(params);

            setGameRect(0, 0, screenWidth, screenHeight);

        } else {
            // A zero size falls back to the screen size so the ratio math below cannot divide by
            // zero.
            if (videoWidth == 0) {
                videoWidth = screenWidth;
            }
            if (videoHeight == 0) {
                videoHeight = screenHeight;

            }
            android.view.ViewGroup.LayoutParams params = svVideoRender.getLayoutParams();
            int width, height;
            // 屏幕比视频更宽时按高度适配，否则按宽度适配
            if ((float) screenWidth / screenHeight > (float) videoWidth / videoHeight) {
                // Example: a 2400x1080 screen (2.22) against 1280x720 video (1.78) takes this
                // branch: height 1080 and width 1080*1280/720 = 1920, narrower than the screen.
                height = screenHeight;
                params.height = height;
                width = (height * videoWidth) / videoHeight;
                params.width = width;

            } else {
                // Example: a 1280x800 screen (1.6) against 1280x720 video (1.78) lands here: width
                // 1280 and height 1280*720/1280 = 720. Integer division drops any fraction.
                width = screenWidth;
                params.width = width;
                height = (width * videoHeight) / videoWidth;
                params.height = height;
            }

            LogUtil.d("params.width ,screenWidth screenHeight:" + screenWidth + "-" + screenHeight);
            LogUtil.d("params.width ,height:" + params.width + "-" + params.height);
            svVideoRender.setLayoutParams(params);
            flyTouchPanel.setLayoutParams(params);
            // The rect starts at 0,0 here; the layout listener replaces it with the view's actual
            // bounds once the new size is laid out.
            setGameRect(0, 0, params.width, params.height);

        }
    }

    private void sendHangUp(int hangUpTimer) {
        LogUtils.i("sendHangUp=============================");
        // hangUpTimer is sent as a string. A 200 status passes the whole data object to the engine
        // as JSON; data must hold hang_up_config or the JSONException path shows the text_20
        // toast. Other statuses toast text_21 with the status and message, and transport failures
        // are only logged.
        OpenApiRequest.scHangUp(String.valueOf(hangUpTimer), new HttpResultListener() {
            @Override
            public void onResponse(String response, int statusCode, String msg) {
                try {
                    LogUtils.i("sendHangUp onResponse=============================" +
                            response + ",code====" + statusCode + ",msg===" + msg);

                    JSONObject resultJson = new JSONObject(response);
                    int status = resultJson.getInt("status");
                    if (status == 200) {
                        JSONObject data = resultJson.getJSONObject("data");
                        LogUtils.i("sendHangUp hang_up_config :" + data.getString("hang_up_config"));
                        WhaleCloud.getInstance().requestHangup(data.toString());
                    } else {
                        showUItoast(getResources().getString(R.string.text_21) + " | " + status + " | " + msg);
                    }
                } catch (JSONException e) {
                    LogUtils.d(" sendHangUp fail:" + CloudGameConfig.sc_id);
                    showUItoast(getResources().getString(R.string.text_20));
                }
            }

            @Override
            public void onFailure(Exception e) {
                LogUtils.e("sendHangUp onFailure :" + e.getMessage());
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The ad screen returns with code 10001; when it closes with RESULT_OK during play, the
        // idle clock restarts so time spent on the ad does not count.
        if (requestCode == 10001 && resultCode == RESULT_OK) {
            isShowAd = false;
            if (isGameing) {
                LogUtils.d("onCloseAd=====广告关闭，开始倒计时");
                updateGameInputTime();
            }
        } else if (resultCode == CustomKeyMouseLayoutActivity.RESULT_CODE || resultCode == CustomGamePadLayoutActivity.RESULT_CODE){
            CMd.Syo( "编辑方案保存===回调到游戏界面===");
            if (programChoiceDialog != null){
                CMd.Syo( "编辑方案保存===初始化数据列表下标===");
                programChoiceDialog.initListIndex();
            }

            if (CMds.updateLayout == null){
                CMd.Syo( "编辑方案保存===初始化数据列表下标===为空");
                customLayoutUtil.loadCustomLayout(false, currProgram);
            } else {
                CMd.Syo( "编辑方案保存===初始化数据列表下标===不为空");
                currProgram =  CMds.updateLayout;
                customLayoutUtil.loadCustomLayout(false, CMds.updateLayout);
            }

            // currProgram must be non-null here; a gamepad layout hides the mouse icon.
            showOrHideMouseIcon(!currProgram.isGamePad());
        }
    }

    /**
     * Callable from any thread because the bar is only touched through view posts. At 100 a
     * short-lived thread shows the full bar, waits 500 ms so it stays visible, then hides the
     * loading screen and reveals the capacity overlay; smaller values only update the bar.
     */
    private void updateLoadingProgess(int progess) {
        // Stored first so loadingTimer continues counting from this value.
        loadingProgesss = progess;
        if (progess == 100) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    pbLoading.post(new Runnable() {
                        @Override
                        public void run() {
                            pbLoading.setProgress(loadingProgesss);
                        }
                    });
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    pbLoading.post(new Runnable() {
                        @Override
                        public void run() {
                            loadingContainer.setVisibility(View.GONE);
                            sflyCapacity.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }).start();
        } else {
            pbLoading.post(new Runnable() {
                @Override
                public void run() {
                    pbLoading.setProgress(loadingProgesss);
                }
            });
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        LogUtil.d("dispatchKeyEvent:" + event.toString());
        // Space, Enter, Escape and numpad Enter go straight to the engine, with down decided by
        // ACTION_DOWN, before any view can use them. Because onKeyDown and onKeyUp are skipped for
        // them, these keys neither reach the quit checks nor reset the idle clock.
        int keyCode = event.getKeyCode();
        if (keyCode == KeyEvent.KEYCODE_SPACE ||
                keyCode == KeyEvent.KEYCODE_ENTER ||
                keyCode == KeyEvent.KEYCODE_ESCAPE ||
                keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) {
            return WhaleCloud.getInstance().handleKeyEvent(event.getKeyCode(), event, event.getAction() == KeyEvent.ACTION_DOWN);
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Runs once a second on the Timer thread: it stops itself once the activity is finishing,
     * copies the render view's size into CMd when laid out, advances the idle countdown, and every
     * 30 ticks calls OpenApiRequest.cost with scId and 1.
     */
    private class TickTimerTask extends TimerTask {
        @Override
        public void run() {
            // Checked on every tick so the timer cancels itself as soon as the activity starts
            // finishing, before onDestroy runs.
            if (isFinishing()) {
                if (tickTimer != null) {
                    tickTimer.cancel();
                }
                if (tickTimerTask != null) {
                    tickTimerTask.cancel();
                }
                return;
            }
            if (svVideoRender != null && svVideoRender.getHeight() > 0 && svVideoRender.getWidth() > 0) {
                CMd.screenWidth = svVideoRender.getHeight(); //界面已经进行了横屏判断了
                CMd.screenHeight = svVideoRender.getWidth();
            }
            // While a layout editor is open the clock is kept fresh instead of counted.
            if (isCancelCountDown) {
                updateGameInputTime();
            } else {
                countdown();
            }
            // Example: starting from 30, the first tick makes 31 and reports at once; ticks two to
            // thirty count 1 to 29 and return; tick thirty-one reaches 30 and reports again, so
            // reports go out at seconds 1, 31, 61 and so on.
            tick_count++;
            if (tick_count < 30) {
                return;
            }
            tick_count = 0;
            // 云游戏续费上报：游戏开始后，每隔30秒上报一次接口，并记录接口返回
            OpenApiRequest.cost(scId, 1, new HttpResultListener() {
                @Override
                public void onResponse(String response, int resultCode, String msg) {
                    LogUtils.d("body: " + response + ",code:" + resultCode + ",msg:" + msg);
                    // Only HTTP 200 with a body is parsed; a body whose status is not 200 is
                    // reported to the log endpoint and dropped. remind 1 raises a toast with
                    // remain_times between the text_33 and text_34 strings, and remain_times of 0
                    // or less toasts text_35 and calls exitGame. Any exception while handling the
                    // body is reported instead of thrown.
                    if (resultCode == 200 && !BaseUtil.isEmptyStr(response)) {
                        try {
                            Gson gson = new Gson();
                            costEntity resp = gson.fromJson(response, costEntity.class);
                            if (resp == null || resp.status != 200) {
                                ApiRequest.getInstance().report("android_log", "云游戏计费,解析异常上报,resp为空,body=" + response);
                                return;
                            }
                            LogUtils.d("cost: " + resp.toString());
                            LogUtils.d("cost resp.data.remain_times: " + resp.data.remain_times);
                            if (resp.data != null && resp.data.remind == 1) {
                                MainHandler.getInstance().post(() -> {
                                    Toast.makeText(CloudGameActivity.this,
                                            getResources().getString(R.string.text_33)  + resp.data.remain_times + getResources().getString(R.string.text_34), Toast.LENGTH_LONG
                                    ).show();
                                });
                            }
                            if (resp.data != null && resp.data.remain_times <= 0) {
                                LogUtils.d("时间已用完，退出游戏 : " + resp.data.remain_times);
                                MainHandler.getInstance().post(() -> {
                                    Toast.makeText(CloudGameActivity.this,
                                            getResources().getString(R.string.text_35) ,
                                            Toast.LENGTH_LONG
                                    ).show();
                                });
                                exitGame("时间耗尽");
                            }
                        } catch (Exception e) {
                            ApiRequest.getInstance().report("android_log", "云游戏计费,解析异常上报,body=" + response);
                        }
                    } else {
                        ApiRequest.getInstance().report("android_log", "云游戏计费,code:" + resultCode + ",body=" + response);
                    }
                }

                @Override
                public void onFailure(Exception e) {
                    // A failed request is only reported; the next one goes out 30 ticks later.
                    ApiRequest.getInstance().report("android_log", "云游戏计费心跳失败:" + e.getMessage());
                }
            });
        }
    }

    /**
     * eventbus：消息，
     * category=CUSTOM_LAYOUT_SET_SHOW：方案展示
     * category=CUSTOM_LAYOUT_SET_EDIT：编辑方案，进入布局编辑界面
     * category=CUSTOM_LAYOUT_SET_LIST_DIALOG：显示方案列表
     * category=CUSTOM_LAYOUT_SET_OPEN_KEYBOARD：打开虚拟键盘
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CmdMessage event) {
        // Runs on the main thread. event.id must be non-null since equals is called on it, and ids
        // not listed here are ignored.
        if (event.id.equals("CLOSE_CLOUDGAME_ACTIVITY")) {
            CMd.Syo(  "关于悬浮窗===接收到关闭游戏界面" );
            finish();
        } else if ( event.id.equals( CmdMessage.TOAST_MESSAGE ) ){
            String msg = event.msg;
            if( !CMd.isNull(msg) ){
                ToastUtil.Toast( this,msg );
            }
        } else if (event.id.equals("CUSTOM_LAYOUT_SET_SHOW") ){ //region 方案展示
            String msg = event.msg;
            CMd.Syo( "右侧设置h5交互 接收eventbus CUSTOM_LAYOUT_SET_SHOW msg="+msg );
            // The parsed program must be non-null, since its toString is called right away; it
            // then replaces currProgram and loads at once.
            CustomLayoutBean.Program program = JsonUtil.parseJson( msg, CustomLayoutBean.Program.class );
            CMd.Syo( "右侧设置h5交互 接收eventbus json转换 cloudLayoutJson="+program.toString()  );
            currProgram = program;
            showOrHideMouseIcon(!program.isGamePad());
            customLayoutUtil.loadCustomLayout( false,currProgram );
        }else if (event.id.equals("CUSTOM_LAYOUT_SET_EDIT") ){ //region 编辑方案，进入布局编辑界面
            String msg = event.msg;
            CMd.Syo( "右侧设置h5交互 接收eventbus CUSTOM_LAYOUT_SET_EDIT msg="+msg );
            // An empty message does nothing; otherwise the settings page is hidden first so the
            // editor opens over the game.
            if( !CMd.isNull(msg) ){
                if( null != mRtGameWebSettingDialog && mRtGameWebSettingDialog.isShowing()){
                    mRtGameWebSettingDialog.hide();
                }
                CustomLayoutBean.Program program = JsonUtil.parseJson( msg, CustomLayoutBean.Program.class );
                CMd.Syo( "右侧设置h5交互 接收eventbus json转换 cloudLayoutJson="+program.toString()  );
                currProgram = program;
                editProgram();
            }
        }else if (event.id.equals("CUSTOM_LAYOUT_SET_LIST_DIALOG") ){ //region 显示方案列表
            CMd.Syo( "右侧设置h5交互 接收eventbus CUSTOM_LAYOUT_SET_LIST_DIALOG" );
            if( null != mRtGameWebSettingDialog && mRtGameWebSettingDialog.isShowing()){
                mRtGameWebSettingDialog.hide();
            }

            if( null != programChoiceDialog ){
                programChoiceDialog.show();
            }
        }else if (event.id.equals("CUSTOM_LAYOUT_SET_OPEN_KEYBOARD") ){ //region 打开虚拟键盘
            CMd.Syo( "右侧设置h5交互 接收eventbus CUSTOM_LAYOUT_SET_LIST_DIALOG" );
            if( null != mRtGameWebSettingDialog && mRtGameWebSettingDialog.isShowing()){
                mRtGameWebSettingDialog.hide();
            }
            virtualKeyboardController.toggle();
        }else if (event.id.equals(CmdMessage.TEST_TOAST) ){ //region 测试日志显示
            String msg = event.msg;
            CMd.Syo("TEST_TOAST===测试——打印日志在界面");
            TestUtil.test_MainLog(tv_toast_error,msg);
        } else if (event.id.equals(CmdMessage.SHOW_DEFAULT_PROGRAM)){
            customLayoutUtil.isNewHandleLayout = false;
            CMd.Syo("接收到消息===SHOW_DEFAULT_PROGRAM");
            showDefaultProgram();
        }
    }

    private void showDefaultProgram() {
        // Only the stored value "mouse" selects keyboard-mouse; any other or absent value gives
        // the gamepad default. The icon check is posted, so it sees the new currProgram.
        boolean isKeyBoard = "mouse".equals(CacheManager.getConfig("opmode"));//非mouse为手柄，mouse为键鼠
        currProgram = customLayoutUtil.generateDefLayout(false, !isKeyBoard);
        showOrHideMouseIcon(isKeyBoard);//if show mouse icon
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Reached only for touches no view consumed. Those in the top tenth of the current display
        // height are consumed here: on a 1080-pixel-tall display, y below 108 is swallowed and
        // anything lower takes the default handling. The locals read fresh metrics and shadow the
        // fields.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;

        event.getX();
        float y = event.getY();

        CMd.Syo( "外接鼠标值==="+ y +"   "+ screenHeight );
        if( y < screenHeight * 0.1 ){
            CMd.Syo( "外接鼠标值===消费");
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        // Only logs and defers to the default handling; it logs the screenHeight field measured in
        // initUI.
        event.getX();
        float y = event.getY();
        CMd.Syo( "外接鼠标值===onGenericMotionEvent==" + y +"   "+ screenHeight );
        return super.onGenericMotionEvent(event);
    }

    /**
     * Assigned at the end of onCreate and used only for the rumble device lookup.
     */
    private InputManager inputManager;

    /**
     * Attached to whichever render view initUI binds; each time its bounds change, the engine's
     * game rect follows them, including after changeFace resizes the view.
     */
    private View.OnLayoutChangeListener OnVideoViewLayoutChange = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            LogUtil.i("onLayoutChange 游戏区域 videoView " + left + "," + top + "," + right + "," + bottom);
            setGameRect( left, top, right, bottom);
        }
    };
}
