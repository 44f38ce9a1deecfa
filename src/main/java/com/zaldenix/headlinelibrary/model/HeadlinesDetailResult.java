/*
 * Gson target for an article detail reply: the result text, with the data array mapped into
 * headlinesDetails.
 */
package com.zaldenix.headlinelibrary.model;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 具体头条的具体页面详情的数据类
 *
 */
@Keep
public class HeadlinesDetailResult
{
    public String result;

    @SerializedName("data")@Keep
    public List<HeadlinesDetail> headlinesDetails;
}
