/*
 * Mirrors the nested signalling reply: getData().getId() gives the session id and
 * getData().getInfo() the string key-value pairs.
 */
package com.briteto.roamtool.bean;

import java.util.HashMap;

/**
 * 信令应答的内容：{"data":{"id":会话 id,"info":{...}}}
 */
public class ForwardMsg2ParseBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String id;
        private HashMap<String, String> info;

        public String getId() {
            return id;
        }

        public HashMap<String, String> getInfo() {
            return info;
        }
    }
}
