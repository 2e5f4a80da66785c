/*
 * Stands in for the app's API server (ApplicationConfigure.getHost()), its account service and the
 * uploader's Qiniu up host (a form upload POSTed to /, kept under /files/ by its key): a
 * small HTTP server on 127.0.0.1 answering the paths the app requests, in the JSON shapes its beans
 * parse, computed from the in-memory State seeded from seed.json. It also serves the files the seed
 * points at (/files/...), two web pages for the in-app browser (/web/...) and debug paths for tests
 * (/_stats, /_reset, /_fail, /_alert, /_token).
 *
 * Run: java -cp CLASSES:gson.jar apistandin.ApiServer [port (8090)] [seed file]
 * In tests: ApiServer s = new ApiServer(0, seedFile); s.start(); s.getBaseUrl(); ... s.stop();
 */
package apistandin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Answers HTTP requests on the loopback interface through one handler, serve, which parses query,
 * form and multipart parameters into a Req and then picks a branch by path: stored or generated
 * files, the two HTML pages, the debug paths, or the API routes. The debug and API branches run
 * while holding the server's lock, so their reads and changes of the shared State do not
 * interleave. start must run before any request, since it loads the seed and creates that State;
 * /_reset later swaps it for a new one. Before routing, api counts the path and uses up a failure
 * queued by /_fail. It then throws for a trigger id and resolves the caller from the access-token
 * header. Any ApiError or other runtime failure becomes a JSON error body, and every "{base}" in a
 * text reply is replaced with the base URL taken from the request's Host header.
 */
public class ApiServer {
    public static final String DEFAULT_SEED = "stubs/apistandin/seed.json";
    private static final long DAY = 24 * 3600;
    /** The messages of the error codes the app's error processors and ApiRequest react to. */
    private static final Map<Integer, String> MESSAGES = new HashMap<>();

    static {
        String[] pairs = {"11021", "This account has been banned", "10120", "Please verify your account to go on",
                "11031", "Please finish this on the web page", "11041", "The phone number of this account was unbound",
                "11044", "The phone number of this account was unbound", "10108", "Your sign-in was revoked, please log in again",
                "10109", "Please log in first", "10110", "The access token has expired",
                "10111", "The session has expired, please log in again", "99999", "Please open the page to go on"};
        for (int i = 0; i < pairs.length; i += 2) {
            MESSAGES.put(Integer.parseInt(pairs[i]), pairs[i + 1]);
        }
    }

    private final int port;
    private final File seedFile;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private HttpServer server;
    private ExecutorService executor;
    private State state;

    /** port 0 takes any free port (see getPort); a null seedFile is DEFAULT_SEED. */
    public ApiServer(int port, File seedFile) {
        this.port = port;
        this.seedFile = seedFile != null ? seedFile : new File(DEFAULT_SEED);
    }

    public ApiServer(int port, String seedPath) {
        this(port, seedPath == null ? null : new File(seedPath));
    }

    public static void main(String[] args) throws IOException {
        ApiServer server = new ApiServer(args.length > 0 ? Integer.parseInt(args[0]) : 8090,
                args.length > 1 ? args[1] : null);
        server.start();
        System.out.println("API stand-in on " + server.getBaseUrl());
    }

