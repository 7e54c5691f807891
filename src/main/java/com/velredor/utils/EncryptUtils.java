package com.velredor.utils;

import android.util.Base64;

public class EncryptUtils {

    public static byte[] decodeBase64String(String str) {
        return Base64.decode(str, Base64.DEFAULT);
    }
}
