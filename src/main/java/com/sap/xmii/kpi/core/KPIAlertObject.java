package com.sap.xmii.kpi.core;

import com.sap.lhcommon.common.PrimitiveVariantData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 *  The class represents an KPI Alert object definition.
 * 
 */
public class KPIAlertObject {

	private String alertFileName;

	/*
	 * The boolean flag to set, if the alert will raise always upon every execute 
	 * of the KPI set against this object from the ListView or runtime. 
	 * Default set to false
	 */
	private boolean raiseAlertAlways = false;

	/**
	 * The alert short text formula.
	 */
	private String shortText = "";

	/**
	 * The alert long text formula.
	 */
	private String longText = "";

	//The list of placeholders (executable expression configured against them) under Short Text.
	private List<PrimitiveVariantData> shortTextPlaceholderList = new ArrayList<PrimitiveVariantData>();

	//The list of placeholders (executable expression configured against them) under Long Text.
	private List<PrimitiveVariantData> longTextPlaceholderList = new ArrayList<PrimitiveVariantData>();

	/*
	 * The map of follow-up actions attached to the alert.
	 */
	private Map<String, String> followUpActions = new HashMap<String, String>();

	/*
	 * The map of the container property names against their corresponding values.
	 * Default set to blank
	 */
	private Map<String, String> containerProperties = new HashMap<String, String>();

	//The alert formula expression.
	private String expression = "";

	/** Returns a clone of this KPI Alert object.
	 *  @return the clone of this KPI Alert object.
	 */
	public KPIAlertObject clone() {
		// The clone is shallow. Both placeholder lists and both maps are the same instances as in
		// this object, so adding to or removing from a collection on either copy changes the
		// other.
		KPIAlertObject alertObj = new KPIAlertObject();
		alertObj.setAlertFileName(this.getAlertFileName());
		alertObj.setRaiseAlertAlways(this.isRaiseAlertAlways());
		alertObj.setShortText(this.getShortText());
		alertObj.setLongText(this.getLongText());
		// This passes the map reference, not a copy. A caller that needs an independent alert must
		// build new maps and lists itself.
		alertObj.setFollowUpActions(this.getFollowUpActions());
		alertObj.setContainerProperties(this.getContainerProperties());
		alertObj.setExpression(this.getExpression()); 
		alertObj.setShortTextPlaceholderList(this.getShortTextPlaceholderList());
		alertObj.setLongTextPlaceholderList(this.getLongTextPlaceholderList());
		return alertObj;
	}

	/**
	 * Returns an integer hash code for this KPI Alert object.
	 * @return an integer hash code for this KPI Alert object.
	 */
	public int hashCode() {
		// Built from values that equals compares, so alerts that are equal hash the same.
		int result = raiseAlertAlways ? 1 : 0;
		result = 31 * result + (shortText == null ? 0 : shortText.hashCode());
		result = 31 * result + (longText == null ? 0 : longText.hashCode());
		result = 31 * result + (expression == null ? 0 : expression.trim().hashCode());
		return result;
	}

	/**
	 * Returns a boolean specifying whether some other object equals this KPI alert object.
	 * @return a boolean specifying whether some other object equals this KPI alert object.
	 */
	public boolean equals(Object obj) {
		// Any other type falls through to Object.equals, which is identity. That yields false for
		// every object that is not this one, including null.
		if (obj instanceof KPIAlertObject) {
			KPIAlertObject alertObj = (KPIAlertObject)obj;

			// alertFileName is never compared, so two alerts stored under different files still
			// count as equal when their content matches.
			if(alertObj.isRaiseAlertAlways() != this.isRaiseAlertAlways()) return false;
			// This throws NullPointerException if either short text was set to null. The same
			// holds for the long text and the expression below.
			if (!alertObj.getShortText().equals(this.getShortText())) return false;
			if (!alertObj.getLongText().equals(this.getLongText())) return false;
			// Only the expression is trimmed before comparing. For example, "a + b " equals " a +
			// b", but short and long text must match exactly, including whitespace.
			if (!alertObj.getExpression().trim().equals(this.getExpression().trim())) return false;

			// Placeholder lists are compared by position, so the same entries in a different order
			// count as unequal. Maps are compared by key, so their order does not matter.
			if(shortTextPlaceholderList.size() == alertObj.getShortTextPlaceholderList().size() && 
					longTextPlaceholderList.size() == alertObj.getLongTextPlaceholderList().size() &&
					followUpActions.size() == alertObj.getFollowUpActions().size() && 
					containerProperties.size() == alertObj.getContainerProperties().size()) {
				for (int i= 0; i < shortTextPlaceholderList.size(); i++ ) {
					PrimitiveVariantData value = shortTextPlaceholderList.get(i);
					PrimitiveVariantData newValue = alertObj.getShortTextPlaceholderList().get(i);
					// A null entry makes the alerts unequal even when both sides hold null at the
					// same position.
					if(value == null || newValue == null) return false;
					if(!value.equals(newValue)) return false;
				}
				for (int i= 0; i < longTextPlaceholderList.size(); i++ ) {
					PrimitiveVariantData value = longTextPlaceholderList.get(i);
					PrimitiveVariantData newValue = alertObj.getLongTextPlaceholderList().get(i);
					if(value == null || newValue == null) return false;
					if(!value.equals(newValue)) return false;
				}
				// Equal sizes plus every key of this map being found in the other with an equal
				// value means both maps hold the same entries. A key present only in the other map
				// would leave a key here unmatched.
				Set<String> keySet = followUpActions.keySet();
				for(String key : keySet) {
					String value = followUpActions.get(key);
					String newValue = alertObj.getFollowUpActions().get(key);
					// A key mapped to null counts as a mismatch, even against the same key mapped
					// to null, so such an alert is not equal to itself.
					if(value == null || newValue == null) return false;
					if(!value.equals(newValue)) return false;
				}
				keySet = containerProperties.keySet();
				for(String key : keySet) {
					String value = containerProperties.get(key);
					String newValue = alertObj.getContainerProperties().get(key);
					if(value == null || newValue == null) return false;
					if(!value.equals(newValue)) return false;
				}
			} else return false;

		}
		else return super.equals(obj);  //Default implementation
		// Reached only when every check passed for another KPIAlertObject. The non-alert branch
		// returns earlier.
		return true;
	}

