// Stand-in for the app's backend servers (test side only): the older screens' calls, whose URLs are
// res strings app_host + url_* (paths chosen here: /legacy/...; envelope C, "111" = signed in elsewhere),
// and the headline library's Retrofit APIs (cms/word/daxue hosts: JSON {result,total,data} or XML).
package localbackend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers request handlers on the shared Api for two groups of routes: login, account,
 * activation-code and book-detail calls under the paths in PATHS, and headline-library calls on
 * fixed paths answered in JSON or XML. Most account handlers resolve the caller through user(),
 * which needs a known oauth_token and, when a uid is sent, that same user's id; otherwise they
 * return the code-111 envelope from kicked(). Handlers read and change the in-memory State
 * (passwords, bound mobile or email, verification codes, feedback, word lists, study records) and
 * read the Catalog's parsed data. The routes exist only after register() has been called.
 */
final class Legacy {
    /** res string key -> path on app_host (http://api.app.example). */
    static final Map<String, String> PATHS = new LinkedHashMap<>();

    static {
        PATHS.put("url_login", "/legacy/login");
        PATHS.put("url_findlist_user", "/legacy/findlist_user");
        PATHS.put("url_code_check", "/legacy/code_check");
        PATHS.put("url_code_activate", "/legacy/code_activate");
        PATHS.put("url_detail", "/legacy/detail");
        PATHS.put("url_get_code", "/legacy/get_code");
        PATHS.put("url_check_code", "/legacy/check_code");
        PATHS.put("url_update_password", "/legacy/update_password");
        PATHS.put("url_bind_phone_get_code", "/legacy/bind_phone_get_code");
        PATHS.put("url_bind_phone", "/legacy/bind_phone");
        PATHS.put("url_bind_mail_get_code", "/legacy/bind_mail_get_code");
        PATHS.put("url_bind_mail", "/legacy/bind_mail");
        PATHS.put("url_change_password", "/legacy/change_password");
        PATHS.put("url_change_nickname", "/legacy/change_nickname");
        PATHS.put("url_feedback", "/legacy/feedback");
        PATHS.put("url_faq", "/legacy/faq");
        PATHS.put("url_about", "/legacy/about");
        PATHS.put("check_apk", "/api/1/app/android_version");
    }

    private final Api api;
    private final Catalog cat;
    private final State st;

    Legacy(Api api) {
        this.api = api;
        this.cat = api.cat;
        this.st = api.st;
    }

    private static String s(JsonObject o, String k) {
        return Catalog.s(o, k);
    }

    private static JsonObject kicked() {
        return Api.env("111", "您的账号已在其他设备登录，请重新登录", new JsonObject());
    }

    /** The user of a legacy call: its oauth_token, and the uid it sends must be that user's. */
    private State.User user(Req r) {
        State.User u = st.bySession(r.get("oauth_token"));
        if (u == null) return null;
        String uid = r.any("uid");
        return uid == null || uid.equals(u.id) ? u : null;
    }

    void register() {
        legacy();
        headlines();
    }

