/*
 * Shows the stored catalogue of one book as a tree list and lets leaf entries be toggled. onCreate
 * loads the FileBean rows for the bookID extra through YbjcService and hands them to
 * SimpleTreeAdapter1. The three tabs swap the adapter's list between all rows and rows filtered by
 * their text field, and they move the visible underline. Tapping a leaf flips a "%%%1"/"%%%0"
 * suffix in its name on both the node and the backing row. download opens DownLoadSelectActivity
 * for the same book.
 */
package com.alnora;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alnora.adapter.SimpleTreeAdapter1;
import com.alnora.entity.FileBean;
import com.alnora.entity.bean.Node;
import com.alnora.entity.bean.TreeListViewAdapter;
import com.alnora.service.YbjcService;
import com.alnora.zhijiao.android.R;

import java.util.ArrayList;
import java.util.List;

import org.videolan.vlc.MainApplication;

/**
 * 目录
 *         
 */
public class BookDetailActivity extends Activity {

	
	private Context context;
	private ListView lv;
	private String bookID;
	
	private LinearLayout reading, unit,vocabulary;
	View reading_line;
	View unit_line,vocabulary_line;
	
	private View view;
	private PopupWindow popupWindow;
	ListView popwindowLinear;
	CheckBox item_cb1, item_cb2;
	TextView user_yb1;
    Integer id;
	
	private YbjcService ybjcService;
	LinearLayout title_check;
	
	private TreeListViewAdapter mAdapter;
	/**
	 * The full catalogue for bookID; every tab filter starts from this list.
	 */
	private List<FileBean> mDatas2 = new ArrayList<FileBean>();
	
	LinearLayout select_user;

	/**
	 * After onCreate this is the same list object as mDatas2, so updateList edits the rows the
	 * tabs rebuild from.
	 */
	List<FileBean> currentList=new ArrayList<FileBean>();
	List<FileBean> itemList=new ArrayList<FileBean>();
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_list);
		MainApplication.addActivity(this);

		lv=(ListView) findViewById(R.id.checklistview);
		ybjcService=new YbjcService(this);
		
		bookID=this.getIntent().getExtras().getString("bookID");		
		
		unit=(LinearLayout) findViewById(R.id.unit);
		unit_line=(View)findViewById(R.id.unit_line);
		reading=(LinearLayout) findViewById(R.id.reading);	
		reading_line=(View)findViewById(R.id.reading_line);
		vocabulary=(LinearLayout) findViewById(R.id.vocabulary);	
		vocabulary_line=(View)findViewById(R.id.vocabulary_line);
		unit.setOnClickListener(listener);
		reading.setOnClickListener(listener);
		vocabulary.setOnClickListener(listener);
		
		
		mDatas2 = ybjcService.findYbjcbase(bookID);
		currentList=mDatas2;
		
        try {
            // Both exceptions are only logged; setAdapter below then receives whatever mAdapter
            // holds.
            mAdapter=new SimpleTreeAdapter1<FileBean>(lv, this, mDatas2, 10);
            mAdapter.setOnTreeNodeClickListener(new TreeListViewAdapter.OnTreeNodeClickListener()
            {
                @Override
                public void onClick(Node node, int position)
                {
                    // Only leaves toggle, and names without "%%%" are ignored. For example,
                    // "Lesson 1%%%1" splits to "1" at index 1 and becomes "Lesson 1%%%0"; any
                    // other suffix takes the else branch and gets "%%%0" replaced by "%%%1".
                    if (node.isLeaf())
                    {
                    	
                    	String name=node.getName();
    					if(!(name.contains("%%%"))){
    						
    					}else{
    						if(("1").equals(name.split("%%%")[1])){
    							node.setName(name.replace("%%%1", "%%%0"));
    							// The change is mirrored into the backing row by _id, so switching
    							// tabs keeps the toggled name.
    							updateList(node.getId(), name.replace("%%%1", "%%%0"));			
    						}else{
    							node.setName(name.replace("%%%0", "%%%1"));
    							updateList(node.getId(), name.replace("%%%0", "%%%1"));
    						}
    						mAdapter.notifyDataSetChanged();
    					}
                    }
                }

            });
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        lv.setAdapter(mAdapter);
        lv.setSelector(new ColorDrawable(Color.TRANSPARENT));
		
	}
	
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			switch ((v.getId())) {
			case R.id.unit:
				unit(v);
				unit_line.setVisibility(View.VISIBLE);
				reading_line.setVisibility(View.INVISIBLE);
				vocabulary_line.setVisibility(View.INVISIBLE);
				break;
			case R.id.reading:
				reading(v);
				unit_line.setVisibility(View.INVISIBLE);
				reading_line.setVisibility(View.VISIBLE);
				vocabulary_line.setVisibility(View.INVISIBLE);
				break;
			case R.id.vocabulary:
				vocabulary(v);
				unit_line.setVisibility(View.INVISIBLE);
				reading_line.setVisibility(View.INVISIBLE);
				vocabulary_line.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	};
	
	public void goback(View v) {		
		this.finish();
	}
	
	/**
	 * Linear search by _id that stops at the first match; if no row matches, nothing changes.
	 */
	public void updateList(String id,String name){
		
		for(int i=0;i<currentList.size();i++){
			
			if(currentList.get(i).get_id().equals(id)){
				currentList.get(i).setName(name);
				break;
			}
		}
	}
	
	public void download(View v) {		
		Intent intent=new Intent();
		intent.setClass(this, DownLoadSelectActivity.class);	
		Bundle b=new Bundle();
		b.putString("bookID", bookID);
		intent.putExtras(b);
		this.startActivity(intent);
		// This screen finishes after the start, so going back does not return here.
		this.finish();
	}
	
	public void unit(View v){
		// Restores the unfiltered list that the other tabs replace.
		mAdapter.setList(mDatas2, 10);		
		mAdapter.notifyDataSetChanged();
	}
	
	public void reading(View v){
		List<FileBean> noPreNoVc = new ArrayList<FileBean>();
		for (FileBean f: mDatas2){
			// Drops rows whose text is Pre-reading or Vocabulary. With the literal on the left of
			// equals, rows with a null text are kept.
			if (!"Pre-reading".equals(f.getText()) && !"Vocabulary".equals(f.getText())) {
				noPreNoVc.add(f);
			}
		}
		mAdapter.setList(noPreNoVc, 10);
		mAdapter.notifyDataSetChanged();
	}
	
	public void vocabulary(View v){
		List<FileBean> noPreNoRd = new ArrayList<FileBean>();
		for (FileBean f: mDatas2){
			// Same filter as reading, but Reading rows are dropped and Vocabulary rows are kept.
			if (!"Pre-reading".equals(f.getText()) && !"Reading".equals(f.getText())) {
				noPreNoRd.add(f);
			}
		}
		mAdapter.setList(noPreNoRd, 10);
		mAdapter.notifyDataSetChanged();
	}
}
