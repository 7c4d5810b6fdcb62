/*
 * Holds static lists of raw-resource ids for the bundled ad images and videos, and turns a video
 * index into a playable resource URI. init must run first: until then both lists are null and
 * getVideoPath returns an empty string.
 */
package com.briteto.roamtool.manager;

import android.app.Activity;
import android.content.Context;

import com.briteto.roamtool.R;

import java.util.ArrayList;
import java.util.List;

public class AdsManager {
    public static final String ADS_PATH_FOLDER = "ads";

    public static List<Integer> adsImageIdList;
    public static List<Integer> adsVideoIdList;

    public static int imageCount = 4;

    public static void init(Context context){
        adsImageIdList = new ArrayList<>();
        adsImageIdList.add(R.raw.ad_image_1);
        adsImageIdList.add(R.raw.ad_image_2);
        adsImageIdList.add(R.raw.ad_image_3);
        adsImageIdList.add(R.raw.ad_image_4);

        adsVideoIdList = new ArrayList<>();
        adsVideoIdList.add(R.raw.ad_video_1);
        adsVideoIdList.add(R.raw.ad_video_2);
        adsVideoIdList.add(R.raw.ad_video_3);
        adsVideoIdList.add(R.raw.ad_video_4);
        adsVideoIdList.add(R.raw.ad_video_5);
        adsVideoIdList.add(R.raw.ad_video_6);

        // Keeps imageCount in step with the list, replacing its default of 4 with the real size.
        imageCount = adsImageIdList.size();
     }


    public static String getVideoPath(Activity context, int index) {
        if(adsVideoIdList != null && index < adsVideoIdList.size())
            return "android.resource://" + context.getPackageName() + "/" + AdsManager.adsVideoIdList.get(index);

        return "";
    }
}
