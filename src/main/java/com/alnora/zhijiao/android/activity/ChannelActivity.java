/*
 * Shows every language as a checkable row, marks the ones the user already has, and saves the
 * checked ones when the right title button is pressed. The full list is fetched first, and only
 * when it arrives is the user's own list requested, so the marks land on a filled mLanguages.
 * mLanguages and its "true"/"false" select strings hold the state; mNames mirrors it as labels and
 * is rebuilt by showLanguages. Saving sends the selected ids, sets two update flags in
 * ZhijiaoConstants and closes the screen.
 */
package com.alnora.zhijiao.android.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.alnora.BaseTabActivity;
import com.alnora.util.ToastUtil;
import com.alnora.zhijiao.android.R;
import com.alnora.zhijiao.android.config.ZhijiaoConstants;
import com.alnora.zhijiao.android.domain.LanguageInfo;
import com.alnora.zhijiao.android.domain.ServerResult;
import com.alnora.zhijiao.android.domainmanager.AccountManager;
import com.alnora.zhijiao.android.zhijiaoutil.AsyDomainHttpResponseHandler;
import com.alnora.zhijiao.android.zhijiaoutil.ZhijiaoHttpClient;

import java.util.ArrayList;
import java.util.List;

/**
 * 语言频道：列出全部语种，勾选用户要看的语种并保存（课程列表按所选语种过滤）。
 */
public class ChannelActivity extends BaseTabActivity {

    private ListView lv_language;
    private TextView tv_empty;
    /**
     * The two lists share indices: row i shows mNames[i], which is built from mLanguages[i].
     */
    private final List<LanguageInfo> mLanguages = new ArrayList<LanguageInfo>();
    private final List<String> mNames = new ArrayList<String>();
    private ArrayAdapter<String> mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel);
        setTitle("语言频道");
        setRightButtonLabel("保存");
        lv_language = (ListView) findViewById(R.id.lv_language);
        tv_empty = (TextView) findViewById(R.id.tv_empty);
        // The adapter wraps mNames itself, so refilling that list and calling notifyDataSetChanged
        // updates the rows.
        mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, mNames);
        lv_language.setAdapter(mAdapter);
        lv_language.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        lv_language.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The ListView has already toggled the row when this runs, so the model copies its
                // checked state.
                mLanguages.get(position).select = lv_language.isItemChecked(position) ? "true" : "false";
            }
        });
        loadAllLanguages();
    }

    private RequestParams userParams() {
        RequestParams params = new RequestParams();
        // The token is added only when a user is signed in, while the common parameters are always
        // added.
        if (AccountManager.getZhijiaoUserInfo() != null) {
            params.put("oauth_token", AccountManager.getZhijiaoUserInfo().oauth_token);
        }
        ZhijiaoConstants.fillCommonParam(params);
        return params;
    }

    /**
     * 全部语种
     */
    private void loadAllLanguages() {
        new ZhijiaoHttpClient().post(ZhijiaoConstants.URL_ALL_LANGUAGE, userParams(),
                new AsyDomainHttpResponseHandler<LanguageInfo>(LanguageInfo.class) {
                    @Override
                    public void onStart() {
                        openDialog();
                        super.onStart();
                    }

                    @Override
                    protected void onDomainListSuccess(List<LanguageInfo> domainList) {
                        super.onDomainListSuccess(domainList);
                        mLanguages.clear();
                        mLanguages.addAll(domainList);
                        // The list is shown at once with whatever select values the server sent,
                        // and is redrawn when the user's own languages arrive.
                        showLanguages();
                        loadMineLanguages();
                    }

                    @Override
                    public void onFinish() {
                        closeDialog();
                        super.onFinish();
                    }
                });
    }

    /**
     * 用户当前已选语种，用来标记勾选
     */
    private void loadMineLanguages() {
        new ZhijiaoHttpClient().post(ZhijiaoConstants.URL_MINE_LANGUAGE, userParams(),
                new AsyDomainHttpResponseHandler<LanguageInfo>(LanguageInfo.class) {
                    @Override
                    protected void onDomainListSuccess(List<LanguageInfo> mine) {
                        super.onDomainListSuccess(mine);
                        List<String> ids = new ArrayList<String>();
                        for (LanguageInfo info : mine) {
                            ids.add(info.id);
                        }
                        for (LanguageInfo info : mLanguages) {
                            // Every language gets an explicit value, so one missing from the
                            // user's list is set to "false".
                            info.select = ids.contains(info.id) ? "true" : "false";
                        }
                        showLanguages();
                    }
                });
    }

    private void showLanguages() {
        mNames.clear();
        for (LanguageInfo info : mLanguages) {
            // The abbreviation is shown only when it is present and differs from the name. For
            // example, "Deutsch" with "de" gives "Deutsch (de)".
            if (TextUtils.isEmpty(info.abbr) || info.abbr.equals(info.name)) {
                mNames.add(info.name);
            } else {
                mNames.add(info.name + " (" + info.abbr + ")");
            }
        }
        mAdapter.notifyDataSetChanged();
        for (int i = 0; i < mLanguages.size(); i++) {
            // Check marks are set after the data change, by row index, because the ListView keeps
            // checked state per position.
            lv_language.setItemChecked(i, "true".equals(mLanguages.get(i).select));
        }
        tv_empty.setVisibility(mLanguages.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * 保存所选语种
     */
    @Override
    protected void onRightButtonClick() {
        // Selected ids are joined in list order with commas, so ids 3 and 7 give "3,7".
        StringBuilder ids = new StringBuilder();
        for (LanguageInfo info : mLanguages) {
            if ("true".equals(info.select)) {
                if (ids.length() > 0) {
                    ids.append(",");
                }
                ids.append(info.id);
            }
        }
        // With nothing selected, no request is sent and the screen stays open.
        if (ids.length() == 0) {
            ToastUtil.show("请至少选择一种语言");
            return;
        }
        RequestParams params = userParams();
        params.put("language_type", ids.toString());
        new ZhijiaoHttpClient().post(ZhijiaoConstants.URL_SET_LANGUAGE, params,
                new AsyDomainHttpResponseHandler<ServerResult>(ServerResult.class) {
                    @Override
                    public void onStart() {
                        openDialog();
                        super.onStart();
                    }

                    @Override
                    protected void onSuccessReturnString(String t) {
                        super.onSuccessReturnString(t);
                        ToastUtil.show("设置成功");
                        // 课程列表按新语种刷新
                        ZhijiaoConstants.needUpdateMore = true;
                        ZhijiaoConstants.needUpdateMineBook = true;
                        // finish is reached only from this success callback, so any other outcome
                        // leaves the screen open.
                        finish();
                    }

                    @Override
                    public void onFinish() {
                        closeDialog();
                        super.onFinish();
                    }
                });
    }
}
