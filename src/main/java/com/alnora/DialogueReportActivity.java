/*
 * Lets the user pick one dialogue group and one role that speaks in it, then fetches each line's
 * audio to local storage before opening the role-play screen. onCreate reads the roles and the
 * grouped dialogues from the intent, builds one clickable view per group and selects the first.
 * selectGroup rebuilds the role strip from that group's speakers and keeps currentRole only if it
 * still speaks there. The start button runs startPlay, which fills role_url and filePath on every
 * line on a background thread and then posts DOWNSUCCESS to handler, which opens
 * DialoguePlayActivity on the main thread.
 */
package com.alnora;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnora.entity.BookDialogues;
import com.alnora.entity.BookRoles;
import com.alnora.util.DesUtil;
import com.alnora.util.ToastUtil;
import com.alnora.zhijiao.android.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.videolan.vlc.MainApplication;

/**
 * 情景对话（Role-Play）入口：选择一段对话和一个角色，下载对话音频后进入 DialoguePlayActivity。
 */
public class DialogueReportActivity extends BaseTabActivity {

    /**
     * Sent once every line of the group has been processed, whether or not each download worked.
     */
    private static final int DOWNSUCCESS = 1;

    private LinearLayout ll_dialogues;
    private LinearLayout ll_roles;
    private TextView tv_start;

    private ArrayList<BookRoles> mBookRoles;
    /**
     * Each inner list is one dialogue group; its index is the group number shown as 对话 plus one,
     * and matches the position in groupViews.
     */
    private ArrayList<ArrayList<BookDialogues>> mDialogues;
    private final List<View> groupViews = new ArrayList<View>();
    /**
     * Holds only the role views of the selected group and is rebuilt on every selectGroup call;
     * each view's tag is its BookRoles.
     */
    private final List<View> roleViews = new ArrayList<View>();
    /**
     * -1 means no group is selected, which stays so only when there are no groups; onClick then
     * refuses to start.
     */
    private int currentGroup = -1;
    private BookRoles currentRole;

    /**
     * Both lists travel as Serializable extras, so their elements must be serializable for the
     * intent to be delivered.
     */
    public static void invoke(Context context, String title, ArrayList<BookRoles> roles,
                              ArrayList<ArrayList<BookDialogues>> dialogues) {
        Intent intent = new Intent(context, DialogueReportActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("roles", roles);
        intent.putExtra("dialogues", dialogues);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialogue_report);
        setTitle(getIntent().getStringExtra("title"));
        mBookRoles = (ArrayList<BookRoles>) getIntent().getSerializableExtra("roles");
        mDialogues = (ArrayList<ArrayList<BookDialogues>>) getIntent().getSerializableExtra("dialogues");
        // A missing extra becomes an empty list, so the loops below and findRole never meet null.
        if (mBookRoles == null) {
            mBookRoles = new ArrayList<BookRoles>();
        }
        if (mDialogues == null) {
            mDialogues = new ArrayList<ArrayList<BookDialogues>>();
        }

        ll_dialogues = (LinearLayout) findViewById(R.id.ll_dialogues);
        ll_roles = (LinearLayout) findViewById(R.id.ll_roles);
        tv_start = (TextView) findViewById(R.id.tv_start);
        tv_start.setOnClickListener(this);

        for (int i = 0; i < mDialogues.size(); i++) {
            View groupView = createGroupView(i, mDialogues.get(i));
            groupViews.add(groupView);
            ll_dialogues.addView(groupView);
        }
        if (!mDialogues.isEmpty()) {
            selectGroup(0);
        }
    }

    /**
     * Converts dp to pixels for the screen density and drops the fraction; at density 1.5, dp(15)
     * is 22.5, which becomes 22.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    /**
     * Returns the first role whose id equals roleId, or null; a role with a null id never matches,
     * and a null roleId matches nothing.
     */
    private BookRoles findRole(String roleId) {
        for (BookRoles role : mBookRoles) {
            if (role.getId() != null && role.getId().equals(roleId)) {
                return role;
            }
        }
        return null;
    }

