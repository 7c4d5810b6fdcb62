/*
 * Response whose data carries one hang_up_config string.
 */
package com.briteto.roamtool.rt.entity;

public class scHangUpEntity extends baseEntity{
    public class hangupResp{
        public String hang_up_config;
    }
    public hangupResp data;
}
