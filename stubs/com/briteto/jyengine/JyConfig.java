// Stand-in for the streaming engine's configuration holder (com.briteto.jyengine.JyConfig, part of
// the cloud-game engine that is not in the tree). Plain fields the app reads and writes.
package com.briteto.jyengine;

import android.app.Application;

/**
 * 引擎配置（单例）。The app writes the decode and render types; the engine writes sc_id from the
 * game string it was started with.
 */
public class JyConfig {

    /** How a game session is opened: a new game, taking over a running one, or reconnecting. */
    public enum START_GAME_MODE {
        GAME_MODE_NORMAL,
        GAME_MODE_TAKEOVER,
        GAME_MODE_RECONNECT
    }

    private static final JyConfig INSTANCE = new JyConfig();

    public Application mApplication;
    /** 渲染方式：1 视频渲染（默认） 2 硬解码 3 buffer_surface（用旧版 SurfaceView）。 */
    public int bs_render_type = 1;
    /** 解码方式：1 硬解 2 软解（默认）。 */
    public int bs_decode_type = 2;
    public int sdk_decode_type = 2;
    /** Session id of the running game, read from the game string's "sc_id". */
    public int sc_id;

    public static JyConfig getInstance() {
        return INSTANCE;
    }
}
