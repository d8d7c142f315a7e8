/*
 * Edits the settings of an IlluminatorChart action in a Swing dialog: the query and display
 * templates, the query parameter list, the response timeout, and the image width, height and
 * format. setAction copies the action's values into the fields and the parameter table. Button
 * clicks and table row selection then edit those fields and the table model. performOK validates
 * the numbers and writes everything back to the action. The table model is the shared state
 * between the table, the add/delete/clear buttons and performOK. layoutMainPanel and setAction
 * dereference components built in createLayoutObjects, so createLayoutObjects must run before
 * either of them.
 */
package com.sap.xmii.xacute.actions.illuminator.charts;

import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.WorkbenchScrollPane;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.NoHTMLTableCellRenderer;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTable;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTextField;
import com.sap.xmii.common.ui.focus.GroupPanel;
import com.sap.xmii.xacute.actions.illuminator.shared.NameValuePairTableModel;
import com.sap.xmii.xacute.actions.illuminator.shared.ParameterSelectionDialog;
import com.sap.xmii.xacute.actions.shared.AbstractActionDialog;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.core.NameValuePair;
import com.sap.xmii.xacute.core.NameValuePairList;
import com.sap.xmii.xacute.core.Step;
import com.sap.xmii.xacute.core.Transaction;
import com.sap.xmii.xacute.editors.shared.components.JNumericTextField;
import com.sap.xmii.xacute.editors.shared.dialogs.TemplateSelectionDialog;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The dialog is the single ActionListener for all its buttons and the ListSelectionListener of the
 * parameter table. Handlers tell events apart by source identity, not by label.
 */
public class IlluminatorChartDialog extends AbstractActionDialog implements ActionListener, ListSelectionListener
{
   /**
	 * The table containing all parameters.
	 */
   private JTable parameterTable;
   /**
	 * The table model managing the content of the parameterTable.
	 */
   private NameValuePairTableModel parameterTableModel;
   /**
	 * Button for resetting the query template to empty.
	 */
   private JButton resetQueryButton;
   /**
	 * Field for holding the query template name.
	 */
   private JTextField queryTemplateField;
   /**
	 * Field for holding the currently selected parameter name
	 */
   private JTextField parameterNameField;
   /**
	 * The filed for holing currently selected parameter value.
	 */
   private JTextField parameterValueField;
   /**
	 * The input field for setting the response timeout
	 */
   private JNumericTextField responseTimeoutField;
   /**
	 * Button for choosing the query template.
	 */
   private JButton queryTemplateChooserButton;
   /**
	 * Button for choosing the parameters a query template uses. 
	 */
   private JButton parameterNameChooserButton;
   /**
	 * Field for holding the display template name.
	 */
   private JTextField displayTemplateField;
   /**
	 * Button for resetting the display template to empty.
	 */
   private JButton resetDisplayButton;

   /** Button to choose a template. */
   private JButton displayTemplateChooserButton;
   
   /** Input field for specifying the image width. */
   private JNumericTextField imageWidthField;
   
   /** Input field for specifying the image height. */
   private JNumericTextField imageHeightField;
   
   /** Combo box used to view all mime types used in producing charts. */
   private JComboBox imageFormatBox;
   
   /**Button for adding parameters to the list*/
   private JButton addParamButton;
   /**Button for deleting parameters*/
   private JButton deleteParamButton;
   /**Button to clear all parameters*/
   private JButton clearParamsButton;

	/**
	 * This constructor creates a new IlluminatorChartDialog instance.
	 *
	 * @param parent the parent JFrame instance for this dialog
	 */
   public IlluminatorChartDialog(JFrame parent, Object action, Transaction transa, Step actionStep)
   {
      // No components are built here; every component field stays null until createLayoutObjects
      // runs.
      super(parent, action, transa, actionStep);
   }

   public IlluminatorChartDialog(JDialog parent, Object action, Transaction transa, Step actionStep)
   {
      super(parent, action, transa, actionStep);
   }


