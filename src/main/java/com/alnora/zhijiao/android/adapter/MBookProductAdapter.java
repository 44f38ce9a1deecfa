/*
 * Lists Books in an AdapterView built on SuperAdapter, with the same ViewHolder reuse as the other
 * list adapters. Each row shows cover, name, subhead and a new-marker, plus a tv_mianfei label
 * driven by is_activate, is_free and the validity date.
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

public class MBookProductAdapter extends SuperAdapter<Books> {
    private long time=System.currentTimeMillis();
    public MBookProductAdapter(Context context, List<Books> list) {
        super(context, list);
    }

    static class ViewHolder {
        public TextView tv_book_name;
        public TextView tv_book_price_remind;
        public TextView tv_book_price;
        public ImageView iv_book_img;
        public ImageView iv_red_clrcle;
        public TextView tv_mianfei;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A fresh row is inflated and its views cached in the tag once; a recycled row reuses that
        // tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_recommend_product, null);
            holder = new ViewHolder();
            holder.tv_book_name = (TextView) convertView
                    .findViewById(R.id.tv_book_name);
            holder.tv_book_price = (TextView) convertView
                    .findViewById(R.id.tv_book_price);
            holder.tv_book_price_remind = (TextView) convertView
                    .findViewById(R.id.tv_book_price_remind);
            holder.tv_mianfei = (TextView) convertView
                    .findViewById(R.id.tv_mianfei);
            holder.iv_book_img = (ImageView) convertView
                    .findViewById(R.id.iv_book_img);
            holder.iv_red_clrcle = (ImageView) convertView
                    .findViewById(R.id.iv_red_clrcle);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Books books=mList.get(position);

        if (books != null) {
            setCachedImage(holder.iv_book_img, books.getCover(), R.drawable.order_pic_fm1_default);
            holder.tv_book_name.setText(books.getName());
            // An empty or null subhead clears the text so a recycled row does not keep the old
            // one.
            if(!TextUtils.isEmpty(books.subhead)) {
                holder.tv_book_price_remind.setText(books.subhead);
            }else{
                holder.tv_book_price_remind.setText("");
            }
            // Example: is_activate "true" and not expired hides the label; is_activate "false"
            // with is_free "0" shows 免费 on icon_mianfei; is_activate "false" with is_free "1"
            // hides it; any expired book shows 已过期 on guoqi_icon.
            if("false".equals(books.is_activate)||System.currentTimeMillis() > books.getValidDate()){
                if("0".equals(books.is_free)||System.currentTimeMillis() > books.getValidDate()){
                    holder.tv_mianfei.setVisibility(View.VISIBLE);
                }else{
                    holder.tv_mianfei.setVisibility(View.GONE);
                }
                // The clock is read again here, so a book that expires between checks can show the
                // expired text.
                if (System.currentTimeMillis() > books.getValidDate()) {
                    holder.tv_mianfei.setText("已过期");
                    holder.tv_mianfei.setBackgroundResource(R.drawable.guoqi_icon);
                } else {
                    holder.tv_mianfei.setText("免费");
                    holder.tv_mianfei.setBackgroundResource(R.drawable.icon_mianfei);
                }
            }else{
                holder.tv_mianfei.setVisibility(View.GONE);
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
