/*
 * Binary size units; for example, 3 MB is 3 * MB.bytes = 3145728 bytes.
 */
package com.miretix.util;

/**
 * 格式相关定义
 */
public class FormatUtil {

    /** 存储单位及其字节数 */
    public enum FileUnit {
        KB(1024L), MB(1024L * 1024), GB(1024L * 1024 * 1024);

        public final long bytes;

        FileUnit(long bytes) {
            this.bytes = bytes;
        }
    }
}
