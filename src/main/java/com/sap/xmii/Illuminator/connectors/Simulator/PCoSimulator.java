/*
 * Serves PCo requests against the shared simulator. processRequest stores the request, reloads the
 * tag and group collections, picks a query object for the execution mode, and hands it to the data
 * path or the name path. setUpQueryType reads the parameters that processRequest sets, so it has
 * to run after setNewParameters. getQueryTags turns the comma-separated SelectedTags list into
 * PCoSimulatorTag wrappers that carry the matching display names.
 */
package com.sap.xmii.Illuminator.connectors.Simulator;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.logging.ErrorHandler;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.Illuminator.simulator.PCoSimulatorTag;
import com.sap.xmii.Illuminator.simulator.SimulatorManager;
import com.sap.xmii.Illuminator.simulator.Tag;
import com.sap.xmii.Illuminator.simulator.TagCollection;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;

public class PCoSimulator extends Simulator {

	private static final Logger LOG = new Logger(PCoSimulator.class,
			LogCategory.CONNECTOR);

	/**
	 * Only TagRetrieveQuery is remapped: with SelectedView set to Interpolate or Event it becomes
	 * History, so TagRetrieveQuery plus Event is built by the factory as a History query. Every
	 * other mode is passed through unchanged.
	 */
	protected Query setUpQueryType() {
		String Emode = getParameters().getExecMode();
		if (Emode.equals("TagRetrieveQuery")) {
			String view = getParameters().getData().getParameters()
					.getParameter("SelectedView");
			if (!StringUtil.isNullOrEmpty(view)
					&& ("Interpolate".equals(view) || "Event".equals(view))) {
				Emode = "History";
			}
		}

		Query qtype = QueryFactory.createPCoQueryType(Emode, this);
		if (qtype == null)
			ErrorHandler.handleError(this, "INVALID_EXECMODE_ERROR", Emode);
		return qtype;
	}

	public void processRequest(QueryData data) {
		// Must come first, because setUpQueryType below reads the execution mode from these
		// parameters.
		setNewParameters(data);
		if (LOG.isDebugEnabled()) {
			LOG.debug("Simulator tags are loading...");
		}
		try {
			// The tag and group collections are reloaded from the shared DefaultSimulator on every
			// request; any load failure is logged and rethrown as LHException before a query is chosen.
			com.sap.xmii.Illuminator.simulator.Simulator simulator = SimulatorManager.get("DefaultSimulator", true);
			tagCollection = simulator.getTagCollection();
			groupCollection = simulator.getGroupCollection();

			if (LOG.isDebugEnabled()) {
				LOG.debug("Loaded " + tagCollection.getCount()
						+ " simulator tags from database");
			}
		} catch (Exception e) {
			LOG.error(e);
			throw new LHException(e);
		}

		Query query = setUpQueryType();
		if(query.isDataQuery()){
			processDataQuery(query, data);
		}
		else{
			processNameQuery(query, data);
		}
	}

	/**
	 * Display names pair with tag names by position, so SelectedTags "A,B" with
	 * SelectedTagsDisplayName "x,y" shows A as x and B as y. Without display names, each wrapper
	 * gets an empty display name. Names not found among the simulator tags are reported through
	 * ErrorHandler and are not added.
	 */
	protected TagCollection getQueryTags(QueryData data) {
		TagCollection TC = new TagCollection();
		String selectedTags = data.getParameters().getParameter("SelectedTags");
		String selectedTagsDisplayName = data.getParameters().getParameter(
				"SelectedTagsDisplayName");
		String[] names = null;
		String[] displayNames = null;
		if (!StringUtil.isNullOrEmpty(selectedTags)) {
			names = selectedTags.split(",");
		}
		if (!StringUtil.isNullOrEmpty(selectedTagsDisplayName)) {
			displayNames = selectedTagsDisplayName.split(",");
		}

		if (names != null) {
			for (int i = 0; i < names.length; i++) {
				String name = names[i];
				Tag t = getTags().getTag(name);
				if (t == null) {
					ErrorHandler.handleError(this,
							"MAPPED_TAG_DOESNOT_EXIST", displayNames != null ? displayNames[i] : name);
				}
				PCoSimulatorTag pcoTag = null;
				if (displayNames != null) {
					pcoTag = new PCoSimulatorTag(t, displayNames[i]);
				} else if (t != null) {
					pcoTag = new PCoSimulatorTag(t, "");
				}
				if (t != null) {
					TC.addTag(pcoTag);
				}
			}
		}
		return TC;
	}

}
