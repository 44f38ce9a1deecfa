/*
 * The constructor builds the whole layout in code: an optional title, the message, and then a row
 * of two equal-width buttons, "放弃" on the left and "再想想" on the right. Taps are only forwarded to
 * the listener, so the dialog stays open until the listener or the user closes it. Sizes go
 * through dp, which converts dp to pixels for the current screen.
 */
package com.alnora.zhijiao.android.zhijiaoutil;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A two-button confirm dialog: the "yes" button keeps things as they are ("再想想"), the "no"
 * button goes ahead ("放弃"). Each button only reports to the listener; the listener dismisses.
 */
public class AppSureDialog extends Dialog {

    public interface AppSureClickListener {
        void onClickYes();

        void onClickNo();
    }

    public AppSureDialog(Context context, String title, String message, final AppSureClickListener listener) {
        super(context);
        // Called before setContentView, because window features must be requested before content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        int pad = dp(context, 20);
        // The bottom padding is 8 dp instead of 20, which puts the button row nearer the lower
        // edge.
        root.setPadding(pad, pad, pad, dp(context, 8));

        // A null or empty title adds no title view, so the message becomes the first row.
        if (!TextUtils.isEmpty(title)) {
            TextView titleView = new TextView(context);
            titleView.setText(title);
            titleView.setTextColor(Color.parseColor("#333333"));
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            titleView.setGravity(Gravity.CENTER);
            root.addView(titleView, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }

        TextView messageView = new TextView(context);
        messageView.setText(message);
        messageView.setTextColor(Color.parseColor("#666666"));
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        messageView.setGravity(Gravity.CENTER);
        messageView.setPadding(0, dp(context, 16), 0, dp(context, 16));
        root.addView(messageView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        TextView yes = button(context, "再想想", "#3fbfa0");
        TextView no = button(context, "放弃", "#999999");
        // Width 0 with weight 1 splits the row in half. no is added first, so it sits on the left
        // even though yes was created first.
        buttons.addView(no, new LinearLayout.LayoutParams(0, dp(context, 44), 1));
        buttons.addView(yes, new LinearLayout.LayoutParams(0, dp(context, 44), 1));
        root.addView(buttons, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null listener both buttons do nothing, and the dialog can then be closed
                // only by the back key.
                if (listener != null) {
                    listener.onClickYes();
                }
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClickNo();
                }
            }
        });

        setContentView(root);
        // A transparent window background removes the platform's dialog frame, leaving the white
        // root as the visible box.
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * A plain TextView made clickable to act as a button; it has no pressed-state background.
     */
    private static TextView button(Context context, String text, String color) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextColor(Color.parseColor(color));
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        button.setGravity(Gravity.CENTER);
        button.setClickable(true);
        return button;
    }

    private static int dp(Context context, int dp) {
        // Rounds to the nearest pixel. For example, 20 dp at density 1.5 gives (int)30.5 = 30, and
        // 44 dp at density 2.75 gives (int)121.5 = 121.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
