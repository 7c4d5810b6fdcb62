package com.miretix.manager;

import com.miretix.util.CmdMessage;

import org.greenrobot.eventbus.EventBus;

/**
 * EventBus管理类
 */
public class EventBusManager {

    //TOP测试
    public static void testTop(){
        // Each call posts a new CmdMessage to the default bus. Subscribers tell events apart by
        // the id string, so the literals here must match theirs exactly.
        CmdMessage message = new CmdMessage();
        message.id="TEST_TOP";
        EventBus.getDefault().post(message);
    }

    //关闭云游戏界面
    public static void closeCloudGameActivity(){
        CmdMessage message = new CmdMessage();
        message.id="CLOSE_CLOUDGAME_ACTIVITY";
        EventBus.getDefault().post(message);
    }

    //自定义layoutSet show
    public static void customLayoutSetShow(String url){
        CmdMessage message = new CmdMessage();
        message.id="CUSTOM_LAYOUT_SET_SHOW";
        // msg carries the url for this id. Other ids reuse the same field for different text.
        message.msg = url;
        EventBus.getDefault().post(message);
    }


    //自定义layoutSet 列表弹窗
    public static void customLayoutSetListDialog(){
        CmdMessage message = new CmdMessage();
        message.id="CUSTOM_LAYOUT_SET_LIST_DIALOG";
        EventBus.getDefault().post(message);
    }

    //自定义layoutSet 打开键盘
    public static void customLayoutSetOpenKeyboard(){
        CmdMessage message = new CmdMessage();
        message.id="CUSTOM_LAYOUT_SET_OPEN_KEYBOARD";
        EventBus.getDefault().post(message);
    }

    //自定义layoutSet 编辑
    public static void customLayoutSetEdit(String userName){
        CmdMessage message = new CmdMessage();
        message.id="CUSTOM_LAYOUT_SET_EDIT";
        // Here msg carries the user name, not a url.
        message.msg = userName;
        EventBus.getDefault().post(message);
    }


    //排队返回状态
    public static void queSuccessService(){
        CmdMessage message = new CmdMessage();
        message.id="QUE_SUCCESS_SERVICE";
        EventBus.getDefault().post(message);
    }

    //排队返回状态
    public static void queNumService(int code){
        CmdMessage message = new CmdMessage();
        message.id="QUE_NUM_SERVICE";
        // code carries the queue value. Other fields stay at their defaults.
        message.code=code;
        EventBus.getDefault().post(message);
    }

    //全局Toast提示
    public static void toastMessage(String msg){
        CmdMessage message = new CmdMessage();
        // This method and the two below use CmdMessage constants instead of string literals, so
        // receivers should compare against the same constants.
        message.id=CmdMessage.TOAST_MESSAGE;
        message.msg = msg;
        EventBus.getDefault().post(message);
    }

    //测试Toast提示
    public static void testToast(String msg){
        CmdMessage message = new CmdMessage();
        message.id=CmdMessage.TEST_TOAST;
        message.msg = msg;
        EventBus.getDefault().post(message);
    }

    //显示默认程序
    public static void showDefaultProgram(){
        CmdMessage message = new CmdMessage();
        message.id=CmdMessage.SHOW_DEFAULT_PROGRAM;
        EventBus.getDefault().post(message);
    }

}
