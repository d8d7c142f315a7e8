package com.sap.xmii.odatamodeller.processor.core;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows to insert into one MDO table, in the order of the request.
 */
public class FeedData {

	private List<EntryData> entries = new ArrayList<EntryData>();

	public void addEntry(EntryData entry) {
		entries.add(entry);
	}

	public List<EntryData> getEntries() {
		return entries;
	}
}
