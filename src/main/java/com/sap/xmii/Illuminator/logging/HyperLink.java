package com.sap.xmii.Illuminator.logging;

/**
 * A labelled link that a query result carries in its HyperLinks element.
 */
public class HyperLink {
    private String label;
    private String link;

    public HyperLink(String label, String link) {
    	this.label = label;
    	this.link = link;
    }

    public String getLabel() {
    	return label;
    }

    public String getLink() {
    	return link;
    }
}
