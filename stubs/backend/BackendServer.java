// Stand-in for the app's backend server: a JDK HTTP server on the loopback address that keeps users,
// friends, friend and location requests, locations, track sharing and orders in memory and answers
// every call of CommonApiService (POST <url>/<method> with a JSON body, token header) as
// {"code":0,"message":"...","data":...}. It records the push messages it sends (title and JSON
// message per user). Orders stay unpaid until a test calls markOrderPaid; charging stays on.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

/**
 * Every request goes through handle, which reads the body (an empty body counts as {}) and then
 * runs call while holding this instance's lock. The test hooks take the same lock, so hooks and
 * requests never interleave, and AppTest.holdBackend can stall answers by holding it. call answers
 * login, register, sendSmsCode and configs without a token; every other method needs a token that
 * login stored in tokens, else it gets code 900. A returned String becomes the message with null
 * data, and any other value becomes data. An ApiException gives its own code and message, and any
 * other RuntimeException gives code 500; each of these answers is sent with HTTP status 200.
 */
public class BackendServer {

    private static final int PAGE_SIZE = 10;

    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    /** An account and what belongs to it. */
    public static class User {
        public String userName;
        public String password;
        public boolean shareLocation = true;
        public final List<Feature> features = new ArrayList<>();
        public Location lastLocation;
        public final List<Location> history = new ArrayList<>();
    }

    /** A bought feature; expireTime null never expires. */
    public static class Feature {
        public String feature;
        public Long expireTime;
    }

    public static class Location {
        public double latituide;
        public double logituide;
        public String userName;
        public String address;
        public String netName;
        public Timestamp locationTime;
    }

    /** A friend request; requestStatus PENDING, ACCEPT or DENIED. */
    public static class FriendRequest {
        public long id;
        public String userName;
        public String otherUserName;
        public transient String friendRemark;
        public String requestStatus = "PENDING";
    }

    /** userName asks otherUserName for the location; agreement stays null until answered. */
    public static class LocationRequest {
        public int requestCode;
        public String userName;
        public String otherUserName;
        public Boolean agreement;
    }

    public static class Product {
        public long id;
        public String name;
        public String description;
        public double price;
        public double oldPrice;
        public List<ProductFeature> productFeatures = new ArrayList<>();
    }

    public static class ProductFeature {
        public String feature;
        public boolean limitAmount;
        public String amountDesc;
        public boolean limitExpireTime;
        public int expireLength;
        public String expireUnit;
    }

    /** payStatus PENDING, PAID, REFUNDED or CLOSED. */
    public static class Order {
        public String orderNo;
        public String userName;
        public long productId;
        public String payType;
        public String contactPhone;
        public String payStatus = "PENDING";
    }

    /** A push message sent to one user, as the push receiver gets it. */
    public static class Push {
        public final String title;
        public final String message;

        Push(String title, String message) {
            this.title = title;
            this.message = message;
        }
    }

    private static class ApiException extends RuntimeException {
        final int code;

        ApiException(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private final Gson gson = new Gson();
    private final Random random = new Random();
    private final HttpServer server;

    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    /** userName -> (friend's userName -> the remark userName gave the friend). */
    private final Map<String, Map<String, String>> friends = new HashMap<>();
    private final List<FriendRequest> friendRequests = new ArrayList<>();
    private final List<LocationRequest> locationRequests = new ArrayList<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final List<Product> products = new ArrayList<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, List<Push>> pushes = new HashMap<>();
    private final Map<String, String> configs = new HashMap<>();
    private final Map<String, String> loginConfig = new HashMap<>();
    private final Set<String> freeCities = new HashSet<>();
    private long nextId = 1;

    private BackendServer(HttpServer server) {
        this.server = server;
        configs.put("need_sms_verification_code", "false");
        loginConfig.put("wxappId", "wx0000000000000000");
        loginConfig.put("disableAlipay", "false");
        loginConfig.put("firstFree", "true");
        loginConfig.put("ischarge", "true");
        loginConfig.put("dw_show_addfriend_tip", "true");
        loginConfig.put("app_download_url", "https://example.com/app/download");
        products.add(product(1, "年度会员", "一年内不限次数添加好友、查看好友位置", 30, 60, true, 1, "YEAR"));
        products.add(product(2, "永久会员", "永久不限次数添加好友、查看好友位置", 68, 128, false, 0, null));
    }

    private Product product(long id, String name, String description, double price, double oldPrice,
                            boolean limitExpireTime, int expireLength, String expireUnit) {
        Product product = new Product();
        product.id = id;
        product.name = name;
        product.description = description;
        product.price = price;
        product.oldPrice = oldPrice;
        ProductFeature feature = new ProductFeature();
        feature.feature = "LOCATION";
        feature.limitExpireTime = limitExpireTime;
        feature.expireLength = expireLength;
        feature.expireUnit = expireUnit;
        product.productFeatures.add(feature);
        return product;
    }

    /** Starts on the loopback address and a free port. */
    public static BackendServer start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        BackendServer backend = new BackendServer(server);
        server.createContext("/", backend::handle);
        server.start();
        return backend;
    }

