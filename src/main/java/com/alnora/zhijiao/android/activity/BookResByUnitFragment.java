/*
 * Shows one textbook unit's resources as a sectioned list, opens practice screens or hands
 * playable resources to the shared playback service, and manages per-resource downloads. onCreate
 * reads the unit, roles and book id from the hosting activity's intent and re-attaches the
 * download listener to downloads DownloadResourceHelper has recorded. onViewCreated and onResume
 * then build the list from that unit. Item clicks are routed by resource type: some open
 * TestReportActivity or DialogueReportActivity, and others build a same-type playlist in
 * MainApplication's static state and load it into mService. Static MainApplication flags carry
 * state across screens, such as whether metered-network use was accepted or a video has ended.
 */
package com.alnora.zhijiao.android.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.ta.utdid2.android.utils.NetworkUtils;
import com.umeng.analytics.MobclickAgent;
import com.alnora.DialogueReportActivity;
import com.alnora.TestReportActivity;
import com.alnora.entity.BookDetail;
import com.alnora.entity.BookRoles;
import com.alnora.entity.EventDownloadResource;
import com.alnora.entity.EventRefreshList;
import com.alnora.util.DownloadResourceHelper;
import com.alnora.util.FucUtil;
import com.alnora.util.GsonUtils;
import com.alnora.util.ToastUtil;
import com.alnora.zhijiao.android.R;
import com.alnora.zhijiao.android.adapter.BookResourceAdapter;
import com.alnora.zhijiao.android.adapter.BookResourceSectionedAdapter;
import com.alnora.zhijiao.android.domain.bookdetail.BookDetailByUnit;
import com.alnora.zhijiao.android.domain.bookdetail.BookDetailResource;
import com.alnora.zhijiao.android.domain.bookdetail.BookUnit;
import com.alnora.zhijiao.android.domain.bookdetail.BookUnitChildren;
import com.alnora.zhijiao.android.domain.bookdetail.DownloadResourceBean;
import com.alnora.zhijiao.android.domain.bookdetail.DownloadResourceItemBean;
import com.alnora.zhijiao.android.view.NoticeDialogCommen;
import com.alnora.zhijiao.android.zhijiaoutil.RegexUtil;
import com.alnora.zhijiao.android.zhijiaoutil.SharePCach;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.videolan.vlc.MainApplication;
import org.videolan.vlc.PlaybackService;

/**
 * 按单元展示资源列表
 */

public class BookResByUnitFragment extends BookResBaseFragment implements BookResourceAdapter.BookResourceCallback {

    /**
     * Set in onCreate from the "bookId" intent extra, which replaces this empty default and may be
     * null when the extra is absent.
     */
    private String bookId = "";
    private TextView tvTitle;
    private RecyclerView recyclerView;
    /**
     * Unit passed in the "data" extra. When it is null, view setup and list building are skipped,
     * so tvTitle, recyclerView and adapter stay null.
     */
    private BookUnit mBookUnit;
    /**
     * Created in initialData and replaced each time the list is rebuilt. It is null before then,
     * which is why every download and event callback checks it.
     */
    private BookResourceAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching to the container; the views inside are looked up later in
        // initialView.
        View view = inflater.inflate(R.layout.fragment_book_unit_resource, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // initialView must run before initialData, because initialData writes to tvTitle and
        // recyclerView.
        if(mBookUnit!=null) {
            initialView(view);
            initialData();
        }
    }

    /**
     * Guards the one-time playlist load in onConnected so it happens at most once per fragment
     * instance, even if the service connects again.
     */
    private boolean alreadyLoaded;
    @Override
    public void onConnected(PlaybackService service) {
        super.onConnected(service);
        // Reloads the stored playlist at the stored index only when the service is neither playing
        // nor able to switch to video, so running playback is not replaced.
        if (!mService.isPlaying() && !mService.canSwitchToVideo() && !alreadyLoaded){
            alreadyLoaded = true;
            mService.load1(MainApplication.getMediaWrapper(), MainApplication.getPlayIndex());
        }
    }

