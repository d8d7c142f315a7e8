/*
 * Builds a scrollable list of file rows, one checkbox and one icon label per workbench handle,
 * with Select All and Deselect All buttons below it, and reports which handles are checked. Rows
 * are matched by index: checkBoxes[i] and labels[i] belong to originalHandleList[i], and getChecks
 * and getSelectedHandles rely on that order. Each checkbox carries its full path as its component
 * name, and the tooltip logic reads that name back. A private listener rewrites a box's tooltip
 * whenever the box is clicked. The two buttons go through actionPerformed, which sets every box at
 * once.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.dialogs;

import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.WorkbenchPanel;
import com.sap.xmii.Illuminator.gui.workbench.components.WorkbenchScrollPane;
import com.sap.xmii.Illuminator.gui.workbench.core.WorkbenchHandle;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.HashSet;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;

public class BatchFilesPanel extends JPanel implements ActionListener
{

	/**
	 * Kept so getSelectedHandles can map the index of a checked box back to its handle.
	 */
	private WorkbenchHandle[] originalHandleList = null;
	private JLabel[] labels=null;
	private JCheckBox[] checkBoxes=null;
	private JButton btnDeselect=null;
	private JButton btnSelect=null;
	private boolean selectAll=true;
	
	/**
	 * Behavior codes passed to the constructor. Both codes start every row checked; any other
	 * value starts the rows unchecked.
	 */
	public final static int DELETE=1;
	
	public final static int SAVE=2;
	
	/**
	 * Size the panel gives itself; the enclosing dialog copies it as its own size.
	 */
	private final static int MAX_WIDTH=600;
	private final static int MAX_HEIGHT=400;

	public BatchFilesPanel(String message, WorkbenchHandle[] fileList, int behavior)
	{
		this.originalHandleList = fileList;
		init(message, fileList, behavior);
	}
	
	
	protected  void init(String message, WorkbenchHandle[] handleList, int behavior)
	{
		
		// With a null list nothing is built: the panel gets no size and no layout, and the row
		// arrays stay null.
		if(handleList==null) return;
		
		this.setSize(MAX_WIDTH , MAX_HEIGHT);
		
		JPanel fileListPanel=new WorkbenchPanel(new GridBagLayout());
		fileListPanel. setBackground(Color.WHITE);
		
		int fileListLength=handleList.length;
		labels=new JLabel[fileListLength];
		checkBoxes =new JCheckBox[fileListLength];
		
		// Example: behavior 1 or 2 sets this to true, so all rows open checked; behavior 0 leaves
		// them unchecked.
		boolean defaultValue=false;
		
		if(behavior==DELETE)
			defaultValue=true;
		else if(behavior==SAVE)
			defaultValue=true;
				
		setLayout(new GridBagLayout());
		
		GridBagConstraints rowConstraints = new GridBagConstraints();
		rowConstraints.insets = ActionUtilities.emptyInsets;
		rowConstraints.gridy = 0;
		rowConstraints.anchor = GridBagConstraints.FIRST_LINE_START; 
		
		rowConstraints.fill = GridBagConstraints.HORIZONTAL;
		rowConstraints.weightx = 1.0;
		rowConstraints.weighty = 0.01;

		// One listener instance is shared by all the checkboxes; it finds the clicked box from the
		// event source.
		ToolTipSetter setter=new ToolTipSetter();
		
		int count=handleList.length;
		String labelName;
		for(int index=0;index<count;index++)
		{
			labelName=handleList[index].getFullPath();
			
			checkBoxes[index]=new JCheckBox();
			checkBoxes[index].setSelected(defaultValue);
			// The name holds the full path, so configureToolTip can build its text without a link
			// back to the handle.
			checkBoxes[index].setName(labelName);  
			
			checkBoxes[index].addActionListener(setter);
			// Called after setSelected, so the first tooltip matches the default state.
			configureToolTip(checkBoxes[index]);

			labels[index]=new JLabel();
			labels[index].setText(labelName);
			labels[index].setIcon(handleList[index].getIcon());
			labels[index].setHorizontalAlignment(SwingConstants.LEADING );
			labels[index].setLabelFor(checkBoxes[index]);
			labels[index].setDisplayedMnemonic(-1);
			

			JPanel filePanel=new JPanel(new GridBagLayout());
			GridBagConstraints cellConstraints=new GridBagConstraints();
			filePanel.setBackground(Color.WHITE);
			
			cellConstraints.insets = ActionUtilities.smallRectangleInsets;
			
			cellConstraints.anchor = GridBagConstraints.FIRST_LINE_START;
			cellConstraints.gridx = 0;
			cellConstraints.weightx = 0.0;
			cellConstraints.fill = GridBagConstraints.NONE;
			
			filePanel.add(checkBoxes[index], cellConstraints);
			
			cellConstraints.gridx = 1;
			cellConstraints.weightx = 1.0;
			cellConstraints.fill = GridBagConstraints.BOTH;
			
			filePanel.add(labels[index], cellConstraints);
			
			fileListPanel.add(filePanel, rowConstraints);
			// Each file row goes in the next grid row of the list panel, so the rows stack top to
			// bottom in handle order.
			rowConstraints.gridy++;

		}
		
		// The list sits inside an extra panel with horizontal fill and a first-line-start anchor.
		// This keeps the list at its own height and at the top of the scroll view, rather than
		// stretched over it.
		JPanel outPanel=new JPanel();
		outPanel.setBackground(Color.white);
		fileListPanel.setFocusable(false);
		outPanel.setFocusable(false);
		
		JScrollPane scrollpane = new WorkbenchScrollPane(outPanel);
		scrollpane.setBackground(Color.WHITE);
		scrollpane. setBorder (BorderFactory.createBevelBorder( BevelBorder.LOWERED) );
		scrollpane.setVerticalScrollBarPolicy(javax.swing.JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		
		outPanel.setLayout(new GridBagLayout());
		
		GridBagConstraints outConstraints=new GridBagConstraints();
		outConstraints.insets=new Insets(4,2,1,2);
		outConstraints.anchor = GridBagConstraints.FIRST_LINE_START;
		outConstraints.weightx = 1.0;
		outConstraints.weighty = 0.1;
		outConstraints.fill = GridBagConstraints.HORIZONTAL;

		
		
		outPanel.add(fileListPanel, outConstraints);
		
		/********************************************
		 * 			Create SelectAll Button
		 *******************************************/
		btnSelect=new JButton(Workbench.getLocalizer().getLabel("XBUT_SELECT_ALL"));
		btnSelect.getAccessibleContext().setAccessibleName(Workbench.getLocalizer().getLabel("XBUT_SELECT_ALL"));
		btnSelect.addActionListener(this);
		
		/********************************************
		 * 			Create De-select Button
		 *******************************************/
		btnDeselect=new JButton(Workbench.getLocalizer().getLabel("XBUT_DESELECT_ALL"));
		btnDeselect.getAccessibleContext().setAccessibleName(Workbench.getLocalizer().getLabel("XBUT_DESELECT_ALL"));
		btnDeselect.addActionListener(this);
		
		JPanel buttonPanel=new JPanel();
		
		
		buttonPanel.add(btnSelect);
		buttonPanel.add(btnDeselect);
		
		GridBagConstraints layoutConstraints = new GridBagConstraints();
		layoutConstraints.insets = ActionUtilities.smallRectangleInsets;
		layoutConstraints.gridy = 0;
		layoutConstraints.gridwidth = 1;
		layoutConstraints.anchor = GridBagConstraints.FIRST_LINE_START; 

		add(new  JLabel(message), layoutConstraints);
		
		layoutConstraints.gridy++;
		layoutConstraints.fill = GridBagConstraints.BOTH;
		layoutConstraints.weightx = 1.0;
		// The scroll pane gets nearly all the vertical space; the message and the buttons keep
		// their preferred height.
		layoutConstraints.weighty = 0.9;
		
		add(scrollpane, layoutConstraints);

		layoutConstraints.gridy++;
		layoutConstraints.fill = GridBagConstraints.NONE;
		layoutConstraints.weightx = 0.0;
		layoutConstraints.weighty = 0.0;
		
		add(buttonPanel, layoutConstraints);
	}
	
	private void configureToolTip(JCheckBox checkBox)
	{
		// Example: a checked box named /A/b.txt gets the tooltip "/A/b.txt - CheckBox - Selected -
		// To Select Press SpaceBar".
		String name = checkBox.getName();
		boolean selected = checkBox.isSelected();
		
		String txt = null;
		
		if(selected)
		{
			txt= "Selected";
		}
		else
		{
			txt = "Not Selected";
		}
		
		checkBox.setToolTipText((name + " - CheckBox - " + txt + " - To Select Press SpaceBar"));
	
	}
	
	/**
	 * Returns a new array in handle order; index i is true when row i is checked.
	 */
	public boolean[] getChecks()
	{
		boolean[] results=new boolean[checkBoxes.length];
		int count=checkBoxes.length;
		
		for(int index=0;index<count;index++)
			results[index]=checkBoxes[index].isSelected();
			
		return results;
	}
	
	/**
	 * Walks the boxes by index and adds the originalHandleList entries at checked positions to a
	 * HashSet. As a result the order is lost and equal handles collapse into one.
	 */
	public Collection getSelectedHandles()
	{
		Collection selectedHandles = new HashSet();
		
		int count = this.checkBoxes.length;
		
		for(int index=0;index<count;index++)
		{
			if(this.checkBoxes[index].isSelected())
			{
				selectedHandles.add(this.originalHandleList[index]);
			}
		}
		
		return selectedHandles;
	}
	
	 /**
	  * The event source decides the target state: Deselect All sets every box to false, and any
	  * other source sets every box to true.
	  */
	 public void actionPerformed(ActionEvent e) 
	  {

		 boolean targetSelection=true;
		 
		 if(e.getSource()==this.btnDeselect)				
		 	targetSelection=false;	
		 				
		 int count=checkBoxes.length;
		 
		 for(int index=0;index<count;index++)
			 checkBoxes[index].setSelected(targetSelection);			 
	
	  }
	 
	 private class ToolTipSetter implements ActionListener
	 {
		 /**
		  * Runs after the user toggles a box, so the tooltip reads the box's new selected state.
		  */
		 public void actionPerformed(ActionEvent e) 
		 {
			 JCheckBox src = (JCheckBox)e.getSource();
			 configureToolTip(src);
		 }
	 }
	
}
