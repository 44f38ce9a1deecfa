/*
 * The Builder stores the choices, the bottom button text and their two listeners. show() creates a
 * new BottomDialog, builds its rows in code and shows it full width at the bottom of the screen.
 * Choice rows are 50 dp tall with a thin divider between neighbours, and any part that was not set
 * is hidden. Each show() call makes a new dialog from the same settings, so one Builder can be
 * shown again.
 */
package com.alnora.zhijiao.android.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnora.zhijiao.android.R;

/**
 * Action sheet at the bottom of the screen: a column of choices and, below it, a separate button
 * (usually "cancel"). Every tap closes the dialog before the listener runs.
 */
public class BottomDialog extends Dialog {

    public BottomDialog(Context context) {
        // Applies the R.style.BottomDialog theme; the window animation is set separately in
        // Builder.show.
        super(context, R.style.BottomDialog);
    }

    public static class Builder {

        private final Context mContext;
        private CharSequence[] mItems;
        private DialogInterface.OnClickListener mItemsListener;
        private CharSequence mBottomText;
        private DialogInterface.OnClickListener mBottomListener;

        public Builder(Context context) {
            mContext = context;
        }

        /**
         * @param itemsId  string array of the choices
         * @param listener told the index of the tapped choice as "which"
         */
        public Builder setItems(int itemsId, DialogInterface.OnClickListener listener) {
            // The text array is read right away, so an invalid id throws
            // Resources.NotFoundException here rather than in show.
            mItems = mContext.getResources().getTextArray(itemsId);
            mItemsListener = listener;
            return this;
        }

        /**
         * @param listener told DialogInterface.BUTTON_NEGATIVE as "which"
         */
        public Builder setBottomButton(String text, DialogInterface.OnClickListener listener) {
            mBottomText = text;
            mBottomListener = listener;
            return this;
        }

        /**
         * Builds a new dialog from the current settings and shows it.
         */
        public BottomDialog show() {
            // Final because the click handlers below capture it, both to dismiss it and to pass it
            // to the listeners.
            final BottomDialog dialog = new BottomDialog(mContext);
            View view = LayoutInflater.from(mContext).inflate(R.layout.widget_bottom_dialog, null);
            LinearLayout itemsLayout = (LinearLayout) view.findViewById(R.id.ll_bottom_dialog_items);
            TextView bottomButton = (TextView) view.findViewById(R.id.tv_bottom_dialog_button);
            float density = mContext.getResources().getDisplayMetrics().density;

            if (mItems != null) {
                for (int i = 0; i < mItems.length; i++) {
                    // Dividers go only between rows, so n choices get n - 1 dividers.
                    if (i > 0) {
                        View divider = new View(mContext);
                        divider.setBackgroundColor(0xFFE5E5E5);
                        // Half a dp, but never less than 1 px. Density 1.0 gives (int)0.5 = 0,
                        // which is raised to 1; density 3.0 gives (int)1.5 = 1.
                        itemsLayout.addView(divider, new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, Math.max(1, (int) (0.5f * density))));
                    }
                    TextView item = new TextView(mContext);
                    item.setText(mItems[i]);
                    // The one-argument setTextSize takes sp.
                    item.setTextSize(16);
                    item.setTextColor(0xFF333333);
                    item.setGravity(Gravity.CENTER);
                    // Copied into a final local so that each click handler reports its own index.
                    final int which = i;
                    item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            if (mItemsListener != null) {
                                mItemsListener.onClick(dialog, which);
                            }
                        }
                    });
                    itemsLayout.addView(item, new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, (int) (50 * density)));
                }
            } else {
                // mItems stays null until setItems is called; in that case the whole choices area
                // is hidden.
                itemsLayout.setVisibility(View.GONE);
            }

            if (mBottomText != null) {
                bottomButton.setText(mBottomText);
                bottomButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        if (mBottomListener != null) {
                            mBottomListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        }
                    }
                });
            } else {
                // Without setBottomButton the button is hidden, and the sheet closes only through
                // a choice, a tap outside or the back key.
                bottomButton.setVisibility(View.GONE);
            }

            dialog.setContentView(view);
            dialog.setCanceledOnTouchOutside(true);
            Window window = dialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.BottomDialog_Animation);
            WindowManager.LayoutParams lp = window.getAttributes();
            // Sets the window width to the screen width in pixels; the gravity set above only
            // places the window at the bottom.
            lp.width = mContext.getResources().getDisplayMetrics().widthPixels;
            window.setAttributes(lp);
            dialog.show();
            return dialog;
        }
    }
}
