/*
 * Shows a paged, searchable list of headlines of one type and plays the one tapped. onCreate
 * copies the intent's user into HeadlinesRuntimeManager, binds AudioPlayerService and loads page
 * 1. Each request is signed, runs on the io scheduler, and is delivered back on the main thread by
 * UiSubscriber. play closes the previous listening session, hands the audio to the service and
 * fetches the sentences, whose word count feeds study records and the notification. playerListener
 * then starts playback and timing on prepare and records the stop on finish; playing, prepared,
 * playingWordCount and listRequest are the state these callbacks share.
 */
package com.zaldenix.headlinelibrary.ui.activity;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldenix.headlinelibrary.R;
import com.zaldenix.headlinelibrary.callback.IPlayerListener;
import com.zaldenix.headlinelibrary.manager.AudioPlayerServiceManager;
import com.zaldenix.headlinelibrary.manager.HeadlinesRuntimeManager;
import com.zaldenix.headlinelibrary.model.Headlines;
import com.zaldenix.headlinelibrary.model.HeadlinesDetail;
import com.zaldenix.headlinelibrary.model.HeadlinesDetailResult;
import com.zaldenix.headlinelibrary.model.HeadlinesResult;
import com.zaldenix.headlinelibrary.model.SearchResult;
import com.zaldenix.headlinelibrary.network.HeadlineNetwork;
import com.zaldenix.headlinelibrary.receiver.NotificationPauseReceiver;
import com.zaldenix.headlinelibrary.service.AudioPlayerService;
import com.zaldenix.headlinelibrary.util.HeadlineStudyRecordUtil;
import com.zaldenix.headlinelibrary.widget.dialog.HeadlineCustomToast;
import com.zaldenix.headlinelibrary.widget.player.HeadlineStandardPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import rx.Subscriber;
import rx.Subscription;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * The headlines of one type (voa, csvoa, news...): a paged list with search; a tap loads the
 * headline's text and plays its audio through AudioPlayerService, timing the listening as a
 * study record.
 */
public class HeadlinesListActivity extends Activity
{
    /**
     * Intent extra keys written by getIntent2Me and read back in onCreate.
     */
    private static final String EXTRA_TYPE = "headline_type";
    private static final String EXTRA_APP_ID = "headline_app_id";
    private static final String EXTRA_UID = "headline_uid";
    private static final String EXTRA_APP_NAME = "headline_app_name";
    private static final String EXTRA_USER_NAME = "headline_user_name";

    /**
     * Sent as the page size of every list or search request; hasMore later compares the
     * accumulated list size against the server's total.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * One fixed id, so each showNotification call replaces the previous notification and onDestroy
     * can cancel it.
     */
    private static final int NOTIFICATION_ID = 0x4e57;
    /**
     * Channel registered in showNotification on API 26 and later, where a builder needs a channel
     * id.
     */
    private static final String CHANNEL_ID = "headline_player";

    /**
     * Never null after onCreate: a missing extra becomes "". It is sent with list, detail and sign
     * calls and as Lesson in study records.
     */
    private String type;

    private TextView tvEmpty;
    private Button btnMore;
    private EditText etSearch;
    private TextView tvPlayingTitle;
    private Button btnPlayPause;
    private TextView tvDetail;

    /**
     * Backing data of the adapter, changed only on the main thread by load and showPage, so
     * getView always reads a consistent list.
     */
    private final List<Headlines> headlinesList = new ArrayList<>();
    private HeadlinesAdapter adapter;

    /** Query of the list shown; empty for the plain list. */
    private String query = "";
    /**
     * Last page shown successfully; "more" requests page + 1, and because it is set only on
     * success a failed "more" retries the same page.
     */
    private int page;
    /**
     * Kept across a failed load so showLoadFailed can bring the "more" button back after load hid
     * it.
     */
    private boolean hasMore;

    /**
     * Holds every running request; unsubscribing it in onDestroy stops replies from reaching views
     * of a destroyed screen.
     */
    private final CompositeSubscription subscriptions = new CompositeSubscription();
    /**
     * Only the latest detail request matters; load removes the old one from the composite, which
     * in RxJava 1 also unsubscribes it.
     */
    private Subscription detailSubscription;
    private Subscription listSubscription;
    /**
     * Incremented by each load; a reply applies only if the number it captured still equals this.
     * Example: a search issues request 5, then "more" of the old list was request 4; when reply 4
     * arrives late, 4 != 5 and it is dropped.
     */
    private int listRequest;

