/*
 * Wraps a Piccolo node so it can serve as a grid vertex whose identity is the node itself. Two
 * wrappers are equal and hash alike exactly when their nodes are equal, and two null nodes count
 * as equal.
 */
package com.evreto.dream.console.views.map;

import edu.umd.cs.piccolo.PNode;

/**
 * A helper class to expose the model's PNode on the grid.
 */
class GridModelVertex {

    private PNode node;

    public GridModelVertex(PNode node) {
        this.node = node;
    }

    public PNode getNode() {
        return node;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((node == null) ? 0 : node.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;
        GridModelVertex other = (GridModelVertex) obj;
        if (node == null) {
            if (other.node != null) return false;
        } else if (!node.equals(other.node)) return false;
        return true;
    }

}
