// Stand-in for the app's backend servers (test side only): the file server part. Holds small files
// generated in Java at start-up (WAV tones, .srt subtitles, PNG covers, a placeholder video, an APK zip)
// and the files users upload (avatars); serves them by path with HTTP Range (206) for resumed downloads.
package localbackend;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class Media {
    /** Every URL the server hands out points at this host; the path decides what is served. */
    static final String BASE = "http://api.app.example/";

    static final class File {
        final byte[] bytes;
        final String type;

        File(byte[] bytes, String type) {
            this.bytes = bytes;
            this.type = type;
        }
    }

    private final Map<String, File> files = new ConcurrentHashMap<>();

    /** Test control: a pause after each 1 KB of a file sent (a slow network); 0 sends at once. */
    static volatile int slowMillisPerKb;

    /** Registers a file under a path without leading slash and returns its absolute URL. */
    String put(String path, byte[] bytes, String type) {
        files.put("/" + path, new File(bytes, type));
        return BASE + path;
    }

    File get(String path) {
        return files.get(path);
    }

    int size(String path) {
        File f = files.get("/" + path);
        return f == null ? 0 : f.bytes.length;
    }

    // ---- generators -------------------------------------------------------------------------------

    /** 16-bit mono PCM WAV of a sine tone. */
    static byte[] wav(int millis, double hz) {
        int rate = 8000;
        int samples = rate * millis / 1000;
        ByteBuffer b = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples * 2)
                .put("WAVE".getBytes(StandardCharsets.US_ASCII))
                .put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples * 2);
        for (int i = 0; i < samples; i++) {
            b.putShort((short) (Math.sin(2 * Math.PI * hz * i / rate) * 8000));
        }
        return b.array();
    }

    /** SubRip text: one cue per line, each {@code perLineMs} long. */
    static byte[] srt(List<String> lines, int perLineMs) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < lines.size(); i++) {
            sb.append(i + 1).append("\r\n")
                    .append(time(i * perLineMs)).append(" --> ").append(time((i + 1) * perLineMs)).append("\r\n")
                    .append(lines.get(i)).append("\r\n\r\n");
        }
        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static String time(int ms) {
        return String.format("%02d:%02d:%02d,%03d", ms / 3600000, ms / 60000 % 60, ms / 1000 % 60, ms % 1000);
    }

    /** A small solid PNG with a stripe, coloured from the seed. */
    static byte[] png(int w, int h, String seed) {
        int c = seed.hashCode();
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        int bg = ((0x40 + (c & 0x7f)) << 16) | ((0x40 + ((c >> 8) & 0x7f)) << 8) | (0x40 + ((c >> 16) & 0x7f));
        for (int y = 0; y < h; y++) {
            boolean stripe = y >= h * 2 / 3 && y < h * 2 / 3 + Math.max(1, h / 10);
            for (int x = 0; x < w; x++) img.setRGB(x, y, stripe ? 0xffffff : bg);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** A tiny MP4-shaped file (an ftyp box and padding); enough for download and player set-up. */
    static byte[] video(String seed) {
        byte[] pad = ("placeholder video " + seed).getBytes(StandardCharsets.UTF_8);
        ByteBuffer b = ByteBuffer.allocate(24 + 8 + pad.length);
        b.putInt(24).put("ftyp".getBytes(StandardCharsets.US_ASCII)).put("isom".getBytes(StandardCharsets.US_ASCII))
                .putInt(0x200).put("isom".getBytes(StandardCharsets.US_ASCII)).put("mp42".getBytes(StandardCharsets.US_ASCII));
        b.putInt(8 + pad.length).put("free".getBytes(StandardCharsets.US_ASCII)).put(pad);
        return b.array();
    }

    /** A zip standing for the update APK. */
    static byte[] apk(String version) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(out)) {
            z.putNextEntry(new ZipEntry("META-INF/VERSION.txt"));
            z.write(("update " + version + "\n").getBytes(StandardCharsets.UTF_8));
            z.closeEntry();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    // ---- serving ------------------------------------------------------------------------------------

    /** GET/HEAD of a stored file, honouring "Range: bytes=a-b" / "bytes=a-". */
    static void serve(Req r, File f) throws IOException {
        byte[] data = f.bytes;
        int from = 0, to = data.length - 1, status = 200;
        String range = r.header("Range");
        if (range != null && range.startsWith("bytes=")) {
            String spec = range.substring(6).split(",")[0].trim();
            int dash = spec.indexOf('-');
            try {
                if (dash == 0) {
                    int n = Integer.parseInt(spec.substring(1));
                    from = Math.max(0, data.length - n);
                } else {
                    from = Integer.parseInt(spec.substring(0, dash));
                    if (dash < spec.length() - 1) to = Math.min(to, Integer.parseInt(spec.substring(dash + 1)));
                }
                status = 206;
            } catch (NumberFormatException ignored) {
                from = 0;
            }
            if (status == 206 && (from >= data.length || from > to)) {
                r.ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
                r.ex.sendResponseHeaders(416, -1);
                r.ex.close();
                return;
            }
        }
        int len = to - from + 1;
        r.ex.getResponseHeaders().set("Content-Type", f.type);
        r.ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (status == 206) r.ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
        if ("HEAD".equals(r.method)) {
            r.ex.getResponseHeaders().set("Content-Length", String.valueOf(len));
            r.ex.sendResponseHeaders(status, -1);
            r.ex.close();
            return;
        }
        r.ex.sendResponseHeaders(status, len);
        try (OutputStream os = r.ex.getResponseBody()) {
            int pause = slowMillisPerKb;
            if (pause <= 0) {
                os.write(data, from, len);
            } else {
                for (int at = from; at <= to; at += 1024) {
                    os.write(data, at, Math.min(1024, to + 1 - at));
                    os.flush();
                    try {
                        Thread.sleep(pause);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        return;
                    }
                }
            }
        }
    }
}
