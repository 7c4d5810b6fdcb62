/*
 * Response whose data carries a single level_config string.
 */
package com.briteto.roamtool.rt.entity;

public class displayGradeEntity extends baseEntity{
    public class levelConfig{
        public String level_config;
    }
    public levelConfig data;
}