   public void prepareDialog()
   {
      // Fixed initial size of 675 by 500 pixels, applied before the title is chosen.
      this.setSize(675, 500);
      
      // Uses exact class equality rather than instanceof, so only an action whose runtime class is
      // exactly IlluminatorSPCChart gets the SPC title. Any other class, including a subclass of
      // it, gets the generic chart title.
      if (getAction().getClass() == IlluminatorSPCChart.class)
      {
         this.setTitle(Workbench.getLocalizer().getLabel("XTIT_SPC_CHART_CONFIG"));
      }
      else
      {
         this.setTitle(Workbench.getLocalizer().getLabel("XTIT_CHART_CONFIGURATION"));
      }
      
   }

	/**
	 * Creates all needed layout components for this dialog.
	 */
   public void createLayoutObjects()
   {
      // The model is created first because the table wraps it. The buttons, valueChanged and
      // performOK all read and change this same model instance.
      parameterTableModel = new NameValuePairTableModel();
      parameterTable      = new WorkbenchTable(parameterTableModel);
      
      // Do not render the values as HTML to not allow messing up the formatting
      parameterTable.getColumnModel().getColumn(0).setCellRenderer(new NoHTMLTableCellRenderer(0));
      // Columns 0 and 1 hold the parameter name and value, and both get the non-HTML renderer.
      parameterTable.getColumnModel().getColumn(1).setCellRenderer(new NoHTMLTableCellRenderer(1));
      
      parameterTable.setRowSelectionAllowed(true);
      // Selecting a row triggers valueChanged, which copies that row's name and value into the two
      // edit fields.
      parameterTable.getSelectionModel().addListSelectionListener(this);
      
      // Set the focus traversal keys here so they do not propagate to every object in the dialog
      parameterTable.setFocusable(true);
      // With traversal keys disabled, Tab no longer moves focus by itself and reaches the
      // keyReleased handler below, which decides what Tab does.
      parameterTable.setFocusTraversalKeysEnabled(false);
      parameterTable.addKeyListener(new KeyAdapter()
      {
         public void keyReleased(KeyEvent e)
         {
            if (e.getKeyCode() == KeyEvent.VK_TAB)
            {
               // The first Tab with no row selected selects row 0, which also fills the edit
               // fields through valueChanged. The next Tab moves focus on. In an empty table Tab
               // does nothing, so focus stays in the table.
               if (parameterTable.getSelectedRow() == -1)
               {
                  // No cell  selected - select the first, if there is any
                  if (parameterTableModel.getSize() > 0)
                  {
                     parameterTable.setRowSelectionInterval(0, 0);
                  }
               } else
               {
                  // The row and the column is already there, so transfer focus
                  parameterTable.transferFocus();
               }
            }
         }
      }
      );
      
      // The four text fields are 20 columns wide. Their text is read back in performOK and
      // actionPerformed.
      queryTemplateField     = new WorkbenchTextField(20);
      displayTemplateField   = new WorkbenchTextField(20);
      parameterNameField     = new WorkbenchTextField(20);
      parameterValueField    = new WorkbenchTextField(20);
      
      // Numeric fields whose getInt is parsed in performOK; the timeout is in seconds, per the
      // label key.
      responseTimeoutField = new JNumericTextField(5);
      
      imageWidthField  = new JNumericTextField(5);
      imageHeightField = new JNumericTextField(5);
      
      // The list of choices comes from ActionUtilities.IMAGE_MIME_TYPES, and setAction selects the
      // action's current format from it.
      imageFormatBox = new JComboBox(ActionUtilities.IMAGE_MIME_TYPES);
      
      // The query and display chooser buttons share one label, so actionPerformed can only
      // distinguish them by reference.
      queryTemplateChooserButton   = new JButton(Workbench.getLocalizer().getLabel("XMIT_LOAD"));
      queryTemplateChooserButton.addActionListener(this);

      displayTemplateChooserButton   = new JButton(Workbench.getLocalizer().getLabel("XMIT_LOAD"));
      displayTemplateChooserButton.addActionListener(this);

      parameterNameChooserButton   = new JButton(Workbench.getLocalizer().getLabel("XFLD_PARAMETERS"));
      parameterNameChooserButton.addActionListener(this);

      // The two reset buttons also share a label; each clears only its own template field.
      resetQueryButton = new JButton(Workbench.getLocalizer().getLabel("XBUT_RESET"));
      resetQueryButton.addActionListener(this);
      resetDisplayButton = new JButton(Workbench.getLocalizer().getLabel("XBUT_RESET"));
      resetDisplayButton.addActionListener(this);

      addParamButton = new JButton(Workbench.getLocalizer().getLabel("XBUT_ADD_PARAM"));
      addParamButton.addActionListener(this);
      
      deleteParamButton = new JButton(Workbench.getLocalizer().getLabel("XBUT_DELETE_PARAM"));
      deleteParamButton.addActionListener(this);
      
      clearParamsButton = new JButton(Workbench.getLocalizer().getLabel("XBUT_CLEAR_PARAMS"));
      clearParamsButton.addActionListener(this);
   }


