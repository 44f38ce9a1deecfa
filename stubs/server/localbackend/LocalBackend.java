// Stand-in for the app's backend servers (test side only, compiled with the tests): a small working
// replacement of every server the app calls, on 127.0.0.1:80 (http) and :443 (https, certificate
// stubs/stub.jks for every host the code names). Tests point the hosts at it with
// -Djdk.net.hosts.file=stubs/hosts and trust it with -Djavax.net.ssl.trustStore=stubs/stub.jks.
// Data: stubs/data/books.json. State is in memory; the static methods below are the test-control calls
// (read the codes "sent", grant a book, mark an order paid, reset).
package localbackend;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class LocalBackend {
    public static final String HOST = System.getProperty("localbackend.host", "127.0.0.1");
    public static final int HTTP_PORT = 80;
    public static final int HTTPS_PORT = 443;
    static final char[] STORE_PASSWORD = "stubpass".toCharArray();

    private static Catalog catalog;
    private static volatile State state;
    private static Api api;

    private LocalBackend() {
    }

    // Robolectric loads test classes again in each sandbox class loader; the one server of the JVM and
    // its state live in the copy of this class that the highest class loader holds (the test class path),
    // and every public call made from another copy goes there by reflection (JDK types only).
    private static Class<?> home;

    private static synchronized Class<?> home() {
        if (home == null) {
            Class<?> best = LocalBackend.class;
            ClassLoader mine = LocalBackend.class.getClassLoader();
            for (ClassLoader l = mine == null ? null : mine.getParent(); l != null; l = l.getParent()) {
                try {
                    best = Class.forName(LocalBackend.class.getName(), false, l);
                } catch (ClassNotFoundException | LinkageError e) {
                    break;
                }
            }
            home = best;
        }
        return home;
    }

    private static boolean remote() {
        return home() != LocalBackend.class;
    }

    private static Object call(String name, Class<?>[] types, Object... args) {
        try {
            return home().getMethod(name, types).invoke(null, args);
        } catch (java.lang.reflect.InvocationTargetException e) {
            Throwable c = e.getCause();
            if (c instanceof RuntimeException) throw (RuntimeException) c;
            if (c instanceof Error) throw (Error) c;
            throw new IllegalStateException(c);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static final Class<?>[] NONE = {};
    private static final Class<?>[] S = {String.class};

    /** Starts the server once per JVM; later calls do nothing. */
    public static synchronized void start() {
        if (remote()) {
            call("start", NONE);
            return;
        }
        if (api != null) return;
        try {
            catalog = new Catalog(find(System.getProperty("localbackend.data", "stubs/data/books.json")));
            state = new State(catalog);
            Api a = new Api(catalog, state);
            ExecutorService pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "localbackend");
                t.setDaemon(true);
                return t;
            });
            HttpServer http = HttpServer.create(new InetSocketAddress(HOST, HTTP_PORT), 50);
            http.createContext("/", ex -> a.dispatch(new Req(ex)));
            http.setExecutor(pool);
            HttpsServer https = HttpsServer.create(new InetSocketAddress(HOST, HTTPS_PORT), 50);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            https.createContext("/", ex -> a.dispatch(new Req(ex)));
            https.setExecutor(pool);
            http.start();
            https.start();
            api = a;
        } catch (Exception e) {
            throw new IllegalStateException("local backend failed to start", e);
        }
    }

    private static SSLContext sslContext() throws Exception {
        KeyStore ks = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(find(System.getProperty("localbackend.keystore", "stubs/stub.jks")).toFile())) {
            ks.load(in, STORE_PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, STORE_PASSWORD);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    /** A path as given, else looked up from the working directory upwards (tests run in the module dir). */
    private static Path find(String path) throws IOException {
        File f = new File(path);
        File dir = new File(System.getProperty("user.dir")).getAbsoluteFile();
        while (!f.isFile() && dir != null) {
            f = new File(dir, path);
            dir = dir.getParentFile();
        }
        if (!f.isFile()) throw new IOException("not found: " + path);
        return f.toPath();
    }

    private static State st() {
        start();
        return state;
    }

    // ---- test control ---------------------------------------------------------------------------------

    /** Forgets everything the app did: users back to the data file's, no sessions, codes, orders, collections. */
    public static synchronized void reset() {
        if (remote()) {
            call("reset", NONE);
            return;
        }
        start();
        State fresh = new State(catalog);
        synchronized (state) {
            State old = state;
            old.users.clear();
            old.users.putAll(fresh.users);
            old.sessions.clear();
            old.grantingTickets.clear();
            old.serviceTickets.clear();
            old.totpKeys.clear();
            old.codes.clear();
            old.lastCodes.clear();
            old.codeTypes.clear();
            old.orders.clear();
            old.feedback.clear();
            old.scoreLogs.clear();
            old.actionLogs.clear();
            old.headlineRecords.clear();
            old.languagePrefs.clear();
            old.nextUser = fresh.nextUser;
            old.nextOrder = 1;
        }
        Media.slowMillisPerKb = 0;
    }

    /** Makes the file server send media slowly: a pause of this many ms after each 1 KB (0 = at once). */
    public static void slowMedia(int millisPerKb) {
        if (remote()) {
            call("slowMedia", new Class<?>[]{int.class}, millisPerKb);
            return;
        }
        Media.slowMillisPerKb = millisPerKb;
    }

    /** The last SMS/e-mail code "sent" to this phone number or e-mail address, or null. */
    public static String lastCode(String mobileOrEmail) {
        if (remote()) return (String) call("lastCode", S, mobileOrEmail);
        State s = st();
        synchronized (s) {
            return mobileOrEmail == null ? null : s.lastCodes.get(mobileOrEmail.trim().toLowerCase());
        }
    }

    /** User id of a user given by id, user name, mobile or e-mail; null if none. */
    public static String userId(String user) {
        if (remote()) return (String) call("userId", S, user);
        State s = st();
        synchronized (s) {
            State.User u = s.find(user);
            return u == null ? null : u.id;
        }
    }

    /** Makes the book owned by the user (id, user name, mobile or e-mail) for one year. */
    public static void grantBook(String user, String bookId) {
        grantBook(user, bookId, System.currentTimeMillis() / 1000 + 365L * 24 * 3600);
    }

    /** Makes the book owned until the given epoch second (0 = never expires; a past time = expired). */
    public static void grantBook(String user, String bookId, long validUntilSeconds) {
        if (remote()) {
            call("grantBook", new Class<?>[]{String.class, String.class, long.class}, user, bookId, validUntilSeconds);
            return;
        }
        State s = st();
        synchronized (s) {
            State.User u = s.find(user);
            if (u == null) throw new IllegalArgumentException("no user " + user);
            if (!catalog.books.containsKey(bookId)) throw new IllegalArgumentException("no book " + bookId);
            u.owned.put(bookId, validUntilSeconds);
        }
    }

    /** Order numbers of the user's orders (oldest first), as the pay calls created them. */
    public static List<String> orderNos(String user) {
        if (remote()) return cast(call("orderNos", S, user));
        State s = st();
        synchronized (s) {
            State.User u = s.find(user);
            List<String> out = new ArrayList<>();
            for (State.Order o : s.orders.values()) if (u != null && o.userId.equals(u.id)) out.add(o.id);
            return out;
        }
    }

    /** Status of an order: "0" unpaid, "1" paid, "2" cancelled; null if unknown. */
    public static String orderStatus(String orderNo) {
        if (remote()) return (String) call("orderStatus", S, orderNo);
        State s = st();
        synchronized (s) {
            State.Order o = s.orders.get(orderNo);
            return o == null ? null : o.status;
        }
    }

    /** Marks an unpaid order paid: its book (or its QR resource) becomes the buyer's. */
    public static void markOrderPaid(String orderNo) {
        if (remote()) {
            call("markOrderPaid", S, orderNo);
            return;
        }
        State s = st();
        synchronized (s) {
            State.Order o = s.orders.get(orderNo);
            if (o == null || !"0".equals(o.status)) throw new IllegalArgumentException("no unpaid order " + orderNo);
            o.status = "1";
            State.User u = s.users.get(o.userId);
            if (o.qrCode.isEmpty()) u.owned.put(o.bookId, System.currentTimeMillis() / 1000 + 365L * 24 * 3600);
            else u.paidQr.add(o.qrCode);
        }
    }

    /** Adds an unread message to the user's message page. */
    public static void addMessage(String user, String title, String body) {
        if (remote()) {
            call("addMessage", new Class<?>[]{String.class, String.class, String.class}, user, title, body);
            return;
        }
        State s = st();
        synchronized (s) {
            State.User u = s.find(user);
            if (u == null) throw new IllegalArgumentException("no user " + user);
            u.messages.add(new State.Message(title, body));
        }
    }

    /** Book ids in the user's "my books", most recent first. */
    public static List<String> collectedBooks(String user) {
        if (remote()) return cast(call("collectedBooks", S, user));
        State s = st();
        synchronized (s) {
            State.User u = s.find(user);
            List<String> out = new ArrayList<>();
            if (u == null) return out;
            List<java.util.Map.Entry<String, Long>> es = new ArrayList<>(u.collected.entrySet());
            es.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
            for (java.util.Map.Entry<String, Long> e : es) out.add(e.getKey());
            return out;
        }
    }

    /** QR codes the user marked as favourites. */
    public static List<String> collectedQrCodes(String user) {
        if (remote()) return cast(call("collectedQrCodes", S, user));
        State s = st();
        synchronized (s) {
            State.User u = s.find(user);
            return u == null ? new ArrayList<>() : new ArrayList<>(u.qrCollected.keySet());
        }
    }

    /** Feedback texts received (new and older screens). */
    public static List<String> feedback() {
        if (remote()) return cast(call("feedback", NONE));
        State s = st();
        synchronized (s) {
            List<String> out = new ArrayList<>();
            for (String[] f : s.feedback) out.add(f[1]);
            return out;
        }
    }

    /** Contents of the score-log files uploaded by upload_score_log. */
    public static List<String> scoreLogs() {
        if (remote()) return cast(call("scoreLogs", NONE));
        State s = st();
        synchronized (s) {
            List<String> out = new ArrayList<>();
            for (String[] f : s.scoreLogs) out.add(f[2]);
            return out;
        }
    }

    /** The user's action-log rows (UploadLogService's "log" to /api/1/app/action), each as JSON. */
    public static List<String> actionLogs(String user) {
        if (remote()) return cast(call("actionLogs", S, user));
        State s = st();
        synchronized (s) {
            State.User u = s.find(user);
            List<String> out = new ArrayList<>();
            for (String[] f : s.actionLogs) if (u != null && f[0].equals(u.id)) out.add(f[1]);
            return out;
        }
    }

    /** Puts the book into the user's "my books" (as add_book_collect does), for a test's starting state. */
    public static void collectBook(String user, String bookId) {
        if (remote()) {
            call("collectBook", new Class<?>[]{String.class, String.class}, user, bookId);
            return;
        }
        State s = st();
        synchronized (s) {
            State.User u = s.find(user);
            if (u == null) throw new IllegalArgumentException("no user " + user);
            if (!catalog.books.containsKey(bookId)) throw new IllegalArgumentException("no book " + bookId);
            u.collected.put(bookId, System.currentTimeMillis() + u.collected.size());
        }
    }

    /** "timestamp,seconds" lines the user's study_log uploads (user/rank) brought. */
    public static List<String> studyLog(String user) {
        if (remote()) return cast(call("studyLog", S, user));
        State s = st();
        synchronized (s) {
            State.User u = s.find(user);
            return u == null ? new ArrayList<>() : new ArrayList<>(u.studyLog);
        }
    }

    /** Headline study records uploaded, each "LessonId Lesson EndFlg TestWords" (space-separated). */
    public static List<String> headlineRecords() {
        if (remote()) return cast(call("headlineRecords", NONE));
        State s = st();
        synchronized (s) {
            List<String> out = new ArrayList<>();
            for (java.util.Map<String, String> m : s.headlineRecords) {
                out.add(m.get("LessonId") + " " + m.get("Lesson") + " " + m.get("EndFlg") + " " + m.get("TestWords"));
            }
            return out;
        }
    }

    @SuppressWarnings("unchecked")
    private static List<String> cast(Object o) {
        return (List<String>) o;
    }

    /** Path on app_host of each older screen's res string (url_* and check_apk). */
    public static java.util.Map<String, String> legacyPaths() {
        return new java.util.LinkedHashMap<>(Legacy.PATHS);
    }
}
