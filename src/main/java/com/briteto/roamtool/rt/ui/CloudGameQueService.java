/*
 * Keeps the user in a cloud-game queue while they use the rest of the app, and shows their place
 * in a small floating overlay button. A QueCmd start event from EventBus stores the queue id,
 * grade and game key, builds the button and starts a repeating timer that polls the queue API.
 * Status 201 replies refresh the shown position. A 200 reply stops polling, brings the app forward
 * and opens a success dialog with a 30 second countdown; any other status ends the queue. stopQue
 * removes the button, stops polling, asks the server to cancel and posts a stop QueEvent. Events
 * arrive on a background thread, so every window and widget change is posted through MainHandler,
 * and the static flags let other code read the queue state.
 */
package com.briteto.roamtool.rt.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Binder;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.ViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.common.ad.utils.LogUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lid.lib.LabelButtonView;
import com.seleuco.mame4droid.MAME4droid;
import com.miretix.eventbus.QueCmd;
import com.miretix.eventbus.QueEvent;
import com.miretix.manager.EventBusManager;
import com.miretix.util.BaseUtil;
import com.miretix.util.CMd;
import com.miretix.util.LogUtil;
import com.miretix.util.MainHandler;
import com.miretix.util.NotificationUtils;
import com.miretix.util.TimerUtil;
import com.briteto.roamtool.R;
import com.briteto.roamtool.manager.RtActivityManager;
import com.briteto.roamtool.rt.HttpUtils.HttpResultListener;
import com.briteto.roamtool.rt.api.OpenApiRequest;
import com.briteto.roamtool.rt.dialog.RtCloudGameQueSuccessDialog;
import com.briteto.roamtool.rt.entity.cancelQueueEntity;
import com.briteto.roamtool.rt.entity.playQueueEntity;
import com.briteto.roamtool.ui.H5GamesActivity;
import com.briteto.roamtool.ui.SplashActivity;
import com.briteto.roamtool.utils.AppTopUtils;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class CloudGameQueService extends Service {

    /**
     * On Android O and later this is a suffix, and the channel id becomes the package name plus
     * ".que". Below O the raw value goes to the builder.
     */
    public static final String CHANNEL_ID = ".que";
    private static final String TAG = "CloudGameQueService";


    /**
     * Given in dp and used for both the width and the height, so the overlay is square.
     */
    private final int BUTTON_WIDTH = 60;
    private final int LABEL_WIDTH = 7;
    private final int LABEL_TEXT_SIZE = 9;
    private final int BUTTON_TEXT_SIZE = 10;
    private final int LABEL_TEXT_STYLE = Typeface.BOLD;

    private WindowManager windowManager;
    /**
     * Rebuilt by each createButton call. FloatingOnTouchListener moves the window by writing x and
     * y here and passing the object back to updateViewLayout.
     */
    private WindowManager.LayoutParams btLayoutParams;
    /**
     * The overlay now shown. onQueCmd replaces it only while isQue is false, and hide clears it
     * only if no newer button has replaced it by then.
     */
    LabelButtonView labelButtonView;
    private Dialog mDiaglog;
    private WindowManager.LayoutParams dgLayoutParams;

    /**
     * True from onCreate until onDestroy.
     */
    public static boolean isStarted;
    /**
     * Set true only in startGame. Both startQue and stopQue reset it to false.
     */
    public static boolean isQueSucc;
    /**
     * True from the first startQue until hide. While it is true, later start commands keep the
     * current button and only relabel it.
     */
    public static boolean isQue;
    NotificationUtils notificationUtils;
    /**
     * Zero-based queue position from the last 201 reply, sent with queObject when the button is
     * tapped.
     */
    int num;


    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.d("onCreate");
        // Runs the service in the foreground only on O and later, using notification id 2.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(2, buildNotification());
        }
        isStarted = true;
        windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);

        // The guard stops a second register call from throwing if the service is already
        // subscribed.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private Notification buildNotification() {
        Intent intent = new Intent(this, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Tapping the notification opens SplashActivity in a new task. FLAG_UPDATE_CURRENT reuses
        // the PendingIntent for request code 0.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        String channelId = CHANNEL_ID;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channelId = getPackageName() + CHANNEL_ID;
            NotificationChannel channel = new NotificationChannel(channelId, "Main",
                    NotificationManager.IMPORTANCE_LOW);
            channel.setLightColor(Color.BLUE);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.mipmap.icon_logo)
                .setContentTitle(getString(R.string.app_name) + getResources().getString(R.string.text_50) + "...")
                .setContentIntent(pendingIntent)
                .setAutoCancel(false)
                .setOngoing(true);
        return builder.build();
    }

    private LabelButtonView createButton(String gameIcon) {
        // Each call makes new params and overwrites the field, and the touch listener then reads
        // the new ones.
        btLayoutParams = new WindowManager.LayoutParams();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            btLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            btLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }

        btLayoutParams.format = PixelFormat.RGBA_8888;


        // With LEFT|TOP gravity, x and y are pixel offsets from the top-left corner, so the button
        // first appears 50 px in on both axes.
        btLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        // NOT_FOCUSABLE keeps key input with the app below, and NOT_TOUCH_MODAL lets touches
        // outside the button reach the windows behind it.
        btLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

        // Converts 60 dp to pixels. At a density of 3 the button is 180 by 180 px.
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                BUTTON_WIDTH, getResources().getDisplayMetrics());
        btLayoutParams.width = width;
        btLayoutParams.height = width;
        btLayoutParams.x = 50;
        btLayoutParams.y = 50;


        // Built on the application context, because the overlay belongs to the service and not to
        // any activity.
        LabelButtonView bt = new LabelButtonView(getApplicationContext());
        bt.setBackgroundColor(Color.parseColor("#03a9f4"));

        // The logo replaces the plain colour at once and stays until Glide delivers the game icon.
        bt.setBackgroundResource(R.mipmap.icon_logo);
        // The custom ViewTarget puts the loaded icon on the background, not on an image, because
        // the view is a button. Disk cache ALL keeps both source and transformed copies.
        Glide.with(getApplicationContext())
                .load(gameIcon)
                .apply(new RequestOptions()
                        .centerCrop()
                        .placeholder(R.mipmap.icon_logo)

                )
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(new ViewTarget<LabelButtonView, Drawable>(bt) {
                    @Override
                    public void onResourceReady(@NonNull Drawable drawable, @Nullable Transition<? super Drawable> transition) {
                        bt.setBackground(drawable);
                    }
                });

        bt.setTextColor(Color.parseColor("#03a9f4"));
        bt.setGravity(Gravity.CENTER);
        bt.setText("");
        bt.setTextSize(BUTTON_TEXT_SIZE);

        bt.setLabelBackgroundColor(Color.parseColor("#03A9F4"));
        bt.setLabelHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, LABEL_WIDTH, getResources().getDisplayMetrics()));

        bt.setLabelOrientation(1);
        bt.setLabelText("");
        bt.setLabelTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, LABEL_TEXT_SIZE, getResources().getDisplayMetrics()));
        bt.setLabelTextStyle(LABEL_TEXT_STYLE);

        // LABEL_WIDTH / 2 is integer division and gives 3. So 60 / sqrt(2) - 3 gives about 39.43
        // dp. At a density of 2 that is 78.86 px, cast to 78, then halved to 39 px below.
        float labelDistance = (float) (BUTTON_WIDTH / Math.sqrt(2) - LABEL_WIDTH / 2);
        LogUtil.d("labelDistance:" + labelDistance);
        LogUtil.d("BUTTON_WIDTH:" + BUTTON_WIDTH);
        LogUtil.d("LABEL_WIDTH:" + LABEL_WIDTH);
        bt.setLabelDistance((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, labelDistance, getResources().getDisplayMetrics()) / 2);

        return bt;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Bound clients get the binder, whose getService returns this instance.
        return floatingButtonBinder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.e("=================================onDestroy==================");
        isStarted = false;
        if (notificationUtils != null) {
            MainHandler.getInstance().post(() -> {
                notificationUtils.cancel(0);
            });
        }
        // Leaving the service also cancels any queue on the server, using the reason "onDestroy",
        // and posts the stop event.
        stopQue("onDestroy");
        if (EventBus.getDefault().isRegistered(CloudGameQueService.this)) {
            EventBus.getDefault().unregister(CloudGameQueService.this);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils.i("=================================onStartCommand==================");
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Clears isQue at once, so the next start command builds a new button. The window removal
     * itself is posted to the main thread.
     */
    final void hide() {


        if (isQue) {
            isQue = false;
        }
        if (labelButtonView != null) {
            // The button shown now is removed, even when a start has replaced the field before the
            // post runs.
            LabelButtonView shownButton = labelButtonView;
            MainHandler.getInstance().post(() -> {
                try {
                    windowManager.removeView(shownButton);

                    if (labelButtonView == shownButton) {
                        labelButtonView = null;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

        }
    }


    /**
     * Dragging moves the overlay by a third of the finger's travel. A release that leaves the
     * window within 20 px of where the gesture began counts as a tap.
     */
    private class FloatingOnTouchListener implements View.OnTouchListener {
        /**
         * Set on ACTION_DOWN in view coordinates and not updated during moves, so each move
         * offsets from the down point.
         */
        float lastX = 0;
        float lastY = 0;
        int dragState = 0;
        int oldOffsetX = 0;
        int oldOffsetY = 0;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            final int action = event.getAction();
            float x = event.getX();
            float y = event.getY();
            // dragState 0 means no drag is in progress, so the window position is snapshotted as the
            // reference for the tap check. It returns to 0 only after a release beyond the tap
            // threshold.
            if (dragState == 0) {
                oldOffsetX = btLayoutParams.x;
                oldOffsetY = btLayoutParams.y;
            }


            if (action == MotionEvent.ACTION_DOWN) {
                lastX = x;
                lastY = y;
            } else if (action == MotionEvent.ACTION_MOVE) {
                // The cast binds before the division, so the delta is truncated and then divided
                // as an int. A 7.8 px move becomes 7 / 3 = 2 px, and moves under 3 px add nothing.
                btLayoutParams.x += (int) (x - lastX) / 3;
                btLayoutParams.y += (int) (y - lastY) / 3;
                dragState = 1;
                try {
                    windowManager.updateViewLayout(v, btLayoutParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (action == MotionEvent.ACTION_UP) {

                int newOffsetX = btLayoutParams.x;
                int newOffsetY = btLayoutParams.y;
                // Both axes must stay within 20 px of the snapshot. Moving 15 px right and 25 px
                // down is treated as a drag, not a tap.
                if (Math.abs(oldOffsetX - newOffsetX) <= 20
                        && Math.abs(oldOffsetY - newOffsetY) <= 20) {

                    clickToResume();


                } else {
                    dragState = 0;
                }
            }

            // Consuming every event keeps the whole gesture, down through up, coming to this
            // listener.
            return true;

        }
    }

    private void clickToResume() {
        // When the app is already in front, the queue details are posted as a Map for some
        // subscriber to show a prompt. Otherwise the tap only brings the app forward.
        if (AppTopUtils.isTopApp(this)) {
            if(queObject!=null){
                Map<String, Object> map = new HashMap<>();
                map.put("show_prompt_dialog", queObject);
                map.put("show_prompt_dialog_num", num);
                EventBus.getDefault().post(map);
            }
        } else {
            AppTopUtils.bring2Front(this);
        }
    }

    public class FloatingButtonBinder extends Binder {
        public CloudGameQueService getService() {
            return CloudGameQueService.this;
        }
    }

    private final FloatingButtonBinder floatingButtonBinder = new FloatingButtonBinder();


    /**
     * 定时刷新排队状态
     *
     * @param zs
     */
    private void requestQueApi(boolean... zs) {
        LogUtil.d("playque :" + play_queue_id);
        // stopQue resets the id to 0, so a timer tick that fires after a stop makes no request.
        if (play_queue_id <= 0) {
            return;
        }
        OpenApiRequest.playQueue(play_queue_id, queue_grade, new HttpResultListener() {
            @Override
            public void onResponse(String response, int code, String msg) {
                LogUtil.d("playque onResponse");
                // Only HTTP 200 with a non-empty body is parsed. Other codes are only logged, and
                // the timer keeps polling.
                if (code == 200) {

                    if (!TextUtils.isEmpty(response)) {


                        try {
                            Gson gson = new Gson();
                            playQueueEntity queueEntity = gson.fromJson(response, playQueueEntity.class);
                            if (queueEntity != null) {
                                // A body status of 200 is handled as the queue being ready.
                                if (queueEntity.status == 200) {

                                    // Captured now so the dialog's start action uses this reply's
                                    // id, whatever the field holds when the user taps.
                                    String playQueId = String.valueOf(play_queue_id);
                                    LogUtil.d("排队成功!");
                                    if (!AppTopUtils.isTopApp(getApplicationContext())) {
                                        AppTopUtils.bring2Front(getApplicationContext());
                                    }

                                    // 关闭定时器
                                    LogUtil.d("停止计时器");
                                    // Polling stops here so no further replies reach the dialog
                                    // logic.
                                    if (queueTimer != null) {
                                        queueTimer.stop();

                                    }

                                    MainHandler.getInstance().post(() -> {

                                        Toast.makeText(getApplicationContext(), getString(R.string.dialog_que_succ), Toast.LENGTH_LONG).show();

                                        // 获取当前所处的 activity
                                        Activity activity = RtActivityManager.get().getCurrentActivity();

                                        LogUtils.d("service activity1====" + activity);
                                        if (activity == null) {
                                            activity = AppTopUtils.getCurrentActivity();
                                        }

                                        LogUtils.d("service activity2====" + activity);

                                        // If a success dialog is still open, this reply cancels it
                                        // and opens no new one and no countdown.
                                        if (rtCloudGameQueSuccessDialog != null && rtCloudGameQueSuccessDialog.isShowing()) {
                                            rtCloudGameQueSuccessDialog.cancel();
                                        } else {
                                            if (activity == null) {
                                                // Returns from the posted lambda only, so with no
                                                // activity to attach to, no dialog or countdown is
                                                // made.
                                                return;
                                            }
                                            RtCloudGameQueSuccessDialog.JumpWebListener listener = new RtCloudGameQueSuccessDialog.JumpWebListener() {
                                                @Override
                                                public void onSuccess() {
                                                    startGame(playQueId);

                                                }

                                                @Override
                                                public void onCancel() {
                                                    stopQue("NegativeButton");

                                                    if (countDownTimer != null) {
                                                        countDownTimer.cancel();
                                                        countDownTimer = null;
                                                    }
                                                }

                                                @Override
                                                public void onJump(String url) {

                                                }
                                            };

                                            rtCloudGameQueSuccessDialog = RtCloudGameQueSuccessDialog.build(activity, listener);
                                            rtCloudGameQueSuccessDialog.show();

                                            EventBusManager.queSuccessService();


                                            // Cancels any earlier countdown, so at most one runs
                                            // and its ticks update only the current dialog.
                                            if (countDownTimer != null) {
                                                countDownTimer.cancel();
                                                countDownTimer = null;
                                            }
                                            //自己创建倒计时
                                            countDownTimer = new CountDownTimer(30000L, 1000L) {
                                                @Override
                                                public void onTick(long millisUntilFinished) {
                                                    LogUtil.d("排队成功倒计时 onTick=====" + millisUntilFinished);
                                                    CMd.Syo("排队===时间倒计时==" + millisUntilFinished);
                                                    MainHandler.getInstance().post(() -> {
                                                        try {
                                                            if (rtCloudGameQueSuccessDialog != null && rtCloudGameQueSuccessDialog.isShowing()) {
                                                                rtCloudGameQueSuccessDialog.getAcTvContinue().setText(
                                                                        getResources().getString(R.string.text_121) +
                                                                                "(" + millisUntilFinished / 1000L + "s)"
                                                                );
                                                            }

                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    });
                                                }

                                                @Override
                                                public void onFinish() {
                                                    // The countdown ran out without a choice. The dialog
                                                    // is closed and stopQue cancels the queue on the
                                                    // server with the reason "onFinish".
                                                    countDownTimer.cancel();
                                                    countDownTimer = null;

                                                    try {
                                                        if (rtCloudGameQueSuccessDialog != null && rtCloudGameQueSuccessDialog.isShowing()) {
                                                            rtCloudGameQueSuccessDialog.cancel();
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                    stopQue("onFinish");
                                                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.text_51), Toast.LENGTH_LONG).show();
                                                }
                                            };

                                            countDownTimer.start();
                                        }
                                    });

                                    // Removes the overlay and clears isQue but keeps
                                    // play_queue_id, so a later stopQue from the dialog can still
                                    // cancel with it.
                                    hide();


                                } else if (queueEntity.status == 201) {
                                    try {
                                        JSONObject object = new JSONObject(response);

                                        JSONObject data = object.optJSONObject("data");
                                        // queObject and num feed clickToResume. If "data" is
                                        // missing, data is null, and the exception is caught
                                        // here, leaving the previous values in place.
                                        queObject = data.optJSONObject("queue_object");
                                        num = data.optInt("queue_pos");

                                    } catch (Exception e) {

                                        e.printStackTrace();
                                    }


                                    LogUtil.d("继续排队!: " + response);

                                    // The reply gives a zero-based position, so "4" shows as place
                                    // 5 in both the toast and the button label.
                                    String queue_pos = queueEntity.data.queue_pos;
                                    if (!BaseUtil.isEmptyStr(queue_pos)) {
                                        int mPos = Integer.parseInt(queue_pos);

                                        MainHandler.getInstance().post(() -> {
                                            /**
                                             *当前正在游戏界面 toast不用提示
                                             */
                                            Activity activity = RtActivityManager.get().getCurrentActivity();
                                            // The toast and queNumService are skipped while a game
                                            // activity is current. The button label below is still
                                            // refreshed.
                                            if (!(activity instanceof H5GamesActivity) && !(activity instanceof MAME4droid)) {
                                                CMd.Syo("排队===toast537===" + (mPos + 1));

                                                if (CMd.isQueFirst) {
                                                    EventBusManager.queNumService(mPos + 1);
                                                }
                                                Toast.makeText(getApplicationContext(),
                                                        getResources().getString(R.string.text_52) + " " + (mPos + 1) + getResources().getString(R.string.text_53), Toast.LENGTH_LONG).show();
                                            }

                                            if (labelButtonView != null) {
                                                labelButtonView.setLabelText(getResources().getString(R.string.text_54) + (mPos + 1) + getResources().getString(R.string.text_53));
                                            }

                                        });
                                    }


                                } else {

                                    // Any other status ends the queue, and the status goes into
                                    // the reason, for example "playQueue500".
                                    LogUtil.d("排队返回异常: " + response);
                                    MainHandler.getInstance().post(() -> {
                                        Toast.makeText(getApplicationContext(),
                                                getResources().getString(R.string.text_55) + " | " + queueEntity.status, Toast.LENGTH_LONG).show();
                                    });

                                    stopQue("playQueue" + queueEntity.status);
                                }
                            }
                        } catch (JsonSyntaxException e) {

                            e.printStackTrace();
                        }
                    }
                } else {
                    LogUtil.d("排队返回异常 code=" + code + " msg=" + msg);
                }

            }

            @Override
            public void onFailure(Exception e) {
                // A failed request is only logged, and the timer tries again on its next run.
                LogUtil.e("playque onFailure");
            }
        });
    }


    /**
     * Each run polls the queue API once. startQue starts it with the arguments 100f and 10000f,
     * and the success path and stopQue stop it.
     */
    final TimerUtil queueTimer = new TimerUtil() {
        @Override
        public void runnable() {
            requestQueApi();
        }
    };
    /**
     * Counts down the 30 s success dialog. It is cleared by startGame, by the dialog's cancel
     * action and by its own onFinish.
     */
    CountDownTimer countDownTimer = null;
    RtCloudGameQueSuccessDialog rtCloudGameQueSuccessDialog;
    /**
     * Replaced by each start command, and sent in the success and stop events.
     */
    public static String game_key = "jy999999999";
    JSONObject queObject;
    /**
     * Both values come from the last start command. stopQue resets them to 0 after its cancel
     * request has read the id.
     */
    public int play_queue_id;
    public int queue_grade;


    /*启动游戏*/
    final void startGame(String _play_queue_id) {
        // Starting the game sends the success event and stops the countdown. It does not call
        // stopQue, so no cancel request is sent.
        isQueSucc = true;
        sendQueEventSucc(game_key, _play_queue_id);


        if (countDownTimer != null) {
            countDownTimer.cancel();

            countDownTimer = null;
        }
    }


    /**
     * Handles a start command. queue_position is zero-based, and 0 shows as place 1 on the label.
     */
    private void startQue(final int queue_position) {
        LogUtil.d("startQue");
        isQueSucc = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // A missing overlay permission only triggers a warning toast. addView below still
            // runs, and any exception it throws is caught and printed.
            if (!Settings.canDrawOverlays(this)) {
                MainHandler.getInstance().post(() -> {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.text_49) + "！", Toast.LENGTH_LONG).show();
                });

            }
        } else {
            LogUtil.d("startQue  error: android version need update!");
        }
        // The first start shows the button and starts polling. Later starts while queued only
        // relabel the same button.
        if (!isQue) {
            LogUtil.d("startQue isShow:" + isQue);
            isQue = true;
            MainHandler.getInstance().post(() -> {
                try {
                    windowManager.addView(labelButtonView, btLayoutParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }


                labelButtonView.setOnTouchListener(new FloatingOnTouchListener());

                labelButtonView.setLabelText(getResources().getString(R.string.text_54) + (queue_position + 1) + getResources().getString(R.string.text_53));
            });

            // Started at once on the calling thread, not inside the posted block, so polling can
            // begin before the button is on screen.
            queueTimer.start(100f, 10000f);
        } else {
            MainHandler.getInstance().post(() -> {

                labelButtonView.setLabelText(getResources().getString(R.string.text_54) + (queue_position + 1) + getResources().getString(R.string.text_53));
            });
        }

    }

    /**
     * qkey carries the caller's reason string, as in stopQue. The outcome is only logged either
     * way.
     */
    public void cancelQueueOpenApi(String qkey, int play_queue_id) {
        LogUtil.d("cancelQueueOpenApi:" + play_queue_id);
        OpenApiRequest.cancelQueue(qkey, play_queue_id, new HttpResultListener() {
            @Override
            public void onResponse(String response, int code, String msg) {
                try {
                    Gson gson = new Gson();
                    cancelQueueEntity cancelQueueEntity = gson.fromJson(response, com.briteto.roamtool.rt.entity.cancelQueueEntity.class);
                    if (cancelQueueEntity != null && cancelQueueEntity.status == 200) {
                        LogUtil.d("取消排队成功");
                    } else {
                        LogUtil.d("取消排队失败");
                    }
                } catch (JsonSyntaxException e) {
                    LogUtil.d("取消排队失败~");
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Exception e) {
                LogUtil.d("取消排队失败!");
            }
        });

    }


    /**
     * Ends the queue. It is called for QUE_STOP, onDestroy, a declined or expired success dialog,
     * and any unexpected status. The ids are reset last, because cancelQueueOpenApi reads
     * play_queue_id first.
     */
    void stopQue(String msg) {
        isQueSucc = false;
        hide();
        /*停止计时器*/
        LogUtil.d("停止计时器");
        if (queueTimer != null) {
            queueTimer.stop();
        }
        // 取消排队接口
        cancelQueueOpenApi(msg, play_queue_id);


        sendQueEventStop(game_key);

        // 重置 play_queue_id
        play_queue_id = 0;
        LogUtil.d("cancelQueueOpenApi->0 11111");
        queue_grade = 0;
    }

    /**
     * EventBus BACKGROUND mode keeps this handler off the main thread, which is why the UI work
     * inside is posted.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onQueCmd(QueCmd cmd) {
        LogUtil.d("cmd queue_grade:" + cmd.queue_grade);
        LogUtil.d("cmd play_queue_id:" + cmd.play_queue_id);

        if (cmd.id == QueCmd.QUE_START) {


            // The fields are set before startQue so the first timer poll sends the new id and
            // grade.
            queue_grade = cmd.queue_grade;
            LogUtil.d("cancelQueueOpenApi->0 2222");
            play_queue_id = cmd.play_queue_id;
            game_key = cmd.game_key;
            // While a queue is active its button stays; startQue then only updates its label.
            if (!isQue) {
                labelButtonView = createButton(cmd.gameIcon);
            }
            startQue(cmd.queue_postion);

        } else if (cmd.id == QueCmd.QUE_STOP) {
            stopQue("onQueCmd");
        } else if (cmd.id == QueCmd.REFRESH_QUE_INTERFACE) {
            // Asks for one poll now, apart from the timer.
            requestQueApi(true);
        }
    }


    void sendQueEventSucc(String game_key, String _play_queue_id) {
        QueEvent queEvent = new QueEvent();

        queEvent.id = QueEvent.QUE_EVENT_SUCC;
        queEvent.game_key = game_key;
        // The id was made with String.valueOf on an int, so parsing it back gives the same number.
        queEvent.play_queue_id = Integer.parseInt(_play_queue_id);

        EventBus.getDefault().post(queEvent);
    }


    void sendQueEventStop(String game_key) {
        QueEvent queEvent = new QueEvent();

        queEvent.id = QueEvent.QUE_EVENT_STOP;
        queEvent.game_key = game_key;

        EventBus.getDefault().post(queEvent);
    }

    /**
     * Posts a fail event with the game key and no queue id.
     */
    void sendQueEventFail(String game_key) {
        QueEvent queEvent = new QueEvent();

        queEvent.id = QueEvent.QUE_EVENT_FAIL;
        queEvent.game_key = game_key;

        EventBus.getDefault().post(queEvent);
    }

    public interface Callback {

        void onQueSucc();
    }
}
