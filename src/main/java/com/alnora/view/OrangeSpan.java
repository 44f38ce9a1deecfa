/*
 * Clickable text span that sets the paint colour to Color.YELLOW when drawn; its click handler
 * does nothing.
 */
package com.alnora.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class OrangeSpan extends ClickableSpan {

    String string;
    Context context;

    public OrangeSpan(String str, Context context) {
        string = str;
        this.context = context;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(Color.YELLOW);
    }

    @Override
    public void onClick(View widget) {
    }
}
