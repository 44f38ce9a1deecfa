/*
 * Shows the current user's downloaded books in a list and lets the user open or delete them.
 * onCreateView builds an empty adapter and starts DownloadService when the network is up, and
 * onResume fills the list through ref(). The books field holds the last query result, and both
 * click handlers index it by row position, so it must be refreshed whenever the adapter's list
 * changes. A tap opens the book's download screen in SecondaryActivity unless the book is expired.
 * A long press confirms a delete, removes the book's local files, re-queries the list and reopens
 * the shared playlist.
 */
package org.videolan.vlc.gui.audio;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alnora.DownloadService;
import com.alnora.adapter.BookListViewAdapte;
import com.alnora.entity.Books;
import com.alnora.entity.FileBean;
import com.alnora.service.YbjcService;
import com.alnora.util.FucUtil;
import com.alnora.util.ToastUtil;
import com.alnora.zhijiao.android.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.videolan.vlc.MainApplication;
import org.videolan.vlc.MediaWrapper;
import org.videolan.vlc.gui.PlaybackServiceFragment;
import org.videolan.vlc.gui.SecondaryActivity;
import org.videolan.vlc.util.AndroidDevices;
import org.videolan.vlc.util.Util;

/**
 * Lists the books the current user has downloaded.
 */
public class MyDownLoad extends PlaybackServiceFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, View.OnClickListener{
	
	public final static String TAG = "alnora/AudioAlbumFragment";
	
