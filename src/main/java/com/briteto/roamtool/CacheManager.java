/*
 * Keeps app settings and on-screen control layouts in four ACache stores (config, gameSet,
 * ctrlProperty, Layout), which init opens once and holds in static fields, so init must run before
 * any getter or putter. Settings are stored as strings or Booleans and read back with per-key
 * defaults when nothing is cached. The full and recent layout lists are mirrored in two public
 * static CustomLayoutBean fields, filled from the Layout cache on first read and written back
 * after each change. Updates to either list drop same-name entries and insert the new one at the
 * front, so lookups by game name find the most recent match first.
 */
package com.briteto.roamtool;

import android.content.Context;

import com.miretix.util.ACache;
import com.miretix.util.BaseUtil;
import com.miretix.util.CMd;
import com.miretix.util.LogUtil;
import com.briteto.roamtool.bean.CustomLayoutBean;
import com.briteto.roamtool.utils.CMds;

/**
 * 缓存管理相关
 */
public class CacheManager {
    /**
     * Each of these four caches is null until init runs, so any accessor called earlier fails with
     * a NullPointerException.
     */
    private static ACache configACache;
    private static ACache gameSetACache;
    private static ACache ctrlPropertyACache;//游戏控制相关
    private static ACache layoutACache;//游戏布局相关

    public static final String IS_REMOVE = "removeOldVersionData";

    //config缓存key
    public static final String KEY_AUTO_START = "auto_start";
    public static final String KEY_LAYOUT = "layout";
    public static final String KEY_PIXEL = "pixel";
    public static final String KEY_RUMBLE = "rumble";
    public static final String KEY_FREE_TIME = "free_time";
    public static final String KEY_FREE_OFF = "free_off";
    public static final String KEY_DECODE_FORMAT = "decode_type";
    public static final String KEY_IS_SHOW_VIRTUAL_BUTTON = "virtualButtonShow";
    public static final String KEY_IS_SHOW_NETWORK_INFO = "qosNetwork";
    public static final String KEY_IS_SHOW_FRAME_INFO = "qosGraphic";
    public static final String KEY_IS_SHOW_CTRL_INFO = "is_Show_Ctrl_Info";
    public static final String KEY_IS_SHOW_CHAT_INFO = "is_Show_Chat_Info";

    public static final String KEY_VIBERATE = "viberate";
    public static final String KEY_RIGHT_JOYSTICK = "right_joystick";
    public static final String KEY_RIGHT_JOYSTICK_DELICACY = "right_joystick_delicacy";//右摇杆灵敏度
    public static final String KEY_FPS = "fps";

    public static final String KEY_OPMODE = "opmode";
    public static final String KEY_MOUSE_DELICACY = "mouse_delicacy";//鼠标灵敏度

    public static final String KEY_EDIT = "edit";
    public static final String KEY_BTN_ALPHA = "btn_alpha";

    //gameSetCacheName缓存key
    public static final String KEY_OPEN_KEYBOARD = "OpenKeyboard";
    public static final String KEY_OPEN_SCHEME = "OpenScheme";
    public static final String KEY_SHOW_FACE_SCALE = "show_face_scale";//表情选择
    public static final String KEY_SHOW_FACE_LEVEL = "show_face_level";//表情等级

    public static final String KEY_ENCODE_FORMAT = "encode_format";


    /**
     * The layout step runs last and, besides opening its cache, loads both layout lists into
     * memory.
     */
    public static void init(Context context) {
        setConfigCacheName(context);
        setGameSetCacheName(context);
        setCtrlProperty(context);
        setAllLayoutCacheName(context);
    }

    /**
     * 基本设置ACache， 缓存名为：config
     *
     * @param context
     */
    private static void setConfigCacheName(Context context) {
        configACache = ACache.get(context, "config");
    }


    /**
     * 偏好设置ACache， 缓存名为：gameSet
     *
     * @param context
     */
    private static void setGameSetCacheName(Context context) {
        gameSetACache = ACache.get(context, "gameSet");
    }

