/*
 * Holds an int status and a message string, exposed read-only through two getters.
 */
package com.briteto.roamtool.bean;

/**
 * 所有接口响应的外层：{status, msg, data}
 */
public class ResponseResultBean {
    private int status;
    private String msg;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }
}
