/*
 * Clickable text span that sets the paint colour to red when drawn; its click handler does
 * nothing.
 */
package com.alnora.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class RedSpan extends ClickableSpan {

    String string;
    Context context;

    public RedSpan(String str, Context context) {
        string = str;
        this.context = context;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(Color.RED);
    }

    @Override
    public void onClick(View widget) {
    }
}
