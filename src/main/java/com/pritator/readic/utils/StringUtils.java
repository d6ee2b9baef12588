/*
 * Static string helpers that join values, test for emptiness, hash with MD5 into uppercase hex,
 * and pick the first non-empty string. getTime and strToLongTime right-pad a string with zeros to
 * 13 characters, the second also parsing it into a long.
 */
package com.pritator.readic.utils;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 字符串相关工具类
 */
public class StringUtils {
    /**
     * Every object, including the last, gets a trailing newline, and null is appended as "null",
     * so ("a", 1) gives "a\n1\n".
     */
    public static String buildStr(Object... obs) {
        StringBuilder sb = new StringBuilder();
        for (Object o : obs) {
            sb.append(o).append("\n");
        }
        return sb.toString();
    }
    /**
     * 字符串是否为空验证
     * @param str 多字符串
     * @return 任一字符串为空都返回true
     */
    public static boolean isEmpty(String... str) {
        // A null array or a call with no arguments also counts as empty.
        if (str == null || str.length == 0) {
            return true;
        }
        for (String s : str) {
            if (s == null || s.length() == 0) {
                return true;
            }
        }
        return false;
    }
    /**
     * MD5摘要，返回大写十六进制字符串
     */
    public static String getMd5(String key) {
        try {
            MessageDigest instance = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so non-ASCII keys can hash differently
            // across platforms.
            byte[] digest = instance.digest(key.getBytes());
            return bytes2Hex(digest).toUpperCase();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return null;
    }

    private static String bytes2Hex(byte[] bytes) {
        if (bytes == null) return null;
        StringBuilder resultSB = new StringBuilder();

        for (byte b : bytes) {
            // Masking with 0xff turns the signed byte into 0 to 255, so -1 becomes "ff" rather
            // than "ffffffff". A single digit gets a leading zero, so 10 becomes "0a".
            String hex = Integer.toHexString(b & 0xff);//两位有效数字
            if (hex.length() < 2)
                resultSB.append("0");
            resultSB.append(hex);
        }
        return resultSB.toString();
    }


    /**
     * 返回不为空的字符串
     *
     * @return 第一个非空字符串，都为空时返回"???"
     */
    public static String twoTextEmpty(String one, String two) {
        // TextUtils.isEmpty treats both null and "" as empty.
        if (!TextUtils.isEmpty(one))
            return one;
        if (!TextUtils.isEmpty(two))
            return two;
        return "???";
    }

    /**
     * 长度不足13位时在末尾补0
     *
     * @param time .
     * @return 补后字符
     */
    public static String getTime(String time) {
        int length = time.length();
        // Zeros go on the right: "12345" has length 5, so 8 zeros are appended to give
        // "1234500000000". Strings of 13 or more characters are returned unchanged.
        if (length < 13) {
            StringBuilder sb = new StringBuilder();
            int t = 13 - length;
            for (int i = 0; i < t; i++) {
                sb.append("0");
            }
            time = time + sb.toString();
        }
        return time;
    }

    /**
     * 补足13位后转为long
     *
     * @param time .
     * @return 补位后的时间值
     */
    public static long strToLongTime(String time) {
        int length = time.length();
        if (length < 13) {
            StringBuilder sb = new StringBuilder();
            int t = 13 - length;
            for (int i = 0; i < t; i++) {
                sb.append("0");
            }
            time = time + sb.toString();
        }
        // Long.parseLong throws NumberFormatException for non-digit text or values beyond the long
        // range.
        return Long.parseLong(time);
    }

    /**
     * 支持可选的多参数选取，返回第一个非空字符串
     *
     * @param strings String...
     */
    public static String getNonNullString(String... strings) {
        // Returns null when every argument is null or empty.
        for (String string : strings) {
            if (!TextUtils.isEmpty(string)) {
                return string;
            }
        }
        return null;
    }


}
