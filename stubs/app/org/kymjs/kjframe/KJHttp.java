/*
 * A small replacement of the KJFrame library class KJHttp (not served by any registry),
 * written from its callers.
 */
package org.kymjs.kjframe;

import android.os.Handler;
import android.os.Looper;

import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends form POSTs over HttpURLConnection (which follows the http.proxyHost/http.proxyPort system
 * properties), each on a thread of its own, and hands the answer to the callback on the main
 * thread.
 */
public class KJHttp {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** The code's settings (no cache, the normal host name check) are what this class always does. */
    public KJHttp(HttpConfig config) {
    }

    public void post(final String url, final HttpParams params, final HttpCallBack callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code = -1;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    try {
                        conn.setRequestMethod("POST");
                        conn.setDoOutput(true);
                        conn.setUseCaches(false);
                        conn.setRequestProperty("Content-Type", params.getContentType());
                        OutputStream out = conn.getOutputStream();
                        try {
                            params.writeTo(out);
                        } finally {
                            out.close();
                        }
                        code = conn.getResponseCode();
                        if (code >= 200 && code < 300) {
                            deliverSuccess(callback, code, read(conn.getInputStream()));
                        } else {
                            String reason = conn.getResponseMessage();
                            deliverFailure(callback, new IOException("HTTP " + code + " " + reason), code, reason);
                        }
                    } finally {
                        conn.disconnect();
                    }
                } catch (IOException e) {
                    deliverFailure(callback, e, code, e.getMessage());
                }
            }
        }).start();
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    private void deliverSuccess(final HttpCallBack callback, final int code, final String body) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(code, body);
            }
        });
    }

    private void deliverFailure(final HttpCallBack callback, final Throwable t, final int code, final String msg) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(t, code, msg);
            }
        });
    }
}
