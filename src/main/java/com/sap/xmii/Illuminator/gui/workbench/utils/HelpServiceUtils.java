/*
 * Opens online help for the workbench in the user's browser. A help key is resolved to a link
 * through a map fetched once from the server's help link service and kept in a static cache, then
 * shown with JavaWebStartUtilities. The context-sensitive entry point picks the key from the
 * workbench state: "wb_general" when no file is open, the selected tree category's help key when
 * one is selected, and otherwise the current file's help file name. Any failure along the way ends
 * with the default help page being shown instead.
 */
package com.sap.xmii.Illuminator.gui.workbench.utils;

import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.components.ActionPanel;
import com.sap.xmii.Illuminator.gui.workbench.core.AbstractFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.FileHolder;
import com.sap.xmii.Illuminator.gui.workbench.core.ICategory;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.common.IllumXmlUtilities;
import com.sap.xmii.common.ServiceConnection;
import com.sap.xmii.xacute.common.ClientCatalogUtilities;
import com.sap.xmii.xacute.common.JavaWebStartUtilities;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class HelpServiceUtils {

  /**
   * Static cache shared by all callers; rebuilt whenever it is null or empty, so an empty fetch is
   * retried on the next lookup.
   */
  private static Map helpLinksMap = null;
  /**
   * Fallback page shown when a key cannot be resolved or opened.
   */
  public static final String DEFAULT_HELP_URL = "http://help.sap.com/saphelp_mii151sp03/helpdata/en/43/e80b59ad40719ae10000000a1553f6/frameset.htm";

  public static void callContextSensitiveHelp() {
    try {
      //This will try to get the KEY based on the currently selected category in the workbench.
      AbstractFileInfo file = FileHolder.getInstance().getCurrentFile();
      if( file == null ) {
        callHelpService(WorkbenchFrame.getServiceConnection(), "wb_general");
      } else {
        //try to get currently selected category and use the help key from this object
        final Object selectedCategory = ActionPanel.getActionTree().getSelectedTreeNodeValue();
        // A selected category node takes priority over the current file's own help name.
        if (selectedCategory != null && selectedCategory instanceof ICategory)
          callHelpService(WorkbenchFrame.getServiceConnection(), ((ICategory)selectedCategory).getHelpKey());
        else
          callHelpService(WorkbenchFrame.getServiceConnection(), file.getHelpFileName());
      }
    } catch (Throwable t) {
      // Any throwable, including one from reading the workbench state, falls back to the general
      // key.
      ConsoleLogger.error("Could Not Find Key, Using Default", t);
      callHelpService(WorkbenchFrame.getServiceConnection(), "wb_general");
    }
  }


  public static void callWorkbenchMainHelp() {
    callHelpService(WorkbenchFrame.getServiceConnection(), "wb_general");
  }

  public static void callHelpService(ServiceConnection conn, String key) {
     try {
      // A missing key or a failed fetch throws here and lands in the catch, which opens the
      // default page.
      final String target = getHelpLink(conn, key);
       JavaWebStartUtilities.showDocument(String.valueOf(target));
    } catch (Throwable t) {
      ConsoleLogger.error(t);
      JavaWebStartUtilities.showDocument(DEFAULT_HELP_URL);
    }
  }

  public static String getHelpLink(ServiceConnection conn, String key) throws Exception {
    // A null key is reported as not found, so callHelpService shows the default page.
    if(key == null)
        throw new LHException("HELP_LINK_NOT_FOUND", key);

    // The first lookup pays for a server round trip; later lookups read only the cache.
    if( helpLinksMap == null || helpLinksMap.size() == 0 ) {
      helpLinksMap = buildHelpLinksMap(conn);
    }


    Object target = helpLinksMap.get(key);
    // Keys the server did not return are reported with the same not-found code.
    if( target == null )
      throw new LHException("HELP_LINK_NOT_FOUND", key);
    else
      return String.valueOf(target);

  }

  /**
   * Posts a HelpLinkService request over the given connection and maps each row's PropertyName to
   * its PropertyValue. Rows without a name are skipped, a null value is still stored, and a
   * repeated name keeps the last row's value.
   */
  public static Map buildHelpLinksMap(ServiceConnection conn) {
    final Map helpLinksMap = new HashMap();
    String content = "";
    Document doc = null;
    NodeList rows = null;

    StringBuffer sParams = new StringBuffer();
    sParams.append("Service=HelpLinkService");
    sParams.append("&Content-Type=text/xml");

    try {
      content = ClientCatalogUtilities.postServiceConnection(conn,
                                                             "Illuminator",
                                                             sParams.toString());

      doc = XMLHandler.createDocument(content);
      rows = IllumXmlUtilities.getRowsFromDocument(doc);
      if (rows != null && rows.getLength() > 0) {
        for (int i = 0, n = rows.getLength(); i < n; i++) {
          Object rowValue = null;
          final Node row = rows.item(i);
          final Object rowName = XMLHandler.getChildElementValueByTagNameWithNull((Element)row,
              "PropertyName");
          rowValue = XMLHandler.getChildElementValueByTagNameWithNull((Element)row, "PropertyValue");
          if(rowName != null)
            helpLinksMap.put(rowName, rowValue);
        }
      }
    } catch (Exception ex) {
      // On failure the user sees an error dialog and the rows read so far are still returned,
      // possibly none.
      WorkbenchOptionPane.showErrorDialog(WorkbenchFrame.getInstance(), ex);
    }

    return helpLinksMap;
  }
}
