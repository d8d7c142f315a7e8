package com.sap.xmii.applet.grid.util;

import com.sap.lhcommon.collection.GrowingArrayList;
import com.sap.lhcommon.common.LHUtilFunctions;

import java.util.Collections;
import java.util.List;

/**
 * Utility class for common methods.
 */
public class Utils {

    /**
     * Returns the element in the list with the given index or null if
     * the list has not enough elements.
     *
     * @param list the list.
     * @param pos  the position. This position is  a zero based index (0 to n-1).
     * @return the value.
     */
    public static <T> T getValue(List<T> list, int pos) {
        // A negative pos is not caught here; list.get throws for it.
        if (list.size() <= pos) {
            return null;
        }
        return list.get(pos);
    }

    /**
     * Checks whether the one based position lies within the non-empty list.
     */
    public static boolean checkList(int pos, List<?> incoming) {
        // Unlike getValue, pos is one based: valid values run from 1 to size().
        if (incoming.isEmpty() || pos < 1 || pos > incoming.size())
            return false;
        return true;
    }

    /**
     * Builds a list from the given array.
     */
    public static <T> List<T> buildList(T[] input) {
        // Null elements are kept, so the list size always equals the array length.
        List<T> l = new GrowingArrayList<T>(input.length);
        for (int x = 0; x < input.length; x++) {
            T v = input[x];
            l.add(v);
        }
        return l;
    }

    /**
     * Builds a string list from the given array.
     */
    public static List<String> buildStringList(String[] input) {
        List<String> l = new GrowingArrayList<String>();
        for (int x = 0; x < input.length; x++) {
            // Null entries are dropped, so the result can be shorter than the array and indexes
            // may no longer line up with it.
            if (input[x] != null) {
                l.add(LHUtilFunctions.decodeStringListItem(input[x].trim()));
            }
        }
        return l;
    }

    /**
     * Builds a boolean list from the given array.
     */
    public static List<Boolean> buildBooleanList(String[] input) {
        List<Boolean> l = new GrowingArrayList<Boolean>();
        for (int x = 0; x < input.length; x++) {
            if (input[x] != null) {
                l.add(LHUtilFunctions.parseBooleanParameter(input[x].trim()));
            }
        }
        return l;
    }

    /**
     * Checks and updates the sizes of the destination list regarding the source list.
     * After that method the destination list is at least as large as the source list.
     *
     * @param dest dest.
     * @param src  src.
     */
    public static <T> void checkSizes(List<T> dest, List<?> src) {
        // Pads dest with nulls and never shrinks it. For example, dest of size 2 and src of size 5
        // gains 3 nulls.
        int dSize = dest.size();
        int sSize = src.size();

        // add missing values
        if (dSize < sSize) {
            int diff = sSize - dSize;
            dest.addAll(Collections.<T>nCopies(diff, null));
        }
    }

    /**
     * Checks and updates the sizes of the destination list regarding an expected size.
     * After that method the destination list has at least the expected size.
     *
     * @param dest dest.
     * @param size size.
     */
    public static <T> void checkSizes(List<T> dest, int size) {
        // A size at or below the current size leaves dest unchanged.
        int dSize = dest.size();

        // add missing values
        if (dSize < size) {
            int diff = size - dSize;
            dest.addAll(Collections.<T>nCopies(diff, null));
        }
    }

}
