/*
 * Shows a modal notice that the queue wait is over, using the background URL that
 * RtCloudGameQuePromptDialog stored in CMd.queBgUrl. The image loads only if a URL was stored
 * before this dialog is built. Continue calls onSuccess and cancel calls onCancel; both then close
 * the dialog, which back press and outside taps cannot close.
 */
package com.briteto.roamtool.rt.dialog;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.miretix.dialog.ViewDialog;
import com.miretix.util.CMd;
import com.miretix.util.ScreenUtil;
import com.miretix.widget.RadiusImageView;
import com.briteto.roamtool.R;

public class RtCloudGameQueSuccessDialog extends ViewDialog implements View.OnClickListener {

    /**
     * onJump is part of the interface but nothing in this class calls it.
     */
    public interface JumpWebListener {
        void onSuccess();

        void onJump(String url);

        void onCancel();
    }

    private RtCloudGameQueSuccessDialog(Activity activity, View contentView, JumpWebListener jumpWebListener) {
        super(activity, contentView);
        initUI(activity, contentView, jumpWebListener);
        setFit(ScreenUtil.dip2px(activity, 80));
        window.setDimAmount(0.5f);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    public AppCompatTextView getAcTvContinue() {
        return acTvContinue;
    }

    public void setAcTvContinue(AppCompatTextView acTvContinue) {
        this.acTvContinue = acTvContinue;
    }

    /**
     * Kept as a field with accessors so the caller can reach the continue button after build.
     */
    AppCompatTextView acTvContinue;

    private void initUI(Activity activity, View vRoot, JumpWebListener jumpWebListener) {

        AppCompatTextView acTvTitle = vRoot.findViewById(R.id.acTvTitle);
        RadiusImageView acIvAdImg = vRoot.findViewById(R.id.acIvUseAccelerateCard);
        LinearLayoutCompat llFreeGameList = vRoot.findViewById(R.id.llFreeGameList);
         acTvContinue = vRoot.findViewById(R.id.acTvContinue);
        AppCompatTextView acTvCancel = vRoot.findViewById(R.id.acTvCancel);
        RadiusImageView radiusImageView = vRoot.findViewById(R.id.riv_game);
        // Without a stored URL the image view keeps whatever the layout gives it.
        if(!CMd.isNull(CMd.queBgUrl) ){
            Glide.with(activity.getApplicationContext()).load(CMd.queBgUrl).apply(new RequestOptions().centerCrop())
                    .into(radiusImageView);
        }

        // Calls onSuccess before cancel, so the callback runs while the dialog is still open.
        acTvContinue.setOnClickListener(v -> {
            if (jumpWebListener != null) {
                jumpWebListener.onSuccess();
            }

            cancel();
        });
        acTvCancel.setOnClickListener(v -> {
            if (jumpWebListener != null) {
                jumpWebListener.onCancel();
            }
            cancel();
        });

    }

    /**
     * Inflates the success layout; the image comes from shared state, not from parameters.
     */
    public static RtCloudGameQueSuccessDialog build(Activity activity, JumpWebListener jumpWebListener) {
        View view = View.inflate(activity, R.layout.dialog_rt_cloud_game_que_success, null);
        return new RtCloudGameQueSuccessDialog(activity, view, jumpWebListener);
    }

    /**
     * When given the continue view, sets CMd.isQueFirst to true and closes the dialog.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.acTvContinue) {
            if (!CMd.isQueFirst) {
                CMd.isQueFirst = true;
            }
            cancel();
        }
    }
}
