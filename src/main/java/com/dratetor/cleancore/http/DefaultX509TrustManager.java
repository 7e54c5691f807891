/*
 * Checks certificates against the platform's default trust store, which is looked up once and
 * shared through a volatile field. allowAllSSL applies it to one HttpsURLConnection, while
 * allowAllDefaultSSL sets it as the process-wide default socket factory at most once, guarded by
 * an AtomicLong. Every check method goes through platformTrustManager, so a lookup failure
 * surfaces as a CertificateException.
 */
package com.dratetor.cleancore.http;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.concurrent.atomic.AtomicLong;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 *
 * 用于扩展{@link X509TrustManager}
 *
 */
public class DefaultX509TrustManager implements X509TrustManager {
    private static final String TAG = HttpClientSession.class.getSimpleName();
    public static final boolean DEBUG = false;
    private static TrustManager[] trustManagers = null;
    /**
     * 0 means not installed. The first allowAllDefaultSSL call moves it through 1 to 2, and any
     * later value makes further calls return without doing any work.
     */
    private static AtomicLong _state = new AtomicLong(0);
    private static final X509Certificate[] _AcceptedIssuers = new X509Certificate[] {};
    private static volatile X509TrustManager sPlatformTrustManager = null;

    /**
     * Passing a null key store makes the factory load the system default trust anchors. Concurrent
     * first calls may each build a manager; the last write to the cache wins.
     */
    private static X509TrustManager platformTrustManager() throws CertificateException {
        X509TrustManager tm = sPlatformTrustManager;
        if (tm != null) {
            return tm;
        }
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((KeyStore) null);
            for (TrustManager item : tmf.getTrustManagers()) {
                if (item instanceof X509TrustManager) {
                    sPlatformTrustManager = (X509TrustManager) item;
                    return sPlatformTrustManager;
                }
            }
        } catch (GeneralSecurityException e) {
            // Factory errors are rethrown as CertificateException, so callers of the check methods
            // see one exception type.
            throw new CertificateException(e);
        }
        throw new CertificateException("no trust manager found");
    }

    @Override
    public void checkClientTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {
        platformTrustManager().checkClientTrusted(x509Certificates, s);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {
        platformTrustManager().checkServerTrusted(x509Certificates, s);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        try {
            return platformTrustManager().getAcceptedIssuers();
        } catch (CertificateException e) {
            // If the platform manager can't be obtained, an empty shared array is returned instead
            // of throwing.
            return _AcceptedIssuers;
        }
    }

    /**
     * 为HTTPS连接设置基于系统信任库的X509证书校验
     */
    public static void allowAllSSL(HttpsURLConnection conn) {
        // Only the socket factory is replaced; the connection's hostname verifier is left as it
        // is. Errors are swallowed, leaving the previous factory in place.
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            TrustManager[] trustManagers = {new DefaultX509TrustManager()};
            context.init(null, trustManagers, new SecureRandom());
            SSLSocketFactory ssf = context.getSocketFactory();
            conn.setSSLSocketFactory(ssf);
        } catch (Throwable e) {
        }
    }

    /**
     * 为HTTP链接设置默认的SSL证书校验
     */
    public static void allowAllDefaultSSL() {
        // On the first call, compareAndSet moves 0 to 1, then getAndAdd returns 1 and leaves 2, so
        // the block runs. Later calls fail compareAndSet because the state is no longer 0. If
        // installation throws, the state stays 2 and it is never retried.
        if (_state.compareAndSet(0, 1) && (_state.getAndAdd(1) == 1)) {
            if (trustManagers == null) {
                trustManagers = new TrustManager[]{new DefaultX509TrustManager()};
            }
            // Install the trust manager
            try {
                SSLContext context = SSLContext.getInstance("TLS");
                context.init(null, trustManagers, new SecureRandom());
                HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
            } catch (Throwable e) {
            }
        }
    }
}
