/*
 * Shows a list of strings in a RecyclerView, one activity_control_item row per string with the
 * text in tvNameTime. The holder also looks up a MainDownTimerView and a LinearLayout for each
 * row, and a click listener can be stored through setmOnItemeClickListener.
 */
package com.alnora.zhijiao.android.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnora.zhijiao.android.R;
import com.alnora.zhijiao.android.view.MainDownTimerView;

import java.util.ArrayList;
import java.util.List;

public class ControlPlayerAdapter extends RecyclerView.Adapter<ControlPlayerAdapter.MyViewHolder> {
    List<String> rows;
    private LayoutInflater mInflater;
    private View inflate;
    Context context;
    /**
     * A null list becomes an empty list, so getItemCount returns 0; a non-null list is kept by
     * reference, so the caller's later edits show after a notify.
     */
    public ControlPlayerAdapter(Context context, List<String> rows) {
        this.context = context;
        if (rows != null) {
            this.rows = rows;
        } else {
            this.rows = new ArrayList<String>();
        }
        mInflater = LayoutInflater.from(context);
    }
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        // The field keeps only the most recently inflated row.
        inflate = mInflater.inflate(R.layout.activity_control_item, parent, false);
        MyViewHolder viewHolder = new MyViewHolder(inflate);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        String rowsEntity = rows.get(position);
        Log.i("<><><><><ffd><><><><>",""+rowsEntity);
        holder.tvNameTime.setText(rowsEntity);

    }

    @Override
    public int getItemCount() {
        return rows.size();
    }
    /**
     * Replaces any listener stored earlier.
     */
    public void setmOnItemeClickListener(OnItemClickListener listener){
        this.mOnItemeClickLstener=listener;
    }
    /**
     * Looks up each row's views once when the row is inflated.
     */
    class MyViewHolder extends RecyclerView.ViewHolder{
        TextView tvNameTime;
        public MainDownTimerView tvControl;
        LinearLayout llControl;

        public MyViewHolder(View view) {
            super(view);
            tvNameTime = (TextView) view.findViewById(R.id.tv_name_time);
            tvControl = (MainDownTimerView) view.findViewById(R.id.count_down_timer_view);

            llControl = (LinearLayout) view.findViewById(R.id.ll_control);

        }
    }
    private OnItemClickListener mOnItemeClickLstener;
    public interface OnItemClickListener {
        void onItemeClick(View view, int postion);
    }
}
