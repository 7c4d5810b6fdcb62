// Stand-in for the app's Bloom ad wrapper com.common.ad.bloomad.BloomAdInitManager: no Bloom SDK in the tree, no ad.
package com.common.ad.bloomad;

import android.content.Context;
import android.util.Log;

public class BloomAdInitManager {

    public static void init(Context context) {
        Log.i("BloomAd", "init (stand-in: no Bloom SDK, no ad)");
    }
}
