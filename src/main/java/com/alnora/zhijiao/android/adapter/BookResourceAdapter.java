/*
 * Binds a list of BookDetailResource items into RecyclerView rows showing title, size, type icon,
 * a new-marker, a highlight for the resource MainApplication reports as current audio, and a
 * download control. onBindViewHolder picks the download area from the resource URL. No URL hides
 * the control, and an existing local file shows the completed state. Otherwise setupProgressStatus
 * combines the stored download record with the FileDownloader status to choose the download
 * button, the pause/resume progress ring, or the completed or error state. Clicks go to one
 * BookResourceCallback, and rows whose download is running are registered in
 * resourceHolderSoftHashMap by resource id.
 */
package com.alnora.zhijiao.android.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.alnora.util.DownloadResourceHelper;
import com.alnora.util.FucUtil;
import com.alnora.util.ReadableByteUtils;
import com.alnora.view.CircleProgress;
import com.alnora.zhijiao.android.R;
import com.alnora.zhijiao.android.domain.bookdetail.BookDetailResource;
import com.alnora.zhijiao.android.domain.bookdetail.DownloadResourceItemBean;
import com.alnora.zhijiao.android.zhijiaoutil.SoftHashMap;

import java.io.File;
import java.util.List;

import org.videolan.vlc.MainApplication;

public class BookResourceAdapter extends RecyclerView.Adapter<BookResourceAdapter.ResourceHolder> {
    private List<BookDetailResource> mData;
    private BookResourceCallback callback;
    /**
     * Resource id to the holder last bound while that resource was pending, started or in
     * progress; entries are only added, in setupProgressStatus, and nothing here removes them.
     */
    private SoftHashMap<String,ResourceHolder> resourceHolderSoftHashMap = new SoftHashMap<>();


    public List<BookDetailResource> getData() {
        return mData;
    }

    public BookResourceAdapter(List<BookDetailResource> data) {
        mData = data;
    }

    /**
     * Returns the field itself, so callers see holders registered by later binds.
     */
    public SoftHashMap<String, ResourceHolder> getResourceHolderSoftHashMap() {
        return resourceHolderSoftHashMap;
    }

    /**
     * A position of -1 appends: with 3 items, add(x, -1) inserts at index 3; any other position
     * goes straight to List.add, which rejects indexes past the end.
     */
    public void add(BookDetailResource s, int position) {
        if (position == -1) {
            position = getItemCount();
        }
        mData.add(position,s);
        notifyItemInserted(position);
    }

    /**
     * Positions at or beyond getItemCount() are ignored without notifying the RecyclerView.
     */
    public void remove(int position) {
        if (position < getItemCount()) {
            mData.remove(position);
            notifyItemRemoved(position);
        }
    }

