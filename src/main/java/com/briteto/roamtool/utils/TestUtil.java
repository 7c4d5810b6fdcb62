/*
 * Test switches plus an on-screen log helper: when isTest_ShowLog is on and a TextView is given,
 * each message is timestamped into a shared list and the whole list is written into the view.
 */
package com.briteto.roamtool.utils;

import android.widget.TextView;

import com.miretix.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class TestUtil {

    //是否测试显示列表
    public static boolean isTest_ShowLayoutList = true;
    public static boolean isTest_ShowLayoutList2 = true;

    //是否測試主界面日志
    public static boolean isTest_ShowLog = false;


    //是否测试关闭插页广告
    public static boolean isTest_Close_GameADMob = false;


    //主界面日志信息
    public static List<String> logList = new ArrayList<>();


    //测试主界面日志
    public static void test_MainLog(TextView mTextLog,String logStr){
        if(isTest_ShowLog && mTextLog != null) {

            String timestr = TimeUtil.getNowDateTime();
            String loginfo = "";

            logList.add(timestr + "  " + logStr);
            // The list keeps at most the 20 newest entries; adding a 21st drops the oldest.
            if (logList.size() > 20) {
                logList.remove(0);
            }
            // The text is rebuilt from all kept entries on every call, each followed by a tab,
            // pipe, carriage return, pipe and newline.
            for (int i = 0; i < logList.size(); i++) {
                loginfo += logList.get(i);
                loginfo += "\t|\r|\n";
            }
            mTextLog.setText(loginfo);

        }

    }

}
