/*
 * A top-docked, undimmed dialog that edits one target view on screen. Its plus and minus buttons
 * resize the view by a fixed pixel step within limits, a seek bar sets the view's transparency,
 * and a text field renames it. It also shows read-only previews of the view's key combination or
 * wheel. Callers get an instance from build(), fill it with setStepNum, setName, setZuhe, setWheel
 * or setAlpha, and call show() to supply the target view and callback. The click handler, the seek
 * bar and setAlpha all use that shared target view, so it must be set before any of them runs.
 */
package com.briteto.roamtool.dialog;

import android.content.Context;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.miretix.dialog.ViewDialog;
import com.miretix.util.CMd;
import com.miretix.util.HolderUtil;
import com.miretix.util.ToastUtil;
import com.briteto.roamtool.R;
import com.briteto.roamtool.ui.widget.TBWheelView;
import com.briteto.roamtool.ui.widget.interfaces.ViewData;

import java.util.Arrays;
import java.util.List;

/**
 * 调整按键大小
 */
public class SetViewZoomDialog extends ViewDialog implements View.OnClickListener {
    /**
     * Target view being edited, set by setView or show; it is not the dialog's own layout.
     */
    private View view;

    private final TextView tvZoomNum;
    private final SeekBar sbViewAlpha;

    private EditText editTextName;
    private Button btn_name;
    private TextView tv_name;
    private LinearLayout ll_key_btn;
    private TextView tb1;
    private TextView tb2;
    private TextView tb3;
    private TextView tv1;
    private TextView tv2;
    private TBWheelView tbWheelView;

    public List<String> resList;
    public List<String> textList;

    /**
     * Pixels added to or removed from both width and height on each zoom click.
     */
    private int stepLength = 5;
    /**
     * Net count of accepted zoom clicks: plus one per enlarge, minus one per shrink; mirrored into
     * tvZoomNum.
     */
    private int stepNum = 0;

    private String name = "";

    private final DisplayMetrics dm;

    private OnZoomCallback onZoomCallback;

