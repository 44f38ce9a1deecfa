/*
 * Displays a list of CommentInfo entries in a RecyclerView, one mediaplayer_item row each, showing
 * name, comment detail and date. onCreateViewHolder inflates a row and caches its three TextViews
 * in MyViewHolder, and onBindViewHolder then fills them from rows at the given position.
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
import com.alnora.zhijiao.android.domain.CommentInfo;

import java.util.ArrayList;
import java.util.List;

public class MediaPlayerAdapter extends RecyclerView.Adapter<MediaPlayerAdapter.MyViewHolder>{
    private LayoutInflater mInflater;
    private View inflate;
    Context context;
    List<CommentInfo> rows;
    private OnItemClickListener mOnItemeClickLstener;
    /**
     * A null list is replaced by an empty one, so getItemCount and onBindViewHolder never
     * dereference null. A non-null list is kept by reference rather than copied.
     */
    public MediaPlayerAdapter(Context context, List<CommentInfo> rows){
        this.context=context;
        if(rows!=null){
            this.rows=rows;
        }else{
            this.rows=new ArrayList<>();
        }
        mInflater= LayoutInflater.from(context);
    }
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // parent is passed for layout params, but attachToRoot is false because RecyclerView adds
        // the row itself.
        inflate = mInflater.inflate(R.layout.mediaplayer_item, parent, false);
        MyViewHolder viewHolder=new MyViewHolder(inflate);
        return viewHolder;
    }
    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // 绑定数据
        CommentInfo rowsEntity=rows.get(position);
        // Logs the bound entry through its string form on every bind.
        Log.i("<><><><><ffd><><><><>"+"",rowsEntity+"");

        holder.tvName.setText(rowsEntity.getName());

        holder.tvContent.setText(rowsEntity.getComment_detail());
        holder.tvTime.setText(rowsEntity.getDate());
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    public void setmOnItemeClickListener(OnItemClickListener listener){
        this.mOnItemeClickLstener=listener;
    }    // 定义接口
    public interface OnItemClickListener{
        void onItemeClick(View view, int position);
    }

    // 定义ViewHolder，找到并绑定控件
     class MyViewHolder extends RecyclerView.ViewHolder {
        /**
         * Looked up once per inflated row so that rebinding a recycled row skips findViewById.
         */
        TextView tvName,tvContent,tvTime;

        public MyViewHolder(View view) {
            super(view);
            tvName = (TextView) view.findViewById(R.id.tv_media_name);
            tvContent = (TextView) view.findViewById(R.id.tv_media_content);
            tvTime = (TextView) view.findViewById(R.id.tv_media_time);
        }
    }


}
