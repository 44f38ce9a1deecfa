// Stand-in for the app's backend servers (test side only): books (/api/1/book), my books (/api/1/my),
// orders (/api/1/order), QR codes (/api/1/qrcode) and languages (/api/1/language). Activation codes are
// always refused; pay calls create UNPAID orders — only LocalBackend.markOrderPaid / grantBook (a test's
// own call) make a book or resource owned.
package localbackend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Registers handlers through Api.on for the book, my-book, order, QR-code and language paths; each
 * handler reads a Req and returns a JsonObject envelope built by Api.ok, Api.fail, Api.env or
 * Api.expired. Handlers read books, QR codes and languages from the Catalog held by Api, and keep
 * per-user collections, language choices and orders in the shared State. Activation always ends in
 * a refusal. The two pay paths create or reuse an order with status 0 and return either
 * WeChat-style fields with an MD5 sign or an Alipay-style order string; no handler here sets an
 * order to status 1, and orders with status 2 count as cancelled and are left out of listing,
 * cancelling and paying. Book and QR collections are sorted newest first by stamps from tick(),
 * which always rise even within one millisecond.
 */
final class Shop {
    private final Api api;
    private final Catalog cat;
    private final State st;

    Shop(Api api) {
        this.api = api;
        this.cat = api.cat;
        this.st = api.st;
    }

    void register() {
        books();
        my();
        orders();
        qrcodes();
        languages();
    }

    private static String s(JsonObject o, String k) {
        return Catalog.s(o, k);
    }

    // ---- languages -----------------------------------------------------------------------------------

    /** LanguageInfo list; selected = the ids given (null or empty: all selected). */
    JsonArray languageList(Set<String> selected) {
        JsonArray out = new JsonArray();
        for (JsonElement e : cat.data.getAsJsonArray("languages")) {
            JsonObject l = e.getAsJsonObject();
            boolean sel = selected == null || selected.isEmpty() || selected.contains(s(l, "id"));
            out.add(Api.obj("id", s(l, "id"), "name", s(l, "name"), "abbr", s(l, "abbr"),
                    "create_time", "2018-01-01 00:00:00", "select", String.valueOf(sel)));
        }
        return out;
    }

    static Set<String> ids(String csv) {
        Set<String> out = new HashSet<>();
        if (csv == null) return out;
        for (String x : csv.split(",")) if (!x.trim().isEmpty()) out.add(x.trim());
        return out;
    }

    private void languages() {
        api.on(r -> {
            if (api.badToken(r)) return Api.expired();
            return Api.ok("ok", languageList(ids(prefKey(r))));
        }, "/api/1/language/get_all_languages");
        api.on(r -> {
            if (api.badToken(r)) return Api.expired();
            JsonArray mine = new JsonArray();
            for (JsonElement e : languageList(ids(prefKey(r)))) {
                if ("true".equals(s(e.getAsJsonObject(), "select"))) mine.add(e);
            }
            return Api.ok("ok", mine);
        }, "/api/1/language/get_languages");
        api.on(r -> {
            if (api.badToken(r)) return Api.expired();
            String csv = r.get("language_type");
            State.User u = api.user(r);
            st.languagePrefs.put(u == null ? "" : u.id, csv == null ? "" : csv);
            return Api.ok("设置成功", languageList(ids(csv)));
        }, "/api/1/language/set_languages");
    }

    private String prefKey(Req r) {
        State.User u = api.user(r);
        return st.languagePrefs.get(u == null ? "" : u.id);
    }

    // ---- books ---------------------------------------------------------------------------------------

    private JsonObject bookOr(Req r, String... names) {
        String id = r.any(names);
        return id == null ? null : cat.books.get(id);
    }