    /**
     * 一段对话：标题加每句“角色：内容”
     */
    private View createGroupView(final int index, List<BookDialogues> group) {
        LinearLayout groupView = new LinearLayout(this);
        groupView.setOrientation(LinearLayout.VERTICAL);
        groupView.setPadding(dp(15), dp(10), dp(15), dp(10));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.bottomMargin = dp(8);
        groupView.setLayoutParams(lp);

        TextView title = new TextView(this);
        title.setText("对话" + (index + 1));
        title.setTextColor(0xff13bdb1);
        title.setTextSize(16);
        groupView.addView(title);

        for (BookDialogues dialogue : group) {
            TextView line = new TextView(this);
            BookRoles role = findRole(dialogue.role_id);
            String name = role != null ? role.getName() : "";
            // A line whose role is unknown or unnamed shows only its content; a role named A with
            // content Hi gives A：Hi, with a full-width colon.
            line.setText(TextUtils.isEmpty(name) ? dialogue.dialogue_content : name + "：" + dialogue.dialogue_content);
            line.setTextColor(0xff333333);
            line.setTextSize(14);
            line.setPadding(0, dp(4), 0, 0);
            groupView.addView(line);
        }
        groupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectGroup(index);
            }
        });
        return groupView;
    }

    /**
     * 选中一段对话，并列出该对话里出现的角色
     */
    private void selectGroup(int index) {
        currentGroup = index;
        for (int i = 0; i < groupViews.size(); i++) {
            groupViews.get(i).setBackgroundColor(i == index ? 0xffe0f7f5 : Color.WHITE);
        }
        // Roles are kept in order of first speaking. BookRoles does not override equals, so
        // contains compares references; findRole returns the shared instances from mBookRoles, so
        // a role with several lines is listed once.
        List<BookRoles> groupRoles = new ArrayList<BookRoles>();
        for (BookDialogues dialogue : mDialogues.get(index)) {
            BookRoles role = findRole(dialogue.role_id);
            if (role != null && !groupRoles.contains(role)) {
                groupRoles.add(role);
            }
        }
        // The chosen role carries over to the new group only if it also speaks there; otherwise
        // the user must pick again.
        if (currentRole != null && !groupRoles.contains(currentRole)) {
            currentRole = null;
        }
        ll_roles.removeAllViews();
        roleViews.clear();
        for (final BookRoles role : groupRoles) {
            LinearLayout roleView = new LinearLayout(this);
            roleView.setOrientation(LinearLayout.VERTICAL);
            roleView.setGravity(Gravity.CENTER_HORIZONTAL);
            roleView.setPadding(dp(10), dp(8), dp(10), dp(8));
            // The tag lets showRoleSelection match this view to currentRole by reference.
            roleView.setTag(role);

            ImageView icon = new ImageView(this);
            icon.setLayoutParams(new LinearLayout.LayoutParams(dp(48), dp(48)));
            icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
            if (!TextUtils.isEmpty(role.getIcon_url())) {
                setCachedImage(icon, role.getIcon_url(), 0);
            }
            roleView.addView(icon);

            TextView name = new TextView(this);
            name.setText(role.getName());
            name.setTextColor(0xff333333);
            name.setTextSize(14);
            name.setGravity(Gravity.CENTER);
            roleView.addView(name);

            roleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    currentRole = role;
                    showRoleSelection();
                }
            });
            roleViews.add(roleView);
            ll_roles.addView(roleView);
        }
        // Runs after the rebuild so that a role kept from the previous group is highlighted at
        // once.
        showRoleSelection();
    }

    private void showRoleSelection() {
        for (View roleView : roleViews) {
            roleView.setBackgroundColor(roleView.getTag() == currentRole ? 0xffe0f7f5 : Color.TRANSPARENT);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.tv_start) {
            // A missing group is reported before a missing role.
            if (currentGroup < 0) {
                ToastUtil.show("没有可练习的对话");
                return;
            }
            if (currentRole == null) {
                ToastUtil.show("请选择角色");
                return;
            }
            startPlay();
        }
    }

    /**
     * 补全每句的角色头像和本地音频，然后进入角色扮演
     */
    private void startPlay() {
        // The thread writes role_url and filePath into these same objects, which
        // DialoguePlayActivity then receives.
        final ArrayList<BookDialogues> group = mDialogues.get(currentGroup);
        openDialog();
        // Stays disabled until handler receives DOWNSUCCESS, so a second tap cannot start a second
        // worker.
        tv_start.setClickable(false);
        new Thread() {
            @Override
            public void run() {
                for (BookDialogues dialogue : group) {
                    BookRoles role = findRole(dialogue.role_id);
                    if (role != null) {
                        dialogue.role_url = role.getIcon_url();
                    }
                    downSource(dialogue);
                }
                // downSource catches the exceptions from decryption and from the download itself,
                // so a failed line does not stop this message.
                handler.sendEmptyMessage(DOWNSUCCESS);
            }
        }.start();
    }

    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == DOWNSUCCESS) {
                closeDialog();
                tv_start.setClickable(true);
                // destroyed is inherited. The dialog is closed and the button re-enabled first,
                // and only then is the launch skipped for a destroyed activity.
                if (destroyed) {
                    return;
                }
                DialoguePlayActivity.invoke(DialogueReportActivity.this, mDialogues.get(currentGroup), currentRole);
            }
        }
    };

    /**
     * 下载一句的音频（已存在则直接使用）；下载失败时保留网络地址
     */
    private void downSource(BookDialogues dialogue) {
        String url;
        try {
            // resource is decrypted with DesUtil to get the audio URL; if that throws or gives an
            // empty string, filePath is left as it was.
            url = DesUtil.decrypt(dialogue.resource);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // From here on the network URL is the fallback, kept whenever no local copy is produced.
        dialogue.filePath = url;
        String dir = MainApplication.getDownloadTestPath();
        // The text after the last slash is appended to the directory string as is: for
        // .../u1/hello.mp3 this is dir plus hello.mp3. A URL with no slash uses the whole URL as
        // the name, and two URLs ending in the same name share one file.
        String localPath = dir + url.substring(url.lastIndexOf("/") + 1);
        File file = new File(localPath);
        // An existing non-empty file is reused without asking the server again.
        if (file.exists() && file.length() > 0) {
            dialogue.filePath = localPath;
            return;
        }
        new File(dir).mkdirs();
        // The bytes go to a .tmp file that is renamed only after the stream ends, so an
        // interrupted download never leaves a file the check above would accept.
        File temp = new File(localPath + ".tmp");
        try {
            URLConnection con = new URL(url).openConnection();
            InputStream is = con.getInputStream();
            OutputStream os = new FileOutputStream(temp);
            byte[] bs = new byte[1024];
            int len;
            while ((len = is.read(bs)) != -1) {
                os.write(bs, 0, len);
            }
            os.close();
            is.close();
            // If the rename fails, filePath stays the network URL.
            if (temp.renameTo(file)) {
                dialogue.filePath = localPath;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Removes a partial temp file; filePath stays the URL.
            temp.delete();
        }
    }
}
