/*
 * Builds a consent dialog that cannot be cancelled, whose body is a formatted string with the
 * agreement and privacy titles inserted. The two titles are then turned into clickable spans that
 * report their URL string resources through onUrl. The accept and reject handlers only forward to
 * the listener.
 */
package com.briteto.roamtool.ui.authorize;

import android.app.Activity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.miretix.dialog.ViewDialog;
import com.briteto.roamtool.R;

/**
 * 用户协议与隐私政策对话框：正文中的《用户协议》《隐私政策》点击后回调 onUrl(对应地址)，
 * 另有同意、不同意两个按钮。不可取消，必须选择。
 */
public class AuthorizeDialog extends ViewDialog {

    public interface OnListener {
        void onUrl(String url);

        void onAccept();

        void onReject();
    }

    private AuthorizeDialog(Activity activity, View view, OnListener onListener) {
        super(activity, view);
        setCancelable(false);
        setBgTransparent().setFit(dip2px(activity, 30));

        String userAgreement = activity.getString(R.string.authorize_user_agreement);
        String privacy = activity.getString(R.string.authorize_privacy);
        // The titles are format arguments, so they appear wherever the translated format string
        // places them, and the spans below must find them by search rather than by fixed offset.
        String content = activity.getString(R.string.authorize_content, userAgreement, privacy);
        SpannableString text = new SpannableString(content);
        // The content must contain each title; the span covers the found index for the title's
        // length, e.g. a 4-character title found at index 10 spans 10 to 14. indexOf links the
        // first occurrence of the agreement title.
        setLink(text, content.indexOf(userAgreement), userAgreement.length(), activity.getString(R.string.user_agreement_url), onListener);
        // lastIndexOf links the final occurrence, so if the privacy title also appears earlier in
        // the text only the last one becomes clickable.
        setLink(text, content.lastIndexOf(privacy), privacy.length(), activity.getString(R.string.privacy_url), onListener);
        TextView tvContent = view.findViewById(R.id.tv_authorize_content);
        tvContent.setText(text);
        // LinkMovementMethod is what delivers taps to the ClickableSpans; without it the text
        // shows but onClick never runs.
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());

        view.findViewById(R.id.tv_authorize_accept).setOnClickListener(v -> onListener.onAccept());
        view.findViewById(R.id.tv_authorize_reject).setOnClickListener(v -> onListener.onReject());
    }

    /**
     * Each call captures its own url, so the two spans report different addresses;
     * SPAN_EXCLUSIVE_EXCLUSIVE keeps the span to exactly [start, start + length).
     */
    private static void setLink(SpannableString text, int start, int length, String url, OnListener onListener) {
        text.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                onListener.onUrl(url);
            }
        }, start, start + length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public static AuthorizeDialog create(Activity activity, OnListener onListener) {
        View view = View.inflate(activity, R.layout.dialog_authorize, null);
        return new AuthorizeDialog(activity, view, onListener);
    }
}
