/*
 * Runs a modal Swing dialog that edits one ContextItem: its name, description, data type, min/max
 * range, output flag and value, plus an XSD URL, schema element and validate-on-execution flag for
 * XML values. Both constructors go through handle, which calls init to build the widgets, lay them
 * out and fill them from the item, then adjusts what is enabled for the mode. Choosing a type in
 * the type combo retypes the value editor and shows or hides the XSD widgets, and the select-XSD
 * button refills the element combo from a chosen schema. On OK, validateOK checks the input,
 * converts the value to the chosen type and can validate XML on the server before writing the
 * results into the item. Cancel points the dialog's item reference back at a snapshot taken while
 * the fields were filled.
 */
package com.sap.xmii.xacute.editors.transaction.dialogs;

import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.common.VariantDataTypes;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.gui.GUIUtils;
import com.sap.lhcommon.gui.ThreadCreator;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.schema.SchemaInfo;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.xml.DataTypes;
import com.sap.lhcommon.xml.XMLDataType;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.components.dialogs.WorkbenchOKCancelDialog;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchComboBox;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTextField;
import com.sap.xmii.Illuminator.gui.workbench.core.Parameter;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.bls.executables.actions.logic.LogicActions;
import com.sap.xmii.common.ui.dialogs.OKCancelButtonPanel;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.common.ClientCatalogUtilities;
import com.sap.xmii.xacute.common.HostConnection;
import com.sap.xmii.xacute.core.ContextItem;
import com.sap.xmii.xacute.editors.shared.components.JNumericTextField;
import com.sap.xmii.xacute.editors.shared.dialogs.ReferenceSchemaSelectionDialog;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;
import com.sap.xmii.xacute.transaction.TransactionUtilities;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

public class PropertyDetailDialog extends WorkbenchOKCancelDialog implements ItemListener
{
	/**
	 * Item being edited. validateOK writes the accepted input into it, and Cancel replaces this
	 * reference with the snapshot in originalCtxItem.
	 */
	private ContextItem ctxitem;

	private JComboBox cbTypes;
	private JTextField txtName;
	private JTextField txtxsdUrlField;
	private JTextField txtDescription;
	private JNumericTextField txtMinRange;
	private JNumericTextField txtMaxRange;
	private JCheckBox     outputParameterBox;
	private JButton selectXsd;
	/**
	 * Name of the selected schema element. It is set from the item, from the schema selection
	 * dialog or from the element combo, and it is cleared when the XSD path is empty.
	 */
	private String  xsdElement = "";
	private JPanel mainPanel;
	private JLabel xsdLabel;
	private JLabel schemaElementLabel;
  private JComboBox schemaElementField;
	private JCheckBox validateOnExecutionBox;
	/**
	 * Holds and displays the value. It starts with the NULL type and setValueEntry retypes it
	 * whenever the type combo changes.
	 */
	private VariantDataEditor variantDataEditor;

	/**
	 * Becomes true only when validateOK accepts the input, and nothing resets it.
	 */
	private boolean bWasChangedMade = false;

	public PropertyDetailDialog(Frame parentFrame, ContextItem contextItem, boolean readonly,boolean isLocalProperties,boolean valueEditOnly)
	{
		super(parentFrame);
		handle(contextItem, readonly, isLocalProperties, valueEditOnly);
		this.setLocationRelativeTo(parentFrame);
	}

    public PropertyDetailDialog(Dialog parentFrame, ContextItem contextItem, boolean readonly, boolean isLocalProperties, boolean valueEditOnly)
    {
        super(parentFrame);
        handle(contextItem, readonly, isLocalProperties, valueEditOnly);
        this.setLocationRelativeTo(parentFrame);
    }

