/*
 * Wraps a WorkbenchTextPane, either a new one or one passed in, in a scroll pane sized from the
 * workbench's medium and large sizes; getPane gives access to the wrapped pane.
 */
package com.sap.xmii.Illuminator.gui.workbench.components;

import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;

import javax.swing.JScrollPane;

public class ScrollableTextPane extends JScrollPane
{
	private WorkbenchTextPane pane;
	
	public ScrollableTextPane()
	{

		pane = new WorkbenchTextPane();
		init();
	}
	
	public ScrollableTextPane(WorkbenchTextPane list)
	{
		pane = list;
		init();
	}
	
	/**
	 * Every scroll part is made non-focusable so keyboard focus lands on the text pane rather than
	 * on the scroll pane, its viewport or its bars.
	 */
	private void init()
	{
		getVerticalScrollBar().setFocusable(false);
		getHorizontalScrollBar().setFocusable(false);
		getViewport().setFocusable(false);
		setFocusable(false);
		setViewportView(pane);
		setMinimumSize(WorkbenchUtils.mediumSize);
		setPreferredSize(WorkbenchUtils.largeSize);
	}
	
	public WorkbenchTextPane getPane()
	{
		return pane;
	}
}
