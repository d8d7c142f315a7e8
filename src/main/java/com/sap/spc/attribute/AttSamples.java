package com.sap.spc.attribute;

import java.util.ArrayList;
import java.util.List;

/**
 * The samples of one attribute chart, in data order, with the sample size that applies to all of
 * them when the data give none per sample, and whether control limits were set on the samples.
 */
public class AttSamples {

    private final List<AttSample> items = new ArrayList<AttSample>();
    private boolean useSetControlLimits;
    private int fixedSampleSize;
    private boolean usesFixedSampleSize;

    public void add(AttSample sample) {
        items.add(sample);
    }

    public int size() {
        return items.size();
    }

    public AttSample getItem(int index) {
        return items.get(index);
    }

    /** True when control limits were set on the samples. */
    public boolean getUseSetControlLimits() {
        return useSetControlLimits;
    }

    public void setUseSetControlLimits(boolean useSetControlLimits) {
        this.useSetControlLimits = useSetControlLimits;
    }

    public int getFixedSampleSize() {
        return fixedSampleSize;
    }

    public void setFixedSampleSize(int fixedSampleSize) {
        this.fixedSampleSize = fixedSampleSize;
    }

    /** True when every sample has the fixed sample size instead of its own. */
    public boolean getUsesFixedSampleSize() {
        return usesFixedSampleSize;
    }

    public void setUsesFixedSampleSize(boolean usesFixedSampleSize) {
        this.usesFixedSampleSize = usesFixedSampleSize;
    }

    /** The size of a sample: the fixed size when one applies, else its own. */
    int sizeOf(AttSample sample) {
        return usesFixedSampleSize ? fixedSampleSize : sample.getSampleSize();
    }
}
