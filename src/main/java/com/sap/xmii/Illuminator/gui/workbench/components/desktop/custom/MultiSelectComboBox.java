/*
 * Turns a combo box whose items are JCheckBox objects into a multi-select list of aggregation
 * choices. Clicking an item toggles its check box instead of replacing the selection. A flag
 * shared by setSelectedIndex and setPopupVisible keeps the popup open across that click.
 * getSelectedItem reports all checked boxes as one pipe-joined JLabel, which the nested renderer
 * shows as is. Passing a MultiSelectAggregationInfo to setSelectedItem checks the boxes named in
 * its value and enables only the aggregations its catalog map allows.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom;

import com.sap.xmii.bls.sdk.KPIAggregation;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * A Combobox with which you can select many choices in Checkboxes
 *
 * @see javax.swing.JComboBox
 */

public class MultiSelectComboBox extends JComboBox {

	/**
	 * Set when a click toggles a check box; the next hide request is swallowed and clears it, so
	 * it covers exactly one hide.
	 */
	private boolean keepPopupOpen;
	/**
	 * Marker values expected as the map value when one catalog is selected; any other value leaves
	 * every unchecked box disabled.
	 */
	private static final String IS_DISCRETE = "discrete";
	private static final String IS_NOT_DISCRETE = "notDiscrete";

	/** Just Reusing constructors of JComboBox */
	public MultiSelectComboBox() {
		init();
	}
	public MultiSelectComboBox(JCheckBox[] items) {
		super(items);
		init();
	}
	public MultiSelectComboBox(Vector items) {
		super(items);
		init();
	}
	public MultiSelectComboBox(ComboBoxModel aModel) {
		super(aModel);
		init();
	}

