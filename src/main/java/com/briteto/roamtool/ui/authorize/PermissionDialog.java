/*
 * Dialog that cannot be cancelled, with two buttons that each forward straight to the listener.
 * create inflates the layout and passes it to the private constructor; the handlers do nothing
 * else, so the listener decides what happens next, including closing.
 */
package com.briteto.roamtool.ui.authorize;

import android.app.Activity;
import android.view.View;

import com.miretix.dialog.ViewDialog;
import com.briteto.roamtool.R;

/**
 * 权限说明：去授权 (onAccept) 或暂不授权 (onReject)。不可取消。
 */
public class PermissionDialog extends ViewDialog {

    public interface OnListener {
        void onAccept();

        void onReject();
    }

    private PermissionDialog(Activity activity, View view, OnListener onListener) {
        super(activity, view);
        setCancelable(false);
        // dip2px converts 30dp to pixels for the device density before setFit receives it, the
        // same value the authorize dialogs use.
        setBgTransparent().setFit(dip2px(activity, 30));
        view.findViewById(R.id.tv_permission_accept).setOnClickListener(v -> onListener.onAccept());
        view.findViewById(R.id.tv_permission_reject).setOnClickListener(v -> onListener.onReject());
    }

    public static PermissionDialog create(Activity activity, OnListener onListener) {
        View view = View.inflate(activity, R.layout.dialog_permission, null);
        return new PermissionDialog(activity, view, onListener);
    }
}
