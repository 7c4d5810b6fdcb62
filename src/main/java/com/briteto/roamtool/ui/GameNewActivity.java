/*
 * Full-screen landscape activity that hosts the engine's video output. onCreate chooses either a
 * plain SurfaceView or a JySurfaceView depending on WhaleCloud's legacy flag and hands it to the
 * engine; back ends the remote session and closes; onDestroy releases the JySurfaceView. Only the
 * JySurfaceView path stores a field, so only that path is released here.
 */
package com.briteto.roamtool.ui;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.SurfaceView;

import androidx.appcompat.app.AppCompatActivity;

import com.briteto.jyengine.JySurfaceView;
import com.briteto.jyengine.WhaleCloud;
import com.briteto.roamtool.rt2.RtWhaleCloud;

/**
 * 远程设备、游戏房间的画面：信令拿到 turns 后由 MainActivity 打开，全屏显示引擎的视频。
 * 返回键结束远程会话（RtWhaleCloud.stopGame）并回到 MainActivity，后者在 onResume 里按
 * RtConstants.gameMode（device / room）通知页面 GameOut。房间销毁时由 RtActivityManager 关闭本页。
 */
public class GameNewActivity extends AppCompatActivity {

    /**
     * Assigned only in the non-legacy branch and stays null when the plain SurfaceView is used.
     */
    private JySurfaceView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sensor landscape follows either landscape side of the device but never switches to
        // portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        // 与云游戏界面相同：渲染方式 3 用旧版 SurfaceView，其余用 JySurfaceView
        if (WhaleCloud.getInstance().isLegcyView()) {
            SurfaceView legacyView = new SurfaceView(this);
            setContentView(legacyView);
            WhaleCloud.getInstance().initVideoViewLegacy(legacyView);
        } else {
            videoView = new JySurfaceView(this, null);
            videoView.jySetScaleType(JySurfaceView.ScaleType.ASPECT_FULL_SCREEN);
            setContentView(videoView);
            WhaleCloud.getInstance().initVideoView(videoView);
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called; back always runs stopGame with this activity and then
        // finish, in that order.
        RtWhaleCloud.getInstance().stopGame(this);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null in legacy mode, where nothing here needs releasing.
        if (videoView != null) {
            videoView.release();
        }
    }
}
