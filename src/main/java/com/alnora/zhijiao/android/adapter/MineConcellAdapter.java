/*
 * Shows ConcellItem entries in a RecyclerView using mine_collect_item rows with a name, a source
 * line built from content, and a date. onBindViewHolder fills MyViewHolder and sets a click
 * handler on each row. The handler passes the item's type and position to the OnItemClickListener
 * given to the constructor or to setOnItemClickListener.
 */
package com.alnora.zhijiao.android.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alnora.zhijiao.android.R;
import com.alnora.zhijiao.android.domain.ConcellItem;

import java.util.ArrayList;
import java.util.List;

public class MineConcellAdapter extends RecyclerView.Adapter<MineConcellAdapter.MyViewHolder>{
    private LayoutInflater mInflater;
    private View inflate;
    Context context;
    /**
     * 点击item的监听事件
     */
    private OnItemClickListener listener;

    // 定义接口
    public interface OnItemClickListener {
        /**
         * type is the clicked ConcellItem's type field, and position is its adapter position at
         * bind time.
         */
        void onItemeClick(int type, int position);
    }

    List<ConcellItem> rows;
    /**
     * A null rows becomes an empty list. listener may be null, in which case clicks do nothing.
     */
    public MineConcellAdapter(Context context, List<ConcellItem> rows, OnItemClickListener listener){
        this.context=context;
        if(rows!=null){
            this.rows=rows;
        }else{
            this.rows=new ArrayList<>();
        }
        this.listener=listener;

        mInflater= LayoutInflater.from(context);
    }
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        inflate = mInflater.inflate(R.layout.mine_collect_item, parent, false);
        MyViewHolder viewHolder=new MyViewHolder(inflate);
        return viewHolder;
    }
    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // 绑定数据
        final ConcellItem rowsEntity=rows.get(position);
        Log.i("<><><><><bqpd><><><><>"+"",rowsEntity+"");
        holder.tvName.setText(rowsEntity.name);
        // Puts content inside 《》 after a fixed prefix, e.g. content "X" shows as 来自《X》.
        holder.tvContent.setText("来自《"+rowsEntity.content+"》");
        // time must be non-null and at least 10 characters long, else substring throws. Longer
        // values are cut to their first 10 characters.
        String ss = rowsEntity.time.substring(0,10);
        holder.tvTime.setText(ss);
        // Set again on every bind so each row, new or recycled, has the selector background.
        holder.itemView.setBackgroundResource(R.drawable.recycler_bg);//添加背景选择器
        //点击条目
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onItemeClick(rowsEntity.type, position);
            }
        });

    }
    @Override
    public int getItemCount() {
        return rows.size();
    }

    // 定义ViewHolder，找到并绑定控件
      class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tvName,tvContent,tvTime;

        public MyViewHolder(View view) {
            super(view);
            tvName = (TextView) view.findViewById(R.id.tv_media_name);
            tvContent = (TextView) view.findViewById(R.id.tv_media_content);
            tvTime = (TextView) view.findViewById(R.id.tv_media_time);
        }
    }


}
