/*
 * Stand-in for the app's backend (which cannot be had): a small working HTTP server on the JDK's
 * com.sun.net.httpserver and Gson, with in-memory state seeded from stubs/server/data.json. Tests call
 * BackendServer.start(); the start command runs main. It listens on 127.0.0.1:18080 (R.string.url) and on
 * 127.0.0.1:80, where LogCollector's host logs.example points through stubs/hosts; both ports serve the same routes.
 * Parameters arrive form-urlencoded (POST body or query). EntityService calls send action, method, token (also the
 * ACCESS_TICKET header) and data = the JSON of the parameters. Answer: {"status":"ok"|"error","msg","token"?,"data"}.
 *
 * /appUser/login.do            requestForm 2: userName, password | 3: userName, verifyCode (type 4)
 *                              -> token + {code "0" | "98" profile to complete | "1007" no password, userInfo: profile JSON string}
 * /appUser/sendVerifyCode.do   mobile, verifyType 0 register | 1 retrieve password | 4 login: a new code to the log and
 *                              target/sms/<mobile>_<type>.txt
 * /appUser/validateVerifyCode.do mobile, verifyCode
 * /appUser/register.do         userName, verifyCode (type 0), password -> "98"
 * /appUser/saveOrgDetail.do    PersonalProfileEntity (businessLicenseImage.imageUrl = Base64)
 * /appUser/resetPass.do        restType 1: mobile, verifyCode | 2: mobile, oldPassword, newPassword | 3: mobile, newPassword
 *                              (after a code check: validateVerifyCode, code login or type 1)
 * /appCountry/getCountryList.do, getProvinceList, getCityList (provinceCode), getDistrictList (cityCode); isSale
 * /appPromotion/bannerList.do (sku, status, page), promotionList.do (sku, status, page), promotionDtl.do (promotionId),
 *                              medSellerList.do (medId, orgName)
 * /appProduct/productList.do (page), productDetail.do (medId), recommendSku.do
 * /mobile/appDispatch.do       action/method:
 *   appUser/userInfo, saveUserInfo (profile), userSign (mobile), pointList (mobile, page, isDeposit), messageList (mobile,
 *     page), readMessage (mobile, id), unReadCount (mobile), salesclerkList (mobile), addSalesclerk (mobile,
 *     salesclerkMobile, displayName), deleteSalesclerk (mobile, userId)
 *   appSign/signInfo (userId), getMySignInfo (mobile, year, month)
 *   appPromotion/submitOrder (promotionId, userName, purchaseNum, expectDate, sellerOrgId), orderList (userName, page,
 *     pageSize, promotionId, hasInvoice 1/0, ""/-1 all; an order without invoices leaves "invoices" out | orderId: the
 *     order with its invoices, none when it has no invoices, as OrderListFragment's refresh reads it),
 *     uploadInvoice (userName, orderId, image = Base64), deleteInvoice (userName, invoiceId)
 *   appSalesReport/getMedicineSpec (name), lastSalesData (cmdId), saveSalesReport (SalesReportEntity),
 *     salesReportList (status, name, page)
 * /app/check.do                shortcut, _api_key -> {"code":0,"data":{appVersionNo, appKey, appName, appVersion}}
 * /app/install.do              _api_key, aKey -> the APK bytes of that version
 * /partials/about.html, help.html, argeement.html; / (points rule: the app opens /#/pointsRule)
 * /img/*.png                   generated solid-colour PNGs (*_s.png thumbnails); /upload/* uploaded images and thumbnails
 * /uploadLog                   LogCollector's page log, kept in UPLOADED_LOGS
 */
package backend;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.*;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.*;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.stream.*;
import java.util.zip.*;

import static java.nio.charset.StandardCharsets.UTF_8;

public class BackendServer {
    public static final int PORT = 18080;
    /** What LogCollector uploaded: one parameter map per request. */
    public static final List<Map<String, String>> UPLOADED_LOGS = Collections.synchronizedList(new ArrayList<>());
    private static BackendServer running;
    private static JsonObject D;
    private static final Map<String, String> codes = new HashMap<>(), tokens = new HashMap<>();
    private static final Set<String> verified = new HashSet<>();
    private static final Map<String, byte[]> files = new HashMap<>();
    private static final Random RND = new Random();
    private static final Gson G = new Gson();
    private static final JsonPrimitive NONE = new JsonPrimitive("");
    private static final Comparator<JsonObject> NEWEST = Comparator.comparingLong((JsonObject t) -> t.get("createTime").getAsLong()).reversed();
    private static final String[] PROF = {"id", "mobile", "realName", "orgName", "businessLicenseNo", "provinceCode", "provinceName", "cityCode", "cityName", "address", "identity"};
    private static int seq = 100;
    private static String tokenOut;
    private final List<HttpServer> servers = new ArrayList<>();

