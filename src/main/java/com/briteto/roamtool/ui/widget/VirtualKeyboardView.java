/*
 * Turns an inflated layout into an on-screen keyboard with a letter face and a symbol face. Each
 * key view is tied to an integer key code read from a "key_<name>" integer resource, and touch
 * down and up events on the keys are passed to an OnVirtualKeyboardListener. In combine-key mode,
 * set with setShowInput(true), key releases are not forwarded; they are written into an input box
 * as a "+"-joined text, which tv_sure hands to OnInputConfirmListener. Key codes are attached as
 * view tags inside a posted runnable, so key touches depend on that runnable having run. A switch
 * icon slides the whole view by a measured distance, and isOpen tracks the current state.
 */
package com.briteto.roamtool.ui.widget;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.miretix.util.AnimationUtil;
import com.miretix.util.BaseUtil;
import com.miretix.util.CMd;
import com.miretix.util.HolderUtil;
import com.miretix.util.ToastUtil;
import com.briteto.roamtool.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VirtualKeyboardView extends ConstraintLayout implements View.OnTouchListener {
    private OnVirtualKeyboardListener listener;
    private OnInputConfirmListener onInputConfirmListener;
    /**
     * Alias of this, used inside the posted runnables and the inner ClickListener, where a plain
     * this would mean a different object.
     */
    private VirtualKeyboardView that;
    private LinearLayout llySymbolFace, llyLetterFace, llyInput;
    private boolean isCaps;//大小写是否转化
    private EditText etInput;//输入框组合键
    private Button btnShift, btnCaps, btnWin, btnBackspace, btnEnter, btnLeft, btnUp, btnRight, btnDown, btnBackspace2, btnEnter2, btnReturn, btnLeft2, btnUp2, btnRight2, btnDown2, btnWin2;
    /**
     * The caps key changes only buttons whose text equals exactly one of these 26 lowercase
     * letters.
     */
    private String letter = "qwertyuioplkjhgfdsazxcvbnm";
    /**
     * Stays null until the runnable posted by setKeyboard runs; the caps branch of onTouch
     * iterates it.
     */
    private ArrayList<View> subViewList;
    /**
     * Recomputed on every switch-icon click; setVisibility reuses the last value when it reopens
     * the view.
     */
    private int slideDistance = 0;//可移动宽度
    private boolean isOpen = true;//键盘弹出状态
    private boolean isCombineKey;//是否是设置组合键
    private boolean isEdit;//是否点击了编辑
    private ImageView ivKeyboardSwitch;//键盘切换按钮

    /**
     * res and text are parallel arrays of 14 entries each. A key label at index i in text maps to
     * the drawable name at the same index in res; for example "win2" at index 7 gives
     * "icon_keyboard_win".
     */
    private String[] res = {"icon_keyboard_del", "icon_keyboard_enter", "icon_keyboard_return", "icon_keyboard_left", "icon_keyboard_up", "icon_keyboard_right", "icon_keyboard_down", "icon_keyboard_win","icon_keyboard_caps", "icon_keyboard_win", "icon_keyboard_left", "icon_keyboard_up", "icon_keyboard_right", "icon_keyboard_down"};
    private String[] text = {"backspace", "enter", "return", "left2", "up2", "right2", "down2","win2", "caps", "win","left", "up", "right", "down"};
    public List<String> resList = Arrays.asList(res);
    public List<String> textList = Arrays.asList(text);

    public void setOnVirtualKeyboardListener(OnVirtualKeyboardListener listener) {
        this.listener = listener;
    }

    public void setOnInputConfirmListener(OnInputConfirmListener onInputConfirmListener) {
        this.onInputConfirmListener = onInputConfirmListener;
    }

    public VirtualKeyboardView(Context context) {
        this(context, null);
    }

    public VirtualKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * 是否显示组合键设置
     */
    public void setShowInput(boolean showInput) {
        // While this flag is set, key releases are written into etInput rather than forwarded to
        // the keyboard listener, and caps, key_group and combine keys only show a toast.
        isCombineKey = showInput;
        llyInput.setVisibility(showInput ? VISIBLE : GONE);
        ivKeyboardSwitch.setVisibility(showInput ? GONE : VISIBLE);
    }

    /**
     * 是否是组合键设置
     */
    public boolean isCombineKey() {
        return isCombineKey;
    }

    /**
     * 设置是否是编辑状态
     */
    public void setEditState(boolean isEdit) {
        // isEdit blocks key_group keys and, in combine mode, rejects the punctuation keys listed
        // in onTouch.
        this.isEdit = isEdit;
    }

    /**
     * 设置EditInput内容
     */
    public void setInputContent(String input) {
        // input must be non-null. It is upper-cased to match the way onTouch appends plain key
        // labels.
        etInput.setText(input.toUpperCase());
    }

    /**
     * 获取EditInput内容
     */
    public String getInputContent() {
        return etInput.getText().toString().toUpperCase();
    }

    /**
     * 更新image信息
     */
    public void updateBtnIcon(int id) {
        // The update is posted so it runs on the UI thread after any pending layout. An id of 0 is
        // treated as the return button, which rebuilds the letter-face icons; any id other than
        // return or symbol changes nothing.
        post(() -> {
            int viewId = id;
            if (viewId == 0) {
                viewId = R.id.btn_keyboard_return;
            }
            if (viewId == R.id.btn_keyboard_return) {
                btnCaps.setText(CMd.createSpannableByResId(getContext(), btnCaps, R.drawable.icon_keyboard_caps, "caps"));
                btnWin.setText(CMd.createSpannableByResId(getContext(), btnWin, R.drawable.icon_keyboard_win, "win"));
                btnBackspace.setText(CMd.createSpannableByResId(getContext(), btnBackspace, R.drawable.icon_keyboard_del, "backspace"));
                btnEnter.setText(CMd.createSpannableByResId(getContext(), btnEnter, R.drawable.icon_keyboard_enter, "enter"));
                btnLeft.setText(CMd.createSpannableByResId(getContext(), btnLeft, R.drawable.icon_keyboard_left, "left"));
                btnUp.setText(CMd.createSpannableByResId(getContext(), btnUp, R.drawable.icon_keyboard_up, "up"));
                btnRight.setText(CMd.createSpannableByResId(getContext(), btnRight, R.drawable.icon_keyboard_right, "right"));
                btnDown.setText(CMd.createSpannableByResId(getContext(), btnDown, R.drawable.icon_keyboard_down, "down"));
            } else if (viewId == R.id.btn_keyboard_symbol) {
                btnBackspace2.setText(CMd.createSpannableByResId(getContext(), btnBackspace2, R.drawable.icon_keyboard_del, "backspace"));
                btnEnter2.setText(CMd.createSpannableByResId(getContext(), btnEnter2, R.drawable.icon_keyboard_enter, "enter"));
                btnReturn.setText(CMd.createSpannableByResId(getContext(), btnReturn, R.drawable.icon_keyboard_return, "return"));
                btnLeft2.setText(CMd.createSpannableByResId(getContext(), btnLeft2, R.drawable.icon_keyboard_left, "left2"));
                btnUp2.setText(CMd.createSpannableByResId(getContext(), btnUp2, R.drawable.icon_keyboard_up, "up2"));
                btnRight2.setText(CMd.createSpannableByResId(getContext(), btnRight2, R.drawable.icon_keyboard_right, "right2"));
                btnDown2.setText(CMd.createSpannableByResId(getContext(), btnDown2, R.drawable.icon_keyboard_down, "down2"));
                btnWin2.setText(CMd.createSpannableByResId(getContext(), btnWin2, R.drawable.icon_keyboard_win, "win2"));
            }
        });
    }

    /**
     * Inflation must come before the findViewById calls. getSpecialBtn fills the button fields
     * that updateBtnIcon and setShowInput use.
     */
    private void init(Context context) {
        that = this;
        View.inflate(context, R.layout.virtual_key_board_view, this);
        llySymbolFace = findViewById(R.id.lly_symbol_face);
        llyLetterFace = findViewById(R.id.lly_letter_face);
        llyInput = findViewById(R.id.lly_input);
        etInput = findViewById(R.id.et_input);
        HolderUtil.hideKeyBoard(context, etInput);
        getSpecialBtn();
        setKeyboard();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Passing 0 always picks the letter-face branch, so the symbol-face icons are rebuilt only
        // when btn_keyboard_symbol is clicked.
        if (changed) {//View大小发生改变了
            updateBtnIcon(0);
        }
    }

    /**
     * 初始化自定义按键
     */
    private void setKeyboard() {
        // onTouch reads the tags set here with an int cast, so key presses rely on this runnable
        // having finished.
        post(() -> {
            subViewList = HolderUtil.getSubView(that, new ArrayList<View>());
            for (View view : subViewList) {
                int viewId = view.getId();
                // A view without an id (-1) has no resource name; it takes the click branch below.
                String resName = viewId == -1 ? "" : that.getResources().getResourceName(viewId);
                CMd.Syo("虚拟键盘===" + resName + "    " + viewId);
                // The face toggles, the switch icon, the combine-input controls and any view
                // without an id get click handling; every other view gets this class as its touch
                // listener.
                if (viewId == R.id.btn_keyboard_symbol || viewId == R.id.btn_keyboard_return || viewId == R.id.iv_keyboard_switch || viewId == -1 || resName.contains("et_input") || resName.contains("tv_cancel") || resName.contains("tv_sure") || resName.contains("iv_header_line") || resName.contains("tv_del_key")) {
                    view.setOnClickListener(new ClickListener());
                } else {
                    view.setOnTouchListener(that);
                    // Views whose resource name contains "combine" get no integer tag; onTouch
                    // reads their keys from the view's plain tag as a comma-separated string.
                    if (!resName.contains("combine")) {
                        // Strips the resource-name prefix to get the key name:
                        // "com.briteto.roamtool:id/btn_keyboard_a" gives "a", which is looked up as
                        // the integer resource "key_a". "keyboard2" must be tested before
                        // "keyboard", because every "btn_keyboard2_" name also contains
                        // "keyboard". The offsets 14, 13 and 14 are the lengths of the three
                        // prefixes.
                        String name = resName.contains("keyboard2") ? resName.substring(resName.indexOf("btn_keyboard2_") + 14) : resName.contains("keyboard") ? resName.substring(resName.indexOf("btn_keyboard_") + 13) : resName.substring(resName.indexOf("btn_key_group_") + 14);
                        // getIdentifier returns 0 when no "key_<name>" integer exists, and
                        // getInteger then throws Resources.NotFoundException. Every key name must
                        // therefore have a matching integer resource.
                        int keyId = that.getResources().getIdentifier("key_" + name, "integer", getContext().getPackageName());
                        int keyCode = that.getResources().getInteger(keyId);
                        CMd.Syo("虚拟键盘===id=" + keyId);
                        CMd.Syo("虚拟键盘===code=" + keyCode);
                        // The view's own id is used as the tag key, and onTouch reads it back with
                        // v.getTag(v.getId()).
                        view.setTag(viewId, keyCode);
                    }
                }
            }
        });
    }

    /**
     * Handles face switching, the slide toggle, and editing of the combine-key input.
     */
    private class ClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_keyboard_symbol://符号切换
                    llySymbolFace.setVisibility(VISIBLE);
                    llyLetterFace.setVisibility(GONE);
                    updateBtnIcon(v.getId());
                    break;
                case R.id.btn_keyboard_return://字母切换
                    llySymbolFace.setVisibility(GONE);
                    llyLetterFace.setVisibility(VISIBLE);
                    updateBtnIcon(v.getId());
                    break;
                case R.id.iv_keyboard_switch://键盘切换
                    // Example: a view 600 px high with a 48 px icon gets a slide distance of 552.
                    slideDistance = that.getHeight() - ivKeyboardSwitch.getHeight();
                    animSwitch();
                    break;
                case R.id.tv_del_key://单个删除
                    // Removes the last "+"-separated segment, so "CTRL+ALT+A" becomes "CTRL+ALT".
                    // Text without "+" is cleared, and empty text is left alone.
                    String content = etInput.getText().toString();
                    if (!BaseUtil.isEmpty(content)) {
                        if (content.contains("+")) {
                            int lastIndex = content.lastIndexOf("+");
                            String newContent = content.substring(0, lastIndex);
                            etInput.setText(newContent);
                        } else {
                            etInput.setText("");
                        }
                    }
                    break;
                case R.id.tv_cancel://取消组合键
                    etInput.setText("");
                    ivKeyboardSwitch.setVisibility(VISIBLE);
                    llyInput.setVisibility(GONE);
                    // This goes through the overridden setVisibility, which still calls
                    // bringToFront on GONE.
                    that.setVisibility(GONE);
                    isCombineKey = false;
                    break;
                case R.id.tv_sure://确定组合键
                    // The view is hidden and combine mode is left even when the input is empty; in
                    // that case only the toast is shown.
                    isCombineKey = false;
                    ivKeyboardSwitch.setVisibility(VISIBLE);
                    llyInput.setVisibility(GONE);
                    that.setVisibility(GONE);
                    String title = etInput.getText().toString();
                    // Example: "CTRL+A" gives the title "CTRL+A" and the value "ctrl,a". That
                    // comma format matches what combine keys split and look up as "key_" resources
                    // in onTouch.
                    String value = etInput.getText().toString().toLowerCase().replaceAll("\\+", ",");
                    if (BaseUtil.isEmpty(title)) {
                        ToastUtil.Toast(getContext(), getContext().getResources().getString(R.string.text_105));
                    } else {
                        etInput.setText("");
                        // onInputConfirmListener must be set before a non-empty confirm.
                        onInputConfirmListener.onInput(title, value);
                    }
                    break;
            }
        }
    }

    //显示时若键盘处于收起状态则先展开
    @Override
    public void setVisibility(int visibility) {
        // A view that is made visible while slid away is first animated back open, using the
        // slideDistance from the last switch click.
        if (visibility == VISIBLE && !isOpen) {
            animSwitch();
        }
        super.setVisibility(visibility);
        bringToFront();
    }

    /**
     * 刷新view位置及角度
     */
    private void animSwitch() {
        //平移
        if (isOpen = !isOpen) {
            // isOpen has just been flipped in the condition, so true here means opening. The view
            // slides from slideDistance back to 0 and the switch icon turns from 180 to 360 degrees.
            // Closing does the reverse.
            AnimationUtil.translation(that, 2, 500, new float[]{slideDistance, 0});
            // isOpen is always changed before the animations start, so the flag shows the target
            // state while an animation is still running.
            AnimationUtil.rotation(ivKeyboardSwitch, 3, 500, 180, 360);
        } else {
            AnimationUtil.translation(that, 2, 500, new float[]{0, slideDistance});
            AnimationUtil.rotation(ivKeyboardSwitch, 3, 500, 0, 180);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Moves are ignored entirely. Other actions, such as cancel, skip the pressed-state change
        // below but still reach the listener.
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {//设置按钮按下状态
            v.setPressed(true);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {//设置按钮松开状态
            v.setPressed(false);
        }
        if (listener != null) {
            // The caps key toggles only on release. Its down and up events still go on to the
            // forwarding at the end of this method, so the listener sees both.
            if (v.getId() == R.id.btn_keyboard_caps && event.getAction() == MotionEvent.ACTION_UP) {
                if (isCombineKey) {
                    ToastUtil.Toast(getContext(), getContext().getResources().getString(R.string.text_106));
                    return false;
                }
                char[] letters = letter.toCharArray();//字符串转化为char型数组
                //大小写字母转换
                for (View item : subViewList) {
                    if (item instanceof Button) {
                        for (char c : letters) {
                            Button btn = (Button) item;
                            // The comparison uses the stored text, not the displayed text, so it
                            // keeps matching lowercase labels after setAllCaps has been applied.
                            if (TextUtils.equals(btn.getText(), String.valueOf(c))) {
                                btn.setAllCaps(!isCaps);
                            }
                        }
                    }
                }
                v.setSelected(!isCaps);
                isCaps = !isCaps;
            } else {
                String resName = that.getResources().getResourceName(v.getId());
                // A key_group key is sent with shift held down: shift down, a 50 ms pause, then
                // the key down; on release, the key up, a 50 ms pause, then shift up. The value
                // returned comes from the last listener call.
                if (resName.contains("key_group")) {
                    if (isCombineKey) {
                        ToastUtil.Toast(getContext(), getContext().getResources().getString(R.string.text_107));
                        return false;
                    }
                    if (isEdit) {
                        ToastUtil.Toast(getContext(), getContext().getResources().getString(R.string.text_108));
                        return false;
                    }
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        //shift先按下
                        listener.onVirtualKeyboard(btnShift, (int) btnShift.getTag(btnShift.getId()), event);
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        return listener.onVirtualKeyboard(v, (int) v.getTag(v.getId()), event);
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        listener.onVirtualKeyboard(v, (int) v.getTag(v.getId()), event);
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        //最后松开shift
                        return listener.onVirtualKeyboard(btnShift, (int) btnShift.getTag(btnShift.getId()), event);
                    }
                } else if (resName.contains("combine")) {
                    if (isCombineKey) {
                        ToastUtil.Toast(getContext(), getContext().getResources().getString(R.string.text_109));
                        return false;
                    }
                    boolean result = false;
                    // Example tag "a,b": on press, key_a and then key_b go down; on release, key_b
                    // and then key_a go up, with 50 ms between events. A tag without a comma sends
                    // nothing and returns false. result holds only the last call's return value.
                    String keyGroup = (String) v.getTag();
                    if (!BaseUtil.isEmpty(keyGroup) && keyGroup.contains(",")) {
                        String[] keyArr = keyGroup.split(",");
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {//组合键x,y,z
                            for (String key : keyArr) {
                                int keyId = that.getResources().getIdentifier("key_" + key, "integer", getContext().getPackageName());
                                int keyCode = that.getResources().getInteger(keyId);
                                result = listener.onVirtualKeyboard(v, keyCode, event);
                                try {
                                    Thread.sleep(50);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else if (event.getAction() == MotionEvent.ACTION_UP) {//组合键z,y,x
                            for (int i = keyArr.length - 1; i >= 0; i--) {
                                String key = keyArr[i];
                                int keyId = that.getResources().getIdentifier("key_" + key, "integer", getContext().getPackageName());
                                int keyCode = that.getResources().getInteger(keyId);
                                result = listener.onVirtualKeyboard(v, keyCode, event);
                                try {
                                    Thread.sleep(50);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    return result;
                } else if (resName.contains("et_input") || resName.contains("tv_cancel") || resName.contains("tv_sure") || resName.contains("iv_header_line")|| resName.contains("tv_del_key")) {
                    return false;
                }
            }
            // In combine mode, each key release adds the key's label to etInput instead of being
            // sent to the listener.
            if (isCombineKey) {//设置组合按键
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    String text = ((Button) v).getText().toString();
                    CMd.Syo("自定义按键===编辑===组合键===text=" + text);
                    CMd.Syo("自定义按键===编辑===组合键===etInput=" + etInput.getText().toString());
                    String[] symbol = {",", ".", "/", ";", "'", "[", "]", "\\", "`", "-", "="};
                    List<String> symbolList = Arrays.asList(symbol);
                    // While editing, these punctuation keys are refused with a toast.
                    if (isEdit && symbolList.contains(text)) {
                        ToastUtil.Toast(getContext(), getContext().getResources().getString(R.string.text_110));
                        return false;
                    }
                    if (etInput != null && etInput.getText() != null) {
                        String textInput = etInput.getText().toString();
                        if (!CMd.isNull(textInput)) {
                            int plusCount = CMd.countPlusSigns(textInput);
                            CMd.Syo("自定义按键===编辑===组合键===plusCount=" + plusCount);
                            // Two "+" signs mean three keys are already present, so a combination
                            // holds at most three keys; later releases are ignored.
                            if (plusCount >= 2) {
                                return false;
                            }
                        }
                    }
                    // The separator is added only between keys, never before the first one.
                    if (!BaseUtil.isEmpty(etInput.getText())) {
                        etInput.append("+");
                    }

                    // Icon keys are shown by their drawable, looked up through the parallel res
                    // and text lists. btnWin is passed as the view argument for every icon.
                    if (textList.contains(text)) {
                        int index = textList.indexOf(text);
                        String sourse = resList.get(index);
                        int resId = getResources().getIdentifier(sourse, "drawable", getContext().getPackageName());
                        SpannableString spannableString = CMd.createSpannableByResId(getContext(), btnWin, resId, text);
                        etInput.append(spannableString);
                    } else {
                        etInput.append(text.toUpperCase());
                    }
                }
                return false;
            } else {
                // Outside combine mode, every key event is forwarded with the code stored by
                // setKeyboard, and the listener's result becomes the touch result.
                return listener.onVirtualKeyboard(v, (int) v.getTag(v.getId()), event);
            }

        }
        // Reached only when no keyboard listener is set, because every path inside the block above
        // returns.
        return false;
    }

    /**
     * 特殊按键配置
     */
    private void getSpecialBtn() {
        // These are the buttons whose text updateBtnIcon replaces. ivKeyboardSwitch must be found
        // here before setShowInput or a click uses it.
        btnShift = findViewById(R.id.btn_keyboard_shift);
        btnCaps = findViewById(R.id.btn_keyboard_caps);
        btnWin = findViewById(R.id.btn_keyboard_win);
        btnBackspace = findViewById(R.id.btn_keyboard_backspace);
        btnEnter = findViewById(R.id.btn_keyboard_enter);
        btnLeft = findViewById(R.id.btn_keyboard_left);
        btnUp = findViewById(R.id.btn_keyboard_up);
        btnRight = findViewById(R.id.btn_keyboard_right);
        btnDown = findViewById(R.id.btn_keyboard_down);

        btnBackspace2 = findViewById(R.id.btn_keyboard2_backspace);
        btnEnter2 = findViewById(R.id.btn_keyboard2_enter);
        btnReturn = findViewById(R.id.btn_keyboard_return);
        btnLeft2 = findViewById(R.id.btn_keyboard2_left);
        btnUp2 = findViewById(R.id.btn_keyboard2_up);
        btnRight2 = findViewById(R.id.btn_keyboard2_right);
        btnDown2 = findViewById(R.id.btn_keyboard2_down);
        btnWin2 = findViewById(R.id.btn_keyboard2_win);

        ivKeyboardSwitch = findViewById(R.id.iv_keyboard_switch);
    }

    public interface OnVirtualKeyboardListener {
        /**
         * code is the integer key code resolved from a "key_" resource. The returned value becomes
         * onTouch's return value for the forwarded event.
         */
        boolean onVirtualKeyboard(View view, int code, MotionEvent event);
    }

    public interface OnInputConfirmListener {
        /**
         * title is the input text as shown. value is that text in lowercase with "+" replaced by
         * ",".
         */
        void onInput(String title, String value);
    }
}
