/*
 * Binds BookDetail items to a list with two row layouts chosen by getLevel(). Level 1 is a title
 * row. Level 2 is a resource row with a name, a size or progress, a download-state icon with a
 * background colour, and a separator. Tapping a resource row's icon passes the item and position
 * to the BookDetailCallback set through setCallback. download(uid) marks the entry through
 * YbjcService, starts DownloadService unless MainApplication.download is set, and sends message 8
 * to the handler. On mobile data it first asks for consent and stores it in
 * MainApplication.is4gplay.
 */
package com.alnora.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnora.DownloadService;
import com.alnora.entity.BookDetail;
import com.alnora.service.YbjcService;
import com.alnora.util.FucUtil;
import com.alnora.zhijiao.android.R;

import java.util.List;

import org.videolan.vlc.MainApplication;

public class BookDetailAdapter extends BaseAdapter {
	private Context mContext;
	private List<BookDetail> list;
	private LayoutInflater inflater;
	/**
	 * Resolved once in the constructor. color1 and color2 are title colours for unchecked and
	 * checked rows; color3 and color4 are backgrounds for not-complete and complete resources.
	 */
	int color1,color2,color3,color4;
	Handler handler;
	YbjcService ybjcService ;
	public BookDetailAdapter(Context context, List<BookDetail> Data,Handler handler) {
		mContext = context;
		ybjcService = new YbjcService(context);
		list = Data;
		inflater = LayoutInflater.from(mContext);
		color1 = mContext.getResources().getColor(R.color.grey850);
		color2 = mContext.getResources().getColor(R.color.textcolor);
		color3 = mContext.getResources().getColor(R.color.download1);
		color4 = mContext.getResources().getColor(R.color.download2);
		this.handler = handler;
	}
	
