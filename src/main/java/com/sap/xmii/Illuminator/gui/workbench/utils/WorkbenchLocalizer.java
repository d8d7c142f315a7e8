/*
 * Adds no behavior of its own; it is a Localizer bound to the given locale.
 */
package com.sap.xmii.Illuminator.gui.workbench.utils;

import com.sap.xmii.Illuminator.localization.Localizer;

import java.util.Locale;

public class WorkbenchLocalizer extends Localizer {


    /**
     * Constructor of WorkbenchLocalizer
     */
    public WorkbenchLocalizer(Locale locale) {
    	super(locale);
    }
}
