/*
 * A fragment that lists the items of one unit read from YbjcService and lets the user play them
 * through the playback service, download one or all of them, and delete local copies. onCreate
 * loads the rows and resets rows marked complete whose file is gone, and onCreateView wires the
 * buttons and list clicks, then posts message 8 after 1500 ms to start the TimeCount thread. That
 * thread posts message 9 every 1500 ms while tag is true, and each one runs reflist on the
 * handler's thread. reflist rereads the rows, marks the current audio, derives a progress
 * percentage from the growing file, and clears tag once no row has sourceComplete "0". The list,
 * tag, handler and the MainApplication statics are shared by every path.
 */
package org.videolan.vlc.gui.audio;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.alnora.DownloadService;
import com.alnora.adapter.BookDetailAdapter;
import com.alnora.entity.BookDetail;
import com.alnora.service.YbjcService;
import com.alnora.util.FucUtil;
import com.alnora.util.MD5;
import com.alnora.util.ToastUtil;
import com.alnora.zhijiao.android.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.videolan.vlc.MainApplication;
import org.videolan.vlc.gui.PlaybackServiceFragment;

/**
 * Implements BookDetailAdapter.BookDetailCallback so the adapter's per-row download action reaches
 * downloadSource through onClickDownload.
 */
public class BookDetailList extends PlaybackServiceFragment implements BookDetailAdapter.BookDetailCallback {

