// Stand-in for the app's backend servers (test side only): routing by path (the host is ignored, the same
// path is written under several hosts) and the answers of the SSO (/sso/...), account and app
// (/api/1/user, /api/1/app) calls, the web pages they link to, and the file downloads. Books, orders and
// QR calls are in Shop; the older screens' URLs and the headline library's APIs in Legacy.
package localbackend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Maps request paths to handlers that sso, app, Shop and Legacy register in the constructor, so a
 * later on() for the same path replaces an earlier one. dispatch tries stored /media/ files first,
 * then the exact path, then /pages/ rendering, and runs each handler while holding the State lock,
 * so handlers change users, tickets and codes one at a time. A JsonElement or Text result becomes
 * a 200, a throw becomes a 500, and null means the handler already answered. SSO login gives a
 * granting ticket, grantServiceTicket trades it for a service ticket, and /api/1/user/login trades
 * that for an oauth_token session.
 */
final class Api {
    interface Handler {
        /** Returns a JsonElement (JSON answer), a Text (HTML/XML answer) or null (answered already). */
        Object handle(Req r) throws Exception;
    }

    static final class Text {
        final String type, body;

        Text(String type, String body) {
            this.type = type;
            this.body = body;
        }
    }

    final Catalog cat;
    final State st;
    final Map<String, Handler> routes = new LinkedHashMap<>();

    Api(Catalog cat, State st) {
        this.cat = cat;
        this.st = st;
        sso();
        app();
        new Shop(this).register();
        new Legacy(this).register();
    }

    void on(Handler h, String... paths) {
        for (String p : paths) routes.put(p, h);
    }

    // ---- dispatch -----------------------------------------------------------------------------------

    void dispatch(Req r) throws IOException {
        if (r.path.startsWith("/media/")) {
            Media.File f = cat.media.get(r.path);
            if (f != null) {
                Media.serve(r, f);
                return;
            }
        }
        Handler h = routes.get(r.path);
        if (h == null && r.path.startsWith("/pages/")) h = this::page;
        if (h == null) {
            System.err.println("[localbackend] 404 " + r.method + " " + r.ex.getRequestURI()
                    + " host=" + r.header("Host") + " params=" + r.params.keySet());
            send(r, 404, "text/plain; charset=UTF-8", "not found: " + r.path);
            return;
        }
        Object out;
        try {
            synchronized (st) {
                out = h.handle(r);
            }
        } catch (Exception | Error e) {
            System.err.println("[localbackend] 500 " + r.method + " " + r.path + ": " + e);
            e.printStackTrace();
            send(r, 500, "text/plain; charset=UTF-8", "server error: " + e);
            return;
        }
        if (out instanceof JsonElement) {
            send(r, 200, "application/json; charset=UTF-8", out.toString());
        } else if (out instanceof Text) {
            send(r, 200, ((Text) out).type, ((Text) out).body);
        }
    }

    static void send(Req r, int status, String type, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        r.ex.getResponseHeaders().set("Content-Type", type);
        if ("HEAD".equals(r.method)) {
            r.ex.sendResponseHeaders(status, -1);
            r.ex.close();
            return;
        }
        r.ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
        try (OutputStream os = r.ex.getResponseBody()) {
            os.write(b);
        }
    }

    // ---- helpers ------------------------------------------------------------------------------------

