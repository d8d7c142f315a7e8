package com.sap.xmii.bls.util;

import com.sap.lhcommon.common.ITimestampGenerator;

/**
 * Default ITimestampGenerator based on the system clock
 */
public enum DefaultTimestampGenerator implements ITimestampGenerator {
    /**
     * Single stateless instance; the enum form gives one shared generator per class loader.
     */
    INSTANCE;

    @Override
    public long getTimestamp() {
        // Wall-clock milliseconds, which can move backwards if the system clock is adjusted.
        return System.currentTimeMillis();
    }
}
