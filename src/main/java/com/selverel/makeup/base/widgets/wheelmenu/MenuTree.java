/*
 * Keeps a tree of values with a cursor, curPos, that the navigation calls move. nextLevel adds a
 * child under the cursor and steps into it, gotoId steps down to a child, and gotoParent steps
 * back up. runOnAll visits every node once. Before any node exists, calls other than nextLevel,
 * setValue and runOnAll throw NullPointerException.
 */
package com.selverel.makeup.base.widgets.wheelmenu;

import java.util.ArrayList;

public class MenuTree <E> {
    
    static class Node <E> {
        
        /**
         * Stays 0 until setId is called; ids are not checked for uniqueness.
         */
        int id;
        E value;
        
        ArrayList <Node <E> > childrens = new ArrayList <Node <E> >();
        Node <E> parent = null;
        
        public void addChild(Node <E> n) {
            childrens.add(n);
            n.parent = this;
        }
        
    }

    Node <E> root;
    Node <E> curPos;
    public void nextLevel(E e) {
        Node <E> n = new Node<E>();
        n.value = e;
        // The first call creates the root instead of a child.
        if (null == root) {
            root = n;
            curPos = root;
        } else {
            curPos.addChild(n);
            curPos = n;
        }
    }
    
    public void setValue(E e) {
        if (curPos == null) nextLevel(e);
        curPos.value = e;
    }
    
    public void setId(int id) {
        curPos.id = id;
    }

    public boolean gotoId(int id) {
        Node <E> n = null;
        // Searches only the cursor's direct children, and the first match in insertion order wins,
        // so a duplicate id hides later children. On no match the cursor stays where it is.
        for (Node <E> i : curPos.childrens) {
            if (i.id == id) {
                n = i;
                break;
            }
        }
        if (null == n) return false;
        curPos = n;
        return true;
    }
    
    public E getValue() {
        return curPos.value;
    }
    public boolean gotoParent() {
        if (null == curPos.parent) return false;
        curPos = curPos.parent;
        return true;
    }
    
    /**
     * Separate from java.lang.Runnable; it receives each node's value.
     */
    public static interface Runnable <E>{
        public void run(E e);
    }
    
    // depth-first walk using an explicit stack
    void runDown(Runnable <E> r, Node <E> where) {
        int N = where.childrens.size(); 
        ArrayList <Node <E> > e = new ArrayList <Node <E> >();
        e.add(where);
        while (e.size() > 0) {
            where = e.remove(e.size() - 1);
            // Popping the last entry makes this a pre-order walk that visits children in reverse
            // insertion order.
            r.run(where.value);
            N = where.childrens.size(); 
            for (int i = 0; i < N; i++) {
                e.add(where.childrens.get(i));
            }
        }
    }
    
    public void runOnAll(Runnable <E> r) {
        if (root != null) runDown(r, root);
    }
}
