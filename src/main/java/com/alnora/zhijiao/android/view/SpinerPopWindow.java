/*
 * The constructor inflates the layout, sizes the window to its content, and makes it focusable and
 * closable by an outside touch. setAdatper and setItemListener then supply the rows and the
 * receiver. The window handles row taps itself and passes on only the position, not the row
 * object.
 */
package com.alnora.zhijiao.android.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alnora.zhijiao.android.R;
import com.alnora.zhijiao.android.adapter.SpinerAdapter;

/**
 * Drop-down list of a book's units and resources under the title bar. A tapped row closes the
 * window and is reported to the item listener by its position.
 */
public class SpinerPopWindow extends PopupWindow implements AdapterView.OnItemClickListener {

    private ListView mListView;
    private SpinerAdapter.IOnItemSelectListener mItemSelectListener;

    public SpinerPopWindow(Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.spiner_window_layout, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // A background drawable, here fully transparent, goes with setOutsideTouchable so that
        // outside touches close the popup on older Android versions.
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        mListView = (ListView) view.findViewById(R.id.listview);
        mListView.setOnItemClickListener(this);
    }

    public void setAdatper(SpinerAdapter adapter) {
        mListView.setAdapter(adapter);
    }

    public void setItemListener(SpinerAdapter.IOnItemSelectListener listener) {
        mItemSelectListener = listener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The window is closed before the listener runs, so anything the listener opens is not
        // shown under this popup.
        dismiss();
        // With no listener set, a tap only closes the window.
        if (mItemSelectListener != null) {
            mItemSelectListener.onItemClick(position);
        }
    }
}
