// Replacement for the app's REST server (a stand-in written for tests and local tries; it is not
// the real Melviza server). This file: the HTTP side (JDK HttpServer) and every endpoint of
// com.melviza.Utils.ApiUrls, plus the FCM legacy send address and the media files.
//
// State lives in memory (see Store) and every reply is computed from that state and the request.
// It starts empty apart from server-data.json (meta lists and page texts) next to this file.
package com.melviza.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's REST server. {@link #start(int)} binds 127.0.0.1 (port 0 = any free
 * port); the app's base URL is {@link #baseUrl()} and it calls baseUrl + "api/auth/...".
 * Media files are served at baseUrl + "media/&lt;name&gt;"; the FCM legacy send address is
 * baseUrl + "fcm/send".
 */
public final class ApiServer {

    private static final String API = "/api/auth/";
    private static final Set<String> TOKEN_ENDPOINTS = new HashSet<>(Arrays.asList(
            "edit_profile", "make_avatar", "delete_image", "update_hide_notifications", "report_user", "meta",
            "block_user", "contact_us", "logout", "delete_account", "block_user_listing", "prefer_set",
            "upload_media", "approachability", "match_user", "near_user", "favorites", "add_to_favorites",
            "pomp_user"));

    private final Store store = new Store();
    private final JsonObject data;
    private final HttpServer http;
    private final ExecutorService executor;
    private final SecureRandom random = new SecureRandom();

    private ApiServer(int port) throws IOException {
        data = loadData();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "melviza-api-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a server on 127.0.0.1:port (0 = any free port). */
    public static ApiServer start(int port) {
        try {
            return new ApiServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** "http://127.0.0.1:&lt;port&gt;/" */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** Bodies of the pushes received at /fcm/send, oldest first (copies). */
    public List<JsonObject> pushes() {
        synchronized (store) {
            return copies(store.pushes);
        }
    }

    /** Messages received at contact_us: {user_id, name, phone, title, msg}, oldest first (copies). */
    public List<JsonObject> contactMessages() {
        synchronized (store) {
            return copies(store.contacts);
        }
    }

    /** Reports received at report_user: {user_id, report_user_id, reason, msg}, oldest first (copies). */
    public List<JsonObject> reports() {
        synchronized (store) {
            return copies(store.reports);
        }
    }

    /** Blocks a user as the admin would (admin_block "1"); the API has no endpoint for it. */
    public void blockByAdmin(int userId) {
        synchronized (store) {
            store.users.get(userId).adminBlock = "1";
        }
    }

    /** Runs the server alone: port from args[0] (default 8080); prints the base URL and keeps running. */
    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0].trim()) : 8080;
        ApiServer server = start(port);
        System.out.println(server.baseUrl());
        new CountDownLatch(1).await();
    }

    // ================================================================ HTTP plumbing

    private static final class Reply {
        final int code;
        final JsonObject body;

        Reply(int code, JsonObject body) {
            this.code = code;
            this.body = body;
        }
    }

    private static final class Req {
        final Map<String, String> p = new HashMap<>();
        final Map<String, Multipart.Part> files = new HashMap<>();
        byte[] raw = new byte[0];
        String token;
        Store.User me;

        /** Trimmed value, or null when absent. */
        String get(String name) {
            String v = p.get(name);
            return v == null ? null : v.trim();
        }

        boolean has(String name) {
            return p.containsKey(name);
        }
    }

    private static final class BadRequest extends RuntimeException {
        BadRequest(String message) {
            super(message);
        }
    }

