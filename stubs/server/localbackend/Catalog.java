// Stand-in for the app's backend servers (test side only): the catalogue read from stubs/data/books.json
// (books, units, sections, resources, QR codes, pages, headline news). Generates the media files of every
// entry at start-up and builds the JSON shapes the app reads, per signed-in user (owned/collected flags).
package localbackend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the catalogue JSON once in the constructor and indexes books, QR codes and resources by id
 * in insertion-ordered maps. Also in the constructor, it generates each entry's media (PNG covers
 * and icons, WAV tones, MP4 clips, SRT subtitles, an APK) and stores it in the shared Media under
 * paths built from those ids. The builder methods turn entries into response objects and add
 * owned, collected and validity fields from a State.User that may be null. The URLs and media.size
 * lookups they use must match the paths registered in the constructor. Durations come from
 * MS_PER_LINE: three lines give 900 ms of audio and a resource_time of (900 + 999) / 1000 = 1
 * second.
 */
final class Catalog {
    static final int MS_PER_LINE = 300;

    final JsonObject data;
    final Media media = new Media();
    final Map<String, JsonObject> books = new LinkedHashMap<>();
    final Map<String, JsonObject> qrcodes = new LinkedHashMap<>();
    /** Resource id -> resource entry, and resource id -> its book / unit. */
    final Map<String, JsonObject> resources = new LinkedHashMap<>();
    final Map<String, JsonObject> resourceBook = new LinkedHashMap<>();
    final Map<String, JsonObject> resourceUnit = new LinkedHashMap<>();
    final String apkUrl;

