/*
 * Declares a Retrofit GET for one article's detail text. Each argument becomes the query parameter
 * of the same name, and the reply is parsed into HeadlinesDetailResult.
 */
package com.zaldenix.headlinelibrary.network.api;

import com.zaldenix.headlinelibrary.model.HeadlinesDetailResult;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

/**
 * 获取针对一个专题的具体内容
 */
public interface HeadlinesDetailApi
{
    /**
     * The request is only sent once the Observable is subscribed. A null argument leaves its
     * parameter out of the URL.
     */
    @GET("dataapi/jsp/getText.jsp")
    Observable<HeadlinesDetailResult> getHeadlinesDetail(@Query(value = "uid") String uid,
                                                         @Query(value = "appid") String appid,
                                                         @Query(value = "type") String type,
                                                         @Query(value = "id") String id,
                                                         @Query(value = "format") String format,
                                                         @Query(value = "sign") String sign);
}