    /**
     * init must run first because the widgets removed or disabled below do not exist until then.
     * These setEnabled calls run after init's container-wide enabling, so they decide the state of
     * these five fields even in readonly mode.
     */
    private void handle(ContextItem contextItem, boolean readonly, boolean isLocalProperties, boolean valueEditOnly)
    {
        init(contextItem, readonly);

		if(isLocalProperties)
		{
			// For local properties the XSD widgets are taken out of the panel instead of hidden.
			// That way the setVisible(true) calls in itemStateChanged cannot bring them back when
			// XML is chosen.
			this.getOutputParamBox().setEnabled(false);

			//Hide the XML schema elements, that are needless for local properties
			this.mainPanel.remove(this.xsdLabel);
			this.mainPanel.remove(this.txtxsdUrlField);
			this.mainPanel.remove(this.selectXsd);
			this.mainPanel.remove(this.schemaElementLabel);
			this.mainPanel.remove(this.schemaElementField);
			this.mainPanel.remove(this.validateOnExecutionBox);
		}

		//In value-edit-only mode all fields except the value are disabled
		this.txtName.setEnabled(!valueEditOnly);
		this.txtDescription.setEnabled(!valueEditOnly);
		this.txtMinRange.setEnabled(!valueEditOnly);
		this.txtMaxRange.setEnabled(!valueEditOnly);
		this.cbTypes.setEnabled(!valueEditOnly);

		// The colour matches the enabled state set just above: white for editable fields, light
		// gray for locked ones. Value-edit-only mode also locks the output checkbox.
		if(!valueEditOnly)
		{
			txtName.setBackground(Color.WHITE);
			txtDescription.setBackground(Color.WHITE);
			txtMinRange.setBackground(Color.WHITE);
			txtMaxRange.setBackground(Color.WHITE);
		}
		else
		{
			this.getOutputParamBox().setEnabled(false);
			txtName.setBackground(Color.LIGHT_GRAY);
			txtDescription.setBackground(Color.LIGHT_GRAY);
			txtMinRange.setBackground(Color.LIGHT_GRAY);
			txtMaxRange.setBackground(Color.LIGHT_GRAY);
		}

    }

    /**
     * Passed on to the schema selection dialog so it opens in the same read-only mode.
     */
    private boolean readonly = false;
    /**
     * Copy of the item, taken in setContextItem, that Cancel swaps back in.
     */
    private ContextItem originalCtxItem;
    /**
     * The order matters. Widgets must exist before layout, and both must exist before
     * setContextItem fills them. In readonly mode the whole container is disabled, and then Cancel
     * and Help are enabled again so the dialog can still be closed.
     */
    private void init(ContextItem contextItem, boolean readonly)
    {
        this.ctxitem = contextItem;

        this.readonly = readonly;

        prepareDialog();
        createLayoutObjects();
        layoutMainPanel();

        setContextItem(ctxitem);

        GUIUtils.setContainerEnabled(this, !readonly);

        getOKPanel().getCancelButton().setEnabled(true);
        getOKPanel().getHelpButton().setEnabled(true);
    }

	public JCheckBox getOutputParamBox()
	{
		return this.outputParameterBox;
	}

    /**
     * Modal, so the caller's show call blocks until the dialog closes. After that it can read
     * wasOKPressed and wasChangesMade.
     */
    public void prepareDialog()
    {
        this.setSize(640, 720);
        setModal(true);
        setResizable(true);
        setTitle(localizer.getLabel("XTIT_PROPERTY_DETAIL"));
    }

    /**
     * Builds every widget, and layoutMainPanel places them afterwards. Both combos report to
     * itemStateChanged. Type choices are plain strings taken from VariantDataTypes, with UNKNOWN
     * and NULL removed by name and PASSWORD removed by schema name.
     */
    public void createLayoutObjects()
    {
        txtName = new WorkbenchTextField(40);
        txtDescription = new WorkbenchTextField(40);
        txtxsdUrlField = new WorkbenchTextField(40);
        selectXsd = new JButton(localizer.getLabel("XBUT_SELECT_XSD"));
        schemaElementField = new WorkbenchComboBox();
        schemaElementField.addItemListener(this);
        schemaElementLabel = localizer.getJLabel("XFLD_ELEMENT_NAME", schemaElementField);
        validateOnExecutionBox = new JCheckBox(localizer.getLabel("XCKL_VALIDATE_ON_EXEC"));
        List<String> names = VariantDataTypes.getTypeNames();
        // make these not available for user
        names.remove(VariantDataTypes.UNKNOWN.getName());
        names.remove(VariantDataTypes.NULL.getName());
        // not a necessary variable type
        names.remove(VariantDataTypes.PASSWORD.getSchemaName());
        cbTypes = new JComboBox<String>(names.toArray(new String[0]));
        cbTypes.addItemListener(this);
        txtMinRange = new JNumericTextField(0.0, 15, 15, true);
        txtMaxRange = new JNumericTextField(0.0, 15, 15, true);
        
        txtMinRange.setMinimumSize(Parameter.fieldSize);
        txtMaxRange.setMinimumSize(Parameter.fieldSize);

        outputParameterBox = new JCheckBox(localizer.getLabel("XCKL_OUTPUT_PARAM"));

        // The editor gets this dialog as its owner and starts untyped. setContextItem gives it a
        // real type through setValueEntry.
        variantDataEditor = new VariantDataEditor(this, VariantDataTypes.NULL);
    }

