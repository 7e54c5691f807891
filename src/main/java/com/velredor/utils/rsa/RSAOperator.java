/*
 * Parses one RSA public key from its X.509 encoding in the constructor and encrypts byte arrays
 * with it under PKCS#1 v1.5 padding.
 */
package com.velredor.utils.rsa;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA/ECB/PKCS1Padding encryption with an X.509-encoded public key.
 */
public class RSAOperator {

    private final PublicKey mPublicKey;

    public RSAOperator(byte[] x509PublicKey) throws Exception {
        mPublicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(x509PublicKey));
    }

    public byte[] encrypt(byte[] data) throws Exception {
        // A fresh Cipher on each call keeps instances out of shared use; input longer than the key
        // size minus 11 bytes fails in doFinal.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, mPublicKey);
        return cipher.doFinal(data);
    }
}
