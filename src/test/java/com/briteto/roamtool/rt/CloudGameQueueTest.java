/*
 * Tests the waiting queue used when the local server has no free slots. playGame answers with a
 * queue, CloudGameQueService polls playQueue and shows a floating LabelButtonView, and once a slot
 * is found a success dialog offers to enter. The queue helper brings a new user to the first poll
 * with zero slots. setSlots(1) followed by refreshUntilReady then forces one extra poll that finds
 * the slot. queue sets the shared main field, and later steps use it to follow the started game.
 * Queue ids count 1, then 2 within a test, and the cancel checks rely on that.
 */
package com.briteto.roamtool.rt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import com.briteto.roamtool.AppHarness;
import com.briteto.roamtool.R;
import com.briteto.roamtool.RtConstants;
import com.briteto.roamtool.rt.dialog.RtCloudGameQuePromptDialog;
import com.briteto.roamtool.rt.dialog.RtCloudGameQueSuccessDialog;
import com.briteto.roamtool.rt.ui.CloudGameQueService;
import com.briteto.roamtool.ui.MainActivity;
import com.lid.lib.LabelButtonView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** 任务 4：没有空位时 playGame 回 201 → 排队服务的浮标轮询 playQueue → 排到后确认进入、取消或超时 */
@RunWith(RobolectricTestRunner.class)
public class CloudGameQueueTest {
    @Rule
    public final AppHarness app = new AppHarness();
    /**
     * Set by queue. followWhenStarted needs the activity that launched the game.
     */
    private MainActivity main;

    @Test
    public void queuedGameStartsWhenTheSlotIsAccepted() {
        queue("cloud_tank");
        // The trailing comma pins the id to exactly 1, so values such as 10 or 11 would not match.
        assertTrue(app.request("jyapi/playQueue").contains("play_queue_id=1,"));
        assertNotNull(AppHarness.overlay(LabelButtonView.class));
        assertEquals("当前排队位置：第 1位", ShadowToast.getTextOfLatestToast());

        // 空出位子，页面 RefreshQueue 立即再查一次：排到了，确认框倒计时
        app.server.setSlots(1);
        RtCloudGameQueSuccessDialog ready = refreshUntilReady();
        // The floating label is removed as soon as the slot is found.
        assertNull(AppHarness.overlay(LabelButtonView.class));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TextView enter = ready.findViewById(R.id.acTvContinue);
        // After one second of Robolectric's clock, the enter button shows its countdown at 28s.
        assertEquals("进入游戏(28s)", enter.getText().toString());

        // Entering sends playGame again with the queue id, starts the game, and sends no
        // cancelQueue.
        enter.performClick();
        app.followWhenStarted(main, CloudGameActivity.class);
        assertTrue(app.request("jyapi/playGame").contains("play_queue_id=1"));
        assertTrue(AppHarness.engineLogged("start {\"sc_id\":1001,"));
        assertNull(app.request("jyapi/cancelQueue"));
    }