    /**
     * One GridBagConstraints object is reused, and gridy moves down one row per label or input. A
     * gridwidth of 2 spans the row. A gridwidth of 1 lets two components share a row, placed left
     * to right because gridx stays relative: the type combo with the output checkbox, and the XSD
     * field with its button.
     */
    public void layoutMainPanel()
    {
        mainPanel = new JPanel(new GridBagLayout());

        GridBagConstraints c = new GridBagConstraints();

        //Row 1: NAME
        c.gridy = 0;
        c.weightx = 1.0;
        c.insets = ActionUtilities.standardSquareInsets;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.LINE_START;
        c.gridwidth = 2;

        mainPanel.add(localizer.getJLabel("XFLD_NAME", txtName), c);

        //Row 2: Input
        c.gridy++;
        c.fill = GridBagConstraints.HORIZONTAL;

        mainPanel.add(txtName, c);

        //Row 3: DESCRIPTION
        c.gridy++;
        c.fill = GridBagConstraints.NONE;

        mainPanel.add(localizer.getJLabel("XFLD_DESCRIPTION", txtDescription), c);

        //Row 4: Input
        c.gridy++;
        c.fill = GridBagConstraints.HORIZONTAL;

        mainPanel.add(txtDescription, c);

        //Row 5: Data Type
        c.gridy++;
        c.fill = GridBagConstraints.NONE;

        mainPanel.add(localizer.getJLabel("XFLD_DATA_TYPE", cbTypes), c);

        //Row 6: Data Type Drop Down
        c.gridy++;

		// isShowOutputParameterBox returns true here, so the type combo takes one column and the
		// output checkbox sits next to it. A subclass returning false would give the combo the
		// full row and leave the checkbox out.
		if(isShowOutputParameterBox())
		{
			c.gridwidth = 1;
		}
		else
		{
			c.gridwidth = 2;
		}

        mainPanel.add(cbTypes, c);
		if(isShowOutputParameterBox())
		{
			mainPanel.add(outputParameterBox, c);
		}
        c.gridy++;
        c.gridwidth = 1;
        //Row 7: XSD URL
        c.fill = GridBagConstraints.NONE;
        // The XSD label, field, button, element combo and validate checkbox are added hidden.
        // itemStateChanged shows them only while the XML type is selected.
        xsdLabel = localizer.getJLabel("XFLD_XSD_URL", txtxsdUrlField);
        xsdLabel.setVisible(false);
        mainPanel.add(xsdLabel, c);

        //Row 8: XSD URL Input
        c.gridy++;
        c.gridwidth = 1;
        mainPanel.add(txtxsdUrlField, c);
        txtxsdUrlField.setVisible(false);
        mainPanel.add(selectXsd, c);
        selectXsd.setVisible(false);
        selectXsd.getText().charAt(0);
        selectXsd.getAccessibleContext().setAccessibleName("SelectXSD");
        // The dialog itself listens for the button, so clicks reach actionPerformed along with the
        // OK and Cancel events.
        selectXsd.addActionListener(this);
        c.gridy++;
        c.gridwidth = 2;
        schemaElementLabel.setVisible(false);
        mainPanel.add(schemaElementLabel, c);
        c.gridy++;
        schemaElementField.setVisible(false);
        mainPanel.add(schemaElementField, c);
        c.gridy++;
        c.gridwidth = 2;
        validateOnExecutionBox.setVisible(false);
        mainPanel.add(validateOnExecutionBox, c);
        c.gridy++;
        c.gridwidth = 2;
        mainPanel.add(localizer.getJLabel("XFLD_MIN_RANGE", txtMinRange), c);

        //Row 13: minimum range input
        c.gridy++;

        mainPanel.add(txtMinRange, c);

        //Row 14: maximum value
        c.gridy++;
        mainPanel.add(localizer.getJLabel("XFLD_MAX_RANGE", txtMaxRange), c);

        //Row 15: maximum value input
        c.gridy++;

        mainPanel.add(txtMaxRange, c);

        //Row 16: Value
        c.gridy++;
        mainPanel.add(localizer.getJLabel("XCOL_VALUE", variantDataEditor), c);

        //Row 17: value editor
        c.gridy++;

        // Only the value editor row gets vertical weight, so extra height from resizing goes to
        // the value editor.
        c.weightx=1.0; c.weighty=1.0;
        c.fill = GridBagConstraints.BOTH;
        c.anchor = GridBagConstraints.FIRST_LINE_START;

        mainPanel.add(variantDataEditor, c);


        // The content pane has two rows. The main panel fills the first and stretches, and the
        // OK/Cancel panel sits right-aligned below it with no vertical weight.
        getContentPane().setLayout(new GridBagLayout());

        GridBagConstraints d = new GridBagConstraints();

        d.gridy = 0;
        d.weightx=1.0; d.weighty=1.0;
        d.fill = GridBagConstraints.BOTH;
        d.anchor = GridBagConstraints.CENTER;
        getContentPane().add(mainPanel, d);

        //OK panel row
        d.gridy = 1;
        d.weightx=1.0; d.weighty=0.0;
        d.fill = GridBagConstraints.NONE;
        d.anchor = GridBagConstraints.LINE_END;
        getContentPane().add(okPanel, d);
    }

