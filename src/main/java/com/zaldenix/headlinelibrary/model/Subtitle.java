/*
 * Holds one subtitle line: its paragraph, start time, text, English text, word count, millisecond
 * value and language, which is LANG_EN by default or LANG_CH.
 */
package com.zaldenix.headlinelibrary.model;

import android.support.annotation.Keep;

/**
 * Subtitle
 * <p>
 * 字幕
 */
@Keep
public class Subtitle
{
    public static final int LANG_EN = 0; // 英文字幕
    public static final int LANG_CH = 1; // 中文字幕

    public int paragraph;
    public double pointInTime;
    public String content;
    public String english;
    public int wordCount;
    public long millisecond;
    public int language = LANG_EN; // 该字幕属于的语言，默认为英文
}
