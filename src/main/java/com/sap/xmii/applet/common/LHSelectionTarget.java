/*
 * Immutable holder pairing a target object with its screen rectangle and two integer indexes given
 * at construction.
 */
package com.sap.xmii.applet.common;

import java.awt.Rectangle;

public class LHSelectionTarget
{
	private int nIndex1, nIndex2;
	private Rectangle rectTargetArea;
	private Object oTarget;

	public LHSelectionTarget(Object oTarget, Rectangle rectTargetArea, int nIndex1, int nIndex2)
	{
		this.oTarget = oTarget;
		this.rectTargetArea = rectTargetArea;
		this.nIndex1 = nIndex1;
		this.nIndex2 = nIndex2;
	}

	public Rectangle getTargetArea()
	{
		return rectTargetArea;
	}

	/**
	 * Returns the target object itself, as passed in oTarget.
	 */
	public Object getType()
	{
		return oTarget;
	}

	public int getIndex1()
	{
		return nIndex1;
	}

	public int getIndex2()
	{
		return nIndex2;
	}
}
