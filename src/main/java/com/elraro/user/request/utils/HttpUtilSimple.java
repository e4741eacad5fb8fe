/*
 * Sends the service's HTTP calls through HttpURLConnection, one connection per call, with
 * 10-second connect and read timeouts. Both get forms and post go through request, which writes a
 * form body only for POST, reads the status and then the normal or error stream, and disconnects
 * in a finally block. Query and form strings come from encode; getQueryString gives the client id
 * parameter plus a beta flag taken from the static state that setIsBeta sets.
 */
package com.elraro.user.request.utils;

import com.obbetia.framework.skysdk.logger.SkyLogger;
import com.elraro.user.account.HttpResult;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Plain HTTP for the passport server: GET with query parameters, POST form-encoded. The status
 * and the body (also of an error answer) go into an HttpResult; a request that fails before an
 * answer gives an empty HttpResult (httpStatus 0).
 */
public class HttpUtilSimple {
    private static final String CLIENT_ID = "9f8a7bc1d2e3f405";
    private static final String CLIENT_SECRET = "5c1dd49a201bd581";
    private static final int TIME_OUT = 10000;
    /**
     * Static and process-wide: setting it changes every later getQueryString result.
     */
    private static boolean isBeta = false;

    public static String getQueryString() {
        return "?client_id=" + CLIENT_ID + (isBeta ? "&beta=1" : "");
    }

    public static String getClientSecret() {
        return CLIENT_SECRET;
    }

    public static void setIsBeta(boolean beta) {
        isBeta = beta;
    }

    public static HttpResult get(String url) {
        return request("GET", url, null);
    }

    public static HttpResult get(String url, Map<String, String> params) {
        String query = encode(params);
        if (!query.isEmpty()) {
            // Joins with & when the url already has a query, e.g. ".../x?k=v" with {a=1} gives
            // ".../x?k=v&a=1"; an empty or all-null map leaves the url as it is.
            url += (url.contains("?") ? "&" : "?") + query;
        }
        return request("GET", url, null);
    }

    public static HttpResult post(String url, Map<String, String> params) {
        // encode answers "" and not null for a null or empty map, so this still sends a POST, with
        // an empty body.
        return request("POST", url, encode(params));
    }

    private static HttpResult request(String method, String url, String form) {
        HttpResult result = new HttpResult();
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) new URL(url).openConnection();
            con.setRequestMethod(method);
            con.setConnectTimeout(TIME_OUT);
            con.setReadTimeout(TIME_OUT);
            // form is null only for GET; setting doOutput on a GET would make HttpURLConnection
            // send it as a POST.
            if (form != null) {
                con.setDoOutput(true);
                con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = con.getOutputStream();
                out.write(form.getBytes(StandardCharsets.UTF_8));
                out.close();
            }
            // getResponseCode sends the request and blocks until a status arrives or the timeout
            // passes.
            result.httpStatus = con.getResponseCode();
            // For status 400 and up getInputStream throws, so the error stream is read to keep the
            // server's error body; getErrorStream can be null when there is no body, hence the
            // null check.
            InputStream in = result.httpStatus < 400 ? con.getInputStream() : con.getErrorStream();
            if (in != null) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    body.write(buf, 0, n);
                }
                in.close();
                result.result = body.toString("UTF-8");
            }
        } catch (Exception e) {
            // Any failure is logged and the result returned as far as it was filled: httpStatus 0
            // when no status was read, or the status with a null body when reading the body
            // failed.
            SkyLogger.e("TCUser", method + " " + url + ", exception = " + e.getMessage());
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
        return result;
    }

    private static String encode(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                // Null values are skipped together with their key, so optional parameters can sit
                // in the map as null.
                if (e.getValue() == null) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append('&');
                }
                try {
                    // Keys and values are URL-encoded as UTF-8, a space becoming +; pairs follow
                    // the map's iteration order.
                    sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
                } catch (java.io.UnsupportedEncodingException ignored) {
                }
            }
        }
        return sb.toString();
    }
}
