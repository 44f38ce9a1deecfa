/*
 * Declares a Retrofit GET for one page of headlines, chosen by type and page number, that returns
 * the reply as an Observable of HeadlinesResult.
 */
package com.zaldenix.headlinelibrary.network.api;

import com.zaldenix.headlinelibrary.model.HeadlinesResult;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

/**
 * 获得headlines列表数据
 */
public interface HeadlinesListApi {

    /**
     * The pageSize argument is sent under the query name total, so it sets how many items the page
     * holds. page and pageSize are sent as plain decimal numbers.
     */
    @GET("dataapi/jsp/getTitle.jsp")
    Observable<HeadlinesResult> getHeadlinesList(@Query(value = "uid") String uid,
                                                 @Query(value = "appid") String appid,
                                                 @Query(value = "type") String type,
                                                 @Query(value = "page") int page,
                                                 @Query(value = "total") int pageSize,
                                                 @Query(value = "format") String format,
                                                 @Query(value = "sign") String sign);
}
