package com.sap.xmii.Illuminator.gui.workbench.components.parameters;

import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.FastScrollPane;
import com.sap.xmii.Illuminator.localization.Localizer;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.editors.shared.components.JNumericTextField;
import com.sap.xmii.xacute.editors.shared.components.WorkbenchButtonCellEditor;
import com.sap.xmii.xacute.editors.shared.components.WorkbenchNumericCellEditor;
import com.sap.xmii.xacute.editors.shared.components.WorkbenchNumericTableRender;
import com.sap.xmii.xacute.editors.shared.components.WorkbenchTableModel;
import com.sap.xmii.xacute.editors.shared.components.WorkbenchTableRender;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;

/**
 * <p>
 * ButtonedColorListPanel puts together all the necessary components for 
 * the table list panel implementation.
 * </p>
 *
 */
public class ButtonedColorListPanel extends JPanel implements FocusListener {
	
	private static final long serialVersionUID = 1L;
	protected Collection<JButton> col = new ArrayList<JButton>();
	protected JButton addButton;
	protected JButton deleteButton;
	protected WorkbenchColorTable colorRangeTableList;
	private Localizer localizerOwner;
	
	/**
	 * <p>
	 * Creates the table list panel with the datasource table.
	 * </p>
	 * 
	 */
	public ButtonedColorListPanel() {
		createLayoutComponents();
		layoutComponents(new GridBagConstraints());
		addListeners();
	}
	
	/**
	 * <p>
	 * Creates the Layout components of the table list panel with the 
	 * scroll pane.
	 * </p>
	 */
	protected void createLayoutComponents() {
		localizerOwner = Workbench.getLocalizer();
		JTextField colorField = new WorkbenchTextField(14);
		colorField.setText("#000000");
		
		// Both numeric columns share this one editor field, which allows decimals.
		JNumericTextField initNumeric = new JNumericTextField(0.0, 0,50, false);
		initNumeric.setAllowDecimals(true);
		initNumeric.setOpaque(false);
		
		WorkbenchTableModel layoutTable = new WorkbenchTableModel(this);
		
		colorRangeTableList = new WorkbenchColorTable(layoutTable);
		
		colorRangeTableList.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		colorRangeTableList.setBorder(BorderFactory.createLineBorder(Color.GRAY));		
		colorRangeTableList.getColumnModel().getColumn(3).setCellRenderer(new WorkbenchTableRender(true));
		// Columns 1 and 2 hold numeric values and use the same renderer and editor type.
		colorRangeTableList.getColumnModel().getColumn(2).setCellRenderer(new WorkbenchNumericTableRender(3));
		colorRangeTableList.getColumnModel().getColumn(1).setCellRenderer(new WorkbenchNumericTableRender(3));
		
		// Colour cells are edited through a text field seeded with black in hex form.
		colorRangeTableList.getColumnModel().getColumn(3).setCellEditor(new WorkbenchButtonCellEditor(colorField, colorRangeTableList));
		colorRangeTableList.getColumnModel().getColumn(2).setCellEditor(new WorkbenchNumericCellEditor(initNumeric, colorRangeTableList));
		colorRangeTableList.getColumnModel().getColumn(1).setCellEditor(new WorkbenchNumericCellEditor(initNumeric, colorRangeTableList));
		
		colorRangeTableList.getColumnModel().getColumn(1).setPreferredWidth(83);
		colorRangeTableList.getColumnModel().getColumn(2).setPreferredWidth(83);
		colorRangeTableList.getColumnModel().getColumn(3).setPreferredWidth(47);
		
		// Column 0 is removed only from the view, after the renderers and editors are set by model
		// index; its data stays in the model, so the visible columns shift left by one.
		colorRangeTableList.getColumnModel().removeColumn(colorRangeTableList.getColumnModel().getColumn(0));
		
		addButton = new JButton(localizerOwner.getLabel("XBUT_ADD"));
		deleteButton = new JButton(localizerOwner.getLabel("XBUT_DELETE"));

		addFocusListener(this);
	}
	
	/**
	 * <p>
	 * Adds the scroll pane to the Grid.
	 * </p>
	 */
	protected void layoutComponents(GridBagConstraints c) {
		if (c == null) {
			c = new GridBagConstraints();
		}
		
		setLayout(new GridBagLayout());
		
		// LIST PANEL 
		// ---------------------------------------------------------------
		c.gridy = 0;
		c.anchor = GridBagConstraints.CENTER;
		
		c.gridwidth = 3;
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1.0;
		c.weighty = 1.0;
		add(new FastScrollPane(colorRangeTableList),c);	
	
		// BUTTONS PANEL 
		// ---------------------------------------------------------------
		c.gridy++;
		c.gridwidth = 3;
		c.weightx = 1.0;
		// Near-zero weight leaves almost all extra height to the table row above.
		c.weighty = 0.01;
		c.insets = ActionUtilities.smallRectangleInsets;
		c.fill = GridBagConstraints.NONE;	
		add(layoutButtonPanel(),c);
	
	}
	
