/*
 * Keeps users, posts with their items and comments, and like, follow and report pairs in memory,
 * changes them through small methods, and answers feed, search and user queries as Gson arrays.
 * load clears all state and rebuilds it from a seed object; it raises the one id counter shared by
 * users, posts and items above every seed user and post id before any item is added, so later
 * addUser, addPost and addItem calls never reuse a seed id. Like and follow pairs are checked
 * before they are added, so no pair appears twice, and their list order records which came first.
 * Queries filter and sort posts and cut out a page. Each post is then turned into JSON through
 * postJson, which nests userJson for the author, likers and commenters, and commentsJson.
 */
package apistub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's API server (not the real one): the data it keeps in memory, the queries
 * it answers from them, and the JSON it sends. Every method locks the Db, so tests may read and
 * add data while the server runs. Times are in seconds.
 */
public class Db {

    /** Posts per page of the feeds and the post search. An empty page ends the list. */
    public static final int PAGE_SIZE = 10;
    private static final Pattern HASHTAG = Pattern.compile("#(\\w+)");

    public static class User {
        public int id;
        public String email, password, name, profilePhotoUrl, facebookToken;
        /** What the user signed up with, password left out. */
        public final Map<String, String> profile = new HashMap<String, String>();
    }

    public static class Item {
        public int id;
        public String name, itemUrl;
        public double price;
        public int clicks;
    }

    public static class Comment {
        public int userId;
        public String content;
        public long postedAt;
    }

    public static class Post {
        public int id, userId;
        public String caption, photoUrl;
        public long publishedAt;
        public final List<Item> items = new ArrayList<Item>();
        public final List<Comment> comments = new ArrayList<Comment>();
    }

    public static class Store {
        public String name, url;
    }

    public final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
    public final Map<String, Integer> tokens = new HashMap<String, Integer>();
    public final Map<Integer, Post> posts = new LinkedHashMap<Integer, Post>();
    /** {userId, postId}, oldest like first. */
    public final List<int[]> likes = new ArrayList<int[]>();
    /** {followerId, followedId}. */
    public final List<int[]> follows = new ArrayList<int[]>();
    /** {postId, reporterId}; 0 when nobody was logged in. */
    public final List<int[]> reports = new ArrayList<int[]>();
    public final List<Store> stores = new ArrayList<Store>();
    /** Push devices: Android id to the user id its token named, 0 when none. */
    public final Map<String, Integer> devices = new HashMap<String, Integer>();
    /** Uploaded photos by file name, served under photos/. */
    public final Map<String, byte[]> photos = new HashMap<String, byte[]>();
    private int lastId;
    /** "http://localhost:port/" */
    public final String base;

    public Db(String base) {
        this.base = base;
    }

