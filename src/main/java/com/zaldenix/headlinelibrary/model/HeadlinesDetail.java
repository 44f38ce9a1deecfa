/*
 * Sentence pair; the activity shows both and counts words of sentence.
 */
package com.zaldenix.headlinelibrary.model;

import android.support.annotation.Keep;

/**
 * 头条详情中的一句：英文原文和中文翻译
 */
@Keep
public class HeadlinesDetail
{
    public String sentence;
    public String sentenceCn;
}
