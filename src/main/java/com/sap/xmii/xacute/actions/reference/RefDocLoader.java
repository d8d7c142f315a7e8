/*
 * Keeps a reference document name and the XML content loaded for it, so the content can serve as a
 * sample document. The configuration dialog stores the chosen, path-converted name and loads it at
 * once through the catalog. Sample-generation calls pass their runtime flag to LoadDocument, which
 * picks between a database read and a catalog read over the transaction's service connection.
 * Whichever route fails, the content is reset and false is returned.
 */
package com.sap.xmii.xacute.actions.reference;

import com.sap.lhcommon.xml.XMLDataType;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.xacute.actions.ActionReflectionBase;
import com.sap.xmii.xacute.actions.file.DBFileActionHandler;
import com.sap.xmii.xacute.common.ClientCatalogUtilities;
import com.sap.xmii.xacute.core.IGenerateSample;
import com.sap.xmii.xacute.core.ILog;
import com.sap.xmii.xacute.core.Step;
import com.sap.xmii.xacute.core.Transaction;
import com.sap.xmii.xacute.editors.shared.dialogs.ReferenceDocumentSelectionDialog;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;
import com.sap.xmii.xacute.engine.ConsoleILog;

import java.awt.Window;

import org.w3c.dom.Document;

public class RefDocLoader extends ActionReflectionBase implements IGenerateSample {
	@Override
	public boolean supportsDocumentGeneration() {
		return true;
	}

	/**
	 * Only stored and returned by its accessors; nothing in this class reads it when choosing how
	 * to load.
	 */
	private boolean _loadAtRuntime = false;

	@Override
	public String GetIconPath() {
		return null;
	}

	/**
	 * Starts as a default XMLDataType and is replaced as a whole by LoadDocument and
	 * ClearSampleDocument, so getXmlContent returns whatever object was set last.
	 */
	private XMLDataType _xmlcontent = new XMLDataType();
	private String _refdocname = "";

	public XMLDataType getXmlContent() {
		return _xmlcontent;
	}

	public void setXmlContent(XMLDataType value) {
		_xmlcontent = value;
	}

	public String getReferenceDocumentName() {
		return _refdocname;
	}

	public void setReferenceDocumentName(String value) {
		_refdocname = value;
	}

	/**
	 * Loads the reference document, from the database at runtime or through the catalog at design time.
	 */
	protected boolean LoadDocument(Transaction tr, boolean runtime) {
		Document doc = null;
		// The catalog route calls tr.getServiceConnection() inside the try, so a null tr there
		// ends as a logged error and a false result rather than an escaping exception.
		if (runtime) {
			try {
				doc = DBFileActionHandler.getFileAsDocument(_refdocname, false);
			} catch (Exception e) {
				LOG.error("RefDocLoader Error", e);
				doc = null;
			}
		} else {
			try {
				doc = ClientCatalogUtilities.LoadReferenceDocument(tr.getServiceConnection(), _refdocname);
			} catch (Exception e) {
				LOG.error("RefDocLoader Error", e);
				doc = null;
			}
		}

		// A failed or null load replaces the content with a fresh object instead of keeping the
		// previous document, so old content never outlives a change of name.
		if (doc == null) {
			_xmlcontent = new XMLDataType();
			return false;
		}
		_xmlcontent = new XMLDataType(doc);

		return true;
	}

	@Override
	public int ShowConfigurationDialog(Window parentWindow, Transaction transaction, Step selectedAction) {
		ReferenceDocumentSelectionDialog dialog = new ReferenceDocumentSelectionDialog(getReferenceDocumentName(), transaction.getReadonly());
		dialog.show();
		if (dialog.wasOKPressed()) {
			String target = dialog.getSelectedFullPath();
			try {
				// If conversion throws, the error dialog is shown but the unconverted dialog path
				// is still stored and loaded below.
				target = WorkbenchUtils.convertPath("DB", target);
			} catch (Exception e1) {
				WorkbenchOptionPane.showErrorDialog(WorkbenchFrame.getInstance(), e1);
			}
			setReferenceDocumentName(target);
			// Always loads through the catalog route so the content matches the newly chosen name;
			// the boolean result is ignored, and the method returns 0 whether or not OK was
			// pressed.
			LoadDocument(transaction, false);
		}
		return 0;
	}

	public boolean isLoadAtRuntime() {
		return _loadAtRuntime;
	}

	public void setLoadAtRuntime(boolean val) {
		_loadAtRuntime = val;
	}

	@Override
	public void ClearSampleDocument() {
		_xmlcontent = new XMLDataType();
	}

	@Override
	public boolean GenerateSampleDocument(Transaction tr, ILog log, boolean runtime) {
		return LoadDocument(tr, runtime);
	}

	@Override
	public void ShowGenerateSampleDocument(Window parentWindow, Transaction transaction) {
		// Always uses the design-time catalog route, whatever isLoadAtRuntime holds.
		GenerateSampleDocument(transaction, ConsoleILog.getInstance(), false);
	}

}
