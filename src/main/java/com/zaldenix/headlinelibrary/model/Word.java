/*
 * Holds one vocabulary entry for a user: its key, language, audio link, pronunciation, definition,
 * examples and creation date, plus two delete markers, a boolean and a string.
 */
package com.zaldenix.headlinelibrary.model;

import android.support.annotation.Keep;

/**
 * Word
 */
@Keep
public class Word
{
    public String userid;
    /**
     * These text fields start empty rather than null. userid and delete have no initial value, so
     * toString prints them as null until they are set.
     */
    public String key = "";
    public String lang = "";
    public String audioUrl = "";
    public String pron = "";
    public String def = "";
    public String examples = "";
    public String createDate = "";
    public boolean isDelete = false;
    public String delete;


    @Override
    public String toString()
    {
        return "Word{" +
                "userid='" + userid + '\'' +
                ", key='" + key + '\'' +
                ", lang='" + lang + '\'' +
                ", audioUrl='" + audioUrl + '\'' +
                ", pron='" + pron + '\'' +
                ", def='" + def + '\'' +
                ", examples='" + examples + '\'' +
                ", createDate='" + createDate + '\'' +
                ", isDelete=" + isDelete +
                ", delete='" + delete + '\'' +
                '}';
    }
}
