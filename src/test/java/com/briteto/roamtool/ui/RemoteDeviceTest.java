/*
 * Robolectric tests of remote-device and game-room connections started from the page.
 * ApplyForConnect or JoinGameRoom leads to signaling calls logged under RtWhaleCloud, then a
 * getTurns request, and then the main activity starts GameNewActivity. In these tests, device "7"
 * connects after manual consent, device "8" asks the page for a password, and "pc-x" makes
 * signaling report an error. The helpers follow one order: loggedIn waits for connect2MS before
 * any connect call, and openedGame waits for the start intent and getTurns before building the
 * game screen. signaled and last check the signaling log and the page's JavaScript calls by
 * prefix.
 */
package com.briteto.roamtool.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.briteto.jyengine.JyConfig;
import com.briteto.roamtool.AppHarness;
import com.briteto.roamtool.RtConstants;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** 任务 13：远程设备（人工同意、密码）和游戏房间，经信令 RtWhaleCloud → getTurns → GameNewActivity；信令报错 */
@RunWith(RobolectricTestRunner.class)
public class RemoteDeviceTest {
    /**
     * A fresh harness for each test; RtConstants and JyConfig are static and read directly.
     */
    @Rule
    public final AppHarness app = new AppHarness();

    @Test
    public void deviceWithManualConsentOpensTheGameAndLeavingTellsThePage() {
        MainActivity main = loggedIn();
        assertTrue(app.bridge().ApplyForConnect("{\"device_id\":\"7\"}"));
        AppHarness.idle();
        // The loading dialog is shown before the game screen starts.
        assertTrue(ShadowDialog.getShownDialogs().contains(main.loadGameDialog));
        GameNewActivity game = openedGame(main);

        String apply = app.request("api/device/applyConnection");
        assertTrue(apply, apply.contains("to_device_id=7"));
        // The apply_connection_id from the apply reply becomes sc_id, which every later signaling
        // call and the close request use.
        assertEquals(String.valueOf(RtConstants.conversationInfoBean.getApply_connection_id()), RtConstants.sc_id);
        assertEquals(2, JyConfig.getInstance().sdk_decode_type);
        // The order for a consent device is: forward the apply, manual verify, then forward turns,
        // all keyed by the same conversation id.
        assertTrue(signaled("sendForwardApplyConversationMsg2Ms device=7 conversation=" + RtConstants.sc_id));
        assertTrue(signaled("sendManualVerifySignMsg2Ms "));
        assertTrue(signaled("sendForwardTurnsMsg2Ms device " + RtConstants.sc_id));
        assertFalse(main.loadGameDialog.isShowing());
        // This device never triggers a password prompt.
        assertFalse(AppHarness.sentToPage("ConPasswdVerify"));

        // 页面与信令互发消息
        assertTrue(app.bridge().H5MsgToMs("hello"));
        AppHarness.idle();
        assertTrue(AppHarness.sentToPage("SendH5Msg"));

        // 离开游戏画面 → 回到主页，页面收到 GameOut
        game.onBackPressed();
        assertTrue(game.isFinishing());
        // Bringing the main activity back is what delivers GameOut to the page.
        app.reopen(main);
        assertTrue(last("GameOut"), last("GameOut").contains("\"con_type\":\"device\""));

        // 页面关掉连接：按 id 停止，页面收到 ClosedDeviceGameRoom
        app.bridge().ApplyForConnect("{\"device_id\":\"9\"}");
        GameNewActivity closed = openedGame(main);
        // Saved before closing, because the stop signal and the close check use this id.
        String id = RtConstants.sc_id;
        // The payload nests the connection JSON as an escaped string inside the "json" field.
        app.bridge().CloseConnect("{\"json\":\"{\\\"device_id\\\":\\\"9\\\",\\\"apply_connection_id\\\":\\\"" + id + "\\\"}\"}");
        AppHarness.idle();
        assertTrue(signaled("stopRemoteConnect " + id));
        assertTrue(last("ClosedDeviceGameRoom"), last("ClosedDeviceGameRoom").contains("close"));
        assertTrue(closed.isFinishing()); // 信令报房间已销毁：游戏画面关闭
    }

