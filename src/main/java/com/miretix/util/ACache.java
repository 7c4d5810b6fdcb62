/*
 * Stores strings and serializable objects as files under a named directory in the app cache, one
 * file per key. get hands out one shared instance per directory, and every read and write on that
 * instance is synchronized, so threads using the same cache name do not interleave file access.
 * Strings and objects share a key's single file, so each key must be read back the way it was
 * written.
 */
package com.miretix.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * 简单文件缓存：每个缓存名一个目录（应用 cache 目录下），每个 key 一个文件。
 * 字符串按 UTF-8 文本保存，其他可序列化对象（含 Boolean）按 Java 序列化保存。
 */
public class ACache {
    /**
     * Keyed by absolute directory path and guarded by the static synchronized get.
     */
    private static final Map<String, ACache> instances = new HashMap<>();
    private final File dir;

    private ACache(File dir) {
        this.dir = dir;
    }

    public static synchronized ACache get(Context context, String cacheName) {
        File dir = new File(context.getCacheDir(), cacheName);
        ACache cache = instances.get(dir.getAbsolutePath());
        if (cache == null) {
            cache = new ACache(dir);
            instances.put(dir.getAbsolutePath(), cache);
        }
        return cache;
    }

    private File file(String key) {
        dir.mkdirs();
        // The file name is the decimal text of key.hashCode(); the directory is recreated on each
        // access in case it was removed.
        return new File(dir, String.valueOf(key.hashCode()));
    }

    public synchronized void put(String key, String value) {
        try (FileOutputStream out = new FileOutputStream(file(key))) {
            out.write(value.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            LogUtil.e("ACache put " + key + " fail:" + e.getMessage());
        }
    }

    /**
     * Strings reach the String overload because it is more specific; other Serializable values,
     * such as Boolean, are written with Java serialization.
     */
    public synchronized void put(String key, Serializable value) {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file(key)))) {
            out.writeObject(value);
        } catch (IOException e) {
            LogUtil.e("ACache put " + key + " fail:" + e.getMessage());
        }
    }

    /** 未缓存或读取失败时返回 null */
    public synchronized String getAsString(String key) {
        File f = file(key);
        if (!f.exists()) return null;
        try (FileInputStream in = new FileInputStream(f)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) bytes.write(buf, 0, n);
            return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    /** 未缓存、不是序列化对象或读取失败时返回 null */
    public synchronized Object getAsObject(String key) {
        File f = file(key);
        if (!f.exists()) return null;
        // A file written by put(String, String) is not an object stream, so this constructor
        // throws StreamCorruptedException, an IOException, and null is returned.
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(f))) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            return null;
        }
    }

    /** 删除该缓存名下的全部内容 */
    public synchronized void clear() {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File f : files) {
            f.delete();
        }
    }
}
