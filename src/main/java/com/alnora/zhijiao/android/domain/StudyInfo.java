package com.alnora.zhijiao.android.domain;

/**
 * One local study-log record, kept as JSON in SharePCach under "study_log-" + user id.
 * date is "yyyy-M-d" (no zero padding).
 */
public class StudyInfo {

    /**
     * Month and day are unpadded, so string order is not date order; parse the text before
     * comparing dates.
     */
    private String date;
    private long timestamp;
    private long realTime;

    public StudyInfo(String date, long timestamp, long realTime) {
        this.date = date;
        this.timestamp = timestamp;
        this.realTime = realTime;
    }

    public String getDate() {
        return date;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public long getRealTime() {
        return realTime;
    }
}