    public synchronized void start() throws IOException {
        state = new State(new String(Files.readAllBytes(seedFile.toPath()), "UTF-8"));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "api-standin");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::serve);
        server.start();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    /** An API error: the body {"error", "error_code", "request"} that ErrorBean reads. */
    static final class ApiError extends RuntimeException {
        final int status;
        final int code;

        ApiError(int status, int code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    /** The error a trigger id or /_fail asks for; the auth and account codes answer 403. */
    static ApiError triggered(int code, int status) {
        String message = MESSAGES.containsKey(code) ? MESSAGES.get(code) : "Error " + code + " from the API stand-in";
        return new ApiError(status > 0 ? status : (code >= 10100 && code < 12000 ? 403 : 400), code, message);
    }

    static final class Req {
        String method;
        String path;
        String base;
        String token;
        String agent;
        long uid;
        final Map<String, String> params = new LinkedHashMap<>();
        final Map<String, byte[]> files = new LinkedHashMap<>();
        final Map<String, String> fileNames = new LinkedHashMap<>();

        String str(String key) {
            String v = params.get(key);
            return v == null ? "" : v.trim();
        }

        long num(String key) {
            try {
                return str(key).isEmpty() ? 0 : (long) Double.parseDouble(str(key));
            } catch (NumberFormatException e) {
                throw new ApiError(400, 10008, "Bad parameter: " + key);
            }
        }

        long required(String key) {
            if (num(key) <= 0) {
                throw new ApiError(400, 10008, "Missing or bad parameter: " + key);
            }
            return num(key);
        }

        int count() {
            return num("count") <= 0 ? 20 : (int) Math.min(num("count"), 100);
        }
    }

    static final class Reply {
        int status = 200;
        String text;
        byte[] bytes;
        String type = "application/json; charset=utf-8";
        String alert;
    }

    private void serve(HttpExchange ex) throws IOException {
        Reply reply;
        Req r = new Req();
        r.base = getBaseUrl();
        r.path = ex.getRequestURI().getPath();
        try {
            parse(ex, r);
            if (r.path.startsWith("/files/")) {
                reply = file(r);
            } else if (r.path.startsWith("/web/") && r.path.endsWith(".html")) {
                reply = page(r);
            } else {
                synchronized (this) {
                    reply = r.path.startsWith("/_") ? debug(r) : api(r);
                }
            }
        } catch (ApiError e) {
            reply = json(e.status, errorBody(e, r.path));
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = json(500, errorBody(new ApiError(500, 500, "Stand-in failure: " + e), r.path));
        }
        byte[] body = reply.text != null ? reply.text.replace("{base}", r.base).getBytes("UTF-8") : reply.bytes;
        ex.getResponseHeaders().set("Content-Type", reply.type);
        if (reply.alert != null) {
            ex.getResponseHeaders().set("X-MP-Alert", reply.alert);
        }
        ex.sendResponseHeaders(reply.status, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    /** Query and body parameters (form or multipart), the token and the base URL of the request. */
    private static void parse(HttpExchange ex, Req r) throws IOException {
        r.method = ex.getRequestMethod();
        String host = ex.getRequestHeaders().getFirst("Host");
        r.base = host != null ? "http://" + host : r.base;
        r.token = ex.getRequestHeaders().getFirst("access-token");
        r.agent = ex.getRequestHeaders().getFirst("User-Agent");
        decodeForm(ex.getRequestURI().getRawQuery(), r.params);
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        InputStream in = ex.getRequestBody();
        byte[] chunk = new byte[8192];
        for (int n; (n = in.read(chunk)) != -1; ) {
            buffer.write(chunk, 0, n);
        }
        byte[] body = buffer.toByteArray();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(body, ("--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "")).getBytes("UTF-8"), r);
        } else if (body.length > 0 && (type == null || type.contains("x-www-form-urlencoded"))) {
            decodeForm(new String(body, "UTF-8"), r.params);
        } else if (body.length > 0) {
            r.params.put("_body", new String(body, "UTF-8"));
        }
    }

    private static void decodeForm(String form, Map<String, String> into) throws IOException {
        for (String pair : form == null || form.isEmpty() ? new String[0] : form.split("&")) {
            int eq = pair.indexOf('=');
            into.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static void parseMultipart(byte[] body, byte[] mark, Req r) throws IOException {
        for (int at = indexOf(body, mark, 0), next; at >= 0; at = next) {
            int start = at + mark.length + 2;
            next = indexOf(body, mark, start);
            int headerEnd = next < 0 ? -1 : indexOf(body, "\r\n\r\n".getBytes("UTF-8"), start);
            if (headerEnd < 0) {
                break;
            }
            String headers = new String(body, start, headerEnd - start, "UTF-8");
            byte[] data = new byte[Math.max(0, next - 2 - (headerEnd + 4))];
            System.arraycopy(body, headerEnd + 4, data, 0, data.length);
            String name = attr(headers, "name");
            String fileName = attr(headers, "filename");
            if (fileName != null) {
                r.files.put(name, data);
                r.fileNames.put(name, fileName);
            } else if (name != null) {
                r.params.put(name, new String(data, "UTF-8"));
            }
        }
    }

    private static String attr(String headers, String key) {
        int i = Math.max(headers.indexOf(" " + key + "=\""), headers.indexOf(";" + key + "=\""));
        return i < 0 ? null : headers.substring(i + key.length() + 3, headers.indexOf('"', i + key.length() + 3));
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        outer:
        for (int i = from; i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private Reply json(int status, JsonElement body) {
        Reply reply = new Reply();
        reply.status = status;
        reply.text = gson.toJson(body);
        return reply;
    }

    private JsonObject errorBody(ApiError e, String path) {
        JsonObject o = new JsonObject();
        o.addProperty("error", e.getMessage());
        o.addProperty("error_code", e.code);
        o.addProperty("request", path);
        if (e.code == 99999) {
            JsonObject redirect = new JsonObject();
            redirect.addProperty("redirect_url", "{base}/web/page2.html");
            o.add("trigger_redirect", redirect);
        }
        return o;
    }

    // ---------------------------------------------------------------- API

    private Reply api(Req r) throws IOException {
        Integer seen = state.requests.get(r.path);
        state.requests.put(r.path, seen == null ? 1 : seen + 1);
        int[] fail = state.failures.get(r.path);
        if (fail != null) {
            if (--fail[1] <= 0) {
                state.failures.remove(r.path);
            }
            throw triggered(fail[0], fail[2]);
        }
        for (String key : new String[]{"id", "uid", "comment_id", "sdk_token"}) {
            if (state.triggers.containsKey(r.num(key))) {
                throw triggered(state.triggers.get(r.num(key)), 0);
            }
        }
        r.uid = viewer(r);
        Reply reply = json(200, route(r));
        if (state.alerts.containsKey(r.path)) {
            JsonObject alert = state.alerts.get(r.path).deepCopy();
            alert.remove("path");
            reply.alert = URLEncoder.encode(gson.toJson(alert).replace("{base}", r.base), "UTF-8");
        }
        return reply;
    }

    /** The signed-in user of the access-token header: 0 without one, an error for a bad one. */
    private long viewer(Req r) {
        if (r.token == null || r.token.isEmpty()) {
            return 0;
        }
        Long uid = state.tokens.get(r.token);
        if (uid == null) {
            throw triggered(10108, 0);
        }
        JsonObject user = state.users.get(uid);
        if (State.banned(user)) {
            throw triggered(11021, 0);
        }
        return user == null ? 0 : uid;
    }

    private static long needUser(Req r) {
        if (r.uid <= 0) {
            throw triggered(10109, 0);
        }
        return r.uid;
    }

    private JsonObject user(long id) {
        JsonObject u = state.users.get(id);
        if (u == null) {
            throw new ApiError(404, 20102, "This user does not exist");
        } else if (u.has("error_code")) {
            throw new ApiError(403, u.get("error_code").getAsInt(), u.get("error").getAsString());
        }
        return u;
    }

    private JsonObject media(long id) {
        if (!state.media.containsKey(id)) {
            throw new ApiError(404, 20401, "This video has been deleted");
        }
        return state.media.get(id);
    }

    private JsonObject comment(long id) {
        if (!state.comments.containsKey(id)) {
            throw new ApiError(404, 20308, "This comment has been deleted");
        }
        return state.comments.get(id);
    }

    private static JsonObject result() {
        JsonObject o = new JsonObject();
        o.addProperty("result", true);
        return o;
    }

    /** The page-th slice of count items (page and count from the request). */
    private static <T> List<T> slice(List<T> all, Req r) {
        int from = (int) (Math.max(1, r.num("page")) - 1) * r.count();
        return all.subList(Math.min(from, all.size()), Math.min(from + r.count(), all.size()));
    }

    /** Newest first by id; max_id and since_id cursors, else page; count items. */
    private static List<JsonObject> page(List<JsonObject> items, Req r) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : items) {
            long id = State.num(o, "id");
            if ((r.num("max_id") <= 0 || id < r.num("max_id")) && (r.num("since_id") <= 0 || id > r.num("since_id"))) {
                list.add(o);
            }
        }
        Collections.sort(list, (a, b) -> Long.compare(State.num(b, "id"), State.num(a, "id")));
        return r.num("max_id") > 0 ? list.subList(0, Math.min(r.count(), list.size())) : slice(list, r);
    }

    private JsonArray render(List<JsonObject> items, String kind, long viewer) {
        JsonArray out = new JsonArray();
        for (JsonObject o : items) {
            out.add(kind.equals("media") ? state.renderMedia(o, viewer) : kind.equals("user")
                    ? state.renderUser(o, viewer) : state.renderComment(o, viewer, kind.equals("comment")));
        }
        return out;
    }

    private JsonElement route(Req r) throws IOException {
        switch (r.path) {
            case "/hot/recommend.json":
                return hot(r);
            case "/feed/user_media.json":
                return userMedia(r);
            case "/feed/friend.json":
                return friendFeed(r);
            case "/media/show.json":
                return state.renderMedia(media(r.required("id")), r.uid);
            case "/media/destroy.json":
                return destroyMedia(r);
            case "/media/share.json":
                State.add(media(r.required("id")), "share_count", 1);
                state.record("share_media", r.params);
                return result();
            case "/media/unlock.json":
                needUser(r);
                media(r.required("id")).addProperty("locked", false);
                return result();
            case "/media/get_dispatch_video.json":
                if (r.str("video").isEmpty()) {
                    throw new ApiError(400, 10008, "Missing parameter: video");
                }
                JsonObject dispatch = new JsonObject();
                dispatch.addProperty("dispatch_video", r.str("video"));
                return dispatch;
            case "/friendship/friend.json":
            case "/friendship/follower.json":
                return friendships(r, r.path.endsWith("follower.json"));
            case "/friendship/create.json":
            case "/friendship/destroy.json":
                return follow(r, r.path.endsWith("create.json"));
            case "/like/create.json":
            case "/like/destroy.json":
                return like(r, r.path.endsWith("create.json"));
            case "/user/show.json":
                return state.renderUser(user(r.num("id") > 0 ? r.num("id") : named("name", r)), r.uid);
            case "/user/show_current.json":
                return state.renderUser(state.users.get(needUser(r)), r.uid);
            case "/user/update.json":
                return updateUser(r);
            case "/user/share.json":
                user(r.required("id"));
                state.record("share_user", r.params);
                return result();
            case "/user/account_create.json":
                return createAccount(r);
            case "/user/upload_avatar.json":
                return uploadAvatar(r);
            case "/":
                return qiniuUpload(r);
            case "/oauth/verify_credentials.json":
                return oauth(account(r));
            case "/search/user.json":
                List<JsonObject> found = new ArrayList<>();
                for (JsonObject u : state.users.values()) {
                    if (!r.str("q").isEmpty() && !u.has("error_code") && u.get("screen_name").getAsString()
                            .toLowerCase().contains(r.str("q").toLowerCase())) {
                        found.add(u);
                    }
                }
                return render(slice(found, r), "user", r.uid);
            case "/common/interact.json":
                state.record("interact", r.params);
                JsonObject polling = new JsonObject();
                polling.addProperty("interval", state.seed.has("interval") ? state.seed.get("interval").getAsInt() : 180);
                if (state.seed.has("version") && (r.str("fields").isEmpty() || r.str("fields").contains("upgrade"))) {
                    polling.add("upgrade", state.seed.get("version"));
                }
                return polling;
            case "/common/web_share.json":
                state.record("share_web", r.params);
                return result();
            case "/message/android.json":
                return messages(r);
            case "/remind/unread_count.json":
                return unreadCount(r);
            case "/comment/show.json":
                return showComments(r);
            case "/comment/sub.json":
                comment(r.required("id"));
                JsonObject info = new JsonObject();
                info.add("comments", render(page(state.replies(r.required("id")), r), "reply", r.uid));
                return info;
            case "/comment/create.json":
                return createComment(r);
            case "/comment/destroy.json":
                return destroyComment(r);
            case "/comment/create_like.json":
            case "/comment/destroy_like.json":
            case "/comment/create_dislike.json":
            case "/comment/destroy_dislike.json":
                return likeComment(r);
            case "/share/video.json":
            case "/share/external.json":
            case "/push/callback.json":
            case "/video/play.json":
                state.record(r.path.substring(1, r.path.length() - 5).replace('/', '_'), r.params);
                return result();
            case "/account/login.json":
                return accountLogin(r);
            case "/account/login_verify_code.json":
                if (!r.str("phone").matches("\\d{11}")) {
                    return meta(20171, "Please enter a valid phone number");
                }
                state.record("verify_code", r.params);
                return meta(0, "");
            case "/web/proxy.json":
                if ("POST".equals(r.method)) {
                    needUser(r);
                }
                JsonObject echo = result();
                echo.addProperty("method", r.method);
                echo.addProperty("uid", r.uid);
                echo.add("params", gson.toJsonTree(r.params));
                return echo;
            default:
                throw new ApiError(404, 404, "No such API path: " + r.path);
        }
    }

    /** The id of the user whose screen name is the parameter, 0 when none. */
    private long named(String key, Req r) {
        if (r.str(key).isEmpty()) {
            throw new ApiError(400, 10008, "Missing parameter: id or " + key);
        }
        for (JsonObject u : state.users.values()) {
            if (u.get("screen_name").getAsString().equalsIgnoreCase(r.str(key))) {
                return State.num(u, "id");
            }
        }
        return 0;
    }

    private JsonElement hot(Req r) {
        List<JsonObject> all = new ArrayList<>(state.media.values());
        Collections.sort(all, (a, b) -> a.get("like_count").getAsInt() != b.get("like_count").getAsInt()
                ? b.get("like_count").getAsInt() - a.get("like_count").getAsInt()
                : Long.compare(State.num(b, "id"), State.num(a, "id")));
        JsonArray out = new JsonArray();
        for (JsonObject m : slice(all, r)) {
            JsonObject item = new JsonObject();
            item.addProperty("type", "media");
            item.add("id", m.get("id"));
            item.add("recommend_id", m.get("id"));
            item.add("recommend_caption", m.get("caption"));
            item.add("recommend_cover_pic", m.get("cover_pic"));
            item.add("recommend_cover_pic_size", m.get("pic_size"));
            item.addProperty("is_popular", m.get("like_count").getAsInt() >= 100);
            item.add("media", state.renderMedia(m, r.uid));
            out.add(item);
        }
        return out;
    }

    private JsonElement userMedia(Req r) {
        long uid = r.num("uid") > 0 ? r.num("uid") : named("screen_name", r);
        user(uid);
        List<JsonObject> own = new ArrayList<>();
        for (JsonObject m : state.media.values()) {
            if (State.num(m, "uid") == uid) {
                own.add(m);
            }
        }
        return render(page(own, r), "media", r.uid);
    }

    private JsonElement friendFeed(Req r) {
        long me = needUser(r);
        List<JsonObject> feed = new ArrayList<>();
        for (JsonObject m : state.media.values()) {
            if (State.num(m, "uid") == me || state.follows.contains(me + ">" + State.num(m, "uid"))) {
                feed.add(m);
            }
        }
        state.feedRead.put(me, State.now());
        JsonArray out = new JsonArray();
        for (JsonObject m : page(feed, r)) {
            JsonObject item = new JsonObject();
            item.add("mid", m.get("id"));
            item.addProperty("insertDBTime", System.currentTimeMillis());
            item.add("mediaBean", state.renderMedia(m, me));
            out.add(item);
        }
        return out;
    }

    private JsonElement destroyMedia(Req r) {
        long id = r.required("id");
        if (State.num(media(id), "uid") != needUser(r)) {
            throw new ApiError(403, 20404, "You can only delete your own videos");
        }
        state.media.remove(id);
        state.comments.values().removeIf(c -> State.num(c, "media_id") == id);
        state.likes.removeIf(like -> like.endsWith(":" + id));
        return result();
    }

    private JsonElement friendships(Req r, boolean followers) {
        long uid = r.num("uid") > 0 ? r.num("uid") : needUser(r);
        user(uid);
        List<JsonObject> list = new ArrayList<>();
        for (String f : state.follows) {
            String[] pair = f.split(">");
            long other = Long.parseLong(pair[followers ? 0 : 1]);
            if (Long.parseLong(pair[followers ? 1 : 0]) == uid && state.users.containsKey(other)) {
                list.add(0, state.users.get(other));
            }
        }
        JsonArray out = render(slice(list, r), "user", r.uid);
        for (JsonElement u : followers && r.num("with_caption") == 1 ? out : new JsonArray()) {
            u.getAsJsonObject().addProperty("caption", "Follows you");
        }
        // Reading the first pages of one's own followers reads the new-follower messages.
        for (JsonObject msg : followers && uid == r.uid && r.num("page") < 3 ? state.messages : new ArrayList<JsonObject>()) {
            if (State.num(msg, "to") == uid && "follow".equals(msg.get("category").getAsString())) {
                msg.addProperty("is_unread", false);
            }
        }
        return out;
    }

    private JsonElement follow(Req r, boolean create) {
        long me = needUser(r);
        long id = r.required("id");
        JsonObject target = user(id);
        if (id == me) {
            throw new ApiError(400, 20505, "You cannot follow yourself");
        } else if (create == state.follows.contains(me + ">" + id)) {
            throw create ? new ApiError(400, 20506, "You already follow this user")
                    : new ApiError(400, 20508, "You do not follow this user");
        } else if (create) {
            state.follows.add(me + ">" + id);
            state.message(id, me, "follow", "follow", null, null, null, "started following you");
        } else {
            state.follows.remove(me + ">" + id);
        }
        State.add(target, "follower_count", create ? 1 : -1);
        State.add(state.users.get(me), "friend_count", create ? 1 : -1);
        return state.renderUser(target, me);
    }

    private JsonElement like(Req r, boolean create) {
        long me = needUser(r);
        long id = r.required("id");
        JsonObject m = media(id);
        if (create == state.likes.contains(me + ":" + id)) {
            throw create ? new ApiError(400, 20402, "You already like this video")
                    : new ApiError(400, 20403, "You have not liked this video");
        } else if (create) {
            state.likes.add(me + ":" + id);
            state.message(State.num(m, "uid"), me, "like", "like", id, null, null, "liked your video");
        } else {
            state.likes.remove(me + ":" + id);
        }
        State.add(m, "like_count", create ? 1 : -1);
        return result();
    }

    private JsonElement updateUser(Req r) {
        long me = needUser(r);
        JsonObject u = state.users.get(me);
        // Each sent field is checked against its pattern, then stored.
        String[] rules = {"screen_name", ".{1,20}", "gender", "[mf]", "birthday", "\\d{4}-\\d{2}-\\d{2}",
                "description", "(?s).{0,140}", "country", "-?\\d+", "province", "-?\\d+", "city", "-?\\d+", "avatar", ".+"};
        for (int i = 0; i < rules.length; i += 2) {
            if (r.params.containsKey(rules[i]) && !r.str(rules[i]).matches(rules[i + 1])) {
                throw new ApiError(400, i == 0 ? 20110 : 10008, "Bad parameter: " + rules[i]);
            }
        }
        long other = r.params.containsKey("screen_name") ? named("screen_name", r) : 0;
        if (other > 0 && other != me) {
            throw new ApiError(400, 20111, "This name is taken");
        }
        for (int i = 0; i < rules.length; i += 2) {
            if (r.params.containsKey(rules[i])) {
                u.addProperty(rules[i], r.str(rules[i]));
            }
        }
        for (String key : new String[]{"country", "province", "city"}) {
            if (r.params.containsKey(key)) {
                u.addProperty(key, r.num(key));
            }
        }
        return state.renderUser(u, me);
    }

    /** The app's OauthBean: tokens and the user, or need_register for an account with no user yet. */
    private JsonObject oauth(long uid) {
        JsonObject o = new JsonObject();
        String token = state.tokenFor(uid);
        o.addProperty("access_token", token);
        o.addProperty("expires_at", State.now() + 30 * DAY);
        o.addProperty("refresh_token", "refresh-" + token);
        o.addProperty("refresh_expires_at", State.now() + 60 * DAY);
        if (state.users.containsKey(uid)) {
            o.add("user", state.renderUser(state.users.get(uid), uid));
        } else {
            o.addProperty("need_register", true);
        }
        return o;
    }

    /** The account that sdk_token names (the account service's uid): a user or a pending account. */
    private long account(Req r) {
        long uid = r.num("sdk_token");
        if (!state.users.containsKey(uid) && !state.pendingAccounts.containsKey(uid)) {
            throw new ApiError(400, 10101, "Invalid sdk_token, please log in again");
        } else if (State.banned(state.users.get(uid))) {
            throw triggered(11021, 0);
        }
        return uid;
    }

    private JsonElement createAccount(Req r) {
        long uid = account(r);
        String phone = state.pendingAccounts.remove(uid);
        if (!state.users.containsKey(uid)) {
            JsonObject u = new JsonObject();
            u.addProperty("id", uid);
            u.addProperty("screen_name", "User" + uid);
            u.addProperty("avatar", "{base}/files/avatar4.png");
            u.addProperty("description", "");
            u.addProperty("created_at", State.now());
            u.addProperty("phone", phone);
            u.addProperty("follower_count", 0);
            u.addProperty("friend_count", 0);
            state.users.put(uid, u);
        }
        return oauth(uid);
    }

    private JsonElement uploadAvatar(Req r) {
        needUser(r);
        if (!r.files.containsKey("file") || r.files.get("file").length == 0) {
            throw new ApiError(400, 10008, "Missing file");
        }
        String fileName = r.fileNames.get("file");
        String name = "up" + state.nextId() + (fileName.contains(".") ? fileName.substring(fileName.lastIndexOf('.')) : ".jpg");
        state.uploads.put(name, r.files.get("file"));
        JsonObject o = new JsonObject();
        o.addProperty("url", "{base}/files/" + name);
        return o;
    }

    /** Qiniu's form upload (POST / of the up host, QnConfigFactory): the file is kept under its key. */
    private JsonElement qiniuUpload(Req r) throws IOException {
        // The upload token is split into its three colon-separated parts, but only the third part,
        // the base64url put policy, is decoded, and only its deadline is checked. The signature in
        // the second part is never verified, unlike Qiniu, which rejects a token whose signature
        // does not match its policy. The policy's scope is not compared with the form's key
        // either.
        String[] token = r.str("token").split(":");
        if (token.length != 3 || !r.files.containsKey("file")) {
            throw new ApiError(401, 401, "bad token");
        }
        JsonObject policy = gson.fromJson(new String(java.util.Base64.getUrlDecoder().decode(token[2]), "UTF-8"), JsonObject.class);
        if (State.num(policy, "deadline") < System.currentTimeMillis() / 1000) {
            throw new ApiError(401, 401, "expired token");
        }
        state.uploads.put(r.str("key"), r.files.get("file"));
        Map<String, String> seen = new LinkedHashMap<>();
        seen.put("key", r.str("key"));
        seen.put("size", String.valueOf(r.files.get("file").length));
        seen.put("user_agent", r.agent);
        state.record("qiniu_upload", seen);
        JsonObject o = new JsonObject();
        o.addProperty("key", r.str("key"));
        o.addProperty("url", "{base}/files/" + r.str("key"));
        return o;
    }

    private JsonElement messages(Req r) {
        long me = needUser(r);
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject msg : state.messages) {
            if (State.num(msg, "to") == me && (r.str("type").isEmpty() || r.str("type").equals(msg.get("category").getAsString()))) {
                mine.add(msg);
            }
        }
        JsonArray out = new JsonArray();
        for (JsonObject msg : page(mine, r)) {
            out.add(state.renderMessage(msg, me));
        }
        // Reading the first page of a category reads all of it.
        for (JsonObject msg : r.num("max_id") <= 0 ? mine : new ArrayList<JsonObject>()) {
            msg.addProperty("is_unread", false);
        }
        return out;
    }

    private JsonElement unreadCount(Req r) {
        long me = needUser(r);
        JsonObject o = new JsonObject();
        o.addProperty("time", State.now());
        for (String category : new String[]{"at", "follow", "comment", "like"}) {
            o.addProperty(category, 0);
        }
        for (JsonObject msg : state.messages) {
            if (State.num(msg, "to") == me && msg.get("is_unread").getAsBoolean()) {
                State.add(o, msg.get("category").getAsString(), 1);
            }
        }
        long read = state.feedRead.containsKey(me) ? state.feedRead.get(me) : 0;
        int feed = 0;
        for (JsonObject m : state.media.values()) {
            feed += state.follows.contains(me + ">" + State.num(m, "uid")) && State.num(m, "created_at") > read ? 1 : 0;
        }
        o.addProperty("friendfeed", feed);
        return o;
    }

    private JsonElement showComments(Req r) {
        long mediaId = r.required("id");
        media(mediaId);
        List<JsonObject> top = new ArrayList<>();
        List<JsonObject> hot = new ArrayList<>();
        for (JsonObject c : state.comments.values()) {
            if (State.num(c, "media_id") == mediaId && State.num(c, "root_id") == 0) {
                top.add(c);
                if (c.get("like_count").getAsInt() >= 3 && r.num("max_id") <= 0 && r.num("page") <= 1) {
                    hot.add(c);
                }
            }
        }
        Collections.sort(hot, (a, b) -> b.get("like_count").getAsInt() - a.get("like_count").getAsInt());
        JsonObject info = new JsonObject();
        info.add("comments", render(page(top, r), "comment", r.uid));
        info.add("hot_comments", render(hot.subList(0, Math.min(3, hot.size())), "comment", r.uid));
        return info;
    }

    private JsonElement createComment(Req r) {
        long me = needUser(r);
        long mediaId = r.required("id");
        JsonObject m = media(mediaId);
        long owner = State.num(m, "uid");
        String text = r.str("comment");
        JsonObject privacy = m.has("privacy_config") ? m.getAsJsonObject("privacy_config") : new JsonObject();
        if (text.isEmpty() || text.length() > 500) {
            throw new ApiError(400, 20301, "A comment has 1 to 500 characters");
        } else if (me != owner && State.num(privacy, "forbid_comment") == 1) {
            throw new ApiError(403, 20311, "Comments are turned off for this video");
        } else if (me != owner && State.num(privacy, "forbid_stranger_comment") == 1 && !state.follows.contains(owner + ">" + me)) {
            throw new ApiError(403, 20310, "Only people the author follows can comment");
        }
        long replyId = r.num("reply_comment_id");
        long rootId = r.num("root_comment_id");
        JsonObject reply = replyId > 0 ? comment(replyId) : null;
        if (rootId > 0) {
            comment(rootId);
        } else if (reply != null) {
            rootId = State.num(reply, "root_id") > 0 ? State.num(reply, "root_id") : replyId;
        }
        JsonObject c = new JsonObject();
        long id = state.nextId();
        c.addProperty("id", id);
        c.addProperty("media_id", mediaId);
        c.addProperty("uid", me);
        c.addProperty("content", text);
        c.addProperty("created_at", State.now());
        c.addProperty("like_count", 0);
        c.addProperty("root_id", rootId);
        c.addProperty("reply_comment_id", replyId);
        state.comments.put(id, c);
        State.add(m, "comment_count", 1);
        state.message(owner, me, "comment", "comment", mediaId, id, text, "commented on your video");
        if (reply != null && State.num(reply, "uid") != owner) {
            state.message(State.num(reply, "uid"), me, "comment", "comment", mediaId, id, text, "replied to your comment");
        }
        return state.renderComment(c, me, rootId == 0);
    }

    private JsonElement destroyComment(Req r) {
        long me = needUser(r);
        long id = r.required("id");
        JsonObject c = comment(id);
        JsonObject m = state.media.get(State.num(c, "media_id"));
        if (State.num(c, "uid") != me && (m == null || State.num(m, "uid") != me)) {
            throw new ApiError(403, 20309, "You cannot delete this comment");
        }
        int before = state.comments.size();
        state.comments.values().removeIf(other -> other == c || State.num(other, "root_id") == id);
        if (m != null) {
            State.add(m, "comment_count", state.comments.size() - before);
        }
        return result();
    }

    private JsonElement likeComment(Req r) {
        long me = needUser(r);
        long id = r.required("comment_id");
        JsonObject c = comment(id);
        boolean create = r.path.contains("/create_");
        String key = me + ":" + id;
        if (r.path.endsWith("dislike.json") && create) {
            state.commentDislikes.add(key);
        } else if (r.path.endsWith("dislike.json")) {
            state.commentDislikes.remove(key);
        } else if (create ? state.commentLikes.add(key) : state.commentLikes.remove(key)) {
            State.add(c, "like_count", create ? 1 : -1);
        }
        return result();
    }

    // ------------------------------------------------ account service (the account SDK's host)

    private static JsonObject meta(int code, String msg) {
        JsonObject o = new JsonObject();
        JsonObject meta = new JsonObject();
        meta.addProperty("code", code);
        meta.addProperty("msg", msg);
        o.add("meta", meta);
        return o;
    }

    /** Email and password, or phone and verify code (a new phone makes a pending account). */
    private JsonElement accountLogin(Req r) {
        long uid = 0;
        String phone = r.str("phone");
        String code = state.seed.has("verify_code") ? state.seed.get("verify_code").getAsString() : "123456";
        boolean email = "email".equals(r.str("grant_type"));
        if (!email && !phone.matches("\\d{11}")) {
            return meta(40101, "Please enter a valid phone number");
        } else if (!email && !r.str("verify_code").equals(code)) {
            return meta(20161, "Wrong verification code");
        }
        for (JsonObject u : state.users.values()) {
            if (email ? u.has("email") && u.get("email").getAsString().equalsIgnoreCase(r.str("email"))
                    && u.get("password").getAsString().equals(r.str("password"))
                    : u.has("phone") && phone.equals(u.get("phone").getAsString())) {
                uid = State.num(u, "id");
            }
        }
        for (Map.Entry<Long, String> e : email ? new HashMap<Long, String>().entrySet() : state.pendingAccounts.entrySet()) {
            uid = uid == 0 && phone.equals(e.getValue()) ? e.getKey() : uid;
        }
        if (uid == 0 && email) {
            return meta(20151, "Wrong email or password");
        } else if (uid == 0) {
            uid = state.nextId();
            state.pendingAccounts.put(uid, phone);
        }
        JsonObject login = oauth(uid);
        login.addProperty("uid", String.valueOf(uid));
        login.remove("need_register");
        JsonObject user = new JsonObject();
        JsonObject u = state.users.get(uid);
        user.addProperty("id", uid);
        user.addProperty("screen_name", u != null ? u.get("screen_name").getAsString() : "");
        user.addProperty("phone", u != null && u.has("phone") ? u.get("phone").getAsString() : phone);
        login.add("user", user);
        JsonObject o = meta(0, "");
        o.add("response", login);
        return o;
    }

    // ---------------------------------------------------------------- files, pages, debug

    private Reply file(Req r) throws IOException {
        // The image host's thumbnail suffix (ThumbUtils: "!thumbwp90") names the same picture.
        String name = r.path.substring("/files/".length()).replaceAll("!thumb\\w*$", "");
        Reply reply = new Reply();
        synchronized (this) {
            reply.bytes = state.uploads.get(name);
        }
        JsonObject seed = state.seed;
        if (reply.bytes != null) {
            reply.type = name.endsWith(".png") ? "image/png" : "image/jpeg";
        } else if (name.endsWith(".png")) {
            String key = name.substring(0, name.length() - 4);
            JsonObject colors = seed.has("colors") ? seed.getAsJsonObject("colors") : new JsonObject();
            reply.bytes = png(colors.has(key) ? Integer.parseInt(colors.get(key).getAsString().substring(1), 16) : key.hashCode(), key.startsWith("avatar"));
            reply.type = "image/png";
        } else if (name.endsWith(".mp4")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(ByteBuffer.allocate(4).putInt(24).array());
            out.write("ftypisom\0\0\2\0isommp41".getBytes("US-ASCII"));
            out.write(ByteBuffer.allocate(8).putInt(2048).put("free".getBytes("US-ASCII")).array());
            out.write(new byte[2040]);
            reply.bytes = out.toByteArray();
            reply.type = "video/mp4";
        } else if (name.equals("app.apk")) {
            reply.bytes = apk(seed.has("apk_kb") ? seed.get("apk_kb").getAsInt() : 256);
            reply.type = "application/vnd.android.package-archive";
        } else {
            reply.status = 404;
            reply.type = "text/plain";
            reply.text = "Not found: " + r.path;
        }
        return reply;
    }

    /**
     * A solid 64x64 PNG of the colour; an avatar's has a white head and shoulders on it, so that
     * the blurred copy of it that the homepage and user centre show behind it differs.
     */
    static byte[] png(int rgb, boolean avatar) throws IOException {
        int size = 64;
        byte[] raw = new byte[size * (1 + size * 3)];
        for (int i = 0; i < raw.length; i++) {
            int x = i % (1 + size * 3), px = (x - 1) / 3, y = i / (1 + size * 3);
            boolean figure = avatar && ((px - 32) * (px - 32) + (y - 26) * (y - 26) < 121 || (px - 32) * (px - 32) + (y - 64) * (y - 64) < 484);
            raw[i] = x == 0 ? 0 : (byte) ((figure ? 0xFFFFFF : rgb) >> (16 - 8 * ((x - 1) % 3)));
        }
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        DeflaterOutputStream deflater = new DeflaterOutputStream(z);
        deflater.write(raw);
        deflater.close();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put((byte) 8).put((byte) 2).array());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes("US-ASCII"));
        crc.update(data);
        out.write(ByteBuffer.allocate(8).putInt(data.length).put(type.getBytes("US-ASCII")).array());
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    /** A zip of about kb KB (one entry of fixed noise), so a download shows progress. */
    static byte[] apk(int kb) throws IOException {
        byte[] noise = new byte[kb * 1024];
        new Random(1).nextBytes(noise);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(out);
        zip.putNextEntry(new ZipEntry("assets/filler.bin"));
        zip.write(noise);
        zip.close();
        return out.toByteArray();
    }

    private Reply page(Req r) throws IOException {
        Reply reply = new Reply();
        reply.type = "text/html; charset=utf-8";
        String head = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>";
        String params = URLEncoder.encode("{\"url\":\"/web/proxy.json\",\"hostname\":\"" + r.base
                + "\",\"data\":{\"from\":\"page2\"},\"show_loading\":\"true\",\"show_error\":\"true\"}", "UTF-8");
        if (r.path.equals("/web/index.html")) {
            reply.text = head + "Stand-in home</title></head><body><h1>Stand-in home</h1>"
                    + "<p>This page comes from the API stand-in.</p>"
                    + "<p><a id=\"next\" href=\"{base}/web/page2.html\">Go to the second page</a></p>"
                    + "<p><a id=\"store\" href=\"mtcommand://localstorageset?params="
                    + URLEncoder.encode("{\"key\":\"note\",\"value\":\"'Kept by the app'\"}", "UTF-8") + "\">Store a note</a></p>"
                    + "<p><a id=\"read\" href=\"mtcommand://localstorageget?handler=lsGet&amp;params="
                    + URLEncoder.encode("{\"key\":\"note\"}", "UTF-8") + "\">Read the note</a></p>"
                    + "<p><a id=\"video\" href=\"mtmv://media?id=101\">Watch the sunset in the app</a></p>"
                    + "<p><a id=\"close\" href=\"mtcommand://closeWebview\">Done, close this page</a></p></body></html>";
        } else if (r.path.equals("/web/page2.html")) {
            reply.text = head + "Second page</title></head><body><h1>Second page</h1>"
                    + "<p><a id=\"back\" href=\"{base}/web/index.html\">Back to the home page</a></p>"
                    + "<p><a id=\"get\" href=\"mtcommand://getproxy?handler=proxyGet&amp;params=" + params
                    + "\">Fetch data through the app</a></p>"
                    + "<p><a id=\"post\" href=\"mtcommand://postproxy?handler=proxyPost&amp;params=" + params
                    + "\">Post data through the app (signed in)</a></p>"
                    + "<p><a id=\"dismiss\" href=\"mtcommand://goBack\">Step back a page</a></p></body></html>";
        } else {
            reply.status = 404;
            reply.text = head + "Not found</title></head><body>Not found</body></html>";
        }
        return reply;
    }

    private Reply debug(Req r) throws IOException {
        switch (r.path) {
            case "/_stats":
                JsonObject o = new JsonObject();
                o.add("counts", gson.toJsonTree(state.counts));
                o.add("requests", gson.toJsonTree(state.requests));
                o.add("recent", gson.toJsonTree(state.recent));
                String[] sizes = {"users", "media", "comments", "messages", "follows", "likes"};
                int[] values = {state.users.size(), state.media.size(), state.comments.size(),
                        state.messages.size(), state.follows.size(), state.likes.size()};
                for (int i = 0; i < sizes.length; i++) {
                    o.addProperty(sizes[i], values[i]);
                }
                return json(200, o);
            case "/_reset":
                state = new State(r.params.containsKey("_body") ? r.params.get("_body")
                        : new String(Files.readAllBytes(seedFile.toPath()), "UTF-8"));
                return json(200, result());
            case "/_fail":
                state.failures.put(r.str("path"), new int[]{(int) r.num("code"), Math.max(1, (int) r.num("times")), (int) r.num("status")});
                return json(200, result());
            case "/_alert":
                if (r.str("path").isEmpty()) {
                    throw new ApiError(400, 10008, "Missing parameter: path");
                }
                JsonObject alert = new JsonObject();
                alert.addProperty("id", r.num("id") > 0 ? r.num("id") : state.nextId());
                alert.addProperty("type", r.num("type") > 0 ? r.num("type") : 1);
                JsonObject msg = new JsonObject();
                msg.addProperty("content", r.str("content").isEmpty() ? "A notice from the stand-in" : r.str("content"));
                msg.addProperty("duration", 3);
                msg.addProperty("pic", "{base}/files/cover5.png");
                msg.addProperty("btn", "Open");
                msg.addProperty("scheme", "{base}/web/index.html");
                alert.add("msg", msg);
                state.alerts.put(r.str("path"), alert);
                return json(200, alert);
            case "/_token":
                JsonObject token = new JsonObject();
                token.addProperty("access_token", state.tokenFor(State.num(user(r.required("uid")), "id")));
                return json(200, token);
            default:
                throw new ApiError(404, 404, "No such debug path: " + r.path);
        }
    }
}
