/*
 * Shows one book's audio entries as three tree lists in a swipeable pager: a unit tab and two tabs
 * filtered by the book's first two tags. Tapping a leaf starts playback through the playback
 * service, and in download mode the selected entries are queued for download. onCreate loads the
 * tags and every entry, then builds the unit, reading and vocabulary lists in that order, because
 * the two tab lists take ancestor nodes from the pool the unit pass fills. onCreateView then binds
 * one SimpleTreeAdapter1 per list. Per-entry state is kept as flag substrings inside each FileBean
 * name ("---", "$$$", "===", "down_load_ok", each followed by 0 or 1). The methods rewrite these
 * flags with String.replace and hand the list back to its adapter. The tab lists hold the same
 * FileBean objects as the unit list, so renaming an entry through one list also changes it in the
 * others.
 */
package org.videolan.vlc.gui.audio;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnora.DownloadService;
import com.alnora.adapter.SimpleTreeAdapter1;
import com.alnora.data.SqlDatabase;
import com.alnora.entity.FileBean;
import com.alnora.entity.Tag;
import com.alnora.entity.bean.Node;
import com.alnora.entity.bean.TreeListViewAdapter;
import com.alnora.service.YbjcService;
import com.alnora.util.FucUtil;
import com.alnora.util.ToastUtil;
import com.alnora.zhijiao.android.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.videolan.vlc.MainApplication;
import org.videolan.vlc.MediaLibrary;
import org.videolan.vlc.PlaybackService;
import org.videolan.vlc.gui.PlaybackServiceFragment;
import org.videolan.vlc.widget.FlingViewGroup;
import org.videolan.vlc.widget.SwipeRefreshLayout;

/**
 * Extends PlaybackServiceFragment, which supplies the mService field the node listeners use. Every
 * playback path below does nothing while mService is null.
 */
public class BookList extends PlaybackServiceFragment {
    public static final String TAG = "exampleco/AudioAlbumsSongsFragment";

    public static final int MODE_ALBUM = 0;
    public static final int MODE_SONG = 1;
    public static final int MODE_TOTAL = 2;
    private static final int DELETE_MEDIA = 0;
    private static final int DELETE_DURATION = 3000;

    private PlaybackService.Client mClient;
    private MediaLibrary mMediaLibrary;
    private String mTitle;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Tags of the current book, read in onCreate. The first two supply the ids stored in
     * MainApplication.titles and the names shown on the second and third tab labels.
     */
    List<Tag> tags;

    private FlingViewGroup mViewPager;
    /**
     * Entries of the reading tab, rebuilt by getReadingList. Its items are taken from mDatas1 and
     * mDatas4, so they are the same FileBean objects the unit list holds.
     */
    private List<FileBean> mDatas2 = new ArrayList<FileBean>();
    /**
     * Every entry of the book as returned by findYbjcbase2. It backs the unit tab and is the
     * source of every other list in this class.
     */
    List<FileBean> mDatas1 = new ArrayList<FileBean>();
    /**
     * Entries of the vocabulary tab, built by getVocabularyList in the same way as mDatas2 but
     * against the second tag. It also shares its FileBean objects with mDatas1.
     */
    List<FileBean> mDatas3 = new ArrayList<FileBean>();

    /**
     * Adapter of the unit tab, bound to mDatas1. Every rewrite of mDatas1 names is followed by
     * setList and notifyDataSetChanged on it.
     */
    SimpleTreeAdapter1<FileBean> mAdapter;
    /**
     * Adapters of the reading and vocabulary tabs, bound to mDatas2 and mDatas3 respectively.
     */
    SimpleTreeAdapter1<FileBean> mAdapter1,mAdapter2;

    /**
     * Tab labels. The label of the page in view is colored white and the others orange, both on a
     * tab tap and on a page switch.
     */
    TextView tree_t1,tree_t2,tree_t3;

    /**
     * Underline indicator under the tab labels. onCreateView sizes it to one tab slot, and
     * onSwitched slides it between slots.
     */
    ImageView img_menu;
    private int zero = 0;// 动画图片偏移量
    private int currIndex = 0;// 当前页卡编号
    private int one ;// 单个水平动画位移
    /**
     * Offset of the third tab, always twice one. It is the start or end point of the indicator
     * slide whenever page 2 is involved.
     */
    private int two ;

    /**
     * Position in mDatas1 of the entry getUnitList marked as playing. onCreateView scrolls the
     * unit list to it, and it stays 0 when no entry was marked.
     */
    int nowPlay = 0;

    /**
     * Database holding the book_detail table that both downloadSource(int) and doDownload update.
     */
    SqlDatabase database;
    /**
     * Loads the tags (findtab) and the entries (findYbjcbase2) of a book id.
     */
    YbjcService ybjcService;
    /**
     * Book shown by this fragment, read from MainApplication.getBookid1() in onCreate. The
     * listeners compare it with MainApplication.getBookid() to tell whether the playback list
     * belongs to another book.
     */
    String bookid;
    /**
     * Entries of mDatas1 whose id is shorter than 8 characters, such as the 3- and 6-character
     * ids. The tab lists look up ancestor nodes in this pool.
     */
    List<FileBean> mDatas4;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mMediaLibrary = MediaLibrary.getInstance();
        database = SqlDatabase.getInstance(getActivity());
        ybjcService = new YbjcService(getActivity());
        bookid=MainApplication.getBookid1();

        // The tag list feeds the second and third tab titles; with a single tag the third tab has
        // no tag and keeps its own title.
        tags=ybjcService.findtab(bookid);
        if (tags!=null&&tags.size()>0){
            // Stores tag ids, not names, as titles[1] and titles[2]. getReadingList and
            // getVocabularyList compare these ids with each entry's text, while onCreateView shows
            // the tag names on the labels.
            MainApplication.titles = new String[]{"Unit", tags.get(0).getTag_id() + "",tags.size() > 1 ? tags.get(1).getTag_id() + "" : ""};
        }

        // Fetches every entry of the book. getUnitList then marks entries in this list in place
        // and collects the short-id ones.
        mDatas1=ybjcService.findYbjcbase2(bookid);

