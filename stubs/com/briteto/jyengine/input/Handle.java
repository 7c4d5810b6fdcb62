// Stand-in for the streaming engine's controller slot (the element type of
// com.briteto.jyengine.WhaleCloud.getHandleList(), part of the cloud-game engine that is not in the tree).
package com.briteto.jyengine.input;

/** 手柄槽位：the Android input device id of the physical pad in this slot, or -1 when empty. */
public class Handle {
    private final int deviceId;

    public Handle(int deviceId) {
        this.deviceId = deviceId;
    }

    public int getDevicedId() {
        return deviceId;
    }
}
