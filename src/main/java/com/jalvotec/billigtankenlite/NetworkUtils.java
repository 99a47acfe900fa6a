/*
 * Provides static helpers that move text through zlib compression and Base64 in both directions,
 * and that send simple HTTP GET or POST requests and return the response body as one string.
 * httpGet and httpPost both go through sendRequest. sendRequest sets browser-like headers, unwraps
 * gzip or deflate responses and turns any failure into the literal string "<error>".
 */
package com.jalvotec.billigtankenlite;

import android.util.Base64;
import android.util.Base64InputStream;
import android.util.Base64OutputStream;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

abstract class NetworkUtils {

    /**
     * Decodes the Base64 text and inflates the zlib stream in one pass through chained streams,
     * reading 1024 bytes at a time until no more data comes. On any exception the output decoded
     * so far is returned, possibly empty. The bytes are turned into text with the platform default
     * charset.
     */
    static String inflateBase64(String base64Text) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ByteArrayInputStream bais = new ByteArrayInputStream(base64Text.getBytes());
        Base64InputStream b64is = new Base64InputStream(bais, Base64.DEFAULT);
        InflaterInputStream iis = new InflaterInputStream(b64is);
        byte[] buf = new byte[1024];

        try {
            int bytesRead = 0;
            while ((bytesRead = iis.read(buf)) > 0) {
                baos.write(buf, 0, bytesRead);
            }
            iis.close();
            b64is.close();
            bais.close();

            baos.close();
        } catch (Exception e) {
            // SKIP
        }

        return baos.toString();
    }

    /**
     * Reverses inflateBase64: the text's bytes are deflated, then Base64-encoded with
     * Base64.DEFAULT, which wraps lines and ends with a newline.
     */
    static String deflateBase64(String inflatedText) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        Base64OutputStream b64os = new Base64OutputStream(baos, Base64.DEFAULT);
        DeflaterOutputStream dos = new DeflaterOutputStream(b64os);

        try {
            dos.write(inflatedText.getBytes());
            // Closing the deflater stream finishes compression and flushes it into the Base64
            // stream. The encoder writes its final padding only on close, so baos holds the
            // complete output only after these closes.
            dos.close();
            b64os.close();

            baos.close();
        } catch (Exception e) {
            // Skip
        }

        return baos.toString();
    }

    /**
     * Sends query as the URL query string, with no referrer.
     */
    static String httpGet(String addr, String query) {
        return sendRequest(addr, query, null, false);
    }

    /**
     * Sends query as a form-encoded request body, with no referrer.
     */
    static String httpPost(String addr, String query) {
        return sendRequest(addr, query, null, true);
    }

    private static String sendRequest(String addr, String query, String referrer, boolean isPost) {
        HttpURLConnection connection = null;

        try {
            // For GET the query is appended after a '?'. For POST the URL is used as given and the
            // query becomes the body.
            connection = (HttpURLConnection) new URL(addr + (isPost ? "" : "?" + query)).openConnection();

            if (isPost) {
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            } else {
                connection.setRequestMethod("GET");
            }

            if (isPost)
                connection.setDoOutput(true);

            // The declared body length is the query's byte count in the default charset, which is
            // the same charset the PrintWriter below writes for POST.
            connection.setFixedLengthStreamingMode(query.getBytes().length);
            connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/67.0.3396.87 Safari/537.36");
            connection.setRequestProperty("Accept", "*/*");
            connection.setRequestProperty("Accept-Language", "en-us,en;q=0.5");
            // Since gzip and deflate are accepted, the body may arrive compressed; it is unwrapped
            // below according to the Content-Encoding header.
            connection.setRequestProperty("Accept-Encoding", "gzip, deflate");
            connection.setRequestProperty("Connection", "keep-alive");
            connection.setRequestProperty("X-Requested-With", "XMLHttpRequest");

            if (null != referrer)
                connection.setRequestProperty("Referer", referrer);

            connection.setRequestProperty("Pragma", "no-cache");
            connection.setRequestProperty("Cache-Control", "no-cache");

            // The body must be written before connect and before the response is read; closing the
            // writer completes the fixed-length body.
            if (isPost) {
                PrintWriter out = new PrintWriter(connection.getOutputStream());

                out.print(query);
                out.close();
            }

            connection.connect();

            InputStream stream;

            String contentEncoding = connection.getContentEncoding();
            // Status codes above 400 are read from the error stream, so their body is returned
            // like a normal reply rather than as "<error>".
            if (connection.getResponseCode() > 400) {
                stream = connection.getErrorStream();
            } else {
                stream = connection.getInputStream();
            }
            if (null != contentEncoding && contentEncoding.equalsIgnoreCase("gzip"))
                stream = new GZIPInputStream(stream);
            else if (null != contentEncoding && contentEncoding.equalsIgnoreCase("deflate"))
                stream = new InflaterInputStream(stream, new Inflater(true));
            stream = new BufferedInputStream(stream);
            StringBuilder sb = new StringBuilder();
            BufferedReader in = new BufferedReader(new InputStreamReader(stream), 1000);
            // Lines are rejoined with newline characters and the result is trimmed, so original
            // line endings become plain newlines and leading or trailing whitespace is dropped.
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                sb.append(line);
                sb.append("\n");
            }
            stream.close();
            String result = sb.toString().trim();

            connection.disconnect();
            return result;
        } catch (Exception e) {
            if (connection != null)
                connection.disconnect();
            // Every failure, from a bad URL to a broken stream, ends in this marker string, so
            // callers compare against it instead of catching exceptions.
            return "<error>";
        }
    }
}