    static class Fail extends RuntimeException {
        Fail(String m) { super(m); }
    }

    public static synchronized BackendServer start() {
        if (running != null) return running;
        System.setProperty("java.awt.headless", "true");
        reset();
        BackendServer b = new BackendServer();
        for (int port : new int[]{PORT, 80}) {
            try {
                HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
                s.createContext("/", BackendServer::handle);
                s.start();
                b.servers.add(s);
                log("listening on 127.0.0.1:" + port);
            } catch (IOException e) {
                if (port == PORT) throw new UncheckedIOException(e);
                log("cannot listen on port 80 (" + e + "), /uploadLog is only on " + PORT);
            }
        }
        return running = b;
    }

    public void stop() {
        synchronized (BackendServer.class) {
            servers.forEach(s -> s.stop(0));
            servers.clear();
            if (running == this) running = null;
        }
    }

    public static void main(String[] args) throws InterruptedException {
        BackendServer b = start();
        Runtime.getRuntime().addShutdownHook(new Thread(b::stop));
        Thread.currentThread().join();
    }

    /** Reloads the seed data (tokens stay valid for accounts that still exist). */
    public static synchronized void reset() {
        String f = "stubs/server/data.json", prop = System.getProperty("backend.data");
        if (!new File(f).exists() && prop != null) f = prop;
        try (Reader r = Files.newBufferedReader(Paths.get(f), UTF_8)) {
            D = JsonParser.parseReader(r).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        codes.clear();
        verified.clear();
        files.clear();
        all("messages").forEach(m -> m.addProperty("createTime", ms(s(m, "createTime"))));
        all("accounts").forEach(a -> objs(arr(a, "points")).forEach(t -> t.addProperty("createTime", ms(s(t, "createTime")))));
    }

    /** Changes the version the update check announces (the app's own versionCode is 1). */
    public static synchronized void setAppVersionNo(int n) {
        JsonObject v = D.getAsJsonObject("version");
        v.addProperty("appVersionNo", n);
        v.addProperty("appVersion", "1." + (n - 1));
        v.addProperty("appKey", s(v, "shortcut") + "-v" + n);
    }

    /** The SMS code last sent to a mobile for a type (0 register, 1 retrieve password, 4 login), or null. */
    public static synchronized String lastCode(String mobile, String type) {
        return codes.get(mobile + "_" + type);
    }

    static void handle(HttpExchange x) throws IOException {
        byte[] out;
        String type = "application/json;charset=utf-8";
        synchronized (BackendServer.class) {
            String key = x.getRequestURI().getPath().replaceFirst("^/", "").replaceFirst("\\.do$", "");
            try {
                JsonObject p = params(x);
                if (key.startsWith("img/") || key.startsWith("upload/")) {
                    out = file(key);
                    type = key.endsWith(".png") ? "image/png" : key.endsWith(".jpg") ? "image/jpeg" : "application/octet-stream";
                } else if (key.isEmpty() || key.startsWith("partials/")) {
                    String h = html(key);
                    out = h == null ? null : h.getBytes(UTF_8);
                    type = "text/html;charset=utf-8";
                } else if (key.equals("app/check")) {
                    out = check(p).toString().getBytes(UTF_8);
                } else if (key.equals("app/install")) {
                    out = apk(p);
                    type = "application/vnd.android.package-archive";
                } else if (key.equals("uploadLog")) {
                    Map<String, String> m = new LinkedHashMap<>();
                    p.keySet().forEach(k -> m.put(k, s(p, k)));
                    UPLOADED_LOGS.add(m);
                    out = o("status", "ok", "count", UPLOADED_LOGS.size()).toString().getBytes(UTF_8);
                } else {
                    if (key.equals("mobile/appDispatch")) key = s(p, "action") + "/" + s(p, "method");
                    String tok = x.getRequestHeaders().getFirst("ACCESS_TICKET");
                    tokenOut = null;
                    JsonElement d = api(key, p, tok != null ? tok : s(p, "token"));
                    JsonObject env = o("status", "ok", "msg", "", "data", d);
                    if (tokenOut != null) env.addProperty("token", tokenOut);
                    out = d == null ? null : env.toString().getBytes(UTF_8);
                }
            } catch (RuntimeException e) {
                if (!(e instanceof Fail)) e.printStackTrace();
                out = o("status", "error", "msg", e instanceof Fail ? e.getMessage() : "请求参数错误", "data", "").toString().getBytes(UTF_8);
            }
        }
        int code = out == null ? 404 : 200;
        if (out == null) {
            out = "Not Found".getBytes(UTF_8);
            type = "text/plain";
        }
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, out.length);
        try (OutputStream os = x.getResponseBody()) {
            os.write(out);
        }
    }