    @Test
    public void deviceWithPasswordAsksThePageAndCancelStops() {
        MainActivity main = loggedIn();
        app.bridge().ApplyForConnect("{\"device_id\":\"8\"}");
        // The prompt carries the same apply_connection_id that sc_id holds.
        AppHarness.waitFor("password asked", () -> AppHarness.sentToPage("ConPasswdVerify"));
        assertTrue(last("ConPasswdVerify").contains("\"apply_connection_id\":\"" + RtConstants.sc_id + "\""));
        assertFalse(main.loadGameDialog.isShowing());
        // Cancel stops the game from MainActivity, so a later PasswdVerify finds nothing to
        // continue.
        assertTrue(app.bridge().PasswdVerifyCancel("{}"));
        assertTrue(signaled("stopGame MainActivity"));
        app.bridge().PasswdVerify("{\"password\":\"1234\"}"); // 已取消：不再连接
        AppHarness.idle();
        assertNull(shadowOf(main).getNextStartedActivity());

        app.bridge().ApplyForConnect("{\"device_id\":\"8\"}");
        // Counting the prompts (2) makes sure the wait ends on the new prompt, not the one before
        // the cancel.
        AppHarness.waitFor("password asked again", () -> AppHarness.pageLoads().stream()
                .filter(s -> s.contains("ConPasswdVerify")).count() == 2);
        app.bridge().PasswdVerify("{\"password\":\"1234\"}");
        openedGame(main);
        // Signaling logs only the password's length ("1234" gives "4 chars"), never the password
        // itself.
        assertTrue(signaled("sendPswVerifySignMsg2Ms conversation=" + RtConstants.sc_id + " password=4 chars"));
        assertTrue(signaled("sendForwardTurnsMsg2Ms device " + RtConstants.sc_id));
    }

    @Test
    public void roomJoinOpensTheGameAndQuitClosesIt() {
        MainActivity main = loggedIn();
        // decode_strategy is a nested object while play_config is a JSON string. The values land
        // in RtConstants.cloudConfig, JyConfig.bs_decode_type and RtConstants.gameName.
        assertTrue(app.bridge().JoinGameRoom("{\"room_id\":3,\"room_user_id\":21,\"master_device_id\":\"9\","
                + "\"play_config\":\"{}\",\"game_name\":\"坦克大战\","
                + "\"decode_strategy\":{\"decode_format\":\"force_h264\",\"decode_type\":1}}"));
        GameNewActivity game = openedGame(main);
        assertEquals("force_h264", RtConstants.cloudConfig.decode_format);
        assertEquals(1, JyConfig.getInstance().bs_decode_type);
        assertEquals("坦克大战", RtConstants.gameName);
        assertTrue(signaled("sendAddRoomSignMsg2Ms room_user_id=21 master_device_id=9 room_id=3"));
        // Room turns are keyed by room_user_id (21), not room_id.
        assertTrue(signaled("sendForwardTurnsMsg2Ms room 21"));

        assertTrue(app.bridge().QuitGameRoom("{}"));
        AppHarness.idle();
        assertTrue(signaled("stopGame MainActivity"));
        // Quitting is reported to the page with reason "exit" and closes the game screen.
        assertTrue(last("ClosedDeviceGameRoom"), last("ClosedDeviceGameRoom").contains("\"reason\":\"exit\""));
        assertTrue(game.isFinishing());
    }

    @Test
    public void signalingErrorIsToastedAndClosesTheLoading() {
        MainActivity main = loggedIn();
        // Clears older toasts so that the wait below cannot pass on one of them.
        ShadowToast.reset();
        app.bridge().ApplyForConnect("{\"device_id\":\"pc-x\"}"); // 信令里没有这台设备：4097
        AppHarness.idle();
        assertTrue(ShadowDialog.getShownDialogs().contains(main.loadGameDialog));
        // The error code arrives in the toast, and the loading dialog is closed without starting a
        // game.
        AppHarness.waitForToast("远程连接出错 code = device_not_found");
        assertFalse(main.loadGameDialog.isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** 启动、登录（及登录后的权限、排队服务），等到信令登录 */
    private MainActivity loggedIn() {
        // Logs in and runs the after-login steps; no loading dialog may be showing yet, and the
        // getMsLimit request must have been made.
        MainActivity main = app.startMain();
        app.login("玩家");
        app.afterLogin();
        assertFalse(ShadowDialog.getShownDialogs().contains(main.loadGameDialog));
        AppHarness.waitFor("connect2MS", () -> signaled("connect2MS"));
        assertNotNull(app.request("api/device/getMsLimit"));
        return main;
    }

    /** 等到 getTurns 之后主页打开 GameNewActivity，把它建起来 */
    private GameNewActivity openedGame(MainActivity main) {
        // peek leaves the intent in place so that follow can still take it.
        AppHarness.waitFor("GameNewActivity", () -> shadowOf(main).peekNextStartedActivity() != null);
        assertNotNull(app.request("api/device/getTurns"));
        return app.follow(main, GameNewActivity.class);
    }

    private static boolean signaled(String call) {
        // Matches by prefix, so a caller may pass just a call name, such as
        // "sendManualVerifySignMsg2Ms ", whatever its arguments.
        return ShadowLog.getLogsForTag("RtWhaleCloud").stream().anyMatch(l -> l.msg.startsWith(call));
    }

    /** 页面最后一次收到的 name 调用 */
    private static String last(String name) {
        List<String> loads = AppHarness.pageLoads();
        // Scans from the end so the newest call wins. The trailing dot in the prefix keeps one
        // name from matching a longer name that starts the same way.
        for (int i = loads.size() - 1; i >= 0; i--) {
            if (loads.get(i).startsWith("javascript:window.interactObj." + name + ".")) {
                return loads.get(i);
            }
        }
        // Fails the test with the missing name instead of returning null.
        throw new AssertionError("page got no " + name);
    }
}