    private void legacy() {
        api.on(r -> {
            State.User u = st.find(r.get("username"));
            if (u == null || !u.password.equals(r.get("password"))) return Api.fail("用户名或密码错误");
            JsonObject rs = Api.obj("nickname", u.nickname, "oauth_token", st.newSession(u), "openid", u.openid,
                    "username", u.username, "mobile", u.mobile, "email", u.email);
            rs.addProperty("id", Integer.parseInt(u.id));
            return Api.ok("登录成功", rs);
        }, PATHS.get("url_login"));

        api.on(r -> {
            State.User u = user(r);
            if (u == null) return kicked();
            JsonArray list = new JsonArray();
            for (JsonObject b : cat.books.values()) {
                if (State.owns(u, b)) {
                    list.add(Api.obj("id", s(b, "id"), "name", s(b, "name"), "valid_date", Catalog.validDate(u, s(b, "id")),
                            "cover", Media.BASE + "media/cover/" + s(b, "id") + ".png"));
                }
            }
            return Api.ok("ok", list);
        }, PATHS.get("url_findlist_user"));

        api.on(r -> user(r) == null ? kicked() : Api.fail("激活码错误"),
                PATHS.get("url_code_check"), PATHS.get("url_code_activate"));

        api.on(r -> {
            State.User u = user(r);
            if (u == null) return kicked();
            JsonObject b = cat.books.get(r.get("book_id", ""));
            if (b == null) return Api.fail("教材不存在");
            if (!State.owns(u, b) && !Catalog.isFreeBook(b)) return Api.fail("该教材尚未开通");
            return Api.ok("ok", detail(b, u));
        }, PATHS.get("url_detail"));

        api.on(r -> {
            State.User u = st.find(r.get("username"));
            if (u == null) return Api.fail("用户不存在");
            String target = "email".equals(r.get("type")) ? u.email : u.mobile;
            if (target.isEmpty()) return Api.fail("email".equals(r.get("type")) ? "该账号未绑定邮箱" : "该账号未绑定手机");
            st.sendCode(target);
            return Api.ok("验证码已发送", Api.obj("code", "sent"));
        }, PATHS.get("url_get_code"));

        api.on(r -> {
            State.User u = st.find(r.get("username"));
            if (u == null || !(st.codeMatches(u.mobile, r.get("code")) || st.codeMatches(u.email, r.get("code")))) {
                return Api.fail("验证码错误");
            }
            return Api.ok("验证成功", new JsonObject());
        }, PATHS.get("url_check_code"));

        api.on(r -> {
            State.User u = st.find(r.get("username"));
            if (u == null) return Api.fail("用户不存在");
            String target = st.codeMatches(u.mobile, r.get("code")) ? u.mobile
                    : st.codeMatches(u.email, r.get("code")) ? u.email : null;
            if (target == null) return Api.fail("验证码错误");
            if (!Api.passwordOk(r.get("password"))) return Api.fail("密码长度为6-16位");
            st.consumeCode(target);
            u.password = r.get("password");
            return Api.ok("密码修改成功", new JsonObject());
        }, PATHS.get("url_update_password"));

        api.on(r -> bindCode(r, "mobile"), PATHS.get("url_bind_phone_get_code"));
        api.on(r -> bindCode(r, "email"), PATHS.get("url_bind_mail_get_code"));
        api.on(r -> bind(r, "mobile"), PATHS.get("url_bind_phone"));
        api.on(r -> bind(r, "email"), PATHS.get("url_bind_mail"));

        api.on(r -> {
            State.User u = user(r);
            if (u == null) return kicked();
            if (!u.password.equals(r.get("old_password"))) return Api.fail("原密码错误");
            if (!Api.passwordOk(r.get("new_password"))) return Api.fail("密码长度为6-16位");
            u.password = r.get("new_password");
            return Api.ok("密码修改成功", new JsonObject());
        }, PATHS.get("url_change_password"));

        api.on(r -> {
            State.User u = user(r);
            if (u == null) return kicked();
            String nick = r.get("nickname", "").trim();
            if (nick.length() < 2 || nick.length() > 16) return Api.fail("昵称长度为2-16个字符");
            u.nickname = nick;
            return Api.ok("昵称修改成功", new JsonObject());
        }, PATHS.get("url_change_nickname"));

        api.on(r -> {
            State.User u = user(r);
            if (u == null) return kicked();
            String text = r.get("feedback", "").trim();
            if (text.isEmpty()) return Api.fail("请输入反馈内容");
            st.feedback.add(new String[]{u.id, text, ""});
            return Api.ok("感谢您的反馈", new JsonObject());
        }, PATHS.get("url_feedback"));

        api.on(r -> pageOf("faq"), PATHS.get("url_faq"));
        api.on(r -> pageOf("about"), PATHS.get("url_about"));
    }

    private Api.Text pageOf(String name) {
        JsonObject p = cat.data.getAsJsonObject("pages").getAsJsonObject(name);
        return Api.html(s(p, "title"), s(p, "body"));
    }

    private JsonObject bindCode(Req r, String field) {
        State.User u = user(r);
        if (u == null) return kicked();
        String target = r.get(field, "").trim();
        if (target.isEmpty()) return Api.fail("mobile".equals(field) ? "请输入手机号" : "请输入邮箱");
        State.User other = st.find(target);
        if (other != null && other != u) return Api.fail("mobile".equals(field) ? "该手机号已被绑定" : "该邮箱已被绑定");
        st.sendCode(target);
        return Api.ok("验证码已发送", new JsonObject());
    }

    private JsonObject bind(Req r, String field) {
        State.User u = user(r);
        if (u == null) return kicked();
        String target = r.get(field, "").trim();
        if (!u.password.equals(r.get("password"))) return Api.fail("密码错误");
        State.User other = st.find(target);
        if (other != null && other != u) return Api.fail("mobile".equals(field) ? "该手机号已被绑定" : "该邮箱已被绑定");
        if (!st.codeMatches(target, r.get("code"))) return Api.fail("验证码错误");
        st.consumeCode(target);
        if ("mobile".equals(field)) u.mobile = target;
        else u.email = target;
        return Api.ok("绑定成功", new JsonObject());
    }

