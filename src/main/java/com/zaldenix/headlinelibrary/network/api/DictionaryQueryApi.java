package com.zaldenix.headlinelibrary.network.api;

import com.zaldenix.headlinelibrary.model.WordQueryResultXML;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

/**
 * DictionaryQueryApi
 */
public interface DictionaryQueryApi
{
    /**
     * 获得词典的解释
     * @param word 待查询的单词
     * @return WordQueryResultXML
     */
    @GET("words/apiWord.jsp")
    Observable<WordQueryResultXML> getWordInterpretation(@Query("q") String word);
}
