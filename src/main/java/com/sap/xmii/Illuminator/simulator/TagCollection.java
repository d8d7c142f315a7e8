/*
 * TagGroup fixed to the name "All", used as the complete tag set of one simulator instance.
 */
package com.sap.xmii.Illuminator.simulator;

public class TagCollection extends TagGroup{
    public TagCollection() {
        super("All", "");
    }
}
