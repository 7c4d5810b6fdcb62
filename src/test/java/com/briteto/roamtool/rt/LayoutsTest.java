/*
 * Robolectric tests drive the layout features of a running cloud game: picking, searching and
 * deleting layouts in the list dialog opened from the in-game settings web page, and building or
 * editing gamepad and keyboard-mouse layouts in editor activities. Setup seeds the harness server
 * with system layouts and one user layout posted over plain HTTP, logs in through the JS bridge
 * and starts a game, so every test begins inside CloudGameActivity. Helpers share that game
 * activity and a settings WebView captured on first use. Results are checked through server
 * request records, toasts, the CacheManager and CMds lists, and "WhaleCloud" log lines that record
 * the input sent.
 */
package com.briteto.roamtool.rt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.briteto.roamtool.AppHarness;
import com.briteto.roamtool.CacheManager;
import com.briteto.roamtool.R;
import com.briteto.roamtool.SettingPageJavaScriptMethod;
import com.briteto.roamtool.api.ApiRequest;
import com.briteto.roamtool.bean.CustomLayoutBean;
import com.briteto.roamtool.dialog.AddHandleButtonDialog;
import com.briteto.roamtool.dialog.CustomLayoutHintDialog;
import com.briteto.roamtool.dialog.InputDialog;
import com.briteto.roamtool.dialog.ProgramChoiceDialog2;
import com.briteto.roamtool.dialog.SetViewZoomDialog;
import com.briteto.roamtool.ui.CustomGamePadLayoutActivity;
import com.briteto.roamtool.ui.CustomKeyMouseLayoutActivity;
import com.briteto.roamtool.ui.MainActivity;
import com.briteto.roamtool.ui.widget.BaseRemovableButton;
import com.briteto.roamtool.ui.widget.BaseRemovableImageView;
import com.briteto.roamtool.ui.widget.BaseRemovableRockerView;
import com.briteto.roamtool.ui.widget.VirtualKeyboardView;
import com.briteto.roamtool.ui.widget.VirtualWheelView;
import com.briteto.roamtool.utils.CMds;
import com.miretix.chrome.ChromeWebView;
import com.miretix.util.HolderUtil;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/** 任务 7：在游戏里选用、搜索、删除布局（ProgramChoiceDialog2），在编辑器里新建、编辑、保存布局 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class LayoutsTest {
    @Rule
    public final AppHarness app = new AppHarness();
    /**
     * Kept so followWhenStarted can find the game activity launched from it.
     */
    private MainActivity main;
    private CloudGameActivity game;
    /**
     * Null until setting() first opens the settings dialog, then reused so the settings button is
     * clicked only once per test.
     */
    private ChromeWebView page;
    /**
     * Server-assigned id of the layout posted in setup; later matched in the handleUse, handleDel
     * and handleModify request text.
     */
    private int myLayoutId;

    /** 玩家在别处存过一个键鼠布局；服务器有 13 个系统布局（两页）；登录、开始游戏 */
    @Before
    public void startGameWithLayouts() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        // Eleven gamepad system layouts, each holding one A key built by padProgram; the login
        // wait below expects only ten system layouts, so the first page holds ten.
        for (int i = 1; i <= 11; i++) {
            app.server.addSystemLayout("官方手柄 " + i, padProgram("官方手柄 " + i));
        }
        main = app.startMain();
        String token = app.server.addUser("玩家");
        // Posted as another client would, before login, so the app learns of it only through its
        // own fetch. The regex keeps the digits of the quoted "id" field; if the body had none,
        // replaceAll would return it whole and parseInt would throw.
        myLayoutId = Integer.parseInt(post("api/handleAdd", "user_token", token, "name", "我的键鼠",
                "content", "{\"programName\":\"我的键鼠\",\"isGamePad\":false,\"viewDataList\":[{\"btnName\":\"\",\"keyboardName\":\"Q\","
                        + "\"keyboardCode\":81,\"widthPercent\":0.08,\"heightPercent\":0.14,\"leftPercent\":0.1,\"topPercent\":0.7,\"alpha\":1}]}")
                .replaceAll(".*\"id\":\"(\\d+)\".*", "$1"));
        // Login through the bridge starts the layout fetches, which fill CMds asynchronously,
        // hence the wait that follows.
        app.bridge().SetUserToken("{\"user_token\":\"" + token + "\"}");
        // Exactly one user layout and ten system layouts, the first page, must arrive before the
        // game starts.
        AppHarness.waitFor("layouts fetched", () -> CMds.myLayoutList.size() == 1 && CMds.systemLayoutList.size() == 10);
        app.server.grantPlayTime(token, 3600);
        app.afterLogin();
        // followWhenStarted returns the activity launched from main; the loading view turning GONE
        // marks when the layout buttons exist and can be looked up.
        app.bridge().PlayGame(app.server.playGameJson("cloud_tank"));
        game = app.followWhenStarted(main, CloudGameActivity.class);
        AppHarness.waitFor("loading done", () -> game.findViewById(R.id.loading).getVisibility() == View.GONE);
    }

    /**
     * 设置页的「按键方案」打开方案列表：最近、系统（分页、可搜索）、我的三栏；选一个即告诉服务器（handleUse）并换上它的按键；
     * 删除我的方案：本地与服务器都删掉，当前方案被删后换回默认布局；系统方案不可删
     */
    @Test
    public void chooseSearchAndDeleteLayouts() {
        // The list opens on the recent tab, which is empty because no layout has been used yet.
        ProgramChoiceDialog2 dialog = openList();
        assertEquals(new ArrayList<>(), names(dialog)); // 最近：还没用过
        // The system tab shows the search bar and only the first page of ten.
        tab(dialog, R.id.rb_system_program);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.ll_all_search).getVisibility());
        assertEquals(10, names(dialog).size());
        ((SmartRefreshLayout) dialog.findViewById(R.id.refresh_layout)).autoLoadMore();
        // Load-more work is posted to the main looper, so each poll advances it by 500 ms before
        // counting; the list reaches 13 once the second page is appended.
        AppHarness.waitFor("page 2", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return names(dialog).size() == 13;
        });
        // The second page is requested by page number, not by offset.
        assertTrue(app.request("api/handleOfficialList").contains("page=2"));

        ((EditText) dialog.findViewById(R.id.edit_search)).setText("方向键");
        // The search term goes to the server as the name parameter and the single match replaces
        // the list.
        dialog.findViewById(R.id.ll_btn_search).performClick();
        AppHarness.waitFor("search", () -> names(dialog).size() == 1);
        assertEquals(Arrays.asList("官方键鼠 方向键"), names(dialog));
        assertTrue(app.request("api/handleOfficialList").contains("name=方向键"));

        // 选用系统方案：服务器记下，按键换成它的
        pick(dialog, "官方键鼠 方向键");
        // handleUse is sent asynchronously, so the first record is awaited before its parameters
        // are read.
        AppHarness.waitFor("handleUse", () -> app.request("api/handleUse") != null);
        // The request text is the failure message, so a mismatch shows what was actually sent.
        assertTrue(app.request("api/handleUse"), app.request("api/handleUse").contains("game_key=cloud_tank, handle_custom_id=2"));
        // The picked keyboard-mouse layout replaces the buttons in order, and the mouse-mode
        // button appears with it.
        assertEquals(Arrays.asList("Up", "Left", "Down", "Right"), keyNames());
        assertEquals(View.VISIBLE, game.findViewById(R.id.fb_mouse_mode).getVisibility());
        // With a system layout selected, delete only shows a toast and removes nothing.
        dialog.findViewById(R.id.tv_delete).performClick();
        AppHarness.idle();
        assertEquals("系统方案不可删除", ShadowToast.getTextOfLatestToast());

        // Having been used, the system layout now shows in the recent tab.
        tab(dialog, R.id.rb_common_program);
        assertEquals(Arrays.asList("官方键鼠 方向键"), names(dialog));
        // 在最近一栏选中的系统方案也不可删：留在最近里
        pick(dialog, "官方键鼠 方向键");
        // Reset so the assertion below reads a fresh toast rather than the one left from the first
        // delete.
        ShadowToast.reset();
        dialog.findViewById(R.id.tv_delete).performClick();
        AppHarness.idle();
        assertEquals("系统方案不可删除", ShadowToast.getTextOfLatestToast());
        // The refused delete leaves the recent cache with its single entry.
        assertEquals(1, CacheManager.getRecentLayouts().getProgramList().size());

        // 我的方案：选用，再删除
        tab(dialog, R.id.rb_custom_program);
        assertEquals(Arrays.asList("我的键鼠"), names(dialog));
        pick(dialog, "我的键鼠");
        // A handleUse record already exists from the system pick, so the wait matches this
        // layout's id instead of checking for non-null.
        AppHarness.waitFor("handleUse", () -> app.request("api/handleUse").contains("handle_custom_id=" + myLayoutId));
        assertEquals(Arrays.asList("Q"), keyNames());
        // Deleting the layout currently in use; the app removes it both on the server and locally.
        dialog.findViewById(R.id.tv_delete).performClick();
        // Deletion goes through the server, so completion is detected by the success toast.
        AppHarness.waitFor("deleted", () -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(app.request("api/handleDel").contains("id=" + myLayoutId));
        // Gone from both CMds and the CacheManager store of all layouts.
        assertEquals(new ArrayList<>(), CMds.myLayoutList);
        assertTrue(CacheManager.getAllLayouts().getProgramList().stream().noneMatch(p -> ((CustomLayoutBean.Program) p).getId() == myLayoutId));
        // The dialog falls back to the recent tab, which never held the deleted layout.
        assertEquals(Arrays.asList("官方键鼠 方向键"), names(dialog)); // 回到最近一栏，已删的不在其中
        // 默认布局（opmode 为 gamepad）回来了
        assertTrue(keyNames().containsAll(Arrays.asList("A", "B", "X", "Y", "START", "BACK")));
        // The default gamepad layout hides the mouse-mode button again.
        assertEquals(View.GONE, game.findViewById(R.id.fb_mouse_mode).getVisibility());
    }

    /**
     * 方案列表的「添加手柄」打开手柄编辑器（新方案）：加组合键（A+LB），移动、放大、调透明度、改名；有改动时退出先问；
     * 名称为空不保存；起名保存即 handleAdd，存进 CacheManager 与 CMds，回到游戏换上它，组合键按序发手柄状态
     */
    @Test
    public void newGamepadLayoutWithAComboIsSavedAndPlayed() {
        ProgramChoiceDialog2 dialog = openList();
        // Tapping add closes the list dialog and starts the gamepad editor for a result.
        dialog.findViewById(R.id.tv_add_game_pad).performClick();
        AppHarness.idle();
        assertFalse(dialog.isShowing());
        // The started intent is kept so back() can deliver the editor's result to this same
        // request; the default of true means a false can only come from the extra itself.
        Intent open = shadowOf(game).peekNextStartedActivityForResult().intent;
        assertFalse(open.getBooleanExtra("isEdit", true));
        CustomGamePadLayoutActivity editor = app.follow(game, CustomGamePadLayoutActivity.class);
        ViewGroup layout = editor.findViewById(R.id.fly_layout_container);
        // A new gamepad layout starts with the standard set of gamepad buttons.
        assertTrue(names(layout).containsAll(Arrays.asList("A", "B", "X", "Y", "LB", "RB", "LT", "RT", "START", "BACK")));

        // Menu entry 0 of the gamepad editor opens the add-button dialog.
        menu(editor, 0);
        AddHandleButtonDialog add = (AddHandleButtonDialog) ShadowDialog.getLatestDialog();
        // A then LB are toggled and confirmed, which places one combo button whose codes are
        // stored comma-joined in that order: "4096,256".
        add.findViewById(R.id.tb_a).performClick();
        add.findViewById(R.id.tb_lb).performClick();
        add.findViewById(R.id.btn_sure).performClick();
        AppHarness.idle();
        BaseRemovableButton combo = button(layout, "组合键");
        assertEquals("4096,256", combo.getViewData().getCombineKeys());

        // Position and size are read before the drag so the changes can be checked as deltas.
        int left = combo.getLeft(), width = combo.getWidth();
        // Drag by (40, 30); only the x move is checked, as view-data left equal to the old left
        // plus 40.
        drag(combo, 40, 30);
        assertEquals(left + 40, combo.getViewData().getLeft());
        // A tap at (2, 2) with no movement opens this button's zoom dialog instead of moving it.
        AppHarness.tap(combo, 2, 2); // 轻点：该按键的设置框
        SetViewZoomDialog zoom = (SetViewZoomDialog) ShadowDialog.getLatestDialog();
        // One zoom-in click; the check below expects width grown by 5 and a zoom multiple of 1.
        zoom.findViewById(R.id.tv_zoom_in).performClick();
        ((SeekBar) zoom.findViewById(R.id.sb_view_alpha)).setProgress(50);
        ((EditText) zoom.findViewById(R.id.et_name)).setText("跳攻");
        // The typed name is applied only through this button, before the dialog is dismissed.
        zoom.findViewById(R.id.btn_name).performClick();
        zoom.dismiss();
        AppHarness.idle();
        // Worked values: width + 5 from one zoom step, multiple 1, seek progress 50 read back as
        // alpha 0.5, and the custom text "跳攻".
        assertEquals(Arrays.asList(width + 5, 1, 0.5f, "跳攻"), Arrays.asList(combo.getWidth(), combo.getViewData().getZoomMultiple(),
                combo.getViewData().getAlpha(), combo.getViewData().getBtnText()));

        // 菜单里保存但名称为空：不保存，之后退出仍先问
        menu(editor, 2);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_input_sure).performClick();
        AppHarness.idle();
        assertEquals("方案名称不能为空", ShadowToast.getTextOfLatestToast());
        // 有改动时退出：先问；选保存但名称为空：提示，不保存，再请起名
        menu(editor, 1);
        CustomLayoutHintDialog hint = (CustomLayoutHintDialog) ShadowDialog.getLatestDialog();
        assertTrue(hint.isShowing());
        // Choosing save in the hint with no name gives the empty-name toast and then opens the
        // input dialog to ask for one.
        hint.findViewById(R.id.tv_layout_save).performClick();
        AppHarness.idle();
        assertEquals("方案名称不能为空", ShadowToast.getTextOfLatestToast());
        InputDialog input = (InputDialog) ShadowDialog.getLatestDialog();
        assertTrue(input.isShowing());
        // Only the setup post is recorded, so neither empty-name attempt reached the server.
        assertEquals(1, app.requests("api/handleAdd").size()); // 只有开始前别处存的那个

        ((EditText) input.findViewById(R.id.et_program_name)).setText("跳跃组合");
        // With a name, the save goes to handleAdd and the editor finishes itself when it succeeds.
        input.findViewById(R.id.tv_input_sure).performClick();
        AppHarness.waitFor("saved", editor::isFinishing);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        assertTrue(app.request("api/handleAdd").contains("name=跳跃组合"));
        // The combo codes travel inside the saved layout JSON.
        assertTrue(app.request("api/handleAdd").contains("\"combineKeys\":\"4096,256\""));
        // The new layout must be in the all-layouts cache, the recent cache and CMds.
        assertTrue(stored("跳跃组合"));

        // 回到游戏：换上新方案，组合键依次按下 A、LB 再依次松开
        back(open, editor);
        // The key name stays "组合键" while the custom label lives in btnText.
        View played = button(game.findViewById(R.id.fly_layout_container), "组合键");
        assertEquals("跳攻", ((BaseRemovableButton) played).getViewData().getBtnText());
        // The saved alpha of 0.5 is applied to the view itself.
        assertEquals(0.5f, played.getAlpha(), 0.001f);
        // Cleared so only the log lines of this one press are collected.
        ShadowLog.clear();
        played.dispatchTouchEvent(AppHarness.touch(MotionEvent.ACTION_DOWN, 5, 5));
        played.dispatchTouchEvent(AppHarness.touch(MotionEvent.ACTION_UP, 5, 5));
        List<String> pad = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("WhaleCloud")) {
            // The third space-separated token of each log message is the buttons field.
            pad.add(item.msg.split(" ")[2]);
        }
        // Trace: down presses A (0x1000), then adds LB (0x1100); up releases A first, leaving LB
        // (0x0100), then LB, giving 0x0000. 0x1000 and 0x0100 match the stored 4096 and 256.
        assertEquals(Arrays.asList("buttons=0x1000", "buttons=0x1100", "buttons=0x0100", "buttons=0x0000"), pad);
    }

    /**
     * 「编辑」打开当前的键鼠方案：加键盘键、键盘组合键、鼠标键、字母和方向摇杆、轮盘；保存即 handleModify，
     * 回到游戏换上改后的方案
     */
    @Test
    public void keyMouseLayoutIsEditedSavedAndReloaded() {
        editMyKeyMouse();
        Intent open = shadowOf(game).peekNextStartedActivityForResult().intent;
        // The default of false means the true must come from the extra itself.
        assertTrue(open.getBooleanExtra("isEdit", false));
        CustomKeyMouseLayoutActivity editor = app.follow(game, CustomKeyMouseLayoutActivity.class);
        ViewGroup layout = editor.findViewById(R.id.fly_layout_container);
        // The editor loads the existing layout, which holds only the Q key.
        assertEquals(Arrays.asList("Q"), names(layout));
        VirtualKeyboardView keyboard = editor.findViewById(R.id.vkv);
        VirtualWheelView wheelKeys = editor.findViewById(R.id.vwv);

        // Menu entry 1 shows the keyboard panel; one tap places one key.
        menu(editor, 1); // 键盘：按一个键即加一个键
        AppHarness.tap(keyboard.findViewById(R.id.btn_keyboard_w), 2, 2);
        // Menu entry 4 starts a combo: keys are collected in tap order until confirmed.
        menu(editor, 4); // 组合键：依次按键，确定
        AppHarness.tap(keyboard.findViewById(R.id.btn_keyboard_ctrl), 2, 2);
        AppHarness.tap(keyboard.findViewById(R.id.btn_keyboard_comma), 2, 2); // 符号键不能加进组合键
        // The comma is rejected with the text_110 toast, so the combo keeps only ctrl and c.
        assertEquals(editor.getString(R.string.text_110), ShadowToast.getTextOfLatestToast());
        AppHarness.tap(keyboard.findViewById(R.id.btn_keyboard_c), 2, 2);
        keyboard.findViewById(R.id.tv_sure).performClick();
        // Entries 0, 2, 3 and 5 add the mouse-left button, the letter and direction rockers, and a
        // wheel of A and S.
        menu(editor, 0); // 鼠标左键
        editor.findViewById(R.id.iv_mouse_left).performClick();
        menu(editor, 2); // 字母摇杆
        menu(editor, 3); // 方向摇杆
        menu(editor, 5); // 轮盘：A、S
        AppHarness.tap(wheelKeys.findViewById(R.id.btn_keyboard_a), 2, 2);
        AppHarness.tap(wheelKeys.findViewById(R.id.btn_keyboard_s), 2, 2);
        wheelKeys.findViewById(R.id.tv_sure).performClick();
        AppHarness.idle();

        // Menu entry 7 saves; the input dialog is prefilled with the current name.
        menu(editor, 7);
        InputDialog input = (InputDialog) ShadowDialog.getLatestDialog();
        assertEquals("我的键鼠", ((EditText) input.findViewById(R.id.et_program_name)).getText().toString());
        input.findViewById(R.id.tv_input_sure).performClick();
        AppHarness.waitFor("saved", () -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        String modify = app.request("api/handleModify");
        // An edit goes to handleModify with the existing id, not to handleAdd.
        assertTrue(modify, modify.contains("id=" + myLayoutId + ", name=我的键鼠"));
        // Each fragment must appear in the saved JSON: W with code 87, combo codes in tap order
        // (ctrl then c), the mouse and rocker view names, and a non-empty wheel list.
        for (String saved : new String[]{"\"keyboardName\":\"W\",\"keyboardCode\":87", "\"combineKeys\":\"17,67\"", "iv_mouse_left", "rv_letter", "rv_direction",
                "\"circleWheelList\":[{"}) {
            assertTrue(saved, modify.contains(saved));
        }
        // Menu entry 6 exits at once, since nothing changed after the save.
        menu(editor, 6);
        assertTrue(editor.isFinishing());

        // 回到游戏：换上改后的方案，新加的键与组合键可用；我的方案里仍只有它一个
        back(open, editor);
        ViewGroup buttons = game.findViewById(R.id.fly_layout_container);
        // Keys placed from the keyboard panel keep their names; the rockers and mouse image are
        // not BaseRemovableButton, so they are counted separately below.
        assertEquals(Arrays.asList("Q", "W", "组合键", "轮盘"), names(buttons)); // 从键盘面板放的键留着名字
        assertEquals(2, HolderUtil.getRootLayoutView(buttons, new ArrayList<>()).stream().filter(v -> v instanceof BaseRemovableRockerView).count());
        assertEquals(1, HolderUtil.getRootLayoutView(buttons, new ArrayList<>()).stream().filter(v -> v instanceof BaseRemovableImageView).count());
        ShadowLog.clear();
        AppHarness.tap(button(buttons, "W"), 2, 2);
        AppHarness.tap(button(buttons, "组合键"), 2, 2);
        // Six lines are expected: W down and up, then four from the combo.
        AppHarness.waitFor("keys", () -> ShadowLog.getLogsForTag("WhaleCloud").size() >= 6);
        List<String> keys = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("WhaleCloud")) {
            keys.add(item.msg);
        }
        // Trace: ctrl goes down, then c joins it; on release ctrl goes up first while c stays
        // down, then c goes up.
        assertEquals(Arrays.asList("sendKeyBoardStatus [87 down]", "sendKeyBoardStatus [87 up]", "sendKeyBoardStatus [17 down]",
                "sendKeyBoardStatus [67 down, 17 down]", "sendKeyBoardStatus [17 up, 67 down]", "sendKeyBoardStatus [67 up]"), keys);
        // Switching through the recent tab refreshes the custom tab, which must still list the
        // edited layout only once.
        ProgramChoiceDialog2 list = openList();
        tab(list, R.id.rb_common_program);
        tab(list, R.id.rb_custom_program);
        assertEquals(Arrays.asList("我的键鼠"), names(list));
    }

    /** 再取一次我的方案（如刷新列表）：全部布局里每个只有一份 */
    @Test
    public void myLayoutsFetchedAgainAreNotAddedTwice() {
        // Count taken before fetching the user layouts a second time.
        int stored = CacheManager.getAllLayouts().getProgramList().size();
        // A one-element array lets the callback set a flag from inside the lambda.
        boolean[] fetched = new boolean[1];
        ApiRequest.getInstance().handleMyList(body -> fetched[0] = true);
        AppHarness.waitFor("my layouts", () -> fetched[0]);
        assertEquals(stored, CacheManager.getAllLayouts().getProgramList().size());
    }

    /** 键鼠编辑器：键盘面板放的组合键删掉后可再放；菜单里保存时起名为空，不保存，之后退出仍先问 */
    @Test
    public void keyMouseEditorPlacesADeletedComboAgainAndAsksAfterARejectedSave() {
        // A ready-made combo key is taken from the keyboard panel of the editor.
        editMyKeyMouse();
        CustomKeyMouseLayoutActivity editor = app.follow(game, CustomKeyMouseLayoutActivity.class);
        ViewGroup layout = editor.findViewById(R.id.fly_layout_container);
        View combo = editor.findViewById(R.id.vkv).findViewById(R.id.btn_combine_ctrl_alt_del);

        menu(editor, 1);
        AppHarness.tap(combo, 2, 2);
        // The newest child of the container is the combo just placed.
        View placed = layout.getChildAt(layout.getChildCount() - 1);
        // A press at (width - 2, 2), the top-right corner, hits the delete badge and removes the
        // button.
        placed.dispatchTouchEvent(AppHarness.touch(MotionEvent.ACTION_DOWN, placed.getWidth() - 2, 2)); // 删除角标
        assertEquals(Arrays.asList("Q"), names(layout));
        // The same combo can be placed again; its key name is the empty string.
        AppHarness.tap(combo, 2, 2);
        assertEquals(Arrays.asList("Q", ""), names(layout));

        menu(editor, 7);
        InputDialog input = (InputDialog) ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.et_program_name)).setText("");
        input.findViewById(R.id.tv_input_sure).performClick();
        AppHarness.idle();
        assertEquals("方案名称不能为空", ShadowToast.getTextOfLatestToast());
        // The rejected save leaves the edits unsaved, so exit still shows the hint and the editor
        // stays open.
        menu(editor, 6);
        assertFalse(editor.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog() instanceof CustomLayoutHintDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    /** 编辑器退出后系统把结果交回游戏界面 */
    private void back(Intent open, android.app.Activity editor) {
        // The editor's own result code and intent are handed to the game for the intent it
        // started, then the editor is closed.
        shadowOf(game).receiveResult(open, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        app.close(editor);
    }

    private boolean stored(String name) {
        // A name counts as stored only when the all-layouts cache, the recent cache and CMds all
        // hold it.
        return CacheManager.getAllLayouts().getProgramList().stream().anyMatch(p -> name.equals(((CustomLayoutBean.Program) p).getProgramName()))
                && CacheManager.getRecentLayouts().getProgramList().stream().anyMatch(p -> name.equals(((CustomLayoutBean.Program) p).getProgramName()))
                && CMds.myLayoutList.stream().anyMatch(p -> name.equals(p.getProgramName()));
    }

    private static void menu(android.app.Activity editor, int index) {
        ((ViewGroup) editor.findViewById(R.id.dmv_edit_menu)).getChildAt(index).performClick();
        AppHarness.idle();
    }

    private static List<String> names(ViewGroup layout) {
        List<String> names = new ArrayList<>();
        // Walks the views HolderUtil gathers into a fresh list and keeps key names of
        // BaseRemovableButton views only.
        for (View v : HolderUtil.getRootLayoutView(layout, new ArrayList<>())) {
            if (v instanceof BaseRemovableButton) {
                names.add(((BaseRemovableButton) v).getViewData().getKeyboardName());
            }
        }
        return names;
    }

    private static BaseRemovableButton button(ViewGroup layout, String keyName) {
        // Returns the first button whose key name matches; a miss fails the test with the names
        // present.
        for (View v : HolderUtil.getRootLayoutView(layout, new ArrayList<>())) {
            if (v instanceof BaseRemovableButton && keyName.equals(((BaseRemovableButton) v).getViewData().getKeyboardName())) {
                return (BaseRemovableButton) v;
            }
        }
        throw new AssertionError("no button " + keyName + " in " + names(layout));
    }

    /** 按住拖动 (dx, dy) */
    private static void drag(View v, float dx, float dy) {
        // Starts at (5, 5) inside the view so the move is measured from a point on it.
        v.dispatchTouchEvent(AppHarness.touch(MotionEvent.ACTION_DOWN, 5, 5));
        v.dispatchTouchEvent(AppHarness.touch(MotionEvent.ACTION_MOVE, 5 + dx, 5 + dy));
        v.dispatchTouchEvent(AppHarness.touch(MotionEvent.ACTION_UP, 5 + dx, 5 + dy));
        AppHarness.idle();
    }

    /** 方案列表的「自定义」栏里选中「我的键鼠」，点「编辑」 */
    private void editMyKeyMouse() {
        ProgramChoiceDialog2 dialog = openList();
        tab(dialog, R.id.rb_custom_program);
        pick(dialog, "我的键鼠");
        dialog.findViewById(R.id.tv_edit).performClick();
        AppHarness.idle();
    }

    private ProgramChoiceDialog2 openList() {
        // The list dialog is reached only through the settings page's "OpenScheme" column with an
        // empty config.
        setting("OpenScheme", "{}");
        ProgramChoiceDialog2 dialog = (ProgramChoiceDialog2) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private void setting(String column, String config) {
        // The settings dialog is opened once; later calls reuse the captured WebView.
        if (page == null) {
            game.findViewById(R.id.iv_game_setting).performClick();
            AppHarness.idle();
            page = ShadowDialog.getLatestDialog().findViewById(R.id.web_setting);
        }
        ((SettingPageJavaScriptMethod) shadowOf(page).getJavascriptInterface("interactObj"))
                .setData("{\"column\":\"" + column + "\",\"config\":" + config + "}");
        // setData runs outside the normal WebView path, so the looper is idled to let the dialog
        // appear.
        AppHarness.idle();
    }

    private static void tab(ProgramChoiceDialog2 dialog, int id) {
        dialog.findViewById(id).performClick();
        AppHarness.idle();
    }

    /** 列表里显示的方案名 */
    private static List<String> names(ProgramChoiceDialog2 dialog) {
        // Idles first so pending adapter updates are bound before reading.
        AppHarness.idle();
        RecyclerView list = dialog.findViewById(R.id.rv_program_list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            // Rows not bound to a view show as "?", so an off-screen row changes the result
            // instead of crashing.
            names.add(holder == null ? "?" : ((TextView) holder.itemView.findViewById(R.id.tv_name)).getText().toString());
        }
        return names;
    }

    private static void pick(ProgramChoiceDialog2 dialog, String name) {
        RecyclerView list = dialog.findViewById(R.id.rv_program_list);
        // Only bound child rows are searched, so the target must be on screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            View item = list.getChildAt(i);
            if (name.contentEquals(((TextView) item.findViewById(R.id.tv_name)).getText())) {
                item.performClick();
                AppHarness.idle();
                return;
            }
        }
        throw new AssertionError("no layout " + name + " in " + names(dialog));
    }

    /** 游戏按键层里各按键的键名，按先后 */
    private List<String> keyNames() {
        List<String> names = new ArrayList<>();
        ViewGroup buttons = game.findViewById(R.id.fly_layout_container);
        for (View v : HolderUtil.getRootLayoutView(buttons, new ArrayList<>())) {
            if (v instanceof BaseRemovableButton) {
                names.add(((BaseRemovableButton) v).getViewData().getKeyboardName());
            }
        }
        return names;
    }

    /** 手柄布局：一个 A 键 */
    private static String padProgram(String name) {
        // The name is inserted into the JSON unescaped, so callers pass plain names.
        return "{\"programName\":\"" + name + "\",\"isGamePad\":true,\"viewDataList\":[{\"btnName\":\"\",\"keyboardName\":\"A\","
                + "\"keyboardCode\":4096,\"widthPercent\":0.08,\"heightPercent\":0.14,\"leftPercent\":0.8,\"topPercent\":0.7,\"alpha\":1}]}";
    }

    /** 直接向服务器发表单（别处的客户端），返回响应体 */
    private String post(String path, String... params) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        // Parameters come as name-value pairs; an odd count makes the last params[i + 1] throw.
        for (int i = 0; i < params.length; i += 2) {
            form.add(params[i], params[i + 1]);
        }
        Request request = new Request.Builder().url(app.server.baseUrl() + "/" + path).post(form.build()).build();
        // try-with-resources closes the response after its body is read.
        try (Response response = new okhttp3.OkHttpClient().newCall(request).execute()) {
            return response.body().string();
        }
    }
}
