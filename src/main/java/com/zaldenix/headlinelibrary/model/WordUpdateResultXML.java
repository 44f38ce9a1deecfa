/*
 * Maps the response root of a word update reply to optional result and word texts and skips any
 * other elements.
 */
package com.zaldenix.headlinelibrary.model;

import android.support.annotation.Keep;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * WordUpdateResult
 */
@Root(name = "response", strict = false)
@Keep
public class WordUpdateResultXML
{
    @Element(required = false)
    public String result;

    @Element(required = false)
    public String word;


}