    /**
     * 控制相关ACache， 缓存名为：ctrlProperty
     *
     * @param context
     */
    private static void setCtrlProperty(Context context) {
        ctrlPropertyACache = ACache.get(context, "ctrlProperty");
    }


    /**
     * 保存基本设置，右摇杆相关的key同时更新RtConstants中的值
     */
    public static void putConfig(String key, String value) {
        // The value is cached before the RtConstants updates below, so it is kept even if a later
        // step throws.
        configACache.put(key, value);
        LogUtil.d("putConfig key:" + key + "value:" + value);
        // Any value other than exactly "joystick" turns the right joystick off, and value must be
        // non-null for this key because equals is called on it.
        if (BaseUtil.equals(key, CacheManager.KEY_RIGHT_JOYSTICK)) {
            if (value.equals("joystick")) {
                RtConstants.rightJoyStick = true;
            } else {
                RtConstants.rightJoyStick = false;
            }
        }
        LogUtil.d("putConfig rightJoyStick:" + RtConstants.rightJoyStick);

        if (BaseUtil.equals(key, CacheManager.KEY_RIGHT_JOYSTICK_DELICACY)) {
            // For this key the value must be a decimal integer string, e.g. "75" gives 75; other
            // text makes Integer.valueOf throw after the string is already cached.
            RtConstants.rightJoyStickDelicacy = Integer.valueOf(value);
        }
    }

    /**
     * @param key 缓存key KEY_OpMODE:操作模式, KEY_LAYOUT:布局选择, KEY_PIXEL:分辨率, KEY_RUMBLE:触觉反馈， KEY_FREE_TIME:自由使用设备时长
     *            KEY_FREE_OFF:自由使用时关闭时间
     * @return 返回key对应的字符串values，未缓存时返回默认值
     */
    public static String getConfig(String key) {
        String value = configACache.getAsString(key);
        // A missing value gets a per-key default that is returned but not written back, e.g.
        // KEY_FREE_TIME gives "10" and KEY_RUMBLE gives "off".
        if (BaseUtil.isEmpty(value)) {
            if (BaseUtil.equals(key, KEY_DECODE_FORMAT)) {
                value = "auto";
            } else if (BaseUtil.equals(key, KEY_FREE_OFF)) {
                value = "0";
            } else if (BaseUtil.equals(key, KEY_FREE_TIME)) {
                value = "10";
            } else if (BaseUtil.equals(key, KEY_AUTO_START)) {
                value = "0";
            }else if (BaseUtil.equals(key, KEY_VIBERATE) ||
                    BaseUtil.equals(key, KEY_IS_SHOW_NETWORK_INFO) ||
                    BaseUtil.equals(key, KEY_IS_SHOW_FRAME_INFO)) {
                value = "off";

            } else if (BaseUtil.equals(key, KEY_RIGHT_JOYSTICK)) {
                value = "joystick";

            } else if (BaseUtil.equals(key, KEY_RIGHT_JOYSTICK_DELICACY)) {
                value = "50";

            } else if (BaseUtil.equals(key, KEY_OPMODE)) {
                value = "gamepad";
            } else if (BaseUtil.equals(key, KEY_RUMBLE)) {
                value = "off";
            } else {
                // Keys without an explicit branch, such as KEY_PIXEL or KEY_LAYOUT, fall back to
                // "auto".
                value = "auto";
            }
        }
        LogUtil.d("key:" + key + "value:" + value);
        return value;
    }

    /**
     * 设置虚拟按键透明度
     */
    public static void putBtnAlpha(int progress) {
        // Stored as a decimal string so getBtnAlpha can parse it back, e.g. 35 becomes "35".
        ctrlPropertyACache.put(KEY_BTN_ALPHA, "" + progress);
    }

