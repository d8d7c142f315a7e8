package com.sap.xmii.mdo.gui;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.CustomTextArea;
import com.sap.xmii.common.ui.CommonLocalizer;
import com.sap.xmii.common.ui.dialogs.BaseDialog;
import com.sap.xmii.mdo.utils.MDOConflictsInfo;

import java.awt.Color;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * An information dialog, displayed to the user to indicate
 * the problems that an delete or update operation would cause
 *  on the various associated entities
 * 
 */
public class MDOConflictsDialog extends BaseDialog implements ActionListener{
	
	/** Message Label **/
	private JLabel msgLabel;
	
	/** Label for the conflicts information **/
	private JLabel causesLabel;
	
	/**  Displays the messages about all conflicts **/
	private JTextArea messagesArea;	
	
	/** End result of user choice **/
	private int result=-1;
	
	/** Triggers Follow Through Action**/
	private JButton yesButton;
	
	/** Declines the action **/
	private JButton noButton;
	
	/** Cancels the action **/
	private JButton cancelButton;
		
	/**
	 * Constructs a modal MDOConflictsDialog with a specified Frame
	 * and the default conflicts title
	 * @param frame  Frame used by the superclass
	 * @param localizer  Localizer to Localize Text in the Superclass
	 */
	public MDOConflictsDialog(Frame frame , CommonLocalizer localizer){
		// The dialog is always created modal; the caller reads getResult after it closes.
		super(frame, Workbench.getLocalizer().getLabel("XTIT_DATASET_CONFLICTS"), true, localizer);
		createObjects();
	}
	
	/**
	 * Constructs a MDOConflictsDialog with a specified Frame, 
	 * title and modality
	 * @param frame  Frame used by the superclass
	 * @param localizer  Localizer to Localize Text in the Superclass
	 */
	public MDOConflictsDialog(Frame frame , CommonLocalizer localizer, String title){
		super(frame, title, true, localizer);
		createObjects();
	}
	
	/**
	 * Creates the Objects in the Dialog 
	 */
	public void createObjects(){
		msgLabel = new JLabel(Workbench.getLocalizer().getMessage("CONFIRM_CACHE_DELETION"));
		// The area shows 4 rows by 10 columns at first and then grows with the dialog, because its
		// scroll pane has both weights set.
		messagesArea = new CustomTextArea(4, 10);
		causesLabel = Workbench.getLocalizer().getJLabel("XFLD_CAUSES", 
				messagesArea);
				
		yesButton = new JButton(Workbench.getLocalizer().getLabel("XBUT_YES"));
		noButton = new JButton(Workbench.getLocalizer().getLabel("XBUT_NO"));
		cancelButton = new JButton(Workbench.getLocalizer().getLabel("XBUT_CANCEL"));
		
		yesButton.addActionListener(this);
		noButton.addActionListener(this);
		cancelButton.addActionListener(this);
		messagesArea.setEditable(false);		
		messagesArea.setBackground(Color.WHITE);
		messagesArea.setForeground(Color.BLACK);

		setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();		
		
		c.insets = new Insets(1,4,1,4);
		c.gridy = 0;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		add(msgLabel, c);		
		
		// Each component goes on its own grid row in a single column, ordered top to bottom by
		// gridy.
		c.gridy ++;
		c.insets = new Insets(8,4,1,4);
		// The small weight and no fill keep the causes label at its natural width.
		c.weightx = 0.01;
		c.fill = GridBagConstraints.NONE;
		add(causesLabel, c);
		
		c.gridy ++;
		c.insets = new Insets(1,4,1,4);
		c.weightx = 1;
		c.weighty = 1;
		c.anchor = GridBagConstraints.CENTER;
		c.fill = GridBagConstraints.BOTH;
		add(new JScrollPane(messagesArea), c);
		
		JPanel smallPanel = new JPanel();
		smallPanel.add(yesButton);
		smallPanel.add(noButton);
		smallPanel.add(cancelButton);
		
		c.gridy ++;
		c.weightx = 1;
		c.weighty = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.LINE_END;		
		
		add(smallPanel, c);
		pack();	
		
	}
	
	public void populate(MDOConflictsInfo info){
		// Both populate methods first clear any earlier text, so a null or empty input leaves the
		// area blank.
		messagesArea.setText(null);
		if(info==null){
			return;
		}

		messagesArea.append(info.getDeleteMessagesString());
		// Update messages are appended directly after delete messages with no separator added
		// here.
		messagesArea.append(info.getUpdateMessagesString());
	}
	
	public void populate(String errorMessage){
		messagesArea.setText(null);
		if(StringUtil.isNullOrEmpty(errorMessage)){
			return;
		}
		messagesArea.append(errorMessage);
	}
	
	public int getResult(){
		return result;
	}
	
	/**
	 * Every recognized button closes the dialog. Closing it any other way leaves the result at -1,
	 * which is distinct from the JOptionPane option values.
	 */
	public void actionPerformed(ActionEvent e){
		if(e.getSource()==yesButton){
			result = JOptionPane.OK_OPTION;
		}else if(e.getSource()==noButton){
			result = JOptionPane.NO_OPTION;
		}else if(e.getSource()==cancelButton){
			result = JOptionPane.CANCEL_OPTION;
		}
		dispose();
	}
	
	public void setMessageLabel(String txt){
		// The HTML wrapping lets a long message wrap across lines in the label; the text is
		// inserted unescaped, so markup inside it is rendered.
		msgLabel.setText("<html>"+txt+"</html>");
	}
	
	
}
