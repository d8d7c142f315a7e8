package com.sap.xmii.mdo.gui;

import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.gui.GUIUtils;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.CustomTextArea;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchIcons;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.editors.transaction.dialogs.varianteditor.VariantDataEditorDialog;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * <p/>
 * A panel to edit / view {@link VariantData}s.
 * 
 * Editing is done using a modal {@link VariantDataEditorDialog}. To change the
 * {@link VariantData} the user clicks a Button on this panel to open the dialog.
 * The panel consists of a read-only text area, a button to open the Editor Dialog, as well as
 * a button to set the {@link VariantData} to null. 
 * 
 */
public class SmallVariantDataEditorPanel extends JPanel implements
		ActionListener {

	/** a label showing the icon for the type of the current data */
	private JLabel showSimpleValueLabel;

	/** a text area in which the current data is displayed */
	private JTextArea showValueField;

	/** a Button to modify the data */
	private JButton editValueButton;

	/** a button to set the data to NULL */
	private JButton makeNullButton;
	
	/** the data which can be edited in this panel */
	private VariantData currentVariantData;

	/** The possible types that the currently edited variable could have */
	private String[] possibleTypes;
	

	/**
	 * Creates a new SmallVariantDataEditorPanel
	 * 
	 * @param types
	 *            The types of {@link VariantData} the user is allowed to have
	 *            in this panel.
	 */
	public SmallVariantDataEditorPanel(String[] types) {
		// The types are kept as given and passed to each editor dialog to limit what the user may
		// choose.
		possibleTypes = types;
		setBorder(BorderFactory.createEtchedBorder());
		createLayoutObjects();
		layoutObjects();
		// Starts with an empty VariantData so currentVariantData is never null for the button
		// handlers; this also fires an initial property change.
		updateVariantData(new VariantData());
	}

	private void createLayoutObjects() {
		showSimpleValueLabel = new JLabel();
		showValueField = new CustomTextArea(4, 10);
		showValueField.setEditable(false);

		editValueButton = new JButton(Workbench.getLocalizer().getLabel(
				"XBUT_EDIT_VALUE")); //$NON-NLS-1$
		editValueButton.addActionListener(this);

		makeNullButton = new JButton(Workbench.getLocalizer().getLabel(
				"XBUT_SET_TO_NULL")); //$NON-NLS-1$
		makeNullButton.addActionListener(this);
	}

	private void layoutObjects() {
		JScrollPane pane = new JScrollPane(showValueField);
		pane.setPreferredSize(new Dimension(170, 75));
		setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.insets = ActionUtilities.smallRectangleInsets;
		c.gridy = 0;
		c.weightx = 0.01;
		c.fill = GridBagConstraints.NONE;
		add(showSimpleValueLabel, c);

		c.weightx = 0.99;
		c.fill = GridBagConstraints.HORIZONTAL;
		// The text area spans three rows beside the icon label, so the button row below starts at
		// gridy 3.
		c.gridheight = 3;
		add(pane, c);
		c.gridy++;
		c.gridy++;
		c.gridy++;
		c.gridwidth = 2;
		c.fill = GridBagConstraints.NONE;
		JPanel sm = new JPanel();
		sm.add(editValueButton);
		sm.add(makeNullButton);
		add(sm, c);
	}

	/**
	 * Actions listener method. This method is called when: <br/>
	 * <ul>
	 * 	<li>The action of the {@link #editValueButton} has been performed and a
	 *  {@link VariantDataEditorDialog} is created to edit the data.</li>
	 *  <li>The action of the {@link #makeNullButton} has been performed and the
	 *  {@link #currentVariantData} is set to null by creating a new 
	 *  {@link VariantData} object of its same type.</li>
	 * </ul>
	 * 
	 * @param e
	 *            The event that caused this method to be called
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == editValueButton) {
			VariantData value = currentVariantData;
			// A null value is swapped for a fresh initial value of the same type so the editor
			// opens with something to edit. If that conversion fails, the null value itself is
			// passed on.
			if (value.isNull()) {
				try {
					value = WorkbenchUtils.createNewInitialVariant(currentVariantData
							.getType());
				} catch (DataConversionException e1) {
				}
			}
			// The dialog is modal; the lines after setVisible run only once it has closed.
			VariantDataEditorDialog dialog = new VariantDataEditorDialog(GUIUtils
					.getFrame(this), "", value, false, //$NON-NLS-1$
					false, false, possibleTypes);

			/** Display the dialog */
			dialog.setVisible(true);
			
			/** If the user pressed ok, update the data*/
			if (dialog.bWasOKPressed) {
				updateVariantData(dialog.getVariantData());
			}
		}
		
		if (e.getSource() == makeNullButton) {
			// Keeps the current type and clears only the value.
			updateVariantData(new VariantData(currentVariantData.getType()));
		}
	}

	/**
	 * Single point for changing the data: it refreshes the text and icon and fires a
	 * "currentValue" property change that listeners rely on.
	 */
	private void updateVariantData(VariantData variantData) {
		VariantData old = currentVariantData;
		currentVariantData = variantData;
		Icon icon = WorkbenchIcons.getIconForType(currentVariantData.getType());
		String strValue = null;
		try {
			// Uses the saveable form first, falls back to the plain string value, and shows
			// "<error>" if both conversions fail.
			strValue = WorkbenchUtils.getSaveableString(currentVariantData);
		} catch (DataConversionException e) {
			try {
				strValue = currentVariantData.stringValue();
			} catch (DataConversionException e1) {
				strValue = "<error>"; //$NON-NLS-1$
			}
		}
		showValueField.setText(strValue);
		showSimpleValueLabel.setIcon(icon);
		showSimpleValueLabel.setText(null);
		firePropertyChange("currentValue", old, currentVariantData); //$NON-NLS-1$
	}

	public void setVariantData(VariantData data) {
		updateVariantData(data);
	}

	public VariantData getVariantData() {
		return currentVariantData;
	}

	public Component getEditButton(){
		return editValueButton;
	}

	public Component getMakeNullButton(){
		return makeNullButton;
	}
	
	/**
	 * Only the text area and the edit button take part in focus order; the null button is left
	 * out.
	 */
	public List<Component> getFocusList() {
		List<Component> focusList = new ArrayList<Component>();
		focusList.add(showValueField);
		focusList.add(editValueButton);
		return focusList;
	}
}
