/*
 * Runs a started service that keeps a game session represented while the app is in the background,
 * and coordinates with other components through broadcasts and EventBus. The static start() first
 * checks the overlay permission, then starts the service with the icon, mode, id and ad flag as
 * extras. On Android O and later, onStartCommand posts an ongoing notification that reopens
 * MainActivity. On every start it broadcasts the icon for the UI. A click broadcast reopens
 * MainActivity after a short delay, an EventBus map event stops the service, and onDestroy
 * broadcasts that the floating window should close. The static isRunning flag links the instance
 * lifecycle to the static stop().
 */
package com.briteto.roamtool.rt.ui;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.common.ad.utils.LogUtils;
import com.miretix.util.CMd;
import com.miretix.util.MainHandler;
import com.miretix.util.ToastUtil;
import com.briteto.jyengine.JyConfig;
import com.briteto.roamtool.R;
import com.briteto.roamtool.ui.MainActivity;
import com.briteto.roamtool.utils.AppTopUtils;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CloudGameMinimizeService extends Service {
    /**
     * On O and later this suffix is appended to the package name to form the channel id; below O
     * it is passed as-is.
     */
    public static final String CHANNEL_ID = ".mini";
    public static final String BROADCAST_CLICK = "com.example.broadcast.MAINACTIVITY_CLICK";
    /**
     * Sent with a "gameIcon" string extra by sendUpdateUiBroadcast.
     */
    public static final String BROADCAST_UPDATE_UI = "com.example.broadcast.UPDATE_UI";
    public static final String BROADCAST_CLOSE_FLOATING_WINDOW = "com.example.broadcast.CLOSE_FLOATING_WINDOW";
    /**
     * Holds the last Context passed to start().
     */
    private static Context mContext;

    /**
     * Id used by startForeground; stopForeground(true) in onDestroy removes this notification.
     */
    private static final int NOTIFICATION_ID = 1;
    /**
     * True from onCreate until onDestroy or the stop event, and shared by all static callers.
     */
    private static boolean isRunning;
    /**
     * Set only below O, where no notification intent is built; clickToResume copies its extras in
     * its fallback path.
     */
    private Intent startIntent;//系统数据
    /**
     * Built by buildNotification on O and later and reused by clickToResume to reopen
     * MainActivity.
     */
    private Intent resumeActivityIntent;


    @Override
    public void onCreate() {
        super.onCreate();
        isRunning = true;
        // The guard avoids EventBus throwing on a second registration of the same subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // 注册广播接收器
        IntentFilter filter = new IntentFilter();
        filter.addAction(BROADCAST_CLICK);
        // Only BROADCAST_CLICK is added to the filter; the receiver is unregistered in onDestroy.
        registerReceiver(miniReceiver, filter);
    }

    /**
     * Returns false without starting when the user was just sent to the overlay settings screen,
     * so the caller has to call again after permission is granted.
     */
    public static boolean start(Context context, String gameIcon, JyConfig.START_GAME_MODE scMode, int scId, boolean showAD) {
        CMd.Syo("关于悬浮窗===发送广播=start");
        mContext = context;
        if (CloudGameMinimizeService.checkOverlayPermission(context)) {
            Intent intent = new Intent(context, CloudGameMinimizeService.class);
            intent.putExtra("gameIcon", gameIcon);
            // The mode is stored as a Serializable and read back with getSerializableExtra in
            // onStartCommand.
            intent.putExtra("start_game_mode", scMode);
            intent.putExtra("scId", scId);
            intent.putExtra("showAd", showAD);
            // A service started with startForegroundService must call startForeground soon, which
            // onStartCommand does on the same API levels.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
            return true;
        }
        return false;
    }

    public static void stop(Context context) {
        if (isServiceWork(context, CloudGameMinimizeService.class.getName())) {
            context.stopService(new Intent(context, CloudGameMinimizeService.class));
        }
    }

    /**
     * Answers from the static flag alone; neither argument is read.
     */
    public static boolean isServiceWork(Context mContext, String serviceName) {
        return isRunning;
    }

    public static boolean checkOverlayPermission(Context context) {
        LogUtils.e("checkOverlayPermission ====" + Build.VERSION.SDK_INT);
        // Below M the overlay permission is granted at install time, so true is returned directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean ret = Settings.canDrawOverlays(context);
            if (!ret) {
                ToastUtil.Toast(context, context.getResources().getString(R.string.text_49));
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + context.getPackageName()));
                // Checks that some activity resolves the settings intent before launching it, so
                // startActivity cannot fail with ActivityNotFoundException.
                List<ResolveInfo> infos = context.getPackageManager()
                        .queryIntentActivities(intent,
                                PackageManager.MATCH_DEFAULT_ONLY);
                if (infos != null && !infos.isEmpty()) {
                    context.startActivity(intent);
                } else {
                    LogUtils.e("checkOverlayPermission infos====" + infos);
                    // With no settings screen to open, the check is reported as passed and the
                    // service is started anyway.
                    return true;
                }
                return false;
            } else {
                LogUtils.e("checkOverlayPermission 权限有了====");
                return true;
            }

        } else {
            return true;
        }
    }

    @Override
    public int onStartCommand(Intent dataIntent, int flags, int startId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // A missing mode extra yields a null mode; scId defaults to 0 and showAd to false.
            startForeground(NOTIFICATION_ID, buildNotification((JyConfig.START_GAME_MODE)
                            dataIntent.getSerializableExtra("start_game_mode"),
                    dataIntent.getIntExtra("scId", 0),
                    dataIntent.getBooleanExtra("showAd", false)));
        } else {
            startIntent = dataIntent;
        }
        // Runs on every start command, so each repeated start() rebroadcasts the icon.
        sendUpdateUiBroadcast(dataIntent.getStringExtra("gameIcon"));
        // After the process is killed, the system does not recreate the service.
        return START_NOT_STICKY;
    }


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private Notification buildNotification(JyConfig.START_GAME_MODE scMode, int scId, boolean showAD) {
        resumeActivityIntent = new Intent(this, MainActivity.class);
        resumeActivityIntent.putExtra("start_game_mode", scMode);
        resumeActivityIntent.putExtra("scId", scId);
        resumeActivityIntent.putExtra("showAd", showAD);
        resumeActivityIntent.putExtra("showSplash", true);//需要再次加载出来
        // NEW_TASK is required to start an activity from a service context; SINGLE_TOP reuses an
        // existing top instance instead of stacking a new one.
        resumeActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        resumeActivityIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // With request code 0 and FLAG_UPDATE_CURRENT, each rebuild replaces the extras of the
        // same PendingIntent instead of creating another.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, resumeActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        String channelId = CHANNEL_ID;

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // For example, a package named a.b gives the channel id "a.b.mini".
            channelId = getPackageName() + CHANNEL_ID;
            CMd.Syo("渠道ID查看===216===channelId=" + channelId);
            // LOW importance shows the notification without sound.
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel notificationChannel = new NotificationChannel(channelId, "cloudGame", importance);
            notificationChannel.setLightColor(Color.BLUE);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            NotificationManager manager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(notificationChannel);
        }
        CMd.Syo("渠道ID查看===223===channelId=" + channelId);

        // Below O, NotificationCompat ignores the channel id.
        return new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.mipmap.icon_logo)
                .setContentTitle(getResources().getString(R.string.text_112) + "...")
                .setContentIntent(pendingIntent)
                .setAutoCancel(false)  // 点击后不取消通知
                .setOngoing(true)//开启常驻通知
                .build();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isRunning = false;
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        // The close broadcast is sent before the foreground notification is removed.
        hideFloatBox();
        stopForeground(true);
        unregisterReceiver(miniReceiver);
    }

    public void hideFloatBox() {
        sendCloseFloatingWindowBroadcast();
    }

    private void clickToResume() {
        CMd.Syo("关于悬浮窗===执行了=clickToResume");
        if (AppTopUtils.isTopApp(this)) {
            AppTopUtils.bring2Front(this);
        }
        // Opening MainActivity is delayed 500 ms on the main handler, after the bring-to-front
        // step.
        MainHandler.getInstance().postDelayed(() -> {
            if (resumeActivityIntent != null) {
                try {
                    // A failed start is only logged, and execution falls through to rebuild the
                    // intent from startIntent.
                    startActivity(resumeActivityIntent);
                    return;
                } catch (Exception e) {
                    LogUtils.e("=================clickToResume===================" + e.getMessage());
                }
            }
            // Fallback path: builds the intent from the extras saved in onStartCommand below O,
            // adds showSplash and the same task flags.
            resumeActivityIntent = new Intent(this, MainActivity.class);
            resumeActivityIntent.putExtras(startIntent.getExtras());
            resumeActivityIntent.putExtra("showSplash", true);//需要再次加载出来
            resumeActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            resumeActivityIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(resumeActivityIntent);
        }, 500);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Map<String, Object> map) {
        // Every Map posted on EventBus arrives here; only the presence of this key matters, not
        // its value.
        if (map.containsKey("stop_cloud_game_mini_server")) {
            // Cleared at once so that stop() and isServiceWork report false before onDestroy runs.
            isRunning = false;
            stopSelf();
        }
    }

    /**
     * Runs on the main thread and dispatches by action string.
     */
    private BroadcastReceiver miniReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BROADCAST_CLICK.equals(action)) {
                // 广播事件处理
                clickToResume();
            } else if (BROADCAST_CLOSE_FLOATING_WINDOW.equals(action)) {
                // 广播事件处理
                hideFloatBox();
            }
        }
    };

    /**
     * 发送更新UI的广播
     */
    private void sendUpdateUiBroadcast(String gameIcon) {
        CMd.Syo("关于悬浮窗===发送广播=sendUpdateUiBroadcast");
        // The intent names no package, so any receiver registered for this action gets the icon.
        Intent intent = new Intent(BROADCAST_UPDATE_UI);
        intent.putExtra("gameIcon", gameIcon);
        sendBroadcast(intent);
    }


    /**
     * 发送关闭悬浮窗广播
     */
    private void sendCloseFloatingWindowBroadcast() {
        Intent closeIntent = new Intent(BROADCAST_CLOSE_FLOATING_WINDOW);
        sendBroadcast(closeIntent);
    }

    private void updateNotification() {
    }

}
