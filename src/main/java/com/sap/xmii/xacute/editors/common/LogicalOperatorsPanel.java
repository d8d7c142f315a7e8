/*
 * Builds a fixed keypad of six comparison-operator buttons in a two-column, three-row grid, each
 * with a tooltip fetched from the workbench localizer. The buttons are created as field
 * initializers, so they already exist when the constructor attaches tooltips and places them.
 * Enabling or disabling the panel is passed on to each of the six buttons.
 */
package com.sap.xmii.xacute.editors.common;

import com.sap.xmii.Illuminator.gui.workbench.Workbench;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;

public class LogicalOperatorsPanel extends JPanel
{
	/**
	 * Static, so every instance hands the same Dimension object to setMinimumSize.
	 */
	final static Dimension MIN_SIZE = new Dimension ( 200, 200 );

	KeypadButton keypadLessEqualOp = new KeypadButton ( "<=" );
	KeypadButton keypadLessOp = new KeypadButton ( "<" );
	KeypadButton keypadEqualOp = new KeypadButton ( "==" );
	KeypadButton keypadNotEqualOp = new KeypadButton ( "!=" );
	KeypadButton keypadGreaterOp = new KeypadButton ( ">" );
	KeypadButton keypadGreaterEqualOp = new KeypadButton ( ">=" );

	public LogicalOperatorsPanel(  )
	{
		keypadLessEqualOp.setToolTipText( 
				Workbench.getLocalizer().getLabel( "XTOL_OP_LESSEQUAL_TOOLTIP" ) );
		keypadLessOp.setToolTipText( 
				Workbench.getLocalizer().getLabel( "XTOL_OP_LESS_TOOLTIP" ) );
		keypadEqualOp.setToolTipText( 
				Workbench.getLocalizer().getLabel( "XTOL_OP_EQUAL_TOOLTIP" ) );
		keypadNotEqualOp.setToolTipText( 
				Workbench.getLocalizer().getLabel( "XTOL_OP_NOTEQUAL_TOOLTIP" ) );
		keypadGreaterOp.setToolTipText( 
				Workbench.getLocalizer().getLabel( "XTOL_OP_GREATER_TOOLTIP" ) );
		keypadGreaterEqualOp.setToolTipText( 
				Workbench.getLocalizer().getLabel( "XTOL_OP_GREATEREQUAL_TOOLTIP" ) );

		setMinimumSize ( MIN_SIZE );
		setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		// Zero insets, zero weights, NONE fill and CENTER anchor keep each button at its preferred
		// size; with all weights zero, GridBagLayout centers the whole grid in the panel and
		// leaves spare space around it instead of stretching the buttons.
		c.insets = new Insets ( 0, 0, 0, 0 );
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.CENTER;

		//Logical operators.
		c.gridx = 0;
		// One constraints object is reused for every add, with only gridx and gridy changed;
		// GridBagLayout keeps its own copy per component, so the later changes do not move earlier
		// buttons. The result is row 0 holding <= and <, row 1 == and !=, and row 2 > and >=.
		c.gridy = 0;
		add(keypadLessEqualOp, c);
		c.gridx = 1;
		c.gridy = 0;
		add(keypadLessOp, c);
		c.gridx = 0;
		c.gridy = 1;
		add(keypadEqualOp, c);
		c.gridx = 1;
		c.gridy = 1;
		add(keypadNotEqualOp, c);
		c.gridx = 0;
		c.gridy = 2;
		add(keypadGreaterOp, c);
		c.gridx = 1;
		c.gridy = 2;
		add(keypadGreaterEqualOp, c);
	}

	/**
	 * Only the six buttons are toggled; super.setEnabled is not called, so the panel's own
	 * isEnabled() keeps its earlier value.
	 */
	@Override
	public void setEnabled ( boolean flag )
	{
		keypadLessEqualOp.setEnabled ( flag );
		keypadLessOp.setEnabled ( flag );
		keypadEqualOp.setEnabled ( flag );
		keypadNotEqualOp.setEnabled ( flag );
		keypadGreaterOp.setEnabled ( flag );
		keypadGreaterEqualOp.setEnabled ( flag );
	}
}