    /** rs of url_detail: unit[] > section children > resource children. */
    private JsonObject detail(JsonObject b, State.User u) {
        JsonObject rs = Api.obj("name", s(b, "name"), "valid_date", Catalog.validDate(u, s(b, "id")));
        JsonArray units = new JsonArray();
        for (JsonElement ue : b.getAsJsonArray("units")) {
            JsonObject unit = ue.getAsJsonObject();
            JsonObject ju = Api.obj("text", s(unit, "text"), "id", s(unit, "id"), "content", s(unit, "content"),
                    "cover", Media.BASE + "media/cover/" + s(unit, "id") + ".png", "book_id", s(b, "id"));
            JsonArray secs = new JsonArray();
            int n = 0;
            for (JsonElement ce : unit.getAsJsonArray("children")) {
                JsonObject sec = ce.getAsJsonObject();
                JsonObject js = Api.obj("text", s(sec, "text"), "id", s(unit, "id") + "-" + (++n), "content", "",
                        "tname", s(sec, "text"), "book_id", s(b, "id"));
                JsonArray res = new JsonArray();
                for (JsonElement re : sec.getAsJsonArray("resources")) {
                    JsonObject full = cat.resource(b, unit, re.getAsJsonObject());
                    JsonObject jr = Api.obj("text", s(full, "text"), "id", s(full, "id"), "resource", s(full, "resource"),
                            "srt", s(full, "srt"), "content", s(full, "content"), "tname", s(sec, "text"),
                            "book_id", s(b, "id"), "resource_type", s(full, "resource_type"));
                    res.add(jr);
                }
                js.add("children", res);
                secs.add(js);
            }
            ju.add("children", secs);
            units.add(ju);
        }
        rs.add("unit", units);
        return rs;
    }

    // ---- headline library (Retrofit) ------------------------------------------------------------------

    private JsonObject headlineItem(JsonObject n) {
        String id = s(n, "id");
        JsonObject o = Api.obj("id", id, "title", s(n, "title"), "title_cn", s(n, "title_cn"),
                "pic", Media.BASE + "media/headline/" + id + ".png", "sound", Media.BASE + "media/headline/" + id + ".wav",
                "srt", Media.BASE + "media/headline/" + id + ".srt", "type", s(n, "type"), "category", s(n, "category"),
                "level", s(n, "level"), "creatTime", "2019-09-01 08:00:00", "readcount", "0",
                "wordcount", String.valueOf(String.join(" ", Catalog.lines(n)).split("\\s+").length));
        return o;
    }

    private JsonArray hlArray(String kind) {
        return cat.data.getAsJsonObject("headlines").getAsJsonArray(kind);
    }

    private static JsonObject result(JsonArray data, int total) {
        JsonObject o = new JsonObject();
        o.addProperty("result", data.size() > 0 ? "1" : "0");
        o.addProperty("total", String.valueOf(total));
        o.add("data", data);
        return o;
    }

