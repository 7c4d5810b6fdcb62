/*
 * Dialog with two choices shown over content with no dimming and its width wrapped to the content.
 * build inflates the layout and stores the listener. The close view calls onLeft and the continue
 * view calls onRight; either way the dialog then cancels.
 */
package com.briteto.roamtool.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.miretix.dialog.ViewDialog;
import com.briteto.roamtool.R;

public class MyAdsCloseDialog extends ViewDialog implements View.OnClickListener {


    /**
     * Each dialog keeps the listener it was built with, so its clicks reach that listener.
     */
    private OnListener onListener;

    public interface OnListener {
        void onLeft();

        void onRight();
    }

    private MyAdsCloseDialog(Context context, View contentView) {
        super(context, contentView);

        window.setDimAmount(0f);
        // WRAP_CONTENT width overrides the default window width, so the dialog is only as wide as
        // its layout.
        attributes.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(attributes);


        contentView.findViewById(R.id.tv_close).setOnClickListener(this);
        contentView.findViewById(R.id.tv_continue).setOnClickListener(this);
    }


    /**
     * build
     */
    public static MyAdsCloseDialog build(Context context, OnListener onListener) {
        MyAdsCloseDialog dialog = new MyAdsCloseDialog(context, View.inflate(context, R.layout.dialog_ads_close, null));
        // Assigned only here, since the constructor is private; a null listener would fail on the
        // first click.
        dialog.onListener = onListener;
        return dialog;
    }

    /**
     * 监听
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_close://关闭广告
                // The listener runs before cancel, while the dialog is still showing.
                onListener.onLeft();
                cancel();
                break;
            case R.id.tv_continue://继续观看
                onListener.onRight();
                cancel();
                break;
            default:
                break;
        }
    }


}
