/*
 * Builds a modal dialog that gathers settings for generating a sample from a display template: the
 * query template to run, Page or Image output, image format, width, height and, for iChart and
 * iGrid documents, Applet or SAP UI5 visualization. The constructor stores the document type first
 * because both createLayoutObjects and layoutObjects branch on it. It then builds the controls,
 * lays them out and fills in the query template. Callers read the choices back through the getters
 * once the dialog closes, and getDocTypeForConversion combines the document type with the
 * visualization choice.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.dialogs;

import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTextField;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.editors.shared.components.JNumericTextField;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JComboBox;
import javax.swing.JTextField;

public class TestDisplayTemplateDialog extends WorkbenchOKCancelDialog {
	private JComboBox generateTypeBox;
	private JComboBox imageTypeBox;
	private JComboBox visualizationTypeBox;
	private JNumericTextField heightField;
	private JNumericTextField widthField;
	private JTextField mappedQueryTemplateField;
	/**
	 * createLayoutObjects and layoutObjects call equals on this value, so the docType passed to
	 * the constructor must not be null; the equalsIgnoreCase checks would accept null, but those
	 * calls would not.
	 */
	private String docType = "";
	
	public TestDisplayTemplateDialog(String queryTemplate,String docType) {
		super(WorkbenchFrame.getInstance());
		this.docType = docType;
		setModal(true);
		createLayoutObjects();
		layoutObjects();
		// A null query template leaves the field empty rather than setting it.
		if(queryTemplate!=null) mappedQueryTemplateField.setText(queryTemplate);
		pack();
	}
	
	private void createLayoutObjects() {
		generateTypeBox = new JComboBox();
		generateTypeBox.addItem("Page");
		generateTypeBox.addItem("Image");
		
		imageTypeBox = new JComboBox();
		imageTypeBox.addItem("image/png");
		imageTypeBox.addItem("image/jpg");
		
		
		// The visualization box is created only for iChart and iGrid, in any letter case, so for
		// every other type the field stays null and has to be checked before use, as
		// getVisualizationType does.
		if ("iChart".equalsIgnoreCase(docType)|| "iGrid".equalsIgnoreCase(docType)) {
			visualizationTypeBox = new JComboBox();
			visualizationTypeBox.addItem("Applet");
			visualizationTypeBox.addItem("SAP UI5");
		}
	
		heightField = new JNumericTextField(6);
		heightField.setText(400);
		widthField = new JNumericTextField(6);
		// The default size is 800 by 400 for i5Chart and 640 by 400 for every other type.
		if ("i5Chart".equals(docType)) widthField.setText(800);
		else widthField.setText(640);
		mappedQueryTemplateField = new WorkbenchTextField(20);
		okPanel.setHelpButtonEnabled(false);
		// Only iChart and iSPCChart may choose between Page and Image; every other type is fixed
		// at Page, the first item.
		if(!(docType.equals("iChart") || docType.equals("iSPCChart"))) {
			generateTypeBox.setSelectedIndex(0);
			generateTypeBox.setEnabled(false);
		}
		// For i5Chart, i5Grid and i5SPCChart the image format box is shown but locked at its first
		// item, image/png.
		if(docType.equals("i5Chart")||docType.equals("i5Grid")||docType.equals("i5SPCChart")) {
			imageTypeBox.setEnabled(false);
		}
		
	}
	
	private void layoutObjects() {
		setSize(300, 250);
	
		setTitle(localizer.getLabel("XMIT_GENERATE_SAMPLE"));
		getContentPane().setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.insets = ActionUtilities.standardSquareInsets;
	
		c.gridy = 0;
		c.gridwidth = 1;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		// The query template row is left out for iCalendar documents; gridy still advances, so the
		// rows after it start at gridy 1 in either case.
		if(!(docType.equals("iCalendar"))) {
			c.weightx = 0.1;
			c.weighty = 0.1;
			c.fill = GridBagConstraints.NONE;
			getContentPane().add(localizer.getJLabel("XRBL_QUERY_TEMPLATE",mappedQueryTemplateField), c);
			c.weightx = 0.8;
			c.fill = GridBagConstraints.NONE;
			getContentPane().add(mappedQueryTemplateField, c);
		}
		
		c.gridy ++;
		c.weightx = 0.1;
		c.weighty = 0.1;
		c.fill = GridBagConstraints.NONE;
	
		getContentPane().add(localizer.getJLabel("XFLD_GENERATE_TYPE",generateTypeBox), c);
		
		c.weightx = 0.8;
		c.fill = GridBagConstraints.NONE;
		getContentPane().add(generateTypeBox, c);
		
		c.gridy++;
		c.weightx = 0.1;
		c.weighty = 0.1;
		c.fill = GridBagConstraints.NONE;
	
		getContentPane().add(localizer.getJLabel("XGRP_IMAGE_FORMAT", imageTypeBox), c);
		
		c.weightx = 0.8;
		c.fill = GridBagConstraints.NONE;
		getContentPane().add(imageTypeBox, c);
		
		// This row uses the same iChart/iGrid condition that created visualizationTypeBox, so the
		// box is never added while it is null.
		if ("iChart".equalsIgnoreCase(docType)|| "iGrid".equalsIgnoreCase(docType)) {
			c.gridy++;	
			c.weightx = 0.1;
			c.weighty = 0.1;
			c.fill = GridBagConstraints.NONE;
		
			getContentPane().add(localizer.getJLabel("XFLD_VISUALIZATION_TYPE", visualizationTypeBox), c);
			
			c.weightx = 0.8;
			c.fill = GridBagConstraints.NONE;
			getContentPane().add(visualizationTypeBox, c);
			
		}
		
		c.gridy++;
		c.weightx = 0.1;
		c.weighty = 0.1;
		c.fill = GridBagConstraints.NONE;
		getContentPane().add(localizer.getJLabel("XFLD_WIDTH",widthField ), c);
		c.weightx = 0.8;
		c.fill = GridBagConstraints.NONE;
		getContentPane().add(widthField, c);
		
		
		c.gridy++;
		c.weightx = 0.1;
		c.weighty = 0.1;
		c.fill = GridBagConstraints.NONE;

		getContentPane().add(localizer.getJLabel("XFLD_HEIGHT",heightField), c);
		c.weightx = 0.8;
		c.fill = GridBagConstraints.NONE;
		getContentPane().add(heightField , c);

		
		// The OK/Cancel panel spans both columns in the last row, and its gridy depends on whether
		// the visualization row was added.
		c.gridy++;
		c.gridwidth = 2;
		getContentPane().add(okPanel, c);
		pack();
	}
	
	public int getWidthAmt(){
		return widthField.getInt();
	}
	
	public int getHeightAmt(){
		return heightField.getInt();
	}
	
	public String getImageType(){
		return (String)imageTypeBox.getSelectedItem();
	}
	
	public String getVisualizationType() {
		// The box only exists for iChart and iGrid documents
		if (visualizationTypeBox == null) return null;
		return (String)visualizationTypeBox.getSelectedItem();
	}
	
	/**
	 * Swaps the document type for its counterpart to match the chosen visualization. For example,
	 * iChart with SAP UI5 selected gives i5Chart, and iGrid with SAP UI5 gives i5Grid, while
	 * iChart with Applet matches no entry in the Applet branch and stays iChart. With no
	 * visualization box the choice is null, neither branch matches and docType is returned
	 * unchanged.
	 */
	public String getDocTypeForConversion () {
		String conversionDocType = docType;
		if ("SAP UI5".equals(getVisualizationType())){
			if ("iChart".equalsIgnoreCase(docType)) {
				conversionDocType  = "i5Chart";
			} else if ("iGrid".equalsIgnoreCase(docType)){
				conversionDocType  = "i5Grid";
			} else if ("iSPCChart".equalsIgnoreCase(docType)){
				conversionDocType  = "i5SPCChart";
			} 
		} else if ("Applet".equals(getVisualizationType())) {
			if ("i5Chart".equalsIgnoreCase(docType)) {
				conversionDocType  = "iChart";
			} else if ("i5Grid".equalsIgnoreCase(docType)){
				conversionDocType  = "iGrid";
			} else if ("i5SPCChart".equalsIgnoreCase(docType)){
				conversionDocType  = "iSPCChart";
			} 
		}
		return conversionDocType;
	}
	
	/**
	 * This always returns a value, because Page is preselected even when the box is disabled.
	 */
	public String getGenerationType() {
		return (String)generateTypeBox.getSelectedItem();
	}

	public String getQueryTemplate() {
		return mappedQueryTemplateField.getText();
	}

	protected boolean validateOK() {
	   
		return true;
	}
}
