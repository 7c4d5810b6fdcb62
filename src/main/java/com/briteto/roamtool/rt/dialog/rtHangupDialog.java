/*
 * Shows hang-up duration choices: every direct child of the items container becomes a button that
 * closes the dialog and then passes its own tag, parsed as an int, to the listener. Adding a
 * choice means adding a child whose tag is a numeric string.
 */
package com.briteto.roamtool.rt.dialog;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.miretix.dialog.ViewDialog;
import com.miretix.util.ScreenUtil;
import com.briteto.roamtool.R;

/**
 * 挂机设置：选一个挂机时长（分钟，按钮的 tag），关闭对话框后交给监听者（CloudGameActivity 发 /jyapi/scHangUp）。
 */
public class rtHangupDialog extends ViewDialog {

    public interface OnGameSettingListener {
        void onHangupSetting(int hangUpTimer);
    }

    private rtHangupDialog(Activity activity, View view, OnGameSettingListener listener) {
        super(activity, view);
        setFit(ScreenUtil.dip2px(activity, 80));
        setBgTransparent();
        ViewGroup items = view.findViewById(R.id.ll_hangup_items);
        for (int i = 0; i < items.getChildCount(); i++) {
            items.getChildAt(i).setOnClickListener(v -> {
                // The dialog is dismissed before the listener runs, so it is already closing when
                // the chosen minutes are handled.
                dismiss();
                // The tag must be a String of digits, e.g. "30" gives 30; a missing or non-numeric
                // tag makes the cast or parseInt throw inside the click.
                listener.onHangupSetting(Integer.parseInt((String) v.getTag()));
            });
        }
    }

    public static rtHangupDialog build(Activity activity, OnGameSettingListener listener) {
        View view = View.inflate(activity, R.layout.dialog_rt_hangup, null);
        return new rtHangupDialog(activity, view, listener);
    }
}
