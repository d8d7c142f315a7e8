/*
 * Shared base for the mail action configuration dialogs; it fills alias combo boxes and loads
 * connection settings from the server over the host's service connection, not from local storage.
 * Failures are only logged to the console, leaving the caller with partly filled boxes or null.
 */
package com.sap.xmii.bls.executables.actions.mail.dialogs;

import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.bls.sdk.BaseConfigurationDialog;
import com.sap.xmii.storage.connections.MailConnProperties;
import com.sap.xmii.storage.connections.RemoteConnectionType;
import com.sap.xmii.storage.credentials.CredentialType;
import com.sap.xmii.xacute.common.ClientCatalogUtilities;
import com.sap.xmii.xacute.common.HostConnection;

import javax.swing.JComboBox;

public abstract class MailDialog
  extends BaseConfigurationDialog
{
  protected MailDialog(int initialWidth, int initialHeight, String title)
  {
    super(initialWidth, initialHeight, title);
  }
  
  protected void populateCredentialAlias(JComboBox combo) {
    try {
      // The leading empty entry lets the user pick no alias, which the actions read as a request
      // to use their explicit inputs.
      combo.addItem("");
      String[] alias = ClientCatalogUtilities.getCredentialAliasList(HostConnection.getServiceConnection(), 
        CredentialType.BLS);
      for (int i = 0; i < alias.length; i++)
        combo.addItem(alias[i]);
      // Index -1 clears the selection, so the box starts with nothing chosen rather than the empty
      // entry.
      combo.setSelectedIndex(-1);
    } catch (Exception e) {
      ConsoleLogger.error("Unable to populate credential alias names", e);
    }
  }
  
  protected void populateConnectionAlias(JComboBox combo) {
    try {
      // The selection is not cleared afterwards, so the empty entry added first stays selected.
      combo.addItem("");
      String[] alias = ClientCatalogUtilities.getConnectionAliasList(HostConnection.getServiceConnection(), 
        RemoteConnectionType.MAIL);
      for (int i = 0; i < alias.length; i++)
        combo.addItem(alias[i]);
    } catch (Exception e) {
      ConsoleLogger.error("Unable to populate conncetion alias names", e);
    }
  }
  
  /**
   * Null covers both an empty alias and a failed lookup; callers cannot tell the two apart.
   */
  protected static MailConnProperties getMailConnectionProperties(String alias) {
    MailConnProperties props = null;
    if (!StringUtil.isNullOrEmpty(alias)) {
      try {
        props = (MailConnProperties)ClientCatalogUtilities.getConnectionInfo(
          HostConnection.getServiceConnection(), RemoteConnectionType.MAIL, alias);
      } catch (Exception e) {
        ConsoleLogger.error("Unable to load connection properties", e);
      }
    }
    return props;
  }
}
