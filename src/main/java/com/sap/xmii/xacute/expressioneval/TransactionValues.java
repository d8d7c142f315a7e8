/*
 * Resolves dotted variable names for the expression evaluator against a transaction's local,
 * transaction, global, inline, persistent and action scopes. lookup splits a name into a scope and
 * a property and reads the value from the matching context or property service. getKeys lists the
 * names on offer, and lookupHiddenValue supplies fixed system values such as locale, user and time
 * zone. The transaction, the optional Globals and the project name are state shared by these
 * methods.
 */
package com.sap.xmii.xacute.expressioneval;

import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.exceptions.EvaluationException;
import com.sap.lhcommon.expressioneval.ActionObjects;
import com.sap.xmii.xacute.common.HostConnection;
import com.sap.xmii.xacute.core.Context;
import com.sap.xmii.xacute.core.ContextItem;
import com.sap.xmii.xacute.core.Globals;
import com.sap.xmii.xacute.core.IMappable;
import com.sap.xmii.xacute.core.Transaction;
import com.sap.xmii.xacute.properties.utils.ClientPropertyUtilities;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * This class allows to obtain values by variable names from the transaction.
 * Note that the way the values are accessed is useful for the expression
 * evaluator that does not push a table prefix so the lookup(String name) interface
 * has to be expanded.
 */
public class TransactionValues implements ActionObjects {

	private Transaction transaction;
	/**
	 * May be null when passed to the second constructor; each use checks it first.
	 */
	private Globals globals;
	/**
	 * Read only by Inline and Persistent lookups when there is no transaction, so set it before
	 * such lookups.
	 */
	private String projectName;

	public TransactionValues(Transaction transaction) {
		globals = Globals.getInstance();
		this.transaction = transaction;
	}

	public TransactionValues(Globals globals, Transaction transaction) {
		this.globals = globals;
		this.transaction = transaction;
	}

	/**
	 * Splits at the first dot only, so Local.a.b reads property a.b from the local context. Any
	 * prefix other than the five named scopes is taken as an action name. A name without a dot, an
	 * exception in any branch, or a null or null-valued result all end in the same
	 * EvaluationException.
	 */
	public VariantData lookup(String name) throws EvaluationException {

		VariantData val = null;
		try {
			int delim = name.indexOf(".");

			if (delim > -1) {
				String area = name.substring(0, delim);
				String property = name.substring(delim + 1);

				if (area.equals("Local")) {

					val = new VariantData(transaction.getLocal().Get(
							transaction, property));

				} else if (area.equals("Transaction")) {

					val = new VariantData(transaction.getContext().Get(
							transaction, property));

				} else if (area.equals("Globals")) {

					if (globals != null) {
						val = new VariantData(globals.Get(transaction, property));
					}
				} else if (area.equals("Inline")) {
					// property type 0: inline
					if (transaction != null) {
						val = new VariantData(ClientPropertyUtilities
								.getPropertyValue(transaction
										.getServiceConnection(), 0,
										property, transaction.getFullPath()));
					} else {
						// Without a transaction, the host connection and the project name take the
						// place of the transaction's connection and full path.
						val = new VariantData(ClientPropertyUtilities
								.getPropertyValue(
										HostConnection.getServiceConnection(),
										0, property,
										getProjectName()));
					}
				} else if (area.equals("Persistent")) {
					// property type 1: persistent
					if (transaction != null) {
						val = new VariantData(ClientPropertyUtilities
								.getPropertyValue(transaction
										.getServiceConnection(),
										1, property,
										transaction.getFullPath()));
					} else {
						val = new VariantData(ClientPropertyUtilities
								.getPropertyValue(
										HostConnection.getServiceConnection(),
										1, property,
										getProjectName()));
					}
				} else {
					// The action must implement IMappable; otherwise the cast fails and the lookup
					// ends in EvaluationException.
					IMappable obj = (IMappable) transaction.getActions().Get(
							transaction, area);
					if (obj != null) {
						val = new VariantData(obj.Get(transaction, property));
					}
				}
			}

		} catch (Exception e) {
			// failures fall through to the EvaluationException below
		}

		if (val != null && !val.isNull()) {
			return val;
		}
		throw new EvaluationException("Unable to find variable '" + name + "'");
	}

