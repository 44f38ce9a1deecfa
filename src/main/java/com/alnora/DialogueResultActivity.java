/*
 * Shows the result of a role-play session. From the dialogue lines and the chosen role passed in
 * the launching intent, it keeps the lines spoken by that role and averages their overall scores.
 * The average is shown on a ring progress bar with a remark, above a list of those lines tinted by
 * their own score. A replay button plays the kept lines' recordings in sequence: playMedia starts
 * one line, and its completion callback calls nextRePlay, which advances replayIndex and plays the
 * next line or resets the button when the list runs out. mMediaPlayer and mPlayState are shared by
 * these methods and by stopMediaPlay, which onPause also calls.
 */
package com.alnora;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.media.UMImage;
import com.alnora.entity.BookDialogues;
import com.alnora.entity.BookRoles;
import com.alnora.util.FucUtil;
import com.alnora.util.UmengSocialUtil;
import com.alnora.view.RoundProgressBar;
import com.alnora.view.RoundedImageView;
import com.alnora.zhijiao.android.R;
import com.alnora.zhijiao.android.adapter.SuperAdapter;
import com.alnora.zhijiao.android.domainmanager.AccountManager;
import com.alnora.zhijiao.android.zhijiaoutil.CommonUtil;
import com.alnora.zhijiao.android.zhijiaoutil.SharePCach;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * RolePlay测评结果页
 */
public class DialogueResultActivity extends BaseTabActivity {

