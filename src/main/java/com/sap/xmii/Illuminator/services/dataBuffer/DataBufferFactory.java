/*
 * Maps a mode name from a request to the processor class of the same name in this package and
 * builds it by reflection. It also holds the parameter names, distribute values and error codes
 * that those processors share. Because createRequest derives the class name from the MODES entry,
 * that list and the class names must stay aligned.
 */
package com.sap.xmii.Illuminator.services.dataBuffer;

import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.system.Logger;

import java.lang.reflect.Constructor;
import java.util.Vector;

public class DataBufferFactory {
	public static final String MODE_MODE_LIST = "ModeList";
	public static final String MODE_VIEW_JOBS = "ViewJobs";
	public static final String MODE_VIEW_ENTRIES = "ViewEntries";
	public static final String MODE_VIEW_ENTRY = "ViewEntry";
	public static final String MODE_UPDATE_ENTRY = "UpdateEntry";
	public static final String MODE_PAUSE_JOB = "PauseJob";
	public static final String MODE_RESUME_JOB = "ResumeJob";
	public static final String MODE_RESET_ENTRY = "ResetEntry";

	public static final String PARAM_VALUE = "value";
	public static final String PARAM_NAME = "name";
	public static final String PARAM_STATUS = "status";
	public static final String PARAM_JOB = "job";
	public static final String PARAM_ID = "id";
	public static final String PARAM_DISTRIBUTE = "distribute";
	public static final String VALUE_DISTRIBUTE_ORIGINAL_VALUE = "OriginalValue";
	public static final String VALUE_DISTRIBUTE_ALL = "All";

	/**
	 * Package-private error codes that the processors in this package pass to ErrorHandler when a
	 * request cannot be served.
	 */
	static final String ERROR_NO_ENTRY_FOUND = "NO_ENTRY_FOUND";
	static final String ERROR_NO_ENTRY_ID = "NO_ENTRY_ID";
	static final String ERROR_NO_DATA_BUFFER_JOB = "NO_DATA_BUFFER_JOB";
    static final String ERROR_COULD_NOT_CREATE_VALUE = "COULD_NOT_CREATE_VALUE";
    static final String ERROR_NO_PROPERTY_VALUE = "NO_PROPERTY_VALUE";
    static final String ERROR_NO_PROPERTY_NAME  = "NO_PROPERTY_NAME";
	static final String ERROR_FAILED_TO_RESET_ENTRY = "FAILED_TO_RESET_ENTRY";
	static final String ERROR_INVALID_ENTRY_ID = "INVALID_ENTRY_ID";
	static final String ERROR_FAILED_TO_RESUME_JOB = "ERROR_FAILED_TO_RESUME_JOB";
	static final String ERROR_FAILED_TO_PAUSE_JOB = "ERROR_FAILED_TO_PAUSE_JOB";
	
	static final Logger LOG = new Logger(DataBufferFactory.class);

	/**
	 * Adds the success message only when no fatal message has been recorded, so an earlier failure
	 * is not followed by a success; with addEmptyQuery it also writes a query that has no dataset.
	 */
	public static final void addSuccessfulMsg(QueryData data, boolean addEmptyQuery) {
		if (data.getMessageStore().getFatalMessage() != null) {
			return; // abort
		}

		data.getMessageStore().addMessage("Successful");
		if (addEmptyQuery) {
			data.getBuilder().QueryBegin();
			data.getBuilder().QueryComplete();
		}
	}

	/**
	 * createRequest takes the first entry equal to the name ignoring case, and that entry's exact
	 * spelling becomes the class name.
	 */
	public static final String MODES[] = {
		MODE_MODE_LIST,
		MODE_VIEW_JOBS,
		MODE_VIEW_ENTRIES,
		MODE_VIEW_ENTRY,
		MODE_UPDATE_ENTRY,
		MODE_PAUSE_JOB,
		MODE_RESUME_JOB,
		MODE_RESET_ENTRY };

	public static String[] getModes() {
		// Returns the shared array itself, so writing to it changes what createRequest matches.
		return MODES;
	}

	/**
	 * creates a Queryprocessor for the given name
	 * the class name is the package name plus the mode name
	 */
	public static IRequestProcessor createRequest(String name) {
		if (name == null || name.trim().length() == 0) {
			name = MODE_MODE_LIST;
		}
		String className = null;
		for (int i = 0; i < MODES.length; i++) {
			if (name.equalsIgnoreCase(MODES[i])) {
				// The spelling from MODES is used, so a request for "viewjobs" loads ViewJobs in
				// this package.
				className = DataBufferFactory.class.getPackage().getName() + "." + MODES[i];
				break;
			}
		}
		if (className == null) { // mode not found
			return null;
		}
		// The class needs a public no-argument constructor. A missing class, a missing or failing
		// constructor, or a class that is not an IRequestProcessor all land in the catch and give
		// null, the same as an unknown mode.
		try {
			Class modeClass = Class.forName(className);
			Constructor constr = modeClass.getConstructor();
			Object mode = constr.newInstance();
			return (IRequestProcessor) mode;
		} catch (Exception e) {
		    LOG.error("Failed to create request processor", e);
			return null;
		}
	}

	
	/**
	 * Utility function for converting comma seperated filter string to
	 * an array. As this is very basic csv implementation, it does not handle
	 * quoted values
	 */
	static String[] csvToArray(String text) {
		// Splits on every comma and keeps empty pieces: "a,,b" gives a, an empty piece and b, and
		// "a," gives a and an empty piece; text without a comma comes back whole.
		if (text == null) {
			return null;
		}
		int i = text.indexOf(',');
		if (i == -1) {
			return new String[] {text};
 		}
 		Vector<String> items = new Vector<String>();
 		int begin = 0;
 		while (i != -1) {
 			items.add(text.substring(begin,i));
 			begin = i + 1;
 			i = text.indexOf(',', begin);
		}
		items.add(text.substring(begin, text.length()));
		return items.toArray(new String[0]);
	}
}
