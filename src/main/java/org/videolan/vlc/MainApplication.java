package org.videolan.vlc;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;

import com.alnora.data.SqlDatabase;
import com.alnora.entity.BookDetail;
import com.alnora.entity.Books;
import com.alnora.entity.LoginUser;
import com.alnora.entity.UserLog;
import com.alnora.service.UserService;
import com.alnora.service.YbjcService;
import com.alnora.util.DesUtil;
import com.alnora.util.EasySharePreference;
import com.liulishuo.filedownloader.FileDownloader;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.zaldenix.headlinelibrary.manager.HeadlinesRuntimeManager;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The application: global state shared by the screens and the player (activity stack, signed-in
 * user, the book/unit being shown and the one being played, the play list and its index, download
 * state and the once-only flags), plus the set-up of the libraries at start.
 */
public class MainApplication extends Application {

    private static final String PREFS = "alnora_app";

    /**
     * Set in onCreate. Until then every helper below treats the app as absent and returns
     * defaults.
     */
    private static MainApplication instance;

    /**
     * Guarded by its own monitor. The LinkedList keeps registration order.
     */
    private static final List<Activity> activities = new LinkedList<Activity>();

    /* page-view counters of the scan screen */
    public static int apv = 0;
    public static int pvfail = 0;
    public static int pvsuccess = 0;
    /** the splash has run once in this process */
    public static boolean broadcasttag = false;
    /** the APK version was checked once in this process */
    public static boolean checkversion = false;
    /** the download service is running */
    public static boolean download = false;
    /** node id and file of the source being downloaded by the download service ("" = none) */
    public static String downloadSourceId = "";
    public static String downloadSourceFile = "";
    /** resume position of the QR video player */
    public static int duration = 0;
    /** address of the QR video being played */
    public static Uri filename;
    /** consent to download / to stream on mobile data, for this process */
    public static boolean is4gDownload = false;
    public static boolean is4gplay = false;
    /** an APK update download is in progress */
    public static boolean isDownload = false;
    /** 1 once a video of the play list ended while its screen was away */
    public static int isVideoEnd = 0;
    public static boolean mBookFlag = false;
    public static PlaybackService.RepeatType mRepeating = PlaybackService.RepeatType.None;
    public static boolean openaudio = false;
    public static boolean payStatus = false;
    /** address of the QR resource being played */
    public static String resoureName = "";
    /** tab ids of the book list: "Unit", reading tag, vocabulary tag */
    public static String[] titles = new String[]{"Unit", "", ""};
    /** a video was showing when its screen was left */
    public static boolean video_tag = false;

    private static String imei = "";
    private static LoginUser user;
    private static String apkUrl = "";

    /* book, unit and type that are playing, and the "1" copies for the screen shown */
    private static String bookid = "";
    private static String bookid1 = "";
    private static String unitid = "";
    private static String unitid1 = "";
    private static String type = "";
    private static String type1 = "";
    /** "download", "Unit", "Reading", "Vocabulary", or "" for a unit/type list or a given list */
    private static String listType = "";

