package com.alnora.entity.bean;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter that shows a tree built from beans annotated with TreeNodeId, TreeNodePid,
 * TreeNodeLabel and TreeNodePercent. Clicking a node with children expands or collapses it; the
 * click is then passed to the {@link OnTreeNodeClickListener}.
 */
public abstract class TreeListViewAdapter<T> extends BaseAdapter {

    protected Context mContext;
    /** Every node, depth first. */
    protected List<Node> mAllNodes;
    /** The visible nodes; list positions index into this list. */
    protected List<Node> mNodes;
    protected LayoutInflater mInflater;

    private OnTreeNodeClickListener onTreeNodeClickListener;

    public interface OnTreeNodeClickListener {
        void onClick(Node node, int position);
    }

    public void setOnTreeNodeClickListener(OnTreeNodeClickListener onTreeNodeClickListener) {
        this.onTreeNodeClickListener = onTreeNodeClickListener;
    }

    public TreeListViewAdapter(ListView mTree, Context context, List<T> datas, int defaultExpandLevel)
            throws IllegalArgumentException, IllegalAccessException {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        // Reflection errors propagate from the constructor. setList instead catches
        // IllegalAccessException and falls back to an empty tree.
        mAllNodes = TreeHelper.getSortedNodes(datas, defaultExpandLevel);
        mNodes = TreeHelper.filterVisibleNodes(mAllNodes);
        mTree.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions outside the visible nodes are ignored.
                if (position < 0 || position >= mNodes.size()) {
                    return;
                }
                // The toggle runs first, so the listener sees the new expand state. The clicked
                // node keeps its position, because only rows below it change.
                expandOrCollapse(position);
                if (onTreeNodeClickListener != null) {
                    onTreeNodeClickListener.onClick(mNodes.get(position), position);
                }
            }
        });
    }

    /**
     * Rebuilds the tree from datas. The caller calls notifyDataSetChanged() afterwards.
     */
    public void setList(List<T> datas, int defaultExpandLevel) {
        try {
            mAllNodes = TreeHelper.getSortedNodes(datas, defaultExpandLevel);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            mAllNodes = new ArrayList<Node>();
        }
        mNodes = TreeHelper.filterVisibleNodes(mAllNodes);
    }

    /** Toggles a node that has children and refreshes the visible rows. */
    public void expandOrCollapse(int position) {
        Node n = mNodes.get(position);
        // Clicking a leaf changes nothing and skips the refresh.
        if (n != null && !n.isLeaf()) {
            n.setExpand(!n.isExpand());
            // Visible rows are always recomputed from all nodes, so each node's expand flag is the
            // only state.
            mNodes = TreeHelper.filterVisibleNodes(mAllNodes);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mNodes.size();
    }

    @Override
    public Object getItem(int position) {
        return mNodes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so a row's id changes when rows above it expand or collapse.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Node node = mNodes.get(position);
        convertView = getConvertView(node, position, convertView, parent);
        // Indents 30 px per level, so a level 2 node gets 60 px. This overwrites any padding set
        // by getConvertView.
        convertView.setPadding(node.getLevel() * 30, 3, 3, 3);
        return convertView;
    }

    /**
     * Must return a non-null view, since getView sets its padding.
     */
    public abstract View getConvertView(Node node, int position, View convertView, ViewGroup parent);
}