    private void books() {
        api.on(r -> {
            if (api.badToken(r)) return Api.expired();
            State.User u = api.user(r);
            JsonArray list = new JsonArray();
            for (JsonObject b : cat.books.values()) if (b.get("top").getAsBoolean()) list.add(cat.book(b, u));
            JsonObject rs = new JsonObject();
            rs.add("books", list);
            rs.add("languages", languageList(ids(prefKey(r))));
            return Api.ok("ok", rs);
        }, "/api/1/book/top_zy");

        api.on(r -> {
            if (api.badToken(r)) return Api.expired();
            State.User u = api.user(r);
            Set<String> sel = ids(r.get("language_type"));
            if (sel.isEmpty()) sel = ids(prefKey(r)); // first load: the channel's saved choice
            JsonArray cats = new JsonArray();
            for (JsonElement ce : cat.data.getAsJsonArray("categories")) {
                JsonObject c = ce.getAsJsonObject();
                JsonArray list = new JsonArray();
                for (JsonObject b : cat.books.values()) {
                    if (s(b, "category").equals(s(c, "id")) && (sel.isEmpty() || sel.contains(s(b, "language")))) {
                        list.add(cat.book(b, u));
                    }
                }
                if (list.size() == 0) continue;
                JsonObject m = Api.obj("id", s(c, "id"), "name", s(c, "name"));
                m.add("list", list);
                cats.add(m);
            }
            JsonObject rs = new JsonObject();
            rs.add("languages", languageList(sel));
            rs.add("categorys", cats);
            return Api.ok("ok", rs);
        }, "/api/1/book/book_market_zy");

        api.on(r -> {
            if (api.badToken(r)) return Api.expired();
            String q = r.get("name", "").trim().toLowerCase();
            State.User u = api.user(r);
            JsonArray list = new JsonArray();
            for (JsonObject b : cat.books.values()) {
                String text = (s(b, "name") + " " + s(b, "subhead") + " " + s(b, "content")).toLowerCase();
                if (!q.isEmpty() && text.contains(q)) list.add(cat.book(b, u));
            }
            return Api.ok(list.size() == 0 ? "没有找到相关教材" : "ok", list);
        }, "/api/1/book/searchBooks");

        api.on(r -> {
            if (api.badToken(r)) return Api.expired();
            State.User u = api.user(r);
            int size = parse(r.get("pageSize"), 30), number = Math.max(1, parse(r.get("pageNumber"), 1));
            List<JsonObject> all = new ArrayList<>(cat.books.values());
            JsonArray list = new JsonArray();
            for (int i = (number - 1) * size; i < Math.min(all.size(), number * size); i++) list.add(cat.book(all.get(i), u));
            int pages = Math.max(1, (all.size() + size - 1) / size);
            JsonObject rs = Api.obj("firstPage", String.valueOf(number == 1), "lastPage", String.valueOf(number >= pages),
                    "pageSize", String.valueOf(size), "pageNumber", String.valueOf(number));
            rs.add("list", list);
            return Api.ok("ok", rs);
        }, "/api/1/book/morelist");

        api.on(r -> {
            if (api.badToken(r)) return Api.expired();
            JsonObject b = bookOr(r, "bookId", "book_id");
            if (b == null) return Api.fail("教材不存在");
            return Api.ok("ok", cat.detailByUnit(b, api.user(r)));
        }, "/api/1/book/detail_by_unit", "/api/1/book/detail_by_zone");

        // Legacy full tree, envelope C.
        api.on(r -> {
            if (api.user(r) == null) return Api.expired();
            JsonObject b = bookOr(r, "bookId", "book_id");
            if (b == null) return Api.fail("教材不存在");
            return Api.ok("ok", cat.legacyTree(b));
        }, "/api/1/book/detail");

        api.on(r -> {
            if (api.badToken(r)) return Api.expired();
            if (r.any("code") == null) return Api.fail("请输入激活码");
            JsonObject b = bookOr(r, "bookId", "book_id");
            if (b == null) return Api.fail("教材不存在");
            // A school edition asks for the student number first; validate_personalId then refuses.
            if (b.has("student_number") && b.get("student_number").getAsBoolean()) {
                return Api.env("2044", "请输入学号", new JsonObject());
            }
            return Api.fail("激活码无效，请核对后重新输入");
        }, "/api/1/book/activate");

        api.on(r -> {
            if (api.user(r) == null) return Api.expired();
            return Api.fail("学号验证失败，无法激活");
        }, "/api/1/book/validate_personalId");

        api.on(r -> {
            if (api.badToken(r)) return Api.expired();
            JsonObject b = bookOr(r, "book_id", "bookId");
            JsonObject q = r.any("qr_code") == null ? null : cat.qrcodes.get(r.get("qr_code").trim());
            if (b == null && q != null) b = cat.books.get(s(q, "book"));
            if (b == null) return Api.fail("教材不存在");
            return Api.ok("ok", payInfo(b, q));
        }, "/api/1/book/get_pay_info", "/api/1/book/getBookPrice");
    }

