/*
 * Gson target for a news list reply: result and total as strings, with the data array mapped to
 * newses.
 */
package com.zaldenix.headlinelibrary.model;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * News
 */
@Keep
public class NewsResult
{
    public String result;
    public String total;

    @SerializedName("data")
    @Keep
    public List<News> newses;
}