    /**
     * Null until the service binding reports ready and again after onDestroy; every use checks it
     * first.
     */
    private AudioPlayerService playerService;
    /**
     * Headline last chosen by a tap; null until the first tap. Detail replies and study records
     * are tied to it.
     */
    private Headlines playing;
    /**
     * Zero until showDetail counts the English sentences; sent with every study record and placed
     * in the notification's pause intent.
     */
    private int playingWordCount;
    /**
     * True only after onPrepare for the current headline; play and onError reset it. It enables
     * the play/pause button and picks endFlg "1" in onFinish.
     */
    private boolean prepared;

    /**
     * @param type     headline type, e.g. "voa", "csvoa", "news"
     * @param appId    the app id sent with every request
     * @param uid      the user id ("0" when not signed in)
     * @param appName  the app name sent with study records
     * @param userName the user's name
     */
    public static Intent getIntent2Me(Context context, String type, String appId, String uid,
                                      String appName, String userName)
    {
        // Null values are stored as given; onCreate and HeadlinesRuntimeManager.setUser turn
        // missing ones into "" or "0".
        Intent intent = new Intent(context, HeadlinesListActivity.class);
        intent.putExtra(EXTRA_TYPE, type);
        intent.putExtra(EXTRA_APP_ID, appId);
        intent.putExtra(EXTRA_UID, uid);
        intent.putExtra(EXTRA_APP_NAME, appName);
        intent.putExtra(EXTRA_USER_NAME, userName);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        type = intent.getStringExtra(EXTRA_TYPE);
        if (type == null)
        {
            type = "";
        }
        // Only the first caller sets the context, so one already set, by this or another entry
        // point, is kept.
        if (HeadlinesRuntimeManager.getApplicationContext() == null)
        {
            HeadlinesRuntimeManager.setApplicationContext(this);
        }
        // Overwritten on every create, so requests and study records use the user of the newest
        // launch.
        HeadlinesRuntimeManager.setUser(intent.getStringExtra(EXTRA_APP_ID), intent.getStringExtra(EXTRA_APP_NAME),
                intent.getStringExtra(EXTRA_UID), intent.getStringExtra(EXTRA_USER_NAME));

        setContentView(R.layout.headline_activity_headlines_list);
        ((TextView) findViewById(R.id.headline_title)).setText(type.toUpperCase(Locale.US));
        tvEmpty = (TextView) findViewById(R.id.headline_empty);
        btnMore = (Button) findViewById(R.id.headline_more);
        etSearch = (EditText) findViewById(R.id.headline_search_input);
        tvPlayingTitle = (TextView) findViewById(R.id.headline_playing_title);
        btnPlayPause = (Button) findViewById(R.id.headline_play_pause);
        tvDetail = (TextView) findViewById(R.id.headline_detail_text);

        ListView listView = (ListView) findViewById(R.id.headline_list);
        adapter = new HeadlinesAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Position indexes headlinesList directly; no header views are added, so the two
                // line up.
                play(headlinesList.get(position));
            }
        });
        findViewById(R.id.headline_search_button).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Trimmed; an empty box switches back to the plain list, because load picks the
                // API by TextUtils.isEmpty(query).
                query = etSearch.getText().toString().trim();
                load(1);
            }
        });
        btnMore.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Appends the next page of whichever list, plain or search, is showing; the button
                // is visible only when hasMore.
                load(page + 1);
            }
        });
        btnPlayPause.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                togglePlay();
            }
        });

        // Binding is asynchronous; until onServiceReady runs, playerService is null and a tap only
        // shows the play-error toast.
        AudioPlayerServiceManager.getInstance().bindPlayerService(this,
                new AudioPlayerServiceManager.OnServiceReadyListener()
                {
                    @Override
                    public void onServiceReady(AudioPlayerService service)
                    {
                        playerService = service;
                        service.setListener(playerListener);
                    }
                });
        load(1);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The button's text is read from the service, so it is refreshed in case playback changed
        // while the screen was hidden.
        updatePlayButton();
    }

    @Override
    protected void onDestroy()
    {
        // First, so no pending reply can run onResult against views being torn down.
        subscriptions.unsubscribe();
        if (playing != null)
        {
            // An open listening session is closed and uploaded with endFlg "0", since the headline
            // was not heard to the end.
            HeadlineStudyRecordUtil.getInstance().recordStop(type, "0", "0", playingWordCount);
        }
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (nm != null)
        {
            nm.cancel(NOTIFICATION_ID);
        }
        // Releases the binding; playerService is cleared after it so later checks see no service.
        AudioPlayerServiceManager.getInstance().unbindPlayerService();
        playerService = null;
        super.onDestroy();
    }

    // ---- list -------------------------------------------------------------------------------

    private void load(final int toPage)
    {
        // Drops the previous list request so only one list load runs at a time.
        if (listSubscription != null)
        {
            subscriptions.remove(listSubscription);
        }
        final int request = ++listRequest;
        tvEmpty.setVisibility(View.GONE);
        btnMore.setVisibility(View.GONE);
        // Page 1 (first load or new search) empties the list and shows a loading text; later pages
        // keep the items and append.
        if (toPage == 1)
        {
            headlinesList.clear();
            adapter.notifyDataSetChanged();
            tvEmpty.setText(R.string.headline_loading);
            tvEmpty.setVisibility(View.VISIBLE);
        }
        final String uid = HeadlinesRuntimeManager.getUid();
        final String appId = HeadlinesRuntimeManager.getAppId();
        // An empty query uses the plain list API signed with type; otherwise the search API signed
        // with the query in its place.
        if (TextUtils.isEmpty(query))
        {
            // sign concatenates its arguments before hashing; for uid "0", appId "7", type "voa"
            // and page 2 it hashes the string "07voa2".
            listSubscription = HeadlineNetwork.getHeadlinesListApi()
                    .getHeadlinesList(uid, appId, type, toPage, PAGE_SIZE, "json",
                            HeadlinesRuntimeManager.sign(uid, appId, type, toPage))
                    .subscribeOn(Schedulers.io())
                    .subscribe(new UiSubscriber<HeadlinesResult>()
                    {
                        @Override
                        void onResult(HeadlinesResult result)
                        {
                            if (request == listRequest)
                            {
                                // A missing or malformed total becomes 0, which makes hasMore
                                // false and hides "more".
                                showPage(toPage, result.headlines, parseInt(result.total));
                            }
                        }
                    });
        }
        else
        {
            listSubscription = HeadlineNetwork.getSearchHeadlinesApi()
                    .getSearchHeadlinesList(uid, appId, query, toPage, PAGE_SIZE, "json",
                            HeadlinesRuntimeManager.sign(uid, appId, query, toPage))
                    .subscribeOn(Schedulers.io())
                    .subscribe(new UiSubscriber<SearchResult>()
                    {
                        @Override
                        void onResult(SearchResult result)
                        {
                            if (request == listRequest)
                            {
                                showPage(toPage, result.headlines, parseInt(result.total));
                            }
                        }
                    });
        }
        // Registered so onDestroy, or the next load, can cancel it.
        subscriptions.add(listSubscription);
    }

    private void showPage(int toPage, List<Headlines> items, int total)
    {
        page = toPage;
        if (items != null)
        {
            headlinesList.addAll(items);
        }
        adapter.notifyDataSetChanged();
        // Example: total 45, pages of 20 give 20, then 40, then 45 items; after page 3, 45 < 45
        // fails and "more" hides. An empty page also stops paging, even if total claims more.
        hasMore = items != null && !items.isEmpty() && headlinesList.size() < total;
        btnMore.setVisibility(hasMore ? View.VISIBLE : View.GONE);
        // Covers both an empty first page and a search with no hits.
        if (headlinesList.isEmpty())
        {
            tvEmpty.setText(R.string.headline_empty);
            tvEmpty.setVisibility(View.VISIBLE);
        }
        else
        {
            tvEmpty.setVisibility(View.GONE);
        }
    }

    private void showLoadFailed()
    {
        // load hid the button before requesting; this restores it from the last successful page.
        btnMore.setVisibility(hasMore ? View.VISIBLE : View.GONE);
        if (headlinesList.isEmpty())
        {
            tvEmpty.setText(R.string.headline_load_failed);
            tvEmpty.setVisibility(View.VISIBLE);
        }
        // Shown on every failure, also when items from earlier pages stay visible.
        HeadlineCustomToast.getInstance().showToast(R.string.headline_load_failed);
    }

    private static int parseInt(String value)
    {
        try
        {
            // Null or non-numeric text yields 0 instead of an exception; surrounding spaces are
            // trimmed first.
            return value != null ? Integer.parseInt(value.trim()) : 0;
        }
        catch (NumberFormatException e)
        {
            return 0;
        }
    }

    // ---- playing ----------------------------------------------------------------------------

    private void play(Headlines headlines)
    {
        // The service is not bound yet or has no player; nothing changes, not even the previous
        // session.
        if (playerService == null || playerService.getPlayer() == null)
        {
            HeadlineCustomToast.getInstance().showToast(R.string.headline_play_error);
            return;
        }
        if (playing != null)
        {
            // Closes the session of the headline being replaced, with endFlg "0" because it is
            // abandoned.
            HeadlineStudyRecordUtil.getInstance().recordStop(type, "0", "0", playingWordCount);
        }
        playing = headlines;
        // Reset until the new detail and prepare callbacks arrive; the button stays disabled
        // meanwhile.
        playingWordCount = 0;
        prepared = false;
        // Passed to the service, which is shared with the notification and its receiver.
        playerService.setCurHeadlines(headlines);
        tvPlayingTitle.setText(headlines.title);
        loadDetail(headlines);
        // Stops the old audio before the new source starts loading.
        if (playerService.getPlayer().isPlaying())
        {
            playerService.getPlayer().pause();
        }
        updatePlayButton();
        // A missing sound address becomes "", leaving the service to fail and report onError.
        playerService.startPlay(headlines.sound != null ? headlines.sound : "");
    }

    private void loadDetail(Headlines headlines)
    {
        // A reply for the previous headline could otherwise overwrite this one's text.
        if (detailSubscription != null)
        {
            subscriptions.remove(detailSubscription);
        }
        tvDetail.setText(R.string.headline_loading);
        final String id = headlines.id;
        String uid = HeadlinesRuntimeManager.getUid();
        String appId = HeadlinesRuntimeManager.getAppId();
        // Signed over uid, appId, type and the headline id, concatenated in that order.
        detailSubscription = HeadlineNetwork.getHeadlinesDetailApi()
                .getHeadlinesDetail(uid, appId, type, id, "json", HeadlinesRuntimeManager.sign(uid, appId, type, id))
                .subscribeOn(Schedulers.io())
                .subscribe(new UiSubscriber<HeadlinesDetailResult>()
                {
                    @Override
                    void onResult(HeadlinesDetailResult result)
                    {
                        // Ignores a reply that arrives after the user tapped another headline.
                        if (playing == null || !TextUtils.equals(playing.id, id))
                        {
                            return;
                        }
                        showDetail(result.headlinesDetails);
                    }

                    @Override
                    void onFailed()
                    {
                        // Overrides the default so a detail failure shows in the text area instead
                        // of the list's empty view and toast.
                        tvDetail.setText(R.string.headline_load_failed);
                    }
                });
        subscriptions.add(detailSubscription);
    }

    /**
     * Lays out each pair as the English line, the Chinese line and a blank line, skipping empty
     * ones. Only English sentences are counted: "  Hello  world " trims to "Hello  world" and
     * splits on runs of whitespace into 2 words.
     */
    private void showDetail(List<HeadlinesDetail> details)
    {
        StringBuilder text = new StringBuilder();
        int words = 0;
        if (details != null)
        {
            for (HeadlinesDetail detail : details)
            {
                if (!TextUtils.isEmpty(detail.sentence))
                {
                    text.append(detail.sentence).append('\n');
                    words += detail.sentence.trim().split("\\s+").length;
                }
                if (!TextUtils.isEmpty(detail.sentenceCn))
                {
                    text.append(detail.sentenceCn).append('\n');
                }
                text.append('\n');
            }
        }
        // Replaces any earlier count; study records sent after this point carry it.
        playingWordCount = words;
        if (prepared)
        {
            // the text came after playback started: the notification's pause intent takes the word count
            showNotification();
        }
        // trim drops the trailing blank lines; no usable sentence shows the empty-text resource.
        tvDetail.setText(text.length() > 0 ? text.toString().trim() : getString(R.string.headline_empty));
    }

    private void togglePlay()
    {
        // Does nothing until the current headline is prepared, matching the disabled button.
        if (playing == null || !prepared || playerService == null || playerService.getPlayer() == null)
        {
            return;
        }
        HeadlineStandardPlayer player = playerService.getPlayer();
        // Each pause closes and uploads a session and each resume opens a new one, so one headline
        // can produce several study records.
        if (player.isPlaying())
        {
            player.pause();
            HeadlineStudyRecordUtil.getInstance().recordStop(type, "0", "0", playingWordCount);
        }
        else
        {
            player.start();
            HeadlineStudyRecordUtil.getInstance().recordStart(playing.id);
        }
        updatePlayButton();
    }

    private void updatePlayButton()
    {
        // Text follows the service's real playback state; enabled follows this screen's state, so
        // both are checked.
        boolean isPlaying = playerService != null && playerService.isPlaying();
        btnPlayPause.setText(isPlaying ? R.string.headline_pause : R.string.headline_play);
        btnPlayPause.setEnabled(playing != null && prepared);
    }

    /**
     * Attached to the service in onServiceReady; callbacks update the shared playing and prepared
     * state.
     */
    private final IPlayerListener playerListener = new IPlayerListener()
    {
        @Override
        public void onPrepare()
        {
            // A prepare with no current headline or no player is ignored.
            if (playing == null || playerService == null || playerService.getPlayer() == null)
            {
                return;
            }
            // Playback starts automatically once the source is ready; timing starts at the same
            // moment.
            prepared = true;
            playerService.getPlayer().start();
            HeadlineStudyRecordUtil.getInstance().recordStart(playing.id);
            // Posted here with the current word count; showDetail posts it again if the count
            // arrives later.
            showNotification();
            updatePlayButton();
        }

        @Override
        public void onFinish()
        {
            if (playing != null)
            {
                // endFlg "1" only if the headline had been prepared, meaning it played through;
                // otherwise "0".
                HeadlineStudyRecordUtil.getInstance().recordStop(type, prepared ? "1" : "0", "0", playingWordCount);
            }
            updatePlayButton();
        }

        // Buffer progress is not shown on this screen.
        @Override
        public void onBufferChange(int percent)
        {
        }

        @Override
        public void onError()
        {
            // Disables the play/pause button until another headline is prepared.
            prepared = false;
            HeadlineCustomToast.getInstance().showToast(R.string.headline_play_error);
            updatePlayButton();
        }
    };

    /**
     * A notification for the playing headline; tapping it pauses or resumes through
     * NotificationPauseReceiver.
     */
    private void showNotification()
    {
        // Without a notification service nothing is posted.
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (nm == null)
        {
            return;
        }
        // The receiver gets the headline id, type and word count it needs to record the session
        // itself.
        Intent intent = new Intent(this, NotificationPauseReceiver.class);
        intent.putExtra("id", playing.id);
        intent.putExtra("type", type);
        intent.putExtra("wordCount", playingWordCount);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
        // extras, so the latest word count wins.
        PendingIntent pause = PendingIntent.getBroadcast(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder builder;
        // Channels exist from API 26; creating one with the same id again keeps the existing
        // channel.
        if (Build.VERSION.SDK_INT >= 26)
        {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.headline_notification_channel), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL_ID);
        }
        else
        {
            builder = new Notification.Builder(this);
        }
        // Not ongoing, so the user can swipe it away.
        builder.setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle(playing.title)
                .setContentText(getString(R.string.headline_notification_text))
                .setContentIntent(pause)
                .setOngoing(false);
        // The fixed id replaces any notification of a previous headline.
        nm.notify(NOTIFICATION_ID, builder.build());
    }

    // ---- helpers ----------------------------------------------------------------------------

    /**
     * Delivers a request's result on the main thread, unless the screen is gone.
     */
    private abstract class UiSubscriber<T> extends Subscriber<T>
    {
        /**
         * Runs on the main thread, only while the activity is not finishing and only for a
         * non-null result.
         */
        abstract void onResult(T result);

        /**
         * Default for list requests; loadDetail overrides it.
         */
        void onFailed()
        {
            showLoadFailed();
        }

        @Override
        public void onNext(final T result)
        {
            // Replies arrive on an io thread, and views may only be touched on the main thread.
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // A null result is dropped without calling onFailed.
                    if (!isFinishing() && result != null)
                    {
                        onResult(result);
                    }
                }
            });
        }

        @Override
        public void onError(Throwable e)
        {
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // A failure after the screen starts finishing is dropped.
                    if (!isFinishing())
                    {
                        onFailed();
                    }
                }
            });
        }

        @Override
        public void onCompleted()
        {
        }
    }

    /**
     * Maps headlinesList to rows showing title and creatTime.
     */
    private class HeadlinesAdapter extends BaseAdapter
    {
        @Override
        public int getCount()
        {
            return headlinesList.size();
        }

        @Override
        public Headlines getItem(int position)
        {
            return headlinesList.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            // Positions serve as ids; the list carries no stable ids.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Reuses a recycled row when the ListView offers one, inflating only otherwise.
            View view = convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(R.layout.headline_item_headlines, parent, false);
            Headlines headlines = getItem(position);
            ((TextView) view.findViewById(R.id.headline_item_title)).setText(headlines.title);
            ((TextView) view.findViewById(R.id.headline_item_time)).setText(headlines.creatTime);
            return view;
        }
    }
}
