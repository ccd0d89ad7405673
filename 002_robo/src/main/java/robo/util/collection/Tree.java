package robo.util.collection;

import java.util.ArrayList;
import java.util.List;

/**
 * A tree node with a value, ordered children and a link to its parent. Values are compared with
 * equals.
 *
 * @param <T> type of the values
 */
public class Tree<T> {
    private T value;
    private Tree<T> parent;
    private ArrayList<Tree<T>> children = new ArrayList<Tree<T>>();

    public Tree() {
    }

    @SafeVarargs
    public Tree(T value, Tree<T>... children) {
        this.value = value;
        setChildren(children);
    }

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }

    public ArrayList<Tree<T>> getChildren() {
        return children;
    }

    public Tree<T> child(int i) {
        return children.get(i);
    }

    public Tree<T> firstChild() {
        return children.get(0);
    }

    public void addChildren(List<Tree<T>> trees) {
        for (Tree<T> t : trees) {
            t.parent = this;
            children.add(t);
        }
    }

    @SafeVarargs
    public final void setChildren(Tree<T>... trees) {
        List<Tree<T>> list = new ArrayList<Tree<T>>();
        for (Tree<T> t : trees) {
            list.add(t);
        }
        setChildren(list);
    }

    /**
     * The list is copied first, so it may be another node's (or this node's) own children.
     */
    public void setChildren(List<Tree<T>> trees) {
        List<Tree<T>> copy = new ArrayList<Tree<T>>(trees);
        children.clear();
        addChildren(copy);
    }

    public boolean isLeaf() {
        return children.isEmpty();
    }

    public boolean isRoot() {
        return parent == null;
    }

    public Tree<T> getParent() {
        return parent;
    }

    public boolean isValue(T v) {
        return value == null ? v == null : value.equals(v);
    }

    public boolean hasChild(T v) {
        return indexOfChild(v) >= 0;
    }

    /**
     * Index of the first child holding the value, or -1.
     */
    public int indexOfChild(T v) {
        for (int i = 0; i < children.size(); i++) {
            if (children.get(i).isValue(v)) return i;
        }
        return -1;
    }
}
