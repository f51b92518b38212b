/*
 * Builds one TLS context at construction and wraps its socket factory, so every socket comes from
 * the same context. That context trusts only the platform's default certificate store and offers
 * no client certificate. Each createSocket overload delegates and passes its socket through
 * enableTls, so no path hands out a socket with the platform's own protocol list. trustManager()
 * returns the same instance the context was built with, for callers that must pass the factory and
 * its trust manager as a pair.
 */
package com.ixnobex.feature.network.utils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * SSL socket factory with TLS 1.1 and 1.2 switched on for every socket (older Android versions
 * support them but leave them off).
 */
public final class TLSSocketFactory extends SSLSocketFactory {

    private static final String[] PROTOCOLS = {"TLSv1.1", "TLSv1.2"};

    private final SSLSocketFactory delegate;
    private final X509TrustManager trustManager;

    public TLSSocketFactory() throws KeyManagementException, NoSuchAlgorithmException {
        // This must be set before the context is built, so the context and trustManager() share
        // one instance.
        trustManager = platformTrustManager();
        SSLContext context = SSLContext.getInstance("TLS");
        // The null key managers mean the client presents no certificate; the null random source
        // lets the provider pick its default.
        context.init(null, new TrustManager[]{trustManager}, null);
        delegate = context.getSocketFactory();
    }

    /** The platform's default trust manager, which the sockets of this factory use. */
    public X509TrustManager trustManager() {
        return trustManager;
    }

    private static X509TrustManager platformTrustManager() throws NoSuchAlgorithmException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        try {
            // A null KeyStore makes the factory load the system's default trusted certificates.
            factory.init((KeyStore) null);
        } catch (KeyStoreException e) {
            throw new IllegalStateException(e);
        }
        // Takes the first X509 manager returned; other trust manager types are skipped.
        for (TrustManager tm : factory.getTrustManagers()) {
            if (tm instanceof X509TrustManager) {
                return (X509TrustManager) tm;
            }
        }
        // No X509 manager means no usable trust, so construction fails rather than build a context
        // that could not check servers.
        throw new IllegalStateException("no X509TrustManager");
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        // This overload layers TLS over an already connected socket, so its result is also
        // restricted to the two protocols.
        return enableTls(delegate.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return enableTls(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return enableTls(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return enableTls(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return enableTls(delegate.createSocket(address, port, localAddress, localPort));
    }

    private static Socket enableTls(Socket socket) {
        // Sockets that are not SSLSockets are returned unchanged. For SSLSockets the enabled list
        // is replaced with exactly these two versions, so any other version the platform enabled
        // is switched off.
        if (socket instanceof SSLSocket) {
            ((SSLSocket) socket).setEnabledProtocols(PROTOCOLS);
        }
        return socket;
    }
}
