/*
 * Lists the current user's purchased books, loaded from YbjcService by uid. The same list backs
 * the adapter, so a tapped position maps straight into books, and the tap opens
 * DownloadDetailActivity with that book's ID. A long press only shows a toast with the literal
 * text "position" and returns false, which leaves the long press unconsumed.
 */
package com.alnora;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alnora.adapter.BookListViewAdapte;
import com.alnora.entity.Books;
import com.alnora.service.YbjcService;
import com.alnora.util.ToastUtil;
import com.alnora.zhijiao.android.R;

import java.util.List;

import org.videolan.vlc.MainApplication;

/**
 * 已购图书管理
 *                 
 */
public class BookDownloadManagerActivity extends Activity {
	
	private View view;
	private ListView lv;
	private Context context;
	
	private List<Books> books;	
	private BookListViewAdapte bAdapte;
	private YbjcService ybjcService;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);    	   	 
		setContentView(R.layout.activity_download_book_manager);
		MainApplication.addActivity(this);

		context = this;
		lv = (ListView)findViewById(R.id.checklistview);
		ybjcService=new YbjcService(this);
		
		// Requires getUser_2() to be non-null here; this list and the adapter share order, which
		// the click handler relies on.
		books = ybjcService.findBooksByUid(MainApplication.getUser_2().getUid());
		bAdapte = new BookListViewAdapte(this, books);
		lv.setAdapter(bAdapte);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	Intent intent = new Intent();
    			intent.setClass(BookDownloadManagerActivity.this, DownloadDetailActivity.class);
    			Bundle bundle = new Bundle();
    			// Only the book ID is passed on; DownloadDetailActivity has to look up the rest
    			// itself.
    			bundle.putString("bookID", books.get(position).getBookID());
    			intent.putExtras(bundle);
    			BookDownloadManagerActivity.this.startActivity(intent);
            }
        });
		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

            	ToastUtil.show(context, "position");
            	
            	return false;
            }
        });
	}
	
		
}
