package com.sap.xmii.bls.engine;

import java.util.ArrayList;
import java.util.List;

/**
 * What happens to the transactions still running on this node when the server shuts down (see
 * {@link TransactionManager#checkRunningTransactions}). The system property TransactionShutdownMode
 * holds one of the constant names.
 */
public enum TransactionShutdownMode {
    CONTINUE,
    WAIT_FOREVER,
    WAIT_THEN_TERMINATE,
    TERMINATE_THEN_WAIT,
    TERMINATE;

    /**
     * The constant names in declaration order, as the system property editor offers them.
     */
    public static final String[] getNames() {
        List<String> names = new ArrayList<String>();
        for (TransactionShutdownMode mode : TransactionShutdownMode.values()) {
            names.add(mode.name());
        }
        return names.toArray(new String[0]);
    }
}