	public void setList(List<BookDetail> Data){
		this.list = Data;
		// Replaces the list reference and refreshes the rows at once.
		this.notifyDataSetChanged();
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final BookDetail item = list.get(position);
		int type = item.getLevel();
		Log.e("----", "" + type);
		ViewHolder viewHolder = null;
		ViewHolder1 viewHolder1 = null;
		// A fresh row is inflated on every call instead of reusing convertView, so a holder is
		// built each time. A level other than 1 or 2 skips both switches and returns convertView
		// as it was passed in.
		switch (type) {
		case 1:
			convertView = inflater.inflate(R.layout.item_detail, null);
			viewHolder = new ViewHolder();
			viewHolder.title = (TextView)convertView.findViewById(R.id.title);
			convertView.setTag(viewHolder);
			break;
		case 2:
			convertView = inflater.inflate(R.layout.item_detail1, null);
			viewHolder1 = new ViewHolder1();
			viewHolder1.title = (TextView)convertView.findViewById(R.id.title);
			viewHolder1.resource_size = (TextView)convertView.findViewById(R.id.resource_size);
			viewHolder1.resource_status = (ImageView)convertView.findViewById(R.id.resource_status);
			viewHolder1.resource_color = (LinearLayout)convertView.findViewById(R.id.resource_color);
			viewHolder1.line = convertView.findViewById(R.id.line_id);
			convertView.setTag(viewHolder1);
			break;
		}
		switch (type) {
		case 1:
			viewHolder.title.setText(item.getName());
			break;
		case 2:
			viewHolder1.title.setText(item.getName());
			// The separator shows only when getIsend() is "0". INVISIBLE hides it but keeps its
			// space, so row heights stay equal.
			if("0".equals(item.getIsend())){
				viewHolder1.line.setVisibility(View.VISIBLE);
			}else{
				viewHolder1.line.setVisibility(View.INVISIBLE);
			}
			// Only a check option of exactly 1 gets color2; null and any other value fall back to
			// color1.
			if(item.getIscheckoption()==null){
				viewHolder1.title.setTextColor(color1);
			}else if(item.getIscheckoption()==1){
				viewHolder1.title.setTextColor(color2);
			}else{
				viewHolder1.title.setTextColor(color1);
			}
			// Source types "3" and "4" hide the download icon.
			if ("3".equals(item.getSourceType()) || "4".equals(item.getSourceType())) {
				viewHolder1.resource_status.setVisibility(View.GONE);
			}else{
				viewHolder1.resource_status.setVisibility(View.VISIBLE);
			}
			// "1" means complete and shows the size. "0" means downloading: a percentage of 42
			// shows "42%", 100 shows the size, and null shows a waiting label. Any other value
			// means not downloaded and shows the size.
			if ("1".equals(item.getSourceComplete())) {
				viewHolder1.resource_size.setText(item.getSourceSize());
				viewHolder1.resource_status.setImageResource(R.drawable.btn_yxz);
				viewHolder1.resource_color.setBackgroundColor(color4);
			}else if("0".equals(item.getSourceComplete())) {
				viewHolder1.resource_status.setImageResource(R.drawable.btn_xzz);
				viewHolder1.resource_color.setBackgroundColor(color3);
				if(item.getPercentage()!=null){
					if(item.getPercentage()==100){
						viewHolder1.resource_size.setText(item.getSourceSize());
					}else{
						viewHolder1.resource_size.setText(item.getPercentage()+"%");
					}
				}else{
					viewHolder1.resource_size.setText("等待");
				}
			}else{
				viewHolder1.resource_size.setText(item.getSourceSize());
				viewHolder1.resource_status.setImageResource(R.drawable.btn_wxz);
				viewHolder1.resource_color.setBackgroundColor(color3);
			}
			// The listener is rebuilt on each bind, so it captures this row's item and position;
			// it does nothing when no callback is set.
			viewHolder1.resource_status.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (callback != null)
						callback.onClickDownload(item, position);
				}
			});
			break;
		}
		return convertView;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	static class ViewHolder {
		TextView title;
	}
	static class ViewHolder1 {
		TextView title;
		TextView resource_size;
		ImageView resource_status;
		LinearLayout resource_color;
		View line;
	}
	public interface BookDetailCallback {
		public void onClickDownload(BookDetail detail, int position);
	}

	private BookDetailCallback callback;

	public void setCallback(BookDetailCallback callback) {
		this.callback = callback;
	}

	/**
	 * APN type -1 means no connection and nothing happens; 1 is Wi-Fi and downloads start at once;
	 * other types ask first on mobile data unless mobile data was already approved.
	 */
	public void download(final String uid) {
		int wifi = FucUtil.getAPNType(mContext);
		if (!(wifi == -1)) {
			// Wi-Fi or earlier mobile consent downloads at once; updateUpload(uid) runs before the
			// service is started.
			if (wifi == 1 || MainApplication.is4gplay) {
				// wifi链接时直接下载
				ybjcService.updateUpload(uid);
				// The service is started only while MainApplication.download is false, with
				// isCheckDownload set to false. Message 8 goes to the handler either way.
				if(!MainApplication.download){
					Intent intent = new Intent();
		    		intent.setClass(mContext, DownloadService.class);
		    		Bundle bundle = new Bundle();
		    		bundle.putBoolean("isCheckDownload", false);
		    		intent.putExtras(bundle);
		    		mContext.startService(intent);
				}
				handler.sendEmptyMessage(8);
			} else if (!MainApplication.is4gplay) {
				// Reached on mobile data without earlier consent; nothing is marked or started
				// until the positive button is pressed.
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle("提示")
						.setMessage("资源耗费流量较大，建议在wifi下使用！")
						.setPositiveButton("豪才不会介意这些", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								ybjcService.updateUpload(uid);
								if(!MainApplication.download){
									Intent intent = new Intent();
						    		intent.setClass(mContext, DownloadService.class);
						    		Bundle bundle = new Bundle();
						    		bundle.putBoolean("isCheckDownload", false);
						    		intent.putExtras(bundle);
						    		mContext.startService(intent);
								}
								handler.sendEmptyMessage(8);
								// Consent is stored after starting, so later calls skip this
								// dialog while the flag stays true.
								MainApplication.is4gplay = true;
							}
						});
				// A null listener just dismisses the dialog, so no download begins.
				builder.setNegativeButton("听你的乖乖", null);
				builder.setCancelable(false);
				builder.show();
			}
		}
	}
}
