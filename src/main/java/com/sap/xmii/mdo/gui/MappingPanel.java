/*
 * Shows two radio buttons in a titled flow-layout group for choosing mapping by name (0) or by
 * position (1). A click fires a "mappingType" property change whose old value is the type last
 * passed to setMappingType. setMappingType selects the matching button.
 */
package com.sap.xmii.mdo.gui;

import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.common.ui.focus.GroupPanel;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

/**
 * Panel for choosing between mapping by name and mapping by position
 */
public class MappingPanel extends GroupPanel implements ActionListener
{
	private ButtonGroup radioGroup = new ButtonGroup();
	private JRadioButton nameMappingButton;
	private JRadioButton positionMappingButton;
	/**
	 * Stays -1 until setMappingType is called, and clicks never change it.
	 */
	private int originalType = -1;

	/**
	 * Constructs a MappingPanel
	 */
	public MappingPanel()
	{
		//Make the main area
		setBorder(BorderFactory.createTitledBorder(Workbench.getLocalizer().getLabel("XTIT_SRC_MAPPING")));

		//Mapping Name selection
		nameMappingButton = new JRadioButton(Workbench.getLocalizer().getLabel("XRBL_NAME_MAPPING"));

		//Mapping position Selection
		positionMappingButton = new JRadioButton(Workbench.getLocalizer().getLabel("XRBL_POS_MAPPING"));

		nameMappingButton.addActionListener(this);
		positionMappingButton.addActionListener(this);
		
		radioGroup.add(nameMappingButton);
		radioGroup.add(positionMappingButton);

		removeAll();
		setLayout(new FlowLayout());
		add(nameMappingButton);
		add(positionMappingButton);
	}

	/**
	 * Fires a "mappingType" property change for the selected button
	 */
	public void actionPerformed(ActionEvent e)
	{
		int type = -1;
		if(e.getSource() == nameMappingButton)
		{
			type = 0;
		}
		else if(e.getSource() == positionMappingButton)
		{
			type = 1;
		}

		// The int overload fires only when the two values differ. Because originalType changes
		// only in setMappingType, after setMappingType(0) a click on the name button fires
		// nothing, while a click on the position button fires 0 to 1 each time.
		firePropertyChange("mappingType", originalType, type);
	}

	/**
	 * @param mappingType The mapping type (0 by name, 1 by position)
	 */
	public void setMappingType(int mappingType)
	{
		switch(mappingType){
			case 0:
				nameMappingButton.setSelected(true);
				positionMappingButton.setSelected(false);
				break;
			case 1:
				nameMappingButton.setSelected(false);
				positionMappingButton.setSelected(true);
				break;
			default:
				nameMappingButton.setSelected(false);
				positionMappingButton.setSelected(false);
				ConsoleLogger.debug("Invalid Mapping Type: " + mappingType);
		}
		// An out-of-range value is logged at debug level and is still stored as the old value for
		// later events.
		originalType = mappingType;
	}

	/**
	 * Returns a new list of just the visible buttons, name first, so it holds zero, one or two
	 * entries.
	 */
	public List<Component> getButtons()
	{
		List<Component> list = new ArrayList<Component>();
		if(nameMappingButton.isVisible())
		{
			list.add(nameMappingButton);
		}
		if(positionMappingButton.isVisible())
		{
			list.add(positionMappingButton);
		}
		return list;
	}
}
