// Stand-in for the app's Smaato wrapper com.common.ad.smaato.SmaatoAdInitManager: no Smaato SDK in the tree, no ad.
package com.common.ad.smaato;

import android.content.Context;
import android.util.Log;

public class SmaatoAdInitManager {

    public static void init(Context context) {
        Log.i("SmaatoAd", "init (stand-in: no Smaato SDK, no ad)");
    }
}
