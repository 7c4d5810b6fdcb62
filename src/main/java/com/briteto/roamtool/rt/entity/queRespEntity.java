/*
 * Response whose data carries queue_pos and play_queue_id as integers.
 */
package com.briteto.roamtool.rt.entity;

public class queRespEntity extends baseEntity{
    public class queResp{
        public int queue_pos;
        public int play_queue_id;
    }
    public queResp data;
}
