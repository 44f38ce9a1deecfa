/*
 * Runs the home screen: a DrawerLayout whose content frame holds ContentFragment and whose drawer
 * frame holds MenuFragment, with a guide overlay on top that is shown at most until the user
 * dismisses it once. onCreate registers the activity with MainApplication and builds or reuses the
 * two fragments. Activity results are passed on to ContentFragment. The back key first hides the
 * guide, then closes the drawer, and otherwise needs two presses within two seconds to exit the
 * app. checkApkVersion asks the server for the newest version and, through showUpdateDialog,
 * offers either an optional upgrade that can be put off for three days or a forced one whose
 * dialog cannot be dismissed.
 */
package com.alnora.zhijiao.android.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.alnora.NotificationUpdateActivity;
import com.alnora.util.UUIDUtil;
import com.alnora.zhijiao.android.R;
import com.alnora.zhijiao.android.fragment.ContentFragment;
import com.alnora.zhijiao.android.fragment.MenuFragment;
import com.alnora.zhijiao.android.zhijiaoutil.CommonUtil;
import com.alnora.zhijiao.android.zhijiaoutil.SharePCach;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.videolan.vlc.MainApplication;

/**
 * 主界面：首页标签（ContentFragment）加侧滑菜单（MenuFragment）。
 */
public class HomeActivity extends FragmentActivity {

    private DrawerLayout mDrawerLayout;
    private View mMenuFrame;
    private View mGuideView;
    private ContentFragment mContentFragment;
    /**
     * Makes ContentFragment.setVisibleOrGone run on the first onResume of this instance only, not
     * on every return to the screen.
     */
    private boolean hzfChecked = false;
    /**
     * Time of the last back press that showed the exit toast; starting at 0 makes the first press
     * always show the toast.
     */
    private long exitTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        MainApplication.addActivity(this);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mMenuFrame = findViewById(R.id.fl_menu);
        mGuideView = findViewById(R.id.fl_home_guide);

