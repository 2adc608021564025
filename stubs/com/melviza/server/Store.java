// Replacement for the app's REST server (a stand-in written for tests and local tries; it is not
// the real Melviza server). This file: the in-memory state (users, media, tokens, swipes,
// favourites, blocks, reports, contact messages, pushes) and the per-viewer view of a user.
// All access goes through ApiServer while it holds the lock on the Store instance.
package com.melviza.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class Store {

    static final String DEFAULT_RADIUS = "52800"; // feet (10 miles)

    static final class Media {
        int id;
        String file;     // file name, served at <base>/media/<file>
        String type;     // "0" image, "1" video
        String defult;   // "1" profile picture, else "0"
        int order;       // "1" video slot, "2".."6" image slots
        String contentType;
    }

    static final class User {
        int id;
        String name, phone, dob, sex, interestedIn, agePrefrences, latitude, longitude, address;
        String profession, status, about, height, ethnicity, insta, email, interest;
        String radius = DEFAULT_RADIUS, filterProfession, filterEthnicity, filterInterest;
        String hideMe = "0", notifications = "1", deviceToken, adminBlock = "0", timezone, device;
        final List<Media> media = new ArrayList<>();

        List<Media> sortedMedia() {
            List<Media> list = new ArrayList<>(media);
            list.sort(Comparator.<Media>comparingInt(m -> m.order).thenComparingInt(m -> m.id));
            return list;
        }

        Media media(int mediaId) {
            for (Media m : media) if (m.id == mediaId) return m;
            return null;
        }
    }

    static final class Swipe {
        final String value; // "0" like, "1" super like, "2" dislike
        final long seq;

        Swipe(String value, long seq) {
            this.value = value;
            this.seq = seq;
        }

        boolean isLike() {
            return value.equals("0") || value.equals("1");
        }
    }

    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<String, Integer> tokens = new HashMap<>();
    /** key "from>to" */
    final Map<String, Swipe> swipes = new HashMap<>();
    /** user id -> (favourite user id -> sequence when added) */
    final Map<Integer, LinkedHashMap<Integer, Long>> favorites = new HashMap<>();
    /** key "blocker>blocked" */
    final Set<String> blocks = new LinkedHashSet<>();
    final Map<String, byte[]> files = new HashMap<>();
    final Map<String, String> fileTypes = new HashMap<>();
    final List<JsonObject> reports = new ArrayList<>();
    final List<JsonObject> contacts = new ArrayList<>();
    final List<JsonObject> pushes = new ArrayList<>();
    int nextUserId = 1, nextMediaId = 1, nextFileNo = 1;
    long seq = 1;

    static String key(int a, int b) {
        return a + ">" + b;
    }

    User userByPhone(String phone) {
        for (User u : users.values()) if (u.phone != null && u.phone.equals(phone)) return u;
        return null;
    }

    Swipe swipe(int from, int to) {
        return swipes.get(key(from, to));
    }

    boolean likes(int from, int to) {
        Swipe s = swipe(from, to);
        return s != null && s.isLike();
    }

    boolean isMatch(int a, int b) {
        return likes(a, b) && likes(b, a);
    }

    boolean blockedEitherWay(int a, int b) {
        return blocks.contains(key(a, b)) || blocks.contains(key(b, a));
    }

    boolean isFav(int viewer, int other) {
        Map<Integer, Long> f = favorites.get(viewer);
        return f != null && f.containsKey(other);
    }

    boolean reported(int viewer, int other) {
        for (JsonObject r : reports) {
            if (r.get("user_id").getAsInt() == viewer && r.get("report_user_id").getAsInt() == other) return true;
        }
        return false;
    }

    /**
     * match, from the viewer's side: "1" both like each other; "0" the other user liked or super
     * liked the viewer and the viewer has not answered yet; "3" anything else.
     */
    String match(int viewer, int other) {
        if (isMatch(viewer, other)) return "1";
        if (likes(other, viewer) && swipe(viewer, other) == null) return "0";
        return "3";
    }

    /** Stores a file under a fresh name and returns that name. */
    String putFile(int userId, byte[] data, String originalName, String declaredType, String mediaType) {
        String ct = contentType(data, originalName, declaredType, mediaType);
        String name = "u" + userId + "_" + (nextFileNo++) + "." + extension(ct);
        files.put(name, data);
        fileTypes.put(name, ct);
        return name;
    }

    void removeFile(String name) {
        if (name == null) return;
        files.remove(name);
        fileTypes.remove(name);
    }

    /** Removes the user and everything that refers to them. */
    void removeUser(int id) {
        User u = users.remove(id);
        if (u != null) for (Media m : u.media) removeFile(m.file);
        tokens.values().removeIf(v -> v == id);
        swipes.keySet().removeIf(k -> k.startsWith(id + ">") || k.endsWith(">" + id));
        blocks.removeIf(k -> k.startsWith(id + ">") || k.endsWith(">" + id));
        favorites.remove(id);
        for (Iterator<LinkedHashMap<Integer, Long>> it = favorites.values().iterator(); it.hasNext(); ) {
            it.next().remove(id);
        }
    }

    // ---------------------------------------------------------------- JSON view of a user

    static JsonObject mediaJson(Media m) {
        JsonObject o = new JsonObject();
        o.addProperty("id", m.id);
        o.addProperty("media", m.file);
        o.addProperty("type", m.type);
        o.addProperty("defult", m.defult);
        return o;
    }

    /**
     * The user object. viewer null (or the user themself) gives the plain profile; otherwise the
     * per-viewer fields are added: distance (feet from fromLat/fromLng, or from the viewer's
     * stored point when those are null), is_fav, match, main_id, user_report and blocked.
     */
    JsonObject userJson(User u, User viewer, Double fromLat, Double fromLng) {
        JsonObject o = new JsonObject();
        o.addProperty("id", u.id);
        put(o, "name", u.name);
        put(o, "phone", u.phone);
        put(o, "dob", u.dob);
        put(o, "sex", u.sex);
        put(o, "interested_in", u.interestedIn);
        put(o, "age_prefrences", u.agePrefrences);
        put(o, "latitude", u.latitude);
        put(o, "longitude", u.longitude);
        put(o, "address", u.address);
        put(o, "profession", u.profession);
        put(o, "status", u.status);
        put(o, "about", u.about);
        put(o, "height", u.height);
        put(o, "ethnicity", u.ethnicity);
        put(o, "insta", u.insta);
        put(o, "email", u.email);
        put(o, "interest", u.interest);
        put(o, "radius", u.radius);
        put(o, "filter_profession", u.filterProfession);
        put(o, "filter_ethnicity", u.filterEthnicity);
        put(o, "filter_interest", u.filterInterest);
        put(o, "hide_me", u.hideMe);
        put(o, "notifications", u.notifications);
        put(o, "device_token", u.deviceToken);
        put(o, "admin_block", u.adminBlock);
        JsonArray media = new JsonArray();
        for (Media m : u.sortedMedia()) media.add(mediaJson(m));
        o.add("user_media", media);
        if (viewer != null && viewer.id != u.id) {
            Double lat = fromLat != null ? fromLat : parseDouble(viewer.latitude);
            Double lng = fromLng != null ? fromLng : parseDouble(viewer.longitude);
            Double feet = distanceFeet(lat, lng, parseDouble(u.latitude), parseDouble(u.longitude));
            if (feet != null) o.addProperty("distance", String.format(Locale.ROOT, "%.2f", feet));
            if (isFav(viewer.id, u.id)) o.addProperty("is_fav", String.valueOf(u.id));
            o.addProperty("match", match(viewer.id, u.id));
            if (swipe(viewer.id, u.id) != null) {
                o.addProperty("main_id", String.valueOf(viewer.id));
            } else if (swipe(u.id, viewer.id) != null) {
                o.addProperty("main_id", String.valueOf(u.id));
            }
            o.addProperty("user_report", reported(viewer.id, u.id) ? "1" : "0");
            o.addProperty("blocked", blockedEitherWay(viewer.id, u.id) ? "1" : "0");
        }
        return o;
    }

    private static void put(JsonObject o, String k, String v) {
        if (v != null) o.addProperty(k, v);
    }

    // ---------------------------------------------------------------- helpers

    static Double parseDouble(String s) {
        if (s == null) return null;
        try {
            double d = Double.parseDouble(s.trim());
            return Double.isNaN(d) || Double.isInfinite(d) ? null : d;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static Integer parseInt(String s) {
        Double d = parseDouble(s);
        return d == null || d != Math.rint(d) ? null : (int) Math.round(d);
    }

    /** Great-circle (haversine) distance in feet, or null when a coordinate is missing. */
    static Double distanceFeet(Double lat1, Double lng1, Double lat2, Double lng2) {
        if (lat1 == null || lng1 == null || lat2 == null || lng2 == null) return null;
        double earthRadiusFeet = 6371008.8 / 0.3048;
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * earthRadiusFeet * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    /** Age in whole years from a yyyy-MM-dd date of birth, or null. */
    static Integer age(String dob) {
        LocalDate d = parseDate(dob);
        return d == null ? null : Period.between(d, LocalDate.now()).getYears();
    }

    static LocalDate parseDate(String s) {
        if (s == null) return null;
        try {
            return LocalDate.parse(s.trim());
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** "min-max" -> {min, max}, or null. */
    static int[] ageRange(String s) {
        if (s == null) return null;
        String[] parts = s.trim().split("\\s*-\\s*");
        if (parts.length != 2) return null;
        Integer min = parseInt(parts[0]), max = parseInt(parts[1]);
        if (min == null || max == null || min < 0 || min > max) return null;
        return new int[]{min, max};
    }

    static String contentType(byte[] d, String name, String declared, String mediaType) {
        if (d.length > 3 && (d[0] & 0xff) == 0xFF && (d[1] & 0xff) == 0xD8) return "image/jpeg";
        if (d.length > 8 && (d[0] & 0xff) == 0x89 && d[1] == 'P' && d[2] == 'N' && d[3] == 'G') return "image/png";
        if (d.length > 6 && d[0] == 'G' && d[1] == 'I' && d[2] == 'F') return "image/gif";
        if (d.length > 12 && d[0] == 'R' && d[1] == 'I' && d[2] == 'F' && d[3] == 'F' && d[8] == 'W' && d[9] == 'E' && d[10] == 'B') return "image/webp";
        if (d.length > 12 && d[4] == 'f' && d[5] == 't' && d[6] == 'y' && d[7] == 'p') {
            return (d[8] == 'q' && d[9] == 't') ? "video/quicktime" : "video/mp4";
        }
        String n = name == null ? "" : name.toLowerCase(Locale.ROOT);
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".gif")) return "image/gif";
        if (n.endsWith(".webp")) return "image/webp";
        if (n.endsWith(".mp4")) return "video/mp4";
        if (n.endsWith(".mov")) return "video/quicktime";
        if (n.endsWith(".3gp")) return "video/3gpp";
        if (declared != null && (declared.startsWith("image/") || declared.startsWith("video/"))) {
            return declared.split(";")[0].trim();
        }
        return "1".equals(mediaType) ? "video/mp4" : "image/jpeg";
    }

    static String extension(String contentType) {
        switch (contentType) {
            case "image/png": return "png";
            case "image/gif": return "gif";
            case "image/webp": return "webp";
            case "video/mp4": return "mp4";
            case "video/quicktime": return "mov";
            case "video/3gpp": return "3gp";
            default: return contentType.startsWith("video/") ? "mp4" : "jpg";
        }
    }
}
