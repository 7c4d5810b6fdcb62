/*
 * Read-only record of the server's newest version. It has only getters, and each field name
 * matches its JSON key.
 */
package com.briteto.roamtool.bean;

/**
 * api/version/retval 的 data：服务端最新版本
 */
public class AppUpdateInfoBean {
    private int version_code;
    /** 1 为强制升级 */
    private int is_force_upgrade;
    private String version_name;
    private String content;
    private String version_url;
    /**
     * Checksum text for the package at version_url, as the server gives it.
     */
    private String md5;

    public int getVersion_code() {
        return version_code;
    }

    public int getIs_force_upgrade() {
        return is_force_upgrade;
    }

    public String getVersion_name() {
        return version_name;
    }

    public String getContent() {
        return content;
    }

    public String getVersion_url() {
        return version_url;
    }

    public String getMd5() {
        return md5;
    }
}
