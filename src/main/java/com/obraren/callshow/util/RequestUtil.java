/*
 * Sends POST requests to the configured server and delivers parsed beans back on the main thread.
 * request fills the body from the MapFiller and builds the headers on the calling thread, then
 * runs send and the fastjson parsing on a cached pool. Any exception, non-200 status or null parse
 * becomes an empty Optional. The device id header is created once and kept in the device
 * preferences.
 */
package com.obraren.callshow.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.annimon.stream.Optional;
import com.obraren.callshow.R;
import com.obraren.callshow.base.CallShowApplication;
import com.obraren.callshow.bean.SignInRespone;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.ChannelUtil;
import unnamed.MapFiller;

/**
 * HTTP to the app's server (base URL: the {@code server_base_url} setting). A request POSTs its
 * parameters as JSON with the device's headers, parses the reply into the bean class with fastjson
 * and hands it to the callback on the main thread, as an Optional that is empty on any failure.
 */
public class RequestUtil {
    private static final String TAG = "RequestUtil";
    /**
     * Cached pool: each request gets an idle thread or a new one, so concurrent requests don't
     * queue behind each other.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    /**
     * Posts results back to the main looper so callbacks can touch views.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public interface OnSubscribe<T> {
        void call(Optional<T> result);
    }

    public static <T> void request(String path, Class<T> clazz, MapFiller params, OnSubscribe<T> callback) {
        // A null MapFiller sends an empty JSON object, {}.
        Map<String, Object> body = new HashMap<>();
        if (params != null) {
            params.fill(body);
        }
        Context context = CallShowApplication.getContext();
        String url = context.getString(R.string.server_base_url) + path;
        // Built on the caller's thread, so the first request generates and stores the device id
        // before any work goes to the pool.
        Map<String, String> headers = headers(context);
        EXECUTOR.execute(() -> {
            T result = null;
            try {
                result = JSON.parseObject(send(url, headers, JSON.toJSONString(body)), clazz);
            } catch (Exception e) {
                // Failures are only logged; the callback still runs, with an empty Optional.
                Log.w(TAG, path + " failed: " + e);
            }
            Optional<T> optional = Optional.ofNullable(result);
            MAIN.post(() -> {
                // A null callback is allowed: the request is still sent and its result is dropped.
                if (callback != null) {
                    callback.call(optional);
                }
            });
        });
    }

    public static <T> void post(String path, Class<T> clazz, MapFiller params, OnSubscribe<T> callback) {
        request(path, clazz, params, callback);
    }

    /** The red packet's coin state: whether the coins are due, and when. */
    public static void requestSignInInfo(OnSubscribe<SignInRespone> callback) {
        request("/callshow-account/api/signIn/info", SignInRespone.class, null, callback);
    }

    /** Who is asking: this install's device id, its channel, model and system. */
    private static Map<String, String> headers(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("device", Context.MODE_PRIVATE);
        // Generated once as a random UUID and stored; later requests reuse it for as long as the
        // preferences hold it.
        String deviceId = prefs.getString("deviceId", null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            prefs.edit().putString("deviceId", deviceId).apply();
        }
        Map<String, String> headers = new LinkedHashMap<>();
        headers.put("deviceId", deviceId);
        headers.put("channel", ChannelUtil.getChannel(context));
        headers.put("model", Build.MODEL);
        headers.put("osVersion", Build.VERSION.RELEASE);
        headers.put("imei", CallShowApplication.getCallShowApplication().getImei());
        return headers;
    }

    private static String send(String url, Map<String, String> headers, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            for (Map.Entry<String, String> header : headers.entrySet()) {
                // Each value is URL-encoded so non-ASCII values such as model names fit in a
                // header; a null value, such as an unset imei, is sent as the text null.
                connection.setRequestProperty(header.getKey(), URLEncoder.encode(String.valueOf(header.getValue()), "UTF-8"));
            }
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            // Any status but 200, including other 2xx codes, is thrown and so ends as an empty
            // result.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IllegalStateException("HTTP " + connection.getResponseCode());
            }
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] chunk = new byte[4096];
                // Reads in 4 KB chunks until read returns -1 at end of stream.
                for (int n; (n = in.read(chunk)) > 0; ) {
                    buffer.write(chunk, 0, n);
                }
            }
            return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            // Disconnect runs on success and after every throw above.
            connection.disconnect();
        }
    }
}
