package com.alnora;

import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadThread extends  AsyncTask<String, Integer, Long> {
	private Handler mHandler = null;
	private String mUrl = null;
	private int mWhat = 0;
	private String mFileName = null;

	public DownloadThread(Handler handler, String url,
			int what, String fileName) {
		mHandler = handler;
		mUrl = url;
		mWhat = what;
		mFileName = fileName;
	}

	@Override
	protected Long doInBackground(String... params) {
		String uuu = mUrl;
		try {
			URL url = new URL(mUrl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5000);
			conn.setRequestMethod("GET");
			// An open range from 0 asks for the whole file; a 206 Partial Content or a 200 full
			// reply is saved, so other replies write nothing.
			conn.setRequestProperty("Range",
					"bytes=" + 0 + "-");
			int code = conn.getResponseCode();
			if (code == 206 || code == 200) {
				int length = conn.getContentLength();
				String dowloadDir = Environment
						.getExternalStorageDirectory()
						+ "/unipusdownload/";
				File file = new File(dowloadDir);
				if (!file.exists()) {
					file.mkdirs();
				}
				RandomAccessFile raf = new RandomAccessFile(
						dowloadDir + mFileName, "rwd");
				// The file is pre-sized to the reported length; "rwd" writes content synchronously
				// to storage.
				raf.setLength(length);
				InputStream is = conn.getInputStream();
				byte[] buffer = new byte[1024];
				int len;
				int total = 0;
				while ((len = is.read(buffer)) != -1) {
					raf.write(buffer, 0, len);
					total += len;
					// After each 1 KB chunk a sidecar ".txt" file is rewritten with the running
					// byte total, e.g. "2048" after two full chunks.
					RandomAccessFile info = new RandomAccessFile(
							dowloadDir + mFileName
									+ ".txt", "rwd");
					info.write((total + 0 + "")
							.getBytes());
					info.close();
				}
				is.close();
				raf.close();
			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Progress is published once, in finally, whether the transfer worked or failed.
			publishProgress(1);
		}

		return null;
	}

	/**
	 * The progress published in doInBackground's finally tells the handler that the transfer has
	 * ended; the file and its ".txt" total show how far it got.
	 */
	@Override
	protected void onProgressUpdate(Integer... values) {
		sendResponse(mHandler, null, mWhat);
	}

	/**
	 * Sends an empty message only when a handler is present and json is null.
	 */
	private void sendResponse(Handler h, String json, int what) {
		if (h != null && json == null) {
			h.sendEmptyMessage(what);
		}
	}
}
