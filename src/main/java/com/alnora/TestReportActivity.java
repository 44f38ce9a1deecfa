/*
 * Lists the sentences or words passed in the launching Intent, plays each item's reference audio,
 * records the learner reading it, and streams that audio to the AIEngine cloud scorer to show an
 * overall score and per-character colouring. onCreate starts a background thread that queues
 * engine and recorder creation on a single-thread executor, restores saved recording paths,
 * fetches the first ten audio files and then posts DOWNSUCCESS. The main-thread handler then
 * builds the row views and fetches the remaining files on another thread. Playback state
 * (mMediaPlayer, mTimer, mPlayState) and recording state (isRecodeState, mWaitRecodeTimer,
 * currentRecodeBookSentence) are shared fields, and recorder and engine callbacks return to the UI
 * thread through runOnUiThread. Recording only starts once both engine and recorder exist;
 * performActionStartParams returns early otherwise.
 */
package com.alnora;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chivox.AIEngine;
import com.chivox.AIEngineHelper;
import com.chivox.android.AIRecorder;
import com.umeng.analytics.MobclickAgent;
import com.alnora.domain.RecodeResult;
import com.alnora.entity.BookSentence;
import com.alnora.entity.UserLog;
import com.alnora.service.YbjcService;
import com.alnora.util.DesUtil;
import com.alnora.util.FucUtil;
import com.alnora.util.GsonUtils;
import com.alnora.util.ToastUtil;
import com.alnora.view.RoundProgressBar;
import com.alnora.zhijiao.android.R;
import com.alnora.zhijiao.android.zhijiaoutil.FileScoreUtils;
import com.alnora.zhijiao.android.zhijiaoutil.SharePCach;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;
import org.videolan.vlc.MainApplication;

/**
 * The fields llGuide and iv_guide and the methods setTitle, openDialog and closeDialog used here
 * are not declared in this class, so they come from BaseTabActivity.
 */
public class TestReportActivity extends BaseTabActivity {
    private String TAG = "TestReportActivity";

    /**
     * Each play builds a new player, and completion or a stop releases it and sets it to null, so
     * a null check stands for "nothing loaded".
     */
    private MediaPlayer mMediaPlayer;
    /**
     * Created in onPrepared; polls the player every 100 ms to move the round progress bar, and is
     * cancelled wherever playback ends.
     */
    private Timer mTimer;
    private TimerTask mTimerTask;
    /**
     * Set to true only inside onPrepared, once playback has actually started. It is cleared on
     * completion or stop, which turns playMedia into a start/stop toggle.
     */
    private boolean mPlayState;
    /**
     * The same list instance is handed to SimpleSentenceAdapter, so isSelect, playType, recodePath
     * and recodeResult written here show up on the next updateAllView.
     */
    private List<BookSentence> bookSentences;
    private SimpleSentenceAdapter mAdapter;
    /**
     * A plain LinearLayout rather than a recycling list: every refresh removes and re-inflates one
     * child per sentence.
     */
    private LinearLayout mListView;

    /**
     * Ticks every 100 ms while recording and ends the recording once the allotted time in
     * currentWaitTime is used up.
     */
    private Timer mWaitRecodeTimer;
    private TimerTask mWaitRecodeTimerTask;

    /**
     * Compared by reference with currentRecodeBookSentence when a score arrives, so a result is
     * stored only if the user has not switched rows meanwhile.
     */
    private BookSentence currentSelectBookSentence;//当前选中的句子

    /**
     * When true, the end of the reference audio in onCompletion starts recording of
     * autobookSentence into the auto* views, chaining listen and repeat.
     */
    private boolean autoPlay; // 自动播放

    /**
     * Milliseconds. It is parsed from sentence_time, raised by 2000 in performActionStartParams
     * and reset to 0 when a different row is selected.
     */
    private int currentWaitTime;//每一个句子的等待时间
    private BookSentence autobookSentence;

    /**
     * Set in getView to the views of the selected row on every rebuild, so they always refer to
     * the row currently on screen.
     */
    private ImageView autoIvBf, getAutoIvBfPause, autoIvhf;
    private RoundProgressBar autoIvBfPauseProgress,autoIvhfRecodeProgress;

    /**
     * Only used to log how long the scorer took between aiengine_stop and the JSON result.
     */
    private long waitStartTime;
    private long waitEndTime;

    YbjcService ybjcService;

    private BookSentence currentRecodeBookSentence;// 当前录音的句子

    public static final int DOWNSUCCESS = 1;// 下载成功

    /**
     * Compared with "5" in onCreate to set isDanci; the same code "5" or "3" is passed back to
     * FileScoreUtils.logScore.
     */
    private String type;// 类型，5为单词测评，3为句子测评
    private boolean isDanci;// 是否是单词测评

    private View currentPlayView;//当前正在播放的view

    /**
     * Created once on the worker thread; recode and stopRecode do nothing while it or engine is
     * still unset.
     */
    private AIRecorder recorder = null;
    /**
     * Native engine handle, where 0 means not created yet or already deleted in onDestroy.
     */
    private long engine = 0;
    // 工作队列
    private ExecutorService workerThread = Executors.newFixedThreadPool(1);
    private boolean canPlayBack; // 是否可以回放

    private String mTitle;
    private String mId;

    // 应用ID
    private String appKey = "YOUR_APP_KEY";
    // 密钥
    private String secretKey = "YOUR_SECRET_KEY";
    // 用户ID
    private String userId = "this-is-user-id";
    // 设备id
    private String deviceId = "";

    private boolean isFirstEnter = true;