    /** The base URL, ending with '/': the app's API_URL setting. */
    public String url() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    // ---- test hooks ----

    /** Marks an order paid and gives its user the product's features. */
    public synchronized void markOrderPaid(String orderNo) {
        Order order = orders.get(orderNo);
        order.payStatus = "PAID";
        User user = users.get(order.userName);
        for (Product product : products) {
            if (product.id == order.productId && user != null) {
                for (ProductFeature productFeature : product.productFeatures) {
                    Feature feature = new Feature();
                    feature.feature = productFeature.feature;
                    if (productFeature.limitExpireTime) {
                        int days = "YEAR".equals(productFeature.expireUnit) ? 365 : "MONTH".equals(productFeature.expireUnit) ? 30 : 1;
                        feature.expireTime = System.currentTimeMillis() + productFeature.expireLength * days * DAY_MILLIS;
                    }
                    user.features.add(feature);
                }
            }
        }
    }

    public synchronized List<Push> pushesFor(String userName) {
        List<Push> list = pushes.get(userName);
        return list == null ? new ArrayList<Push>() : new ArrayList<>(list);
    }

    public synchronized User user(String userName) {
        return users.get(userName);
    }

    /** The friends of a user, each with the remark the user gave them. */
    public synchronized Map<String, String> friendsOf(String userName) {
        Map<String, String> map = friends.get(userName);
        return map == null ? new HashMap<String, String>() : new HashMap<>(map);
    }

    public synchronized List<FriendRequest> friendRequests() {
        return new ArrayList<>(friendRequests);
    }

    public synchronized List<LocationRequest> locationRequests() {
        return new ArrayList<>(locationRequests);
    }

    public synchronized Map<String, Order> orders() {
        return new LinkedHashMap<>(orders);
    }

    /** The last SMS code sent to the phone number. */
    public synchronized String smsCodeFor(String userName) {
        return smsCodes.get(userName);
    }

    /** Adds an account as register would. */
    public synchronized User addUser(String userName, String password) {
        User user = new User();
        user.userName = userName;
        user.password = password;
        users.put(userName, user);
        return user;
    }

    /** The settings the configs call answers (need_sms_verification_code); changes take effect at once. */
    public synchronized void setConfig(String key, String value) {
        configs.put(key, value);
    }

    /** The config map of the login answer (wxappId, disableAlipay, firstFree, ischarge, ...). */
    public synchronized void setLoginConfig(String key, String value) {
        loginConfig.put(key, value);
    }

    /** Makes adding friends free in a city. */
    public synchronized void addFreeCity(String cityName) {
        freeCities.add(cityName);
    }

