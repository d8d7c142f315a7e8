/*
 * Object selection dialog titled by the XTIT_LOAD_TEMPLATE key that passes the query type to its
 * parent and also keeps it.
 */
package com.sap.xmii.xacute.editors.shared.dialogs;

import java.awt.Dialog;
import java.awt.Frame;

public class TemplateSelectionDialog extends ObjectSelectionDialog {
	public static final String QUERY_FILTER = "Query";
	public static final String DISPLAY_FILTER = "Display";
	public static final String XSL = "xsl";

	/**
	 * Stays "" only until a constructor stores the QueryType argument.
	 */
	private String sQueryType = "";

	public TemplateSelectionDialog(Dialog parentDialog, String InitialValue, String QueryType, boolean AllowEdit) {
		// QueryType fills two separate parent arguments, and the final false is fixed.
		super(parentDialog, "XTIT_LOAD_TEMPLATE", QueryType, InitialValue, QueryType, AllowEdit, false);
		sQueryType = QueryType;
	}

	public TemplateSelectionDialog(Frame parentFrame, String InitialValue, String QueryType, boolean AllowEdit) {
		super(parentFrame, "XTIT_LOAD_TEMPLATE", QueryType, InitialValue, QueryType, AllowEdit, false);
		sQueryType = QueryType;
	}
}
