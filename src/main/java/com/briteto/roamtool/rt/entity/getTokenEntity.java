/*
 * Response whose data carries a token string and its expire_time string.
 */
package com.briteto.roamtool.rt.entity;

public class getTokenEntity extends baseEntity {
    public class tokenResp{
        public String expire_time;
        public String token;
    }
    public tokenResp data;

}
