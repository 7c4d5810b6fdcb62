/*
 * Full-screen editor for a gamepad button layout. It loads a given program or generates a default
 * one into the container through CustomLayoutUtil. The drawer menu adds a custom key button,
 * exits, or saves under a name typed into InputDialog. isInputSave tracks whether the layout has
 * unsaved changes: it is cleared by layout changes or a cancelled name dialog, and set again by a
 * finished save. Exiting with unsaved changes shows CustomLayoutHintDialog first. The last saved
 * program is published in CMds.updateLayout.
 */
package com.briteto.roamtool.ui;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.miretix.util.BaseUtil;
import com.miretix.util.CMd;
import com.miretix.util.HolderUtil;
import com.miretix.util.ScreenUtil;
import com.miretix.util.ToastUtil;
import com.miretix.widget.DrawerMenuView;
import com.briteto.roamtool.CacheManager;
import com.briteto.roamtool.R;
import com.briteto.roamtool.RtConstants;
import com.briteto.roamtool.bean.CustomLayoutBean;
import com.briteto.roamtool.dialog.AddHandleButtonDialog;
import com.briteto.roamtool.dialog.CustomLayoutHintDialog;
import com.briteto.roamtool.dialog.InputDialog;
import com.briteto.roamtool.handler.CustomLayoutUtil;
import com.briteto.roamtool.ui.widget.TBBtnNewView;
import com.briteto.roamtool.utils.CMds;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义布局activity
 */
public class CustomGamePadLayoutActivity extends AppCompatActivity {
    private CustomGamePadLayoutActivity activity;

