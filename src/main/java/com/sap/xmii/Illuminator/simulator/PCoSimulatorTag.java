/*
 * Tag that also carries a display name, built either from bare names or by copying another tag's
 * settings.
 */
package com.sap.xmii.Illuminator.simulator;

public class PCoSimulatorTag extends Tag {
    private String displayName;

    public PCoSimulatorTag(String name) {
        super(name);
    }

    /**
     * Copies name, range, instance, writable flag, function, type and stored string from tag,
     * which must be non-null; the function reference is assigned as is rather than rebuilt.
     */
    public PCoSimulatorTag(Tag tag, String displayName) {
        super (tag.getName());
        super.setMax(tag.getMax());
        super.setMin(tag.getMin());
        super.setInstanceName(tag.getInstanceName());
        super.setWritable(tag.getWritable());
        super.setFunction(tag.getFunction());
        super.setType(tag.getType());
        super.setStoredValue(tag.getStoredString());
        this.displayName = displayName;
    }

    public PCoSimulatorTag(String name, String displayName) {
        super(name);
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

}
