// Stand-in for com.seleuco.mame4droid.MAME4droid, the MAME4droid arcade emulator's activity (native MAME core;
// not available here). It runs no game: it shows the game key and the ROM file it would load, and posts the
// START_MAME / END_MAME (and SKIP_AD_PAGE when SHOW_AD) events on EventBus as HashMaps, as MainActivity expects.
package com.seleuco.mame4droid;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.miretix.eventbus.StopActivityEvent;
import com.miretix.mame.MameDownLoadUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.File;
import java.util.HashMap;

/**
 * 模拟器界面。游戏 key 由 Play.emulator 传入，ROM 取 MameDownLoadUtil.getRomFile(context, key)。
 */
public class MAME4droid extends Activity {
    private static final String TAG = "MAME4droid";
    public static final String INTENT_GAME_KEY = "game_key";
    public static final String SHOW_AD = "show_ad";
    public static final String SKIP_AD_PAGE = "skip_ad_page";
    public static final String START_MAME = "start_mame";
    public static final String END_MAME = "end_mame";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String gameKey = getIntent().getStringExtra(INTENT_GAME_KEY);
        File rom = MameDownLoadUtil.getRomFile(this, gameKey);
        Log.i(TAG, "start " + gameKey + " rom:" + rom + " exists:" + rom.exists());
        // Shows only a text view with the game key and ROM path and runs no game, unlike the
        // MAME4droid emulator, whose activity starts its native MAME core and plays the ROM.
        TextView tv = new TextView(this);
        tv.setText("MAME4droid\n" + gameKey + "\n" + rom.getAbsolutePath() + (rom.exists() ? "" : "\n(ROM 不存在)"));
        setContentView(tv);

        Emulator.setInMAME(true);
        EventBus.getDefault().register(this);
        post(START_MAME);
        if (getIntent().getBooleanExtra(SHOW_AD, false)) {
            post(SKIP_AD_PAGE);
        }
    }

    /** 排队成功等场合，MainActivity 按类名要求当前界面退出 */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onExitEvent(StopActivityEvent event) {
        if (getClass().getName().equals(event.activityName)) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        Emulator.setInMAME(false);
        post(END_MAME);
    }

    private static void post(String key) {
        HashMap<String, Object> event = new HashMap<>();
        event.put(key, true);
        EventBus.getDefault().post(event);
    }
}
