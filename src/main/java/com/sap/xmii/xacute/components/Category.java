/*
 * Groups action components under one named, labelled category and keeps them in the order they
 * were added. Components are added one at a time and found by exact name. toXMLElement writes a
 * Category element holding each component's own Component element as a child. The comparators sort
 * categories by name or label with the default-locale collator.
 */
package com.sap.xmii.xacute.components;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Category
{
	private long _id;
	private String _name;
	private String _description;
	private String _label;
	/**
	 * Raw list of ActionComponent entries. getComponents hands out this same list, so changes made
	 * through it also affect lookups and XML output.
	 */
	private ArrayList _componentList = new ArrayList();

	/**
	 * Uses a Collator at TERTIARY strength and throws for null arguments or arguments that are not
	 * Category.
	 */
	public static Comparator NAME_COMPARATOR = new Comparator()
	{
		public int compare(Object info, Object anotherInfo)
		{
			if (info == null || anotherInfo == null)
			{
				throw new NullPointerException("Objects must not be null");
			}
			if (!(info instanceof Category) || !(anotherInfo instanceof Category))
			{
				throw new ClassCastException("Objects must be of type Category");
			}
			String name1=((Category)info).getName();
			String name2=((Category)anotherInfo).getName();
			Collator collator = Collator.getInstance();
			collator.setStrength(Collator.TERTIARY);
			return collator.compare(name1,name2);
		}
	};

	public static Comparator LABEL_COMPARATOR = new Comparator()
	{
		public int compare(Object info, Object anotherInfo)
		{
			if (info == null || anotherInfo == null)
			{
				throw new NullPointerException("Objects must not be null");
			}
			if (!(info instanceof Category) || !(anotherInfo instanceof Category))
			{
				throw new ClassCastException("Objects must be of type Category");
			}
			String name1=((Category)info).getLabel();
			String name2=((Category)anotherInfo).getLabel();
			Collator collator = Collator.getInstance();
			collator.setStrength(Collator.TERTIARY);
			return collator.compare(name1,name2);
		}
	};

	public List getComponents()
	{
		return _componentList;
    }

	public void setID(long id)
	{
		_id = id;
	}

	public long getID()
	{
		return _id;
	}

	public String getName()
	{
		return _name;
	}

	public void setName(String value)
	{
		_name = value;
	}

	public String getDescription()
	{
		return _description;
	}

	public void setDescription(String value)
	{
		_description = value;
	}

	public void setLabel(String label)
	{
		_label=label;
	}

	public String getLabel()
	{
		return _label;
	}

	public String toString()
	{
		return _label;
	}

	public String toDetailString()
	{
		StringBuffer buf = new StringBuffer();
		buf.append("Category ");
		buf.append("[id="+_id);
		buf.append(",name="+_name);
		buf.append(",label="+_label);
		buf.append(",desc="+_description);
		buf.append("]");

		return buf.toString();
	}

	/**
	 * Scans the list and returns the first component whose name equals the argument exactly, case
	 * included, or null if none does. A stored component with a null name throws here.
	 */
	public ActionComponent getComponent( String ComponentName )
	{
		Iterator i = _componentList.iterator();
		while (i.hasNext())
		{
			ActionComponent comp = (ActionComponent)i.next();
			if (comp.getName().equals(ComponentName))
			{
				return comp;
			}
		}
		return null;
	}

	/**
	 * Duplicates are not checked, so a second component with the same name is kept too, and
	 * getComponent only ever finds the earlier one.
	 */
	public void addComponent(ActionComponent comp)
	{
		_componentList.add( comp );
	}

	public Element toXMLElement(Document doc)
	{
		Element eCategoryItem = doc.createElement("Category");

		eCategoryItem.setAttribute("Name", getName());
		eCategoryItem.setAttribute("Description", getDescription());
		eCategoryItem.setAttribute("Label", getLabel());

		// Children are written in the order the components were added.
		Iterator i = _componentList.iterator();
		while (i.hasNext())
		{
			Element eComponent = ((ActionComponent)i.next()).toXMLElement(doc);
		    eCategoryItem.appendChild(eComponent);
		}
		return eCategoryItem;
	}
}