    /**
     * Handles the dialog's own branches first and always passes the event to the superclass
     * afterwards. Cancel only swaps the reference back to the snapshot.
     */
    public void actionPerformed(ActionEvent e)
    {
        if (e.getID() == OKCancelButtonPanel.CANCEL_ID)
        {
			ctxitem = originalCtxItem;
        }
        else if(e.getSource().equals(selectXsd))
        {
            String target;
            // Opened with the current URL and element so the previous choice is preselected.
            ReferenceSchemaSelectionDialog dialog = new ReferenceSchemaSelectionDialog(txtxsdUrlField.getText(), xsdElement, readonly);
            dialog.show();
            if (dialog.wasOKPressed())
            {
                xsdElement = dialog.getSelectedElementName();
                target = dialog.getSelectedFullPath();
                // The element combo is refreshed from the full path the dialog returned. Only the
                // text field shows the converted path. If the conversion returns null, the field
                // keeps its old text.
                refreshSchemaElementField(target);
                try
                {
                    target = WorkbenchUtils.convertPath("DB", target);
                    if (target != null)
                    {
                        txtxsdUrlField.setText(target);
                    }
                }
                catch (Exception exception)
                {
                    WorkbenchOptionPane.showErrorDialog(WorkbenchFrame.getInstance(), exception);
                }
            }
        }

        super.actionPerformed(e);
    }

    public boolean wasOKPressed()
    {
        return bWasOKPressed;
    }

    /**
     * A null argument is replaced by an empty item only for filling the fields. xsdElement has to
     * be set before refreshSchemaElementField, because that method reselects it in the new element
     * list. The snapshot is taken after the item's fields are copied.
     */
    public void setContextItem(ContextItem ctxitem)
    {
        try
        {
            if (ctxitem == null)
            {
                ctxitem = new ContextItem();
            }

            txtName.setText(ctxitem.getName());
            txtDescription.setText(ctxitem.getDescription());
            txtxsdUrlField.setText(ctxitem.getXsdURL());
            xsdElement = ctxitem.getXsdElementName();
            refreshSchemaElementField(ctxitem.getXsdURL());
            txtMinRange.setText(DataTypes.formatDouble(ctxitem.getMinRange()));
            txtMaxRange.setText(DataTypes.formatDouble(ctxitem.getMaxRange()));
            validateOnExecutionBox.setSelected(ctxitem.isValidateOnExecution());
			outputParameterBox.setSelected(ctxitem.isReadOnly());
			this.originalCtxItem = ContextItem.copy(ctxitem);
			VariantData var = new VariantData(ctxitem.getValue());
			variantDataEditor.setCurrentValue(var);
            String type = var.getType().getSchemaName();
            // Selecting a different item fires itemStateChanged, which retypes the editor and
            // toggles the XSD widgets. Selecting the item already shown fires no event, so
            // setValueEntry is also called directly to type the editor in every case.
            cbTypes.setSelectedItem(type);
            setValueEntry(type);
        }
        catch(Exception e)
        {
			// Any failure is shown in an error dialog. Fields filled before the failure keep their
			// new text.
			WorkbenchOptionPane.showErrorDialog(this,e);
        }
    }

