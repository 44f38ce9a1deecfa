// Stand-in for the app's backend servers (test side only): one HTTP request as the local backend sees it.
// Reads the query string and the body whatever its form (form-encoded, JSON object, multipart), so the
// same handler serves a call written with loopj RequestParams, the SSO JSON body or Retrofit fields.
package localbackend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Parses one HttpExchange into several parts: an upper-cased method, a URL-decoded path with runs
 * of slashes collapsed, and a params map. The params map is filled first from the query string and
 * then from the body, so a body field replaces a query field of the same name. The body is read in
 * full. If a multipart boundary is found in the Content-Type header or on the body's first line,
 * the body is split into text params and named file parts. Otherwise, a body starting with { is
 * tried as a JSON object, and anything else is read as a form.
 */
final class Req {
    final HttpExchange ex;
    final String method;
    final String path;
    final Map<String, String> params = new LinkedHashMap<>();
    /** Multipart file parts: field name -> bytes (and the file name sent). */
    final Map<String, byte[]> files = new LinkedHashMap<>();
    final Map<String, String> fileNames = new LinkedHashMap<>();
    final String bodyText;

    Req(HttpExchange ex) throws IOException {
        this.ex = ex;
        this.method = ex.getRequestMethod().toUpperCase();
        String p = ex.getRequestURI().getRawPath();
        if (p == null || p.isEmpty()) p = "/";
        p = decode(p).replaceAll("/{2,}", "/");
        this.path = p;
        parseForm(ex.getRequestURI().getRawQuery());
        byte[] body = readAll(ex.getRequestBody());
        this.bodyText = new String(body, StandardCharsets.UTF_8);
        parseBody(body);
    }

    String get(String name) {
        return params.get(name);
    }

    String get(String name, String dflt) {
        String v = params.get(name);
        return v == null ? dflt : v;
    }

    /** First of several names that is present and not blank. */
    String any(String... names) {
        for (String n : names) {
            String v = params.get(n);
            if (v != null && !v.trim().isEmpty()) return v.trim();
        }
        return null;
    }

    String header(String name) {
        return ex.getRequestHeaders().getFirst(name);
    }

    private void parseBody(byte[] body) {
        if (body.length == 0) return;
        String latin = new String(body, StandardCharsets.ISO_8859_1);
        String ct = "";
        List<String> cts = ex.getRequestHeaders().get("Content-Type");
        if (cts != null) ct = String.join(";", cts);
        String boundary = null;
        int bi = ct.indexOf("boundary=");
        if (bi >= 0) {
            boundary = ct.substring(bi + 9).split("[;,]")[0].trim().replace("\"", "");
            if (!latin.startsWith("--" + boundary)) boundary = null;
        }
        // upload_score_log adds a second Content-Type (text/html), so the boundary is read from the body too.
        if (boundary == null && latin.startsWith("--")) {
            int eol = latin.indexOf("\r\n");
            if (eol > 2) boundary = latin.substring(2, eol).trim();
        }
        if (boundary != null) {
            parseMultipart(latin, boundary);
            return;
        }
        String t = bodyText.trim();
        if (t.startsWith("{")) {
            try {
                JsonObject o = JsonParser.parseString(t).getAsJsonObject();
                for (Map.Entry<String, JsonElement> e : o.entrySet()) {
                    JsonElement v = e.getValue();
                    params.put(e.getKey(), v.isJsonNull() ? null
                            : v.isJsonPrimitive() ? v.getAsString() : v.toString());
                }
                return;
            } catch (RuntimeException ignored) {
                // not JSON after all: read as a form below
            }
        }
        parseForm(bodyText);
    }

    private void parseMultipart(String latin, String boundary) {
        String[] parts = latin.split("--" + java.util.regex.Pattern.quote(boundary));
        for (String part : parts) {
            if (part.startsWith("--")) break;
            int hEnd = part.indexOf("\r\n\r\n");
            if (hEnd < 0) continue;
            String head = part.substring(0, hEnd);
            String data = part.substring(hEnd + 4);
            if (data.endsWith("\r\n")) data = data.substring(0, data.length() - 2);
            String name = attr(head, "name");
            if (name == null) continue;
            String fileName = attr(head, "filename");
            byte[] bytes = data.getBytes(StandardCharsets.ISO_8859_1);
            if (fileName != null) {
                files.put(name, bytes);
                fileNames.put(name, fileName);
            } else {
                params.put(name, new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    private static String attr(String head, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern
                .compile("(?i)[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private void parseForm(String raw) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq));
            String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
            params.put(k, v);
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
