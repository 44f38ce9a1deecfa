/*
 * Renders ListView rows of recommended Books through SuperAdapter, each with a cover, name,
 * subheading and a marker view. getView reuses the ViewHolder kept in the row tag and refills it
 * for each position. The cover is set through setCachedImage, passing order_pic_fm1_default.
 */
package com.alnora.zhijiao.android.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnora.entity.Books;
import com.alnora.zhijiao.android.R;

import java.util.List;

public class RecommendProductAdapter extends SuperAdapter<Books> {
    private long time = System.currentTimeMillis();

    public RecommendProductAdapter(Context context, List<Books> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        ViewHolder holder;
        if (v == null) {
            // Inflated without a parent, so layout attributes on the row's root are not applied.
            v = mInflater.inflate(R.layout.item_recommend_product, null);
            holder = new ViewHolder();
            holder.view_divider = v.findViewById(R.id.view_divider);
            holder.tv_book_name = (TextView) v.findViewById(R.id.tv_book_name);
            holder.tv_book_price = (TextView) v.findViewById(R.id.tv_book_price);
            holder.tv_book_price_remind = (TextView) v.findViewById(R.id.tv_book_price_remind);
            holder.tv_mianfei = (TextView) v.findViewById(R.id.tv_mianfei);
            holder.iv_book_img = (ImageView) v.findViewById(R.id.iv_book_img);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        Books book = mList.get(position);
        if (book != null) {
            // Makes the divider visible for every row after the first, e.g. positions 1 and 2. Row
            // 0 is not given a divider here.
            if (position != 0) {
                holder.view_divider.setVisibility(View.VISIBLE);
            }
            setCachedImage(holder.iv_book_img, book.getCover(), R.drawable.order_pic_fm1_default);
            holder.tv_book_name.setText(book.getName());

            // An empty or null subhead writes "" so a recycled row drops the earlier book's text.
            if (!TextUtils.isEmpty(book.subhead)) {
                holder.tv_book_price_remind.setText(book.subhead);
            } else {
                holder.tv_book_price_remind.setText("");
            }
            // tv_mianfei shows only when is_activate is "false" and is_free is "0". Every other
            // combination, including null fields, hides it.
            if ("false".equals(book.is_activate)) {
                if ("0".equals(book.is_free)) {
                    holder.tv_mianfei.setVisibility(View.VISIBLE);
                } else {
                    holder.tv_mianfei.setVisibility(View.GONE);
                }
            } else {
                holder.tv_mianfei.setVisibility(View.GONE);
            }
        }

        return v;
    }

    static class ViewHolder {
        View view_divider;
        TextView tv_mianfei;
        ImageView iv_book_img;
        TextView tv_book_name;
        TextView tv_book_price;
        TextView tv_book_price_remind;
    }

}
