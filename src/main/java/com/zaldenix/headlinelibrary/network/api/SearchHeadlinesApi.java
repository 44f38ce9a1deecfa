/*
 * Declares a Retrofit GET that searches headlines for a text and returns one page of matches as an
 * Observable of SearchResult.
 */
package com.zaldenix.headlinelibrary.network.api;

import com.zaldenix.headlinelibrary.model.SearchResult;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

/**
 * 搜索头条列表
 */
public interface SearchHeadlinesApi
{
    /**
     * The search text goes in the value parameter. pageNum and pageSize keep their own names here,
     * unlike the list API, which sends page and total.
     */
    @GET("dataapi/jsp/search.jsp")
    Observable<SearchResult> getSearchHeadlinesList(@Query(value = "uid") String uid,
                                                    @Query(value = "appid") String appid,
                                                    @Query(value = "value") String value,
                                                    @Query(value = "pageNum") int pageNum,
                                                    @Query(value = "pageSize") int pageSize,
                                                    @Query(value = "format") String format,
                                                    @Query(value = "sign") String sign);
}
