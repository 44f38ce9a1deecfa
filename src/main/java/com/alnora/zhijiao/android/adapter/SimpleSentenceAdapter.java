/*
 * Shows ListView rows for BookSentence entries via SuperAdapter, each with the sentence content
 * and its Chinese text. getView reuses the ViewHolder kept in the row tag and refills only the two
 * text fields. The three image views are looked up but not bound here.
 */
package com.alnora.zhijiao.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnora.entity.BookSentence;
import com.alnora.zhijiao.android.R;

import java.util.List;

public class SimpleSentenceAdapter extends SuperAdapter<BookSentence> {
    private long time = System.currentTimeMillis();

    public SimpleSentenceAdapter(Context context, List<BookSentence> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        ViewHolder holder;
        if (v == null) {
            // Inflated without a parent, so layout attributes on the row's root are not applied.
            v = mInflater.inflate(R.layout.item_simple_sentence, null);
            holder = new ViewHolder();
            holder.iv_bf = (ImageView) v.findViewById(R.id.iv_bf);
            holder.iv_hf = (ImageView) v.findViewById(R.id.iv_hf);
            holder.iv_sy = (ImageView) v.findViewById(R.id.iv_sy);
            holder.tv_eng_title = (TextView) v.findViewById(R.id.tv_eng_title);
            holder.tv_ch_title = (TextView) v.findViewById(R.id.tv_ch_title);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        BookSentence sentence = mList.get(position);
        // A null entry skips binding entirely.
        if (sentence != null) {
            holder.tv_eng_title.setText(sentence.getSententce_content());
            holder.tv_ch_title.setText(sentence.sentence_chinese);
        }

        return v;
    }

    static class ViewHolder {
        ImageView iv_bf;
        TextView tv_eng_title;
        TextView tv_ch_title;
        ImageView iv_hf;
        ImageView iv_sy;
    }

}
