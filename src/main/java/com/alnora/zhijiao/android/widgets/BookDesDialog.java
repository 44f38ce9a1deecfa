/*
 * Dialog that keeps the text passed to its constructor and puts it into the view only when
 * onCreate builds the layout. The window background is made transparent, so only the layout's own
 * drawing is visible.
 */
package com.alnora.zhijiao.android.widgets;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.alnora.zhijiao.android.R;

/**
 * Shows a book's introduction in a scrollable box; the close button or a tap outside dismisses it.
 */
public class BookDesDialog extends Dialog {

    private final String mContent;

    public BookDesDialog(Context context, String content) {
        super(context);
        mContent = content;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or Android throws
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_book_des);
        getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        setCanceledOnTouchOutside(true);
        TextView content = (TextView) findViewById(R.id.tv_book_des_content);
        content.setText(mContent);
        findViewById(R.id.tv_book_des_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
