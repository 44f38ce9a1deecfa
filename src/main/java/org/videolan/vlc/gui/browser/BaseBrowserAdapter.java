/*
 * Adapter for BaseBrowserFragment. setItems replaces its own copy of a folder's entries. getView
 * shows each entry as a one-line row with the file name, and only folders get an icon.
 */
package org.videolan.vlc.gui.browser;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Rows of a browsed folder: sub-folders with the folder icon, then files.
 */
public class BaseBrowserAdapter extends BaseAdapter {

    /**
     * The drawable put left of folder rows; files get 0, which means no icon. It is not final, so
     * a subclass may set another.
     */
    protected int FOLDER_RES_ID = android.R.drawable.ic_menu_more;

    protected final BaseBrowserFragment fragment;
    private final List<File> mItems = new ArrayList<File>();

    public BaseBrowserAdapter(BaseBrowserFragment fragment) {
        this.fragment = fragment;
    }

    public void setItems(List<File> items) {
        mItems.clear();
        // The entries are copied into mItems, so later changes to the caller's list do not touch
        // the rows; null just clears them.
        if (items != null)
            mItems.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public File getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // A recycled row is reused; its text and icon are both reset below, so nothing from its
        // earlier item stays.
        if (v == null)
            v = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
        File item = mItems.get(position);
        TextView text = (TextView) v.findViewById(android.R.id.text1);
        text.setText(item.getName());
        text.setCompoundDrawablesWithIntrinsicBounds(item.isDirectory() ? FOLDER_RES_ID : 0, 0, 0, 0);
        return v;
    }
}