    /**
     * True whenever the list is dragging or settling; progress callbacks return early while it is
     * set, which avoids row redraws during a scroll.
     */
    private boolean isScrolling;

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("DYZYLB");
        // Rebuilds the adapter on every resume, so is_new flags and download states changed on
        // other screens show up when the user returns.
        if(mBookUnit!=null) {
            initialData();
        }
        // Message 1 fires after 200 ms. The handler clears video_tag and then either reloads the
        // stored playlist or resumes playback and switches to video.
        if(MainApplication.video_tag){
            Log.e("----------","lock----"+MainApplication.isVideoEnd);
            mHandler.sendEmptyMessageDelayed(1,200);
        }

        // The end flag is reset here and again in the handler. Message 17 reloads the item at the
        // stored play index after 200 ms.
        if(MainApplication.isVideoEnd == 1){
            MainApplication.isVideoEnd = 0;
            Log.e("----------","end----"+MainApplication.isVideoEnd);
            mHandler.sendEmptyMessageDelayed(17,200);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() != null) {
            // Casts the serializable extras "data", "roles" and "mBookUnit" to their expected
            // types; a different stored type would throw ClassCastException here.
            mBookUnit = (BookUnit) getActivity().getIntent().getSerializableExtra("data");
            bookRoles = (ArrayList<BookRoles>) getActivity().getIntent().getSerializableExtra("roles");
            mBookUnits = (BookDetailByUnit) getActivity().getIntent().getSerializableExtra("mBookUnit");
            bookId = getActivity().getIntent().getStringExtra("bookId");
            if (mBookUnit != null) {
                // Replaces the listener on each recorded download id, so downloads started before
                // this instance existed report progress to this fragment's adapter. This only
                // happens when a unit was passed.
                DownloadResourceBean downloadResourceBean = DownloadResourceHelper.getInstance().getDownloadResource(getActivity());
                if (downloadResourceBean != null) {
                    for (DownloadResourceItemBean itemBean: downloadResourceBean.getHashMap().values()){
                        FileDownloader.getImpl().replaceListener(itemBean.getDownloadId(), fileDownloadSampleListener);
                    }
                }
            }
        }
    }

    private void initialView(View view) {
        tvTitle = (TextView) view.findViewById(R.id.tv_unit_title);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        // Scroll state is tracked only to throttle download progress updates; onScrolled does
        // nothing beyond the default.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                Log.d("onScrollStateChanged","newState="+newState);
                // Any state other than idle counts as scrolling.
                isScrolling = !(newState == RecyclerView.SCROLL_STATE_IDLE);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    private void initialData() {
        // Flattens every section's resources into list, in order, and builds one header per
        // section. Each header's first position is the running count of resources in the sections
        // before it.
        tvTitle.setText(mBookUnit.getContent());
        String title = getActivity().getIntent().getStringExtra("unitname");
        setTitle(title);
        list = new ArrayList<BookDetailResource>();
        List<BookResourceSectionedAdapter.Section> sections = new ArrayList<BookResourceSectionedAdapter.Section>();
        // position is the 1-based section number, totalCount is the flat index where the current
        // section starts, and lastCount is the size of the previous section.
        int position=1;
        int totalCount=0;
        int lastCount=0;
        for (int i = 0; i < mBookUnit.getChildren().size(); i++) {
            list.addAll(mBookUnit.getChildren().get(i).getChildren());
            BookUnitChildren bookUnitChildren = mBookUnit.getChildren().get(i);
            if(i==0){
                sections.add(new BookResourceSectionedAdapter.Section(0,"1."+bookUnitChildren.getText(),false));
            }else {
                // With section sizes 3, 2 and 4, headers are placed at 0 ("1."), 3 ("2.") and 5
                // ("3."). An empty section adds 0, so the next header shares its start index.
                totalCount += lastCount;
                sections.add(new BookResourceSectionedAdapter.Section(totalCount,position + "." + bookUnitChildren.getText(), false));
            }
            int j=1;
            for (BookDetailResource child:bookUnitChildren.getChildren()){
                // Mutates the resource objects inside mBookUnit, producing labels such as "2.1
                // text". A rebuild recomputes the same labels from getText, so they do not stack
                // up.
                child.setTextWithNumber(position+"."+j+" "+child.getText());
                j++;
            }
            lastCount = bookUnitChildren.getChildren().size();
            position++;
        }

        adapter = new BookResourceAdapter(list);
        adapter.setCallback(this);
        // The array is sized to the section list so toArray fills it in place.
        BookResourceSectionedAdapter.Section[] dummy = new BookResourceSectionedAdapter.Section[sections.size()];
        // The sectioned adapter wraps the resource adapter and inserts header rows using the
        // section layout and its title view id.
        BookResourceSectionedAdapter mSectionedAdapter = new BookResourceSectionedAdapter(getActivity(), R.layout.item_book_unit_resource_section, R.id.tv_unit_section_name, adapter);
        mSectionedAdapter.setSections(sections.toArray(dummy));
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(mSectionedAdapter);
    }


    @Override
    public void onItemClick(final BookDetailResource child, int position) {
        // Stores the clicked id under "childid" before any type check, so it is saved even when
        // the click is later rejected.
        SharePCach.saveStringCach("childid",child.getId());
        if (child != null) {
            // Clearing the new flag updates every resource in the unit with the same id. It then
            // persists the child as JSON under a key that joins the unit id and the child id.
            if (child.isIs_new()) {
                child.setIs_new(false);
                setResourceValues(child);
                SharePCach.saveStringCach("BookDetailResource" + mBookUnit.getId() + child.getId(), GsonUtils.toJson(child));
            }
        }

        // Types "3" and "5" open TestReportActivity. When offline and SharePCach reports an
        // English book, a toast is shown and nothing opens.
        if ("3".equals(child.getResource_type())||"5".equals(child.getResource_type())) {
            if(!NetworkUtils.isConnected(getActivity()) && SharePCach.isEnglishBook()){
                ToastUtil.show("英语课程联网状态下才能使用口语练习功能");
                return ;
            }
            int type = FucUtil.getAPNType(getActivity());
            // On the branch marked as metered, the user must confirm first; only the positive
            // button opens the screen and pauses audio. is4gplay is not set here, so the prompt
            // repeats on each click.
            if(type != -1 && type != 1 && !MainApplication.is4gplay){ //流量网络
                AlertDialog.Builder builder3 = new AlertDialog.Builder(getActivity());
                builder3.setTitle("提示")
                        .setMessage("2G/3G/4G网络情况下会产生较多流量，建议在wifi网络下使用")
                        .setPositiveButton("继续使用", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                TestReportActivity.invoke(getActivity(), child.getText(), child.getBook_id(), child.getSentences(), child.getResource_type());
                                pausePlayer();
                            }
                        });
                builder3.setNegativeButton("暂不使用", null);
                // Not cancelable, so the dialog can only close through one of its two buttons.
                builder3.setCancelable(false);
                builder3.show();
            }else {
                TestReportActivity.invoke(getActivity(), child.getText(), child.getBook_id(), child.getSentences(), child.getResource_type());
                pausePlayer();
            }
        } else if ("4".equals(child.getResource_type())) {
            if(!NetworkUtils.isConnected(getActivity()) && SharePCach.isEnglishBook()){
                ToastUtil.show("英语课程联网状态下才能使用口语练习功能");
                return ;
            }
            int type = FucUtil.getAPNType(getActivity());
            if(type != -1 && type != 1 && !MainApplication.is4gplay){ //流量网络
                AlertDialog.Builder builder3 = new AlertDialog.Builder(getActivity());
                builder3.setTitle("提示")
                        .setMessage("2G/3G/4G网络情况下会产生较多流量，建议在wifi网络下使用")
                        .setPositiveButton("继续使用", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                DialogueReportActivity.invoke(getActivity(), child.getText(), bookRoles, child.getDialogues());
                                pausePlayer();
                            }
                        });
                builder3.setNegativeButton("暂不使用", null);
                builder3.setCancelable(false);
                builder3.show();

            }else {

                // 直接进入情景对话
                DialogueReportActivity.invoke(getActivity(), child.getText(), bookRoles, child.getDialogues());
                pausePlayer();
            }
        } else {
            // 无网络时判断是否已下载，已下载则继续播放
            if (!NetworkUtils.isConnected(getActivity())) {
                String url = FucUtil.getDownloadUrl(child.getResource());
                String filename = FucUtil.getDownloadFilePathNew(url);
                File file = new File(filename);
                if (!file.exists()) {
                    ToastUtil.show(getActivity(), "当前没有网络");
                    return;
                }
            }

            // 直接进入资源并播放
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("resource", SharePCach.loadStringCach("bookname") + "|" + mBookUnit.getText() + "|" + child.getResource_name());
            MobclickAgent.onEvent(getActivity(), "resources_download", map);

            String url = FucUtil.getDownloadUrl(child.getResource());
            final String filename = FucUtil.getDownloadFilePathNew(url);
            final File file = new File(filename);
            int type = FucUtil.getAPNType(getActivity());
            // The metered prompt appears only when the file is not yet local. Accepting sets
            // is4gplay, so later clicks skip the prompt while that flag stays true.
            if (type != -1 && type != 1 && !MainApplication.is4gplay){ //流量网络
                //判断本地文件是否存在
                if (!TextUtils.isEmpty(filename) && !file.exists()) {
                    AlertDialog.Builder builder3 = new AlertDialog.Builder(getActivity());
                    builder3.setTitle("提示")
                            .setMessage("资源耗费流量较大，建议在wifi下使用！")
                            .setPositiveButton("豪才不会介意这些", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    MainApplication.is4gplay = true;
                                    // Only types "1" and "2" start playback; any other type ends
                                    // here with no action after the checks.
                                    if("1".equals(child.getResource_type())) {
                                        setGlobalPlayingList(child);
                                    } else if("2".equals(child.getResource_type())) {
                                        setGlobalPlayingList(child);
                                    }
                                }
                            });
                    builder3.setNegativeButton("听你的乖乖", null);
                    builder3.setCancelable(false);
                    builder3.show();
                }else {
                    if("1".equals(child.getResource_type())) {
                        setGlobalPlayingList(child);
                    } else if("2".equals(child.getResource_type())) {
                        setGlobalPlayingList(child);
                    }
                }
            }else {
                //非流量网络
                if("1".equals(child.getResource_type())) {
                    setGlobalPlayingList(child);
                } else if("2".equals(child.getResource_type())) {
                    setGlobalPlayingList(child);
                }

            }
        }
    }

    /**
     * Flat, ordered copy of all section resources, handed to the adapter; header positions in
     * initialData index into this order.
     */
    List<BookDetailResource> list;

    /**
     * Resources are matched by id, so every entry in the unit that shares the clicked id loses its
     * new flag, not just the clicked object.
     */
    private void setResourceValues(BookDetailResource child) {
        for (BookUnitChildren section : mBookUnit.getChildren()) {
            for (BookDetailResource resource : section.getChildren()) {
                if (resource.getId().equals(child.getId())) {
                    resource.setIs_new(false);
                }
            }
        }
    }

    /**
     * Roles from the "roles" intent extra, passed unchanged to DialogueReportActivity.
     */
    private ArrayList<BookRoles> bookRoles;

    // 单元内资源关闭音频播放
    private void pausePlayer() {
        // mService comes from the base class and may be null before the playback service connects.
        if (mService != null && mService.isPlaying()) {
            mService.pause();
        }
    }

    @Override
    public void onItemLongClick(final BookDetailResource child, final int position) {
        // Only resources whose media file exists can be deleted. Confirming removes that one file
        // and redraws the row at the position the adapter passed in.
        String url = FucUtil.getDownloadUrl(child.getResource());
        String filename = FucUtil.getDownloadFilePathNew(url);
        final File file = new File(filename);
        if (file.exists()) {
            String msg = "确定要删除" + child.getText() + "吗?";
            NoticeDialogCommen deleteMBookDialog = new NoticeDialogCommen(getActivity(),
                    msg, new NoticeDialogCommen.DeleteLisner() {
                @Override
                public void delete() {
                    file.delete();
                    adapter.notifyItemChanged(position);
                }
            });
            deleteMBookDialog.show();
        }
    }


    /**
     * Read from the "mBookUnit" intent extra in onCreate.
     */
    BookDetailByUnit mBookUnits;
    List<BookUnit> mResource = null;


    /**
     * Does nothing when the service is not connected. Otherwise it starts downloading the clicked
     * resource with a null holder, which skips the metered-network prompt but still requires a
     * connection, then builds the playlist and loads it.
     */
    private void setGlobalPlayingList(final BookDetailResource child) {
        if (mService != null) {
            onClickDownload(child, 0, null);

            List<BookDetailResource> bookDetailResources = new ArrayList<>();


            for (BookUnitChildren bookUnitChildren:mBookUnit.getChildren()) {
                bookDetailResources.addAll(bookUnitChildren.getChildren());
            }

            List<BookDetail> bookDetails = new ArrayList<>();
            BookDetail bookDetail;
            // 获取同类型资源列表
            for (BookDetailResource bookDetailResource : bookDetailResources) {
                // Keeps only resources whose type equals the clicked one. For a unit typed 1, 2,
                // 1, clicking the third entry gives a two-item list where the clicked item has
                // index 1.
                if (bookDetailResource.getResource_type().equals(child.getResource_type())) {
                    String url = FucUtil.getDownloadUrl(bookDetailResource.getResource());
                    String lrcUrl = FucUtil.getDownloadUrl(bookDetailResource.getSrt());
                    String lrc2Url =FucUtil.getDownloadUrl( bookDetailResource.getSubtitle());

                    // Both calls give the same media path, so filePath stays that path whether or
                    // not RegexUtil accepts it.
                    String fileName = FucUtil.getDownloadFilePathNew(url);
                    String filePath = FucUtil.getDownloadFilePathNew(url);
                    if (RegexUtil.isNotNull(fileName)) {
                        filePath = fileName;
                    }

                    // Subtitle paths prefer getDownloadSrtFilePath and fall back to
                    // getDownloadSrtFilePathNew when the first result fails RegexUtil's null
                    // check.
                    String fileNameLrc = FucUtil.getDownloadSrtFilePath(lrcUrl);
                    String filePathLrc = FucUtil.getDownloadSrtFilePathNew(lrcUrl);
                    if (RegexUtil.isNotNull(fileNameLrc)) {
                        filePathLrc = fileNameLrc;
                    }

                    String fileNameLrc2 = FucUtil.getDownloadSrtFilePath(lrc2Url);
                    String filePathLrc2 = FucUtil.getDownloadSrtFilePathNew(lrc2Url);
                    if (RegexUtil.isNotNull(fileNameLrc2)) {
                        filePathLrc2 = fileNameLrc2;
                    }

                    Log.e("WAN", filePath + "<>" + filePathLrc);
                    // 判断文件是否已下载
                    File file = new File(filePath);
                    // Only the media file decides completion; missing subtitle files still count
                    // as complete. The flag is also stored as the string "1" or "0".
                    int isCompleted = 0;
                    if (file.exists()) {
                        isCompleted = 1;
                    }

                    bookDetail = new BookDetail();
                    bookDetail.srt_order =bookDetailResource.getSrt_order();
                    bookDetail.setName(bookDetailResource.getText());
                    bookDetail.setId(bookDetailResource.getId());
                    bookDetail.setSourceUrl(url);
                    bookDetail.setUnitname(mBookUnit.getText());
                    bookDetail.setUnitCover(bookDetailResource.getCover());
                    bookDetail.setSourceUrlLocal(filePath);
                    bookDetail.setSourceSize(bookDetailResource.getResource_size());
                    bookDetail.setBookname(mBookUnit.getText());
                    bookDetail.setContent(bookDetailResource.getContent());
                    bookDetail.setBook_id(bookDetailResource.getBook_id());
                    bookDetail.setIsCompleted(isCompleted);
                    bookDetail.setSourceComplete(isCompleted == 1 ? "1" : "0");
                    bookDetail.setLrcUrl(lrcUrl);
                    bookDetail.setSubtitle(lrc2Url);
                    bookDetail.setSubtitleLocal(filePathLrc2);
                    bookDetail.setLrcUrlLocal(filePathLrc);
                    bookDetail.setCover(mBookUnit.getCover());
                    bookDetail.setSourceType(bookDetailResource.getResource_type());
                    bookDetail.setResource_type(bookDetailResource.getResource_type());
                    bookDetail.setResource_name(bookDetailResource.getResource_name());

                    bookDetails.add(bookDetail);
                }
            }

            // Defaults to 0, so an id with no match starts playback from the first item of the
            // filtered list.
            int p=0;
            for(int i=0;i<bookDetails.size();i++){
                if(bookDetails.get(i).getId().equals(child.getId())){
                    p=i;
                    break;
                }
            }
            MainApplication.getCurrentAudio();
            // Publishes the playlist and index to MainApplication's static state, then loads the
            // service at that same index.
            MainApplication.setList(bookDetails);
            MainApplication.setPlayIndex(p);
            mService.load(MainApplication.getMediaWrapper(), p);
        }
    }

    /**
     * Handler runs on the main looper so delayed messages from onResume can touch the service and
     * views. Messages arriving while mService is null are consumed without effect, so video_tag
     * stays set in that case.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (mService != null){
                switch (msg.what){
                    case 1:
                        MainApplication.video_tag = false;
                        setGlobalPlayingList1();
                        break;
                    case 17:
                        MainApplication.isVideoEnd = 0;
                        if (MainApplication.mRepeating == PlaybackService.RepeatType.Once)
                            mService.load(MainApplication.getMediaWrapper(), MainApplication.getPlayIndex());
                        else{
                            mService.load(MainApplication.getMediaWrapper(), MainApplication.getPlayIndex());
                        }
                        break;
                    default:break;
                }
            }
            return true;
        }
    });

    /**
     * With no current audio, or one without an id, the stored playlist is loaded at the stored
     * index; otherwise playback resumes and switches to video. It is only called from the handler
     * after mService has been checked.
     */
    private void setGlobalPlayingList1(){

        BookDetail currentBookDetail = MainApplication.getCurrentAudio();
        if (currentBookDetail==null||currentBookDetail.getId()==null){

            mService.load(MainApplication.getMediaWrapper(), MainApplication.getPlayIndex());

        }else{
            if (mService != null) {
                mService.play();
                mService.switchToVideo();

            }

        }

    }

    /**
     * One shared listener for all media downloads: state changes refresh the whole adapter, while
     * progress updates only the matching row when possible.
     */
    private FileDownloadSampleListener fileDownloadSampleListener = new FileDownloadSampleListener(){
        @Override
        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            super.pending(task, soFarBytes, totalBytes);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        protected void started(BaseDownloadTask task) {
            super.started(task);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            super.paused(task, soFarBytes, totalBytes);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        protected void error(BaseDownloadTask task, Throwable e) {
            super.error(task, e);
            e.printStackTrace();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            super.progress(task, soFarBytes, totalBytes);
            // 滚动时不刷新进度
            if (isScrolling) {
                return;
            }
            // The tag is the resource id set in startToDownload. Subtitle downloads get no
            // listener and never reach this callback.
            String childId = (String) task.getTag();
            if (!TextUtils.isEmpty(childId)) {
                DownloadResourceItemBean itemBean = DownloadResourceHelper.getInstance().getDownloadInfo(getActivity(), childId);
                // Integer percent from the byte counts: 512 of 2048 bytes gives 0.25 × 100 = 25.
                int progress = (int) ((soFarBytes*1.0f/totalBytes*1.0f)*100.0f);
                Log.d("progress","progress="+progress+ " childId="+childId);
                // Saves progress into the helper's record so rows rebuilt later show it. The
                // record is written with the application context.
                itemBean.setProgress(progress);
                DownloadResourceHelper.getInstance().addToDownload(MainApplication.getAppContext(), childId, itemBean);

                if (adapter != null) {
                    // Updates the visible row through the adapter's holder map; when no holder is
                    // found for the id, the whole list is redrawn instead.
                    BookResourceAdapter.ResourceHolder ho = adapter.getResourceHolderSoftHashMap().get(childId);
                    if (ho != null) {
                        ho.updateProgress(progress);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }

        @Override
        protected void completed(BaseDownloadTask task) {
            super.completed(task);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public void onClickDownload(final BookDetailResource child, final int position, final BookResourceAdapter.ResourceHolder holder) {
        // Every download path, including internal calls with a null holder, stops here with a
        // toast when offline.
        if(!NetworkUtils.isConnected(getActivity()) ){
            ToastUtil.show(getActivity(),"当前没有网络");
            return ;
        }

        // A non-null holder means a row's download button was pressed and gets the metered prompt.
        // Calls from playback, download-all and events pass null and skip it.
        if(holder!=null){
            int type = FucUtil.getAPNType(getActivity());
            if(type != -1 && type != 1 && !MainApplication.is4gDownload){ //流量网络
                AlertDialog.Builder builder3 = new AlertDialog.Builder(getActivity());
                builder3.setTitle("提示")
                        .setMessage("资源耗费流量较大，建议在wifi下使用！")
                        .setPositiveButton("豪才不会介意这些", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                MainApplication.is4gDownload = true;
                                startToDownload(child);
                            }
                        });
                builder3.setNegativeButton("听你的乖乖", null);
                builder3.setCancelable(false);
                builder3.show();
            }else {
                startToDownload(child);
            }

        }else {
            startToDownload(child);
        }

    }


    /**
     * Starts two downloads: the srt subtitle file with no listener, and the media file tagged with
     * the resource id and watched by the shared listener. Only the media download is recorded in
     * DownloadResourceHelper, with progress reset to 0.
     */
    private void startToDownload(BookDetailResource child) {
        String urlFile = FucUtil.getDownloadUrl(child.getResource());
        String filenameFile = FucUtil.getDownloadFilePathNew(urlFile);
        String urlLrc = FucUtil.getDownloadUrl( child.getSrt());
        String filenameLrc = FucUtil.getDownloadSrtFilePathNew(urlLrc);
        Log.e("HUA", filenameFile + "<>" + filenameLrc);
        String urlSubtitleMorphemePath =  FucUtil.getDownloadUrl(child.getSubtitle());
        FucUtil.getDownloadSrtFilePath(urlSubtitleMorphemePath);

        Log.d("onClickDownload","start download media="+urlFile);
        Log.d("onClickDownload","start download lrc="+urlLrc);
        Log.d("onClickDownload","start download subtitle="+urlSubtitleMorphemePath);
        // A false second argument to setPath makes the path a file path rather than a directory.
        // Progress is reported up to 300 times, with up to 100 automatic retries and a 400 ms
        // minimum speed-update interval.
        FileDownloader.getImpl().create(urlLrc).setPath(filenameLrc, false).setCallbackProgressTimes(300).setAutoRetryTimes(100).setMinIntervalUpdateSpeed(400).start();
        int downloadId = FileDownloader.getImpl().create(urlFile).setTag(child.getId()).setPath(filenameFile, false).setCallbackProgressTimes(300).setAutoRetryTimes(100).setListener(fileDownloadSampleListener).setMinIntervalUpdateSpeed(400).start();
        // The record stores the download id that onCreate and onClickPauseOrResume later use to
        // reach this task.
        DownloadResourceItemBean itemBean = new DownloadResourceItemBean();
        itemBean.setProgress(0);
        itemBean.setDownloadId(downloadId);
        itemBean.setLocalFilePath(filenameFile);
        itemBean.setUrl(urlFile);
        itemBean.setItemId(child.getId());
        DownloadResourceHelper.getInstance().addToDownload(getActivity().getApplicationContext(), child.getId(), itemBean);
    }


    @Override
    public void onDeleteButtonClick() {
        showConfirmForDelete();
    }

    private void showConfirmForDelete() {
        String msg = "确定要删除所有吗?";
        NoticeDialogCommen deleteMBookDialog = new NoticeDialogCommen(getActivity(),
                msg, new NoticeDialogCommen.DeleteLisner() {
            @Override
            public void delete() {
                deleteAllLocalFile();
            }
        });
        deleteMBookDialog.show();
    }

    /**
     * Deletes only existing media files for every resource in the unit and leaves subtitle files
     * in place; the success toast is shown whether or not anything was deleted.
     */
    private void deleteAllLocalFile() {
        for (BookUnitChildren bookUnitChildren:mBookUnit.getChildren()) {
            for (BookDetailResource bookDetailResource:bookUnitChildren.getChildren()) {
                String url = FucUtil.getDownloadUrl(bookDetailResource.getResource());
                String filename = FucUtil.getDownloadFilePathNew(url);
                File file = new File(filename);
                if (file.exists()) {
                    file.delete();
                }
            }
        }
        adapter.notifyDataSetChanged();
        ToastUtil.show(getActivity(), "删除成功");
    }

    @Override
    public void onDownloadButtonClick() {
        if(getActivity()!=null){
            if(!NetworkUtils.isConnected(getActivity()) ){
                ToastUtil.show(getActivity(),"当前没有网络");
                return ;
            }

            int type = FucUtil.getAPNType(getActivity());
            if(type != -1 && type != 1 && !MainApplication.is4gDownload){ //流量网络
                AlertDialog.Builder builder3 = new AlertDialog.Builder(getActivity());
                builder3.setTitle("提示")
                        .setMessage("资源耗费流量较大，建议在wifi下使用！")
                        .setPositiveButton("豪才不会介意这些", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                MainApplication.is4gDownload = true;
                                showConfirmDownloadAll();
                            }
                        });
                builder3.setNegativeButton("听你的乖乖", null);
                builder3.setCancelable(false);
                builder3.show();
            }else {
                showConfirmDownloadAll();
            }

        }

    }

    private void showConfirmDownloadAll() {
        String msg = "确定要下载所有吗?";
        NoticeDialogCommen deleteMBookDialog = new NoticeDialogCommen(getActivity(), msg, new NoticeDialogCommen.DeleteLisner() {
            @Override
            public void delete() {
                downloadAllFiles();
            }
        });
        deleteMBookDialog.show();
    }

    /**
     * Queues downloads only for resources whose media file is missing. Each goes through
     * onClickDownload with a null holder, so there are no per-item prompts but each still checks
     * the connection.
     */
    private void downloadAllFiles() {
        for (BookUnitChildren bookUnitChildren: mBookUnit.getChildren()) {
            for (BookDetailResource bookDetailResource: bookUnitChildren.getChildren()) {
                String url = FucUtil.getDownloadUrl(bookDetailResource.getResource());
                String filename = FucUtil.getDownloadFilePathNew(url);
                File file = new File(filename);
                if (!file.exists()) {
                    onClickDownload(bookDetailResource, 0, null);
                }
            }
        }
    }

    @Override
    public void onClickPauseOrResume(BookDetailResource child, int position) {
        // Looks up the recorded download id for this resource. A status of -2 restarts it through
        // onClickDownload, statuses 6, 1 and 3 pause it, and any other status does nothing.
        DownloadResourceItemBean itemBean = DownloadResourceHelper.getInstance().getDownloadInfo(getActivity(), child.getId());
        String urlFile = FucUtil.getDownloadUrl(child.getResource());
        String filenameFile = FucUtil.getDownloadFilePathNew(urlFile);
        int status = FileDownloader.getImpl().getStatus(itemBean.getDownloadId(), filenameFile);
        Log.d("onClickPauseOrResume","status="+status);
        if (status == -2){
            onClickDownload(child, position, null);
        } else if (status == 6
                || status == 1
                || status == 3) {
            FileDownloader.getImpl().pause(itemBean.getDownloadId());
        }

    }

    /**
     * Event bus subscriber that redraws the list when another screen posts a refresh event.
     */
    @Subscribe
    public void onEvent(EventRefreshList refreshList) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
    /**
     * Starts a download for every adapter entry whose id matches the event's resource, again
     * through the no-prompt path.
     */
    @Subscribe
    public void onEvent(EventDownloadResource resource) {
        if (adapter != null && adapter.getData() != null && adapter.getData().size() > 0) {
            for (int i = 0; i < adapter.getData().size(); i++) {
                BookDetailResource detailResource = adapter.getData().get(i);
                if (resource.resource.getId().equals(detailResource.getId())) {
                    onClickDownload(detailResource, 0, null);
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the analytics page started in onResume, using the same page name.
        MobclickAgent.onPageEnd("DYZYLB");
    }
}