    static JsonObject params(HttpExchange x) throws IOException {
        String body = new String(x.getRequestBody().readAllBytes(), UTF_8).trim(), q = x.getRequestURI().getRawQuery();
        boolean json = body.startsWith("{");
        final JsonObject p = json ? JsonParser.parseString(body).getAsJsonObject() : new JsonObject();
        Map<String, String> f = new LinkedHashMap<>();
        for (String part : ((q == null ? "" : q) + "&" + (json ? "" : body)).split("&")) {
            int k = part.indexOf('=');
            if (!part.isEmpty()) f.put(dec(k < 0 ? part : part.substring(0, k)), k < 0 ? "" : dec(part.substring(k + 1)));
        }
        String data = f.getOrDefault("data", "").trim();
        if (data.startsWith("{")) JsonParser.parseString(data).getAsJsonObject().entrySet().forEach(e -> p.add(e.getKey(), e.getValue()));
        f.forEach((k, v) -> { if (!p.has(k) && !k.equals("data")) p.addProperty(k, v); });
        return p;
    }

    static JsonElement api(String k, JsonObject p, String tok) {
        return switch (k) {
            case "appUser/login" -> login(p);
            case "appUser/sendVerifyCode" -> sendCode(p);
            case "appUser/validateVerifyCode" -> {
                String m = s(p, "mobile"), c = s(p, "verifyCode");
                String t = Stream.of("1", "4", "0").filter(y -> !c.isEmpty() && c.equals(codes.get(m + "_" + y))).findFirst()
                        .orElseThrow(() -> new Fail("验证码错误或已失效"));
                codes.remove(m + "_" + t);
                verified.add(m);
                yield NONE;
            }
            case "appUser/register" -> {
                String m = s(p, "userName"), pw = s(p, "password");
                if (find("accounts", "mobile", m) != null) throw new Fail("该手机号已注册");
                checkPass(pw);
                useCode(m, "0", s(p, "verifyCode"));
                account(m, pw);
                msg(m, "欢迎使用店员助手\n请完善店铺信息后参与厂家促销活动。");
                yield new JsonPrimitive("98");
            }
            case "appUser/saveOrgDetail" -> {
                JsonObject a = me(p, tok);
                save(a, p);
                a.addProperty("complete", true);
                yield NONE;
            }
            case "appUser/resetPass" -> resetPass(p);
            case "appCountry/getCountryList" -> list(regions(p));
            case "appCountry/getProvinceList" -> list(regions(p).filter(r -> s(r, "parentId").equals("0")));
            case "appCountry/getCityList" -> list(regions(p).filter(r -> s(r, "parentId").equals(s(p, "provinceCode"))));
            case "appCountry/getDistrictList" -> list(regions(p).filter(r -> s(r, "parentId").equals(s(p, "cityCode"))));
            case "appPromotion/bannerList" -> page(all("banners").filter(b -> promos(p).anyMatch(x -> s(x, "id").equals(s(b, "promotionId"))))
                    .map(b -> o("promotionId", s(b, "promotionId"), "simpleImage", img(s(b, "image")))), p);
            case "appPromotion/promotionList" -> page(promos(p).map(x -> o("id", s(x, "id"), "title", s(x, "title"),
                    "medName", s(med(s(x, "medId")), "medName"), "startDate", ms(s(x, "startDate")), "endDate", ms(s(x, "endDate")),
                    "imageAsstExt", img(s(x, "image")))), p);
            case "appPromotion/promotionDtl" -> {
                JsonObject x = need(find("promotions", "id", s(p, "promotionId")), "促销活动不存在"), m = med(s(x, "medId"));
                yield o("id", s(x, "id"), "title", s(x, "title"), "content", s(x, "content"), "medId", s(x, "medId"),
                        "commodityName", s(m, "medName"), "spec", s(spec(m, s(x, "commodityId")), "spec"), "amountRequire", i(x, "amountRequire"),
                        "point", x.get("point"), "startDateStr", s(x, "startDate"), "endDateStr", s(x, "endDate"),
                        "imageDetail", imgs(x));
            }
            case "appPromotion/medSellerList" -> list(all("sellers").filter(x -> arr(x, "medIds").contains(new JsonPrimitive(s(p, "medId")))
                    && s(x, "sellerOrgName").contains(s(p, "orgName"))).map(x -> o("sellerOrgId", s(x, "sellerOrgId"), "sellerOrgName", s(x, "sellerOrgName"))));
            case "appProduct/productList" -> page(all("medicines").map(m -> o("medId", s(m, "id"), "medName", s(m, "medName"), "image", img(first(m)))), p);
            case "appProduct/productDetail" -> {
                JsonObject m = need(med(s(p, "medId")), "药品不存在"), r = D.getAsJsonObject("medDefaults").deepCopy();
                m.entrySet().forEach(e -> r.add(e.getKey(), e.getValue().deepCopy()));
                r.remove("specs");
                r.addProperty("spec", objs(arr(m, "specs")).stream().map(c -> s(c, "spec")).collect(Collectors.joining("，")));
                r.add("images", imgs(m));
                r.add("simplePromotionInfo", list(all("promotions").filter(x -> s(x, "medId").equals(s(m, "id")))
                        .map(x -> o("promotionId", s(x, "id"), "title", s(x, "title")))));
                yield r;
            }
            case "appProduct/recommendSku" -> list(all("medicines").filter(m -> "true".equals(s(m, "recommend"))).map(m -> o("name", s(m, "medName"), "sku", s(m, "id"))));
            case "appUser/userInfo" -> prof(me(p, tok));
            case "appUser/saveUserInfo" -> {
                save(me(p, tok), p);
                yield NONE;
            }
            case "appUser/userSign" -> {
                JsonObject a = me(p, tok);
                JsonPrimitive today = new JsonPrimitive(LocalDate.now().toString());
                if (arr(a, "signs").contains(today)) throw new Fail("今天已经签到过了，请勿重复签到");
                arr(a, "signs").add(today);
                arr(a, "points").add(o("id", "t" + (++seq), "point", s(D, "signPoint"), "isDeposit", "1", "description", "每日签到",
                        "createTime", System.currentTimeMillis()));
                yield sign(a);
            }
            case "appSign/signInfo" -> sign(me(p, tok));
            case "appSign/getMySignInfo" -> {
                JsonObject a = me(p, tok);
                LocalDate first = LocalDate.of(i(p, "year"), i(p, "month"), 1), d = first.minusDays(first.getDayOfWeek().getValue() % 7);
                JsonArray r = new JsonArray();
                for (; d.isBefore(first.plusMonths(1)) || r.size() % 7 != 0; d = d.plusDays(1))
                    r.add(o("day", String.valueOf(d.getDayOfMonth()), "date", d.toString(), "header", false, "currentMonth",
                            d.getMonth() == first.getMonth(), "signed", arr(a, "signs").contains(new JsonPrimitive(d.toString()))));
                yield r;
            }
            case "appUser/pointList" -> page(objs(arr(me(p, tok), "points")).stream().filter(t -> eq(p, "isDeposit", s(t, "isDeposit"))).sorted(NEWEST), p);
            case "appUser/messageList" -> page(mine("messages", me(p, tok)).sorted(NEWEST), p);
            case "appUser/readMessage" -> {
                need(mine("messages", me(p, tok)).filter(x -> s(x, "id").equals(s(p, "id"))).findFirst().orElse(null), "消息不存在").addProperty("status", "1");
                yield NONE;
            }
            case "appUser/unReadCount" -> new JsonPrimitive(String.valueOf(mine("messages", me(p, tok)).filter(x -> !"1".equals(s(x, "status"))).count()));
            case "appUser/salesclerkList" -> {
                JsonObject a = boss(p, tok);
                yield list(all("accounts").filter(c -> s(c, "shopId").equals(s(a, "id")))
                        .map(c -> o("userId", s(c, "id"), "displayName", s(c, "realName"), "mobile", s(c, "mobile"))));
            }
            case "appUser/addSalesclerk" -> addClerk(boss(p, tok), p);
            case "appUser/deleteSalesclerk" -> {
                JsonObject a = boss(p, tok), c = find("accounts", "id", s(p, "userId"));
                if (c == null || !s(c, "shopId").equals(s(a, "id"))) throw new Fail("该店员不存在");
                c.remove("shopId");
                yield NONE;
            }
            case "appPromotion/submitOrder" -> order(me(p, tok), p);
            case "appPromotion/orderList" -> {
                JsonObject a = me(p, tok);
                yield page(all("orders").filter(r -> s(r, "userId").equals(s(a, "id")) && eq(p, "orderId", s(r, "id"))
                        && eq(p, "promotionId", s(r, "promotionId")) && ("-1".equals(s(p, "hasInvoice")) || eq(p, "hasInvoice", arr(r, "invoices").size() > 0 ? "1" : "0"))
                        && (s(p, "orderId").isEmpty() || !arr(r, "invoices").isEmpty()))
                        .map(r -> arr(r, "invoices").isEmpty() ? without(r, "invoices") : r), p);
            }
            case "appPromotion/uploadInvoice" -> {
                JsonObject a = me(p, tok);
                JsonObject r = need(all("orders").filter(x -> s(x, "userId").equals(s(a, "id")) && s(x, "id").equals(s(p, "orderId"))).findFirst().orElse(null), "订单不存在");
                if (arr(r, "invoices").size() >= 5) throw new Fail("每个订单最多上传5张票据");
                JsonObject v = o("id", "i" + (++seq), "status", "10", "invoiceImage", img(store(s(p, "image"))));
                arr(r, "invoices").add(v);
                yield v;
            }
            case "appPromotion/deleteInvoice" -> deleteInvoice(me(p, tok), s(p, "invoiceId"));
            case "appSalesReport/getMedicineSpec" -> arr(need(find("medicines", "medName", s(p, "name")), "未找到该药品"), "specs");
            case "appSalesReport/lastSalesData" -> {
                JsonObject a = me(p, tok), r = mine("reports", a).filter(x -> s(x, "cmdId").equals(s(p, "cmdId"))).findFirst().orElse(null);
                yield r == null ? o("lastStock", "0", "startDate", LocalDate.now().withDayOfMonth(1).toString())
                        : o("lastStock", String.valueOf(Math.max(0, i(r, "lastStock") - i(r, "amount"))), "startDate", LocalDate.parse(s(r, "endDate")).plusDays(1).toString());
            }
            case "appSalesReport/saveSalesReport" -> report(me(p, tok), p);
            case "appSalesReport/salesReportList" -> page(mine("reports", me(p, tok)).filter(x -> eq(p, "name", s(x, "medName")) && eq(p, "status", s(x, "status"))), p);
            default -> null;
        };
    }

