// Stand-in for the Baidu geocoder web service (http://api.map.baidu.com/geocoder?address=...&output=json).
// A JDK HTTP server on the loopback address that the JVM's HTTP proxy setting points at, so the
// URL in the app stays as it is. It answers the city named by "address" from a small table of city
// centres (GCJ-02) in the JSON the app reads: {"status":"OK","result":{"location":{"lng":..,"lat":..}}};
// an unknown or missing city gets {"status":"INVALID_PARAMETERS"}.
package geocoder;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class GeocoderServer {
    private static final Map<String, double[]> CITIES = new HashMap<>();

    static {
        city("北京", 39.9042, 116.4074);
        city("上海", 31.2304, 121.4737);
        city("天津", 39.0842, 117.2009);
        city("重庆", 29.5630, 106.5516);
        city("广州", 23.1291, 113.2644);
        city("深圳", 22.5431, 114.0579);
        city("杭州", 30.2741, 120.1551);
        city("南京", 32.0603, 118.7969);
        city("武汉", 30.5928, 114.3055);
        city("成都", 30.5728, 104.0668);
        city("西安", 34.3416, 108.9398);
        city("沈阳", 41.8057, 123.4315);
        city("郑州", 34.7466, 113.6254);
        city("长沙", 28.2282, 112.9388);
        city("济南", 36.6512, 117.1201);
        city("福州", 26.0745, 119.2965);
        city("哈尔滨", 45.8038, 126.5350);
        city("昆明", 25.0389, 102.7183);
    }

    private static void city(String name, double lat, double lng) {
        CITIES.put(name, new double[]{lat, lng});
    }

    private final HttpServer server;
    private boolean proxySet;

    private GeocoderServer(HttpServer server) {
        this.server = server;
    }

    /** Starts on the loopback address and a free port. */
    public static GeocoderServer start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        GeocoderServer geocoder = new GeocoderServer(server);
        // Requests arrive through the proxy in absolute form (GET http://api.map.baidu.com/geocoder?...);
        // the server routes them by path.
        server.createContext("/geocoder", geocoder::handle);
        server.start();
        return geocoder;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /**
     * Makes this server the JVM's HTTP proxy. Loopback hosts stay direct, so the app's calls to the
     * backend stand-in on 127.0.0.1 do not come here.
     */
    public GeocoderServer useAsProxy() {
        System.setProperty("http.proxyHost", server.getAddress().getAddress().getHostAddress());
        System.setProperty("http.proxyPort", String.valueOf(port()));
        System.setProperty("http.nonProxyHosts", "localhost|127.*|[::1]");
        proxySet = true;
        return this;
    }

    public void stop() {
        if (proxySet) {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            System.clearProperty("http.nonProxyHosts");
        }
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String address = query(exchange.getRequestURI().getRawQuery()).get("address");
        double[] point = address == null ? null : CITIES.get(address.trim().replaceAll("市$", ""));
        Map<String, Object> answer = new LinkedHashMap<>();
        if (point == null) {
            answer.put("status", "INVALID_PARAMETERS");
        } else {
            Map<String, Object> location = new LinkedHashMap<>();
            location.put("lng", point[1]);
            location.put("lat", point[0]);
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("location", location);
            answer.put("status", "OK");
            answer.put("result", result);
        }
        byte[] body = new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> query(String rawQuery) throws UnsupportedEncodingException {
        Map<String, String> params = new HashMap<>();
        if (rawQuery == null) {
            return params;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }
}
