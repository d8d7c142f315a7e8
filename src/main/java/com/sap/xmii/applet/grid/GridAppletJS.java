/*
 * Declares the script-facing operations of the grid applet on top of BaseAppletJS: access to the
 * grid component, a grid update that either fetches data or redraws, and paired accessors for
 * locale, date format and time-zone settings.
 */
package com.sap.xmii.applet.grid;

import com.sap.xmii.applet.common.BaseAppletJS;

public interface GridAppletJS extends BaseAppletJS {

	GridComponent getGridObject();
	
	void updateGrid(boolean refreshData);

	boolean isUseLocaleFormat();

	void setUseLocaleFormat(boolean useLocaleFormat);

	boolean isUseServerTimeZone();

	void setUseServerTimeZone(boolean useServerTimeZone);

	String getDateFormat();

	void setDateFormat(String dateFormat);

	boolean isUseSourceSystemTimeZone();
	
	void setUseSourceSystemTimeZone(boolean useSourceSystemTimeZone);
	
	String getSourceSystemTimeZone();
	
	void setSourceSystemTimeZone(String timeZone);
	
}
