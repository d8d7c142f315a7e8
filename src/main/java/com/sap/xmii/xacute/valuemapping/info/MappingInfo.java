/*
 * Holds one value mapping: a source value, its target value, and an integer match type (the
 * constants give 1 exact, 2 contains, 3 regex). The three values round-trip through a Mapping XML
 * element as attributes. toCSV writes them as one CSV line in the column order that createHeader
 * names. The regex pattern is compiled from the source on first request and then cached. Equality
 * and hash code use only the source, so two mappings with the same source but different targets
 * count as equal.
 */
package com.sap.xmii.xacute.valuemapping.info;

import com.sap.lhcommon.common.LHUtilFunctions;
import com.sap.xmii.xacute.valuemapping.exception.ExportException;

import java.util.regex.Pattern;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class MappingInfo {
	private String source;
	private String target;
	private int matchType;
	public static final String SOURCE_ELEMENT = "SourceValue";
	public static final String TARGET_ELEMENT = "TargetValue";
	public static final String MAPPING_ELEMENT = "Mapping";
	public static final String MATCH_ELEMENT = "MatchType";
	public static final int EXACT = 1;
	public static final int CONTAINS = 2;
	public static final int REGEX = 3;
	/**
	 * Null until getCompiledRegex first runs, then reused by every later call.
	 */
	private Pattern compiledRegex;

	public MappingInfo() {
		this.source = null;
		this.target = null;
		this.matchType = 0;
		this.compiledRegex = null;
	}

	/**
	 * @param source
	 */
	public MappingInfo(String source) {
		this.source = source;
		this.target = null;
		this.matchType = 0;
		this.compiledRegex = null;
	}

	public MappingInfo(String source, String target, int matchType) {
		this.source = source;
		this.target = target;
		this.matchType = matchType;
		this.compiledRegex = null;
	}

	public String getSource() {
		return source;
	}

	public String getTarget() {
		return target;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	/**
	 * @param matchType
	 *            the matchType to set
	 */
	public void setMatchType(int matchType) {
		this.matchType = matchType;
	}

	/**
	 * @return the matchType
	 */
	public int getMatchType() {
		return matchType;
	}

	public Pattern getCompiledRegex() {
		// Compiled only on the first call; a source that is not valid regex syntax makes
		// Pattern.compile throw PatternSyntaxException here.
		if (compiledRegex == null) {
			compiledRegex = Pattern.compile(getSource());
		}
		return compiledRegex;
	}

	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("Mapping Info : Source : ").append(source).append(" Target : ").append(target);
		return buf.toString();
	}

	public static MappingInfo fromXML(Element mappingInfoNode) {
		// Per DOM, an absent attribute comes back as an empty string rather than null.
		String source = mappingInfoNode.getAttribute(SOURCE_ELEMENT);
		String target = mappingInfoNode.getAttribute(TARGET_ELEMENT);
		int matchType = 0;
		try {
			// A missing or non-numeric MatchType attribute (for example "abc") falls back to 0
			// instead of failing the whole read.
			matchType = Integer.parseInt(mappingInfoNode.getAttribute(MATCH_ELEMENT));
		} catch (NumberFormatException e) {
			matchType = 0;
		}
		return new MappingInfo(source, target, matchType);
	}

	public Element toXML(Document parentDocument) {
		Element element = parentDocument.createElement(LHUtilFunctions.xmlEncodeName(MAPPING_ELEMENT));
		// Uses the same attribute names that fromXML reads, so an element written here reads back
		// to the same three values.
		element.setAttribute(SOURCE_ELEMENT, source);
		element.setAttribute(TARGET_ELEMENT, target);
		element.setAttribute(MATCH_ELEMENT, Integer.toString(matchType));
		return element;
	}

	public String toCSV(String separator) throws ExportException {
		StringBuffer buf = new StringBuffer();
		// A separator inside a value would shift the columns, so it is rejected. For example,
		// separator "," with source "a,b" throws before anything is written.
		if (getSource().contains(separator) || getTarget().contains(separator)) {
			throw new ExportException("MAPPING_CONTAINS_SEPARATOR", new Object[] { getSource(), separator });
		}
		// Example: source "A", target "B", match type 1 and separator ";" give "A;B;1" plus a
		// newline.
		buf.append(getSource());
		buf.append(separator);
		buf.append(getTarget());
		buf.append(separator);
		buf.append(matchType);
		buf.append('\n');
		return buf.toString();
	}

	public static String createHeader(String separator) {
		StringBuffer buf = new StringBuffer();
		buf.append(SOURCE_ELEMENT);
		buf.append(separator);
		buf.append(TARGET_ELEMENT);
		buf.append(separator);
		buf.append(MATCH_ELEMENT);
		buf.append('\n');
		return buf.toString();
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof MappingInfo) {
			MappingInfo mapping = (MappingInfo) obj;
			// Compares sources only; target and match type are ignored.
			return this.source.equals(mapping.getSource());
		}
		return false;
	}

	@Override
	public int hashCode() {
		return this.source.hashCode();
	}
}