    @Test
    public void declinedOrMissedSlotCancelsTheQueue() {
        queue("cloud_tank");
        app.server.setSlots(1);
        // Declining the slot sends cancelQueue with the queue id and the NegativeButton body.
        refreshUntilReady().findViewById(R.id.acTvCancel).performClick();
        AppHarness.waitFor("cancelQueue", () -> app.request("jyapi/cancelQueue") != null);
        assertTrue(app.request("jyapi/cancelQueue").contains("play_queue_id=1, body=NegativeButton"));

        // 再排一次，30 秒内不进入：取消排队
        app.server.setSlots(0);
        // Polls are counted first, so the wait can tell the new queue's first poll from the
        // earlier ones.
        int polls = app.requests("jyapi/playQueue").size();
        app.bridge().PlayGame(app.server.playGameJson("cloud_tank"));
        AppHarness.waitFor("queued again", () -> CloudGameQueService.isQue && app.requests("jyapi/playQueue").size() > polls);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // 排队提示框先显示（同 queue），排到的确认框在它之后
        app.server.setSlots(1);
        refreshUntilReady();
        // Letting the 30-second countdown run out cancels the second queue, id 2, with the
        // onFinish body and shows a toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        AppHarness.waitFor("cancelQueue", () -> app.requests("jyapi/cancelQueue").size() == 2);
        assertTrue(app.request("jyapi/cancelQueue").contains("play_queue_id=2, body=onFinish"));
        assertEquals("未及时进入游戏，排队已取消", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void labelTapShowsThePromptAndASecondPlayAsksToContinueOrSwitch() {
        queue("cloud_tank");
        // This is the prompt dialog that queue waited 300 ms for. It shows the game title, and
        // continuing only dismisses it.
        RtCloudGameQuePromptDialog prompt = (RtCloudGameQuePromptDialog) ShadowDialog.getLatestDialog();
        assertEquals("坦克大战 排队中", ((TextView) prompt.findViewById(R.id.acTvTitle)).getText().toString());
        prompt.findViewById(R.id.acTvContinue).performClick(); // 继续排队：收起
        assertFalse(prompt.isShowing());

        // 浮标在前台被点：再显示排队提示框
        AppHarness.onTop(MainActivity.class);
        AppHarness.tap(AppHarness.overlay(LabelButtonView.class), 10, 10);
        Dialog again = ShadowDialog.getLatestDialog();
        // A new prompt instance is shown instead of the dismissed one coming back.
        assertTrue(again instanceof RtCloudGameQuePromptDialog && again.isShowing() && again != prompt);
        again.findViewById(R.id.acTvContinue).performClick();

        // 排队中再点同一款：问是否继续排队；点另一款：问是否改排，确认后取消原排队，开始新游戏
        app.bridge().PlayGame(app.server.playGameJson("cloud_tank"));
        AppHarness.idle();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("该游戏正在排队中，是否继续排队？", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHarness.idle();
        // A different game while queued asks whether to switch. Confirming cancels queue id 1 and
        // sends a second playGame with the new key.
        app.bridge().PlayGame(app.server.playGameJson("cloud_race"));
        AppHarness.idle();
        ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("您正在为其他游戏排队，是否取消原排队并开始新游戏？", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHarness.waitFor("switched", () -> app.request("jyapi/cancelQueue") != null
                && app.requests("jyapi/playGame").size() == 2);
        assertTrue(app.request("jyapi/cancelQueue").contains("play_queue_id=1,"));
        assertTrue(app.request("jyapi/playGame").contains("game_key=cloud_race"));
    }

    /** 排队中的用户在下一次运行里重新登录：myqueue 回 201，提示排队位置并弹出排队提示框 */
    @Test
    public void loginWhileQueuedTellsThePosition() {
        queue("cloud_tank");
        String token = RtConstants.userToken;
        RtConstants.userTokenOld = ""; // 新的一次运行
        // Toasts are reset so that the wait counts only toasts from this login.
        ShadowToast.reset();
        // With the old token cleared, setting the same token counts as a new login, and that
        // triggers the myqueue request.
        app.bridge().SetUserToken("{\"user_token\":\"" + token + "\"}");
        AppHarness.waitFor("my queue", () -> app.request("jyapi/myqueue") != null && ShadowToast.shownToastCount() > 0);
        assertEquals("当前排队位置：第 1位", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog() instanceof RtCloudGameQuePromptDialog);

        // 还是原来那个浮标；排到后它收起
        app.server.setSlots(1);
        refreshUntilReady();
        assertNull(AppHarness.overlay(LabelButtonView.class));
    }

    /** 登录、授予悬浮窗权限、排队服务起来；没有空位时页面 PlayGame：等到排队服务第一次 playQueue */
    private void queue(String gameKey) {
        // Overlay permission is granted first, because the queue label is a floating overlay.
        ShadowSettings.setCanDrawOverlays(true);
        main = app.startMain();
        app.server.grantPlayTime(app.login("玩家"), 3600);
        app.afterLogin();
        // Zero slots makes playGame answer with a queue instead of starting the game.
        app.server.setSlots(0);
        app.bridge().PlayGame(app.server.playGameJson(gameKey));
        // Waits for the service flag, the first poll and the position toast together, because they
        // arrive at different times.
        AppHarness.waitFor("queued", () -> CloudGameQueService.isQue && app.request("jyapi/playQueue") != null
                && ShadowToast.getTextOfLatestToast().startsWith("当前排队位置"));
        assertTrue(app.request("jyapi/playGame").contains("game_key=" + gameKey));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // 排队提示框：应用不在前台时先切到前台，300 ms 后显示
    }

    /** 页面 RefreshQueue：排队服务立即再查一次 playQueue，排到了就弹确认框 */
    private RtCloudGameQueSuccessDialog refreshUntilReady() {
        // Counting polls before RefreshQueue lets the check prove that exactly one extra poll
        // found the slot.
        int polls = app.requests("jyapi/playQueue").size();
        assertTrue(app.bridge().RefreshQueue());
        AppHarness.waitFor("queue ready", () -> ShadowDialog.getLatestDialog() instanceof RtCloudGameQueSuccessDialog);
        assertEquals(polls + 1, app.requests("jyapi/playQueue").size());
        assertEquals("排队成功，请尽快进入游戏", ShadowToast.getTextOfLatestToast());
        return (RtCloudGameQueSuccessDialog) ShadowDialog.getLatestDialog();
    }
}