    /**
     * After the editor swaps to the component for the new type, the content pane is invalidated,
     * repainted and validated so the layout is recomputed around it.
     */
    public void setValueEntry(String type)
    {
        variantDataEditor.updateType(type);
        getContentPane().invalidate();
        getContentPane().repaint();
        getContentPane().validate();
    }

    /**
     * Name checks run in this order: blank, invalid syntax, reserved transaction-call parameter,
     * filtered name. The first failing check shows a warning and returns false, which keeps the
     * dialog open.
     */
    protected boolean validateOK()
    {
        try
        {
			{
				String name = txtName.getText().trim();
				if(name.equals(""))
				{
					WorkbenchOptionPane.showWarningDialog(this,localizer.getError("CANNOT_ADD_BLANK_PROPERTY"));
					return false;
				}
				else if (!ActionUtilities.isValidPropertyName(name))
				{
                    WorkbenchOptionPane.showWarningDialog(this,localizer.getError("INVALID_HANDLE_NAME"));
                    return false;
                }
                else if (LogicActions.TRX_CALL_PARAMETERS_TO_IGNORE.contains(name))
                {
                    WorkbenchOptionPane.showWarningDialog(this,localizer.getError("CANNOT_USE_RESERVED_WORD"));
                    return false;
                }
                else if (TransactionUtilities.checkForFilteredNames(name))
                {
                    WorkbenchOptionPane.showWarningDialog(this,localizer.getError("CANNOT_USE_FILTERED_NAME"));
                    return false;
                }
                // These setters run before the value checks below. A later return false does not
                // undo them.
                ctxitem.setName(name);
                ctxitem.setDescription(txtDescription.getText());
                // getDouble can throw NumberFormatException, which is reported by the matching
                // catch at the end.
                ctxitem.setMinRange(txtMinRange.getDouble());
                ctxitem.setMaxRange(txtMaxRange.getDouble());
			}

            VariantData var = variantDataEditor.getCurrentValue();

            // If we are currently in the Value textfield, the
            // focus had NOT changed prior to typing this in.  Therefore, we
            // won't have updated the current value.  Do that here.
            Component comp = variantDataEditor.getDisplayComponent();
            String txt = null;
            // Only a text component has text to read. With any other display component, txt stays
            // null and the editor's stored value is used unchanged.
            if(comp instanceof JTextComponent)
            {
                txt = ((JTextComponent)comp).getText();
            }
            if(!StringUtil.isNull(txt))
            {
                // A new VariantData is built from the raw text only when it differs from the
                // stored value, and it is stored back into the editor.
                if(!var.equals(txt))
                {
                    VariantData updatedVal = new VariantData(txt);
                    variantDataEditor.setCurrentValue(updatedVal);
                    var = updatedVal;
                }
            }

            VariantData newvar = null;
            // For the XML type, an empty value or one that is only an XML declaration is accepted
            // when the text field is also empty. If the field holds text, an EMPTY_XML_HEADER
            // exception is raised. Any other non-empty content is parsed by
            // XMLHandler.createDocument, which throws on malformed XML. A null value becomes an
            // empty XML value.
            String type = (String) cbTypes.getSelectedItem();
            if (type.equals(VariantDataTypes.XML.getName()))
            {
              if (!var.isNull())
              {
                String str = var.stringValue();
                // The reason to check if var.xmlValue() is empty or not, is that when empty the var object is updated as per above variable var.
                // We should not validate if the content is empty and not show the error - 'Document is empty.'
                if (StringUtil.isNullOrEmpty(str) || var.xmlValue().isEmpty() ||
                    str. trim().equals("<?xml version=\"1.0\" encoding=\"UTF-8\"?>") ||
                    str.trim().equals("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n") ||
                    str.trim().equals("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>") ||
                    str.trim().equals("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>\r\n"))
                {
                  if (comp instanceof JTextComponent)
                  {
                    txt = ((JTextComponent)comp).getText();
                    if (!StringUtil.isNullOrEmpty(txt))
                      throw new LHException("EMPTY_XML_HEADER");
                  }
                }
                else if (!StringUtil.isNullOrEmpty(str))
                {
                  // Parse the content so that malformed XML is reported
                  XMLHandler.createDocument(str);
                }
              }
              else
                var = new VariantData(new XMLDataType());
            }

            try
            {
                // Converts the value to the chosen type. A DataConversionException is rethrown
                // unchanged so the outer catch can report it.
                newvar = WorkbenchUtils.createNewInitialVariant(type, var);
            }
            catch(DataConversionException ex)
            {
                throw ex;
            }

			// The output checkbox is stored as the item's read-only flag.
			ctxitem.setReadOnly(outputParameterBox.isSelected());
			String xmlcontent = "";
			xmlcontent = newvar.stringValue();
            // Server validation runs only when the type is XML, an XSD URL is set and the value is
            // non-empty. Any non-empty message blocks OK.
            if (type.equals(VariantDataTypes.XML.getName()) && !StringUtil.isNullOrEmpty(txtxsdUrlField.getText()) && !StringUtil.isNullOrEmpty(var.stringValue()))
            {
                String message = ClientCatalogUtilities.xmlValidation(HostConnection.getServiceConnection(), xmlcontent, txtxsdUrlField.getText());
                if (!StringUtil.isNullOrEmpty(message))
                {
                    WorkbenchOptionPane.showErrorDialog(WorkbenchFrame.getInstance(), message);
                    return false;
                }
            }

            // Value, XSD URL, element name and validate flag are written only after every check
            // has passed. The two flags are then set so callers can tell the input was accepted.
            ctxitem.setValue(newvar);
            ctxitem.setXsdURL(txtxsdUrlField.getText());
            ctxitem.setXsdElementName(xsdElement);
			ctxitem.setValidateOnExecution(validateOnExecutionBox.isSelected());
            bWasOKPressed = true;

			bWasChangedMade = true;

            return true;
        }
        catch (DataConversionException ex)
        {
            // A null exception message gets a fixed fallback text, so the error dialog never shows
            // "null".
            String msg = ex.getMessage();
            if (msg == null)
            {
                msg = "Could Not Convert Current Value To This Type";
            }
            WorkbenchOptionPane.showErrorDialog(this, Workbench.getLocalizer().getError("DATA_CONVERSION_ERROR")+": "+msg);
            return false;
        }
        catch (NumberFormatException ex)
        {
            // Raised by getDouble on the min or max field and passed into the localized message.
            WorkbenchOptionPane.showErrorDialog(this, Workbench.getLocalizer().getError("NUMBER_FORMAT_EXCEPTION_PARAM",new Object[] { ex }));
            return false;
        }
		catch(Exception ex)
		{
			WorkbenchOptionPane.showErrorDialog(this,ex);
			return false;
		}
    }

