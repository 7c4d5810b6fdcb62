/*
 * Resolves a named directory under the app's private files directory, creating it first so callers
 * can write into it directly.
 */
package com.miretix.util;

import android.content.Context;

import java.io.File;

/**
 * 文件路径
 */
public class FileUtil {

    /** 应用 files 目录下的 dir 子目录（不存在则创建），返回的路径以分隔符结尾 */
    public static String getFilesPath(Context context, String dir) {
        File file = new File(context.getFilesDir(), dir);
        file.mkdirs();
        return file.getAbsolutePath() + File.separator;
    }
}
