/*
 * Declares a Retrofit form POST that reports one study session: lesson, user, device, begin and
 * end times, end flag, number of words tested and test mode. The server's reply comes back as an
 * Observable of UploadRecordResult.
 */
package com.zaldenix.headlinelibrary.network.api;

import com.zaldenix.headlinelibrary.model.UploadRecordResult;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

/**
 * UploadStudyRecordApi
 */
public interface UploadStudyRecordApi
{
    @FormUrlEncoded
    @POST("ecollege/updateStudyRecordNew.jsp")
    Observable<UploadRecordResult> uploadStudyRecord(@Field(value = "format") String format,
                                                     @Field(value = "appId") String appId,
                                                     @Field(value = "appName") String appName,
                                                     @Field(value = "Lesson", encoded = true) String lesson,
                                                     @Field(value = "LessonId") String lessonId,
                                                     @Field(value = "uid") String uid,
                                                     @Field(value = "Device", encoded = true) String device,
                                                     @Field(value = "DeviceId") String deviceId,
                                                     @Field(value = "BeginTime", encoded = true) String beginTime,
                                                     @Field(value = "EndTime", encoded = true) String endTime,
                                                     @Field(value = "EndFlg") String endFlg,
                                                     @Field(value = "TestWords") int testWords,
                                                     @Field(value = "TestMode") String testMode,
                                                     @Field(value = "platform") String platform,
                                                     @Field(value = "sign") String sign);
}
