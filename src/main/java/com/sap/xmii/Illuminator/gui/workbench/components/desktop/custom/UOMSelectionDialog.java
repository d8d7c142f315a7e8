/*
 * Shows a list of unit names from which one can be picked, and keeps the pick in selectedUOM for
 * the caller to read through getSelectedUOM. The units come from the server's unit conversion
 * export: createDialogLayout calls getUOMArray while building the list, so the network call and
 * XML parsing happen during construction. Only the constructors that take a frame or dialog build
 * the layout; the read-only flag passed to two of them disables OK.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom;

import com.sap.lhcommon.xml.XMLUtil;
import com.sap.lhcommon.xml.XPathEvaluator;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.dialogs.WorkbenchOKCancelDialog;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.ScrollableWorkbenchList;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.common.ServiceConnection;
import com.sap.xmii.common.ui.focus.GroupPanel;
import com.sap.xmii.system.Logger;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.common.ClientCatalogUtilities;
import com.sap.xmii.xacute.common.HostConnection;
import com.sap.xmii.xacute.components.UnitConversionDialog;
import com.sap.xmii.xacute.editors.shared.components.WorkbenchListModel;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class UOMSelectionDialog extends WorkbenchOKCancelDialog
{
   private static final Logger                     LOG            = new Logger(UnitConversionDialog.class);
   private ScrollableWorkbenchList                 availableUOMList;
   private JPanel                                  tablePanel     = new GroupPanel();
   /**
    * When true the OK button is disabled; it must be set before createDialogLayout runs, which the
    * constructors taking it do.
    */
   private boolean                                 readonly;
   /**
    * Empty until an entry is picked; overwritten on each selection change, and null if the
    * selection is cleared.
    */
   private String                                  selectedUOM    = "";

   /**
    * Constructor for UOMSelectionDialog.
    */
   public UOMSelectionDialog()
   {
      // Builds no layout, so the list and buttons are absent with this constructor.
      super();
   }

   /**
    * Constructor for UOMSelectionDialog.
    *
    * @param frame
    */
   public UOMSelectionDialog(Frame frame)
   {
      super(frame);
      // readonly stays false here, so OK is enabled.
      createDialogLayout();
   }

   /**
    * Constructor for UOMSelectionDialog.
    *
    * @param dialog
    * @param title
    * @param modal
    */
   public UOMSelectionDialog(Dialog dialog, String title, boolean modal, boolean readonly)
   {
      super(dialog, title, modal);
      this.readonly = readonly;
      createDialogLayout();
   }

   /**
    * Constructor for UOMSelectionDialog.
    *
    * @param frame
    * @param title
    * @param modal
    */
   public UOMSelectionDialog(Frame frame, String title, boolean modal, boolean readonly)
   {
      super(frame, title, modal);
      this.readonly = readonly;
      createDialogLayout();
   }

   /**
    * Builds the UOM list and the OK/Cancel panel
    */
   private void createDialogLayout()
   {
      setSize(new Dimension(350, 300));

      // Create the UOM list
      availableUOMList = new ScrollableWorkbenchList();
      availableUOMList.getList().setAllowChange(false);
      availableUOMList.getList().setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
      availableUOMList.getList().setModel(WorkbenchUtils.LOADING_LIST_MODEL);
      availableUOMList.getList().setDragEnabled(false);
      // getUOMArray fetches the units synchronously on the calling thread, replacing the loading
      // model before this method returns.
      availableUOMList.getList().setModel(new WorkbenchListModel(getUOMArray()));
      availableUOMList.getList().addListSelectionListener(new ListSelectionListener()
      {
         public void valueChanged(ListSelectionEvent e)
         {
            Object selectedValue = availableUOMList.getList().getSelectedValue();
            selectedUOM = (String)selectedValue;
         }
      });

      availableUOMList.setSize(new Dimension(300, 200));
      JPanel panel = new JPanel(new GridBagLayout());
      GridBagConstraints c = new GridBagConstraints();
      c.insets = ActionUtilities.standardSquareInsets;
      c.anchor = GridBagConstraints.CENTER;
      c.fill = GridBagConstraints.NONE;
      c.gridx = 0;
      c.weightx = 1.0;
      c.weighty = 1.0;
      panel.add(availableUOMList, c);
      tablePanel.setBorder(BorderFactory.createTitledBorder(Workbench.getLocalizer().getLabel("XLBL_UOM_DIALOG_NAME")));
      tablePanel.setLayout(new BorderLayout());
      tablePanel.add(panel, BorderLayout.PAGE_START);

      getContentPane().add(tablePanel, BorderLayout.CENTER);

      // okPanel comes from WorkbenchOKCancelDialog and sits below the list.
      getContentPane().add(okPanel, BorderLayout.PAGE_END);

      okPanel.getOKButton().requestFocus();
      okPanel.getOKButton().setEnabled(!readonly);
      okPanel.getCancelButton().setEnabled(true);
      // Help is always off, while Cancel stays available even in read-only mode.
      okPanel.getHelpButton().setEnabled(false);

   }

   /**
    * Gets the list of UOMs
    *
    */
   private Object[] getUOMArray()
   {
      // Collects the distinct "To" units of every conversion, in document order, before sorting.
      ArrayList uomList = new ArrayList();
      try
      {
         ServiceConnection con = HostConnection.getServiceConnection();

         // Asks the server's Configuration service for an XML export of the unit conversion table.
         String content = ClientCatalogUtilities.postServiceConnection(con, "Illuminator",
               "service=Configuration&mode=UnitConversion&type=Export");

         Document data = XMLUtil.parse(new StringReader(content));

         // Now let's get the values
         XPathEvaluator eval = new XPathEvaluator(data);
         // Each Conversion element contributes its To attribute once; e.g. conversions to kg, lb
         // and kg yield kg and lb. A Conversion without To contributes an empty string.
         NodeList items = eval.selectList("/UnitConversions/Conversion");
         for (int i = 0; i < items.getLength(); i++)
         {
            Element elem = (Element)items.item(i);
            Object toElem = elem.getAttribute("To");
            if (!uomList.contains(toElem))
            {
               uomList.add(toElem);
            }
         }

      }
      catch (Exception e)
      {
         // Any failure while connecting, posting or parsing is only logged; the units gathered so
         // far, possibly none, are still returned, so the dialog opens with a short or empty list.
         LOG.error("Couldn't parse unit conversions", e);
      }
      // Sorted in natural String order, which is case-sensitive, so uppercase names come before
      // lowercase ones.
      Collections.sort(uomList);
      return uomList.toArray();
   }

   /**
    * getSelectedUOM
    * 
    * @return the selectedUOM
    */
   public String getSelectedUOM()
   {
      return selectedUOM;
   }

   /**
    *  setSelectedUOM
    *           
    * @param selectedUOM the selectedUOM to set
    */
   public void setSelectedUOM(String selectedUOM)
   {
      this.selectedUOM = selectedUOM;
   }
}
