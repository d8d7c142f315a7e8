/*
 * Renders one custom report tag as HTML from its attribute map.
 */
package com.sap.xmii.Illuminator.gui.irpt;

import java.util.Map;

public interface ICustomReportTag {
	String getHTMLContent(Map<String, Object> attributeMap);
}
