/*
 * Collects HyperLink objects in a Vector, in insertion order, to be read back by index, by count
 * or as one array.
 */
package com.sap.xmii.Illuminator.logging;

import java.util.Vector;

/**
 * Container for HyperLinks
 */
public class HyperLinkStore {
    private Vector links;

    public HyperLinkStore() {
    	links = new Vector();
    }

    public void addLink(HyperLink s) {
    	links.addElement(s);
    }

    public int countLinks() {
    	return links.size();
    }

    public HyperLink getLink(int i) {
    	return (HyperLink) links.elementAt(i);
    }

    /**
     * Returns null, not an empty array, when no link has been added.
     */
    public HyperLink[] getAllLinks() {
    	if(links.size() > 0)
    	    return (HyperLink[]) links.toArray(new HyperLink[0]);
    	return null;
    }

    public final Object clone() throws CloneNotSupportedException {
    	throw new CloneNotSupportedException();
    }

}