	// Returns all variable keys, sorted
	public List<String> getKeys() {
		// Each key is a context's name, a dot and an item name, while actions add one key per
		// input and output parameter. The combined list is sorted in natural, case-sensitive
		// String order.
		List<String> keys = getKeysFromContext(transaction.getLocal());
		keys.addAll(getKeysFromContext(transaction.getContext()));
		keys.addAll(getKeysFromActionContext(transaction.getActions()));

		if (globals != null) {
			keys.addAll(getKeysFromContext(globals));
		}
		keys.addAll(getKeysFromContext(transaction.getPersistent()));
		keys.addAll(getKeysFromContext(transaction.getInline()));
		Collections.sort(keys);
		return keys;
	}

	private List<String> getKeysFromActionContext(Context context) {
		List<String> output = new ArrayList<String>();

		for (int i = 0; i < context.size(); i++) {
			ContextItem item = context.getContextItem(i);
			String actionName = item.getName();

			Object obj = item.getValue();
			if (obj instanceof IMappable) {
				IMappable action = (IMappable) obj;

				// A parameter listed as both input and output yields two equal keys.
				for (String inputParam : action.Inputs(transaction)) {
					output.add(actionName + "." + inputParam);
				}

				for (String outputParam : action.Outputs(transaction)) {
					output.add(actionName + "." + outputParam);
				}
			}
		}

		return output;
	}

	private static List<String> getKeysFromContext(Context context) {
		List<String> output = new ArrayList<String>();

		for (int i = 0; i < context.size(); i++) {
			ContextItem item = context.getContextItem(i);
			output.add(context.getName() + "." + item.getName());
		}

		return output;
	}

	/**
	 * Counts context items, so an action counts once however many parameters it has, and the total
	 * can differ from getKeys().size().
	 */
	public long size() {
		long size = 0;

		if (globals != null)
			size = globals.size();

		size += transaction.getLocal().size()
				+ transaction.getContext().size()
				+ transaction.getActions().size()
				+ transaction.getInline().size()
				+ transaction.getPersistent().size();
		return size;

	}

	@Override
	public VariantData lookupHiddenValue(String name) {
		// Unlike lookup, an unknown or null name returns null instead of throwing.
		if (name != null) {
			if (name.equals("id")) {
				return new VariantData(1234);
			} else if (name.equals("locale")) {
				Locale locale = Locale.getDefault();
				return new VariantData(locale.toString());
			} else if (name.equals("country")) {
				Locale locale = Locale.getDefault();
				return new VariantData(locale.getCountry());
			} else if (name.equals("lang")) {
				Locale locale = Locale.getDefault();
				return new VariantData(locale.getLanguage());
			} else if (name.equals("variant")) {
				Locale locale = Locale.getDefault();
				return new VariantData(locale.getVariant());
			} else if (name.equals("path")) {
				return new VariantData(transaction.getFullPath());
			} else if (name.equals("user")) {
				return new VariantData(transaction.getUsername());
			} else if (name.equals("timezone")) {
				// Uses the JVM's default time zone. The offset below is in milliseconds and
				// includes daylight saving at the current instant.
				TimeZone zone = new GregorianCalendar().getTimeZone();
				if (zone == null) {
					zone = Calendar.getInstance().getTimeZone();
				}

				String id = zone.getID();
				return new VariantData(id);
			} else if (name.equals("offset")) {
				TimeZone zone = new GregorianCalendar().getTimeZone();
				if (zone == null) {
					zone = Calendar.getInstance().getTimeZone();
				}

				return new VariantData(zone.getOffset(System
						.currentTimeMillis()));
			}
		}
		return null;
	}

	/**
	 * Rebuilds and sorts the full key list on every call and matches names exactly.
	 */
	public boolean containsVariable(String name) {
		return getKeys().contains(name);
	}

	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}
}
