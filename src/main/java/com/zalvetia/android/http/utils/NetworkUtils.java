/*
 * Network helpers for the HttpClient code. They provide a connectivity check and the status check
 * the response handlers use, which accepts only 200. They also build DefaultHttpClient instances
 * whose https scheme uses a TLS socket factory, with the stock SSLSocketFactory as the fallback if
 * building that factory throws.
 */
package com.zalvetia.android.http.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.zalvetia.android.http.HttpStatusException;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

public class NetworkUtils {

    private NetworkUtils() {
        throw new UnsupportedOperationException();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, which counts as
        // unavailable; a network that is still connecting counts as available.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null) {
            return false;
        } else {
            return networkInfo.isConnectedOrConnecting();
        }
    }

    public static void checkStatusLine(HttpResponse response) throws HttpStatusException {
        checkStatusLine(response.getStatusLine());
    }

    public static void checkStatusLine(StatusLine status) throws HttpStatusException {
        // Any code other than 200 throws, including other 2xx codes such as 204.
        if (status.getStatusCode() != 200) {
            throw new HttpStatusException(status);
        }
    }

    public static SocketFactory createHttpSocketFactory() {
        return PlainSocketFactory.getSocketFactory();
    }

    public static SocketFactory createHttpsSocketFactory() {
        // Any exception while building the factory is logged and replaced by the default factory,
        // so building the client does not fail because of it.
        try {
            return new HttpsSocketFactory();
        } catch (Exception e) {
            Log.e("ZalvetiaHttpEngine", "cannot initialize custom SSL socket factory, use default", e);
            return SSLSocketFactory.getSocketFactory();
        }
    }

    public static DefaultHttpClient createHttpsClient() {
        return createHttpsClient(new BasicHttpParams());
    }

    public static DefaultHttpClient createHttpsClient(HttpParams params) {
        SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http", createHttpSocketFactory(), 80));
        registry.register(new Scheme("https", createHttpsSocketFactory(), 443));
        // SingleClientConnManager manages a single connection, so the returned client serves one
        // request at a time. The same params configure both the manager and the client.
        SingleClientConnManager manager = new SingleClientConnManager(params, registry);
        return new DefaultHttpClient(manager, params);
    }

    private static class HttpsSocketFactory extends SSLSocketFactory {

        public HttpsSocketFactory() throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
            super(KeyStore.getInstance(KeyStore.getDefaultType()));
            // null trust managers select the platform's default certificate validation
            sslContext.init(null, null, null);
        }

        /**
         * Used for sockets layered over an existing connection, such as a proxy tunnel; the SSL
         * socket comes from this class's own context.
         */
        @Override
        public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, UnknownHostException {
            SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
            // A socket layered over a proxy tunnel is checked against the host, as the parent does.
            getHostnameVerifier().verify(host, sslSocket);
            return sslSocket;
        }

        @Override
        public Socket createSocket() throws IOException {
            // Returns an unconnected SSL socket from the same context for the caller to connect.
            return sslContext.getSocketFactory().createSocket();
        }

        /**
         * Field initializers run after super() returns but before the constructor body, so
         * sslContext is already set when the constructor calls init on it.
         */
        private final SSLContext sslContext = SSLContext.getInstance("TLS");

    }

}
