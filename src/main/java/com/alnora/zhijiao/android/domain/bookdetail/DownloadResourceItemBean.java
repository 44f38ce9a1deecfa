/*
 * Mutable record of one resource's download, built with the empty constructor and then filled
 * setter by setter. itemId and url can be written but not read here; only the file path, download
 * id and progress have getters.
 */
package com.alnora.zhijiao.android.domain.bookdetail;

import java.io.Serializable;

/**
 * Download record of one resource: the FileDownloader task id, its progress and where the file
 * is saved.
 */
public class DownloadResourceItemBean implements Serializable {

	private String itemId;

	private String url;

	private String localFilePath;

	/**
	 * Stays 0 until setDownloadId is called.
	 */
	private int downloadId;

	private int progress;

	public DownloadResourceItemBean() {
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getLocalFilePath() {
		return localFilePath;
	}

	public void setLocalFilePath(String localFilePath) {
		this.localFilePath = localFilePath;
	}

	public int getDownloadId() {
		return downloadId;
	}

	public void setDownloadId(int downloadId) {
		this.downloadId = downloadId;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}
}
