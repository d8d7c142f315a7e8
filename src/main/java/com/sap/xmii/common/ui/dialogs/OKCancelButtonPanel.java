package com.sap.xmii.common.ui.dialogs;

import com.sap.xmii.common.ui.CommonLocalizer;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Row of OK, Cancel and Help buttons. A press is passed on to the parent listener as an
 * ActionEvent whose id tells the button: OK_ID (1) for OK, CANCEL_ID (-1) for Cancel and
 * HELP_ID (20) for Help; the event's source is the pressed button.
 */
public class OKCancelButtonPanel extends JPanel implements ActionListener {

	private static final long serialVersionUID = 1L;

	public static final int OK_ID = 1;
	public static final int CANCEL_ID = -1;
	public static final int HELP_ID = 20;

	private ActionListener parentListener;
	private JButton okButton;
	private JButton cancelButton;
	private JButton helpButton;

	public OKCancelButtonPanel(ActionListener parentListener, CommonLocalizer localizer) {
		super(new FlowLayout(FlowLayout.TRAILING, 5, 0));
		this.parentListener = parentListener;

		okButton = new JButton(localizer.getLabel("XBUT_OK"));
		cancelButton = new JButton(localizer.getLabel("XBUT_CANCEL"));
		helpButton = new JButton(localizer.getLabel("XBUT_HELP"));

		okButton.addActionListener(this);
		cancelButton.addActionListener(this);
		helpButton.addActionListener(this);

		add(okButton);
		add(cancelButton);
		add(helpButton);
	}

	public JButton getOKButton() {
		return okButton;
	}

	public JButton getCancelButton() {
		return cancelButton;
	}

	public JButton getHelpButton() {
		return helpButton;
	}

	public void setOKButtonEnabled(boolean enabled) {
		okButton.setEnabled(enabled);
	}

	public void setHelpButtonEnabled(boolean enabled) {
		helpButton.setEnabled(enabled);
	}

	/**
	 * Translates a button press into the id the parent listener expects.
	 */
	public void actionPerformed(ActionEvent e) {
		if (parentListener == null) {
			return;
		}
		int id;
		if (e.getSource() == okButton) {
			id = OK_ID;
		} else if (e.getSource() == cancelButton) {
			id = CANCEL_ID;
		} else if (e.getSource() == helpButton) {
			id = HELP_ID;
		} else {
			return;
		}
		parentListener.actionPerformed(new ActionEvent(e.getSource(), id, e.getActionCommand()));
	}
}
