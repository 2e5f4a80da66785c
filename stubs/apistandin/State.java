/*
 * Stands in for the app's API server: its data. Users, media, comments, likes, follows, messages
 * and sign-in tokens, held in memory and seeded from a JSON file (seed.json beside this file), plus
 * the counts of recorded posts (statistics, shares, push callbacks, play reports) for tests.
 */
package apistandin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

class State {
    final JsonObject seed;
    final Map<Long, JsonObject> users = new LinkedHashMap<>();
    final Map<Long, JsonObject> media = new LinkedHashMap<>();
    final Map<Long, JsonObject> comments = new LinkedHashMap<>();
    final List<JsonObject> messages = new ArrayList<>();
    /** "follower>followed", in the order they were made. */
    final Set<String> follows = new LinkedHashSet<>();
    /** "uid:mediaId", "uid:commentId" and "uid:commentId" again for dislikes. */
    final Set<String> likes = new LinkedHashSet<>();
    final Set<String> commentLikes = new LinkedHashSet<>();
    final Set<String> commentDislikes = new LinkedHashSet<>();
    final Map<String, Long> tokens = new LinkedHashMap<>();
    /** Accounts signed in with the account service that have no app user yet: id to phone. */
    final Map<Long, String> pendingAccounts = new LinkedHashMap<>();
    final Map<Long, Integer> triggers = new LinkedHashMap<>();
    /** Path to the alert JSON sent in X-MP-Alert with each answer for that path. */
    final Map<String, JsonObject> alerts = new LinkedHashMap<>();
    /** Path to {code, times, status}: the next answers for that path are this error. */
    final Map<String, int[]> failures = new LinkedHashMap<>();
    /** Uploaded files by name under /files/. */
    final Map<String, byte[]> uploads = new LinkedHashMap<>();
    /** Per user: the time the friend feed was last read. */
    final Map<Long, Long> feedRead = new LinkedHashMap<>();
    final Map<String, Integer> counts = new TreeMap<>();
    final Map<String, Integer> requests = new TreeMap<>();
    final List<JsonObject> recent = new ArrayList<>();
    private long nextId = 100000;

