/*
 * Sends a URL-encoded form POST to Constants.url plus a command and returns the reply body as
 * UTF-8 text. A status of 400 or more reads the error stream instead.
 */
package com.priveza.coffeescale.asynctask;

import com.priveza.coffeescale.utils.Constants;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/** Posts form fields (name, value, ...) to the HTTP API command and returns the reply body. */
class ApiPost {
    static String post(String cmd, String... pairs) throws Exception {
        StringBuilder form = new StringBuilder();
        // Pairs are read two at a time as name and then value, and only values are encoded. For
        // example, ("a", "x y", "b", "1") becomes a=x+y&b=1. A null value makes URLEncoder.encode
        // throw.
        for (int i = 0; i < pairs.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(Constants.url + cmd).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.toString().getBytes("UTF-8"));
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // Reading the error stream for status 400 or above returns the server's error body instead
        // of the IOException that getInputStream would throw.
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            byte[] buf = new byte[4096];
            // The loop ends when read returns -1 at the end of the stream.
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
        }
        return body.toString("UTF-8");
    }
}