    /**
     * Runs the same server-side XSD check through ThreadCreator. construct returns either the
     * server message or the exception it caught, and finished reads that result with get. The XSD
     * URL is read from the dialog's field when construct runs.
     */
    private class XMLValidator extends ThreadCreator
    {
        boolean finished = false;
        boolean validXML = false;

        String xmlcontent = "";

        public XMLValidator(String xmlcontent)
        {
            this.xmlcontent = xmlcontent;
        }

        public Object construct()
        {
            try
            {
                return ClientCatalogUtilities.xmlValidation(HostConnection.getServiceConnection(),xmlcontent,txtxsdUrlField.getText());
            }
            catch(Exception ex)
            {
                return ex;
            }
        }

        public void finished()
        {
            // The hourglass is turned off before any error dialog is shown.
            Object ret = get();
            GUIUtils.turnOffHourglassForDialog(PropertyDetailDialog.this);
            if(ret instanceof String)
            {
                String message = (String)ret;
                // An empty message, or one containing "EmptyXml", counts as valid. Any other
                // message is shown and marks the XML invalid.
                if(!message.contains("EmptyXml") && !StringUtil.isNullOrEmpty(message))
                {
                    WorkbenchOptionPane.showErrorDialog(WorkbenchFrame.getInstance(), message);
                    validXML = false;
                }
                else
                {
                    validXML = true;
                }
            }
            else if(ret instanceof Exception)
            {
                // An exception is shown but does not change validXML, which stays false unless it
                // was set earlier. finished is set on every path.
                WorkbenchOptionPane.showErrorDialog(WorkbenchFrame.getInstance(), (Exception)ret);
            }
            finished = true;
        }

