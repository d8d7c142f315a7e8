/*
 * Pairs a source document and a source path with the list of mappings that belong to them. The
 * object round-trips through a Source XML element, with document and path as attributes and one
 * Mapping child per mapping. toCSV returns all rows as one string for a source-level export.
 * toRuleCSV returns the same rows as a list so RuleInfo can prefix each row with rule columns.
 * Equality and hash code use only the source path.
 */
package com.sap.xmii.xacute.valuemapping.info;

import com.sap.lhcommon.common.LHUtilFunctions;
import com.sap.xmii.xacute.valuemapping.exception.ExportException;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SourceInfo {
	private String sourceDocument;
	private String sourcePath;
	private List<MappingInfo> mappingList;
	public static final String SOURCE_PATH = "SourcePath";
	public static final String SOURCE_DOCUMENT = "SourceDocument";
	public static final String SOURCE_ELEMENT = "Source";

	public SourceInfo(String sourceDocument, String sourcePath) {
		this.sourceDocument = sourceDocument;
		this.sourcePath = sourcePath;
		// Starts with an empty mapping list rather than null.
		this.mappingList = new ArrayList<MappingInfo>();
	}

	public SourceInfo(String sourceDocument, String sourcePath, List<MappingInfo> mappingList) {
		this(sourceDocument, sourcePath);
		// Replaces the empty list from the chained constructor with the caller's list object.
		this.mappingList = mappingList;
	}

	public List<MappingInfo> getMappingList() {
		return mappingList;
	}

	/**
	 * @param mappingList
	 *            the mappingList to set
	 */
	public void setMappingList(List<MappingInfo> mappingList) {
		this.mappingList = mappingList;
	}

	public String getSourceDocument() {
		return sourceDocument;
	}

	public String getSourcePath() {
		return sourcePath;
	}

	public void setSourceDocument(String sourceDocument) {
		this.sourceDocument = sourceDocument;
	}

	public void setSourcePath(String sourcePath) {
		this.sourcePath = sourcePath;
	}

	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("Source Info -- Source Path : ").append(sourcePath).append(" Source Document ").append(sourceDocument)
				.append(" Mapping List ");
		for (MappingInfo info : mappingList) {
			buf.append(info.toString());
		}
		return buf.toString();
	}

	public static SourceInfo fromXML(Element sourceInfoElement) {
		String sourcePath = sourceInfoElement.getAttribute(SOURCE_PATH);
		String sourceDocument = sourceInfoElement.getAttribute(SOURCE_DOCUMENT);
		// Collects Mapping elements at any depth below this source, in document order.
		NodeList mappingList = sourceInfoElement.getElementsByTagName(MappingInfo.MAPPING_ELEMENT);
		List<MappingInfo> mappings = new ArrayList<MappingInfo>();
		for (int i = 0; i < mappingList.getLength(); i++) {
			MappingInfo mappingInfo = MappingInfo.fromXML((Element) mappingList.item(i));
			mappings.add(mappingInfo);
		}
		return new SourceInfo(sourceDocument, sourcePath, mappings);
	}

	public Element toXML(Document parentDocument) {
		Element element = parentDocument.createElement(LHUtilFunctions.xmlEncodeName(SOURCE_ELEMENT));
		parentDocument.createElement(LHUtilFunctions.xmlEncodeName(SOURCE_DOCUMENT));
		// Attribute names match those fromXML reads, so the element reads back to the same
		// document and path.
		element.setAttribute(SOURCE_DOCUMENT, sourceDocument);
		element.setAttribute(SOURCE_PATH, sourcePath);
		if (mappingList != null) {
			for (MappingInfo info : mappingList) {
				element.appendChild(info.toXML(parentDocument));
			}
		}
		return element;
	}

	public String toCSV(String separator) throws ExportException {
		StringBuffer buf = new StringBuffer();
		// Each mapping becomes one line of path, document and the mapping's own CSV, which already
		// ends in a newline.
		if (mappingList != null && mappingList.size() > 0) {
			for (MappingInfo info : mappingList) {
				// Checked on every pass; any throw discards the partly built output, because
				// nothing is returned.
				if (getSourcePath().contains(separator) || getSourceDocument().contains(separator)) {
					throw new ExportException("SOURCE_CONTAINS_SEPARATOR", new Object[] { getSourcePath(), separator });
				}
				buf.append(getSourcePath());
				buf.append(separator);
				buf.append(getSourceDocument());
				buf.append(separator);
				// Example: path "P", document "Doc" and mapping row "A;B;1" with separator ";"
				// give "P;Doc;A;B;1" plus its newline.
				buf.append(info.toCSV(separator));
			}
		} else {
			// With no mappings, the single line is path, document and a trailing separator, for
			// example "P;Doc;" plus a newline.
			if (getSourcePath().contains(separator) || getSourceDocument().contains(separator)) {
				throw new ExportException("SOURCE_CONTAINS_SEPARATOR", new Object[] { getSourcePath(), separator });
			}
			buf.append(getSourcePath());
			buf.append(separator);
			buf.append(getSourceDocument());
			buf.append(separator);
			buf.append('\n');
		}
		return buf.toString();
	}

	/**
	 * Builds the same rows as toCSV, but returns each row as its own list entry so that the caller
	 * can prefix it. An empty or null mapping list still yields exactly one entry.
	 */
	public List<String> toRuleCSV(String separator) throws ExportException {
		StringBuffer buf = new StringBuffer();
		List<String> sources = new ArrayList<String>();
		if (mappingList != null && mappingList.size() > 0) {
			for (MappingInfo info : mappingList) {
				// Clears the shared buffer so each list entry holds only its own row and not the
				// earlier ones.
				buf.setLength(0);
				if (getSourcePath().contains(separator) || getSourceDocument().contains(separator)) {
					throw new ExportException("SOURCE_CONTAINS_SEPARATOR", new Object[] { getSourcePath(), separator });
				}
				buf.append(getSourcePath());
				buf.append(separator);
				buf.append(getSourceDocument());
				buf.append(separator);
				buf.append(info.toCSV(separator));
				sources.add(buf.toString());
			}
		} else {
			if (getSourcePath().contains(separator) || getSourceDocument().contains(separator)) {
				throw new ExportException("SOURCE_CONTAINS_SEPARATOR", new Object[] { getSourcePath(), separator });
			}
			buf.append(getSourcePath());
			buf.append(separator);
			buf.append(getSourceDocument());
			buf.append(separator);
			buf.append('\n');
			sources.add(buf.toString());
		}
		return sources;
	}

	/**
	 * Five columns in the order toCSV writes them: path, document, then the three mapping columns.
	 */
	public static String createHeader(String separator) {
		StringBuffer buf = new StringBuffer();
		buf.append(SOURCE_PATH);
		buf.append(separator);
		buf.append(SOURCE_DOCUMENT);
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
		if (obj instanceof SourceInfo) {
			SourceInfo source = (SourceInfo) obj;
			// Compares source paths only; the document and mappings are ignored.
			return this.sourcePath.equals(source.getSourcePath());
		}
		return false;
	}
	
	@Override
	public int hashCode() {
		return this.sourcePath.hashCode();
	}
}