    State(String seedJson) {
        seed = JsonParser.parseString(seedJson).getAsJsonObject();
        for (JsonElement e : arr("users")) {
            JsonObject u = e.getAsJsonObject().deepCopy();
            users.put(u.get("id").getAsLong(), u);
        }
        for (JsonElement e : arr("media")) {
            JsonObject m = e.getAsJsonObject().deepCopy();
            media.put(m.get("id").getAsLong(), m);
        }
        for (JsonElement e : arr("comments")) {
            JsonObject c = e.getAsJsonObject().deepCopy();
            comments.put(c.get("id").getAsLong(), c);
        }
        for (JsonElement e : arr("messages")) {
            messages.add(e.getAsJsonObject().deepCopy());
        }
        for (JsonElement e : arr("follows")) {
            follows.add(pair(e, ">"));
        }
        for (JsonElement e : arr("likes")) {
            likes.add(pair(e, ":"));
        }
        for (JsonElement e : arr("comment_likes")) {
            commentLikes.add(pair(e, ":"));
        }
        for (JsonElement e : arr("alerts")) {
            JsonObject a = e.getAsJsonObject();
            alerts.put(a.get("path").getAsString(), a);
        }
        if (seed.has("tokens")) {
            for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("tokens").entrySet()) {
                tokens.put(e.getKey(), e.getValue().getAsLong());
            }
        }
        if (seed.has("triggers")) {
            for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("triggers").entrySet()) {
                triggers.put(Long.parseLong(e.getKey()), e.getValue().getAsInt());
            }
        }
        // Counts the seed leaves out are taken from the relations.
        for (JsonObject u : users.values()) {
            long id = u.get("id").getAsLong();
            setDefault(u, "follower_count", countPairs(follows, ">" + id, false));
            setDefault(u, "friend_count", countPairs(follows, id + ">", true));
        }
        for (JsonObject m : media.values()) {
            long id = m.get("id").getAsLong();
            setDefault(m, "like_count", countPairs(likes, ":" + id, false));
            int n = 0;
            for (JsonObject c : comments.values()) {
                n += c.get("media_id").getAsLong() == id ? 1 : 0;
            }
            setDefault(m, "comment_count", n);
            setDefault(m, "share_count", 0);
        }
        for (JsonObject c : comments.values()) {
            setDefault(c, "like_count", countPairs(commentLikes, ":" + c.get("id").getAsLong(), false));
        }
    }

    private JsonArray arr(String key) {
        return seed.has(key) ? seed.getAsJsonArray(key) : new JsonArray();
    }

    private static String pair(JsonElement e, String sep) {
        JsonArray a = e.getAsJsonArray();
        return a.get(0).getAsLong() + sep + a.get(1).getAsLong();
    }

    private static int countPairs(Set<String> set, String part, boolean prefix) {
        int n = 0;
        for (String s : set) {
            n += (prefix ? s.startsWith(part) : s.endsWith(part)) ? 1 : 0;
        }
        return n;
    }

    private static void setDefault(JsonObject o, String key, int value) {
        if (!o.has(key)) {
            o.addProperty(key, value);
        }
    }

    synchronized long nextId() {
        return ++nextId;
    }

    /** The number at key, 0 when absent or null. */
    static long num(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsLong();
    }

    static boolean banned(JsonObject user) {
        return user != null && user.has("banned") && user.get("banned").getAsBoolean();
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static void add(JsonObject o, String key, int delta) {
        o.addProperty(key, Math.max(0, o.get(key).getAsInt() + delta));
    }

    void record(String kind, Map<String, String> params) {
        Integer n = counts.get(kind);
        counts.put(kind, n == null ? 1 : n + 1);
        JsonObject r = new JsonObject();
        r.addProperty("kind", kind);
        JsonObject p = new JsonObject();
        for (Map.Entry<String, String> e : params.entrySet()) {
            p.addProperty(e.getKey(), e.getValue());
        }
        r.add("params", p);
        recent.add(r);
        if (recent.size() > 50) {
            recent.remove(0);
        }
    }

    /** A user as the viewer (0 when signed out) sees it: relation flags, derived counts, no secrets. */
    JsonObject renderUser(JsonObject stored, long viewer) {
        JsonObject u = stored.deepCopy();
        long id = u.get("id").getAsLong();
        for (String key : new String[]{"password", "email", "banned", "error_code", "error"}) {
            u.remove(key);
        }
        if (viewer != id) {
            u.remove("phone");
        }
        int videos = 0;
        int liked = 0;
        for (JsonObject m : media.values()) {
            if (m.get("uid").getAsLong() == id) {
                videos++;
                liked += m.get("like_count").getAsInt();
            }
        }
        u.addProperty("video_count", videos);
        u.addProperty("be_liked_count", liked);
        if (u.has("birthday") && u.get("birthday").getAsString().matches("\\d{4}-\\d{2}-\\d{2}")) {
            // The API derives the age and the star sign from the birthday.
            java.time.LocalDate born = java.time.LocalDate.parse(u.get("birthday").getAsString());
            u.addProperty("age", String.valueOf(java.time.Period.between(born, java.time.LocalDate.now()).getYears()));
            int day = born.getMonthValue() * 100 + born.getDayOfMonth();
            int[] starts = {120, 219, 321, 420, 521, 621, 723, 823, 923, 1024, 1123, 1222};
            String[] signs = {"Capricorn", "Aquarius", "Pisces", "Aries", "Taurus", "Gemini", "Cancer", "Leo", "Virgo",
                    "Libra", "Scorpio", "Sagittarius", "Capricorn"};
            int sign = 0;
            while (sign < starts.length && day >= starts[sign]) {
                sign++;
            }
            u.addProperty("constellation", signs[sign]);
        }
        u.addProperty("share_pic", stored.has("avatar") ? stored.get("avatar").getAsString() : null);
        u.addProperty("url", "{base}/web/index.html?user=" + id);
        if (viewer > 0 && viewer != id) {
            u.addProperty("following", follows.contains(viewer + ">" + id));
            u.addProperty("followed_by", follows.contains(id + ">" + viewer));
        }
        return u;
    }

    JsonObject renderMedia(JsonObject stored, long viewer) {
        JsonObject m = stored.deepCopy();
        long id = m.get("id").getAsLong();
        JsonObject owner = users.get(m.get("uid").getAsLong());
        if (owner != null) {
            m.add("user", renderUser(owner, viewer));
        }
        m.addProperty("liked", likes.contains(viewer + ":" + id));
        m.addProperty("url", "{base}/web/index.html?media=" + id);
        setDefault(m, "has_watermark", 0);
        if (!m.has("privacy_config")) {
            // The real API sends every media's privacy settings; the app allows comments only with them.
            m.add("privacy_config", JsonParser.parseString("{\"allow_save_medias\":0,\"forbid_comment\":0,\"forbid_stranger_comment\":0}"));
        }
        if (!m.has("locked")) {
            m.addProperty("locked", false);
        }
        return m;
    }

    /** Replies of a top comment, newest first. */
    List<JsonObject> replies(long rootId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : comments.values()) {
            if (num(c, "root_id") == rootId) {
                list.add(0, c);
            }
        }
        return list;
    }

    JsonObject renderComment(JsonObject stored, long viewer, boolean withReplies) {
        JsonObject c = new JsonObject();
        long id = stored.get("id").getAsLong();
        for (String key : new String[]{"id", "media_id", "content", "created_at", "like_count"}) {
            c.add(key, stored.get(key));
        }
        JsonObject author = users.get(stored.get("uid").getAsLong());
        if (author != null) {
            c.add("user", renderUser(author, viewer));
        }
        c.addProperty("liked", commentLikes.contains(viewer + ":" + id));
        c.addProperty("disliked", commentDislikes.contains(viewer + ":" + id));
        if (withReplies) {
            List<JsonObject> replies = replies(id);
            c.addProperty("sub_count", replies.size());
            JsonArray subs = new JsonArray();
            for (int i = 0; i < replies.size() && i < 2; i++) {
                subs.add(renderComment(replies.get(i), viewer, false));
            }
            c.add("sub_comment", subs);
        }
        return c;
    }

    JsonObject renderMessage(JsonObject stored, long viewer) {
        JsonObject msg = stored.deepCopy();
        long from = num(stored, "from");
        msg.remove("to");
        msg.remove("from");
        msg.remove("media_id");
        if (users.containsKey(from)) {
            msg.add("user", renderUser(users.get(from), viewer));
            msg.addProperty("uid", from);
        }
        JsonObject m = media.get(num(stored, "media_id"));
        if (m != null) {
            JsonObject brief = new JsonObject();
            brief.add("id", m.get("id"));
            brief.add("uid", m.get("uid"));
            brief.add("cover_pic", m.get("cover_pic"));
            msg.add("media", brief);
            msg.add("thumbnail_pic", m.get("cover_pic"));
            msg.add("description", m.get("caption"));
        }
        return msg;
    }

    void message(long to, long from, String category, String type, Long mediaId, Long commentId,
                 String comment, String caption) {
        if (to == from || !users.containsKey(to)) {
            return;
        }
        JsonObject msg = new JsonObject();
        msg.addProperty("id", nextId());
        msg.addProperty("to", to);
        msg.addProperty("from", from);
        msg.addProperty("category", category);
        msg.addProperty("type", type);
        msg.addProperty("media_id", mediaId);
        msg.addProperty("comment_id", commentId);
        msg.addProperty("comment", comment);
        msg.addProperty("caption", caption);
        msg.addProperty("created_at", now());
        msg.addProperty("is_unread", true);
        messages.add(msg);
    }

    /** A token for the user (or pending account), made on first use. */
    String tokenFor(long uid) {
        for (Map.Entry<String, Long> e : tokens.entrySet()) {
            if (e.getValue() == uid) {
                return e.getKey();
            }
        }
        String token = "tok-" + uid + "-" + nextId();
        tokens.put(token, uid);
        return token;
    }
}
