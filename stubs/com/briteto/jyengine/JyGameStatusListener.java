// Stand-in for the streaming engine's game-status callback (com.briteto.jyengine.JyGameStatusListener,
// part of the cloud-game engine that is not in the tree).
package com.briteto.jyengine;

import java.util.Map;

/** 游戏状态回调。The engine stand-in calls these on the main looper. */
public interface JyGameStatusListener {
    void onGameFeedBack(JyFeedBackEvent event);

    void onForwardMsgFromGs(String msg);

    void onGameStarting();

    void onGameBegin();

    void onGameStop();

    void onGameQos(Map<String, String> map);

    void onError(int code, String msg);

    void onEvent(int id, String msg);
}
