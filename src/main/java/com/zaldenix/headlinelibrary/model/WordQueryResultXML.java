/*
 * Maps the data root of a dictionary lookup reply to the word's result, key, pronunciation, audio
 * and definition texts. strict = false skips unknown elements, and an absent element leaves its
 * field null.
 */
package com.zaldenix.headlinelibrary.model;

import android.support.annotation.Keep;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "data", strict = false)
@Keep
public class WordQueryResultXML
{
    @Element(required = false)
    public String result;

    @Element(required = false)
    public String key;

    @Element(required = false)
    public String pron;

    @Element(required = false)
    public String proncode;

    @Element(required = false)
    public String audio;

    @Element(required = false)
    public String def;

    /**
     * inline = true collects the sent elements that sit directly under data, with no wrapper
     * element, into WordExXML entries.
     */
    @ElementList(inline = true, entry = "sent", required
            = false)
    public List<WordExXML> listWordEx;

}
