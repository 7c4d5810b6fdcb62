/*
 * Passes strings through unchanged; decode returns its argument, null included.
 */
package ads.util;

/**
 * 代码里隐藏的字符串经这里还原。此处不解码：原样返回参数。
 */
public class StringDecoder {

    public static String decode(String s) {
        return s;
    }
}
