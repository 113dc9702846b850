// Stand-in for the merchant API server (http://api.merchant.example/api/xd/v2/android/...) that
// MerchantImpl calls. It runs on the JDK's HttpServer, reached through the JVM proxy setting
// (http.proxyHost/http.proxyPort), keeps its state in memory as a Jackson tree seeded from
// stubs/standin/seed.json, and answers every call with HTTP 200 and {"code","msg","data"}.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * Every API call is answered by serve on the HttpServer's threads, while the JVM that started it
 * may call reset or data at the same time. The routes therefore run under this object's lock, and
 * data is replaced only by reset under that same lock. Image reads for uploads also take the lock;
 * form parsing and drawing happen outside it.
 */
public class MerchantApiServer {

    /**
     * Only paths under this prefix are API calls; serve strips it, so route sees paths such as
     * "store/1/order/1003".
     */
    private static final String API_PREFIX = "/api/xd/v2/android/";
    private static final String DEFAULT_HOST = "api.merchant.example";
    /**
     * Page size for every paged list; page() cuts rows into slices of this many.
     */
    private static final int PER_PAGE = 10;
    /**
     * Goods with fewer than this many in stock are flagged mark_red and listed by the shortage
     * call, so a storage of 9 counts and 10 does not.
     */
    private static final int LOW_STORAGE = 10;
    /**
     * Indexed by day - 1, because the working-time JSON numbers its days "1" (Monday) to "7"
     * (Sunday).
     */
    private static final String[] DAY_NAMES = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};

    /**
     * These codes travel in the JSON "code" field only; the HTTP status is 200 for every answer,
     * errors included.
     */
    private static final int CODE_PARAM = 400;
    private static final int CODE_LOGIN = 401;
    private static final int CODE_NOT_FOUND = 404;
    private static final int CODE_STATE = 409;
    private static final int CODE_SERVER = 500;
    private static final int CODE_TOKEN = 602;
    private static final int CODE_STORE = 603;

    private final ObjectMapper mapper = new ObjectMapper();
    private final HttpServer server;
    private final String seedPath;
    /**
     * Whole server state: orders, goods, categories, tokens, uploads and so on, as one mutable
     * tree that the handlers change in place. reset swaps in a fresh tree from the seed file.
     */
    private ObjectNode data;
    /** The host that the last API call named: the app's test-host switch changes it. */
    public volatile String lastHost;

    private MerchantApiServer(HttpServer server, String seedPath) {
        this.server = server;
        this.seedPath = seedPath;
    }

    /**
     * Loads the seed and starts serving on 127.0.0.1 at a free port.
     */
    public static MerchantApiServer start() {
        try {
            // Port 0 lets the OS pick a free port, which port() then reports; backlog 0 means the
            // system default.
            HttpServer httpServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            final MerchantApiServer apiServer = new MerchantApiServer(httpServer,
                    System.getProperty("standin.seed", "stubs/standin/seed.json"));
            // The state must be loaded before the handler is bound and the server started, so no
            // request can find data null.
            apiServer.reset();
            httpServer.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    apiServer.serve(exchange);
                }
            });
            httpServer.start();
            return apiServer;
        } catch (IOException e) {
            throw new IllegalStateException("stand-in server did not start", e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /**
     * Reloads the seed, dropping every change, token and upload.
     */
    public synchronized void reset() {
        // Cleared so the next call's host is seen afresh.
        lastHost = null;
        try {
            data = (ObjectNode) mapper.readTree(new File(seedPath));
        } catch (IOException e) {
            throw new IllegalStateException("cannot read seed " + seedPath, e);
        }
        // Seed offsets count from now, or from 03:00 today when loaded earlier, so the seed's days
        // (today, yesterday, ...) stay the same whenever it is loaded.
        Calendar morning = Calendar.getInstance();
        // Anchor candidate: 03:00:00.000 today, in the JVM's default time zone.
        morning.set(Calendar.HOUR_OF_DAY, 3);
        morning.set(Calendar.MINUTE, 0);
        morning.set(Calendar.SECOND, 0);
        morning.set(Calendar.MILLISECOND, 0);
        // Example: loaded at 01:30, the anchor is 03:00 today, so a seed offset of -7200 gives
        // 01:00 today and not 23:30 yesterday. Loaded at 15:00, the anchor is 15:00.
        long now = Math.max(now(), morning.getTimeInMillis() / 1000);
        // Each order's time fields are rewritten in place; a missing field reads as 0, and
        // seedTime keeps 0, so it stays 0.
        for (JsonNode order : data.path("orders")) {
            for (String key : new String[]{"add_time", "update_at", "expect_shipping_time", "confirm_time", "sheeping_time", "finish_time"}) {
                ((ObjectNode) order).put(key, seedTime(order.path(key).asLong(), now));
            }
        }
        ObjectNode account = (ObjectNode) data.path("account");
        // The account's last withdrawal time is anchored the same way as the order times.
        account.put("last_withdraw", seedTime(account.path("last_withdraw").asLong(), now));
    }

    public void stop() {
        // Delay 0: the server stops at once and does not wait for open exchanges to finish.
        server.stop(0);
    }

    /**
     * The live state. Read it under the server's lock when requests may be running.
     */
    public synchronized ObjectNode data() {
        // The returned tree is live and is not a copy, so changes made through it are seen by
        // later requests.
        return data;
    }

    // ------------------------------------------------------------------ HTTP

    private static class ApiError extends RuntimeException {
        /**
         * Becomes the JSON "code" of the reply; the exception message becomes its "msg".
         */
        final int code;

        ApiError(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /**
     * One API call as route sees it: params merges the query and the form body, ids holds the
     * path's numeric segments in order, and storeId is the store that the access token belongs to.
     */
    private static class Req {
        String method;
        String host;
        String path;
        Map<String, String> params = new HashMap<String, String>();
        List<Long> ids = new ArrayList<Long>();
        long storeId;
    }

    /**
     * Three kinds of path: API calls get a JSON envelope, /img/ paths get picture bytes, and
     * everything else gets a small HTML page. All three are sent with status 200.
     */
    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith(API_PREFIX)) {
                Req req = new Req();
                req.method = exchange.getRequestMethod().toUpperCase();
                // Recorded before the call is answered, even when the call later fails, so
                // lastHost follows every API request.
                req.host = host(exchange);
                lastHost = req.host;
                req.path = path.substring(API_PREFIX.length());
                // The whole request body is read as UTF-8 whatever the method; for a GET it is
                // normally empty, so only the query counts.
                String body = new String(readAll(exchange.getRequestBody()), "UTF-8");
                send(exchange, "application/json; charset=utf-8", answer(req, exchange.getRequestURI().getRawQuery(), body));
            } else if (path.startsWith("/img/")) {
                byte[] image = image(path);
                // 0x89 is the first byte of the PNG signature. Uploads stored as JPEG and the PNG
                // squares drawn by image() are told apart this way.
                send(exchange, image.length > 1 && image[0] == (byte) 0x89 ? "image/png" : "image/jpeg", image);
            } else {
                send(exchange, "text/html; charset=utf-8", page(path).getBytes("UTF-8"));
            }
        } finally {
            // Closing in finally ends the exchange even when sending throws, so the connection is
            // not left open.
            exchange.close();
        }
    }

    private byte[] answer(Req req, String query, String body) throws IOException {
        ObjectNode reply = mapper.createObjectNode();
        try {
            try {
                // The query is parsed first and the body second, so a key in both takes the body's
                // value.
                parseForm(query, req.params);
                parseForm(body, req.params);
            } catch (IllegalArgumentException e) {
                // URLDecoder throws IllegalArgumentException for a broken %-escape such as
                // "a=%G1"; that becomes a 400 answer rather than a 500.
                throw new ApiError(CODE_PARAM, "参数格式不正确");
            }
            JsonNode result;
            // Only routing and the state changes hold the lock; parsing and sending run outside
            // it.
            synchronized (this) {
                result = route(req);
            }
            reply.put("code", 0);
            // A handler passes a message for a successful call in a "_msg" field (see addGoods);
            // it is moved to the envelope's msg and removed from data. Without it, msg is "".
            reply.put("msg", result.path("_msg").asText());
            ((ObjectNode) result).remove("_msg");
            reply.put("data", result);
        } catch (ApiError e) {
            reply.put("code", e.code);
            reply.put("msg", e.getMessage());
            reply.putObject("data");
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply.put("code", CODE_SERVER);
            reply.put("msg", "服务器内部错误");
            reply.putObject("data");
        }
        return mapper.writeValueAsString(reply).getBytes("UTF-8");
    }

    private static void send(HttpExchange exchange, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        // The exact body length is declared. Every body sent here is non-empty, because the JSON
        // envelope and the HTML page always have text and images have bytes.
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static String host(HttpExchange exchange) {
        // When the app reaches the server as an HTTP proxy, the request line carries an absolute
        // URI, and its host is the one that the app named.
        String host = exchange.getRequestURI().getHost();
        if (host == null) {
            host = exchange.getRequestHeaders().getFirst("Host");
        }
        if (host == null || host.startsWith("127.0.0.1") || host.startsWith("localhost")) {
            return DEFAULT_HOST;
        }
        return host;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void parseForm(String form, Map<String, String> into) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        // Empty pairs, as in "a=1&&b=2" or a trailing "&", are skipped. A pair without "=" gives
        // its key the value "". A repeated key keeps its last value.
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            // URLDecoder also turns "+" into a space, as in HTML form encoding.
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            into.put(key, value);
        }
    }

    // ------------------------------------------------------------------ routing

    private JsonNode route(Req req) {
        // Numeric segments become "#" and their values go to req.ids, e.g. store/1/order/1003
        // gives "store/#/order/#" and [1, 1003].
        StringBuilder pattern = new StringBuilder();
        // Worked example: "store/1/cate/5/goods/42" gives the pattern "store/#/cate/#/goods/#" and
        // ids [1, 5, 42].
        for (String segment : req.path.split("/")) {
            if (pattern.length() > 0) {
                pattern.append('/');
            }
            // At most 18 digits, so Long.parseLong cannot overflow. A longer number stays literal
            // text, and so the call finds no route.
            if (segment.matches("-?\\d{1,18}")) {
                req.ids.add(Long.parseLong(segment));
                pattern.append('#');
            } else {
                pattern.append(segment);
            }
        }
        String key = req.method + " " + pattern;
        // Login is the only call answered without a token.
        if (key.equals("POST user/login")) {
            return login(req);
        }
        // A missing access_token is looked up as the empty key. Any token not in the "tokens"
        // object, including one removed by logout or reset, gives code 602.
        JsonNode tokenStore = data.path("tokens").get(req.params.get("access_token") == null ? "" : req.params.get("access_token"));
        if (tokenStore == null) {
            throw new ApiError(CODE_TOKEN, "登录已失效，请重新登录");
        }
        // The token maps to the store id it was issued for at login.
        req.storeId = tokenStore.asLong();
        if (key.equals("GET user/logout")) {
            ((ObjectNode) data.path("tokens")).remove(req.params.get("access_token"));
            return ok();
        }
        // Feedback needs a token but no store in the path.
        if (key.equals("POST feed")) {
            return feedback(req);
        }
        if (!pattern.toString().startsWith("store/#")) {
            throw new ApiError(CODE_NOT_FOUND, "接口不存在");
        }
        // The first number in the path must be the token's own store; the Long is unboxed, so the
        // values are compared, not the objects.
        if (req.ids.get(0) != req.storeId) {
            throw new ApiError(CODE_STORE, "无权操作该店铺");
        }
        // Only the first "store/#" is folded, e.g. "PUT store/#/order/#" becomes "PUT
        // store/order/#". The later ids keep their places in req.ids: ids[1] is the order or
        // category, and ids[2] the goods.
        String sub = key.replaceFirst("store/#", "store");
        if (sub.equals("GET store")) return merchant();
        if (sub.equals("PUT store")) return updateMerchant(req);
        if (sub.equals("GET store/new_app_account_list")) return myBalance(req);
        if (sub.equals("GET store/day_account_list")) return dayIncome(req);
        if (sub.equals("GET store/draw_cash_list")) return page(list(data.path("draws")), pageParam(req));
        if (sub.equals("POST store/apply_cash")) return applyCash(req);
        if (sub.equals("GET store/order")) return orderList(req);
        // Orders are found by id alone; the store check above is the only store scoping.
        if (sub.equals("GET store/order/#")) return orderDetail(findOrder(req.ids.get(1)));
        if (sub.equals("PUT store/order/#")) return changeOrder(req, findOrder(req.ids.get(1)));
        if (sub.equals("GET store/order/#/print")) return orderPrint(findOrder(req.ids.get(1)));
        if (sub.equals("GET store/cancel_msg")) return cancelReasons();
        if (sub.equals("PUT store/workingtime")) return workingTime(req);
        if (sub.equals("GET store/home")) return home();
        if (sub.equals("GET store/goods/online")) return onlineGoods();
        if (sub.equals("GET store/goods/offline")) return offlineGoods(req);
        // Each goods action names the states it may start from and the state it sets. Submitting
        // moves -1 or 2 to 3, putting on the shelf moves 0 or 4 to 1 (stock needed), and taking
        // off the shelf moves 1 to 0.
        if (sub.equals("PUT store/goods/verify")) return goodsState(req, new int[]{-1, 2}, 3, "只有待提审或已驳回的商品可以提交审核");
        if (sub.equals("PUT store/goods/onshelf")) return goodsState(req, new int[]{0, 4}, 1, "只有已过审且有库存的商品可以上架");
        if (sub.equals("PUT store/goods/offshelf")) return goodsState(req, new int[]{1}, 0, "只有在售商品可以下架");
        if (sub.equals("GET store/search")) return search(req);
        // The category id in the path (ids[1]) is not used to find the goods; only the goods id
        // (ids[2]) is.
        if (sub.equals("GET store/cate/#/goods/#")) return goodsDetail(findGoods(req.ids.get(2)));
        if (sub.equals("DELETE store/cate/#/goods/#")) return deleteGoods(req);
        if (sub.equals("POST store/cate/#/goods")) return addGoods(req);
        if (sub.equals("PUT store/cate/#/goods/#")) return updateGoods(req);
        if (sub.equals("GET store/cate")) return cateList();
        if (sub.equals("GET store/st_cate")) return cateFilterList(req);
        if (sub.equals("DELETE store/cate/#")) return deleteCate(req);
        if (sub.equals("PUT store/cate_sort")) return sortCate(req);
        if (sub.equals("POST store/cate")) return addCate(req);
        if (sub.equals("GET store/scan")) return scan(req);
        if (sub.equals("GET store/goods/shortage")) return shortage(req);
        // Any method and path pair not listed above, including a right path with another method,
        // ends here.
        throw new ApiError(CODE_NOT_FOUND, "接口不存在");
    }

    private ObjectNode ok() {
        return mapper.createObjectNode();
    }

    // ------------------------------------------------------------------ account

    private JsonNode login(Req req) {
        String username = req.params.get("username");
        String password = req.params.get("password");
        if (isEmpty(username) || isEmpty(password)) {
            throw new ApiError(CODE_PARAM, "请输入用户名和密码");
        }
        for (JsonNode user : data.path("users")) {
            if (username.equals(user.path("username").asText()) && password.equals(user.path("password").asText())) {
                // Each login adds a new random 32-hex-digit token, and earlier tokens for the same
                // user stay valid until logout or reset.
                String token = UUID.randomUUID().toString().replace("-", "");
                ((ObjectNode) data.path("tokens")).put(token, user.path("store_id").asLong());
                ObjectNode result = ok();
                result.put("access_token", token);
                result.put("store_id", user.path("store_id").asLong());
                result.put("store_name", data.path("store").path("store_name").asText());
                return result;
            }
        }
        throw new ApiError(CODE_LOGIN, "用户名或密码错误");
    }

    private JsonNode feedback(Req req) {
        String msg = req.params.get("msg");
        if (isEmpty(msg) || msg.trim().isEmpty()) {
            throw new ApiError(CODE_PARAM, "请填写反馈内容");
        }
        // withArray creates "feedbacks" on first use, so the seed need not have it.
        ObjectNode item = withArray("feedbacks").addObject();
        item.put("store_id", req.storeId);
        item.put("msg", msg);
        item.put("time", now());
        return ok();
    }

    // ------------------------------------------------------------------ store

    private JsonNode merchant() {
        ObjectNode result = ok();
        // Every stored store field is passed through first; the computed fields below are added
        // after it and override stored fields of the same name.
        result.putAll((ObjectNode) data.path("store"));
        result.put("store_workingtime", workingTimeText(data.path("store").path("workingtime")));
        Today today = today();
        result.put("today_order_num", Integer.toString(today.orders));
        result.put("today_finished_num", Integer.toString(today.finished));
        result.put("today_total_sales", money(today.amount));
        return result;
    }

    private JsonNode updateMerchant(Req req) {
        ObjectNode store = (ObjectNode) data.path("store");
        String state = req.params.get("store_state");
        String notice = req.params.get("store_notice");
        // Either field may be sent alone; sending neither is an error.
        if (state == null && notice == null) {
            throw new ApiError(CODE_PARAM, "没有要修改的内容");
        }
        if (state != null) {
            if (!state.equals("10") && !state.equals("3")) {
                throw new ApiError(CODE_PARAM, "店铺状态不正确");
            }
            store.put("store_state", Integer.parseInt(state));
        }
        if (notice != null) {
            // String.length counts UTF-16 units, so 200 Chinese characters fit exactly.
            if (notice.length() > 200) {
                throw new ApiError(CODE_PARAM, "公告不能超过200字");
            }
            store.put("store_notice", notice);
        }
        return ok();
    }

    private JsonNode workingTime(Req req) {
        String json = required(req, "workingtime", "请设置营业时间");
        JsonNode week = readJson(json);
        if (!week.isObject()) {
            throw new ApiError(CODE_PARAM, "营业时间格式错误");
        }
        String regionTime = data.path("store").path("region_time").asText();
        // A region_time not in HH:MM-HH:MM form allows the whole day, "00:00"-"24:00".
        String[] region = (regionTime.matches("\\d\\d:\\d\\d-\\d\\d:\\d\\d") ? regionTime : "00:00-24:00").split("-");
        ObjectNode clean = mapper.createObjectNode();
        for (int day = 1; day <= 7; day++) {
            ArrayNode buckets = clean.putArray(Integer.toString(day));
            JsonNode given = week.path(Integer.toString(day));
            if (!given.isArray()) {
                throw new ApiError(CODE_PARAM, "营业时间格式错误");
            }
            for (JsonNode bucket : given) {
                String start = bucket.path("start_time").asText();
                String end = bucket.path("end_time").asText();
                // HH:MM strings compare as times because they are zero-padded. Example:
                // "09:00"-"09:00" fails, because start must be strictly before end.
                if (!start.matches("\\d\\d:\\d\\d") || !end.matches("\\d\\d:\\d\\d") || start.compareTo(end) >= 0) {
                    throw new ApiError(CODE_PARAM, DAY_NAMES[day - 1] + "的营业时间不正确");
                }
                // Example: with a region of 08:00-22:00, a bucket of 07:30-12:00 is refused with
                // the region in the message.
                if (start.compareTo(region[0]) < 0 || end.compareTo(region[1]) > 0) {
                    throw new ApiError(CODE_PARAM, "营业时间需在" + region[0] + "-" + region[1] + "之内");
                }
                ObjectNode item = buckets.addObject();
                item.put("start_time", start);
                item.put("end_time", end);
            }
        }
        // Keys other than "1"-"7" are refused, so the stored week always has exactly the seven
        // days that were checked.
        Iterator<String> keys = week.getFieldNames();
        while (keys.hasNext()) {
            if (!clean.has(keys.next())) {
                throw new ApiError(CODE_PARAM, "营业时间格式错误");
            }
        }
        ((ObjectNode) data.path("store")).put("workingtime", clean);
        return ok();
    }

    /**
     * "每天 08:00-21:00" when every day is alike, else each day in turn, e.g.
     * "周一 08:00-21:00；…；周日 休息".
     */
    private static String workingTimeText(JsonNode week) {
        List<String> days = new ArrayList<String>();
        for (int day = 1; day <= 7; day++) {
            StringBuilder text = new StringBuilder();
            for (JsonNode bucket : week.path(Integer.toString(day))) {
                if (text.length() > 0) {
                    text.append(',');
                }
                text.append(bucket.path("start_time").asText()).append('-').append(bucket.path("end_time").asText());
            }
            days.add(text.length() == 0 ? "休息" : text.toString());
        }
        // Example: seven days of "08:00-21:00" give "每天 08:00-21:00". If Sunday has no buckets,
        // each day is listed, and Sunday reads "休息".
        if (Collections.frequency(days, days.get(0)) == 7) {
            return "每天 " + days.get(0);
        }
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 7; i++) {
            if (i > 0) {
                text.append('；');
            }
            text.append(DAY_NAMES[i]).append(' ').append(days.get(i));
        }
        return text.toString();
    }

    private JsonNode home() {
        JsonNode seed = data.path("home");
        Today today = today();
        ObjectNode result = ok();
        result.put("day_amount", money(today.amount));
        BigDecimal yesterday = BigDecimal.ZERO;
        // "Yesterday" is the calendar date 86400 seconds before now, in the default time zone.
        String yesterdayDate = date(now() - 86400);
        for (JsonNode order : data.path("orders")) {
            if (order.path("order_state").asText().equals("40") && yesterdayDate.equals(date(order.path("finish_time").asLong()))) {
                yesterday = yesterday.add(orderAmount(order));
            }
        }
        if (yesterday.signum() == 0) {
            result.put("rise", "--");
            result.put("rise_type", "1");
        } else {
            // The percentage change against yesterday, to one decimal. Example: today 30.00 and
            // yesterday 24.00 give 6 × 100 / 24 = 25.0, so "25.0%" with rise_type "1"; today 18.00
            // gives "25.0%" with "-1". A rise of zero also gives "1".
            BigDecimal rise = today.amount.subtract(yesterday).multiply(new BigDecimal(100))
                    .divide(yesterday, 1, RoundingMode.HALF_UP);
            result.put("rise", rise.abs().toPlainString() + "%");
            result.put("rise_type", rise.signum() < 0 ? "-1" : "1");
        }
        result.put("rise_key", seed.path("rise_key").asText());
        result.put("new_num", Integer.toString(countOrders("20")));
        result.put("new_num_key", seed.path("new_num_key").asText());
        // New and waiting counts cover orders of any day in those states; only finish_num is
        // limited to today.
        result.put("waiting_num", Integer.toString(countOrders("25") + countOrders("27")));
        result.put("waiting_num_key", seed.path("waiting_num_key").asText());
        result.put("finish_num", Integer.toString(today.finished));
        result.put("finish_num_key", seed.path("finish_num_key").asText());
        result.put("timely_rate", seed.path("timely_rate").asText());
        result.put("timely_rate_key", seed.path("timely_rate_key").asText());
        copy(result, seed, "foot");
        return result;
    }

    private static class Today {
        int orders;
        int finished;
        BigDecimal amount = BigDecimal.ZERO;
    }

    /**
     * Today's orders (not cancelled), those received, and the sum they come to.
     */
    private Today today() {
        Today today = new Today();
        String day = date(now());
        for (JsonNode order : data.path("orders")) {
            String state = order.path("order_state").asText();
            // Orders counts orders placed today in any state except "0"; finished and amount count
            // only orders that reached "40" today. The amount is what customers paid
            // (orderAmount), not the store's settlement.
            if (!state.equals("0") && day.equals(date(order.path("add_time").asLong()))) {
                today.orders++;
            }
            if (state.equals("40") && day.equals(date(order.path("finish_time").asLong()))) {
                today.finished++;
                today.amount = today.amount.add(orderAmount(order));
            }
        }
        return today;
    }

    private int countOrders(String state) {
        int count = 0;
        for (JsonNode order : data.path("orders")) {
            if (state.equals(order.path("order_state").asText())) {
                count++;
            }
        }
        return count;
    }

    // ------------------------------------------------------------------ money

    private JsonNode myBalance(Req req) {
        // One row per day on which orders were received or cancelled, newest first.
        Map<String, ObjectNode> days = new HashMap<String, ObjectNode>();
        for (JsonNode order : data.path("orders")) {
            String state = order.path("order_state").asText();
            long finish = order.path("finish_time").asLong();
            // Only orders that were finished ("40") or cancelled ("0") and that have a finish_time
            // make rows, keyed by the finish date.
            if (finish == 0 || (!state.equals("40") && !state.equals("0"))) {
                continue;
            }
            String date = date(finish);
            ObjectNode day = days.get(date);
            if (day == null) {
                day = mapper.createObjectNode();
                day.put("verify", "0");
                day.put("date", date);
                day.put("order_num", "0");
                day.put("sale", "0.00");
                days.put(date, day);
            }
            // A cancelled order makes or marks its day's row but adds no count and no sale. Sale
            // sums settlement and not what the customer paid.
            if (state.equals("40")) {
                day.put("order_num", Integer.toString(Integer.parseInt(day.path("order_num").asText()) + 1));
                day.put("sale", money(decimal(day.path("sale").asText()).add(settlement(order))));
            }
            if ("1".equals(order.path("verify").asText())) {
                day.put("verify", "1");
            }
        }
        List<JsonNode> rows = new ArrayList<JsonNode>(days.values());
        // yyyy-MM-dd strings sort lexicographically in date order, so this puts the newest day
        // first.
        Collections.sort(rows, new Comparator<JsonNode>() {
            @Override
            public int compare(JsonNode a, JsonNode b) {
                return b.path("date").asText().compareTo(a.path("date").asText());
            }
        });
        ObjectNode result = page(rows, pageParam(req));
        // The account fields are merged into the page object itself, next to total, per_page and
        // the other page fields.
        result.putAll((ObjectNode) data.path("account"));
        return result;
    }

    private JsonNode dayIncome(Req req) {
        String day = required(req, "day", "请选择日期");
        if (!day.matches("\\d{4}-\\d{2}-\\d{2}")) {
            throw new ApiError(CODE_PARAM, "日期格式不正确");
        }
        List<JsonNode> orders = new ArrayList<JsonNode>();
        for (JsonNode order : data.path("orders")) {
            String state = order.path("order_state").asText();
            long finish = order.path("finish_time").asLong();
            // Same selection as myBalance, narrowed to one finish date, so the rows here add up to
            // that day's balance row.
            if (finish != 0 && (state.equals("40") || state.equals("0")) && day.equals(date(finish))) {
                orders.add(order);
            }
        }
        sortByTime(orders, "finish_time");
        List<JsonNode> rows = new ArrayList<JsonNode>();
        for (JsonNode order : orders) {
            ObjectNode row = mapper.createObjectNode();
            row.put("order_id", order.path("order_id").asLong());
            row.put("order_sn", order.path("order_sn").asText());
            row.put("order_state", order.path("order_state").asText());
            row.put("finish_time", format("HH:mm", order.path("finish_time").asLong()));
            row.put("store_settlement", money(settlement(order)));
            row.put("order_amount", money(orderAmount(order)));
            rows.add(row);
        }
        return page(rows, pageParam(req));
    }

    private JsonNode applyCash(Req req) {
        String sumText = required(req, "sum", "请输入提现金额");
        ObjectNode account = (ObjectNode) data.path("account");
        // The account must have verify_state 2 and can_withdraw "can". This is checked before the
        // amount, so a blocked account gets 409 even for a malformed sum.
        if (account.path("verify_state").asInt() != 2 || !"can".equals(account.path("can_withdraw").asText())) {
            throw new ApiError(CODE_STATE, "当前不能提现");
        }
        BigDecimal sum;
        try {
            sum = new BigDecimal(sumText.trim());
        } catch (NumberFormatException e) {
            throw new ApiError(CODE_PARAM, "提现金额格式不正确");
        }
        BigDecimal balance = decimal(account.path("balance").asText());
        // scale() counts the written decimals, so "30.5" and "30.50" pass and "30.500" fails,
        // though it is the same value.
        if (sum.signum() <= 0 || sum.scale() > 2) {
            throw new ApiError(CODE_PARAM, "提现金额格式不正确");
        }
        if (sum.compareTo(balance) > 0) {
            throw new ApiError(CODE_PARAM, "提现金额不能大于余额");
        }
        account.put("balance", money(balance.subtract(sum)));
        account.put("last_withdraw", now());
        // Inserted at index 0, so the newest withdrawal heads draw_cash_list, which pages "draws"
        // in stored order. Example: balance 100.00 and sum "30.5" leave "69.50" and a draw of
        // "-30.50".
        ObjectNode draw = withArray("draws").insertObject(0);
        draw.put("date", format("yyyy-MM-dd", now()));
        draw.put("time", format("HH:mm", now()));
        draw.put("change_money", "-" + money(sum));
        draw.put("state", 1);
        draw.put("type_description", "审核中");
        return ok();
    }

    // ------------------------------------------------------------------ orders

    private JsonNode orderList(Req req) {
        String type = req.params.get("type");
        List<String> states;
        if ("no_send".equals(type)) {
            // "no_send" covers states 20, 25 and 27, "send" covers 30 and 40, and "all" also
            // includes cancelled "0". Any other type, or none, is refused.
            states = java.util.Arrays.asList("20", "25", "27");
        } else if ("send".equals(type)) {
            states = java.util.Arrays.asList("30", "40");
        } else if ("all".equals(type)) {
            states = null;
        } else {
            throw new ApiError(CODE_PARAM, "订单类型不正确");
        }
        List<JsonNode> orders = new ArrayList<JsonNode>();
        for (JsonNode order : data.path("orders")) {
            if (states == null || states.contains(order.path("order_state").asText())) {
                orders.add(order);
            }
        }
        sortByTime(orders, "add_time");
        List<JsonNode> rows = new ArrayList<JsonNode>();
        for (JsonNode order : orders) {
            ObjectNode row = mapper.createObjectNode();
            copy(row, order, "order_id", "order_sn", "order_state", "online_pay", "order_message", "order_sequence",
                    "reciver_phone", "reciver_address", "reciver_name", "reciver_sex", "expect_shipping_time", "update_at",
                    "is_reserve_order", "add_time");
            // create_at and order_number repeat add_time and order_sn under the names that the
            // list rows also carry.
            row.put("create_at", order.path("add_time").asLong());
            row.put("order_number", order.path("order_sn").asText());
            rows.add(row);
        }
        return page(rows, pageParam(req));
    }

    /**
     * Returns the live node, so changeOrder's puts change the stored order itself.
     */
    private ObjectNode findOrder(long orderId) {
        for (JsonNode order : data.path("orders")) {
            if (order.path("order_id").asLong() == orderId) {
                return (ObjectNode) order;
            }
        }
        throw new ApiError(CODE_NOT_FOUND, "订单不存在");
    }

    private JsonNode orderDetail(ObjectNode order) {
        ObjectNode result = ok();
        copy(result, order, "order_id", "order_sn", "pay_sn", "add_time", "online_pay", "shipping_fee", "box_fee",
                "order_state", "reciver_phone", "order_sequence", "reciver_address", "reciver_name", "order_message", "reciver_sex",
                "is_reserve_order", "confirm_time", "expect_shipping_time", "sheeping_time", "discount", "self_delivery",
                "pay_state", "notes", "cancel_msg");
        BigDecimal goodsTotal = goodsTotal(order);
        boolean cancelled = order.path("order_state").asText().equals("0");
        result.put("create_at", order.path("add_time").asLong());
        result.put("order_amount", money(orderAmount(order)));
        // store_payable and order_amount are both the customer's total; receipt_amount and
        // actual_profit are both the goods sum without fees or discounts.
        result.put("store_payable", money(orderAmount(order)));
        result.put("receipt_amount", money(goodsTotal));
        result.put("actual_profit", money(goodsTotal));
        result.put("store_settlement", money(settlement(order)));
        result.put("goods_list_useful", cancelled ? "0" : "1");
        result.put("is_show_receipt", "1");
        ArrayNode goods = result.putArray("order_goods");
        for (JsonNode line : order.path("order_goods")) {
            ObjectNode item = goods.addObject();
            item.putAll((ObjectNode) line);
            BigDecimal price = decimal(line.path("goods_price").asText());
            item.put("partin_rate", "100%");
            // A line is marked as special price when its price is below its market price.
            // goods_income is price × quantity, e.g. 3.00 × 4 gives "12.00".
            item.put("goods_discount", price.compareTo(decimal(line.path("goods_marketprice").asText())) < 0 ? "特价" : "");
            item.put("goods_income", money(price.multiply(new BigDecimal(line.path("goods_num").asLong()))));
        }
        return result;
    }

    private JsonNode changeOrder(Req req, ObjectNode order) {
        String state = order.path("order_state").asText();
        String next;
        // The flags are tried in this order and the first one set to "1" wins, so a request with
        // cancel=1 and confirm=1 cancels.
        if ("1".equals(req.params.get("cancel"))) {
            String msg = req.params.get("msg");
            if (isEmpty(msg) || msg.trim().isEmpty()) {
                throw new ApiError(CODE_PARAM, "请选择取消原因");
            }
            if (state.equals("0") || state.equals("40")) {
                throw new ApiError(CODE_STATE, "订单已完成或已取消，不能取消");
            }
            order.put("cancel_msg", msg);
            order.put("finish_time", now());
            next = "0";
        } else if ("1".equals(req.params.get("confirm"))) {
            checkState(state, "20", "只有新订单可以接单");
            order.put("confirm_time", now());
            next = "25";
        } else if ("1".equals(req.params.get("delivering"))) {
            // checkState uses String.matches, so "25|27" accepts either state. The whole path is
            // 20 → 25 (confirm) → 30 (delivering) → 40 (delivered), and any state but 0 and 40 may
            // go to 0.
            checkState(state, "25|27", "只有已接单的订单可以发货");
            next = "30";
        } else if ("1".equals(req.params.get("delivered"))) {
            checkState(state, "30", "只有已发货的订单可以确认送达");
            order.put("sheeping_time", now());
            order.put("finish_time", now());
            next = "40";
        } else {
            throw new ApiError(CODE_PARAM, "缺少订单操作");
        }
        order.put("order_state", next);
        order.put("update_at", now());
        return ok();
    }

    private static void checkState(String state, String allowed, String msg) {
        if (!state.matches(allowed)) {
            throw new ApiError(CODE_STATE, msg);
        }
    }

    private JsonNode cancelReasons() {
        ObjectNode result = ok();
        copy(result, data, "cancel_reasons");
        // The seed's "cancel_reasons" array is handed out under the name "list".
        result.put("list", result.remove("cancel_reasons"));
        return result;
    }

    /**
     * The receipt: type 1 text, 2 line feed; align 1 left, 2 centre, 3 right; size 1 normal,
     * 2 bold, 3 double height, 4 double size, 5 double size bold.
     */
    private JsonNode orderPrint(ObjectNode order) {
        ObjectNode result = ok();
        ArrayNode list = result.putArray("list");
        // Thirty-two dashes, one full line at 32 columns.
        String rule = "--------------------------------";
        printText(list, data.path("store").path("store_name").asText(), 2, 4);
        // A second feed after the store name leaves a blank line under it, because printText has
        // already ended the line.
        printFeed(list);
        printText(list, "#" + order.path("order_sequence").asText() + "  " + ("1".equals(order.path("online_pay").asText()) ? "已在线支付" : "货到付款"), 2, 5);
        printText(list, "订单号：" + order.path("order_sn").asText(), 1, 1);
        printText(list, "下单时间：" + format("yyyy-MM-dd HH:mm", order.path("add_time").asLong()), 1, 1);
        printText(list, "送达时间：" + ("1".equals(order.path("is_reserve_order").asText())
                ? format("yyyy-MM-dd HH:mm", order.path("expect_shipping_time").asLong()) : "立即配送"), 1, 2);
        printText(list, rule, 1, 1);
        for (JsonNode line : order.path("order_goods")) {
            BigDecimal price = decimal(line.path("goods_price").asText());
            long num = line.path("goods_num").asLong();
            printText(list, line.path("goods_name").asText(), 1, 1);
            printText(list, "x" + num + "  " + money(price.multiply(new BigDecimal(num))), 3, 1);
        }
        printText(list, rule, 1, 1);
        // Box and delivery fee lines appear only when the fee is non-zero; discounts follow, each
        // shown as a negative amount.
        if (decimal(order.path("box_fee").asText()).signum() != 0) {
            printText(list, "餐盒费：" + money(decimal(order.path("box_fee").asText())), 3, 1);
        }
        if (decimal(order.path("shipping_fee").asText()).signum() != 0) {
            printText(list, "配送费：" + money(decimal(order.path("shipping_fee").asText())), 3, 1);
        }
        for (JsonNode discount : order.path("discount")) {
            printText(list, discount.path("discount_name").asText() + "：-" + money(decimal(discount.path("money").asText())), 3, 1);
        }
        // The total uses align 3 and size 3, right-aligned at double height, and is the same
        // orderAmount that the detail reports.
        printText(list, "合计：￥" + money(orderAmount(order)), 3, 3);
        printText(list, rule, 1, 1);
        printText(list, order.path("reciver_name").asText() + " " + order.path("reciver_phone").asText(), 1, 3);
        printText(list, order.path("reciver_address").asText(), 1, 3);
        if (!order.path("order_message").asText().isEmpty()) {
            printText(list, "备注：" + order.path("order_message").asText(), 1, 2);
        }
        printFeed(list);
        printFeed(list);
        printFeed(list);
        return result;
    }

    /**
     * Every text item is followed by its own feed item, so a receipt of n texts has at least 2n
     * items.
     */
    private static void printText(ArrayNode list, String content, int align, int size) {
        ObjectNode item = list.addObject();
        item.put("content", content);
        item.put("type", 1);
        item.put("align", align);
        item.put("size", size);
        // Text items carry no line end: the line feed item after each one ends its line.
        printFeed(list);
    }

    private static void printFeed(ArrayNode list) {
        ObjectNode item = list.addObject();
        item.put("content", "");
        item.put("type", 2);
        item.put("align", 1);
        item.put("size", 1);
    }

    private static BigDecimal goodsTotal(JsonNode order) {
        BigDecimal total = BigDecimal.ZERO;
        for (JsonNode line : order.path("order_goods")) {
            total = total.add(decimal(line.path("goods_price").asText()).multiply(new BigDecimal(line.path("goods_num").asLong())));
        }
        return total;
    }

    /**
     * What the customer pays: goods, box and delivery fees, less the discounts.
     */
    private static BigDecimal orderAmount(JsonNode order) {
        // Example: goods 20.00 + box 1.00 + delivery 5.00 − discount 3.00 = 23.00. Missing fees
        // read as "" and decimal() turns that into 0.
        BigDecimal amount = goodsTotal(order).add(decimal(order.path("box_fee").asText()))
                .add(decimal(order.path("shipping_fee").asText()));
        for (JsonNode discount : order.path("discount")) {
            amount = amount.subtract(decimal(discount.path("money").asText()));
        }
        // Discounts larger than the sum give 0, never a negative amount.
        return amount.max(BigDecimal.ZERO);
    }

    /**
     * What the store receives: goods and box fee, plus delivery when it delivers itself; nothing
     * for a cancelled order. The platform bears the discounts.
     */
    private static BigDecimal settlement(JsonNode order) {
        if (order.path("order_state").asText().equals("0")) {
            return BigDecimal.ZERO;
        }
        BigDecimal amount = goodsTotal(order).add(decimal(order.path("box_fee").asText()));
        // Example: with goods 20.00 and box 1.00, the store gets 21.00; with self_delivery "1" and
        // a 5.00 fee, it gets 26.00. The discounts do not reduce either figure.
        if ("1".equals(order.path("self_delivery").asText())) {
            amount = amount.add(decimal(order.path("shipping_fee").asText()));
        }
        return amount;
    }

    // ------------------------------------------------------------------ goods

    private ObjectNode findGoods(long goodsId) {
        for (JsonNode goods : data.path("goods")) {
            if (goods.path("goods_id").asLong() == goodsId) {
                return (ObjectNode) goods;
            }
        }
        throw new ApiError(CODE_NOT_FOUND, "商品不存在");
    }

    private ObjectNode goodsInfo(JsonNode goods) {
        ObjectNode info = mapper.createObjectNode();
        copy(info, goods, "goods_id", "goods_name", "goods_image", "goods_price", "goods_costprice",
                "goods_marketprice", "goods_state", "goods_storage", "goods_unit", "barcode");
        info.put("stc_id", goods.path("stc_id").asText());
        info.put("stc_name", cateName(goods.path("stc_id").asLong()));
        // Example: storage 9 gives mark_red 1, and storage 10 gives 0.
        info.put("mark_red", goods.path("goods_storage").asInt() < LOW_STORAGE ? 1 : 0);
        info.put("week_salenum_text", "近7天销量：" + goods.path("week_salenum").asInt());
        return info;
    }

    private JsonNode goodsDetail(ObjectNode goods) {
        ObjectNode result = ok();
        copy(result, goods, "goods_id", "goods_name", "goods_price", "goods_marketprice", "goods_costprice",
                "goods_image", "goods_state", "goods_unit", "goods_min_ordernum", "goods_max_ordernum", "box_price", "box_num",
                "barcode", "goods_sort");
        result.put("goods_storage", goods.path("goods_storage").asText());
        result.put("stc_id", goods.path("stc_id").asLong());
        result.put("stc_name", cateName(goods.path("stc_id").asLong()));
        return result;
    }

    private JsonNode onlineGoods() {
        ObjectNode result = ok();
        ArrayNode list = result.putArray("list");
        ArrayNode all = result.putArray("all_goods_list");
        int total = 0;
        // Only two levels are walked: each top category's own goods and those of its direct
        // children. Only goods in state 1 count.
        for (JsonNode top : children(0)) {
            ObjectNode group = mapper.createObjectNode();
            group.put("stc_id", top.path("stc_id").asText());
            group.put("stc_name", top.path("stc_name").asText());
            ArrayNode groupGoods = onSaleGoods(top.path("stc_id").asLong());
            group.put("goods_list", groupGoods);
            ArrayNode subGroups = group.putArray("children");
            int groupTotal = groupGoods.size();
            for (JsonNode child : children(top.path("stc_id").asLong())) {
                ArrayNode childGoods = onSaleGoods(child.path("stc_id").asLong());
                if (childGoods.size() == 0) {
                    continue;
                }
                ObjectNode sub = subGroups.addObject();
                sub.put("stc_id", child.path("stc_id").asText());
                sub.put("stc_name", child.path("stc_name").asText());
                sub.put("goods_list", childGoods);
                sub.putArray("children");
                addSimpleClass(all, child, childGoods);
                groupTotal += childGoods.size();
            }
            // A top category without goods in itself or in any child is left out of both lists.
            if (groupTotal == 0) {
                continue;
            }
            // all_goods_list receives the children that have goods; the top category appears there
            // itself only when none of its children had goods.
            if (subGroups.size() == 0) {
                addSimpleClass(all, top, groupGoods);
            }
            list.add(group);
            total += groupTotal;
        }
        result.put("total", total);
        return result;
    }

    private ArrayNode onSaleGoods(long cateId) {
        ArrayNode goodsList = mapper.createArrayNode();
        for (JsonNode goods : data.path("goods")) {
            // State 1 is the on-shelf state that offshelf leaves and onshelf enters.
            if (goods.path("stc_id").asLong() == cateId && goods.path("goods_state").asInt() == 1) {
                goodsList.add(goodsInfo(goods));
            }
        }
        return goodsList;
    }

    private void addSimpleClass(ArrayNode all, JsonNode cate, ArrayNode goodsList) {
        ObjectNode simple = all.addObject();
        simple.put("stc_id", cate.path("stc_id").asText());
        simple.put("stc_name", cate.path("stc_name").asText());
        simple.put("goods_list", goodsList);
    }

    private JsonNode offlineGoods(Req req) {
        List<JsonNode> rows = new ArrayList<JsonNode>();
        for (JsonNode goods : data.path("goods")) {
            if (goods.path("goods_state").asInt() != 1) {
                rows.add(goodsInfo(goods));
            }
        }
        return page(rows, pageParam(req));
    }

    private JsonNode shortage(Req req) {
        List<JsonNode> rows = new ArrayList<JsonNode>();
        for (JsonNode goods : data.path("goods")) {
            if (goods.path("goods_storage").asInt() < LOW_STORAGE) {
                rows.add(goodsInfo(goods));
            }
        }
        Collections.sort(rows, new Comparator<JsonNode>() {
            @Override
            public int compare(JsonNode a, JsonNode b) {
                // Ascending by stock, so the lowest stock comes first. Storage is never negative
                // after storage() checks it, so the subtraction cannot overflow.
                return a.path("goods_storage").asInt() - b.path("goods_storage").asInt();
            }
        });
        return page(rows, pageParam(req));
    }

    private JsonNode search(Req req) {
        String words = required(req, "key_words", "请输入搜索关键词").trim();
        if (words.isEmpty()) {
            throw new ApiError(CODE_PARAM, "请输入搜索关键词");
        }
        List<JsonNode> rows = new ArrayList<JsonNode>();
        for (JsonNode goods : data.path("goods")) {
            // A plain substring match on the name or on the barcode, case-sensitive; "可乐" finds
            // every goods whose name holds it.
            if (goods.path("goods_name").asText().contains(words) || goods.path("barcode").asText().contains(words)) {
                rows.add(goodsInfo(goods));
            }
        }
        return page(rows, pageParam(req));
    }

    /**
     * Moves every listed goods from one of the from states to the to state, or none of them.
     */
    private JsonNode goodsState(Req req, int[] from, int to, String wrongState) {
        List<ObjectNode> targets = new ArrayList<ObjectNode>();
        // goods_ids is a JSON array such as [3, 7]. An unknown id gives 404 before anything
        // changes.
        for (JsonNode id : readJson(required(req, "goods_ids", "请选择商品"))) {
            targets.add(findGoods(id.asLong()));
        }
        if (targets.isEmpty()) {
            throw new ApiError(CODE_PARAM, "请选择商品");
        }
        // Every target is checked before any is changed, so one goods in a wrong state leaves all
        // of them as they were.
        for (ObjectNode goods : targets) {
            boolean fits = false;
            for (int state : from) {
                fits |= goods.path("goods_state").asInt() == state;
            }
            // Putting a goods on the shelf also needs at least one in stock.
            if (!fits || (to == 1 && goods.path("goods_storage").asInt() <= 0)) {
                throw new ApiError(CODE_STATE, goods.path("goods_name").asText() + "：" + wrongState);
            }
        }
        // A goods listed twice is simply set twice.
        for (ObjectNode goods : targets) {
            goods.put("goods_state", to);
        }
        return ok();
    }

    private JsonNode deleteGoods(Req req) {
        ObjectNode goods = findGoods(req.ids.get(2));
        ArrayNode all = (ArrayNode) data.path("goods");
        for (int i = 0; i < all.size(); i++) {
            // Compared by identity, so exactly the node that findGoods returned is removed.
            if (all.get(i) == goods) {
                all.remove(i);
                break;
            }
        }
        return ok();
    }

    private JsonNode addGoods(Req req) {
        ObjectNode goods = mapper.createObjectNode();
        // The new id is one above the highest goods id, or 1 when there are no goods; ids of
        // deleted goods at the top can thus be given again.
        long goodsId = 1;
        for (JsonNode other : data.path("goods")) {
            goodsId = Math.max(goodsId, other.path("goods_id").asLong() + 1);
        }
        goods.put("goods_id", goodsId);
        goods.put("stc_id", req.ids.get(1));
        goods.put("goods_image", "");
        goods.put("goods_min_ordernum", "0");
        goods.put("goods_max_ordernum", "0");
        goods.put("box_price", "0");
        goods.put("box_num", "0");
        goods.put("goods_sort", "");
        goods.put("week_salenum", 0);
        applyGoodsFields(req, goods);
        if (goods.path("goods_image").asText().isEmpty()) {
            throw new ApiError(CODE_PARAM, "请上传商品图片");
        }
        // A goods taken from the barcode catalogue with its picture is approved at once; any other
        // goods waits for review.
        JsonNode known = catalogue(goods.path("barcode").asText());
        // Approval needs a catalogue entry for the barcode and the same picture URL as that entry,
        // as scan hands out. An uploaded picture gets a new URL and so goes to review.
        boolean approved = known != null && known.path("goods_image").asText().equals(goods.path("goods_image").asText());
        goods.put("goods_state", approved ? 4 : 3);
        withArray("goods").insert(0, goods);
        ObjectNode result = ok();
        // The empty _msg for an approved goods leaves the reply's msg empty; see answer.
        result.put("_msg", approved ? "" : "商品已提交审核，审核通过后即可上架");
        return result;
    }

    private JsonNode updateGoods(Req req) {
        ObjectNode goods = findGoods(req.ids.get(2));
        // A storage-only update: sending goods_storage without goods_name changes the stock and
        // skips every other check.
        if (req.params.containsKey("goods_storage") && !req.params.containsKey("goods_name")) {
            goods.put("goods_storage", storage(req.params.get("goods_storage")));
            return ok();
        }
        // Checked on a copy, so a refused update leaves the goods as it was.
        ObjectNode copy = mapper.createObjectNode();
        copy.putAll(goods);
        applyGoodsFields(req, copy);
        // The checked fields are copied back over the stored goods only after applyGoodsFields has
        // returned without throwing.
        goods.putAll(copy);
        return ok();
    }

    /**
     * Checks and copies the goods form (G) onto goods.
     */
    private void applyGoodsFields(Req req, ObjectNode goods) {
        String name = required(req, "goods_name", "请填写商品名称").trim();
        String unit = required(req, "goods_unit", "请填写商品单位").trim();
        if (name.isEmpty()) {
            throw new ApiError(CODE_PARAM, "请填写商品名称");
        }
        if (unit.isEmpty()) {
            throw new ApiError(CODE_PARAM, "请填写商品单位");
        }
        // Prices are checked in this order, and the first failure is the one reported.
        String market = price(req, "goods_marketprice", "售价");
        String cost = price(req, "goods_costprice", "进价");
        String price = price(req, "goods_price", "特价");
        // Example: market 5.00, cost 3.50 and special 4.00 pass; a special of 5.50 fails, and a
        // cost of 6.00 fails first.
        if (decimal(market).compareTo(decimal(cost)) < 0) {
            throw new ApiError(CODE_PARAM, "售价不能低于进价");
        }
        if (decimal(price).compareTo(decimal(market)) > 0) {
            throw new ApiError(CODE_PARAM, "特价不能高于售价");
        }
        // Storage is required here, unlike in the storage-only update.
        int storage = storage(required(req, "goods_storage", "请填写库存"));
        String barcode = req.params.get("barcode") == null ? "" : req.params.get("barcode").trim();
        if (!barcode.isEmpty()) {
            for (JsonNode other : data.path("goods")) {
                // A barcode may appear on only one goods; the goods being edited is skipped by id,
                // so keeping its own barcode passes.
                if (barcode.equals(other.path("barcode").asText()) && other.path("goods_id").asLong() != goods.path("goods_id").asLong()) {
                    throw new ApiError(CODE_STATE, "该条码的商品已存在");
                }
            }
        }
        // Without stc_id, the category stays as it was; for a new goods, that is the one in the
        // path.
        long cateId = req.params.containsKey("stc_id") ? longParam(req, "stc_id") : goods.path("stc_id").asLong();
        JsonNode cate = cateId == 0 ? null : findCateOrNull(cateId);
        if (cate == null) {
            throw new ApiError(CODE_PARAM, "请选择商品分类");
        }
        // Goods may only hang on a leaf category, one with no children.
        if (children(cateId).size() > 0) {
            throw new ApiError(CODE_PARAM, "请选择最下级分类");
        }
        // A blank or missing limit is 0, and 0 is left out of the min-max comparison, so min 5
        // with max 0 passes.
        int min = count(req.params.get("goods_min_ordernum"), "最小购买量");
        int max = count(req.params.get("goods_max_ordernum"), "限购数量");
        if (min > 0 && max > 0 && min > max) {
            throw new ApiError(CODE_PARAM, "最小购买量不能大于限购数量");
        }
        String image = null;
        if (!isEmpty(req.params.get("goods_image_bin"))) {
            byte[] bytes;
            try {
                // The MIME decoder ignores line breaks in the base64 text, so wrapped uploads
                // decode as well.
                bytes = Base64.getMimeDecoder().decode(req.params.get("goods_image_bin"));
            } catch (IllegalArgumentException e) {
                throw new ApiError(CODE_PARAM, "商品图片格式不正确");
            }
            if (bytes.length == 0) {
                throw new ApiError(CODE_PARAM, "商品图片格式不正确");
            }
            ObjectNode uploads = (ObjectNode) data.path("uploads");
            // Example: the second upload overall for goods 12 is stored under
            // "/img/upload/12_2.jpg". The counter is the size of uploads, so it runs across all
            // goods.
            String path = "/img/upload/" + goods.path("goods_id").asLong() + "_" + (uploads.size() + 1) + ".jpg";
            uploads.put(path, Base64.getEncoder().encodeToString(bytes));
            // The URL uses the host the app called, so the picture is fetched from wherever the
            // app is pointing; serve finds the path in uploads through image().
            image = "http://" + req.host + path;
        } else if (!isEmpty(req.params.get("goods_image"))) {
            image = req.params.get("goods_image");
        }
        goods.put("goods_name", name);
        goods.put("goods_unit", unit);
        goods.put("barcode", barcode);
        goods.put("goods_marketprice", market);
        goods.put("goods_costprice", cost);
        goods.put("goods_price", price);
        goods.put("goods_storage", storage);
        goods.put("stc_id", cateId);
        goods.put("goods_min_ordernum", Integer.toString(min));
        goods.put("goods_max_ordernum", Integer.toString(max));
        // goods_sort changes only when it is sent; an image sent neither way keeps the stored
        // picture.
        if (req.params.containsKey("goods_sort")) {
            goods.put("goods_sort", req.params.get("goods_sort"));
        }
        if (image != null) {
            goods.put("goods_image", image);
        }
    }

    private static String price(Req req, String key, String label) {
        String value = req.params.get(key);
        if (isEmpty(value)) {
            throw new ApiError(CODE_PARAM, "请填写" + label);
        }
        try {
            BigDecimal price = new BigDecimal(value.trim());
            // Turned into NumberFormatException so that negatives and prices with more than two
            // decimals get the same message as unparsable text.
            if (price.signum() < 0 || price.scale() > 2) {
                throw new NumberFormatException();
            }
        } catch (NumberFormatException e) {
            throw new ApiError(CODE_PARAM, "请填写正确的" + label);
        }
        // The text is stored as written, only trimmed, so "4.5" stays "4.5" and is not turned into
        // "4.50".
        return value.trim();
    }

    private static int storage(String value) {
        int storage;
        try {
            storage = Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            throw new ApiError(CODE_PARAM, "库存格式不正确");
        }
        // The digits are parsed from trimmed text; "" and "abc" get the format message, and "-1"
        // gets the negative message.
        if (storage < 0) {
            throw new ApiError(CODE_PARAM, "库存不能小于0");
        }
        return storage;
    }

    private static int count(String value, String label) {
        // Blank means no limit, returned as 0.
        if (isEmpty(value)) {
            return 0;
        }
        try {
            int count = Integer.parseInt(value.trim());
            if (count < 0) {
                throw new NumberFormatException();
            }
            return count;
        } catch (NumberFormatException e) {
            throw new ApiError(CODE_PARAM, label + "格式不正确");
        }
    }

    private JsonNode scan(Req req) {
        String barcode = required(req, "barcode", "请输入条码").trim();
        if (barcode.isEmpty()) {
            throw new ApiError(CODE_PARAM, "请输入条码");
        }
        ObjectNode result = ok();
        for (JsonNode goods : data.path("goods")) {
            if (barcode.equals(goods.path("barcode").asText())) {
                // A barcode already in the store gives the stored goods with exist 1.
                result.put("exist", 1);
                result.put("goods_info", goodsInfo(goods));
                return result;
            }
        }
        result.put("exist", 0);
        ObjectNode info = result.putObject("goods_info");
        info.put("goods_id", 0);
        info.put("barcode", barcode);
        JsonNode known = catalogue(barcode);
        if (known != null) {
            copy(info, known, "goods_name", "goods_unit", "goods_marketprice", "goods_costprice", "goods_image");
            // For a new goods the suggested special price starts equal to the catalogue's market
            // price.
            info.put("goods_price", known.path("goods_marketprice").asText());
            // The catalogue's category is offered only when the store has a category with that id.
            JsonNode cate = findCateOrNull(known.path("stc_id").asLong());
            if (cate != null) {
                info.put("stc_id", cate.path("stc_id").asText());
                info.put("stc_name", cate.path("stc_name").asText());
            }
        }
        return result;
    }

    private JsonNode catalogue(String barcode) {
        for (JsonNode known : data.path("catalogue")) {
            // An empty barcode never matches a catalogue entry.
            if (!barcode.isEmpty() && barcode.equals(known.path("barcode").asText())) {
                return known;
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ categories

    private JsonNode findCateOrNull(long cateId) {
        for (JsonNode cate : data.path("cates")) {
            if (cate.path("stc_id").asLong() == cateId) {
                return cate;
            }
        }
        return null;
    }

    private String cateName(long cateId) {
        JsonNode cate = findCateOrNull(cateId);
        return cate == null ? "" : cate.path("stc_name").asText();
    }

    /**
     * The categories directly under parentId (0 for the top level), in their sort order.
     */
    private List<JsonNode> children(long parentId) {
        List<JsonNode> result = new ArrayList<JsonNode>();
        for (JsonNode cate : data.path("cates")) {
            if (cate.path("stc_parent_id").asLong() == parentId) {
                result.add(cate);
            }
        }
        // Collections.sort is stable, so siblings with equal sort keep their stored order.
        Collections.sort(result, new Comparator<JsonNode>() {
            @Override
            public int compare(JsonNode a, JsonNode b) {
                return a.path("sort").asInt() - b.path("sort").asInt();
            }
        });
        return result;
    }

    private JsonNode cateList() {
        ObjectNode result = ok();
        ArrayNode list = result.putArray("list");
        for (JsonNode top : children(0)) {
            list.add(cateTree(top));
        }
        return result;
    }

    private ObjectNode cateTree(JsonNode cate) {
        ObjectNode node = mapper.createObjectNode();
        long cateId = cate.path("stc_id").asLong();
        node.put("stc_id", cateId);
        node.put("stc_name", cate.path("stc_name").asText());
        node.put("stc_parent_id", cate.path("stc_parent_id").asLong());
        node.put("limit_type", cate.path("limit_type").asInt());
        int total = 0;
        for (JsonNode goods : data.path("goods")) {
            if (goods.path("stc_id").asLong() == cateId) {
                total++;
            }
        }
        ArrayNode children = node.putArray("children");
        for (JsonNode child : children(cateId)) {
            ObjectNode childNode = cateTree(child);
            // Totals add up through the tree. Example: a top category with 2 goods whose only
            // child holds 3 reports 5.
            total += childNode.path("total").asInt();
            children.add(childNode);
        }
        node.put("total", total);
        return node;
    }

    /**
     * The platform's categories; filter 1 leaves out those the store already has.
     */
    private JsonNode cateFilterList(Req req) {
        boolean filter = "1".equals(req.params.get("filter"));
        ObjectNode result = ok();
        ArrayNode list = result.putArray("list");
        for (JsonNode offer : data.path("st_cates")) {
            // The filter compares names with the store's top-level categories only; the ids in
            // this list are the platform's, not the store's.
            if (filter && topCateNamed(offer.path("stc_name").asText()) != null) {
                continue;
            }
            ObjectNode node = list.addObject();
            node.put("stc_id", offer.path("stc_id").asLong());
            node.put("stc_name", offer.path("stc_name").asText());
            node.put("stc_parent_id", 0);
            node.put("limit_type", 0);
            node.put("total", 0);
            ArrayNode children = node.putArray("children");
            for (JsonNode child : offer.path("children")) {
                ObjectNode childNode = children.addObject();
                childNode.put("stc_id", child.path("stc_id").asLong());
                childNode.put("stc_name", child.path("stc_name").asText());
                childNode.put("stc_parent_id", offer.path("stc_id").asLong());
                childNode.put("limit_type", 0);
                childNode.put("total", 0);
                childNode.putArray("children");
            }
        }
        return result;
    }

    private JsonNode topCateNamed(String name) {
        for (JsonNode cate : children(0)) {
            if (cate.path("stc_name").asText().equals(name)) {
                return cate;
            }
        }
        return null;
    }

    private JsonNode addCate(Req req) {
        JsonNode names = readJson(required(req, "stc_name", "请选择需要添加的分类"));
        long parentId = req.params.containsKey("stc_parent_id") ? longParam(req, "stc_parent_id") : 0;
        if (!names.isArray() || names.size() == 0) {
            throw new ApiError(CODE_PARAM, "请选择需要添加的分类");
        }
        if (parentId != 0 && findCateOrNull(parentId) == null) {
            throw new ApiError(CODE_NOT_FOUND, "上级分类不存在");
        }
        // Everything is checked before anything is added.
        List<JsonNode> offers = new ArrayList<JsonNode>();
        for (JsonNode nameNode : names) {
            // A name matching an existing sibling under the same parent gives 409 before anything
            // is added.
            String name = nameNode.asText().trim();
            for (JsonNode sibling : children(parentId)) {
                if (sibling.path("stc_name").asText().equals(name)) {
                    throw new ApiError(CODE_STATE, "分类已存在：" + name);
                }
            }
            JsonNode offer = null;
            // The loop does not stop, so with repeated names the last matching offer is used.
            for (JsonNode candidate : data.path("st_cates")) {
                if (candidate.path("stc_name").asText().equals(name)) {
                    offer = candidate;
                }
            }
            // Top-level names must come from the platform list; under a parent, any non-empty name
            // is allowed.
            if (name.isEmpty() || (parentId == 0 && offer == null)) {
                throw new ApiError(CODE_PARAM, "不能添加该分类：" + name);
            }
            ObjectNode named = mapper.createObjectNode();
            named.put("stc_name", name);
            named.putArray("children");
            if (offer != null) {
                copy(named, offer, "children");
            }
            offers.add(named);
        }
        // Each new category gets the offer's children as subcategories. Names are added in request
        // order, and each addCateNode sees the ones added before it.
        for (JsonNode offer : offers) {
            long cateId = addCateNode(parentId, offer.path("stc_name").asText());
            for (JsonNode child : offer.path("children")) {
                addCateNode(cateId, child.path("stc_name").asText());
            }
        }
        return ok();
    }

    private long addCateNode(long parentId, String name) {
        long cateId = 1;
        int sort = 0;
        for (JsonNode cate : data.path("cates")) {
            // The id is one above the highest category id anywhere, and the sort is one above the
            // highest among the new category's siblings (0 for the first), so new categories sort
            // last.
            cateId = Math.max(cateId, cate.path("stc_id").asLong() + 1);
            if (cate.path("stc_parent_id").asLong() == parentId) {
                sort = Math.max(sort, cate.path("sort").asInt() + 1);
            }
        }
        ObjectNode cate = withArray("cates").addObject();
        cate.put("stc_id", cateId);
        cate.put("stc_name", name);
        cate.put("stc_parent_id", parentId);
        cate.put("limit_type", 0);
        cate.put("sort", sort);
        return cateId;
    }

    /**
     * Removes the category, the categories under it and all their goods.
     */
    private JsonNode deleteCate(Req req) {
        long cateId = req.ids.get(1);
        if (findCateOrNull(cateId) == null) {
            throw new ApiError(CODE_NOT_FOUND, "分类不存在");
        }
        List<Long> doomed = new ArrayList<Long>();
        doomed.add(cateId);
        // The list holds the category and its direct children; their goods are removed along with
        // them.
        for (JsonNode child : children(cateId)) {
            doomed.add(child.path("stc_id").asLong());
        }
        removeWhere("cates", "stc_id", doomed);
        removeWhere("goods", "stc_id", doomed);
        return ok();
    }

    private void removeWhere(String listName, String key, List<Long> values) {
        ArrayNode list = (ArrayNode) data.path(listName);
        // Walking backwards keeps the indexes of the items still to check valid when one is
        // removed.
        for (int i = list.size() - 1; i >= 0; i--) {
            if (values.contains(list.get(i).path(key).asLong())) {
                list.remove(i);
            }
        }
    }

    private JsonNode sortCate(Req req) {
        JsonNode order = readJson(required(req, "data", "缺少排序数据"));
        if (!order.isObject() || order.size() == 0) {
            throw new ApiError(CODE_PARAM, "缺少排序数据");
        }
        Map<ObjectNode, Integer> sorts = new HashMap<ObjectNode, Integer>();
        Iterator<Map.Entry<String, JsonNode>> fields = order.getFields();
        while (fields.hasNext()) {
            Map.Entry<String, JsonNode> field = fields.next();
            JsonNode cate;
            try {
                // The body maps category ids to sorts, e.g. {"5":"2","7":"1"}. A non-number key or
                // value gives 400, and an unknown id gives 404.
                cate = findCateOrNull(Long.parseLong(field.getKey()));
                sorts.put((ObjectNode) cate, Integer.parseInt(field.getValue().asText()));
            } catch (NumberFormatException e) {
                throw new ApiError(CODE_PARAM, "排序数据格式不正确");
            }
            if (cate == null) {
                throw new ApiError(CODE_NOT_FOUND, "分类不存在");
            }
        }
        // Sorts are written only after every entry has been checked.
        for (Map.Entry<ObjectNode, Integer> sort : sorts.entrySet()) {
            sort.getKey().put("sort", sort.getValue());
        }
        return ok();
    }

    // ------------------------------------------------------------------ pages and images

    private String page(String path) {
        String title;
        String body;
        if (path.startsWith("/page/rule")) {
            title = "提现规则";
            body = "<ol><li>账户审核通过后方可申请提现。</li><li>每周二可申请一次提现，金额不超过账户余额。</li>"
                    + "<li>提现申请审核通过后1-3个工作日到账。</li><li>如有疑问请联系业务经理。</li></ol>";
        } else {
            title = "芝麻小店";
            // "<" is escaped so that a path cannot put markup into the page.
            body = "<p>页面：" + path.replace("<", "&lt;") + "</p>";
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + body + "</body></html>";
    }

    /**
     * An uploaded goods picture, or a plain square whose colour follows the path.
     */
    private byte[] image(String path) throws IOException {
        synchronized (this) {
            // Uploads are read under the lock, since goods updates add to them.
            JsonNode upload = data.path("uploads").get(path);
            if (upload != null) {
                return Base64.getDecoder().decode(upload.asText());
            }
        }
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics graphics = image.getGraphics();
        // The hue comes from the low 8 bits of the path's hash, so each path always gets the same
        // colour and different paths mostly differ.
        graphics.setColor(new Color(Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.5f, 0.85f)));
        graphics.fillRect(0, 0, 64, 64);
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    // ------------------------------------------------------------------ helpers

    private ObjectNode page(List<JsonNode> rows, int page) {
        ObjectNode result = ok();
        // Example: 23 rows give last_page 3, and page 3 holds rows 20-22. A page past the last one
        // gets an empty data array, and no rows still give last_page 1.
        int lastPage = Math.max(1, (rows.size() + PER_PAGE - 1) / PER_PAGE);
        result.put("total", rows.size());
        result.put("per_page", PER_PAGE);
        result.put("current_page", page);
        result.put("last_page", lastPage);
        ArrayNode items = result.putArray("data");
        for (int i = (page - 1) * PER_PAGE; i < Math.min(rows.size(), page * PER_PAGE); i++) {
            items.add(rows.get(i));
        }
        return result;
    }

    /**
     * Copies the named fields that from holds; absent ones stay absent.
     */
    private static void copy(ObjectNode to, JsonNode from, String... keys) {
        for (String key : keys) {
            if (from.has(key)) {
                to.put(key, from.get(key));
            }
        }
    }

    private static List<JsonNode> list(JsonNode array) {
        List<JsonNode> rows = new ArrayList<JsonNode>();
        for (JsonNode item : array) {
            rows.add(item);
        }
        return rows;
    }

    private static int pageParam(Req req) {
        String page = req.params.get("page");
        // A missing page means 1; "0", "-2" and "x" are refused.
        if (page == null) {
            return 1;
        }
        try {
            int value = Integer.parseInt(page.trim());
            if (value >= 1) {
                return value;
            }
        } catch (NumberFormatException e) {
            // falls through to the error below
        }
        throw new ApiError(CODE_PARAM, "页码不正确");
    }

    private static long longParam(Req req, String key) {
        try {
            return Long.parseLong(req.params.get(key).trim());
        } catch (NumberFormatException e) {
            throw new ApiError(CODE_PARAM, "参数" + key + "格式不正确");
        }
    }

    private static String required(Req req, String key, String msg) {
        String value = req.params.get(key);
        if (isEmpty(value)) {
            throw new ApiError(CODE_PARAM, msg);
        }
        return value;
    }

    private JsonNode readJson(String json) {
        try {
            return mapper.readTree(json);
        } catch (IOException e) {
            throw new ApiError(CODE_PARAM, "参数格式不正确");
        }
    }

    private ArrayNode withArray(String name) {
        JsonNode array = data.get(name);
        // A missing or non-array field is replaced by a new empty array stored in data.
        if (array == null || !array.isArray()) {
            return data.putArray(name);
        }
        return (ArrayNode) array;
    }

    private static void sortByTime(List<JsonNode> rows, final String key) {
        Collections.sort(rows, new Comparator<JsonNode>() {
            @Override
            public int compare(JsonNode a, JsonNode b) {
                // Newest first: b before a. Long.compare avoids the overflow that subtracting
                // seconds could give.
                return Long.compare(b.path(key).asLong(), a.path(key).asLong());
            }
        });
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    private static BigDecimal decimal(String value) {
        try {
            // Unparsable text, including the "" that asText gives for a missing field, counts as
            // 0.
            return new BigDecimal(value.trim());
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }

    private static String money(BigDecimal value) {
        // Example: 2.345 becomes "2.35", and 7 becomes "7.00".
        return value.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /**
     * Seed times below 100000000 (other than 0) are offsets from the anchor now.
     */
    private static long seedTime(long value, long now) {
        // Example: with anchor A, -86400 becomes A - 86400. Values of 100000000 or more are kept
        // as absolute seconds, and 0 stays 0, meaning not set.
        return value != 0 && Math.abs(value) < 100000000L ? now + value : value;
    }

    private static String format(String pattern, long unixSeconds) {
        // The pattern is applied in the JVM's default time zone, so the dates that today(), home()
        // and the money lists compare follow that zone.
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        return format.format(new Date(unixSeconds * 1000));
    }

    private static String date(long unixSeconds) {
        return format("yyyy-MM-dd", unixSeconds);
    }
}
