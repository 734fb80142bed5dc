/*
 * Runs an in-process HTTP server for tests. serve merges a request's query, form or multipart
 * fields into one map, then route picks the handler from the method and path while holding the Db
 * lock, so one request at a time reads or changes the data. Answers are JSON with a message, plus
 * error_code on failure; photos go out as raw bytes. The server, the data and the generated PNGs
 * are static and shared by start, stop, reset and db().
 */
package apistub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's own HTTP/JSON API server (the real one is not available). Its contract is
 * the request classes of com.evmelia.stylexstyle.request: their URLs under Constants.BASE_URL,
 * methods, parameters and the JSON their parseNetworkResponse reads. It answers from the data in
 * Db, loaded from the seed file apistub/seed.json, listens on this machine only, on the port of
 * the setting sxs.api.port (8765), and serves the photos it holds (uploaded ones, and solid-colour
 * PNGs it makes for the seed). check_version lets through versions at or above the setting
 * sxs.min.version (0).
 *
 * Tests: start() (once per JVM; later calls do nothing while it listens), stop() (no answer until
 * the next start()), reset() (back to the seed), db() (the data, to read or to add to).
 */
public final class ApiServer {

    private static HttpServer server;
    private static Db db;
    private static final Map<String, byte[]> generated = new ConcurrentHashMap<String, byte[]>();
    private static final Pattern ITEM_FIELD = Pattern.compile("post\\[items_attributes\\[(\\d+)\\]\\[(\\w+)\\]\\]");

    private ApiServer() {
    }

