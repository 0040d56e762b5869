/*
 * Turns a flat list of NodeBean entries into Node trees and shows only the nodes whose ancestors
 * are all expanded. The build links each child to the first node whose id equals its pId, then
 * lists nodes depth-first from each root in mAllNodes and sets each node's expansion from
 * defaultExpandLevel. mNodes, the visible subset in the same order, is recomputed after every
 * build and toggle, and a list position always means a position in mNodes.
 */
package com.pritatra.massagechaircomm.ui.function.Tree;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/** A list of tree nodes that expand and collapse; the data are NodeBeans. */
public abstract class TreeListViewAdapter<T> extends BaseAdapter {

    /**
     * Left padding per level in pixels; a level-2 node is padded 60px.
     */
    private static final int INDENT_PX = 30;

    protected LayoutInflater mInflater;
    /** The visible nodes, by list position. */
    protected List<Node> mNodes = new ArrayList<Node>();
    private List<Node> mAllNodes = new ArrayList<Node>();
    protected OnTreeNodeClickListener onTreeNodeClickListener;

    public interface OnTreeNodeClickListener {
        void onClick(Node node, int position);

        void onCheckChange(Node node, int position, List<Node> checkedNodes);
    }

    public TreeListViewAdapter(ListView tree, Context context, List<T> datas,
                               int defaultExpandLevel, boolean isHide)
            throws IllegalArgumentException, IllegalAccessException {
        mInflater = LayoutInflater.from(context);
        buildNodes(datas, defaultExpandLevel, isHide);
        tree.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Toggles first, then reports mNodes.get(position). Only nodes after the clicked
                // one appear or vanish, so that position still holds the clicked node.
                expandOrCollapse(position);
                if (onTreeNodeClickListener != null) {
                    onTreeNodeClickListener.onClick(mNodes.get(position), position);
                }
            }
        });
    }

    public void setOnTreeNodeClickListener(OnTreeNodeClickListener listener) {
        onTreeNodeClickListener = listener;
    }

    public void updateViewData(List<T> datas, int defaultExpandLevel, boolean isHide) {
        buildNodes(datas, defaultExpandLevel, isHide);
        notifyDataSetChanged();
    }

    public void expandOrCollapse(int position) {
        Node node = mNodes.get(position);
        if (!node.isLeaf()) {
            node.setExpand(!node.isExpand());
            mNodes = visibleNodes();
            notifyDataSetChanged();
        }
    }

    private void buildNodes(List<T> datas, int defaultExpandLevel, boolean isHide) {
        List<Node> nodes = new ArrayList<Node>();
        for (T data : datas) {
            // Every element must be a NodeBean whatever T is; anything else throws
            // ClassCastException.
            NodeBean bean = (NodeBean) data;
            Node node = new Node(bean.getId(), bean.getpId(), bean.getName());
            node.setHideChecked(isHide);
            nodes.add(node);
        }
        for (Node child : nodes) {
            for (Node node : nodes) {
                // A child whose pId matches no other node's id stays a root. With duplicate ids, a
                // child links to the first match only.
                if (node != child && node.getId() == child.getpId()) {
                    child.parent = node;
                    node.children.add(child);
                    break;
                }
            }
        }
        mAllNodes = new ArrayList<Node>();
        for (Node node : nodes) {
            if (node.parent == null) {
                addInTreeOrder(node, defaultExpandLevel);
            }
        }
        mNodes = visibleNodes();
    }

    private void addInTreeOrder(Node node, int defaultExpandLevel) {
        mAllNodes.add(node);
        // The level is known here because all linking finished in the loop above. For example,
        // with defaultExpandLevel 1 only roots start expanded, so roots and their direct children
        // are visible.
        node.setExpand(node.getLevel() < defaultExpandLevel);
        for (Node child : node.children) {
            addInTreeOrder(child, defaultExpandLevel);
        }
    }

    private List<Node> visibleNodes() {
        List<Node> visible = new ArrayList<Node>();
        for (Node node : mAllNodes) {
            Node p = node.parent;
            // Stops at the first collapsed ancestor. Reaching null means every ancestor is
            // expanded, so the node is shown.
            while (p != null && p.isExpand()) {
                p = p.parent;
            }
            if (p == null) {
                visible.add(node);
            }
        }
        return visible;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Node node = mNodes.get(position);
        View view = getConvertView(node, position, convertView, parent);
        // Replaces any padding the row view had: the left side by depth, the other sides with 3px.
        view.setPadding(node.getLevel() * INDENT_PX, 3, 3, 3);
        return view;
    }

    public abstract View getConvertView(Node node, int position, View convertView, ViewGroup parent);
}
