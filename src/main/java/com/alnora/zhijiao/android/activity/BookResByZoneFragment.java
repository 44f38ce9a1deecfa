/*
 * Shows one book zone as a scrolling list of resources grouped under numbered unit headers, and
 * turns taps on those resources into playback, speaking-practice screens, downloads or an unlock
 * flow. onCreate reads the zone, roles, activation state and purchase details from the host
 * activity's intent; onViewCreated then builds a flat resource list plus section offsets and hands
 * both to a sectioned adapter. Item clicks first pass checkIsFree, then either open a report
 * activity, build a playlist for the shared PlaybackService through MainApplication, or queue
 * FileDownloader tasks whose listener drives row progress. Process-wide flags on MainApplication
 * (is4gplay, is4gDownload, video_tag, isVideoEnd) are read and written here, and mHandler defers
 * playback resumption on the main thread.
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
import com.alnora.entity.Books;
import com.alnora.entity.EventDownloadResource;
import com.alnora.entity.EventRefreshList;
import com.alnora.util.DownloadResourceHelper;
import com.alnora.util.FucUtil;
import com.alnora.util.ToastUtil;
import com.alnora.zhijiao.android.R;
import com.alnora.zhijiao.android.adapter.BookResourceAdapter;
import com.alnora.zhijiao.android.adapter.BookResourceSectionedAdapter;
import com.alnora.zhijiao.android.config.LogUtils;
import com.alnora.zhijiao.android.domain.bookdetail.BookDetailResource;
import com.alnora.zhijiao.android.domain.bookdetail.BookZone;
import com.alnora.zhijiao.android.domain.bookdetail.BookZoneChildren;
import com.alnora.zhijiao.android.domain.bookdetail.DownloadResourceItemBean;
import com.alnora.zhijiao.android.domainmanager.AccountManager;
import com.alnora.zhijiao.android.view.NoticeDialogCommen;
import com.alnora.zhijiao.android.zhijiaoutil.SharePCach;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.videolan.vlc.MainApplication;
import org.videolan.vlc.PlaybackService;

/**
 * 按zone类型展示数据
 */
