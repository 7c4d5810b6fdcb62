/*
 * Starts the different game screens from a PlayInfo. An emulator screen is keyed by gameKey, the
 * cloud game screen takes a start mode and scId, and the web game screen takes a path. Each method
 * copies only the fields its screen reads into intent extras and starts the activity from the
 * given context. The PlayInfo constructor used must therefore fill those fields.
 */
package com.briteto.roamtool;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.seleuco.mame4droid.MAME4droid;
import com.miretix.util.CMd;
import com.miretix.util.LogUtil;
import com.briteto.jyengine.JyConfig;
import com.briteto.roamtool.rt.CloudGameActivity;
import com.briteto.roamtool.ui.H5GamesActivity;

public class Play {
    public static void emulator(Context context, PlayInfo gameInfo) {
        Bundle bundle = new Bundle();
        bundle.putString(MAME4droid.INTENT_GAME_KEY, gameInfo.gameKey);
        bundle.putBoolean(MAME4droid.SHOW_AD, gameInfo.showAd);
        Intent intent = new Intent(context, MAME4droid.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * 启动云游戏
     *
     * @param context  上下文
     * @param mode     类型
     * @param gameInfo 详情
     */
    public static void cloudGame(Context context, JyConfig.START_GAME_MODE mode, PlayInfo gameInfo, boolean enable_restart) {

        CMd.Syo("激励广告跟踪===cloudGame===playInfo=" + gameInfo.toString());

        Intent intent = new Intent(context, CloudGameActivity.class);
        // NEW_TASK lets the cloud game start from a context that is not an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("start_game_mode", mode);
        intent.putExtra("scId", gameInfo.scId);
        intent.putExtra("showAd", gameInfo.showAd);
        intent.putExtra("gameIcon", gameInfo.gameIcon);
        LogUtil.d("cloudGame enable_restart:" + enable_restart);
        LogUtil.d("cloudGame handle_custom_id:" + gameInfo.handle_custom_id);
        // Only this overload adds enable_restart and handle_custom_id; the shorter overload leaves
        // those extras out.
        intent.putExtra("enable_restart", enable_restart);
        intent.putExtra("handle_custom_id", gameInfo.handle_custom_id);

        context.startActivity(intent);
    }

    public static void cloudGame(Context context, JyConfig.START_GAME_MODE mode, PlayInfo gameInfo) {
        Intent intent = new Intent(context, CloudGameActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("start_game_mode", mode);
        intent.putExtra("scId", gameInfo.scId);
        intent.putExtra("showAd", gameInfo.showAd);
        intent.putExtra("gameIcon", gameInfo.gameIcon);
        context.startActivity(intent);
    }

    public static void h5Game(Context context, PlayInfo gameInfo) {
        // Unlike the cloud game launches, no NEW_TASK flag is set here.
        Intent intent = new Intent(context, H5GamesActivity.class);
        intent.putExtra("gamePath", gameInfo.gamePath);
        intent.putExtra("gameKey", gameInfo.gameKey);
        intent.putExtra("scId", gameInfo.scId);
        intent.putExtra("showAd", gameInfo.showAd);
        context.startActivity(intent);
    }

    /**
     * Plain holder whose three constructors fill different fields. For example, PlayInfo(icon,
     * scId, showAd) leaves gamePath and gameKey null and handle_custom_id 0 until the setter is
     * called.
     */
    public static class PlayInfo {
        public String gamePath;
        public String gameKey;
        public int scId;
        public boolean showAd;
        public String gameIcon;
        public int handle_custom_id;

        public int getHandle_custom_id() {
            return handle_custom_id;
        }

        public void setHandle_custom_id(int handle_custom_id) {
            this.handle_custom_id = handle_custom_id;
        }

        public PlayInfo(String gameIcon, int scId, boolean showAd) {
            this.gameIcon = gameIcon;
            this.scId = scId;
            this.showAd = showAd;
        }

        public PlayInfo(String gameKey, boolean showAd) {
            this.gameKey = gameKey;
            this.showAd = showAd;
        }

        public PlayInfo(String gamePath, String gameKey, int scId, boolean showAd) {
            this.gamePath = gamePath;
            this.gameKey = gameKey;
            this.scId = scId;
            this.showAd = showAd;
        }

        @Override
        public String toString() {
            return "PlayInfo{" +
                    "gamePath='" + gamePath + '\'' +
                    ", gameKey='" + gameKey + '\'' +
                    ", scId=" + scId +
                    ", showAd=" + showAd +
                    ", gameIcon='" + gameIcon + '\'' +
                    ", handle_custom_id=" + handle_custom_id +
                    '}';
        }
    }
}