    /** PayInfo (int fields numeric, android_price a number) — also read as BookPrice. */
    private JsonObject payInfo(JsonObject b, JsonObject q) {
        int price = q != null ? Catalog.qrPrice(q) : parse(s(b, "price"), 0);
        JsonObject o = new JsonObject();
        o.addProperty("id", parse(s(b, "id"), 0));
        o.addProperty("book_id", s(b, "id"));
        o.addProperty("status", 1);
        o.addProperty("category_id", parse(s(b, "category"), 0));
        o.addProperty("is_allow_activate", "activate".equals(s(b, "kind")) ? 1 : 0);
        o.addProperty("code_long", 365);
        o.addProperty("qr_status", 1);
        o.addProperty("qr_version", 1);
        o.addProperty("price", price);
        o.addProperty("is_top", b.get("top").getAsBoolean() ? 1 : 0);
        o.addProperty("qr_check_status", 1);
        o.addProperty("is_free", Catalog.isFreeBook(b) ? 0 : 1);
        o.addProperty("order_no", 0);
        o.addProperty("version", parse(s(b, "version"), 1));
        o.addProperty("book_type", q == null ? 0 : 1);
        o.addProperty("is_pay", Catalog.isFreeBook(b) ? 0 : 1);
        o.addProperty("check_status", 1);
        o.addProperty("ios_price", price);
        o.addProperty("languages_id", parse(s(b, "language"), 0));
        o.addProperty("book_resource", 0);
        o.addProperty("android_price", (double) price);
        o.addProperty("cover", Media.BASE + "media/cover/" + s(b, "id") + ".png");
        o.addProperty("name", s(b, "name"));
        o.addProperty("qr_name", q == null ? "" : s(q, "name"));
        o.addProperty("subhead", s(b, "subhead"));
        o.addProperty("content", s(b, "content"));
        o.addProperty("sale_price", String.valueOf(price));
        o.addProperty("publish_time", s(b, "publish_time"));
        o.addProperty("create_time", s(b, "publish_time"));
        o.addProperty("resource_version", s(b, "version"));
        for (String k : new String[]{"sale_endtime", "sale_begintime", "application_time", "desc_url",
                "qr_application_time", "qr_publish_time"}) {
            o.addProperty(k, "");
        }
        return o;
    }

