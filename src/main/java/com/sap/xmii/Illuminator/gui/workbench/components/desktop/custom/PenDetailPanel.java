package com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.ParameterPanel;
import com.sap.xmii.Illuminator.gui.workbench.core.ICategory;
import com.sap.xmii.Illuminator.gui.workbench.core.IFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.Parameter;
import com.sap.xmii.Illuminator.gui.workbench.core.TemplateCategory;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A general panel to handle one or multi instances of some object 
 * with a number of corresponding parameters.
 * The parameters must have some indentifying number which designates the object 
 * to which its value applies.
 */
public class PenDetailPanel extends AbstractCustomPanel {
	/** The maximum number of objects configurable with a list of parameters */
	int maxObjects=-1;

	JLabel titleLabel;

	JComboBox idBox;

	JPanel innerPanel;

	/**
	 * Constructor.
	 */
	 public PenDetailPanel(ICategory category, IFileInfo file, String[] args)
		{
			setCategory(category);
			setFile(file);
			// args[0] must hold an integer; the constructor throws if args is empty or the value
			// is not a number.
			maxObjects = Integer.valueOf(args[0]).intValue();
			// maxObjects must be set before createLayoutObjects, which builds the ID choices from
			// it.
			createLayoutObjects();
			layoutObjects();
			// populate creates innerPanel, which the layout below adds.
			populate(category, file);
			setupTemplateUpdaters();

			setBorder(BorderFactory.createEtchedBorder());

			setLayout(new GridBagLayout());
			GridBagConstraints constraints = new GridBagConstraints();
			constraints.anchor = GridBagConstraints.FIRST_LINE_START;
			constraints.weightx = 0.1;
			constraints.weighty = 0.1;
			constraints.fill = GridBagConstraints.NONE;

			add(innerPanel, constraints);
		}

		/**
		 * Create the various components for this panel.
		 */
		protected void createLayoutObjects()
		{
			titleLabel = new JLabel(Workbench.getLocalizer().getLabel("XTNT_PEN_DETAILS"));

			List<String> items = new ArrayList<String>();
			// Builds the choices "1" to maxObjects; a value of 0 or less leaves the box empty.
			int n=maxObjects;
			for(int i=1;i<=n;i++)
			{
				items.add(String.valueOf(i));
			}
			idBox = new JComboBox(items.toArray(new String[0]));

			idBox.addItemListener(new ItemListener()
			{
				public void itemStateChanged(ItemEvent e)
				{
					//Refresh all the parameter name settings to have the correct
					// number based on the comboBox selection
					Iterator i = ((TemplateCategory)getCategory()).getParameterList().iterator();
					while(i.hasNext())
					{
						Parameter p = (Parameter)i.next();
						String name = p.getName();
						//get the main part of the name
						int markerIndex = name.indexOf(".");
						if(markerIndex>-1)
						{
							name = name.substring(0,markerIndex);
						}
						//get the value to append			
						String targetParam = (String)idBox.getSelectedItem();
						if(StringUtil.isNullOrEmpty(targetParam))
						{
							// With no selection, ID 1 is used, which matches the first choice in
							// the box.
							targetParam = "1";
						}
						p.setName(name + "." + targetParam);
						//Refresh to show the value for this parameter ID
						p.refreshComponents(p.getValue());
					}
				}
			});
		}

		/**
		 * Layout the components for this panel.
		 */
		protected void layoutObjects()
		{
		}

		/** populate the components to be layedout base for PenDetailPanel. */
		public void populate(ICategory category, IFileInfo file)
		{
			JPanel paramPanel = new JPanel(new GridBagLayout());
			paramPanel.setBorder(BorderFactory.createEtchedBorder());
			GridBagConstraints paramConstraints = new GridBagConstraints();
			paramConstraints.anchor = GridBagConstraints.LINE_START;
			paramConstraints.insets = ParameterPanel.parameterPanelInsets;
			
			Iterator i = ((TemplateCategory)category).getParameterList().iterator();
			while(i.hasNext())
			{
				Parameter p = (Parameter)i.next();
				
				//Refresh display names of the parameters
				String targetParam = (String)idBox.getSelectedItem();
				if(StringUtil.isNullOrEmpty(targetParam))
				{
					targetParam = "1";
				}
				
				String paramName = p.getName();
				
				int markerIndex = paramName.indexOf(".");
				if(markerIndex>-1)
				{
					paramName = paramName.substring(0,markerIndex);
				}
				
				p.setName(paramName + "." + targetParam);
				
				JLabel label = p.getDisplayLabelComponent();
				JComponent comp = p.getDisplayComponent();

				label.setLabelFor(comp);

				//Refresh to show the value for this parameter ID
				p.refreshComponents(p.getValue());

				paramConstraints.gridx = 0;
				// gridy starts at RELATIVE, so the first increment moves it to row 0; each
				// parameter then takes its own row.
				paramConstraints.gridy++;
				paramConstraints.weightx = 0.1;
				paramConstraints.fill = GridBagConstraints.NONE;

				paramPanel.add(label, paramConstraints);

				paramConstraints.gridx = 1;
				paramConstraints.weightx = 0.9;
				paramConstraints.fill = GridBagConstraints.NONE;

				paramPanel.add(comp, paramConstraints);
			}

			innerPanel = new JPanel(new GridBagLayout());

			//populate composite panel
			GridBagConstraints constraints = new GridBagConstraints();
			constraints.gridy = 0;
			constraints.gridwidth = 1;
			constraints.anchor = GridBagConstraints.LINE_START;
			constraints.insets = ParameterPanel.parameterPanelInsets;
			JLabel idLabel = new JLabel(Workbench.getLocalizer().getLabel("XFLD_PEN_ID"));
			idLabel.setLabelFor(idBox);
			innerPanel.add(idLabel, constraints);

			constraints.fill = GridBagConstraints.NONE;
			idBox.setPreferredSize(new Dimension(100,23));
			innerPanel.add(idBox, constraints);

			constraints.gridy++;
			constraints.gridwidth = 2;
			innerPanel.add(paramPanel, constraints);
		}

		/** For the template to be updated specific to this panel */
		public void setupTemplateUpdaters()
		{}
}
