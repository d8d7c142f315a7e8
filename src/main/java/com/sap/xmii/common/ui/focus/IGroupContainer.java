package com.sap.xmii.common.ui.focus;

/**
 *  every component which wants to be handled as a group box has to implement this interface;
 *  return true if it wants to be grouped with another group box on the same level
 *
 */
public interface IGroupContainer {
    /**
     * True asks to be grouped with other group boxes on the same level.
     */
    boolean shouldMindComponentsOnSameLevel();
}