    private ArrayList<MediaWrapper> mMediaList;
    private AlbumAdapter mAdapter;
    private String mTitle;
    private YbjcService ybjcService;
    BookListViewAdapte bAdapte;
    List<Books> books;
    
  
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	
	/**
	 * Starts DownloadService with isCheckDownload set to false; onCreateView calls it only when
	 * FucUtil reports a network connection.
	 */
	public void downloadSource(){
		Intent intent = new Intent();
		intent.setClass(getActivity(), DownloadService.class);
		Bundle bundle = new Bundle();
		bundle.putBoolean("isCheckDownload", false);
		intent.putExtras(bundle);
		getActivity().startService(intent);
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.audio_album, container, false);
        ListView songsList = (ListView) v.findViewById(R.id.songs);
		// The service and the empty adapter are created here because ref(), run from onResume,
		// uses both; the list stays blank until ref() supplies the books.
		ybjcService = new YbjcService(getActivity());
		bAdapte = new BookListViewAdapte(getActivity(), new ArrayList<Books>());
		songsList.setAdapter(bAdapte);
		songsList.setOnItemClickListener(this);
		songsList.setOnItemLongClickListener(this);
		if(FucUtil.isNetworkConnected(getActivity()))
			downloadSource();
        return v;
    }
    
    @Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
    
	@Override
	public void onResume() {
		// ref() runs before super.onResume, so the list is re-read every time the fragment comes
		// back, for example after returning from SecondaryActivity.
		ref();
		super.onResume();
	}
	
	public void ref(){
		// The query result replaces books, which the click handlers index by position, so it is
		// set on the adapter in the same step to keep rows and positions aligned.
		books = ybjcService.findBooksByDownload(MainApplication.getUser_2().getUid());
		bAdapte.setItemList(books);
		bAdapte.notifyDataSetChanged();
		// A null result shows nothing; only an empty list triggers the "not downloaded yet" toast.
		if (books!=null && books.size() == 0){
			ToastUtil.show(getActivity(), "亲还没有下载过呢！");
		}
	}
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves mMediaList under "list" and mTitle under "title".
        outState.putParcelableArrayList("list", mMediaList);
        outState.putString("title", mTitle);
        super.onSaveInstanceState(outState);
    }

	
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	// Status "1" marks an expired book and only shows a toast; otherwise the book id is handed
    	// over through MainApplication rather than the intent, and only the fragment name goes in
    	// the intent.
    	if("1".equals(books.get(position).getStatus())){
    		ToastUtil.show(getActivity(), "教材已过期，跟她say bye吧~");
		}else{
			Intent i = new Intent(getActivity(), SecondaryActivity.class);
			MainApplication.setBookid1(books.get(position).getBookID());
			i.putExtra("fragment", "downloadList");
			startActivity(i);
		}
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        getActivity().getMenuInflater().inflate(R.menu.audio_list_browser, menu);
        setContextMenuItems(menu, v, 0);
    }


    /**
     * Hides the songs_view_only group and the delete item, and shows the phone_only group when the
     * device is not a phone.
     */
    private void setContextMenuItems(Menu menu, View v, int i){
        menu.setGroupVisible(R.id.songs_view_only, false);
        menu.findItem(R.id.audio_list_browser_delete).setVisible(false);
        if (!AndroidDevices.isPhone())
            menu.setGroupVisible(R.id.phone_only, true);
    }

    @Override
    public boolean onContextItemSelected(MenuItem menu) {
        if (!getUserVisibleHint())
            return super.onContextItemSelected(menu);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menu.getMenuInfo();
        // Without menu info there is no row position, so the event goes to the default handling.
        if (info == null || !handleContextItemSelected(menu, info.position))
            return super.onContextItemSelected(menu);
        return true;
    }

    /**
     * Returns true for the set-ringtone and append items, both looking up mMediaList at the row
     * position; any other id is passed to the default handler.
     */
    private boolean handleContextItemSelected(MenuItem item, int position) {
        int id = item.getItemId();
        if (id == R.id.audio_list_browser_set_song) {
            AudioUtil.setRingtone(mMediaList.get(position), getActivity());
            return true;
        } else if (id == R.id.audio_list_browser_append) {
            mService.append(mMediaList.get(position));
            return true;
        }
        return super.onContextItemSelected(item);
    }

	@Override
	public void onClick(View v) {
		v.getId();
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
		// Deletion is refused while the playback service is playing and the globally stored
		// current book id equals this row's book id.
		if(mService != null && mService.isPlaying() && MainApplication.getBookid().equals(books.get(position).getBookID())){
			ToastUtil.show(getActivity(), "正在播放本书资源，无法删除！");
		}else{
			AlertDialog.Builder ad = new AlertDialog.Builder(getActivity());
			ad.setTitle("真的要删除整本书？")
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					new ArrayList<FileBean>();
					// Each file record with a non-empty local path is deleted from disk only if
					// that path is an existing regular file; records without a local path are
					// skipped.
					List<FileBean> listF = ybjcService.findYbjcbase3(books.get(position).getBookID());
					MainApplication.delDownloadBookId(books.get(position).getBookID());
					for (int i1 = 0; i1 < listF.size(); i1++) {
						if(listF.get(i1).getSourceUrlLocal()!=null && !"".equals(listF.get(i1).getSourceUrlLocal())){
							File f1 = new File(listF.get(i1).getSourceUrlLocal());
							if(f1.isFile() && f1.exists()){
								f1.delete();
							}
						}
					}
					MainApplication.delDownloadBookId(books.get(position).getBookID());
					// Re-query and rebind so later taps index the shortened list.
					books = ybjcService.findBooksByDownload(MainApplication.getUser_2().getUid());
					bAdapte.setItemList(books);
					bAdapte.notifyDataSetChanged();
					ToastUtil.show(getActivity(), "删除成功！");
					MainApplication.reloadList();
					// After reloadList the playlist reopens at the saved index if it is still in
					// range, otherwise at 0; for example, index 5 with 3 items left restarts at 0.
					// Nothing is reopened when the list is null or empty.
					int i2 = MainApplication.getPlayIndex();
					if(MainApplication.getList()!=null && MainApplication.getList().size()>0){
					if (MainApplication.getList().size() > i2) {
						Util.openList1(getActivity(), MainApplication.getMediaWrapper(), i2);
					}else{
						Util.openList1(getActivity(), MainApplication.getMediaWrapper(), 0);
					}
					}
				}
			});
			ad.setNegativeButton("取消", null);
			ad.show();
		}
		// Returning true consumes the long press, so onItemClick does not also fire for it.
		return true;
	}
}
