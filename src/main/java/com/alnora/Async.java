/*
 * An AsyncTask whose background step returns an empty string. Its post-execute step reads the
 * result as a position and searches the maps in DownloadService.listTask for that key, clearing
 * finished on the first match. Progress updates go to a static list of progress bars shared by
 * every instance. pause and continued only toggle a flag that isPaused reports.
 */
package com.alnora;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;

public class Async extends AsyncTask<String,Integer,String>{
	private Context context;
	public Async(Context context){
		this.context = context;
	}
	String trueUrl = null;
	private boolean finished = true;
	private boolean paused = false;
	public static List<ProgressBar> listPb = new ArrayList<ProgressBar>();


	public boolean isPaused() {
		return paused;
	}

	@Override
	protected String doInBackground(String... params) {

		return "";
	}

	public void pause(){
		paused = true;
	}

	public void continued(){
		paused = false;
	}

	@Override
	protected void onCancelled() {
		finished = false;
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(String result) {
		try {
			// With the empty string from doInBackground, parseInt throws NumberFormatException,
			// and the catch below only prints the stack trace.
			final int pos = Integer.parseInt(result);
			for (int i = 0; i < DownloadService.listTask.size(); i++) {
				if (DownloadService.listTask.get(i).get(String.valueOf(pos)) != null) {
					finished = false;
					break;
				}
			}
		}catch (Exception ex){ex.printStackTrace();}

		super.onPostExecute(result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

	}

	// values[0] 为进度，values[1] 为进度条下标
	@Override
	protected void onProgressUpdate(Integer... values) {
		// values[1] must be a valid index into the shared listPb, or this throws on the UI thread.
		// For example, values {40, 2} sets the third bar to 40.
		listPb.get(values[1]).setProgress(values[0]);
		super.onProgressUpdate(values);
	}
}
