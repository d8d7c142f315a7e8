/*
 * Loads a sample XML document for an action configuration and stores it as the "XmlContent" static
 * input. showGenerationDialog asks the user first, then calls generate. generate fetches the
 * content through WebActions, parses it and stores it. On any failure generate shows an error,
 * resets the input through clear and returns false, and that false result triggers a second
 * warning built from the console log buffer, which is cleared afterwards.
 */
package com.sap.xmii.bls.executables.actions.web.dialogs;

import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.xml.XMLDataType;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.bls.executables.actions.web.WebActions;
import com.sap.xmii.bls.sdk.IActionConfiguration;
import com.sap.xmii.bls.sdk.IReferenceDocumentGenerator;
import com.sap.xmii.xacute.common.HostConnection;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;
import com.sap.xmii.xacute.engine.ConsoleILog;

import java.awt.Window;

import javax.swing.JOptionPane;

public class XMLLoaderDialog extends URLLoaderDialog implements IReferenceDocumentGenerator {

	private static final long serialVersionUID = 1L;

	public void clear(IActionConfiguration configuration) {
		try {
			// Resets the input to an empty XML value; any exception from the configuration is
			// swallowed, so clear never reports failure.
			configuration.setStaticInput("XmlContent", new VariantData(new XMLDataType())); //$NON-NLS-1$
		} catch (Exception e) {
			// do nothing
		}
	}

	public boolean generate(IActionConfiguration configuration) {
		boolean result = false;

		try {
			// Any Throwable from fetching, the empty check or parsing lands in the catch below,
			// which leaves result false.
			String content = WebActions.generateSampleDocument(HostConnection.getServiceConnection(), configuration);

			// if the content was empty throw
			if (content == null || content.equals("")) //$NON-NLS-1$
				throw new Exception("Loaded content was empty"); //$NON-NLS-1$

			if (!StringUtil.isNullOrEmpty(content)) {
				XMLDataType xml = new XMLDataType(XMLHandler.createDocument(content));
				configuration.setStaticInput("XmlContent", new VariantData(xml)); //$NON-NLS-1$
				result = true;
			}
		} catch (Throwable t) {
			String message = t.getMessage();
			WorkbenchOptionPane.showErrorDialog(this, message,
					Workbench.getLocalizer().getLabel("XTIT_XML_LOADER_DIALOG")); //$NON-NLS-1$
			clear(configuration);
		}

		return result;
	}

	@Override
	public void showGenerationDialog(Window parentWindow, IActionConfiguration configuration) {
		// JOptionPane.OK_OPTION has the same value as YES_OPTION, so only the Yes answer runs
		// generation; No and Cancel do nothing.
		if (JOptionPane.showConfirmDialog(parentWindow, Workbench.getLocalizer().getLabel("XTIT_GENERATE_SAMPLE"), //$NON-NLS-1$
				Workbench.getLocalizer().getLabel("XTIT_XML_LOADER_DIALOG"), JOptionPane.YES_NO_CANCEL_OPTION) == JOptionPane.OK_OPTION) { //$NON-NLS-1$
			if (!generate(configuration)) {
				WorkbenchOptionPane.showWarningDialog(parentWindow,
						Workbench.getLocalizer().getError("COULD_NOT_LOAD_XML") + '\n' + //$NON-NLS-1$
								Workbench.getLocalizer().getLabel("XFLD_ERROR") + //$NON-NLS-1$
								": " + ConsoleILog.getInstance().getBuffer()); //$NON-NLS-1$
				// Emptying the buffer here means the next warning shows only output logged after
				// this point.
				ConsoleILog.getInstance().clearBuffer();
			}
		}
	}

	public boolean initialize(IActionConfiguration configuration) {
		return true;
	}

}
