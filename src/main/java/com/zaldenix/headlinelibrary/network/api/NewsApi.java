/*
 * Declares a Retrofit GET for a news list, filtered by level and paged through pageCounts and
 * maxId, that returns an Observable of NewsResult.
 */
package com.zaldenix.headlinelibrary.network.api;

import com.zaldenix.headlinelibrary.model.NewsResult;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

/**
 * 获得news列表
 */
public interface NewsApi
{

    /**
     * This request sends no uid, appid or sign, and all four of its parameters are strings.
     */
    @GET("cmsApi/getMyNewsList.jsp")
    Observable<NewsResult> getNewsList(@Query(value = "level") String level,
                                       @Query(value = "pageCounts") String pageCounts,
                                       @Query(value = "maxId") String maxId,
                                       @Query(value = "format") String format);
}