    Catalog(Path file) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement e : data.getAsJsonArray("books")) {
            JsonObject b = e.getAsJsonObject();
            books.put(s(b, "id"), b);
            media.put("media/cover/" + s(b, "id") + ".png", Media.png(120, 160, s(b, "name")), "image/png");
            for (JsonElement re : b.getAsJsonArray("roles")) {
                JsonObject role = re.getAsJsonObject();
                media.put("media/role/" + s(role, "id") + ".png", Media.png(48, 48, s(role, "name")), "image/png");
            }
            for (JsonElement ue : b.getAsJsonArray("units")) {
                JsonObject u = ue.getAsJsonObject();
                media.put("media/cover/" + s(u, "id") + ".png", Media.png(80, 80, s(u, "text")), "image/png");
                for (JsonElement ce : u.getAsJsonArray("children")) {
                    for (JsonElement r : ce.getAsJsonObject().getAsJsonArray("resources")) {
                        registerResource(b, u, r.getAsJsonObject());
                    }
                }
            }
        }
        for (JsonElement e : data.getAsJsonArray("qrcodes")) {
            JsonObject q = e.getAsJsonObject();
            String code = s(q, "code");
            qrcodes.put(code, q);
            List<String> lines = lines(q);
            if (q.get("type").getAsInt() == 0) {
                media.put("media/qr/" + code + ".mp4", Media.video(code), "video/mp4");
            } else if (q.get("type").getAsInt() == 1) {
                media.put("media/qr/" + code + ".wav", Media.wav(Math.max(1, lines.size()) * MS_PER_LINE, 440), "audio/wav");
            }
            media.put("media/qr/" + code + ".srt", Media.srt(lines, MS_PER_LINE), "text/plain; charset=UTF-8");
        }
        JsonObject ad = data.getAsJsonObject("ad");
        media.put(s(ad, "pic"), Media.png(360, 640, s(ad, "name")), "image/png");
        for (JsonElement e : data.getAsJsonObject("hzf").getAsJsonArray("products")) {
            JsonObject p = e.getAsJsonObject();
            media.put(s(p, "logo"), Media.png(64, 64, s(p, "title")), "image/png");
        }
        JsonObject hl = data.getAsJsonObject("headlines");
        for (String kind : new String[]{"news", "items"}) {
            for (JsonElement e : hl.getAsJsonArray(kind)) {
                JsonObject n = e.getAsJsonObject();
                media.put("media/headline/" + s(n, "id") + ".png", Media.png(160, 90, s(n, "title")), "image/png");
                media.put("media/headline/" + s(n, "id") + ".wav", Media.wav(Math.max(1, lines(n).size()) * MS_PER_LINE, 523), "audio/wav");
                media.put("media/headline/" + s(n, "id") + ".srt", Media.srt(lines(n), MS_PER_LINE), "text/plain; charset=UTF-8");
            }
        }
        for (JsonElement e : hl.getAsJsonArray("words")) {
            JsonObject w = e.getAsJsonObject();
            media.put("media/word/" + s(w, "key") + ".wav", Media.wav(MS_PER_LINE, 660), "audio/wav");
        }
        JsonObject apk = data.getAsJsonObject("apk");
        apkUrl = media.put("media/apk/" + s(apk, "file"), Media.apk(s(apk, "version")), "application/vnd.android.package-archive");
    }

    private void registerResource(JsonObject b, JsonObject u, JsonObject r) {
        String id = s(r, "id");
        String dir = "media/book/" + s(b, "id") + "/";
        resources.put(id, r);
        resourceBook.put(id, b);
        resourceUnit.put(id, u);
        List<String> lines = lines(r);
        String type = s(r, "type");
        if ("2".equals(type)) {
            media.put(dir + id + ".mp4", Media.video(id), "video/mp4");
        } else {
            media.put(dir + id + ".wav", Media.wav(Math.max(1, lines.size()) * MS_PER_LINE, 330 + id.hashCode() % 200), "audio/wav");
        }
        media.put(dir + id + ".srt", Media.srt(lines, MS_PER_LINE), "text/plain; charset=UTF-8");
        media.put(dir + id + ".sub.srt", Media.srt(lines, MS_PER_LINE), "text/plain; charset=UTF-8");
        if (r.has("sentences")) {
            JsonArray ss = r.getAsJsonArray("sentences");
            for (int i = 0; i < ss.size(); i++) {
                media.put(dir + id + "_s" + i + ".wav", Media.wav(MS_PER_LINE, 400 + i * 40), "audio/wav");
            }
        }
        if (r.has("dialogues")) {
            JsonArray groups = r.getAsJsonArray("dialogues");
            for (int g = 0; g < groups.size(); g++) {
                JsonArray group = groups.get(g).getAsJsonArray();
                for (int i = 0; i < group.size(); i++) {
                    media.put(dir + id + "_d" + g + "_" + i + ".wav", Media.wav(MS_PER_LINE, 300 + i * 60), "audio/wav");
                }
            }
        }
    }

    /** The lines a resource speaks: its "lines", else its sentences/dialogue texts. */
    static List<String> lines(JsonObject r) {
        List<String> out = new ArrayList<>();
        if (r.has("lines")) {
            for (JsonElement e : r.getAsJsonArray("lines")) out.add(e.getAsString());
        } else if (r.has("sentences")) {
            for (JsonElement e : r.getAsJsonArray("sentences")) out.add(s(e.getAsJsonObject(), "en"));
        } else if (r.has("dialogues")) {
            for (JsonElement g : r.getAsJsonArray("dialogues")) {
                for (JsonElement e : g.getAsJsonArray()) out.add(s(e.getAsJsonObject(), "text"));
            }
        } else if (r.has("name")) {
            out.add(s(r, "name"));
        }
        return out;
    }

    static String s(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static boolean isFreeBook(JsonObject b) {
        return "free".equals(s(b, "kind"));
    }

    static boolean unitFree(JsonObject b, JsonObject u) {
        return isFreeBook(b) || u.get("free").getAsBoolean();
    }

    // ---- books --------------------------------------------------------------------------------------

    /** The Books element of lists (top_zy, market, search, my books). */
    JsonObject book(JsonObject b, State.User u) {
        String id = s(b, "id");
        boolean owned = State.owns(u, b);
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("bookID", id);
        o.addProperty("name", s(b, "name"));
        o.addProperty("subhead", s(b, "subhead"));
        o.addProperty("content", s(b, "content"));
        o.addProperty("cover", Media.BASE + "media/cover/" + id + ".png");
        o.addProperty("version", s(b, "version"));
        o.addProperty("resource_version", s(b, "version"));
        o.addProperty("languages_id", s(b, "language"));
        o.addProperty("category_id", s(b, "category"));
        o.addProperty("is_free", isFreeBook(b) ? "0" : "1");
        o.addProperty("is_allow_activate", "activate".equals(s(b, "kind")) ? "1" : "0");
        o.addProperty("is_pay", isFreeBook(b) ? "0" : "1");
        o.addProperty("price", s(b, "price"));
        o.addProperty("android_price", s(b, "price"));
        o.addProperty("sale_price", s(b, "price"));
        o.addProperty("is_top", b.get("top").getAsBoolean() ? "1" : "0");
        o.addProperty("publish_time", s(b, "publish_time"));
        o.addProperty("create_time", s(b, "publish_time"));
        o.addProperty("status", "1");
        o.addProperty("check_status", "1");
        o.addProperty("book_resource", "");
        o.addProperty("desc_url", "");
        o.addProperty("html_url", "");
        o.addProperty("media_url", "");
        o.addProperty("order_no", "");
        o.addProperty("code_long", "365");
        o.addProperty("application", "");
        o.addProperty("is_activate", String.valueOf(owned || isFreeBook(b)));
        o.addProperty("is_collection", String.valueOf(u != null && u.collected.containsKey(id)));
        o.addProperty("valid_date", validDate(u, id));
        return o;
    }

    static String validDate(State.User u, String bookId) {
        Long until = u == null ? null : u.owned.get(bookId);
        return until == null || until == 0 ? "" : String.valueOf(until);
    }

    /** BookDetailByUnit: book fields plus palyroles, unit (with children) and zones 1/2/3. */
    JsonObject detailByUnit(JsonObject b, State.User u) {
        JsonObject o = book(b, u);
        o.addProperty("sale_begintime", "");
        o.addProperty("application_time", "");
        o.add("palyroles", roles(b));
        JsonArray units = new JsonArray();
        for (JsonElement ue : b.getAsJsonArray("units")) {
            JsonObject unit = ue.getAsJsonObject();
            JsonObject ju = unitHead(b, unit);
            JsonArray children = new JsonArray();
            for (JsonElement ce : unit.getAsJsonArray("children")) {
                JsonObject sec = ce.getAsJsonObject();
                JsonObject js = new JsonObject();
                js.addProperty("text", s(sec, "text"));
                JsonArray rs = new JsonArray();
                for (JsonElement r : sec.getAsJsonArray("resources")) rs.add(resource(b, unit, r.getAsJsonObject()));
                js.add("children", rs);
                children.add(js);
            }
            ju.add("children", children);
            units.add(ju);
        }
        o.add("unit", units);
        o.add("zones", zones(b));
        return o;
    }

    private JsonObject unitHead(JsonObject b, JsonObject unit) {
        JsonObject ju = new JsonObject();
        ju.addProperty("id", s(unit, "id"));
        ju.addProperty("text", s(unit, "text"));
        ju.addProperty("content", s(unit, "content"));
        ju.addProperty("cover", Media.BASE + "media/cover/" + s(unit, "id") + ".png");
        ju.addProperty("is_free", unitFree(b, unit) ? "0" : "1");
        ju.addProperty("version", s(unit, "version"));
        ju.addProperty("book_id", s(b, "id"));
        return ju;
    }

    JsonArray roles(JsonObject b) {
        JsonArray roles = new JsonArray();
        for (JsonElement re : b.getAsJsonArray("roles")) {
            JsonObject role = re.getAsJsonObject();
            JsonObject jr = new JsonObject();
            jr.addProperty("id", s(role, "id"));
            jr.addProperty("name", s(role, "name"));
            jr.addProperty("icon_url", Media.BASE + "media/role/" + s(role, "id") + ".png");
            jr.addProperty("book_id", s(b, "id"));
            roles.add(jr);
        }
        return roles;
    }

    /** Zone 1 listening (type 1), 2 video (type 2), 3 speaking (types 3/4/5), each grouped by unit. */
    private JsonArray zones(JsonObject b) {
        String[][] zs = {{"1", "听力", "1"}, {"2", "视频", "2"}, {"3", "口语", "345"}};
        JsonArray zones = new JsonArray();
        for (String[] z : zs) {
            JsonObject jz = new JsonObject();
            jz.addProperty("id", z[0]);
            jz.addProperty("name", z[1]);
            JsonArray units = new JsonArray();
            for (JsonElement ue : b.getAsJsonArray("units")) {
                JsonObject unit = ue.getAsJsonObject();
                JsonArray child = new JsonArray();
                String firstType = null;
                for (JsonElement ce : unit.getAsJsonArray("children")) {
                    for (JsonElement re : ce.getAsJsonObject().getAsJsonArray("resources")) {
                        JsonObject r = re.getAsJsonObject();
                        if (z[2].contains(s(r, "type"))) {
                            child.add(resource(b, unit, r));
                            if (firstType == null) firstType = s(r, "type");
                        }
                    }
                }
                if (child.size() == 0) continue;
                JsonObject zc = unitHead(b, unit);
                zc.addProperty("istag", "0");
                zc.addProperty("tag", "");
                zc.addProperty("resource_type", firstType);
                zc.addProperty("p_id", "0");
                zc.addProperty("tree_p_id", z[0]);
                zc.addProperty("tree_id", s(unit, "id"));
                zc.add("child", child);
                units.add(zc);
            }
            jz.add("units", units);
            zones.add(jz);
        }
        return zones;
    }

    /** BookDetailResource (a superset also read by the legacy book/detail tree). */
    JsonObject resource(JsonObject b, JsonObject unit, JsonObject r) {
        String bid = s(b, "id"), id = s(r, "id"), type = s(r, "type");
        String dir = "media/book/" + bid + "/";
        String file = dir + id + ("2".equals(type) ? ".mp4" : ".wav");
        List<String> lines = lines(r);
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("name", s(r, "name"));
        o.addProperty("text", s(r, "name"));
        o.addProperty("textWithNumber", s(r, "name"));
        o.addProperty("content", String.join("\n", lines));
        o.addProperty("cover", Media.BASE + "media/cover/" + s(unit, "id") + ".png");
        o.addProperty("resource_type", type);
        o.addProperty("resource_name", id + ("2".equals(type) ? ".mp4" : ".wav"));
        o.addProperty("resource_size", String.valueOf(media.size(file)));
        o.addProperty("resource_time", String.valueOf(Math.max(1, (lines.size() * MS_PER_LINE + 999) / 1000)));
        o.addProperty("resource", Des.encrypt(Media.BASE + file));
        o.addProperty("srt", Des.encrypt(Media.BASE + dir + id + ".srt"));
        o.addProperty("srt_name", id + ".srt");
        o.addProperty("subtitle", Des.encrypt(Media.BASE + dir + id + ".sub.srt"));
        o.addProperty("subtitle_name", id + ".sub.srt");
        o.addProperty("srt_order", "1");
        o.addProperty("p_id", s(unit, "id"));
        o.addProperty("tree_p_id", s(unit, "id"));
        o.addProperty("tree_id", id);
        o.addProperty("unitName", s(unit, "text"));
        o.addProperty("is_free", unitFree(b, unit) ? "0" : "1");
        o.addProperty("version", r.has("version") ? s(r, "version") : "1");
        o.addProperty("istag", "0");
        o.addProperty("tag", "");
        o.addProperty("book_id", bid);
        o.addProperty("qr_code", "");
        JsonArray sentences = new JsonArray();
        if (r.has("sentences")) {
            JsonArray ss = r.getAsJsonArray("sentences");
            for (int i = 0; i < ss.size(); i++) {
                JsonObject sIn = ss.get(i).getAsJsonObject();
                String path = dir + id + "_s" + i + ".wav";
                JsonObject so = new JsonObject();
                so.addProperty("id", id + "_s" + i);
                so.addProperty("book_id", bid);
                so.addProperty("sentence_time", String.valueOf(MS_PER_LINE));
                so.addProperty("sententce_content", s(sIn, "en"));
                so.addProperty("sentence_chinese", s(sIn, "zh"));
                so.addProperty("resource_name", id + "_s" + i + ".wav");
                so.addProperty("resource", Des.encrypt(Media.BASE + path));
                so.addProperty("catalog_id", id);
                so.addProperty("resource_size", String.valueOf(media.size(path)));
                sentences.add(so);
            }
        }
        o.add("sentences", sentences);
        JsonArray roleIds = new JsonArray();
        JsonArray dialogues = new JsonArray();
        int dialogueSize = 0;
        if (r.has("dialogues")) {
            JsonArray groups = r.getAsJsonArray("dialogues");
            for (int g = 0; g < groups.size(); g++) {
                JsonArray group = groups.get(g).getAsJsonArray();
                JsonArray jg = new JsonArray();
                for (int i = 0; i < group.size(); i++) {
                    JsonObject line = group.get(i).getAsJsonObject();
                    String role = s(line, "role");
                    String path = dir + id + "_d" + g + "_" + i + ".wav";
                    JsonObject d = new JsonObject();
                    d.addProperty("id", id + "_d" + g + "_" + i);
                    d.addProperty("book_id", bid);
                    d.addProperty("sentence_time", String.valueOf(MS_PER_LINE));
                    d.addProperty("dialogue_content", s(line, "text"));
                    d.addProperty("role_id", role);
                    d.addProperty("resource", Des.encrypt(Media.BASE + path));
                    d.addProperty("resource_name", id + "_d" + g + "_" + i + ".wav");
                    d.addProperty("catalog_id", id);
                    d.addProperty("resource_size", String.valueOf(media.size(path)));
                    d.addProperty("groupid", String.valueOf(g + 1));
                    d.addProperty("role_url", Media.BASE + "media/role/" + role + ".png");
                    jg.add(d);
                    dialogueSize++;
                    boolean seen = false;
                    for (JsonElement x : roleIds) seen |= x.getAsString().equals(role);
                    if (!seen) roleIds.add(role);
                }
                dialogues.add(jg);
            }
        }
        o.add("roles", roleIds);
        o.add("dialogues", dialogues);
        o.addProperty("dialogue_size", String.valueOf(dialogueSize));
        return o;
    }

    /** rs of the legacy full tree (/api/1/book/detail): unit[] with voice / test / vidio groups. */
    JsonObject legacyTree(JsonObject b) {
        String bid = s(b, "id");
        JsonObject rs = new JsonObject();
        rs.addProperty("id", bid);
        rs.addProperty("name", s(b, "name"));
        rs.add("palyroles", roles(b));
        JsonArray units = new JsonArray();
        for (JsonElement ue : b.getAsJsonArray("units")) {
            JsonObject unit = ue.getAsJsonObject();
            String uid = s(unit, "id");
            JsonObject ju = new JsonObject();
            ju.addProperty("text", s(unit, "text"));
            ju.addProperty("id", uid);
            ju.addProperty("p_id", "0");
            ju.addProperty("book_id", bid);
            ju.addProperty("content", s(unit, "content"));
            ju.addProperty("cover", Media.BASE + "media/cover/" + uid + ".png");
            ju.addProperty("resource_type", "0");
            String[][] groups = {{"voice", "1", "听力"}, {"test", "345", "口语"}, {"vidio", "2", "视频"}};
            for (String[] g : groups) {
                JsonArray items = new JsonArray();
                for (JsonElement ce : unit.getAsJsonArray("children")) {
                    for (JsonElement re : ce.getAsJsonObject().getAsJsonArray("resources")) {
                        JsonObject r = re.getAsJsonObject();
                        if (g[1].contains(s(r, "type"))) {
                            JsonObject jr = resource(b, unit, r);
                            jr.addProperty("tree_p_id", uid + "-" + g[0]);
                            items.add(jr);
                        }
                    }
                }
                if (items.size() == 0) continue;
                JsonObject sub = new JsonObject();
                sub.addProperty("text", s(unit, "text"));
                sub.addProperty("tree_id", uid + "-" + g[0]);
                sub.addProperty("tree_p_id", g[0] + "_" + uid); // the app finds a zone's rows by parentid type_unitId
                sub.addProperty("content", s(unit, "content"));
                sub.addProperty("istag", "0");
                sub.addProperty("tag", "");
                sub.addProperty("book_id", bid);
                sub.addProperty("cover", Media.BASE + "media/cover/" + uid + ".png");
                sub.addProperty("resource_type", items.get(0).getAsJsonObject().get("resource_type").getAsString());
                sub.add("children", items);
                JsonArray subs = new JsonArray();
                subs.add(sub);
                JsonObject grp = new JsonObject();
                grp.addProperty("tree_id", g[0] + "_" + uid);
                grp.addProperty("name", g[2]);
                grp.addProperty("status", "1");
                grp.addProperty("zone_type", g[0]); // stored as the unit's zone type: voice / test / vidio
                grp.add("children", subs);
                ju.add(g[0], grp);
            }
            units.add(ju);
        }
        rs.add("unit", units);
        return rs;
    }

    // ---- QR codes -----------------------------------------------------------------------------------

    String qrResourceUrl(JsonObject q) {
        String code = s(q, "code");
        int type = q.get("type").getAsInt();
        if (type == 0) return Media.BASE + "media/qr/" + code + ".mp4";
        if (type == 1) return Media.BASE + "media/qr/" + code + ".wav";
        return Media.BASE + "pages/qr/" + code + ".html";
    }

    static int qrPrice(JsonObject q) {
        return q.has("price") ? q.get("price").getAsInt() : 0;
    }

    /** qr_info / series item / unit child / favourite: the fields every QR screen reads. */
    JsonObject qrInfo(JsonObject q, State.User u) {
        String code = s(q, "code");
        JsonObject o = new JsonObject();
        o.addProperty("id", String.valueOf(indexOf(code) + 1));
        o.addProperty("qr_code", code);
        o.addProperty("name", s(q, "name"));
        o.addProperty("resource_name", s(q, "name"));
        o.addProperty("resource_type", q.get("type").getAsInt());
        o.addProperty("resource", Des.encrypt(qrResourceUrl(q)));
        o.addProperty("html_url", Media.BASE + "pages/qr/" + code + ".html");
        o.addProperty("media_url", Media.BASE + "pages/qr/" + code + ".html");
        o.addProperty("media_content", String.join("\n", lines(q)));
        o.addProperty("comment", q.has("comment") ? q.get("comment").toString() : "");
        o.addProperty("is_collection", u != null && u.qrCollected.containsKey(code));
        o.addProperty("is_activate", State.canUseQr(u, q, this));
        o.addProperty("is_series", s(q, "series").isEmpty() ? 0 : 1);
        o.addProperty("book_id", Integer.parseInt(s(q, "book")));
        o.addProperty("book_name", s(books.get(s(q, "book")), "name"));
        o.addProperty("price", qrPrice(q));
        o.addProperty("android_price", String.valueOf(qrPrice(q)));
        o.addProperty("ios_price", String.valueOf(qrPrice(q)));
        o.addProperty("resource_time", Math.max(1, (lines(q).size() * MS_PER_LINE + 999) / 1000));
        int type = q.get("type").getAsInt();
        o.addProperty("resource_size", type == 0 ? media.size("media/qr/" + code + ".mp4")
                : type == 1 ? media.size("media/qr/" + code + ".wav") : 0);
        o.addProperty("srt", Des.encrypt(Media.BASE + "media/qr/" + code + ".srt"));
        o.addProperty("version", "1");
        o.addProperty("catalog_id", 0);
        o.addProperty("qr_type", type);
        return o;
    }

    int indexOf(String code) {
        return new ArrayList<>(qrcodes.keySet()).indexOf(code);
    }

    /** book_info of a QR answer, and the book head of detail_qr_book. */
    JsonObject qrBook(JsonObject b, State.User u) {
        JsonObject o = book(b, u);
        // the QR screens read these two as int (PayInfo), so no empty strings here
        o.addProperty("book_resource", 0);
        o.addProperty("order_no", 0);
        return o;
    }
}
