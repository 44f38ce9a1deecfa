package com.zaldenix.headlinelibrary.manager;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Runtime state of the headline library: the application context its singletons use and the
 * app/user the requests are made for (set by HeadlinesListActivity from its intent).
 */
public class HeadlinesRuntimeManager
{
    private static Context applicationContext;

    private static String appId = "";
    private static String appName = "";
    private static String uid = "0";
    private static String userName = "";

    public static void setApplicationContext(Context context)
    {
        if (context == null)
        {
            return;
        }
        Context app = context.getApplicationContext();
        // If there is no application context, the given context itself is kept.
        applicationContext = app != null ? app : context;
    }

    public static Context getApplicationContext()
    {
        return applicationContext;
    }

    public static void setUser(String appId, String appName, String uid, String userName)
    {
        // Null values become defaults, so the getters never return null. uid falls back to "0", as
        // for a user who is not signed in.
        HeadlinesRuntimeManager.appId = appId != null ? appId : "";
        HeadlinesRuntimeManager.appName = appName != null ? appName : "";
        HeadlinesRuntimeManager.uid = uid != null ? uid : "0";
        HeadlinesRuntimeManager.userName = userName != null ? userName : "";
    }

    public static String getAppId()
    {
        return appId;
    }

    public static String getAppName()
    {
        return appName;
    }

    public static String getUid()
    {
        return uid;
    }

    public static String getUserName()
    {
        return userName;
    }

    /**
     * The "sign" parameter of the library's requests: lower-case hex MD5 of the given values
     * joined in order (null counts as empty).
     */
    public static String sign(Object... parts)
    {
        StringBuilder sb = new StringBuilder();
        for (Object part : parts)
        {
            // Null parts are skipped and no separator is added. So sign("a", null, "bc") equals
            // sign("ab", "c").
            if (part != null)
            {
                // Non-string values are appended as their string form, so a page number 2 adds
                // "2".
                sb.append(part);
            }
        }
        try
        {
            byte[] digest = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest)
            {
                // b & 0xff makes the byte unsigned, giving two digits per byte: -1 becomes "ff"
                // and 10 becomes "0a".
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        }
        catch (NoSuchAlgorithmException | UnsupportedEncodingException e)
        {
            // Java requires every platform to provide MD5 and UTF-8, so this path is not expected
            // to run.
            throw new IllegalStateException(e);
        }
    }
}
