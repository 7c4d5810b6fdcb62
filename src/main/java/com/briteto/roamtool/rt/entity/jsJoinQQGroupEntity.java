package com.briteto.roamtool.rt.entity;

/**
 * 加入QQ群
 */
public class jsJoinQQGroupEntity {
    public String url;//H5 传的url
    /**
     * Sent by the page together with url.
     */
    public String key;
}