    private void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/media/")) {
                serveMedia(ex, path.substring("/media/".length()));
                return;
            }
            Req q = new Req();
            readParams(ex, q);
            Reply reply;
            if (path.equals("/fcm/send")) {
                reply = fcmSend(q);
            } else if (path.startsWith(API)) {
                String ep = path.substring(API.length());
                while (ep.endsWith("/") && !ep.equals("user/")) ep = ep.substring(0, ep.length() - 1);
                String auth = ex.getRequestHeaders().getFirst("Authorization");
                if (auth != null) {
                    auth = auth.trim();
                    q.token = auth.regionMatches(true, 0, "Bearer ", 0, 7) ? auth.substring(7).trim() : auth;
                }
                synchronized (store) {
                    reply = route(ep, q);
                }
            } else {
                reply = new Reply(404, result(false, "Not found."));
            }
            send(ex, reply.code, reply.body);
        } catch (BadRequest e) {
            send(ex, 400, result(false, e.getMessage()));
        } catch (RuntimeException | IOException e) {
            send(ex, 500, result(false, "Server error: " + e));
        } finally {
            ex.close();
        }
    }

    private void readParams(HttpExchange ex, Req q) throws IOException {
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) parseForm(query, q.p);
        byte[] body;
        try (InputStream in = ex.getRequestBody()) {
            body = in.readAllBytes();
        }
        q.raw = body;
        if (body.length == 0) return;
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        String lct = ct == null ? "" : ct.toLowerCase(Locale.ROOT);
        if (lct.startsWith("multipart/")) {
            List<Multipart.Part> parts;
            try {
                parts = Multipart.parse(body, Multipart.boundary(ct));
            } catch (IllegalArgumentException e) {
                throw new BadRequest("Malformed multipart body: " + e.getMessage());
            }
            for (Multipart.Part part : parts) {
                if (part.isFile()) q.files.put(part.name, part);
                else q.p.put(part.name, part.text());
            }
            return;
        }
        String text = new String(body, StandardCharsets.UTF_8);
        if (lct.contains("x-www-form-urlencoded")) {
            parseForm(text, q.p);
        } else if (lct.contains("json") || text.trim().startsWith("{")) {
            JsonElement el;
            try {
                el = JsonParser.parseString(text);
            } catch (RuntimeException e) {
                throw new BadRequest("Malformed JSON body.");
            }
            if (el.isJsonNull()) return;
            if (!el.isJsonObject()) throw new BadRequest("The JSON body must be an object.");
            for (Map.Entry<String, JsonElement> e : el.getAsJsonObject().entrySet()) {
                JsonElement v = e.getValue();
                if (v == null || v.isJsonNull()) continue;
                q.p.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
            }
        } else if (text.contains("=")) {
            parseForm(text, q.p);
        }
    }

    private static void parseForm(String s, Map<String, String> into) {
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, JsonObject body) {
        try {
            byte[] bytes = new Gson().toJson(body).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        } catch (IOException ignored) {
            // the client went away
        }
    }

    private void serveMedia(HttpExchange ex, String name) throws IOException {
        byte[] bytes;
        String type;
        synchronized (store) {
            bytes = store.files.get(name);
            type = store.fileTypes.get(name);
        }
        if (bytes == null) {
            send(ex, 404, result(false, "Media not found."));
            return;
        }
        ex.getResponseHeaders().set("Content-Type", type);
        if (ex.getRequestMethod().equalsIgnoreCase("HEAD")) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(bytes.length));
            ex.sendResponseHeaders(200, -1);
            return;
        }
        ex.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ================================================================ routing

    private Reply route(String ep, Req q) {
        switch (ep) {
            case "login": return login(q);
            case "signup": return signup(q);
            case "page": return page();
            default: break;
        }
        boolean userDetail = ep.startsWith("user/");
        if (!userDetail && !TOKEN_ENDPOINTS.contains(ep)) return new Reply(404, result(false, "Not found."));
        Integer uid = q.token == null ? null : store.tokens.get(q.token);
        q.me = uid == null ? null : store.users.get(uid);
        if (q.me == null) return new Reply(401, result(false, "Unauthenticated."));
        if (userDetail) return userDetail(q, ep.substring("user/".length()));
        switch (ep) {
            case "meta": return meta();
            case "logout": return logout(q);
            case "delete_account": return deleteAccount(q);
            case "edit_profile": return editProfile(q);
            case "prefer_set": return preferSet(q);
            case "update_hide_notifications": return hideNotifications(q);
            case "upload_media": return uploadMedia(q);
            case "delete_image": return deleteImage(q);
            case "make_avatar": return makeAvatar(q);
            case "near_user": return nearUser(q);
            case "approachability": return approachability(q);
            case "match_user": return matchUser(q);
            case "pomp_user": return pompUser(q);
            case "favorites": return favorites(q);
            case "add_to_favorites": return addToFavorites(q);
            case "block_user": return blockUser(q);
            case "block_user_listing": return blockUserListing(q);
            case "report_user": return reportUser(q);
            case "contact_us": return contactUs(q);
            default: return new Reply(404, result(false, "Not found."));
        }
    }

    // ================================================================ account

    private Reply login(Req q) {
        String phone = q.get("phone");
        if (isBlank(phone)) return fail("Phone number is required.");
        Store.User u = store.userByPhone(phone);
        if (u == null) return fail("User not found.");
        if (q.has("device_token")) u.deviceToken = q.get("device_token");
        if (q.has("device")) u.device = q.get("device");
        return userReply(200, "Login successful.", newToken(u), u, null);
    }

    private Reply signup(Req q) {
        String name = q.get("name"), phone = q.get("phone"), dob = q.get("dob");
        if (isBlank(name)) return fail("Name is required.");
        if (isBlank(phone)) return fail("Phone number is required.");
        if (store.userByPhone(phone) != null) return fail("Phone number already registered.");
        LocalDate birth = Store.parseDate(dob);
        if (birth == null || birth.isAfter(LocalDate.now())) return fail("Date of birth must be a past date as yyyy-MM-dd.");
        String gender = choice(firstOf(q, "gender", "sex"), "0");
        if (gender == null) return fail("Gender must be 1, 2 or 0.");
        String interested = choice(firstOf(q, "interested_in", "interestedin"), "0");
        if (interested == null) return fail("Interested in must be 1, 2 or 0.");
        String ages = q.get("age_prefrences");
        if (!isBlank(ages) && Store.ageRange(ages) == null) return fail("Age preferences must be min-max.");

        Store.User u = new Store.User();
        u.id = store.nextUserId++;
        u.name = name;
        u.phone = phone;
        u.dob = birth.toString();
        u.sex = gender;
        u.interestedIn = interested;
        u.agePrefrences = isBlank(ages) ? null : ages;
        u.latitude = coordinate(q.get("latitude"), 90);
        u.longitude = coordinate(q.get("longitude"), 180);
        u.address = "";
        u.deviceToken = q.get("device_token");
        u.timezone = q.get("timezone");
        u.device = firstOf(q, "device", "device_type");
        store.users.put(u.id, u);
        Multipart.Part avatar = q.files.get("avatar");
        if (avatar != null && avatar.data.length > 0) {
            Store.Media m = new Store.Media();
            m.id = store.nextMediaId++;
            m.type = "0";
            m.defult = "1";
            m.order = 2;
            m.file = store.putFile(u.id, avatar.data, avatar.filename, avatar.contentType, "0");
            m.contentType = store.fileTypes.get(m.file);
            u.media.add(m);
        }
        return userReply(201, "User registered successfully.", newToken(u), u, null);
    }

    private Reply logout(Req q) {
        store.tokens.remove(q.token);
        return ok("Logged out successfully.");
    }

    private Reply deleteAccount(Req q) {
        store.removeUser(q.me.id);
        return ok("Account deleted successfully.");
    }

    private Reply userDetail(Req q, String idText) {
        Integer id = Store.parseInt(idText);
        Store.User u = id == null ? null : store.users.get(id);
        if (u == null) return fail("User not found.");
        return userReply(200, "User detail.", q.token, u, q.me);
    }

    // ================================================================ profile

    private Reply editProfile(Req q) {
        Store.User me = q.me;
        if (q.has("name") && isBlank(q.get("name"))) return fail("Name cannot be empty.");
        String lat = me.latitude, lng = me.longitude;
        if (!isBlank(q.get("latitude")) || !isBlank(q.get("longitude"))) {
            lat = coordinate(q.get("latitude"), 90);
            lng = coordinate(q.get("longitude"), 180);
            if (lat == null || lng == null) return fail("Invalid latitude or longitude.");
        }
        if (q.has("name")) me.name = q.get("name");
        if (q.has("profession")) me.profession = q.get("profession");
        if (q.has("status")) me.status = q.get("status");
        if (q.has("about")) me.about = q.get("about");
        if (q.has("height")) me.height = q.get("height");
        if (q.has("ethnicity")) me.ethnicity = q.get("ethnicity");
        if (q.has("address")) me.address = q.get("address");
        if (q.has("insta")) me.insta = q.get("insta");
        if (q.has("email")) me.email = q.get("email");
        if (q.has("interest")) me.interest = commaList(q.get("interest"));
        me.latitude = lat;
        me.longitude = lng;
        return withUser("Profile Updated.", me);
    }

    private Reply preferSet(Req q) {
        Store.User me = q.me;
        String interested = me.interestedIn;
        if (q.has("interested_in")) {
            interested = choice(q.get("interested_in"), null);
            if (interested == null) return fail("Interested in must be 1, 2 or 0.");
        }
        if (q.has("age_prefrences") && Store.ageRange(q.get("age_prefrences")) == null) {
            return fail("Age preferences must be min-max.");
        }
        if (q.has("radius")) {
            Double r = Store.parseDouble(q.get("radius"));
            if (r == null || r < 0) return fail("Radius must be a number of feet.");
        }
        String lat = me.latitude, lng = me.longitude;
        if (!isBlank(q.get("latitude")) || !isBlank(q.get("longitude"))) {
            lat = coordinate(q.get("latitude"), 90);
            lng = coordinate(q.get("longitude"), 180);
            if (lat == null || lng == null) return fail("Invalid latitude or longitude.");
        }
        me.interestedIn = interested;
        if (q.has("age_prefrences")) me.agePrefrences = q.get("age_prefrences").replace(" ", "");
        if (q.has("radius")) me.radius = q.get("radius");
        if (q.has("filter_profession")) me.filterProfession = commaList(q.get("filter_profession"));
        if (q.has("filter_ethnicity")) me.filterEthnicity = commaList(q.get("filter_ethnicity"));
        if (q.has("filter_interest")) me.filterInterest = commaList(q.get("filter_interest"));
        if (q.has("address")) me.address = q.get("address");
        me.latitude = lat;
        me.longitude = lng;
        return withUser("Preferences Settings Updated.", me);
    }

    private Reply hideNotifications(Req q) {
        String hide = q.has("hide_me") ? choice01(q.get("hide_me")) : q.me.hideMe;
        String notify = q.has("notifications") ? choice01(q.get("notifications")) : q.me.notifications;
        if (hide == null) return fail("hide_me must be 1 or 0.");
        if (notify == null) return fail("notifications must be 1 or 0.");
        q.me.hideMe = hide;
        q.me.notifications = notify;
        return withUser("Settings updated.", q.me);
    }

    // ================================================================ media

    private Reply uploadMedia(Req q) {
        Store.User me = q.me;
        Multipart.Part file = q.files.get("media");
        if (file == null || file.data.length == 0) return fail("Media file is required.");
        String type = choice01(isBlank(q.get("type")) ? "0" : q.get("type"));
        if (type == null) return fail("type must be 0 (image) or 1 (video).");
        Integer mediaId = isBlank(q.get("media_id")) ? Integer.valueOf(0) : Store.parseInt(q.get("media_id"));
        if (mediaId == null) return fail("Invalid media_id.");
        Integer order = isBlank(q.get("order")) ? null : Store.parseInt(q.get("order"));
        if (!isBlank(q.get("order")) && (order == null || order < 1 || order > 6)) return fail("order must be 1 to 6.");

        Store.Media target = null;
        if (mediaId != 0) {
            target = me.media(mediaId);
            if (target == null) return fail("Media not found.");
        } else {
            if (order == null) order = type.equals("1") ? Integer.valueOf(1) : freeImageSlot(me);
            if (order == null) return fail("No free image slot.");
            for (Store.Media m : me.media) if (m.order == order) target = m; // the slot is taken: replace it
        }
        String fileName = store.putFile(me.id, file.data, file.filename, file.contentType, type);
        if (target == null) {
            target = new Store.Media();
            target.id = store.nextMediaId++;
            target.order = order;
            boolean hasAvatar = false;
            for (Store.Media m : me.media) if ("1".equals(m.defult)) hasAvatar = true;
            target.defult = (!hasAvatar && type.equals("0")) ? "1" : "0";
            me.media.add(target);
        } else {
            store.removeFile(target.file); // a replaced media keeps its id, slot and profile flag
            if (type.equals("1")) target.defult = "0";
        }
        target.file = fileName;
        target.type = type;
        target.contentType = store.fileTypes.get(fileName);
        JsonObject o = result(true, "Media uploaded.");
        o.addProperty("url", mediaUrl());
        o.add("media", Store.mediaJson(target));
        return new Reply(200, o);
    }

    private static Integer freeImageSlot(Store.User u) {
        for (int slot = 2; slot <= 6; slot++) {
            boolean taken = false;
            for (Store.Media m : u.media) if (m.order == slot) taken = true;
            if (!taken) return slot;
        }
        return null;
    }

    private Reply deleteImage(Req q) {
        Store.User me = q.me;
        Integer id = Store.parseInt(q.get("media_id"));
        Store.Media m = id == null ? null : me.media(id);
        if (m == null) return fail("Media not found.");
        me.media.remove(m);
        store.removeFile(m.file);
        int slot = 2; // close up the image slots as the app's grid closes up its list
        for (Store.Media other : me.sortedMedia()) if (other.type.equals("0")) other.order = slot++;
        if ("1".equals(m.defult)) {
            for (Store.Media other : me.sortedMedia()) {
                if (other.type.equals("0")) {
                    other.defult = "1";
                    break;
                }
            }
        }
        return ok("Image deleted.");
    }

    private Reply makeAvatar(Req q) {
        Store.User me = q.me;
        Integer id = Store.parseInt(q.get("media_id"));
        Store.Media m = id == null ? null : me.media(id);
        if (m == null) return fail("Media not found.");
        if (!m.type.equals("0")) return fail("Only an image can be the profile image.");
        for (Store.Media other : me.media) {
            if (other != m && "1".equals(other.defult)) { // swap slots with the old profile image
                int o = other.order;
                other.order = m.order;
                m.order = o;
            }
            other.defult = other == m ? "1" : "0";
        }
        return ok("Set new Profile Image.");
    }

    // ================================================================ discovery and swipes

    private Reply nearUser(Req q) {
        Store.User me = q.me;
        Double lat = Store.parseDouble(q.get("latitude")), lng = Store.parseDouble(q.get("longitude"));
        if (lat == null || lng == null) {
            lat = Store.parseDouble(me.latitude);
            lng = Store.parseDouble(me.longitude);
        }
        if (lat == null || lng == null) return listReply(new ArrayList<>(), "Location is required.", me, null, null);
        Double radius = Store.parseDouble(q.get("radius"));
        if (radius == null || radius < 0) radius = Store.parseDouble(me.radius);
        if (radius == null || radius < 0) radius = Double.valueOf(Store.DEFAULT_RADIUS);
        int[] ages = Store.ageRange(me.agePrefrences);
        String wanted = me.interestedIn;

        List<Store.User> found = new ArrayList<>();
        Map<Integer, Double> dist = new HashMap<>();
        for (Store.User u : store.users.values()) {
            if (u.id == me.id || "1".equals(u.hideMe) || !"0".equals(u.adminBlock)) continue;
            if (store.blockedEitherWay(me.id, u.id) || store.swipe(me.id, u.id) != null) continue;
            if (wanted != null && !wanted.equals("0") && !wanted.equals(u.sex)) continue;
            if (ages != null) {
                Integer age = Store.age(u.dob);
                if (age == null || age < ages[0] || age > ages[1]) continue;
            }
            if (!passes(me.filterProfession, u.profession) || !passes(me.filterEthnicity, u.ethnicity)
                    || !passes(me.filterInterest, u.interest)) continue;
            Double d = Store.distanceFeet(lat, lng, Store.parseDouble(u.latitude), Store.parseDouble(u.longitude));
            if (d == null || d > radius) continue;
            found.add(u);
            dist.put(u.id, d);
        }
        found.sort(Comparator.comparingDouble((Store.User u) -> dist.get(u.id)).thenComparingInt(u -> u.id));
        return listReply(found, "No users found.", me, lat, lng);
    }

    private Reply approachability(Req q) {
        Store.User me = q.me;
        Store.User other = otherUser(q.get("user_id"), me);
        if (other == null) return fail("User not found.");
        String swipe = q.get("swipe");
        Integer s = Store.parseInt(swipe);
        if (s == null || s < 0 || s > 2) return fail("swipe must be 0 (like), 1 (super like) or 2 (dislike).");
        if (store.blockedEitherWay(me.id, other.id)) return fail("This user is not available.");
        store.swipes.put(Store.key(me.id, other.id), new Store.Swipe(String.valueOf(s), store.seq++));
        String match = store.match(me.id, other.id);
        String message = match.equals("1") ? "It's a match."
                : s == 0 ? "User liked." : s == 1 ? "Super pomp sent." : "User disliked.";
        JsonObject o = result(true, message);
        o.addProperty("match", match);
        return new Reply(200, o);
    }

    private Reply matchUser(Req q) {
        Store.User me = q.me;
        List<Store.User> list = new ArrayList<>();
        for (Store.User u : store.users.values()) if (u.id != me.id && store.isMatch(me.id, u.id)) list.add(u);
        list.sort(Comparator.comparingLong((Store.User u) ->
                -Math.max(store.swipe(me.id, u.id).seq, store.swipe(u.id, me.id).seq)));
        return listReply(list, "No matches found.", me, null, null);
    }

    private Reply pompUser(Req q) {
        Store.User me = q.me;
        Integer action = Store.parseInt(q.get("action"));
        if (action == null || (action != 1 && action != 2)) return fail("action must be 1 (received) or 2 (sent).");
        List<Store.User> list = new ArrayList<>();
        Map<Integer, Long> when = new HashMap<>();
        for (Store.User u : store.users.values()) {
            if (u.id == me.id || store.blockedEitherWay(me.id, u.id)) continue;
            Store.Swipe s = action == 1 ? store.swipe(u.id, me.id) : store.swipe(me.id, u.id);
            if (s == null || !s.value.equals("1")) continue;
            if (action == 1 && store.swipe(me.id, u.id) != null) continue; // already answered
            list.add(u);
            when.put(u.id, s.seq);
        }
        list.sort(Comparator.comparingLong((Store.User u) -> -when.get(u.id)));
        return listReply(list, action == 1 ? "No incoming pomps." : "No outgoing pomps.", me, null, null);
    }

    // ================================================================ favourites, blocks, reports

    private Reply favorites(Req q) {
        Store.User me = q.me;
        List<Map.Entry<Integer, Long>> entries = new ArrayList<>(
                store.favorites.getOrDefault(me.id, new LinkedHashMap<>()).entrySet());
        entries.sort(Comparator.comparingLong(e -> -e.getValue()));
        List<Store.User> list = new ArrayList<>();
        for (Map.Entry<Integer, Long> e : entries) {
            Store.User u = store.users.get(e.getKey());
            if (u != null && !store.blockedEitherWay(me.id, u.id)) list.add(u);
        }
        return listReply(list, "No favorites.", me, null, null);
    }

    private Reply addToFavorites(Req q) {
        Store.User me = q.me;
        Store.User other = otherUser(q.get("fav_user_id"), me);
        if (other == null) return fail("User not found.");
        Integer action = Store.parseInt(isBlank(q.get("action")) ? "0" : q.get("action"));
        if (action == null || (action != 0 && action != 1)) return fail("action must be 0 (add) or 1 (remove).");
        LinkedHashMap<Integer, Long> favs = store.favorites.computeIfAbsent(me.id, k -> new LinkedHashMap<>());
        if (action == 0) {
            if (!favs.containsKey(other.id)) favs.put(other.id, store.seq++);
            return ok("User Add in favorites list.");
        }
        favs.remove(other.id);
        return ok("User remove from favorites list.");
    }

    private Reply blockUser(Req q) {
        Store.User me = q.me;
        Store.User other = otherUser(q.get("user_id"), me);
        if (other == null) return fail("User not found.");
        String status = choice01(q.get("status"));
        if (status == null) return fail("status must be 1 (block) or 0 (unblock).");
        String key = Store.key(me.id, other.id);
        if (status.equals("1")) {
            store.blocks.remove(key);
            store.blocks.add(key); // re-adding moves it to the end (most recent)
            return ok("User blocked successfully.");
        }
        store.blocks.remove(key);
        return ok("User unblocked successfully.");
    }

    private Reply blockUserListing(Req q) {
        Store.User me = q.me;
        List<Store.User> list = new ArrayList<>();
        for (String key : store.blocks) {
            String[] ids = key.split(">");
            if (Integer.parseInt(ids[0]) != me.id) continue;
            Store.User u = store.users.get(Integer.parseInt(ids[1]));
            if (u != null) list.add(0, u); // newest first
        }
        Reply reply = listReply(list, "No blocked users found.", me, null, null);
        reply.body.addProperty("status", true); // the screen shows its empty notice on status true only
        return reply;
    }

    private Reply reportUser(Req q) {
        Store.User me = q.me;
        Store.User other = otherUser(q.get("report_user_id"), me);
        if (other == null) return fail("User not found.");
        if (isBlank(q.get("reason"))) return fail("Please select a reason.");
        if (store.reported(me.id, other.id)) return fail("You have already reported this user.");
        JsonObject r = new JsonObject();
        r.addProperty("user_id", me.id);
        r.addProperty("report_user_id", other.id);
        r.addProperty("reason", q.get("reason"));
        r.addProperty("msg", q.get("msg") == null ? "" : q.get("msg"));
        store.reports.add(r);
        return ok("User reported successfully.");
    }

    private Reply contactUs(Req q) {
        Store.User me = q.me;
        if (isBlank(q.get("msg"))) return fail("Message is required.");
        JsonObject c = new JsonObject();
        c.addProperty("user_id", me.id);
        c.addProperty("name", me.name);
        c.addProperty("phone", me.phone);
        c.addProperty("title", q.get("title") == null ? "" : q.get("title"));
        c.addProperty("msg", q.get("msg"));
        store.contacts.add(c);
        return ok("Thanks for contacting us.");
    }

    // ================================================================ meta, pages, FCM

    private Reply meta() {
        JsonObject d = new JsonObject();
        for (String k : new String[]{"interest", "ethnicity", "profession"}) d.add(k, values(k));
        JsonObject o = result(true, "Meta data.");
        o.add("data", d);
        return new Reply(200, o);
    }

    private Reply page() {
        JsonObject d = new JsonObject();
        for (String k : new String[]{"privacy", "faq"}) d.add(k, values(k));
        JsonObject o = result(true, "Pages.");
        o.add("data", d);
        return new Reply(200, o);
    }

    private JsonArray values(String key) {
        JsonArray out = new JsonArray();
        for (JsonElement e : data.getAsJsonArray(key)) {
            JsonObject v = new JsonObject();
            v.addProperty("value", e.getAsString());
            out.add(v);
        }
        return out;
    }

    /**
     * The FCM legacy send service rejects a request that lacks a valid server key in its
     * Authorization header. This route reads no header at all and treats any target token as
     * delivered.
     */
    private Reply fcmSend(Req q) {
        JsonObject push;
        try {
            JsonElement el = JsonParser.parseString(new String(q.raw, StandardCharsets.UTF_8));
            push = el.isJsonObject() ? el.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            push = null;
        }
        if (push == null) throw new BadRequest("The push must be a JSON object.");
        boolean hasTo = push.has("to") && push.get("to").isJsonPrimitive() && !push.get("to").getAsString().trim().isEmpty();
        if (!hasTo && !push.has("registration_ids")) {
            JsonObject o = new JsonObject();
            o.addProperty("success", 0);
            o.addProperty("failure", 1);
            o.addProperty("error", "MissingRegistration");
            return new Reply(400, o);
        }
        long id;
        synchronized (store) {
            store.pushes.add(push);
            id = store.pushes.size();
        }
        // Real FCM returns one result per registration id and counts each one under success or
        // failure. This reply always reports a single success, however many ids registration_ids
        // holds.
        JsonObject o = new JsonObject();
        o.addProperty("multicast_id", id);
        o.addProperty("success", 1);
        o.addProperty("failure", 0);
        JsonArray results = new JsonArray();
        JsonObject r = new JsonObject();
        r.addProperty("message_id", "0:" + id);
        results.add(r);
        o.add("results", results);
        return new Reply(200, o);
    }

    // ================================================================ reply helpers

    private String mediaUrl() {
        return baseUrl() + "media/";
    }

    private static JsonObject result(boolean status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        if (message != null) o.addProperty("message", message);
        return o;
    }

    private static Reply ok(String message) {
        return new Reply(200, result(true, message));
    }

    private static Reply fail(String message) {
        return new Reply(200, result(false, message));
    }

    private Reply userReply(int code, String message, String token, Store.User u, Store.User viewer) {
        JsonObject o = result(true, message);
        if (token != null) o.addProperty("access_token", token);
        o.addProperty("url", mediaUrl());
        o.add("data", store.userJson(u, viewer, null, null));
        return new Reply(code, o);
    }

    private Reply withUser(String message, Store.User me) {
        JsonObject o = result(true, message);
        o.addProperty("url", mediaUrl());
        o.add("data", store.userJson(me, null, null, null));
        return new Reply(200, o);
    }

    private Reply listReply(List<Store.User> users, String emptyMessage, Store.User viewer, Double lat, Double lng) {
        JsonObject o = result(!users.isEmpty(), users.isEmpty() ? emptyMessage : users.size() + " users found.");
        o.addProperty("url", mediaUrl());
        JsonArray arr = new JsonArray();
        for (Store.User u : users) arr.add(store.userJson(u, viewer, lat, lng));
        o.add("data", arr);
        return new Reply(200, o);
    }

    private String newToken(Store.User u) {
        byte[] b = new byte[24];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x & 0xff));
        String token = sb.toString();
        store.tokens.put(token, u.id);
        return token;
    }

    private Store.User otherUser(String idText, Store.User me) {
        Integer id = Store.parseInt(idText);
        Store.User u = id == null ? null : store.users.get(id);
        return u == null || u.id == me.id ? null : u;
    }

    private static String firstOf(Req q, String... names) {
        for (String n : names) if (q.has(n)) return q.get(n);
        return null;
    }

    /** "1", "2" or "0" (numbers accepted), the default when absent/blank, null when invalid. */
    private static String choice(String v, String dflt) {
        if (isBlank(v)) return dflt;
        Integer i = Store.parseInt(v);
        return i != null && i >= 0 && i <= 2 ? String.valueOf(i) : null;
    }

    private static String choice01(String v) {
        Integer i = Store.parseInt(v);
        return i != null && (i == 0 || i == 1) ? String.valueOf(i) : null;
    }

    /** A coordinate within +-limit degrees as given, or null. */
    private static String coordinate(String v, double limit) {
        Double d = Store.parseDouble(v);
        return d == null || Math.abs(d) > limit ? null : v.trim();
    }

    /** "a, b ,c" -> "a,b,c" (blank entries dropped). */
    private static String commaList(String v) {
        if (v == null) return null;
        StringBuilder sb = new StringBuilder();
        for (String s : v.split(",")) {
            if (s.trim().isEmpty()) continue;
            if (sb.length() > 0) sb.append(',');
            sb.append(s.trim());
        }
        return sb.toString();
    }

    /** True when the filter is empty or one of the comma-separated values is in it. */
    private static boolean passes(String filter, String values) {
        if (isBlank(filter)) return true;
        if (values == null) return false;
        List<String> wanted = Arrays.asList(filter.split(","));
        for (String v : values.split(",")) if (wanted.contains(v.trim())) return true;
        return false;
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static List<JsonObject> copies(List<JsonObject> list) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : list) out.add(o.deepCopy());
        return out;
    }

    private static JsonObject loadData() {
        try (InputStream in = ApiServer.class.getResourceAsStream("server-data.json")) {
            if (in == null) throw new IllegalStateException("server-data.json is missing from the class path");
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
