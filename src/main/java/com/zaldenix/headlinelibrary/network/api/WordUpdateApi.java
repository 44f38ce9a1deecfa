/*
 * Declares a Retrofit GET that sends userId, mod, groupName and word as query parameters to update
 * a word. The XML reply is parsed into WordUpdateResultXML.
 */
package com.zaldenix.headlinelibrary.network.api;

import com.zaldenix.headlinelibrary.model.WordUpdateResultXML;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

/**
 * WordUpdateApi
 */
public interface WordUpdateApi
{
    @GET("words/updateWord.jsp")
    Observable<WordUpdateResultXML> updateWordOnNet(
            @Query(value = "userId") String userId,
            @Query(value = "mod") String mod,
            @Query(value = "groupName") String groupName,
            @Query(value = "word") String word);
}
