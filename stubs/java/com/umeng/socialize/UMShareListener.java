// Stand-in for the Umeng share SDK (not served by any registry): how a share reports back to the caller.
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

public interface UMShareListener {
    void onResult(SHARE_MEDIA platform);

    /** platform is null when the share board was closed without choosing one. */
    void onCancel(SHARE_MEDIA platform);

    /** No share can fail here, so the stand-in never calls it. */
    void onError(SHARE_MEDIA platform, Throwable t);
}
