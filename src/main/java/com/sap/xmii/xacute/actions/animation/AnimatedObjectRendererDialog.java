/*
 * Configuration dialog for AnimatedObjectRenderer, built on the shared object-selection dialog.
 * The user picks an animated object, sees its natural width and height, enters a scaled size, and
 * chooses whether to render an image and in which format. setAction copies the action's current
 * settings into the controls when the dialog opens, and valueChanged loads each newly selected
 * object to show its size. performOK writes the controls back into the action only when OK is
 * pressed with a non-empty entry, and Cancel leaves the action untouched.
 */
package com.sap.xmii.xacute.actions.animation;

import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.utils.HelpServiceUtils;
import com.sap.xmii.common.ui.dialogs.OKCancelButtonPanel;
import com.sap.xmii.common.ui.focus.GroupPanel;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.animation.AnimatedObject;
import com.sap.xmii.xacute.common.HostConnection;
import com.sap.xmii.xacute.components.ActionComponent;
import com.sap.xmii.xacute.components.ComponentCatalogManager;
import com.sap.xmii.xacute.editors.shared.components.JNumericTextField;
import com.sap.xmii.xacute.editors.shared.dialogs.ObjectSelectionDialog;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;

public class AnimatedObjectRendererDialog extends ObjectSelectionDialog 
{    

	/**
	 * The action being edited; setAction reads from it and performOK is the only place that writes
	 * to it.
	 */
	private AnimatedObjectRenderer actionObject;
		
	/**
	 * Display-only fields for the selected object's own size, disabled in createObject.
	 */
	private JNumericTextField defaultWidthField;
	private JNumericTextField defaultHeightField;
	/**
	 * Editable scaled size, copied to the action on OK.
	 */
	private JNumericTextField scaledWidthField;
	private JNumericTextField scaledHeightField;
	private JCheckBox renderImageBox;
	private JComboBox imageTypeBox;

	public static final String QUERY_FILTER = "Query";
	public static final String DISPLAY_FILTER = "Display";

	String sQueryType = "";
	
	public AnimatedObjectRendererDialog(Frame frame, AnimatedObjectRenderer actionObject, String sInitialSelection){
		// setAction fills controls that createObject creates, so those controls must exist by the
		// time the superclass constructor returns.
		super(frame, "XTIT_LOAD_ANIMATED_OBJECT", "AnimatedObject", sInitialSelection, null, false, false);		
		setAction(actionObject);	
	}
	
	public AnimatedObjectRendererDialog(Dialog frame, AnimatedObjectRenderer actionObject, String sInitialSelection){
		super(frame, "XTIT_LOAD_ANIMATED_OBJECT", "AnimatedObject", sInitialSelection, null, false, false);		
		setAction(actionObject);	
	}
	
	@Override
	protected void createObject()
    {
		// folder type of animated objects
		setFolderType(12);				
		// The content pane and the window both get the same 625 by 450 size before the window is
		// centered on its owner.
		getContentPane().setSize(625, 450);
    	setSize(625, 450);    	
    	setLocationRelativeTo(getParent());
    	
		this.defaultWidthField = new JNumericTextField(6);
		// Disabled so the natural size changes only when another object is selected.
		defaultWidthField.setEnabled(false);
		this.defaultHeightField = new JNumericTextField(6);
		defaultHeightField.setEnabled(false);
		this.scaledWidthField = new JNumericTextField(6);
		this.scaledHeightField = new JNumericTextField(6);
		this.renderImageBox = new JCheckBox(localizer.getLabel("XCKL_RENDER_IMAGE"));
		this.imageTypeBox = new JComboBox(ActionUtilities.IMAGE_MIME_TYPES);
		
    	createLayoutObjects();
    	layoutMainPanel();
    	
    	// The help file name comes from the catalog entry for the renderer component; with no
    	// entry it stays null and the Help button shows a warning instead.
    	ComponentCatalogManager catalog = ComponentCatalogManager.getRemoteInstance();
		ActionComponent comp = catalog.getComponent("AnimatedObjectRenderer");
		String helpFileName = null;
		if (comp != null){
			helpFileName = comp.getHelpFileName();
		}    	
		setHelpFileName(helpFileName);
    }
	