   public void layoutMainPanel()
   {
      
      // The query panel grid has these rows: parameters label, table, query template, display
      // template, parameter name, parameter value, add/delete/clear buttons, and timeout. Most
      // field rows have a label, a field and a button panel in three columns.
      JPanel queryParamsPanel = new GroupPanel(new GridBagLayout());

      queryParamsPanel.setBorder(BorderFactory.createTitledBorder(Workbench.getLocalizer().getLabel("XGRP_QUERY_PARAMS")));
      
      GridBagConstraints d = new GridBagConstraints();
      
      // gridwidth 3 lets the label and the table span all three columns of the field rows below.
      d.gridwidth = 3;
      
      // One constraints object is reused for every add, so each property stays in force until it
      // is reassigned. That is why fill, weightx and anchor are reset before each component.
      d.insets = ActionUtilities.standardRectangleInsets ;
      d.fill = GridBagConstraints.BOTH;
      d.anchor = GridBagConstraints.LINE_START;
      d.weightx = 1.0;
      d.weighty = 0;
      d.gridy   = 0;
      queryParamsPanel.add(Workbench.getLocalizer().getJLabel("XFLD_PARAMETERS", parameterTable), d);
      
      d.fill = GridBagConstraints.BOTH;
      d.anchor = GridBagConstraints.CENTER;
      d.weightx = 1.0;
      // Of the rows in this panel, only the table row gets vertical weight (0.6), so it absorbs
      // extra height when the dialog grows.
      d.weighty = 0.6;      
      d.gridy++;
      queryParamsPanel.add(new WorkbenchScrollPane(parameterTable), d);

      d.gridwidth = 1;
      d.fill = GridBagConstraints.NONE;
      d.weightx = 0;
      d.weighty = 0;      
      d.anchor   = GridBagConstraints.LINE_START;
      // gridx RELATIVE puts each later add in the next column of the same row: the label in column
      // 0, the field in column 1 and the button panel in column 2.
      d.gridx = GridBagConstraints.RELATIVE;
      d.gridy++;
      queryParamsPanel.add(Workbench.getLocalizer().getJLabel("XRBL_QUERY_TEMPLATE", queryTemplateField, KeyEvent.VK_Q), d);
      // Only the text field stretches horizontally (weightx 1.0); the label and the button panel
      // keep their preferred width.
      d.fill = GridBagConstraints.HORIZONTAL;
      d.weightx = 1.0;
      queryParamsPanel.add(queryTemplateField, d);
      
      JPanel resetPanel = new JPanel();
      resetPanel.add(queryTemplateChooserButton);
      resetPanel.add(resetQueryButton);
      
      d.fill = GridBagConstraints.NONE;
      d.weightx = 0;
      d.anchor = GridBagConstraints.LINE_START;
      queryParamsPanel.add(resetPanel, d);

      d.gridwidth = 1;
      d.fill = GridBagConstraints.NONE;
      d.weightx = 0.0;
      d.weighty = 0;      
      d.anchor   = GridBagConstraints.LINE_START;
      d.gridx = GridBagConstraints.RELATIVE;
      d.gridy++;
      queryParamsPanel.add(Workbench.getLocalizer().getJLabel("XFLD_DISPLAY_TEMPLATE", displayTemplateField, KeyEvent.VK_D), d);
      
      d.fill = GridBagConstraints.HORIZONTAL;
      d.weightx = 1.0;
      queryParamsPanel.add(displayTemplateField, d);

      JPanel displayResetPanel = new JPanel();
      displayResetPanel.add(displayTemplateChooserButton);
      displayResetPanel.add(resetDisplayButton);

      d.fill = GridBagConstraints.NONE;
      d.weightx = 0;
      d.anchor = GridBagConstraints.LINE_START;
      queryParamsPanel.add(displayResetPanel, d);
      
      d.fill = GridBagConstraints.NONE;
      d.weightx = 0.0;
      d.weighty = 0;      
      d.gridx = GridBagConstraints.RELATIVE;
      d.gridy++;
      queryParamsPanel.add(Workbench.getLocalizer().getJLabel("XFLD_PARAM_NAME", parameterNameField, KeyEvent.VK_N), d);

      d.fill = GridBagConstraints.HORIZONTAL;
      d.weightx = 1.0;
      queryParamsPanel.add(parameterNameField, d);
      
      JPanel paramNameButtonPanel = new JPanel();
      paramNameButtonPanel.add(parameterNameChooserButton);
      d.anchor = GridBagConstraints.LINE_START;
      d.fill = GridBagConstraints.NONE;
      d.weightx = 0;
      queryParamsPanel.add(paramNameButtonPanel, d);
      
      d.gridwidth = 1;
      d.fill = GridBagConstraints.NONE;
      d.weightx = 0.0;
      d.weighty = 0;      
      d.gridx = GridBagConstraints.RELATIVE;
      d.gridy++;
      queryParamsPanel.add(Workbench.getLocalizer().getJLabel("XFLD_PARAM_VALUE", parameterValueField, KeyEvent.VK_V), d);
      
      d.fill = GridBagConstraints.HORIZONTAL;
      d.weightx = 1.0;  
      queryParamsPanel.add(parameterValueField, d);
      
      //layout button panel
      JPanel buttonPanel = layoutButtonPanel();
      // The add/delete/clear row gets the larger section-break spacing and spans four columns,
      // centered.
      d.insets  = ActionUtilities.sectionBreakInsets;
      d.fill = GridBagConstraints.NONE;
      d.weightx = 0;
      d.gridy++;
      d.gridwidth= 4;
      d.anchor = GridBagConstraints.CENTER;
      queryParamsPanel.add(buttonPanel, d);
      
      // These insets remain in effect for the timeout label and field, which are the last
      // components of this panel.
      d.insets   = ActionUtilities.verticalBreakInsets;
      d.gridwidth = 1;
      d.anchor   = GridBagConstraints.LINE_START;
      d.gridy++;
      queryParamsPanel.add(Workbench.getLocalizer().getJLabel("XFLD_RESPONSE_TIMEOUT_SECONDS", responseTimeoutField, KeyEvent.VK_T), d);

      // A small weight of 0.1 lets the timeout field grow only a little compared with the template
      // fields above.
      d.weightx = 0.1;
      d.fill  = GridBagConstraints.HORIZONTAL;   
      queryParamsPanel.add(responseTimeoutField, d);

      JPanel imageParamsPanel = new GroupPanel(new GridBagLayout());
      imageParamsPanel.setBorder(BorderFactory.createTitledBorder(Workbench.getLocalizer().getLabel("XGRP_IMAGE_PARAMS")));
      
      // A separate constraints object for the image panel. Its gridx stays at the default
      // RELATIVE, so each row places the label and then the field or combo box.
      GridBagConstraints imgParamCon = new GridBagConstraints();
      imgParamCon.insets = ActionUtilities.standardRectangleInsets;
      
      imgParamCon.gridy = 0;
      imgParamCon.fill   = GridBagConstraints.NONE;
      imgParamCon.anchor = GridBagConstraints.LINE_START;
      imgParamCon.weightx = 0.0;
      imageParamsPanel.add(Workbench.getLocalizer().getJLabel("XFLD_WIDTH", imageWidthField, KeyEvent.VK_I), imgParamCon);
      imgParamCon.weightx = 1.0;
      imageParamsPanel.add(imageWidthField, imgParamCon);

      imgParamCon.gridy++;
      imgParamCon.weightx = 0.0;
      imageParamsPanel.add(Workbench.getLocalizer().getJLabel("XFLD_HEIGHT", imageHeightField, KeyEvent.VK_H), imgParamCon);
      imgParamCon.weightx = 1.0;
      imageParamsPanel.add(imageHeightField, imgParamCon);
      
      imgParamCon.gridy++;
      imgParamCon.weightx = 0.0;
      imageParamsPanel.add(Workbench.getLocalizer().getJLabel("XGRP_IMAGE_FORMAT", imageFormatBox, KeyEvent.VK_F), imgParamCon);
      imgParamCon.weightx = 1.0;
      imageParamsPanel.add(imageFormatBox, imgParamCon);
      
      // The content pane stacks three rows: the query panel, the image panel and okPanel. okPanel
      // is not declared in this class, so it comes from the superclass.
      GridBagConstraints c = new GridBagConstraints();
      getContentPane().setLayout(new GridBagLayout());
      
      c.weightx = 1.0;
      // The query panel takes most of the extra height (0.8) and okPanel a little (0.1), while the
      // image panel keeps its preferred height.
      c.weighty = 0.8;
      c.fill   = GridBagConstraints.BOTH;
      c.gridy = 0;
      getContentPane().add(queryParamsPanel, c);

      c.weightx = 1.0;
      c.weighty = 0.0;
      c.fill   = GridBagConstraints.BOTH;
      c.anchor   = GridBagConstraints.LINE_START;
      c.gridy++;
      getContentPane().add(imageParamsPanel, c);
      
      c.weightx = 1.0;
      c.weighty = 0.1;
      c.fill = GridBagConstraints.NONE;
      c.anchor = GridBagConstraints.LINE_END;
      c.gridy++;
      // okPanel is not stretched and is aligned to the line end.
      getContentPane().add(okPanel, c);
   }

