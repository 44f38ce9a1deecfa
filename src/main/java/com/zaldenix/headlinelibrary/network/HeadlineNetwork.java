/*
 * Builds and caches the Retrofit services this library uses to reach its content, word and study
 * record hosts. The first call to each static getter rebuilds the shared OkHttpClient through
 * initOkHttpClient, then wraps that client in a Retrofit. That Retrofit uses Gson for JSON replies
 * or Simple XML for the two word services, plus the RxJava adapter, so every service method
 * returns an Observable. Later calls return the cached service, so its client and converter stay
 * fixed.
 */
package com.zaldenix.headlinelibrary.network;

import com.zaldenix.headlinelibrary.network.api.DictionaryQueryApi;
import com.zaldenix.headlinelibrary.network.api.HeadlinesDetailApi;
import com.zaldenix.headlinelibrary.network.api.HeadlinesListApi;
import com.zaldenix.headlinelibrary.network.api.NewsApi;
import com.zaldenix.headlinelibrary.network.api.SearchHeadlinesApi;
import com.zaldenix.headlinelibrary.network.api.UploadStudyRecordApi;
import com.zaldenix.headlinelibrary.network.api.WordUpdateApi;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.CallAdapter;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.simplexml.SimpleXmlConverterFactory;

public class HeadlineNetwork
{
    /**
     * One logging interceptor is shared by every client that initOkHttpClient builds, and its
     * level is set there.
     */
    private static HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
    /**
     * Starts as a default client with no logging or custom timeouts. It is replaced each time
     * initOkHttpClient runs, and each service keeps whichever client was current when it was
     * created.
     */
    private static OkHttpClient okHttpClient = new OkHttpClient();

    /**
     * These factories are created once and reused by every Retrofit builder below.
     */
    private static Converter.Factory gsonConverterFactory = GsonConverterFactory.create();
    private static CallAdapter.Factory rxJavaCallAdapterFactory = RxJavaCallAdapterFactory.create();
    private static Converter.Factory xmlConverterFactory = SimpleXmlConverterFactory.create();

    /**
     * Each service field stays null until its getter first runs and is never reset, so each
     * interface gets one cached instance.
     */
    private static NewsApi newsApi;
    private static HeadlinesListApi headlinesListApi;
    private static HeadlinesDetailApi headlinesDetailApi;
    private static SearchHeadlinesApi searchHeadlinesApi;
    private static DictionaryQueryApi dictionaryQueryApi;
    private static WordUpdateApi wordUpdateApi;
    private static UploadStudyRecordApi uploadStudyRecordApi;

    /**
     * 初始化
     */
    public static void initOkHttpClient()
    {
        // BODY logs the headers and full bodies of every request and response sent through the
        // clients built below.
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        // Builds a new client on each call instead of changing the old one, with 10-second connect
        // and read limits. A request that exceeds either limit fails, and the error reaches the
        // Observable's subscriber.
        okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .addInterceptor(interceptor)
                .build();
    }


    /**
     * 获取news列表的api
     *
     * @return NewsApi
     */
    public static NewsApi getNewsApi()
    {
        // Only the first call gets past this check; later calls go straight to the return.
        if (newsApi == null)
        {
            // This must run before the builder so the Retrofit gets the client with logging and
            // timeouts. Without it, the Retrofit would take whatever client is current, which at
            // first is the default client without them.
            initOkHttpClient();

            Retrofit retrofit = new Retrofit.Builder()
                    .client(okHttpClient)
                    .baseUrl("http://cms.service.example/")
                    .addConverterFactory(gsonConverterFactory)
                    .addCallAdapterFactory(rxJavaCallAdapterFactory)
                    .build();

            // The proxy that create returns turns each annotated NewsApi method into an HTTP
            // request.
            newsApi = retrofit.create(NewsApi.class);
        }

        return newsApi;
    }