    /**
     * Starts this screen; the extra keys must match the names read back in onCreate, and the
     * ArrayList travels as a Serializable extra.
     */
    public static void invoke(Context context, String title, String id, ArrayList<BookSentence> datas, String type) {
        Intent intent = new Intent(context, TestReportActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("id", id);
        intent.putExtra("type", type);
        intent.putExtra("data", datas);
        context.startActivity(intent);
    }

    /**
     * Reads the launch extras, shows the one-time guide overlay and starts loading. The busy
     * dialog opened here is closed by the handler when DOWNSUCCESS arrives.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_report);

        // The guide overlay is shown until the user taps it once; the tap stores the flag under
        // "testReportGuide", so later visits skip it.
        boolean loadBooleanCach = SharePCach.loadBooleanCach("testReportGuide");
        if (!loadBooleanCach) {
            llGuide.setBackgroundResource(R.drawable.qr_bg);
            iv_guide.setBackgroundResource(R.drawable.dw_yuyin_img);
            iv_guide.setVisibility(View.VISIBLE);
            llGuide.setVisibility(View.VISIBLE);
            llGuide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    iv_guide.setVisibility(View.GONE);
                    llGuide.setVisibility(View.GONE);
                    SharePCach.saveBooleanCach("testReportGuide", true);
                }
            });
        } else {
            iv_guide.setVisibility(View.GONE);
            llGuide.setVisibility(View.GONE);
        }

        mTitle = getIntent().getStringExtra("title");
        mId = getIntent().getStringExtra("id");

        type = getIntent().getStringExtra("type");
        // Type "5" selects word mode, which colours the whole text by overall score; any other
        // value uses sentence mode, which colours each character through setSpan.
        isDanci = ("5").equals(type) ? true : false;

        bookSentences = (List<BookSentence>) getIntent().getSerializableExtra("data");

        setTitle(mTitle);
        mListView = (LinearLayout) findViewById(R.id.listview);
        openDialog();
        // The work runs off the main thread because downListDatas does blocking network and file
        // IO.
        new Thread(runnable).start();
    }

    /**
     * Created as a field while the activity is built on the main thread, so handleMessage runs on
     * the UI thread and may touch views.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            closeDialog();
            switch (msg.what) {
                case DOWNSUCCESS:// 下载成功
                    // On the first load item 0 is pre-selected so that row opens expanded; this
                    // matches the initial currentSelectPosition of 0. Later messages only rebuild
                    // the rows.
                    if (mAdapter == null) {
                        if (!bookSentences.isEmpty()) {
                            bookSentences.get(0).isSelect = true;
                            currentSelectBookSentence = bookSentences.get(0);
                            currentSelectPosition = 0;
                        }
                        mAdapter = new SimpleSentenceAdapter(TestReportActivity.this, bookSentences);
                        mAdapter.updateAllView();
                    } else {
                        mAdapter.updateAllView();
                    }

                    // Items past the first ten are fetched afterwards on a separate thread, so the
                    // list can show without waiting for every file.
                    new Thread() {
                        public void run() {
                            downOtherDatas();
                        }

                    }.start();
                    break;

                default:
                    break;
            }

        }

    };

    /**
     * initVoiceRecode only queues engine creation on the worker thread, so engine setup and the
     * downloads below run at the same time.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            initVoiceRecode();
            downListDatas();
            handler.sendEmptyMessage(DOWNSUCCESS);
        }
    };

    /**
     * Fills recodePath from the path saved for each resource_name by earlier recordings, then
     * decrypts each resource into a URL and fetches it. The file name is the text after the last
     * '/', so "x/y/a.mp3" gives "a.mp3".
     */
    private void downListDatas() {

        if (bookSentences != null) {
            for (BookSentence bookSentence : bookSentences) {
                String loadStringCach = SharePCach.loadStringCach(bookSentence.resource_name);
                bookSentence.recodePath = loadStringCach;
            }

            int i = 0;
            for (BookSentence bookSentence : bookSentences) {
                String decrypt = "";
                try {
                    // If decryption throws, decrypt stays empty, lastIndexOf returns -1 and the
                    // derived file name is empty.
                    decrypt = DesUtil.decrypt(bookSentence.resource);
                    bookSentence.filePath = DesUtil.decrypt(bookSentence.resource);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String substring = decrypt.substring(decrypt.lastIndexOf("/") + 1, decrypt.length());
                downSource(bookSentence, substring);
                i++;
                // Only the first ten items are fetched here; downOtherDatas starts at index 10, so
                // both limits have to change together.
                if (i == 10) {
                    break;
                }
            }
        }
    }

    /**
     * Continues from index 10 where downListDatas stopped. Unlike the first pass it does not
     * reload recodePath from the cache, because downListDatas already did that for the whole list.
     */
    private void downOtherDatas() {
        if (bookSentences != null) {
            if (bookSentences.size() > 10) {
                for (int i = 10; i < bookSentences.size(); i++) {
                    BookSentence bookSentence = bookSentences.get(i);
                    String decrypt = "";
                    try {
                        decrypt = DesUtil.decrypt(bookSentence.resource);
                        bookSentence.filePath = decrypt;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    String substring = decrypt.substring(decrypt.lastIndexOf("/") + 1, decrypt.length());
                    downSource(bookSentence, substring);
                }
            }
        }
    }

    /**
     * 下载资源文件
     * 
     * @param bookSentence 要下载资源的句子
     * @param newFilename 文件的名称
     * @return 总是返回true
     */
    private boolean downSource(BookSentence bookSentence, String newFilename) {
        // When the file is already cached locally, filePath is pointed at the local copy. After a
        // fresh download, filePath keeps the decrypted URL set by the caller, so playback in this
        // session uses that URL.
        File file = new File(MainApplication.getDownloadTestPath() + newFilename);
        // An existing file is reused and never downloaded again, so a copy that fails part way is
        // deleted rather than kept.
        if (file.exists()) {// 文件已存在，不再下载
            bookSentence.filePath = MainApplication.getDownloadTestPath() + newFilename;
        } else {
            try {
                /* 建立链接。 */
                URL url = new URL(DesUtil.decrypt(bookSentence.resource));
                URLConnection con = url.openConnection();

                // URLConnection reports -1 when the length is unknown; the value is only printed
                // and does not limit the copy.
                int contentLength = con.getContentLength();// 获取文件长度
                System.out.println("长度 :" + contentLength);
                InputStream is = con.getInputStream();
                OutputStream os = null;
                boolean complete = false;
                try {
                    byte[] bs = new byte[1024];
                    int len;
                    os = new FileOutputStream(MainApplication.getDownloadTestPath() + newFilename);
                    // 开始读取
                    while ((len = is.read(bs)) != -1) {
                        os.write(bs, 0, len);
                    }
                    // Reached only after read returns -1, so complete marks a full copy; any
                    // exception skips it and the finally block deletes the partial file.
                    complete = true;
                } finally {
                    if (os != null) {
                        try {
                            os.close();
                        } catch (IOException e) {
                            // A failed close may leave buffered bytes unwritten, so the file is
                            // treated as incomplete and removed.
                            complete = false;
                        }
                    }
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (!complete) {
                        file.delete();
                    }
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Toggle: when nothing is playing it loads recodePath and starts it once prepared; otherwise
     * it stops and releases the current player. bf_iv is hidden while playing and the progress bar
     * runs in milliseconds of the clip.
     */
    private void playMedia(final String recodePath, final ImageView bf_iv, final ImageView paust_ImageView, final RoundProgressBar rpb_bf_pause_progress) {
        if (TextUtils.isEmpty(recodePath)) {// 路径为空不能播放
            return;
        }
        if (!mPlayState) {// 当前是不播放状态
            // Remembered so the no-argument stopMediaPlay can show this button again after a stop
            // caused by selecting another row.
            currentPlayView = bf_iv;
            bf_iv.setVisibility(View.GONE);
            mMediaPlayer = new MediaPlayer();
            try {
                mMediaPlayer.setDataSource(recodePath);
                mMediaPlayer.prepareAsync();
                mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        // A clip with no known duration still plays, but its play button is shown
                        // at once because the progress bar has no maximum.
                        if (mMediaPlayer != null && mMediaPlayer.getDuration() > 0) {
                            rpb_bf_pause_progress.setMax(mMediaPlayer.getDuration());
                        } else {
                            bf_iv.setVisibility(View.VISIBLE);
                        }
                        mTimer = new Timer();
                        mTimerTask = new TimerTask() {
                            @Override
                            public void run() {
                                try {
                                    if (mMediaPlayer != null) {
                                        rpb_bf_pause_progress.setProgress(mMediaPlayer.getCurrentPosition());
                                    }
                                } catch (Exception e) {
                                }
                            }
                        };
                        // Progress is set from the Timer thread every 100 ms; a clip of 3000 ms
                        // fills the bar in about 30 ticks.
                        mTimer.schedule(mTimerTask, 0, 100);
                        if (mMediaPlayer != null) {
                            mMediaPlayer.start();
                        }
                        mPlayState = true;
                    }
                });
                if (mMediaPlayer != null) {
                    // When the clip ends, the timer and player are released and the toggle is
                    // reset. With autoPlay set, recording of the selected row starts at once with
                    // its parsed sentence_time.
                    mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            bf_iv.setVisibility(View.VISIBLE);
                            if (mTimer != null) {
                                mTimer.cancel();
                                mTimer = null;
                            }
                            if (mMediaPlayer != null) {
                                mMediaPlayer.stop();
                                mMediaPlayer.release();
                                mMediaPlayer = null;
                            }
                            mPlayState = false;

                            if (autoPlay) {
                                // sentence_time must be an integer string of milliseconds;
                                // parseInt throws NumberFormatException otherwise.
                                currentWaitTime = Integer.parseInt((autobookSentence.getSentence_time()));
                                currentRecodeBookSentence = autobookSentence;
                                recode(autobookSentence.getSententce_content(), autoIvhf, autoIvhfRecodeProgress);
                            }
                        }
                    });
                }
            } catch (IOException e) {
                e.printStackTrace();
                mMediaPlayer.release();
                mMediaPlayer = null;
                bf_iv.setVisibility(View.VISIBLE);
            }
        } else {
            // Second call while playing: stops and releases the player, which is how the pause
            // views stop playback.
            bf_iv.setVisibility(View.VISIBLE);
            if (mTimer != null) {
                mTimer.cancel();
                mTimer = null;
            }
            if (mMediaPlayer != null) {
                mPlayState = false;
                mMediaPlayer.stop();
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
            mPlayState = false;
        }
    }

    /**
     * Used when switching rows and in onDestroy, where the caller has no row views; it restores
     * the button saved in currentPlayView. It does nothing unless mPlayState is true.
     */
    private void stopMediaPlay() {
        if (mPlayState) {
            if(mTimer != null) {
                mTimer.cancel();
                mTimer = null;
            }
            if(mMediaPlayer!=null) {
                mPlayState = false;
                mMediaPlayer.stop();
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
            mPlayState = false;
            if(currentPlayView!=null){
                currentPlayView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 停止播放声音
     * 
     * @param bf_iv
     * @param iv_sy
     */
    private void stopMediaPlay(View bf_iv, View iv_sy) {

        // Called right before starting a new clip so that two players never run together. It shows
        // both the original and replay buttons of the given row; it does nothing if nothing is
        // playing.
        if (mPlayState) {
            bf_iv.setVisibility(View.VISIBLE);
            iv_sy.setVisibility(View.VISIBLE);
            if (mTimer != null) {
                mTimer.cancel();
                mTimer = null;
            }
            if (mMediaPlayer != null) {
                mPlayState = false;
                mMediaPlayer.stop();
                mMediaPlayer.release();
            }
            mPlayState = false;
        }
    }

    /**
     * 按每个字符的评分给文字设置颜色样式
     * 
     * @param textView
     * @param english
     * @param textIndexs
     */
    private void setSpan(TextView textView, String english, List<RecodeResult.CharDetail> textIndexs) {
        // Colours each scored character range by its band: score up to 50 uses style1, 80 or more
        // uses style2, and anything between uses style3. endindex is inclusive, so the span ends
        // at endindex + 1 when that fits in the text.
        textView.setText("");
        SpannableString styledText = new SpannableString(english);
        for (int k = 0; k < textIndexs.size(); k++) {
            RecodeResult.CharDetail textIndex = textIndexs.get(k);
            if (textIndex.score <= 50) {
                // Example: for "cat" with a detail from 2 to 2, the length 3 is at least 3, so the
                // span covers [2,3). If endindex + 1 exceeds the length, the span stops at
                // endindex instead.
                if (english.length() >= (textIndex.endindex + 1)) {
                    styledText.setSpan(new TextAppearanceSpan(this, R.style.style1), textIndex.beginindex, textIndex.endindex + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    styledText.setSpan(new TextAppearanceSpan(this, R.style.style1), textIndex.beginindex, textIndex.endindex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            } else if (textIndex.score >= 80) {
                if (english.length() >= (textIndex.endindex + 1)) {
                    styledText.setSpan(new TextAppearanceSpan(this, R.style.style2), textIndex.beginindex, textIndex.endindex + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    styledText.setSpan(new TextAppearanceSpan(this, R.style.style2), textIndex.beginindex, textIndex.endindex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            } else {
                if (english.length() >= (textIndex.endindex + 1)) {
                    styledText.setSpan(new TextAppearanceSpan(this, R.style.style3), textIndex.beginindex, textIndex.endindex + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    styledText.setSpan(new TextAppearanceSpan(this, R.style.style3), textIndex.beginindex, textIndex.endindex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        textView.setText(styledText, TextView.BufferType.SPANNABLE);
    }

    /**
     * Builds the row views by hand rather than as an Android Adapter; it holds the activity's list
     * and inflates every row again on each refresh.
     */
    public class SimpleSentenceAdapter {

        private List<BookSentence> mList;
        private LayoutInflater mInflater;
        private Context mContext;

        public SimpleSentenceAdapter(Context context, List<BookSentence> list) {
            mContext = context;
            mList = list;
            mInflater = LayoutInflater.from(mContext);
        }

        /**
         * Removes and re-adds every row, so each state change (selection, new score, pending
         * playType) is shown by a full rebuild, and click listeners always capture the newest
         * views.
         */
        private void updateAllView() {
            if (mList != null) {
                mListView.removeAllViews();
                for (int i = 0; i < mList.size(); i++) {
                    mListView.addView(getView(i));
                }
            }
        }

        /**
         * Inflates a fresh row each time with no view reuse, fills in text and score colours,
         * opens the controls only for the selected item, runs any pending playType action, and
         * wires the click handlers.
         */
        public View getView(final int position) {

            View convertView = null;
            LinearLayout ll_content;
            ImageView iv_bf, iv_bf_pause, iv_hf, iv_sy, iv_sy_pause, tv_complete_recode;
            RoundProgressBar rpb_sy_pause_progress ,rpb_bf_recode_progress,rpb_bf_pause_progress;
            TextView tv_eng_title, tv_ch_title;
            TextView tv_result_pron;
            LinearLayout ll_main;

            convertView = mInflater.inflate(R.layout.item_simple_sentence, null);
            ll_content = (LinearLayout) convertView.findViewById(R.id.ll_content);
            ll_main = (LinearLayout) convertView.findViewById(R.id.ll_main);
            iv_bf = (ImageView) convertView.findViewById(R.id.iv_bf);
            iv_bf_pause = (ImageView) convertView.findViewById(R.id.iv_bf_pause);
            rpb_bf_pause_progress = (RoundProgressBar) convertView.findViewById(R.id.rpb_bf_pause_progress);
            rpb_bf_recode_progress = (RoundProgressBar) convertView.findViewById(R.id.rpb_bf_recode_progress);
            tv_complete_recode = (ImageView) convertView.findViewById(R.id.tv_complete_recode);
            iv_hf = (ImageView) convertView.findViewById(R.id.iv_hf);
            iv_sy = (ImageView) convertView.findViewById(R.id.iv_sy);
            rpb_sy_pause_progress = (RoundProgressBar) convertView.findViewById(R.id.rpb_sy_pause_progress);
            iv_sy_pause = (ImageView) convertView.findViewById(R.id.iv_sy_pause);
            tv_eng_title = (TextView) convertView.findViewById(R.id.tv_eng_title);
            tv_ch_title = (TextView) convertView.findViewById(R.id.tv_ch_title);
            tv_result_pron = (TextView) convertView.findViewById(R.id.tv_result_pron);

            final int mpositon = position;
            final BookSentence bookSentence = mList.get(position);
            if (bookSentence != null) {

                if (bookSentence.recodeResult != null) {
                    // A result without a result body is given an empty EnglishResult, so overall
                    // reads 0. This takes the zero-score branch below and keeps the later overall
                    // reads from failing on null.
                    if (bookSentence.recodeResult.result == null) {
                        bookSentence.recodeResult.result = new RecodeResult.EnglishResult();
                    }
                    // An overall score of 0 colours the whole text in one warning colour instead
                    // of applying the per-character spans.
                    if (bookSentence.recodeResult.result.overall == 0) {//接口测评为0
                        tv_eng_title.setText(Html.fromHtml(bookSentence.getSententce_content()));
                        tv_eng_title.setTextColor(Color.parseColor("#FA4B49"));
                    } else if(!isDanci){//句子测评
                        setSpan(tv_eng_title, bookSentence.getSententce_content(), bookSentence.recodeResult.result.details);
                    } else {//单词测评
                        tv_eng_title.setText(Html.fromHtml(bookSentence.getSententce_content()));
                        // Word mode bands: up to 50, above 80, and the rest in between. For
                        // example 50 falls in the first band, 80 in the middle and 81 in the top
                        // one.
                        if (bookSentence.recodeResult.result.overall <= 50) {
                            tv_eng_title.setTextColor(Color.parseColor("#FA4B49"));
                        } else if (bookSentence.recodeResult.result.overall > 80) {
                            tv_eng_title.setTextColor(Color.parseColor("#27C131"));
                        } else {
                            tv_eng_title.setTextColor(Color.parseColor("#EB892F"));
                        }
                    }
                } else {
                    tv_eng_title.setText(Html.fromHtml(bookSentence.getSententce_content()));
                }

                tv_ch_title.setText(bookSentence.sentence_chinese);

                // The selected row publishes its views into the auto* fields so onCompletion can
                // start recording in this row when autoPlay is on.
                if (bookSentence.isSelect) {// 选中状态
                    final ImageView tempbf_iv = iv_bf;
                    final ImageView tepbf_iv_p = iv_bf_pause;
                    final RoundProgressBar temprpb_bf_pause_progress = rpb_bf_pause_progress;

                    final ImageView tempIv_hf = iv_hf;
                    final RoundProgressBar temprpb_bf_recode_progress = rpb_bf_recode_progress;

                    autoIvBf = tempbf_iv;
                    getAutoIvBfPause = tepbf_iv_p;
                    autoIvBfPauseProgress = temprpb_bf_pause_progress;
                    autoIvhf = tempIv_hf;
                    autoIvhfRecodeProgress =temprpb_bf_recode_progress;
                    autobookSentence = bookSentence;

                    ll_main.setBackgroundColor(Color.WHITE);
                    ll_content.setVisibility(View.VISIBLE);

                    // Replay is enabled only when a recording path exists, either saved earlier or
                    // just written by performActionStartParams.
                    if (!TextUtils.isEmpty(bookSentence.recodePath)) {
                        iv_sy.setImageResource(R.drawable.test_report_btn_sy_y);
                        iv_sy.setEnabled(true);
                        iv_sy_pause.setVisibility(View.VISIBLE);
                    } else {
                        iv_sy.setImageResource(R.drawable.btn_sy_n_hui);
                        iv_sy.setEnabled(false);
                        iv_sy_pause.setVisibility(View.GONE);
                    }

                    // playType is a pending request set by a click during recording: 1 plays the
                    // original and 2 plays the recording. It runs on the first rebuild after the
                    // recording stops and is reset to 0, so it fires once.
                    if ((bookSentence.playType) == 1) {// 停止录音后播放原音
                        autoPlay = false;
                        iv_sy.setVisibility(View.VISIBLE);
                        playMedia(bookSentence.filePath, iv_bf, iv_bf_pause, rpb_bf_pause_progress);
                    } else if ((bookSentence.playType) == 2) {// 停止录音后播放录音
                        iv_bf.setVisibility(View.VISIBLE);
                        playMedia(bookSentence.recodePath, iv_sy, iv_sy_pause, rpb_sy_pause_progress);
                    }
                    bookSentence.playType = 0;
                } else {
                    ll_main.setBackgroundColor(0xfff2f2f2);
                    ll_content.setVisibility(View.GONE);
                }

                // The score badge background uses the same bands as word mode (up to 50, above 80,
                // between) and shows the overall value as text.
                if (bookSentence.recodeResult != null) {
                    tv_result_pron.setVisibility(View.VISIBLE);
                    if (bookSentence.recodeResult.result.overall <= 50) {
                        tv_result_pron.setBackgroundResource(R.drawable.test_report_bg_hongse);
                    } else if (bookSentence.recodeResult.result.overall > 80) {
                        tv_result_pron.setBackgroundResource(R.drawable.test_report_bg_lvse);
                    } else {
                        tv_result_pron.setBackgroundResource(R.drawable.test_report_bg_chengse);
                    }
                    tv_result_pron.setText(bookSentence.recodeResult.result.overall + "");
                    iv_sy.setImageResource(R.drawable.test_report_btn_sy_y);
                } else {
                    if (!TextUtils.isEmpty(bookSentence.recodePath)) {
                        iv_sy.setImageResource(R.drawable.test_report_btn_sy_y);
                    } else {
                        iv_sy.setImageResource(R.drawable.test_report_btn_sy_n);
                    }
                    tv_result_pron.setVisibility(View.GONE);
                }

                final ImageView tempiv_bf = iv_bf;
                final ImageView tepbf_iv_p = iv_bf_pause;
                final ImageView tempIv_hf = iv_hf;
                final ImageView tempIv_sy = iv_sy;
                final ImageView tempIv_sy_pause = iv_sy_pause;

                final RoundProgressBar temprpb_bf_pause_progress = rpb_bf_pause_progress;
                final RoundProgressBar temprpb_bf_recode_progress = rpb_bf_recode_progress;
                final RoundProgressBar temprpb_sy_pause_progress = rpb_sy_pause_progress;
                // During a recording this tap only records playType 1 and stops recording;
                // playback starts on the rebuild that follows. Otherwise it stops any clip so
                // playMedia sees a stopped state and starts the original.
                iv_bf.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Offline use of English books is refused with a toast before anything is
                        // played.
                        if (!FucUtil.isNetworkConnected(TestReportActivity.this) && SharePCach.isEnglishBook()) {
                            ToastUtil.show("英语课程联网状态下才能使用口语练习功能");
                            return;
                        }
                        logEvent("测评播放", bookSentence.filePath);
                        if (isRecodeState) {
                            bookSentence.playType = 1;
                            stopRecode(tempIv_hf);
                        } else {
                            tempIv_sy.setVisibility(View.VISIBLE);
                            stopMediaPlay(tempiv_bf, tempIv_sy);
                            playMedia(bookSentence.filePath, tempiv_bf, tepbf_iv_p, temprpb_bf_pause_progress);
                        }

                    }
                });

                // Because playback is running when this view is visible, the playMedia toggle
                // takes its stop branch; autoPlay is cleared first so completion does not start a
                // recording.
                iv_bf_pause.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        autoPlay = false;
                        playMedia(bookSentence.filePath, tempiv_bf, tepbf_iv_p, temprpb_bf_pause_progress);
                    }
                });

                // Starts a recording of this item, ignoring the tap if a recording is already
                // running or the text is empty. Any playing clip is stopped first, and the
                // allotted time is loaded from sentence_time before recode adds its margin.
                iv_hf.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        logEvent("测评录音", bookSentence.filePath);
                        if (TextUtils.isEmpty(bookSentence.getSententce_content()))
                            return;
                        if ((isRecodeState)) {
                            return;
                        }
                        autoPlay = false;
                        stopMediaPlay(tempiv_bf, tempIv_sy);
                        currentWaitTime = Integer.parseInt((bookSentence.getSentence_time()));
                        currentRecodeBookSentence = bookSentence;
                        recode(bookSentence.getSententce_content(), tempIv_hf, temprpb_bf_recode_progress);
                    }
                });

                // Replays the learner's recording. A tap during recording stores playType 2 and
                // stops the recording, so playback begins on the following rebuild.
                iv_sy.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        logEvent("测评回放", bookSentence.filePath);
                        if (TextUtils.isEmpty(bookSentence.recodePath))
                            return;
                        autoPlay = false;
                        if ((isRecodeState)) {
                            bookSentence.playType = 2;
                            stopRecode(tempIv_hf);
                            return;
                        } else {
                            tempiv_bf.setVisibility(View.VISIBLE);
                            stopMediaPlay(tempiv_bf, tempIv_sy);
                            playMedia(bookSentence.recodePath, tempIv_sy, tempIv_sy_pause, temprpb_sy_pause_progress);
                        }
                    }
                });

                iv_sy_pause.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        playMedia(bookSentence.recodePath, tempIv_sy, tempIv_sy_pause, temprpb_sy_pause_progress);
                    }
                });

                tv_complete_recode.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        stopRecode(tempIv_hf);
                    }
                });

                // Tapping the row or its title selects it; initItemView ignores a tap on the row
                // that is already selected.
                convertView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        initItemView(bookSentence, mpositon);
                    }
                });
                tv_eng_title.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        initItemView(bookSentence, mpositon);
                    }
                });
            }
            return convertView;
        }

    }

    /**
     * Starts at 0 to match item 0, which the handler marks selected on first load.
     */
    private int currentSelectPosition;

    /**
     * Moves the selection to the tapped item: clears isSelect on every item, stops any running
     * recording and playback, and rebuilds the rows. canPlayBack and currentWaitTime are reset for
     * the new row.
     */
    private void initItemView(BookSentence bookSentence, int position) {
        if (bookSentence != null) {
            if (currentSelectPosition == position) {
                return;
            }

            for (BookSentence item : bookSentences) {
                item.isSelect = false;
            }
            bookSentence.isSelect = true;

            canPlayBack = false;
            if ((isRecodeState)) {
                isRecodeState = false;
                // The recorder is stopped directly instead of through stopRecode, so no analytics
                // event is sent. A score that later arrives for the old row is not stored, because
                // currentSelectBookSentence will no longer match.
                recorder.stop();
            }
            mAdapter.updateAllView();
            currentSelectBookSentence = bookSentence;

            currentSelectPosition = position;

            currentWaitTime = 0;
            // 暂停播放
            stopMediaPlay();

        }
    }

    // 从线程池中取出一个线程执行
    public void runOnWorkerThread(Runnable runnable) {
        // The pool has a single thread, so tasks run one at a time in submission order and engine
        // setup never runs twice at once.
        workerThread.execute(runnable);
    }

    /**
     * Releases playback, the recording timer, the native engine handle and the recorder, so no
     * callback keeps running after the screen closes.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // 暂停播放
        stopMediaPlay();
        if (mWaitRecodeTimer != null) {
            mWaitRecodeTimer.cancel();
            mWaitRecodeTimer = null;
        }
        if (engine != 0) {
            AIEngine.aiengine_delete(engine);
            engine = 0;
            Log.d(TAG, "engine deleted: " + engine);
        }
        if (recorder != null) {
            recorder.stop();
            recorder = null;
        }
    }

    /**
     * Runs on the worker thread and creates the engine and recorder only if they are not there
     * yet, so repeated calls do no extra work.
     */
    private void initVoiceRecode() {
        runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                if (engine == 0) {

                    // create engine
                    byte[] buf = new byte[1024];
                    // The engine writes the device id into the 1024-byte buffer; trim strips the
                    // trailing padding before it is logged.
                    AIEngine.aiengine_get_device_id(buf, getApplicationContext());
                    deviceId = new String(buf).trim();
                    Log.d(TAG, "deviceId: " + deviceId);

                    String provisionPath = AIEngineHelper.extractResourceOnce(getApplicationContext(),
                            "aiengine.provision", false);
                    Log.d(TAG, "provisionPath:"  + provisionPath);
                    // The engine configuration is a JSON string with the app key, secret key, the
                    // extracted provision file path and the cloud server address.
                    String cfg = String
                            .format("{\"appKey\": \"%s\", \"secretKey\": \"%s\", \"provision\": \"%s\", \"cloud\": {\"server\": \"ws://cloud.chivox.com:8080\"}}",
                                    appKey, secretKey, provisionPath);

                    engine = AIEngine.aiengine_new(cfg, getApplicationContext());
                    Log.d(TAG, "aiengine: " + engine);
                }

                // create recorder
                if (recorder == null) {
                    recorder = new AIRecorder();
                    Log.d(TAG, "airecorder: " + recorder);
                }
            }
        });
    }


    private boolean playPosition = false;


    /**
     * Refuses to record an English book while offline, the same check used by the play button,
     * then hands over to performActionStartParams.
     */
    private void recode(String eng, ImageView paust_ImageView, final RoundProgressBar rpb_bf_recode_progress) {

        if (!FucUtil.isNetworkConnected(this) && SharePCach.isEnglishBook()) {
            ToastUtil.show("英语课程联网状态下才能使用口语练习功能");
            return;
        }

        performActionStartParams(eng, paust_ImageView, rpb_bf_recode_progress);

    }

    private String currentEnglish = "";// 当前录音的英文

    private boolean isRecodeState;

    int indexPositon = 0;

    /**
     * Adds a 2000 ms margin to the allotted time, starts a 100 ms timer that ends the recording
     * when the time runs out, and starts the recorder into a new file. For sentence_time "3000"
     * the limit is 5000 ms, so after 50 ticks the progress bar is full and stopRecode is posted to
     * the UI thread.
     */
    private void performActionStartParams(String english, final ImageView paust_ImageView, final RoundProgressBar rpb_bf_recode_progress) {
        // add wait time

        currentWaitTime += 2000;

        // Stored for recorderCallback.onStarted, which sends it as refText when the scoring
        // request starts.
        this.currentEnglish = english;
        if (engine == 0 || recorder == null) {
            return;
        }
        if (isRecodeState) {
            return;
        }

        paust_ImageView.setVisibility(View.GONE);

        // The bar counts milliseconds, the same unit the timer task adds in steps of 100.
        rpb_bf_recode_progress.setMax(currentWaitTime);

        indexPositon = 0;
        mWaitRecodeTimer = new Timer();
        mWaitRecodeTimerTask = new TimerTask() {

            @Override
            public void run() {

                indexPositon += 100;
                if (indexPositon >= currentWaitTime) {
                    indexPositon = currentWaitTime;
                    rpb_bf_recode_progress.setProgress(indexPositon);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            stopRecode(paust_ImageView);
                        }
                    });
                } else {
                    rpb_bf_recode_progress.setProgress(indexPositon);
                }

            }
        };
        mWaitRecodeTimer.schedule(mWaitRecodeTimerTask, 0, 100);
        // Set only after every early return above has passed, so the stop paths and click handlers
        // see a recording only once the timer exists.
        isRecodeState = true;
        // 删除该句子之前的录音文件

        if (!TextUtils.isEmpty(currentRecodeBookSentence.recodePath)){

            // The previous recording of this item is deleted before the new path replaces it, so
            // only one file per item is kept.
            File file  = new File(currentRecodeBookSentence.recodePath);
            if(file.exists()) {
                file.delete();
            }
        }

        // A timestamped name under the engine's files directory keeps each new recording from
        // reusing an old path.
        String path = AIEngineHelper.getFilesDir(getApplicationContext()).getPath() + "/record/"
                + System.currentTimeMillis() + ".wav";
        currentRecodeBookSentence.recodePath = path;
        // Saving the path under resource_name lets downListDatas restore replay for this item the
        // next time the screen opens.
        SharePCach.saveStringCach(currentRecodeBookSentence.resource_name, path);
        recorder.start(path, recorderCallback);
    }

    /**
     * Shows the record button again, stops the timer and the recorder, and sends an analytics
     * event tagged word or sentence with the book, unit and title. Stopping the recorder leads to
     * onStopped, which asks for the score.
     */
    private void stopRecode(final ImageView paust_ImageView) {
        paust_ImageView.setVisibility(View.VISIBLE);
        if (engine == 0 || recorder == null) {
            return;
        }
        // canPlayBack is set here and cleared in initItemView.
        canPlayBack = true;
        isRecodeState = false;
        if (mWaitRecodeTimer != null) {
            mWaitRecodeTimer.cancel();
            mWaitRecodeTimer = null;
        }
        recorder.stop();
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("type", isDanci ? "word" : "sentence");
        map.put("resource", SharePCach.loadStringCach("bookname") + "|" + SharePCach.loadStringCach("unitname") + "|" + mTitle);
        MobclickAgent.onEvent(this, "voice_test", map);
    }

    /**
     * Bridges recorder events to the engine, but only while the network is up and the book is an
     * English one. In that case the audio is streamed for scoring; otherwise the recording is only
     * kept for replay.
     */
    AIRecorder.Callback recorderCallback = new AIRecorder.Callback() {

        // Builds the scoring request (mono 16 kHz 16-bit wav, sentence core, refText from
        // currentEnglish, rank 100) and starts the engine session with callback as the result
        // handler.
        @Override
        public void onStarted() {

            if (FucUtil.isNetworkConnected(TestReportActivity.this) && SharePCach.isEnglishBook()) {
                byte[] id = new byte[64];
                // create param
                String s = "{\"coreProvideType\": \"cloud\", \"app\": {\"userId\": \"" + userId
                        + "\"}, \"audio\": {\"audioType\": \"wav\", \"channel\": 1, \"sampleBytes\": 2, \"sampleRate\": 16000}, \"request\": {\"coreType\": \"en.sent.score\", \"refText\":\"" + currentEnglish
                        + "\", \"rank\": 100, \"attachAudioUrl\": 1}}";

                // The request is built with JSONObject, so quotes in the sentence text are escaped
                // when it is placed into refText.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("coreProvideType", "cloud");
                    JSONObject app = new JSONObject();
                    app.put("userId", userId);
                    jsonObject.put("app", app);

                    JSONObject audio = new JSONObject();
                    audio.put("audioType", "wav");
                    audio.put("channel", 1);
                    audio.put("sampleBytes", 2);
                    audio.put("sampleRate", 16000);
                    jsonObject.put("audio", audio);

                    JSONObject request = new JSONObject();
                    request.put("coreType", "en.sent.score");
                    request.put("refText", currentEnglish);
                    request.put("rank", 100);
                    request.put("attachAudioUrl", 1);
                    jsonObject.put("request", request);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String param = jsonObject.toString();
                // start engine
                int rv = AIEngine.aiengine_start(engine, param, id, callback, this);
                Log.d(TAG, "engine start: " + rv);
                Log.d(TAG, "engine param: " + param);
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                    }
                });
            }
        }

        // Online, it ends the engine session so the scorer returns its result, notes the start of
        // the wait, and shows the busy dialog that the result handler closes.
        @Override
        public void onStopped() {

            // Offline there is no score to wait for, so the rows are rebuilt right away; that
            // rebuild also runs any pending playType request.
            if (FucUtil.isNetworkConnected(TestReportActivity.this) && SharePCach.isEnglishBook()) {
                // stop
                AIEngine.aiengine_stop(engine);
                waitStartTime = System.currentTimeMillis();
                Log.d(TAG, "engine stopped");
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        openDialog();

                    }
                });
            } else {
                if (recorder.isRunning()) {
                    recorder.stop();
                }
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (mAdapter != null) {
                            mAdapter.updateAllView();
                        }
                    }
                });
            }
        }

        // Each chunk of recorded audio is fed to the engine while the same network condition
        // holds.
        @Override
        public void onData(byte[] data, int size) {

            if (FucUtil.isNetworkConnected(TestReportActivity.this) && SharePCach.isEnglishBook()) {
                // feed
                AIEngine.aiengine_feed(engine, data, size);
            }
        }
    };

    // callback
    private AIEngine.aiengine_callback callback = new AIEngine.aiengine_callback() {
        // Handles only JSON messages from the engine. A reply that parses as JSON stops the
        // recorder if it is still running; a reply that does not parse is dropped and the dialog
        // stays open. The rest runs on the UI thread.
        @Override
        public int run(byte[] id, int type, byte[] buffer, int size) {
            if (type == AIEngine.AIENGINE_MESSAGE_TYPE_JSON) {
                final String result = new String(buffer, 0, size).trim();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (recorder.isRunning()) {
                        recorder.stop();
                    }
                    waitEndTime = System.currentTimeMillis();
                    Log.d(TAG, "wait time for result: " + (waitEndTime - waitStartTime));
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            closeDialog();

                            // The reply is parsed again with Gson into RecodeResult. It is kept
                            // only if the recorded item is still the selected one, so a late score
                            // for a row the user has left is not stored.
                            RecodeResult recodeResult = GsonUtils.fromJson(result, RecodeResult.class);

                            if (currentSelectBookSentence == currentRecodeBookSentence) {
                                currentSelectBookSentence.recodeResult = recodeResult;
                            }

                            if (mAdapter != null) {
                                mAdapter.updateAllView();
                            }

                            // The score analytics event is sent only when a result body exists;
                            // the score log below records 0 when it is missing.
                            if (recodeResult != null && recodeResult.result != null) {
                                HashMap<String, String> map = new HashMap<String, String>();
                                map.put("resource", SharePCach.loadStringCach("bookname") + "|" + SharePCach.loadStringCach("unitname") + "|" + mTitle);
                                MobclickAgent.onEventValue(TestReportActivity.this, "voice_test_score", map, recodeResult.result.overall);
                            }

                            try {
                                String decrypt = DesUtil.decrypt(currentRecodeBookSentence.resource);
                                // The score is logged against the decrypted resource, with "5" for
                                // word mode and "3" for sentence mode, matching the type codes
                                // read in onCreate.
                                FileScoreUtils.logScore(decrypt, (recodeResult != null && recodeResult.result != null) ? recodeResult.result.overall : 0, isDanci ? "5" : "3");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            Log.d(TAG, result);
                        }
                    });
                } catch (JSONException e) {
                    // ignore it
                }
            }
            return 0;
        }
    };

    /**
     * Records a user action against a source name through MainApplication.saveLog; the source type
     * is always set to "mp3".
     */
    public void logEvent(final String event, final String sourcename) {
        UserLog userLog = new UserLog();
        userLog.setEvent(event);
        userLog.setSourcename(sourcename);
        userLog.setSourcetype("mp3");
        MainApplication.saveLog(userLog);
    }

    /**
     * Page tracking starts here and ends in onPause with the same page name, so each visible
     * period is counted once.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("YYCPDCDJ");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("YYCPDCDJ");
    }
}