public class BookResByZoneFragment extends BookResBaseFragment implements BookResourceAdapter.BookResourceCallback {
    private RecyclerView recyclerView;
    private TextView tvTitle;
    private BookZone mBookZone;
    private BookResourceAdapter adapter;
    /**
     * Written by the scroll listener in initialView; the download progress callback skips per-row
     * updates while it is true.
     */
    private boolean isScrolling;
    /**
     * Makes onConnected load the stored playlist into the service at most once for this fragment
     * instance, even if the service reconnects.
     */
    private boolean alreadyLoaded;
    private ArrayList<BookRoles> bookRoles;
    /**
     * When true, every child is forced to is_free "0", no section header is locked, and
     * checkIsFree never blocks.
     */
    private boolean isActivate;
    /**
     * isPay, isallow, qrCode and names come from intent extras and are only used to build the
     * Books object passed to the activation or payment screen in checkIsFree.
     */
    private String isPay;
    private String isallow;
    private String qrCode;
    /**
     * When false, initialView hides the download and delete-all controls owned by the base
     * fragment.
     */
    private boolean showDownload;
    private String names;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_book_unit_resource, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initialView must run first because initialData writes into tvTitle and recyclerView,
        // which are only looked up there.
        initialView(view);
        initialData();
    }

    @Override
    public void onConnected(PlaybackService service) {
        super.onConnected(service);
        // Loads the stored list only when the service is neither playing nor able to switch to
        // video, so reconnecting never replaces media that is already active.
        if (!mService.isPlaying() && !mService.canSwitchToVideo() && !alreadyLoaded) {
            alreadyLoaded = true;
            mService.load1(MainApplication.getMediaWrapper(), MainApplication.getPlayIndex());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onViewCreated, so mBookZone is set before initialData reads it; the "data"
        // extra must be present, since getSerializableExtra returns null when it is absent and the
        // log line below would then throw.
        mBookZone = (BookZone) getActivity().getIntent().getSerializableExtra("data");
        bookRoles = (ArrayList<BookRoles>) getActivity().getIntent().getSerializableExtra("roles");
        // Both boolean extras default to false when the intent does not carry them.
        isActivate = getActivity().getIntent().getBooleanExtra("is_activate", false);
        showDownload = getActivity().getIntent().getBooleanExtra("showDownload", false);
        names = getActivity().getIntent().getStringExtra("name");
        qrCode = getActivity().getIntent().getStringExtra("qrCode");
        isPay = getActivity().getIntent().getStringExtra("is_pay");
        isallow = getActivity().getIntent().getStringExtra("is_allow_active");
        LogUtils.i("---mbookUnit---" + mBookZone.getName());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause so the analytics page duration covers the visible
        // period.
        MobclickAgent.onPageStart("ZQZYLB");
        // Message 1 is posted with a 200 ms delay; mHandler clears video_tag and resumes playback
        // only if mService is set when the message arrives.
        if (MainApplication.video_tag) {
            mHandler.sendEmptyMessageDelayed(1, 200);
        }
        if (MainApplication.isVideoEnd == 1) {
            // The flag is cleared before posting, so a second onResume within the delay does not
            // queue a second reload.
            MainApplication.isVideoEnd = 0;
            mHandler.sendEmptyMessageDelayed(17, 200);
        }
    }

    private void initialView(View view) {
        tvTitle = (TextView) view.findViewById(R.id.tv_unit_title);
        tvTitle.setVisibility(View.GONE);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                Log.d("onScrollStateChanged", "newState=" + newState);
                // Any state other than idle, whether dragging or settling, counts as scrolling.
                isScrolling = newState != RecyclerView.SCROLL_STATE_IDLE;
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        if (!showDownload) {
            iconDownload.setVisibility(View.GONE);
            mRightViewDelete.setVisibility(View.GONE);
        }
    }

    private void initialData() {
        // The title view was hidden in initialView but still receives the zone name; the visible
        // title comes from the "unitname" extra.
        tvTitle.setText(mBookZone.getName());
        String title = getActivity().getIntent().getStringExtra("unitname");
        setTitle(title);
        ArrayList<BookDetailResource> list = new ArrayList<>();
        List<BookResourceSectionedAdapter.Section> sections = new ArrayList<>();
        // position is the 1-based unit number, used both in section labels and in the number
        // prefix given to each child.
        int position = 1;
        int totalCount = 0;
        int lastCount = 0;
        // Each section stores the index in the flat list where its unit's children start. Example:
        // units with 3, null and 2 children produce sections at 0, 3 and 3, labelled "1.", "2."
        // and "3.", over a flat list of 5 entries.
        for (int i = 0; i < mBookZone.getUnits().size(); i++) {
            BookZoneChildren bookUnitChildren = mBookZone.getUnits().get(i);
            if (bookUnitChildren.getChild() != null) {
                list.addAll(mBookZone.getUnits().get(i).getChild());
            }
            if (i == 0) {
                // The first unit always starts at index 0 and gets label "1.", matching position's
                // starting value.
                sections.add(new BookResourceSectionedAdapter.Section(0, "1." + bookUnitChildren.getText(), isLock(bookUnitChildren)));
            } else {
                // The offset adds the child count of the previous unit. A unit with a null list
                // counts as 0 children.
                totalCount = totalCount + lastCount;
                sections.add(new BookResourceSectionedAdapter.Section(totalCount, position + "." + bookUnitChildren.getText(), isLock(bookUnitChildren)));
            }
            lastCount = 0;
            if (bookUnitChildren.getChild() != null) {
                int j = 1;
                for (BookDetailResource child : bookUnitChildren.getChild()) {
                    child.setUnitName(bookUnitChildren.getText());
                    // Example: the third child of the second unit gets the prefix "2.3 " before
                    // its own text.
                    child.setTextWithNumber(position + "." + j + " " + child.getText());
                    // The child's own is_free is overwritten here: "0" when the book is activated,
                    // otherwise the unit's value. These mutated objects are later read by
                    // setGlobalPlayingList, checkIsFree and downloadAllFiles.
                    if (isActivate) {
                        child.setIs_free("0");
                    } else {
                        child.setIs_free(bookUnitChildren.getIs_free());
                    }
                    j++;
                }
                lastCount = bookUnitChildren.getChild().size();
            }
            position++;
        }
        adapter = new BookResourceAdapter(list);
        adapter.setCallback(this);
        BookResourceSectionedAdapter.Section[] dummy = new BookResourceSectionedAdapter.Section[sections.size()];
        // The sectioned adapter wraps the resource adapter and inserts header rows at the offsets
        // set below.
        BookResourceSectionedAdapter mSectionedAdapter = new BookResourceSectionedAdapter(getActivity(), R.layout.item_book_unit_resource_section, R.id.tv_unit_section_name, adapter);
        mSectionedAdapter.setSections(sections.toArray(dummy));
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(mSectionedAdapter);
    }

    private boolean isLock(BookZoneChildren bookUnitChildren) {
        // A unit is shown as locked only when the book is not activated and the unit's is_free
        // equals "1", the same test checkIsFree applies to each child.
        return (!isActivate) && ("1".equals(bookUnitChildren.getIs_free()));
    }

    @Override
    public void onItemLongClick(BookDetailResource child, final int position) {
        String url = FucUtil.getDownloadUrl(child.getResource());
        String filename = FucUtil.getDownloadFilePath(url);
        final File file = new File(filename);
        // A long click does nothing unless the resource has already been downloaded to its
        // computed path; confirming the dialog deletes the file and refreshes that row.
        if (file.exists()) {
            String msg = "确定要删除" + child.getText() + "吗?";
            NoticeDialogCommen deleteMBookDialog = new NoticeDialogCommen(getActivity(), msg, new NoticeDialogCommen.DeleteLisner() {
                @Override
                public void delete() {
                    file.delete();
                    adapter.notifyItemChanged(position);
                }
            });
            deleteMBookDialog.show();
        }
    }

    @Override
    public void onItemClick(final BookDetailResource child, int position) {
        // 验证是否需要VIP
        if (checkIsFree(child))
            return;
        // Types "3" and "5" open TestReportActivity and type "4" opens DialogueReportActivity;
        // every other type falls through to the local-file and playback branch.
        if ("3".equals(child.getResource_type()) || "5".equals(child.getResource_type())) {
            // Offline use is blocked only when SharePCach reports an English book; offline clicks
            // on other books continue to the network-type check.
            if (!NetworkUtils.isConnected(getActivity()) && SharePCach.isEnglishBook()) {
                ToastUtil.show("英语课程联网状态下才能使用口语练习功能");
                return;
            }
            int wifi = FucUtil.getAPNType(getActivity());
            // Opens directly when getAPNType returns -1 or 1 or when is4gplay is already set;
            // otherwise a non-cancelable dialog asks first. This dialog's positive button does not
            // set is4gplay, so it is shown again on the next click.
            if (wifi == -1 || wifi == 1
                    || MainApplication.is4gplay) {
                TestReportActivity.invoke(getActivity(), child.getText(),
                        child.getBook_id(), child.getSentences(),
                        child.getResource_type());
                // Pausing after launching the practice screen stops any current audio from playing
                // over it.
                pausePlayer();
            } else {
                AlertDialog.Builder builder33 = new AlertDialog.Builder(getActivity());
                builder33.setTitle("提示")
                        .setMessage("2G/3G/4G网络情况下会产生较多流量，建议在wifi网络下使用")
                        .setPositiveButton(
                                "继续使用", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        TestReportActivity.invoke(getActivity(), child.getText(),
                                                child.getBook_id(), child.getSentences(),
                                                child.getResource_type());
                                        pausePlayer();
                                    }
                                });
                builder33.setNegativeButton("暂不使用", null);
                builder33.setCancelable(false);
                builder33.show();
            }
        } else if ("4".equals(child.getResource_type())) {
            if (!NetworkUtils.isConnected(getActivity()) && SharePCach.isEnglishBook()) {
                ToastUtil.show("英语课程联网状态下才能使用口语练习功能");
                return;
            }
            int wifi = FucUtil.getAPNType(getActivity());
            if (wifi == -1 || wifi == 1
                    || MainApplication.is4gplay) {
                DialogueReportActivity.invoke(getActivity(), child.getText(),
                        bookRoles,
                        child.getDialogues());
                pausePlayer();
            } else {
                AlertDialog.Builder builder33 = new AlertDialog.Builder(getActivity());
                builder33.setTitle("提示")
                        .setMessage("2G/3G/4G网络情况下会产生较多流量，建议在wifi网络下使用")
                        .setPositiveButton(
                                "继续使用", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        DialogueReportActivity.invoke(getActivity(), child.getText(),
                                                bookRoles,
                                                child.getDialogues());
                                        pausePlayer();
                                    }
                                });
                builder33.setNegativeButton("暂不使用", null);
                builder33.setCancelable(false);
                builder33.show();
            }
        } else {
            //no network
            if (!NetworkUtils.isConnected(getActivity())) {
                String url = FucUtil.getDownloadUrl(child.getResource());
                String filePath = FucUtil.getDownloadFilePath(url);
                File localResourceFile = new File(filePath);
                if (!localResourceFile.exists()) {
                    ToastUtil.show(getActivity(), "当前没有网络");
                    return;
                }

            }
            String url = FucUtil.getDownloadUrl(child.getResource());
            String filePath = FucUtil.getDownloadFilePath(url);
            File localResourceFile = new File(filePath);
            //友盟埋点
            HashMap<String, String> map = new HashMap<>();
            map.put("resource",
                    SharePCach.loadStringCach("bookname") + "|" + mBookZone.getName() + "|" + child.getResource_name());
            MobclickAgent.onEvent(getActivity(), "resources_download", map);
            int wifi = FucUtil.getAPNType(getActivity());
            // Plays without a prompt when the network type is acceptable, is4gplay is set, the
            // path is empty or the file is already local. Only types "1" and "2" start playback;
            // any other type does nothing here.
            if (wifi == -1 || wifi == 1 || MainApplication.is4gplay ||
                    TextUtils.isEmpty(filePath) || localResourceFile.exists()) {
                if ("1".equals(child.getResource_type())) {
                    setGlobalPlayingList(child);
                } else if ("2".equals(child.getResource_type())) {
                    setGlobalPlayingList(child);
                }
            } else {
                AlertDialog.Builder builder33 = new AlertDialog.Builder(getActivity());
                builder33.setTitle("提示")
                        .setMessage("资源耗费流量较大，建议在wifi下使用！")
                        .setPositiveButton(
                                "豪才不会介意这些", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Setting is4gplay is process-wide, so later clicks in any
                                        // screen that reads it skip this prompt.
                                        MainApplication.is4gplay = true;
                                        if ("1".equals(child.getResource_type())) {
                                            setGlobalPlayingList(child);
                                        } else if ("2".equals(child.getResource_type())) {
                                            setGlobalPlayingList(child);
                                        }

                                    }
                                });
                builder33.setNegativeButton("听你的乖乖", null);
                builder33.setCancelable(false);
                builder33.show();

            }
        }
    }


    private void pausePlayer() {
        if (mService != null && mService.isPlaying()) {
            mService.pause();
        }
    }

    /**
     * Resumes and switches to video when MainApplication holds a current item with an id;
     * otherwise reloads the stored list at the stored index. It is only called from mHandler,
     * which has already checked that mService is not null.
     */
    private void setGlobalPlayingList1() {
        BookDetail currentAudio = MainApplication.getCurrentAudio();
        if (currentAudio != null && currentAudio.getId() != null) {
            if (mService != null) {
                mService.play();
                mService.switchToVideo();
            }
        } else {
            mService.load(MainApplication.getMediaWrapper(), MainApplication.getPlayIndex());
        }
    }

    /**
     * Does nothing without a connected service. It first queues a download of the clicked child
     * (null holder, so no network prompt), then plays from the list built below.
     */
    private void setGlobalPlayingList(BookDetailResource child) {

        if (mService != null) {
            onClickDownload(child, 0, null);
            int p = 0;
            List<BookDetailResource> bookDetailResources = new ArrayList<>();
            List<BookDetail> bookDetails = new ArrayList<>();
            // The playlist spans all units of the zone but keeps only entries whose is_free is not
            // "1" and whose type equals the clicked child's. Example: A (type 1), B (type 2), C
            // (type 1) with C clicked gives [A, C] and p = 1.
            for (BookZoneChildren bookUnitChildren : mBookZone.getUnits()) {
                if (bookUnitChildren.getChild() != null) {
                    bookDetailResources.addAll(bookUnitChildren.getChild());
                }
            }
            for (BookDetailResource bookDetailResource : bookDetailResources) {
                if (!"1".equals(bookDetailResource.getIs_free()) && bookDetailResource.getResource_type().equals(child.getResource_type())) {
                    String url = FucUtil.getDownloadUrl(bookDetailResource.getResource());
                    String urlLrc = FucUtil.getDownloadUrl(bookDetailResource.getSrt());
                    String subtitle = FucUtil.getDownloadUrl(bookDetailResource.getSubtitle());
                    String filePath = FucUtil.getDownloadFilePath(url);
                    String filePathLrc = FucUtil.getDownloadSrtFilePath(urlLrc);
                    String filePathSubtitle = FucUtil.getDownloadSrtFilePath(subtitle);
                    File file = new File(filePath);
                    int isComplete;
                    // Completion is judged only by the main resource file existing at its computed
                    // path; the same value feeds both the numeric and the "1"/"0" string flags.
                    if (file.exists()) {
                        isComplete = 1;
                    } else {
                        isComplete = 0;
                    }
                    // 准备播放 集合
                    BookDetail bookDetail = new BookDetail();
                    bookDetail.srt_order = bookDetailResource.getSrt_order();
                    bookDetail.setName(bookDetailResource.getText());
                    bookDetail.setId(bookDetailResource.getId());
                    bookDetail.setSourceUrl(url);
                    bookDetail.setUnitname(bookDetailResource.getUnitName());
                    bookDetail.setUnitCover(bookDetailResource.getCover());
                    bookDetail.setSourceUrlLocal(filePath);
                    bookDetail.setSourceSize(bookDetailResource.getResource_size());
                    bookDetail.setBookname(bookDetailResource.getUnitName());
                    bookDetail.setContent(bookDetailResource.getContent());
                    bookDetail.setBook_id(bookDetailResource.getBook_id());
                    bookDetail.setIsCompleted(isComplete);
                    bookDetail.setSourceComplete(isComplete == 1 ? "1" : "0");
                    bookDetail.setIsCompleted(isComplete);
                    bookDetail.setSourceComplete(isComplete == 1 ? "1" : "0");
                    bookDetail.setLrcUrl(urlLrc);
                    bookDetail.setSubtitle(subtitle);
                    bookDetail.setSubtitleLocal(filePathSubtitle);
                    bookDetail.setLrcUrlLocal(filePathLrc);
                    bookDetail.setCover(bookDetail.getCover());
                    bookDetail.setSourceType(bookDetailResource.getResource_type());
                    bookDetail.setResource_type(bookDetailResource.getResource_type());
                    bookDetail.setResource_name(bookDetailResource.getResource_name());
                    bookDetails.add(bookDetail);
                }

            }

            // The first entry with the clicked child's id sets the start index; if none matches, p
            // stays 0 and playback starts at the first entry.
            for (int i = 0; i < bookDetails.size(); i++) {
                if (bookDetails.get(i).getId().equals(child.getId())) {
                    p = i;
                    break;
                }
            }
            MainApplication.getCurrentAudio();
            // Storing the list and index in MainApplication lets onConnected and mHandler reload
            // the same playlist later.
            MainApplication.setList(bookDetails);
            MainApplication.setPlayIndex(p);
            mService.load(MainApplication.getMediaWrapper(), p);
        }
    }

    //开始下载
    @Override
    public void onClickDownload(final BookDetailResource child, final int position, BookResourceAdapter.ResourceHolder holder) {
        // Without a connection this shows a toast and returns, even for internal calls, so bulk
        // downloads, event-triggered downloads and the download started before playback are all
        // skipped offline.
        if (!NetworkUtils.isConnected(getActivity())) {
            ToastUtil.show(getActivity(),"当前没有网络");
            return;
        }
        // A non-null holder means the user tapped a row's download control, which gets the
        // network-type prompt; internal callers pass null and download immediately.
        if (holder != null) {
            int wifi = FucUtil.getAPNType(getActivity());
            if (wifi == -1 || wifi == 1
                    || MainApplication.is4gDownload) {
                startToDownload(child);
            } else {
                AlertDialog.Builder builder33 = new AlertDialog.Builder(getActivity());
                builder33.setTitle("提示").setMessage("资源耗费流量较大，建议在wifi下使用！").setPositiveButton("豪才不会介意这些", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // is4gDownload is separate from is4gplay, so agreeing to download on this
                        // network does not silence the playback prompt.
                        MainApplication.is4gDownload = true;
                        startToDownload(child);
                    }
                });
                builder33.setNegativeButton("听你的乖乖", null);
                builder33.setCancelable(false);
                builder33.show();
            }
        } else {
            startToDownload(child);
        }

    }

    private void startToDownload(BookDetailResource child) {
        // The lock is checked again here; a locked child opens the unlock flow through checkIsFree
        // instead of downloading.
        if (!checkIsFree(child)) {
            String url = FucUtil.getDownloadUrl(child.getResource());
            String filename = FucUtil.getDownloadFilePath(url);
            String urlLrc = FucUtil.getDownloadUrl(child.getSrt());
            String filenameLrc = FucUtil.getDownloadSrtFilePath(urlLrc);
            String subtitle = FucUtil.getDownloadUrl(child.getSubtitle());
            FucUtil.getDownloadSrtFilePath(subtitle);
            FileDownloader fileDownloader = FileDownloader.getImpl();
            // The srt file is queued first with no tag or listener, so its progress never reaches
            // the list. setPath with false treats the given value as a file path rather than a
            // directory.
            fileDownloader.create(urlLrc).setPath(filenameLrc, false)
                    .setAutoRetryTimes(100)
                    .setCallbackProgressTimes(300)
                    .setMinIntervalUpdateSpeed(400)
                    .start();
            // Only the main resource is tagged with the child id and given the shared listener,
            // which is how progress callbacks find the matching row.
            int downloadId = FileDownloader.getImpl().create(url)
                    .setTag(child.getId())
                    .setPath(filename, false)
                    .setAutoRetryTimes(100)
                    .setCallbackProgressTimes(300)
                    .setListener(fileDownloadSampleListener)
                    .setMinIntervalUpdateSpeed(400)
                    .start();
            // The download id returned by start is saved under the child id, where
            // onClickPauseOrResume looks it up to query status or pause.
            DownloadResourceItemBean itemBean = new DownloadResourceItemBean();
            itemBean.setProgress(0);
            itemBean.setDownloadId(downloadId);
            itemBean.setLocalFilePath(filename);
            itemBean.setUrl(url);
            itemBean.setItemId(child.getId());
            DownloadResourceHelper.getInstance().addToDownload(getActivity().getApplicationContext(), child.getId(), itemBean);
        }
    }

    /**
     * 验证VIP
     */
    private boolean checkIsFree(BookDetailResource child) {
        // Returns true, meaning blocked, when the book is not activated and the child's is_free is
        // "1". With no signed-in user it opens login; otherwise the activation screen when the
        // is_allow_active extra was "1", else the payment confirmation screen.
        if (!isActivate && ("1".equals(child.getIs_free()))) {
            if (AccountManager.getZhijiaoUserInfo() == null) {
                ZhijiaoLoginActivity.invoke(getActivity());
            } else {
                Books book = new Books();
                book.bookID = child.getBook_id();
                book.name = names;
                book.is_allow_activate = isallow;
                book.qr_code = qrCode;
                book.is_pay = isPay;
                if ("1".equals(book.getIs_allow_activate())) {
                    ZhijiaoBookActiveitActivity.invoke(getActivity(), book, "");
                } else {
                    ZhijiaoBookPayConfirmActivity.invoke(getActivity(), book, book.qr_code, "444",0);
                }
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onDeleteButtonClick() {
        // Bulk deletion always goes through a confirmation dialog first.
        showConfirmForDelete();
    }

    private void showConfirmForDelete() {
        String msg = "确定要删除所有吗?";
        NoticeDialogCommen deleteMBookDialog = new NoticeDialogCommen(getActivity(), msg, new NoticeDialogCommen.DeleteLisner() {
            @Override
            public void delete() {
                deleteAllLocalFile();
            }
        });
        deleteMBookDialog.show();
    }

    private void deleteAllLocalFile() {
        // Every child in every unit is checked, locked or not; only the main resource file at its
        // computed path is deleted.
        for (BookZoneChildren bookUnitChildren : mBookZone.getUnits()) {
            if (bookUnitChildren.getChild() == null) {
                continue;
            }
            for (BookDetailResource bookDetailResource : bookUnitChildren.getChild()) {
                String url = FucUtil.getDownloadUrl(bookDetailResource.getResource());
                String filename = FucUtil.getDownloadFilePath(url);
                File file = new File(filename);
                if (file.exists()) {
                    file.delete();
                }
            }
        }
        // The full refresh and the success toast happen even when no file existed.
        adapter.notifyDataSetChanged();
        ToastUtil.show(getActivity(), "删除成功");
    }

    @Override
    public void onDownloadButtonClick() {
        // Returns when the fragment has no attached activity, because every later step needs it as
        // a Context.
        if (getActivity() == null) {
            return;
        }
        if (!NetworkUtils.isConnected(getActivity())) {
            ToastUtil.show(getActivity(),"当前没有网络");
            return;
        }
        // Uses the same network-type rule as single downloads; agreeing in the dialog sets
        // is4gDownload before the download-all confirmation is shown.
        int wifi = FucUtil.getAPNType(getActivity());
        if (wifi == -1 || wifi == 1
                || MainApplication.is4gDownload) {
            showConfirmDownloadAll();
        } else {
            AlertDialog.Builder builder33 = new AlertDialog.Builder(getActivity());
            builder33.setTitle("提示").setMessage("资源耗费流量较大，建议在wifi下使用！").setPositiveButton("豪才不会介意这些", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    MainApplication.is4gDownload = true;
                    showConfirmDownloadAll();
                }
            });
            builder33.setNegativeButton("听你的乖乖", null);
            builder33.setCancelable(false);
            builder33.show();
        }
    }

    private void showConfirmDownloadAll() {
        String msg = "确定要下载所有吗?";
        // Confirming this dialog's callback starts the bulk download; cancelling does nothing.
        NoticeDialogCommen deleteMBookDialog = new NoticeDialogCommen(getActivity(), msg, new NoticeDialogCommen.DeleteLisner() {
            @Override
            public void delete() {
                downloadAllFiles();
            }
        });
        deleteMBookDialog.show();
    }

    private void downloadAllFiles() {
        for (BookZoneChildren bookUnitChildren : mBookZone.getUnits()) {
            if (bookUnitChildren.getChild() == null) {
                continue;
            }
            for (BookDetailResource bookDetailResource : bookUnitChildren.getChild()) {
                // Locked entries are skipped so the loop never opens an unlock screen, and files
                // already on disk are not queued again.
                if ("1".equals(bookDetailResource.getIs_free())) {
                    continue;
                }
                String url = FucUtil.getDownloadUrl(bookDetailResource.getResource());
                String filename = FucUtil.getDownloadFilePath(url);
                File file = new File(filename);
                if (!file.exists()) {
                    // A null holder skips the per-item network prompt already covered by
                    // onDownloadButtonClick, but onClickDownload still checks connectivity for
                    // each item.
                    onClickDownload(bookDetailResource, 0, null);
                }
            }
        }
    }

    @Override
    public void onClickPauseOrResume(final BookDetailResource child, final int position) {
        // start or resume
        DownloadResourceItemBean itemBean = DownloadResourceHelper.getInstance().getDownloadInfo(getActivity(), child.getId());
        String url = FucUtil.getDownloadUrl(child.getResource());
        String filename = FucUtil.getDownloadFilePath(url);
        int status = FileDownloader.getImpl().getStatus(itemBean.getDownloadId(), filename);
        Log.d("onClickPauseOrResume", "status=" + status);
        // -2: paused; 6: started, 1: pending, 3: in progress
        if (status == -2) {
            // A paused task is restarted through onClickDownload without a prompt, which also
            // queues the srt file again; statuses other than those listed are ignored.
            onClickDownload(child, position, null);
        } else if (status == 6
                || status == 1
                || status == 3) {
            // pause
            FileDownloader.getImpl().pause(itemBean.getDownloadId());
        }

    }

    @Subscribe
    public void onEvent(EventRefreshList refreshList) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Subscribe
    public void onEvent(EventDownloadResource resource) {
        // Every entry in the flat list whose id matches the event's resource is downloaded without
        // a prompt.
        if (adapter != null && adapter.getData() != null && adapter.getData().size() > 0) {
            for (int i = 0; i < adapter.getData().size(); i++) {
                BookDetailResource detailResource = adapter.getData().get(i);
                if (resource.resource.getId().equals(detailResource.getId())) {
                    onClickDownload(detailResource, 0, null);
                }
            }
        }
    }

    /**
     * Bound to the main looper so the service calls run on the UI thread. Message 1 resumes via
     * setGlobalPlayingList1 and message 17 reloads the stored list at the stored index; when
     * mService is null the message is consumed and nothing changes, so video_tag stays set.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (mService != null) {
                switch (msg.what) {
                    case 1:
                        MainApplication.video_tag = false;
                        setGlobalPlayingList1();
                        break;
                    case 17:
                        MainApplication.isVideoEnd = 0;
                        if (MainApplication.mRepeating == PlaybackService.RepeatType.Once) {
                            mService.load(MainApplication.getMediaWrapper(), MainApplication.getPlayIndex());
                        } else {
                            mService.load(MainApplication.getMediaWrapper(), MainApplication.getPlayIndex());
                        }
                        break;
                }
            }
            return true;
        }
    });

    /**
     * Attached only to main-resource downloads from startToDownload; pending, started, error and
     * completed each redraw the whole list.
     */
    private FileDownloadSampleListener fileDownloadSampleListener = new FileDownloadSampleListener() {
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

            // While the list scrolls, progress ticks are dropped; a later tick or the completed
            // callback brings the row up to date.
            if (isScrolling) {
                return;
            }
            // The tag is the child id set in startToDownload; untagged tasks are ignored.
            String childId = (String) task.getTag();
            if (!TextUtils.isEmpty(childId)) {
                // Example: 512 of 2048 bytes gives 0.25 × 100 = 25. If totalBytes is 0, the float
                // division gives NaN or infinity, which the int cast turns into 0 or
                // Integer.MAX_VALUE.
                int progress = (int) (soFarBytes * 1.0F / totalBytes * 1.0F * 100.0f);
                Log.d("progress", "progress=" + progress + " childId=" + childId);
                if (adapter != null) {
                    // Updates only the visible row's holder when the adapter has one cached for
                    // this id; otherwise the whole list is redrawn.
                    BookResourceAdapter.ResourceHolder holder = adapter.getResourceHolderSoftHashMap().get(childId);
                    if (holder != null) {
                        holder.updateProgress(progress);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }

        @Override
        protected void completed(BaseDownloadTask task) {
            // The final redraw lets the row show the now-local file, which the rest of the class
            // detects through file existence.
            super.completed(task);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // Closes the analytics page opened in onResume.
        MobclickAgent.onPageEnd("ZQZYLB");
    }
}
