/*
 * Builds and runs a modal queue-status dialog for a cloud game from a JSON description and the
 * caller's queue position. build inflates the layout and the private constructor fills it through
 * initUI before sizing and dimming the window. The JSON supplies a title, a background image, an
 * optional middle banner and an optional list of bottom link buttons. Link taps go to
 * JumpWebListener.onJump. The continue and cancel buttons switch between a queueing view and a
 * confirm-leave view by reading and writing the static CMd.isQueFirst. The background URL is also
 * saved in CMd.queBgUrl for RtCloudGameQueSuccessDialog.
 */
package com.briteto.roamtool.rt.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.miretix.dialog.ViewDialog;
import com.miretix.util.BaseUtil;
import com.miretix.util.CMd;
import com.miretix.util.LogUtil;
import com.miretix.util.ScreenUtil;
import com.miretix.widget.RadiusImageView;
import com.briteto.roamtool.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class RtCloudGameQuePromptDialog extends ViewDialog implements View.OnClickListener {

    /**
     * Callback to the caller: onJump receives a non-empty jump_url from the banner or a bottom
     * button, and onCancel fires only when the user confirms leaving the queue.
     */
    public interface JumpWebListener {

        void onJump(String url);

        void onCancel();
    }

    /**
     * Private so instances come only from build, which supplies the inflated layout; the views are
     * populated before the window is fitted and dimmed.
     */
    private RtCloudGameQuePromptDialog(Activity activity, View contentView, JSONObject object, int queNum, JumpWebListener jumpWebListener) {
        super(activity, contentView);
        initUI(activity, contentView, object, queNum, jumpWebListener);
        setFit(ScreenUtil.dip2px(activity, 80));
        window.setDimAmount(0.5f);
        // Back press and outside taps do not close the dialog, so it closes only through its own
        // buttons and links.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    public TextView getTvQueNum() {
        return tvQueNum;
    }

    public void setTvQueNum(TextView tvQueNum) {
        this.tvQueNum = tvQueNum;
    }


    /**
     * Queue-position text (tv_1), shown in the queueing view; tvCancelConfirm (tv_2) takes its
     * place in the confirm-leave view.
     */
    TextView tvQueNum;
    TextView tvCancelConfirm;

    RadiusImageView radiusImageView;

    private void initUI(Activity activity, View vRoot, JSONObject object, int queNum, JumpWebListener jumpWebListener) {
        AppCompatTextView acTvTitle = vRoot.findViewById(R.id.acTvTitle);
        RadiusImageView acIvAdImg = vRoot.findViewById(R.id.acIvUseAccelerateCard);
        LinearLayoutCompat llFreeGameList = vRoot.findViewById(R.id.llFreeGameList);
        AppCompatTextView acTvContinue = vRoot.findViewById(R.id.acTvContinue);
        AppCompatTextView acTvCancel = vRoot.findViewById(R.id.acTvCancel);
         radiusImageView = vRoot.findViewById(R.id.riv_game);
        ImageView iv_loading = vRoot.findViewById(R.id.iv_loading);
        tvQueNum = vRoot.findViewById(R.id.tv_1);
        tvCancelConfirm = vRoot.findViewById(R.id.tv_2);
        CMd.startRotationAnimation(iv_loading);
        CMd.Syo("排队的数据=" + object.toString());
        try {
            String img = object.optString("game_recommend_img");
            // Stored statically so the success dialog can later show the same background.
            CMd.queBgUrl = img;
            CMd.Syo("排队===图片地址===" + img);
            Glide.with(activity.getApplicationContext()).load(img).apply(new RequestOptions().centerCrop())
                    .into(radiusImageView);
            // Concatenates three string resources around the number, e.g. queNum 3 gives text_114
            // + text_115 + "3" + text_53.
            tvQueNum.setText(getContext().getResources().getString(R.string.text_114) + getContext().getResources().getString(R.string.text_115)
                    + queNum + getContext().getResources().getString(R.string.text_53));
            acTvTitle.setText(object.optString("title"));
            JSONObject jobjMiddle = object.optJSONObject("middle");
            if (jobjMiddle != null) {
                Glide.with(activity.getApplicationContext()).load(jobjMiddle.optString("img_url"))
                        .apply(new RequestOptions().centerCrop())
                        .into(acIvAdImg);
                // The URL travels on the view's tag and is read at click time; an empty URL skips
                // onJump but the dialog still closes.
                acIvAdImg.setTag(jobjMiddle.optString("jump_url"));
                acIvAdImg.setOnClickListener(v -> {
                    String url = (String) v.getTag();
                    if (!BaseUtil.isEmptyStr(url) && jumpWebListener != null) {
                        jumpWebListener.onJump(url);
                    }
                    cancel();
                });
            }
            JSONArray jArray = object.optJSONArray("bottom");
            if (jArray != null) {
                int len = jArray.length();
                if (len > 0) {
                    // Both values are converted from dp once, before the loop, and reused for
                    // every generated button.
                    int padding = dip2px(activity, 11);
                    int topMargin = dip2px(activity, 10);
                    for (int i = 0; i < len; i++) {
                        // A non-object entry yields null here, so the optString call throws and
                        // the catch below stops adding the remaining buttons.
                        JSONObject jItemObj = jArray.optJSONObject(i);
                        AppCompatTextView appCompatTextView = new AppCompatTextView(activity);
                        appCompatTextView.setPadding(padding, padding, padding, padding);
                        appCompatTextView.setTextSize(14);
                        appCompatTextView.setText(jItemObj.optString("title"));
                        appCompatTextView.setTextColor(Color.WHITE);
                        appCompatTextView.setGravity(Gravity.CENTER);
                        appCompatTextView.setTag(jItemObj.optString("jump_url"));
                        appCompatTextView.setBackgroundResource(R.drawable.bg_sky_blue_r5);
                        appCompatTextView.setOnClickListener(v -> {
                            String url = (String) v.getTag();
                            if (!BaseUtil.isEmptyStr(url) && jumpWebListener != null) {
                                jumpWebListener.onJump(url);
                            }
                            cancel();
                        });
                        // Full width with a 10dp gap above each button, so the items stack
                        // vertically in llFreeGameList.
                        LinearLayoutCompat.LayoutParams params = new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.WRAP_CONTENT);
                        params.gravity = Gravity.CENTER;
                        params.topMargin = topMargin;
                        llFreeGameList.addView(appCompatTextView, params);
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.e("initUI ~");
            e.printStackTrace();
        }
        // When CMd.isQueFirst is false (confirm-leave view), sets it true and restores the
        // queueing view with the queue number and loading spinner; when it is true, closes the
        // dialog and queueing goes on.
        acTvContinue.setOnClickListener(v -> {
            if (!CMd.isQueFirst) {
                CMd.isQueFirst = true;
                acTvCancel.setText(getContext().getResources().getString(R.string.dialog_que_continue_cancel));
                acTvContinue.setText(getContext().getResources().getString(R.string.text_113));
                tvQueNum.setText(getContext().getResources().getString(R.string.text_114) + getContext().getResources().getString(R.string.text_115)
                        + queNum + getContext().getResources().getString(R.string.text_53));
                tvQueNum.setVisibility(View.VISIBLE);
                tvCancelConfirm.setVisibility(View.INVISIBLE);
                iv_loading.setVisibility(View.VISIBLE);
            } else {
                cancel();
            }

        });
        // First tap with CMd.isQueFirst true switches to the confirm-leave view and sets it false;
        // a tap with it false calls onCancel and closes. So from the queueing view, two cancel
        // taps leave the queue, and continue in between undoes the first.
        acTvCancel.setOnClickListener(v -> {

            if (CMd.isQueFirst) {
                CMd.isQueFirst = false;
                acTvCancel.setText(getContext().getResources().getString(R.string.text_116));
                acTvContinue.setText(getContext().getResources().getString(R.string.text_117));
                tvQueNum.setVisibility(View.INVISIBLE);
                tvCancelConfirm.setVisibility(View.VISIBLE);
                iv_loading.setVisibility(View.GONE);
            } else {
                if (jumpWebListener != null) {
                    jumpWebListener.onCancel();
                }
                cancel();
            }


        });

    }

    /**
     * Inflates the prompt layout and passes it to the constructor; object must be non-null because
     * initUI calls toString on it before the try block.
     */
    public static RtCloudGameQuePromptDialog build(Activity activity, JSONObject object, int queNum, JumpWebListener jumpWebListener) {
        View view = View.inflate(activity, R.layout.dialog_rt_cloud_game_que_prompt, null);
        return new RtCloudGameQuePromptDialog(activity, view, object, queNum, jumpWebListener);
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
