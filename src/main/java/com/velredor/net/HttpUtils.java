/*
 * Decides whether a JSON response succeeded from the digits in its errno string; any digit run
 * other than exactly "0" counts as an error.
 */
package com.velredor.net;

import com.velredor.utils.LogUtils;

import org.json.JSONObject;

public class HttpUtils {

    /**
     * 检查是否有报错信息，有报错返回false
     */
    public static boolean toDetectErrorsCode(JSONObject response){
        try {
            // Example: "E1002" reduces to "1002" and returns false; an errno with no digits
            // reduces to "0" and returns true.
            String code = retrieveDigit(response.getString("errno"));
            if (!"0".equals(code) && !"ok".equals(code)) {
                return false;
            }
        } catch (Exception e){
            // A missing errno key lands here and the method still returns true.
            if (LogUtils.isDebug()) {
                e.printStackTrace();
            }
        }
        return true;
    }

    private static  String retrieveDigit(String src) {
        StringBuilder out = new StringBuilder();
        int byteLen = src.length();
        char oneByte;
        for (int i = 0; i < byteLen; i++) {
            oneByte = src.charAt(i);
            if (oneByte >= '0' && oneByte <= '9') {
                out.append(oneByte);
            }

        }
        if (out.length() <= 0) {
            return "0";
        }
        return out.toString();
    }
}
