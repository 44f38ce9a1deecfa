/*
 * Maps one sent element of a dictionary XML reply to optional orig, trans and number texts, and
 * skips any other children.
 */
package com.zaldenix.headlinelibrary.model;

import android.support.annotation.Keep;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "sent",strict = false)
@Keep
public class WordExXML
{
    @Element(required = false)
    public String orig;

    @Element(required = false)
    public String trans;

    @Element(required = false)
    public String number;
}
