/*
 * Describes a named rule with a description and a list of SourceInfo entries, each of which holds
 * its own MappingInfo list, giving a rule, source, mapping tree. fromXML and toXML walk this tree
 * by calling the nested classes' own fromXML and toXML. The name is an attribute and the
 * description is a child element. toCSV flattens the tree to one line per mapping by prefixing
 * each row from SourceInfo.toRuleCSV with the rule name and description, in the column order of
 * createHeader. Equality and hash code use only the rule name.
 */
package com.sap.xmii.xacute.valuemapping.info;

import com.sap.lhcommon.common.LHUtilFunctions;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.xacute.valuemapping.exception.ExportException;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class RuleInfo {

	private String ruleName;
	private String ruleDescription;
	/**
	 * Left null by the name-only constructor; toXML and toCSV test for null before looping.
	 */
	private List<SourceInfo> sourceList;
	public static final String RULE_NAME = "RuleName";
	public static final String RULE_DESCRIPTION = "RuleDescription";
	public static final String RULE_ELEMENT = "Rule";

	/**
	 * Creates a rule with only a name and no source list.
	 * 
	 * @param ruleName
	 */
	public RuleInfo(String ruleName) {
		this.ruleName = ruleName;
	}

	public RuleInfo() {
		// Starts with an empty source list; name and description stay null.
		sourceList = new ArrayList<SourceInfo>();
	}

	public RuleInfo(String ruleName, List<SourceInfo> sourceList) {
		this(ruleName);
		// Keeps the caller's list object itself, so later changes to that list show up in this
		// rule.
		this.sourceList = sourceList;
	}

	public List<SourceInfo> getSourceList() {
		return sourceList;
	}

	public void setSourceList(List<SourceInfo> sourceList) {
		this.sourceList = sourceList;
	}

	public String getRuleName() {
		return ruleName;
	}

	public void setRuleName(String ruleName) {
		this.ruleName = ruleName;
	}

	/**
	 * @return the ruleDescription
	 */
	public String getRuleDescription() {
		return ruleDescription;
	}

	/**
	 * @param ruleDescription
	 *            the ruleDescription to set
	 */
	public void setRuleDescription(String ruleDescription) {
		this.ruleDescription = ruleDescription;
	}

	/**
	 * Returns a textual representation of the object.
	 */
	public String toString() {
		String name = getRuleName();
		// When StringUtil.isEmpty reports the name empty, "<untitled>" is shown instead.
		if (StringUtil.isEmpty(name)) {
			return "<untitled>";
		}
		return name;
	}

	public static RuleInfo fromXML(Element ruleElement) {
		String ruleName = ruleElement.getAttribute(RULE_NAME);
		String ruleDescription = XMLHandler.getElementValueByTagName(ruleElement, RULE_DESCRIPTION);
		// getElementsByTagName searches all descendants, so Source elements at any depth under the
		// rule are collected in document order.
		NodeList sources = ruleElement.getElementsByTagName(SourceInfo.SOURCE_ELEMENT);
		List<SourceInfo> sourceList = new ArrayList<SourceInfo>();
		for (int i = 0; i < sources.getLength(); i++) {
			SourceInfo sourceInfo = SourceInfo.fromXML((Element) sources.item(i));
			sourceList.add(sourceInfo);
		}
		RuleInfo ruleInfo = new RuleInfo(ruleName, sourceList);
		ruleInfo.setRuleDescription(ruleDescription);
		return ruleInfo;
	}

	public Element toXML(Document parentDocument) {
		Element element = parentDocument.createElement(LHUtilFunctions.xmlEncodeName(RULE_ELEMENT));
		element.setAttribute(RULE_NAME, ruleName);
		// The description is written as text of a child element, matching how fromXML reads it
		// through XMLHandler.
		Element ruleDescription = parentDocument.createElement(LHUtilFunctions.xmlEncodeName(RULE_DESCRIPTION));
		XMLHandler.setNodeValue(ruleDescription, this.ruleDescription);
		element.appendChild(ruleDescription);
		if (sourceList != null) {
			for (SourceInfo info : sourceList) {
				element.appendChild(info.toXML(parentDocument));
			}
		}
		return element;
	}

	public String toCSV(String separator) throws ExportException {
		StringBuffer buf = new StringBuffer();
		// With sources, one output line is written per row that toRuleCSV returns, so a source
		// with three mappings yields three lines for this rule.
		if (sourceList != null && sourceList.size() > 0) {
			for (SourceInfo info : sourceList) {
				List<String> sources = info.toRuleCSV(separator);
				for (String source : sources) {
					// Example: rule "R", description "D", separator ";" and source row
					// "P;Doc;A;B;1" give "R;D;P;Doc;A;B;1" plus its newline.
					if (!ruleName.contains(separator) && !ruleDescription.contains(separator)) {
						buf.append(ruleName);
						buf.append(separator);
						buf.append(ruleDescription);
						buf.append(separator);
						buf.append(source);
					} else {
						throw new ExportException("RULE_CONTAINS_SEPARATOR", new Object[] { ruleName });
					}
				}
			}
		} else {
			// With no sources, a single line of name, description and a trailing separator is
			// written, leaving the source and mapping columns empty.
			if (ruleName.contains(separator) || ruleDescription.contains(separator)) {
				throw new ExportException("RULE_CONTAINS_SEPARATOR", new Object[] { ruleName });
			}
			buf.append(ruleName);
			buf.append(separator);
			buf.append(ruleDescription);
			buf.append(separator);
			buf.append('\n');
		}
		return buf.toString();
	}

	/**
	 * Seven columns, in the same order as the rows toCSV writes: rule name, description, the two
	 * source columns, then the three mapping columns.
	 */
	public static String createHeader(String separator) {
		StringBuffer buf = new StringBuffer();
		buf.append(RULE_NAME);
		buf.append(separator);
		buf.append(RULE_DESCRIPTION);
		buf.append(separator);
		buf.append(SourceInfo.SOURCE_ELEMENT);
		buf.append(separator);
		buf.append(SourceInfo.SOURCE_DOCUMENT);
		buf.append(separator);
		buf.append(MappingInfo.SOURCE_ELEMENT);
		buf.append(separator);
		buf.append(MappingInfo.TARGET_ELEMENT);
		buf.append(separator);
		buf.append(MappingInfo.MATCH_ELEMENT);
		buf.append('\n');
		return buf.toString();
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof RuleInfo) {
			RuleInfo rule = (RuleInfo) obj;
			// Compares rule names only, so rules with the same name but different sources count as
			// equal.
			return this.ruleName.equals(rule.getRuleName());
		}
		return false;
	}

	@Override
	public int hashCode() {
		return this.ruleName.hashCode();
	}
}
