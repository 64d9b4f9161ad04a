/*
 * Lazily builds the platform's default X509 trust manager and a TLS SSLSocketFactory that uses it,
 * then caches both in static fields. getSSLSocketFactory calls getTrustManager, so the factory and
 * callers of getTrustManager share the same manager. Both methods are synchronized on the class,
 * so concurrent first calls build each object only once. Setup failures surface as
 * IllegalStateException rather than checked exceptions.
 */
package com.melnotia.maimai.net.websocket;

import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * TLS settings of the app's OkHttp clients: the platform's default trust store.
 */
public class TSLUtils {
    private static X509TrustManager[] sTrustManagers;
    private static SSLSocketFactory sSocketFactory;

    public static synchronized X509TrustManager[] getTrustManager() {
        if (sTrustManagers == null) {
            try {
                TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // A null KeyStore makes the factory load the platform's default trusted
                // certificates.
                factory.init((KeyStore) null);
                // Keeps only the first X509TrustManager the factory returns and ignores any
                // others.
                for (TrustManager tm : factory.getTrustManagers()) {
                    if (tm instanceof X509TrustManager) {
                        sTrustManagers = new X509TrustManager[]{(X509TrustManager) tm};
                        break;
                    }
                }
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
            // When none was found the cache stays null, so a later call tries again after this one
            // throws.
            if (sTrustManagers == null) {
                throw new IllegalStateException("no X509TrustManager");
            }
        }
        return sTrustManagers;
    }

    public static synchronized SSLSocketFactory getSSLSocketFactory() {
        if (sSocketFactory == null) {
            try {
                SSLContext context = SSLContext.getInstance("TLS");
                // Null key managers and a null SecureRandom select the defaults, so only the trust
                // managers are customised.
                context.init(null, getTrustManager(), null);
                sSocketFactory = context.getSocketFactory();
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }
        return sSocketFactory;
    }
}
