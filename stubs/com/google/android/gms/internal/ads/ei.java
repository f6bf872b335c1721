// A plain stand-in for an internal class of Google's ad SDK, which no registry serves; only the
// members that network/ calls, doing their work in the plainest way.
package com.google.android.gms.internal.ads;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.SSLSocketFactory;

/** The plain HTTP stack: a GET through HttpURLConnection. */
public class ei extends qh {

    public ei(Object urlRewriter, SSLSocketFactory sslSocketFactory) {
    }

    @Override
    public yg a(ch request) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.v()).openConnection();
        try {
            int status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                in.transferTo(body);
                in.close();
            }
            return new yg(status, body.toByteArray());
        } finally {
            connection.disconnect();
        }
    }
}
