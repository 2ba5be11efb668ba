/*
 * A small replacement of the KJFrame library class HttpParams (not served by any registry),
 * written from its callers.
 */
package org.kymjs.kjframe.http;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The form fields of a POST. Without files the body is application/x-www-form-urlencoded in
 * UTF-8; with a file it is multipart/form-data, each file a part of its own, so that several files
 * may share a key.
 */
public class HttpParams {

    private static final String BOUNDARY = "----KJHttpFormBoundary7MA4YWxkTrZu0gW";

    private final Map<String, String> urlParams;
    private final List<Map.Entry<String, File>> fileParams = new ArrayList<Map.Entry<String, File>>();

    public HttpParams(int capacity) {
        urlParams = new LinkedHashMap<String, String>(Math.max(capacity, 1));
    }

    public void put(String key, String value) {
        urlParams.put(key, value);
    }

    public void put(String key, File file) throws FileNotFoundException {
        if (!file.isFile()) {
            throw new FileNotFoundException(file.getPath());
        }
        fileParams.add(new AbstractMap.SimpleEntry<String, File>(key, file));
    }

    public String getContentType() {
        if (fileParams.isEmpty()) {
            return "application/x-www-form-urlencoded; charset=UTF-8";
        }
        return "multipart/form-data; boundary=" + BOUNDARY;
    }

    public void writeTo(OutputStream out) throws IOException {
        if (fileParams.isEmpty()) {
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, String> e : urlParams.entrySet()) {
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
            out.write(body.toString().getBytes("UTF-8"));
            return;
        }
        for (Map.Entry<String, String> e : urlParams.entrySet()) {
            out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
                    + "\"\r\n\r\n" + e.getValue() + "\r\n").getBytes("UTF-8"));
        }
        byte[] buffer = new byte[8192];
        for (Map.Entry<String, File> e : fileParams) {
            out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
                    + "\"; filename=\"" + e.getValue().getName()
                    + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
            InputStream in = new FileInputStream(e.getValue());
            try {
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                in.close();
            }
            out.write("\r\n".getBytes("UTF-8"));
        }
        out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
    }
}