    /**
     * @return 返回虚拟按键透明度， 默认为0
     */
    public static int getBtnAlpha() {
        String value = ctrlPropertyACache.getAsString(KEY_BTN_ALPHA);
        if (BaseUtil.isEmpty(value)) {
            //默认虚拟按键alpha为0
            value = "0";
        }
        // Integer.parseInt throws if the cache holds non-numeric text under this key.
        return Integer.parseInt(value);
    }

    /**
     * 设置鼠标灵敏度
     */
    public static void putMouseDelicacy(int progress) {
        ctrlPropertyACache.put(KEY_MOUSE_DELICACY, "" + progress);
    }

    /**
     * @return 返回鼠标灵敏度值
     */
    public static int getMouseDelicacy() {
        String value = ctrlPropertyACache.getAsString(KEY_MOUSE_DELICACY);
        if (BaseUtil.isEmpty(value)) {
            // With nothing cached, mouse sensitivity defaults to 100.
            value = "100";
        }
        return Integer.parseInt(value);
    }

    public static void putGameSet(String key, boolean isOpen) {
        // The boolean is stored as a boxed Boolean object, which getGameSet reads back through
        // getAsObject and casts.
        gameSetACache.put(key, isOpen);
    }

    /**
     * @param key 缓存key
     * @return 返回缓存中key对应的值
     */
    public static boolean getGameSet(String key, boolean... defValue) {
        Object res = gameSetACache.getAsObject(key);
        // A cached value always wins; otherwise the first optional default is used, or false when
        // none is given. E.g. with nothing cached, getGameSet(KEY_OPEN_KEYBOARD) gives false and
        // getGameSet(KEY_OPEN_KEYBOARD, true) gives true; defaults after the first are ignored.
        return BaseUtil.isEmpty(res) ? (defValue == null || defValue.length <= 0 ? false : defValue[0]) : (Boolean) res;
    }

    /**
     * 缓存表情选择
     */
    public static void putFaceScale(String faceScale) {
        // Face scale and level share the gameSet cache with the boolean flags but are stored and
        // read as strings.
        gameSetACache.put(KEY_SHOW_FACE_SCALE, faceScale);
    }

    /**
     * 获取表情选择，默认为full
     */
    public static String getFaceScale() {
        String scale = gameSetACache.getAsString(KEY_SHOW_FACE_SCALE);
        if (BaseUtil.isEmpty(scale)) {
            scale = "full";
        }
        return scale;
    }

    /**
     * 缓存表情等级
     */
    public static void putFaceLevel(String faceLevel) {
        gameSetACache.put(KEY_SHOW_FACE_LEVEL, faceLevel);
    }

    /**
     * 获取表情等级，默认为7
     */
    public static String getFaceLevel() {
        String level = gameSetACache.getAsString(KEY_SHOW_FACE_LEVEL);
        if (BaseUtil.isEmpty(level)) {
            level = "7";
        }
        return level;
    }

    /**
     * Reads both lists right after opening the cache so the static mirrors are populated before
     * any layout lookup.
     */
    private static void setAllLayoutCacheName(Context context) {
        layoutACache = ACache.get(context, "Layout");
        getAllLayouts();
        getRecentLayouts();
        syncRecentLayoutsToAllLayouts();
    }

    /**
     * Starts empty; getAllLayouts reloads from the cache only while the list is empty, so once
     * loaded this in-memory copy is what callers see, and each change to it must be followed by a
     * cache put, as the remove and update methods do.
     */
    public static CustomLayoutBean allLayouts = new CustomLayoutBean();

    /**
     * 缓存全部布局
     *
     * @param newLayouts
     */
    public static void putAllLayouts(CustomLayoutBean newLayouts) {
        CMd.Syo("新布局  执行 putAllLayouts===");
        // An empty list changes neither memory nor cache, so this method cannot clear all layouts;
        // newLayouts itself must be non-null.
        if (!newLayouts.getProgramList().isEmpty()) {
            CMd.Syo("新布局 ===putAllLayouts===" + newLayouts.toString());
            allLayouts = newLayouts;
            layoutACache.put(KEY_ALL_LAYOUT, newLayouts);
        } else {
            CMd.Syo("新布局 ===putAllLayouts is null");
        }

    }