    static int parse(String s, int dflt) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return dflt;
        }
    }

    // ---- my books ------------------------------------------------------------------------------------

    private void my() {
        api.on(r -> {
            if (api.badToken(r)) return Api.expired();
            State.User u = api.user(r);
            JsonArray list = new JsonArray();
            if (u != null) {
                List<Map.Entry<String, Long>> es = new ArrayList<>(u.collected.entrySet());
                es.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
                for (Map.Entry<String, Long> e : es) {
                    JsonObject b = cat.books.get(e.getKey());
                    if (b != null) list.add(cat.book(b, u));
                }
            }
            return Api.ok("ok", list);
        }, "/api/1/my/my_book_collect");

        api.on(r -> {
            State.User u = api.user(r);
            if (u == null) return Api.expired();
            JsonObject b = bookOr(r, "book_id", "bookId");
            if (b == null) return Api.fail("教材不存在");
            if (u.collected.containsKey(s(b, "id"))) return Api.ok("该教材已在我的教材中", new JsonObject());
            u.collected.put(s(b, "id"), tick());
            return Api.ok("已添加到我的教材", new JsonObject());
        }, "/api/1/my/add_book_collect");

        api.on(r -> {
            State.User u = api.user(r);
            if (u == null) return Api.expired();
            String id = r.any("book_id", "bookId");
            if (id == null || u.collected.remove(id) == null) return Api.fail("该教材不在我的教材中");
            return Api.ok("已删除", new JsonObject());
        }, "/api/1/my/del_book_collect");

        api.on(r -> {
            State.User u = api.user(r);
            if (u == null) return Api.expired();
            String id = r.any("book_id", "bookId");
            if (id == null || !u.collected.containsKey(id)) return Api.fail("该教材不在我的教材中");
            u.collected.put(id, tick());
            return Api.ok("ok", new JsonObject());
        }, "/api/1/my/update_book_collectTime");
    }

    private long lastTick;

    /** Strictly increasing time stamps, so two bumps in one millisecond still order. */
    private long tick() {
        lastTick = Math.max(System.currentTimeMillis(), lastTick + 1);
        return lastTick;
    }

    // ---- orders --------------------------------------------------------------------------------------

    private void orders() {
        api.on(r -> payOrder(r, "weixin"), "/api/1/order/get_weixin_order_info");
        api.on(r -> payOrder(r, "alipay"), "/api/1/order/get_alipay_order_info");

        api.on(r -> {
            State.User u = api.user(r);
            if (u == null) return Api.expired();
            List<State.Order> mine = new ArrayList<>();
            for (State.Order o : st.orders.values()) if (o.userId.equals(u.id) && !"2".equals(o.status)) mine.add(o);
            Collections.reverse(mine);
            JsonArray list = new JsonArray();
            for (State.Order o : mine) list.add(orderInfo(o, u));
            return Api.ok(list.size() == 0 ? "暂无订单" : "ok", list);
        }, "/api/1/order/order_list");

        api.on(r -> {
            State.User u = api.user(r);
            if (u == null) return Api.expired();
            State.Order o = st.orders.get(r.get("order_id", ""));
            if (o == null || !o.userId.equals(u.id) || "2".equals(o.status)) return Api.fail("订单不存在");
            if ("1".equals(o.status)) return Api.fail("已支付的订单不能取消");
            o.status = "2";
            return Api.ok("订单已取消", new JsonObject());
        }, "/api/1/order/cancleOrder");
    }

    private JsonObject payOrder(Req r, String way) {
        State.User u = api.user(r);
        if (u == null) return Api.expired();
        State.Order order;
        String orderId = r.any("order_id");
        if (orderId != null) {
            order = st.orders.get(orderId);
            if (order == null || !order.userId.equals(u.id) || "2".equals(order.status)) return Api.fail("订单不存在");
            if ("1".equals(order.status)) return Api.fail("该订单已支付");
        } else {
            String qr = r.any("qr_code");
            JsonObject q = qr == null ? null : cat.qrcodes.get(qr);
            JsonObject b = q != null ? cat.books.get(s(q, "book")) : bookOr(r, "book_id", "bookId");
            if (qr != null && q == null) return Api.fail("资源不存在");
            if (b == null) return Api.fail("教材不存在");
            String price;
            if (q != null) {
                if (State.canUseQr(u, q, cat)) return Api.fail("您已拥有该资源");
                if (Catalog.qrPrice(q) <= 0) return Api.fail("该资源需激活教材后使用");
                price = String.valueOf(Catalog.qrPrice(q));
            } else {
                if (Catalog.isFreeBook(b) || State.owns(u, b)) return Api.fail("您已拥有该教材");
                price = s(b, "price");
            }
            order = null;
            for (State.Order o : st.orders.values()) {
                if (o.userId.equals(u.id) && "0".equals(o.status) && o.bookId.equals(s(b, "id"))
                        && (q == null ? o.qrCode.isEmpty() : o.qrCode.equals(s(q, "code")))) {
                    order = o;
                }
            }
            if (order == null) {
                order = new State.Order();
                order.id = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", st.nextOrder++);
                order.userId = u.id;
                order.bookId = s(b, "id");
                order.qrCode = q == null ? "" : s(q, "code");
                order.price = price;
                order.createdMs = System.currentTimeMillis();
                st.orders.put(order.id, order);
            }
        }
        order.payWay = way;
        JsonObject b = cat.books.get(order.bookId);
        if ("weixin".equals(way)) {
            String nonce = State.token(16);
            String ts = String.valueOf(System.currentTimeMillis() / 1000);
            JsonObject rs = Api.obj("order_id", order.id, "appid", "wx0000000000local", "noncestr", nonce,
                    "partnerid", "1900000109", "prepayid", "wx" + order.id, "package", "Sign=WXPay", "timestamp", ts);
            rs.addProperty("sign", md5("appid=wx0000000000local&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=1900000109&prepayid=wx"
                    + order.id + "&timestamp=" + ts).toUpperCase());
            return Api.ok("ok", rs);
        }
        String info = "app_id=2021000000000000&method=alipay.trade.app.pay&out_trade_no=" + order.id
                + "&total_amount=" + order.price + "&subject=" + s(b, "name");
        return Api.ok("ok", Api.obj("orderInfo", info, "order_id", order.id));
    }

    JsonObject orderInfo(State.Order o, State.User u) {
        JsonObject b = cat.books.get(o.bookId);
        JsonObject j = Api.obj("order_id", o.id, "book_id", o.bookId, "status", o.status,
                "order_type", o.qrCode.isEmpty() ? "0" : "1", "trade_price", o.price,
                "orderdate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(o.createdMs)),
                "valid_date", "1".equals(o.status) ? Catalog.validDate(u, o.bookId) : "");
        j.add("book", cat.book(b, u));
        if (!o.qrCode.isEmpty()) {
            JsonObject qi = cat.qrInfo(cat.qrcodes.get(o.qrCode), u);
            qi.addProperty("order_no", o.id);
            j.add("qr_info", qi);
        }
        return j;
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- QR codes ------------------------------------------------------------------------------------

    private static boolean listed(JsonObject q) {
        String status = s(q, "status");
        return !"offline".equals(status) && !"external".equals(status);
    }

    private void qrcodes() {
        api.on(r -> {
            if (api.badToken(r)) return Api.expired();
            State.User u = api.user(r);
            String code = r.get("qr_code", "").trim();
            JsonObject q = cat.qrcodes.get(code);
            if (q == null) {
                JsonArray names = new JsonArray();
                for (JsonObject b : cat.books.values()) names.add(s(b, "name"));
                return Api.env("102", "无法识别该二维码", names);
            }
            if ("offline".equals(s(q, "status"))) return Api.env("101", "该资源已下架", new JsonObject());
            if ("external".equals(s(q, "status"))) return Api.env("106", "请在网页中查看", Api.obj("qr_code", code));
            JsonObject rs = new JsonObject();
            rs.add("qr_info", cat.qrInfo(q, u));
            rs.add("book_info", cat.qrBook(cat.books.get(s(q, "book")), u));
            if (State.canUseQr(u, q, cat)) return Api.ok("ok", rs);
            if (Catalog.qrPrice(q) > 0) return Api.env("105", "该资源需要购买后使用", rs);
            return Api.env("104", "该资源需要激活教材后使用", rs);
        }, "/api/1/qrcode/validate_qrcode");

        api.on(r -> {
            if (api.badToken(r)) return Api.expired();
            State.User u = api.user(r);
            JsonObject b = bookOr(r, "book_id", "bookId");
            if (b == null) return Api.fail("教材不存在");
            Map<String, JsonArray> units = new LinkedHashMap<>();
            for (JsonObject q : cat.qrcodes.values()) {
                if (!s(q, "book").equals(s(b, "id")) || !listed(q)) continue;
                units.computeIfAbsent(s(q, "unit"), k -> new JsonArray()).add(cat.qrInfo(q, u));
            }
            JsonArray list = new JsonArray();
            for (Map.Entry<String, JsonArray> e : units.entrySet()) {
                JsonObject unit = Api.obj("text", e.getKey());
                unit.add("children", e.getValue());
                list.add(unit);
            }
            JsonObject rs = cat.qrBook(b, u);
            rs.add("units", list);
            return Api.ok("ok", rs);
        }, "/api/1/qrcode/detail_qr_book");

        api.on(r -> {
            if (api.badToken(r)) return Api.expired();
            State.User u = api.user(r);
            JsonObject q = cat.qrcodes.get(r.get("qr_code", "").trim());
            if (q == null || s(q, "series").isEmpty()) return Api.env("1", "该资源不存在系列资源", new JsonArray());
            JsonArray list = new JsonArray();
            list.add(cat.qrInfo(q, u));
            for (JsonObject x : cat.qrcodes.values()) {
                if (x != q && s(x, "series").equals(s(q, "series")) && listed(x)) list.add(cat.qrInfo(x, u));
            }
            return Api.ok("ok", list);
        }, "/api/1/qrcode/find_series_list");

        api.on(r -> {
            State.User u = api.user(r);
            if (u == null) return Api.expired();
            String code = r.get("qr_code", "").trim();
            if (!cat.qrcodes.containsKey(code)) return Api.fail("资源不存在");
            u.qrCollected.put(code, tick());
            return Api.ok("收藏成功", new JsonObject());
        }, "/api/1/qrcode/add_qr_collect");

        api.on(r -> {
            State.User u = api.user(r);
            if (u == null) return Api.expired();
            if (u.qrCollected.remove(r.get("qr_code", "").trim()) == null) return Api.fail("未收藏该资源");
            return Api.ok("已取消收藏", new JsonObject());
        }, "/api/1/qrcode/del_qr_collect");

        api.on(r -> {
            State.User u = api.user(r);
            if (u == null) return Api.expired();
            int from = Math.max(0, parse(r.get("position"), 0)), size = Math.max(1, parse(r.get("pagesize"), 10));
            List<Map.Entry<String, Long>> es = new ArrayList<>(u.qrCollected.entrySet());
            es.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
            JsonArray list = new JsonArray();
            for (int i = from; i < Math.min(es.size(), from + size); i++) {
                JsonObject item = cat.qrInfo(cat.qrcodes.get(es.get(i).getKey()), u);
                item.addProperty("collection_time",
                        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(es.get(i).getValue())));
                list.add(item);
            }
            JsonObject rs = new JsonObject();
            rs.add("list", list);
            rs.addProperty("totalnum", es.size());
            return Api.ok("ok", rs);
        }, "/api/1/qrcode/my_qr_collect");
    }
}
