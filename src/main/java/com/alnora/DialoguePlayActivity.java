/*
 * Runs a role-play session over a list of dialogue lines: lines of the chosen role are recorded
 * from the microphone and, when online in English-book mode, streamed to the AIEngine scorer,
 * while lines of other roles play their audio file. initItemContent shows the line at
 * currentPlayPosition with a preview of the next one and starts either recording or playback.
 * Player completion, recorder stop or an engine result calls nextPosition, which moves to the next
 * line or, after the last line, opens the result screen. Engine and recorder are created on a
 * single worker thread before the first line is shown. The flags isPauseVideo, isRecodeState and
 * mPlayState are shared by the button handlers and the asynchronous callbacks, and they decide
 * whether playback, recording and advancing happen.
 */
package com.alnora;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chivox.AIEngine;
import com.chivox.AIEngineHelper;
import com.chivox.android.AIRecorder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.alnora.domain.RecodeResult;
import com.alnora.entity.BookDialogues;
import com.alnora.entity.BookRoles;
import com.alnora.util.FucUtil;
import com.alnora.util.GsonUtils;
import com.alnora.util.ToastUtil;
import com.alnora.view.RoundProgressBar;
import com.alnora.view.RoundedImageView;
import com.alnora.zhijiao.android.R;
import com.alnora.zhijiao.android.domainmanager.AccountManager;
import com.alnora.zhijiao.android.view.NormalDialog;
import com.alnora.zhijiao.android.zhijiaoutil.SharePCach;

