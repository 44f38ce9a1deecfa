/*
 * Reply to a study-record upload, whose result string gets logged.
 */
package com.zaldenix.headlinelibrary.model;

import android.support.annotation.Keep;

/**
 * 上传学习记录的返回结果
 */
@Keep
public class UploadRecordResult
{
    public String result;
}
