// Stand-in for the streaming engine's application-context holder (com.briteto.jyengine.eventbus.AppContext,
// part of the cloud-game engine that is not in the tree).
package com.briteto.jyengine.eventbus;

import android.content.Context;

/** Holds the context the Application hands over in onCreate (the App itself). */
public class AppContext {
    private static Context context;

    public static void setContext(Context c) {
        context = c;
    }

    public static Context getContext() {
        return context;
    }
}
