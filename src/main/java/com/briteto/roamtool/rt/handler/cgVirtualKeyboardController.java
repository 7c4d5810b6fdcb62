/*
 * Adds a full-screen virtual keyboard layer to an activity and forwards its key presses. Each
 * touch on VirtualKeyboardView becomes a KeyEvent in btnStateList, and the whole list goes to
 * WhaleCloud on every down and up. toggle sets the visibility of the layer.
 */
package com.briteto.roamtool.rt.handler;

import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.briteto.jyengine.WhaleCloud;
import com.briteto.roamtool.R;
import com.briteto.roamtool.ui.widget.VirtualKeyboardView;

import java.util.ArrayList;

/**
 * description：虚拟键盘控制
 */
public class cgVirtualKeyboardController {

    private boolean isShow;
    private final View keyboardView;
    private final VirtualKeyboardView vkv;
    /**
     * Keys currently held, newest first; an up event is sent once at the front and then taken out.
     */
    private ArrayList<KeyEvent> btnStateList = new ArrayList<>();

    public cgVirtualKeyboardController(AppCompatActivity activity) {
        this.keyboardView = LayoutInflater.from(activity).inflate(R.layout.layout_virtual_key_board, null);
        this.keyboardView.setVisibility(View.GONE);
        vkv = this.keyboardView.findViewById(R.id.vkv);
        vkv.setOnVirtualKeyboardListener((view, code, event) -> {
            sendKeyboardCommandNew(event, code);
            return false;
        });
        // The layer covers the activity content at MATCH_PARENT but starts GONE, so nothing shows
        // until toggle is called.
        activity.addContentView(this.keyboardView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

    }
    /**
     * 键盘统一放到处理集合
     */
    private void sendKeyboardCommandNew(MotionEvent event, int btnCode) {
        if (event.getAction() == MotionEvent.ACTION_DOWN){
            KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN,btnCode);
            btnStateList.add(0,keyEvent);
            WhaleCloud.getInstance().sendKeyBoardStatus(btnStateList);
        }else if (event.getAction() == MotionEvent.ACTION_UP){
            KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_UP,btnCode);
            // Example: pressing A then B gives [B down, A down]; releasing A removes A down,
            // inserts A up at the front, sends [A up, B down], then removes A up, leaving [B
            // down]. An up with no matching down sends the list unchanged.
            for (int i=0; i < btnStateList.size();i++){
                if (btnCode == btnStateList.get(i).getKeyCode()){
                    btnStateList.remove(i);
                    btnStateList.add(0,keyEvent);
                    break;
                }
            }
            WhaleCloud.getInstance().sendKeyBoardStatus(btnStateList);
            btnStateList.remove(keyEvent);
        }
    }
    public void toggle(boolean isShow) {
        this.isShow = isShow;
        showViewControl();
    }

    public void toggle() {
        this.isShow = !this.isShow;
        showViewControl();
    }

    private void showViewControl() {
        updateCacheValue(isShow);

        if (isShow) {
            //更新按钮图标
            vkv.updateBtnIcon(0);
        }
        keyboardView.setVisibility(isShow ? View.VISIBLE : View.GONE);
        if (isShow) {
            vkv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads the view's actual visibility instead of the isShow field.
     */
    public boolean isShow() {
        return keyboardView.getVisibility() == View.VISIBLE;
    }

    public void updateCacheValue(boolean isShow) {
    }
}
