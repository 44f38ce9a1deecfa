/*
 * Plain id-and-title holder; @Keep marks it to survive code shrinking.
 */
package com.zaldenix.headlinelibrary.model;

import android.support.annotation.Keep;

/**
 * News
 * <p>
 * 一条新闻（列表项）
 */
@Keep
public class News
{
    public String id;
    public String title;
}
