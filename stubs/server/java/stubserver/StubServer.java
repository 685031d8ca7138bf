/*
 * Replaces the store's server, which can't be had: the API at https://api.coverstore.example/api/<name>,
 * its file host http://api.phonecover.example/files/... and the Google profile call
 * https://www.googleapis.com/oauth2/v1/userinfo that the sign-in stand-in makes. It listens on
 * 127.0.0.2:443 (or the address in "stubserver.ip"; TLS with the key store named by the system property "stubserver.keystore", password
 * "changeit") and 127.0.0.2:80; the JVM's hosts file points those names here. Its data is loaded from
 * seed.json under "stubserver.root" (default stubs/server) and everything users do is kept in memory.
 * Every answer is computed from that data and the request.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {
    static final String FILES = "http://api.phonecover.example/files/";
    private static final Object LOCK = new Object();
    private static boolean started;

    private static File root;
    private static JsonObject seed;
    private static List<JsonObject> cases;
    private static Map<String, JsonObject> users, usersByToken, usersByKey;
    private static Map<String, Set<String>> favs;
    private static Map<String, Float> ratings;
    private static Map<String, JsonObject> orders;
    private static Map<String, byte[]> uploads;
    private static int nextId;
    private static String refuseNext;

    private StubServer() {
    }

    /** Starts the server once per JVM; later calls do nothing. */
    public static synchronized void start() {
        if (started) return;
        try {
            reset();
            char[] pass = "changeit".toCharArray();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (FileInputStream in = new FileInputStream(System.getProperty("stubserver.keystore", "target/stubserver.p12"))) {
                ks.load(in, pass);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pass);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            HttpsServer https = HttpsServer.create(new InetSocketAddress(System.getProperty("stubserver.ip", "127.0.0.2"), 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            https.createContext("/api/", StubServer::api);
            https.createContext("/oauth2/v1/userinfo", StubServer::userInfo);
            HttpServer http = HttpServer.create(new InetSocketAddress(System.getProperty("stubserver.ip", "127.0.0.2"), 80), 0);
            http.createContext("/files/", StubServer::file);
            for (HttpServer s : new HttpServer[]{https, http}) {
                s.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "stubserver");
                    t.setDaemon(true);
                    return t;
                }));
                s.start();
            }
            started = true;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Drops everything users did and reloads the seed. */
    public static void reset() {
        synchronized (LOCK) {
            root = new File(System.getProperty("stubserver.root", "stubs/server"));
            try (Reader r = new InputStreamReader(new FileInputStream(new File(root, "seed.json")), StandardCharsets.UTF_8)) {
                seed = new JsonParser().parse(r).getAsJsonObject();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            cases = new ArrayList<>();
            for (JsonElement c : seed.getAsJsonArray("covers")) cases.add(c.getAsJsonObject().deepCopy());
            users = new HashMap<>();
            usersByToken = new HashMap<>();
            usersByKey = new HashMap<>();
            favs = new HashMap<>();
            ratings = new HashMap<>();
            orders = new HashMap<>();
            uploads = new HashMap<>();
            nextId = 100;
            refuseNext = null;
        }
    }

    /** Average rating users gave the case, or null if none rated it. */
    public static Float rating(String coverId) {
        synchronized (LOCK) {
            float sum = 0;
            int n = 0;
            for (Map.Entry<String, Float> e : ratings.entrySet()) {
                if (e.getKey().startsWith(coverId + "/")) {
                    sum += e.getValue();
                    n++;
                }
            }
            return n == 0 ? null : sum / n;
        }
    }

    /** The stored order (order_id, user_id, cover_id, name, address, town, mobile, note), or null. */
    public static JsonObject order(String orderId) {
        synchronized (LOCK) {
            return orders.get(orderId);
        }
    }

    /** Signs a user in as the login call does and returns the LoginInfo JSON (id, name, token, type). */
    public static String login(int type, String pid, String name) {
        synchronized (LOCK) {
            return signIn(type, pid, name).toString();
        }
    }

    /** Makes the next call to the named API (e.g. "frame") refuse with status 0, or to "userinfo" answer 503. */
    public static void refuseNext(String api) {
        synchronized (LOCK) {
            refuseNext = api;
        }
    }

    private static class Refusal extends RuntimeException {
        Refusal(String msg) {
            super(msg);
        }
    }

    private static void api(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().replaceFirst("^/api/+", "");
        JsonObject out = new JsonObject();
        try {
            byte[] body = readAll(ex);
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            Map<String, byte[]> files = new HashMap<>();
            String request = ct != null && ct.startsWith("multipart/") ? multipart(body, ct, files) : form(body);
            if (request == null) throw new Refusal("Thiếu tham số request");
            JsonObject req = new JsonParser().parse(new String(Base64.getMimeDecoder().decode(request), StandardCharsets.UTF_8)).getAsJsonObject();
            synchronized (LOCK) {
                if (name.equals(refuseNext)) {
                    refuseNext = null;
                    throw new Refusal("Máy chủ đang bận");
                }
                if (str(req, "client_id") == null) throw new Refusal("Thiếu client_id");
                out.add("data", call(name, req, files));
            }
            out.addProperty("status", 1);
        } catch (RuntimeException e) {
            out = new JsonObject();
            out.addProperty("status", 0);
            out.addProperty(name.equals("savecover") ? "message" : "msg", e instanceof Refusal ? e.getMessage() : "Yêu cầu không hợp lệ");
        }
        send(ex, 200, out.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    private static JsonElement call(String name, JsonObject req, Map<String, byte[]> files) {
        switch (name) {
            case "login":
                return signIn(num(req, "type", 0), str(req, "pid"), str(req, "name"));
            case "category":
                return seed.get("categories").deepCopy();
            case "frame": {
                String cat = need(req, "casecategory");
                category(cat);
                JsonArray a = new JsonArray();
                for (JsonElement e : seed.getAsJsonArray("frames")) {
                    JsonObject f = e.getAsJsonObject();
                    if (cat.equals(f.get("casecategory").getAsString())) a.add(f.deepCopy());
                }
                return a;
            }
            case "bgcategory":
                return seed.get("bgcategories").deepCopy();
            case "bg": {
                String cat = need(req, "category");
                find(seed.getAsJsonArray("bgcategories"), cat, "Không tìm thấy loại nền");
                JsonArray a = new JsonArray();
                for (JsonElement e : seed.getAsJsonArray("bgs")) {
                    JsonObject b = e.getAsJsonObject();
                    if (!cat.equals(b.get("category").getAsString())) continue;
                    JsonObject p = new JsonObject();
                    p.addProperty("name", b.get("name").getAsString());
                    p.addProperty("path", FILES + "bg/" + b.get("file").getAsString());
                    a.add(p);
                }
                return a;
            }
            case "cover": {
                JsonObject u = str(req, "token") == null ? null : user(req);
                int type = num(req, "type", 0);
                if (type == 3 && u == null) throw new Refusal("Bạn chưa đăng nhập");
                String q = str(req, "search");
                List<JsonObject> l = new ArrayList<>();
                for (JsonObject c : cases) {
                    if (type == 1 && num(c, "type", 0) != 1) continue;
                    if (type == 3 && !u.get("id").getAsString().equals(str(c, "owner"))) continue;
                    if (q != null && !c.get("name").getAsString().toLowerCase().contains(q.toLowerCase())) continue;
                    l.add(c);
                }
                return page(l, req, u);
            }
            case "favorites": {
                JsonObject u = user(req);
                List<JsonObject> l = new ArrayList<>();
                for (String id : favsOf(u)) l.add(cover(id));
                return page(l, req, u);
            }
            case "addfavorite":
            case "removefavorite": {
                JsonObject u = user(req);
                JsonObject c = cover(need(req, "cover_id"));
                if (name.equals("addfavorite")) favsOf(u).add(str(c, "id"));
                else favsOf(u).remove(str(c, "id"));
                return caseJson(c, u);
            }
            case "savecover": {
                JsonObject u = user(req);
                JsonObject cat = category(need(req, "category"));
                byte[] photo = files.get("photo"), in = files.get("photoin");
                if (photo == null || in == null) throw new Refusal("Thiếu ảnh");
                String id = String.valueOf(++nextId);
                uploads.put("cover/" + id + ".png", photo);
                uploads.put("cover/" + id + "_in.png", in);
                JsonObject c = new JsonObject();
                c.addProperty("id", id);
                c.addProperty("name", cat.get("name").getAsString());
                c.add("category", cat.get("id"));
                c.add("price", cat.get("price"));
                c.addProperty("promotion", 0);
                c.addProperty("cover", id + ".png");
                c.addProperty("photoin", id + "_in.png");
                c.addProperty("share", 0);
                c.addProperty("like", 0);
                c.addProperty("type", num(req, "type", 2));
                c.add("owner", u.get("id"));
                cases.add(0, c);
                return caseJson(c, u);
            }
            case "order": {
                JsonObject u = users.get(need(req, "user_id"));
                if (u == null) throw new Refusal("Không tìm thấy người dùng");
                JsonObject o = new JsonObject();
                o.add("cover_id", cover(need(req, "cover_id")).get("id"));
                o.addProperty("order_id", String.valueOf(++nextId));
                o.add("user_id", u.get("id"));
                for (String k : new String[]{"name", "address", "town", "mobile", "note"}) o.addProperty(k, str(req, k));
                orders.put(o.get("order_id").getAsString(), o);
                JsonObject r = new JsonObject();
                r.add("order_id", o.get("order_id"));
                return r;
            }
            case "rate": {
                JsonObject u = user(req);
                String id = str(cover(need(req, "cover_id")), "id");
                ratings.put(id + "/" + str(u, "id"), Float.parseFloat(need(req, "rate")));
                JsonObject r = new JsonObject();
                r.addProperty("cover_id", id);
                r.addProperty("rate", rating(id));
                return r;
            }
            case "content":
                return seed.get("content").deepCopy();
            default:
                throw new Refusal("Không có chức năng " + name);
        }
    }

    private static JsonObject signIn(int type, String pid, String name) {
        if (type != 1 && type != 2) throw new Refusal("Loại đăng nhập không hợp lệ");
        if (pid == null || pid.isEmpty()) throw new Refusal("Thiếu pid");
        JsonObject u = usersByKey.get(type + ":" + pid);
        if (u == null) {
            u = new JsonObject();
            u.addProperty("id", "u" + (++nextId));
            u.addProperty("token", UUID.randomUUID().toString());
            u.addProperty("type", type);
            usersByKey.put(type + ":" + pid, u);
            users.put(str(u, "id"), u);
            usersByToken.put(str(u, "token"), u);
        }
        if (name != null || !u.has("name")) u.addProperty("name", name);
        return u.deepCopy();
    }

    private static JsonObject user(JsonObject req) {
        JsonObject u = usersByToken.get(need(req, "token"));
        if (u == null) throw new Refusal("Phiên đăng nhập không hợp lệ");
        return u;
    }

    private static Set<String> favsOf(JsonObject u) {
        return favs.computeIfAbsent(str(u, "id"), k -> new LinkedHashSet<>());
    }

    private static JsonObject cover(String id) {
        for (JsonObject c : cases) if (id.equals(str(c, "id"))) return c;
        throw new Refusal("Không tìm thấy case " + id);
    }

    private static JsonObject category(String id) {
        return find(seed.getAsJsonArray("categories"), id, "Không tìm thấy loại máy " + id);
    }

    private static JsonObject find(JsonArray a, String id, String msg) {
        for (JsonElement e : a) if (id.equals(str(e.getAsJsonObject(), "id"))) return e.getAsJsonObject();
        throw new Refusal(msg);
    }

    /** A case as CaseModel reads it, with the like count and isFav computed for the caller. */
    private static JsonObject caseJson(JsonObject c, JsonObject u) {
        String id = str(c, "id");
        int price = num(c, "price", 0), promotion = num(c, "promotion", 0), likes = num(c, "like", 0);
        for (Set<String> s : favs.values()) if (s.contains(id)) likes++;
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.add("name", c.get("name"));
        o.addProperty("price", price);
        o.addProperty("promotion", promotion);
        o.addProperty("total", price - price * promotion / 100);
        o.add("cover", c.get("cover"));
        o.add("share", c.get("share"));
        o.addProperty("like", likes);
        o.addProperty("fav", u != null && favsOf(u).contains(id));
        return o;
    }

    private static JsonArray page(List<JsonObject> l, JsonObject req, JsonObject u) {
        int page = Math.max(1, num(req, "page", 1)), limit = num(req, "limit", 30);
        if (limit <= 0) limit = 30;
        JsonArray a = new JsonArray();
        for (int i = (page - 1) * limit; i < l.size() && i < page * limit; i++) a.add(caseJson(l.get(i), u));
        return a;
    }

    private static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static String need(JsonObject o, String k) {
        String v = str(o, k);
        if (v == null || v.isEmpty()) throw new Refusal("Thiếu " + k);
        return v;
    }

    private static int num(JsonObject o, String k, int def) {
        String v = str(o, k);
        return v == null ? def : (int) Double.parseDouble(v);
    }

    private static String form(byte[] body) {
        for (String pair : new String(body, StandardCharsets.ISO_8859_1).split("&")) {
            int i = pair.indexOf('=');
            if (i > 0 && URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8).equals("request")) {
                return URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    /** Reads a multipart/form-data body: file parts go to files by name, the "request" part is returned. */
    private static String multipart(byte[] b, String ct, Map<String, byte[]> files) {
        byte[] delim = ("--" + ct.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1")).getBytes(StandardCharsets.ISO_8859_1);
        String request = null;
        int p = indexOf(b, delim, 0);
        while (p >= 0) {
            int h = p + delim.length;
            if (h + 1 >= b.length || (b[h] == '-' && b[h + 1] == '-')) break;
            int e = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), h);
            int next = e < 0 ? -1 : indexOf(b, delim, e + 4);
            if (next < 0) break;
            String head = new String(b, h, e - h, StandardCharsets.UTF_8);
            String name = head.replaceAll("(?s).*\\bname=\"([^\"]*)\".*", "$1");
            byte[] data = Arrays.copyOfRange(b, e + 4, next - 2);
            if (head.contains("filename=")) files.put(name, data);
            else if (name.equals("request")) request = new String(data, StandardCharsets.UTF_8);
            p = next;
        }
        return request;
    }

    private static int indexOf(byte[] b, byte[] s, int from) {
        outer:
        for (int i = from; i <= b.length - s.length; i++) {
            for (int j = 0; j < s.length; j++) if (b[i + j] != s[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** The Google profile of the sign-in stand-in's tokens ("stub-google-" + e-mail); others get 401. */
    private static void userInfo(HttpExchange ex) throws IOException {
        readAll(ex);
        synchronized (LOCK) {
            // Set by refuseNext("userinfo"), this answers exactly one request with 503 and an
            // empty body before the token is even read; Google's endpoint has no such switch.
            if ("userinfo".equals(refuseNext)) {
                refuseNext = null;
                send(ex, 503, new byte[0], "text/plain");
                return;
            }
        }
        String token = null, q = ex.getRequestURI().getRawQuery();
        for (String pair : q == null ? new String[0] : q.split("&")) {
            if (pair.startsWith("access_token=")) token = URLDecoder.decode(pair.substring(13), StandardCharsets.UTF_8);
        }
        // Unlike Google, which accepts only tokens it issued, any token of the form "stub-google-"
        // plus an address with something before its '@' passes here, and the profile is built from
        // that address alone.
        String email = token != null && token.startsWith("stub-google-") ? token.substring(12) : "";
        JsonObject o = new JsonObject();
        int at = email.indexOf('@');
        if (at <= 0) {
            JsonObject err = new JsonObject();
            err.addProperty("code", 401);
            err.addProperty("message", "Invalid Credentials");
            o.add("error", err);
            send(ex, 401, o.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
            return;
        }
        // Google returns the names stored on the account; here they come from the e-mail's local
        // part split on '.', '_' or '-' and capitalised, so "an.van-nguyen@x" gives given "An",
        // family "Nguyen", name "An Nguyen", and "lan@x" gives "Lan" for all three.
        String[] parts = email.substring(0, at).split("[._-]+");
        String given = cap(parts[0]), family = cap(parts[parts.length - 1]);
        // Google gives each account its own fixed id; here it is 100000000000 plus the lower-cased
        // address's hash read as unsigned, so one address gets the same id in every run whatever
        // its letter case.
        o.addProperty("id", String.valueOf(100000000000L + Integer.toUnsignedLong(email.toLowerCase().hashCode())));
        o.addProperty("email", email);
        o.addProperty("name", parts.length > 1 ? given + " " + family : given);
        o.addProperty("given_name", given);
        o.addProperty("family_name", family);
        // Fixed here, where Google reports the account's own locale.
        o.addProperty("locale", "vi");
        send(ex, 200, o.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    private static String cap(String s) {
        return s.isEmpty() ? s : Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    /** Images: the covers users saved, else the files under root/files. */
    private static void file(HttpExchange ex) throws IOException {
        readAll(ex);
        String path = ex.getRequestURI().getPath().substring("/files/".length());
        byte[] data;
        synchronized (LOCK) {
            data = uploads.get(path);
        }
        File f = new File(root, "files/" + path);
        if (data == null && !path.contains("..") && f.isFile()) data = Files.readAllBytes(f.toPath());
        if (data == null) send(ex, 404, new byte[0], "text/plain");
        else send(ex, 200, data, path.endsWith(".png") ? "image/png" : "application/octet-stream");
    }

    private static byte[] readAll(HttpExchange ex) throws IOException {
        return ex.getRequestBody().readAllBytes();
    }

    private static void send(HttpExchange ex, int code, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
