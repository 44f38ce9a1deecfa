/*
 * Shows the result of a scanned code: the raw scanned text, plus one line for each string parsed
 * from a JSON extra. onCreate reads both extras and binds the views before initView fills them,
 * because initView writes into the bound views. The back icon closes the screen, and resume and
 * pause bracket an analytics page named "SYSCW".
 */
package obmevia;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.alnora.zhijiao.android.R;
import com.alnora.zhijiao.android.activity.BaseActivity;
import com.alnora.zhijiao.android.zhijiaoutil.JsonTools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class QrCodeResultActivity extends BaseActivity implements View.OnClickListener {
    private TextView tvCodeResult;
    private LinearLayout tvContent;
    private ImageView ivBack;
    private TextView tvQrTitle;
    private String codeurl;
    private String codeContent;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode_result);
        Bundle extras = getIntent().getExtras();
        codeurl = extras.getString("CODEURL");
        try {
            // BOOKNAME is expected to be a JSON list of strings. On a JSONException, mList keeps
            // the empty list it was given at construction, so no lines are added.
            mList = JsonTools.toListString(extras.getString("BOOKNAME"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        findViewById();
        initView();

        tvQrTitle.setText(R.string.sys_res);
    }

    @Override
    protected void findViewById() {
        tvCodeResult = (TextView) findViewById(R.id.tv_code_result);
        tvContent = (LinearLayout) findViewById(R.id.tv_content);
        ivBack = (ImageView) findViewById(R.id.iv_back);
        tvQrTitle = (TextView) findViewById(R.id.tv_qr_title);
    }

    List<String> mList = new ArrayList<>();

    @Override
    protected void initView() {
        tvCodeResult.setText(codeurl);
        ivBack.setOnClickListener(this);
        // Adds one TextView per string, in list order, to the content layout. setPadding takes
        // pixels (5 on top), and setTextSize(14) uses scaled pixels.
        for (int i = 0; i < mList.size(); i++) {
            TextView tv1 = new TextView(this);
            tv1.setText(mList.get(i));
            tv1.setPadding(0, 5, 0, 0);
            tv1.setTextColor(getResources().getColor(R.color.grey850));
            tv1.setTextSize(14);
            tvContent.addView(tv1);
        }
    }

    @Override
    protected void onResume() {
        // Paired with onPageEnd in onPause, so the analytics page time covers only the period the
        // screen is in front.
        MobclickAgent.onPageStart("SYSCW");
        super.onResume();
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPageEnd("SYSCW");
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }
}