    // ---- the API ----

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestURI().getPath().substring(1);
        Map<String, Object> answer = new LinkedHashMap<>();
        try {
            JsonElement body = JsonParser.parseString(read(exchange.getRequestBody()));
            JsonObject dto = body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
            Object data;
            synchronized (this) {
                data = call(method, dto, exchange.getRequestHeaders().getFirst("token"));
            }
            answer.put("code", 0);
            answer.put("message", data instanceof String ? data : "成功");
            answer.put("data", data instanceof String ? null : data);
        } catch (ApiException e) {
            answer.put("code", e.code);
            answer.put("message", e.getMessage());
        } catch (RuntimeException e) {
            answer.put("code", 500);
            answer.put("message", "服务器错误");
        }
        byte[] bytes = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Returns the answer's data, or a String that becomes the message of a data-less success. */
    private Object call(String method, JsonObject dto, String token) {
        switch (method) {
            case "login":
                return login(str(dto, "userName"), str(dto, "password"));
            case "register":
                return register(str(dto, "userName"), str(dto, "password"), str(dto, "code"));
            case "sendSmsCode":
                // Unlike the service's sendSmsCode, which sends the code to the phone number, this
                // stub only keeps the code in smsCodes, where tests read it through smsCodeFor.
                String code = String.format("%04d", random.nextInt(10000));
                smsCodes.put(str(dto, "userName"), code);
                return "验证码已发送";
            case "configs":
                return new HashMap<>(configs);
            default:
                break;
        }
        String userName = tokens.get(token == null ? "" : token);
        User caller = userName == null ? null : users.get(userName);
        if (caller == null) {
            throw new ApiException(900, "登录失效，请重新登录");
        }
        switch (method) {
            case "deleteUser":
                return deleteUser(caller, str(dto, "password"));
            case "userFeatures":
                return validFeatures(caller);
            case "requestFriend":
                return requestFriend(caller, str(dto, "otherUserName"), str(dto, "friendRemark"));
            case "friendList":
                List<Map<String, String>> list = new ArrayList<>();
                for (Map.Entry<String, String> entry : friendMap(caller.userName).entrySet()) {
                    Map<String, String> friend = new LinkedHashMap<>();
                    friend.put("userName", entry.getKey());
                    friend.put("friendRemark", entry.getValue());
                    list.add(friend);
                }
                return page(list, (int) num(dto, "pageIndex"));
            case "friendRequests":
                List<FriendRequest> pending = new ArrayList<>();
                for (FriendRequest request : friendRequests) {
                    if (request.otherUserName.equals(caller.userName) && "PENDING".equals(request.requestStatus)) {
                        pending.add(request);
                    }
                }
                return page(pending, (int) num(dto, "pageIndex"));
            case "processFriendRequest":
                return processFriendRequest(caller, (long) num(dto, "requestId"), bool(dto, "accept"));
            case "requestLocation":
                return requestLocation(caller, str(dto, "otherUserName"), (int) num(dto, "requestCode"));
            case "replyLocationRequest":
                return replyLocationRequest(caller, str(dto, "otherUserName"), (int) num(dto, "requestCode"), bool(dto, "agree"));
            case "addLocation":
                Location location = new Location();
                location.latituide = num(dto, "latituide");
                location.logituide = num(dto, "logituide");
                location.address = str(dto, "address");
                location.netName = str(dto, "netName");
                location.userName = caller.userName;
                location.locationTime = new Timestamp(System.currentTimeMillis());
                caller.lastLocation = location;
                caller.history.add(location);
                return "位置已保存";
            case "updateLastLocation":
                if (caller.lastLocation != null) {
                    Location last = gson.fromJson(gson.toJson(caller.lastLocation), Location.class);
                    last.locationTime = new Timestamp(System.currentTimeMillis());
                    caller.lastLocation = last;
                }
                return "位置已更新";
            case "getLastLocation":
                return visibleUser(caller, str(dto, "otherUserName")).lastLocation;
            case "queryLocationHistory":
                User owner = visibleUser(caller, str(dto, "otherUserName"));
                String day = String.valueOf(str(dto, "day")).replaceAll("[^0-9]", "");
                List<Location> dayHistory = new ArrayList<>();
                for (Location point : owner.history) {
                    if (new SimpleDateFormat("yyyyMMdd").format(point.locationTime).equals(day)) {
                        dayHistory.add(point);
                    }
                }
                return dayHistory;
            case "isUserLocationShared":
                User user = users.get(str(dto, "userName"));
                if (user == null) {
                    throw new ApiException(101, "好友未安装");
                }
                return user.shareLocation;
            case "setShareMyLocation":
                caller.shareLocation = bool(dto, "share");
                return "设置成功";
            case "isCityFree":
                return freeCities.contains(str(dto, "cityName"));
            case "products":
                return products;
            case "submitOrder":
                return submitOrder(caller, (long) num(dto, "productId"), str(dto, "payType"), str(dto, "contactPhone"));
            case "orderStatus":
                Order order = orders.get(str(dto, "orderNo"));
                if (order == null || !order.userName.equals(caller.userName)) {
                    throw new ApiException(1, "订单不存在");
                }
                Map<String, String> status = new LinkedHashMap<>();
                status.put("orderNo", order.orderNo);
                status.put("payStatus", order.payStatus);
                return status;
            default:
                throw new ApiException(404, "接口不存在");
        }
    }

