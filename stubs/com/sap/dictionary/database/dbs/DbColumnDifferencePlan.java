// Stands in for the SAP NetWeaver Java Dictionary (com.sap.dictionary.database), written from the MDO,
// KPI, tag catalog and production event code in this tree that creates, alters and drops tables through it.
package com.sap.dictionary.database.dbs;

/**
 * Which properties of a column change.
 */
public class DbColumnDifferencePlan {

    private boolean positionChanged;
    private boolean typeChanged;
    private boolean lengthChanged;
    private boolean decimalsChanged;
    private boolean nullabilityChanged;
    private boolean defaultValueChanged;

    public void setPositionIsChanged(boolean changed) {
        positionChanged = changed;
    }

    public void setTypeIsChanged(boolean changed) {
        typeChanged = changed;
    }

    public void setLengthIsChanged(boolean changed) {
        lengthChanged = changed;
    }

    public void setDecimalsAreChanged(boolean changed) {
        decimalsChanged = changed;
    }

    public void setNullabilityIsChanged(boolean changed) {
        nullabilityChanged = changed;
    }

    public void setDefaultValueIsChanged(boolean changed) {
        defaultValueChanged = changed;
    }

    public boolean somethingIsChanged() {
        return positionChanged || typeChanged || lengthChanged || decimalsChanged || nullabilityChanged || defaultValueChanged;
    }

    /** Tells whether the column's SQL type, length or decimals change. */
    boolean dataTypeIsChanged() {
        return typeChanged || lengthChanged || decimalsChanged;
    }

    boolean nullabilityIsChanged() {
        return nullabilityChanged;
    }

    boolean defaultValueIsChanged() {
        return defaultValueChanged;
    }
}
