/*
 * Gson target for a search reply: result, message, total and paging counts all as strings, with
 * the data array mapped to headlines.
 */
package com.zaldenix.headlinelibrary.model;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@Keep
public class SearchResult
{
    public String result;
    public String message;
    public String total;
    public String pageTotal;
    public String pageNum;

    @SerializedName("data")
    public List<Headlines> headlines;
}