    private void headlines() {
        api.on(r -> {
            int count = Math.max(1, Shop.parse(r.get("pageCounts"), 10));
            int maxId = Shop.parse(r.get("maxId"), 0);
            String level = r.get("level", "");
            List<JsonObject> hits = new ArrayList<>();
            for (JsonElement e : hlArray("news")) {
                JsonObject n = e.getAsJsonObject();
                int id = Shop.parse(s(n, "id"), 0);
                if ((maxId <= 0 || id < maxId) && (level.isEmpty() || "0".equals(level) || level.equals(s(n, "level")))) hits.add(n);
            }
            hits.sort((a, b) -> Integer.compare(Shop.parse(s(b, "id"), 0), Shop.parse(s(a, "id"), 0)));
            JsonArray data = new JsonArray();
            for (int i = 0; i < Math.min(count, hits.size()); i++) data.add(headlineItem(hits.get(i)));
            return result(data, hits.size());
        }, "/cmsApi/getMyNewsList.jsp");

        api.on(r -> {
            String type = r.get("type", "");
            List<JsonObject> hits = new ArrayList<>();
            for (JsonElement e : hlArray("items")) {
                JsonObject n = e.getAsJsonObject();
                if (type.isEmpty() || type.equals(s(n, "type"))) hits.add(n);
            }
            return page(hits, Shop.parse(r.get("page"), 1), Shop.parse(r.get("total"), 10), null);
        }, "/dataapi/jsp/getTitle.jsp");

        api.on(r -> {
            String q = r.get("value", "").trim().toLowerCase();
            List<JsonObject> hits = new ArrayList<>();
            for (String kind : new String[]{"items", "news"}) {
                for (JsonElement e : hlArray(kind)) {
                    JsonObject n = e.getAsJsonObject();
                    String text = (s(n, "title") + " " + s(n, "title_cn") + " " + String.join(" ", Catalog.lines(n))).toLowerCase();
                    if (!q.isEmpty() && text.contains(q)) hits.add(n);
                }
            }
            return page(hits, Shop.parse(r.get("pageNum"), 1), Shop.parse(r.get("pageSize"), 10), q);
        }, "/dataapi/jsp/search.jsp");

        api.on(r -> {
            String id = r.get("id", "");
            JsonArray data = new JsonArray();
            for (String kind : new String[]{"items", "news"}) {
                for (JsonElement e : hlArray(kind)) {
                    JsonObject n = e.getAsJsonObject();
                    if (!s(n, "id").equals(id)) continue;
                    List<String> lines = Catalog.lines(n);
                    for (int i = 0; i < lines.size(); i++) {
                        JsonObject d = Api.obj("id", id, "paraid", String.valueOf(i + 1), "idindex", String.valueOf(i + 1),
                                "timing", String.valueOf(i * Catalog.MS_PER_LINE / 1000.0),
                                "endtiming", String.valueOf((i + 1) * Catalog.MS_PER_LINE / 1000.0),
                                "sentence", lines.get(i), "sentenceCn", "");
                        data.add(d);
                    }
                }
            }
            JsonObject o = new JsonObject();
            o.addProperty("result", data.size() > 0 ? "1" : "0");
            o.add("data", data);
            return o;
        }, "/dataapi/jsp/getText.jsp");

        api.on(r -> {
            String q = r.get("q", "").trim();
            for (JsonElement e : hlArray("words")) {
                JsonObject w = e.getAsJsonObject();
                if (!s(w, "key").equalsIgnoreCase(q)) continue;
                StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><data><result>1</result>");
                sb.append("<key>").append(Api.esc(s(w, "key"))).append("</key><pron>").append(Api.esc(s(w, "pron")))
                        .append("</pron><proncode>").append(Api.esc(s(w, "pron"))).append("</proncode><audio>")
                        .append(Media.BASE).append("media/word/").append(Api.esc(s(w, "key"))).append(".wav</audio><def>")
                        .append(Api.esc(s(w, "def"))).append("</def>");
                int i = 0;
                for (JsonElement se : w.getAsJsonArray("sents")) {
                    JsonObject sn = se.getAsJsonObject();
                    sb.append("<sent><number>").append(++i).append("</number><orig>").append(Api.esc(s(sn, "orig")))
                            .append("</orig><trans>").append(Api.esc(s(sn, "trans"))).append("</trans></sent>");
                }
                return new Api.Text("text/xml; charset=UTF-8", sb.append("</data>").toString());
            }
            return new Api.Text("text/xml; charset=UTF-8",
                    "<?xml version=\"1.0\" encoding=\"UTF-8\"?><data><result>0</result><key>" + Api.esc(q) + "</key></data>");
        }, "/words/apiWord.jsp");

        api.on(r -> {
            String word = r.get("word", "").trim();
            State.User u = st.find(r.get("userId"));
            String result = "0";
            if (u != null && !word.isEmpty()) {
                if ("delete".equalsIgnoreCase(r.get("mod", ""))) result = u.words.remove(word) ? "1" : "0";
                else result = u.words.add(word) ? "1" : "0";
            }
            return new Api.Text("text/xml; charset=UTF-8", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><response><result>"
                    + result + "</result><word>" + Api.esc(word) + "</word></response>");
        }, "/words/updateWord.jsp");

        api.on(r -> {
            if (r.any("uid") == null || r.any("LessonId") == null) {
                return Api.obj("result", "0", "message", "missing uid or LessonId");
            }
            st.headlineRecords.add(new LinkedHashMap<>(r.params));
            return Api.obj("result", "1", "message", "success", "total", String.valueOf(st.headlineRecords.size()));
        }, "/ecollege/updateStudyRecordNew.jsp");
    }

    private JsonObject page(List<JsonObject> hits, int page, int size, String query) {
        page = Math.max(1, page);
        size = Math.max(1, size);
        JsonArray data = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(hits.size(), page * size); i++) data.add(headlineItem(hits.get(i)));
        JsonObject o = result(data, hits.size());
        if (query != null) {
            o.addProperty("message", data.size() > 0 ? "ok" : "no result");
            o.addProperty("pageTotal", String.valueOf((hits.size() + size - 1) / size));
            o.addProperty("pageNum", String.valueOf(page));
        }
        return o;
    }
}
