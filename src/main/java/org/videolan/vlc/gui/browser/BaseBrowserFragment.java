/*
 * Shows the entries of one folder and moves into a tapped sub-folder, replacing the rows; tapping
 * a file does nothing. The start folder comes from the KEY_ROOT argument, or else the app's
 * private files folder. createAdapter lets a subclass supply its own adapter.
 */
package org.videolan.vlc.gui.browser;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Lists a folder; a tapped sub-folder is listed in its place.
 */
public class BaseBrowserFragment extends Fragment {

    public static final String KEY_ROOT = "root";

    protected File mCurrentDir;
    protected BaseBrowserAdapter mAdapter;

    protected BaseBrowserAdapter createAdapter() {
        return new BaseBrowserAdapter(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(getActivity());
        mAdapter = createAdapter();
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File item = mAdapter.getItem(position);
                if (item.isDirectory())
                    browse(item);
            }
        });
        // browse needs mAdapter, so it can only run once the adapter has been made above.
        String root = getArguments() != null ? getArguments().getString(KEY_ROOT) : null;
        browse(root != null ? new File(root) : getActivity().getFilesDir());
        return list;
    }

    public void browse(File dir) {
        mCurrentDir = dir;
        // listFiles returns null when dir is not a readable folder, and that shows as an empty
        // list.
        File[] files = dir.listFiles();
        List<File> items = files != null ? new ArrayList<File>(Arrays.asList(files)) : new ArrayList<File>();
        // Folders come first, then names ignoring case. Folder "b", file "A.mp3" and folder "a"
        // sort as "a", "b", "A.mp3".
        Collections.sort(items, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                if (a.isDirectory() != b.isDirectory())
                    return a.isDirectory() ? -1 : 1;
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });
        mAdapter.setItems(items);
    }
}