    /**
     * Every dialogue line of the session as received under the "data" extra, possibly covering
     * several roles.
     */
    private List<BookDialogues> mBookDialogues;
    private BookRoles mBookRoles;
    /**
     * The lines of mBookDialogues whose role_id matches the selected role, in their original
     * order; this list backs both the adapter and the replay sequence.
     */
    private List<BookDialogues> mRBookDialogues;
    private DialogueResultAdapter mAdapter;
    private ImageView startIv;
    /**
     * Non-null only while a line is playing; each completion, failure or stop releases it and sets
     * it back to null.
     */
    private MediaPlayer mMediaPlayer;
    /**
     * True from a successful start until completion or stopMediaPlay; the replay button reads it
     * to decide between stopping and starting.
     */
    private boolean mPlayState;
    private ListView mListView;
    private ShareAction mShareAction;
    /**
     * count and allScore are filled by initMyRoleView, and resultScore is their integer average.
     */
    private int count = 0;
    private int allScore = 0;
    private int resultScore = 0;
    private RoundProgressBar rpb_score;
    private TextView tv_score_result, tv_score_remind, tv_replay, tv_rebofang, tv_cjd;
    /**
     * Position in mRBookDialogues of the line being replayed; set to 0 when a replay starts and
     * when the sequence ends.
     */
    private int replayIndex;
    private BookRoles mSelectBookRoles;
    private View group_en_ll, group_other_ll;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialogue_result);
        // Unchecked cast that relies on invoke having stored a List under "data".
        mBookDialogues = (List<BookDialogues>) getIntent().getSerializableExtra("data");
        mBookRoles = (BookRoles) getIntent().getSerializableExtra("role");
        setTitle("Role-Play");
        // initMyRoleView must run first, because initView hands mRBookDialogues to the adapter and
        // shows resultScore.
        initMyRoleView();
        initView();
        setRightButtonIcon(R.drawable.icon_share_new);
    }

    @Override
    protected void onRightButtonClick() {
        super.onRightButtonClick();
        // The shared text includes the score only when the average is above zero; otherwise a
        // plain completion message is shared.
        UmengSocialUtil.setPageType("4");
        UmengSocialUtil.configCommonSharePlatforms(
                this, "乐学助手", resultScore > 0 ? "我在“乐学助手”RolePlay获得" + resultScore + "分，你也来试试吧" : "我在“乐学助手”完成了RolePlay，你也来试试吧", new UMImage(DialogueResultActivity.this, CommonUtil.getIconBitmapFromAssets(DialogueResultActivity.this)), "http://www.share.example/index-mobile.html");
    }

    /**
     * The list is cast to Serializable for the extra, so callers must pass a serializable List
     * implementation such as ArrayList.
     */
    public static void invoke(Context context, List<BookDialogues> data, BookRoles role) {
        Intent intent = new Intent(context, DialogueResultActivity.class);
        intent.putExtra("data", (Serializable) data);
        intent.putExtra("role", role);
        context.startActivity(intent);
    }

    /**
     * Acts as a toggle. An empty path does nothing. When nothing is playing, it builds a new
     * player, prepares it synchronously and starts it. When something is playing, it stops and
     * releases that player without moving to the next line.
     */
    private void playMedia(String recodePath) {
        if (!TextUtils.isEmpty(recodePath)) {
            if (!mPlayState) {
                try {
                    mMediaPlayer = new MediaPlayer();
                    mMediaPlayer.setDataSource(recodePath);
                    mMediaPlayer.prepare();
                    mMediaPlayer.start();
                    mPlayState = true;
                    // The completion listener frees this player before calling nextRePlay, so each
                    // finished line starts the next one with a fresh player.
                    mMediaPlayer
                            .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                public void onCompletion(MediaPlayer mp) {
                                    mMediaPlayer.stop();
                                    mMediaPlayer.release();
                                    mMediaPlayer = null;
                                    mPlayState = false;
                                    nextRePlay();
                                }
                            });
                } catch (IOException e) {
                    // If prepare fails, mPlayState stays false, the player that was just created
                    // is released, and the replay moves on to the next line.
                    e.printStackTrace();
                    mMediaPlayer.release();
                    mMediaPlayer = null;
                    nextRePlay();
                }
            } else {
                if (mMediaPlayer != null) {
                    mMediaPlayer.stop();
                    mMediaPlayer.release();
                    mMediaPlayer = null;
                    mPlayState = false;
                }
            }
        }
    }

    /**
     * Increments first, then checks bounds. With three lines, after the line at index 2 ends,
     * replayIndex becomes 3. Because the size 3 is less than 4, the index resets to 0, the replay
     * icon and label return, and playback stops.
     */
    private void nextRePlay() {
        replayIndex++;
        if (mRBookDialogues == null || mRBookDialogues.size() < replayIndex + 1) {
            replayIndex = 0;
            Drawable stayIcon = getResources().getDrawable(R.drawable.btn_cd_);
            tv_replay.setCompoundDrawablesWithIntrinsicBounds(stayIcon, null, null, null);
            tv_replay.setText("回放");
            // On the completion and failure paths mMediaPlayer is already null here, so this call
            // only matters if the sequence ends while a player is still held.
            stopMediaPlay();
            return;
        }
        playMedia(mRBookDialogues.get(replayIndex).recodePath);
        // Scrolls the list so the line now being replayed is visible.
        mListView.setSelection(replayIndex);
    }

    private void stopMediaPlay() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
            mPlayState = false;
        }
    }

    private void initView() {
        tv_cjd = (TextView) findViewById(R.id.tv_cjd);
        group_other_ll = findViewById(R.id.group_other_ll);
        group_en_ll = findViewById(R.id.group_en_ll);
        mListView = (ListView) findViewById(R.id.listview);
        rpb_score = (RoundProgressBar) findViewById(R.id.rpb_score);
        tv_score_result = (TextView) findViewById(R.id.tv_score_result);
        tv_score_remind = (TextView) findViewById(R.id.tv_score_remind);
        tv_replay = (TextView) findViewById(R.id.tv_replay);
        tv_rebofang = (TextView) findViewById(R.id.tv_rebofang);
        mAdapter = new DialogueResultAdapter(this, mRBookDialogues);
        mListView.setAdapter(mAdapter);
        tv_score_result.setText(String.valueOf(resultScore));
        rpb_score.setProgress(resultScore);
        // The remark is chosen by score range. For example, an average of 67 falls in 51–80 and
        // gets the middle remark.
        if (resultScore >= 0 && resultScore <= 50) {
            tv_score_remind.setText("还没发挥出你的实力吧，看好你哟！");
        }
        if (resultScore > 50 && resultScore <= 80) {
            tv_score_remind.setText("发音不错！继续努力呀！");
        }
        if (resultScore > 80 && resultScore <= 99) {
            tv_score_remind.setText("WOW~好棒的语音语调！ ");
        }
        // Closes this page and returns to the previous screen in the back stack.
        tv_rebofang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_replay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPlayState) {
                    Drawable stayIcon = getResources().getDrawable(R.drawable.btn_cd_);
                    tv_replay.setCompoundDrawablesWithIntrinsicBounds(stayIcon, null, null, null);
                    tv_replay.setText("回放");
                    stopMediaPlay();
                } else {
                    Drawable stayIcon = getResources().getDrawable(R.drawable.off_result_icon);
                    tv_replay.setCompoundDrawablesWithIntrinsicBounds(stayIcon, null, null, null);
                    replayIndex = 0;
                    mListView.setSelection(0);
                    tv_replay.setText("停止");
                    // An empty role subset still switches the label to stop, but no playback
                    // begins.
                    if (mRBookDialogues != null && !mRBookDialogues.isEmpty()) {
                        playMedia(mRBookDialogues.get(replayIndex).recodePath);
                    }
                }
            }
        });
        // The English-only panel stays only when the device is online and the current book is
        // English. Otherwise the alternative group is shown in its place and tv_cjd is hidden.
        if (!FucUtil.isNetworkConnected(this) || !SharePCach.isEnglishBook()) {
            group_en_ll.setVisibility(View.GONE);
            group_other_ll.setVisibility(View.VISIBLE);
            tv_cjd.setVisibility(View.GONE);
        }

    }

    /**
     * Lines without a result still count toward count but add nothing to allScore. For example,
     * matching lines scored 80 and 60 plus one unscored line give 140 / 3, which is 46 after
     * integer division. With no matching lines, resultScore stays 0. Each line's role_id must be
     * non-null for equals.
     */
    private void initMyRoleView() {
        mRBookDialogues = new ArrayList<>();
        for (BookDialogues bookDialogues : mBookDialogues) {
            if (bookDialogues.role_id.equals(mBookRoles.getId())) {
                count++;
                if (bookDialogues.recodeResult != null && bookDialogues.recodeResult.result != null) {
                    allScore += bookDialogues.recodeResult.result.overall;
                }
                mRBookDialogues.add(bookDialogues);
            }
        }
        if (count != 0) {
            resultScore = allScore / count;
        }
    }

    private void startDialogues() {
    }

    /**
     * Renders each kept line with the user's avatar, its text and a colored score badge.
     */
    public class DialogueResultAdapter extends SuperAdapter<BookDialogues> {
        private long time = System.currentTimeMillis();

        public DialogueResultAdapter(Context context, List<BookDialogues> list) {
            super(context, list);
        }

        @Override
        public View getView(int position, View v, final ViewGroup parent) {
            // Each call inflates a new row instead of reusing v.
            v = mInflater.inflate(R.layout.item_dialogues_sentence, null);
            LinearLayout ll_content = (LinearLayout) v.findViewById(R.id.ll_content);
            LinearLayout ll_main = (LinearLayout) v.findViewById(R.id.ll_main);
            RoundedImageView iv_account_img = (RoundedImageView) v.findViewById(R.id.iv_account_img);
            RoundedImageView iv_account_img2 = (RoundedImageView) v.findViewById(R.id.iv_account_img2);
            ImageView ivBf = (ImageView) v.findViewById(R.id.iv_bf);
            ImageView ivHf = (ImageView) v.findViewById(R.id.iv_hf);
            ImageView ivBfPause = (ImageView) v.findViewById(R.id.iv_bf_pause);
            RoundProgressBar rpbBfPauseProgress = (RoundProgressBar) v.findViewById(R.id.rpb_bf_pause_progress);
            RoundProgressBar rpbBfRecodeProgress = (RoundProgressBar) v.findViewById(R.id.rpb_bf_recode_progress);
            ImageView ivCompleteRecode = (ImageView) v.findViewById(R.id.tv_complete_recode);
            ImageView ivSy = (ImageView) v.findViewById(R.id.iv_sy);
            TextView tv_eng_title = (TextView) v.findViewById(R.id.tv_eng_title);
            TextView tvChTitle = (TextView) v.findViewById(R.id.tv_ch_title);
            TextView tv_result_pron = (TextView) v.findViewById(R.id.tv_result_pron);
            final BookDialogues bookSentence = mList.get(position);
            if (bookSentence != null) {
                iv_account_img2.setVisibility(View.GONE);
                // Uses the account's head photo when one is set; otherwise the default avatar is
                // shown.
                if (AccountManager.getZhijiaoUserInfo() != null && !TextUtils.isEmpty(AccountManager.getZhijiaoUserInfo().head_photo)) {
                    setCachedImage(iv_account_img, AccountManager.getZhijiaoUserInfo().head_photo, R.drawable.btn_tx_default_icon);
                } else {
                    iv_account_img.setImageResource(R.drawable.btn_tx_default_icon);
                }
                tv_eng_title.setText(Html.fromHtml(bookSentence.getDialogue_content()));
                ll_main.setBackgroundColor(Color.WHITE);
                ll_content.setVisibility(View.GONE);
                if (bookSentence.recodeResult != null && bookSentence.recodeResult.result != null) {
                    tv_result_pron.setVisibility(View.VISIBLE);
                    // Color buckets: 50 or below is red, 80 or above is green, and anything
                    // between is orange. For example, 50 is red, 65 is orange and 80 is green.
                    if (bookSentence.recodeResult.result.overall <= 50) {
                        tv_eng_title.setTextColor(Color.parseColor("#FA4B49"));
                        tv_result_pron.setBackgroundResource(R.drawable.test_report_bg_hongse);
                    } else if (bookSentence.recodeResult.result.overall >= 80) {
                        tv_eng_title.setTextColor(Color.parseColor("#27C131"));
                        tv_result_pron.setBackgroundResource(R.drawable.test_report_bg_lvse);
                    } else {
                        tv_eng_title.setTextColor(Color.parseColor("#EB892F"));
                        tv_result_pron.setBackgroundResource(R.drawable.test_report_bg_chengse);
                    }
                    tv_result_pron.setText("" + bookSentence.recodeResult.result.overall);
                } else {
                    // Lines without a result show no badge and keep the default text color.
                    tv_result_pron.setVisibility(View.GONE);
                }
            }
            return v;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases any playing recording when the page leaves the foreground.
        stopMediaPlay();
    }
}
