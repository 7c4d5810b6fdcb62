package com.miretix.manager;

import com.miretix.util.CmdMetadeck;

import org.greenrobot.eventbus.EventBus;

/**
 * EventBus管理类
 */
public class EventBusManager {

    //TOP测试
    public static void testTop(){
        // Each call posts a new CmdMetadeck to the default bus. Subscribers tell events apart by
        // the id string, so the literals here must match theirs exactly.
        CmdMetadeck metadeck = new CmdMetadeck();
        metadeck.id="TEST_TOP";
        EventBus.getDefault().post(metadeck);
    }

    //关闭云游戏界面
    public static void closeCloudGameActivity(){
        CmdMetadeck metadeck = new CmdMetadeck();
        metadeck.id="CLOSE_CLOUDGAME_ACTIVITY";
        EventBus.getDefault().post(metadeck);
    }

    //自定义layoutSet show
    public static void customLayoutSetShow(String url){
        CmdMetadeck metadeck = new CmdMetadeck();
        metadeck.id="CUSTOM_LAYOUT_SET_SHOW";
        // msg carries the url for this id. Other ids reuse the same field for different text.
        metadeck.msg = url;
        EventBus.getDefault().post(metadeck);
    }


    //自定义layoutSet 列表弹窗
    public static void customLayoutSetListDialog(){
        CmdMetadeck metadeck = new CmdMetadeck();
        metadeck.id="CUSTOM_LAYOUT_SET_LIST_DIALOG";
        EventBus.getDefault().post(metadeck);
    }

    //自定义layoutSet 打开键盘
    public static void customLayoutSetOpenKeyboard(){
        CmdMetadeck metadeck = new CmdMetadeck();
        metadeck.id="CUSTOM_LAYOUT_SET_OPEN_KEYBOARD";
        EventBus.getDefault().post(metadeck);
    }

    //自定义layoutSet 编辑
    public static void customLayoutSetEdit(String userName){
        CmdMetadeck metadeck = new CmdMetadeck();
        metadeck.id="CUSTOM_LAYOUT_SET_EDIT";
        // Here msg carries the user name, not a url.
        metadeck.msg = userName;
        EventBus.getDefault().post(metadeck);
    }


    //排队返回状态
    public static void queSuccessService(){
        CmdMetadeck metadeck = new CmdMetadeck();
        metadeck.id="QUE_SUCCESS_SERVICE";
        EventBus.getDefault().post(metadeck);
    }

    //排队返回状态
    public static void queNumService(int code){
        CmdMetadeck metadeck = new CmdMetadeck();
        metadeck.id="QUE_NUM_SERVICE";
        // code carries the queue value. Other fields stay at their defaults.
        metadeck.code=code;
        EventBus.getDefault().post(metadeck);
    }

    //全局Toast提示
    public static void toastMessage(String msg){
        CmdMetadeck metadeck = new CmdMetadeck();
        // This method and the two below use CmdMetadeck constants instead of string literals, so
        // receivers should compare against the same constants.
        metadeck.id=CmdMetadeck.TOAST_MESSAGE;
        metadeck.msg = msg;
        EventBus.getDefault().post(metadeck);
    }

    //测试Toast提示
    public static void testToast(String msg){
        CmdMetadeck metadeck = new CmdMetadeck();
        metadeck.id=CmdMetadeck.TEST_TOAST;
        metadeck.msg = msg;
        EventBus.getDefault().post(metadeck);
    }

    //显示默认程序
    public static void showDefaultProgram(){
        CmdMetadeck metadeck = new CmdMetadeck();
        metadeck.id=CmdMetadeck.SHOW_DEFAULT_PROGRAM;
        EventBus.getDefault().post(metadeck);
    }

}