    // ---- accounts

    static JsonElement login(JsonObject p) {
        String m = s(p, "userName");
        JsonObject a = need(find("accounts", "mobile", m), "该账号不存在，请先注册");
        if ("3".equals(s(p, "requestForm"))) {
            useCode(m, "4", s(p, "verifyCode"));
            verified.add(m);
        } else if (s(a, "password").isEmpty()) throw new Fail("该账号尚未设置密码，请使用短信验证码登录");
        else if (!s(a, "password").equals(s(p, "password"))) throw new Fail("用户名或密码错误");
        tokens.put(tokenOut = UUID.randomUUID().toString().replace("-", ""), s(a, "id"));
        String code = s(a, "password").isEmpty() ? "1007" : "true".equals(s(a, "complete")) ? "0" : "98";
        return o("code", code, "userInfo", prof(a).toString());
    }

    static JsonElement sendCode(JsonObject p) {
        String m = s(p, "mobile"), t = s(p, "verifyType"), c = String.format("%06d", RND.nextInt(1000000));
        if (!m.matches("1\\d{10}")) throw new Fail("请输入正确的手机号码");
        if (!t.matches("[014]")) throw new Fail("验证码类型错误");
        boolean known = find("accounts", "mobile", m) != null;
        if ("0".equals(t) == known) throw new Fail(known ? "该手机号已注册" : "该手机号尚未注册");
        codes.put(m + "_" + t, c);
        log("SMS to " + m + " (type " + t + "): " + c);
        try {
            Path f = Paths.get("target", "sms", m + "_" + t + ".txt");
            Files.createDirectories(f.getParent());
            Files.writeString(f, c);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return NONE;
    }

    static void useCode(String m, String t, String c) {
        if (c.isEmpty() || !c.equals(codes.get(m + "_" + t))) throw new Fail("验证码错误或已失效");
        codes.remove(m + "_" + t);
    }

    static void checkPass(String pw) {
        if (pw.length() < 6 || pw.length() > 20) throw new Fail("密码长度应为6-20位");
    }

    static JsonElement resetPass(JsonObject p) {
        String m = s(p, "mobile"), t = s(p, "restType"), pw = s(p, "newPassword");
        JsonObject a = need(find("accounts", "mobile", m), "该手机号尚未注册");
        if ("1".equals(t)) {
            useCode(m, "1", s(p, "verifyCode"));
            verified.add(m);
            if (pw.isEmpty()) return NONE;
        } else if ("2".equals(t)) {
            if (!s(a, "password").equals(s(p, "oldPassword"))) throw new Fail("原密码错误");
        } else if (!"3".equals(t) || !verified.remove(m)) throw new Fail("请先验证手机号");
        checkPass(pw);
        a.addProperty("password", pw);
        return NONE;
    }

    static JsonObject account(String m, String pw) {
        JsonObject a = o("id", "u" + (++seq), "mobile", m, "password", pw, "complete", false);
        arr(D, "accounts").add(a);
        return a;
    }

    static JsonObject me(JsonObject p, String tok) {
        JsonObject a = find("accounts", "id", tokens.getOrDefault(tok, "-"));
        for (String[] k : new String[][]{{"mobile", "mobile"}, {"userName", "mobile"}, {"userId", "id"}})
            if (a == null && p.has(k[0])) a = find("accounts", k[1], s(p, k[0]));
        return need(a, "请先登录");
    }

    static JsonObject boss(JsonObject p, String tok) {
        JsonObject a = me(p, tok);
        if (!"1".equals(s(a, "identity"))) throw new Fail("只有店长可以管理店员");
        return a;
    }

    static JsonObject prof(JsonObject a) {
        JsonObject r = new JsonObject();
        for (String k : PROF) r.addProperty(k, s(a, k));
        r.add("logoImage", img(s(a, "logo")));
        r.add("businessLicenseImage", img(s(a, "license")));
        return r;
    }

    static void save(JsonObject a, JsonObject p) {
        if (s(p, "realName").isBlank() || s(p, "orgName").isBlank()) throw new Fail("请填写姓名和店铺名称");
        if (!s(p, "identity").matches("[12]")) throw new Fail("请选择身份");
        JsonObject city = find("regions", "code", s(p, "cityCode")), prov = find("regions", "code", s(city, "parentId"));
        if (city == null || prov == null) throw new Fail("请选择所在城市");
        for (String k : PROF) if (p.has(k) && !k.equals("id") && !k.equals("mobile")) a.addProperty(k, s(p, k));
        a.addProperty("provinceCode", s(prov, "code"));
        a.addProperty("provinceName", s(prov, "name"));
        a.addProperty("cityName", s(city, "name"));
        for (String[] im : new String[][]{{"logoImage", "logo"}, {"businessLicenseImage", "license"}}) {
            String b = s(p.get(im[0]) instanceof JsonObject j ? j : null, "imageUrl");
            if (!b.isEmpty()) a.addProperty(im[1], store(b));
        }
    }

    static JsonObject sign(JsonObject a) {
        long day0 = ms(LocalDate.now().toString());
        BigDecimal in = BigDecimal.ZERO, out = BigDecimal.ZERO, today = BigDecimal.ZERO;
        for (JsonObject t : objs(arr(a, "points"))) {
            BigDecimal v = new BigDecimal(s(t, "point"));
            if (!"1".equals(s(t, "isDeposit"))) out = out.add(v);
            else {
                in = in.add(v);
                if (t.get("createTime").getAsLong() >= day0) today = today.add(v);
            }
        }
        return o("signFlag", arr(a, "signs").contains(new JsonPrimitive(LocalDate.now().toString())), "currentDatePoint", today,
                "totalPoint", in, "balancePoint", in.subtract(out));
    }

    static JsonElement addClerk(JsonObject a, JsonObject p) {
        String m = s(p, "salesclerkMobile"), n = s(p, "displayName").trim();
        if (!m.matches("1\\d{10}")) throw new Fail("请输入正确的手机号码");
        if (n.isEmpty()) throw new Fail("请输入店员姓名");
        if (find("accounts", "mobile", m) != null) throw new Fail("该手机号已注册");
        JsonObject c = account(m, "");
        for (String k : new String[]{"orgName", "businessLicenseNo", "provinceCode", "provinceName", "cityCode", "cityName", "address"}) c.addProperty(k, s(a, k));
        c.addProperty("realName", n);
        c.addProperty("identity", "2");
        c.addProperty("shopId", s(a, "id"));
        c.addProperty("complete", true);
        msg(m, "店员通知\n您已被添加为" + s(a, "orgName") + "的店员，请使用短信验证码登录并设置密码。");
        return NONE;
    }

    static void msg(String m, String text) {
        arr(D, "messages").add(o("id", "n" + (++seq), "mobile", m, "status", "0", "createTime", System.currentTimeMillis(), "content", text));
    }

    // ---- orders and sales

    static JsonElement order(JsonObject a, JsonObject p) {
        JsonObject x = need(find("promotions", "id", s(p, "promotionId")), "促销活动不存在"), m = med(s(x, "medId"));
        int n = i(p, "purchaseNum"), min = Math.max(1, i(x, "amountRequire")), no = ++seq;
        LocalDate today = LocalDate.now();
        if (n < min) throw new Fail("订购数量不能少于" + min);
        if (today.isBefore(LocalDate.parse(s(x, "startDate"))) || today.isAfter(LocalDate.parse(s(x, "endDate")))) throw new Fail("促销活动不在有效期内");
        if (!LocalDate.parse(s(p, "expectDate")).isAfter(today)) throw new Fail("期望收货日期须晚于今天");
        JsonObject sl = find("sellers", "sellerOrgId", s(p, "sellerOrgId"));
        if (sl == null || !arr(sl, "medIds").contains(new JsonPrimitive(s(m, "id")))) throw new Fail("请选择经销该药品的经销商");
        String now = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
        JsonObject r = o("id", "o" + no, "userId", s(a, "id"), "orderNo", "PO" + now.replaceAll("\\D", "").substring(0, 8) + String.format("%05d", no),
                "orderTime", now, "promotionId", s(x, "id"), "sellerOrgId", s(sl, "sellerOrgId"), "sellerOrgName", s(sl, "sellerOrgName"),
                "expectDate", s(p, "expectDate"), "purchaseNum", n, "totalAmount", n,
                "totalPoint", n * i(x, "point"), "purchaseDtls", list(Stream.of(o("medName", s(m, "medName"), "spec", s(spec(m, s(x, "commodityId")), "spec")))),
                "promotionImage", img(s(x, "image")), "invoices", new JsonArray());
        arr(D, "orders").asList().add(0, r);
        return new JsonPrimitive(s(r, "id"));
    }

    static JsonElement deleteInvoice(JsonObject a, String id) {
        for (JsonObject r : all("orders").filter(x -> s(x, "userId").equals(s(a, "id"))).toList())
            for (JsonObject v : objs(arr(r, "invoices")))
                if (s(v, "id").equals(id)) {
                    if (!"10".equals(s(v, "status"))) throw new Fail("票据已审核，不能删除");
                    arr(r, "invoices").remove(v);
                    return NONE;
                }
        throw new Fail("票据不存在");
    }

    static JsonElement report(JsonObject a, JsonObject p) {
        JsonObject m = need(medOf(s(p, "cmdId")), "请选择药品规格"), c = spec(m, s(p, "cmdId"));
        int n = i(p, "amount"), st = i(p, "lastStock");
        if (!p.has("lastStock") || st < 0) throw new Fail("请填写上月底库存");
        if (n <= 0) throw new Fail("请填写销售数量");
        LocalDate sd = LocalDate.parse(s(p, "startDate")), ed = LocalDate.parse(s(p, "endDate"));
        if (sd.isAfter(ed)) throw new Fail("开始日期不能晚于结束日期");
        arr(D, "reports").asList().add(0, o("id", "r" + (++seq), "userId", s(a, "id"), "medId", s(m, "id"), "cmdId", s(c, "commodityId"),
                "medName", s(m, "medName"), "spec", s(c, "spec"), "amount", n, "lastStock", st, "startDate", sd.toString(), "endDate", ed.toString(),
                "status", "1", "reportTime", System.currentTimeMillis(), "image", img(first(m))));
        return NONE;
    }

    // ---- catalogue

    static Stream<JsonObject> regions(JsonObject p) {
        return all("regions").filter(r -> !"1".equals(s(p, "isSale")) || i(r, "isSale") == 1);
    }

    static Stream<JsonObject> promos(JsonObject p) {
        return all("promotions").filter(x -> eq(p, "sku", s(x, "medId")) && eq(p, "status", s(x, "status")));
    }

    static JsonObject med(String id) {
        return find("medicines", "id", id);
    }

    static JsonObject medOf(String cid) {
        return all("medicines").filter(m -> spec(m, cid) != null).findFirst().orElse(null);
    }

    static JsonObject spec(JsonObject m, String cid) {
        return objs(arr(m, "specs")).stream().filter(c -> s(c, "commodityId").equals(cid)).findFirst().orElse(null);
    }

    static String first(JsonObject m) {
        return arr(m, "images").isEmpty() ? "" : arr(m, "images").get(0).getAsString();
    }

    static JsonArray imgs(JsonObject x) {
        return list(arr(x, "images").asList().stream().map(e -> img(e.getAsString())));
    }

    static JsonObject img(String path) {
        String url = path.isEmpty() ? "" : "/" + path;
        return o("imageUrl", url, "thumbnailUrl", url.replaceFirst("\\.(\\w+)$", "_s.$1"));
    }

    // ---- files, pages, update

    static byte[] file(String path) {
        if (files.containsKey(path)) return files.get(path);
        String base = path.replace("_s.png", ".png"), col = s(D.getAsJsonObject("images"), base);
        if (col.isEmpty()) return null;
        BufferedImage im = new BufferedImage(base.equals(path) ? 480 : 120, base.equals(path) ? 360 : 90, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = im.createGraphics();
        g.setColor(Color.decode(col));
        g.fillRect(0, 0, im.getWidth(), im.getHeight());
        g.dispose();
        files.put(path, encode(im, "png"));
        return files.get(path);
    }

    /** Stores a Base64 image and its thumbnail; returns its relative URL. */
    static String store(String b64) {
        byte[] b;
        try {
            b = Base64.getMimeDecoder().decode(b64);
        } catch (IllegalArgumentException e) {
            b = new byte[0];
        }
        if (b.length == 0) throw new Fail("图片数据无效");
        String ext = b[0] == (byte) 0x89 ? "png" : b[0] == (byte) 0xFF ? "jpg" : "bin", path = "upload/" + (++seq) + "." + ext;
        files.put(path, b);
        byte[] t = b;
        try {
            BufferedImage src = ImageIO.read(new ByteArrayInputStream(b));
            if (src != null && !ext.equals("bin")) {
                int w = Math.min(160, src.getWidth()), h = Math.max(1, src.getHeight() * w / src.getWidth());
                BufferedImage dst = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
                Graphics2D g = dst.createGraphics();
                g.drawImage(src, 0, 0, w, h, null);
                g.dispose();
                t = encode(dst, ext);
            }
        } catch (IOException ignored) {
        }
        files.put(path.replaceFirst("\\.(\\w+)$", "_s.$1"), t);
        return path;
    }

    static byte[] encode(BufferedImage im, String fmt) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try {
            ImageIO.write(im, fmt, b);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return b.toByteArray();
    }

    static String html(String key) {
        String body;
        if (key.isEmpty()) {
            body = "<h3>积分规则</h3><p>每日签到一次可获得" + s(D, "signPoint") + "积分，每天限签一次。</p><p>参与促销订货，票据审核通过后按活动发放积分：</p><ul>"
                    + all("promotions").map(x -> "<li>" + s(x, "title") + "：每盒" + s(x, "point") + "积分</li>").collect(Collectors.joining()) + "</ul>";
        } else {
            String k = key.replaceFirst("^partials/(\\w+)\\.html$", "$1");
            body = s(D.getAsJsonObject("pages"), k);
            if (body.isEmpty()) return null;
            if (k.equals("about")) body += "<p>当前版本：V" + s(D.getAsJsonObject("version"), "appVersion") + "</p>";
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"></head><body>" + body + "</body></html>";
    }

    static JsonObject check(JsonObject p) {
        JsonObject v = D.getAsJsonObject("version");
        if (!s(v, "apiKey").equals(s(p, "_api_key"))) return o("code", 1003, "message", "_api_key 无效");
        if (!s(v, "shortcut").equals(s(p, "shortcut"))) return o("code", 1001, "message", "应用不存在");
        return o("code", 0, "data", o("appVersionNo", i(v, "appVersionNo"), "appKey", s(v, "appKey"), "appName", s(v, "appName"), "appVersion", s(v, "appVersion")));
    }

    static byte[] apk(JsonObject p) {
        JsonObject v = D.getAsJsonObject("version");
        if (!s(v, "apiKey").equals(s(p, "_api_key")) || !s(v, "appKey").equals(s(p, "aKey"))) return null;
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(b)) {
            z.putNextEntry(new ZipEntry("assets/version.txt"));
            z.write((s(v, "appName") + " V" + s(v, "appVersion") + " (" + i(v, "appVersionNo") + ")").getBytes(UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return b.toByteArray();
    }

    // ---- JSON helpers

    static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int i(JsonObject o, String k) {
        try {
            return (int) Double.parseDouble(s(o, k));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A blank request parameter matches everything. */
    static boolean eq(JsonObject p, String k, String v) {
        return s(p, k).isEmpty() || s(p, k).equals(v);
    }

    static JsonObject o(Object... kv) {
        JsonObject r = new JsonObject();
        for (int j = 0; j < kv.length; j += 2) r.add((String) kv[j], kv[j + 1] instanceof JsonElement e ? e : G.toJsonTree(kv[j + 1]));
        return r;
    }

    static JsonArray arr(JsonObject o, String k) {
        if (!o.has(k)) o.add(k, new JsonArray());
        return o.getAsJsonArray(k);
    }

    static JsonObject without(JsonObject o, String k) {
        JsonObject c = o.deepCopy();
        c.remove(k);
        return c;
    }

    static List<JsonObject> objs(JsonArray a) {
        List<JsonObject> l = new ArrayList<>();
        a.forEach(e -> l.add(e.getAsJsonObject()));
        return l;
    }

    static Stream<JsonObject> all(String k) {
        return objs(arr(D, k)).stream();
    }

    static Stream<JsonObject> mine(String k, JsonObject a) {
        String f = k.equals("messages") ? "mobile" : "userId", v = s(a, k.equals("messages") ? "mobile" : "id");
        return all(k).filter(x -> s(x, f).equals(v));
    }

    static JsonObject find(String k, String f, String v) {
        return all(k).filter(x -> s(x, f).equals(v)).findFirst().orElse(null);
    }

    static JsonObject need(JsonObject x, String msg) {
        if (x == null) throw new Fail(msg);
        return x;
    }

    static JsonArray list(Stream<? extends JsonElement> st) {
        JsonArray r = new JsonArray();
        st.forEach(r::add);
        return r;
    }

    static JsonArray page(Stream<? extends JsonElement> st, JsonObject p) {
        int size = i(p, "pageSize") > 0 ? i(p, "pageSize") : i(D, "pageSize"), pg = Math.max(1, i(p, "page"));
        return list(st.skip((long) (pg - 1) * size).limit(size));
    }

    static long ms(String t) {
        LocalDateTime d = t.length() <= 10 ? LocalDate.parse(t).atStartOfDay() : LocalDateTime.parse(t.replace(' ', 'T'));
        return d.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    static String dec(String v) {
        return URLDecoder.decode(v, UTF_8);
    }

    static void log(String m) {
        System.out.println("[backend] " + m);
    }
}
