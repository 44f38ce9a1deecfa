/*
 * Shows BookUnit entries in an AdapterView list built on SuperAdapter, reusing converted rows
 * through a ViewHolder stored as the view tag. Each row shows the cover through setCachedImage,
 * title, content text and a new-marker. The iv_suo icon depends on both the isActive string given
 * to the constructor and each unit's is_free value.
 */
package com.alnora.zhijiao.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnora.zhijiao.android.R;
import com.alnora.zhijiao.android.domain.bookdetail.BookUnit;

import java.util.List;

public class BookUnitAdapter extends SuperAdapter<BookUnit> {
    private long time=System.currentTimeMillis();
    /**
     * Only the exact string "false" turns on the per-unit is_free check; any other value, null
     * included, hides iv_suo on every row.
     */
    private String isActive;

    public BookUnitAdapter(Context context, List<BookUnit> list,String isActive) {
        super(context, list);
        this.isActive=isActive;
    }
    static class ViewHolder {
        public TextView tv_book_name;
        public TextView tv_book_price_remind;
        public TextView tv_book_price;
        public ImageView iv_book_img;
        public ImageView iv_red_clrcle;
        public ImageView iv_suo;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A fresh row is inflated and its views cached in the tag once; a recycled row reuses that
        // tag, so it must have been created by this method.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_book_unit, null);
            holder = new ViewHolder();
            holder.tv_book_name = (TextView) convertView
                    .findViewById(R.id.tv_book_name);
            holder.tv_book_price = (TextView) convertView
                    .findViewById(R.id.tv_book_price);
            holder.tv_book_price_remind = (TextView) convertView
                    .findViewById(R.id.tv_book_price_remind);
            holder.iv_suo = (ImageView) convertView
                    .findViewById(R.id.iv_suo);
            holder.iv_book_img = (ImageView) convertView
                    .findViewById(R.id.iv_book_img);
            holder.iv_red_clrcle = (ImageView) convertView
                    .findViewById(R.id.iv_red_clrcle);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        BookUnit books=mList.get(position);

        // A null entry skips binding, so a reused view keeps what it showed before.
        if (books != null) {
            setCachedImage(holder.iv_book_img, books.getCover(), R.drawable.order_pic_fm1_default);
            holder.tv_book_name.setText(books.getText());
            holder.tv_book_price_remind.setText(books.getContent());

            // With isActive "false", is_free "0" hides iv_suo, while "1" or null shows it.
            if("false".equals(isActive)){
                if ("0".equals(books.getIs_free())) {
                    holder.iv_suo.setVisibility(View.GONE);
                } else {
                    holder.iv_suo.setVisibility(View.VISIBLE);
                }
            }else{
                holder.iv_suo.setVisibility(View.GONE);
            }
            // Both branches set visibility because recycled rows carry the previous state.
            if(books.isIs_new()){
                holder.iv_red_clrcle.setVisibility(View.VISIBLE);
            }else{
                holder.iv_red_clrcle.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

}
