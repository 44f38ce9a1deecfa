/*
 * Maps resource ids to DownloadResourceItemBean entries and creates the map lazily on the first
 * add; adding an existing id replaces its entry.
 */
package com.alnora.zhijiao.android.domain.bookdetail;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 已经下载的资源bean
 */
public class DownloadResourceBean implements Serializable {

	private HashMap<String,DownloadResourceItemBean> hashMap;

	public void add(String resourceId,DownloadResourceItemBean itemBean) {
		if (hashMap == null) {
			hashMap = new HashMap<>();
		}
		hashMap.put(resourceId, itemBean);
	}
	
	public DownloadResourceItemBean get(String resourceId) {
		// Returns null when no map exists yet, when the id is absent, or when null was stored for
		// it.
		if (hashMap != null && hashMap.containsKey(resourceId)) {
			return hashMap.get(resourceId);
		}
		return null;
	}

	public HashMap<String,DownloadResourceItemBean> getHashMap() {
		return hashMap;
	}

	public void setHashMap(HashMap<String,DownloadResourceItemBean> hashMap) {
		this.hashMap = hashMap;
	}
}