	/**
	 * Installs the renderer and a listener that flips an enabled check box whenever it is reported
	 * as newly selected; disabled boxes keep their state.
	 */
	private void init() {
		setRenderer(new ComboBoxRenderer());
		addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (e.getItem() instanceof JCheckBox) {
					if (e.getStateChange() == ItemEvent.SELECTED) {

						JCheckBox jcb = (JCheckBox) (e.getItem());
						if (jcb.isEnabled()) {
							// Invert selection value
							jcb.setSelected(!jcb.isSelected());
						}

					}
				}
			}
		});
	}

	/**
	 * Refuses exactly one hide request after a toggle click, so the popup stays up for further
	 * choices; show requests always go through to the UI.
	 */
	public void setPopupVisible(boolean visible) {

		if (visible == false) {
			if (keepPopupOpen) {
				keepPopupOpen = false;
				return;
			}
		}
		getUI().setPopupVisible(MultiSelectComboBox.this, visible);
	}

	/**
	 * Joins the text of every checked box in item order with pipes, so checked MIN and AVG give a
	 * label reading MIN|AVG and nothing checked gives an empty label. Every item is cast to
	 * JCheckBox, so the model must hold only check boxes.
	 */
	public Object getSelectedItem() {
		String displayText = "";
		int menuLen = MultiSelectComboBox.this.getItemCount();
		for (int i = 0; i < menuLen; i++) {
			JCheckBox jcb =
				(JCheckBox) MultiSelectComboBox.this.getItemAt(i);
			if (jcb.isSelected())
				if (displayText == "")
					displayText = jcb.getText();
				else
					displayText += ("|" + jcb.getText());
		}

		return new JLabel(displayText);
	}
	public void setSelectedItem(Object anObject) {
		
		// JComboBox acts only when the new object differs from selectedItemReminder, so when they
		// match, a throwaway check box stands in during the call and the old reminder is restored
		// afterwards.
		Object preSelectedItemReminder = this.selectedItemReminder;
		if (this.selectedItemReminder == anObject) {
			this.selectedItemReminder = new JCheckBox("abc");// The purpose of this line is to make sure code below is executed
			super.setSelectedItem(anObject);
			this.selectedItemReminder = preSelectedItemReminder;
		} else if(anObject instanceof MultiSelectAggregationInfo && this.selectedItemReminder instanceof JCheckBox){

			// This branch updates the boxes in place and does not change the model's selected
			// item.
			MultiSelectAggregationInfo msai = (MultiSelectAggregationInfo) anObject;
			String selectedStr = msai.getValue();
			Map<String, String> selectedCatAggMap = msai.getSelectedCatAggMap();
			//checking if there's formula at first
			boolean isFormula = selectedCatAggMap.size() > 1 ? true : false;
			// With more than one catalog the map values are pipe-separated aggregation lists; with
			// one catalog the value is a discreteness marker.
			List<String> allSelectedAggList = new ArrayList<String>(); // List for saving all selected aggregates
			List<String> overlapedAggs = new ArrayList<String>(); //List for saving overlaped aggregates for all the selected catalogs
			List<String> enabledAggs = new ArrayList<String>();// List for saving enabled aggregates only for single sub
			if(isFormula){
				Set<String> selectedCats = selectedCatAggMap.keySet();
				for(String cat : selectedCats){
					String selectedAggStr = selectedCatAggMap.get(cat);
					String[] selectedAggArr = selectedAggStr.split("\\|");
					for(int j=0; j<selectedAggArr.length; j++){
						String singleAgg = selectedAggArr[j];
						if(!allSelectedAggList.contains(singleAgg)){
							allSelectedAggList.add(singleAgg);
						}
					}
				}
				// An aggregation is enabled for a formula only if every catalog's string contains
				// it as a substring. For example, A=MIN|MAX and B=MAX|SUM give candidates MIN, MAX
				// and SUM, and only MAX reaches a count of 2, matching the two catalogs.
				int aggCounter = 0;
				for(String agg : allSelectedAggList){
					for(String cat : selectedCats){
						String aggstr = selectedCatAggMap.get(cat);
						if(aggstr.contains(agg)){
							aggCounter++;
						}
					}
					if(aggCounter == selectedCats.size() && !overlapedAggs.contains(agg)){
						overlapedAggs.add(agg);
					}
					aggCounter = 0;
				}
			}else {
				// An empty map reaches neither branch, so only boxes named in the value end up
				// enabled.
				if(selectedCatAggMap.size() == 1){//only selected single subscription
					Set<String> selectedCats = selectedCatAggMap.keySet();
					Iterator iterator = selectedCats.iterator();
					if(iterator.hasNext()){
						String cat = (String)iterator.next();
						String isDiscrete = selectedCatAggMap.get(cat);
						// A discrete catalog allows MIN, MAX, AVG and RANGE; a non-discrete one
						// allows only SUM.
						if(isDiscrete.equals(MultiSelectComboBox.IS_DISCRETE)){
							enabledAggs.add(KPIAggregation.MIN.getName());
							enabledAggs.add(KPIAggregation.MAX.getName());
							enabledAggs.add(KPIAggregation.AVG.getName());
							enabledAggs.add(KPIAggregation.RANGE.getName());
						}else if(isDiscrete.equals(MultiSelectComboBox.IS_NOT_DISCRETE)){
							enabledAggs.add(KPIAggregation.SUM.getName());
						}
					}
				}
			}
			int menuLen = this.getItemCount();
			for (int i = 0; i < menuLen; i++) {
				JCheckBox jcb = (JCheckBox) this.getItemAt(i);
				// A substring test against the value string: a box whose text appears anywhere in
				// it is checked and enabled, regardless of the formula or single-catalog rules.
				if (selectedStr.contains(jcb.getText())) {//selected Aggregations here
					jcb.setSelected(true);
					jcb.setEnabled(true);
				}else{
					if(isFormula){//only for formula
						if (overlapedAggs.contains(jcb.getText())) {
							  //this part is for formula
							jcb.setSelected(false);
							jcb.setEnabled(true);
						}else{
							jcb.setSelected(false);
							jcb.setEnabled(false);
						}
					}else{
						if (enabledAggs.contains(jcb.getText())) {
							//this part is for sub
							jcb.setSelected(false);
							jcb.setEnabled(true);
						}else{
							jcb.setSelected(false);
							jcb.setEnabled(false);
						}
					}
				}
			}
		} else {
			super.setSelectedItem(anObject);
		}
	}

	/**
	 * For a check box item this toggles the box instead of selecting it and skips the superclass,
	 * so the model's selected item is left unchanged.
	 */
	public void setSelectedIndex(int index) {

		Object item = this.getItemAt(index);
		if (item instanceof JCheckBox) {
			// Set even for a disabled box, so the hide request that follows the click is still
			// ignored.
			keepPopupOpen = true;
			if (((JCheckBox) item).isEnabled()) {
				((JCheckBox) item).setSelected(!((JCheckBox) item).isSelected());
				((JCheckBox) item).repaint();
				// Hiding and reshowing the popup redraws the list, so the toggled box appears with
				// its new state.
				getUI().setPopupVisible(this, false);
				getUI().setPopupVisible(this, true);
			}
			return;
		} else {
			super.setSelectedIndex(index);
		}
	}

	/**
	 * Returns the component stored in the model, so check boxes and the label from getSelectedItem
	 * display directly.
	 */
	class ComboBoxRenderer implements ListCellRenderer {

		public ComboBoxRenderer() {
			super();
			// The renderer has no setOpaque of its own, so this call resolves to the enclosing
			// combo box.
			setOpaque(true);
		}

		public Component getListCellRendererComponent(
			JList list,
			Object value,
			int index,
			boolean isSelected,
			boolean cellHasFocus) {

			if (value instanceof JCheckBox) {
				final JCheckBox checkBox = (JCheckBox) value;
				return checkBox;
			} else if (value instanceof JLabel) {
				return (JLabel)value;
			}else{
				// Any other value, including null, is drawn as an empty label.
				return new JLabel("");
			}
		}
	}

	
}
