/*
 * Runs one shared countdown. setTimeType turns a choice from 0 to 6 into a number of seconds and
 * either starts a once-per-second java.util.Timer task or, for 0, stops it. Each tick lowers
 * remainTimes and posts EventTimerChanged with mm:ss text. Reaching zero instead posts
 * EventTimerEnd(true) and broadcasts the Pause intent action. The task runs on the Timer's own
 * thread, while callers change the same fields.
 */
package org.videolan.vlc.gui.video;

import android.content.Intent;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.videolan.vlc.MainApplication;

public class TimerCounter {

    /**
     * Values are seconds: 10 * 120 = 1200 s is 20 minutes, and 10 * 540 = 5400 s is 90 minutes.
     */
    public static final int MINUTES_10 = 10 * 60;
    public static final int MINUTES_20 = 10 * 120;
    public static final int MINUTES_30 = 10 * 180;
    public static final int MINUTES_45 = 10 * 270;
    public static final int MINUTES_60 = 10 * 360;
    public static final int MINUTES_90 = 10 * 540;

    private static final TimerCounter ourInstance = new TimerCounter();

    public static TimerCounter getInstance() {
        return ourInstance;
    }

    private TimerCounter() {
    }

    private int TIME_TYPE; //计时类型

    public int getTimeType() {
        return TIME_TYPE;
    }

    /**
     * A type outside 0 to 6 keeps the previous remainTimes but still starts the counter.
     */
    public void setTimeType(int time_type) {
        TIME_TYPE = time_type;
        switch (TIME_TYPE) {
            case 0:
                remainTimes = 0;
                break;
            case 1:
                remainTimes = MINUTES_10;
                break;
            case 2:
                remainTimes = MINUTES_20;
                break;
            case 3:
                remainTimes = MINUTES_30;
                break;
            case 4:
                remainTimes = MINUTES_45;
                break;
            case 5:
                remainTimes = MINUTES_60;
                break;
            case 6:
                remainTimes = MINUTES_90;
                break;
        }

        if (time_type != 0) {
            startTimeCounter();
        } else {
            cancel();
            EventBus.getDefault().post(new EventTimerEnd(false));
        }
    }

    private boolean canceled;

    private Timer timer;
    private long remainTimes; //剩余计时秒数
    private TimerTask timerTask;

    public void setRemainTimes(long remainTimes) {
        this.remainTimes = remainTimes;
    }

    /**
     * The Timer and task are only built when absent, so a call during a running countdown keeps
     * the same task ticking with the newly set remainTimes.
     */
    public void startTimeCounter() {
        canceled = false;
        if (timer == null)
            timer = new Timer();
        if (timerTask == null) {
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    // After zero the task stays scheduled but does nothing, so the end event is
                    // posted once per countdown.
                    if(canceled || remainTimes==0){
                        return;
                    }
                    remainTimes -= 1;
                    if (remainTimes == 0) {
                        EventBus.getDefault().post(new EventTimerEnd(true));

                        Intent intent = new Intent("org.videolan.vlc.remote.Pause");
                        MainApplication.getInstance().sendBroadcast(intent);
                    } else {
                        EventBus.getDefault().post(new EventTimerChanged(getFormatTime(remainTimes)));
                    }
                }
            };
            // With zero delay the first tick comes at once, so a 600 s countdown posts 09:59 right
            // away.
            timer.schedule(timerTask, 0, 1000);
        }
    }

    /**
     * Example: 75 gives 01:15. Minutes are not folded into hours, so 5400 gives 90:00.
     */
    public String getFormatTime(long time) {
        int secondsShow = (int) (time % 60);
        long minutesShow = (long) (time / 60);
        String forMat = String.format(Locale.getDefault(), "%02d:%02d", minutesShow, secondsShow);
        return forMat;
    }

    /**
     * A java.util.Timer cannot be reused after cancel. Both fields are cleared so startTimeCounter
     * builds new ones, and canceled makes any later tick of the old task return.
     */
    public void cancel() {
        canceled = true;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }
}
