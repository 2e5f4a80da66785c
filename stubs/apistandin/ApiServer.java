/*
 * Stands in for the app's API server (ApplicationConfigure.getHost()) and its account service: a
 * small HTTP server on 127.0.0.1 that answers every path the app requests, in the JSON shapes its
 * beans parse, computed from the in-memory State seeded from seed.json. It also serves the files
 * the seed points at (/files/...), two web pages for the in-app browser (/web/...) and debug paths
 * for tests (/_stats, /_reset, /_fail, /_alert, /_token).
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
import com.sun.net.httpserver.HttpHandler;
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
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ApiServer {
    public static final String DEFAULT_SEED = "stubs/apistandin/seed.json";
    private static final long DAY = 24 * 3600;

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
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "api-standin");
                t.setDaemon(true);
                return t;
            }
        });
        server.setExecutor(executor);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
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

    static final class Req {
        String method;
        String path;
        String base;
        String token;
        long uid;
        final Map<String, String> params = new LinkedHashMap<>();
        final Map<String, byte[]> files = new LinkedHashMap<>();
        final Map<String, String> fileNames = new LinkedHashMap<>();

        String str(String key) {
            String v = params.get(key);
            return v == null ? "" : v.trim();
        }

        long num(String key) {
            String v = str(key);
            if (v.isEmpty()) {
                return 0;
            }
            try {
                return (long) Double.parseDouble(v);
            } catch (NumberFormatException e) {
                throw new ApiError(400, 10008, "Bad parameter: " + key);
            }
        }

        long required(String key) {
            long v = num(key);
            if (v <= 0) {
                throw new ApiError(400, 10008, "Missing or bad parameter: " + key);
            }
            return v;
        }

        int count() {
            long c = num("count");
            return c <= 0 ? 20 : (int) Math.min(c, 100);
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
        Req r = null;
        try {
            r = parse(ex);
            if (r.path.startsWith("/files/")) {
                reply = file(r);
            } else if (r.path.startsWith("/web/") && r.path.endsWith(".html")) {
                reply = page(r);
            } else if (r.path.startsWith("/_")) {
                reply = debug(r);
            } else {
                synchronized (this) {
                    reply = api(r);
                }
            }
        } catch (ApiError e) {
            reply = json(e.status, errorBody(e, r == null ? "" : r.path));
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = json(500, errorBody(new ApiError(500, 500, "Stand-in failure: " + e), r == null ? "" : r.path));
        }
        byte[] body = reply.bytes;
        if (reply.text != null) {
            body = reply.text.replace("{base}", r != null ? r.base : getBaseUrl()).getBytes("UTF-8");
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        if (reply.alert != null) {
            ex.getResponseHeaders().set("X-MP-Alert", reply.alert);
        }
        ex.sendResponseHeaders(reply.status, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod();
        r.path = ex.getRequestURI().getPath();
        String host = ex.getRequestHeaders().getFirst("Host");
        r.base = "http://" + (host != null ? host : "127.0.0.1:" + getPort());
        r.token = ex.getRequestHeaders().getFirst("access-token");
        decodeForm(ex.getRequestURI().getRawQuery(), r.params);
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), r);
        } else if (body.length > 0 && (type == null || type.contains("x-www-form-urlencoded"))) {
            decodeForm(new String(body, "UTF-8"), r.params);
        } else if (body.length > 0) {
            r.params.put("_body", new String(body, "UTF-8"));
        }
        return r;
    }

    private static void decodeForm(String form, Map<String, String> into) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Req r) throws IOException {
        byte[] mark = ("--" + boundary).getBytes("ISO-8859-1");
        int at = indexOf(body, mark, 0);
        while (at >= 0) {
            int start = at + mark.length + 2;
            int next = indexOf(body, mark, start);
            if (next < 0 || start >= body.length) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes("ISO-8859-1"), start);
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
            at = next;
        }
    }

    private static String attr(String headers, String key) {
        int i = headers.indexOf(" " + key + "=\"");
        if (i < 0) {
            i = headers.indexOf(";" + key + "=\"");
        }
        if (i < 0) {
            return null;
        }
        int from = i + key.length() + 3;
        return headers.substring(from, headers.indexOf('"', from));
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

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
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

    /** The error a trigger id or /_fail asks for, with the message and status the code implies. */
    static ApiError triggered(int code, int status) {
        String message;
        switch (code) {
            case 11021:
                message = "This account has been banned";
                break;
            case 10120:
                message = "Please verify your account to go on";
                break;
            case 11031:
                message = "Please finish this on the web page";
                break;
            case 11041:
            case 11044:
                message = "The phone number of this account has been unbound";
                break;
            case 10108:
                message = "Your sign-in has been revoked, please log in again";
                break;
            case 10109:
                message = "Please log in first";
                break;
            case 10110:
                message = "The access token has expired";
                break;
            case 10111:
                message = "The session has expired, please log in again";
                break;
            case 99999:
                message = "Please open the page to go on";
                break;
            default:
                message = "Error " + code + " from the API stand-in";
                break;
        }
        return new ApiError(status > 0 ? status : (code >= 10100 && code < 12000 ? 403 : 400), code, message);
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
            Integer code = state.triggers.get(r.num(key));
            if (code != null) {
                throw triggered(code, 0);
            }
        }
        r.uid = viewer(r);
        Reply reply = json(200, route(r));
        JsonObject alert = state.alerts.get(r.path);
        if (alert != null) {
            JsonObject a = alert.deepCopy();
            a.remove("path");
            reply.alert = URLEncoder.encode(gson.toJson(a).replace("{base}", r.base), "UTF-8");
        }
        return reply;
    }

    /** The signed-in user of the access-token header, 0 without one. */
    private long viewer(Req r) {
        if (r.token == null || r.token.isEmpty()) {
            return 0;
        }
        Long uid = state.tokens.get(r.token);
        if (uid == null) {
            throw triggered(10108, 0);
        }
        JsonObject user = state.users.get(uid);
        if (user != null && user.has("banned") && user.get("banned").getAsBoolean()) {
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
        }
        if (u.has("error_code")) {
            throw new ApiError(403, u.get("error_code").getAsInt(), u.get("error").getAsString());
        }
        return u;
    }

    private JsonObject media(long id) {
        JsonObject m = state.media.get(id);
        if (m == null) {
            throw new ApiError(404, 20401, "This video has been deleted");
        }
        return m;
    }

    private JsonObject comment(long id) {
        JsonObject c = state.comments.get(id);
        if (c == null) {
            throw new ApiError(404, 20308, "This comment has been deleted");
        }
        return c;
    }

    private static JsonObject result() {
        JsonObject o = new JsonObject();
        o.addProperty("result", true);
        return o;
    }

    /** One page of all (newest first by id): max_id/since_id cursors, else page; count items. */
    private static List<JsonObject> page(List<JsonObject> all, Req r) {
        int count = r.count();
        long maxId = r.num("max_id");
        long sinceId = r.num("since_id");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : all) {
            long id = State.num(o, "id");
            if ((maxId <= 0 || id < maxId) && (sinceId <= 0 || id > sinceId)) {
                list.add(o);
            }
        }
        int from = maxId > 0 ? 0 : (int) (Math.max(1, r.num("page")) - 1) * count;
        return list.subList(Math.min(from, list.size()), Math.min(from + count, list.size()));
    }

    private static List<JsonObject> newestFirst(Iterable<JsonObject> items) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : items) {
            list.add(o);
        }
        Collections.sort(list, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(State.num(b, "id"), State.num(a, "id"));
            }
        });
        return list;
    }

    private JsonArray mediaList(List<JsonObject> items, long viewer) {
        JsonArray out = new JsonArray();
        for (JsonObject m : items) {
            out.add(state.renderMedia(m, viewer));
        }
        return out;
    }

    private JsonArray userList(List<JsonObject> items, long viewer) {
        JsonArray out = new JsonArray();
        for (JsonObject u : items) {
            out.add(state.renderUser(u, viewer));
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
                return dispatchVideo(r);
            case "/friendship/friend.json":
            case "/friendship/follower.json":
                return friendships(r);
            case "/friendship/create.json":
            case "/friendship/destroy.json":
                return follow(r, r.path.endsWith("create.json"));
            case "/like/create.json":
            case "/like/destroy.json":
                return like(r, r.path.endsWith("create.json"));
            case "/user/show.json":
                return showUser(r);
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
            case "/oauth/verify_credentials.json":
                return verifyCredentials(r);
            case "/search/user.json":
                return searchUsers(r);
            case "/common/interact.json":
                return interact(r);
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
                return subComments(r);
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
                return verifyCode(r);
            case "/web/proxy.json":
                return proxy(r);
            default:
                throw new ApiError(404, 404, "No such API path: " + r.path);
        }
    }

    private JsonElement hot(Req r) {
        List<JsonObject> all = new ArrayList<>(state.media.values());
        Collections.sort(all, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                int c = Integer.compare(b.get("like_count").getAsInt(), a.get("like_count").getAsInt());
                return c != 0 ? c : Long.compare(State.num(b, "id"), State.num(a, "id"));
            }
        });
        int count = r.count();
        int from = (int) (Math.max(1, r.num("page")) - 1) * count;
        JsonArray out = new JsonArray();
        for (JsonObject m : all.subList(Math.min(from, all.size()), Math.min(from + count, all.size()))) {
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
        long uid = r.num("uid");
        if (uid <= 0) {
            String name = r.str("screen_name");
            for (JsonObject u : state.users.values()) {
                if (u.get("screen_name").getAsString().equals(name)) {
                    uid = State.num(u, "id");
                }
            }
        }
        user(uid);
        List<JsonObject> own = new ArrayList<>();
        for (JsonObject m : state.media.values()) {
            if (State.num(m, "uid") == uid) {
                own.add(m);
            }
        }
        return mediaList(page(newestFirst(own), r), r.uid);
    }

    private JsonElement friendFeed(Req r) {
        long me = needUser(r);
        List<JsonObject> feed = new ArrayList<>();
        for (JsonObject m : state.media.values()) {
            long owner = State.num(m, "uid");
            if (owner == me || state.follows.contains(me + ">" + owner)) {
                feed.add(m);
            }
        }
        state.feedRead.put(me, State.now());
        JsonArray out = new JsonArray();
        for (JsonObject m : page(newestFirst(feed), r)) {
            JsonObject item = new JsonObject();
            item.add("mid", m.get("id"));
            item.addProperty("insertDBTime", System.currentTimeMillis());
            item.add("mediaBean", state.renderMedia(m, me));
            out.add(item);
        }
        return out;
    }

    private JsonElement destroyMedia(Req r) {
        long me = needUser(r);
        long id = r.required("id");
        if (State.num(media(id), "uid") != me) {
            throw new ApiError(403, 20404, "You can only delete your own videos");
        }
        state.media.remove(id);
        for (JsonObject c : new ArrayList<>(state.comments.values())) {
            if (State.num(c, "media_id") == id) {
                state.comments.remove(State.num(c, "id"));
            }
        }
        for (String like : new ArrayList<>(state.likes)) {
            if (like.endsWith(":" + id)) {
                state.likes.remove(like);
            }
        }
        return result();
    }

    private JsonElement dispatchVideo(Req r) {
        String video = r.str("video");
        if (video.isEmpty()) {
            throw new ApiError(400, 10008, "Missing parameter: video");
        }
        JsonObject o = new JsonObject();
        o.addProperty("dispatch_video", video);
        return o;
    }

    private JsonElement friendships(Req r) {
        long uid = r.num("uid") > 0 ? r.num("uid") : needUser(r);
        user(uid);
        boolean followers = r.path.endsWith("follower.json");
        List<JsonObject> list = new ArrayList<>();
        for (String f : state.follows) {
            String[] pair = f.split(">");
            long other = Long.parseLong(followers ? pair[0] : pair[1]);
            if (Long.parseLong(followers ? pair[1] : pair[0]) == uid && state.users.containsKey(other)) {
                list.add(0, state.users.get(other));
            }
        }
        int count = r.count();
        int from = (int) (Math.max(1, r.num("page")) - 1) * count;
        JsonArray out = userList(list.subList(Math.min(from, list.size()), Math.min(from + count, list.size())), r.uid);
        if (followers && r.num("with_caption") == 1) {
            for (JsonElement u : out) {
                u.getAsJsonObject().addProperty("caption", "Follows you");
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
        }
        String key = me + ">" + id;
        if (create == state.follows.contains(key)) {
            throw create ? new ApiError(400, 20506, "You already follow this user")
                    : new ApiError(400, 20508, "You do not follow this user");
        }
        if (create) {
            state.follows.add(key);
            state.message(id, me, "follow", "follow", null, null, null, "started following you");
        } else {
            state.follows.remove(key);
        }
        State.add(target, "follower_count", create ? 1 : -1);
        State.add(state.users.get(me), "friend_count", create ? 1 : -1);
        return state.renderUser(target, me);
    }

    private JsonElement like(Req r, boolean create) {
        long me = needUser(r);
        long id = r.required("id");
        JsonObject m = media(id);
        String key = me + ":" + id;
        if (create == state.likes.contains(key)) {
            throw create ? new ApiError(400, 20402, "You already like this video")
                    : new ApiError(400, 20403, "You have not liked this video");
        }
        if (create) {
            state.likes.add(key);
            state.message(State.num(m, "uid"), me, "like", "like", id, null, null, "liked your video");
        } else {
            state.likes.remove(key);
        }
        State.add(m, "like_count", create ? 1 : -1);
        return result();
    }

    private JsonElement showUser(Req r) {
        long id = r.num("id");
        if (id <= 0) {
            String name = r.str("name");
            if (name.isEmpty()) {
                throw new ApiError(400, 10008, "Missing parameter: id or name");
            }
            for (JsonObject u : state.users.values()) {
                if (u.get("screen_name").getAsString().equalsIgnoreCase(name)) {
                    id = State.num(u, "id");
                }
            }
        }
        return state.renderUser(user(id), r.uid);
    }

    private JsonElement updateUser(Req r) {
        long me = needUser(r);
        JsonObject u = state.users.get(me);
        if (r.params.containsKey("screen_name")) {
            String name = r.str("screen_name");
            if (name.isEmpty() || name.length() > 20) {
                throw new ApiError(400, 20110, "A name has 1 to 20 characters");
            }
            for (JsonObject other : state.users.values()) {
                if (other != u && other.get("screen_name").getAsString().equalsIgnoreCase(name)) {
                    throw new ApiError(400, 20111, "This name is taken");
                }
            }
            u.addProperty("screen_name", name);
        }
        if (r.params.containsKey("gender")) {
            if (!r.str("gender").matches("[mf]")) {
                throw new ApiError(400, 10008, "Bad parameter: gender");
            }
            u.addProperty("gender", r.str("gender"));
        }
        if (r.params.containsKey("birthday")) {
            if (!r.str("birthday").matches("\\d{4}-\\d{2}-\\d{2}")) {
                throw new ApiError(400, 10008, "Bad parameter: birthday");
            }
            u.addProperty("birthday", r.str("birthday"));
        }
        if (r.params.containsKey("description")) {
            if (r.str("description").length() > 140) {
                throw new ApiError(400, 20112, "The description is longer than 140 characters");
            }
            u.addProperty("description", r.str("description"));
        }
        for (String key : new String[]{"country", "province", "city"}) {
            if (r.params.containsKey(key)) {
                u.addProperty(key, r.num(key));
            }
        }
        if (!r.str("avatar").isEmpty()) {
            u.addProperty("avatar", r.str("avatar"));
        }
        return state.renderUser(u, me);
    }

    private JsonObject oauth(long uid) {
        JsonObject o = new JsonObject();
        String token = state.tokenFor(uid);
        o.addProperty("access_token", token);
        o.addProperty("expires_at", State.now() + 30 * DAY);
        o.addProperty("refresh_token", "refresh-" + token);
        o.addProperty("refresh_expires_at", State.now() + 60 * DAY);
        JsonObject u = state.users.get(uid);
        if (u != null) {
            o.add("user", state.renderUser(u, uid));
        } else {
            o.addProperty("need_register", true);
        }
        return o;
    }

    /** The account named by sdk_token (the account service's uid): a user or a pending account. */
    private long account(Req r) {
        long uid = r.num("sdk_token");
        if (!state.users.containsKey(uid) && !state.pendingAccounts.containsKey(uid)) {
            throw new ApiError(400, 10101, "Invalid sdk_token, please log in again");
        }
        JsonObject u = state.users.get(uid);
        if (u != null && u.has("banned") && u.get("banned").getAsBoolean()) {
            throw triggered(11021, 0);
        }
        return uid;
    }

    private JsonElement verifyCredentials(Req r) {
        return oauth(account(r));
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
        byte[] data = r.files.get("file");
        if (data == null || data.length == 0) {
            throw new ApiError(400, 10008, "Missing file");
        }
        String fileName = r.fileNames.get("file");
        String name = "up" + state.nextId() + (fileName.contains(".") ? fileName.substring(fileName.lastIndexOf('.')) : ".jpg");
        state.uploads.put(name, data);
        JsonObject o = new JsonObject();
        o.addProperty("url", "{base}/files/" + name);
        return o;
    }

    private JsonElement searchUsers(Req r) {
        String q = r.str("q").toLowerCase();
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject u : state.users.values()) {
            if (!q.isEmpty() && !u.has("error_code")
                    && u.get("screen_name").getAsString().toLowerCase().contains(q)) {
                found.add(u);
            }
        }
        int count = r.count();
        int from = (int) (Math.max(1, r.num("page")) - 1) * count;
        return userList(found.subList(Math.min(from, found.size()), Math.min(from + count, found.size())), r.uid);
    }

    private JsonElement interact(Req r) {
        state.record("interact", r.params);
        JsonObject o = new JsonObject();
        o.addProperty("interval", state.seed.has("interval") ? state.seed.get("interval").getAsInt() : 180);
        String fields = r.str("fields");
        if (state.seed.has("version") && (fields.isEmpty() || fields.contains("upgrade"))) {
            o.add("upgrade", state.seed.get("version"));
        }
        return o;
    }

    private JsonElement messages(Req r) {
        long me = needUser(r);
        String type = r.str("type");
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject msg : state.messages) {
            if (State.num(msg, "to") == me && (type.isEmpty() || type.equals(msg.get("category").getAsString()))) {
                mine.add(msg);
            }
        }
        JsonArray out = new JsonArray();
        for (JsonObject msg : page(newestFirst(mine), r)) {
            out.add(state.renderMessage(msg, me));
        }
        if (r.num("max_id") <= 0) {
            for (JsonObject msg : mine) {
                msg.addProperty("is_unread", false);
            }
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
        Long read = state.feedRead.get(me);
        int feed = 0;
        for (JsonObject m : state.media.values()) {
            if (state.follows.contains(me + ">" + State.num(m, "uid"))
                    && State.num(m, "created_at") > (read == null ? 0 : read)) {
                feed++;
            }
        }
        o.addProperty("friendfeed", feed);
        return o;
    }

    private JsonElement showComments(Req r) {
        long mediaId = r.required("id");
        media(mediaId);
        List<JsonObject> top = new ArrayList<>();
        for (JsonObject c : state.comments.values()) {
            if (State.num(c, "media_id") == mediaId && State.num(c, "root_id") == 0) {
                top.add(c);
            }
        }
        JsonObject info = new JsonObject();
        JsonArray list = new JsonArray();
        for (JsonObject c : page(newestFirst(top), r)) {
            list.add(state.renderComment(c, r.uid, true));
        }
        info.add("comments", list);
        JsonArray hot = new JsonArray();
        if (r.num("max_id") <= 0 && r.num("page") <= 1) {
            List<JsonObject> liked = new ArrayList<>();
            for (JsonObject c : top) {
                if (c.get("like_count").getAsInt() >= 3) {
                    liked.add(c);
                }
            }
            Collections.sort(liked, new Comparator<JsonObject>() {
                @Override
                public int compare(JsonObject a, JsonObject b) {
                    return Integer.compare(b.get("like_count").getAsInt(), a.get("like_count").getAsInt());
                }
            });
            for (JsonObject c : liked.subList(0, Math.min(3, liked.size()))) {
                hot.add(state.renderComment(c, r.uid, true));
            }
        }
        info.add("hot_comments", hot);
        return info;
    }

    private JsonElement subComments(Req r) {
        long rootId = r.required("id");
        comment(rootId);
        JsonArray list = new JsonArray();
        for (JsonObject c : page(state.replies(rootId), r)) {
            list.add(state.renderComment(c, r.uid, false));
        }
        JsonObject info = new JsonObject();
        info.add("comments", list);
        return info;
    }

    private JsonElement createComment(Req r) {
        long me = needUser(r);
        long mediaId = r.required("id");
        JsonObject m = media(mediaId);
        long owner = State.num(m, "uid");
        String text = r.str("comment");
        if (text.isEmpty() || text.length() > 500) {
            throw new ApiError(400, 20301, "A comment has 1 to 500 characters");
        }
        JsonObject privacy = m.has("privacy_config") ? m.getAsJsonObject("privacy_config") : new JsonObject();
        if (me != owner && State.num(privacy, "forbid_comment") == 1) {
            throw new ApiError(403, 20311, "Comments are turned off for this video");
        }
        if (me != owner && State.num(privacy, "forbid_stranger_comment") == 1
                && !state.follows.contains(owner + ">" + me)) {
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
        c.addProperty("id", state.nextId());
        c.addProperty("media_id", mediaId);
        c.addProperty("uid", me);
        c.addProperty("content", text);
        c.addProperty("created_at", State.now());
        c.addProperty("like_count", 0);
        c.addProperty("root_id", rootId);
        c.addProperty("reply_comment_id", replyId);
        state.comments.put(c.get("id").getAsLong(), c);
        State.add(m, "comment_count", 1);
        state.message(owner, me, "comment", "comment", mediaId, c.get("id").getAsLong(), text, "commented on your video");
        if (reply != null && State.num(reply, "uid") != owner) {
            state.message(State.num(reply, "uid"), me, "comment", "comment", mediaId, c.get("id").getAsLong(), text,
                    "replied to your comment");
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
        int removed = 0;
        for (JsonObject other : new ArrayList<>(state.comments.values())) {
            if (other == c || State.num(other, "root_id") == id) {
                state.comments.remove(State.num(other, "id"));
                removed++;
            }
        }
        if (m != null) {
            State.add(m, "comment_count", -removed);
        }
        return result();
    }

    private JsonElement likeComment(Req r) {
        long me = needUser(r);
        long id = r.required("comment_id");
        JsonObject c = comment(id);
        boolean create = r.path.contains("/create_");
        String key = me + ":" + id;
        if (r.path.endsWith("dislike.json")) {
            if (create) {
                state.commentDislikes.add(key);
            } else {
                state.commentDislikes.remove(key);
            }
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

    private JsonElement verifyCode(Req r) {
        if (!r.str("phone").matches("\\d{11}")) {
            return meta(20171, "Please enter a valid phone number");
        }
        state.record("verify_code", r.params);
        return meta(0, "");
    }

    private JsonElement accountLogin(Req r) {
        long uid = 0;
        String phone = r.str("phone");
        if ("email".equals(r.str("grant_type"))) {
            for (JsonObject u : state.users.values()) {
                if (u.has("email") && u.get("email").getAsString().equalsIgnoreCase(r.str("email"))
                        && u.get("password").getAsString().equals(r.str("password"))) {
                    uid = State.num(u, "id");
                }
            }
            if (uid == 0) {
                return meta(20151, "Wrong email or password");
            }
        } else {
            if (!phone.matches("\\d{11}")) {
                return meta(40101, "Please enter a valid phone number");
            }
            if (!r.str("verify_code").equals(state.seed.get("verify_code").getAsString())) {
                return meta(20161, "Wrong verification code");
            }
            for (JsonObject u : state.users.values()) {
                if (u.has("phone") && phone.equals(u.get("phone").getAsString())) {
                    uid = State.num(u, "id");
                }
            }
            for (Map.Entry<Long, String> e : state.pendingAccounts.entrySet()) {
                if (uid == 0 && phone.equals(e.getValue())) {
                    uid = e.getKey();
                }
            }
            if (uid == 0) {
                uid = state.nextId();
                state.pendingAccounts.put(uid, phone);
            }
        }
        JsonObject o = meta(0, "");
        JsonObject login = oauth(uid);
        login.addProperty("uid", String.valueOf(uid));
        login.remove("need_register");
        JsonObject user = new JsonObject();
        user.addProperty("id", uid);
        JsonObject u = state.users.get(uid);
        user.addProperty("screen_name", u != null ? u.get("screen_name").getAsString() : "");
        user.addProperty("phone", u != null && u.has("phone") ? u.get("phone").getAsString() : phone);
        login.add("user", user);
        o.add("response", login);
        return o;
    }

    private JsonElement proxy(Req r) {
        if ("POST".equals(r.method)) {
            needUser(r);
        }
        JsonObject o = result();
        o.addProperty("method", r.method);
        o.addProperty("uid", r.uid);
        JsonObject echo = new JsonObject();
        for (Map.Entry<String, String> e : r.params.entrySet()) {
            echo.addProperty(e.getKey(), e.getValue());
        }
        o.add("params", echo);
        return o;
    }

    // ---------------------------------------------------------------- files, pages, debug

    private Reply file(Req r) throws IOException {
        String name = r.path.substring("/files/".length());
        Reply reply = new Reply();
        synchronized (this) {
            reply.bytes = state.uploads.get(name);
        }
        if (reply.bytes != null) {
            reply.type = name.endsWith(".png") ? "image/png" : "image/jpeg";
        } else if (name.endsWith(".png")) {
            JsonObject colors = state.seed.has("colors") ? state.seed.getAsJsonObject("colors") : new JsonObject();
            String key = name.substring(0, name.length() - 4);
            int rgb = colors.has(key) ? Integer.parseInt(colors.get(key).getAsString().substring(1), 16)
                    : key.hashCode() & 0xffffff;
            reply.bytes = png(rgb);
            reply.type = "image/png";
        } else if (name.endsWith(".mp4")) {
            reply.bytes = video();
            reply.type = "video/mp4";
        } else if (name.equals("app.apk")) {
            reply.bytes = apk(state.seed.has("apk_kb") ? state.seed.get("apk_kb").getAsInt() : 256);
            reply.type = "application/vnd.android.package-archive";
        } else {
            reply.status = 404;
            reply.type = "text/plain";
            reply.text = "Not found: " + r.path;
        }
        return reply;
    }

    /** A solid 64x64 PNG of the colour. */
    static byte[] png(int rgb) throws IOException {
        int size = 64;
        byte[] raw = new byte[size * (1 + size * 3)];
        for (int i = 0; i < raw.length; i++) {
            int x = i % (1 + size * 3);
            raw[i] = x == 0 ? 0 : (byte) (rgb >> (16 - 8 * ((x - 1) % 3)));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put((byte) 8).put((byte) 2).array());
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        DeflaterOutputStream deflater = new DeflaterOutputStream(z);
        deflater.write(raw);
        deflater.close();
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] name = type.getBytes("US-ASCII");
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(name);
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    /** An MP4 file type box and some padding: bytes for the player stand-in, not a playable video. */
    static byte[] video() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(ByteBuffer.allocate(4).putInt(24).array());
        out.write("ftypisom\0\0\2\0isommp41".getBytes("US-ASCII"));
        out.write(ByteBuffer.allocate(4).putInt(2048).array());
        out.write("free".getBytes("US-ASCII"));
        out.write(new byte[2040]);
        return out.toByteArray();
    }

    /** A zip of about kb KB (one stored entry of fixed noise), so a download shows progress. */
    static byte[] apk(int kb) throws IOException {
        byte[] noise = new byte[kb * 1024];
        new Random(1).nextBytes(noise);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(out);
        zip.putNextEntry(new ZipEntry("assets/filler.bin"));
        zip.write(noise);
        zip.closeEntry();
        zip.close();
        return out.toByteArray();
    }

    private Reply page(Req r) throws IOException {
        Reply reply = new Reply();
        reply.type = "text/html; charset=utf-8";
        String head = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>";
        if (r.path.equals("/web/index.html")) {
            reply.text = head + "Stand-in home</title></head><body><h1>Stand-in home</h1>"
                    + "<p>This page comes from the API stand-in.</p>"
                    + "<p><a id=\"next\" href=\"{base}/web/page2.html\">Go to the second page</a></p></body></html>";
        } else if (r.path.equals("/web/page2.html")) {
            String params = "{\"url\":\"/web/proxy.json\",\"hostname\":\"" + r.base
                    + "\",\"data\":{\"from\":\"page2\"},\"show_loading\":\"true\",\"show_error\":\"true\"}";
            String encoded = URLEncoder.encode(params, "UTF-8");
            reply.text = head + "Second page</title></head><body><h1>Second page</h1>"
                    + "<p><a id=\"back\" href=\"{base}/web/index.html\">Back to the home page</a></p>"
                    + "<p><a id=\"get\" href=\"mtcommand://getproxy?handler=proxyGet&amp;params=" + encoded
                    + "\">Fetch data through the app</a></p>"
                    + "<p><a id=\"post\" href=\"mtcommand://postproxy?handler=proxyPost&amp;params=" + encoded
                    + "\">Post data through the app (signed in)</a></p></body></html>";
        } else {
            reply.status = 404;
            reply.text = head + "Not found</title></head><body>Not found</body></html>";
        }
        return reply;
    }

    private Reply debug(Req r) throws IOException {
        synchronized (this) {
            switch (r.path) {
                case "/_stats": {
                    JsonObject o = new JsonObject();
                    o.add("counts", gson.toJsonTree(state.counts));
                    o.add("requests", gson.toJsonTree(state.requests));
                    JsonArray recent = new JsonArray();
                    for (JsonObject e : state.recent) {
                        recent.add(e);
                    }
                    o.add("recent", recent);
                    o.addProperty("users", state.users.size());
                    o.addProperty("media", state.media.size());
                    o.addProperty("comments", state.comments.size());
                    o.addProperty("messages", state.messages.size());
                    o.addProperty("follows", state.follows.size());
                    o.addProperty("likes", state.likes.size());
                    return json(200, o);
                }
                case "/_reset":
                    state = new State(r.params.containsKey("_body") ? r.params.get("_body")
                            : new String(Files.readAllBytes(seedFile.toPath()), "UTF-8"));
                    return json(200, result());
                case "/_fail":
                    state.failures.put(r.str("path"), new int[]{(int) r.num("code"),
                            r.num("times") > 0 ? (int) r.num("times") : 1, (int) r.num("status")});
                    return json(200, result());
                case "/_alert": {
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
                    if (r.str("path").isEmpty()) {
                        throw new ApiError(400, 10008, "Missing parameter: path");
                    }
                    state.alerts.put(r.str("path"), alert);
                    return json(200, alert);
                }
                case "/_token": {
                    JsonObject o = new JsonObject();
                    o.addProperty("access_token", state.tokenFor(user(r.required("uid")).get("id").getAsLong()));
                    return json(200, o);
                }
                default:
                    throw new ApiError(404, 404, "No such debug path: " + r.path);
            }
        }
    }
}