    private SetViewZoomDialog(Context context, View view) {
        super(context, view);
        tvZoomNum = view.findViewById(R.id.tv_zoom_num);

        sbViewAlpha = view.findViewById(R.id.sb_view_alpha);

        editTextName = view.findViewById(R.id.et_name);
        ll_key_btn = view.findViewById(R.id.ll_key_btn);
        tb1 = view.findViewById(R.id.tb_1);
        tb2 = view.findViewById(R.id.tb_2);
        tb3 = view.findViewById(R.id.tb_3);
        tv1 = view.findViewById(R.id.tv_1);
        tv2 = view.findViewById(R.id.tv_2);
        tbWheelView = view.findViewById(R.id.wheel_view);
        btn_name = view.findViewById(R.id.btn_name);
        tv_name = view.findViewById(R.id.tv_name);

        btn_name.setOnClickListener(this);
        view.findViewById(R.id.tv_zoom_out).setOnClickListener(this);
        view.findViewById(R.id.tv_zoom_in).setOnClickListener(this);

        dm = context.getResources().getDisplayMetrics();

        // Top gravity and zero dim keep the edited view visible and undarkened behind the dialog.
        setGravity(Gravity.TOP);
        window.setDimAmount(0);
        // Re-applied on every layout change so the window height follows the content. Width is
        // five twelfths of the screen with integer division first, so 1080 px gives 450, but 1000
        // px gives 83*5 = 415.
        view.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom)
                -> {
            // 宽度为屏幕宽度的十二分之五
            attributes.height = v.getHeight();
            attributes.width = dm.widthPixels / 12 * 5;
            window.setAttributes(attributes);
        });
        sbViewAlpha.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Higher progress means more transparent: progress 30 gives alpha 0.7, and 0 keeps
                // it opaque.
                float alpha = 1 - progress / 100f;
                SetViewZoomDialog.this.view.setAlpha(alpha);
                //onAlpha
                if (onZoomCallback != null) {
                    onZoomCallback.onAlpha(alpha);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        editTextName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Limits the name to nine width units, where a Hanzi counts as two and any other
                // char as one, with at most four Hanzi. Three Hanzi leave room for three other
                // chars; four Hanzi leave room for one.
                String string = s.toString();
                char[] chars = string.toCharArray();
                int hanziNum = 0;
                int otherNum = 0;
                for(char c : chars) {
                    if(CMd.isHanzi(c)) {
                        hanziNum++;
                    } else {
                        otherNum++;
                    }
                }
                if(hanziNum > 4 || (hanziNum <= 4 && (otherNum > 9 - hanziNum * 2))) {
                    // Always drops the last char, not the one just typed. Editing the Editable
                    // here calls afterTextChanged again, so an over-long paste is trimmed one char
                    // at a time until it fits.
                    s.delete(s.length()-1,s.length());
                }
            }
        });
    }


    /**
     * The constructor is private, so this is the only way to create the dialog.
     */
    public static SetViewZoomDialog build(Context context) {
        View view = View.inflate(context, R.layout.dialog_set_view_zoom, null);
        return new SetViewZoomDialog(context, view);
    }

    public void setView(View view) {
        this.view = view;
    }

    /**
     * Replaces any earlier target and callback, so later clicks and alpha changes go to this view.
     */
    public void show(View view, OnZoomCallback onZoomCallback) {
        super.show();
        this.onZoomCallback = onZoomCallback;
        this.view = view;
    }

    /**
     * Builds parallel lists: the key name at index i in textList is drawn with the drawable named
     * at index i in resList. Both hold 14 entries, and several keys share an icon (left2 and left,
     * for example).
     */
    public void initStr() {
        String[] resIdStr = {
                "icon_keyboard_del",
                "icon_keyboard_enter",
                "icon_keyboard_return",
                "icon_keyboard_left",
                "icon_keyboard_up",
                "icon_keyboard_right",
                "icon_keyboard_down",
                "icon_keyboard_win",
                "icon_keyboard_caps",
                "icon_keyboard_win",
                "icon_keyboard_left",
                "icon_keyboard_up",
                "icon_keyboard_right",
                "icon_keyboard_down"
        };
        String[] textStr = {
                "backspace",
                "enter",
                "return",
                "left2",
                "up2",
                "right2",
                "down2",
                "win2",
                "caps",
                "win",
                "left",
                "up",
                "right",
                "down"
        };
        resList = Arrays.asList(resIdStr);
        textList = Arrays.asList(textStr);
    }

    /**
     * Updates the counter and its label without calling onZoomMultiple.
     */
    public void setStepNum(int stepNum) {
        this.stepNum = stepNum;
        tvZoomNum.setText(String.valueOf(stepNum));
    }

    public void setEditState() {
        editTextName.setVisibility(View.GONE);
        tv_name.setVisibility(View.GONE);
        btn_name.setVisibility(View.GONE);
    }
    /**
     * If CMd.isNull reports the name, the text field is left as it is.
     */
    public void setName(String name) {
        this.name = name;
        if (!CMd.isNull(name)) {
            if(editTextName != null) {
                editTextName.setText(name);
            } else {
                CMd.Syo("自定义按键===编辑===name is null");
            }
        }
    }

    /**
     * Takes comma-separated key names and shows up to three, with tv1 and tv2 as the separators
     * between them. "caps,a" shows the caps icon, then tv1, then "A". Keys after the third are
     * ignored. "," splits to an empty array and hides the row.
     */
    public void setZuhe(String combineKeys) {
        if (!CMd.isNull(combineKeys)) {
            // Fills textList and resList, which setTextContent reads.
            initStr();
            String[] strKeys = combineKeys.split(",");
            String key1, key2, key3;

            if (strKeys != null && strKeys.length != 0) {
                ll_key_btn.setVisibility(View.VISIBLE);
                if (strKeys.length == 1) {
                    //只有一个值,显示第一个值(tb1),隐藏其他值
                    tb1.setVisibility(View.VISIBLE);
                    tv1.setVisibility(View.GONE);
                    tb2.setVisibility(View.GONE);
                    tv2.setVisibility(View.GONE);
                    tb3.setVisibility(View.GONE);
                    key1 = strKeys[0];
                    setTextContent(getContext(), tb1, key1);
                } else if (strKeys.length == 2) {
                    //只有两个值,显示第一个值(tb1/tv1)第二个值(tb2),隐藏其他值
                    tb1.setVisibility(View.VISIBLE);
                    tv1.setVisibility(View.VISIBLE);
                    tb2.setVisibility(View.VISIBLE);
                    tv2.setVisibility(View.GONE);
                    tb3.setVisibility(View.GONE);
                    key1 = strKeys[0];
                    setTextContent(getContext(), tb1, key1);
                    key2 = strKeys[1];
                    setTextContent(getContext(), tb2, key2);
                } else if (strKeys.length > 2) {
                    //多于两个值,显示前三个值
                    tb1.setVisibility(View.VISIBLE);
                    tv1.setVisibility(View.VISIBLE);
                    tb2.setVisibility(View.VISIBLE);
                    tv2.setVisibility(View.VISIBLE);
                    tb3.setVisibility(View.VISIBLE);
                    key1 = strKeys[0];
                    setTextContent(getContext(), tb1, key1);
                    key2 = strKeys[1];
                    setTextContent(getContext(), tb2, key2);
                    key3 = strKeys[2];
                    setTextContent(getContext(), tb3, key3);
                }
            } else {
                ll_key_btn.setVisibility(View.GONE);
            }
        } else {
            ll_key_btn.setVisibility(View.GONE);
        }
    }

    //轮盘按键设置
    public void setWheel(ViewData data) {
        // A null data object hides the wheel and skips all wheel setup.
        if (data == null) {
            tbWheelView.setVisibility(View.GONE);
            return;
        }
        // The wheel is shown only when it has more than one entry, but its data is still copied
        // when it is hidden.
        if (data != null && data.getCircleWheelList() != null && data.getCircleWheelList().size() > 1) {
            tbWheelView.setVisibility(View.VISIBLE);
        } else {
            tbWheelView.setVisibility(View.GONE);
        }

        //数据
        if (!CMd.isNull(data.getCombineKeys())) {
            tbWheelView.setTag(R.id.tag_key_board_res_name, data.getCombineKeys());
        }
        tbWheelView.setTag(R.id.tag_key_board_code, data.getKeyboardCode());
        // Turns off moving and deleting so the wheel works only as a preview.
        tbWheelView.enableRemovable(false);
        tbWheelView.setEnableDelete(false);
        //子view
        tbWheelView.getViewData().setKeyboardName(data.getKeyboardName());
        tbWheelView.getViewData().setCircleWheelList(data.getCircleWheelList());
        tbWheelView.getViewData().setCombineKeys(data.getCombineKeys());
        tbWheelView.getViewData().setBtnName(data.getBtnName());
        tbWheelView.setSelected(true);


    }

    /**
     * Looks the key up in textList; a match is drawn as the drawable whose name sits at the same
     * index in resList, found by name through getIdentifier. "up" is at index 11 and maps to
     * icon_keyboard_up, while "f1" has no match and is shown as "F1". The logging lines read both
     * lists first, so initStr must have run.
     */
    public void setTextContent(Context context, TextView textView, String key) {
        CMd.Syo("当前自定义布局项内容===组合键===textList=" + textList.toString());
        CMd.Syo("当前自定义布局项内容===组合键===resList=" + resList.toString());
        CMd.Syo("当前自定义布局项内容===组合键===key=" + key);


        if (textList != null && resList != null && textList.contains(key)) {
            int index = textList.indexOf(key);
            String res = resList.get(index);
            SpannableStringBuilder spb = new SpannableStringBuilder();

            CMd.Syo("当前自定义布局项内容===组合键===生成=res=" + res);
            CMd.Syo("当前自定义布局项内容===组合键===生成=context.getPackageName()=" + context.getPackageName());
            int id = context.getResources().getIdentifier(res, "drawable", context.getPackageName());
            CMd.Syo("当前自定义布局项内容===组合键===生成=drawable=" + id);

            spb.append(CMd.createSpannableByResId(context, textView, id, key));
            textView.setText(spb);
        } else {
            textView.setText(key.toUpperCase());
        }

    }





    /**
     * Inverse of the seek bar mapping: alpha 0.75 sets progress 25, with the cast truncating. If
     * the progress actually changes, the seek bar listener runs again, re-applies the alpha and
     * reports onAlpha.
     */
    public void setAlpha(float alpha) {
        view.setAlpha(alpha);
        sbViewAlpha.setProgress((int) (((1 - alpha) * 100)));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_zoom_out:
                // Shrinking is refused if either side would fall below 30 px. A 33x100 view would
                // become 28x95, so it is left as is and stepNum is unchanged.
                int width = view.getWidth() - stepLength;
                int height = view.getHeight() - stepLength;
                if (width < 30 || height < 30) {
                    break;
                }
                HolderUtil.setHolderSize(view, width, height);
                stepNum--;
                break;
            case R.id.tv_zoom_in:
                width = view.getWidth() + stepLength;
                height = view.getHeight() + stepLength;
                // Enlarging is refused if the new width or height would exceed the screen's width
                // or height.
                if (width > dm.widthPixels || height > dm.heightPixels) {
                    break;
                }
                HolderUtil.setHolderSize(view, width, height);
                stepNum++;
                break;
            // A name is sent only when the field is non-empty and a callback is set. With no
            // callback, nothing happens and no toast appears.
            case R.id.btn_name:
                if (editTextName != null
                        && editTextName.getText()!= null
                        && !CMd.isNull(editTextName.getText().toString())) {
                    if (onZoomCallback != null) {
                        ToastUtil.Toast(getContext(),"名称设置成功");
                        String name = editTextName.getText().toString();
                        CMd.Syo("自定义按键===编辑===设置名字===" + name);
                        onZoomCallback.onName(name);
                        HolderUtil.setHolderName(view);
                    }
                } else {
                    ToastUtil.Toast(getContext(),"名称不能为空");
                }

                break;
        }
        // Runs after every click, including a refused zoom and the name button, so onZoomMultiple
        // can repeat an unchanged count.
        tvZoomNum.setText(String.valueOf(stepNum));
        if (onZoomCallback != null) {
            onZoomCallback.onZoomMultiple(stepNum);
        }
    }

    /**
     * Receiver for edits: the net zoom step count, the alpha from 0 to 1, and the confirmed name.
     */
    public interface OnZoomCallback {
        void onZoomMultiple(int num);

        void onAlpha(float alpha);

        void onName(String name);
    }
}
