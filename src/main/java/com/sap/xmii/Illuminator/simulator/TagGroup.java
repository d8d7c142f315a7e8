/*
 * Keeps an ordered list of tags under a group name and a parent name, filled by addTag or replaced
 * wholesale by setTags. Lookups scan the list by case-insensitive name, and the list can be copied
 * out as names, as tags, or as MetaData descriptors whose SQL type follows each tag's type and
 * whose range comes from the tag's min and max.
 */
package com.sap.xmii.Illuminator.simulator;

import com.sap.xmii.Illuminator.common.MetaData;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;

public class TagGroup {
	private ArrayList list = new ArrayList();
	private String name;
	private String parentName;

	public TagGroup(String name, String parent) {
		this.name = name;
		this.parentName = parent;
	}

	public int getCount() {
		return list.size();
	}

	public void addTag(Tag t) {
		if (t != null)
			list.add(t);
	}

	/**
	 * Linear scan that returns the first tag whose name matches ignoring case, or null when none
	 * matches.
	 */
	public Tag getTag(String name) {
		Tag tag = null;
		Tag t;
		Iterator it = list.iterator();
		while (it.hasNext()) {
			t = (Tag) it.next();
			if (t.getName().equalsIgnoreCase(name)) {
				tag = t;
				break;
			}
		}
		return tag;
	}

	public String getName() {
		return name;
	}

	public String getParentName() {
		return parentName;
	}

	public String[] getTagNames() {
		String[] tags = new String[list.size()];
		Tag t;
		Iterator it = list.iterator();
		int counter = 0;
		while (it.hasNext()) {
			t = (Tag) it.next();
			tags[counter] = t.getName();
			counter++;
		}
		return tags;
	}

	public Tag[] getTags() {
		Tag[] tags = new Tag[list.size()];
		Tag t;
		Iterator it = list.iterator();
		int counter = 0;
		while (it.hasNext()) {
			t = (Tag) it.next();
			tags[counter] = t;
			counter++;
		}
		return tags;
	}

	public MetaData[] getMetaData() {
		Tag[] tags = getTags();
		MetaData[] metadata = new MetaData[tags.length];

		for (int i = 0; i < tags.length; i++) {
			Tag t = tags[i];

			MetaData MD = new MetaData(t.getName());
			// Analog maps to DOUBLE, discrete to INTEGER and string to CHAR, and any other type
			// falls back to DOUBLE.
			if (t.getType() == Tag.ANALOG_TYPE)
				MD.setSQLDataType((short) Types.DOUBLE);
			else if (t.getType() == Tag.DISCRETE_TYPE)
				MD.setSQLDataType((short) Types.INTEGER);
			else if (t.getType() == Tag.STRING_TYPE)
				MD.setSQLDataType((short) Types.CHAR);
			else
				MD.setSQLDataType((short) Types.DOUBLE);

			MD.setMaxRange(t.getMax());
			MD.setMinRange(t.getMin());

			metadata[i] = MD;
		}

		return metadata;
	}

	/**
	 * Clears the list first, so the array replaces the group's contents; null elements are skipped
	 * by addTag.
	 */
	public void setTags(Tag[] tags) {
		list.clear();

		for (int i = 0; i < tags.length; i++) {
			Tag t = tags[i];
			addTag(t);
		}
	}
}
