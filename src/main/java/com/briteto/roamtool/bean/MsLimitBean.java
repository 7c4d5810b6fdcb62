/*
 * Holds the signalling connection cap as a single int with no accessors.
 */
package com.briteto.roamtool.bean;

/**
 * api/device/getMsLimit 的 data：信令服务的连接上限
 */
public class MsLimitBean {
    private int ms_limit;
}
