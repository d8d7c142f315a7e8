package com.sap.spc.variable;

import java.util.ArrayList;
import java.util.List;

/**
 * An ordered list of variable samples.
 */
public class VarSamples {

    private final List<VarSample> items = new ArrayList<VarSample>();

    /**
     * Appends a sample and records its position in this list as the sample's index.
     */
    public void add(VarSample sample) {
        sample.setIndex(items.size());
        items.add(sample);
    }

    /** Appends a sample and keeps the index it already has. */
    void append(VarSample sample) {
        items.add(sample);
    }

    public int size() {
        return items.size();
    }

    public VarSample getItem(int index) {
        return items.get(index);
    }
}
