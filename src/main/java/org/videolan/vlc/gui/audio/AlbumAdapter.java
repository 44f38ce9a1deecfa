/*
 * Shows play-list items as plain one-line rows.
 */
package org.videolan.vlc.gui.audio;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import org.videolan.vlc.MediaWrapper;

/**
 * Rows of play-list items, by title.
 */
public class AlbumAdapter extends ArrayAdapter<MediaWrapper> {

    public AlbumAdapter(Context context) {
        super(context, android.R.layout.simple_list_item_1);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base adapter inflates or reuses the row and fills text1 from the item's toString.
        // The title then replaces that text, or an empty string does when the item or its title is
        // null.
        View v = super.getView(position, convertView, parent);
        MediaWrapper media = getItem(position);
        ((TextView) v.findViewById(android.R.id.text1)).setText(media != null && media.getTitle() != null ? media.getTitle() : "");
        return v;
    }
}
