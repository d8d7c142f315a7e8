/*
 * Callback that AbstractDetailsRenderer.fireDetailsUpdated invokes on each registered listener.
 */
package com.sap.xmii.applet.chart.areas;

import java.util.EventListener;

public interface DetailsRendererListener extends EventListener {
	public void detailsUpdated();
}
