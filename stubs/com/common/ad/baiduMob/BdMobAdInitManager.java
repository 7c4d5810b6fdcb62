// Stand-in for the app's Baidu Mobile Ads (百青藤) wrapper com.common.ad.baiduMob.BdMobAdInitManager: no Baidu SDK in the tree, no ad.
package com.common.ad.baiduMob;

import android.content.Context;
import android.util.Log;

public class BdMobAdInitManager {

    public static void init(Context context, boolean debug) {
        Log.i("BdMobAd", "init debug=" + debug + " (stand-in: no Baidu SDK, no ad)");
    }
}
