package com.sap.lhcommon.xml;

/**
 * A node of the new BLS model (an action or a control) wrapped to look like a step of the
 * older XML transaction model, which names it by a legacy action or sequence name.
 */
public interface INewNodeWrapper {

    /**
     * Returns the name of the action type in the older model.
     */
    String getLegacyActionName();

    /**
     * Returns the name of the control step in the older model, or null for an action.
     */
    String getLegacySequenceName();

    /**
     * Tells whether the wrapped node is a control.
     */
    boolean isControl();
}