import java.io.IOException;
import java.io.Serializable;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class DialoguePlayActivity extends BaseTabActivity {

    private String TAG = "DialoguePlayActivity";
    /**
     * Credentials placed into the engine configuration JSON built in initVoiceRecode.
     */
    private String appKey = "YOUR_APP_KEY";
    private String secretKey = "YOUR_SECRET_KEY";
    /**
     * Sent as app.userId in every scoring request built in onStarted.
     */
    private String userId = "this-is-user-id";
    /**
     * Filled on the worker thread in initVoiceRecode and only logged.
     */
    private String deviceId = "";
    /**
     * Reference text of the line being recorded, sent as request.refText.lm when the engine
     * starts.
     */
    private String currentEnglish = "";

    private TextView tv_current_size;
    private TextView tv_all_size;
    private TextView tv_eng_title_c;
    private TextView tv_eng_title_n;

    private RoundedImageView iv_account_img_c;
    private RoundedImageView iv_account_img_n;

    private RoundProgressBar rpb_bf_recode_progress;
    private ImageView iv_hf;
    private ImageView iv_zt;
    private ImageView iv_replay;
    private LinearLayout ll_play_count;
    private AIRecorder recorder = null;
    /**
     * Native engine handle, where 0 means not created or already deleted; recode and stopRecode do
     * nothing while it is 0.
     */
    private long engine = 0;
    /**
     * One thread, so engine and recorder setup runs off the UI thread, one task at a time.
     */
    private ExecutorService workerThread = Executors.newFixedThreadPool(1);
    private BookRoles mBookRoles;

    // 角色播放
    private Timer mTimer;
    private TimerTask mTimerTask;
    private MediaPlayer mMediaPlayer;
    private List<BookDialogues> mBookDialogues;
    /**
     * True from onPrepared until completion, a stop or an error; playMedia stops playback instead
     * of starting it while this is set.
     */
    private boolean mPlayState;
    /**
     * Index into mBookDialogues of the line currently shown.
     */
    private int currentPlayPosition = 0;
    private BookDialogues currentBookDialogues;
    /**
     * Set by initItemContent when no line follows the current one, so nextPosition ends the
     * session instead of advancing.
     */
    private boolean needEnd = false;
    private NormalDialog ztDialog;
    /**
     * While true, nextPosition does not advance, onData feeds no audio and onStopped opens no
     * waiting dialog; onDestroy also sets it.
     */
    private boolean isPauseVideo = false;
    /**
     * True from the moment recode starts the recorder until stopRecode; playMedia refuses to play
     * while it is set.
     */
    private boolean isRecodeState;

    // 计算角色扮演的总数
    private int mimeCurrentPlayPosition = 0;
    /**
     * Computed once in onCreate and shown as the denominator of the progress counter.
     */
    private int mimeAllCount = 0;

    // 录音计时
    private Timer mWaitRecodeTimer;
    private TimerTask mWaitRecodeTimerTask;
    /**
     * Recording limit in milliseconds: the line's sentence time plus the margin added in recode.
     */
    private int currentWaitTime;
    private int indexPositon;// 录音时间计算所有的


    /**
     * Passes the full dialogue list and the role the user plays; the list is cast to Serializable,
     * so it must be a serializable List implementation such as ArrayList, or the cast throws.
     */
    public static void invoke(Context context, List<BookDialogues> bookDialogues, BookRoles bookRoles) {
        Intent in = new Intent(context, DialoguePlayActivity.class);
        in.putExtra("data", (Serializable) bookDialogues);
        in.putExtra("role", bookRoles);
        context.startActivity(in);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialogue_play);
        mBookDialogues = (List<BookDialogues>) getIntent().getSerializableExtra("data");
        mBookRoles = (BookRoles) getIntent().getSerializableExtra("role");

        // 计算跟原声相同的角色的数量
        for (BookDialogues bookDialogues : mBookDialogues) {
            // Own lines are matched by role id, so the role's id must be non-null; the same
            // comparison decides in initItemContent whether a line is recorded or played.
            if (mBookRoles.getId().equals(bookDialogues.role_id)) {
                mimeAllCount++;
            }
        }
        initView();
    }

    private void initView() {
        iv_account_img_c = (RoundedImageView) findViewById(R.id.iv_account_img_c);
        tv_eng_title_c = (TextView) findViewById(R.id.tv_eng_title_c);
        iv_account_img_n = (RoundedImageView) findViewById(R.id.iv_account_img_n);
        tv_eng_title_n = (TextView) findViewById(R.id.tv_eng_title_n);
        tv_current_size = (TextView) findViewById(R.id.tv_current_size);
        tv_all_size = (TextView) findViewById(R.id.tv_all_size);
        rpb_bf_recode_progress = (RoundProgressBar) findViewById(R.id.rpb_bf_recode_progress);
        iv_hf = (ImageView) findViewById(R.id.iv_hf);
        iv_zt = (ImageView) findViewById(R.id.iv_zt);
        iv_replay = (ImageView) findViewById(R.id.iv_replay);
        iv_replay.setVisibility(View.GONE);
        ll_play_count = (LinearLayout) findViewById(R.id.ll_play_count);
        // The counter reads 0 until the first own line is reached, when updateDoneView replaces
        // it.
        tv_current_size.setText(String.valueOf(0));
        tv_all_size.setText("/" + mimeAllCount);
        iv_replay.setVisibility(View.VISIBLE);
        setTitle("Role-Play");

        // No line is shown here; initVoiceRecode calls initItemContent once the engine and
        // recorder exist.
        initVoiceRecode();

        iv_hf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ends the recording early; the recorder's onStopped then either advances at once
                // or waits for the score.
                stopRecode(iv_hf);
            }
        });

        iv_zt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing stops both playback and recording; stopRecode also steps the own-line
                // counter back so that resuming does not count the same line twice.
                if (!isPauseVideo) {
                    iv_zt.setImageResource(R.drawable.role_play_bf);// zanting
                    isPauseVideo = true;
                    stopMediaPlay();
                    stopRecode(iv_hf);
                } else {
                    iv_zt.setImageResource(R.drawable.role_play_zt);// bofang
                    isPauseVideo = false;
                    // Resuming restarts the current line from its beginning, which replays its
                    // audio or starts a new recording.
                    initItemContent();
                }
            }
        });

        iv_replay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopMediaPlay();
                stopRecode(iv_hf);
                iv_zt.setImageResource(R.drawable.role_play_zt);// bofang
                isPauseVideo = false;

                // 从零开始
                currentPlayPosition = 0;
                mimeCurrentPlayPosition = 0;
                // With both indices at zero, the first line is shown again and the counter starts
                // again at 1.
                initItemContent();

            }
        });
    }

    /**
     * count is the number of own lines already reached before this one, so it is shown plus one:
     * on the first own line count is 0 and the text reads "1/N".
     */
    private void updateDoneView(int count, int allCount) {
        tv_current_size.setText(String.valueOf(count + 1));
        tv_all_size.setText("/" + allCount);
    }

    /**
     * Continue restarts the current line. Restart rewinds currentPlayPosition only, while the
     * replay button also zeroes mimeCurrentPlayPosition.
     */
    private void showZtDialog() {
        ztDialog = new NormalDialog(this, new NormalDialog.DialogLisner() {

            @Override
            public void continus() {
                isPauseVideo = false;
                initItemContent();
                ztDialog.dismiss();
            }

            @Override
            public void restart() {
                isPauseVideo = false;
                currentPlayPosition = 0;
                initItemContent();
                ztDialog.dismiss();
            }
        });
        ztDialog.show();
    }

    private void initItemContent() {
        BookDialogues firstB = null, secondB = null;
        // Out-of-range indices leave the lines null, so past the end of the list nothing is shown
        // or started.
        if (currentPlayPosition < mBookDialogues.size()) {
            firstB = mBookDialogues.get(currentPlayPosition);
        }
        if (currentPlayPosition + 1 < mBookDialogues.size()) {
            secondB = mBookDialogues.get(currentPlayPosition + 1);
        }
        if (firstB != null) {
            currentBookDialogues = firstB;
            tv_eng_title_c.setText(Html.fromHtml(firstB.getDialogue_content()));
            // Own line: show the user's photo, enable the microphone button and record. Any other
            // role: show that role's picture and play its audio.
            if (firstB.role_id.equals(mBookRoles.getId())) {
                // 第一个图片根据角色判断，自己还是别人
                updateDoneView(mimeCurrentPlayPosition, mimeAllCount);
                // Incremented after display, so the counter reports this line as done from here
                // on; stopRecode undoes this on pause.
                mimeCurrentPlayPosition++;

                if (AccountManager.getZhijiaoUserInfo() != null && !TextUtils.isEmpty(AccountManager.getZhijiaoUserInfo().head_photo)) {
                    setCachedImage(iv_account_img_c, AccountManager.getZhijiaoUserInfo().head_photo,
                            R.drawable.btn_tx_default_icon);
                } else {
                    iv_account_img_c.setImageResource(R.drawable.btn_tx_default_icon);
                }
                iv_hf.setEnabled(true);
                iv_hf.setBackgroundResource(R.drawable.microphone_luyining);
                rpb_bf_recode_progress.setVisibility(View.VISIBLE);
                iv_hf.setVisibility(View.VISIBLE);
                currentEnglish = firstB.getDialogue_content();
                // sentence_time must be a decimal integer string in milliseconds, or parseInt
                // throws NumberFormatException.
                currentWaitTime = Integer.parseInt(firstB.getSentence_time());
                recode(currentEnglish, iv_hf, rpb_bf_recode_progress);
            } else {
                ImageLoader.getInstance().displayImage(firstB.role_url, iv_account_img_c);
                iv_hf.setEnabled(false);
                iv_hf.setBackgroundResource(R.drawable.mobile_play_recode);
                rpb_bf_recode_progress.setVisibility(View.GONE);
                // The session moves on only through the player's completion or error handler; if
                // playMedia does not start, the line stays on screen.
                playMedia(firstB.filePath);
            }
        }

        // 第二个图片根据角色判断，自己还是别人
        if (secondB != null) {
            if (secondB.role_id.equals(mBookRoles.getId())) {
                if (AccountManager.getZhijiaoUserInfo() != null && !TextUtils.isEmpty(AccountManager.getZhijiaoUserInfo().head_photo)) {
                    setCachedImage(iv_account_img_n, AccountManager.getZhijiaoUserInfo().head_photo,
                            R.drawable.btn_tx_default_icon);
                } else {
                    iv_account_img_n.setImageResource(R.drawable.btn_tx_default_icon);
                }

            } else {
                ImageLoader.getInstance().displayImage(secondB.role_url, iv_account_img_n);
            }
            tv_eng_title_n.setText(Html.fromHtml(secondB.getDialogue_content()));
            iv_account_img_n.setVisibility(View.VISIBLE);
            tv_eng_title_n.setVisibility(View.VISIBLE);
            needEnd = false;
        } else {
            iv_account_img_n.setVisibility(View.GONE);
            tv_eng_title_n.setVisibility(View.GONE);
            // No following line means the current one is last, so its end leads to the result
            // screen.
            needEnd = true;
        }
    }

    /**
     * Called from playback completion, the recorder's stop and the engine result; while paused it
     * does nothing, so those events are dropped.
     */
    private void nextPosition() {
        if (!isPauseVideo) {
            if (needEnd) {
                // The same list goes to the result screen, now holding each own line's recodePath
                // and recodeResult.
                DialogueResultActivity.invoke(this, mBookDialogues, mBookRoles);
                finish();
            } else {
                currentPlayPosition++;
                initItemContent();
            }
        }
    }

    /**
     * 角色播放对话
     */
    private void playMedia(final String recodePath) {
        // An empty path plays nothing and does not advance.
        if (!TextUtils.isEmpty(recodePath)) {
            // Playback is blocked while recording, with a toast instead.
            if (isRecodeState) {
                ToastUtil.show(DialoguePlayActivity.this, "正在录音，请稍等...");
                // 阻止播放
            } else {
                if (!mPlayState) {
                    mMediaPlayer = new MediaPlayer();
                    try {
                        mMediaPlayer.setDataSource(recodePath);
                        mMediaPlayer.prepareAsync();
                        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                if (mMediaPlayer != null) {
                                    mMediaPlayer.start();
                                }
                                // mPlayState becomes true only once preparation finishes, not when
                                // the player is created.
                                mPlayState = true;
                            }
                        });

                        if (mMediaPlayer != null) {
                            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                                @Override
                                public void onCompletion(MediaPlayer mp) {

                                    if (mTimer != null) {
                                        mTimer.cancel();
                                        mTimer = null;
                                    }
                                    // Stops and releases the finished player, then advances to the
                                    // next line.
                                    mMediaPlayer.stop();
                                    mMediaPlayer.release();
                                    mPlayState = false;
                                    nextPosition();
                                }
                            });
                        }

                    } catch (IOException e) {
                        // A data source that cannot be opened is released and skipped, so the
                        // session moves on instead of stalling.
                        e.printStackTrace();
                        if (mMediaPlayer != null) {
                            mMediaPlayer.release();
                        }
                        mPlayState = false;
                        nextPosition();
                    }
                } else {
                    // Reached when playback is already running: it stops and releases the player
                    // without advancing.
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
                }
            }
        }
    }

    /**
     * 停止播放对话
     */
    private void stopMediaPlay() {
        // Acts only once playback has started; it never advances the session.
        if (mPlayState) {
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
        }
    }

    public void runOnWorkerThread(Runnable runnable) {
        // Runs the task on the single worker thread.
        workerThread.execute(runnable);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Nothing may feed the engine, advance or open a dialog once the screen is gone.
        isPauseVideo = true;
        stopMediaPlay();
        if (mWaitRecodeTimer != null) {
            mWaitRecodeTimer.cancel();
            mWaitRecodeTimer = null;
        }
        // The recorder is stopped before the engine handle is deleted, since its callbacks pass
        // engine to the engine calls.
        if (recorder != null) {
            recorder.stop();
        }
        if (engine != 0) {
            AIEngine.aiengine_delete(engine);
            engine = 0;
            Log.d(TAG, "engine deleted: " + engine);
        }
        if (recorder != null) {
            recorder = null;
        }
    }

    private void initVoiceRecode() {
        runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                if (engine == 0) {
                    // The device id is written into a 1024-byte buffer, and trim drops the
                    // trailing NUL padding along with any whitespace.
                    byte[] buf = new byte[1024];
                    AIEngine.aiengine_get_device_id(buf, DialoguePlayActivity.this.getApplicationContext());
                    deviceId = new String(buf).trim();
                    Log.d(TAG, "deviceId: " + deviceId);

                    // Copies the provision resource out of the package and returns its file path
                    // for the configuration.
                    String provisionPath = AIEngineHelper.extractResourceOnce(DialoguePlayActivity.this.getApplicationContext(),
                            "aiengine.provision", false);
                    Log.d(TAG, "provisionPath:" + provisionPath);
                    String cfg = String.format(
                            "{\"appKey\": \"%s\", \"secretKey\": \"%s\", \"provision\": \"%s\", "
                                    + "\"cloud\": {\"server\": \"ws://cloud.chivox.com:8080\"}}", appKey, secretKey, provisionPath);

                    // A returned 0 leaves engine unset, so recode never starts the recorder and
                    // own lines are not recorded.
                    engine = AIEngine.aiengine_new(cfg, DialoguePlayActivity.this.getApplicationContext());
                    Log.d(TAG, "aiengine: " + engine);
                }

                if (recorder == null) {
                    recorder = new AIRecorder();
                    Log.d(TAG, "airecorder: " + recorder);
                }

                // The first line is shown only after setup, and on the UI thread because it
                // touches views.
                runOnUiThread(new Runnable() {
                    public void run() {

                        initItemContent();
                    }
                });
            }
        });
    }

    private void recode(final String eng, final ImageView playIv, final RoundProgressBar progressView) {
        // bookMode is true only when the network is connected and English-book mode is on.
        boolean bookMode = FucUtil.isNetworkConnected(this) && SharePCach.isEnglishBook();
        // English-book mode without a network records nothing and does not advance.
        if (!bookMode && SharePCach.isEnglishBook()) {
            // 不可用
            ToastUtil.show("英语只能在联网情况下可用");
        } else {
            // Adds a 2-second margin: a sentence_time of 3000 gives a 5000 ms limit. It is added
            // even when the guard below blocks the start.
            currentWaitTime += 2000;
            currentEnglish = eng;
            // Starts only with an engine and a recorder and when no recording is running, so
            // repeated calls cannot start a second recorder.
            if (engine != 0 && recorder != null && !isRecodeState) {
                progressView.setMax(currentWaitTime);
                // 显示当前的进度
                indexPositon = 0;

                mWaitRecodeTimer = new Timer();
                mWaitRecodeTimerTask = new TimerTask() {
                    @Override
                    public void run() {
                        // Each 100 ms tick adds 100: with a 5000 ms limit the 50th tick clamps the
                        // progress to the limit and stops recording.
                        indexPositon = indexPositon + 100;
                        if (indexPositon >= currentWaitTime) {
                            indexPositon = currentWaitTime;
                            progressView.setProgress(indexPositon);
                            // The timer runs on its own thread, so stopRecode is posted to the UI
                            // thread, where the button handlers also change the same flags.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    stopRecode(playIv);
                                }
                            });

                        } else {
                            progressView.setProgress(indexPositon);
                        }
                    }
                };
                // First tick at once, then every 100 ms.
                mWaitRecodeTimer.schedule(mWaitRecodeTimerTask, 0, 100);
                isRecodeState = true;
                // Each recording gets a new file named from the current time; the path is stored
                // on the current dialogue for the result screen.
                String wavPath = AIEngineHelper.getFilesDir(getApplicationContext()).getPath() + "/record/" + System.currentTimeMillis() + ".wav";
                currentBookDialogues.recodePath = wavPath;
                // Starting the recorder leads to onStarted, then to onData for each chunk, and to
                // onStopped when it stops.
                recorder.start(wavPath, recorderCallback);
            }
        }
    }

    private void stopRecode(final ImageView playView) {
        if (engine != 0 && recorder != null) {
            // A recording cut off by pause steps the counter back: on the third own line the
            // counter is 3, pause makes it 2, and resuming shows "3/N" and raises it to 3 again.
            if (isPauseVideo) {
                if (isRecodeState) {
                    // 先减去，后在自增
                    mimeCurrentPlayPosition--;
                }
            }
            isRecodeState = false;
            if (mWaitRecodeTimer != null) {
                mWaitRecodeTimer.cancel();
                mWaitRecodeTimer = null;
            }
            // Stopping the recorder triggers onStopped, which either advances or waits for the
            // engine's result.
            recorder.stop();

        }
    }

    AIRecorder.Callback recorderCallback = new AIRecorder.Callback() {
        @Override
        public void onStarted() {

            // bookMode is recomputed in each callback, so a connectivity change during a recording
            // changes which branch runs on stop.
            boolean bookMode = FucUtil.isNetworkConnected(DialoguePlayActivity.this) && SharePCach.isEnglishBook();

            if (!bookMode) {
                return;
            }

            // The engine writes the id of the new scoring session into this 64-byte buffer.
            final byte[] id = new byte[64];
            String param = "{\"coreProvideType\": \"cloud\", \"app\": {\"userId\": \"" + userId
                    + "\"}, \"audio\": {\"audioType\": \"wav\", \"channel\": 1, \"sampleBytes\": 2, \"sampleRate\": 16000}, "
                    + "\"request\": {\"coreType\": \"en.sent.score\", \"refText\":\"" + currentEnglish
                    + "\", \"rank\": 100, \"attachAudioUrl\": 1}}";

            // Request: cloud scoring of mono 16-bit 16000 Hz WAV, with the current sentence as the
            // lm reference text.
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
                request.put("coreType", "en.pred.exam");

                JSONObject refText = new JSONObject();
                refText.put("qid", "PAPER-000005-QT-000002");
                refText.put("lm", currentEnglish);
                request.put("refText", refText);
                request.put("precision", 1.0);
                request.put("rank", 100);
                request.put("attachAudioUrl", 1);
                jsonObject.put("request", request);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            param = jsonObject.toString();

            // Opens a scoring session whose results arrive through callback.
            int rv = AIEngine.aiengine_start(engine, param, id, callback, this);
            Log.d(TAG, "engine start: " + rv);
            Log.d(TAG, "engine param: " + param);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // 录音开启时线程处理。。。。。。。。
                }
            });
        }

        @Override
        public void onStopped() {

            boolean bookMode = FucUtil.isNetworkConnected(DialoguePlayActivity.this) && SharePCach.isEnglishBook();

            if (!bookMode) {
                // Without book mode no engine session exists, so the session moves to the next
                // line at once, with no score.
                if (recorder.isRunning()) {
                    recorder.stop();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        nextPosition();
                    }
                });
            } else {
                // Ends the audio for the session; the score arrives later through callback, and
                // waitStartTime marks when the wait began.
                AIEngine.aiengine_stop(engine);
                waitStartTime = System.currentTimeMillis();
                Log.d(TAG, "engine stopped");

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // 打开等待结果的对话框
                        if (!isPauseVideo) {
                            openDialog();
                        }
                    }
                });
            }
        }

        @Override
        public void onData(byte[] data, int size) {

            boolean bookMode = FucUtil.isNetworkConnected(DialoguePlayActivity.this) && SharePCach.isEnglishBook();

            if (!bookMode) {
                return;
            }

            // While paused, recorded audio is not passed to the engine.
            if (!isPauseVideo)
                AIEngine.aiengine_feed(engine, data, size);
        }
    };

    /**
     * Used only to log how long the score took after the engine was stopped.
     */
    private long waitStartTime;
    private long waitEndTime;

    /**
     * Receives engine messages on the engine's thread; only JSON results lead to a stored score
     * and the next line.
     */
    private AIEngine.aiengine_callback callback = new AIEngine.aiengine_callback() {
        @Override
        public int run(byte[] id, int type, byte[] data, int size) {
            if (type == AIEngine.AIENGINE_MESSAGE_TYPE_JSON) {
                // Decodes only the first size bytes of data and trims the padding around them.
                final String result = new String(data, 0, size).trim();
                try {
                    // Used only to check the text; a result that is not valid JSON is dropped, and
                    // the session waits.
                    new JSONObject(result);
                    // The recorder is stopped if still running, so a result that arrives early
                    // ends the recording.
                    if (recorder != null && recorder.isRunning()) {
                        recorder.stop();
                    }

                    waitEndTime = System.currentTimeMillis();
                    Log.d(TAG, "wait time for result: " + (waitEndTime - waitStartTime));
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            closeDialog();
                            // The JSON is mapped to RecodeResult and attached to the current
                            // dialogue before moving on.
                            RecodeResult recodeResult = GsonUtils.fromJson(result, RecodeResult.class);
                            currentBookDialogues.recodeResult = recodeResult;
                            nextPosition();
                            Log.d(TAG, result);
                        }
                    });
                } catch (JSONException e) {
                    // 非 JSON 结果忽略
                }
            }
            // Returns 0 for every message, whether handled or ignored.
            return 0;
        }
    };
}
