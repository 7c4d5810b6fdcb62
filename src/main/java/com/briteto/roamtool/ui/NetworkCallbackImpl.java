/*
 * Tracks whether any network is up by keeping the set of networks reported available and clearing
 * the flag only when the last of them is lost. Every method is synchronized so system callbacks
 * and queries on different threads see one consistent state, and after onDestroy the state stops
 * changing.
 */
package com.briteto.roamtool.ui;

import android.net.ConnectivityManager;
import android.net.Network;

import com.briteto.jyengine.eventbus.AppContext;
import com.miretix.util.NetWorkUtil;

import java.util.HashSet;
import java.util.Set;

/**
 * 网络状态（App 注册，MainActivity 查询）：从注册时的网络状态开始，随系统的网络可用/断开回调更新
 */
public class NetworkCallbackImpl extends ConnectivityManager.NetworkCallback {
    private final Set<Network> networks = new HashSet<>();
    /**
     * The starting value comes from a check made at construction, so a network that was already up
     * before registration counts even before onAvailable adds it to the set.
     */
    private boolean hasNetWork = NetWorkUtil.isNetAvailable(AppContext.getContext());
    private boolean destroyed;

    @Override
    public synchronized void onAvailable(Network network) {
        if (!destroyed) {
            networks.add(network);
            hasNetWork = true;
        }
    }

    @Override
    public synchronized void onLost(Network network) {
        if (!destroyed) {
            networks.remove(network);
            // The flag follows the set, not the initial check: if construction saw a network but
            // the set is still empty, the first onLost turns the flag false.
            hasNetWork = !networks.isEmpty();
        }
    }

    public synchronized boolean isHasNetWork() {
        return hasNetWork;
    }

    /** 注销前调用，之后不再更新 */
    public synchronized void onDestroy() {
        // hasNetWork keeps its last value after destroy; only the set is emptied.
        destroyed = true;
        networks.clear();
    }
}