    static JsonObject env(String code, String msg, JsonElement rs) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        o.add("rs", rs == null ? new JsonObject() : rs);
        return o;
    }

    static JsonObject ok(String msg, JsonElement rs) {
        return env("0", msg, rs);
    }

    static JsonObject fail(String msg) {
        return env("1", msg, new JsonObject());
    }

    static JsonObject expired() {
        return env("2", "登录失效，需要重新登录", new JsonObject());
    }

    /** The signed-in user of an /api call (oauth_token, or open_id for upload_score_log). */
    State.User user(Req r) {
        State.User u = st.bySession(r.get("oauth_token"));
        // The open_id lookup runs only when no oauth_token was sent at all, so a token that was
        // sent but is unknown gives null even if open_id matches a user.
        if (u == null && r.any("oauth_token") == null && r.any("open_id") != null) {
            for (State.User x : st.users.values()) if (x.openid.equals(r.get("open_id"))) u = x;
        }
        return u;
    }

    /** A token was sent but this server did not issue it (or it was signed out). */
    boolean badToken(Req r) {
        return r.any("oauth_token") != null && st.bySession(r.get("oauth_token")) == null;
    }

    static JsonObject obj(String... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) o.addProperty(kv[i], kv[i + 1]);
        return o;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static boolean passwordOk(String p) {
        return p != null && p.length() >= 6 && p.length() <= 16;
    }

    // ---- SSO (JSON body, {code,msg,rs}) -------------------------------------------------------------

    private void sso() {
        on(r -> {
            State.User u = st.find(r.get("username"));
            if (u == null || !u.password.equals(r.get("password"))) return fail("用户名或者密码错误");
            return ok("登录成功", st.ticket(u));
        }, "/sso/1.0/sso/login", "/sso/3.0/sso/login");

        on(r -> {
            String phone = r.any("phone", "username", "mobile");
            String password = r.get("password");
            String nickname = r.get("nickname", "");
            if (phone == null || !phone.matches("1\\d{10}")) return fail("请输入正确的手机号");
            if (st.find(phone) != null) return fail("该手机号已注册");
            if (!passwordOk(password)) return fail("密码长度为6-16位");
            if (nickname.length() < 2 || nickname.length() > 16) return env("1402", "昵称格式错误", new JsonObject());
            if (!st.codeMatches(phone, r.get("code"), r.get("linkType"))) return fail("验证码错误");
            st.consumeCode(phone);
            State.User u = st.newUser(phone, password, nickname, phone, "", cat);
            return ok("注册成功", st.ticket(u));
        }, "/sso/2.0/sso/register", "/sso/3.0/sso/register");

        on(r -> sendCode(r, r.any("phone", "mobile", "username", "phoneOrEmail"), r.get("linkType", "0")),
                "/sso/3.0/sso/sms_code", "/sso/1.0/sso/put_phone_code");
        on(r -> sendCode(r, r.any("email", "username", "phoneOrEmail"), r.get("linkType", "0")),
                "/sso/3.0/sso/email_code", "/sso/1.0/sso/put_code_email");

        on(r -> {
            long now = System.currentTimeMillis();
            JsonObject rs = new JsonObject();
            rs.addProperty("server_time", now);
            return ok("ok", rs);
        }, "/sso/3.0/sso/server_time");
        on(r -> {
            String device = r.get("device_id", "");
            String key = st.totpKeys.get(device);
            if (key == null) {
                key = State.token(32);
                st.totpKeys.put(device, key);
            }
            return ok("ok", obj("result", key));
        }, "/sso/3.0/sso/totp_key");

        on(r -> {
            String target = r.any("username", "phone", "email");
            if (!st.codeMatches(target, r.get("code"), r.get("linkType"))) return fail("验证码错误");
            return ok("验证成功", new JsonObject());
        }, "/sso/1.0/sso/check_code");

        on(r -> resetByCode(r, r.any("phone", "username")), "/sso/1.0/sso/update_password_phone_code");
        on(r -> resetByCode(r, r.any("email", "username")), "/sso/1.0/sso/update_password_email_code");

        on(r -> {
            State.User u = st.find(r.get("username"));
            if (u == null) return fail("用户不存在");
            JsonObject rs = obj("username", u.username, "mobile", u.mobile, "email", u.email,
                    "openid", u.openid, "nickname", u.nickname);
            return ok("查询成功", rs);
        }, "/sso/1.0/sso/find_userinfo");

        on(r -> bind(r, "phone"), "/sso/1.0/sso/update_mobile");
        on(r -> bind(r, "email"), "/sso/1.0/sso/update_email");

        on(r -> {
            State.User u = st.byTgt(r.get("ticketGrantingTicketId"));
            if (u == null) return fail("登录已失效，请重新登录");
            if (!u.password.equals(r.get("password"))) return fail("原密码错误");
            String n = r.get("newpassword");
            if (!passwordOk(n)) return fail("密码长度为6-16位");
            if (r.any("newtwopassword") != null && !n.equals(r.get("newtwopassword"))) return fail("两次输入的密码不一致");
            u.password = n;
            return ok("密码修改成功", new JsonObject());
        }, "/sso/1.0/sso/update_password");

        on(r -> {
            State.User u = st.byTgt(r.get("ticketGrantingTicketId"));
            if (u == null) return fail("登录已失效，请重新登录");
            String nick = r.get("nickname", "").trim();
            if (nick.length() < 2 || nick.length() > 16) return env("1402", "昵称格式错误", new JsonObject());
            u.nickname = nick;
            return ok("昵称修改成功", obj("nickname", nick));
        }, "/sso/1.0/sso/update_nick");

        on(r -> {
            String tgt = r.get("ticketGrantingTicketId");
            if (tgt == null || st.grantingTickets.remove(tgt) == null) return fail("登录已失效");
            return ok("退出成功", new JsonObject());
        }, "/sso/1.0/sso/logout");

        on(r -> {
            State.User u = st.byTgt(r.any("ticketGrantingTicketId", "grantingTicket"));
            if (u == null) return fail("登录已失效，请重新登录");
            String stk = "ST-" + u.id + "-" + State.token(16);
            st.serviceTickets.put(stk, u.id);
            return ok("ok", obj("serviceTicket", stk));
        }, "/sso/1.0/sso/grantServiceTicket");
    }

    private JsonObject sendCode(Req r, String target, String linkType) {
        if (r.any("token") != null && !totpOk(r)) return env("1609", "totpKey失效，请重试", new JsonObject());
        if (target == null) return fail("请输入手机号或邮箱");
        boolean isMail = target.contains("@");
        if (!isMail && !target.matches("1\\d{10}")) return fail("请输入正确的手机号");
        State.User owner = st.find(target);
        // linkType 0 register / 3 bind: the number must be free; 2 forgot password: it must belong to someone.
        if ("2".equals(linkType) && owner == null) return fail("用户不存在");
        // On the put_ paths a target that already has an owner is refused whatever the linkType,
        // and linkType 1 is treated like 0 and 3.
        if (("0".equals(linkType) || "1".equals(linkType) || "3".equals(linkType) || r.path.contains("put_"))
                && owner != null) {
            return fail(isMail ? "该邮箱已被绑定" : "该手机号已注册");
        }
        st.sendCode(target, linkType);
        return ok("验证码已发送", new JsonObject());
    }

    /**
     * A signed code request (GetCodeService): token = 6-digit TOTP (HMAC-SHA1, 30 s steps) of the key
     * issued to this device_id at server_time, app_code_token = MD5(app_name + ran_number + server_time).
     */
    private boolean totpOk(Req r) {
        String key = st.totpKeys.get(r.get("device_id", ""));
        if (key == null) return false;
        long time;
        try {
            time = Long.parseLong(r.get("server_time", ""));
        } catch (NumberFormatException e) {
            return false;
        }
        // A server_time more than ten minutes away from this server's clock is refused before the
        // code itself is checked.
        if (Math.abs(System.currentTimeMillis() - time) > 10 * 60 * 1000L) return false;
        String sign = r.get("app_code_token");
        if (sign != null && !sign.equalsIgnoreCase(Shop.md5(r.get("app_name", "") + r.get("ran_number", "") + time))) {
            return false;
        }
        return totp(key, time).equals(r.get("token"));
    }

    /**
     * The time is cut into 30 s steps, so 59999 ms is counter 1. The counter is written big-endian
     * into 8 bytes and signed with HMAC-SHA1. The low four bits of the last hash byte pick a
     * 4-byte window, its top bit is masked, and the value mod 1000000 is zero-padded to six
     * digits.
     */
    static String totp(String key, long timeMillis) {
        long counter = timeMillis / 30000L;
        byte[] msg = new byte[8];
        for (int i = 7; i >= 0; i--) {
            msg[i] = (byte) (counter & 0xff);
            counter >>>= 8;
        }
        try {
            javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacSHA1");
            mac.init(new javax.crypto.spec.SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            byte[] h = mac.doFinal(msg);
            int o = h[h.length - 1] & 0x0f;
            int bin = ((h[o] & 0x7f) << 24) | ((h[o + 1] & 0xff) << 16) | ((h[o + 2] & 0xff) << 8) | (h[o + 3] & 0xff);
            return String.format("%06d", bin % 1000000);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private JsonObject resetByCode(Req r, String target) {
        State.User u = st.find(target);
        if (u == null) return fail("用户不存在");
        if (!st.codeMatches(target, r.get("code"), r.get("linkType"))) return fail("验证码错误");
        String p = r.any("newPassword", "password");
        if (!passwordOk(p)) return fail("密码长度为6-16位");
        st.consumeCode(target);
        u.password = p;
        return ok("密码重置成功", new JsonObject());
    }

    private JsonObject bind(Req r, String field) {
        State.User u = st.byTgt(r.get("ticketGrantingTicketId"));
        if (u == null) return fail("登录已失效，请重新登录");
        String target = r.get(field);
        if (target == null || target.trim().isEmpty()) return fail("phone".equals(field) ? "请输入手机号" : "请输入邮箱");
        if (!u.password.equals(r.get("password"))) return fail("密码错误");
        State.User other = st.find(target);
        if (other != null && other != u) return fail("phone".equals(field) ? "该手机号已被绑定" : "该邮箱已被绑定");
        if (!st.codeMatches(target, r.get("code"), r.get("linkType"))) return fail("验证码错误");
        st.consumeCode(target);
        if ("phone".equals(field)) u.mobile = target.trim();
        else u.email = target.trim();
        return ok("绑定成功", new JsonObject());
    }

    // ---- user / app (form, envelope A unless noted) ------------------------------------------------

    JsonObject userInfo(State.User u, String token) {
        return obj("id", u.id, "username", u.username, "email", u.email, "nickname", u.nickname,
                "mobile", u.mobile, "openid", u.openid, "client_id", "android", "oauth_token", token,
                "token_time", String.valueOf(System.currentTimeMillis() / 1000), "vail_code", "",
                "head_photo", u.headPhoto, "fullname", u.fullname, "status", "1", "create_time", u.createTime,
                "device_id", "");
    }

    JsonObject helpInfo(String id, String name, String url) {
        return obj("id", id, "name", name, "url", url, "version", "1", "status", "1", "new_msg", "false", "ranking", "");
    }

    private void app() {
        on(r -> {
            String ticket = r.get("serviceTicket");
            // remove makes each service ticket good for one login only, so a second login with the
            // same ticket fails.
            String uid = ticket == null ? null : st.serviceTickets.remove(ticket);
            if (uid == null) return fail("登录凭证无效，请重新登录");
            State.User u = st.users.get(uid);
            return ok("登录成功", userInfo(u, st.newSession(u)));
        }, "/api/1/user/login");

        on(r -> {
            String t = r.get("oauth_token");
            if (t == null || st.sessions.remove(t) == null) return expired();
            return ok("退出成功", new JsonObject());
        }, "/api/1/user/logout");

        on(r -> {
            State.User u = user(r);
            if (u == null) return expired();
            byte[] img = r.files.get("head_photo");
            if (img == null || img.length == 0) return fail("请选择头像");
            String url = cat.media.put("media/avatar/" + u.id + "_" + (st.nextFile++) + ".jpg", img, "image/jpeg");
            u.headPhoto = url;
            return ok("头像上传成功", obj("file_url", url));
        }, "/api/1/user/upload_photo");

        on(r -> {
            State.User u = user(r);
            if (u == null) return expired();
            for (String line : r.get("study_log", "").split("\r?\n")) {
                String[] f = line.trim().split(",");
                if (f.length >= 3 && f[0].equals(u.id)) u.studyLog.add(f[1] + "," + f[2]);
            }
            JsonObject h = helpInfo("rank", "学习报告", "pages/rank.html");
            h.addProperty("ranking", String.valueOf(rankOf(u)));
            return ok("ok", h);
        }, "/api/1/user/rank");

        on(r -> {
            State.User u = user(r);
            if (u == null) return expired();
            boolean unread = false;
            for (State.Message m : u.messages) unread |= !m.read;
            JsonObject h = helpInfo("msg", "我的消息", "pages/message.html");
            h.addProperty("new_msg", String.valueOf(unread));
            h.addProperty("ranking", String.valueOf(rankOf(u)));
            return ok("ok", h);
        }, "/api/1/user/study_action", "/api/1/app/study_action");

        on(r -> badToken(r) ? expired() : ok("ok", helpInfo("help", pageTitle("help"), "pages/help.html")),
                "/api/1/app/help");
        on(r -> badToken(r) ? expired() : ok("ok", helpInfo("aboutunipus", pageTitle("aboutunipus"), "pages/aboutunipus.html")),
                "/api/1/app/aboutunipus");
        on(r -> badToken(r) ? expired() : ok("ok", helpInfo("about", pageTitle("about"), "pages/about.html")),
                "/api/1/app/about", "/api/1/app/about_us");
        on(r -> user(r) == null ? expired() : ok("ok", helpInfo("message", "我的消息", "pages/message.html")),
                "/api/1/app/message");

        on(r -> {
            if (badToken(r)) return expired();
            String text = r.any("feedback");
            if (text == null) return fail("请输入反馈内容");
            State.User u = user(r);
            st.feedback.add(new String[]{u == null ? "" : u.id, text, r.get("contact", r.get("phone", ""))});
            return ok("感谢您的反馈", new JsonObject());
        }, "/api/1/app/feedback");

        on(r -> {
            JsonObject ad = cat.data.getAsJsonObject("ad");
            return ok("ok", obj("name", Catalog.s(ad, "name"), "event_name", Catalog.s(ad, "event_name"),
                    "pic", Media.BASE + Catalog.s(ad, "pic"), "url", Media.BASE + Catalog.s(ad, "url")));
        }, "/api/1/app/index_page");

        on(r -> {
            byte[] f = r.files.get("action_file");
            if (f == null) return fail("no file");
            State.User u = user(r);
            st.scoreLogs.add(new String[]{u == null ? "" : u.id, r.fileNames.get("action_file"),
                    new String(f, StandardCharsets.UTF_8)});
            return ok("上传成功", new JsonObject());
        }, "/api/1/app/upload_score_log");

        on(r -> {
            State.User u = user(r);
            if (u == null) return expired();
            JsonArray rows = com.google.gson.JsonParser.parseString(r.get("log", "[]")).getAsJsonArray();
            for (JsonElement e : rows) st.actionLogs.add(new String[]{u.id, e.toString()});
            return ok("上传成功", new JsonObject());
        }, "/api/1/app/action");

        on(r -> {
            if (badToken(r)) return expired();
            JsonObject hzf = cat.data.getAsJsonObject("hzf");
            JsonArray list = new JsonArray();
            for (JsonElement e : hzf.getAsJsonArray("products")) {
                JsonObject p = e.getAsJsonObject();
                list.add(obj("title", Catalog.s(p, "title"), "product_logo", Media.BASE + Catalog.s(p, "logo")));
            }
            JsonObject rs = obj("name", Catalog.s(hzf, "name"));
            rs.add("productList", list);
            return ok("ok", rs);
        }, "/api/1/app/check_hzf_status");

        on(r -> {
            JsonObject apk = cat.data.getAsJsonObject("apk");
            return ok("ok", obj("version_code", Catalog.s(apk, "version_code"), "version", Catalog.s(apk, "version"),
                    "conpel", Catalog.s(apk, "conpel"), "fix_bug", Catalog.s(apk, "fix_bug"), "url", cat.apkUrl));
        }, "/api/1/app/android_version");

        Handler share = r -> html("Zhijiao", "<p>Zhijiao textbooks app.</p>");
        on(share, "/index-mobile-z.html", "/index-mobile.html");
    }

    int rankOf(State.User u) {
        long mine = studySeconds(u);
        int rank = 1;
        // The rank is one plus the number of other users with strictly more study seconds, so ties
        // share a rank: totals 50, 50 and 80 rank 2, 2 and 1.
        for (State.User x : st.users.values()) if (x != u && studySeconds(x) > mine) rank++;
        return rank;
    }

    static long studySeconds(State.User u) {
        long total = 0;
        for (String line : u.studyLog) {
            try {
                total += Long.parseLong(line.substring(line.indexOf(',') + 1).trim());
            } catch (NumberFormatException ignored) {
                // a line the app wrote in another form counts nothing
            }
        }
        return total;
    }

    // ---- pages ---------------------------------------------------------------------------------------

    String pageTitle(String name) {
        JsonObject p = cat.data.getAsJsonObject("pages").getAsJsonObject(name);
        return p == null ? name : Catalog.s(p, "title");
    }

    static Text html(String title, String body) {
        return new Text("text/html; charset=UTF-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>"
                + esc(title) + "</title></head><body><h2>" + esc(title) + "</h2>" + body + "</body></html>");
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    Object page(Req r) throws IOException {
        String name = r.path.substring("/pages/".length()).replaceAll("\\.html?$", "");
        if (name.startsWith("qr/")) {
            JsonObject q = cat.qrcodes.get(name.substring(3));
            if (q == null) return notFound(r);
            String body = q.has("html") ? Catalog.s(q, "html") : "<p>" + esc(String.join(" ", Catalog.lines(q))) + "</p>";
            return html(Catalog.s(q, "name"), body);
        }
        if ("message".equals(name)) {
            State.User u = st.bySession(r.get("oauth_token"));
            if (u == null) return html("我的消息", "<p>请先登录</p>");
            StringBuilder sb = new StringBuilder();
            for (State.Message m : u.messages) {
                sb.append("<div class=\"msg\"><h4>").append(esc(m.title)).append("</h4><p>").append(esc(m.body)).append("</p></div>");
                // Viewing this page marks every message read, which turns new_msg false in the
                // later study_action answers.
                m.read = true;
            }
            return html("我的消息", sb.length() == 0 ? "<p>暂无消息</p>" : sb.toString());
        }
        if ("rank".equals(name)) {
            State.User u = st.bySession(r.get("oauth_token"));
            if (u == null) return html("学习报告", "<p>请先登录</p>");
            long secs = studySeconds(u);
            return html("学习报告", "<p>" + esc(u.nickname) + "</p><p>学习次数: " + u.studyLog.size()
                    + "</p><p>学习时长: " + secs + " 秒</p><p>排名: " + rankOf(u) + "</p>");
        }
        JsonObject p = cat.data.getAsJsonObject("pages").getAsJsonObject(name);
        if (p == null) return notFound(r);
        return html(Catalog.s(p, "title"), Catalog.s(p, "body"));
    }

    Object notFound(Req r) throws IOException {
        System.err.println("[localbackend] 404 " + r.method + " " + r.ex.getRequestURI());
        send(r, 404, "text/plain; charset=UTF-8", "not found: " + r.path);
        return null;
    }
}
