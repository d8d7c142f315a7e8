/*
 * Keeps one shared list of URI prefixes, added and removed at runtime; a URI counts as unprotected
 * when it starts with any listed prefix.
 */
package com.sap.xmii.system;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Unprotected
{

	private static Unprotected instance;

	/**
	 * Created on first use; static synchronized locks Unprotected.class, the same lock the add and
	 * remove methods take.
	 */
	synchronized public static Unprotected getInstance()
	{
		if (instance == null)
			instance = new Unprotected();
		return instance;
	}

	synchronized public static boolean isUnprotected(String uri)
	{
		return getInstance().contains(uri);
	}

	private ArrayList list;

	private Unprotected()
	{
		list = new ArrayList();
	}

	public boolean addURIs(List uris)
	{
		synchronized (Unprotected.class)
		{
			return list.addAll(uris);
		}
	}

	public boolean addURI(String uri)
	{
		synchronized (Unprotected.class)
		{
			return list.add(uri);
		}
	}

	public boolean removeURI(String uri)
	{
		synchronized (Unprotected.class)
		{
			return list.remove(uri);
		}
	}

	public boolean contains(String uri)
	{
		Iterator i = list.iterator();
		while (i.hasNext())
		{
			String unprotectedURI = (String) i.next();
			// Prefix match, not equality: with "/a" listed, "/a/b" and "/ab" both match; a null
			// uri throws NullPointerException.
			if (uri.startsWith(unprotectedURI))
				return true;
		}
		return false;
	}
}
