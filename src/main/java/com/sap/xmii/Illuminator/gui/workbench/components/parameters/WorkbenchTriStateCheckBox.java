package com.sap.xmii.Illuminator.gui.workbench.components.parameters;

import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchIcons;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Check box with a third, partly checked state (TRISTATE), shown with its own icon. A click
 * moves it from UNCHECKED to TRISTATE to CHECKED and back to UNCHECKED. Change listeners are told
 * only of clicks, before the box moves on, so getState() gives the state that was clicked; they
 * are not told of rollovers or of setState.
 */
public class WorkbenchTriStateCheckBox extends JCheckBox {

	private static final long serialVersionUID = 1L;

	public enum CheckBoxState {
		UNCHECKED, TRISTATE, CHECKED
	}

	private CheckBoxState state = CheckBoxState.UNCHECKED;

	public WorkbenchTriStateCheckBox() {
		super();
		addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				notifyChangeListeners();
				if (state == CheckBoxState.UNCHECKED) {
					setState(CheckBoxState.TRISTATE);
				} else if (state == CheckBoxState.TRISTATE) {
					setState(CheckBoxState.CHECKED);
				} else {
					setState(CheckBoxState.UNCHECKED);
				}
			}
		});
		setState(CheckBoxState.UNCHECKED);
	}

	public CheckBoxState getState() {
		return state;
	}

	public void setState(CheckBoxState state) {
		this.state = state;
		setSelected(state == CheckBoxState.CHECKED);
		setIcon(state == CheckBoxState.TRISTATE ? WorkbenchIcons.TRISTATE_CHECKBOX_ICON : null);
	}

	/**
	 * The button model's own changes (armed, pressed, rollover) are not passed on; the box is
	 * only repainted.
	 */
	protected void fireStateChanged() {
		repaint();
	}

	private void notifyChangeListeners() {
		ChangeListener[] listeners = getChangeListeners();
		ChangeEvent event = new ChangeEvent(this);
		for (int i = 0; i < listeners.length; i++) {
			listeners[i].stateChanged(event);
		}
	}
}
