/*
 * Base response holding a status code and message, extended by response entities.
 */
package com.briteto.roamtool.rt.entity;

public class baseEntity {
    public int status;
    public String msg;
}