    /**
     * generateViewId returns a positive value, so this result differs from RESULT_OK (-1) and
     * RESULT_CANCELED (0).
     */
    public static final int RESULT_CODE = View.generateViewId();
    private FrameLayout flyLayoutContainer;
    private DrawerMenuView dmvEditMenu;
    private CustomLayoutUtil customLayoutUtil;
    /**
     * True when saving should update an existing program; cleared for system programs and set
     * after each completed save.
     */
    private boolean isEdit;
    private InputDialog inputDialog;
    private CustomLayoutHintDialog customLayoutHintDialog;
    /**
     * Loaded once in onCreate and used only for the duplicate-name check in saveLayout.
     */
    private List<CustomLayoutBean.Program> allProgramList;
    private CustomLayoutBean.Program editProgram;
    /**
     * True means nothing unsaved; exit and back go straight out only while it is true.
     */
    private boolean isInputSave = true;
    private ArrayList<CustomLayoutBean.Program> programList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_game_pad_layout);
        activity = this;
        // Defaults to true when the intent carries no "isEdit" extra.
        isEdit = getIntent().getBooleanExtra("isEdit", true);
        editProgram = (CustomLayoutBean.Program) getIntent().getSerializableExtra("editProgram");
        hideStatusBarNavBar();
        // initUI must run before loadLayout, which uses flyLayoutContainer and the dialogs it
        // creates.
        initUI();
        loadLayout();
        initData();
    }

    private void initUI() {
        flyLayoutContainer = findViewById(R.id.fly_layout_container);
        dmvEditMenu = findViewById(R.id.dmv_edit_menu);
        dmvEditMenu.switched(true);
        inputDialog = InputDialog.build(activity);
        inputDialog.setProgramName(editProgram == null ? "" : editProgram.getProgramName());
        inputDialog.setOnInputDialogListener(new InputDialog.OnInputDialogListener() {
            @Override
            public void onInputDialogSure() {
                saveLayout();
            }

            @Override
            public void onInputDialogCancel() {
                // A cancelled name dialog leaves changes unsaved, so leaving later shows the exit
                // prompt.
                isInputSave = false;
            }
        });
        customLayoutHintDialog = CustomLayoutHintDialog.build(this, new CustomLayoutHintDialog.OnCustomLayoutHintListener() {
            @Override
            public void onExit() {
                // Discarding clears the shared saved program and returns RESULT_OK rather than
                // RESULT_CODE.
                CMds.updateLayout = null;
                back(RESULT_OK);
            }

            @Override
            public void onSave() {
                saveLayout();
            }
        });
        // Menu positions: 0 adds a key button, 1 exits, 2 opens the save-name dialog.
        dmvEditMenu.setOnMenuClickListener((view, position) -> {
            switch (position) {
                case 0:
                    AddHandleButtonDialog addHandleButtonDialog = AddHandleButtonDialog.build(this);
                    addHandleButtonDialog.setOnCallback(new AddHandleButtonDialog.OnCallback() {
                        @Override
                        public void onSureValue(String keyboardValue, String keyboardName) {

                            addZuheButn(keyboardValue, keyboardName);
                        }
                    });
                    addHandleButtonDialog.show();
                    break;
                case 1:
                    if (!isInputSave) {
                        customLayoutHintDialog.show();
                    } else {
                        back(CustomGamePadLayoutActivity.RESULT_CODE);
                    }
                    break;
                case 2:
                    // Marking saved before the menu save lets the callback stay in the editor; a
                    // save from the exit prompt arrives with false and the callback finishes the
                    // activity.
                    isInputSave = true;
                    inputDialog.show();
                    break;
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (!isInputSave) {
                    customLayoutHintDialog.show();
                } else {
                    back(CustomGamePadLayoutActivity.RESULT_CODE);
                }
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 加载布局
     */
    private void loadLayout() {
        customLayoutUtil = new CustomLayoutUtil(this, flyLayoutContainer);
        if (isEdit) {
            customLayoutUtil.loadCustomLayout(true, editProgram);
            // A system program opens for editing, but clearing isEdit makes its save go down the
            // new-program path, so a matching name is rejected.
            if (editProgram.isSystem()) {
                isEdit = false;
            }
        } else {
            // With no program to edit, the generated default becomes the program being edited and
            // saved.
            editProgram = customLayoutUtil.generateDefLayout(true, true);

            CMd.Syo("默认的显示===editProgram="+editProgram.toString());
        }
        // Runs after a save: stores and publishes the program, finishes if the save began at the
        // exit prompt, then marks edit mode and saved.
        customLayoutUtil.setOnCustomLayoutCallback(editProgram -> {
            this.editProgram = editProgram;
            CMds.updateLayout = editProgram;
            CMd.Syo("编辑方案保存===传递到CustomGamePadLayoutActivity===" + this.editProgram.toString());
            if (!isInputSave) {
                CMd.Syo("编辑方案保存===传递到CustomGamePadLayoutActivity===触发back");
                back(CustomGamePadLayoutActivity.RESULT_CODE);
            }
            isEdit = true;
            isInputSave = true;
        });
        // Any layout pass of the container, including moving or adding buttons, marks the layout
        // unsaved.
        flyLayoutContainer.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            CMd.Syo("编辑方案保存===flyLayoutContainer.addOnLayoutChangeListener===" + left + "  " + top);
            isInputSave = false;
        });
        // Queued behind the initial layout pass so that pass does not leave a just-opened editor
        // marked unsaved.
        flyLayoutContainer.post(() -> isInputSave = true);
    }

    private void initData() {
        allProgramList = CacheManager.getAllLayouts().getProgramList();
    }

    private void saveLayout() {
        // Every failed check shows a message, reopens the dialog only if the save started at the
        // exit prompt, and leaves the state unsaved.
        String programName = inputDialog.getProgramName().toString();
        // An empty name is rejected. The dialog is reopened only when the save came from the exit
        // prompt. Either way nothing was saved, so leaving afterwards asks first.
        if (BaseUtil.isEmpty(programName)) {
            ToastUtil.Toast(activity, getResources().getString(R.string.text_59));
            if (!isInputSave) {
                inputDialog.show();
            }
            isInputSave = false;
            return;
        }

        //方案名不能重复
        for (CustomLayoutBean.Program program : allProgramList) {
            if (isEdit) {//修改
                if (BaseUtil.equals(program.getProgramName(), programName) && program.getId() != editProgram.getId()) {
                    ToastUtil.Toast(activity, getResources().getString(R.string.text_60));
                    if (!isInputSave) {
                        inputDialog.show();
                    }
                    isInputSave = false;
                    return;
                }
            } else {
                if (BaseUtil.equals(programName, program.getProgramName())) {
                    ToastUtil.Toast(activity, getResources().getString(R.string.text_60));
                    if (!isInputSave) {
                        inputDialog.show();
                    }
                    isInputSave = false;
                    return;
                }
            }
        }

        // Becomes true only when the edited program's id appears in CMds.systemLayoutList or
        // CMds.myLayoutList.
        boolean canUpdate =false;
        CMd.Syo("数据比较===开始判断="+isEdit+"   "+editProgram.isSystem());
        if(isEdit && !editProgram.isSystem()) {
            for (CustomLayoutBean.Program program : CMds.systemLayoutList) {
                if(program.getId()==editProgram.getId()){
                    canUpdate = true;
                    break;
                }
            }
            for (CustomLayoutBean.Program program : CMds.myLayoutList) {
                if(program.getId()==editProgram.getId()){
                    canUpdate = true;
                    break;
                }
            }
        }
        // The second argument is false when updating a program found in those lists and true in
        // every other case.
        if (isEdit &&  (canUpdate)) {
            customLayoutUtil.saveCustomLayout(editProgram, false, programName, true);
        } else {
            customLayoutUtil.saveCustomLayout(editProgram, true, programName, true);
        }
    }

    private void back(int resultCode) {
        // The exit prompt is dismissed before the result is set and the activity finishes.
        customLayoutHintDialog.cancel();
        setResult(resultCode);
        finish();
    }

    /**
     * 添加组合键
     */
    final void addZuheButn(String keyboardValue, String keyboardName) {
        TBBtnNewView btnNewView = new TBBtnNewView(activity);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // Before layout the new view's width and height are 0, so the button's top-left corner is
        // placed at screen center, e.g. 1920 px wide gives leftMargin 960.
        int marginLeft = ScreenUtil.getWidthPixel(activity) / 2 - btnNewView.getWidth() / 2;
        int marginTop = ScreenUtil.getHeightPixel(activity) / 2 - btnNewView.getHeight() / 2;
        layoutParams.leftMargin = marginLeft;
        layoutParams.topMargin = marginTop;
        flyLayoutContainer.addView(btnNewView, layoutParams);
        //布局相关
        int paddingH = ScreenUtil.dip2px(activity, 30);
        int paddingV = ScreenUtil.dip2px(activity, 30);
        btnNewView.setPadding(paddingH, paddingV, paddingH, paddingV);
        //按建值
        btnNewView.setTag(R.id.tag_key_board_res_name, keyboardName);
        btnNewView.setTag(R.id.tag_key_board_code, RtConstants.KEYBOARD_COMBINE_CODE_CUSTOM);
        btnNewView.enableRemovable(true);
        btnNewView.setEnableDelete(true);
        //holder值
        btnNewView.post(() -> {
            // Runs after the view is attached. E.g. "Ctrl+A" splits into ["Ctrl","A"], and each
            // lowercased name is looked up as an integer resource, giving "CTRL+A" and
            // "code1,code2". A missing resource gives id 0, and getInteger then throws.
            final String[] keyboardNameList = keyboardValue.split("\\+");
            int code = -1;
            SpannableStringBuilder builderKeyboardValue = new SpannableStringBuilder();
            SpannableStringBuilder builderKeyboardCode = new SpannableStringBuilder();

            for (String key : keyboardNameList) {
                if (builderKeyboardValue.length() != 0) {
                    builderKeyboardValue.append("+");
                    builderKeyboardCode.append(",");
                }
                CMd.Syo("当前自定义布局项内容===组合键===生成=key=" + key);
                String enStr = key.toLowerCase();
                CMd.Syo("当前自定义布局项内容===组合键===生成=获取key串=" + enStr);
                int resId = activity.getResources().getIdentifier(enStr, "integer", activity.getPackageName());
                code = activity.getResources().getInteger(resId);
                builderKeyboardValue.append(key.toUpperCase());
                builderKeyboardCode.append(code + "");
            }
            CMd.Syo("当前自定义布局项内容===组合键===最后获取串=" + builderKeyboardValue.toString() + "   " + builderKeyboardCode.toString());
            // A single key keeps its original name and its own code; several keys store the
            // comma-joined codes, the user's label, the custom combine code and a fixed name.
            if (keyboardNameList.length == 1) {
                btnNewView.getViewData().setKeyboardName(keyboardValue);
                btnNewView.getViewData().setKeyboardCode(code);
            } else {
                btnNewView.getViewData().setCombineKeys(builderKeyboardCode.toString());
                btnNewView.getViewData().setBtnName(keyboardName);
                btnNewView.getViewData().setKeyboardCode(RtConstants.KEYBOARD_COMBINE_CODE_CUSTOM);
                btnNewView.getViewData().setKeyboardName("组合键");
            }
            HolderUtil.setHolderName(btnNewView);
        });
    }

    private void hideStatusBarNavBar() {

    }

}