   /**
    * Builds the add/delete/clear row. The insets leave 20 pixels between neighbouring buttons (10
    * on each side) and none at the outer edges.
    */
   public JPanel layoutButtonPanel()
   {
      JPanel buttonPanel = new JPanel();
      buttonPanel.setLayout(new GridBagLayout());
      GridBagConstraints d = new GridBagConstraints();
      
      d.insets  = new Insets(0, 0, 0, 10);
      buttonPanel.add(addParamButton, d);
      
      d.insets = new Insets(0, 10, 0, 10);
      buttonPanel.add(deleteParamButton, d);
      
      d.insets = new Insets(0, 10, 0, 0);
      buttonPanel.add(clearParamsButton, d);
      
      return buttonPanel;
   }

   /**
    * All three numbers are parsed before any check. A parse failure in any of them is logged and
    * returns false without touching the action.
    */
   public boolean performOK()
   {
      try
      {
      	int responseTimeout = responseTimeoutField.getInt();
         
         // Ensure dimensions are not negative
      	int width  = imageWidthField.getInt();
         int height = imageHeightField.getInt();
         
         // Negative width, height or timeout throws a RuntimeException carrying the localized
         // message. It is not caught here and reaches the caller. Because these checks run before
         // any setter, a rejected value leaves the action unchanged. Zero passes all three checks.
         if (width < 0)
         {
            throw new RuntimeException(localizer.getError("INVALID_APPLET_SIZE"));
         }
         
         if (height < 0)
         {
            throw new RuntimeException(localizer.getError("INVALID_APPLET_SIZE"));
         }

         if (responseTimeout < 0)
         {
            throw new RuntimeException(localizer.getError("INVALID_TIMEOUT"));
         }

         ((IlluminatorChart) getAction()).setQueryTemplate(queryTemplateField.getText());
         ((IlluminatorChart) getAction()).setDisplayTemplate(displayTemplateField.getText());
         ((IlluminatorChart) getAction()).setQueryParameters((NameValuePairList) parameterTableModel.getPairList().clone());
         ((IlluminatorChart) getAction()).setTimeout(responseTimeout);

         ((IlluminatorChart) getAction()).Set(getTransaction(), "Width", width);
         ((IlluminatorChart) getAction()).Set(getTransaction(), "Height", height);
         
         ((IlluminatorChart) getAction()).setImageFormat((String) imageFormatBox.getSelectedItem());
         
         // The table is emptied after the values are stored. The parameter list was handed over as
         // a clone, so the action holds a separate list object from the model's own.
         // LoadParameters then runs against the transaction with the new settings.
         parameterTableModel.removeAll();
         ((IlluminatorChart) getAction()).LoadParameters(getTransaction());
      }
      catch (NumberFormatException ex)
      {
         ConsoleLogger.error(ex);
         return false;
      }
      // Reached only when parsing and all range checks succeeded and every value was written to
      // the action.
      return true;
   }
   /**
    * Refills every field from getAction(). The table is emptied first so that repeated calls do
    * not stack duplicate rows.
    */
   public void setAction(Object value)
	{
      parameterTableModel.removeAll();
      queryTemplateField.setText((((IlluminatorChart) getAction()).getQueryTemplate()));
      displayTemplateField.setText(((IlluminatorChart) getAction()).getDisplayTemplate());
      // Setting null clears the edit fields, so no stale selection from an earlier call remains.
      parameterNameField.setText(null);
      parameterValueField.setText(null);
      // The timeout is shown as stored in the action; performOK reads it back with getInt.
      responseTimeoutField.setText(((IlluminatorChart) getAction()).getTimeout());
      
      int nWidth = 0;
      try
      {
        // Width is read through the generic Get by property name, the counterpart of the Set call
        // in performOK. If the stored value cannot be converted to an int, the field shows 640 and
        // the error is logged.
        VariantData width = new VariantData(((IlluminatorChart) getAction()).Get(getTransaction(), "Width"));
        nWidth = width.intValue();
      }
      catch(DataConversionException ex)
      {
          nWidth = 640;
          ConsoleLogger.error("Error when setting Width: " + ex.getLocalizedMessage());
      }
      imageWidthField.setText(nWidth);
      
      // Height follows the same pattern as width, with a fallback of 400 when the conversion
      // fails.
      int nHeight = 0;
      try
      {
        VariantData height = new VariantData(((IlluminatorChart) getAction()).Get(getTransaction(), "Height"));
        nHeight = height.intValue();
      }
      catch(DataConversionException ex)
      {
          nHeight = 400;
          ConsoleLogger.error("Error when setting Height: " + ex.getLocalizedMessage());
      }
      imageHeightField.setText(nHeight);
      
      // Selects the action's format in the combo box. For a non-editable JComboBox, a value not in
      // IMAGE_MIME_TYPES leaves the current selection unchanged.
      imageFormatBox.setSelectedItem(((IlluminatorChart) getAction()).getImageFormat());
      
      // Use the the add method here because some validations on  names come in handy
      int qpSize = ((IlluminatorChart) getAction()).getQueryParameters().size();
      // Rows are added in list order, and a name already in the table is skipped, so the first
      // occurrence wins. For example, A=1, B=2, A=3 shows only A=1 and B=2.
      for (int i = 0; i < qpSize; ++i)
      {
         NameValuePair pair = (NameValuePair) ((IlluminatorChart) getAction()).getQueryParameters().get(i);
         
         if (parameterTableModel.getPairByName(pair.getName()) == null)
         {
            addParameter(pair);
         }
      }
	}

