package com.sap.xmii.xacute.core;

import com.sap.lhcommon.xml.XMLHandler;

import java.io.Serializable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class GUILayoutItem implements Serializable {


    /**
     * Name of the Step
     */
    private String m_sName;

    /**
     * True, if this item is selected
     */
    private boolean m_bSelected;

    /**
     * Indicates, if this item has been updated
     */
    private boolean m_bUpdated;

    /**
     * The X coordinate of the top-left corner of the visual step rectangle
     */
    private int m_x;

    /**
     * The Y coordinate of the top-left corner of the visual step rectangle
     */
    private int m_y;

    /**
     * The width of the access in number of columns for this step
     */
    private int m_width;

    /**
     * The widht of the selection plus spacing around the element
     */
    private int m_spacingwidth;

    /**
     * The width of the access in number of columns for descendants of this step
     */
    private int m_descendantwidth;

    /**
     * The height of the visual step rectangle
     */
    private int m_height;
    
    private boolean isDeprecated = false;
    /**
     * The step this layout item belongs to
     */
    private Step m_step;

    public GUILayoutItem() {
        super();
        setName("");
    }

    public GUILayoutItem(Step step) {
        super();
        setName(step.getName());
        setStep(step);
    }

    public String getName() {
        return m_sName;
    }

    public void setName(String value) {
        m_sName = value;
    }

    public int getX() {
        return m_x;
    }

    public void setX(int value) {
        m_x = value;
    }

    public int getY() {
        return m_y;
    }

    public void setY(int value) {
        m_y = value;
    }

    public int getWidth() {
        return m_width;
    }

    public void setWidth(int value) {
        m_width = value;
    }

    public int getSpacingWidth() {
        return m_spacingwidth;
    }

    public void setSpacingWidth(int value) {
        m_spacingwidth = value;
    }


    public int getDescendantWidth() {
        return m_descendantwidth;
    }

    public void setDescendantWidth(int value) {
        m_descendantwidth = value;
    }


    public int getHeight() {
        return m_height;
    }

    public void setHeight(int value) {
        m_height = value;
    }

    public Step getStep() {
        return m_step;
    }

    public void setStep(Step value) {
        m_step = value;
    }


    public boolean isSelected() {
        return m_bSelected;
    }

    public void setSelected(boolean value) {
        m_bSelected = value;
    }


    public boolean isUpdated() {
        return m_bUpdated;
    }

    public void setUpdated(boolean value) {
        m_bUpdated = value;
    }

	/**
	 * @return the isDeprecated
	 */
	public boolean isDeprecated() {
		return isDeprecated;
	}

	/**
	 * @param deprecated the isDeprecated to set
	 */
	public void setDeprecated(boolean deprecated) {
		this.isDeprecated = deprecated;
	}

	public Element saveToNode(Document doc) {
        Element eNameValuePair = doc.createElement("GUILayoutItem");
        Element eName = doc.createElement("Name");
        XMLHandler.setNodeValue(eName, getName());
        eNameValuePair.appendChild(eName);
        Element eX = doc.createElement("X");
        XMLHandler.setNodeValue(eX, Integer.toString(getX()));
        eNameValuePair.appendChild(eX);
        Element eY = doc.createElement("Y");
        XMLHandler.setNodeValue(eY, Integer.toString(getY()));
        eNameValuePair.appendChild(eY);
        Element eWidth = doc.createElement("Width");
        XMLHandler.setNodeValue(eWidth, Integer.toString(getWidth()));
        eNameValuePair.appendChild(eWidth);
        Element eSpacingWidth = doc.createElement("SpacingWidth");
        XMLHandler.setNodeValue(eSpacingWidth, Integer.toString(getSpacingWidth()));
        eNameValuePair.appendChild(eSpacingWidth);
        Element eDescendantWidth = doc.createElement("DescendantWidth");
        XMLHandler.setNodeValue(eDescendantWidth, Integer.toString(getDescendantWidth()));
        eNameValuePair.appendChild(eDescendantWidth);
        Element eHeight = doc.createElement("Height");
        XMLHandler.setNodeValue(eHeight, Integer.toString(getHeight()));
        eNameValuePair.appendChild(eHeight);
        return eNameValuePair;
    }

    public static GUILayoutItem CreateFromNode(Element node) {
        String sName = XMLHandler.getElementValueByTagName(node, "Name");
        if (sName != null) {
            GUILayoutItem item = new GUILayoutItem();
            item.setName(sName);
            return item;
        } else {
            return null;
        }
    }
}
