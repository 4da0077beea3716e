/*
 * Delegates X.509 certificate checks to the platform's default trust manager. That manager is
 * obtained once per instance, when the field initializer runs. Both check methods pass the chain
 * and auth type straight through. Any CertificateException escapes unchecked, so callers see the
 * platform's verdict without a throws clause. Construction fails with IllegalStateException if no
 * default trust manager can be built.
 */
package com.cmcc.omp.security;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

final class PlatformTrustManager implements X509TrustManager {

    private final X509TrustManager platformTrustManager = platformTrustManager();
    
	@Override
	public final void checkClientTrusted(final X509Certificate[] chain, final String authType) {
        try {
            platformTrustManager.checkClientTrusted(chain, authType);
        } catch (CertificateException e) {
            PlatformTrustManager.<RuntimeException>rethrow(e);
        }
    }

    @Override
    public final void checkServerTrusted(final X509Certificate[] chain, final String authType) {
        try {
            platformTrustManager.checkServerTrusted(chain, authType);
        } catch (CertificateException e) {
            PlatformTrustManager.<RuntimeException>rethrow(e);
        }
    }

    @Override
    public final X509Certificate[] getAcceptedIssuers() {
        return platformTrustManager.getAcceptedIssuers();
    }

    private static X509TrustManager platformTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // Passing a null KeyStore makes the factory use the runtime's default trust store.
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalStateException("No X509TrustManager available");
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> void rethrow(final Throwable t) throws T {
        throw (T) t;
    }
}