    /**
     * 获取全部布局
     *
     * @return
     */
    public static CustomLayoutBean getAllLayouts() {
        // Only an empty in-memory list triggers a cache read, so a list already loaded or set by
        // putAllLayouts is not replaced by older cached data.
        if (allLayouts.getProgramList().isEmpty()) {
            Object res = layoutACache.getAsObject(KEY_ALL_LAYOUT);
            if (!BaseUtil.isEmpty(res)) {
                allLayouts = (CustomLayoutBean) res;
            }
        }
        if (allLayouts != null) {


            for (int i = 0; i < allLayouts.getProgramList().size(); i++) {
                CustomLayoutBean.Program nowProgram = allLayouts.getProgramList().get(i);
                LogUtil.d("show all: " + nowProgram.getProgramName() + " id:" + nowProgram.getId());
            }

        }


        return allLayouts;
    }

    /**
     * Removes only the first non-system entry whose name equals the given program's name, then
     * persists; entries marked system are never removed, and nothing is written when no name
     * matches. The given program name must be non-null.
     */
    public static void removeOneFromAllLayouts(CustomLayoutBean.Program program) {
        for (int i = 0; i < allLayouts.getProgramList().size(); i++) {
            CustomLayoutBean.Program nowProgram = allLayouts.getProgramList().get(i);
            if (nowProgram.isSystem()) {
                continue;
            }
            if (program.getProgramName().equals(nowProgram.getProgramName())) {
                LogUtil.d("remove : " + program.getProgramName() + " id:" + program.getId());
                allLayouts.getProgramList().remove(i);
                layoutACache.put(KEY_ALL_LAYOUT, allLayouts);
                break;
            }
        }
    }

    /**
     * 更新全部布局中的布局,如果有重名则会删除原来的,换成新的
     * @param program 更新的布局
     */
    public static void updateOneFromAllLayouts(CustomLayoutBean.Program program) {
        for (int i = 0; i < allLayouts.getProgramList().size(); i++) {
            CustomLayoutBean.Program nowProgram = allLayouts.getProgramList().get(i);
            if (nowProgram.isSystem()) {
                continue;
            }
            if (program.getProgramName().equals(nowProgram.getProgramName())) {
                LogUtil.d("remove name: " + program.getProgramName() + " id:" + program.getId());
                // Decrementing i makes the loop re-check the slot that the next element shifts
                // into, so consecutive duplicates are all removed, e.g. [B, B, C] loses both B
                // entries.
                allLayouts.getProgramList().remove(i--);

            }
        }
        // The updated layout always goes to the front, even when nothing was removed; e.g.
        // [S(system), B, C] updated with B gives [B', S, C], and a system entry with the same name
        // stays.
        allLayouts.getProgramList().add(0, program);
        layoutACache.put(KEY_ALL_LAYOUT, allLayouts);
    }

    /**
     * 获取指定游戏的默认布局
     *
     * @param gameName 游戏名称
     * @return 默认布局
     */
    public static CustomLayoutBean.Program getLayoutForGame(String gameName) {
        // Returns the first entry whose game name matches; since updates insert at index 0, that
        // is the most recently updated layout for the game, and a null gameName never matches.
        if (allLayouts == null) {
            return null;
        }
        for (int i = 0; i < allLayouts.getProgramList().size(); i++) {
            CustomLayoutBean.Program nowProgram = allLayouts.getProgramList().get(i);
            String name = nowProgram.getGameName();
            if (name != null && name.equals(gameName)) {
                return nowProgram;
            }
        }

        return null;
    }


    /**
     * In-memory mirror of the recently used layouts, following the same load-once rule as
     * allLayouts.
     */
    public static CustomLayoutBean recentLayouts = new CustomLayoutBean();

