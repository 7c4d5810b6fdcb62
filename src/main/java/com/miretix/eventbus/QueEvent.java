/*
 * Event payload for a queue outcome: id holds one of the QUE_EVENT_ constants, and the other
 * fields name the game and the queue.
 */
package com.miretix.eventbus;

/**
 * 排队结果事件（CloudGameQueService 发出，MainActivity 接收）
 */
public class QueEvent {
    public static final int QUE_EVENT_SUCC = 1; // 排队成功，可进入游戏
    public static final int QUE_EVENT_STOP = 2; // 排队停止
    public static final int QUE_EVENT_FAIL = 3; // 排队失败

    public int id;
    public String game_key;
    public int play_queue_id;
}
