/*
 * STAND-IN for the app's PHP backend (and for the Amazon / Etsy product searches), which cannot be
 * had. Plain JDK 17 (com.sun.net.httpserver), one process, all state in memory, listening on
 * 127.0.0.1. Start it from the project folder with
 *     java stubs/server/stubbackend/StubBackend.java 8080
 * and run the app with -Dwishdrop.server=http://127.0.0.1:8080 (AppController rewrites every host
 * to it). Tests call StubBackend.start(0), StubBackend.getPort() and StubBackend.reset().
 * Data files are read from stubs/server/ (system property stubbackend.data overrides the folder):
 * stickers.tsv (the fixed sticker set) and products.tsv (the shop catalogue).
 *
 * Transport. Any host, any script name: the action is the first non-empty of the parameters
 * wishdrop, feed, giftlist, action (in that order, since accept_reject_friend and block_unblock_user
 * carry their own "action=0/1/2"). Parameters come from the query string, an
 * application/x-www-form-urlencoded body or a multipart/form-data body (body wins, as in PHP
 * $_REQUEST). Every call answers HTTP 200 {"status":"Success"|"Failed","message":"..."} plus the
 * keys below; an unknown action answers "Failed". GET /app/<path> serves stored images:
 * uploads/<name>.png (profile and drop images), stickers/<id>.png and products/<n>.png (coloured
 * discs drawn here). Dates are "yyyy-MM-dd HH:mm:ss". Lists are pages of 10 (page=1,2,...),
 * newest first unless said otherwise.
 *
 * Shapes (shared with the app classes that parse them):
 * PROFILE {user_id, name, email, dob, profile_pic, is_fb, bio, color ("#RRGGBB" or ""), create_date,
 *   wishcount, dropcount, friend_dropcount, is_friend, is_blocked}, seen by a viewer:
 *   is_friend "1" friends, "0" viewer sent a request, "3" viewer received one, "4" none;
 *   is_blocked "0", "1" viewer blocked them, "2" they blocked the viewer;
 *   wishcount = their wishes the viewer may see; friend_dropcount = their friends-only drops;
 *   dropcount = their other drops the viewer may see (all of them for the owner). ProfileModel adds
 *   friend_dropcount to dropcount for friends.
 * WISH (WishDropModel.parseJson) {wish_id, user_id, wish_name, description, image, price ("" for a
 *   drop, "0" for an online/web wish, else "<price> <currency>"), shopping_url, start_date, latitude,
 *   longitude, location ("" for wishes), shown_to ("1" personal, "2" public, "3" friends; wishes are
 *   "2"), tags (comma list), total_likes, total_comments, is_liked, is_expired ("1" for a drop
 *   older than 30 days), UserData: owner PROFILE}. A viewer sees an item when it is his, public, or
 *   friends-only and he is a friend of the owner; feeds, nearby and searches also drop the items of
 *   users blocked either way.
 *
 * Accounts: signup {name,email,password,device_token,device_type} / login {email,password,...} /
 *   social_login {facebook_id,name,email,profile_pic,is_fb,age,...} (finds the user by facebook_id or
 *   creates him) -> data: PROFILE of the user (LoginActivity stores it with parseUserDetailsJson).
 *   logout {user_id}; delete_account {user_id} (removes all his data);
 *   update_device_token {user_id, device_token}.
 * update_profile {user_id,name,dob,bio[,color]} -> data: PROFILE (dob echoed as sent).
 * update_profile_image multipart {user_id, file profile_image} -> data: PROFILE (profile_pic =
 *   "uploads/<name>.png"). get_other_profile {user_id, other_user_id} -> data: PROFILE.
 * Friends (FriendRequest): add_friend {sender_id, receiver_id}; accept_reject_friend {user_id,
 *   friend_id, action 1 accept / 0 decline or cancel / 2 unfriend}; get_friends_list {user_id,page}
 *   -> users: requests received (is_friend "3") then friends ("1"); get_accepted_friends_list
 *   {user_id, friend_id ("" = me), page} -> users: that user's friends.
 * Blocking: block_unblock_user {user_id, blocked_user_id, action 1/0}; get_block_users {user_id,
 *   page} -> users.
 * Wishes/drops: add_wish {user_id,title,description,imageurl,shoppingurl,price,type} -> data: WISH;
 *   add_drop / edit_drop multipart {user_id,[wish_id,]wish_name,description,tags,shown_to,latitude,
 *   longitude,location, optional file image} -> data: WISH; delete_wish {wish_id,user_id};
 *   get_single_wish {wish_id,user_id} -> wish_detail: WISH; get_wishes / get_drop {user_id,
 *   friend_id ("" = me), page} -> data: [WISH]; get_nearby_wishes {user_id,latitude,longitude,
 *   distance (km, 0 = no limit)} -> data: [visible drops] (never paged, always present);
 *   get_my_feeds (mine and my friends') / get_all_feeds (public ones) {user_id,page} -> drops: [WISH];
 *   share_as_mywish {wish_id,user_id} copies the item into my wishes -> data: WISH;
 *   search_drops_by_tag / search_drops_by_location {user_id,keyword,page} -> drops: [WISH];
 *   search_user {user_id,keyword,page} -> users: [PROFILE] (by name).
 * Likes: like_unlike_wish {wish_id,user_id} toggles: a like answers Success, an unlike answers
 *   status "Failed" with message "Unliked" (WishDropDetailsPresenter reads it so);
 *   get_users_who_liked {user_id,wish_id,page} -> drops: [{UserData: PROFILE}].
 * Comments (newest first; both lists are drawn reversed, newest at the bottom):
 *   comments_list {user_id,wish_id,page} -> comments: [{comment_id, wish_id, comment, date_time,
 *   UserData, reply_comments_count, reply_comment, reply_date_time, UserData_reply (latest reply,
 *   only when there is one)}]; write_comment {user_id,wish_id,comment} -> comment_id;
 *   delete_comment {comment_id}; reply_comments_list {user_id,comment_id,page} -> replies:
 *   [{comment_reply_id, comment_reply, date_time, UserData_reply}]; write_comment_reply {user_id,
 *   wish_id, comment, comment_id} -> comment_reply_id; delete_comment_reply {comment_reply_id}.
 * Chat: send_chat_msg {sender_id,receiver_id,msg,sticker} -> chat_id; get_chat_messages {user_id,
 *   friend_id,page} -> data: [{chat_id,sender_id,receiver_id,message,sticker,date}] newest first
 *   (ChatPresenter appends older pages at the end and adds new messages at index 0 of a reversed
 *   list); get_user_chat_list {user_id,page} -> data: [{user_id (the other user), message, sticker,
 *   date, UserData: his PROFILE}] newest conversation first; delete_chat_messages {user_id,
 *   friend_id} clears the conversation for user_id only.
 * get_stickers -> stickers: [{sticker_id, sticker: "stickers/<id>.png"}] (StickerModel).
 * get_notifications {user_id,page} -> data: [{notify_id, flag, message, date_time, data: WISH it is
 *   about (only wish_id "" when none) whose UserData is the user who acted}] (NotificationModel).
 *   Written for: friend request sent / accepted (flag 2), like (3), comment or reply (4), share (6).
 * reportabuse {type user|wish, user_id, report_to | wish_id, message}.
 * amazon_search / etsy_search {keyword[,page]} -> products: [{title, description, image_url, url,
 *   price, currency}] (ShoppingSearchModel.parseJsonArray; the fragment sets wish_from).
 */