        public boolean isValidXML()
        {
            return validXML;
        }

        public boolean isFinished()
        {
            return finished;
        }
    }

    /**
     * A combo selection change also fires a DESELECTED event, so only SELECTED events are handled.
     * This check uses the schema name of the XML type, while validateOK compares with its plain
     * name.
     */
    public void itemStateChanged(ItemEvent e)
    {
        try
        {
            if (e.getSource() == cbTypes && e.getStateChange() == ItemEvent.SELECTED)
            {
                String selectedtype = (String) cbTypes.getSelectedItem();
                setValueEntry(selectedtype);
                //Changing the visibility based on type selection : XML type selected then XSD URL shall be shown.
                boolean xmltype = selectedtype != null && selectedtype.equals(VariantDataTypes.XML.getSchemaName());
                // Only the XML branch enables the XSD field and button and reloads the element
                // list for the URL already typed. The other branch only hides the widgets.
                if (xmltype) {
                    xsdLabel.setVisible(xmltype);
                    txtxsdUrlField.setVisible(xmltype);
                    selectXsd.setVisible(xmltype);
                    txtxsdUrlField.setEnabled(xmltype);
                    selectXsd.setEnabled(xmltype);
                    schemaElementLabel.setVisible(xmltype);
                    schemaElementField.setVisible(xmltype);
                    validateOnExecutionBox.setVisible(xmltype);
                    refreshSchemaElementField(txtxsdUrlField.getText());
                } else {
                    xsdLabel.setVisible(xmltype);
                    txtxsdUrlField.setVisible(xmltype);
                    selectXsd.setVisible(xmltype);
                    schemaElementLabel.setVisible(xmltype);
                    schemaElementField.setVisible(xmltype);
                    validateOnExecutionBox.setVisible(xmltype);                        
                }
            } else if (e.getSource() == schemaElementField && e.getStateChange() == ItemEvent.SELECTED){
              // String.valueOf turns a null selection into the text "null".
              xsdElement = String.valueOf(schemaElementField.getSelectedItem());
            }
        }
        catch (Exception exception)
        {
            WorkbenchOptionPane.showErrorDialog(this, exception);
        }

    }

	public boolean wasChangesMade()
	{
		return bWasChangedMade;
	}

    /**
     * An empty path empties the element combo and clears xsdElement. Otherwise the path is
     * converted, the schema is loaded from the server, and its element names fill a new combo
     * model before the stored element is reselected.
     */
    private void refreshSchemaElementField(String fullXsdPath){
        try
        {
            if (StringUtil.isNullOrEmpty(fullXsdPath)){
                schemaElementField.setModel(new DefaultComboBoxModel());
                xsdElement = "";
            }else{
                fullXsdPath = WorkbenchUtils.convertPath("DB", fullXsdPath);
                SchemaInfo info  =  ClientCatalogUtilities.loadSchemaInfo(HostConnection.getServiceConnection(), fullXsdPath);
                schemaElementField.setModel(new DefaultComboBoxModel(info.getElementNames().toArray()));
                schemaElementField.setSelectedItem(xsdElement);
            }
        }catch (Throwable ex){
            StringBuffer msg = new StringBuffer(String.valueOf(ex.getMessage()));
            msg.append("  ").append(localizer.getMessage("IMPORT_MAY_HAVE_FAILED"));
            ConsoleLogger.error(msg);
        }
    }

	/**
	 * Decides whether layoutMainPanel shows the output checkbox next to the type combo. It is
	 * always true here.
	 */
	public boolean isShowOutputParameterBox()
	{
		return true;
	}
}
