package com.alnora.entity;

/**
 * One subtitle line: shown from beginTime to endTime (milliseconds). An element of
 * FileBean/BookDetail srtList, which Gson stores with the lists.
 */
public class Srt {
    /**
     * As int milliseconds these reach about 24.8 days, far past any line.
     */
    public int beginTime;
    public int endTime;
    public String srtBody;

    public Srt() {
    }
}
