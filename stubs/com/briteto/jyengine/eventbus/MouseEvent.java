// Stand-in for the streaming engine's mouse event type (com.briteto.jyengine.eventbus.MouseEvent,
// part of the cloud-game engine that is not in the tree). The app only creates one.
package com.briteto.jyengine.eventbus;

/** 鼠标事件（应用只创建，不读写）。 */
public class MouseEvent {
}
