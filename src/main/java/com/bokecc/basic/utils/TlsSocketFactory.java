/*
 * Adapts the Apache HttpClient SSLSocketFactory so its sockets come from an SSLContext created for
 * TLS. Sockets layered over an existing connection are checked against the host name with the
 * factory's host name verifier before being returned.
 */
package com.bokecc.basic.utils;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class TlsSocketFactory extends SSLSocketFactory{
	/**
	 * Created before the constructor body runs. getInstance can throw NoSuchAlgorithmException,
	 * which the constructor declares for that reason.
	 */
	SSLContext sslContext = SSLContext.getInstance("TLS");
    
    public TlsSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException,KeyStoreException, UnrecoverableKeyException {
        super(truststore);
 
        // Use the platform's default certificate validation
        sslContext.init(null, null, null);
    }
 
    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
        // verify throws an IOException when the host name does not match, so a mismatched socket
        // never reaches the caller.
        getHostnameVerifier().verify(host, sslSocket);
        return sslSocket;
    }
 
    @Override
    public Socket createSocket() throws IOException {
        return sslContext.getSocketFactory().createSocket();
    }
}
