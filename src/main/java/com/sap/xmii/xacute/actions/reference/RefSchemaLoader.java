/*
 * An action that holds a sample XML document built from one element of a reference schema. Setting
 * the schema name or the element name rebuilds the document at once, and the configuration dialog
 * sets both fields directly before rebuilding. Sample generation records a runtime flag that picks
 * the source: at runtime the schema file is read and converted here, otherwise the element is
 * loaded from the catalog over a service connection. A failed load leaves a new empty content
 * object, not the previous document.
 */
package com.sap.xmii.xacute.actions.reference;

import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.schema.SchemaToXmlConverter;
import com.sap.lhcommon.xml.XMLDataType;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.common.FileConstants;
import com.sap.xmii.common.ServiceConnection;
import com.sap.xmii.xacute.actions.ActionReflectionBase;
import com.sap.xmii.xacute.actions.file.DBFileActionHandler;
import com.sap.xmii.xacute.common.ClientCatalogUtilities;
import com.sap.xmii.xacute.common.HostConnection;
import com.sap.xmii.xacute.core.DBSchemaResolver;
import com.sap.xmii.xacute.core.IGenerateSample;
import com.sap.xmii.xacute.core.ILog;
import com.sap.xmii.xacute.core.Step;
import com.sap.xmii.xacute.core.Transaction;
import com.sap.xmii.xacute.editors.shared.dialogs.ReferenceSchemaSelectionDialog;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;
import com.sap.xmii.xacute.engine.ConsoleILog;

import java.awt.Window;

import org.w3c.dom.Document;

/**
 * The <code>RefSchemaLoader</code> class provides the access to load a Schema element as reference document
 */
public class RefSchemaLoader extends ActionReflectionBase implements IGenerateSample {

	@Override
	public boolean supportsDocumentGeneration() {
		return true;
	}

	private boolean _loadAtRuntime = false;
	/**
	 * Set only by GenerateSampleDocument, so the setters and the dialog reload in whichever mode
	 * was last recorded, which is catalog mode until then.
	 */
	private boolean _runtime = false;

	@Override
	public String GetIconPath() {
		return null;
	}

	private XMLDataType _xmlcontent = new XMLDataType();
	private String _refschemaname = "";
	private String _elementname = "";
	/**
	 * Not serialized; it is fetched on the first catalog load and reused after that.
	 */
	private transient ServiceConnection conn = null;

	public XMLDataType getXmlContent() {
		return _xmlcontent;
	}

	public void setXmlContent(XMLDataType value) {
		_xmlcontent = value;
	}

	public String getReferenceSchemaName() {
		return _refschemaname;
	}

	public void setReferenceSchemaName(String value) {
		_refschemaname = value;
		// Each setter reloads on its own. In catalog mode, setting the schema name while the
		// element name is still empty loads nothing and resets the content to an empty object.
		LoadDocument(null);
	}

	public String getElementName() {
		return _elementname;
	}

	public void setElementName(String value) {
		_elementname = value;
		LoadDocument(null);
	}

	public boolean isLoadAtRuntime() {
		return _loadAtRuntime;
	}

	public void setLoadAtRuntime(boolean val) {
		_loadAtRuntime = val;
	}

	/**
	 * Builds a sample document for the selected schema element; at runtime from the schema file, otherwise
	 * through the catalog.
	 */
	protected boolean LoadDocument(ILog log) {
		// The setters pass null, so their errors still go to the console log.
		if (log == null)
			log = ConsoleILog.getInstance();
		Document doc = null;
		if (_runtime) {
			try {
				Document xsl = DBFileActionHandler.getFileAsDocument(_refschemaname);
				// The resolver is built from the schema's path, and the converter returns instance
				// text for the element, which is then parsed.
				String sOutput = SchemaToXmlConverter.CreateInstanceContentFromSchema(new DBSchemaResolver(
						FileConstants.getPath(_refschemaname)), xsl, _elementname);
				doc = XMLHandler.createDocument(sOutput);
			} catch (Exception e) {
				LOG.error("RefSchemaLoader Error", e);
				doc = null;
				log.error(e.getLocalizedMessage());
			}
		} else {
			try {
				if (conn == null)
					conn = HostConnection.getServiceConnection();
				// A null or empty element name skips the catalog call and leaves doc null, which
				// counts as a failed load below.
				if (_elementname != null && _elementname.length() != 0) {
					doc = ClientCatalogUtilities.LoadSchemaElement(conn, _refschemaname, _elementname);
				}
			} catch (Throwable t) {
				ConsoleLogger.error(t);
				// t.getMessage() may be null, in which case the exception's own text is used
				// instead.
				StringBuffer msg = new StringBuffer(t.getMessage() != null ? t.getMessage() : t.toString());
				msg.append("  ").append(
						Workbench.getLocalizer().getError("REFSCHEMA_IMPORT_HAS_FAILED",
								_refschemaname + ", " + _elementname));
				ConsoleLogger.error(msg);
				WorkbenchOptionPane.showErrorDialog(WorkbenchFrame.getInstance(), msg.toString());
				doc = null;
			}
		}

		// A failed load stores a fresh empty object, never null; only ClearSampleDocument sets the
		// content to null.
		if (doc == null) {
			_xmlcontent = new XMLDataType();
			return false;
		}
		_xmlcontent = new XMLDataType(doc);

		return true;
	}

	@Override
	public int ShowConfigurationDialog(Window parentWindow, Transaction transaction, Step selectedAction) {
		ReferenceSchemaSelectionDialog dialog = null;
		dialog = new ReferenceSchemaSelectionDialog(getReferenceSchemaName(), getElementName(), transaction.getReadonly());

		dialog.show();
		if (dialog.wasOKPressed()) {
			String target = dialog.getSelectedFullPath();
			try {
				target = WorkbenchUtils.convertPath("DB", target);
			} catch (Exception e1) {
				WorkbenchOptionPane.showErrorDialog(WorkbenchFrame.getInstance(), e1);
			}
			_refschemaname = target;
			_elementname = dialog.getSelectedElementName();
			LoadDocument(ConsoleILog.getInstance());
		}
		// Returns 0 whether OK was pressed or the dialog was cancelled.
		return 0;
	}

	@Override
	public void ClearSampleDocument() {
		_xmlcontent = null;
	}

	@Override
	public boolean GenerateSampleDocument(Transaction tr, ILog log, boolean runtime) {
		_runtime = runtime;
		return LoadDocument(log);
	}

	@Override
	public void ShowGenerateSampleDocument(Window parentWindow, Transaction transaction) {
		// Always uses catalog mode, which also sets the flag that later setter reloads use.
		GenerateSampleDocument(transaction, ConsoleILog.getInstance(), false);
	}

}