    /** Starts the server with the seed data unless it runs already; returns its base URL. */
    public static synchronized String start() {
        if (server == null) {
            int port = Integer.getInteger("sxs.api.port", 8765);
            if (db == null) {
                db = new Db("http://localhost:" + port + "/");
                db.load(seed());
            }
            try {
                final HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
                s.createContext("/", new HttpHandler() {
                    public void handle(HttpExchange ex) throws IOException {
                        serve(ex);
                    }
                });
                s.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
                    public Thread newThread(Runnable r) {
                        Thread t = new Thread(r, "api-stub");
                        t.setDaemon(true);
                        return t;
                    }
                }));
                // started from a daemon thread, so that the server's own dispatcher thread is one
                // too and keeps no JVM alive
                Thread starter = new Thread(new Runnable() {
                    public void run() {
                        s.start();
                    }
                });
                starter.setDaemon(true);
                starter.start();
                // join waits until s.start() has run, so server is set only after the server has
                // started. A port already in use fails in create above and becomes the
                // IllegalStateException.
                starter.join();
                server = s;
            } catch (IOException | InterruptedException e) {
                throw new IllegalStateException("API server stand-in cannot listen on port " + port, e);
            }
        }
        return db.base;
    }

    /** Stops listening, as when the network is lost; start() listens again, on the same data. */
    public static synchronized void stop() {
        server.stop(0);
        server = null;
    }

    /** Drops all data (users, sessions, posts, uploads ...) and loads the seed again. */
    public static synchronized void reset() {
        start();
        db.load(seed());
    }

    public static synchronized Db db() {
        start();
        return db;
    }

    private static JsonObject seed() {
        InputStream in = ApiServer.class.getResourceAsStream("seed.json");
        if (in == null) throw new IllegalStateException("apistub/seed.json is not on the class path");
        return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static void serve(HttpExchange ex) throws IOException {
        try {
            Map<String, String> q = params(ex.getRequestURI().getRawQuery());
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            Map<String, byte[]> files = new HashMap<String, byte[]>();
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                q.putAll(params(new String(body, StandardCharsets.UTF_8)));
            } else if (type != null && type.startsWith("multipart/form-data")) {
                q.putAll(multipart(body, type, files));
            }
            synchronized (db) {
                route(ex, ex.getRequestMethod(), ex.getRequestURI().getRawPath().replaceFirst("^/+", ""), q, files);
            }
        } catch (NumberFormatException e) {
            // parseInt of a missing id (null) or of text such as user_id=abc ends here, so such
            // calls get 400 rather than 500.
            json(ex, 400, error(400, "Bad request: " + e.getMessage()));
        } catch (Exception e) {
            e.printStackTrace();
            json(ex, 500, error(500, String.valueOf(e)));
        } finally {
            ex.close();
        }
    }

    private static void route(HttpExchange ex, String method, String path, Map<String, String> q,
            Map<String, byte[]> files) throws IOException {
        Integer viewer = db.userOf(q.get("access_token"));
        String call = method + " " + path;
        if (call.equals("GET check_version")) {
            JsonObject o = new JsonObject();
            // With sxs.min.version set to 1.10, android_version 1.9 compares 9 with 10 and gets
            // status false, while 1.10.1 passes.
            o.addProperty("status", compareVersions(q.get("android_version"), System.getProperty("sxs.min.version", "0")) >= 0);
            json(ex, 200, o);
        } else if (call.equals("POST user/login_by_email")) {
            Db.User u = db.userByEmail(String.valueOf(q.get("email")).trim());
            if (u == null || u.password == null) {
                json(ex, 401, error(1101, "Email is not registered"));
            } else if (!u.password.equals(q.get("password"))) {
                json(ex, 401, error(1102, "Wrong password"));
            } else {
                json(ex, 200, session("Login successfully", u.id));
            }
        } else if (call.equals("POST user/login")) {
            String fbToken = q.get("facebook_access_token");
            Db.User u = db.userByFacebookToken(fbToken);
            if (u == null) {
                // first Facebook login with this account: the server makes its user
                u = db.users.get(db.addUser(null, null, "Facebook User"));
                u.facebookToken = fbToken;
            }
            json(ex, 200, session("Login successfully", u.id));
        } else if (call.equals("POST user/register")) {
            register(ex, q);
        } else if (call.equals("GET users/info")) {
            Db.User u = db.users.get(Integer.parseInt(q.get("user_id")));
            if (u == null) json(ex, 404, error(404, "User not found"));
            else json(ex, 200, db.userJson(u, viewer, true));
        } else if (call.equals("GET user/search")) {
            json(ex, 200, db.searchUsers(q.get("keywords"), viewer));
        } else if (call.equals("GET suggest_users")) {
            json(ex, 200, db.suggestedUsers(viewer));
        } else if (path.equals("user/following") && (method.equals("POST") || method.equals("DELETE"))) {
            if (!loggedIn(ex, viewer)) return;
            int userId = Integer.parseInt(q.get("user_id"));
            if (!db.users.containsKey(userId)) {
                json(ex, 404, error(404, "User not found"));
            } else if (method.equals("DELETE")) {
                db.unfollow(viewer, userId);
                json(ex, 200, message("Unfollowed successfully"));
            } else {
                db.follow(viewer, userId);
                json(ex, 200, message("Followed successfully"));
            }
        } else if (call.equals("GET posts")) {
            json(ex, 200, db.feed(q.get("type"), viewer, page(q)));
        } else if (call.equals("POST posts")) {
            postALook(ex, viewer, q, files);
        } else if (path.matches("posts/\\d+") && (method.equals("GET") || method.equals("DELETE"))) {
            int postId = Integer.parseInt(path.substring(6));
            Db.Post p = db.posts.get(postId);
            if (method.equals("GET")) {
                if (p == null) json(ex, 404, error(303, "Post not found"));
                else json(ex, 200, db.postJson(p, viewer));
            } else if (loggedIn(ex, viewer)) {
                if (p == null) {
                    json(ex, 200, error(303, "Post not found"));
                } else if (p.userId != viewer) {
                    json(ex, 200, error(304, "You are not allowed to delete this post"));
                } else {
                    db.deletePost(postId);
                    json(ex, 200, message("Deleted the post successfully"));
                }
            }
        } else if (call.equals("GET posts_search")) {
            json(ex, 200, db.search(q.get("keyword"), viewer, page(q)));
        } else if (call.equals("GET likings/posts")) {
            if (loggedIn(ex, viewer)) json(ex, 200, db.likedPosts(viewer));
        } else if (call.equals("GET likings/likers")) {
            Db.Post p = namedPost(ex, q);
            if (p == null) return;
            JsonArray likers = new JsonArray();
            for (Integer id : db.likers(p.id)) likers.add(db.userJson(db.users.get(id), viewer, false));
            JsonObject o = new JsonObject();
            o.add("likers", likers);
            json(ex, 200, o);
        } else if (path.equals("likings") && (method.equals("POST") || method.equals("DELETE"))) {
            if (!loggedIn(ex, viewer)) return;
            Db.Post p = namedPost(ex, q);
            if (p == null) return;
            if (method.equals("POST")) {
                db.like(viewer, p.id);
                json(ex, 200, message("Like successfully"));
            } else {
                db.unlike(viewer, p.id);
                json(ex, 200, message("Unlike successfully"));
            }
        } else if (call.equals("GET comments")) {
            Db.Post p = namedPost(ex, q);
            if (p == null) return;
            JsonObject o = new JsonObject();
            o.add("comments", db.commentsJson(p, viewer));
            json(ex, 200, o);
        } else if (call.equals("POST comments")) {
            if (!loggedIn(ex, viewer)) return;
            Db.Post p = namedPost(ex, q);
            if (p == null) return;
            db.comment(viewer, p.id, q.get("content"));
            json(ex, 200, message("Post a comment successfully"));
        } else if (call.equals("GET stores")) {
            JsonArray arr = new JsonArray();
            for (Db.Store s : db.stores) {
                JsonObject o = new JsonObject();
                o.addProperty("name", s.name);
                o.addProperty("url", s.url);
                arr.add(o);
            }
            json(ex, 200, arr);
        } else if (call.equals("GET tags")) {
            json(ex, 200, db.popularTags());
        } else if (call.equals("POST item_click")) {
            Db.Item item = db.item(Integer.parseInt(q.get("item_id")));
            if (item == null) {
                json(ex, 404, error(404, "Item not found"));
            } else {
                item.clicks++;
                json(ex, 200, message("success"));
            }
        } else if (call.equals("POST report_inappropriate")) {
            Db.Post p = namedPost(ex, q);
            if (p == null) return;
            // A report made without a valid access token is kept with user id 0.
            db.reports.add(new int[] {p.id, viewer == null ? 0 : viewer});
            json(ex, 200, message("Reported successfully"));
        } else if (call.equals("POST push_token")) {
            db.devices.put(q.get("device_id"), viewer == null ? 0 : viewer);
            json(ex, 200, message("Updated successfully"));
        } else if (method.equals("GET") && path.startsWith("photos/")) {
            photo(ex, path.substring(7));
        } else {
            json(ex, 404, error(404, "No such call: " + call));
        }
    }

    /** The post the call names by post_id, or null once the 404 is sent. */
    private static Db.Post namedPost(HttpExchange ex, Map<String, String> q) throws IOException {
        Db.Post p = db.posts.get(Integer.parseInt(q.get("post_id")));
        if (p == null) json(ex, 404, error(303, "Post not found"));
        return p;
    }

    private static void register(HttpExchange ex, Map<String, String> q) throws IOException {
        String email = q.get("email");
        String password = q.get("password");
        String fault = null;
        if (blank(email) || blank(password)) fault = "Email and password are required";
        else if (!password.equals(q.get("password_confirmation"))) fault = "Password confirmation doesn't match Password";
        else if (db.userByEmail(email.trim()) != null) fault = "Email has already been taken";
        if (fault != null) {
            // the message is JSON text of its own, with the reason under "error"
            JsonObject reason = new JsonObject();
            reason.addProperty("error", fault);
            json(ex, 422, error(802, reason.toString()));
            return;
        }
        String name = (orEmpty(q.get("givenName")) + " " + orEmpty(q.get("familyName"))).trim();
        int id = db.addUser(email.trim(), password, name.isEmpty() ? email.trim() : name);
        db.users.get(id).profile.putAll(q);
        db.users.get(id).profile.remove("password");
        db.users.get(id).profile.remove("password_confirmation");
        json(ex, 200, session("Register Successfully", id));
    }

    /** multipart: access_token, post[caption], post[photo] (file), post[items_attributes[i][name|price|item_url]]. */
    private static void postALook(HttpExchange ex, Integer viewer, Map<String, String> q, Map<String, byte[]> files)
            throws IOException {
        if (!loggedIn(ex, viewer)) return;
        byte[] photo = files.get("post[photo]");
        if (photo == null || photo.length == 0) {
            json(ex, 400, error(400, "The photo is missing"));
            return;
        }
        TreeMap<Integer, Map<String, String>> items = new TreeMap<Integer, Map<String, String>>();
        for (Map.Entry<String, String> e : q.entrySet()) {
            Matcher m = ITEM_FIELD.matcher(e.getKey());
            if (m.matches()) {
                int i = Integer.parseInt(m.group(1));
                if (!items.containsKey(i)) items.put(i, new HashMap<String, String>());
                items.get(i).put(m.group(2), e.getValue());
            }
        }
        int postId = db.addPost(viewer, orEmpty(q.get("post[caption]")), null);
        // For post 7 the photo is stored as u7.jpg, and photo() serves it at base + photos/u7.jpg.
        String name = "u" + postId + ".jpg";
        db.photos.put(name, photo);
        Db.Post p = db.posts.get(postId);
        p.photoUrl = db.base + "photos/" + name;
        for (Map<String, String> item : items.values()) {
            String price = item.get("price");
            db.addItem(postId, orEmpty(item.get("name")), blank(price) ? 0 : Double.parseDouble(price),
                    orEmpty(item.get("item_url")));
        }
        JsonObject o = message("Posted successfully");
        o.add("post", db.postJson(p, viewer));
        json(ex, 200, o);
    }

    /** An uploaded photo, or c<RRGGBB>.png: a solid-colour square made here. */
    private static void photo(HttpExchange ex, String name) throws IOException {
        byte[] data = db.photos.get(name);
        if (data != null) {
            send(ex, 200, "image/jpeg", data);
            return;
        }
        Matcher m = Pattern.compile("c([0-9A-Fa-f]{6})\\.png").matcher(name);
        if (!m.matches()) {
            send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        data = generated.get(name);
        if (data == null) {
            // For c00FF00.png the hex gives 0x00FF00, which makes a 240 x 240 green square; it is
            // made once and then kept in generated.
            int rgb = Integer.parseInt(m.group(1), 16);
            BufferedImage img = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < img.getHeight(); y++) {
                for (int x = 0; x < img.getWidth(); x++) img.setRGB(x, y, rgb);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            data = out.toByteArray();
            generated.put(name, data);
        }
        send(ex, 200, "image/png", data);
    }

    // ---- helpers ----

    private static JsonObject session(String message, int userId) {
        JsonObject data = new JsonObject();
        data.addProperty("id", userId);
        data.addProperty("access_token", db.login(userId));
        JsonObject o = message(message);
        o.add("data", data);
        return o;
    }

    private static boolean loggedIn(HttpExchange ex, Integer viewer) throws IOException {
        if (viewer == null) json(ex, 401, error(401, "Invalid access token"));
        return viewer != null;
    }

    private static JsonObject message(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("message", message);
        return o;
    }

    private static JsonObject error(int code, String message) {
        JsonObject o = message(message);
        o.addProperty("error_code", code);
        return o;
    }

    private static int page(Map<String, String> q) {
        return blank(q.get("page")) ? 1 : Integer.parseInt(q.get("page"));
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** Compares the numbers in two version names: "1.10" is above "1.9"; missing parts are 0. */
    static int compareVersions(String a, String b) {
        Matcher ma = Pattern.compile("\\d+").matcher(a == null ? "" : a);
        Matcher mb = Pattern.compile("\\d+").matcher(b == null ? "" : b);
        while (true) {
            boolean fa = ma.find(), fb = mb.find();
            if (!fa && !fb) return 0;
            long x = fa ? Long.parseLong(ma.group()) : 0, y = fb ? Long.parseLong(mb.group()) : 0;
            if (x != y) return x < y ? -1 : 1;
        }
    }

    private static Map<String, String> params(String raw) throws UnsupportedEncodingException {
        Map<String, String> m = new HashMap<String, String>();
        if (raw == null) return m;
        for (String kv : raw.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            m.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"),
                    i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
        return m;
    }

    /** The text fields of a multipart/form-data body; file parts go to files, by field name. */
    static Map<String, String> multipart(byte[] body, String contentType, Map<String, byte[]> files) {
        Map<String, String> fields = new HashMap<String, String>();
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        if (!bm.find()) return fields;
        byte[] delimiter = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            int next = indexOf(body, delimiter, start);
            // Parsing ends at the closing delimiter, which is followed by --, or when no later
            // delimiter is found, so a truncated last part is dropped.
            if (next < 0 || (body.length > start + 1 && body[start] == '-' && body[start + 1] == '-')) break;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headersEnd < 0 || headersEnd > next) break;
            String headers = new String(body, start, headersEnd - start, StandardCharsets.ISO_8859_1);
            int from = headersEnd + 4;
            int to = Math.max(from, next - 2); // the CRLF before the next delimiter
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (name.find()) {
                if (headers.contains("filename=")) {
                    byte[] data = new byte[to - from];
                    System.arraycopy(body, from, data, 0, data.length);
                    files.put(name.group(1), data);
                } else {
                    Matcher cs = Pattern.compile("(?i)charset=([\\w-]+)").matcher(headers);
                    Charset charset = cs.find() ? Charset.forName(cs.group(1)) : StandardCharsets.UTF_8;
                    fields.put(name.group(1), new String(body, from, to - from, charset));
                }
            }
            at = next;
        }
        return fields;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void json(HttpExchange ex, int status, JsonElement body) throws IOException {
        send(ex, status, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        // HttpExchange takes -1 to mean no body, so an empty answer sends no content.
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        if (data.length > 0) ex.getResponseBody().write(data);
    }
}
