/*
 * Read-only holder for the older layout list. The list sits directly under data, and the system
 * flag is spelled isSystem.
 */
package com.briteto.roamtool.bean;

import java.util.List;

/**
 * api/handleList 的 data（旧接口）：用户在服务端保存的布局
 */
public class CustomCloudLayoutBean {
    /**
     * Never initialized here, so it stays null unless the response supplies it.
     */
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        private int id;
        private String name;
        /** CustomLayoutBean.Program 的 JSON */
        private String content;
        /** 1 为系统布局 */
        private int isSystem;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getContent() {
            return content;
        }

        public int getIsSystem() {
            return isSystem;
        }
    }
}
