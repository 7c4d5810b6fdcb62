/*
 * Holds queue event codes and keys plus a mutable payload of one user's queue state: position,
 * queue id, grade, game key, icon and flags to hide the dialog or button.
 */
package com.miretix.eventbus;

public class QueCmd {

	
	public static int QUE_START=0x0;  
	public static int QUE_STOP=0x1;  
	public static int REFRESH_QUE_INTERFACE=0x2;  
	public static final String SHOW_PROMPT_DIALOG="show_prompt_dialog";//提示弹窗
	public static final String SHOW_PROMPT_DIALOG_NUM="show_prompt_dialog_num";//提示弹窗里面的数字
	public static final String STOP_CLOUD_GAME_MINI_SERVER="stop_cloud_game_mini_server";//停止云游戏mini服务
	public static final String SKIP_GAME_CLOUD="skip_game_cloud";//排队完成，立即进入游戏
	public static final String LOAD_ADDRESS="load_address";//地址
	/**
	 * Defaults to -1, which equals none of the 0 to 2 queue codes above, so an unset command
	 * matches none of them.
	 */
	public int id=-1;
	public int queue_postion;//当前排队位置
	public int play_queue_id;  //排队ID
	public int queue_grade;  //用户级别
	public String game_key;//游戏key
	public boolean is_hide_dialog=false;  //隐藏弹窗
	public boolean is_hide_button=false;  //隐藏按钮
	public String gameIcon;  //游戏图标
	
	
	
}