        findViewById(R.id.tv_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleMenu();
            }
        });
        mGuideView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mGuideView.setVisibility(View.GONE);
                SharePCach.saveBooleanCach("homeGuide", true);
            }
        });

        // After the activity is recreated, the fragment manager has already restored both
        // fragments under their tags, so adding them again would stack duplicates; they are
        // created only when "content" is absent.
        mContentFragment = (ContentFragment) getSupportFragmentManager().findFragmentByTag("content");
        if (mContentFragment == null) {
            mContentFragment = new ContentFragment();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fl_content, mContentFragment, "content")
                    .replace(R.id.fl_menu, new MenuFragment(), "menu")
                    .commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // 爱语吧标签的显示与否（视图在此时已创建）
        if (!hzfChecked) {
            // Set before the call so that a later resume skips it.
            hzfChecked = true;
            ContentFragment.setVisibleOrGone();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Removed from MainApplication's list before super.onDestroy, matching the addActivity
        // call in onCreate.
        MainApplication.removeActivity(this);
        super.onDestroy();
    }

    /**
     * 打开或关闭侧滑菜单
     */
    public void toggleMenu() {
        if (mDrawerLayout.isDrawerOpen(mMenuFrame)) {
            mDrawerLayout.closeDrawer(mMenuFrame);
        } else {
            mDrawerLayout.openDrawer(mMenuFrame);
        }
    }

    /**
     * 我的课程加载完成后显示一次引导（长按删除课程）
     */
    public void setGuideShow() {
        // Resets the "needsend" flag each time the course list reports it has loaded, whether or
        // not the guide ends up visible.
        SharePCach.saveBooleanCach("needsend", false);
        // The "homeGuide" flag is saved when the guide is tapped or closed with the back key, so
        // after that the guide stays hidden.
        if (SharePCach.loadBooleanCach("homeGuide")) {
            mGuideView.setVisibility(View.GONE);
            return;
        }
        mGuideView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 登录页由首页标签以 Activity 身份启动，结果交给 ContentFragment
        if (mContentFragment != null && mContentFragment.isAdded()) {
            // isAdded keeps the result from reaching a fragment that is not attached to this
            // activity.
            mContentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every back press is consumed here; the order is guide overlay, then open drawer, then
        // the double-press exit.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (mGuideView.getVisibility() == View.VISIBLE) {
                mGuideView.setVisibility(View.GONE);
                SharePCach.saveBooleanCach("homeGuide", true);
                return true;
            }
            if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                mDrawerLayout.closeDrawer(GravityCompat.START);
                return true;
            }
            // Example: a press at t=10000 ms shows the toast and sets exitTime to 10000; a second
            // press at 11500 ms (1500 ms later) exits, while one at 12500 ms (2500 ms later) only
            // shows the toast again.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                MainApplication.exitApp();
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 检查新版本（与关于我们页相同的接口）；有新版本时弹出升级对话框。 选择“下次再说”后三天内不再提示，强制升级除外。
     */
    public void checkApkVersion() {
        final String appVersion;
        final int currentVersionCode;
        try {
            // Without the package's own version info there is nothing to compare against, so no
            // request is sent.
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            appVersion = info.versionName;
            currentVersionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return;
        }

        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("registrationid", UUIDUtil.getLocalUUID());
        client.addHeader("os", "android");
        client.addHeader("appversion", CommonUtil.getVersionName());

        // The installed versionCode goes in the query string, e.g. version_code=25 appended to the
        // app_host and check_apk strings.
        String url = getString(R.string.app_host) + getString(R.string.check_apk) + "?version_code="
                + currentVersionCode;
        // 6000 ms timeout.
        client.setTimeout(6000);
        client.get(url, new RequestParams(), new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // Skips the dialog when the activity is already finishing, since it could not be
                // shown on a closing window.
                if (statusCode != 200 || isFinishing()) {
                    return;
                }
                try {
                    // Only a "code" of "0" is treated as a valid answer; any missing key throws
                    // JSONException, which is caught below and shows nothing.
                    if ("0".equals(response.getString("code"))) {
                        JSONObject rs = response.getJSONObject("rs");
                        String newVersionCode = rs.getString("version_code");
                        int conpel = rs.getInt("conpel");
                        // The server's version_code is compared as text with the installed code
                        // turned into a string, so "25" against 25 means up to date.
                        if (newVersionCode.equals(currentVersionCode + "")) {
                            return;
                        }
                        // 可选升级：用户推迟过且未到期则不提示
                        if (conpel == 1
                                && System.currentTimeMillis() < SharePCach.loadLongCach("next_update_time")) {
                            return;
                        }
                        // conpel 1 is the optional upgrade: it is skipped while the postpone time
                        // saved by "下次再说" is still in the future. The download URL is stored
                        // before the dialog shows, so it is already in place when
                        // NotificationUpdateActivity is started.
                        MainApplication.setApkUrl(rs.getString("url"));
                        showUpdateDialog(rs.getString("version"), appVersion, rs.getString("fix_bug"), conpel);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }
        });
    }

    /**
     * conpel 1 gives two buttons; any other value gives only the upgrade button.
     */
    private void showUpdateDialog(String newVersion, String appVersion, String fixBug, int conpel) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("检测到新版本" + newVersion);
        builder.setMessage("您的当前 版本是：" + appVersion + "，请下载更新?" + "\n升级说明：\n" + fixBug);
        if (conpel == 1) {
            builder.setPositiveButton("马上升级", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Clears any postpone time, so that the next check is not skipped if this
                    // upgrade is not completed.
                    SharePCach.saveLongCach("next_update_time", 0L);
                    startActivity(new Intent(getApplicationContext(), NotificationUpdateActivity.class));
                    MainApplication.isDownload = true;
                }
            });
            builder.setNegativeButton("下次再说", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // 3 * 24 * 3600000 = 259,200,000 ms, i.e. three days from now; checkApkVersion
                    // skips optional upgrades until then.
                    SharePCach.saveLongCach("next_update_time", System.currentTimeMillis() + 3 * 24 * 3600000L);
                }
            });
        } else {
            builder.setPositiveButton("马上升级", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    SharePCach.saveLongCach("next_update_time", 0L);
                    startActivity(new Intent(getApplicationContext(), NotificationUpdateActivity.class));
                    MainApplication.isDownload = true;
                    // Clicking a button dismisses the dialog, so showing the builder again brings
                    // the dialog straight back and leaves the user no way past a forced upgrade.
                    MainApplication.setGuide(false);
                    // 强制升级：对话框不允许关闭
                    builder.show();
                }
            });
        }
        // Applies to both branches: the back key and taps outside the dialog do not close it.
        builder.setCancelable(false);
        builder.show();
    }
}
