// Stand-in for the app's backend servers (test side only): what the stand-in keeps in memory — users,
// SSO tickets, app sessions (oauth_token), SMS/e-mail codes "sent", owned and collected books, orders,
// QR favourites and purchases, feedback, uploaded study/score logs, messages, headline word lists.
package localbackend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class State {
    static final SecureRandom RANDOM = new SecureRandom();

    static final class Message {
        final String title, body;
        boolean read;

        Message(String title, String body) {
            this.title = title;
            this.body = body;
        }
    }

    static final class User {
        String id, username, password, nickname, mobile, email, openid, headPhoto, fullname, createTime;
        /** book id -> valid until (epoch seconds; 0 = never expires). */
        final Map<String, Long> owned = new LinkedHashMap<>();
        /** book id -> collect/bump time (ms). */
        final Map<String, Long> collected = new LinkedHashMap<>();
        /** QR code -> collect time (ms). */
        final Map<String, Long> qrCollected = new LinkedHashMap<>();
        final Set<String> paidQr = new HashSet<>();
        /** "timestamp,seconds" lines of user/rank study_log. */
        final List<String> studyLog = new ArrayList<>();
        final List<Message> messages = new ArrayList<>();
        final Set<String> words = new HashSet<>();
    }

    static final class Order {
        String id, userId, bookId, qrCode, payWay, price;
        /** "0" unpaid, "1" paid, "2" cancelled. */
        String status = "0";
        long createdMs;
    }

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, String> sessions = new LinkedHashMap<>();      // oauth_token -> user id
    final Map<String, String> grantingTickets = new LinkedHashMap<>(); // TGT -> user id
    final Map<String, String> serviceTickets = new LinkedHashMap<>();  // ST -> user id (single use)
    final Map<String, String> totpKeys = new LinkedHashMap<>();      // device_id -> TOTP key issued
    final Map<String, String> codes = new LinkedHashMap<>();         // phone/e-mail -> code to check
    final Map<String, String> lastCodes = new LinkedHashMap<>();     // phone/e-mail -> last code sent
    final Map<String, String> codeTypes = new LinkedHashMap<>();     // phone/e-mail -> linkType it was asked for
    final Map<String, Order> orders = new LinkedHashMap<>();
    final List<String[]> feedback = new ArrayList<>();               // {user id or "", text, contact}
    final List<String[]> scoreLogs = new ArrayList<>();              // {user id or "", file name, content}
    final List<String[]> actionLogs = new ArrayList<>();             // {user id, one userlog row as JSON}
    final List<Map<String, String>> headlineRecords = new ArrayList<>();
    final Map<String, String> languagePrefs = new LinkedHashMap<>();  // user id ("" signed out) -> ids
    int nextUser = 1, nextOrder = 1, nextFile = 1;

    State(Catalog cat) {
        for (JsonElement e : cat.data.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            User u = newUser(Catalog.s(o, "username"), Catalog.s(o, "password"), Catalog.s(o, "nickname"),
                    Catalog.s(o, "mobile"), Catalog.s(o, "email"), cat);
            u.fullname = Catalog.s(o, "fullname");
        }
    }

    User newUser(String username, String password, String nickname, String mobile, String email, Catalog cat) {
        User u = new User();
        u.id = String.valueOf(nextUser++);
        u.username = username;
        u.password = password;
        u.nickname = nickname;
        u.mobile = mobile == null ? "" : mobile;
        u.email = email == null ? "" : email;
        u.openid = "openid" + u.id + token(6);
        u.headPhoto = "";
        u.fullname = "";
        u.createTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        for (JsonElement m : cat.data.getAsJsonArray("messages")) {
            JsonObject o = m.getAsJsonObject();
            u.messages.add(new Message(Catalog.s(o, "title"), Catalog.s(o, "body")));
        }
        users.put(u.id, u);
        return u;
    }

    /** By user id, user name, mobile or e-mail. */
    User find(String key) {
        if (key == null || key.trim().isEmpty()) return null;
        String k = key.trim();
        User u = users.get(k);
        if (u != null) return u;
        for (User x : users.values()) {
            if (k.equals(x.username) || k.equals(x.mobile) || k.equalsIgnoreCase(x.email)) return x;
        }
        return null;
    }

    User bySession(String token) {
        String id = token == null ? null : sessions.get(token);
        return id == null ? null : users.get(id);
    }

    User byTgt(String tgt) {
        String id = tgt == null ? null : grantingTickets.get(tgt);
        return id == null ? null : users.get(id);
    }

    /** Issues a granting ticket and a service ticket for the user (SSO sign-in). */
    JsonObject ticket(User u) {
        String tgt = "TGT-" + u.id + "-" + token(16);
        String st = "ST-" + u.id + "-" + token(16);
        grantingTickets.put(tgt, u.id);
        serviceTickets.put(st, u.id);
        JsonObject o = new JsonObject();
        o.addProperty("grantingTicket", tgt);
        o.addProperty("tgtExpiredTime", System.currentTimeMillis() + 7L * 24 * 3600 * 1000);
        o.addProperty("openid", u.openid);
        o.addProperty("serviceTicket", st);
        return o;
    }

    String newSession(User u) {
        String t = "tok" + u.id + token(20);
        sessions.put(t, u.id);
        return t;
    }

    /** "Sends" a 6-digit code to a phone or e-mail: kept for the check and for tests. */
    String sendCode(String target) {
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        codes.put(target.trim().toLowerCase(), code);
        lastCodes.put(target.trim().toLowerCase(), code);
        codeTypes.remove(target.trim().toLowerCase());
        return code;
    }

    /** As sendCode(target), for one purpose (SSO linkType: 0 register/bind phone, 2 forgot password, 3 bind e-mail). */
    String sendCode(String target, String linkType) {
        String code = sendCode(target);
        if (linkType != null) codeTypes.put(target.trim().toLowerCase(), linkType);
        return code;
    }

    /** codeMatches, and a code asked for one linkType is not taken for another (unchecked when either side sent none). */
    boolean codeMatches(String target, String code, String linkType) {
        if (!codeMatches(target, code)) return false;
        String asked = codeTypes.get(target.trim().toLowerCase());
        return asked == null || linkType == null || asked.equals(linkType);
    }

    boolean codeMatches(String target, String code) {
        return target != null && code != null && code.trim().equals(codes.get(target.trim().toLowerCase()));
    }

    void consumeCode(String target) {
        codes.remove(target.trim().toLowerCase());
    }

    static String token(int n) {
        String abc = "abcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(abc.charAt(RANDOM.nextInt(abc.length())));
        return sb.toString();
    }

    static boolean owns(User u, JsonObject book) {
        if (u == null) return false;
        Long until = u.owned.get(Catalog.s(book, "id"));
        return until != null && (until == 0 || until * 1000 > System.currentTimeMillis());
    }

    /** A QR resource plays when it is free, its book is owned or the user bought it. */
    static boolean canUseQr(User u, JsonObject q, Catalog cat) {
        if (q.get("free").getAsBoolean()) return true;
        JsonObject b = cat.books.get(Catalog.s(q, "book"));
        if (b != null && (Catalog.isFreeBook(b) || owns(u, b))) return true;
        return u != null && u.paidQr.contains(Catalog.s(q, "code"));
    }
}
