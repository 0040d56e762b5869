/*
 * A tree-list node with its id, its parent's id and a name. TreeListViewAdapter fills in its
 * parent and children links, and depth, leaf status and arrow icon are all computed from those
 * links.
 */
package com.pritatra.massagechaircomm.ui.function.Tree;

import com.pritatra.massagechaircomm.R;

import java.util.ArrayList;
import java.util.List;

/** A node of the tree list, linked to its parent and children. */
public class Node {

    private int id;
    private int pId;
    private String name;
    private boolean expand;
    private boolean checked;
    /**
     * Starts true; the adapter overwrites it with its isHide argument on every node it builds.
     */
    private boolean hideChecked = true;
    /**
     * Package-private so the adapter can link nodes directly; null marks a root.
     */
    Node parent;
    final List<Node> children = new ArrayList<Node>();

    Node(int id, int pId, String name) {
        this.id = id;
        this.pId = pId;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    int getpId() {
        return pId;
    }

    public String getName() {
        return name;
    }

    public int getLevel() {
        // Found by walking up the parents: a root is 0, its child 1, a grandchild 2. Each call
        // walks the full path again.
        return parent == null ? 0 : parent.getLevel() + 1;
    }

    boolean isLeaf() {
        return children.isEmpty();
    }

    boolean isExpand() {
        return expand;
    }

    void setExpand(boolean expand) {
        this.expand = expand;
    }

    /** The arrow's drawable, or -1 for a leaf. */
    public int getIcon() {
        if (isLeaf()) {
            return -1;
        }
        return expand ? R.drawable.arrow_up : R.drawable.arrow_below;
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean isHideChecked() {
        return hideChecked;
    }

    void setHideChecked(boolean hideChecked) {
        this.hideChecked = hideChecked;
    }
}
