/*
 * Base for chart-area renderers: holds the chart and area given at construction, which subclasses
 * read while drawing, and keeps a list of DetailsRendererListener objects that subclasses notify
 * by calling fireDetailsUpdated.
 */
package com.sap.xmii.applet.chart.areas;

import com.sap.xmii.applet.chart.ChartComponent;
import com.sap.xmii.applet.chart.LHChartArea;

import java.awt.Graphics;
import java.awt.Shape;

import javax.swing.event.EventListenerList;

public abstract class AbstractDetailsRenderer implements IDetailsRenderer {

	/**
	 * @param chart the chart component
	 * @param chartArea an area within the chart component
	 */
	public AbstractDetailsRenderer(ChartComponent chart, LHChartArea chartArea) {
		
		this.chart = chart;
		this.chartArea = chartArea;
	}

	public abstract void drawChartDetails(Graphics g, Shape rectLimits, int nMaxRowCount) throws Exception;

	/**
	 * Listeners are stored under the DetailsRendererListener.class key, the same key
	 * fireDetailsUpdated matches on.
	 */
	public void addDetailsRendererListerner(DetailsRendererListener listener) { 
		listeners.add(DetailsRendererListener.class,listener); 
	}
	
	public void removeDetailsRendererListerner(DetailsRendererListener listener) { 
		listeners.remove(DetailsRendererListener.class,listener); 
	}
	
	protected void fireDetailsUpdated() {
		Object[] lists = listeners.getListenerList();
		// the list holds (class, listener) pairs
		for (int i = lists.length - 2; i >= 0; i -= 2) {
			if (lists[i] == DetailsRendererListener.class) {
				((DetailsRendererListener)lists[i+1]).detailsUpdated();
			}
		}
	}

	
	protected ChartComponent chart;
	protected LHChartArea chartArea;
	private EventListenerList listeners = new EventListenerList();
	
}
