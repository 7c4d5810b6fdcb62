/*
 * Parses URL text without decoding anything.
 */
package com.miretix.util;

import android.net.Uri;

/**
 * 网址解析
 */
public class HtmlUtil {

    /** 去掉查询参数和锚点后的地址，如 https://a.com/b?c=1 得到 https://a.com/b */
    public static String getUrlWithoutParams(String url) {
        if (url == null) return null;
        int end = url.length();
        int query = url.indexOf('?');
        int fragment = url.indexOf('#');
        if (query >= 0) end = query;
        // Whichever of ? and # comes first wins: in a#b?c the cut is at #.
        if (fragment >= 0 && fragment < end) end = fragment;
        return url.substring(0, end);
    }

    /** 查询参数 name 的值，照网址里的原样（未解码，调用处自己解码），没有时返回 null */
    public static String getParamsValue(String url, String name) {
        String query = url == null ? null : Uri.parse(url).getEncodedQuery();
        if (query == null) return null;
        for (String param : query.split("&")) {
            int eq = param.indexOf('=');
            // Names are compared in encoded form and the first match wins: in a=1&flag&a=2, a
            // gives 1 and flag gives an empty string.
            if ((eq < 0 ? param : param.substring(0, eq)).equals(name)) {
                return eq < 0 ? "" : param.substring(eq + 1);
            }
        }
        return null;
    }
}
