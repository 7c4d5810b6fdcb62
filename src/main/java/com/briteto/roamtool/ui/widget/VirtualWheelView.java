/*
 * Builds an on-screen keyboard from an inflated layout and turns presses and releases on its
 * buttons into integer key codes for an OnVirtualKeyboardListener. After inflation, setKeyboard
 * walks every child view: control views get a ClickListener, and the rest get this view as their
 * touch listener plus, unless they are combination keys, a tag holding a code looked up from an
 * integer resource named after the view id. onTouch then does one of four things: it forwards each
 * press and release to the listener, wraps key_group keys in shift presses, replays
 * comma-separated combination tags, or, while isCombineKey is set, builds a '+'-joined key string
 * in etInput that tv_sure hands to OnInputConfirmListener. ClickListener swaps the letter and
 * symbol faces, and animSwitch slides the whole panel shut or open.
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

/**
 * 自定义虚拟键盘
 */
public class VirtualWheelView extends ConstraintLayout implements View.OnTouchListener {

    /**
     * Null until the runnable posted by setKeyboard runs. The caps handling in onTouch iterates
     * over it.
     */
    private ArrayList<View> subViewList;
    private Button btnUp, btnDown, btnLeft, btnRight, btnEnter, btnReturn, btnBackspace;   //系统键盘：上下左右、回车，退格
    private Button btnBackspace2, btnEnter2;                                                 //符号键盘：退格、回车
    private Button btnUp2, btnDown2, btnLeft2, btnRight2, btnWin2;                          //符号键盘：上下左右,win
    private Button btnShift, btnCaps, btnWin;                                               //shift,大小写，win组合键
    private LinearLayout llySymbolFace, llyLetterFace, llyInput;
    /**
     * While true, touches append labels to etInput instead of reaching the listener, and caps,
     * key_group and combine keys are refused with a toast.
     */
    private boolean isCombineKey;                                                           //当前是否是组合键
    private boolean isCaps;                                                                 //是否大写
    private boolean isEdit;                                                                 //是否是编辑状态
    private EditText etInput;
    private OnInputConfirmListener onInputConfirmListener;
    /**
     * Holds each of the 26 lowercase letters once. Caps toggling matches button text against these
     * characters.
     */
    private String letter = "qwertyuioplkjhgfdsazxcvbnm";
    private ImageView ivKeyboardSwitch;
    /**
     * Stays 0 until the switch icon is clicked. It then holds this view's height minus the icon's
     * height, for example 600 - 80 = 520, and animSwitch uses it as the translation offset.
     */
    private int slideDistance = 0;
    /**
     * The two lists run in parallel: entry i of textList is a button label and entry i of resList
     * is the drawable shown for it in etInput. For example, "caps" at index 8 maps to
     * "icon_keyboard_caps".
     */
    public List<String> resList,textList;
    private OnVirtualKeyboardListener listener;
    private VirtualWheelView that;
    /**
     * Starts true. animSwitch flips it before choosing which direction to animate.
     */
    private boolean isOpen = true;

    public void setOnVirtualKeyboardListener(OnVirtualKeyboardListener listener) {
        this.listener = listener;
    }

    public void setOnInputConfirmListener(OnInputConfirmListener onInputConfirmListener) {
        this.onInputConfirmListener = onInputConfirmListener;
    }

    public VirtualWheelView(Context context) {
        this(context, null);
    }


