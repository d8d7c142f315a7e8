package com.sap.spc.variable;

import java.util.ArrayList;
import java.util.List;

/**
 * The cells of a histogram from the lowest to the highest.
 */
public class HistogramCells {

    private final List<HistogramCell> items = new ArrayList<HistogramCell>();

    void add(HistogramCell cell) {
        items.add(cell);
    }

    public int size() {
        return items.size();
    }

    public HistogramCell getItem(int index) {
        return items.get(index);
    }
}
