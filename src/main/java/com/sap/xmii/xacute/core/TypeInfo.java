package com.sap.xmii.xacute.core;

import java.io.Serializable;

/**
 * Class that represents a type declaration of arbitrary type.
 */
public class TypeInfo  implements Serializable {
    /** URL of the XML Schema used to validate contents. */
    private String _xsdURL = "";
    /** Name of the root element in the XSD. */
    private String _xsdElementName = "";     

    /** Name. */
    private String _name = "";
    /** Description. */
    private String _description = "";

    /** Lower bound of the range. */
    private double _minrange = 0;
    /** Upper bound of the range. */
    private double _maxrange = 0;

    /** Type. */
    private Class _type;

    /**
     * All fields keep their defaults: empty strings, a 0..0 range and a null type.
     */
    public TypeInfo()     { }

    /**
     * Returns the URL of the XML Schema used to validate the contents.
     */
    public String getXsdURL() {
        return _xsdURL;
    }

    /**
     * XSD URL.
     *
     * @param xsdURL
     */
    public void setXsdURL(String xsdURL) {
        _xsdURL = xsdURL;
    }

    /**
     * Returns the name of the root element in the XSD.
     */
    public String getXsdElementName() {
        return _xsdElementName;
    }

    /**
     * Sets the name of the root element in the XSD.
     *
     * @param elementName
     */
    public void setXsdElementName(String elementName) {
        _xsdElementName = elementName;
    }

    public String getName() {
        return _name;
    }

    public void setName(String value) {
        this._name = value;
    }

    public String getDescription() {
        return _description;
    }

    public void setDescription(String value) {
        this._description = value;
    }

    /**
     * No check keeps the min range at or below the max range.
     */
    public double getMinRange() {
        return _minrange;
    }

    public void setMinRange(double value) {
        this._minrange = value;
    }

    public double getMaxRange() {
        return _maxrange;
    }

    public void setMaxRange(double value) {
        this._maxrange = value;
    }

    public Class getType() {
        return _type;
    }

    public void setType(Class c) {
        this._type = c;
    }
}