    public VirtualWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Must keep the same length and order as textArr, because onTouch reads this by the index
        // found in textList.
        String[] resArr = {
                "icon_keyboard_del"     //退格
                , "icon_keyboard_enter" //系统键盘：回车
                , "icon_keyboard_return"
                , "icon_keyboard_left"
                , "icon_keyboard_up"
                , "icon_keyboard_right"
                , "icon_keyboard_down"
                , "icon_keyboard_win"
                , "icon_keyboard_caps"
                , "icon_keyboard_win"
                , "icon_keyboard_left"
                , "icon_keyboard_up"
                , "icon_keyboard_right"
                , "icon_keyboard_down"
        };
        String[] textArr = {
                "backspace"
                , "enter"
                , "return"
                , "left2"
                , "up2"
                , "right2"
                , "down2"
                , "win2"
                , "caps"
                , "win"
                , "left"
                , "up"
                , "right"
                , "down"
        };
        // Arrays.asList returns fixed-size lists backed by the arrays, so callers of these public
        // fields can replace entries but not add or remove them.
        resList = Arrays.asList(resArr);
        textList = Arrays.asList(textArr);
        init(context);
    }

    /**
     * Also switches combination mode itself: showing the input row turns isCombineKey on and hides
     * the collapse icon.
     */
    public void setShowInput(boolean showInput) {
        this.isCombineKey = showInput;
        llyInput.setVisibility(showInput ? View.VISIBLE : View.GONE);
        ivKeyboardSwitch.setVisibility(showInput ? View.GONE : View.VISIBLE);
    }

    public boolean isCombineKey() {
        return isCombineKey;
    }

    public void setEditState(boolean isEdit) {
        this.isEdit = isEdit;
    }

    /**
     * Uppercases the given string, so a null key throws NullPointerException.
     */
    public void setInputContent(String key) {
        etInput.setText(key.toUpperCase());
    }

    /**
     * toString keeps only the characters, not any image spans, and the result is uppercased.
     */
    public String getInputContent() {
        return etInput.getText().toString().toUpperCase();
    }

    /**
     * 系统键盘和自定义键盘切换
     * @param flag 切换按钮的id,0表示系统键盘
     */
    public void updateBtnIcon(int flag) {
        // Runs later on the view's message queue, so the call made from onLayout changes button
        // text after the current layout pass rather than inside it.
        post(() -> {
            int id = flag;
            // A flag of 0 selects the letter-face icons. Any id other than the two cases below
            // does nothing.
            if (id == 0) {
                id = R.id.btn_keyboard_return;
            }
            switch (id) {
                // Each label passed here equals an entry of textArr, pairing the drawable with the
                // same name used by resList.
                case R.id.btn_keyboard_symbol: //自定义键盘展示
                    btnBackspace2.setText(CMd.createSpannableByResId(getContext(), btnBackspace2, R.drawable.icon_keyboard_del, "backspace"));
                    btnEnter2.setText(CMd.createSpannableByResId(getContext(), btnEnter2, R.drawable.icon_keyboard_enter, "enter"));
                    btnReturn.setText(CMd.createSpannableByResId(getContext(), btnReturn, R.drawable.icon_keyboard_return, "return"));
                    btnLeft2.setText(CMd.createSpannableByResId(getContext(), btnLeft2, R.drawable.icon_keyboard_left, "left2"));
                    btnUp2.setText(CMd.createSpannableByResId(getContext(), btnUp2, R.drawable.icon_keyboard_up, "up2"));
                    btnRight2.setText(CMd.createSpannableByResId(getContext(), btnRight2, R.drawable.icon_keyboard_right, "right2"));
                    btnDown2.setText(CMd.createSpannableByResId(getContext(), btnDown2, R.drawable.icon_keyboard_down, "down2"));
                    btnWin2.setText(CMd.createSpannableByResId(getContext(), btnWin2, R.drawable.icon_keyboard_win, "win2"));
                    break;
                case R.id.btn_keyboard_return: //系统键盘展示
                    btnCaps.setText(CMd.createSpannableByResId(getContext(), btnCaps, R.drawable.icon_keyboard_caps, "caps"));
                    btnWin.setText(CMd.createSpannableByResId(getContext(), btnWin, R.drawable.icon_keyboard_win, "win"));
                    btnBackspace.setText(CMd.createSpannableByResId(getContext(), btnBackspace, R.drawable.icon_keyboard_del, "backspace"));
                    btnEnter.setText(CMd.createSpannableByResId(getContext(), btnEnter, R.drawable.icon_keyboard_enter, "enter"));
                    btnLeft.setText(CMd.createSpannableByResId(getContext(), btnLeft, R.drawable.icon_keyboard_left, "left"));
                    btnUp.setText(CMd.createSpannableByResId(getContext(), btnUp, R.drawable.icon_keyboard_up, "up"));
                    btnRight.setText(CMd.createSpannableByResId(getContext(), btnRight, R.drawable.icon_keyboard_right, "right"));
                    btnDown.setText(CMd.createSpannableByResId(getContext(), btnDown, R.drawable.icon_keyboard_down, "down"));
                    break;
            }
        });
    }

    /**
     * Order matters: inflate must run before the findViewById lookups, and getSpecialBtn must fill
     * btnShift before setKeyboard's posted runnable tags it.
     */
    private void init(Context context) {
        that = this;
        inflate(context, R.layout.virtual_wheel_view, this);
        llySymbolFace = findViewById(R.id.lly_symbol_face);
        llyLetterFace = findViewById(R.id.lly_letter_face);
        llyInput = findViewById(R.id.lly_input);
        etInput = findViewById(R.id.et_input);
        HolderUtil.hideKeyBoard(context, etInput);
        getSpecialBtn();
        setKeyboard();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // changed is true only when this view's bounds change. Each such change re-applies the
        // letter-face icons (the flag-0 case).
        if (changed) {
            updateBtnIcon(0);
        }
    }

    private void setKeyboard() {
        // Posted, so the walk sees the complete inflated tree.
        post(() -> {
            subViewList = HolderUtil.getSubView(that, new ArrayList<View>());
            for (View view : subViewList) {
                int id = view.getId();
                // A view without an id (-1) has no resource name; it takes the click branch below.
                String name = id == -1 ? "" : getResources().getResourceName(id);
                CMd.Syo("虚拟键盘===" + name + "    " + id);
                // These views take clicks only: they get no touch listener and no key-code tag.
                if (id == R.id.btn_keyboard_symbol ||
                        id == R.id.btn_keyboard_return ||
                        id == R.id.iv_keyboard_switch ||  //右侧收缩按钮
                        id == -1 ||  //空按钮
                        name.contains("et_input") ||  //编辑框
                        name.contains("tv_cancel") || //取消组合键
                        name.contains("tv_sure") || //确认组合键
                        name.contains("iv_header_line") ||
                        name.contains("tv_del_key")) {  //删除按键
                    view.setOnClickListener(new ClickListener());
                    continue;
                }
                // All remaining views, combination keys included, send their touches to onTouch.
                view.setOnTouchListener(that);
                // Combination keys carry their own String tag of comma-separated key names, which
                // onTouch reads, so they get no code tag here.
                if (name.contains("combine")) { //组合键
                    continue;
                }
                String formatName;
                // Test "keyboard2" before "keyboard", because every "btn_keyboard2_" name also
                // contains "keyboard". The offsets 14, 13 and 14 are the lengths of the three
                // prefixes. For example, "com.briteto.roamtool:id/btn_keyboard_a" gives "a", and the
                // code is then looked up as integer resource "key_a".
                if (name.contains("keyboard2")) {
                    formatName = name.substring(name.indexOf("btn_keyboard2_") + 14);
                } else if (name.contains("keyboard")) {
                    formatName = name.substring(name.indexOf("btn_keyboard_") + 13);
                } else {
                    formatName = name.substring(name.indexOf("btn_key_group_") + 14);
                }
                // getIdentifier returns 0 when no such resource exists, and getInteger(0) then
                // throws Resources.NotFoundException. Every view reaching this line therefore
                // needs a matching key_ integer.
                int keyId = getResources().getIdentifier("key_" + formatName, "integer", getContext().getPackageName());
                int keyCode = getResources().getInteger(keyId);
                CMd.Syo("虚拟键盘===id=" + keyId);
                CMd.Syo("虚拟键盘===code=" + keyCode);
                // The tag is keyed by the view's own id, matching the v.getTag(v.getId()) reads in
                // onTouch.
                view.setTag(id, keyCode);
            }
        });
    }

    /**
     * Caches the buttons whose text updateBtnIcon replaces, plus btnShift, whose tag onTouch sends
     * around key_group keys.
     */
    private void getSpecialBtn() {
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

    @Override
    public void setVisibility(int visibility) {
        // Showing the view while it is collapsed first slides it back open. bringToFront runs on
        // every call, GONE included.
        if (visibility == View.VISIBLE) {
            if (!isOpen) {
                animSwitch();
            }
        }
        super.setVisibility(visibility);
        this.bringToFront();
    }

    /**
     * isOpen is flipped first, so the new state picks the animation: opening moves from
     * slideDistance to 0 and turns the icon from 180 to 360, while closing does the reverse half
     * turn from 0 to 180.
     */
    private void animSwitch() {
        isOpen = !isOpen;
        if (isOpen) {
            AnimationUtil.translation(this, 2, 500, new float[]{slideDistance, 0});
            AnimationUtil.rotation(ivKeyboardSwitch, 3, 500, 180, 360);
        } else {
            AnimationUtil.translation(this, 2, 500, new float[]{0, slideDistance});
            AnimationUtil.rotation(ivKeyboardSwitch, 3, 500, 0, 180);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Moves are dropped here, so they never reach the listener or change the pressed state.
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            v.setPressed(true);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            v.setPressed(false);
        }
        // With no listener set, only the pressed state changes and the method returns false.
        if (listener != null) {
            boolean eatKey = false;
            // Caps toggles case on release, but its branch does not return. Unless combination
            // mode is on, both its down and up events then fall through to the final forward with
            // caps' own code.
            if (v.getId() == R.id.btn_keyboard_caps) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (isCombineKey) {
                        ToastUtil.Toast(getContext(), getContext().getResources().getString(R.string.text_106));
                        return false;
                    }
                    // setAllCaps changes only how the text is displayed, so getText still returns
                    // the lowercase letter and the same buttons match on the next toggle.
                    char[] letterArray = letter.toCharArray();
                    for (View view : subViewList) {
                        if (view instanceof Button) {
                            Button btn = (Button) view;
                            for (char c : letterArray) {
                                if (TextUtils.equals(btn.getText(), String.valueOf(c))) {
                                    btn.setAllCaps(!isCaps);
                                }
                            }
                        }
                    }
                    // Both lines use the old isCaps value, so selected and isCaps end up equal.
                    v.setSelected(!isCaps);
                    isCaps = !isCaps;
                }
            } else {
                // Every view reaching this line has a real id, because views with id -1 got a
                // click listener instead.
                String name = getResources().getResourceName(v.getId());
                // On press, shift goes down, then a 50 ms pause, then the key. On release the
                // order reverses: key up, pause, shift up. Only the second listener result is
                // returned.
                if (name.contains("key_group")) {//需与shift一起发送的按键
                    if (isCombineKey) {
                        ToastUtil.Toast(getContext(), getContext().getResources().getString(R.string.text_107));
                        return false;
                    }
                    if (isEdit) {
                        ToastUtil.Toast(getContext(), getContext().getResources().getString(R.string.text_108));
                        return false;
                    }
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        // Relies on setKeyboard having tagged btnShift with its code.
                        eatKey = listener.onVirtualKeyboard(btnShift, (int) btnShift.getTag(btnShift.getId()), event);
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        eatKey = listener.onVirtualKeyboard(v, (int) v.getTag(v.getId()), event);
                        return eatKey;
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        eatKey = listener.onVirtualKeyboard(v, (int) v.getTag(v.getId()), event);
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        eatKey = listener.onVirtualKeyboard(btnShift, (int) btnShift.getTag(btnShift.getId()), event);
                        return eatKey;
                    }
                } else if (name.contains("combine")) {//组合键,即XX+XX
                    if (isCombineKey) {
                        ToastUtil.Toast(getContext(), getContext().getResources().getString(R.string.text_109));
                        return false;
                    }
                    String tag = (String) v.getTag();
                    if (!BaseUtil.isEmpty(tag) && tag.contains(",")) {
                        String[] keys = tag.split(",");
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            for (String key : keys) {
                                int keyId = getResources().getIdentifier("key_" + key, "integer", getContext().getPackageName());
                                int keyCode = getResources().getInteger(keyId);
                                eatKey = listener.onVirtualKeyboard(v, keyCode, event);
                                try {
                                    Thread.sleep(50);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else if (event.getAction() == MotionEvent.ACTION_UP) {
                            for (int i = keys.length - 1; i >= 0; i--) {
                                String key = keys[i];
                                int keyId = getResources().getIdentifier("key_" + key, "integer", getContext().getPackageName());
                                int keyCode = getResources().getInteger(keyId);
                                eatKey = listener.onVirtualKeyboard(v, keyCode, event);
                                try {
                                    Thread.sleep(50);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    return eatKey;
                } else if (name.contains("et_input") || //编辑框
                        name.contains("tv_cancel") ||
                        name.contains("tv_sure") ||
                        name.contains("iv_header_line") ||
                        name.contains("tv_del_key")) {
                    // Returns false here, leaving the event to the view's own handling.
                    return eatKey;
                }
            }
            // Combination-building mode: only releases edit etInput, and the listener is never
            // called.
            if (isCombineKey) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    String text = ((Button) v).getText().toString();
                    CMd.Syo("自定义按键===编辑===组合键===text=" + text);
                    CMd.Syo("自定义按键===编辑===组合键===etInput=" + etInput.getText().toString());
                    // In edit mode these symbol labels are refused with a toast.
                    List<String> strings = Arrays.asList(",", ".", "/", ";", "'", "[", "]", "\\", "`", "-", "=");
                    if (isEdit && strings.contains(text)) {
                        ToastUtil.Toast(getContext(), getContext().getResources().getString(R.string.text_110));
                        return false;
                    }
                    //限制+的个数
                    if (etInput != null && etInput.getText() != null) {
                        String textInput = etInput.getText().toString();
                        if (!CMd.isNull(textInput)) {
                            int plusCount = CMd.countPlusSigns(textInput);
                            CMd.Syo("自定义按键===编辑===组合键===plusCount=" + plusCount);
                            // Once the count reported by countPlusSigns reaches 7, further keys
                            // are ignored silently.
                            if (plusCount >= 7) {
                                return false;
                            }
                        }
                    }
                    // A '+' separator is added only after existing text. For example, "A" followed
                    // by key "b" gives "A+B".
                    if (!BaseUtil.isEmpty(etInput.getText())) {
                        etInput.append("+");
                    }
                    // Labels found in textList are appended as an image span built from the
                    // drawable at the same index. For example, "win" sits at index 9 and maps to
                    // icon_keyboard_win. Other labels are appended in uppercase.
                    if (textList.contains(text)) {
                        int index = textList.indexOf(text);
                        String res = resList.get(index);
                        int resId = getResources().getIdentifier(res, "drawable", getContext().getPackageName());
                        SpannableString spanString = CMd.createSpannableByResId(getContext(), btnWin, resId, text);
                        etInput.append(spanString);
                    } else {
                        etInput.append(text.toUpperCase());
                    }
                }
                return false;
            } else {
                // Normal path: forwards the view's code tag, and the listener's boolean becomes
                // onTouch's return value.
                return listener.onVirtualKeyboard(v, (int) v.getTag(v.getId()), event);
            }
        }
        return false;
    }

    /**
     * The boolean returned is passed back from onTouch, so true consumes the touch.
     */
    public interface OnVirtualKeyboardListener {
        /**
         * 虚拟键盘点击监听
         * @param v      view
         * @param code   点击键值
         * @param event  点击事件
         * @return true   Intercept event
         *         false  doesn't Intercept
         *
         */
        boolean onVirtualKeyboard(View v, int code, MotionEvent event);
    }

    /**
     * Called only from the tv_sure click, and only with non-empty text.
     */
    public interface OnInputConfirmListener {
        /**
         * 组合键输入事件
         *
         * @param text 显示值
         * @param code 组合键的键值,如FN+1,则结果为text:FN+1  code:fn,1
         */
        void onInput(String text, String code);
    }

    /**
     * Handles face switching, collapsing, and the delete, cancel and confirm actions of
     * combination editing.
     */
    private class ClickListener implements View.OnClickListener {
        //按钮点击事件
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_keyboard_symbol:
                    llySymbolFace.setVisibility(View.VISIBLE);
                    llyLetterFace.setVisibility(View.GONE);
                    updateBtnIcon(v.getId());
                    break;
                case R.id.btn_keyboard_return:
                    llySymbolFace.setVisibility(View.GONE);
                    llyLetterFace.setVisibility(View.VISIBLE);
                    updateBtnIcon(v.getId());
                    break;
                case R.id.iv_keyboard_switch:
                    // Recomputed on each click from the current heights before animating.
                    slideDistance = that.getHeight() - ivKeyboardSwitch.getHeight();
                    animSwitch();
                    break;
                // Removes the last key along with its '+': "A+B+C" becomes "A+B", and "A" becomes
                // "".
                case R.id.tv_del_key:
                    String content = etInput.getText().toString();
                    if (!BaseUtil.isEmpty(content)) {
                        if (content.contains("+")) {
                            String newContent = content.substring(0, content.lastIndexOf("+"));
                            etInput.setText(newContent);
                        } else {
                            etInput.setText("");
                        }
                    }
                    break;
                // Clears the input, leaves combination mode and hides the keyboard. The hide goes
                // through the overridden setVisibility.
                case R.id.tv_cancel:
                    etInput.setText("");
                    ivKeyboardSwitch.setVisibility(View.VISIBLE);
                    llyInput.setVisibility(View.GONE);
                    that.setVisibility(View.GONE);
                    isCombineKey = false;
                    break;
                case R.id.tv_sure:
                    // Combination mode ends and the panel hides before the empty check, so an
                    // empty confirm still closes, showing only a toast.
                    isCombineKey = false;//关闭组合键
                    ivKeyboardSwitch.setVisibility(View.VISIBLE);
                    llyInput.setVisibility(View.GONE);
                    that.setVisibility(View.GONE);
                    String text = etInput.getText().toString();
                    // The key codes are the lowercased text with each '+' turned into ','. For
                    // example, "CTRL+C" gives "ctrl,c".
                    String code = etInput.getText().toString().toLowerCase().replaceAll("\\+", ",");//获取键值
                    if (BaseUtil.isEmpty(text)) {
                        ToastUtil.Toast(getContext(), getContext().getResources().getString(R.string.text_105));
                        return;
                    }
                    // The input is cleared before the callback, so the listener receives the text
                    // and codes captured just above.
                    etInput.setText("");
                    onInputConfirmListener.onInput(text, code);
                    break;
            }
        }
    }
}
