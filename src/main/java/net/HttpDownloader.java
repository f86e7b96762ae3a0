package net;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

import http.UrlConnections;

/** A GET whose body is read by the caller. */
public class HttpDownloader {

    /** The answer to a GET: its status, its length and its body (null when the server sent an error). */
    public static class Response {
        private final int code;
        private final long contentLength;
        private final InputStream inputStream;

        Response(int code, long contentLength, InputStream inputStream) {
            this.code = code;
            this.contentLength = contentLength;
            this.inputStream = inputStream;
        }

        public int getCode() {
            return code;
        }

        public long getContentLength() {
            return contentLength;
        }

        public InputStream getInputStream() {
            return inputStream;
        }
    }

    /** Null when the address can't be reached. */
    public static Response get(String url) {
        HttpURLConnection connection = null;
        try {
            connection = UrlConnections.openConnection(url);
            int code = connection.getResponseCode();
            InputStream body = code < 400 ? connection.getInputStream() : null;
            Response response = new Response(code, connection.getContentLength(), body);
            if (body == null) {
                connection.disconnect();
            }
            return response;
        } catch (IOException | RuntimeException e) {
            if (connection != null) {
                connection.disconnect();
            }
            return null;
        }
    }
}
