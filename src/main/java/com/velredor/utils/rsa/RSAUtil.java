/*
 * Encrypts byte arrays with RSA using a public key embedded as a Base64 string. The first call
 * builds one shared RSAOperator under a class lock and later calls reuse it; any failure is logged
 * and null is returned.
 */
package com.velredor.utils.rsa;

import com.velredor.utils.EncryptUtils;
import com.velredor.utils.LogUtils;

public class RSAUtil {

    private static final String TAG = "RSAUtil";

    private static RSAOperator rsaOperator;

    public static final String strRSAPubKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCnGEa5KBgY93GSNexXsqja3F6/iNYpsRLNhGaU+cQWrc8ytiU3sY/+AZj2H+bvoq7IMUSpNall9YjKYWTdH/fiE5Y0N4RYnmVeJfxB32odtUz4nSDoF66ZwTyuzD1l39DWqVGvPnhEqECxdShk5bF8uvyj0jWjIeCEvmK4piaE5QIDAQAB";

    public static byte[] encrypt(byte[] data) {
        if (null == rsaOperator) {
            synchronized (RSAUtil.class) {
                // Checked again under the lock so concurrent first callers build only one
                // operator; if construction throws, the field stays null and the next call
                // retries.
                if (null == rsaOperator) {
                    try {
                        byte[] keyData = EncryptUtils.decodeBase64String(strRSAPubKey);
                        rsaOperator = new RSAOperator(keyData);
                    } catch (Throwable thr) {
                        LogUtils.e(TAG, "new RSAOperator error: ", thr);
                    }
                }
            }
        }

        try {
            // When the operator could not be built, this throws a NullPointerException, which the
            // catch below logs before null is returned.
            return rsaOperator.encrypt(data);
        } catch (Exception e) {
            LogUtils.e(TAG, "rsaOperator encrypt error: ", e);
        }

        return null;
    }
}
