/*
 * Builds an in-game settings panel whose three controls, a button-alpha seek bar, a face-scale
 * radio group and a right-joystick checkbox, are first filled from CacheManager and then write
 * each change back and forward it to the single listener given to build. Every handler persists
 * first and notifies second, so a listener that re-reads CacheManager already sees the new value.
 * build inflates the layout and hands the view to the private constructor, which wires all three
 * controls before the dialog can be shown.
 */
package com.briteto.roamtool.rt.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import com.miretix.dialog.ViewDialog;
import com.miretix.util.ScreenUtil;
import com.briteto.roamtool.CacheManager;
import com.briteto.roamtool.R;

/**
 * 游戏内设置（原生版）：按键透明度、画面比例、右摇杆。打开时显示已保存的值；
 * 每次改动先存进 CacheManager（btn_alpha、show_face_scale、right_joystick），再告诉监听者。
 */
public class rtGameSettingDialog2 extends ViewDialog {

    public interface OnGameSettingListener {
        /** 透明度百分比，0 不透明 */
        void onBtnAlpha(int progress);

        /** "full" 全屏拉伸，"fit" 等比 */
        void onFaceScale(String scale);

        void onShowRightJoyStick(boolean isEnable);
    }

    private rtGameSettingDialog2(Activity activity, View view, OnGameSettingListener listener) {
        super(activity, view);
        setFit(ScreenUtil.dip2px(activity, 80));
        setBgTransparent();

        SeekBar sbBtnAlpha = view.findViewById(R.id.sb_btn_alpha);
        // The saved progress is applied before the change listener is attached, so restoring it on
        // open neither writes to the cache nor calls the listener.
        sbBtnAlpha.setProgress(CacheManager.getBtnAlpha());
        sbBtnAlpha.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser is not checked, so any progress change, including one later set from
                // code, is saved and reported.
                CacheManager.putBtnAlpha(progress);
                listener.onBtnAlpha(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        RadioGroup rgFaceScale = view.findViewById(R.id.rg_face_scale);
        // Any saved value other than "full" in any letter case, including null, selects the fit
        // button; check runs before the listener is set, so opening the dialog fires no callback.
        rgFaceScale.check("full".equalsIgnoreCase(CacheManager.getFaceScale()) ? R.id.rb_face_full : R.id.rb_face_fit);
        rgFaceScale.setOnCheckedChangeListener((group, checkedId) -> {
            // The value stored and reported is whatever tag the checked radio button carries in
            // the layout, so both buttons need a String tag or the cast and later use fail.
            String scale = (String) group.findViewById(checkedId).getTag();
            CacheManager.putFaceScale(scale);
            listener.onFaceScale(scale);
        });

        CheckBox cbRightJoystick = view.findViewById(R.id.cb_right_joystick);
        // Only the exact stored string "joystick" ticks the box; null, "touch" or anything else
        // leaves it clear, and no callback fires because the listener is attached afterwards.
        cbRightJoystick.setChecked("joystick".equals(CacheManager.getConfig(CacheManager.KEY_RIGHT_JOYSTICK)));
        cbRightJoystick.setOnCheckedChangeListener((button, isChecked) -> {
            // 关闭时右摇杆由滑屏代替
            CacheManager.putConfig(CacheManager.KEY_RIGHT_JOYSTICK, isChecked ? "joystick" : "touch");
            listener.onShowRightJoyStick(isChecked);
        });
    }

    public static rtGameSettingDialog2 build(Activity activity, OnGameSettingListener listener) {
        View view = View.inflate(activity, R.layout.dialog_rt_game_setting2, null);
        return new rtGameSettingDialog2(activity, view, listener);
    }
}
