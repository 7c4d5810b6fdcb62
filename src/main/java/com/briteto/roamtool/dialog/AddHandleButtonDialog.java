/*
 * Dialog for composing a combination of two or three button labels such as A, LT or START. Each
 * label button appends its label through setValue, which keeps three pieces of state in step:
 * selectBtn holds the labels joined by "+", stringList holds them in order, and selectCount counts
 * them. Delete drops the last label and rebuilds selectBtn from stringList. Confirm requires at
 * least two labels, then passes both the joined text and a lowercase comma form to OnCallback and
 * dismisses. The window is pinned to the top with no dimming and is resized on every layout
 * change.
 */
package com.briteto.roamtool.dialog;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.miretix.dialog.ViewDialog;
import com.miretix.util.ToastUtil;
import com.briteto.roamtool.R;
import com.briteto.roamtool.ui.widget.TBBtnNewView;

import java.util.ArrayList;
import java.util.List;

public class AddHandleButtonDialog extends ViewDialog implements View.OnClickListener {


    /**
     * Screen size read once in the constructor; the layout listener sizes the window from it.
     */
    private final DisplayMetrics dm;

    /**
     * Set by show(View) to the view passed in; nothing shown here reads it.
     */
    private View view;

    private TBBtnNewView btn_a;
    private TBBtnNewView btn_b;
    private TBBtnNewView btn_x;
    private TBBtnNewView btn_y;
    private TBBtnNewView btn_lb;
    private TBBtnNewView btn_ls;
    private TBBtnNewView btn_lt;
    private TBBtnNewView btn_rb;
    private TBBtnNewView btn_rs;
    private TBBtnNewView btn_rt;
    private TBBtnNewView btn_back;
    private TBBtnNewView btn_start;


    private TextView tv_zuhe;


    private Button btn_sure;
    private Button btn_delete;

    /**
     * Number of chosen labels, from 0 to 3. It always equals stringList.size(), and delete uses
     * selectCount - 1 as the index of the last entry.
     */
    private int selectCount = 0;

    /**
     * Chosen labels joined by "+", for example "A+LT+B"; this is the text shown in tv_zuhe.
     */
    private String selectBtn = "";

    /**
     * Chosen labels in order; delete rebuilds selectBtn from this list.
     */
    private List<String> stringList;


    /**
     * Must be set before the confirm button is pressed, because onClick calls it directly.
     */
    private AddHandleButtonDialog.OnCallback onCallback;

    public AddHandleButtonDialog.OnCallback getOnCallback() {
        return onCallback;
    }

    public void setOnCallback(AddHandleButtonDialog.OnCallback onCallback) {
        this.onCallback = onCallback;
    }

    private AddHandleButtonDialog(Context context, View view) {
        super(context, view);

        btn_a = view.findViewById(R.id.tb_a);
        btn_b = view.findViewById(R.id.tb_b);
        btn_x = view.findViewById(R.id.tb_x);
        btn_y = view.findViewById(R.id.tb_y);
        btn_lb = view.findViewById(R.id.tb_lb);
        btn_ls = view.findViewById(R.id.tb_ls);
        btn_lt = view.findViewById(R.id.tb_lt);
        btn_rb = view.findViewById(R.id.tb_rb);
        btn_rs = view.findViewById(R.id.tb_rs);
        btn_rt = view.findViewById(R.id.tb_rt);
        btn_back = view.findViewById(R.id.tb_back);
        btn_start = view.findViewById(R.id.tb_start);
        tv_zuhe = view.findViewById(R.id.tv_zuhe);
        btn_sure = view.findViewById(R.id.btn_sure);
        btn_delete = view.findViewById(R.id.btn_delete);

        btn_a.setOnClickListener(this);
        btn_b.setOnClickListener(this);
        btn_x.setOnClickListener(this);
        btn_y.setOnClickListener(this);
        btn_lt.setOnClickListener(this);
        btn_ls.setOnClickListener(this);
        btn_lb.setOnClickListener(this);
        btn_rt.setOnClickListener(this);
        btn_rs.setOnClickListener(this);
        btn_rb.setOnClickListener(this);
        btn_start.setOnClickListener(this);
        btn_back.setOnClickListener(this);

        btn_sure.setOnClickListener(this);
        btn_delete.setOnClickListener(this);

        dm = context.getResources().getDisplayMetrics();
        // Top gravity and zero dim keep the content behind the dialog fully visible.
        setGravity(Gravity.TOP);
        window.setDimAmount(0.0f);
        view.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {

            // Each layout pass resets the window to 9/12 of screen height and 7/12 of width,
            // dividing before multiplying; for example, a height of 1920 gives 160 * 9 = 1440 and
            // a width of 1080 gives 90 * 7 = 630.
            attributes.height = dm.heightPixels / 12 * 9;
            attributes.width = dm.widthPixels / 12 * 7;
            window.setAttributes(attributes);


        });