    @Override
    public ResourceHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_book_unit_resource, parent, false);
        return new ResourceHolder(v);
    }

    @Override
    public void onBindViewHolder(ResourceHolder holder, int position) {
        final BookDetailResource item = mData.get(position);
        holder.title.setText(item.getTextWithNumber());
        // Captured once per bind and handed to every click listener and to setupProgressStatus, so
        // callbacks receive the position as it was at bind time.
        final int positionHolder = holder.getAdapterPosition();
        Log.d(this.getClass().getSimpleName(),"positionHolder="+positionHolder+"  position="+position);
        long size = 0L;
        // A non-numeric or null resource_size makes Long.parseLong throw NumberFormatException,
        // which leaves size at 0 so the label shows the zero-size text instead of failing the
        // bind.
        try {
            size = Long.parseLong(item.getResource_size());
        } catch (NumberFormatException e) {
        }
        if (item.isIs_new()) {
            holder.ivRedCiecle.setVisibility(View.VISIBLE);
        } else {
            holder.ivRedCiecle.setVisibility(View.GONE);
        }
        // getCurrentAudio() is checked for null before its id is compared; every other row gets
        // the fixed grey so a recycled holder loses an earlier highlight.
        if (MainApplication.getCurrentAudio() != null &&
                item.getId().equals(MainApplication.getCurrentAudio().getId())) {
            holder.title.setTextColor(holder.title.getResources().getColor(R.color.alnora_color));
        } else {
            holder.title.setTextColor(Color.parseColor("#606162"));
        }
        // Made visible on every bind because a recycled holder may still carry GONE from a
        // previous row of the voice type.
        holder.tvSize.setVisibility(View.VISIBLE);
        holder.tvSize.setText(ReadableByteUtils.getMib(size));
        int resourceId;
        // "1" selects the video icon, "2" the music icon; any other value, null included, selects
        // the voice icon and hides the size label.
        if ("1".equals(item.getResource_type())) {
            resourceId = R.mipmap.book_resource_item_type_video;
        }else if ("2".equals(item.getResource_type())) {
            resourceId = R.mipmap.book_resource_item_type_music;
        }else {
            resourceId = R.mipmap.book_resource_item_type_voice;
            holder.tvSize.setVisibility(View.GONE);
        }
        holder.ivResourceType.setImageResource(resourceId);
        // Listeners are replaced on each bind so they capture this row's item rather than one from
        // an earlier bind of the same holder.
        holder.llItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onItemClick(item,positionHolder);
                }
            }
        });
        holder.llItem.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (callback != null) {
                    callback.onItemLongClick(item,positionHolder);
                }
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
        //state
        holder.viewDownloadState.setBackgroundColor(holder.viewDownloadState.getContext().getResources().getColor(R.color.download1));
          // The state strip has just been reset to download1; only the downloaded branch and the
          // completed status switch it to download2. An empty or null resource hides both the
          // button and the ring.
          if(TextUtils.isEmpty(item.getResource())){
            holder.ibDownload.setOnClickListener(null);
            holder.circleProgress.setVisibility(View.GONE);
            holder.ibDownload.setVisibility(View.GONE);
        }else {
            // The local path is derived from the download URL, so the existence check below
            // decides the downloaded state before any stored record is consulted.
            String url = FucUtil.getDownloadUrl(item.getResource());
            String filename = FucUtil.getDownloadFilePath(url);
            Log.d("BIND","url="+url);
            Log.d("BIND","filename="+filename);
            File file = new File(filename);
        if (file.exists()) {
            //已下载
            holder.ibDownload.setOnClickListener(null);
            holder.circleProgress.setVisibility(View.GONE);
            holder.ibDownload.setVisibility(View.VISIBLE);
            holder.ibDownload.setImageResource(R.mipmap.book_resource_item_download_complete);
            holder.viewDownloadState.setBackgroundColor(holder.viewDownloadState.getContext().getResources().getColor(R.color.download2));
        } else {
            //当前条目正在下载中或者下载失败
            holder.ibDownload.setImageResource(R.mipmap.book_resource_item_download);
            holder.circleProgress.setVisibility(View.VISIBLE);
            holder.ibDownload.setVisibility(View.GONE);
            // setupProgressStatus may override the ring and button visibility set just above,
            // depending on the stored record and status.
            setupProgressStatus(holder,positionHolder,item);
          }
        }
    }

    /**
     * Looks up the stored record by item id; none means no download was started, so only the
     * download button is shown, wired to onClickDownload.
     */
    private void setupProgressStatus(final ResourceHolder holder,final int position,final BookDetailResource item) {
        DownloadResourceItemBean itemBean = DownloadResourceHelper.getInstance().getDownloadInfo(holder.circleProgress.getContext(),item.getId());
        if (itemBean == null) {
            //没下载过
            holder.circleProgress.setVisibility(View.GONE);
            holder.ibDownload.setVisibility(View.VISIBLE);
            holder.ibDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) callback.onClickDownload(item,position,holder);
                }
            });

        } else {
            // Clears any listener left by an earlier bind of this holder; only the default case
            // wires the button again.
            holder.ibDownload.setOnClickListener(null);
            // The status is queried by both the stored download id and its local file path.
            final byte status = FileDownloader.getImpl().getStatus(itemBean.getDownloadId(), itemBean.getLocalFilePath());
            Log.d(this.getClass().getSimpleName(),"name="+item.getText()+" status="+status);
            switch (status) {
                case FileDownloadStatus.pending:
                case FileDownloadStatus.progress:
                // Pending, started and in-progress are all drawn as running with the pause image,
                // and the holder is registered so its ring can be reached by resource id during
                // the download.
                case FileDownloadStatus.started: {
                    //进度条 下载中，显示暂停图标
                    resourceHolderSoftHashMap.put(item.getId(), holder);

                    holder.circleProgress.setVisibility(View.VISIBLE);
                    holder.ibDownload.setVisibility(View.GONE);
                    holder.circleProgress.setImageResource(R.mipmap.book_resource_item_download_pause);
                    // Progress comes from the stored record, not from FileDownloader.
                    holder.circleProgress.setProgress(itemBean.getProgress());
                    break;
                }
                // Paused shows the start image over the stored progress.
                case FileDownloadStatus.paused: {
                    //进度条 已暂停，显示开始图标
                    holder.circleProgress.setVisibility(View.VISIBLE);
                    holder.ibDownload.setVisibility(View.GONE);
                    holder.circleProgress.setImageResource(R.mipmap.book_resource_item_download_start);
                    holder.circleProgress.setProgress(itemBean.getProgress());
                    break;
                }
                // Mirrors the file-exists branch of onBindViewHolder, including the download2
                // strip.
                case FileDownloadStatus.completed: {
                    holder.circleProgress.setVisibility(View.GONE);
                    holder.ibDownload.setVisibility(View.VISIBLE);
                    holder.ibDownload.setImageResource(R.mipmap.book_resource_item_download_complete);
                    holder.viewDownloadState.setBackgroundColor(holder.viewDownloadState.getContext().getResources().getColor(R.color.download2));
                    break;
                }
                // Any other status, such as an error, shows the plain download button again so a
                // tap restarts through onClickDownload.
                default:
                    //下载出错等其他状态
                    holder.circleProgress.setVisibility(View.GONE);
                    holder.ibDownload.setVisibility(View.VISIBLE);
                    holder.ibDownload.setImageResource(R.mipmap.book_resource_item_download);
                    holder.ibDownload.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (callback != null) callback.onClickDownload(item,position,holder);
                        }
                    });
                    break;
            }
            //都有暂停和开始的方法
            holder.circleProgress.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) callback.onClickPauseOrResume(item,position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }


    /**
     * Looks up each row's views once per inflated layout so rebinding avoids findViewById.
     */
    public static class ResourceHolder extends RecyclerView.ViewHolder {
        public final TextView title;
        public final ImageView ivRedCiecle;
        public final ImageButton ibDownload;
        public final TextView tvSize;
        public final ImageView ivResourceType;
        public final LinearLayout llItem;
        public final CircleProgress circleProgress;
        public final View viewDownloadState;

        public ResourceHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.tv_unit_name);
            tvSize = (TextView) itemView.findViewById(R.id.tv_size);
            ibDownload = (ImageButton) itemView.findViewById(R.id.iv_download_or_pause_or_resume);
            ivResourceType = (ImageView) itemView.findViewById(R.id.iv_resource_type);
            ivRedCiecle = (ImageView) itemView.findViewById(R.id.iv_red_clrcle);
            llItem = (LinearLayout) itemView.findViewById(R.id.ll_item);
            circleProgress = (CircleProgress) itemView.findViewById(R.id.progressButton);
            viewDownloadState = itemView.findViewById(R.id.view_download_state);
        }

        /**
         * Sets this holder's ring progress directly, without a rebind.
         */
        public void updateProgress(int progress) {
            circleProgress.setProgress(progress);
        }
    }

    /**
     * Every click path checks for null, so taps are ignored until a callback is set.
     */
    public void setCallback(BookResourceCallback callback) {
        this.callback = callback;
    }

    /**
     * The position arguments are the adapter positions captured when the row was bound.
     */
    public interface BookResourceCallback {
        void onItemClick(BookDetailResource detailResource,int adapterPosition);
        void onItemLongClick(BookDetailResource detailResource,int adapterPosition);
        void onClickDownload(BookDetailResource detailResource,int adapterPosition,ResourceHolder holder);
        void onClickPauseOrResume(BookDetailResource detailResource,int adapterPosition);
    }
}
