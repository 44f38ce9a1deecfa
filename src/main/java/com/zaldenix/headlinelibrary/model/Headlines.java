/*
 * List entry: the activity displays title and creatTime, plays sound, requests detail by id.
 */
package com.zaldenix.headlinelibrary.model;

import android.support.annotation.Keep;

/**
 * Headlines
 * <p>
 * 一条头条（列表项）：id、标题、音频地址和发布时间
 */
@Keep
public class Headlines
{
    public String id;
    public String title;
    public String sound; // 音频地址
    public String creatTime;
}
