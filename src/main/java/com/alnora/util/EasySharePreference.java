/*
 * Caches one SharedPreferences file named "gaoying", and one editor for it, in static fields
 * created on first use. It also saves and restores the current play list as JSON under
 * "playingList".
 */
package com.alnora.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.alnora.entity.BookDetail;

import java.util.List;

public class EasySharePreference {

    /**
     * Created from the first Context passed in; Contexts passed later are ignored.
     */
    private static SharedPreferences sharedPreferences = null;
    /**
     * One editor is shared by every caller, including DownloadResourceHelper.
     */
    private static SharedPreferences.Editor sp_editor = null;


    public static SharedPreferences getPrefInstance(Context c) {
        if (sharedPreferences == null)
            sharedPreferences = c.getSharedPreferences("gaoying", Context.MODE_PRIVATE);
        return sharedPreferences;
    }

    public static SharedPreferences.Editor getEditorInstance(Context c) {
        if (sp_editor == null) {
            sp_editor = getPrefInstance(c).edit();
        }
        return sp_editor;
    }

    /**
     * 保存当前播放列表
     *
     * @param context
     * @param list
     */
    public static void saveList(Context context, List<BookDetail> list) {
        String json = GsonUtils.toJson(list);
        // commit writes to disk before returning, unlike apply.
        getEditorInstance(context).putString("playingList", json).commit();
    }


    /**
     * 读取保存的播放列表
     *
     * @param context
     * @return
     */
    public static List<BookDetail> getSavePlainglist(Context context) {
        String json = getPrefInstance(context).getString("playingList", null);
        List<BookDetail> fromJson = null;
        // Null when no list has been saved.
        if (!TextUtils.isEmpty(json)) {
            fromJson = (List<BookDetail>) GsonUtils.fromJson(json, new TypeToken<List<BookDetail>>() {
            }.getType());
        }
        return fromJson;
    }


}
