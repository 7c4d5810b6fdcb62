/*
 * Holds the server clock, in seconds, as a long.
 */
package com.briteto.roamtool.bean;

/**
 * init 的 data：服务端时间（秒）
 */
public class InitApiBean {
    private long server_time;
}