    /**
     * 获取最近使用的布局
     *
     * @return
     */
    public static CustomLayoutBean getRecentLayouts() {
        CMd.Syo("新布局 执行 getRecentLayouts recentLayouts=" + recentLayouts.toString());
        // Same reload rule as getAllLayouts: the cache is read only while the in-memory list is
        // empty.
        if (recentLayouts.getProgramList().isEmpty()) {
            Object res = layoutACache.getAsObject(KEY_RECENT_LAYOUT);
            if (!BaseUtil.isEmpty(res)) {
                recentLayouts = (CustomLayoutBean) res;
            }
        }

        for (int i = 0; i < recentLayouts.getProgramList().size(); i++) {
            CustomLayoutBean.Program nowProgram = recentLayouts.getProgramList().get(i);
            LogUtil.d("show recent: " + nowProgram.getProgramName() + " id:" + nowProgram.getId());
        }
        return recentLayouts;

    }

    /**
     * 从最近使用的布局中删除同名布局
     *
     */
    public static void removeOneFromRecentLayouts(CustomLayoutBean.Program program) {

        // Unlike removeOneFromAllLayouts, this removes every same-name entry, system ones
        // included, and writes the cache after each removal; nothing is written when no name
        // matches.
        for (int i = 0; i < recentLayouts.getProgramList().size(); i++) {
            CustomLayoutBean.Program nowProgram = recentLayouts.getProgramList().get(i);
            if (program.getProgramName().equals(nowProgram.getProgramName())) {
                LogUtil.d("remove recent: " + program.getProgramName() + " id:" + program.getId());
                recentLayouts.getProgramList().remove(i--);
                layoutACache.put(KEY_RECENT_LAYOUT, recentLayouts);
            }
        }

    }

    /**
     * 新布局 同步最近使用的布局，目前只输出日志
     */
    public static void syncRecentLayoutsToAllLayouts() {

        // Within this method only logging happens; a null recentLayouts just returns early.
        CMd.Syo("新布局 执行 syncRecentLayoutsToAllLayouts ");

        //当前最近使用的布局
        if (recentLayouts == null) {
            CMd.Syo("新布局 执行 syncRecentLayoutsToAllLayouts 1");
            return;
        }
    }


    /**
     * Searches the recent list front to back, so the layout most recently moved to the front for
     * this game is returned.
     */
    public static CustomLayoutBean.Program getRecentLayoutForGame(String gameName) {
        if (recentLayouts == null) {
            return null;
        }
        for (int i = 0; i < recentLayouts.getProgramList().size(); i++) {
            CustomLayoutBean.Program nowProgram = recentLayouts.getProgramList().get(i);
            String name = nowProgram.getGameName();
            if (name != null && name.equals(gameName)) {
                LogUtil.d("getRecentLayoutForGame: " + nowProgram.getProgramName() + " id:" + nowProgram.getId());
                return nowProgram;
            }

        }

        return null;
    }


    /**
     * 更新最近使用的布局，同名的移到最前
     *
     * @param program
     */
    public static void updateRecentLayout(CustomLayoutBean.Program program) {

        CMd.Syo("新布局 执行 updateRecentLayout ");

        // A layout becomes recent only if its name matches one in CMds.systemLayoutList or
        // CMds.myLayoutList; otherwise the recent list and cache stay unchanged.
        if (!CacheManager.isProgramNameInAllLayouts(program)) {
            return;
        }

        for (int i = 0; i < recentLayouts.getProgramList().size(); i++) {
            CustomLayoutBean.Program nowProgram = recentLayouts.getProgramList().get(i);
            String programName = nowProgram.getProgramName();
            // Entries with a null name are skipped, and i is decremented after each removal so the
            // shifted element is still checked.
            if (programName != null && programName.equals(program.getProgramName())) {
                LogUtil.d("remove : " + nowProgram.getProgramName() + " id:" + nowProgram.getId());
                recentLayouts.getProgramList().remove(i--);
            }

        }

        // Example: recent [A, B, C] updated with B becomes [B', A, C]; this method places no limit
        // on the list length.
        recentLayouts.getProgramList().add(0, program);
        CMd.Syo("新布局 updateRecentLayout recentLayouts=" + recentLayouts.toString());
        layoutACache.put(KEY_RECENT_LAYOUT, recentLayouts);
    }
    /**
     * These two keys hold the list entries in the Layout cache, which saveGameLastLayout also uses
     * with game names as keys, so a game name equal to either key would overwrite that list.
     */
    public static final String KEY_RECENT_LAYOUT = "KEY_RECENT_LAYOUT";

