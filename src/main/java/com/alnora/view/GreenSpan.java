/*
 * Clickable text span that sets the paint colour to green when drawn; its click handler does
 * nothing.
 */
package com.alnora.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class GreenSpan extends ClickableSpan {

    String string;
    Context context;

    public GreenSpan(String str, Context context) {
        string = str;
        this.context = context;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(Color.GREEN);
    }

    @Override
    public void onClick(View widget) {
    }
}
