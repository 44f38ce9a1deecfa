/*
 * Drives the side menu of the home screen: it shows the signed-in user's name and photo and routes
 * each menu row to a screen, a web page or a dialog. onResume re-reads the current user from
 * AccountManager into mUserinfo, and every click handler then branches on that field. Most
 * handlers first show a toast and stop when there is no network, and then send logged-out users to
 * the login screen. Several rows first post to a server endpoint whose reply carries a relative
 * URL, which is opened in WebViewActivity under the same host. A progress dialog is opened when
 * those requests start and closed when they finish.
 */
package com.alnora.zhijiao.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.media.UMImage;
import com.alnora.util.FucUtil;
import com.alnora.util.GsonUtils;
import com.alnora.util.ToastUtil;
import com.alnora.util.UmengSocialUtil;
import com.alnora.view.RoundedImageView;
import com.alnora.zhijiao.android.R;
import com.alnora.zhijiao.android.activity.AboutUsActivity;
import com.alnora.zhijiao.android.activity.AccountInfoActivity;
import com.alnora.zhijiao.android.activity.ChannelActivity;
import com.alnora.zhijiao.android.activity.HomeActivity;
import com.alnora.zhijiao.android.activity.MyOrderActivity;
import com.alnora.zhijiao.android.activity.WebViewActivity;
import com.alnora.zhijiao.android.activity.ZhijiaoFeedBackActivity;
import com.alnora.zhijiao.android.activity.ZhijiaoLoginActivity;
import com.alnora.zhijiao.android.config.ZhijiaoConstants;
import com.alnora.zhijiao.android.domain.HelpInfo;
import com.alnora.zhijiao.android.domain.StudyInfo;
import com.alnora.zhijiao.android.domain.ZhijiaoUserInfo;
import com.alnora.zhijiao.android.domainmanager.AccountManager;
import com.alnora.zhijiao.android.zhijiaoutil.AsyDomainHttpResponseHandler;
import com.alnora.zhijiao.android.zhijiaoutil.CommonUtil;
import com.alnora.zhijiao.android.zhijiaoutil.SharePCach;
import com.alnora.zhijiao.android.zhijiaoutil.ZhijiaoHttpClient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.videolan.vlc.gui.video.TimerDialog;

import obmevia.ScanActivity;

public class MenuFragment extends BaseFragment {

    /**
     * Avatar view; tapping it opens the login screen when logged out or the account details when
     * logged in.
     */
    private RoundedImageView tv_account_icon;
    private TextView tv_account_name;
    private LinearLayout ll_account_study_blogs;
    private LinearLayout ll_account_orders;
    private LinearLayout ll_account_message;
    private LinearLayout ll_account_problems;
    private LinearLayout ll_account_fankui;
    private LinearLayout ll_about_us;
    private LinearLayout ll_share;
    private LinearLayout ll_language;
    /**
     * Refreshed from AccountManager on every onResume; null means no user is signed in and drives
     * the login redirect in the click handlers.
     */
    private ZhijiaoUserInfo mUserinfo;
    /**
     * Set only when the hosting activity is a HomeActivity, otherwise it stays null.
     */
    private HomeActivity mainActivity;
    /**
     * Guards loadMessageInfos so repeated taps do not start a second message request while one is
     * in flight; it is reset in that request's onFinish.
     */
    private boolean clickmessage = false;
    /**
     * Indicator made visible by loadHotInfos when the server reports new messages and hidden once
     * the message page has been fetched.
     */
    private ImageView iv_hongdian;
    private LinearLayout llSao;
    private LinearLayout llTimings;
    private ShareAction mShareAction;

