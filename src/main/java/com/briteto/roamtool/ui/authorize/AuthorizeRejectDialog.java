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
 * 拒绝协议后的提示：再去阅读 (onRead) 或退出应用 (onQuit)。不可取消。
 */
public class AuthorizeRejectDialog extends ViewDialog {

    public interface OnListener {
        void onRead();

        void onQuit();
    }

    private AuthorizeRejectDialog(Activity activity, View view, OnListener onListener) {
        super(activity, view);
        setCancelable(false);
        // dip2px converts 30dp to pixels for the device density before setFit receives it, the
        // same value the other authorize dialogs use.
        setBgTransparent().setFit(dip2px(activity, 30));
        view.findViewById(R.id.tv_authorize_read).setOnClickListener(v -> onListener.onRead());
        view.findViewById(R.id.tv_authorize_quit).setOnClickListener(v -> onListener.onQuit());
    }

    public static AuthorizeRejectDialog create(Activity activity, OnListener onListener) {
        View view = View.inflate(activity, R.layout.dialog_authorize_reject, null);
        return new AuthorizeRejectDialog(activity, view, onListener);
    }
}
