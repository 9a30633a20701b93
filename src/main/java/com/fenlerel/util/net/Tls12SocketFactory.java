/*
 * Wraps another SSL socket factory so that each SSLSocket it creates has only TLS 1.2 enabled, and
 * offers a static builder that produces one only on Lollipop and earlier. A separate static helper
 * resolves HTTP redirects on a background thread and reports the final URL to a callback. Each
 * createSocket overload delegates to the wrapped factory and passes the result through patch,
 * while cipher suite queries pass straight through.
 */
package com.fenlerel.util.net;

import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashSet;
import java.util.Set;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class Tls12SocketFactory extends SSLSocketFactory {
    /**
     * Shared by every patched socket as its sole enabled protocol list.
     */
    private static final String[] TLS_V12_ONLY = {"TLSv1.2"};
    public final SSLSocketFactory delegate;

    public interface RedirectCallback {
        void onUrlResolved(String url);
    }

    public Tls12SocketFactory(SSLSocketFactory delegate) {
        this.delegate = delegate;
    }

    /**
     * Returns null on devices above Lollipop or when the TLSv1.2 context cannot be created; init
     * with three nulls uses the platform's default key managers, trust managers and random source,
     * and a failure is logged rather than thrown.
     */
    public static Tls12SocketFactory createTls12FactoryToLollipop() {
        Tls12SocketFactory tls12SocketFactory = null;
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            try {
                SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
                sslContext.init(null, null, null);
                tls12SocketFactory = new Tls12SocketFactory(sslContext.getSocketFactory());
            } catch (Exception e) {
                Log.e("", "Error while setting TLS 1.2", e);
            }
        }
        return tls12SocketFactory;
    }

    /**
     * Runs on the thread pool executor, and onPostExecute hands the result to the callback on the
     * main thread.
     */
    public static void followRedirectsAndLoad(@NonNull String startUrl, @NonNull final RedirectCallback redirectCallback) {
        new AsyncTask<String, Void, String>() {
            @Override
            public String doInBackground(String[] urls) {
                String currentUrl = urls[0];
                Set<String> visitedUrls = new HashSet<>();
                try {
                    // The visited set stops loops: for a to b to a, adding a the second time
                    // fails, the loop ends and a is returned.
                    while (visitedUrls.add(currentUrl)) {
                        URL url = new URL(currentUrl);
                        HttpURLConnection httpURLConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                        httpURLConnection.setReadTimeout(10000);
                        httpURLConnection.setConnectTimeout(15000);
                        // Redirects are followed by hand so that each hop's Location can be
                        // inspected; only 301, 302 and 303 continue the loop.
                        httpURLConnection.setInstanceFollowRedirects(false);
                        int responseCode = httpURLConnection.getResponseCode();
                        if (!(responseCode == HttpURLConnection.HTTP_MOVED_TEMP || responseCode == HttpURLConnection.HTTP_MOVED_PERM || responseCode == HttpURLConnection.HTTP_SEE_OTHER)) {
                            return currentUrl;
                        }
                        String headerField = httpURLConnection.getHeaderField("Location");
                        // A missing Location, or one pointing back at the same URL, ends the loop
                        // with the current URL.
                        if (headerField == null || headerField.equals(currentUrl)) {
                            break;
                        }
                        // Relative Location values resolve against the URL just requested.
                        currentUrl = new URL(url, headerField).toString();
                    }
                } catch (Throwable ignored) {
                }
                // Any failure, such as a malformed URL or a timeout after 10000 ms of reading or
                // 15000 ms of connecting, falls through to here and returns the last URL reached.
                return currentUrl;
            }

            @Override
            public void onPostExecute(String resolvedUrl) {
                super.onPostExecute(resolvedUrl);
                redirectCallback.onUrlResolved(resolvedUrl);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, startUrl);
    }

    /**
     * Non-SSL sockets come back unchanged; for SSL sockets the enabled protocols are replaced, not
     * added to.
     */
    private Socket patch(Socket socket) {
        if (socket instanceof SSLSocket) {
            ((SSLSocket) socket).setEnabledProtocols(TLS_V12_ONLY);
        }
        return socket;
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        // Layered over an existing socket, with autoClose forwarded unchanged.
        return patch(this.delegate.createSocket(socket, host, port, autoClose));
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return this.delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return this.delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(InetAddress inetAddress, int port) throws IOException {
        return patch(this.delegate.createSocket(inetAddress, port));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
        return patch(this.delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localAddress, int localPort) throws IOException, UnknownHostException {
        return patch(this.delegate.createSocket(host, port, localAddress, localPort));
    }

    @Override
    public Socket createSocket(InetAddress inetAddress, int port, InetAddress localAddress, int localPort) throws IOException {
        return patch(this.delegate.createSocket(inetAddress, port, localAddress, localPort));
    }
}
