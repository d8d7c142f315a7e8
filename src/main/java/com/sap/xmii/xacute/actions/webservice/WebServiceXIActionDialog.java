/*
 * Extends the web service action dialog with a combo box for a remote credential alias, placed on
 * the authentication panel. The combo box reads its selection from a WebServiceXIAction through
 * Get and writes it back through Set, using the property name RemoteCredentialAlias.
 */
package com.sap.xmii.xacute.actions.webservice;

import com.sap.xmii.xacute.actions.xi.WebServiceXIAction;
import com.sap.xmii.xacute.core.Step;
import com.sap.xmii.xacute.core.Transaction;

import java.awt.GridBagConstraints;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class WebServiceXIActionDialog extends WebServiceActionDialog
{
  private JComboBox remoteCredentialAliasBox;

public WebServiceXIActionDialog(JDialog parentFrame, Object o,
      Transaction tr, Step selectedAction) {
    super(parentFrame, o, tr, selectedAction);
  }
  public WebServiceXIActionDialog(JFrame parentFrame, Object o,
          Transaction tr, Step selectedAction) {
        super(parentFrame, o, tr, selectedAction);
      }    
  public void createLayoutObjects(){
      // Built and filled before the base layout runs, so the combo box exists whenever
      // addToAuthenticationPanel places it.
      remoteCredentialAliasBox = new JComboBox();
      populateCredentialAlias(remoteCredentialAliasBox);
      super.createLayoutObjects();
  }
  
  protected JPanel addToAuthenticationPanel(JPanel authenticationPanel, GridBagConstraints d) {
    authenticationPanel = super.addToAuthenticationPanel(authenticationPanel, d);
    // The alias takes a new row under the base fields: a narrow label, then the combo box
    // stretched horizontally.
    d.gridy++;
    d.weightx = .1;
    d.fill = GridBagConstraints.NONE;
    authenticationPanel.add(localizer.getJLabel("XFLD_REMOTE_CREDENTIAL_ALIAS", remoteCredentialAliasBox), d);
    d.weightx = .9;
    d.fill = GridBagConstraints.HORIZONTAL;
    authenticationPanel.add(remoteCredentialAliasBox, d);
    return authenticationPanel;
  }
  public boolean performOK() {
    // The base values are applied first, then the alias; true is returned whatever the base method
    // returned.
    super.performOK();
    ((WebServiceXIAction)getAction()).Set(getTransaction(),"RemoteCredentialAlias",remoteCredentialAliasBox.getSelectedItem());
    return true;
  }
  public void setAction(Object obj)
  {
    // The action must be a WebServiceXIAction, or the cast below throws ClassCastException.
    super.setAction(obj);
    remoteCredentialAliasBox.setSelectedItem(((WebServiceXIAction)getAction()).Get(getTransaction(),"RemoteCredentialAlias"));
  }
}