	public String toString() {
		// This may return null, because alertFileName has no default and the clone copies it
		// as-is.
		return alertFileName;
	}

	/**
	 * Returns true if the raise alert always flag is set.
	 * @return true if the raise alert always flag is set.
	 */
	public boolean isRaiseAlertAlways() {
		return raiseAlertAlways;
	}


	/**
	 * Sets the boolean flag to set, if the alert will raise always.
	 * @param raiseAlertAlways set the boolean flag to set, if the alert will raise always.
	 */
	public void setRaiseAlertAlways(boolean raiseAlertAlways) {
		this.raiseAlertAlways = raiseAlertAlways;
	}

	/**
	 * Returns short text contained in the alert.
	 * @return the short text in the alert.
	 */
	public String getShortText() {
		return shortText;
	}

	/**
	 * Sets the alert short text formula.
	 * @param shortText alert short text formula.
	 */
	public void setShortText(String shortText) {
		this.shortText = shortText;
	}

	/**
	 * Returns long text contained in the alert.
	 * @return the long text of the alert.
	 */
	public String getLongText() {
		return longText;
	}

	/**
	 * Sets the alert long text formula.
	 * @param longText the long text formula of the alert.
	 */
	public void setLongText(String longText) {
		this.longText = longText;
	}

	/**
	 * Returns follow-up actions applied over this alert.
	 * @return  follow-up actions applied over this alert.
	 */
	public Map<String, String> getFollowUpActions() {
		return followUpActions;
	}

	/**
	 * Sets the follow-up actions applied over this alert.
	 * @param followUpActions follow-up actions applied over this alert to set.
	 */
	public void setFollowUpActions(Map<String, String> followUpActions) {
		this.followUpActions = followUpActions;
	}

	/**
	 * Returns the container properties of this alert.
	 * @return the container properties of this alert.
	 */
	public Map<String, String> getContainerProperties() {
		return containerProperties;
	}

	/**
	 * Sets the container properties of this alert.
	 * @param containerProperties container properties of this alert to set.
	 */
	public void setContainerProperties(Map<String, String> containerProperties) {
		this.containerProperties = containerProperties;
	}

	/**
	 * Returns full depot path of this KPI alert object.
	 * @return full depot path of this KPI alert object.
	 */
	public String getAlertFileName() {
		return alertFileName;
	}

	/**
	 * Sets the full depot path of this KPI alert object.
	 * @param alertFileName full depot path of this KPI alert object.
	 */
	public void setAlertFileName(String alertFileName) {
		this.alertFileName = alertFileName;
	}

	/**
	 * Returns the string containing an alert formula expression.
	 * @return the string containing an alert formula expression.
	 */
	public String getExpression() {
		return expression;
	}

	/**
	 * Sets the string containing an alert formula expression.
	 * @param expression the string containing an alert formula expression
	 */
	public void setExpression(String expression) {
		this.expression = expression;
	}

	/**
	 * Returns the list of short_text placeholder configured as executable expressions.
	 * @return the list of short_text placeholder configured as executable expressions.
	 */
	public List<PrimitiveVariantData> getShortTextPlaceholderList() {
		return shortTextPlaceholderList;
	}

	/**
	 * Sets the list of short text placeholder configured as executable expressions.
	 * @param shortTextPlaceholderList the list of short text placeholder configured as executable expressions.
	 */
	public void setShortTextPlaceholderList(List<PrimitiveVariantData> shortTextPlaceholderList) {

		// The given list is stored by reference, and null is not rejected. equals later
		// dereferences this list, so a null here breaks equals.
		this.shortTextPlaceholderList = shortTextPlaceholderList;
	}

	/**
	 * Returns the list of long text placeholder configured as executable expressions.
	 * @return the list of long text placeholder configured as executable expressions.
	 */
	public List<PrimitiveVariantData> getLongTextPlaceholderList() {
		return longTextPlaceholderList;
	}

	/**
	 * Sets the list of long text placeholder configured as executable expressions.
	 * @param longTextPlaceholderList the list of long text placeholder configured as executable expressions.
	 */
	public void setLongTextPlaceholderList(List<PrimitiveVariantData> longTextPlaceholderList) {
		this.longTextPlaceholderList = longTextPlaceholderList;
	}
}
