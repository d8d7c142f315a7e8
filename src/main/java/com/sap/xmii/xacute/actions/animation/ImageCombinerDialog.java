/*
 * Configuration dialog for the image combiner action, editing the X and Y placement and the image
 * format. prepareDialog sizes and titles the dialog, createLayoutObjects builds the controls, and
 * layoutMainPanel places them in two titled panels above the OK panel. setAction copies the
 * action's format and position into the controls and performOK writes them back. Both cast the
 * dialog's action to ImageCombiner, so it must be one.
 */
package com.sap.xmii.xacute.actions.animation;

import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.common.ui.focus.GroupPanel;
import com.sap.xmii.xacute.actions.shared.AbstractActionDialog;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.core.Step;
import com.sap.xmii.xacute.core.Transaction;
import com.sap.xmii.xacute.editors.shared.components.JNumericTextField;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class ImageCombinerDialog extends AbstractActionDialog
{

	private JNumericTextField xField;
	private JNumericTextField yField;
	private JComboBox imageTypeField;

	/**
	 * The two constructors differ only in owner type and pass everything to the base dialog.
	 */
	public ImageCombinerDialog(JFrame parentFrame, Object actionObject,
			Transaction transaction, Step selectedAction){
		super(parentFrame, actionObject, transaction, selectedAction);
	}
	public ImageCombinerDialog(JDialog parentFrame, Object actionObject,
			Transaction transaction, Step selectedAction){
		super(parentFrame, actionObject, transaction, selectedAction);
	}	

	@Override
	public void prepareDialog(){
		// initialize the layout
		setSize(400, 250);
		setTitle(Workbench.getLocalizer().getLabel(
				"XTIT_IMAGE_COMBINER_DIALOG"));
    }
    
	@Override
	public void createLayoutObjects(){
		// Eight-column numeric fields for the placement; the format list is the same shared MIME
		// type list the renderer dialog uses.
		xField = new JNumericTextField(8);
		yField = new JNumericTextField(8);
		imageTypeField = new JComboBox(ActionUtilities.IMAGE_MIME_TYPES);
	}

	@Override
	public void layoutMainPanel(){

		// image placement panel
		JPanel mainPanel = new GroupPanel(new GridBagLayout());
		mainPanel.setBorder(BorderFactory.createTitledBorder(Workbench
				.getLocalizer().getLabel("XGRP_IMAGE_PLACEMENT_PROPS")));

		GridBagConstraints c = new GridBagConstraints();

		// Each row gives the label 0.1 of the extra width and the field 0.9, so the fields stretch
		// while the labels keep their size.
		c.gridy = 0;
		c.insets = ActionUtilities.standardSquareInsets;

		c.weightx = 0.1;
		c.fill = GridBagConstraints.NONE;
		mainPanel.add(Workbench.getLocalizer().getJLabel("XFLD_X_HORIZ", xField, KeyEvent.VK_X), c);

		c.weightx = 0.9;
		c.fill = GridBagConstraints.HORIZONTAL;
		mainPanel.add(xField, c);

		c.gridy++;

		c.weightx = 0.1;
		c.fill = GridBagConstraints.NONE;
		mainPanel.add(Workbench.getLocalizer().getJLabel("XFLD_Y_VERT", yField, KeyEvent.VK_Y), c);

		c.weightx = 0.9;
		c.fill = GridBagConstraints.HORIZONTAL;
		mainPanel.add(yField, c);

		// image format panel
		JPanel imageFormatPanel = new GroupPanel(new GridBagLayout());
		imageFormatPanel.setBorder(BorderFactory.createTitledBorder(Workbench
				.getLocalizer().getLabel("XGRP_IMAGE_FORMAT")));

		GridBagConstraints d = new GridBagConstraints();

		d.gridy = 0;
		d.insets = ActionUtilities.standardSquareInsets;

		d.weightx = 0.1;
		d.fill = GridBagConstraints.NONE;
		imageFormatPanel.add(Workbench.getLocalizer().getJLabel("XFLD_IMAGE_TYPE", imageTypeField, KeyEvent.VK_I), d);

		d.weightx = 0.9;
		d.fill = GridBagConstraints.HORIZONTAL;
		imageFormatPanel.add(imageTypeField, d);

		// main panel
		getContentPane().setLayout(new GridBagLayout());
		// The two group panels share extra height equally, while the OK panel row gets none and
		// stays at the trailing edge.
		GridBagConstraints e = new GridBagConstraints();

		e.insets = ActionUtilities.standardSquareInsets;

		e.gridy = 0;
		e.weightx = 1;
		e.weighty = 1;
		e.fill = GridBagConstraints.BOTH;
		getContentPane().add(mainPanel, e);

		e.gridy++;
		e.weightx = 1;
		e.weighty = 1;
		e.fill = GridBagConstraints.BOTH;
		getContentPane().add(imageFormatPanel, e);
	
		e.gridy++;
		e.weightx = 1;
		e.weighty = 0;
		e.fill = GridBagConstraints.NONE;
		e.anchor = GridBagConstraints.LINE_END; // Buttons OK and Cancel
		getContentPane().add(this.okPanel, e);
	}

	/**
	 * Reads the combo selection as a String and the fields as ints, then returns true, so this
	 * method never refuses OK.
	 */
	@Override
	public boolean performOK(){
		((ImageCombiner) getAction()).setImageFormat((String)imageTypeField.getSelectedItem());
		((ImageCombiner) getAction()).setX(xField.getInt());
		((ImageCombiner) getAction()).setY(yField.getInt());
	
		return true;
	}

	@Override
	public void setAction(Object obj){
		// Values are read from getAction() rather than the argument, so the dialog's action must
		// already be an ImageCombiner when this runs.
		imageTypeField.setSelectedItem(((ImageCombiner) getAction()).getImageFormat());
		xField.setText(String.valueOf(((ImageCombiner) getAction()).getX()));
		yField.setText(String.valueOf(((ImageCombiner) getAction()).getY()));
	}

}