        selectCount = 0;
        selectBtn = "";
        stringList = new ArrayList<>();
    }

    /**
     * The constructor is private, so this is the only way to create the dialog; it inflates the
     * layout the constructor looks up its views in.
     */
    public static AddHandleButtonDialog build(Context context) {
        final View view = View.inflate(context, R.layout.dialog_add_handle_button, null);
        return new AddHandleButtonDialog(context, view);
    }

    /**
     * The given view is dimmed to alpha 0.3 while the dialog shows and is kept in the view field.
     * Its own alpha comes back when the dialog closes.
     */
    public void show(View view) {
        super.show();
        this.view = view;
        float alpha = view.getAlpha();
        view.setAlpha(0.3f);
        setOnDismissListener(dialog -> view.setAlpha(alpha));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tb_a:
                setValue("A");
                break;
            case R.id.tb_b:
                setValue("B");
                break;
            case R.id.tb_x:
                setValue("X");
                break;
            case R.id.tb_y:
                setValue("Y");
                break;
            case R.id.tb_lt:
                setValue("LT");

                break;
            case R.id.tb_ls:
                setValue("LS");

                break;
            case R.id.tb_lb:
                setValue("LB");

                break;
            case R.id.tb_rt:
                setValue("RT");
                break;
            case R.id.tb_rs:
                setValue("RS");
                break;
            case R.id.tb_rb:
                setValue("RB");
                break;
            case R.id.tb_start:
                setValue("START");
                break;
            case R.id.tb_back:
                setValue("BACK");

                break;
            case R.id.btn_sure:
                // With fewer than two labels the dialog stays open and a toast asks for at least
                // two.
                if (selectCount < 2) {
                    ToastUtil.Toast(getContext(), "请至少选择两个按键");
                } else {
                    // replaceAll takes a regex, so "+" is escaped; for example, "A+LT" becomes
                    // "a,lt", and the callback gets "A+LT" and "a,lt".
                    String value = selectBtn.toLowerCase().replaceAll("\\+", ",");
                    onCallback.onSureValue(selectBtn, value);
                    dismiss();
                }
                break;
            case R.id.btn_delete:
                // Removes the last label and rebuilds the text; for example, ["A", "LT", "B"]
                // becomes "A+LT". Removing the only label leaves an empty string, which clears
                // tv_zuhe. Does nothing when no label is chosen.
                if (stringList != null && stringList.size() > 0) {
                    stringList.remove(selectCount - 1);
                    selectCount = selectCount - 1;
                    selectBtn = "";
                    if (stringList != null && stringList.size() > 0) {
                        for (int i = 0; i < stringList.size(); i++) {
                            if (i == 0) {

                                selectBtn += stringList.get(i);
                            } else {
                                selectBtn += "+" + stringList.get(i);
                            }
                        }
                    }
                    tv_zuhe.setText(selectBtn);

                }
                break;
            default:
                break;
        }
    }

    /**
     * Appends a label while fewer than three are chosen: the first goes in without a separator,
     * the second and third with "+". At three it only shows a toast, leaving the state unchanged.
     * The same label can be added more than once, giving "A+A".
     */
    public void setValue(String value) {
        if (selectCount == 0) {
            selectBtn += value;
            selectCount++;
            stringList.add(value);
        } else if (selectCount == 1) {

            selectBtn += "+" + value;
            selectCount++;
            stringList.add(value);
        } else if (selectCount == 2) {

            selectBtn += "+" + value;
            selectCount++;
            stringList.add(value);
        } else if (selectCount > 2) {
            ToastUtil.Toast(getContext(), "最多选择三个按键");
        }
        // Runs on every call, including a rejected fourth label, so the text always matches
        // selectBtn.
        tv_zuhe.setText(selectBtn);
    }


    /**
     * value is the "+"-joined labels as shown; mappValue is the same labels in lowercase, joined
     * by commas.
     */
    public interface OnCallback {
        void onSureValue(String value, String mappValue);
    }
}
