/*
 * Configures a loader action that can also generate a sample document and store it in the action's
 * static "StringContent" input; the URL, timeout, auto-encode and credential fields come from the
 * parent dialog. showGenerationDialog asks the user, generate fetches the sample over the service
 * connection, and any failure falls back to clear, which resets that input to an empty XML value.
 */
package com.sap.xmii.bls.executables.actions.web.dialogs;

import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.xml.XMLDataType;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.bls.executables.actions.web.WebActions;
import com.sap.xmii.bls.sdk.IActionConfiguration;
import com.sap.xmii.bls.sdk.IReferenceDocumentGenerator;
import com.sap.xmii.xacute.common.HostConnection;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;

import java.awt.Window;

import javax.swing.JOptionPane;

public class HTMLLoaderDialog extends URLLoaderDialog implements IReferenceDocumentGenerator {

  private static final long serialVersionUID = 1L;

  /**
   * Localizer key used as the caption of the confirmation and error dialogs; subclasses override
   * it to retitle them.
   */
  public String getTitleLabel() {
    return "XTIT_HTML_LOADER_DIALOG"; //$NON-NLS-1$
  }

  @Override
  public void clear(IActionConfiguration configuration) {
    // Failures while resetting are swallowed, so clear never throws into generate's error path.
    try {
      configuration.setStaticInput("StringContent", new VariantData(new XMLDataType())); //$NON-NLS-1$
    } catch (Exception e) {
    }
  }

  @Override
  public boolean generate(IActionConfiguration configuration) {
    boolean result = false;
    try {
      String content = WebActions.generateSampleDocument(HostConnection.getServiceConnection(), configuration);
      // Null or empty content is turned into a failure, so an empty sample is never stored.
      if (content == null || content.equals("")) //$NON-NLS-1$
        throw new Exception("Loaded content was empty");
      configuration.setStaticInput("StringContent", new VariantData(content)); //$NON-NLS-1$
      result = true;
    } catch (Throwable t) {
      WorkbenchOptionPane.showErrorDialog(this, t.getMessage(), Workbench.getLocalizer().getLabel(this
          .getTitleLabel()));
      clear(configuration);
    }
    return result;
  }

  @Override
  public void showGenerationDialog(Window parentWindow, IActionConfiguration configuration) {
    // Only Yes generates; No, Cancel or closing the prompt leaves the configuration unchanged.
    if (JOptionPane.showConfirmDialog(parentWindow, Workbench.getLocalizer().getLabel("XTIT_GENERATE_SAMPLE"), Workbench
        .getLocalizer().getLabel(this.getTitleLabel()), JOptionPane.YES_NO_CANCEL_OPTION) == JOptionPane.YES_OPTION)
      this.generate(configuration);
  }

  @Override
  public boolean initialize(IActionConfiguration configuration) {
    return true;
  }

}
