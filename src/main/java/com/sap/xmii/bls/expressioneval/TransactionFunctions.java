package com.sap.xmii.bls.expressioneval;

import com.sap.lhcommon.expressioneval.ExpressionLoader;
import com.sap.xmii.bls.expressioneval.functions.LocalizeFunction;
import com.sap.xmii.system.Logger;

/**
 * Initializes and loads all
 * functions available in the Transaction Context
 *
 */
public final class TransactionFunctions {

    // Log
    private static Logger LOG = new Logger(TransactionFunctions.class);

    static {
        // Runs once when the class is first used, so the localize function is registered exactly
        // once.
        ExpressionLoader.addFunction(new LocalizeFunction());
    }

    /**
     * Only logs; calling it forces the static block above to run.
     */
    public static void load() {
        LOG.debug("Loading Transaction Functions from classes.");
    }


}
