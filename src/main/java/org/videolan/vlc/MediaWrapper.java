package org.videolan.vlc;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alnora.entity.BookDetail;

import java.io.File;

/**
 * One playable item of the play list: a book node with its remote address and the local file it
 * is downloaded to.
 */
public class MediaWrapper implements Parcelable {

    public static final int TYPE_AUDIO = 0;
    public static final int TYPE_VIDEO = 1;

    /** id of the BookDetail node this item plays */
    public String nodeid;
    private String mTitle;
    private String mUrl;
    private String mLocalPath;
    private boolean mComplete;
    private int mType;

    public MediaWrapper(String nodeid, String title, String url, String localPath, boolean complete, int type) {
        this.nodeid = nodeid;
        mTitle = title;
        mUrl = url;
        mLocalPath = localPath;
        mComplete = complete;
        mType = type;
    }

    /**
     * Builds the item for a node; resource/source type "2" and .mp4 addresses are video.
     */
    public MediaWrapper(BookDetail detail) {
        // The title falls back to the resource name when the node name is empty. Every item starts
        // as audio.
        this(detail.getId(),
                !TextUtils.isEmpty(detail.getName()) ? detail.getName() : detail.getResource_name(),
                detail.getSourceUrl(), detail.getSourceUrlLocal(),
                "1".equals(detail.getSourceComplete()), TYPE_AUDIO);
        // sourceType wins over resource_type when set, and the remote address over the local one.
        // "a.MP4" is lowercased and counts as video.
        String kind = detail.getSourceType() != null ? detail.getSourceType() : detail.getResource_type();
        String address = mUrl != null ? mUrl : mLocalPath;
        if ("2".equals(kind) || (address != null && address.toLowerCase().endsWith(".mp4")))
            mType = TYPE_VIDEO;
    }

    /**
     * The read order must match writeToParcel exactly.
     */
    protected MediaWrapper(Parcel in) {
        nodeid = in.readString();
        mTitle = in.readString();
        mUrl = in.readString();
        mLocalPath = in.readString();
        // The boolean travels as 1 or 0.
        mComplete = in.readInt() == 1;
        mType = in.readInt();
    }

    public String getTitle() {
        return mTitle;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getLocalPath() {
        return mLocalPath;
    }

    public int getType() {
        return mType;
    }

    public boolean isVideo() {
        return mType == TYPE_VIDEO;
    }

    /**
     * True when the local file can be played: it exists and is not the file the download service
     * is still writing.
     */
    public boolean isLocal() {
        if (TextUtils.isEmpty(mLocalPath))
            return false;
        File f = new File(mLocalPath);
        // A missing or zero-length file counts as absent.
        if (!f.isFile() || f.length() == 0)
            return false;
        // An incomplete file is played only when there is no remote address or it is not the file
        // being downloaded. For example, incomplete plus a url plus the path equal to
        // downloadSourceFile gives false, so the remote address is used.
        return mComplete || TextUtils.isEmpty(mUrl) || !mLocalPath.equals(MainApplication.downloadSourceFile);
    }

    /**
     * What the player opens: the local file when it is there, the remote address otherwise.
     */
    public String getLocation() {
        // Gives null when there is neither a playable local file nor a url.
        return isLocal() ? mLocalPath : mUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is the order the Parcel constructor reads.
        dest.writeString(nodeid);
        dest.writeString(mTitle);
        dest.writeString(mUrl);
        dest.writeString(mLocalPath);
        dest.writeInt(mComplete ? 1 : 0);
        dest.writeInt(mType);
    }

    public static final Creator<MediaWrapper> CREATOR = new Creator<MediaWrapper>() {
        @Override
        public MediaWrapper createFromParcel(Parcel in) {
            return new MediaWrapper(in);
        }

        @Override
        public MediaWrapper[] newArray(int size) {
            return new MediaWrapper[size];
        }
    };
}
