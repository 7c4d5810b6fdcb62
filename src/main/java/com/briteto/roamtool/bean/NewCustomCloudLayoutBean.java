/*
 * Paged layout list shared by the official and personal endpoints. Entries are reached with
 * getList().getData(), and each carries its layout JSON in content.
 */
package com.briteto.roamtool.bean;

import java.util.List;

/**
 * api/handleOfficialList、api/handleMyList 的 data：分页的布局列表 list.data
 */
public class NewCustomCloudLayoutBean {
    private Lists list;

    public Lists getList() {
        return list;
    }

    public static class Lists {
        private List<ListBean> data;

        public List<ListBean> getData() {
            return data;
        }

        /**
         * Same fields as the older CustomCloudLayoutBean.ListBean, except that the system flag is
         * spelled is_system here.
         */
        public static class ListBean {
            private int id;
            private String name;
            /** CustomLayoutBean.Program 的 JSON */
            private String content;
            /** 1 为系统布局 */
            private int is_system;

            public int getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getContent() {
                return content;
            }

            public int getIs_system() {
                return is_system;
            }
        }
    }
}