    private static List<BookDetail> list;
    private static List<MediaWrapper> mediaWrappers;
    private static int playIndex = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come before prefs(), which returns null while instance is null.
        instance = this;
        // Only imei, bookid, bookid1 and playIndex survive a restart. unitid, type, listType and
        // the list start empty in each process.
        SharedPreferences sp = prefs();
        if (sp != null) {
            imei = sp.getString("imei", "");
            bookid = sp.getString("bookid", "");
            bookid1 = sp.getString("bookid1", "");
            playIndex = sp.getInt("playIndex", 0);
        }
        // The ANDROID_ID fallback is not written back here, so it is read again at each start
        // until setIMEI stores a value.
        if (TextUtils.isEmpty(imei)) {
            String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            imei = androidId != null ? androidId : "";
        }
        initImageLoader(this);
        FileDownloader.setup(this);
        // HeadlineCustomToast and the study record's device id read this context, so they do
        // nothing before this line.
        HeadlinesRuntimeManager.setApplicationContext(this);
    }

    private static void initImageLoader(Context context) {
        // RGB_565 uses 2 bytes per pixel instead of 4 and has no alpha channel.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        // Priority NORM_PRIORITY - 2 is 3. The disk cache holds 50 * 1024 * 1024 = 52,428,800
        // bytes. LIFO loads the newest requests first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(50 * 1024 * 1024)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .defaultDisplayImageOptions(options)
                .build();
        ImageLoader.getInstance().init(config);
    }

    public static MainApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }

    private static SharedPreferences prefs() {
        // Returns null before onCreate. The getters then return their defaults and the setters
        // drop the value.
        return instance == null ? null : instance.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static boolean getFlag(String key, boolean def) {
        SharedPreferences sp = prefs();
        return sp == null ? def : sp.getBoolean(key, def);
    }

    private static void putFlag(String key, boolean value) {
        SharedPreferences sp = prefs();
        if (sp != null)
            sp.edit().putBoolean(key, value).apply();
    }

    private static String getPref(String key) {
        SharedPreferences sp = prefs();
        return sp == null ? "" : sp.getString(key, "");
    }

    private static void putPref(String key, String value) {
        SharedPreferences sp = prefs();
        // null is stored as "", so getPref never returns null.
        if (sp != null)
            sp.edit().putString(key, value == null ? "" : value).apply();
    }

    /* ---------------- activity stack ---------------- */

    public static void addActivity(Activity activity) {
        // The contains check keeps at most one entry per activity.
        synchronized (activities) {
            if (!activities.contains(activity))
                activities.add(activity);
        }
    }

    public static void removeActivity(Activity activity) {
        synchronized (activities) {
            activities.remove(activity);
        }
    }

    /**
     * Finishes every registered activity.
     */
    public static void exitApp() {
        // Finishing happens on a copy and outside the lock, so a removeActivity called meanwhile
        // neither blocks nor changes the list being iterated.
        List<Activity> copy;
        synchronized (activities) {
            copy = new ArrayList<Activity>(activities);
            activities.clear();
        }
        for (Activity a : copy) {
            // Activities already finishing are skipped.
            if (a != null && !a.isFinishing())
                a.finish();
        }
    }

    /* ---------------- device and user ---------------- */

    public static String getIMEI() {
        return imei;
    }

    public static void setIMEI(String value) {
        imei = value == null ? "" : value;
        putPref("imei", imei);
    }

    /**
     * The signed-in user of the older screens, read from the user table on first use.
     */
    public static LoginUser getUser_2() {
        // Cached after the first read. The table is read again while findUser gives null or after
        // setUser(null).
        if (user == null && instance != null)
            user = new UserService(instance).findUser();
        return user;
    }

    public static void setUser(LoginUser loginUser) {
        user = loginUser;
    }

    /**
     * Stores a user action (login, playing, test...) with this device's data for the log upload.
     */
    public static void saveLog(UserLog log) {
        // Dropped silently before onCreate or for a null log.
        if (instance == null || log == null)
            return;
        // Only missing fields are filled; values the caller set are kept.
        if (log.getSysinfo() == null)
            log.setSysinfo("Android " + android.os.Build.VERSION.RELEASE);
        if (log.getLocation() == null)
            log.setLocation("");
        new UserService(instance).saveUerLog(log);
    }

    /* ---------------- once-only flags, ad, update ---------------- */

    /** true until the first-run guide has been seen */
    public static boolean getGuide() {
        // Defaults to true, so a fresh install shows the guide.
        return getFlag("guide", true);
    }

    public static void setGuide(boolean guide) {
        putFlag("guide", guide);
    }

    public static void setIndexHelp(boolean help) {
        putFlag("indexHelp", help);
    }

    public static boolean getListHelp() {
        return getFlag("listHelp", true);
    }

    public static void setListHelp(boolean help) {
        putFlag("listHelp", help);
    }

    public static String getAdImg() {
        return getPref("adImg");
    }

    public static void setAdImg(String value) {
        putPref("adImg", value);
    }

    public static String getAdUrl() {
        return getPref("adUrl");
    }

    public static void setAdUrl(String value) {
        putPref("adUrl", value);
    }

    public static String getAdName() {
        return getPref("adName");
    }

    public static void setAdName(String value) {
        putPref("adName", value);
    }

    public static void setApkUrl(String url) {
        apkUrl = url == null ? "" : url;
    }

    public String getApkUrl() {
        return apkUrl;
    }

    public void setDownload(boolean downloading) {
        isDownload = downloading;
    }

    /* ---------------- storage ---------------- */

    private static String dir(String name) {
        // Tries the app's external files dir, then its internal files dir. The shared external
        // "alnora" folder is used only when instance is null.
        File base = null;
        if (instance != null) {
            base = instance.getExternalFilesDir(null);
            if (base == null)
                base = instance.getFilesDir();
        }
        if (base == null)
            base = new File(Environment.getExternalStorageDirectory(), "alnora");
        File d = new File(base, name);
        if (!d.exists())
            d.mkdirs();
        // Ends with a separator so callers can append a file name directly.
        return d.getAbsolutePath() + File.separator;
    }

    /** subtitles, covers and the APK */
    public static String getDownloadPath() {
        return dir("download");
    }

    /** media files of the books */
    public static String getDownloadPath1() {
        return dir("media");
    }

    /** recordings of the speaking tests */
    public static String getDownloadTestPath() {
        return dir("test");
    }

    /**
     * Cover of the book being shown: the downloaded copy when there is one.
     */
    public static String getCoverUrl() {
        // Uses bookid1, the book shown, not bookid, the book playing.
        if (instance == null || TextUtils.isEmpty(bookid1))
            return "";
        Books book = new YbjcService(instance).findBookByBookID(bookid1);
        if (book == null)
            return "";
        String local = book.getCoverLocal();
        // The local cover is used only while its file still exists; otherwise the remote cover, or
        // "".
        if (!TextUtils.isEmpty(local) && new File(local).exists())
            return local;
        return book.getCover() == null ? "" : book.getCover();
    }

    public static String getBookVersion(String bookId) {
        // One key per book, e.g. "bookVersion_12".
        return getPref("bookVersion_" + bookId);
    }

    public static void setBookVersion(String bookId, String version) {
        putPref("bookVersion_" + bookId, version);
    }

    /* ---------------- downloaded books (comma separated ids) ---------------- */

    public static String getDownloadBookId() {
        return getPref("downloadBookIds");
    }

    public static void addDownloadBookId(String id) {
        // Empty ids are ignored and duplicates are not added. "12,15" plus "20" is saved as
        // "12,15,20"; plus "15" is not written.
        if (TextUtils.isEmpty(id))
            return;
        List<String> ids = splitIds(getDownloadBookId());
        if (!ids.contains(id)) {
            ids.add(id);
            putPref("downloadBookIds", TextUtils.join(",", ids));
        }
    }

    public static void delDownloadBookId(String id) {
        List<String> ids = splitIds(getDownloadBookId());
        if (ids.remove(id))
            putPref("downloadBookIds", TextUtils.join(",", ids));
    }

    private static List<String> splitIds(String joined) {
        List<String> ids = new ArrayList<String>();
        if (!TextUtils.isEmpty(joined)) {
            // Parts are trimmed and blanks skipped: " 12,,15 " gives [12, 15].
            for (String s : joined.split(",")) {
                if (s.trim().length() > 0)
                    ids.add(s.trim());
            }
        }
        return ids;
    }

    /* ---------------- current book / unit / type ---------------- */

    public static String getBookid() {
        return bookid;
    }

    /**
     * bookid and bookid1 are persisted; the unit and type setters keep their values in memory
     * only.
     */
    public static void setBookid(String id) {
        bookid = id == null ? "" : id;
        putPref("bookid", bookid);
    }

    public static String getBookid1() {
        return bookid1;
    }

    public static void setBookid1(String id) {
        bookid1 = id == null ? "" : id;
        putPref("bookid1", bookid1);
    }

    public static String getUnitid() {
        return unitid;
    }

    public static void setUnitid(String id) {
        unitid = id == null ? "" : id;
    }

    public static String getUnitid1() {
        return unitid1;
    }

    public static void setUnitid1(String id) {
        unitid1 = id == null ? "" : id;
    }

    public static String gettype() {
        return type;
    }

    /**
     * Choosing a unit's zone type makes the play list that unit/type list again.
     */
    public static void settype(String t) {
        // Clearing listType lets reloadList reach the unit/type branch.
        type = t == null ? "" : t;
        listType = "";
    }

    public static String gettype1() {
        return type1;
    }

    public static void settype1(String t) {
        type1 = t == null ? "" : t;
    }

    public static String getListType() {
        return listType;
    }

    public static void setListType(String t) {
        listType = t == null ? "" : t;
    }

    /* ---------------- play list ---------------- */

    /**
     * The play list as nodes, restored from the saved copy on first use.
     */
    public static List<BookDetail> getList() {
        // Restored lazily. The cached player list is dropped because it is built from this one.
        if (list == null) {
            List<BookDetail> saved = instance == null ? null : EasySharePreference.getSavePlainglist(instance);
            list = saved != null ? saved : new ArrayList<BookDetail>();
            mediaWrappers = null;
        }
        return list;
    }

    /**
     * Sets the play list given by a screen; it is saved so it can be restored later.
     */
    public static void setList(List<BookDetail> details) {
        // Clearing listType, unitid and type makes reloadList keep this list rather than rebuild
        // it.
        list = details != null ? details : new ArrayList<BookDetail>();
        listType = "";
        unitid = "";
        type = "";
        mediaWrappers = null;
        if (instance != null)
            EasySharePreference.saveList(instance, list);
    }

    /**
     * The play list in the form the player takes, one item per node of getList().
     */
    public static List<MediaWrapper> getMediaWrapper() {
        // Cached until setList, reloadList or a first getList clears it. Changes made directly to
        // the list returned by getList do not reach this cache.
        if (mediaWrappers == null) {
            List<MediaWrapper> wrappers = new ArrayList<MediaWrapper>();
            for (BookDetail d : getList())
                wrappers.add(new MediaWrapper(d));
            mediaWrappers = wrappers;
        }
        return mediaWrappers;
    }

    /**
     * Rebuilds the play list from the database: the downloaded sources of the book for
     * "download", the book's playable sources (all, or one tag's) for "Unit"/"Reading"/
     * "Vocabulary", the items of the unit zone for a unit/type; otherwise the list stays and only
     * its player form is refreshed.
     */
    public static void reloadList() {
        if (instance == null)
            return;
        List<BookDetail> details = null;
        // listType is checked before unit/type, so a set listType always wins.
        if ("download".equals(listType)) {
            // The download list also needs a size and is ordered by nodeid alone.
            details = queryDetails("select * from book_detail where book_id = ? and sourceUrl is not null and sourceUrl <> ''"
                    + " and sourceSize is not null and sourceSize <> '' order by nodeid asc", new String[]{bookid});
        } else if ("Unit".equals(listType)) {
            details = queryDetails("select * from book_detail where book_id = ? and sourceUrl is not null and sourceUrl <> ''"
                    + " order by sort asc, nodeid asc", new String[]{bookid});
        } else if ("Reading".equals(listType) || "Vocabulary".equals(listType)) {
            // titles[1] is the reading tag and titles[2] the vocabulary tag, matched against the
            // text column.
            String tag = titles != null && titles.length > 2 ? titles["Reading".equals(listType) ? 1 : 2] : "";
            details = queryDetails("select * from book_detail where book_id = ? and text = ? and sourceUrl is not null"
                    + " and sourceUrl <> '' order by sort asc, nodeid asc", new String[]{bookid, tag == null ? "" : tag});
        } else if (!"".equals(unitid) && !"".equals(type)) {
            details = new YbjcService(instance).findBookDetail2(unitid, type);
        }
        // Any query result, even an empty one, replaces the list and is saved. Only the
        // fallthrough case keeps the current list.
        if (details != null) {
            list = details;
            EasySharePreference.saveList(instance, list);
        } else {
            getList();
        }
        // Cleared on every path so getMediaWrapper rebuilds from the list now in place.
        mediaWrappers = null;
    }

    private static List<BookDetail> queryDetails(String sql, String[] args) {
        List<BookDetail> details = new ArrayList<BookDetail>();
        SQLiteDatabase db = SqlDatabase.getInstance(instance).getReadableDatabase();
        Cursor c = db.rawQuery(sql, args);
        try {
            while (c.moveToNext()) {
                BookDetail d = new BookDetail();
                d.setId(c.getString(c.getColumnIndex("nodeid")));
                d.setParentId(c.getString(c.getColumnIndex("parentid")));
                d.setName(c.getString(c.getColumnIndex("nodename")));
                d.setBook_id(c.getString(c.getColumnIndex("book_id")));
                d.setSourceUrlLocal(c.getString(c.getColumnIndex("sourceUrlLocal")));
                d.setLrcUrlLocal(c.getString(c.getColumnIndex("lrcUrlLocal")));
                d.setSourceComplete(c.getString(c.getColumnIndex("sourceComplete")));
                d.setSourceSize(c.getString(c.getColumnIndex("sourceSize")));
                d.setSourceType(c.getString(c.getColumnIndex("sourceType")));
                d.setCover(c.getString(c.getColumnIndex("cover")));
                d.setCoverLocal(c.getString(c.getColumnIndex("coverLocal")));
                d.setContent(c.getString(c.getColumnIndex("content")));
                d.setText(c.getString(c.getColumnIndex("text")));
                d.setLevel(c.getInt(c.getColumnIndex("level")));
                String sourceUrl = c.getString(c.getColumnIndex("sourceUrl"));
                String lrcUrl = c.getString(c.getColumnIndex("lrcUrl"));
                // Addresses are stored encrypted. If decryption fails, the node is still added
                // with its addresses unset. lrcUrl is decrypted only when present.
                try {
                    d.setSourceUrl(DesUtil.decrypt(sourceUrl));
                    if (!TextUtils.isEmpty(lrcUrl))
                        d.setLrcUrl(DesUtil.decrypt(lrcUrl));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                details.add(d);
            }
        } finally {
            c.close();
        }
        return details;
    }

    public static int getPlayIndex() {
        return playIndex;
    }

    public static void setPlayIndex(int index) {
        // Persisted without a range check; getCurrentAudio does the bounds check.
        playIndex = index;
        SharedPreferences sp = prefs();
        if (sp != null)
            sp.edit().putInt("playIndex", index).apply();
    }

    /**
     * Position of a node in the play list, -1 when it is not there.
     */
    public static int getPlayIndexByList(String nodeId) {
        List<BookDetail> l = getList();
        for (int i = 0; i < l.size(); i++) {
            // Nodes with a null id never match; the first match wins.
            if (l.get(i).getId() != null && l.get(i).getId().equals(nodeId))
                return i;
        }
        return -1;
    }

    /**
     * The node at the play index, null when the list does not reach it.
     */
    public static BookDetail getCurrentAudio() {
        List<BookDetail> l = getList();
        if (playIndex >= 0 && playIndex < l.size())
            return l.get(playIndex);
        return null;
    }

    /**
     * True when the node plays without traffic: it is downloaded, or it is the source the
     * download service is fetching now.
     */
    public static boolean isCurrentAudioDownload(BookDetail detail) {
        if (detail == null || detail.getId() == null)
            return false;
        // The node being downloaded counts as available even before it completes.
        if (detail.getId().equals(downloadSourceId))
            return true;
        // Needs the complete flag "1", a local path, and the file still on disk.
        return "1".equals(detail.getSourceComplete()) && !TextUtils.isEmpty(detail.getSourceUrlLocal())
                && new File(detail.getSourceUrlLocal()).exists();
    }
}
