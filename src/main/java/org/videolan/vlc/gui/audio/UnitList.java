/*
 * Lists the units of the book whose id MainApplication holds. onCreate reads the units and the
 * book name once through YbjcService. onCreateView turns them into a title, a back button, one row
 * per unit and an empty notice. A tapped unit opens SecondaryActivity with a bundle naming the
 * "prefecture" page and the unit's id and name. As a PlaybackServiceFragment it also holds the
 * player while it is started.
 */
package org.videolan.vlc.gui.audio;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alnora.entity.BookDetail;
import com.alnora.entity.Books;
import com.alnora.service.YbjcService;
import com.alnora.zhijiao.android.R;

import org.videolan.vlc.MainApplication;
import org.videolan.vlc.gui.PlaybackServiceFragment;
import org.videolan.vlc.gui.SecondaryActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The units of the book being shown; a unit opens its zones (voice, video, test).
 */
public class UnitList extends PlaybackServiceFragment {

    private List<BookDetail> mUnits = new ArrayList<BookDetail>();
    private String mBookName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        YbjcService ybjcService = new YbjcService(getActivity());
        String bookid = MainApplication.getBookid1();
        mUnits = ybjcService.findBookUnit(bookid);
        Books book = ybjcService.findBookByBookID(bookid);
        // When no book is found the name stays null, and the layout's own title text is kept.
        mBookName = book != null ? book.getName() : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.unit_list, container, false);
        TextView title = (TextView) v.findViewById(R.id.unit_list_title);
        if (!TextUtils.isEmpty(mBookName))
            title.setText(mBookName);
        v.findViewById(R.id.unit_list_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
        ListView listView = (ListView) v.findViewById(R.id.unit_list_view);
        List<String> names = new ArrayList<String>();
        // One label per unit, in list order, so a row position indexes mUnits directly. A unit
        // named "Unit 1" with content "Hello" shows "Unit 1    Hello". A null name gives an empty
        // start.
        for (BookDetail unit : mUnits) {
            String name = unit.getName() == null ? "" : unit.getName();
            if (!TextUtils.isEmpty(unit.getContent()))
                name = name + "    " + unit.getContent();
            names.add(name);
        }
        listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, names));
        // The notice shows only when the book has no units.
        v.findViewById(R.id.unit_list_empty).setVisibility(mUnits.isEmpty() ? View.VISIBLE : View.GONE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BookDetail unit = mUnits.get(position);
                Intent i = new Intent(getActivity(), SecondaryActivity.class);
                Bundle bundle = new Bundle();
                // SecondaryActivity reads the "bundle" extra, and its "fragment" entry picks the
                // page shown.
                bundle.putString("fragment", "prefecture");
                bundle.putString("unitid", unit.getId());
                bundle.putString("unitname", unit.getName());
                i.putExtra("bundle", bundle);
                startActivity(i);
            }
        });
        return v;
    }
}