package stubbackend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class StubBackend {
    private static HttpServer server;

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]));
        System.out.println("Stub backend listening on http://127.0.0.1:" + getPort());
    }

    /** Starts a server on 127.0.0.1 (port 0 = any free port) and returns it. */
    public static synchronized HttpServer start(int port) throws IOException {
        HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s.createContext("/", StubBackend::handle);
        s.start();
        server = s;
        return s;
    }

    /** Port of the server last started. */
    public static int getPort() {
        return server.getAddress().getPort();
    }

    /** Forgets every user, item, message and file. */
    public static void reset() {
        synchronized (Store.class) {
            Store.clear();
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            byte[] image = "GET".equals(ex.getRequestMethod()) ? Store.file(ex.getRequestURI().getPath()) : null;
            if (image != null) {
                send(ex, "image/png", image);
                return;
            }
            Req r = Req.parse(ex);
            String action = "";
            for (String key : new String[]{"wishdrop", "feed", "giftlist", "action"}) {
                if (!r.p(key).isEmpty()) {
                    action = r.p(key);
                    break;
                }
            }
            Map<String, Object> reply;
            try {
                synchronized (Store.class) {
                    reply = Store.handle(action, r);
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
                reply = Store.fail("Server error: " + e);
            }
            send(ex, "application/json; charset=utf-8", Json.write(reply).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** One request: its parameters (query string, then body) and its uploaded files. */
    static final class Req {
        final Map<String, String> params = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();

        String p(String key) {
            return params.getOrDefault(key, "");
        }

        boolean has(String key) {
            return params.containsKey(key);
        }

        int page() {
            try {
                return Math.max(1, Integer.parseInt(p("page").trim()));
            } catch (NumberFormatException e) {
                return 1;
            }
        }

        static Req parse(HttpExchange ex) throws IOException {
            Req r = new Req();
            r.form(ex.getRequestURI().getRawQuery());
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = Objects.toString(ex.getRequestHeaders().getFirst("Content-Type"), "");
            Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
            if (type.startsWith("multipart/form-data") && b.find()) {
                r.multipart(body, b.group(1));
            } else if (body.length > 0) {
                r.form(new String(body, StandardCharsets.UTF_8));
            }
            return r;
        }

        private void form(String text) {
            if (text == null || text.isEmpty())
                return;
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                params.put(decode(key), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }

        private static String decode(String s) {
            try {
                return URLDecoder.decode(s, StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                return s; // the app leaves some values unencoded
            }
        }

        private void multipart(byte[] body, String boundary) {
            byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delim, 0);
            while (pos >= 0) {
                int start = pos + delim.length;
                if (start + 1 >= body.length || (body[start] == '-' && body[start + 1] == '-'))
                    break;
                start += 2;
                int next = indexOf(body, delim, start);
                int headEnd = indexOf(body, blank, start);
                if (next < 0 || headEnd < 0 || headEnd > next)
                    break;
                String head = new String(body, start, headEnd - start, StandardCharsets.ISO_8859_1);
                byte[] content = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
                String name = attr(head, "name"), filename = attr(head, "filename");
                if (name != null && filename != null)
                    files.put(name, content);
                else if (name != null)
                    params.put(name, new String(content, StandardCharsets.UTF_8));
                pos = next;
            }
        }

        private static String attr(String head, String key) {
            Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
            return m.find() ? m.group(1) : null;
        }

        private static int indexOf(byte[] data, byte[] what, int from) {
            outer:
            for (int i = from; i <= data.length - what.length; i++) {
                for (int j = 0; j < what.length; j++)
                    if (data[i + j] != what[j])
                        continue outer;
                return i;
            }
            return -1;
        }
    }

    /** A tiny JSON writer for maps, collections, strings, numbers and booleans. */
    static final class Json {
        static String write(Object o) {
            StringBuilder sb = new StringBuilder();
            write(o, sb);
            return sb.toString();
        }

        private static void write(Object o, StringBuilder sb) {
            if (o instanceof Map) {
                sb.append('{');
                String sep = "";
                for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                    sb.append(sep);
                    string(String.valueOf(e.getKey()), sb);
                    sb.append(':');
                    write(e.getValue(), sb);
                    sep = ",";
                }
                sb.append('}');
            } else if (o instanceof Collection) {
                sb.append('[');
                String sep = "";
                for (Object item : (Collection<?>) o) {
                    sb.append(sep);
                    write(item, sb);
                    sep = ",";
                }
                sb.append(']');
            } else if (o == null) {
                sb.append("null");
            } else if (o instanceof Number || o instanceof Boolean) {
                sb.append(o);
            } else {
                string(o.toString(), sb);
            }
        }

        private static void string(String s, StringBuilder sb) {
            sb.append('"');
            for (char c : s.toCharArray()) {
                if (c == '"' || c == '\\')
                    sb.append('\\').append(c);
                else if (c == '\n')
                    sb.append("\\n");
                else if (c < 0x20)
                    sb.append(String.format("\\u%04x", (int) c));
                else
                    sb.append(c);
            }
            sb.append('"');
        }
    }

    /** All state, and one handler per action. Every method runs under the Store.class lock. */
    static final class Store {
        static final DateTimeFormatter FMT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        static final int PAGE = 10, DROP_LIFETIME_DAYS = 30;
        static final List<String[]> STICKERS = tsv("stickers.tsv"), PRODUCTS = tsv("products.tsv");

        static final class User {
            String id, name = "", email = "", password = "", dob = "", pic = "", isFb = "0", fbId = "",
                    bio = "", color = "", created = now(), token = "", deviceType = "", age = "";
        }

        static final class Wish {
            String id, owner, name = "", desc = "", image = "", price = "", url = "", start = now(),
                    lat = "", lng = "", location = "", shownTo = "2", tags = "";
            final Set<String> likes = new LinkedHashSet<>();
            final List<Comment> comments = new ArrayList<>();
        }

        /** A comment, or a reply (then replies stays empty). */
        static final class Comment {
            String id, wishId, author, text, date = now();
            final List<Comment> replies = new ArrayList<>();
        }

        static final class Msg {
            String id, from, to, text, sticker, date = now();
            final Set<String> clearedBy = new HashSet<>();
        }

        static final class Note {
            String id, to, from, flag, text, wishId, date = now();
        }

        static int seq;
        static final Map<String, User> users = new LinkedHashMap<>();
        static final Map<String, Wish> wishes = new LinkedHashMap<>();
        /** "a>b" keys: friends holds both directions, requests is sender>receiver, blocks blocker>blocked. */
        static final Set<String> friends = new LinkedHashSet<>(), requests = new LinkedHashSet<>(),
                blocks = new LinkedHashSet<>();
        static final List<Msg> msgs = new ArrayList<>();
        static final List<Note> notes = new ArrayList<>();
        static final List<Map<String, Object>> reports = new ArrayList<>();
        static final Map<String, byte[]> uploads = new HashMap<>();

        static void clear() {
            seq = 0;
            users.clear();
            wishes.clear();
            friends.clear();
            requests.clear();
            blocks.clear();
            msgs.clear();
            notes.clear();
            reports.clear();
            uploads.clear();
        }

        static Map<String, Object> handle(String action, Req r) {
            String me = r.p("user_id");
            switch (action) {
                case "signup": return signup(r);
                case "login": return login(r);
                case "social_login": return socialLogin(r);
                case "logout": return logout(me);
                case "delete_account": return deleteAccount(me);
                case "update_device_token": return updateDeviceToken(me, r.p("device_token"));
                case "update_profile": return updateProfile(me, r);
                case "update_profile_image": return updateProfileImage(me, r.files.get("profile_image"));
                case "get_other_profile": return otherProfile(me, r.p("other_user_id"));
                case "add_friend": return addFriend(r.p("sender_id"), r.p("receiver_id"));
                case "accept_reject_friend": return acceptRejectFriend(me, r.p("friend_id"), r.p("action"));
                case "get_friends_list": return friendsList(me, r.page());
                case "get_accepted_friends_list":
                    return list("users", friendsOf(r.p("friend_id").isEmpty() ? me : r.p("friend_id")), r.page(), id -> profile(id, me));
                case "block_unblock_user": return blockUnblock(me, r.p("blocked_user_id"), r.p("action"));
                case "get_block_users":
                    return list("users", newest(blocks.stream().filter(k -> a(k).equals(me)).map(Store::b).collect(Collectors.toList())),
                            r.page(), id -> profile(id, me));
                case "add_wish": return addWish(me, r);
                case "add_drop": return saveDrop(me, new Wish(), r);
                case "edit_drop": return editDrop(me, r);
                case "delete_wish": return deleteWish(me, r.p("wish_id"));
                case "get_single_wish": return singleWish(me, r.p("wish_id"));
                case "get_wishes":
                case "get_drop": {
                    String owner = r.p("friend_id").isEmpty() ? me : r.p("friend_id");
                    boolean drops = action.equals("get_drop");
                    return items("data", me, w -> w.owner.equals(owner) && w.price.isEmpty() == drops, r.page());
                }
                case "get_nearby_wishes": return nearby(me, r);
                case "get_my_feeds":
                    return items("drops", me, w -> !hidden(me, w.owner) && (w.owner.equals(me) || isFriend(me, w.owner)), r.page());
                case "get_all_feeds": return items("drops", me, w -> !hidden(me, w.owner) && w.shownTo.equals("2"), r.page());
                case "share_as_mywish": return share(me, r.p("wish_id"));
                case "search_drops_by_tag": {
                    String key = r.p("keyword").trim().replace("#", "").toLowerCase();
                    return items("drops", me, w -> !hidden(me, w.owner) && w.price.isEmpty() && Arrays.stream(w.tags.split(","))
                            .anyMatch(t -> t.trim().replace("#", "").toLowerCase().contains(key)), r.page());
                }
                case "search_drops_by_location": {
                    String key = r.p("keyword").trim().toLowerCase();
                    return items("drops", me, w -> !hidden(me, w.owner) && w.price.isEmpty()
                            && w.location.toLowerCase().contains(key), r.page());
                }
                case "search_user": {
                    String key = r.p("keyword").trim().toLowerCase();
                    List<User> found = users(u -> !u.id.equals(me) && !blocks.contains(u.id + ">" + me)
                            && u.name.toLowerCase().contains(key));
                    found.sort(Comparator.comparing(u -> u.name.toLowerCase()));
                    return list("users", found.stream().map(u -> u.id).collect(Collectors.toList()), r.page(), id -> profile(id, me));
                }
                case "like_unlike_wish": return likeUnlike(me, r.p("wish_id"));
                case "get_users_who_liked": {
                    Wish w = wishes.get(r.p("wish_id"));
                    return w == null ? fail("This item no longer exists")
                            : list("drops", newest(w.likes), r.page(), id -> obj("UserData", profile(id, me)));
                }
                case "comments_list": {
                    Wish w = wishes.get(r.p("wish_id"));
                    return w == null ? fail("This item no longer exists") : list("comments", newest(w.comments), r.page(), c -> comment(c, me));
                }
                case "write_comment": return writeComment(me, r.p("wish_id"), r.p("comment"));
                case "delete_comment": {
                    Comment c = findComment(r.p("comment_id"));
                    return c == null ? fail("Comment not found")
                            : wishes.get(c.wishId).comments.remove(c) ? ok("Comment deleted") : fail("Comment not found");
                }
                case "reply_comments_list": {
                    Comment c = findComment(r.p("comment_id"));
                    return c == null ? fail("Comment not found") : list("replies", newest(c.replies), r.page(), x -> obj(
                            "comment_reply_id", x.id, "comment_reply", x.text, "date_time", x.date, "UserData_reply", profile(x.author, me)));
                }
                case "write_comment_reply": return writeReply(me, r.p("comment_id"), r.p("comment"));
                case "delete_comment_reply": {
                    String id = r.p("comment_reply_id");
                    for (Wish w : wishes.values())
                        for (Comment c : w.comments)
                            if (c.replies.removeIf(x -> x.id.equals(id)))
                                return ok("Reply deleted");
                    return fail("Reply not found");
                }
                case "send_chat_msg": return sendChat(r.p("sender_id"), r.p("receiver_id"), r.p("msg"), r.p("sticker"));
                case "get_chat_messages": {
                    String other = r.p("friend_id");
                    return list("data", newest(chat(me, other)), r.page(), m -> obj("chat_id", m.id, "sender_id", m.from,
                            "receiver_id", m.to, "message", m.text, "sticker", m.sticker, "date", m.date));
                }
                case "get_user_chat_list": return chatList(me, r.page());
                case "delete_chat_messages":
                    chat(me, r.p("friend_id")).forEach(m -> m.clearedBy.add(me));
                    return ok("Chat cleared");
                case "get_stickers": {
                    List<Object> list = new ArrayList<>();
                    for (String[] s : STICKERS)
                        list.add(obj("sticker_id", s[0], "sticker", "stickers/" + s[0] + ".png"));
                    return ok("", "stickers", list);
                }
                case "get_notifications": {
                    List<Note> mine = notes.stream().filter(n -> n.to.equals(me)).collect(Collectors.toList());
                    return list("data", newest(mine), r.page(), n -> notification(n, me));
                }
                case "reportabuse": return report(me, r);
                case "amazon_search": return products("amazon", r);
                case "etsy_search": return products("etsy", r);
                default: return fail("Unknown action: " + action);
            }
        }

        // ---------------------------------------------------------------- accounts and profiles

        static Map<String, Object> signup(Req r) {
            if (r.p("email").isEmpty() || r.p("password").isEmpty())
                return fail("Email and password are required");
            if (!users(u -> u.email.equalsIgnoreCase(r.p("email"))).isEmpty())
                return fail("This email is already registered");
            User u = newUser(r.p("name"), r.p("email"));
            u.password = r.p("password");
            u.token = r.p("device_token");
            u.deviceType = r.p("device_type");
            return ok("Signed up successfully", "data", profile(u.id, u.id));
        }

        static Map<String, Object> login(Req r) {
            List<User> found = users(u -> u.email.equalsIgnoreCase(r.p("email")) && !u.password.isEmpty()
                    && u.password.equals(r.p("password")));
            if (found.isEmpty())
                return fail("Invalid email or password");
            User u = found.get(0);
            u.token = r.p("device_token");
            u.deviceType = r.p("device_type");
            return ok("Logged in successfully", "data", profile(u.id, u.id));
        }

        static Map<String, Object> socialLogin(Req r) {
            String fbId = r.p("facebook_id");
            List<User> found = fbId.isEmpty() ? List.of() : users(u -> u.fbId.equals(fbId));
            User u = found.isEmpty() ? newUser(r.p("name"), r.p("email")) : found.get(0);
            if (found.isEmpty()) {
                u.fbId = fbId;
                u.isFb = "1";
                u.pic = r.p("profile_pic");
                u.age = r.p("age");
            }
            u.token = r.p("device_token");
            u.deviceType = r.p("device_type");
            return ok("Logged in successfully", "data", profile(u.id, u.id));
        }

        static User newUser(String name, String email) {
            User u = new User();
            u.id = next();
            u.name = name;
            u.email = email;
            users.put(u.id, u);
            return u;
        }

        static Map<String, Object> logout(String me) {
            User u = users.get(me);
            if (u == null)
                return fail("User not found");
            u.token = "";
            return ok("Logged out successfully");
        }

        static Map<String, Object> deleteAccount(String id) {
            if (users.remove(id) == null)
                return fail("User not found");
            wishes.values().removeIf(w -> w.owner.equals(id));
            for (Wish w : wishes.values()) {
                w.likes.remove(id);
                w.comments.removeIf(c -> c.author.equals(id));
                w.comments.forEach(c -> c.replies.removeIf(x -> x.author.equals(id)));
            }
            Predicate<String> touches = k -> a(k).equals(id) || b(k).equals(id);
            friends.removeIf(touches);
            requests.removeIf(touches);
            blocks.removeIf(touches);
            msgs.removeIf(m -> m.from.equals(id) || m.to.equals(id));
            notes.removeIf(n -> n.from.equals(id) || n.to.equals(id));
            return ok("Account deleted");
        }

        static Map<String, Object> updateDeviceToken(String me, String token) {
            User u = users.get(me);
            if (u == null)
                return fail("User not found");
            u.token = token;
            return ok("Device token updated");
        }

        static Map<String, Object> updateProfile(String me, Req r) {
            User u = users.get(me);
            if (u == null)
                return fail("User not found");
            u.name = r.p("name");
            u.dob = r.p("dob");
            u.bio = r.p("bio");
            if (r.has("color"))
                u.color = r.p("color");
            return ok("Profile updated successfully", "data", profile(me, me));
        }

        static Map<String, Object> updateProfileImage(String me, byte[] image) {
            User u = users.get(me);
            if (u == null)
                return fail("User not found");
            if (image == null)
                return fail("No image received");
            u.pic = store("user_" + me, image);
            return ok("Profile image updated", "data", profile(me, me));
        }

        static Map<String, Object> otherProfile(String me, String other) {
            return users.containsKey(other) ? ok("", "data", profile(other, me)) : fail("User not found");
        }

        /** The profile of user id as viewer sees it. */
        static Map<String, Object> profile(String id, String viewer) {
            User u = users.get(id);
            int wishCount = 0, dropCount = 0, friendDrops = 0;
            for (Wish w : wishes.values()) {
                if (!w.owner.equals(id))
                    continue;
                if (!w.price.isEmpty())
                    wishCount += visible(w, viewer) ? 1 : 0;
                else if (w.shownTo.equals("3") && !id.equals(viewer))
                    friendDrops++;
                else
                    dropCount += visible(w, viewer) ? 1 : 0;
            }
            String isFriend = isFriend(viewer, id) ? "1" : requests.contains(viewer + ">" + id) ? "0"
                    : requests.contains(id + ">" + viewer) ? "3" : "4";
            String isBlocked = blocks.contains(viewer + ">" + id) ? "1" : blocks.contains(id + ">" + viewer) ? "2" : "0";
            return obj("user_id", u.id, "name", u.name, "email", u.email, "dob", u.dob, "profile_pic", u.pic,
                    "is_fb", u.isFb, "bio", u.bio, "color", u.color, "create_date", u.created,
                    "wishcount", "" + wishCount, "dropcount", "" + dropCount, "friend_dropcount", "" + friendDrops,
                    "is_friend", isFriend, "is_blocked", isBlocked);
        }

        // ---------------------------------------------------------------- friends and blocking

        static Map<String, Object> addFriend(String me, String other) {
            if (!users.containsKey(me) || !users.containsKey(other) || me.equals(other))
                return fail("User not found");
            if (hidden(me, other))
                return fail("You can not send a request to this user");
            if (isFriend(me, other))
                return fail("You are already friends");
            if (requests.remove(other + ">" + me)) {
                befriend(me, other);
                notify(other, me, "2", users.get(me).name + " accepted your friend request", "");
                return ok("Friend request accepted");
            }
            if (!requests.add(me + ">" + other))
                return fail("Friend request already sent");
            notify(other, me, "2", users.get(me).name + " sent you a friend request", "");
            return ok("Friend request sent");
        }

        static Map<String, Object> acceptRejectFriend(String me, String other, String action) {
            switch (action) {
                case "1":
                    if (!requests.remove(other + ">" + me))
                        return fail("No friend request from this user");
                    befriend(me, other);
                    notify(other, me, "2", users.get(me).name + " accepted your friend request", "");
                    return ok("Friend request accepted");
                case "0":
                    return requests.remove(other + ">" + me) | requests.remove(me + ">" + other)
                            ? ok("Friend request removed") : fail("No friend request found");
                case "2":
                    return friends.remove(me + ">" + other) & friends.remove(other + ">" + me)
                            ? ok("Friend removed") : fail("You are not friends");
                default:
                    return fail("Unknown friend action");
            }
        }

        static Map<String, Object> friendsList(String me, int page) {
            List<String> ids = newest(requests.stream().filter(k -> b(k).equals(me)).map(Store::a).collect(Collectors.toList()));
            ids.addAll(friendsOf(me));
            return list("users", ids, page, id -> profile(id, me));
        }

        static List<String> friendsOf(String id) {
            return newest(friends.stream().filter(k -> a(k).equals(id)).map(Store::b).collect(Collectors.toList()));
        }

        static void befriend(String x, String y) {
            friends.add(x + ">" + y);
            friends.add(y + ">" + x);
        }

        static boolean isFriend(String x, String y) {
            return friends.contains(x + ">" + y);
        }

        /** True when either user blocked the other. */
        static boolean hidden(String x, String y) {
            return blocks.contains(x + ">" + y) || blocks.contains(y + ">" + x);
        }

        static Map<String, Object> blockUnblock(String me, String other, String action) {
            if (!users.containsKey(me) || !users.containsKey(other))
                return fail("User not found");
            if (action.equals("1")) {
                blocks.add(me + ">" + other);
                return ok("User blocked");
            }
            return blocks.remove(me + ">" + other) ? ok("User unblocked") : fail("This user is not blocked");
        }

        // ---------------------------------------------------------------- wishes and drops

        static Map<String, Object> addWish(String me, Req r) {
            if (!users.containsKey(me))
                return fail("User not found");
            Wish w = new Wish();
            w.id = next();
            w.owner = me;
            w.name = r.p("title");
            w.desc = r.p("description");
            w.image = r.p("imageurl");
            w.url = r.p("shoppingurl");
            w.price = r.p("price").trim().isEmpty() ? "0" : r.p("price").trim();
            wishes.put(w.id, w);
            return ok("Wish added successfully", "data", wish(w, me));
        }

        static Map<String, Object> editDrop(String me, Req r) {
            Wish w = wishes.get(r.p("wish_id"));
            if (w == null || !w.price.isEmpty())
                return fail("Drop not found");
            return w.owner.equals(me) ? saveDrop(me, w, r) : fail("Only the owner can edit this drop");
        }

        /** add_drop (w new) and edit_drop: text fields that were sent replace the stored ones. */
        static Map<String, Object> saveDrop(String me, Wish w, Req r) {
            if (!users.containsKey(me))
                return fail("User not found");
            boolean isNew = w.id == null;
            if (isNew) {
                w.id = next();
                w.owner = me;
                wishes.put(w.id, w);
            }
            w.name = r.has("wish_name") ? r.p("wish_name") : w.name;
            w.desc = r.has("description") ? r.p("description") : w.desc;
            w.tags = r.has("tags") ? r.p("tags") : w.tags;
            w.shownTo = r.p("shown_to").isEmpty() ? w.shownTo : r.p("shown_to");
            w.lat = r.has("latitude") ? r.p("latitude") : w.lat;
            w.lng = r.has("longitude") ? r.p("longitude") : w.lng;
            w.location = r.has("location") ? r.p("location") : w.location;
            if (r.files.get("image") != null)
                w.image = store("drop_" + w.id, r.files.get("image"));
            return ok(isNew ? "Drop added successfully" : "Drop updated successfully", "data", wish(w, me));
        }

        static Map<String, Object> deleteWish(String me, String id) {
            Wish w = wishes.get(id);
            if (w == null)
                return fail("This item no longer exists");
            if (!w.owner.equals(me))
                return fail("Only the owner can delete this item");
            wishes.remove(id);
            return ok(kind(w) + " deleted");
        }

        static Map<String, Object> singleWish(String me, String id) {
            Wish w = wishes.get(id);
            if (w == null || !visible(w, me))
                return fail("This item no longer exists");
            return ok("", "wish_detail", wish(w, me));
        }

        static Map<String, Object> nearby(String me, Req r) {
            double lat = num(r.p("latitude")), lng = num(r.p("longitude")), km = num(r.p("distance"));
            List<Object> data = new ArrayList<>();
            for (Wish w : newest(wishes.values())) {
                if (!w.price.isEmpty() || !visible(w, me) || hidden(me, w.owner))
                    continue;
                if (km > 0 && distanceKm(lat, lng, num(w.lat), num(w.lng)) > km)
                    continue;
                data.add(wish(w, me));
            }
            return ok("", "data", data);
        }

        static Map<String, Object> share(String me, String id) {
            Wish w = wishes.get(id);
            if (w == null || !visible(w, me))
                return fail("This item no longer exists");
            if (!users.containsKey(me))
                return fail("User not found");
            Wish copy = new Wish();
            copy.id = next();
            copy.owner = me;
            copy.name = w.name;
            copy.desc = w.desc;
            copy.image = w.image;
            copy.url = w.url;
            copy.price = w.price.isEmpty() ? "0" : w.price;
            wishes.put(copy.id, copy);
            notify(w.owner, me, "6", users.get(me).name + " added your " + kind(w).toLowerCase() + " " + w.name + " to their wishes", w.id);
            return ok(w.name + " added to your wishes", "data", wish(copy, me));
        }

        /** Items the viewer may see and keep wants, newest first, one page under key. */
        static Map<String, Object> items(String key, String me, Predicate<Wish> keep, int page) {
            List<Wish> found = newest(wishes.values()).stream().filter(w -> visible(w, me) && keep.test(w)).collect(Collectors.toList());
            return list(key, found, page, w -> wish(w, me));
        }

        static boolean visible(Wish w, String viewer) {
            return w.owner.equals(viewer) || w.shownTo.equals("2") || (w.shownTo.equals("3") && isFriend(w.owner, viewer));
        }

        static Map<String, Object> wish(Wish w, String viewer) {
            boolean expired = w.price.isEmpty()
                    && LocalDateTime.parse(w.start, FMT).plusDays(DROP_LIFETIME_DAYS).isBefore(LocalDateTime.now());
            return obj("wish_id", w.id, "user_id", w.owner, "wish_name", w.name, "description", w.desc, "image", w.image,
                    "price", w.price, "shopping_url", w.url, "start_date", w.start, "latitude", w.lat, "longitude", w.lng,
                    "location", w.location, "shown_to", w.shownTo, "tags", w.tags, "total_likes", "" + w.likes.size(),
                    "total_comments", "" + w.comments.size(), "is_liked", w.likes.contains(viewer) ? "1" : "0",
                    "is_expired", expired ? "1" : "0", "UserData", profile(w.owner, viewer));
        }

        static String kind(Wish w) {
            return w.price.isEmpty() ? "Drop" : "Wish";
        }

        // ---------------------------------------------------------------- likes and comments

        static Map<String, Object> likeUnlike(String me, String id) {
            Wish w = wishes.get(id);
            if (w == null || !users.containsKey(me))
                return fail("This item no longer exists");
            if (w.likes.remove(me)) {
                notes.removeIf(n -> n.flag.equals("3") && n.from.equals(me) && n.wishId.equals(id));
                return fail("Unliked");
            }
            w.likes.add(me);
            notify(w.owner, me, "3", users.get(me).name + " liked your " + kind(w).toLowerCase() + " " + w.name, w.id);
            return ok("Liked");
        }

        static Map<String, Object> writeComment(String me, String wishId, String text) {
            Wish w = wishes.get(wishId);
            if (w == null || !users.containsKey(me))
                return fail("This item no longer exists");
            if (text.trim().isEmpty())
                return fail("The comment is empty");
            Comment c = new Comment();
            c.id = next();
            c.wishId = wishId;
            c.author = me;
            c.text = text;
            w.comments.add(c);
            notify(w.owner, me, "4", users.get(me).name + " commented on your " + kind(w).toLowerCase() + " " + w.name, w.id);
            return ok("Comment posted", "comment_id", c.id);
        }

        static Map<String, Object> writeReply(String me, String commentId, String text) {
            Comment c = findComment(commentId);
            if (c == null || !users.containsKey(me))
                return fail("Comment not found");
            if (text.trim().isEmpty())
                return fail("The reply is empty");
            Comment x = new Comment();
            x.id = next();
            x.wishId = c.wishId;
            x.author = me;
            x.text = text;
            c.replies.add(x);
            notify(c.author, me, "4", users.get(me).name + " replied to your comment", c.wishId);
            return ok("Reply posted", "comment_reply_id", x.id);
        }

        static Comment findComment(String id) {
            for (Wish w : wishes.values())
                for (Comment c : w.comments)
                    if (c.id.equals(id))
                        return c;
            return null;
        }

        static Map<String, Object> comment(Comment c, String viewer) {
            Map<String, Object> m = obj("comment_id", c.id, "wish_id", c.wishId, "comment", c.text, "date_time", c.date,
                    "UserData", profile(c.author, viewer), "reply_comments_count", "" + c.replies.size(),
                    "reply_comment", "", "reply_date_time", "");
            if (!c.replies.isEmpty()) {
                Comment last = c.replies.get(c.replies.size() - 1);
                m.put("reply_comment", last.text);
                m.put("reply_date_time", last.date);
                m.put("UserData_reply", profile(last.author, viewer));
            }
            return m;
        }

        // ---------------------------------------------------------------- chat

        static Map<String, Object> sendChat(String from, String to, String text, String sticker) {
            if (!users.containsKey(from) || !users.containsKey(to))
                return fail("User not found");
            if (hidden(from, to))
                return fail("You can not send messages to this user");
            if (text.trim().isEmpty() && sticker.isEmpty())
                return fail("The message is empty");
            Msg m = new Msg();
            m.id = next();
            m.from = from;
            m.to = to;
            m.text = text;
            m.sticker = sticker;
            msgs.add(m);
            return ok("Message sent", "chat_id", m.id);
        }

        /** The messages between me and other that me has not cleared, oldest first. */
        static List<Msg> chat(String me, String other) {
            return msgs.stream().filter(m -> !m.clearedBy.contains(me) && ((m.from.equals(me) && m.to.equals(other))
                    || (m.from.equals(other) && m.to.equals(me)))).collect(Collectors.toList());
        }

        static Map<String, Object> chatList(String me, int page) {
            Map<String, Msg> last = new LinkedHashMap<>();
            for (Msg m : newest(msgs))
                if (!m.clearedBy.contains(me) && (m.from.equals(me) || m.to.equals(me)))
                    last.putIfAbsent(m.from.equals(me) ? m.to : m.from, m);
            return list("data", new ArrayList<>(last.entrySet()), page, e -> obj("user_id", e.getKey(),
                    "message", e.getValue().text, "sticker", e.getValue().sticker, "date", e.getValue().date,
                    "UserData", profile(e.getKey(), me)));
        }

        // ---------------------------------------------------------------- notifications, reports, shops

        static void notify(String to, String from, String flag, String text, String wishId) {
            if (to.equals(from))
                return;
            Note n = new Note();
            n.id = next();
            n.to = to;
            n.from = from;
            n.flag = flag;
            n.text = text;
            n.wishId = wishId;
            notes.add(n);
        }

        static Map<String, Object> notification(Note n, String me) {
            Wish w = wishes.get(n.wishId);
            Map<String, Object> data = w == null ? obj("wish_id", "") : wish(w, me);
            data.put("UserData", profile(n.from, me));
            return obj("notify_id", n.id, "flag", n.flag, "message", n.text, "date_time", n.date, "data", data);
        }

        static Map<String, Object> report(String me, Req r) {
            boolean aboutWish = r.p("type").equals("wish");
            if (!users.containsKey(me) || (aboutWish ? !wishes.containsKey(r.p("wish_id")) : !users.containsKey(r.p("report_to"))))
                return fail("Nothing to report");
            reports.add(obj("type", r.p("type"), "user_id", me, "target", aboutWish ? r.p("wish_id") : r.p("report_to"),
                    "message", r.p("message"), "date", now()));
            return ok("Reported successfully");
        }

        /** products.tsv rows: shop, title, description, price, currency, url, colour (RRGGBB). */
        static Map<String, Object> products(String shop, Req r) {
            // Matching is local: a row counts only when every whitespace-separated word of the
            // keyword occurs in its title or description, and rows keep their file order. A live
            // Amazon or Etsy search would rank its own catalogue instead.
            String[] words = r.p("keyword").toLowerCase().trim().split("\\s+");
            List<Integer> found = new ArrayList<>();
            for (int i = 0; i < PRODUCTS.size(); i++) {
                String[] p = PRODUCTS.get(i);
                String text = (p[1] + " " + p[2]).toLowerCase();
                if (p[0].equals(shop) && Arrays.stream(words).allMatch(text::contains))
                    found.add(i);
            }
            return list("products", found, r.page(), i -> {
                String[] p = PRODUCTS.get(i);
                // image_url points at a one-colour disc drawn by file() from the row's colour
                // column, not at a photo of the product. The number is the row's 1-based index, so
                // it changes if products.tsv is reordered.
                return obj("title", p[1], "description", p[2], "image_url", "products/" + (i + 1) + ".png",
                        "url", p[5], "price", p[3], "currency", p[4]);
            });
        }

        // ---------------------------------------------------------------- files

        static String store(String prefix, byte[] image) {
            String path = "uploads/" + prefix + "_" + next() + ".png";
            uploads.put(path, image);
            return path;
        }

        /** The bytes served at GET path (/app/uploads/..., /app/stickers/N.png, /app/products/N.png), or null. */
        static byte[] file(String path) {
            if (!path.startsWith("/app/"))
                return null;
            String rel = path.substring(5);
            synchronized (Store.class) {
                if (uploads.containsKey(rel))
                    return uploads.get(rel);
            }
            Matcher m = Pattern.compile("(stickers|products)/(\\w+)\\.png").matcher(rel);
            if (!m.matches())
                return null;
            if (m.group(1).equals("stickers")) {
                for (String[] s : STICKERS)
                    if (s[0].equals(m.group(2)))
                        return disc(s[1]);
            } else if (m.group(2).matches("\\d+") && Integer.parseInt(m.group(2)) - 1 < PRODUCTS.size()
                    && Integer.parseInt(m.group(2)) > 0) {
                return disc(PRODUCTS.get(Integer.parseInt(m.group(2)) - 1)[6]);
            }
            return null;
        }

        /** A 96x96 PNG of a disc in colour "RRGGBB", drawn pixel by pixel (no fonts, headless-safe). */
        static byte[] disc(String colour) {
            BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_ARGB);
            int argb = 0xFF000000 | Integer.parseInt(colour.replace("#", ""), 16);
            for (int y = 0; y < 96; y++)
                for (int x = 0; x < 96; x++)
                    if ((x - 47.5) * (x - 47.5) + (y - 47.5) * (y - 47.5) <= 46 * 46)
                        img.setRGB(x, y, argb);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(img, "png", out);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            return out.toByteArray();
        }

        /** Rows of a tab separated file in the data folder; blank lines and lines starting with # are skipped. */
        static List<String[]> tsv(String name) {
            try {
                return Files.readAllLines(Paths.get(System.getProperty("stubbackend.data", "stubs/server"), name)).stream()
                        .filter(l -> !l.isBlank() && !l.startsWith("#")).map(l -> l.split("\t")).collect(Collectors.toList());
            } catch (IOException e) {
                System.err.println("Stub backend: cannot read " + name + ": " + e);
                return new ArrayList<>();
            }
        }

        // ---------------------------------------------------------------- helpers

        static String next() {
            return String.valueOf(++seq);
        }

        static String now() {
            return LocalDateTime.now().format(FMT);
        }

        static String a(String key) {
            return key.substring(0, key.indexOf('>'));
        }

        static String b(String key) {
            return key.substring(key.indexOf('>') + 1);
        }

        static List<User> users(Predicate<User> keep) {
            return users.values().stream().filter(keep).collect(Collectors.toList());
        }

        static <T> List<T> newest(Collection<T> items) {
            List<T> list = new ArrayList<>(items);
            Collections.reverse(list);
            return list;
        }

        static double num(String s) {
            try {
                return Double.parseDouble(s.trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
            double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
            double h = Math.pow(Math.sin(dLat / 2), 2)
                    + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
            return 2 * 6371 * Math.asin(Math.sqrt(h));
        }

        /** Page page (10 a page) of all, each turned into JSON by row, under key. */
        static <T> Map<String, Object> list(String key, List<T> all, int page, java.util.function.Function<T, Object> row) {
            List<Object> out = new ArrayList<>();
            for (int i = (page - 1) * PAGE; i < Math.min(all.size(), page * PAGE); i++)
                out.add(row.apply(all.get(i)));
            return ok("", key, out);
        }

        static Map<String, Object> obj(Object... keysAndValues) {
            Map<String, Object> m = new LinkedHashMap<>();
            for (int i = 0; i < keysAndValues.length; i += 2)
                m.put((String) keysAndValues[i], keysAndValues[i + 1]);
            return m;
        }

        static Map<String, Object> ok(String message, Object... more) {
            Map<String, Object> m = obj("status", "Success", "message", message);
            m.putAll(obj(more));
            return m;
        }

        static Map<String, Object> fail(String message) {
            return obj("status", "Failed", "message", message);
        }
    }
}