    public static final String TAG = "alnora/unitFragment";
    /**
     * unitid, type and unitname come from the hosting activity's intent in onCreate. A type of
     * "test" hides the download and delete buttons and the help overlay, and turns item taps into
     * a pause with no playback.
     */
    String unitid;
    String unitname;
    String type;
    YbjcService ybjcService;
    BookDetailAdapter adapter;
    /**
     * The rows shown by the adapter. reflist and the completed download callback replace this
     * reference with a fresh query result, so any index held across those calls points into the
     * new list.
     */
    List<BookDetail> list = new ArrayList<>();
    ListView listView;
    TextView mytitle;
    ImageButton back;
    ImageButton download;
    ImageButton delete;
    LinearLayout page_help;
    LinearLayout page_help1;
    boolean played;
    /**
     * Runs on the thread that created the fragment. Every list and adapter update posted from
     * TimeCount goes through here, so only this thread touches them.
     */
    final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // arg1 is the list position captured in the long-click dialog. The local file
                    // is removed before the row is deleted from the database, and reflist then
                    // redraws the list.
                    String path = list.get(msg.arg1).getSourceUrlLocal();
                    if (path != null && !"".equals(path)) {
                        File f1 = new File(path);
                        if (f1 != null) {
                            if (f1.isFile() && f1.exists()) {
                                f1.delete();
                            }
                        }
                    }
                    ybjcService.deleteBookDetail(list.get(msg.arg1).getId());
                    reflist();
                    break;
                // Message 8 is posted 1500 ms after a download service start. It turns on tag and
                // starts the TimeCount polling thread only when polling is not already running.
                case 8:
                    //启动定时线程
                    if (!tag) {
                        tag = true;
                        new Thread(new BookDetailList.TimeCount()).start();
                    }
                    break;
                // Message 9 comes from TimeCount on every tick while tag is true. Each tick
                // rereads the database so download progress and status changes appear.
                case 9:
                    reflist();
                    break;
            }
        }
    };
    /**
     * These are the same two labels used as the positive and negative buttons of the traffic
     * dialogs below. openmsg shows them as a selectable list, where index 0 plays and index 1
     * pauses.
     */
    String[] msgs = {"\u8c6a\u624d\u4e0d\u4f1a\u4ecb\u610f\u8fd9\u4e9b", "\u542c\u4f60\u7684\u4e56\u4e56"};
    /**
     * tag is true while TimeCount polling runs. It is set by message 8 and cleared by reflist once
     * no row has sourceComplete "0", or by onDestroy.
     */
    boolean tag = false;

    /**
     * Requires the activity's intent to carry a Bundle extra named "bundle". getBundleExtra
     * returns null without it, and the getString calls below would then throw.
     */
    public void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ybjcService = new YbjcService(getActivity());
        Bundle bundle = getActivity().getIntent().getBundleExtra("bundle");

        unitid = bundle.getString("unitid");
        type = bundle.getString("type");
        unitname = bundle.getString("unitname");
        MainApplication.setUnitid1(unitid);
        MainApplication.settype1(type);
        // Marks the row whose id matches the current audio with ischeckoption 1 and all other rows
        // with 0, so the adapter can highlight the playing item.
        list = ybjcService.findBookDetail(unitid, type);
        String ids = "";
        for (BookDetail bb : list) {
            if (MainApplication.getCurrentAudio() != null && bb.getId().equals(MainApplication.getCurrentAudio().getId())) {
                bb.setIscheckoption(1);
            } else {
                bb.setIscheckoption(0);
            }
            // A row marked complete ("1") whose local file no longer exists gets sourceComplete
            // cleared in memory. Its id is added to a quoted, comma-separated list, for example
            // two such rows give "'a','b',".
            if ("1".equals(bb.getSourceComplete()) && bb.getSourceUrlLocal() != null && !"".equals(bb.getSourceUrlLocal())) {
                File f = new File(bb.getSourceUrlLocal());
                if (!f.exists()) {
                    bb.setSourceComplete("");
                    ids = ids + "'" + bb.getId() + "',";
                }
            }
        }
        // Removing the trailing comma turns "'a','b'," into "'a','b'" before it is passed to
        // deleteBookDetails. When no file is missing, ids stays empty and no database call is
        // made.
        if(!"".equals(ids)) {
            ids = ids.substring(0, ids.length() - 1);
            ybjcService.deleteBookDetails(ids);
        }
        // openDialog shows this dialog before a playback load, and closeDialog dismisses it from
        // playChanged. It can also be cancelled with Back because setCancelable is true.
        dialog = new ProgressDialog(getActivity());
        dialog.setCancelable(true);//设置是否可以通过点击Back键取消
        dialog.setMessage("\u52a0\u8f7d\u4e2d...");
    }

    private ProgressDialog dialog;
    /**
     * Requires onCreate to have run, since dialog is created there and is not null-checked here.
     */
    public void openDialog() {
        dialog.show();
    }

    public void closeDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Builds the view, wires all click handling, and then schedules polling. The handlers rely
        // on list, type and ybjcService already being set in onCreate.
        View v = inflater.inflate(R.layout.bookdetail_listview, container, false);
        page_help = (LinearLayout) v.findViewById(R.id.page_help);
        page_help1 = (LinearLayout) v.findViewById(R.id.page_help1);
        // The two help overlays are shown in sequence. A tap on the first hides it and shows the
        // second, and a tap on the second hides it and calls setListHelp(false), so the overlay is
        // skipped on later views once getListHelp returns false.
        if (MainApplication.getListHelp() && !"test".equals(type)) {
            page_help.setVisibility(View.VISIBLE);
            page_help.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    page_help.setVisibility(View.GONE);
                    page_help1.setVisibility(View.VISIBLE);
                }
            });

            page_help1.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    page_help1.setVisibility(View.GONE);
                    MainApplication.setListHelp(false);
                }
            });
        }
        mytitle = (TextView)v.findViewById(R.id.title);
        back = (ImageButton)v.findViewById(R.id.btn_back);
        download = (ImageButton)v.findViewById(R.id.btn_download);
        delete = (ImageButton)v.findViewById(R.id.btn_delete);
        if (!"test".equals(type)) {
            download.setVisibility(View.VISIBLE);
            delete.setVisibility(View.VISIBLE);
            //下载全部
            download.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // A getAPNType value of 1 shows a plain confirmation before downloadSourceAll,
                    // and -1 makes the button do nothing. Any other value goes through the
                    // is4gplay check below.
                    int wifi = FucUtil.getAPNType(getActivity());
                    if (wifi == 1) {
                        AlertDialog.Builder ad = new AlertDialog.Builder(getActivity());
                        ad.setTitle("\u63d0\u793a").setMessage("\u786e\u5b9a\u4e0b\u8f7d\u6240\u6709\u5185\u5bb9\uff1f").setPositiveButton(
                            "\u786e\u5b9a",
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                    DialogInterface dialog,
                                    int which) {
                                    downloadSourceAll();
                                }
                            });
                        ad.setNegativeButton("\u53d6\u6d88",
                            null);
                        ad.setCancelable(false);
                        ad.show();
                    } else if (wifi != -1) {
                        // On a non-wifi network, the traffic warning appears only until the user
                        // accepts it once. After that, is4gplay stays true and this button starts
                        // the download directly.
                        if (wifi != 1 && !MainApplication.is4gplay) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setTitle("\u63d0\u793a").setMessage("\u8d44\u6e90\u8017\u8d39\u6d41\u91cf\u8f83\u5927\uff0c\u5efa\u8bae\u5728wifi\u4e0b\u4f7f\u7528\uff01")
                                .setPositiveButton("\u8c6a\u624d\u4e0d\u4f1a\u4ecb\u610f\u8fd9\u4e9b", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        downloadSourceAll();
                                        MainApplication.is4gplay = true;
                                    }
                                });
                            builder.setNegativeButton("\u542c\u4f60\u7684\u4e56\u4e56", null);
                            builder.setCancelable(false);
                            builder.show();
                        } else {
                            downloadSourceAll();
                        }
                    }
                }
            });
            delete.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Bulk delete is refused with a toast while the service is playing. Otherwise
                    // deleteall runs only after the confirmation dialog is accepted.
                    if (mService!=null && mService.isPlaying()) {
                        com.alnora.util.ToastUtil.show(getActivity(),"\u6279\u91cf\u5220\u9664\u8d44\u6e90\u65f6\u5148\u505c\u6b62\u64ad\u653e\u3002");
                    } else {
                        AlertDialog.Builder ad = new AlertDialog.Builder(getActivity());
                        ad.setTitle("\u786e\u5b9a\u5220\u9664\u6240\u6709\u4e0b\u8f7d\u5185\u5bb9\uff1f").setMessage("").setPositiveButton(
                            "\u786e\u5b9a",
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                    DialogInterface dialog,
                                    int which) {
                                    deleteall();
                                }
                            });
                        ad.setNegativeButton("\u53d6\u6d88",
                            null);
                        ad.setCancelable(false);
                        ad.show();
                    }
                }
            });
        }

        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        listView = (ListView)v.findViewById(R.id.listview);
        // The adapter receives the same list and the handler, and this fragment as its callback.
        // The field is assigned so reflist and the download callbacks can later push new lists
        // through setList.
        BookDetailAdapter adapter = new BookDetailAdapter(getActivity(),list,handler);
        adapter.setCallback(this);
        this.adapter = adapter;
        listView.setAdapter(adapter);
        // Only level-2 rows of a non-test unit with sourceComplete "1" can be deleted this way.
        // The currently playing item is refused and the method returns false, which reports the
        // long press as not consumed. Every other case returns true.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                boolean handled = true;
                final int indexs = position;
                if (list.get(position).getLevel().intValue() == 2) {
                    //当前播放内容不能删除
                    if (!"test".equals(type)) {
                        if ("1".equals(list.get(position).getSourceComplete())) {
                            //如果用户点击了正在播放的资源进行删除
                            if (mService != null && mService.isPlaying() && list.get(position).getId().equals(MainApplication.getCurrentAudio().getId())) {
                                com.alnora.util.ToastUtil.show(getActivity(), "\u6b63\u5728\u64ad\u653e\u7684\u8d44\u6e90\u4e0d\u80fd\u5220\u9664\uff01");
                                handled = false;
                            } else {
                                AlertDialog.Builder ad = new AlertDialog.Builder(getActivity());
                                ad.setTitle("\u786e\u5b9a\u5220\u9664\u8be5\u4e0b\u8f7d\u5185\u5bb9\uff1f").setMessage("").setPositiveButton("\u786e\u5b9a", new AlertDialog.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Deletion is routed through handler message 1 with the
                                        // position in arg1, so the file delete, row delete and
                                        // reflist run in the handler's order.
                                        Message msg = new Message();
                                        msg.arg1 = indexs;
                                        msg.what = 1;
                                        handler.sendMessage(msg);
                                    }
                                });
                                ad.setNegativeButton("\u53d6\u6d88", null);
                                ad.setCancelable(false);
                                ad.show();
                            }
                        } else {
                            handled = true;
                        }
                    }
                }
                return handled;
            }
        });

        // Only level-2 rows react to a tap. For a non-test unit, the tap stores unitid and type in
        // MainApplication, checks the network and traffic rules, reloads the play list, and loads
        // the tapped item into the service at the index found for its id.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                BookDetail detail = (BookDetail) parent.getItemAtPosition(position);
                if (detail.getLevel().intValue() == 2) {
                    //单元考试不能进行播放点击点击操作直接返回
                    if (!"test".equals(type)) {
                        MainApplication.setUnitid(unitid);
                        MainApplication.settype(type);
                        if (mService != null) {
                            int wifi = FucUtil.getAPNType(getActivity());
                            // getAPNType returning -1 blocks playback of a row that is not fully
                            // downloaded. A row with sourceComplete "1" falls through to the last
                            // branch and plays from its local copy.
                            if(wifi == -1 && !"1".equals(detail.getSourceComplete())) {
                                ToastUtil.show(getActivity(), "\u8d44\u6e90\u672a\u4e0b\u8f7d\u5b8c\u6210\uff0c\u4e0d\u80fd\u79bb\u7ebf\u64ad\u653e\uff01");
                            } else if (wifi != -1) {
                                // The traffic dialog appears only when the value is neither 1 nor
                                // -1, the user has not yet accepted (is4gplay false), and
                                // MainApplication.isCurrentAudioDownload(detail) is false.
                                // Accepting it runs the same load steps as the else branch and
                                // sets is4gplay, so later taps skip the dialog.
                                if (wifi != 1 && !MainApplication.is4gplay && !MainApplication.isCurrentAudioDownload(detail)) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                    builder.setTitle("\u63d0\u793a").setMessage("\u8d44\u6e90\u8017\u8d39\u6d41\u91cf\u8f83\u5927\uff0c\u5efa\u8bae\u5728wifi\u4e0b\u4f7f\u7528\uff01").setPositiveButton("\u8c6a\u624d\u4e0d\u4f1a\u4ecb\u610f\u8fd9\u4e9b", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Shows the progress dialog, rebuilds the
                                            // application's play list, and looks up the tapped
                                            // row's index in it. An index of -1 means the id is
                                            // not in that list, and nothing is loaded.
                                            openDialog();
                                            MainApplication.reloadList();
                                            int index = MainApplication.getPlayIndexByList(list.get(position).getId());
                                            if (index != -1) {
                                                if (FucUtil.isNetworkConnected(getActivity())) {
                                                    mService.load(MainApplication.getMediaWrapper(), index);
                                                    // A row that is neither complete ("1") nor in
                                                    // progress ("0") starts its own download alongside
                                                    // playback. Otherwise the list is just refreshed.
                                                    if (!"1".equals(list.get(position).getSourceComplete()) && !"0".equals(list.get(position).getSourceComplete())) {
                                                        downloadSource(position);
                                                    } else {
                                                        reflist();
                                                    }
                                                    played = true;
                                                    if (FucUtil.is3GConnected(getActivity()) && !"1".equals(list.get(position).getSourceComplete())) {
                                                        ToastUtil.show(getActivity(), "\u5f53\u524d\u5904\u4e8e2G/3G/4G\u7f51\u7edc\uff0c\u4f1a\u6d88\u8017\u6d41\u91cf\uff01");
                                                    }
                                                } else {
                                                    mService.load(MainApplication.getMediaWrapper(), index);
                                                }
                                            }
                                            MainApplication.is4gplay = true;
                                        }
                                    });
                                    builder.setNegativeButton("\u542c\u4f60\u7684\u4e56\u4e56", null);
                                    builder.setCancelable(false);
                                    builder.show();
                                } else {
                                    // This is the same sequence as the dialog's positive button,
                                    // but it reads from the tapped detail instead of
                                    // list.get(position).
                                    openDialog();
                                    MainApplication.reloadList();
                                    int index = MainApplication.getPlayIndexByList(detail.getId());
                                    if (index != -1) {
                                        // When isNetworkConnected is false, the item is still
                                        // loaded so a local copy can play. No download or toast
                                        // happens in that case.
                                        if (FucUtil.isNetworkConnected(getActivity())) {
                                            mService.load(MainApplication.getMediaWrapper(), index);
                                            if (!"1".equals(detail.getSourceComplete()) && !"0".equals(detail.getSourceComplete())) {
                                                downloadSource(position);
                                            } else {
                                                reflist();
                                            }
                                            played = true;
                                            if (FucUtil.is3GConnected(getActivity()) && !"1".equals(detail.getSourceComplete())) {
                                                ToastUtil.show(getActivity(), "\u5f53\u524d\u5904\u4e8e2G/3G/4G\u7f51\u7edc\uff0c\u4f1a\u6d88\u8017\u6d41\u91cf\uff01");
                                            }
                                        } else {
                                            mService.load(MainApplication.getMediaWrapper(), index);
                                        }
                                    }
                                }
                            } else {
                                // Reached only when getAPNType returned -1 and the row has
                                // sourceComplete "1", so the load plays the downloaded file.
                                // isNetworkConnected decides between the same two load paths as
                                // above.
                                openDialog();
                                MainApplication.reloadList();
                                int index = MainApplication.getPlayIndexByList(detail.getId());
                                if (index != -1) {
                                    if (FucUtil.isNetworkConnected(getActivity())) {
                                        mService.load(MainApplication.getMediaWrapper(), index);
                                        if (!"1".equals(detail.getSourceComplete()) && !"0".equals(detail.getSourceComplete())) {
                                            downloadSource(position);
                                        } else {
                                            reflist();
                                        }
                                        played = true;
                                        if (FucUtil.is3GConnected(getActivity()) && !"1".equals(detail.getSourceComplete())) {
                                            ToastUtil.show(getActivity(), "\u5f53\u524d\u5904\u4e8e2G/3G/4G\u7f51\u7edc\uff0c\u4f1a\u6d88\u8017\u6d41\u91cf\uff01");
                                        }
                                    } else {
                                        mService.load(MainApplication.getMediaWrapper(), index);
                                    }
                                }
                            }
                        }
                    } else {
                        //小节考试
                        if (detail.getLevel().intValue() == 2) {
                            // For a test unit, tapping a level-2 row only pauses playback if the
                            // service is playing. Nothing is loaded.
                            if (mService!=null && mService.isPlaying()) {
                                mService.pause();
                            }
                            if ("3".equals(detail.getSourceType())) {

                            } else if ("4".equals(detail.getSourceType())) {

                            }
                        }
                    }
                }
            }
        });
        mytitle.setText(unitname);
        // MainApplication.download false starts DownloadService with isCheckDownload false. Both
        // branches post message 8 after 1500 ms, so polling starts whether or not the service was
        // started here.
        if (!MainApplication.download) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), DownloadService.class);
            Bundle bundle = new Bundle(); bundle.putBoolean("isCheckDownload", false);
            intent.putExtras(bundle);
            getActivity().startService(intent);
            Message message = new Message();
            message.what = 8;
            handler.sendMessageDelayed(message, 1500);
        } else {
            Message message = new Message();
            message.what = 8;
            handler.sendMessageDelayed(message, 1500);
        }

        return v;
    }

    /**
     * Shows the two msgs entries as a list dialog. Index 0 resumes the service and sets is4gplay,
     * so later non-wifi checks skip the warning, and index 1 pauses. The dialog is dismissed after
     * either choice.
     */
    private void openmsg() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("\u8d44\u6e90\u8017\u8d39\u6d41\u91cf\u8f83\u5927\uff0c\u5efa\u8bae\u5728wifi\u4e0b\u4f7f\u7528\uff01").setItems(msgs, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
                switch(which){
                    case 0://豪才不会介意这些
                        if (mService != null) {
                            mService.play();
                        }
                        MainApplication.is4gplay = true;
                        break;
                    case 1://听你的乖乖
                        if (mService != null) {
                            mService.pause();
                        }
                        break;
                }
                dialogInterface.dismiss();
            }
        });
        builder.show();
    }
    /**
     * Removes the local file of every level-2 row and collects the ids of all level-2 rows,
     * downloaded or not. One deleteBookDetails call then receives the joined ids, for example
     * "'a','b','c'".
     */
    public void deleteall() {
        String ids = "";
        for (int i = 0;i<list.size();i++) {
            if (list.get(i).getLevel().intValue()==2) {
                if (list.get(i).getSourceUrlLocal()!=null && !"".equals(list.get(i).getSourceUrlLocal())) {
                    File f1 = new File(list.get(i).getSourceUrlLocal());
                    if (f1.isFile()) {
                        if (f1.exists()){
                            f1.delete();
                        }
                    }
                }
                ids = ids + "'" + list.get(i).getId() + "',";
            }
        }
        // An empty ids string means the list has no level-2 rows, so nothing is deleted and only
        // the "nothing found" toast is shown.
        if(!"".equals(ids)) {
            ids = ids.substring(0, ids.length() - 1);
            ybjcService.deleteBookDetails(ids);
            adapter.notifyDataSetChanged();
            reflist();
            ToastUtil.show(getActivity(), "\u672c\u5730\u8d44\u6e90\u5df2\u7ecf\u5168\u90e8\u5220\u9664\uff01");
        } else {
            ToastUtil.show(getActivity(), "\u6ca1\u6709\u627e\u5230\u53ef\u4ee5\u5220\u9664\u7684\u672c\u5730\u8d44\u6e90\uff01");
        }
    }

    /**
     * Starts a FileDownloader task for the row at position, but only when isNetworkConnected is
     * true; otherwise the call does nothing. The callbacks update the captured detail and write it
     * back at the same position wz, then hand the list to the adapter.
     */
    public void downloadSource(int position) {
        if (FucUtil.isNetworkConnected(getActivity())) {
            ybjcService.updateUpload(list.get(position).getBook_id());
            final BookDetail detail = list.get(position);
            final int wz = position;
            String url = detail.getSourceUrl();
            // The target name is the download directory plus the MD5 of the source URL, so the
            // same URL always maps to the same file. That path is stored on the row before the
            // task starts.
            final String filename = MainApplication.getDownloadPath1() + new MD5().getMD5ofStr(url);
            File outFile = new File(filename);
            detail.setSourceUrlLocal(filename);
            FileDownloader.getImpl().create(url)
                .setPath(outFile.getAbsolutePath())
                .setListener(new FileDownloadSampleListener() {
                    @Override
                    protected void completed(BaseDownloadTask task) {
                        ybjcService.updateSourceFlagOK(detail.getId());
                        ybjcService.updateSource(filename, task.getSmallFileTotalBytes(), detail.getId());
                        detail.setSourceSize("" + task.getSmallFileTotalBytes());
                        detail.setSourceComplete("1");
                        detail.setDownloading(false);
                        detail.setPausing(false);
                        list.set(wz, detail);
                        list = ybjcService.findBookDetail(unitid, type);
                        adapter.setList(list);
                    }

                    @Override
                    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        ybjcService.updateSource(filename, totalBytes, detail.getId());
                        detail.setSourceUrlLocal(filename);
                        detail.setSourceComplete("0");
                        detail.setDownloading(true);
                        detail.setPausing(false);
                        list.set(wz, detail);
                        adapter.setList(list);
                    }

                    @Override
                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        detail.setSourceSize("" + totalBytes);
                        // Integer percentage of bytes received. For example, 300 of 1200 bytes
                        // gives 300 * 100 / 1200 = 25.
                        int percentage = soFarBytes * 100 / totalBytes;
                        Log.d("progress", "percentage=" + percentage);
                        detail.setPercentage(percentage);
                        list.set(wz, detail);
                        adapter.setList(list);
                    }

                    @Override
                    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        detail.setDownloading(false);
                        detail.setPausing(true);
                        list.set(wz, detail);
                        adapter.setList(list);
                    }
                }).start();
            // Refreshes right after start() so the row reflects the request immediately, before
            // any callback has fired.
            reflist();
        }
    }

    @Override
    public void onClickDownload(BookDetail bookDetail, int position) {
        downloadSource(position);
    }

    /**
     * Acts only when the network is connected and the current audio is neither complete ("1") nor
     * in progress ("0"). It then marks the id through updateUpload, starts DownloadService if
     * needed, and schedules message 8 unless polling is already on. reflist runs in every case.
     */
    public void downloadSource1(String id) {
        if (FucUtil.isNetworkConnected(getActivity())) {
            if (MainApplication.getCurrentAudio() != null && !"0".equals(MainApplication.getCurrentAudio().getSourceComplete()) && !"1".equals(MainApplication.getCurrentAudio().getSourceComplete())) {
                ybjcService.updateUpload(id);
                if (!MainApplication.download) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), DownloadService.class);
                    Bundle bundle = new Bundle(); bundle.putBoolean("isCheckDownload", false);
                    intent.putExtras(bundle);
                    getActivity().startService(intent);
                }
                if (!tag) {
                    Message message = new Message();
                    message.what = 8;
                    handler.sendMessageDelayed(message, 1500);
                }
            }
        }
        reflist();
    }

    /**
     * Rereads the rows, sets ischeckoption against the current audio, and counts rows whose
     * sourceComplete is "0". A count of zero clears tag, which ends the TimeCount loop after its
     * current sleep.
     */
    public void reflist() {
        try {
            list = ybjcService.findBookDetail(unitid, type);
            int i = 0;
            if (MainApplication.getCurrentAudio() != null) {
                for (BookDetail bb : list) {
                    if ("0".equals(bb.getSourceComplete())) {
                        i++;
                    }
                    if (bb.getId().equals(MainApplication.getCurrentAudio().getId())) {
                        bb.setIscheckoption(1);
                    } else {
                        bb.setIscheckoption(0);
                    }
                    // Progress is computed only for the row whose id equals
                    // MainApplication.downloadSourceId, and only while polling is on and
                    // downloadSourceFile is set.
                    if (tag && !"".equals(MainApplication.downloadSourceId) && bb.getId().equals(MainApplication.downloadSourceId)) {
                        if (!"".equals(MainApplication.downloadSourceFile)) {
                            // getSourceSize1 is parsed as the expected byte total. A parse failure
                            // is caught below, and the adapter still receives whatever list is
                            // current.
                            int big = Integer.parseInt(bb.getSourceSize1());
                            if (big > 0) {
                                File cf = new File(MainApplication.downloadSourceFile);
                                if (cf.exists()) {
                                    // Percentage is the file's current length against the expected
                                    // size. For example, 512000 of 2048000 bytes gives 25. Results
                                    // above 100 are not applied.
                                    long percentage = cf.length() * 100L / big;
                                    if (percentage <= 100) {
                                        bb.setPercentage((int) percentage);
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                // With no current audio, progress is tracked only while MainApplication.download
                // is true and a download id is set. Otherwise i stays 0 and polling stops.
                if (MainApplication.download && !"".equals(MainApplication.downloadSourceId)) {
                    for (BookDetail bb : list) {
                        if ("0".equals(bb.getSourceComplete())) {
                            i++;
                        }
                        if (tag && !"".equals(MainApplication.downloadSourceId)) {
                            if (bb.getId().equals(MainApplication.downloadSourceId) && !"".equals(MainApplication.downloadSourceFile) && bb.getSourceSize() != null) {
                                int big = Integer.parseInt(bb.getSourceSize1());
                                if (big > 0) {
                                    File cf = new File(MainApplication.downloadSourceFile);
                                    if (cf.exists()) {
                                        long percentage = cf.length() * 100L / big;
                                        if (percentage <= 100) {
                                            bb.setPercentage((int) percentage);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            if (i == 0) {
                tag = false;
            }
        } catch (Exception e) {
            Log.e("----", e.getMessage());
        }
        // setList runs after the try block, so the adapter gets a list even when parsing or the
        // query threw partway.
        adapter.setList(list);
    }

    /**
     * Picks level-2 rows that are neither complete ("1") nor in progress ("0"), marks them all
     * with one updateUploadAll call, and starts DownloadService and polling if needed. If nothing
     * is left to download, nothing happens.
     */
    public void downloadSourceAll() {
        String ids = "";
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getLevel().intValue() == 2 && !"1".equals(list.get(i).getSourceComplete()) && !"0".equals(list.get(i).getSourceComplete())) {
                ids = ids + "'" + list.get(i).getId() + "',";
            }
        }
        if (!"".equals(ids)) {
            ids = ids.substring(0,ids.length()-1);
            ybjcService.updateUploadAll(ids);
            // When MainApplication.download is already true, no message 8 is posted here. The
            // polling that onCreateView scheduled is expected to cover it, and reflist may have
            // stopped it.
            if (!MainApplication.download) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), DownloadService.class);
                Bundle bundle = new Bundle(); bundle.putBoolean("isCheckDownload", false);
                intent.putExtras(bundle);
                getActivity().startService(intent);
                Message message = new Message();
                message.what = 8;
                handler.sendMessageDelayed(message, 1500);
            }
            reflist();
        }
    }

    /**
     * A background loop that drives refreshes by posting message 9 through the handler instead of
     * touching views. Its 1500 ms interval matches the delay used for message 8.
     */
    public class TimeCount implements Runnable {
        long time = 1500;
        public void run() {
            try {
                // tag is rechecked after every sleep, so clearing it ends the loop within one
                // interval. An exception, such as an interrupt during sleep, also ends it without
                // logging.
                while(tag) {
                    Message message = new Message();
                    message.what = 9;
                    handler.sendMessage(message);
                    Thread.sleep(time);
                }
            } catch (Exception e) {
            }
        }
    }

    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Clearing tag stops the polling thread after its sleep. Removing all queued messages
        // keeps a pending message 8 from restarting polling and drops any queued 9 or 1.
        tag = false;
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * When a current audio exists, its id goes to downloadSource1, which may queue it for download
     * and always refreshes the list. The loading dialog opened by an item tap is then dismissed.
     */
    public void playChanged() {
        if (MainApplication.getCurrentAudio() != null) {
            String nodeid = MainApplication.getCurrentAudio().getId();
            downloadSource1(nodeid);
            closeDialog();
        }
    }
}
