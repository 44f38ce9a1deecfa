package com.alnora.entity.bean;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds {@link Node} trees from beans whose fields carry the TreeNode* annotations.
 */
class TreeHelper {

    private TreeHelper() {
    }

    /**
     * Converts the beans to nodes, links each node to the node whose id equals its pId (a node
     * whose parent is not in the list becomes a root), and returns all nodes depth first, roots in
     * input order. Nodes at a depth below defaultExpandLevel start expanded.
     */
    static <T> List<Node> getSortedNodes(List<T> datas, int defaultExpandLevel)
            throws IllegalArgumentException, IllegalAccessException {
        List<Node> nodes = convertDatasToNodes(datas);
        List<Node> result = new ArrayList<Node>();
        for (Node node : nodes) {
            // Only roots start a walk, so every linked node appears once, under its parent. Nodes
            // whose parents form a cycle have no root above them and are left out.
            if (node.isRoot()) {
                addNode(result, node, defaultExpandLevel, 1);
            }
        }
        return result;
    }

    /** The nodes that are shown: roots, and nodes whose parent is expanded. */
    static List<Node> filterVisibleNodes(List<Node> nodes) {
        List<Node> result = new ArrayList<Node>();
        for (Node node : nodes) {
            // Checking the direct parent is enough. Collapsing cascades to descendants and initial
            // expansion goes by depth, so an expanded node never sits under a collapsed one.
            if (node.isRoot() || node.isParentExpand()) {
                result.add(node);
            }
        }
        return result;
    }

    private static <T> List<Node> convertDatasToNodes(List<T> datas)
            throws IllegalArgumentException, IllegalAccessException {
        List<Node> nodes = new ArrayList<Node>();
        Map<String, Node> byId = new LinkedHashMap<String, Node>();
        if (datas == null) {
            return nodes;
        }
        for (T t : datas) {
            String id = null;
            String pId = null;
            String label = null;
            String percent = null;
            // Only fields declared on the bean's own class are read; superclass fields are
            // ignored. A field with several of these annotations counts only for the first in this
            // else-if order.
            for (Field f : t.getClass().getDeclaredFields()) {
                if (f.getAnnotation(TreeNodeId.class) != null) {
                    f.setAccessible(true);
                    // Values go through toString, so a numeric id 5 matches a pId of "5".
                    id = toStr(f.get(t));
                } else if (f.getAnnotation(TreeNodePid.class) != null) {
                    f.setAccessible(true);
                    pId = toStr(f.get(t));
                } else if (f.getAnnotation(TreeNodeLabel.class) != null) {
                    f.setAccessible(true);
                    label = toStr(f.get(t));
                } else if (f.getAnnotation(TreeNodePercent.class) != null) {
                    f.setAccessible(true);
                    percent = toStr(f.get(t));
                }
            }
            Node node = new Node(id, pId, label, percent);
            nodes.add(node);
            // With duplicate ids the first node is the parent target. Later duplicates are still
            // listed but never get children.
            if (id != null && !byId.containsKey(id)) {
                byId.put(id, node);
            }
        }
        for (Node node : nodes) {
            Node parent = node.getpId() == null ? null : byId.get(node.getpId());
            // A node whose pId equals its own id stays a root.
            if (parent != null && parent != node) {
                node.setParent(parent);
                parent.getChildren().add(node);
            }
        }
        return nodes;
    }

    private static String toStr(Object value) {
        return value == null ? null : value.toString();
    }

    private static void addNode(List<Node> result, Node node, int defaultExpandLevel, int currentLevel) {
        result.add(node);
        // Roots are at currentLevel 1, so defaultExpandLevel 1 expands only roots and 0 expands
        // nothing.
        if (defaultExpandLevel >= currentLevel) {
            node.setExpand(true);
        }
        for (Node child : node.getChildren()) {
            addNode(result, child, defaultExpandLevel, currentLevel + 1);
        }
    }
}
