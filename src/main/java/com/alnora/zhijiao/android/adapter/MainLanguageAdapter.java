/*
 * Binds each LanguageInfo to a single TextView, reusing recycled rows through a ViewHolder kept in
 * the view's tag. The text is the item's abbr, and the colors and background switch between a
 * selected and a normal style.
 */
package com.alnora.zhijiao.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alnora.zhijiao.android.R;
import com.alnora.zhijiao.android.domain.LanguageInfo;

import java.util.List;

/**
 * Language filter items: each shows the language's abbreviation, highlighted when its select flag
 * is "true".
 */
public class MainLanguageAdapter extends SuperAdapter<LanguageInfo> {

    public MainLanguageAdapter(Context context, List<LanguageInfo> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated without a parent, so the item layout's own root layout parameters are not
            // applied.
            convertView = mInflater.inflate(R.layout.item_main_language, null);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        LanguageInfo languageInfo = mList.get(position);
        // A null item leaves the recycled row showing whatever it held before.
        if (languageInfo != null) {
            holder.title.setText(languageInfo.abbr);
            // select is compared as a string: only the exact value "true" gives the selected
            // style, while null, "TRUE" or anything else gives the normal one. Both colors are
            // fully opaque ARGB values.
            if ("true".equals(languageInfo.select)) {
                holder.title.setBackgroundResource(R.drawable.language_img_bg_select);
                holder.title.setTextColor(0xff13bdb1);
            } else {
                holder.title.setBackgroundResource(R.drawable.language_img_bg_normal);
                holder.title.setTextColor(0xff999999);
            }
        }
        return convertView;
    }

    static class ViewHolder {
        TextView title;
    }
}
