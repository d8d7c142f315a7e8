/*
 * An AWT Component implementing IPropertyProvider that has no properties. Each lookup, name
 * enumeration and value array returns null rather than an empty result, so callers must handle
 * null.
 */
package com.sap.xmii.Illuminator.gui.workbench.core;

import com.sap.xmii.Illuminator.common.IPropertyProvider;

import java.awt.Component;
import java.util.Enumeration;

public class EmptyPropertyProvider extends Component implements IPropertyProvider {

    public EmptyPropertyProvider() {
    }

    public String getParameter(String strPropertyName) {
        return null;
    }

    public java.util.Enumeration getParameterNames() {
        return null;
    }

    public String[] getParameterValues(String strPropertyName) {
        return null;
    }

}
