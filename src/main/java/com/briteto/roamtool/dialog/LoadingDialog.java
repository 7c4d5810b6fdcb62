/*
 * Loading overlay with a hint text and a rotating image. show and cancel check isShowing first, so
 * repeated calls do nothing, and any exception from show is logged rather than thrown. Pressing
 * back stops the game through RtWhaleCloud, passing the content view's Activity if its context is
 * one and null otherwise, and then falls through to the default key handling.
 */
package com.briteto.roamtool.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.ad.utils.LogUtils;
import com.miretix.dialog.ViewDialog;
import com.miretix.util.CMd;
import com.miretix.widget.CustomLoadingView;
import com.briteto.roamtool.R;
import com.briteto.roamtool.rt2.RtWhaleCloud;

public class LoadingDialog extends ViewDialog {

    /**
     * This dialog's own content view; onKeyDown reads its context.
     */
    private View view;
    private TextView tvHint;
    private CustomLoadingView clvLoading;
    private ImageView ivLoading;

    private LoadingDialog(Context context, View view) {
        super(context, view);
        this.view = view;
        tvHint = view.findViewById(R.id.tv_hint);
        clvLoading = view.findViewById(R.id.clv_loading);
        ivLoading = view.findViewById(R.id.iv_loading);
        // The overlay can't be dismissed by touching outside it; back is the only key with extra
        // handling.
        setCanceledOnTouchOutside(false);
        setBgTransparent();
    }

    public static LoadingDialog build(Context context) {
        View view = View.inflate(context, R.layout.dialog_app_loading, null);
        return new LoadingDialog(context, view);
    }

    public void setHint(String hint) {
        tvHint.setText(hint);
    }

    /**
     * 取消
     */
    @Override
    public void cancel() {
        if (isShowing()) {
            super.cancel();
        }
    }

    /**
     * 显示
     */
    @Override
    public void show() {
        try {
            if (!isShowing()) {
                super.show();
                // The rotation starts only when the dialog actually goes from hidden to shown.
                CMd.startRotationAnimation(ivLoading);
            }
        } catch (Exception e) {
            LogUtils.e("========LoadingDialog出现异常=======" + e.getMessage());
        }
    }


    /**
     * 监听返回按钮
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (view.getContext() instanceof Activity) {
                RtWhaleCloud.getInstance().stopGame((Activity) view.getContext());
            } else {
                RtWhaleCloud.getInstance().stopGame(null);
            }
        }
        // After stopping the game the key is still passed to the default handling, which may close
        // the dialog.
        return super.onKeyDown(keyCode, event);
    }


}
