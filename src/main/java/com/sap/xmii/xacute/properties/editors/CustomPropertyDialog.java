/*
 * Edits one custom property name/value pair and, once OK passes validation, writes it straight
 * into the owning ProjectInfoPanel's custom attribute map. The constructor fills the two fields
 * and, in UPDATE mode, locks the name. validateOK trims both inputs and rejects a blank name. In
 * ADD mode it asks before overwriting an existing key. The panel later checks wasOKPressed and
 * rebuilds its table from that same map.
 */
package com.sap.xmii.xacute.properties.editors;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.components.actions.actions.MoveFolderAction;
import com.sap.xmii.Illuminator.gui.workbench.components.dialogs.WorkbenchOKCancelDialog;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchLocalizer;
import com.sap.xmii.applet.dialogs.CustomOptionPaneBuilder;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class CustomPropertyDialog extends WorkbenchOKCancelDialog
{
	private JTextField nameField;
	private JTextField valueField;
	private ProjectInfoPanel parentPanel;
	/**
	 * Holds ADD or UPDATE. Any other value leaves the name editable and also skips the
	 * duplicate-name check in validateOK.
	 */
	private int operation = 0;
	public static final int ADD = 1;
	public static final int UPDATE = 2;


	public CustomPropertyDialog( Frame frame, String name, String value, ProjectInfoPanel panel, int operation )
	{
		super( frame, Workbench.getLocalizer().getLabel( "XTIT_CUSTOM_ATTR_EDIT" ) );
		parentPanel = panel;
		this.operation = operation;
		nameField = new JTextField( 50 );
		valueField = new JTextField( 50 );

		if( !StringUtil.isNullOrEmpty( name ) )
			nameField.setText( name );
		if( !StringUtil.isNullOrEmpty( value ) )
			valueField.setText( value );

		// The name is the map key, so locking it in UPDATE makes put() replace the selected entry
		// instead of adding a second key.
		if( this.operation == UPDATE )
		{
			nameField.setEnabled( false );
			valueField.grabFocus();
		}
		else
		{
			nameField.grabFocus();
		}

		layoutComponents();
		pack();
	}

	private void layoutComponents()
	{
		WorkbenchLocalizer localizer = Workbench.getLocalizer();

		getContentPane().setLayout( new GridBagLayout() );
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		c.insets = ActionUtilities.standardSquareInsets;
		c.gridy = 0;
		// Rows start at 1, not 0. With the default relative gridx, each label and its field sit
		// left to right on the same row.
		c.gridy++;

		//add name field
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		getContentPane().add( localizer.getJLabel( "XCOL_NAME", nameField ), c );

		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		getContentPane().add( nameField, c );

		//add value field
		c.gridy++;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0;
		getContentPane().add( localizer.getJLabel( "XCOL_VALUE", valueField ), c );

		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		getContentPane().add( valueField, c );

		//button panel
		c.gridy++;
		// Spanning two columns lets the button panel sit under both the label column and the field
		// column, anchored bottom-right.
		c.gridwidth = 2;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.LAST_LINE_END;
		getContentPane().add( okPanel, c );
		okPanel.getHelpButton().setVisible( false );
	}

	/**
	 * This overrides Component.getName, so callers get the trimmed name text rather than the
	 * component's name.
	 */
	@Override
	public String getName()
	{
		return nameField.getText().trim();
	}

	public String getValue()
	{
		return valueField.getText().trim();
	}

	@Override
	protected boolean validateOK()
	{
		WorkbenchLocalizer localizer = Workbench.getLocalizer();
		if( !StringUtil.isNullOrEmpty( getName() ) )
		{
			// Falls back to an empty string so this path never stores a null value in the map.
			String sValue = StringUtil.isNull( getValue() ) ? "" : getValue();

			if(operation == ADD && parentPanel.getCustomAttributesMap().containsKey( getName() ) )
			{
				//Custom Attribute already exists in the current map
				//Display option dialog
				final int optionResult = CustomOptionPaneBuilder.showOptionDialog(
						WorkbenchFrame.getInstance(),
						localizer.getMessage( "ATTRIBUTE_EXISTS", new Object[]{getName()} ),
						"Question",
						JOptionPane.YES_NO_OPTION,
						JOptionPane.QUESTION_MESSAGE,
						null,
						MoveFolderAction.existsOptions,
						MoveFolderAction.existsOptions[0],
						localizer.getLocale(),
						localizer
				);

				// YES overwrites and closes. NO refocuses the name field and keeps the dialog
				// open. Any other result, such as closing the prompt, still returns true without
				// changing the map, so the panel refreshes and flags changes anyway.
				switch( optionResult )
				{
					case JOptionPane.YES_OPTION:
					{
						parentPanel.getCustomAttributesMap().put( getName(), sValue );
						break;
					}
					case JOptionPane.NO_OPTION:
					{
						nameField.grabFocus();
						return false;
					}
					default:
						break;
				}
			}
			else
			{
				parentPanel.getCustomAttributesMap().put( getName(), sValue );
			}
			return true;
		}
		else
		{
			// A name that is empty after trimming shows an error and keeps the dialog open.
			WorkbenchOptionPane.showErrorDialog( this, localizer.getError( "CANNOT_ADD_BLANK_PROPERTY" ), localizer.getLabel( "XFLD_ERROR" ) );
			return false;
		}
	}
}
