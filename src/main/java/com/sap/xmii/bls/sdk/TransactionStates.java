/*
 * Enumerates transaction lifecycle states. Each state carries a short code, a display name, a
 * localizer key and two flags that tell whether a transaction in that state may be terminated or
 * deleted. getEnumValue maps a stored code back to its constant and falls back to INVALID.
 */
package com.sap.xmii.bls.sdk;

public enum TransactionStates {

    /**
     * The last two arguments are allowTerm and then allowDel, so this state refuses termination
     * and allows deletion; every state listed has exactly one of the two flags set.
     */
    INVALID((short)-2, "Invalid", "XLST_UNKNOWN", false, true ),
    PENDING((short)-1, "Pending", "XLST_PENDING", true, false),
    RUNNING((short)0, "Running", "XLST_RUNNING", true, false),
    DEBUG_BREAK((short)1, "Break", "XLST_DEBUG_BREAK", true, false),
    SUCCEEDED((short)2, "Succeeded", "XLST_SUCCEEDED", false, true),
    FAILED((short)3, "Failed", "XLST_FAILED", false, true),
    TERMINATED((short)4, "Terminated", "XLST_TERMINATED", false, true),
    DEBUGGING((short)5, "Debugging", "XLST_DEBUGGING", true, false),
    DEBUG_SUCCEEDED((short)6, "Debug Succeeded", "XLST_DEBUG_SUCCEEDED", false, true),
    DEBUG_TERMINATED((short)7, "Debug Terminated", "XLST_DEBUG_TERMINATED", false, true),
    DEBUG_ABANDONED((short)8, "Debug Abandoned", "XLST_DEBUG_ABANDONED", false, true),
    EXCEPTION((short)9, "Exception", "XLST_IN_EXCEPTION_STATE", true, false),
    TERMINATING( ( short )10, "Terminating", "XLST_TERMINATING", false, true);
    
    private final short value;
    private final String name;
    private final String localizerKey;
    private final boolean allowDel, allowTerm;

    private TransactionStates(short value, String name, String localizerKey, boolean allowTerm, boolean allowDel) {
        this.value = value;
        this.name = name;
        this.localizerKey = localizerKey;
        this.allowTerm = allowTerm;
        this.allowDel = allowDel;
    }

    public short getNumericalValue() {
        return this.value;
    }

    public String getName() {
        return this.name;
    }
    
    public String getLocalizerKey() {
        return localizerKey;
    }
    
    public boolean allowTermination() {
        return allowTerm;
    }
    
    public boolean allowDelete() {
        return allowDel;
    }

    /**
     * Searches all constants in order. An unknown code such as 11 returns INVALID rather than
     * null, so the result is never null.
     */
    public static TransactionStates getEnumValue( short value ) {
        for ( TransactionStates type : values() ) {
            if ( type != null && type.getNumericalValue() == value ) {
                return type;
            }
        }
        return INVALID;
    }
}
