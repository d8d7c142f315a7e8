/*
 * Holds the settings of an XML sort-and-filter action and turns them into XSLT text. The settings
 * are four sort slots and four filter slots, each a set of plain string properties. getFilterExpr
 * chains bracketed predicates and getSortExpr emits a run of xsl:sort elements, and both skip any
 * slot whose column is empty. Separately, GenerateSampleDocument and ShowGenerateSampleDocument
 * lead to CreateSampleOutput, which copies the outer structure and column definitions of the
 * document named by the source property, with one empty row. _output is the state shared by the
 * sample methods, ClearSampleDocument and the getter, and _source is the only field rewritten on a
 * rename.
 */
package com.sap.xmii.xacute.actions.xml;

import com.sap.lhcommon.common.LHUtilFunctions;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.xml.XMLDataType;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.common.IllumXmlUtilities;
import com.sap.xmii.xacute.actions.ActionReflectionBase;
import com.sap.xmii.xacute.core.Globals;
import com.sap.xmii.xacute.core.IGenerateSample;
import com.sap.xmii.xacute.core.ILog;
import com.sap.xmii.xacute.core.INameChangeListener;
import com.sap.xmii.xacute.core.Transaction;
import com.sap.xmii.xacute.engine.ConsoleILog;
import com.sap.xmii.xacute.transaction.TransactionUtilities;

