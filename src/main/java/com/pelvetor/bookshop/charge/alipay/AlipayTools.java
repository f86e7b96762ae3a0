/*
 * Helpers for key="value"&... strings used in Alipay signature checks. putLinkStrToMap parses such
 * a string into a map. paraFilter drops empty values and the sign, sign_type and success keys.
 * createLinkString joins the remaining pairs back together in sorted key order. replaceAllBlack
 * strips whitespace and is used on the key text in AlipayResult.
 */
package com.pelvetor.bookshop.charge.alipay;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AlipayTools {
    /**
     * 除去数组中的空值和签名参数
     *
     * @param sArray 签名参数组
     * @return 去掉空值与签名参数后的新签名参数组
     */
    public static Map<String, String> paraFilter(Map<String, String> sArray) {

        // Always returns a new map, never the input. The excluded names are matched ignoring case,
        // so "SIGN" is dropped too.
        Map<String, String> result = new HashMap<String, String>();

        if (sArray == null || sArray.size() <= 0) {
            return result;
        }

        for (String key : sArray.keySet()) {
            String value = sArray.get(key);
            if (value == null || value.equals("") || key.equalsIgnoreCase("sign")
                    || key.equalsIgnoreCase("sign_type") || key.equalsIgnoreCase("success")) {
                continue;
            }
            result.put(key, value);
        }

        return result;
    }

    /**
     * 把数组所有元素排序，并按照“参数="参数值"”的模式用“&amp;”字符拼接成字符串
     *
     * @param params 需要排序并参与字符拼接的参数组
     * @return 拼接后字符串
     */
    public static String createLinkString(Map<String, String> params) {

        // Keys sort in case-sensitive String order, so uppercase keys come before lowercase ones.
        // E.g. {b=2, a=1} gives a="1"&b="2", and an empty map gives "".
        List<String> keys = new ArrayList<>(params.keySet());
        Collections.sort(keys);

        String prestr = "";

        for (int i = 0; i < keys.size(); i++) {
            String key = keys.get(i);
            String value = params.get(key);

            if (i == keys.size() - 1) {//拼接时，不包括最后一个&字符
                prestr = prestr + key + "=\"" + value + "\"";
            } else {
                prestr = prestr + key + "=\"" + value + "\"&";
            }
        }

        return prestr;
    }


    public static Map<String, String> putLinkStrToMap(String strLink) {
        String[] strArray = strLink.split("&");
        Map<String, String> map = new HashMap<String, String>();

        for (String item : strArray) {
            // The key is the text before the first '=' and the value the text between the first
            // and last double quote, both trimmed; e.g. ' a="x" ' maps a to x. A duplicate key
            // keeps its last value.
            map.put(item.substring(0, item.indexOf("=")).trim(),
                    item.substring(item.indexOf("\"") + 1, item.lastIndexOf("\"")).trim());
        }

        return map;
    }


    /**
     * 去掉字符串中的空格、回车、换行符、制表符等
     */
    public static String replaceAllBlack(String str) {
        String dest = "";
        if (str != null) {
            // The pattern also matches empty strings, which are replaced by "" to no effect, so
            // only whitespace is removed. A null input yields "".
            Pattern p = Pattern.compile("\\s*|\t|\r|\n");
            Matcher m = p.matcher(str);
            dest = m.replaceAll("");
        }
        return dest;
    }

}