	/**
	 * <p>
	 * Adds the necessary buttons to the Grid.
	 * </p>
	 * 
	 * @return JPanel
	 */
	private JPanel layoutButtonPanel() {
		
		JPanel panel = new JPanel(new GridBagLayout()); 
		GridBagConstraints c = new GridBagConstraints(); 
		c.insets = new Insets(1,1,1,1);
		
		// first row
		c.gridy = 0; 
		c.gridwidth = 1; 		
		c.weightx = 1.0; 
		c.weighty = 0.0;
		panel.add(addButton,c);
		panel.add(deleteButton,c);

		c.gridwidth = 3;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		// This empty sub-panel fills the second grid position that the move buttons take in the
		// list variant.
		JPanel movePanel = new JPanel(new GridBagLayout());
		GridBagConstraints d = new GridBagConstraints();
		d.insets = new Insets(0,4,0,4);
		d.fill = GridBagConstraints.NONE;
		d.weightx = 0.5;
		panel.add(movePanel, c);
		
		// Fixed button height of 17 keeps the button strip compact under the table.
		Dimension prefSize = new Dimension(150,17);
		addButton.setPreferredSize(prefSize);
		deleteButton.setPreferredSize(prefSize);
		return panel;
	}

	/**
	 * <p>
	 * Get the Workbench Table
	 * </p>
	 * 
	 * @return WorkbenchColorTable
	 */
	public WorkbenchColorTable getWorkbenchTable() {
		return colorRangeTableList;
	}

	/**
	 * <p>
	 * Add listeners to buttons.
	 * </p>
	 */
	protected void addListeners() {

		addButton.addActionListener(new AbstractAction() {	
			private static final long serialVersionUID = 1L;
			
			public void actionPerformed(ActionEvent e) {
				// Editing starts on the current last row before the new row is added; with an
				// empty table this asks for row -1.
				colorRangeTableList.editCellAt(colorRangeTableList.getModel().getRowCount()-1, 1);
				((WorkbenchTableModel) colorRangeTableList.getModel()).addEmptyRow();
				// After the add, the new last row is selected and its first numeric column opened
				// for editing.
				seletAndEditCell(colorRangeTableList.getModel().getRowCount()-1, 1);
			}
		});

		deleteButton.addActionListener(new AbstractAction() {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				// Deletion acts on every selected view row; an empty selection passes an empty
				// array.
				int[] selectedRows = colorRangeTableList.getSelectedRows();
				((WorkbenchTableModel) colorRangeTableList.getModel()).deleteRows(selectedRows);
			}
		});

	}

	/**
	 * <p>
	 * Get the added buttons in terms of collection.
	 * </p>
	 * 
	 * @return Collection
	 */
	public Collection<JButton> getButtons() {
		// Each call appends both buttons again, so the collection grows with repeated calls;
		// setEnabled still reaches every button, only more than once.
		if (col == null) {
			col = new ArrayList<JButton>();
		}
		col.add(addButton);
		col.add(deleteButton);

		return col;
	}

	/**
	 * <p>
	 * Sets the state of the list panel to be enabled or not.
	 * </p>
	 * 
	 * @param bool - true (enabled) or false (disabled)
	 */
	public void setEnabled(boolean bool) {
		super.setEnabled(bool);
		colorRangeTableList.setEnabled(bool);
		
		// Applies the state to the table and to both buttons as well as to the panel itself.
		Iterator<JButton> it = getButtons().iterator();
		while (it.hasNext()){
			it.next().setEnabled(bool);
		}
	
	}
	
	/**
	 * <p>
	 * Selects a specified cell and starts editing it.
	 * </p>
	 * 
	 * @param row - Specified row.
	 * @param column - Specified column.
	 */
	public void seletAndEditCell(int row, int column){
		colorRangeTableList.clearSelection();
		colorRangeTableList.changeSelection(row, column, false, false);
		colorRangeTableList.editCellAt(row,column);
		colorRangeTableList.transferFocus();
	}

	/**
	 * <p>
	 * Passes the focus on to the table.
	 * </p>
	 * 
	 * @param e
	 */
	public void focusGained(FocusEvent e) {
		// Focus arriving on the panel is forwarded to the table so the keyboard acts on its rows.
		colorRangeTableList.grabFocus();
		colorRangeTableList.requestFocus();
	}

	public void focusLost(FocusEvent e) {
	}	
}
