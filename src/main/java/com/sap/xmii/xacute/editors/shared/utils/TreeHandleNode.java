/*
 * Swing tree node that keeps a user object plus a load state for lazily filled trees. getState,
 * setState, isLoaded and isLoading are synchronized, so a background loader and the UI thread can
 * share the state through them. compareTo orders nodes by their user object's toString, compared
 * with a string, another node's user object or any other object's toString.
 */
package com.sap.xmii.xacute.editors.shared.utils;

import javax.swing.tree.DefaultMutableTreeNode;

public abstract class TreeHandleNode extends DefaultMutableTreeNode
{

	private int		state	= UNLOADED;

	// The loading state of the node
	public static final int	UNLOADED	= 0;
	public static final int	LOADED		= 1;
	public static final int	LOADING	= 2;
	public static final int	HASCOUNT		= 3;

	public TreeHandleNode(Object userObject)
	{
		super(userObject);
	}

	public synchronized int getState()
	{
		return state;
	}

	public synchronized void setState(int state)
	{
		this.state = state;
	}

	public synchronized boolean isLoaded()
	{
		return state == LOADED;
	}

	public synchronized boolean isLoading()
	{
		return state == LOADING;
	}

	public String getDebug()
	{
		StringBuffer buf = new StringBuffer();
		buf.append(" Folder = " + getUserObject() + '\n');
		buf.append('\t' + "State = " + getState() + '\n');
		buf.append('\t' + "IsLoading = " + isLoading() + '\n');
		buf.append('\t' + "IsLoaded = " + isLoaded() + '\n');

		return buf.toString();
	}

	/**
	 * HASCOUNT also counts as unloaded, so the four states split into LOADED, LOADING, and
	 * UNLOADED or HASCOUNT.
	 */
	public boolean isUnLoaded()
	{
		return ( state == UNLOADED ) || ( state == HASCOUNT );
	}

	public int compareTo(Object o)
	{
		String name = getUserObject().toString();
		String outerName = null;

		if (o instanceof String)
		{
			outerName = (String)o;
		}
		else if (o instanceof TreeHandleNode)
		{
			outerName = ((TreeHandleNode)o).getUserObject().toString();
		}
		else
		{
			outerName = o.toString();
		}

		return name.compareTo(outerName);
	}

}
