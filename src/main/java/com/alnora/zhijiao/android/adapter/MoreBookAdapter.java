/*
 * Builds ListView rows for Books through SuperAdapter, showing a cover, name and status labels. A
 * tip icon opens a description dialog, and an action label routes to login, activation or payment.
 * getView reuses the holder stored as the row's tag, resets visibility, then loads the cover with
 * Glide. Click listeners are attached on each call and capture the Books at that position.
 */
package com.alnora.zhijiao.android.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.alnora.entity.Books;
import com.alnora.util.ToastUtil;
import com.alnora.zhijiao.android.R;
import com.alnora.zhijiao.android.activity.ZhijiaoBookActiveitActivity;
import com.alnora.zhijiao.android.activity.ZhijiaoBookPayConfirmActivity;
import com.alnora.zhijiao.android.activity.ZhijiaoLoginActivity;
import com.alnora.zhijiao.android.domainmanager.AccountManager;
import com.alnora.zhijiao.android.widgets.BookDesDialog;

import java.util.List;

public class MoreBookAdapter extends SuperAdapter<Books> {
    private long time = System.currentTimeMillis();

    public MoreBookAdapter(Context context, List<Books> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        ViewHolder holder;
        if (v == null) {
            // Inflated with a null parent, so layout attributes on the root of item_more_book are
            // not applied.
            v = mInflater.inflate(R.layout.item_more_book, null);
            holder = new ViewHolder();
            holder.main_image = (ImageView) v.findViewById(R.id.main_image);
            holder.iv_active = (TextView) v.findViewById(R.id.iv_active);
            holder.iv_tip = (ImageView) v.findViewById(R.id.iv_tip);
            holder.tv_name = (TextView) v.findViewById(R.id.tv_name);
            holder.tv_active = (TextView) v.findViewById(R.id.tv_active);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        final Books books = mList.get(position);
        if (books != null) {
            holder.tv_name.setText(books.name);
            String is_activate = books.getIs_activate();
            // tv_active is hidden first because a recycled row may still show it from an earlier
            // book.
            holder.tv_active.setVisibility(View.GONE);
            // If is_activate is "false" and is_free is "0", only iv_active shows. If is_activate
            // is "false" with any other is_free, only tv_active shows. Any other is_activate,
            // including null, hides both.
            if ("false".equals(is_activate)) {
                if ("0".equals(books.is_free)) {
                    holder.iv_active.setVisibility(View.VISIBLE);
                } else {
                    holder.tv_active.setVisibility(View.VISIBLE);
                    holder.iv_active.setVisibility(View.GONE);
                }
            } else {
                holder.iv_active.setVisibility(View.GONE);
            }
            // Clears any earlier background before Glide loads the cover, with
            // zhijiao_loading_default as the placeholder.
            holder.main_image.setBackgroundResource(0);
            Glide.with(mContext).load(books.getCover())
                    .placeholder(R.drawable.zhijiao_loading_default).into(holder.main_image);
            holder.iv_tip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty or null content shows a toast instead of the dialog.
                    if (TextUtils.isEmpty(books.getContent())) {
                        ToastUtil.show("没有简介内容");
                    } else {
                        BookDesDialog dialog = new BookDesDialog(mContext, books.getContent());
                        dialog.show();
                    }
                }
            });
            holder.tv_active.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no user from AccountManager, the login screen opens. Otherwise,
                    // is_allow_activate "1" opens activation and any other value opens pay
                    // confirmation.
                    if (AccountManager.getZhijiaoUserInfo() == null) {
                        ZhijiaoLoginActivity.invoke(mContext);
                    } else {
                        if ("1".equals(books.getIs_allow_activate())) {
                            ZhijiaoBookActiveitActivity.invoke(mContext, books, "");
                        } else {
                            ZhijiaoBookPayConfirmActivity.invoke(mContext, books, "", "444", 0);
                        }
                    }
                }
            });
        }

        return v;
    }

    static class ViewHolder {
        TextView iv_active;
        ImageView iv_tip;
        ImageView main_image;
        TextView tv_name;
        TextView tv_active;
    }

}
