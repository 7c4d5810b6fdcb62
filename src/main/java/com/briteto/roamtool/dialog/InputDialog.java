/*
 * Name-entry dialog with an optional listener that is set after build. The sure button dismisses
 * the dialog, so the caller reads the text with getProgramName and may show the same instance
 * again with the text still in place. Every cancel path goes through the cancel listener.
 */
package com.briteto.roamtool.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.miretix.dialog.ViewDialog;
import com.miretix.util.ScreenUtil;
import com.briteto.roamtool.R;

/**
 * 布局编辑器给方案起名：确定时关闭后回调 onInputDialogSure（调用方再用 getProgramName 取名字），
 * 取消按钮或返回键回调 onInputDialogCancel。
 */
public class InputDialog extends ViewDialog {

    public interface OnInputDialogListener {
        void onInputDialogSure();

        void onInputDialogCancel();
    }

    private final EditText etProgramName;
    /**
     * May stay null; both callbacks check for that, so the dialog also works without a listener.
     */
    private OnInputDialogListener onInputDialogListener;

    private InputDialog(Activity activity, View view) {
        super(activity, view);
        setFit(ScreenUtil.dip2px(activity, 120));
        setBgTransparent();
        etProgramName = view.findViewById(R.id.et_program_name);
        // cancel rather than dismiss, so the cancel listener below fires, the same path the back
        // key takes.
        view.findViewById(R.id.tv_input_cancel).setOnClickListener(v -> cancel());
        view.findViewById(R.id.tv_input_sure).setOnClickListener(v -> {
            // 先关闭：名字不合格时调用方会再次 show
            dismiss();
            if (onInputDialogListener != null) {
                onInputDialogListener.onInputDialogSure();
            }
        });
        // Only cancel triggers this, never dismiss, so the sure button never reports a cancel.
        setOnCancelListener(dialog -> {
            if (onInputDialogListener != null) {
                onInputDialogListener.onInputDialogCancel();
            }
        });
    }

    public static InputDialog build(Activity activity) {
        return new InputDialog(activity, View.inflate(activity, R.layout.dialog_input, null));
    }

    public void setOnInputDialogListener(OnInputDialogListener listener) {
        onInputDialogListener = listener;
    }

    public void setProgramName(String name) {
        etProgramName.setText(name);
    }

    /**
     * Returns the live Editable, not a copy; call toString if the name must outlast later edits.
     */
    public CharSequence getProgramName() {
        return etProgramName.getText();
    }
}