    public MenuFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof HomeActivity) {
            mainActivity = (HomeActivity) activity;
        }
    }

    /**
     * Binds every menu view before viewAddLister runs, because the listeners are attached to these
     * fields and would fail on any that was still unset.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_menu, container, false);
        tv_account_icon = (RoundedImageView) view.findViewById(R.id.tv_account_icon);
        tv_account_name = (TextView) view.findViewById(R.id.tv_account_name);
        ll_account_study_blogs = (LinearLayout) view.findViewById(R.id.ll_account_study_blogs);
        ll_account_orders = (LinearLayout) view.findViewById(R.id.ll_account_orders);
        ll_account_message = (LinearLayout) view.findViewById(R.id.ll_account_message);
        ll_account_problems = (LinearLayout) view.findViewById(R.id.ll_account_problems);
        ll_account_fankui = (LinearLayout) view.findViewById(R.id.ll_account_fankui);
        ll_about_us = (LinearLayout) view.findViewById(R.id.ll_about_us);
        ll_language = (LinearLayout) view.findViewById(R.id.ll_language);
        ll_share = (LinearLayout) view.findViewById(R.id.ll_share);
        iv_hongdian = (ImageView) view.findViewById(R.id.iv_hongdian);
        llSao = (LinearLayout) view.findViewById(R.id.ll_sao);
        llTimings = (LinearLayout) view.findViewById(R.id.ll_timing);
        viewAddLister();
        return view;
    }

    private void viewAddLister() {
        tv_account_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getNetWorkStatus returns true when the device is offline, so this early return
                // means "no connection" and a toast has already been shown.
                if (getNetWorkStatus()) {
                    return;
                } else {
                    if (mUserinfo == null) {
                        Intent intent = new Intent(getActivity(), ZhijiaoLoginActivity.class);
                        startActivity(intent);
                    } else {
                        AccountInfoActivity.invoke(getActivity());
                    }
                }
            }
        });

        ll_account_study_blogs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getNetWorkStatus()) {
                    return;
                } else {
                    if (mUserinfo == null) {
                        Intent intent = new Intent(getActivity(), ZhijiaoLoginActivity.class);
                        startActivity(intent);
                    } else {
                        // Builds today's key as year-month-day; Calendar months start at 0, hence
                        // the +1, and parts are not zero-padded, so month index 2 and day 5 give
                        // "...-3-5". This must match the format stored by StudyInfo.getDate for
                        // the equality test below to find today's entries.
                        Calendar now = Calendar.getInstance();
                        StringBuffer time = new StringBuffer();
                        String s = now.get(Calendar.YEAR) + "-" + (now.get(Calendar.MONTH) + 1) + "-" + now.get(Calendar.DATE);
                        StringBuilder sb = new StringBuilder();
                        List<StudyInfo> currentInfo = new ArrayList<StudyInfo>();
                        if (AccountManager.getZhijiaoUserInfo() != null) {
                            String id = AccountManager.getZhijiaoUserInfo().id;
                            String cache_key = "study_log-" + id;
                            // The study log is cached per user under "study_log-" plus the user
                            // id, as a JSON array of StudyInfo.
                            String logJson = SharePCach.loadStringCach(cache_key);
                            List<StudyInfo> studyInfos = null;
                            // An empty or literal "null" cached string is treated as no log,
                            // leaving studyInfos null and the upload text empty.
                            if (!TextUtils.isEmpty(logJson.trim()) && !"null".equals(logJson.toLowerCase())) {
                                studyInfos = (List<StudyInfo>) GsonUtils.fromJson(logJson, new TypeToken<List<StudyInfo>>() {
                                }.getType());
                            }
                            if (studyInfos != null) {
                                // Every cached entry is uploaded, but only the entries dated today
                                // are kept in currentInfo; after a successful upload loadRankInfos
                                // stores only those, so older days drop out of the cache.
                                for (StudyInfo info : studyInfos) {
                                    if (info.getDate().equals(s)) {
                                        currentInfo.add(info);
                                    }
                                    // Each entry becomes one CRLF-terminated line
                                    // "id,timestamp,realTime"; for example id 42, timestamp 100
                                    // and real time 30 give "42,100,30\r\n".
                                    sb.append(id);
                                    sb.append(",");
                                    sb.append(info.getTimestamp());
                                    sb.append(",");
                                    sb.append(info.getRealTime());
                                    sb.append("\r\n");
                                }
                            }
                        }
                        loadRankInfos(sb, currentInfo);
                    }
                }
            }
        });

        ll_account_orders.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getNetWorkStatus()) {
                    return;
                } else {
                    if (mUserinfo == null) {
                        Intent intent = new Intent(getActivity(), ZhijiaoLoginActivity.class);
                        startActivity(intent);
                    } else {
                        MyOrderActivity.invoke(getActivity());
                    }
                }
            }
        });

        ll_account_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getNetWorkStatus()) {
                    return;
                } else {
                    if (mUserinfo == null) {
                        Intent intent = new Intent(getActivity(), ZhijiaoLoginActivity.class);
                        startActivity(intent);
                    } else {
                        loadMessageInfos();
                    }

                }
            }
        });

        // Common questions are available without logging in, so this handler has no mUserinfo
        // check.
        ll_account_problems.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getNetWorkStatus()) {
                    return;
                } else {
                    loadHelpInfoInfos();
                }
            }
        });

        ll_account_fankui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getNetWorkStatus()) {
                    return;
                } else {
                    if (mUserinfo == null) {
                        Intent intent = new Intent(getActivity(), ZhijiaoLoginActivity.class);
                        startActivity(intent);
                    } else {
                        ZhijiaoFeedBackActivity.invoke(getActivity());
                    }
                }
            }
        });

        // Opens AboutUsActivity directly without login and without the server-provided link.
        ll_about_us.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getNetWorkStatus()) {
                    return;
                } else {
                    AboutUsActivity.invoke(getActivity());
                }

            }
        });

        llSao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getNetWorkStatus()) {
                    return;
                } else {
                    if (mUserinfo == null) {
                        Intent intent = new Intent(getActivity(), ZhijiaoLoginActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(getActivity(), ScanActivity.class);
                        startActivity(intent);
                    }
                }
            }
        });

        // The timer dialog is also offered to logged-out users.
        llTimings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getNetWorkStatus()) {
                    return;
                } else {
                    showDialog();
                }
            }
        });

        ll_language.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getNetWorkStatus()) {
                    return;
                } else {
                    if (mUserinfo == null) {
                        Intent intent = new Intent(getActivity(), ZhijiaoLoginActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(getActivity(), ChannelActivity.class);
                        startActivity(intent);
                    }
                }
            }
        });

        // Sharing skips the network check; the page type is set to "1" before the share platforms
        // are configured with the app title, slogan, asset icon and landing-page URL.
        ll_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UmengSocialUtil.setPageType("1");
                UmengSocialUtil.configCommonSharePlatforms(getActivity(), "外研随身学",
                        "讲真、你与学霸只有一个外研随身学App的距离！",
                        new UMImage(getActivity(), CommonUtil.getIconBitmapFromAssets(getActivity())),
                        "http://www.app.example/index-mobile-z.html");
            }
        });
    }

    /**
     * Converts a "yyyy-MM-dd-HH-mm-ss" string, read in the device's default time zone, into epoch
     * seconds as text by keeping the first 10 digits of the millisecond value. For a 13-digit
     * value such as 1500000000123 this gives "1500000000". A parse failure or a value shorter than
     * 10 digits is caught, and the method returns null.
     */
    public static String dataOne(String time) {
        SimpleDateFormat sdr = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.CHINA);
        String times = null;
        try {
            Date date = sdr.parse(time);
            long l = date.getTime();
            String stf = String.valueOf(l);
            times = stf.substring(0, 10);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return times;
    }

    /**
     * Returns true when there is no connection, the opposite of what the name suggests, and shows
     * a toast in that case so callers only need to return.
     */
    private boolean getNetWorkStatus() {
        if (!FucUtil.isNetworkConnected(getActivity())) {
            ToastUtil.show("网络不可用");
            return true;
        } else {
            return false;
        }
    }

    /**
     * Runs on each return to the menu so that a login or logout done in another activity is
     * reflected in the name, photo and later click handling.
     */
    @Override
    public void onResume() {
        mUserinfo = AccountManager.getZhijiaoUserInfo();
        mUserinfo = AccountManager.getZhijiaoUserInfo();
        if (mUserinfo != null) {
            tv_account_name.setText(mUserinfo.nickname);
            // A signed-in user without a photo URL gets the default avatar instead of a blank
            // image view.
            if (!TextUtils.isEmpty(mUserinfo.head_photo)) {
                imageLoader.displayImage(mUserinfo.head_photo, tv_account_icon);
            } else {
                tv_account_icon.setImageResource(R.drawable.btn_tx_default_icon);
            }
        } else {
            tv_account_icon.setImageResource(R.drawable.btn_tx_default_icon);
            tv_account_name.setText("登录");
        }
        // Refreshes the new-message indicator on every resume; loadHotInfos makes no request when
        // no user is signed in.
        loadHotInfos();
        super.onResume();
    }


    /**
     * 获取官网的常见问题的链接
     */
    private void loadHelpInfoInfos() {
        ZhijiaoHttpClient client = new ZhijiaoHttpClient();
        RequestParams params = new RequestParams();
        ZhijiaoConstants.fillCommonParam(params);
        // The reply's url is relative and is appended to the API host; the dialog opened in
        // onStart is closed in onFinish, which the handler calls when the request ends.
        client.post("http://api.app.example/api/1/app/help", params, new AsyDomainHttpResponseHandler<HelpInfo>(HelpInfo.class) {
            @Override
            public void onStart() {
                openDialog();
                super.onStart();
            }

            @Override
            protected void onDomainSuccess(HelpInfo helpInfo) {
                super.onDomainSuccess(helpInfo);
                WebViewActivity.invoke(getActivity(), "http://api.app.example/" + helpInfo.url, "常见问题");
            }

            @Override
            public void onFinish() {
                closeDialog();
                super.onFinish();
            }
        });
    }

    /**
     * 获取关于我们助手的链接
     */
    private void loadAboutUsInfos() {
        ZhijiaoHttpClient client = new ZhijiaoHttpClient();
        RequestParams params = new RequestParams();
        ZhijiaoConstants.fillCommonParam(params);
        // Same request pattern as loadHelpInfoInfos, but the page title is taken from the reply's
        // name rather than a fixed string.
        client.post("http://api.app.example/api/1/app/aboutunipus", params, new AsyDomainHttpResponseHandler<HelpInfo>(HelpInfo.class) {
            @Override
            public void onStart() {
                openDialog();
                super.onStart();
            }

            @Override
            protected void onDomainSuccess(HelpInfo helpInfo) {
                super.onDomainSuccess(helpInfo);
                WebViewActivity.invoke(getActivity(), "http://api.app.example/" + helpInfo.url, helpInfo.name);
            }

            @Override
            public void onFinish() {
                closeDialog();
                super.onFinish();
            }
        });
    }

    /**
     * 学习报告
     */
    private void loadRankInfos(StringBuilder stringBuilder, final List<StudyInfo> currentInfo) {
        ZhijiaoHttpClient client = new ZhijiaoHttpClient();
        RequestParams params = new RequestParams();
        params.put("oauth_token", AccountManager.getZhijiaoUserInfo().oauth_token);
        params.put("study_log", stringBuilder.toString());
        // Removes the "Study_Log" entry before the request is sent; the per-user "study_log-"
        // entry is only rewritten in onDomainSuccess.
        SharePCach.removeShareCach("Study_Log");
        ZhijiaoConstants.fillCommonParam(params);
        client.post("http://api.app.example/api/1/user/rank", params, new AsyDomainHttpResponseHandler<HelpInfo>(HelpInfo.class) {
            @Override
            public void onStart() {
                openDialog();
                super.onStart();
            }

            @Override
            protected void onDomainSuccess(HelpInfo helpInfo) {
                super.onDomainSuccess(helpInfo);
                // The report page is authenticated by appending the granting ticket and oauth
                // token as query parameters to the server-relative URL.
                String param = "?grantTicket=" + AccountManager.getGrantingTickit() + "&oauth_token=" + AccountManager.getZhijiaoUserInfo().oauth_token;
                WebViewActivity.invoke(getActivity(), "http://api.app.example/" + helpInfo.url + param, "学习报告");
                String cache_key = "study_log-" + AccountManager.getZhijiaoUserInfo().id;
                // Saved only on success, so a failed upload leaves the full log cached and it is
                // sent again on the next attempt.
                SharePCach.saveStringCach(cache_key, GsonUtils.toJson(currentInfo));
            }

            @Override
            public void onFinish() {
                closeDialog();
                super.onFinish();
            }
        });
    }

    /**
     * 获得我的消息的链接
     */
    private void loadMessageInfos() {
        // A second tap while a request is pending does nothing, because the flag stays true until
        // onFinish.
        if (!clickmessage) {
            clickmessage = true;
            ZhijiaoHttpClient client = new ZhijiaoHttpClient();
            RequestParams params = new RequestParams();
            // The token is added only when a user is present; the click handler already ensures
            // one is.
            if (AccountManager.getZhijiaoUserInfo() != null) {
                params.put("oauth_token", AccountManager.getZhijiaoUserInfo().oauth_token);
            }
            ZhijiaoConstants.fillCommonParam(params);
            client.post("http://api.app.example/api/1/app/message", params, new AsyDomainHttpResponseHandler<HelpInfo>(HelpInfo.class) {
                @Override
                public void onStart() {
                    openDialog();
                    super.onStart();
                }

                @Override
                protected void onDomainSuccess(HelpInfo helpInfo) {
                    super.onDomainSuccess(helpInfo);
                    // Clears the stored "isShow" flag and hides the indicator at once, so the dot
                    // disappears as soon as the message page is opened.
                    SharePCach.saveBooleanCach("isShow", false);
                    iv_hongdian.setVisibility(View.INVISIBLE);
                    String param = "?grantTicket=" + AccountManager.getGrantingTickit() + "&oauth_token=" + AccountManager.getZhijiaoUserInfo().oauth_token;
                    WebViewActivity.invoke(getActivity(), "http://api.app.example/" + helpInfo.url + param, "我的消息");
                }

                @Override
                public void onFinish() {
                    // Cleared in onFinish rather than onDomainSuccess so that a failed request
                    // also lets the user tap again.
                    clickmessage = false;
                    closeDialog();
                    super.onFinish();
                }
            });
        }
    }

    /**
     * 获取是否有新消息
     */
    public void loadHotInfos() {
        ZhijiaoHttpClient client = new ZhijiaoHttpClient();
        RequestParams params = new RequestParams();
        // Logged-out users get no request at all, so the indicator keeps whatever visibility it
        // already had.
        if (AccountManager.getZhijiaoUserInfo() != null) {
            params.put("oauth_token", AccountManager.getZhijiaoUserInfo().oauth_token);
            ZhijiaoConstants.fillCommonParam(params);
            client.post("http://api.app.example/api/1/user/study_action", params, new AsyDomainHttpResponseHandler<HelpInfo>(HelpInfo.class) {
                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                protected void onDomainSuccess(HelpInfo helpInfo) {
                    super.onDomainSuccess(helpInfo);
                    // new_msg is compared as the exact string "true"; any other value, including
                    // null, hides the indicator.
                    String version = helpInfo.new_msg;
                    if ("true".equals(version)) {
                        iv_hongdian.setVisibility(View.VISIBLE);
                    } else {
                        iv_hongdian.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void onFailure(Throwable error) {
                    super.onFailure(error);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                }
            });
        }
    }


    /**
     * Shows the sleep-timer dialog pinned to the bottom of the screen with the bottom-sheet
     * animation; touching outside it dismisses it. A new dialog is built on each call.
     */
    private void showDialog() {
        TimerDialog mTimerDialog = new TimerDialog(getActivity(), R.style.BottomDialog);
        mTimerDialog.setCanceledOnTouchOutside(true);
        mTimerDialog.setOwnerActivity(getActivity());
        Window window = mTimerDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        mTimerDialog.setCanceledOnTouchOutside(true);
        window.setWindowAnimations(R.style.BottomDialog_Animation);
        mTimerDialog.show();
    }

}