    public static final String KEY_ALL_LAYOUT = "KEY_ALL_LAYOUT";

    /**
     * Checks the system list before the user list by exact program name and returns true at the
     * first match; a null list is skipped, and false means neither list has the name.
     */
    public static boolean isProgramNameInAllLayouts(CustomLayoutBean.Program program) {
        if (CMds.systemLayoutList != null) {
            for (int i = 0; i < CMds.systemLayoutList.size(); i++) {
                CustomLayoutBean.Program nowProgram = CMds.systemLayoutList.get(i);
                CMd.Syo("新布局 isProgramNameInAllLayouts=systemLayoutList===" + program.getProgramName() + " =====" + nowProgram.getProgramName());
                LogUtil.d(program.getProgramName() + " =====" + nowProgram.getProgramName());
                if (nowProgram.getProgramName().equals(program.getProgramName())) {
                    LogUtil.d(nowProgram.getProgramName() + " ===== " + "return true");
                    return true;
                }

            }

        }


        if (CMds.myLayoutList != null) {
            for (int i = 0; i < CMds.myLayoutList.size(); i++) {
                CustomLayoutBean.Program nowProgram = CMds.myLayoutList.get(i);
                CMd.Syo("新布局 isProgramNameInAllLayouts=myLayoutList===" + program.getProgramName() + " =====" + nowProgram.getProgramName());
                LogUtil.d(program.getProgramName() + " =====" + nowProgram.getProgramName());
                if (nowProgram.getProgramName().equals(program.getProgramName())) {
                    LogUtil.d(nowProgram.getProgramName() + " ===== " + "return true");
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * 读取游戏的最后使用的布局
     *
     * @param gameName
     */
    public static CustomLayoutBean.Program loadGameLastLayout(String gameName) {
        // An empty game name returns null without touching the cache.
        if (BaseUtil.isEmpty(gameName)) {
            LogUtil.d("loadGameLastLayout fail1");
            return null;
        }

        CMd.Syo("loadGameLastLayout=" + gameName);
        // The game name itself is the cache key, matching what saveGameLastLayout writes.
        Object obj = layoutACache.getAsObject(gameName);
        if (BaseUtil.isEmpty(obj)) {
            LogUtil.d("loadGameLastLayout fail0");
            return null;
        }
        // The cast relies on this key having been written by saveGameLastLayout with a Program
        // object.
        CustomLayoutBean.Program program = (CustomLayoutBean.Program) obj;
        LogUtil.d("loadGameLastLayout :" + program.toJson());
        return program;
    }


    /**
     * 保存游戏最后使用的布局
     *
     * @param gameName 游戏名
     */
    public static void saveGameLastLayout(String gameName, CustomLayoutBean.Program myProgram) {
        // An empty game name or null program is only logged; nothing is saved and no exception is
        // thrown.
        if (BaseUtil.isEmpty(gameName) || myProgram == null) {
            LogUtil.d("saveGameLastLayout fail");
        } else {
            LogUtil.d("saveGameLastLayout :" + myProgram.toJson());

            // Overwrites any earlier last layout stored for this game.
            layoutACache.put(gameName, myProgram);
        }
    }


}