    /**
     * 获取头条列表的API
     *
     * @return HeadlinesListApi
     */
    public static HeadlinesListApi getHeadlinesListApi()
    {
        if (headlinesListApi == null)
        {
            initOkHttpClient();

            Retrofit retrofit = new Retrofit.Builder()
                    .client(okHttpClient)
                    .baseUrl("http://cms.service.example/")
                    .addConverterFactory(gsonConverterFactory)
                    .addCallAdapterFactory(rxJavaCallAdapterFactory)
                    .build();

            headlinesListApi = retrofit.create(HeadlinesListApi.class);
        }

        return headlinesListApi;
    }

    /**
     * 获取具体文章内容的API
     *
     * @return HeadlinesDetailApi
     */
    public static HeadlinesDetailApi getHeadlinesDetailApi()
    {
        if (headlinesDetailApi == null)
        {
            initOkHttpClient();

            Retrofit retrofit = new Retrofit.Builder()
                    .client(okHttpClient)
                    .baseUrl("http://cms.service.example/")
                    .addConverterFactory(gsonConverterFactory)
                    .addCallAdapterFactory(rxJavaCallAdapterFactory)
                    .build();

            headlinesDetailApi = retrofit.create(HeadlinesDetailApi.class);
        }

        return headlinesDetailApi;
    }

    /**
     * 获得词典查询的API
     *
     * @return DictionaryQueryApi
     */
    public static DictionaryQueryApi getDictionaryQueryApi()
    {
        if (dictionaryQueryApi == null)
        {
            initOkHttpClient();

            // The word host replies in XML, so this builder uses the Simple XML converter that
            // fills WordQueryResultXML.
            Retrofit retrofit = new Retrofit.Builder()
                    .client(okHttpClient)
                    .baseUrl("http://word.service.example/")
                    .addConverterFactory(xmlConverterFactory)
                    .addCallAdapterFactory(rxJavaCallAdapterFactory)
                    .build();

            dictionaryQueryApi = retrofit.create(DictionaryQueryApi.class);
        }

        return dictionaryQueryApi;
    }

    /**
     * 获得上传studyRecord记录的api
     *
     * @return UploadStudyRecordApi
     */
    public static UploadStudyRecordApi getUploadStudyRecordApi()
    {
        if (uploadStudyRecordApi == null)
        {
            initOkHttpClient();

            // This service uses its own host, separate from the content and word hosts, and still
            // parses its replies with Gson.
            Retrofit retrofit = new Retrofit.Builder()
                    .client(okHttpClient)
                    .baseUrl("http://daxue.service.example/")
                    .addConverterFactory(gsonConverterFactory)
                    .addCallAdapterFactory(rxJavaCallAdapterFactory)
                    .build();

            uploadStudyRecordApi = retrofit.create(UploadStudyRecordApi.class);
        }

        return uploadStudyRecordApi;
    }

    /**
     * 获得搜索文章的api
     *
     * @return SearchHeadlinesApi
     */
    public static SearchHeadlinesApi getSearchHeadlinesApi()
    {
        if (searchHeadlinesApi == null)
        {
            initOkHttpClient();

            Retrofit retrofit = new Retrofit.Builder()
                    .client(okHttpClient)
                    .baseUrl("http://cms.service.example/")
                    .addConverterFactory(gsonConverterFactory)
                    .addCallAdapterFactory(rxJavaCallAdapterFactory)
                    .build();

            searchHeadlinesApi = retrofit.create(SearchHeadlinesApi.class);
        }

        return searchHeadlinesApi;
    }

    /**
     * 获得更新单词的api
     *
     * @return WordUpdateApi
     */
    public static WordUpdateApi getWordUpdateApi()
    {
        if (wordUpdateApi == null)
        {
            initOkHttpClient();

            // Uses the same host and XML converter as the dictionary query.
            Retrofit retrofit = new Retrofit.Builder()
                    .client(okHttpClient)
                    .baseUrl("http://word.service.example/")
                    .addConverterFactory(xmlConverterFactory)
                    .addCallAdapterFactory(rxJavaCallAdapterFactory)
                    .build();

            wordUpdateApi = retrofit.create(WordUpdateApi.class);
        }

        return wordUpdateApi;
    }
}
