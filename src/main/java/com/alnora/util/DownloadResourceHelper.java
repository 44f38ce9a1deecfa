/*
 * Keeps all download records as one JSON object in shared preferences under "downloadInfo",
 * holding a map keyed by item id. Every call reads the string again and parses it with GsonUtils,
 * with no copy kept in memory. addToDownload parses, adds one entry and writes the whole object
 * back. The lookups return null when nothing has been stored yet.
 */
package com.alnora.util;

import android.content.Context;
import android.text.TextUtils;

import com.alnora.zhijiao.android.domain.bookdetail.DownloadResourceBean;
import com.alnora.zhijiao.android.domain.bookdetail.DownloadResourceItemBean;

import java.util.Collection;
import java.util.HashMap;

/**
 * 保存和读取下载资源信息
 */
public class DownloadResourceHelper {

    private static final String KEY_FOR_DOWNLOAD_INFO = "downloadInfo";
    /**
     * Created eagerly; the private constructor keeps this the only instance.
     */
    private static DownloadResourceHelper ourInstance = new DownloadResourceHelper();

    public static DownloadResourceHelper getInstance() {
        return ourInstance;
    }

    private DownloadResourceHelper() {
    }


    public void addToDownload(Context context, String itemId, DownloadResourceItemBean itemBean) {
        String downloadInfo = EasySharePreference.getPrefInstance(context).getString(KEY_FOR_DOWNLOAD_INFO, null);
        DownloadResourceBean resourceBean;
        // A missing or empty stored string starts a new object; otherwise the new entry is added
        // to the parsed one, and either way the whole object is written back.
        if (TextUtils.isEmpty(downloadInfo)) {
            //第一次进入
            resourceBean = new DownloadResourceBean();
            resourceBean.add(itemId, itemBean);
        } else {
            resourceBean = GsonUtils.fromJson(downloadInfo, DownloadResourceBean.class);
            resourceBean.add(itemId, itemBean);
        }
        saveDownloadInfo(context, resourceBean);
    }

    public DownloadResourceItemBean getDownloadInfo(Context context, String id) {
        DownloadResourceItemBean bean = null;
        String downloadInfo = EasySharePreference.getPrefInstance(context).getString(KEY_FOR_DOWNLOAD_INFO, null);
        // Null when nothing is stored; otherwise the result is whatever resourceBean.get gives for
        // the id.
        if (!TextUtils.isEmpty(downloadInfo)) {
            DownloadResourceBean resourceBean = GsonUtils.fromJson(downloadInfo, DownloadResourceBean.class);
            bean = resourceBean.get(id);
        }
        return bean;
    }

    public DownloadResourceBean getDownloadResource(Context context) {
        DownloadResourceBean resourceBean = null;
        String downloadInfo = EasySharePreference.getPrefInstance(context).getString(KEY_FOR_DOWNLOAD_INFO, null);
        if (!TextUtils.isEmpty(downloadInfo)) {
            resourceBean = GsonUtils.fromJson(downloadInfo, DownloadResourceBean.class);
        }
        return resourceBean;
    }

    private void saveDownloadInfo(Context context, DownloadResourceBean resourceBean) {
        String value = GsonUtils.toJson(resourceBean);
        // Goes through the editor shared by EasySharePreference; apply updates the in-memory
        // preferences at once and writes to disk in the background.
        EasySharePreference.getEditorInstance(context).putString(KEY_FOR_DOWNLOAD_INFO, value).apply();
    }

    /**
     *
     * @param context
     * @param downloadId DownloadManager生成的downloadId
     * @return
     */
    public DownloadResourceItemBean getDownloadingItemBean(Context context, int downloadId) {
        // Scans every stored record and returns the first whose download id matches, or null when
        // none does or nothing is stored; HashMap iteration order is not fixed, so which of
        // several equal ids wins is undefined.
        String downloadInfo = EasySharePreference.getPrefInstance(context).getString(KEY_FOR_DOWNLOAD_INFO, null);
        if (!TextUtils.isEmpty(downloadInfo)) {
            DownloadResourceBean resourceBean = GsonUtils.fromJson(downloadInfo, DownloadResourceBean.class);
            HashMap<String, DownloadResourceItemBean> hashMap = resourceBean.getHashMap();
            Collection<DownloadResourceItemBean> values = hashMap.values();
            for (DownloadResourceItemBean itemBean : values) {
                if (itemBean.getDownloadId() == downloadId) {
                    return itemBean;
                }
            }
        }
        return null;
    }
}
