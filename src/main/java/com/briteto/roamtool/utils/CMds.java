/*
 * Static shared state for layout settings (the latest personal program, the cloud baseline bean,
 * page and search values, and system and personal program lists), plus a builder for the settings
 * page URL.
 */
package com.briteto.roamtool.utils;

import com.briteto.roamtool.bean.CustomLayoutBean;

import java.util.ArrayList;
import java.util.List;

public class CMds {

    //最新的个人设置
    public static CustomLayoutBean.Program updateLayout;


    //比较的基准用户设置
    public static CustomLayoutBean cloudCustomBean = new CustomLayoutBean();

    //获取设置的页码
    public static int systemLayoutPage = 1;

    public static String systemSearchName = "";

    //系统设置
    public static List<CustomLayoutBean.Program> systemLayoutList = new ArrayList<>();

    //个人设置
    public static List<CustomLayoutBean.Program> myLayoutList = new ArrayList<>();


    public static String  getSettingUrl(){
        // The current time in the query string differs on each call, so each returned URL differs,
        // and the string ends with an empty record_id value.
        return "https://play.example/app/?t=" + System.currentTimeMillis() + "#/mgcont/appviewset/viewindex?record_id=";
    }


}