	/**
	 * Adds a new parameter pair to the parameter list.
	 *
	 * @param newNameValuePair the new <code>NameValuePair</code> instance to be added to the current parameter list
	 */
   public void addParameter(NameValuePair newNameValuePair)
   {
      // Appends to the model without any duplicate check; the callers in setAction and
      // actionPerformed look the name up first.
      parameterTableModel.addElement(newNameValuePair);
   }

   /**
	 * Selects a given <code>NameValuePair</code> and initializes the input fields with its content.
	 *
	 * @param selectedNameValuePair the given <code>NameValuePair</code>
	 */
   public void setParameter(NameValuePair selectedNameValuePair)
   {
      // Copies the pair into the two edit fields, the same effect valueChanged has for a selected
      // row.
      parameterNameField.setText(selectedNameValuePair.getName());
      parameterValueField.setText(selectedNameValuePair.getValue());
   }
   
   /**
	 * This is the implementation of the ActionListener interface. In here there
	 * are several button actions being addressed, e.g.
	 * <UL>
	 * <LI> Loading the parameters used by the selected templates
	 * <LI> Adding / deleting parameters from the query parameters list
	 * <LI> Resetting query and display templates
	 * </UL>
	 *
	 * @param e the triggered ActionEvent
	 * @see java.awt.event.ActionListener
	 */   
   public void actionPerformed(ActionEvent e)
   {
      // The superclass handles the event first; then at most one branch below matches the source.
      super.actionPerformed(e);

      // Template parameters are loaded from the current text of both template fields, not from the
      // templates stored in the action. The resulting list is given to the parameter selection
      // dialog both in its constructor and through setAction.
      if (e.getSource() == parameterNameChooserButton)
      {
         // Retrieve the list of parameters the selected query and display template use
         NameValuePairList templateParameters = ((IlluminatorChart) getAction()).LoadDefaultParameters(this.getTransaction(), queryTemplateField.getText(), displayTemplateField.getText());
         ParameterSelectionDialog psg = new ParameterSelectionDialog(this, templateParameters);
         psg.setAction(templateParameters);
         psg.show();
      }
      else if (e.getSource() == queryTemplateChooserButton)
      {
         // Launch template chooser dialog for selecting the query template
         TemplateSelectionDialog dialog = new TemplateSelectionDialog(this, queryTemplateField.getText(), "Query", false);
         // The query chooser is opened with the kind "Query". wasOKPressed is read right after
         // show, which gives the user's choice only if show blocks until the chooser closes.
         dialog.show();
         if (dialog.wasOKPressed())
         {
            // The chosen path goes into the field and straight into the action, without waiting
            // for performOK.
            queryTemplateField.setText(dialog.getSelectedFullPath());
            ((IlluminatorChart) getAction()).setQueryTemplate(dialog.getSelectedFullPath());
         }
      }
      else if (e.getSource() == displayTemplateChooserButton)
      {
         // Launch template chooser dialog for selecting the display template
         TemplateSelectionDialog dialog = new TemplateSelectionDialog(this, displayTemplateField.getText(), 
            "i" + ((IlluminatorChart) getAction()).GetChartType(), false);
         // The display chooser's kind is "i" followed by the action's chart type, so the templates
         // offered depend on that type.
         dialog.show();
         if (dialog.wasOKPressed())
         {
            // As with the query template, the field and the action are both updated at once.
            displayTemplateField.setText(dialog.getSelectedFullPath());
            ((IlluminatorChart) getAction()).setDisplayTemplate(dialog.getSelectedFullPath());
         }
      }
      else if (e.getSource() == addParamButton)
      {
         // The name is trimmed for the emptiness check and the lookup, so a name of only spaces
         // counts as empty and is rejected with a warning.
         String parameterName = parameterNameField.getText().trim();
         if (parameterName.equals(""))
         {
            WorkbenchOptionPane.showWarningDialog(this, Workbench.getLocalizer().getError("CANNOT_ADD_EMPTY_PARAMETER"));
            return;
         }
         
         // An unknown name is appended. An existing name asks for confirmation before replacing
         // it.
         NameValuePair currentPair = parameterTableModel.getPairByName(parameterName); 
         
         if (currentPair == null)
         {
            parameterTableModel.addElement(parameterNameField.getText(), parameterValueField.getText());
         }
         else
         {        
            // Any answer other than YES leaves the table unchanged.
            if (WorkbenchOptionPane.showConfirmDialog(this, Workbench.getLocalizer().getMessage("OVERWRITE_THE_EXISTING_PARAMETER")) == JOptionPane.YES_OPTION)
            {
               // Delete the old one: if only the value is changed the user does not notice there is new parameter
               parameterTableModel.removeRowByName(currentPair.getName());
               parameterTableModel.addElement(parameterNameField.getText(), parameterValueField.getText());
            }
         }
      }
      else if (e.getSource() == deleteParamButton)
      {
         // Remove the selected line from the list of parameters
         if (parameterTable.getSelectedRow() >= 0)
         {
            // The row is removed by its current selected index. The edit fields are then cleared
            // so they do not show the deleted pair. With no selection, the index is -1 and nothing
            // happens.
            parameterTableModel.removeRowAt(parameterTable.getSelectedRow());
            resetParamFields(); 
         }
      }
      else if (e.getSource() == clearParamsButton)
      {
         // Empties the whole table and clears the edit fields.
         parameterTableModel.removeAll();
         resetParamFields();
      }
      else if (e.getSource() == resetQueryButton)
      {
         // Clears only the field; the action keeps its template until performOK writes the
         // now-empty field text.
         queryTemplateField.setText(null);
      }
      else if (e.getSource() == resetDisplayButton)
      {
         displayTemplateField.setText(null);
      }
   }
   
