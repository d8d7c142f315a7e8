package com.sap.xmii.applet.dialogs;

import javax.swing.ListModel;

/**
 * List model operations used by add, remove and reorder actions.
 */
public interface IActionableListModel {

    public void add(Object value);
    public void addAll(ListModel model);

    public void add(int iState, int index, Object value);
    public void addAllStrings(ListModel model);

    public Object remove(Object currentItem);
    public void removeAll();

    /**
     *
     *@return index of the moved item
     */
    public int moveUp(Object currentItem);

    /**
     *
     *@return index of the moved item
     */
    public int moveDown(Object currentItem);

    /**
     * Validates whether the given item may be added.
     */
    public boolean validateAdd(Object toAdd);
    /**
     * Validates whether the given items may be added.
     */
    public boolean validateAdd(Object[] toAdd);
    /**
     * Index forms return the item's new index; array forms return the new indexes of all moved
     * items.
     */
    public int moveUp(int index);
    public int moveDown(int index);
    public int[] moveUp(int[] index);
    public int[] moveDown(int[] index);
}
