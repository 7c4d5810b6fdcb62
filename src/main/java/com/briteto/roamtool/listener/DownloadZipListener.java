/*
 * Receives progress, the finished verified archive, or the failure of one zip download.
 */
package com.briteto.roamtool.listener;

import java.io.File;

/**
 * ZipUtils.downloadZip 的结果，都在主线程回调
 */
public interface DownloadZipListener {
    /**
     * @param zip       下载好、md5 已核对的压缩包
     * @param topFolder 包里最上层的目录名（H5 游戏为游戏 key），解压后入口在 topFolder/index.html
     */
    void onSuccess(File zip, String topFolder);

    /** 下载进度 0-100 */
    void onLoading(int progress);

    /**
     * Receives the exception that stopped the download or the check.
     */
    void onError(Exception error);
}
