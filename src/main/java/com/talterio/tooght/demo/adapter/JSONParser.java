/*
 * Makes one HTTP request and parses the whole reply body as a single JSON object. Parameters are
 * URL-encoded as UTF-8 name=value pairs joined by '&'; for example, names user_mac_add and
 * usage_user with values a b&c and 7 give user_mac_add=a+b%26c&usage_user=7. POST sends them as
 * the body, and any other method appends them after '?'.
 */
package com.talterio.tooght.demo.adapter;

import android.util.Log;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

public class JSONParser {

    // Sends params as a query string (GET) or a form body (POST); returns the reply as JSON, or null on failure.
    public JSONObject makeHttpRequest(String url, String method, List<NameValuePair> params) {
        try {
            StringBuilder query = new StringBuilder();
            for (NameValuePair param : params) {
                if (query.length() > 0) {
                    query.append('&');
                }
                query.append(URLEncoder.encode(param.getName(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(param.getValue(), "UTF-8"));
            }
            HttpURLConnection connection;
            // Only the exact string POST sends a body; GET, lower-case post or any other value
            // goes as a query.
            if (method.equals("POST")) {
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(query.toString().getBytes("UTF-8"));
                out.close();
            } else {
                connection = (HttpURLConnection) new URL(url + "?" + query).openConnection();
            }
            // getInputStream throws IOException on an HTTP error status, which ends in the null
            // return.
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reads until end of stream (-1); read gives 0 only for an empty buffer, so the > 0
            // test doesn't cut replies short.
            for (int n; (n = in.read(buffer)) > 0; ) {
                reply.write(buffer, 0, n);
            }
            in.close();
            // A body that isn't one JSON object, such as an array or empty text, throws
            // JSONException and also gives null.
            return new JSONObject(reply.toString("UTF-8"));
        } catch (IOException | JSONException e) {
            Log.e("JSON Parser", "Request to " + url + " failed: " + e);
            return null;
        }
    }
}