import java.awt.Window;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class GenericSortFilter extends ActionReflectionBase implements INameChangeListener, IGenerateSample {

	/**
	 * Always true, so callers that check this through the sample interface may use
	 * GenerateSampleDocument on this action.
	 */
	@Override
	public boolean supportsDocumentGeneration() {
		return true;
	}

	/**
	 * getSortExpr compares a sort type only with SORTTYPE_TEXT, so any other value, not just
	 * "number", yields data-type number.
	 */
	public static final String SORTTYPE_TEXT = "text";
	public static final String SORTTYPE_NUMBER = "number";
	public static final String[] SORTTYPE_LIST = { SORTTYPE_TEXT, SORTTYPE_NUMBER };

	/**
	 * Sort order is upper-cased before it is compared, so "ascending" or "Ascending" match, while
	 * any other value, including a typo, sorts descending.
	 */
	public static final String SORTORDER_ASCENDING = "ASCENDING";
	public static final String SORTORDER_DESCENDING = "DESCENDING";

	/**
	 * Conditions are compared with equals, so a value must match one of these strings exactly,
	 * with no surrounding spaces, to get its entity form.
	 */
	public static final String FILTERCONDITION_LESSTHAN = "<";
	public static final String FILTERCONDITION_LESSTHANOREQUALTO = "<=";
	public static final String FILTERCONDITION_EQUALS = "=";
	public static final String FILTERCONDITION_NOTEQUALS = "!=";
	public static final String FILTERCONDITION_GREATERTHAN = ">";
	public static final String FILTERCONDITION_GREATERTHANOREQUALTO = ">=";
	public static final String[] FILTERCONDITION_LIST = { FILTERCONDITION_LESSTHAN, FILTERCONDITION_LESSTHANOREQUALTO,
			FILTERCONDITION_EQUALS, FILTERCONDITION_NOTEQUALS, FILTERCONDITION_GREATERTHAN,
			FILTERCONDITION_GREATERTHANOREQUALTO };

	/**
	 * Only a filter type of exactly "text" quotes the value; any other type writes the value bare.
	 */
	public static final String FILTERTYPE_TEXT = "text";
	public static final String FILTERTYPE_NUMBER = "number";
	public static final String[] FILTERTYPE_LIST = { FILTERTYPE_TEXT, FILTERTYPE_NUMBER };

	public String GetIconPath() {
		return null;
	}

	/**
	 * Name of the transaction object that CreateSampleOutput reads; PropagateNameChange rewrites
	 * it when names change.
	 */
	private String _source;

	/**
	 * Starts as an empty XMLDataType; CreateSampleOutput and ClearSampleDocument replace it rather
	 * than edit it.
	 */
	private XMLDataType _output;

	/**
	 * Slot 1 is the primary sort key and slots 2 to 4 break ties in that order, because
	 * getSortExpr emits their xsl:sort elements in slot order.
	 */
	private String _sortcolumn1;

	private String _sorttype1;

	private String _sortorder1;

	private String _sortcolumn2;

	private String _sorttype2;

	private String _sortorder2;

	private String _sortcolumn3;

	private String _sorttype3;

	private String _sortorder3;

	private String _sortcolumn4;

	private String _sorttype4;

	private String _sortorder4;

	/**
	 * Each filter slot with a non-empty column adds one predicate, and chained predicates narrow
	 * the node set in turn, so every active condition must hold for a node to pass.
	 */
	private String _filtercolumn1;

	private String _filtertype1;

	private String _filtercondition1;

	private String _filtervalue1;

	private String _filtercolumn2;

	private String _filtertype2;

	private String _filtercondition2;

	private String _filtervalue2;

	private String _filtercolumn3;

	private String _filtertype3;

	private String _filtercondition3;

	private String _filtervalue3;

	private String _filtercolumn4;

	private String _filtertype4;

	private String _filtercondition4;

	private String _filtervalue4;

	/**
	 * Every field starts non-null because the builders call equals and toUpperCase on them
	 * directly; a null handed to a setter makes them throw NullPointerException.
	 */
	public GenericSortFilter() {
		_source = ""; //$NON-NLS-1$
		_output = new XMLDataType();
		_sortcolumn1 = ""; //$NON-NLS-1$
		_sorttype1 = SORTTYPE_TEXT;
		_sortorder1 = SORTORDER_ASCENDING;
		_sortcolumn2 = ""; //$NON-NLS-1$
		_sorttype2 = SORTTYPE_TEXT;
		_sortorder2 = SORTORDER_ASCENDING;
		_sortcolumn3 = ""; //$NON-NLS-1$
		_sorttype3 = SORTTYPE_TEXT;
		_sortorder3 = SORTORDER_ASCENDING;
		_sortcolumn4 = ""; //$NON-NLS-1$
		_sorttype4 = SORTTYPE_TEXT;
		_sortorder4 = SORTORDER_ASCENDING;
		_filtercolumn1 = ""; //$NON-NLS-1$
		_filtertype1 = FILTERTYPE_TEXT;
		_filtercondition1 = FILTERCONDITION_EQUALS;
		_filtervalue1 = ""; //$NON-NLS-1$
		_filtercolumn2 = ""; //$NON-NLS-1$
		_filtertype2 = FILTERTYPE_TEXT;
		_filtercondition2 = FILTERCONDITION_EQUALS;
		_filtervalue2 = ""; //$NON-NLS-1$
		_filtercolumn3 = ""; //$NON-NLS-1$
		_filtertype3 = FILTERTYPE_TEXT;
		_filtercondition3 = FILTERCONDITION_EQUALS;
		_filtervalue3 = ""; //$NON-NLS-1$
		_filtercolumn4 = ""; //$NON-NLS-1$
		_filtertype4 = FILTERTYPE_TEXT;
		_filtercondition4 = FILTERCONDITION_EQUALS;
		_filtervalue4 = ""; //$NON-NLS-1$
	}

	public XMLDataType getOutput() {
		return _output;
	}

	public void setOutput(XMLDataType value) {
		_output = value;
	}

	public String getSource() {
		return _source;
	}

	/**
	 * No check is made that the name exists; it is resolved only when CreateSampleOutput runs.
	 */
	public void setSource(String value) {
		_source = value;
	}

	public String getSortColumn1() {
		return _sortcolumn1;
	}

	public void setSortColumn1(String value) {
		_sortcolumn1 = value;
	}

	public String getSortType1() {
		return _sorttype1;
	}

	public void setSortType1(String value) {
		_sorttype1 = value;
	}

	public String getSortOrder1() {
		return _sortorder1;
	}

	public void setSortOrder1(String value) {
		_sortorder1 = value;
	}

	public String getFilterColumn1() {
		return _filtercolumn1;
	}

	public void setFilterColumn1(String value) {
		_filtercolumn1 = value;
	}

	public String getFilterType1() {
		return _filtertype1;
	}

	public void setFilterType1(String value) {
		_filtertype1 = value;
	}

	public String getFilterCondition1() {
		return _filtercondition1;
	}

	public void setFilterCondition1(String value) {
		_filtercondition1 = value;
	}

	public String getFilterValue1() {
		return _filtervalue1;
	}

	public void setFilterValue1(String value) {
		_filtervalue1 = value;
	}

	public String getSortColumn2() {
		return _sortcolumn2;
	}

	public void setSortColumn2(String value) {
		_sortcolumn2 = value;
	}

	public String getSortType2() {
		return _sorttype2;
	}

	public void setSortType2(String value) {
		_sorttype2 = value;
	}

	public String getSortOrder2() {
		return _sortorder2;
	}

	public void setSortOrder2(String value) {
		_sortorder2 = value;
	}

	public String getFilterColumn2() {
		return _filtercolumn2;
	}

	public void setFilterColumn2(String value) {
		_filtercolumn2 = value;
	}

	public String getFilterType2() {
		return _filtertype2;
	}

	public void setFilterType2(String value) {
		_filtertype2 = value;
	}

	public String getFilterCondition2() {
		return _filtercondition2;
	}

	public void setFilterCondition2(String value) {
		_filtercondition2 = value;
	}

	public String getFilterValue2() {
		return _filtervalue2;
	}

	public void setFilterValue2(String value) {
		_filtervalue2 = value;
	}

	public String getSortColumn3() {
		return _sortcolumn3;
	}

	public void setSortColumn3(String value) {
		_sortcolumn3 = value;
	}

	public String getSortType3() {
		return _sorttype3;
	}

	public void setSortType3(String value) {
		_sorttype3 = value;
	}

	public String getSortOrder3() {
		return _sortorder3;
	}

	public void setSortOrder3(String value) {
		_sortorder3 = value;
	}

	public String getFilterColumn3() {
		return _filtercolumn3;
	}

	public void setFilterColumn3(String value) {
		_filtercolumn3 = value;
	}

	public String getFilterType3() {
		return _filtertype3;
	}

	public void setFilterType3(String value) {
		_filtertype3 = value;
	}

	public String getFilterCondition3() {
		return _filtercondition3;
	}

	public void setFilterCondition3(String value) {
		_filtercondition3 = value;
	}

	public String getFilterValue3() {
		return _filtervalue3;
	}

	public void setFilterValue3(String value) {
		_filtervalue3 = value;
	}

	public String getSortColumn4() {
		return _sortcolumn4;
	}

	public void setSortColumn4(String value) {
		_sortcolumn4 = value;
	}

	public String getSortType4() {
		return _sorttype4;
	}

	public void setSortType4(String value) {
		_sorttype4 = value;
	}

	public String getSortOrder4() {
		return _sortorder4;
	}

	public void setSortOrder4(String value) {
		_sortorder4 = value;
	}

	public String getFilterColumn4() {
		return _filtercolumn4;
	}

	public void setFilterColumn4(String value) {
		_filtercolumn4 = value;
	}

	public String getFilterType4() {
		return _filtertype4;
	}

	public void setFilterType4(String value) {
		_filtertype4 = value;
	}

	public String getFilterCondition4() {
		return _filtercondition4;
	}

	public void setFilterCondition4(String value) {
		_filtercondition4 = value;
	}

	public String getFilterValue4() {
		return _filtervalue4;
	}

	public void setFilterValue4(String value) {
		_filtervalue4 = value;
	}

	/**
	 * Writes Value as an XPath string literal after StringUtil.normalizeForXML. XPath cannot
	 * escape a literal's own delimiter, so the delimiter is picked to differ from the apostrophe:
	 * O'Brien becomes "O'Brien" and Smith becomes 'Smith'. A null Value throws at indexOf.
	 */
	private void BuildMatchExpression(String Value, StringBuffer sbExpr) {

		// values containing an apostrophe are quoted with double quotes instead
		if (Value.indexOf('\'') >= 0) {
			sbExpr.append("\""); //$NON-NLS-1$
			sbExpr.append(StringUtil.normalizeForXML(Value));
			sbExpr.append("\""); //$NON-NLS-1$
		} else {
			sbExpr.append("'"); //$NON-NLS-1$
			sbExpr.append(StringUtil.normalizeForXML(Value));
			sbExpr.append("'"); //$NON-NLS-1$
		}
	}

	/**
	 * Joins one predicate per filter slot with a non-empty column, in slot order 1 to 4, and
	 * returns the empty string when no column is set. For example, slot 1 as Qty, ">", number 5
	 * and slot 3 as Line, "=", text A give "[Qty &gt; 5][Line = 'A']", while the empty slots 2 and
	 * 4 add nothing.
	 */
	private String getFilterExpr() {

		StringBuffer sFilter = new StringBuffer();

		if (!_filtercolumn1.equals("")) { //$NON-NLS-1$
			sFilter.append("["); //$NON-NLS-1$
			sFilter.append(_filtercolumn1);
			sFilter.append(" "); //$NON-NLS-1$

			if (_filtercondition1.equals(FILTERCONDITION_LESSTHAN)) {
				// Comparison operators are written as entity references because the predicate
				// lands inside markup, where a bare "<" breaks parsing. For example, column "Qty",
				// condition "<" and number value 5 give "[Qty &lt; 5]".
				sFilter.append("&lt;"); //$NON-NLS-1$
			} else if (_filtercondition1.equals(FILTERCONDITION_LESSTHANOREQUALTO)) {
				sFilter.append("&lt;="); //$NON-NLS-1$
			} else if (_filtercondition1.equals(FILTERCONDITION_GREATERTHAN)) {
				sFilter.append("&gt;"); //$NON-NLS-1$
			} else if (_filtercondition1.equals(FILTERCONDITION_GREATERTHANOREQUALTO)) {
				sFilter.append("&gt;="); //$NON-NLS-1$
			} else {
				// "=", "!=" and any value outside the four rewritten operators are copied as they
				// stand.
				sFilter.append(_filtercondition1);
			}

			sFilter.append(" "); //$NON-NLS-1$

			// Text type quotes the value as a string literal; for any other type the value is
			// appended bare, so it must already be a valid number expression.
			if (_filtertype1.equals(FILTERTYPE_TEXT)) {
				BuildMatchExpression(_filtervalue1, sFilter);
			} else {
				sFilter.append(_filtervalue1);
			}
			sFilter.append("]"); //$NON-NLS-1$
		}

		// Slots 2 to 4 repeat the slot 1 steps with their own fields. Each slot is checked on its
		// own, so an empty slot 2 with slot 3 set still yields slot 3's predicate.
		if (!_filtercolumn2.equals("")) { //$NON-NLS-1$
			sFilter.append("["); //$NON-NLS-1$
			sFilter.append(_filtercolumn2);
			sFilter.append(" "); //$NON-NLS-1$

			if (_filtercondition2.equals(FILTERCONDITION_LESSTHAN)) {
				sFilter.append("&lt;"); //$NON-NLS-1$
			} else if (_filtercondition2.equals(FILTERCONDITION_LESSTHANOREQUALTO)) {
				sFilter.append("&lt;="); //$NON-NLS-1$
			} else if (_filtercondition2.equals(FILTERCONDITION_GREATERTHAN)) {
				sFilter.append("&gt;"); //$NON-NLS-1$
			} else if (_filtercondition2.equals(FILTERCONDITION_GREATERTHANOREQUALTO)) {
				sFilter.append("&gt;="); //$NON-NLS-1$
			} else {
				sFilter.append(_filtercondition2);
			}

			sFilter.append(" "); //$NON-NLS-1$

			if (_filtertype2.equals(FILTERTYPE_TEXT)) {
				BuildMatchExpression(_filtervalue2, sFilter);
			} else {
				sFilter.append(_filtervalue2);
			}
			sFilter.append("]"); //$NON-NLS-1$
		}

		if (!_filtercolumn3.equals("")) { //$NON-NLS-1$
			sFilter.append("["); //$NON-NLS-1$
			sFilter.append(_filtercolumn3);
			sFilter.append(" "); //$NON-NLS-1$

			if (_filtercondition3.equals(FILTERCONDITION_LESSTHAN)) {
				sFilter.append("&lt;"); //$NON-NLS-1$
			} else if (_filtercondition3.equals(FILTERCONDITION_LESSTHANOREQUALTO)) {
				sFilter.append("&lt;="); //$NON-NLS-1$
			} else if (_filtercondition3.equals(FILTERCONDITION_GREATERTHAN)) {
				sFilter.append("&gt;"); //$NON-NLS-1$
			} else if (_filtercondition3.equals(FILTERCONDITION_GREATERTHANOREQUALTO)) {
				sFilter.append("&gt;="); //$NON-NLS-1$
			} else {
				sFilter.append(_filtercondition3);
			}

			sFilter.append(" "); //$NON-NLS-1$

			if (_filtertype3.equals(FILTERTYPE_TEXT)) {
				BuildMatchExpression(_filtervalue3, sFilter);
			} else {
				sFilter.append(_filtervalue3);
			}
			sFilter.append("]"); //$NON-NLS-1$
		}

		if (!_filtercolumn4.equals("")) { //$NON-NLS-1$
			sFilter.append("["); //$NON-NLS-1$
			sFilter.append(_filtercolumn4);
			sFilter.append(" "); //$NON-NLS-1$

			if (_filtercondition4.equals(FILTERCONDITION_LESSTHAN)) {
				sFilter.append("&lt;"); //$NON-NLS-1$
			} else if (_filtercondition4.equals(FILTERCONDITION_LESSTHANOREQUALTO)) {
				sFilter.append("&lt;="); //$NON-NLS-1$
			} else if (_filtercondition4.equals(FILTERCONDITION_GREATERTHAN)) {
				sFilter.append("&gt;"); //$NON-NLS-1$
			} else if (_filtercondition4.equals(FILTERCONDITION_GREATERTHANOREQUALTO)) {
				sFilter.append("&gt;="); //$NON-NLS-1$
			} else {
				sFilter.append(_filtercondition4);
			}

			sFilter.append(" "); //$NON-NLS-1$

			if (_filtertype4.equals(FILTERTYPE_TEXT)) {
				BuildMatchExpression(_filtervalue4, sFilter);
			} else {
				sFilter.append(_filtervalue4);
			}

			sFilter.append("]"); //$NON-NLS-1$
		}

		return sFilter.toString();
	}

	/**
	 * Emits one xsl:sort element per sort slot with a non-empty column, in slot order, and returns
	 * the empty string when no column is set. For example, column Qty with order "descending" and
	 * type number gives <xsl:sort select="Qty" order="descending" data-type="number"/>.
	 */
	public String getSortExpr() {
		StringBuffer sSortExpr = new StringBuffer();

		if (!_sortcolumn1.equals("")) { //$NON-NLS-1$
			sSortExpr.append("<xsl:sort select=\""); //$NON-NLS-1$
			sSortExpr.append(_sortcolumn1);
			sSortExpr.append("\" order=\""); //$NON-NLS-1$
			// A fixed English locale keeps the upper-casing independent of the default locale,
			// where some locales map "i" to a different capital; anything that is not ASCENDING
			// after this falls to descending.
			if (_sortorder1.toUpperCase(Locale.ENGLISH).equals(SORTORDER_ASCENDING)) {
				sSortExpr.append("ascending\" data-type=\""); //$NON-NLS-1$
				// Only the exact string "text" selects data-type text; everything else becomes
				// number.
				if (_sorttype1.equals(SORTTYPE_TEXT)) {
					sSortExpr.append("text\"/>"); //$NON-NLS-1$
				} else {
					sSortExpr.append("number\"/>"); //$NON-NLS-1$
				}
			} else {
				sSortExpr.append("descending\" data-type=\""); //$NON-NLS-1$
				if (_sorttype1.equals(SORTTYPE_TEXT)) {
					sSortExpr.append("text\"/>"); //$NON-NLS-1$
				} else {
					sSortExpr.append("number\"/>"); //$NON-NLS-1$
				}
			}
		}

		// Slots 2 to 4 follow the same steps and are independent, so an empty earlier slot does
		// not stop later ones from being emitted.
		if (!_sortcolumn2.equals("")) { //$NON-NLS-1$
			sSortExpr.append("<xsl:sort select=\""); //$NON-NLS-1$
			sSortExpr.append(_sortcolumn2);
			sSortExpr.append("\" order=\""); //$NON-NLS-1$
			if (_sortorder2.toUpperCase(Locale.ENGLISH).equals(SORTORDER_ASCENDING)) {
				sSortExpr.append("ascending\" data-type=\""); //$NON-NLS-1$
				if (_sorttype2.equals(SORTTYPE_TEXT)) {
					sSortExpr.append("text\"/>"); //$NON-NLS-1$
				} else {
					sSortExpr.append("number\"/>"); //$NON-NLS-1$
				}
			} else {
				sSortExpr.append("descending\" data-type=\""); //$NON-NLS-1$
				if (_sorttype2.equals(SORTTYPE_TEXT)) {
					sSortExpr.append("text\"/>"); //$NON-NLS-1$
				} else {
					sSortExpr.append("number\"/>"); //$NON-NLS-1$
				}
			}
		}

		if (!_sortcolumn3.equals("")) { //$NON-NLS-1$
			sSortExpr.append("<xsl:sort select=\""); //$NON-NLS-1$
			sSortExpr.append(_sortcolumn3);
			sSortExpr.append("\" order=\""); //$NON-NLS-1$
			if (_sortorder3.toUpperCase(Locale.ENGLISH).equals(SORTORDER_ASCENDING)) {
				sSortExpr.append("ascending\" data-type=\""); //$NON-NLS-1$
				if (_sorttype3.equals(SORTTYPE_TEXT)) {
					sSortExpr.append("text\"/>"); //$NON-NLS-1$
				} else {
					sSortExpr.append("number\"/>"); //$NON-NLS-1$
				}
			} else {
				sSortExpr.append("descending\" data-type=\""); //$NON-NLS-1$
				if (_sorttype3.equals(SORTTYPE_TEXT)) {
					sSortExpr.append("text\"/>"); //$NON-NLS-1$
				} else {
					sSortExpr.append("number\"/>"); //$NON-NLS-1$
				}
			}
		}

		if (!_sortcolumn4.equals("")) { //$NON-NLS-1$
			sSortExpr.append("<xsl:sort select=\""); //$NON-NLS-1$
			sSortExpr.append(_sortcolumn4);
			sSortExpr.append("\" order=\""); //$NON-NLS-1$
			if (_sortorder4.toUpperCase(Locale.ENGLISH).equals(SORTORDER_ASCENDING)) {
				sSortExpr.append("ascending\" data-type=\""); //$NON-NLS-1$
				if (_sorttype4.equals(SORTTYPE_TEXT)) {
					sSortExpr.append("text\"/>"); //$NON-NLS-1$
				} else {
					sSortExpr.append("number\"/>"); //$NON-NLS-1$
				}
			} else {
				sSortExpr.append("descending\" data-type=\""); //$NON-NLS-1$
				if (_sorttype4.equals(SORTTYPE_TEXT)) {
					sSortExpr.append("text\"/>"); //$NON-NLS-1$
				} else {
					sSortExpr.append("number\"/>"); //$NON-NLS-1$
				}
			}
		}
		return sSortExpr.toString();
	}

	/**
	 * Builds a sample that has the source's shape but no data. The root and first rowset are
	 * copied shallowly, the columns element is copied deeply, and one row gets an empty item per
	 * column. For example, a source with columns Qty and Line yields a single row with two empty
	 * items named Qty and Line.
	 */
	public void CreateSampleOutput(Transaction transaction) {

		try {

			Document doc = XMLHandler.createDocument();

			// The source name is resolved through the transaction; when no document comes back,
			// the sample is a new document with no root element.
			Document docInput = TransactionUtilities.GetReferenceDocument(transaction, TransactionUtilities
					.GetXmlObject(Globals.getInstance(), transaction, _source));

			if (docInput != null) {

				// importNode with deep set to false copies the element and its attributes but none
				// of its children, so the source rows stay behind.
				Element eRowsets = (Element) doc.importNode(docInput.getDocumentElement(), false);
				doc.appendChild(eRowsets);

				Element eRowset = (Element) doc.importNode(IllumXmlUtilities.getFirstRowsetFromDocument(docInput),
						false);
				eRowsets.appendChild(eRowset);

				// Deep import copies each column definition with its attributes and children into
				// the sample rowset.
				Element eColumns = (Element) doc.importNode(IllumXmlUtilities.getColumnsFromDocument(docInput), true);
				eRowset.appendChild(eColumns);

				Element eRow = IllumXmlUtilities.addRow(doc, eRowset);

				NodeList nlColumns = IllumXmlUtilities.getColumnListFromDocument(docInput);
				int nColumns = nlColumns.getLength();
				// Items are added in the source's column order, each named from that column's Name
				// attribute.
				for (int i = 0; i < nColumns; i++) {
					Element eColumn = (Element) nlColumns.item(i);
					IllumXmlUtilities.addItem(doc, eRow, eColumn.getAttribute("Name"), ""); //$NON-NLS-1$
				}

			}

			_output = new XMLDataType(doc, false, false);
		} catch (Exception ex) {
			_output = new XMLDataType();
		}
	}

	/**
	 * Replaces OldName with NewName inside _source through LHUtilFunctions.stringReplace; the sort
	 * and filter fields are left untouched.
	 */
	public void PropagateNameChange(String OldName, String NewName) {
		_source = LHUtilFunctions.stringReplace(_source, OldName, NewName);
	}

	/**
	 * Always returns true because CreateSampleOutput absorbs its own failures; log and runtime
	 * play no part here.
	 */
	public boolean GenerateSampleDocument(Transaction tr, ILog log, boolean runtime) {
		CreateSampleOutput(tr);
		return true;
	}

	/**
	 * parentWindow is not used and no dialog is shown; the sample is built with the console log.
	 */
	public void ShowGenerateSampleDocument(Window parentWindow, Transaction transaction) {

		GenerateSampleDocument(transaction, ConsoleILog.getInstance(), false);
	}

	/**
	 * Puts _output back into the same empty state it has after construction.
	 */
	public void ClearSampleDocument() {
		_output = new XMLDataType();
	}

}