    private Object login(String userName, String password) {
        User user = users.get(userName);
        if (user == null || !user.password.equals(password)) {
            throw new ApiException(1, "用户名或密码错误");
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, userName);
        Map<String, Object> login = new LinkedHashMap<>();
        login.put("userName", userName);
        login.put("token", token);
        login.put("config", new HashMap<>(loginConfig));
        login.put("userFeatures", validFeatures(user));
        return login;
    }

    private Object register(String userName, String password, String code) {
        if (userName == null || userName.isEmpty() || password == null || password.isEmpty()) {
            throw new ApiException(1, "用户名或密码不能为空");
        }
        if (users.containsKey(userName)) {
            throw new ApiException(1, "该手机号已注册");
        }
        if ("true".equals(configs.get("need_sms_verification_code"))
                && (code == null || !code.equals(smsCodes.get(userName)))) {
            throw new ApiException(1, "验证码错误");
        }
        smsCodes.remove(userName);
        addUser(userName, password);
        return "注册成功";
    }

    private Object deleteUser(User caller, String password) {
        if (!caller.password.equals(password)) {
            throw new ApiException(1, "密码错误");
        }
        String name = caller.userName;
        users.remove(name);
        tokens.values().removeIf(name::equals);
        friends.remove(name);
        for (Map<String, String> map : friends.values()) {
            map.remove(name);
        }
        friendRequests.removeIf(r -> r.userName.equals(name) || r.otherUserName.equals(name));
        locationRequests.removeIf(r -> r.userName.equals(name) || r.otherUserName.equals(name));
        return "账号已注销";
    }

    private Object requestFriend(User caller, String otherUserName, String friendRemark) {
        if (!users.containsKey(otherUserName)) {
            throw new ApiException(101, "好友未安装");
        }
        if (caller.userName.equals(otherUserName)) {
            throw new ApiException(1, "不能添加自己为好友");
        }
        if (friendMap(caller.userName).containsKey(otherUserName)) {
            throw new ApiException(102, "你们已经是好友");
        }
        FriendRequest request = new FriendRequest();
        request.id = nextId++;
        request.userName = caller.userName;
        request.otherUserName = otherUserName;
        request.friendRemark = friendRemark;
        friendRequests.add(request);
        push(otherUserName, "FRIEND_REQUEST", gson.toJson(request));
        return "好友请求已发送";
    }

    private Object processFriendRequest(User caller, long requestId, boolean accept) {
        for (FriendRequest request : friendRequests) {
            if (request.id == requestId && request.otherUserName.equals(caller.userName)) {
                if (!"PENDING".equals(request.requestStatus)) {
                    throw new ApiException(1, "该请求已处理");
                }
                request.requestStatus = accept ? "ACCEPT" : "DENIED";
                if (accept) {
                    friendMap(request.userName).put(request.otherUserName, request.friendRemark);
                    if (!friendMap(request.otherUserName).containsKey(request.userName)) {
                        friendMap(request.otherUserName).put(request.userName, null);
                    }
                }
                push(request.userName, "ACCEPT_FRIEND_REQUEST", gson.toJson(request));
                return accept ? "已同意" : "已拒绝";
            }
        }
        throw new ApiException(1, "好友请求不存在");
    }

    private Object requestLocation(User caller, String otherUserName, int requestCode) {
        if (!friendMap(caller.userName).containsKey(otherUserName)) {
            throw new ApiException(1, "对方不是您的好友");
        }
        LocationRequest request = new LocationRequest();
        request.requestCode = requestCode != 0 ? requestCode : (int) nextId++;
        request.userName = caller.userName;
        request.otherUserName = otherUserName;
        locationRequests.add(request);
        Map<String, Object> msg = new LinkedHashMap<>();
        msg.put("friendUserName", caller.userName);
        msg.put("requestCode", request.requestCode);
        push(otherUserName, "ASK_FOR_FRIEND_LOCATION", gson.toJson(msg));
        return "请求已发送，请等待对方同意";
    }

