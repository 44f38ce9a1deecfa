/*
 * Feeds a spinner-style list of ViewItem entries in two row kinds, chosen by each item's type: a
 * title row with the name, and an entry row with the address and a status icon. When no view is
 * recycled, getView picks the layout from getItemViewType, builds a Holder1 or Holder2 and stores
 * it as the tag. Otherwise it casts the tag back and rebinds. The entry row's text color depends
 * on whether the address equals MainApplication.resoureName, and its icon depends on is_activate
 * and price.
 */
package com.alnora.zhijiao.android.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnora.zhijiao.android.R;
import com.alnora.zhijiao.android.domain.ViewItem;

import java.util.List;

import org.videolan.vlc.MainApplication;

/**
 * Spinner的适配器
 */
public class SpinerAdapter extends BaseAdapter
{
    /**
     * These are the values of ViewItem.type. They must be 0 and 1 to fit within getViewTypeCount.
     */
    public static final int ITEM_TITLE = 0;
    public static final int ITEM_INTRODUCE = 1;
    private List<ViewItem> mObjects;
    private Context context;
    private LayoutInflater mInflater;


    public interface IOnItemSelectListener
    {
        public void onItemClick(int pos);
    }

    /**
     * The list is iterated at once to log each name and address, so a null objects throws
     * NullPointerException here. The list is kept by reference.
     */
    public SpinerAdapter(Context context, List<ViewItem> objects)
    {
        mObjects = objects;
        for(ViewItem itemtmp: mObjects)
        {
            Log.e("AD_SpinerAdapter::","N::"+itemtmp.name+"::A::"+itemtmp.address);
        }
        this.context=context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    /**
     * ListView only hands back a convertView built for the same type, which keeps the casts of the
     * tag to Holder1 or Holder2 valid.
     */
    @Override
    public int getItemViewType(int position) {
        return mObjects.get(position).type;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    public int getCount()
    {
        return mObjects.size();
    }

    public Object getItem(int arg0)
    {
        return mObjects.get(arg0);
    }

    /**
     * The position is used as the id, so ids do not follow an item when the list changes.
     */
    public long getItemId(int pos)
    {
        return pos;
    }


    public View getView(int pos, View convertView, ViewGroup arg2)
    {
        int type = getItemViewType(pos);
        Log.e("AD_type","" +type);
        if (null == convertView) {

            // type为0的话显示具体的值
            if (type == ITEM_TITLE) {
                convertView = mInflater
                        .inflate(R.layout.spiner_item_layout, null);

                Holder1 holder1 = new Holder1(convertView);

                holder1.textView.setText(mObjects.get(pos).name);
                Log.e("AD_NULL1","" +mObjects.get(pos).name);

                convertView.setTag(holder1);

            } else if (type == ITEM_INTRODUCE) {

                convertView = mInflater
                        .inflate(R.layout.spiner_item_layout2, null);

                Holder2 holder2 = new Holder2(convertView);

                Log.e("AD_NULL2","" +mObjects.get(pos).address);
                holder2.tvContent.setText(mObjects.get(pos).address);

                // address must be non-null because equals is called on it. A match colors the text
                // with title_bg_color, and any other value colors it black.
                if(mObjects.get(pos).address.equals(MainApplication.resoureName))
                {
                    holder2.tvContent.setTextColor(convertView.getResources().getColor(R.color.title_bg_color));
                }
                else
                {
                    holder2.tvContent.setTextColor(convertView.getResources().getColor(R.color.black));
                }
                // The icon depends on is_activate and price. Not activated with price 0 gives
                // qr_lock, not activated with price 5 gives qr_outlined, activated with price 5
                // gives qr_money, and activated with price 0 clears the image.
                holder2.ivLogo.setImageResource(0);
                if(!mObjects.get(pos).is_activate && mObjects.get(pos).price == 0)
                {
                    holder2.ivLogo.setImageResource(R.drawable.qr_lock);
                }
                else if(!mObjects.get(pos).is_activate && mObjects.get(pos).price > 0)
                {
                    holder2.ivLogo.setImageResource(R.drawable.qr_outlined);
                }
                else if(mObjects.get(pos).is_activate && mObjects.get(pos).price > 0)
                {
                    holder2.ivLogo.setImageResource(R.drawable.qr_money);
                }
                else
                {
                    holder2.ivLogo.setImageResource(0);
                }

                convertView.setTag(holder2);
            }
        } else {
            switch (type) {
                case ITEM_TITLE:

                    Holder1 holder1 = (Holder1) convertView.getTag();

                    holder1.textView.setText(mObjects.get(pos).name);
                    Log.e("AD_1","" +mObjects.get(pos).name);

                    break;
                case ITEM_INTRODUCE:

                    Holder2 holder2 = (Holder2) convertView.getTag();
                    holder2.tvContent.setText(mObjects.get(pos).address);
                    Log.e("AD_2","" +mObjects.get(pos).address);

                    if(mObjects.get(pos).address.equals(MainApplication.resoureName))
                    {
                        holder2.tvContent.setTextColor(convertView.getResources().getColor(R.color.title_bg_color));
                    }

                    else
                    {
                        holder2.tvContent.setTextColor(convertView.getResources().getColor(R.color.black));
                    }

                    // The image is cleared first. The same is_activate and price rules then set
                    // the icon, here through the view's background.
                    holder2.ivLogo.setImageResource(0);
                    if(!mObjects.get(pos).is_activate && mObjects.get(pos).price == 0)
                    {
                        holder2.ivLogo.setBackgroundResource(R.drawable.qr_lock);
                    }
                    else if(!mObjects.get(pos).is_activate && mObjects.get(pos).price > 0)
                    {
                        holder2.ivLogo.setBackgroundResource(R.drawable.qr_outlined);
                    }
                    else if(mObjects.get(pos).is_activate && mObjects.get(pos).price > 0)
                    {
                        holder2.ivLogo.setBackgroundResource(R.drawable.qr_money);
                    }
                    else
                    {
                        holder2.ivLogo.setBackgroundResource(0);
                    }


                    break;

            }
        }
        return convertView;
    }


    /**
     * Holds the name TextView of spiner_item_layout.
     */
    class Holder1{
        TextView textView;


        Holder1(View view){
            textView = (TextView)view.findViewById(R.id.tv_pop_name);

        }

    }


    /**
     * Holds the address text and status icon of spiner_item_layout2.
     */
    class Holder2{
        TextView tvContent;
        ImageView ivLogo;

        Holder2(View view){
            tvContent = (TextView)view.findViewById(R.id.tv_content);
            ivLogo =(ImageView)view.findViewById(R.id.iv_logo);
        }

    }

}
