/*
 * Background service that downloads pending items in three stages, one item at a time: subtitle
 * (.srt) files, then cover images, then source files. onStart can queue a chosen node and, when no
 * run is active, sets MainApplication.download and loads the pending subtitle and image lists from
 * YbjcService. Each stage starts an AsyncTask whose onPostExecute advances an index and calls the
 * stage method again, so the chain continues on the main thread until a list is used up and the
 * next stage starts. Source files resume from the local file's length through an HTTP Range
 * header, and the branches that stop the chain clear MainApplication.download so a later start can
 * run again.
 */
package com.alnora;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.alnora.entity.BookDetail;
import com.alnora.service.Downloader;
import com.alnora.service.UserService;
import com.alnora.service.YbjcService;
import com.alnora.util.FucUtil;
import com.alnora.util.MD5;
import com.alnora.util.ToastUtil;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.videolan.vlc.MainApplication;

public class DownloadService extends Service {
	YbjcService ybjcService;
	/**
	 * Pending subtitle items, walked by index; listI holds pending images and is walked by index1.
	 */
	List<BookDetail> listF;
	// 小img集合
	List<BookDetail> listI;
	int index;
	int index1 = 0;
	/**
	 * Names every downloaded file by the MD5 of its URL, so the same URL always maps to the same
	 * local file.
	 */
	MD5 md5;
	public static List<Map<String, Async>> listTask = new ArrayList<Map<String, Async>>();
	public static Map<String, Downloader> downloaders = new HashMap<String, Downloader>();
	UserService service;
	private Context mContext = this; // 全局上下文
	private Map<String, Integer> ProgressBars = new HashMap<String, Integer>();

