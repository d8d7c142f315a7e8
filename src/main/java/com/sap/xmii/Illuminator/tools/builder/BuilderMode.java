package com.sap.xmii.Illuminator.tools.builder;

/**
 * BuilderMode is a type-safe enum used to indicate which kind of builder is used.
 */
public class BuilderMode {
    /** Returns a binary Builder */
    public final static BuilderMode BINARY_FORMAT = new BuilderMode(0,"raw/binary");
    /** Returns an HTML Builder */
    public final static BuilderMode HTML_FORMAT = new BuilderMode(1,"text/html");
    /** Returns an XML Builder */
    public final static BuilderMode XML_FORMAT = new BuilderMode(2,"text/xml");
    /** Returns an CSV Builder */
    public final static BuilderMode CSV_FORMAT = new BuilderMode(3,"text/csv");
    /** Returns an WML Builder */
    public final static BuilderMode WML_FORMAT = new BuilderMode(4,"text/vnd.wap.wml");
    /** Returns an xMII Protocol Builder */
    public final static BuilderMode XMII_PROTOCOL_FORMAT = new BuilderMode(5,"raw/xmii");
    /** Returns an ETC XML Builder */
    public final static BuilderMode ETC_XML_FORMAT = new BuilderMode(6,"text/xml");
    /** Returns an JSON Builder */
    public final static BuilderMode JSON_FORMAT = new BuilderMode(7,"text/json");

    /**
     * Identity is the ordinal alone, so XML_FORMAT and ETC_XML_FORMAT share "text/xml" yet stay
     * unequal.
     */
    private int iType;
    private String strType;

    // prohibit instantiation
    private BuilderMode(int i, String s) {
        iType = i;
        strType = s;
    }

    /**
     * Returns the String that represents this builder mode.
     * @return String
     */
    public String ModeString() {
        return strType;
    }

    /**
     * Returns the Ordinal value of this BuilderMode.
     * @return int
     */
    public int Type() {
        return iType;
    }

    /**
     * Tests if an object is semantically equivalent to the current object.
     * Returns true if the objects are equals, false otherwise.
     * @return boolean
     */
    public boolean equals(Object o) {
        // Compares ordinals, not strings; no two constants may share an ordinal. hashCode is not
        // overridden, so hash keys fall back to identity.
        if (o instanceof BuilderMode) {
            BuilderMode compare = (BuilderMode) o;
            return (this.Type() == compare.Type());
        }
        return false;
    }

    /**
     * Returns a String representation of this BuilderMode object.
     * @return String
     */
    public String toString() {
        // Example: XML_FORMAT prints as "BUILDERMODE [2,text/xml]".
        return "BUILDERMODE [" + iType + "," + strType + "]";
    }
}
