package com.alnora.entity.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * One node of the tree shown by {@link TreeListViewAdapter}. Ids are strings; a root has no parent
 * node in the tree.
 */
public class Node {
    private String id;
    /**
     * pId may be null or name an id that is absent from the list. Either way the node becomes a
     * root.
     */
    private String pId;
    private String name;
    private String percent;
    private boolean isExpand = false;
    /**
     * Set only by TreeHelper, through the package-private setter.
     */
    private Node parent;
    private List<Node> children = new ArrayList<Node>();

    public Node(String id, String pId, String name, String percent) {
        this.id = id;
        this.pId = pId;
        this.name = name;
        this.percent = percent;
    }

    public String getId() {
        return id;
    }

    public String getpId() {
        return pId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPercent() {
        return percent;
    }

    public boolean isLeaf() {
        // A node with no children can't be expanded or collapsed by the adapter.
        return children.isEmpty();
    }

    public boolean isRoot() {
        return parent == null;
    }

    /** Depth in the tree; a root is level 0. */
    public int getLevel() {
        // Walks up the parents, so a root's grandchild is level 2.
        return parent == null ? 0 : parent.getLevel() + 1;
    }

    public boolean isExpand() {
        return isExpand;
    }

    /** Collapsing a node also collapses all its descendants. */
    public void setExpand(boolean isExpand) {
        this.isExpand = isExpand;
        if (!isExpand) {
            for (Node child : children) {
                child.setExpand(false);
            }
        }
    }

    public boolean isParentExpand() {
        // Roots return false; filterVisibleNodes shows them separately.
        return parent != null && parent.isExpand();
    }

    public Node getParent() {
        return parent;
    }

    void setParent(Node parent) {
        this.parent = parent;
    }

    public List<Node> getChildren() {
        return children;
    }
}