	@Override
	protected void layoutMainPanel()
	{
		
		// Five stacked rows, and only the splitter row has weighty 1, so resizing the dialog grows
		// the object tree while the option panels and buttons keep their preferred height.
		getContentPane().setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();

		c.insets = ActionUtilities.standardSquareInsets;
		
		c.gridy = 0;
		c.weightx = 1;
		c.weighty = 1;
		c.fill = GridBagConstraints.BOTH;		
		getContentPane().add(getSplitter(), c);

		c.gridy++;
		c.weightx = 1;
		c.weighty = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		getContentPane().add(getEntryPanel(), c);
		
		c.gridy++;
		c.weightx = 1;
		c.weighty = 0;
		c.fill = GridBagConstraints.HORIZONTAL; // Width/Height options
		getContentPane().add(layoutScalingPanel(), c);

		c.gridy++;
		c.weightx = 1;
		c.weighty = 0;
		c.fill = GridBagConstraints.HORIZONTAL; // Image output options
		getContentPane().add(layoutImageOutputPanel(), c);		
		
		c.gridy++;
		c.weightx = 1;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		// NONE with LINE_END keeps the button panel at its natural width, placed at the trailing
		// edge.
		c.anchor = GridBagConstraints.LINE_END;     // Buttons OK and Cancel
		getContentPane().add(getPanelOKCancel(), c);
      
	}
	
	private JPanel layoutImageOutputPanel()
	{
		JPanel imageOutputPanel = new GroupPanel(new GridBagLayout());
		imageOutputPanel.setBorder(BorderFactory.createTitledBorder(localizer.getLabel("XGRP_IMAGE_OUTPUT")));
		GridBagConstraints c = new GridBagConstraints();
		
		// gridy starts at GridBagConstraints.RELATIVE, which is -1, so the increment makes it 0;
		// gridx stays RELATIVE, placing each added component to the right of the previous one.
		c.gridy++;   // currently 0
		c.weightx = 0.1;
		c.fill = GridBagConstraints.NONE;
		
		imageOutputPanel.add(renderImageBox, c);
		imageOutputPanel.add(localizer.getJLabel("XFLD_IMAGE_TYPE", imageTypeBox, KeyEvent.VK_I), c);
		imageOutputPanel.add(imageTypeBox, c);

		return imageOutputPanel;
	}
	
	private JPanel layoutScalingPanel()
	{
		JPanel scalingPanel = new GroupPanel(new GridBagLayout());
		scalingPanel.setBorder(BorderFactory.createTitledBorder(localizer.getLabel("XGRP_SCALING")));
		GridBagConstraints c = new GridBagConstraints();
		c.insets = ActionUtilities.standardSquareInsets;
		
		// As in the image panel, the increment moves gridy from RELATIVE (-1) to 0, and the next
		// increment starts the height row at 1, giving two rows of four cells each.
		c.gridy++;   // currently 0
		c.weightx = 0.2;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.LINE_START;
		
		scalingPanel.add(localizer.getJLabel("XFLD_DEFAULT_WIDTH", defaultWidthField), c);
		scalingPanel.add(this.defaultWidthField, c);
		scalingPanel.add(localizer.getJLabel("XFLD_SCALED_WIDTH", scaledWidthField), c);
		scalingPanel.add(this.scaledWidthField, c);
		
		c.gridy++;   // currently 1
		c.weightx = 0.2;
		c.fill = GridBagConstraints.NONE; 

		scalingPanel.add(localizer.getJLabel("XFLD_DEFAULT_HEIGHT", defaultHeightField), c);		
		scalingPanel.add(this.defaultHeightField, c);
		scalingPanel.add(localizer.getJLabel("XFLD_SCALED_HEIGHT", scaledHeightField), c);
		scalingPanel.add(this.scaledHeightField, c);
		return scalingPanel;
	}

