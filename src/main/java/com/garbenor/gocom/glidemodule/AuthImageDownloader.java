/*
 * Image downloader for Universal Image Loader that adds the current httptoken header and the app's
 * SSL socket factory and hostname verifier to each network request. It follows up to five 3xx
 * redirects through the Location header. It then wraps the final response in a buffered,
 * length-aware stream the loader can read.
 */
package com.garbenor.gocom.glidemodule;

import android.content.Context;

import com.nostra13.universalimageloader.core.assist.ContentLengthInputStream;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.IoUtils;
import com.garbenor.gocom.improtocol.GoComConnection;
import com.garbenor.utils.HttpUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

import javax.net.ssl.HttpsURLConnection;

public class AuthImageDownloader extends BaseImageDownloader {

    public AuthImageDownloader(Context context) {
        super(context);
    }

    public AuthImageDownloader(Context context, int connectTimeout, int readTimeout) {
        super(context, connectTimeout, readTimeout);
    }

    @Override
    protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {


        HttpURLConnection conn = createConnection(imageUri, extra);
        // The token is read on each request, so every download uses the value GoComConnection
        // holds at that moment.
        conn.setRequestProperty("httptoken", GoComConnection.getHttpToken());

        if (conn instanceof HttpsURLConnection) {
            ((HttpsURLConnection) conn)
                    .setSSLSocketFactory(HttpUtils.getSSlContext().getSocketFactory());
            ((HttpsURLConnection) conn)
                    .setHostnameVerifier(new HttpUtils.MyHostnameVerifier());
        }
        int redirectCount = 0;
        // Integer division maps any 3xx status to 3, e.g. 302 / 100 = 3. The counter caps the
        // chain at five new connections; after that, the last response is read as it is.
        while (conn.getResponseCode() / 100 == 3 && redirectCount < 5) {
            conn = createConnection(conn.getHeaderField("Location"), extra);
            redirectCount++;
        }

        InputStream imageStream;
        try {
            imageStream = conn.getInputStream();
        } catch (IOException e) {
            // Read all data to allow reuse connection
            IoUtils.readAndCloseStream(conn.getErrorStream());
            // The original IOException is rethrown after the error stream is drained, so the
            // loader still sees the failure.
            throw e;
        }
        // getContentLength returns -1 when the server sends no length.
        return new ContentLengthInputStream(new BufferedInputStream(imageStream, BUFFER_SIZE), conn.getContentLength());
    }
}