    private Object replyLocationRequest(User caller, String otherUserName, int requestCode, boolean agree) {
        for (int i = locationRequests.size() - 1; i >= 0; i--) {
            LocationRequest request = locationRequests.get(i);
            if (request.requestCode == requestCode && request.userName.equals(otherUserName)
                    && request.otherUserName.equals(caller.userName) && request.agreement == null) {
                request.agreement = agree;
                Map<String, Object> msg = new LinkedHashMap<>();
                msg.put("friendUserName", caller.userName);
                msg.put("agreement", agree);
                push(otherUserName, "REPLY_ASK_FOR_FRIEND_LOCATION", gson.toJson(msg));
                return "已回复";
            }
        }
        throw new ApiException(1, "位置请求不存在");
    }

    private Object submitOrder(User caller, long productId, String payType, String contactPhone) {
        Product product = null;
        for (Product p : products) {
            if (p.id == productId) {
                product = p;
            }
        }
        if (product == null || payType == null) {
            throw new ApiException(1, "商品不存在");
        }
        Order order = new Order();
        order.orderNo = new SimpleDateFormat("yyyyMMddHHmmss").format(System.currentTimeMillis()) + nextId++;
        order.userName = caller.userName;
        order.productId = productId;
        order.payType = payType;
        order.contactPhone = contactPhone;
        orders.put(order.orderNo, order);
        String paymentData;
        if ("WXPAY_APP".equals(payType)) {
            Map<String, String> req = new LinkedHashMap<>();
            req.put("appId", loginConfig.get("wxappId"));
            req.put("partnerId", "1000000001");
            req.put("prepayId", "wx" + order.orderNo);
            req.put("nonceStr", UUID.randomUUID().toString().replace("-", ""));
            req.put("timeStamp", String.valueOf(System.currentTimeMillis() / 1000));
            req.put("packageValue", "Sign=WXPay");
            req.put("sign", "");
            paymentData = gson.toJson(req);
        } else {
            paymentData = "out_trade_no=" + order.orderNo + "&total_amount=" + product.price + "&subject=" + product.name;
        }
        Map<String, String> confirm = new LinkedHashMap<>();
        confirm.put("orderNo", order.orderNo);
        confirm.put("paymentData", paymentData);
        return confirm;
    }

    /** The caller itself (empty name) or a friend who shares their location. */
    private User visibleUser(User caller, String otherUserName) {
        if (otherUserName == null || otherUserName.isEmpty() || otherUserName.equals(caller.userName)) {
            return caller;
        }
        User other = users.get(otherUserName);
        if (other == null || !friendMap(caller.userName).containsKey(otherUserName)) {
            throw new ApiException(1, "对方不是您的好友");
        }
        if (!other.shareLocation) {
            throw new ApiException(1, "对方已关闭位置数据查看");
        }
        return other;
    }

    private List<Feature> validFeatures(User user) {
        List<Feature> list = new ArrayList<>();
        for (Feature feature : user.features) {
            if (feature.expireTime == null || feature.expireTime > System.currentTimeMillis()) {
                list.add(feature);
            }
        }
        return list;
    }

    private Map<String, String> friendMap(String userName) {
        return friends.computeIfAbsent(userName, name -> new LinkedHashMap<>());
    }

    private Map<String, Object> page(List<?> all, int pageIndex) {
        int from = Math.min(Math.max(pageIndex, 0) * PAGE_SIZE, all.size());
        Map<String, Object> page = new LinkedHashMap<>();
        page.put("content", new ArrayList<>(all.subList(from, Math.min(from + PAGE_SIZE, all.size()))));
        page.put("totalPages", (all.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        return page;
    }

    private void push(String userName, String title, String message) {
        pushes.computeIfAbsent(userName, name -> new ArrayList<>()).add(new Push(title, message));
    }

    private static String str(JsonObject dto, String key) {
        JsonElement value = dto.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static double num(JsonObject dto, String key) {
        JsonElement value = dto.get(key);
        return value == null || value.isJsonNull() ? 0 : value.getAsDouble();
    }

    private static boolean bool(JsonObject dto, String key) {
        JsonElement value = dto.get(key);
        return value != null && !value.isJsonNull() && value.getAsBoolean();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] bytes = new byte[4096];
        for (int n; (n = in.read(bytes)) > 0; ) {
            buffer.write(bytes, 0, n);
        }
        String body = buffer.toString("UTF-8");
        return body.isEmpty() ? "{}" : body;
    }
}
