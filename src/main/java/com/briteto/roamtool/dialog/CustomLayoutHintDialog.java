/*
 * Two-button prompt built from dialog_custom_layout_hint. build inflates the view and the private
 * constructor wires the buttons, so the listener is fixed at creation and must not be null.
 */
package com.briteto.roamtool.dialog;

import android.app.Activity;
import android.view.View;

import com.miretix.dialog.ViewDialog;
import com.miretix.util.ScreenUtil;
import com.briteto.roamtool.R;

/**
 * 退出布局编辑器时布局未保存的提示：不保存（onExit）或保存（onSave），两者都先关闭对话框。
 */
public class CustomLayoutHintDialog extends ViewDialog {

    public interface OnCustomLayoutHintListener {
        void onExit();

        void onSave();
    }

    private CustomLayoutHintDialog(Activity activity, View view, OnCustomLayoutHintListener listener) {
        super(activity, view);
        // ScreenUtil.dip2px converts 120 dp to pixels for the device density before setFit
        // receives it.
        setFit(ScreenUtil.dip2px(activity, 120));
        setBgTransparent();
        view.findViewById(R.id.tv_layout_exit).setOnClickListener(v -> {
            // Dismissed first so the listener can open another screen or dialog without this one
            // still on top.
            dismiss();
            listener.onExit();
        });
        view.findViewById(R.id.tv_layout_save).setOnClickListener(v -> {
            dismiss();
            listener.onSave();
        });
    }

    public static CustomLayoutHintDialog build(Activity activity, OnCustomLayoutHintListener listener) {
        return new CustomLayoutHintDialog(activity, View.inflate(activity, R.layout.dialog_custom_layout_hint, null), listener);
    }
}
