/*
 * Holds a scoring result in a form Gson can fill and Java can serialize: an overall int and a list
 * of per-character scores with begin and end indexes.
 */
package com.alnora.domain;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class RecodeResult implements Serializable{
    public EnglishResult result;
    public static class CharDetail implements Serializable{
        public int score;
        public int beginindex;
        public int endindex;
        /**
         * Gson reads the JSON key "char" into chars, because char is a Java keyword and cannot be
         * a field name.
         */
        @SerializedName("char")
        public String chars;
    }
    public static class EnglishResult implements Serializable {
        public List<CharDetail > details;
        public int overall;

    }
}
