// Stand-in for the Chivox speech scoring engine (a closed native engine plus cloud service, not
// served by any registry). It keeps the engine's calling pattern (new / start / feed / stop /
// delete, results through aiengine_callback as JSON) and scores on the device from what it was
// given: the reference text and the 16-bit PCM fed to it. The audio is cut into 20 ms frames; a
// frame with enough energy counts as voiced. The voiced span is shared out among the words of the
// reference text in proportion to their syllables, each word scores by how much of its share is
// voiced, and everything is scaled down when the speech is much shorter or longer than the text
// needs. Silence scores 0. The result JSON has the shape the callers parse:
// {"tokenId":..., "refText":..., "eof":1, "result":{"overall":N, "duration":ms,
//  "details":[{"char":word, "score":N, "beginindex":i, "endindex":j}, ...]}}
// with beginindex/endindex the word's first and last character in the reference text.
package com.chivox;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AIEngine {

    public static final int AIENGINE_MESSAGE_TYPE_JSON = 1;

    public interface aiengine_callback {
        int run(byte[] id, int type, byte[] data, int size);
    }

    private static final String TAG = "AIEngine";
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final Pattern WORD = Pattern.compile("[A-Za-z0-9']+");
    private static final Pattern VOWELS = Pattern.compile("[aeiouyAEIOUY]+");
    /** Frame energy (RMS of 16-bit samples) from which a frame counts as voiced. */
    private static final double VOICED_RMS = 500;
    /** Roughly how long one syllable takes when read aloud. */
    private static final double MS_PER_SYLLABLE = 250;

    private static final AtomicLong NEXT_HANDLE = new AtomicLong(1);
    private static final Map<Long, Engine> ENGINES = new ConcurrentHashMap<Long, Engine>();

    private static class Engine {
        Session session;
    }

    private static class Session {
        String tokenId;
        String refText;
        int rank = 100;
        int sampleRate = 16000;
        boolean headerChecked;
        aiengine_callback callback;
        final ByteArrayOutputStream pcm = new ByteArrayOutputStream();
    }

    /** Creates an engine from its JSON configuration; 0 when the configuration is not JSON. */
    public static long aiengine_new(String cfg, Context context) {
        try {
            new JSONObject(cfg);
        } catch (JSONException e) {
            Log.e(TAG, "bad engine config: " + cfg);
            return 0;
        }
        long handle = NEXT_HANDLE.getAndIncrement();
        ENGINES.put(handle, new Engine());
        return handle;
    }

    public static int aiengine_delete(long engine) {
        return ENGINES.remove(engine) != null ? 0 : -1;
    }

    /** Writes this device's id (ASCII) into buf; returns its length. */
    public static int aiengine_get_device_id(byte[] buf, Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(id)) {
            SharedPreferences sp = context.getSharedPreferences("chivox_standin", Context.MODE_PRIVATE);
            id = sp.getString("device_id", null);
            if (id == null) {
                id = UUID.randomUUID().toString().replace("-", "");
                sp.edit().putString("device_id", id).commit();
            }
        }
        byte[] b = id.getBytes(UTF8);
        int n = Math.min(b.length, buf.length - 1);
        System.arraycopy(b, 0, buf, 0, n);
        buf[n] = 0;
        return n;
    }

    /**
     * Opens a scoring session from the request JSON and writes its token id into id. The reference
     * text is request.refText, either a string or an object whose "lm" holds the text.
     */
    public static int aiengine_start(long engine, String param, byte[] id, aiengine_callback callback, Object usrdata) {
        Engine e = ENGINES.get(engine);
        if (e == null) {
            return -1;
        }
        Session s = new Session();
        try {
            JSONObject p = new JSONObject(param);
            JSONObject request = p.getJSONObject("request");
            Object ref = request.opt("refText");
            s.refText = ref instanceof JSONObject ? ((JSONObject) ref).optString("lm", "") : request.optString("refText", "");
            s.rank = request.optInt("rank", 100);
            JSONObject audio = p.optJSONObject("audio");
            if (audio != null) {
                s.sampleRate = audio.optInt("sampleRate", 16000);
            }
        } catch (JSONException ex) {
            Log.e(TAG, "bad start param: " + param);
            return -1;
        }
        s.callback = callback;
        s.tokenId = UUID.randomUUID().toString().replace("-", "");
        byte[] token = s.tokenId.getBytes(UTF8);
        int n = Math.min(token.length, id.length - 1);
        System.arraycopy(token, 0, id, 0, n);
        id[n] = 0;
        synchronized (e) {
            e.session = s;
        }
        return 0;
    }

    public static int aiengine_feed(long engine, byte[] data, int size) {
        Engine e = ENGINES.get(engine);
        if (e == null) {
            return -1;
        }
        synchronized (e) {
            Session s = e.session;
            if (s == null) {
                return -1;
            }
            int off = 0;
            // A WAV file fed whole starts with its 44-byte header, which is not audio.
            if (!s.headerChecked) {
                s.headerChecked = true;
                if (size >= 44 && data[0] == 'R' && data[1] == 'I' && data[2] == 'F' && data[3] == 'F') {
                    off = 44;
                }
            }
            s.pcm.write(data, off, size - off);
        }
        return 0;
    }

    /** Ends the session; the result arrives through the callback on the engine's own thread. */
    public static int aiengine_stop(long engine) {
        Engine e = ENGINES.get(engine);
        if (e == null) {
            return -1;
        }
        final Session s;
        synchronized (e) {
            s = e.session;
            e.session = null;
        }
        if (s == null) {
            return -1;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] json = score(s).getBytes(UTF8);
                s.callback.run(s.tokenId.getBytes(UTF8), AIENGINE_MESSAGE_TYPE_JSON, json, json.length);
            }
        }, "aiengine").start();
        return 0;
    }

    private static String score(Session s) {
        byte[] pcm = s.pcm.toByteArray();
        int frameSamples = Math.max(s.sampleRate / 50, 1);
        int frames = pcm.length / 2 / frameSamples;
        boolean[] voiced = new boolean[frames];
        int first = -1;
        int last = -1;
        for (int f = 0; f < frames; f++) {
            double sum = 0;
            for (int i = 0; i < frameSamples; i++) {
                int at = (f * frameSamples + i) * 2;
                short v = (short) ((pcm[at] & 0xff) | (pcm[at + 1] << 8));
                sum += (double) v * v;
            }
            voiced[f] = Math.sqrt(sum / frameSamples) >= VOICED_RMS;
            if (voiced[f]) {
                if (first < 0) first = f;
                last = f;
            }
        }

        String ref = s.refText == null ? "" : s.refText;
        List<int[]> words = new ArrayList<int[]>();
        int syllables = 0;
        Matcher m = WORD.matcher(ref);
        while (m.find()) {
            int syl = countSyllables(m.group());
            words.add(new int[]{m.start(), m.end() - 1, syl});
            syllables += syl;
        }

        double spanMs = first < 0 ? 0 : (last - first + 1) * 20.0;
        double expectedMs = Math.max(syllables, 1) * MS_PER_SYLLABLE;
        // 1 while the speech lasts between 60% and 250% of what the text needs, less outside that.
        double pace = spanMs == 0 ? 0 : Math.min(1, Math.min(spanMs / (0.6 * expectedMs), 2.5 * expectedMs / spanMs));

        JSONArray details = new JSONArray();
        double weighted = 0;
        int spanFrames = first < 0 ? 0 : last - first + 1;
        int done = 0;
        try {
            for (int[] w : words) {
                int from = first + (int) Math.round((double) spanFrames * done / syllables);
                done += w[2];
                int to = first + (int) Math.round((double) spanFrames * done / syllables);
                int v = 0;
                for (int f = from; f < to && first >= 0; f++) {
                    if (voiced[f]) v++;
                }
                double ratio = to > from ? (double) v / (to - from) : 0;
                int wordScore = (int) Math.round(100 * ratio * pace * s.rank / 100.0);
                weighted += wordScore * w[2];
                JSONObject d = new JSONObject();
                d.put("char", ref.substring(w[0], w[1] + 1));
                d.put("score", wordScore);
                d.put("beginindex", w[0]);
                d.put("endindex", w[1]);
                details.put(d);
            }
            int overall;
            if (words.isEmpty()) {
                int v = 0;
                for (boolean b : voiced) {
                    if (b) v++;
                }
                overall = spanFrames == 0 ? 0 : (int) Math.round(100.0 * v / spanFrames * s.rank / 100.0);
            } else {
                overall = (int) Math.round(weighted / syllables);
            }
            JSONObject result = new JSONObject();
            result.put("overall", overall);
            result.put("duration", pcm.length / 2 * 1000L / s.sampleRate);
            result.put("details", details);
            JSONObject out = new JSONObject();
            out.put("tokenId", s.tokenId);
            out.put("refText", ref);
            out.put("eof", 1);
            out.put("result", result);
            return out.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static int countSyllables(String word) {
        Matcher m = VOWELS.matcher(word);
        int n = 0;
        while (m.find()) n++;
        return Math.max(n, 1);
    }
}
