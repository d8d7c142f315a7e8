package com.sap.xmii.bls.sdk;

import java.io.Serializable;

/**
 * The class representing a name of a variable
 */
public final class VariableName implements Comparable<VariableName>, Serializable {
    private static final long serialVersionUID = 1L;
    public static final String GROUP_SEPARATOR = ".";
    public static final String XPATH_START = "{";
    public static final String XPATH_END = "}";
    
    public final String xpath;
    /**
     * If the variable has an xpath attached to it, then this flag has the value of true; otherwise
     * it is false
     */
    public final boolean validXpath;
    /**
     * The function group of this variable
     */
    public final String group;
    /**
     * The name (without function group and xpath) of this variable
     */
    public final String name;
    /**
     * This attribute contains the <em>fully qualified name</em> of this variable (function group and 
     * variable name)
     * <p>
     * <b>Note:</b> it does not contain the xpath, unlike toString().
     */
    public final String fullyQualifiedName;
    
    /**
     * Takes already computed parts as they are, with no trimming, so a copy keeps the exact
     * strings of its source.
     */
    private VariableName(String group, String name, String xpath, String fullname) {
        if (xpath != null) {
            this.validXpath = true;
            this.xpath = xpath;
        }
        else {
            this.validXpath = false;
            this.xpath = null;
        }
        this.group = group;
        this.name = name;
        this.fullyQualifiedName = fullname;
    }

    /**
     * Constructs the VariableName from the required function group and the variable name.
     * The final toString() value would be <var>functionGroup</var>.<var>name</var>.
     * @param functionGroup the function group that the variable is considered defined in.
     * @param name The variable name.
     */
    public VariableName(String functionGroup, String name) {
        this(functionGroup, name, null);
    }

    /**
     * Global switch read only by the three-argument constructor; the string-parsing constructor
     * always trims.
     */
    private static boolean trimParameters = true;
    public static void setTrimParameters( boolean val )
    {
        trimParameters = val;
    }

    /**
     * Constructs the VariableName from the required function group, the variable name and an
     * optional xpath.
     * @param functionGroup the function group that the variable is considered defined in.
     * @param name The variable name.
     * @param xpath The xpath attached to the variable, or <code>null</code>.
     */
    public VariableName(String functionGroup, String name, String xpath) {
        
        // With trimming off, surrounding spaces remain and "g .x" differs from "g.x" in
        // comparisons and hash codes.
        if (xpath != null) {
            this.validXpath = true;
            if(trimParameters)
                this.xpath = xpath.trim();
            else
                this.xpath = xpath;
        }
        else {
            this.validXpath = false;
            this.xpath = null;
        }
        // A null function group or name throws a NullPointerException when trimming is on.
        if(trimParameters)
            this.group = functionGroup.trim();
        else
            this.group = functionGroup;
        if(trimParameters)
            this.name = name.trim();
        else
            this.name = name;
        // Built from the possibly trimmed parts, e.g. " Local ", " x " gives "Local.x" when
        // trimming is on.
        this.fullyQualifiedName = group + GROUP_SEPARATOR + this.name;
    }

    /**
     * Constructs the VariableName based on a String value of the form
     * <var>functionGroup</var>.<var>name</var>[{<var>xpath</var>}].
     * @param name The string value of the name to be instantiated
     * @throws InvalidVariableException If the format of the string is invalid
     * @see #toString()
     */
    public VariableName(String name) throws InvalidVariableException {
        // The xpath lies between the first "{" and the last "}", so nested braces survive; a "{"
        // with no later "}" makes substring throw.
        if (name.contains(XPATH_START)) {
            this.validXpath = true;
            this.xpath = name.substring(name.indexOf(XPATH_START)+1, name.lastIndexOf(XPATH_END)).trim();
            this.fullyQualifiedName = name.substring(0, name.indexOf(XPATH_START)).trim();
        } else {
            this.validXpath = false;
            this.xpath = null;
            this.fullyQualifiedName = name.trim();
        }
        // Splits at the first dot, so "Local.a.b" has group "Local" and name "a.b".
        int dotIndex = this.fullyQualifiedName.indexOf(GROUP_SEPARATOR);
        if (dotIndex == -1) {
            throw new InvalidVariableException("Variable '" + name + "' is not a valid variable name.");
        }
        // An empty group or name is accepted, e.g. ".x" gives an empty group.
        this.name = this.fullyQualifiedName.substring(dotIndex+1);
        this.group = this.fullyQualifiedName.substring(0, dotIndex);
    }
    
    /**
     * Returns the fully qualified variable name, which is <var>functionGroup</var>.<var>name</var>,
     * without xpath. For display purposes, toString() should be used instead.
     * @return the full-qualified name of this VariableName.
     */
    public String getFullQualifiedName() {
        return this.fullyQualifiedName;
    }
    
    /**
     * Returns the string representation of this variable.
     * <p>
     * The returned string has the following format: <var>functionGroup</var>.<var>name</var>[{<var>xpath</var>}].
     * @return A string representation of this variable.
     */
    public String toString() {
        if (this.validXpath) {
            return this.fullyQualifiedName + XPATH_START + xpath + XPATH_END;
        }
        return this.fullyQualifiedName;
    }

    /**
     * Builds a new instance without calling super.clone(), so this class need not implement
     * Cloneable.
     */
    public Object clone() throws CloneNotSupportedException {
        return new VariableName(this.group, this.name, this.xpath, this.fullyQualifiedName);
    }

    
    /**
     * Orders by group, then by name; the xpath is ignored, so names differing only in xpath
     * compare equal.
     */
    public int compareTo(VariableName var) {
        int result = group.compareTo(var.group);
        if (result == 0) {
            result = name.compareTo(var.name);
        }
        return result;
    }
    
    /**
     * Equality follows compareTo, keeping it consistent with ordering and with hashCode, which
     * also uses only group and name.
     */
    public boolean equals(Object o) {
        if (o instanceof VariableName) {
            VariableName var = (VariableName) o;
            return (this.compareTo(var) == 0);
        }
        return false;
    }
    
    public int hashCode() {
        return name.hashCode()+group.hashCode();
    }
    
}