    /** Drops everything and loads the seed data. */
    public synchronized void load(JsonObject seed) {
        users.clear(); tokens.clear(); posts.clear(); likes.clear(); follows.clear();
        reports.clear(); stores.clear(); devices.clear(); photos.clear();
        lastId = 0;
        long now = System.currentTimeMillis() / 1000L;
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            User u = new User();
            u.id = o.get("id").getAsInt();
            u.email = o.get("email").getAsString();
            u.password = o.get("password").getAsString();
            u.name = o.get("name").getAsString();
            u.profilePhotoUrl = colourPhoto(o.get("photo").getAsString());
            u.facebookToken = o.has("facebook_token") ? o.get("facebook_token").getAsString() : null;
            users.put(u.id, u);
            lastId = Math.max(lastId, u.id);
        }
        for (JsonElement e : seed.getAsJsonArray("follows")) {
            follow(e.getAsJsonArray().get(0).getAsInt(), e.getAsJsonArray().get(1).getAsInt());
        }
        for (JsonElement e : seed.getAsJsonArray("stores")) {
            Store s = new Store();
            s.name = e.getAsJsonObject().get("name").getAsString();
            s.url = e.getAsJsonObject().get("url").getAsString();
            stores.add(s);
        }
        for (JsonElement e : seed.getAsJsonArray("posts")) {
            lastId = Math.max(lastId, e.getAsJsonObject().get("id").getAsInt());
        }
        for (JsonElement e : seed.getAsJsonArray("posts")) {
            JsonObject o = e.getAsJsonObject();
            Post p = new Post();
            p.id = o.get("id").getAsInt();
            p.userId = o.get("user").getAsInt();
            p.caption = o.get("caption").getAsString();
            p.photoUrl = colourPhoto(o.get("photo").getAsString());
            p.publishedAt = now - 60L * o.get("minutes_ago").getAsLong();
            posts.put(p.id, p);
            for (JsonElement i : o.getAsJsonArray("items")) {
                JsonObject io = i.getAsJsonObject();
                addItem(p.id, io.get("name").getAsString(), io.get("price").getAsDouble(),
                        io.get("item_url").getAsString());
            }
            for (JsonElement l : o.getAsJsonArray("likes")) {
                like(l.getAsInt(), p.id);
            }
            for (JsonElement c : o.getAsJsonArray("comments")) {
                // a minute apart, from a minute after the post
                comment(c.getAsJsonArray().get(0).getAsInt(), p.id, c.getAsJsonArray().get(1).getAsString())
                        .postedAt = p.publishedAt + 60L * p.comments.size();
            }
        }
    }

    /** The URL of a generated solid-colour photo, colour as RRGGBB. */
    public String colourPhoto(String rgb) {
        return base + "photos/c" + rgb + ".png";
    }

    // ---- changes, used by the requests and open to tests ----

    public synchronized int addUser(String email, String password, String name) {
        User u = new User();
        u.id = ++lastId;
        u.email = email;
        u.password = password;
        u.name = name;
        users.put(u.id, u);
        return u.id;
    }

    /** A post made now by userId; photoUrl may be colourPhoto("RRGGBB"). */
    public synchronized int addPost(int userId, String caption, String photoUrl) {
        Post p = new Post();
        p.id = ++lastId;
        p.userId = userId;
        p.caption = caption;
        p.photoUrl = photoUrl;
        p.publishedAt = System.currentTimeMillis() / 1000L;
        posts.put(p.id, p);
        return p.id;
    }

    public synchronized int addItem(int postId, String name, double price, String itemUrl) {
        Item item = new Item();
        item.id = ++lastId;
        item.name = name;
        item.price = price;
        item.itemUrl = itemUrl;
        posts.get(postId).items.add(item);
        return item.id;
    }

    public synchronized Item item(int itemId) {
        for (Post p : posts.values()) {
            for (Item item : p.items) {
                if (item.id == itemId) return item;
            }
        }
        return null;
    }

    /** A new session token for the user. */
    public synchronized String login(int userId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, userId);
        return token;
    }

    /** The user a token belongs to, or null. */
    public synchronized Integer userOf(String token) {
        return token == null ? null : tokens.get(token);
    }

    public synchronized User userByEmail(String email) {
        for (User u : users.values()) {
            if (u.email != null && u.email.equalsIgnoreCase(email)) return u;
        }
        return null;
    }

    public synchronized User userByFacebookToken(String fbToken) {
        for (User u : users.values()) {
            if (fbToken.equals(u.facebookToken)) return u;
        }
        return null;
    }

    public synchronized void like(int userId, int postId) {
        if (!isLiked(userId, postId)) likes.add(new int[] {userId, postId});
    }

    public synchronized void unlike(int userId, int postId) {
        remove(likes, userId, postId);
    }

    public synchronized boolean isLiked(int userId, int postId) {
        return find(likes, userId, postId) >= 0;
    }

    public synchronized Comment comment(int userId, int postId, String content) {
        Comment c = new Comment();
        c.userId = userId;
        c.content = content;
        c.postedAt = System.currentTimeMillis() / 1000L;
        posts.get(postId).comments.add(c);
        return c;
    }

    public synchronized void follow(int followerId, int followedId) {
        if (!isFollowing(followerId, followedId)) follows.add(new int[] {followerId, followedId});
    }

    public synchronized void unfollow(int followerId, int followedId) {
        remove(follows, followerId, followedId);
    }

    public synchronized boolean isFollowing(int followerId, int followedId) {
        return find(follows, followerId, followedId) >= 0;
    }

    public synchronized int followers(int userId) {
        int n = 0;
        for (int[] f : follows) {
            if (f[1] == userId) n++;
        }
        return n;
    }

    /** Deletes a post with its likes and reports. */
    public synchronized void deletePost(int postId) {
        posts.remove(postId);
        for (int i = likes.size() - 1; i >= 0; i--) {
            if (likes.get(i)[1] == postId) likes.remove(i);
        }
        for (int i = reports.size() - 1; i >= 0; i--) {
            if (reports.get(i)[0] == postId) reports.remove(i);
        }
    }

    /** The ids of a post's likers, latest like first. */
    public synchronized List<Integer> likers(int postId) {
        List<Integer> ids = new ArrayList<Integer>();
        for (int[] l : likes) {
            if (l[1] == postId) ids.add(0, l[0]);
        }
        return ids;
    }

    /** The hashtags of a caption, lower case, without '#'. */
    public static Set<String> hashtags(String caption) {
        Set<String> tags = new LinkedHashSet<String>();
        Matcher m = HASHTAG.matcher(caption == null ? "" : caption);
        while (m.find()) tags.add(m.group(1).toLowerCase(Locale.ROOT));
        return tags;
    }

    private static int find(List<int[]> pairs, int a, int b) {
        for (int i = 0; i < pairs.size(); i++) {
            if (pairs.get(i)[0] == a && pairs.get(i)[1] == b) return i;
        }
        return -1;
    }

    private static void remove(List<int[]> pairs, int a, int b) {
        int i = find(pairs, a, b);
        if (i >= 0) pairs.remove(i);
    }

    // ---- queries ----

    /** A page (from 1) of the feed: "trending" (most liked, then newest), "following" (posts of
     * the users the viewer follows, newest first; empty for nobody), any other type newest first. */
    public synchronized JsonArray feed(String type, final Integer viewer, int page) {
        List<Post> list = new ArrayList<Post>();
        for (Post p : posts.values()) {
            if (!"following".equals(type) || (viewer != null && isFollowing(viewer, p.userId))) list.add(p);
        }
        if ("trending".equals(type)) {
            final Map<Integer, Integer> count = new HashMap<Integer, Integer>();
            for (int[] l : likes) count.put(l[1], count.containsKey(l[1]) ? count.get(l[1]) + 1 : 1);
            Collections.sort(list, new Comparator<Post>() {
                public int compare(Post a, Post b) {
                    int ca = count.containsKey(a.id) ? count.get(a.id) : 0, cb = count.containsKey(b.id) ? count.get(b.id) : 0;
                    return ca != cb ? cb - ca : NEWEST.compare(a, b);
                }
            });
        } else {
            Collections.sort(list, NEWEST);
        }
        return page(list, viewer, page);
    }

    /** A page of the posts with the hashtag ("#tag") or, for other words, with the text in their
     * caption or item names; newest first. */
    public synchronized JsonArray search(String keyword, Integer viewer, int page) {
        String k = keyword == null ? "" : keyword.trim().toLowerCase(Locale.ROOT);
        List<Post> list = new ArrayList<Post>();
        for (Post p : posts.values()) {
            boolean match = false;
            if (k.startsWith("#")) {
                match = hashtags(p.caption).contains(k.substring(1));
            } else if (k.length() > 0) {
                match = p.caption.toLowerCase(Locale.ROOT).contains(k);
                for (Item item : p.items) match |= item.name.toLowerCase(Locale.ROOT).contains(k);
            }
            if (match) list.add(p);
        }
        Collections.sort(list, NEWEST);
        return page(list, viewer, page);
    }

    /** The posts the user liked, latest like first. */
    public synchronized JsonArray likedPosts(int userId) {
        JsonArray out = new JsonArray();
        for (int i = likes.size() - 1; i >= 0; i--) {
            if (likes.get(i)[0] == userId) out.add(postJson(posts.get(likes.get(i)[1]), userId));
        }
        return out;
    }

    /** Users other than the viewer, most followed first, with their posts. */
    public synchronized JsonArray suggestedUsers(Integer viewer) {
        List<User> list = new ArrayList<User>();
        for (User u : users.values()) {
            if (viewer == null || u.id != viewer) list.add(u);
        }
        Collections.sort(list, new Comparator<User>() {
            public int compare(User a, User b) {
                return followers(a.id) != followers(b.id) ? followers(b.id) - followers(a.id) : a.id - b.id;
            }
        });
        JsonArray out = new JsonArray();
        for (User u : list) out.add(userJson(u, viewer, true));
        return out;
    }

    /** Users whose name holds the words, with their posts. */
    public synchronized JsonArray searchUsers(String keywords, Integer viewer) {
        String k = keywords == null ? "" : keywords.trim().toLowerCase(Locale.ROOT);
        JsonArray out = new JsonArray();
        for (User u : users.values()) {
            if (k.length() > 0 && u.name.toLowerCase(Locale.ROOT).contains(k)) out.add(userJson(u, viewer, true));
        }
        return out;
    }

    /** Hashtags of all captions, most used first, as [{"name": "ootd"}]. */
    public synchronized JsonArray popularTags() {
        final Map<String, Integer> count = new LinkedHashMap<String, Integer>();
        for (Post p : posts.values()) {
            for (String t : hashtags(p.caption)) count.put(t, count.containsKey(t) ? count.get(t) + 1 : 1);
        }
        List<String> names = new ArrayList<String>(count.keySet());
        Collections.sort(names, new Comparator<String>() {
            public int compare(String a, String b) {
                return count.get(a).equals(count.get(b)) ? a.compareTo(b) : count.get(b) - count.get(a);
            }
        });
        JsonArray out = new JsonArray();
        for (String n : names.subList(0, Math.min(20, names.size()))) {
            JsonObject o = new JsonObject();
            o.addProperty("name", n);
            out.add(o);
        }
        return out;
    }

    private static final Comparator<Post> NEWEST = new Comparator<Post>() {
        public int compare(Post a, Post b) {
            return a.publishedAt != b.publishedAt ? Long.compare(b.publishedAt, a.publishedAt) : b.id - a.id;
        }
    };

    private JsonArray page(List<Post> list, Integer viewer, int page) {
        JsonArray out = new JsonArray();
        int from = (Math.max(page, 1) - 1) * PAGE_SIZE;
        for (int i = from; i < Math.min(list.size(), from + PAGE_SIZE); i++) out.add(postJson(list.get(i), viewer));
        return out;
    }

    // ---- JSON as the app's models read it ----

    public synchronized JsonObject userJson(User u, Integer viewer, boolean withPosts) {
        JsonObject o = new JsonObject();
        o.addProperty("id", u.id);
        o.addProperty("name", u.name);
        o.addProperty("profile_photo_url", u.profilePhotoUrl);
        o.addProperty("is_followed", viewer != null && isFollowing(viewer, u.id));
        o.addProperty("total_followers", followers(u.id));
        if (withPosts) {
            List<Post> own = new ArrayList<Post>();
            for (Post p : posts.values()) {
                if (p.userId == u.id) own.add(p);
            }
            Collections.sort(own, NEWEST);
            JsonArray arr = new JsonArray();
            for (Post p : own) arr.add(postJson(p, viewer));
            o.add("posts", arr);
        }
        return o;
    }

    /** "likers" leaves out the viewer, whose own like is "is_liked" (the app adds itself). */
    public synchronized JsonObject postJson(Post p, Integer viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("id", p.id);
        o.addProperty("caption", p.caption);
        o.addProperty("photo_url", p.photoUrl);
        o.addProperty("published_date", p.publishedAt);
        o.add("post_from", userJson(users.get(p.userId), viewer, false));
        o.addProperty("stylexstyle_url", base + "looks/" + p.id);
        JsonArray items = new JsonArray();
        for (Item item : p.items) {
            JsonObject io = new JsonObject();
            io.addProperty("id", item.id);
            io.addProperty("name", item.name);
            io.addProperty("price", item.price);
            io.addProperty("item_url", item.itemUrl);
            items.add(io);
        }
        o.add("items", items);
        List<Integer> likerIds = likers(p.id);
        o.addProperty("is_liked", viewer != null && likerIds.contains(viewer));
        o.addProperty("total_likers", likerIds.size());
        JsonArray likersJson = new JsonArray();
        for (Integer id : likerIds) {
            if (!id.equals(viewer)) likersJson.add(userJson(users.get(id), viewer, false));
        }
        o.add("likers", likersJson);
        o.addProperty("total_comments", p.comments.size());
        o.add("comments", commentsJson(p, viewer));
        return o;
    }

    /** Oldest first. */
    public synchronized JsonArray commentsJson(Post p, Integer viewer) {
        JsonArray arr = new JsonArray();
        for (Comment c : p.comments) {
            JsonObject co = new JsonObject();
            co.addProperty("content", c.content);
            co.addProperty("posted_at", c.postedAt);
            co.add("comment_from", userJson(users.get(c.userId), viewer, false));
            arr.add(co);
        }
        return arr;
    }
}
