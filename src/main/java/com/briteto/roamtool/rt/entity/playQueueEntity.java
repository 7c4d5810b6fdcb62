/*
 * Response whose data carries play_queue_id and queue_pos, both as strings.
 */
package com.briteto.roamtool.rt.entity;

public class playQueueEntity extends baseEntity {
    public class playQueueResp{
        public String play_queue_id;
        public String queue_pos;
    }
    public playQueueResp data;

}