	/**
	 * The name is set before updateTarget so that the reload uses the newly selected path and
	 * refreshes the action's natural size; the method returns true in every case.
	 */
	public boolean performOK()
	{
		actionObject.setImageFormat((String)this.imageTypeBox.getSelectedItem());		
		actionObject.setAnimatedObjectName(this.getSelectedFullPath());
		actionObject.updateTarget(HostConnection.getServiceConnection());
		// The fields' own values are read, so grouped digits such as "2,000" are taken as numbers.
		actionObject.setScaledWidth(this.scaledWidthField.getInt());
		actionObject.setScaledHeight(this.scaledHeightField.getInt());		
		actionObject.setRenderImage(this.renderImageBox.isSelected());
		return true;
	}	

	public void setAction(AnimatedObjectRenderer actionObject)
	{
	    setShowFullPathInValue(true);
		this.actionObject = actionObject;
		// Controls start from the action's stored settings; the default size shows whatever the
		// action last loaded, or 0 if it has loaded nothing.
		getEntryPanel().setValue(actionObject.getAnimatedObjectName());
		this.defaultWidthField.setText(String.valueOf(actionObject.getWidth()));
		this.defaultHeightField.setText(String.valueOf(actionObject.getHeight()));
		this.scaledWidthField.setText(String.valueOf(actionObject.getScaledWidth()));
		this.scaledHeightField.setText(String.valueOf(actionObject.getScaledHeight()));
		this.renderImageBox.setSelected(actionObject.isRenderImage());
		// For a non-editable JComboBox, a format that is not among its entries is ignored and the
		// current selection stays.
		this.imageTypeBox.setSelectedItem(actionObject.getImageFormat());
	}

	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent e) 
	{
		// Acts on the button panel's event id. Cancel closes without touching the action. OK needs
		// a non-empty entry value, then closes, records OK and copies the settings back. Help
		// opens the component's help file.
		if(e.getID() == OKCancelButtonPanel.CANCEL_ID)
		{
			dispose();
			setWasOKPressed(false);
		}
		else if(e.getID() == OKCancelButtonPanel.OK_ID)
		{
			if (getEntryPanel().getValue().length() > 0)
			{
				dispose();
				setWasOKPressed(true);
				performOK();
			}
			else
			{
				WorkbenchOptionPane.showMessageDialog(this,
				localizer.getMessage("PLEASE_SELECT_AN_ITEM"), 
				localizer.getLabel("XTIT_SELECTION_DIALOG"), JOptionPane.WARNING_MESSAGE);
			}
		}
		else if (e.getID() == OKCancelButtonPanel.HELP_ID)
		{
		    // A null help file name comes from createObject when the catalog has no renderer
		    // component.
		    if (getHelpFileName() == null){
		    	WorkbenchOptionPane.showWarningDialog(this, localizer.getError("NO_HELP_FILE"));
		    }
		    else
		    {
		        try
		        {
		        	HelpServiceUtils.callHelpService(WorkbenchFrame.getServiceConnection(), getHelpFileName());
		        }
		        catch(Exception ex)
		        {
		            // Help service failures are shown as a warning carrying the exception message
		            // instead of propagating.
		            WorkbenchOptionPane.showWarningDialog(this, localizer.getError("CANNOT_LOAD_HELP_PARAM",new Object[]{ex.getMessage()}));

		        }  
		    }
		}		
	}
    
    /**
     * Shows the default width and height of the selected animated object.
     * @param e ListSelectionEvent
     */
    @Override
    public void valueChanged(ListSelectionEvent e) 
    {
    	super.valueChanged(e);
    	// With no selected object the shown size is left unchanged.
    	if (ActionUtilities.isEmpty(getSelectedObject()))
    		return;
    	// A separate object is loaded on each selection change only to read its size; the action's
    	// own target is not replaced until OK.
    	AnimatedObject tmpAnimatedObject = AnimatedObject.loadAnimatedObject(
				HostConnection.getServiceConnection(), this.getSelectedFullPath(), false);
    	this.defaultWidthField.setText(String.valueOf(tmpAnimatedObject.getWidth()));
    	this.defaultHeightField.setText(String.valueOf(tmpAnimatedObject.getHeight()));
    	tmpAnimatedObject = null;    	
    }
}