   /**
    * Sets the parameter parameter filed values to empty string.
    */
   private void resetParamFields()
   {
      // Empty strings here and null in setAction both leave the fields visibly blank.
      parameterNameField.setText("");
      parameterValueField.setText("");
   }

   /**
	 * This is the implementation of the ListSelectionListener interface. Here
	 * the name and value fields are filled with the selected parameter.
	 *
	 * @param e the triggered ListSelectionEvent
	 * @see javax.swing.event.ListSelectionListener
	 */   
   public void valueChanged(ListSelectionEvent e)
   {
      // With several rows selected, the highest index is the one shown. When the selection becomes
      // empty, for example after a delete or clear, the index is -1.
      int selectedRow = ((ListSelectionModel) e.getSource()).getMaxSelectionIndex();
      
      if (selectedRow < 0)
      {
         // An empty selection leaves the edit fields as they are.
         return;
      }
      
      // Retrieves the selected element from the parameter list.
      NameValuePair selectedPair = parameterTableModel.getPairAt(selectedRow);

		// getPairAt can return null, and the fields are filled only for a real pair.
		if (selectedPair != null)
      {
         parameterNameField.setText(selectedPair.getName());
         parameterValueField.setText(selectedPair.getValue());
      }
   }

   /**
     * Empty implementation because no validation is yet needed.
     */
   protected boolean validateOK()
   {
      // Nothing to validate here
      return true;
   }
}