        getUnitList();
        getReadingList();
        getVocabularyList();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.audio_albums_songs, container, false);

        tree_t1 = (TextView) v.findViewById(R.id.tree_t1);
        tree_t2 = (TextView) v.findViewById(R.id.tree_t2);
        tree_t3 = (TextView) v.findViewById(R.id.tree_t3);

        // With no tags the second and third labels keep the texts from the layout.
        if (tags!=null&&tags.size()>0){
            tree_t2.setText(tags.get(0).getTag_name());
            if (tags.size() > 1)
                tree_t3.setText(tags.get(1).getTag_name());
        }

        // All three labels share one listener, which switches on the view id.
        tree_t1.setOnClickListener(tabClickListener);
        tree_t2.setOnClickListener(tabClickListener);
        tree_t3.setOnClickListener(tabClickListener);
        img_menu = (ImageView) v.findViewById(R.id.img_menu);

        Display currDisplay = getActivity().getWindowManager().getDefaultDisplay();
        int displayWidth = currDisplay.getWidth();
        int displayHeight = currDisplay.getHeight();
        // Splits the display width minus 20 pixels into three tab slots. For example, a 1080-pixel
        // display gives one = 1060 / 3 = 353 and two = 706. These are the x offsets of the second
        // and third tab that the indicator animates between.
        one = (displayWidth-20)/3;
        two = one*2;

        // The indicator is one slot wide and 3 pixels high. The value -1 is RelativeLayout.TRUE,
        // which anchors the indicator to the bottom of its parent.
        RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(one, 3);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,-1);
        img_menu.setLayoutParams(lp);

        View v1 = inflater.inflate(R.layout.activity_tree_list,container,false);
        View v2 = inflater.inflate(R.layout.activity_tree_list,container,false);
        View v3 = inflater.inflate(R.layout.activity_tree_list,container,false);
        ListView unitList = (ListView) v1.findViewById(R.id.unit);
        ListView readingList = (ListView) v2.findViewById(R.id.unit);
        ListView vocabularyList = (ListView) v3.findViewById(R.id.unit);
        // The SimpleTreeAdapter1 constructor declares IllegalAccessException. Here that exception
        // is caught and only its stack trace is printed.
        try {
            mAdapter = new SimpleTreeAdapter1<FileBean>(unitList, getActivity(), mDatas1,3);
            mAdapter1 = new SimpleTreeAdapter1<FileBean>(readingList, getActivity(), mDatas2,3);
            mAdapter2 = new SimpleTreeAdapter1<FileBean>(vocabularyList, getActivity(), mDatas3,3);
            // Each tab has its own node listener, so a click updates only the matching list and
            // adapter.
            mAdapter.setOnTreeNodeClickListener(unitNodeClickListener);
            mAdapter1.setOnTreeNodeClickListener(readingNodeClickListener);
            mAdapter2.setOnTreeNodeClickListener(vocabularyNodeClickListener);

            unitList.setAdapter(mAdapter);
            readingList.setAdapter(mAdapter1);
            vocabularyList.setAdapter(mAdapter2);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        List<View> viewList = new ArrayList<View>();
        // Pages are added in unit, reading, vocabulary order. getPosition() values 0, 1 and 2
        // therefore correspond to mDatas1, mDatas2 and mDatas3.
        mViewPager = (FlingViewGroup) v.findViewById(R.id.pager);
        mViewPager.addView(v1);
        mViewPager.addView(v2);
        mViewPager.addView(v3);
        // Page switches drive the label colors, the indicator animation and currIndex.
        mViewPager.setOnViewSwitchedListener(mViewSwitchListener);

        final TabLayout layout = (TabLayout) v.findViewById(R.id.sliding_tabs);

        // A ColorDrawable of color 0 is fully transparent, so the lists show no selector
        // highlight.
        unitList.setSelector(new ColorDrawable(0));
        readingList.setSelector(new ColorDrawable(0));
        vocabularyList.setSelector(new ColorDrawable(0));

        // Scrolls the unit list to the entry getUnitList marked as playing, or to the top when
        // none was.
        unitList.setSelection(nowPlay);

        return v;
    }

    /**
     * Reloads MainApplication's playback list, then walks mDatas1 to mark the playing entry and
     * fill mDatas4. Marking happens only when MainApplication's book (getBookid) equals this
     * fragment's book (getBookid1) and the play index lies inside the list. A matched entry gets
     * "---0" renamed to "---1", and its position is stored in nowPlay. This happens when the
     * network is up, or offline when sourceComplete is "1".
     */
    public void getUnitList(){
        MainApplication.reloadList();
        // A fresh list on each call, so mDatas4 never keeps entries from an earlier load.
        mDatas4=new ArrayList<>();
        for (int i=0;i<mDatas1.size();i++){
            FileBean ff=mDatas1.get(i);
            if(MainApplication.getBookid().equals(MainApplication.getBookid1())&&
                    MainApplication.getList().size()>MainApplication.getPlayIndex()){
                FileBean ff1 = new FileBean();
                if(ff.get_id().equals(ff1.get_id())&&ff.getBook_id().equals(ff1.getBook_id())){
                    if (FucUtil.isNetworkConnected(getActivity())){
                        mDatas1.get(i).setName(ff.getName().replace("---0", "---1"));
                        nowPlay=i;
                    }else if("1".equals(ff.getSourceComplete())){
                        mDatas1.get(i).setName(ff.getName().replace("---0", "---1"));
                        nowPlay=i;
                    }
                }
            }
            // Only ids shorter than 8 characters enter the ancestor pool. For example, "001" and
            // "001002" are kept, while a 9-character id such as "001002003" is not.
            if(ff.get_id().length()<8)
                mDatas4.add(ff);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Builds the reading tab from every 9-character entry whose text equals titles[1], followed by
     * those entries' ancestors taken from mDatas4. Ancestors are found by id prefix: a leaf
     * "001002003" contributes "001002" and "001". The HashSet keeps each prefix once, however many
     * leaves share it. The leaves come first in the list and the ancestors after them.
     */
    public void getReadingList(){
        // Replaces the list created at field initialization. mAdapter1 is only constructed later
        // in onCreateView, so the adapter receives this list.
        mDatas2=new ArrayList<>();
        for (FileBean ff:mDatas1){
            if (ff.get_id().length()==9&&MainApplication.titles[1].equals(ff.getText()))
                mDatas2.add(ff);
        }
        // With no matching leaves the tab stays empty, and no ancestors are added.
        if (mDatas2.size()>0){
            Set<String> st=new HashSet();
            for (FileBean ff:mDatas2){
                // Both substrings need ids of at least 6 characters, which the length-9 filter
                // above guarantees for every item here.
                st.add(ff.get_id().substring(0,6));
                st.add(ff.get_id().substring(0,3));
            }
            for (FileBean ff:mDatas4){
                for (String s:st){
                    // An mDatas4 entry is appended once for each prefix equal to its id. With
                    // unique ids in mDatas4, each ancestor therefore appears once.
                    if (s.equals(ff.get_id())){
                        mDatas2.add(ff);
                    }
                }
            }
        }
    }

    /**
     * Same construction as getReadingList, filtering on titles[2], the second tag's id. For
     * example, leaves "002001001" and "002001002" put only "002001" and "002" into the set. Only
     * those two mDatas4 entries are then appended after the leaves.
     */
    public void getVocabularyList(){
        mDatas3=new ArrayList<>();
        for (FileBean ff:mDatas1){
            if (ff.get_id().length()==9&&MainApplication.titles[2].equals(ff.getText()))
                mDatas3.add(ff);
        }
        // An empty leaf set leaves the vocabulary tab empty, and no ancestor lookup runs.
        if (mDatas3.size()>0){
            Set<String> st=new HashSet();
            for (FileBean ff:mDatas3){
                // The six-character prefix names the middle level and the three-character prefix
                // the top level. The HashSet removes repeats when siblings share them.
                st.add(ff.get_id().substring(0,6));
                st.add(ff.get_id().substring(0,3));
            }
            for (FileBean ff:mDatas4){
                for (String s:st){
                    if (s.equals(ff.get_id())){
                        mDatas3.add(ff);
                    }
                }
            }
        }
    }

    /**
     * Marks the entry whose id is nodeid as the current one in the unit list: "---0" becomes
     * "---1" and "down_load_ok0" becomes "down_load_ok1". Every other entry that carries "---1" is
     * reset to "---0". A nodeid that matches no entry therefore clears the mark from the whole
     * list. Because the tab lists hold the same FileBean objects, these renames also reach mDatas2
     * and mDatas3, although only mAdapter is refreshed here.
     */
    public void updateList1(String nodeid) {
        for (int i = 0; i < mDatas1.size(); i++) {
            FileBean f = mDatas1.get(i);
            // nodeid must not be null, since equals is called on it.
            if (nodeid.equals(f.get_id())) {
                mDatas1.get(i).setName(mDatas1.get(i).getName().replace("---0", "---1").replace("down_load_ok0", "down_load_ok1"));
            } else if (f.getName().contains("---1")) {
                mDatas1.get(i).setName(mDatas1.get(i).getName().replace("---1", "---0"));
            }
        }
        // The list is handed back to the adapter, then notifyDataSetChanged makes the ListView
        // redraw with the new names.
        mAdapter.setList(mDatas1, 3);
        mAdapter.notifyDataSetChanged();
    }
    /**
     * Reading-tab version of updateList1. It applies the same renames to mDatas2 and refreshes
     * mAdapter1.
     */
    public void updateList2(String nodeid) {
        for (int i = 0; i < mDatas2.size(); i++) {
            FileBean f = mDatas2.get(i);
            if (nodeid.equals(f.get_id())) {
                mDatas2.get(i).setName(mDatas2.get(i).getName().replace("---0", "---1").replace("down_load_ok0", "down_load_ok1"));
            } else if (f.getName().contains("---1")) {
                mDatas2.get(i).setName(mDatas2.get(i).getName().replace("---1", "---0"));
            }
        }
        mAdapter1.setList(mDatas2, 3);
        mAdapter1.notifyDataSetChanged();
    }
    /**
     * Vocabulary-tab version, applied to mDatas3 and mAdapter2. playChanged runs all three
     * versions with the same id.
     */
    public void updateList3(String nodeid) {
        for (int i = 0; i < mDatas3.size(); i++) {
            FileBean f = mDatas3.get(i);
            if (nodeid.equals(f.get_id())) {
                mDatas3.get(i).setName(mDatas3.get(i).getName().replace("---0", "---1").replace("down_load_ok0", "down_load_ok1"));
            } else if (f.getName().contains("---1")) {
                mDatas3.get(i).setName(mDatas3.get(i).getName().replace("---1", "---0"));
            }
        }
        mAdapter2.setList(mDatas3, 3);
        mAdapter2.notifyDataSetChanged();
    }

    /**
     * Handles taps in the unit tab. Outside download mode, a tap on a 9-character leaf plays it
     * and then moves the playing mark to it with updateList1; in download mode, taps edit
     * selection flags instead. Before playing, the listener decides how to feed the service. It
     * reloads MainApplication's list when the book or list type changed, or when the service queue
     * is empty. Otherwise it calls playIndex on the queue the service already holds.
     */
    TreeListViewAdapter.OnTreeNodeClickListener unitNodeClickListener=new TreeListViewAdapter.OnTreeNodeClickListener() {
        @Override
        public void onClick(Node node, int position) {
            if (!download) {
                // A tap on a 3-character id shows, as a toast, the part of the node name before
                // the first "---". For example, the name "A---0" shows "A".
                if(node.getId().length()==3){
                    ToastUtil.show(getActivity(), node.getName().split("---")[0]);
                }
                // Only leaves with exactly 9-character ids are played from this tab.
                if (node.isLeaf()&&node.getId().length()==9){
                    if (mService != null) {
                        // p records whether playback was started, so the playing mark moves only
                        // when a branch actually loaded or played something.
                        boolean p = false;
                        // MainApplication holds another book: switch it to this book and reload
                        // its playback list before looking up the index. The list type is not
                        // changed on this path.
                        if (!MainApplication.getBookid().equals(bookid)) {
                            MainApplication.setBookid(bookid);
                            MainApplication.reloadList();
                            // getPlayIndexByList returns -1 when the node is not in the reloaded
                            // list, and in that case nothing is played.
                            int index = MainApplication.getPlayIndexByList(node.getId());
                            if (index != -1) {
                                // An entry whose sourceComplete is not "1" is only played with a
                                // network connection, and it is then also queued with
                                // downloadSource. An entry whose sourceComplete is "1" is loaded
                                // with no network check.
                                if (!"1".equals(MainApplication.getList().get(index).getSourceComplete())) {
                                    if (FucUtil.isNetworkConnected(getActivity())) {
                                        // load receives MainApplication's media wrapper together
                                        // with the index. The branches that keep the service's
                                        // current queue call playIndex with the index only.
                                        mService.load(MainApplication.getMediaWrapper(),index);
                                        // Writes a size of 1048576 to book_detail only when the
                                        // entry has none yet, then starts the download service.
                                        downloadSource(index);
                                        p = true;
                                        // On mobile data the entry still plays, and a warning
                                        // toast is shown as well.
                                        if (FucUtil.is3GConnected(getActivity())) {
                                            ToastUtil.show(getActivity(), "当前处于2G/3G/4G网络，会消耗流量！");
                                        }
                                    } else {
                                        ToastUtil.show(getActivity(), "没有找到网络^_^，无法播放该资源");
                                    }
                                } else {
                                    mService.load(MainApplication.getMediaWrapper(),index);
                                    p = true;
                                }
                            }
                        } else if (MainApplication.getListType().equals("Unit")) {
                            if ((mService.getMedias() != null) && (mService.getMedias().size() > 0)) {
                                int index = MainApplication.getPlayIndexByList(node.getId());
                                if (index != -1) {
                                    if (!"1".equals(MainApplication.getList().get(index).getSourceComplete())) {
                                        if (FucUtil.isNetworkConnected(getActivity())) {
                                            mService.playIndex(index);
                                            downloadSource(index);
                                            p = true;
                                            if (FucUtil.is3GConnected(getActivity())) {
                                                ToastUtil.show(getActivity(), "当前处于2G/3G/4G网络，会消耗流量！");
                                            }
                                        } else {
                                            ToastUtil.show(getActivity(), "没有找到网络^_^，无法播放该资源");
                                        }
                                    } else {
                                        mService.playIndex(index);
                                        p = true;
                                    }
                                } else {
                                    if (FucUtil.isNetworkConnected(getActivity())) {
                                        MainApplication.reloadList();
                                        index = MainApplication.getPlayIndexByList(node.getId());
                                        mService.load(MainApplication.getMediaWrapper(),index);
                                        downloadSource(index);
                                        p = true;
                                        if (FucUtil.is3GConnected(getActivity())) {
                                            ToastUtil.show(getActivity(), "当前处于2G/3G/4G网络，会消耗流量！");
                                        }
                                    } else {
                                        ToastUtil.show(getActivity(), "没有找到网络^_^，无法播放该资源");
                                    }
                                }
                            } else {
                                MainApplication.reloadList();
                                int index = MainApplication.getPlayIndexByList(node.getId());
                                if (index != -1) {
                                    if (!"1".equals(MainApplication.getList().get(index).getSourceComplete())) {
                                        if (FucUtil.isNetworkConnected(getActivity())) {
                                            mService.load(MainApplication.getMediaWrapper(),index);
                                            downloadSource(index);
                                            p = true;
                                            if (FucUtil.is3GConnected(getActivity())) {
                                                ToastUtil.show(getActivity(), "当前处于2G/3G/4G网络，会消耗流量！");
                                            }
                                        } else {
                                            ToastUtil.show(getActivity(), "没有找到网络^_^，无法播放该资源");
                                        }
                                    } else {
                                        mService.load(MainApplication.getMediaWrapper(),index);
                                        p = true;
                                    }
                                }
                            }
                        } else {
                            MainApplication.setListType("Unit");
                            MainApplication.reloadList();
                            int index = MainApplication.getPlayIndexByList(node.getId());
                            if (index != -1) {
                                if (!"1".equals(MainApplication.getList().get(index).getSourceComplete())) {
                                    if (FucUtil.isNetworkConnected(getActivity())) {
                                        mService.load(MainApplication.getMediaWrapper(),index);
                                        downloadSource(index);
                                        p = true;
                                        if (FucUtil.is3GConnected(getActivity())) {
                                            ToastUtil.show(getActivity(), "当前处于2G/3G/4G网络，会消耗流量！");
                                        }
                                    } else {
                                        ToastUtil.show(getActivity(), "没有找到网络^_^，无法播放该资源");
                                    }
                                } else {
                                    mService.load(MainApplication.getMediaWrapper(),index);
                                    p = true;
                                }
                            }
                        }
                        // Moves the "---1" mark to the tapped node only when one of the branches
                        // above started playback.
                        if (p){
                            updateList1(node.getId());
                        }
                    }
                }
            }else {
                String name=node.getName();
                // A leaf flips the flag of its first matching entry, from "$$$1" to "$$$0" or
                // back, and the break stops after that one entry.
                if (node.isLeaf()) {
                    for (int i = 0; i < mDatas1.size(); i++) {
                        FileBean f = mDatas1.get(i);
                        if (node.getId().equals(f.get_id()) && f.getName().contains("$$$1")) {
                            mDatas1.get(i).setName(mDatas1.get(i).getName().replace("$$$1", "$$$0"));
                            break;
                        } else if (node.getId().equals(f.get_id()) && f.getName().contains("$$$0")) {
                            mDatas1.get(i).setName(mDatas1.get(i).getName().replace("$$$0", "$$$1"));
                            break;
                        }
                    }
                    mAdapter.setList(mDatas1, 3);
                    mAdapter.notifyDataSetChanged();
                } else if (node.getpId().length()==1){
                    ToastUtil.show(getActivity(), node.getName().split("---")[0]);
                    if (name.contains("$$$1") && node.getpId().length()==1) {
                        for (int i = 0; i < mDatas1.size(); i++) {
                            if (mDatas1.get(i).get_id().substring(0, 3).equals(node.getId()))
                                mDatas1.get(i).setName(mDatas1.get(i).getName().replace("$$$1", "$$$0"));
                        }
                    } else {
                        for (int i = 0; i < mDatas1.size(); i++) {
                            if (mDatas1.get(i).get_id().substring(0, 3).equals(node.getId()))
                                mDatas1.get(i).setName(mDatas1.get(i).getName().replace("$$$0", "$$$1"));
                        }
                    }
                    // Entries of other tabs that share these FileBean objects change too, but only
                    // the unit adapter is refreshed here.
                    mAdapter.setList(mDatas1, 3);
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    };
    /**
     * Reading-tab counterpart of unitNodeClickListener. It works on mDatas2 and mAdapter1 and uses
     * the "Reading" list type.
     */
    TreeListViewAdapter.OnTreeNodeClickListener readingNodeClickListener=new TreeListViewAdapter.OnTreeNodeClickListener() {
        @Override
        public void onClick(Node node, int position) {
            if (!download) {
                if(node.getId().length()==3){
                    ToastUtil.show(getActivity(), node.getName().split("---")[0]);
                }
                // Any leaf whose id is longer than 8 characters is played here, a wider test than
                // the unit tab's exact length of 9.
                if (node.isLeaf()&&node.getId().length()>8){
                    if (mService != null) {
                        boolean p = false;
                        // The playback list belongs to another book: switch to this book and
                        // reload before looking the node up.
                        if (!MainApplication.getBookid().equals(bookid)) {
                            MainApplication.setBookid(bookid);
                            MainApplication.reloadList();
                            int index = MainApplication.getPlayIndexByList(node.getId());
                            if (index != -1) {
                                if (!"1".equals(MainApplication.getList().get(index).getSourceComplete())) {
                                    if (FucUtil.isNetworkConnected(getActivity())) {
                                        mService.load(MainApplication.getMediaWrapper(),index);
                                        downloadSource(index);
                                        p = true;
                                        if (FucUtil.is3GConnected(getActivity())) {
                                            ToastUtil.show(getActivity(), "当前处于2G/3G/4G网络，会消耗流量！");
                                        }
                                    } else {
                                        ToastUtil.show(getActivity(), "没有找到网络^_^，无法播放该资源");
                                    }
                                } else {
                                    mService.load(MainApplication.getMediaWrapper(),index);
                                    p = true;
                                }
                            }
                        } else if (MainApplication.getListType().equals("Reading")) {
                            if ((mService.getMedias() != null) && (mService.getMedias().size() > 0)) {
                                int index = MainApplication.getPlayIndexByList(node.getId());
                                if (index != -1) {
                                    if (!"1".equals(MainApplication.getList().get(index).getSourceComplete())) {
                                        if (FucUtil.isNetworkConnected(getActivity())) {
                                            mService.playIndex(index);
                                            downloadSource(index);
                                            p = true;
                                            if (FucUtil.is3GConnected(getActivity())) {
                                                ToastUtil.show(getActivity(), "当前处于2G/3G/4G网络，会消耗流量！");
                                            }
                                        } else {
                                            ToastUtil.show(getActivity(), "没有找到网络^_^，无法播放该资源");
                                        }
                                    } else {
                                        mService.playIndex(index);
                                        p = true;
                                    }
                                } else {
                                    if (FucUtil.isNetworkConnected(getActivity())) {
                                        MainApplication.reloadList();
                                        index = MainApplication.getPlayIndexByList(node.getId());
                                        mService.load(MainApplication.getMediaWrapper(),index);
                                        downloadSource(index);
                                        p = true;
                                        if (FucUtil.is3GConnected(getActivity())) {
                                            ToastUtil.show(getActivity(), "当前处于2G/3G/4G网络，会消耗流量！");
                                        }
                                    } else {
                                        ToastUtil.show(getActivity(), "没有找到网络^_^，无法播放该资源");
                                    }
                                }
                            } else {
                                MainApplication.reloadList();
                                int index = MainApplication.getPlayIndexByList(node.getId());
                                if (index != -1) {
                                    if (!"1".equals(MainApplication.getList().get(index).getSourceComplete())) {
                                        if (FucUtil.isNetworkConnected(getActivity())) {
                                            mService.load(MainApplication.getMediaWrapper(),index);
                                            downloadSource(index);
                                            p = true;
                                            if (FucUtil.is3GConnected(getActivity())) {
                                                ToastUtil.show(getActivity(), "当前处于2G/3G/4G网络，会消耗流量！");
                                            }
                                        } else {
                                            ToastUtil.show(getActivity(), "没有找到网络^_^，无法播放该资源");
                                        }
                                    } else {
                                        mService.load(MainApplication.getMediaWrapper(),index);
                                        p = true;
                                    }
                                }
                            }
                        } else {
                            MainApplication.setListType("Reading");
                            MainApplication.reloadList();
                            int index = MainApplication.getPlayIndexByList(node.getId());
                            if (index != -1) {
                                if (!"1".equals(MainApplication.getList().get(index).getSourceComplete())) {
                                    if (FucUtil.isNetworkConnected(getActivity())) {
                                        mService.load(MainApplication.getMediaWrapper(),index);
                                        downloadSource(index);
                                        p = true;
                                        if (FucUtil.is3GConnected(getActivity())) {
                                            ToastUtil.show(getActivity(), "当前处于2G/3G/4G网络，会消耗流量！");
                                        }
                                    } else {
                                        ToastUtil.show(getActivity(), "没有找到网络^_^，无法播放该资源");
                                    }
                                } else {
                                    mService.load(MainApplication.getMediaWrapper(),index);
                                    p = true;
                                }
                            }
                        }
                        // Only a started playback moves the "---1" mark inside the reading list.
                        if (p){
                            updateList2(node.getId());
                        }
                    }
                }
            }else {
                String name=node.getName();
                if (node.isLeaf()) {
                    for (int i = 0; i < mDatas2.size(); i++) {
                        FileBean f = mDatas2.get(i);
                        if (node.getId().equals(f.get_id()) && f.getName().contains("$$$1")) {
                            mDatas2.get(i).setName(mDatas2.get(i).getName().replace("$$$1", "$$$0"));
                            break;
                        } else if (node.getId().equals(f.get_id()) && f.getName().contains("$$$0")) {
                            mDatas2.get(i).setName(mDatas2.get(i).getName().replace("$$$0", "$$$1"));
                            break;
                        }
                    }
                    mAdapter1.setList(mDatas2, 3);
                    mAdapter1.notifyDataSetChanged();
                } else if (node.getpId().length()==1){
                    ToastUtil.show(getActivity(), node.getName().split("---")[0]);
                    if (name.contains("$$$1") && node.getpId().length()==1) {
                        for (int i = 0; i < mDatas2.size(); i++) {
                            if (mDatas2.get(i).get_id().substring(0, 3).equals(node.getId()))
                                mDatas2.get(i).setName(mDatas2.get(i).getName().replace("$$$1", "$$$0"));
                        }
                    } else {
                        for (int i = 0; i < mDatas2.size(); i++) {
                            if (mDatas2.get(i).get_id().substring(0, 3).equals(node.getId()))
                                mDatas2.get(i).setName(mDatas2.get(i).getName().replace("$$$0", "$$$1"));
                        }
                    }
                    mAdapter1.setList(mDatas2, 3);
                    mAdapter1.notifyDataSetChanged();
                }
            }
        }
    };
    /**
     * Vocabulary-tab counterpart of unitNodeClickListener. It works on mDatas3 and mAdapter2 and
     * uses the "Vocabulary" list type.
     */
    TreeListViewAdapter.OnTreeNodeClickListener vocabularyNodeClickListener=new TreeListViewAdapter.OnTreeNodeClickListener() {
        @Override
        public void onClick(Node node, int position) {
            if (!download) {
                if(node.getId().length()==3){
                    ToastUtil.show(getActivity(), node.getName().split("---")[0]);
                }
                // As in the reading tab, any leaf with an id longer than 8 characters is playable.
                if (node.isLeaf()&&node.getId().length()>8){
                    if (mService != null) {
                        boolean p = false;
                        // Another book is in MainApplication: set this book and reload before
                        // resolving the index.
                        if (!MainApplication.getBookid().equals(bookid)) {
                            MainApplication.setBookid(bookid);
                            MainApplication.reloadList();
                            int index = MainApplication.getPlayIndexByList(node.getId());
                            if (index != -1) {
                                if (!"1".equals(MainApplication.getList().get(index).getSourceComplete())) {
                                    if (FucUtil.isNetworkConnected(getActivity())) {
                                        mService.load(MainApplication.getMediaWrapper(),index);
                                        downloadSource(index);
                                        p = true;
                                        if (FucUtil.is3GConnected(getActivity())) {
                                            ToastUtil.show(getActivity(), "当前处于2G/3G/4G网络，会消耗流量！");
                                        }
                                    } else {
                                        ToastUtil.show(getActivity(), "没有找到网络^_^，无法播放该资源");
                                    }
                                } else {
                                    mService.load(MainApplication.getMediaWrapper(),index);
                                    p = true;
                                }
                            }
                        } else if (MainApplication.getListType().equals("Vocabulary")) {
                            if ((mService.getMedias() != null) && (mService.getMedias().size() > 0)) {
                                int index = MainApplication.getPlayIndexByList(node.getId());
                                if (index != -1) {
                                    if (!"1".equals(MainApplication.getList().get(index).getSourceComplete())) {
                                        if (FucUtil.isNetworkConnected(getActivity())) {
                                            mService.playIndex(index);
                                            downloadSource(index);
                                            p = true;
                                            if (FucUtil.is3GConnected(getActivity())) {
                                                ToastUtil.show(getActivity(), "当前处于2G/3G/4G网络，会消耗流量！");
                                            }
                                        } else {
                                            ToastUtil.show(getActivity(), "没有找到网络^_^，无法播放该资源");
                                        }
                                    } else {
                                        mService.playIndex(index);
                                        p = true;
                                    }
                                } else {
                                    if (FucUtil.isNetworkConnected(getActivity())) {
                                        MainApplication.reloadList();
                                        index = MainApplication.getPlayIndexByList(node.getId());
                                        mService.load(MainApplication.getMediaWrapper(),index);
                                        downloadSource(index);
                                        p = true;
                                        if (FucUtil.is3GConnected(getActivity())) {
                                            ToastUtil.show(getActivity(), "当前处于2G/3G/4G网络，会消耗流量！");
                                        }
                                    } else {
                                        ToastUtil.show(getActivity(), "没有找到网络^_^，无法播放该资源");
                                    }
                                }
                            } else {
                                MainApplication.reloadList();
                                int index = MainApplication.getPlayIndexByList(node.getId());
                                if (index != -1) {
                                    if (!"1".equals(MainApplication.getList().get(index).getSourceComplete())) {
                                        if (FucUtil.isNetworkConnected(getActivity())) {
                                            mService.load(MainApplication.getMediaWrapper(),index);
                                            downloadSource(index);
                                            p = true;
                                            if (FucUtil.is3GConnected(getActivity())) {
                                                ToastUtil.show(getActivity(), "当前处于2G/3G/4G网络，会消耗流量！");
                                            }
                                        } else {
                                            ToastUtil.show(getActivity(), "没有找到网络^_^，无法播放该资源");
                                        }
                                    } else {
                                        mService.load(MainApplication.getMediaWrapper(),index);
                                        p = true;
                                    }
                                }
                            }
                        } else {
                            MainApplication.setListType("Vocabulary");
                            MainApplication.reloadList();
                            int index = MainApplication.getPlayIndexByList(node.getId());
                            if (index != -1) {
                                if (!"1".equals(MainApplication.getList().get(index).getSourceComplete())) {
                                    if (FucUtil.isNetworkConnected(getActivity())) {
                                        mService.load(MainApplication.getMediaWrapper(),index);
                                        downloadSource(index);
                                        p = true;
                                        if (FucUtil.is3GConnected(getActivity())) {
                                            ToastUtil.show(getActivity(), "当前处于2G/3G/4G网络，会消耗流量！");
                                        }
                                    } else {
                                        ToastUtil.show(getActivity(), "没有找到网络^_^，无法播放该资源");
                                    }
                                } else {
                                    mService.load(MainApplication.getMediaWrapper(),index);
                                    p = true;
                                }
                            }
                        }
                        // The playing mark in mDatas3 moves only after a successful load or play.
                        if (p){
                            updateList3(node.getId());
                        }
                    }
                }
            }else {
                String name=node.getName();
                if (node.isLeaf()) {
                    for (int i = 0; i < mDatas3.size(); i++) {
                        FileBean f = mDatas3.get(i);
                        if (node.getId().equals(f.get_id()) && f.getName().contains("$$$1")) {
                            mDatas3.get(i).setName(mDatas3.get(i).getName().replace("$$$1", "$$$0"));
                            break;
                        } else if (node.getId().equals(f.get_id()) && f.getName().contains("$$$0")) {
                            mDatas3.get(i).setName(mDatas3.get(i).getName().replace("$$$0", "$$$1"));
                            break;
                        }
                    }
                    mAdapter2.setList(mDatas3, 3);
                    mAdapter2.notifyDataSetChanged();
                } else if (node.getpId().length()==1){
                    ToastUtil.show(getActivity(), node.getName().split("---")[0]);
                    if (name.contains("$$$1") && node.getpId().length()==1) {
                        for (int i = 0; i < mDatas3.size(); i++) {
                            if (mDatas3.get(i).get_id().substring(0, 3).equals(node.getId()))
                                mDatas3.get(i).setName(mDatas3.get(i).getName().replace("$$$1", "$$$0"));
                        }
                    } else {
                        for (int i = 0; i < mDatas3.size(); i++) {
                            if (mDatas3.get(i).get_id().substring(0, 3).equals(node.getId()))
                                mDatas3.get(i).setName(mDatas3.get(i).getName().replace("$$$0", "$$$1"));
                        }
                    }
                    mAdapter2.setList(mDatas3, 3);
                    mAdapter2.notifyDataSetChanged();
                }
            }
        }
    };

    /**
     * Scrolls the pager to the tapped tab and recolors the labels. A tap on the tab that currIndex
     * already names is ignored. currIndex itself is changed only in onSwitched.
     */
    View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tree_t1:
                    if (currIndex != 0) {
                        mViewPager.scrollTo(0);
                        tree_t1.setTextColor(getActivity().getResources().getColor(
                                R.color.white));
                        tree_t2.setTextColor(getActivity().getResources().getColor(
                                R.color.orange200));
                        tree_t3.setTextColor(getActivity().getResources().getColor(
                                R.color.orange200));
                    }
                    break;
                case R.id.tree_t2:
                    if (currIndex != 1) {
                        mViewPager.scrollTo(1);
                        tree_t1.setTextColor(getActivity().getResources().getColor(
                                R.color.orange200));
                        tree_t2.setTextColor(getActivity().getResources().getColor(
                                R.color.white));
                        tree_t3.setTextColor(getActivity().getResources().getColor(
                                R.color.orange200));
                    }
                    break;
                case R.id.tree_t3:
                    if (currIndex != 2) {
                        mViewPager.scrollTo(2);
                        tree_t1.setTextColor(getActivity().getResources().getColor(
                                R.color.orange200));
                        tree_t2.setTextColor(getActivity().getResources().getColor(
                                R.color.orange200));
                        tree_t3.setTextColor(getActivity().getResources().getColor(
                                R.color.white));
                    }
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Only onSwitched acts; the other callbacks are left empty.
     */
    private final FlingViewGroup.ViewSwitchListener mViewSwitchListener = new FlingViewGroup.ViewSwitchListener() {
        public void onSwitching(float percentage) {

        }

        // Runs when the pager settles on a page and does nothing if that page equals currIndex. It
        // recolors the labels and slides the indicator from the old tab's offset to the new one.
        // For example, from page 2 to page 0 on a 1080-pixel display, it moves from x = 706 to x =
        // 0.
        public void onSwitched(int whichPage) {
            if (currIndex != whichPage) {
                TranslateAnimation animation = null;
                switch (whichPage) {
                    case 0:
                        tree_t1.setTextColor(getActivity().getResources().getColor(
                                R.color.white));
                        tree_t2.setTextColor(getActivity().getResources().getColor(
                                R.color.orange200));
                        tree_t3.setTextColor(getActivity().getResources().getColor(
                                R.color.orange200));
                        // The start point depends on the page being left. Since whichPage differs
                        // from currIndex, exactly one of the two tests matches for pages 0 to 2.
                        if (currIndex == 1) {
                            animation = new TranslateAnimation(one, 0, 0, 0);
                        } else if (currIndex == 2) {
                            animation = new TranslateAnimation(two, 0, 0, 0);
                        }
                        break;
                    case 1:
                        tree_t1.setTextColor(getActivity().getResources().getColor(
                                R.color.orange200));
                        tree_t2.setTextColor(getActivity().getResources().getColor(
                                R.color.white));
                        tree_t3.setTextColor(getActivity().getResources().getColor(
                                R.color.orange200));
                        if (currIndex == 0) {
                            animation = new TranslateAnimation(zero, one, 0, 0);
                        } else if (currIndex == 2) {
                            animation = new TranslateAnimation(two, one, 0, 0);
                        }
                        break;
                    case 2:
                        tree_t1.setTextColor(getActivity().getResources().getColor(
                                R.color.orange200));
                        tree_t2.setTextColor(getActivity().getResources().getColor(
                                R.color.orange200));
                        tree_t3.setTextColor(getActivity().getResources().getColor(
                                R.color.white));
                        if (currIndex == 0) {
                            animation = new TranslateAnimation(zero, two, 0, 0);
                        } else if (currIndex == 1) {
                            animation = new TranslateAnimation(one, two, 0, 0);
                        }
                        break;
                }
                // Assigned after the switch, because the start point above has to be chosen from
                // the old page.
                currIndex = whichPage;
                animation.setFillAfter(true);// True:图片停在动画结束位置
                // The slide lasts 150 milliseconds.
                animation.setDuration(150);
                img_menu.startAnimation(animation);
            }
        }

        public void onTouchDown() {

        }

        public void onTouchUp() {

        }

        public void onTouchClick() {

        }

        public void onBackSwitched() {

        }
    };

    /**
     * Passes the id of MainApplication's current audio to all three lists; with no current audio
     * nothing changes. Because the lists share FileBean objects, updateList1 already renames most
     * shared entries. The two later calls mainly refresh mAdapter1 and mAdapter2 so their views
     * show the change.
     */
    public  void playChanged() {
        if(MainApplication.getCurrentAudio()!=null){
            String nodeid=MainApplication.getCurrentAudio().getId();
            updateList1(nodeid);
            updateList2(nodeid);
            updateList3(nodeid);
        }
    }

    /*下载管理*/

    public void downloadSource(int i){
        if (i!=-1&&(MainApplication.getList().get(i).getSourceSize()==null||
                "".equals(MainApplication.getList().get(i).getSourceSize()))) {
            // Only the constant size is concatenated into the SQL. The book id and node id are
            // bound as parameters 1 and 2.
            String sql = "update book_detail set sourceSize='"+1*1024*1024+"' where book_id=? and nodeid=? ";
            SQLiteDatabase db = database.getWritableDatabase();
            SQLiteStatement stat = db.compileStatement(sql);
            // The single update runs inside a transaction that setTransactionSuccessful marks for
            // commit and endTransaction closes.
            db.beginTransaction();
            stat.bindString(1, bookid);
            stat.bindString(2, MainApplication.getList().get(i).getId());
            stat.executeInsert();
            db.setTransactionSuccessful();
            db.endTransaction();
            MainApplication.getList().get(i).setSourceSize("1");
            downloadSource();
        }
    }
    /**
     * Starts DownloadService with isCheckDownload set to false in its extras, then registers this
     * book with MainApplication.addDownloadBookId. It is called after book_detail rows were
     * written, both by the single-entry path and by doDownload.
     */
    public void downloadSource(){
        Intent intent = new Intent();
        intent.setClass(getActivity(),DownloadService.class);
        Bundle bundle =new Bundle();
        bundle.putBoolean("isCheckDownload", false);
        intent.putExtras(bundle);
        getActivity().startService(intent);
        MainApplication.addDownloadBookId(bookid);
    }


    /* 我的下载管理 */

    boolean download=false;

    /**
     * Enters download mode: sets download and turns every "===0" into "===1" in the three lists,
     * refreshing each adapter. Because entries are shared, the passes over mDatas2 and mDatas3
     * mostly find names already rewritten through mDatas1, and for those the replace changes
     * nothing.
     */
    public void download() {
        download = true;
        for (int i=0;i<mDatas1.size();i++){
            mDatas1.get(i).setName(mDatas1.get(i).getName().replace("===0", "===1"));
        }
        mAdapter.setList(mDatas1, 3);
        mAdapter.notifyDataSetChanged();
        for (int i=0;i<mDatas2.size();i++){
            mDatas2.get(i).setName(mDatas2.get(i).getName().replace("===0", "===1"));
        }
        mAdapter1.setList(mDatas2, 3);
        mAdapter1.notifyDataSetChanged();
        for (int i=0;i<mDatas3.size();i++){
            mDatas3.get(i).setName(mDatas3.get(i).getName().replace("===0", "===1"));
        }
        mAdapter2.setList(mDatas3, 3);
        mAdapter2.notifyDataSetChanged();
    }
    /**
     * Leaves download mode by reversing download(). The "$$$" selection flags are left as they
     * are.
     */
    public void downloadCancel() {
        download = false;
        for (int i=0;i<mDatas1.size();i++){
            mDatas1.get(i).setName(mDatas1.get(i).getName().replace("===1", "===0"));
        }
        mAdapter.setList(mDatas1, 3);
        mAdapter.notifyDataSetChanged();
        for (int i=0;i<mDatas2.size();i++){
            mDatas2.get(i).setName(mDatas2.get(i).getName().replace("===1", "===0"));
        }
        mAdapter1.setList(mDatas2, 3);
        mAdapter1.notifyDataSetChanged();
        for (int i=0;i<mDatas3.size();i++){
            mDatas3.get(i).setName(mDatas3.get(i).getName().replace("===1", "===0"));
        }
        mAdapter2.setList(mDatas3, 3);
        mAdapter2.notifyDataSetChanged();
    }

    /**
     * Sets "$$$1" on every entry in all three lists, not only on the page in view. doDownload
     * later takes only the entries of the page in view.
     */
    public void selectAll() {
        for (int i=0;i<mDatas1.size();i++){
            mDatas1.get(i).setName(mDatas1.get(i).getName().replace("$$$0", "$$$1"));
        }
        mAdapter.setList(mDatas1, 3);
        mAdapter.notifyDataSetChanged();
        for (int i=0;i<mDatas2.size();i++){
            mDatas2.get(i).setName(mDatas2.get(i).getName().replace("$$$0", "$$$1"));
        }
        mAdapter1.setList(mDatas2, 3);
        mAdapter1.notifyDataSetChanged();
        for (int i=0;i<mDatas3.size();i++){
            mDatas3.get(i).setName(mDatas3.get(i).getName().replace("$$$0", "$$$1"));
        }
        mAdapter2.setList(mDatas3, 3);
        mAdapter2.notifyDataSetChanged();
    }
    /**
     * Clears every "$$$1" selection in the three lists and refreshes all three adapters.
     */
    public void noSelectAll() {
        for (int i=0;i<mDatas1.size();i++){
            mDatas1.get(i).setName(mDatas1.get(i).getName().replace("$$$1", "$$$0"));
        }
        mAdapter.setList(mDatas1, 3);
        mAdapter.notifyDataSetChanged();
        for (int i=0;i<mDatas2.size();i++){
            mDatas2.get(i).setName(mDatas2.get(i).getName().replace("$$$1", "$$$0"));
        }
        mAdapter1.setList(mDatas2, 3);
        mAdapter1.notifyDataSetChanged();
        for (int i=0;i<mDatas3.size();i++){
            mDatas3.get(i).setName(mDatas3.get(i).getName().replace("$$$1", "$$$0"));
        }
        mAdapter2.setList(mDatas3, 3);
        mAdapter2.notifyDataSetChanged();
    }
    /**
     * Queues the selected leaves of the page in view and starts the download service. An entry
     * counts when its id has 9 characters and its name holds both "===1" (set by download()) and
     * "$$$1" (selected). Each such entry gets "down_load_ok1" in its name and sourceSize 1048576
     * in book_detail. On mobile data this waits for confirmation in a dialog, on Wi-Fi it runs at
     * once, and with neither it only shows a toast.
     */
    public void doDownload() {
        // The mobile-data test comes first, so whenever it is true the Wi-Fi branch is never
        // reached.
        if (FucUtil.is3GConnected(getActivity())) {
            AlertDialog.Builder ad = new AlertDialog.Builder(getActivity());
            ad.setTitle("当前使用2G/3G/4G流量\n是否继续下载？")
                    .setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    // df turns true once any entry is written. It decides between
                                    // the queued toast and the nothing-selected toast.
                                    boolean df = false;
                                    // The page position picks the list by the order set in
                                    // onCreateView: 0 unit, 1 reading, 2 vocabulary.
                                    if (mViewPager.getPosition() == 0) {
                                        String sql = "update book_detail set sourceSize='"+1*1024*1024+"' where book_id=? and nodeid=? ";
                                        SQLiteDatabase db = database.getWritableDatabase();
                                        SQLiteStatement stat = db.compileStatement(sql);
                                        db.beginTransaction();
                                        // One compiled statement is rebound and executed for each
                                        // selected entry, all inside one transaction.
                                        for (int i = 0; i < mDatas1.size(); i++) {
                                            if (mDatas1.get(i).get_id().length() == 9 && mDatas1.get(i).getName().contains("===1")
                                                    && mDatas1.get(i).getName().contains("$$$1")) {
                                                mDatas1.get(i).setName(mDatas1.get(i).getName().replace("down_load_ok0", "down_load_ok1"));
                                                df = true;
                                                stat.bindString(1, bookid);
                                                stat.bindString(2, mDatas1.get(i).get_id());
                                                stat.executeInsert();
                                            }
                                        }
                                        db.setTransactionSuccessful();
                                        db.endTransaction();
                                    } else if (mViewPager.getPosition() == 1) {
                                        String sql = "update book_detail set sourceSize='"+1*1024*1024+"' where book_id=? and nodeid=? ";
                                        SQLiteDatabase db = database.getWritableDatabase();
                                        SQLiteStatement stat = db.compileStatement(sql);
                                        db.beginTransaction();
                                        for (int i = 0; i < mDatas2.size(); i++) {
                                            if (mDatas2.get(i).get_id().length() == 9 && mDatas2.get(i).getName().contains("===1")
                                                    && mDatas2.get(i).getName().contains("$$$1")) {
                                                mDatas2.get(i).setName(mDatas2.get(i).getName().replace("down_load_ok0", "down_load_ok1"));
                                                df = true;
                                                stat.bindString(1, bookid);
                                                stat.bindString(2, mDatas2.get(i).get_id());
                                                stat.executeInsert();
                                            }
                                        }
                                        db.setTransactionSuccessful();
                                        db.endTransaction();
                                    } else if (mViewPager.getPosition() == 2) {
                                        String sql = "update book_detail set sourceSize='"+1*1024*1024+"' where book_id=? and nodeid=? ";
                                        SQLiteDatabase db = database.getWritableDatabase();
                                        SQLiteStatement stat = db.compileStatement(sql);
                                        db.beginTransaction();
                                        for (int i = 0; i < mDatas3.size(); i++) {
                                            if (mDatas3.get(i).get_id().length() == 9 && mDatas3.get(i).getName().contains("===1")
                                                    && mDatas3.get(i).getName().contains("$$$1")) {
                                                mDatas3.get(i).setName(mDatas3.get(i).getName().replace("down_load_ok0", "down_load_ok1"));
                                                df = true;
                                                stat.bindString(1, bookid);
                                                stat.bindString(2, mDatas3.get(i).get_id());
                                                stat.executeInsert();
                                            }
                                        }
                                        db.setTransactionSuccessful();
                                        db.endTransaction();
                                    }
                                    // As on the Wi-Fi path below, the download service is
                                    // started only when at least one row was queued.
                                    if (df) {
                                        ToastUtil.show(getActivity(), "资源已加载到下载队列！");
                                        // The download service fetches over mobile data only
                                        // once the user has accepted it.
                                        MainApplication.is4gplay = true;
                                        downloadSource();
                                    } else {
                                        ToastUtil.show(getActivity(), "请选择资源！");
                                    }
                                }
                            });
            // Cancel closes the dialog without writing anything.
            ad.setNegativeButton("取消", null);
            ad.show();
        } else if (FucUtil.isWifiConnected(getActivity())) {
            // Same selection and writes as the confirmed mobile-data path, but
            // MainApplication.is4gplay is left unchanged.
            boolean df = false;
            if (mViewPager.getPosition() == 0) {
                String sql = "update book_detail set sourceSize='"+1*1024*1024+"' where book_id=? and nodeid=? ";
                SQLiteDatabase db = database.getWritableDatabase();
                SQLiteStatement stat = db.compileStatement(sql);
                db.beginTransaction();
                // The 9-character test keeps parent rows out, even though selectAll also sets
                // "$$$1" and download() sets "===1" on their names.
                for (int i = 0; i < mDatas1.size(); i++) {
                    if (mDatas1.get(i).get_id().length() == 9 && mDatas1.get(i).getName().contains("===1")
                            && mDatas1.get(i).getName().contains("$$$1")) {
                        mDatas1.get(i).setName(mDatas1.get(i).getName().replace("down_load_ok0","down_load_ok1"));
                        df = true;
                        stat.bindString(1, bookid);
                        stat.bindString(2, mDatas1.get(i).get_id());
                        stat.executeInsert();
                    }
                }
                db.setTransactionSuccessful();
                db.endTransaction();
            } else if (mViewPager.getPosition() == 1) {
                String sql = "update book_detail set sourceSize='"+1*1024*1024+"' where book_id=? and nodeid=? ";
                SQLiteDatabase db = database.getWritableDatabase();
                SQLiteStatement stat = db.compileStatement(sql);
                db.beginTransaction();
                for (int i = 0; i < mDatas2.size(); i++) {
                    if (mDatas2.get(i).get_id().length() == 9 && mDatas2.get(i).getName().contains("===1")
                            && mDatas2.get(i).getName().contains("$$$1")) {
                        mDatas2.get(i).setName(mDatas2.get(i).getName().replace("down_load_ok0","down_load_ok1"));
                        df = true;
                        stat.bindString(1, bookid);
                        stat.bindString(2, mDatas2.get(i).get_id());
                        stat.executeInsert();
                    }
                }
                db.setTransactionSuccessful();
                db.endTransaction();
            } else if (mViewPager.getPosition() == 2) {
                String sql = "update book_detail set sourceSize='"+1*1024*1024+"' where book_id=? and nodeid=? ";
                SQLiteDatabase db = database.getWritableDatabase();
                SQLiteStatement stat = db.compileStatement(sql);
                db.beginTransaction();
                for (int i = 0; i < mDatas3.size(); i++) {
                    if (mDatas3.get(i).get_id().length() == 9 && mDatas3.get(i).getName().contains("===1")
                            && mDatas3.get(i).getName().contains("$$$1")) {
                        mDatas3.get(i).setName(mDatas3.get(i).getName().replace("down_load_ok0","down_load_ok1"));
                        df = true;
                        stat.bindString(1, bookid);
                        stat.bindString(2, mDatas3.get(i).get_id());
                        stat.executeInsert();
                    }
                }
                db.setTransactionSuccessful();
                db.endTransaction();
            }
            if (df) {
                ToastUtil.show(getActivity(), "资源已加载到下载队列！");
               downloadSource();
            } else {
                ToastUtil.show(getActivity(), "请选择资源！");
            }
        } else
            ToastUtil.show(getActivity(), "网络，你跑哪儿去了？");
    }

}
