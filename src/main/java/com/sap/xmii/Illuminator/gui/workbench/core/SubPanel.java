/*
 * Lays out parameters in a titled two-column GridBagLayout group. Each visible parameter becomes a
 * row, with its label in column 0 and its component in column 1. A separator spans both columns,
 * and a nested SubPanel can be added as a full-width row. All additions share one
 * GridBagConstraints object whose gridy grows by one per row, so rows appear in the order the
 * calls are made.
 */
package com.sap.xmii.Illuminator.gui.workbench.core;

import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchList;
import com.sap.xmii.Illuminator.gui.workbench.utils.ValueTypes;
import com.sap.xmii.common.ui.focus.GroupPanel;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSeparator;

public class SubPanel extends GroupPanel {

	public SubPanel(String name) {
		super();
		setBorder(BorderFactory.createTitledBorder(name));
		setLayout(new GridBagLayout());
		init();
	}

	public SubPanel(String name, boolean occupyEntireRow) {
		super();
		this.occupyEntireRow = occupyEntireRow;
		setBorder(BorderFactory.createTitledBorder(name));
		setLayout(new GridBagLayout());
		init();
	}

	/**
	 * Both constructors call this. The insets and anchor set here are never changed later, and
	 * gridy starts at 0, so the first row added lands at row 1.
	 */
	private void init() {
		c = new GridBagConstraints();
		c.insets = ActionUtilities.standardSquareInsets;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		c.fill = GridBagConstraints.NONE;
		c.gridy = 0;
	}

	/**
	 * Adds the label and value component to the panel.
	 */
	public void addParameter(Parameter p) {
    // a hidden parameter is not added to the panel
    if(p.getDisplayTypeCode() != ValueTypes.HIDDEN)
    {
  		JLabel label = p.getDisplayLabelComponent();
	  	JComponent comp = p.getDisplayComponent();
		  label.setLabelFor(comp);
      // A list component shown in this panel is set so that it does not allow changes.
      if(comp instanceof WorkbenchList)
      {
        ((WorkbenchList)comp).setAllowChange(false);
      }
  		c.gridy++;
    	c.gridx = 0;
	    if (comp instanceof JSeparator) {
		    c.gridwidth = 2;
		    c.weightx = 1.0;
		    c.fill = GridBagConstraints.HORIZONTAL;
		    add(comp, c);
    	} else {
		    // Column span and fill are reset because the shared constraints may still hold the
		    // two-column, stretching values left by a separator or subgroup. The weights 0.15 and
		    // 0.35 give the component column more of any spare width than the label column.
		    c.gridwidth = 1;
		    c.fill = GridBagConstraints.NONE;
		    c.weightx = 0.15;
		    add(label, c);
		    c.gridx++;
		    c.weightx = 0.35;
		    add(comp, c);
    	}
    }
	}

	public void addSubGroup(SubPanel subPanel) {
		c.gridx = 0;
		c.gridy += 1;
		c.gridwidth = 2;
		// The nested panel takes both columns and fills its cell in both directions.
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 0.1;
		add(subPanel, c);
	}

	public List<Parameter> getParameters() {
		return parameters;
	}

	public List<SubPanel> getSubGroups() {
		return subGroups;
	}

	public boolean isOccupyEntireRow() {
		return occupyEntireRow;
	}

	public void setOccupyEntireRow(boolean occupyEntireRow) {
		this.occupyEntireRow = occupyEntireRow;
	}

	private GridBagConstraints c = null;
	private List<Parameter> parameters = new ArrayList<Parameter>();
	private List<SubPanel> subGroups = new ArrayList<SubPanel>();
	private boolean occupyEntireRow = false;
}
