package com.alnora.util;

import android.app.Activity;
import android.util.Log;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

/**
 * Opens the Umeng share board for the app's share entries (side menu, role-play result).
 */
public class UmengSocialUtil {

    private static final String TAG = "UmengSocialUtil";

    /** Which page the next share comes from: "1" side menu, "4" role-play result. */
    private static String pageType = "";

    /**
     * Call this before configCommonSharePlatforms. The value stays in effect for every later share
     * until it is set again.
     */
    public static void setPageType(String type) {
        pageType = type;
    }

    /**
     * Shows the share board (WeChat, Moments, QQ, Qzone, Weibo) with the given title, text,
     * picture and link, and toasts the outcome.
     */
    public static void configCommonSharePlatforms(final Activity activity, String title, String text,
                                                  UMImage image, String targetUrl) {
        // Copied now so the callbacks report the page that opened this share, even if setPageType
        // is called again before they run.
        final String fromPage = pageType;
        new ShareAction(activity)
                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ,
                        SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA)
                .withTitle(title)
                .withText(text)
                .withMedia(image)
                .withTargetUrl(targetUrl)
                .setCallback(new UMShareListener() {
                    @Override
                    public void onResult(SHARE_MEDIA platform) {
                        Log.i(TAG, "shared page " + fromPage + " to " + platform);
                        ToastUtil.show(activity, "分享成功");
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA platform) {
                        Log.i(TAG, "share of page " + fromPage + " cancelled");
                        ToastUtil.show(activity, "分享取消");
                    }

                    @Override
                    public void onError(SHARE_MEDIA platform, Throwable t) {
                        Log.e(TAG, "share of page " + fromPage + " to " + platform + " failed", t);
                        ToastUtil.show(activity, "分享失败");
                    }
                })
                .open();
    }
}
