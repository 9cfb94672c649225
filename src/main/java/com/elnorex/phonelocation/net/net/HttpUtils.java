/*
 * Turns a service interface into a dynamic proxy whose calls become blocking HTTP POSTs.
 * getService builds the proxy. Its handler serializes the argument, post sends it and reads the
 * whole reply as UTF-8, and the handler parses the reply into the method's generic return type.
 * Methods declared by Object are answered locally and never sent. Any IOException is printed and
 * ends as null for the caller.
 */
package com.elnorex.phonelocation.net.net;

import com.elnorex.phonelocation.json.JsonUtils;
import com.elnorex.phonelocation.util.AppConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Makes a service interface callable: each method is a blocking POST of its single argument as
 * JSON to the backend's address (setting API_URL) plus the method's name, and its answer is read
 * into the method's return type. The logged-in user's token goes in the "token" header. An
 * unreachable server gives null.
 */
public class HttpUtils {

    private static final HttpUtils INSTANCE = new HttpUtils();

    public static HttpUtils getInstance() {
        return INSTANCE;
    }

    @SuppressWarnings("unchecked")
    public <T> T getService(Class<T> service) {
        return (T) Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                // equals, hashCode and toString run on this HttpUtils instance, so they describe
                // it rather than the proxy.
                return method.invoke(this, args);
            }
            String body = post(AppConfig.getConfig("API_URL") + method.getName(),
                    JsonUtils.toJson(args == null || args.length == 0 ? new BaseDto() : args[0]));
            // getGenericReturnType keeps the type arguments, so a DataResponse<List<ProductVO>> is
            // parsed with its elements typed as ProductVO.
            return body == null ? null : JsonUtils.fromJson(body, method.getGenericReturnType());
        });
    }

    private String post(String url, String json) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            String token = CacheUtils.getLoginData().getToken();
            // Before any login the stored LoginVO is empty, so its token is null and no header is
            // set.
            if (token != null) {
                connection.setRequestProperty("token", token);
            }
            try (OutputStream out = connection.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
            // A status of 400 or more reads the error stream, so an error body still reaches the
            // caller. That stream can be null, which the loop condition guards.
            try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] bytes = new byte[4096];
                for (int n; in != null && (n = in.read(bytes)) > 0; ) {
                    buffer.write(bytes, 0, n);
                }
                return buffer.toString("UTF-8");
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                // The connection is released on both the success and the failure path.
                connection.disconnect();
            }
        }
    }
}
