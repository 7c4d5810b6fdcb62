/*
 * Plays one of the app's own ads, an image or a video picked at random, with a per-second
 * countdown shown in tv_content. Images count down from allTime; videos count down from their
 * duration once they are prepared. When the countdown reaches zero while not paused, getRewards
 * calls JavaScriptMethod.adViewCompleted and shows a toast, and the timer stops. Closing while
 * time remains pauses the countdown and the video and asks for confirmation, while closing at zero
 * finishes at once.
 */
package com.briteto.roamtool.ui;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.miretix.util.CMd;
import com.miretix.util.TimerUtil;
import com.miretix.util.ToastUtil;
import com.briteto.roamtool.JavaScriptMethod;
import com.briteto.roamtool.R;
import com.briteto.roamtool.dialog.MyAdsCloseDialog;
import com.briteto.roamtool.manager.AdsManager;
import com.briteto.roamtool.manager.ImageManager;

/**
 * 自有广告播放界面
 */
public class MyADAcitivity extends AppCompatActivity {

    private ImageView iv_ad,iv_delete;
    private TextView tv_content;
    private VideoView v_video;
    //广告总时长
    private int allTime = 30;
    //当前时长值
    private int nowTime = 0;

    /**
     * While true, timer ticks change nothing, so the countdown is frozen while the close dialog is
     * open.
     */
    private boolean isPause = false;
    private boolean isPlayImage = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_ad);
        initView();
        initValue();
    }

    private void initView(){
        iv_ad = findViewById(R.id.iv_ad);
        iv_delete = findViewById(R.id.iv_delete);
        tv_content = findViewById(R.id.tv_content);
        v_video = findViewById(R.id.v_video);
        iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeClick();
            }
        });
    }

    //关闭点击事件
    public void closeClick(){
        // Time remains, so closing needs confirmation. Before a video is prepared nowTime is still
        // 0, so closing at that point finishes without a dialog.
        if(nowTime > 0){
            isPause = true;
            if(!isPlayImage){
                if(v_video != null && v_video.isPlaying()){
                    v_video.pause();
                }
            }
            //弹出确认关闭对话框
            MyAdsCloseDialog.build(this, new MyAdsCloseDialog.OnListener() {
                @Override
                public void onLeft() {
                    finish();
                }

                @Override
                public void onRight() {
                    isPause = false;
                    if(!isPlayImage){
                        if(v_video != null){
                            v_video.start();
                        }
                    }
                }
            }).show();
        }else{
            finish();
        }
    }

    private void initValue(){
        //首先先随机数在10以内
        int i = CMd.get_Random_Int(10);
        //随机数小于图片数量时播放对应图片，否则播放对应下标的视频
        if(i >= AdsManager.imageCount){
            i = i - AdsManager.imageCount;
            isPlayImage = false;
        }else{
            isPlayImage = true;
        }

        if(isPlayImage){
            startImage(i);
        }else{
            startVideo(i);
        }

    }

    private void startImage(int index){
        nowTime = allTime;
        isPause = false;
        iv_ad.setVisibility(View.VISIBLE);
        v_video.setVisibility(View.GONE);
        // An index past the list leaves the ImageView without an image, but the countdown still
        // runs.
        if(AdsManager.adsImageIdList != null && index < AdsManager.adsImageIdList.size()){
            ImageManager.loadRawImage(this,iv_ad,AdsManager.adsImageIdList.get(index));
        }
        remainingTimer.start(0,1000);
    }

    private void startVideo(int index){
        iv_ad.setVisibility(View.GONE);
        v_video.setVisibility(View.VISIBLE);

        CMd.Syo("广告视频===的下标==="+ index);
        Uri uri = Uri.parse(AdsManager.getVideoPath(this,index));

        v_video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                int durationMs = mp.getDuration();
                // Integer division truncates, so a 15500 ms video counts down from 15.
                nowTime = durationMs/1000;
                remainingTimer.start(0,1000);
                CMd.Syo("广告视频===的时长==="+ nowTime);
                v_video.start();
            }
        });

        v_video.setVideoURI(uri);
    }


    //倒计时时长
    TimerUtil remainingTimer = new TimerUtil() {
        @Override
        public void runnable() {
            CMd.Syo("强制固件升级===MainActivity===forceFirmwareTimer===");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(!isPause){
                        if(nowTime <= 0){
                            if (remainingTimer != null) {
                                getRewards();
                                remainingTimer.stop();
                            }
                        }else{
                            nowTime--;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    tv_content.setText(nowTime+" 秒");
                                }
                            });
                        }
                    }
                }
            });
        }
    };

    //获取奖励
    private void getRewards(){
        //通知广告观看完成
        JavaScriptMethod.adViewCompleted();
        //提示获取奖励
        ToastUtil.Toast(this,"奖励已发放");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back behaves exactly like the close button, including the confirmation while time
        // remains.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closeClick();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        //倒计时随界面结束
        remainingTimer.stop();
        super.onDestroy();
    }
}
