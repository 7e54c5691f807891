/*
 * Validates server certificates in two stages: a trust manager built from a given key store checks
 * the chain, then at least one certificate in the chain must match a pinned hash list. allowAllSSL
 * installs this on a single HttpsURLConnection through a TLS SSLContext, while hostname checks
 * keep using the default verifier. Client checks and accepted issuers are passed to the key-store
 * trust manager unchanged.
 */
package com.dratetor.cleancore.http;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * 定制原生API里的X509TrustManager
 *
 */
public class CustomX509TrustManager implements X509TrustManager {

    private static final String TAG = "X509TrustManager";
    private static final boolean DEBUG = false;

    /**
     * Each entry is the MD5 digest of a certificate's signature bytes, compared whole with
     * Arrays.equals.
     */
    private byte[][] mCertHash = null;
    private X509TrustManager standardTrustManager = null;

    public CustomX509TrustManager(KeyStore keyStore, byte[][] certHash)
            throws NoSuchAlgorithmException, KeyStoreException {
        super();
        mCertHash = certHash;

        // The factory is seeded with the caller's key store, so chain validation trusts that
        // store's anchors. The first manager returned is used and cast to X509TrustManager.
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keyStore);
        TrustManager tms[] = tmf.getTrustManagers();
        if (tms.length == 0) {
            throw new NoSuchAlgorithmException("no trust manager found");
        }
        standardTrustManager = (X509TrustManager) tms[0];
    }

    public void checkClientTrusted(X509Certificate[] chain, String authType)
            throws CertificateException {
        standardTrustManager.checkClientTrusted(chain, authType);
    }

    public void checkServerTrusted(X509Certificate[] chain, String authType)
            throws CertificateException {

        // An absent or empty chain is rejected before the delegate is called.
        if (chain == null || chain.length <= 0) {
            throw new CertificateException();
        }
        // The chain must first be valid for the key store; the pinned hash is checked on top.
        standardTrustManager.checkServerTrusted(chain, authType);

        // Pinning accepts as soon as any certificate matches, so listing only an intermediate's
        // hash accepts every leaf it issued. For example, if the leaf misses and the intermediate
        // matches, the method returns.
        for (X509Certificate cert : chain) {
            byte[] certSig = cert.getSignature();
            byte[] certMD5 = MD5(certSig);
            boolean match = false;
            for (byte[] certHashItem : mCertHash) {
                if (Arrays.equals(certMD5, certHashItem)) {
                    match = true;
                    break;
                }
            }
            if (match) {
                return;
            }
        }

        // Reached only when no certificate in the chain matched a pinned hash.
        throw new CertificateException();
    }

    /**
     * 使用此方法替换系统默认的校验方法
     *
     * @param urlConnection url连接对象
     * @param keyStore 从证书资源中获取的Keystore
     * @param certHash      证书
     */
    public static void allowAllSSL(HttpsURLConnection urlConnection,
                                   KeyStore keyStore, byte[][] certHash) {
        // Any failure while building the context is swallowed, so the socket factory is left as it
        // was, though the hostname verifier may already have been replaced.
        try {
            urlConnection.setHostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String arg0, SSLSession arg1) {
                	return HttpsURLConnection.getDefaultHostnameVerifier().verify(arg0, arg1);
                }
            });

            SSLContext context = SSLContext.getInstance("TLS");
            TrustManager[] trustManagers = {new CustomX509TrustManager(
                    keyStore, certHash)};
            context.init(null, trustManagers, new SecureRandom());
            SSLSocketFactory ssf = context.getSocketFactory();
            urlConnection.setSSLSocketFactory(ssf);
        } catch (Throwable e) {
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return standardTrustManager.getAcceptedIssuers();
    }

    /**
     * Returns null only when the platform lacks MD5.
     */
    private static byte[] MD5(byte[] buffer) {
        MessageDigest messageDigest = null;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        byte[] result = null;
        if (messageDigest != null) {
            messageDigest.update(buffer);
            result = messageDigest.digest();
        }
        return result;
    }

}