	@Override
	public void onCreate() {
		super.onCreate();
		ybjcService = new YbjcService(this.getApplicationContext());
		service = new UserService(getApplicationContext());
		md5 = new MD5();
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				// MainApplication.download acts as a guard so a second start request does nothing
				// while a run is in progress.
				// a chosen item (DownLoadSelectActivity) joins the source queue
				if (bundle.getString("nodeID") != null)
					ybjcService.updateUpload(bundle.getString("nodeID"));
				if (!MainApplication.download) {
					MainApplication.download = true;
					listF = ybjcService.findSrtNoDownload();
					listI = ybjcService.findImgNoDownload();
					// With no subtitles pending the run starts at the image stage.
					if (listF != null && listF.size() > 0) {
						index = 0;
						downloadSrt();
					} else {
						index1 = 0;
						downloadImg();
					}
				}
			}
		}

	}

	/**
	 * One step of the subtitle chain: fetch item index or, past the end, move on to images. Losing
	 * the network stops the whole run.
	 */
	public void downloadSrt() {
		if (FucUtil.isNetworkConnected(mContext)) {
			if (index < listF.size()) {
				SrtAsyncTask task = new SrtAsyncTask(listF.get(index).getLrcUrl(),
						listF.get(index).getId());
				task.execute(mContext);
			} else {
				downloadImg();
			}
		} else {
			MainApplication.download = false;
		}
	}

	public void downloadImg() {
		if (FucUtil.isNetworkConnected(mContext)) {
			// When index1 passes the end of listI the queued sources follow; downloadMp3 clears
			// MainApplication.download once none is left.
			if (listI != null && index1 < listI.size()) {
					ImgAsyncTask task = new ImgAsyncTask(listI.get(index1)
							.getCover(), listI.get(index1).getId());
					task.execute(mContext);
			} else {
				downloadMp3();
			}
		} else {
			MainApplication.download = false;
		}
	}

	/**
	 * Runs on an AsyncTask worker thread. Copies the whole response body into download path +
	 * MD5(url) + ".srt" from offset 0, then stores that path for the node through updateSrt.
	 * Failures are only printed and "ok" is still returned, so the chain moves on to the next item
	 * either way.
	 */
	public String getHttpSrt(String fileUrl, String ID) {
		try {
			URL url = new URL(fileUrl);
			HttpURLConnection httpURLConnection = (HttpURLConnection) url
					.openConnection();
			httpURLConnection.setAllowUserInteraction(true);
			String filename = md5.getMD5ofStr(fileUrl) + ".srt";
			String filePath = MainApplication.getDownloadPath() + filename;
			// 设置下载起点
			int startPosition = 0;
			InputStream inputStream = httpURLConnection.getInputStream();
			File outFile = new File(filePath);
			RandomAccessFile outputStream = new RandomAccessFile(outFile, "rw");
			outputStream.seek(startPosition);
			byte[] buf = new byte[1024 * 10];
			while (true) {
				int read = inputStream.read(buf);
				if (read == -1) {// EOF
					break;
				}
				outputStream.write(buf, 0, read);
			}
			inputStream.close();
			outputStream.close();
			httpURLConnection.disconnect();
			ybjcService.updateSrt(filePath, ID);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "ok";
	}

	private class SrtAsyncTask extends AsyncTask {
		private String fileUrl;
		private String nodeId;

		public SrtAsyncTask(String fileUrl, String nodeId) {
			this.fileUrl = fileUrl;
			this.nodeId = nodeId;
		}

		@Override
		protected void onPostExecute(Object result) {
			// Runs on the main thread after doInBackground; the index advances whatever the
			// download result was.
			index = index + 1;
			downloadSrt();
		}

		@Override
		protected Object doInBackground(Object... params) {
			return getHttpSrt(fileUrl, nodeId);
		}

	}

	private class ImgAsyncTask extends AsyncTask {
		private String fileUrl;
		private String nodeId;

		public ImgAsyncTask(String fileUrl, String nodeId) {
			this.fileUrl = fileUrl;
			this.nodeId = nodeId;
		}

		@Override
		protected void onPostExecute(Object result) {
			index1 = index1 + 1;
			downloadImg();
		}

		@Override
		protected Object doInBackground(Object... params) {
			return getHttpImg(fileUrl, nodeId);
		}

	}

	/**
	 * Same flow as getHttpSrt, with a ".jpg" file name and updateImg recording the path.
	 */
	public String getHttpImg(String fileUrl, String ID) {
		try {
			URL url = new URL(fileUrl);
			HttpURLConnection httpURLConnection = (HttpURLConnection) url
					.openConnection();
			httpURLConnection.setAllowUserInteraction(true);
			String filename = md5.getMD5ofStr(fileUrl) + ".jpg";
			String filePath = MainApplication.getDownloadPath() + filename;
			// 设置下载起点
			int startPosition = 0;
			InputStream inputStream = httpURLConnection.getInputStream();
			File outFile = new File(filePath);
			RandomAccessFile outputStream = new RandomAccessFile(outFile, "rw");
			outputStream.seek(startPosition);
			byte[] buf = new byte[1024 * 10];
			while (true) {
				int read = inputStream.read(buf);
				if (read == -1) {// EOF
					break;
				}
				outputStream.write(buf, 0, read);
			}
			inputStream.close();
			outputStream.close();
			httpURLConnection.disconnect();
			ybjcService.updateImg(filePath, ID);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "ok";
	}

	/**
	 * Fetches only the first item of findDownloadSource per step; after it finishes, Async1 calls
	 * this again and the list is queried afresh. Type 1 downloads directly, other types except -1
	 * only when MainApplication.is4gplay is set, and -1 stops the run. More than 5 MB (5,242,880
	 * bytes) reported by FucUtil.getSize is required, otherwise a toast is shown and the run
	 * stops.
	 */
	public void downloadMp3() {
		int type = FucUtil.getAPNType(mContext);
		if (type == 1) {

			List<BookDetail> list2 = ybjcService.findDownloadSource();
			if (list2 != null && list2.size() > 0) {
				if (FucUtil.isNetworkConnected(this.getApplicationContext())) {
					long size = FucUtil.getSize(this.getApplicationContext());
					if (size > (1024 * 1024 * 5)) {
						Async1 task = new Async1(list2.get(0)
								.getSourceUrl(), list2.get(0).getId());
						task.execute();
					} else {
						// 下载失败
						ToastUtil.show(DownloadService.this
								.getApplicationContext(), "手机内存不足，无法下载资源！");
						MainApplication.download = false;
						MainApplication.downloadSourceId = "";
						MainApplication.downloadSourceFile = "";
					}
				} else {
					MainApplication.download = false;
					MainApplication.downloadSourceId = "";
					MainApplication.downloadSourceFile = "";
				}
			} else {
				MainApplication.download = false;
				MainApplication.downloadSourceId = "";
				MainApplication.downloadSourceFile = "";
			}
		} else if (type != -1 && type != 1) {
			if (MainApplication.is4gplay) {
				List<BookDetail> list2 = ybjcService.findDownloadSource();
				if (list2 != null && list2.size() > 0) {
					if (FucUtil.isNetworkConnected(this.getApplicationContext())) {
						long size = FucUtil.getSize(this.getApplicationContext());
						if (size > (1024 * 1024 * 5)) {
							Async1 task = new Async1(list2.get(0)
									.getSourceUrl(), list2.get(0).getId());
							task.execute();
						} else {
							// 下载失败
							ToastUtil.show(DownloadService.this
									.getApplicationContext(), "手机内存不足，无法下载资源！");
							MainApplication.download = false;
							MainApplication.downloadSourceId = "";
							MainApplication.downloadSourceFile = "";
						}
					} else {
						MainApplication.download = false;
						MainApplication.downloadSourceId = "";
						MainApplication.downloadSourceFile = "";
					}
				} else {
					MainApplication.download = false;
					MainApplication.downloadSourceId = "";
					MainApplication.downloadSourceFile = "";
				}
			} else {
				MainApplication.download = false;
				MainApplication.downloadSourceId = "";
				MainApplication.downloadSourceFile = "";
			}
		} else {
			// 下载失败
			MainApplication.download = false;
			MainApplication.downloadSourceId = "";
			MainApplication.downloadSourceFile = "";
		}

	}

	public class Async1 extends AsyncTask<String, Integer, String> {
		String fileUrl;
		String nodeID;

		public Async1(String fileUrl, String nodeID) {
			this.fileUrl = fileUrl;
			this.nodeID = nodeID;
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				URL url = new URL(this.fileUrl);
				HttpURLConnection httpURLConnection = (HttpURLConnection) url
						.openConnection();
				httpURLConnection
						.setAllowUserInteraction(true);
				
				// The expected total size comes from the stored unit record; an empty value leaves
				// totalLength at 0, which skips the resume checks below and writes from offset 0.
				String totalLengthStr = ybjcService.getBookUnit(this.nodeID).getSourceSize();
				long totalLength=0;
				if(!TextUtils.isEmpty(totalLengthStr)){
					totalLength=Long.parseLong(totalLengthStr);
				}
				
				String filename = md5.getMD5ofStr(this.fileUrl);
				filename = MainApplication.getDownloadPath1()
						+ filename;
				File outFile = new File(filename);
				//根据soucesize和本地文件的文件长度判断是否从指定位置开始下载
				if(outFile.exists() && totalLength>0){
					
					// Example: with totalLength 10,000,000 and a 3,000,000-byte local file the
					// header becomes "bytes=3000000-10000000". A file already at full length is
					// recorded as done and returned without reading the connection, so the chain
					// goes on to the next source.
					if(outFile.length()==totalLength){
						ybjcService.updateSource1(filename,this.nodeID);
						return this.fileUrl;
					}else if(outFile.length() < totalLength){
						//断点续传核心代码
						httpURLConnection.addRequestProperty("Range", "bytes=" + outFile.length() + "-" + totalLength);	
						Log.d("httpURLConnection", "range=:bytes=" + outFile.length() + "-" + totalLength);
					}
					
				}
			// For a partial reply this is the count of bytes still to come, not the full size, and
			// -1 when the server sends no length.
			int	length = httpURLConnection.getContentLength();
				
				// Published as app-wide state so other code can see which source is in progress
				// and where it is written.
				MainApplication.downloadSourceId = this.nodeID;
				MainApplication.downloadSourceFile = filename;

				//保存文件大小，为了判断文件是否下载完整
				DownloadService.this.ybjcService.updateSource(filename,length, this.nodeID);

				// 设置下载起点
				long startPosition = httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_PARTIAL ? outFile.length() : 0;
				InputStream inputStream = httpURLConnection.getInputStream();
				// 下载到的文件
				
				RandomAccessFile outputStream = new RandomAccessFile(outFile,
						"rw");
				// Writing starts at the local file's end when the server answers a Range request
				// with partial content, otherwise at offset 0.
				outputStream.seek(startPosition);
				byte[] buf = new byte[1024 * 10];
				while (true) {
					int read = inputStream.read(buf);
					if (read == -1) {// EOF
						break;
					}
					outputStream.write(buf, 0, read);
				}
				inputStream.close();
				outputStream.close();
				httpURLConnection.disconnect();
				// The node is marked finished only after the whole stream has been written and the
				// streams closed.
				DownloadService.this.ybjcService.updateSourceFlagOK(this.nodeID);
			} catch (Exception e) {
				// Errors are only logged; the flag-OK update is skipped, so the item stays
				// unfinished, and the queue stops until the next start.
				Log.e("downloadTheadError", this.nodeID + "--" + e.toString());
				return null;
			}
			return this.fileUrl;
		}

		@Override
		protected void onPostExecute(String result) {
			// A non-null result continues with the next pending source; null, returned after an
			// exception, ends the run.
			if (result != null)
				downloadMp3();
			else
				MainApplication.download = false;
		}
	}
}
