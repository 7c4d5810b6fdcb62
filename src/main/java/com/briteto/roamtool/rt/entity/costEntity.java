/*
 * Response whose data holds remain_times and remind; toString reads data directly, so data must be
 * non-null there.
 */
package com.briteto.roamtool.rt.entity;

public class costEntity extends baseEntity{
    public class costResp{
        public int remain_times;
        public int remind;
    }
    public costResp data;
    @Override
    public String toString() {
        return "remain_times:"+data.remain_times+" remind:"+String.valueOf(data.remind);
    }
}
