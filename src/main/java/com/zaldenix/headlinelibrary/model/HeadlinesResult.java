/*
 * Gson target for one page of headlines: result and total as strings, with the data array mapped
 * to headlines.
 */
package com.zaldenix.headlinelibrary.model;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@Keep
public class HeadlinesResult
{
    public String result;
    public String total;

    @SerializedName("data")
    public List<Headlines> headlines;


}
