/*
 * Builds the extra settings area of a transaction schedule editor: a persistence combo box, a
 * log-level combo box and a value-only property table, and moves their values to and from a task's
 * extra map. getExtraPanel creates the widgets and attaches their listeners, so it must run before
 * setExtraMap or setExtraPanelEnabled, which use the widgets without null checks. The listeners
 * copy every current widget value into the selected task's extra map and fire a task list change,
 * unless the inherited listenersEnabled flag is off. getDefaultExtraMap seeds new tasks from the
 * transaction's writable context items.
 */
package com.sap.xmii.xacute.scheduler;

import com.sap.lhcommon.common.LogLevel;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.bls.sdk.PersistenceType;
import com.sap.xmii.xacute.core.Context;
import com.sap.xmii.xacute.core.ContextItem;
import com.sap.xmii.xacute.core.Transaction;
import com.sap.xmii.xacute.editors.transaction.dialogs.PropertyEditorPanel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class TransactionScheduleEditorPanel extends ScheduleEditorPanel
{
	/**
	 * TransactionTaskInfo reads the task's input Context under this same extra-map key.
	 */
	public static final String CONTEXT_KEY = "ConfiguredProperties";
	private Transaction transaction = null;
	public TransactionScheduleEditorPanel(Transaction tr) {
		transaction = tr;
	}

	private PropertyEditorPanel editorPanel;
	private JComboBox persistenceTypeBox;
	private JComboBox logLevelBox;
	/**
	 * Labels are sized to the inherited maxLabelWidth so both rows line up, and the 0.01 versus
	 * 0.99 weightx split gives nearly all spare width to the combo boxes. The table row spans both
	 * columns and takes all spare height.
	 */
	protected JPanel getExtraPanel()
	{
		persistenceTypeBox = new JComboBox(PersistenceType.getNames());
		logLevelBox = new JComboBox(LogLevel.getNames());
		editorPanel = new PropertyEditorPanel(false,false,false,false);
		editorPanel.setValueEditOnly(true);
		// Starts empty until setExtraMap loads a task's context.
		editorPanel.setTableContext(new Context());
		editorPanel.setPreferredSize(new Dimension(605,350));
		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.gridy = 0;
		c.insets = new Insets(4,0,4,8);
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		c.weightx = 0.01;
		c.weighty = 0;
		JLabel persistenceLabel = Workbench.getLocalizer().getJLabel("XFLD_PERSIST",persistenceTypeBox);
		persistenceLabel.setPreferredSize(new Dimension(this.maxLabelWidth,persistenceLabel.getPreferredSize().height));
		panel.add(persistenceLabel,c);
		c.weightx = 0.99;
		c.fill = GridBagConstraints.HORIZONTAL;
		panel.add(persistenceTypeBox,c);
		c.gridy = 1;
		c.weightx = 0.01;
		c.fill = GridBagConstraints.NONE;
		JLabel logLevelLabel = Workbench.getLocalizer().getJLabel("XFLD_LOGLEVEL",logLevelBox);
		logLevelLabel.setPreferredSize(new Dimension(this.maxLabelWidth,logLevelLabel.getPreferredSize().height));
		panel.add(logLevelLabel,c);
		c.weightx = 0.99;
		c.fill = GridBagConstraints.HORIZONTAL;
		panel.add(logLevelBox,c);
		c.gridy = 2;
		c.gridwidth = 2;
		c.weightx = 1;
		c.weighty = 1;
		c.fill = GridBagConstraints.BOTH;
		
		panel.add(editorPanel,c);
		// Called here so the listeners attach to the widgets just created.
		setupTemplateUpdaters();
		return panel;
	}

	/**
	 * Each writable item of the transaction context is added through ContextItem.copy; if two
	 * items share a name, only the first is kept.
	 */
	public Map<String,Object> getDefaultExtraMap()
	{
		Map<String,Object> map = new HashMap<String,Object>();
		Context targetContext = new Context();
		Context trxContext = transaction.getContext();
		int n = trxContext.size();
		for (int i = 0; i < n; ++i) {
			ContextItem item = trxContext.getContextItem(i);
			if (!item.isReadOnly() && !targetContext.contains(item.getName()))
				targetContext.add(ContextItem.copy(item));
		}
		map.put(CONTEXT_KEY, targetContext);
		// Defaults are the first persistence name and the second log-level name, in getNames
		// order.
		map.put("persistence",PersistenceType.getNames()[0]);
		map.put("logLevel",LogLevel.getNames()[1]);
		return map;
	}

	/**
	 * Reads live widget state; a key is left out when its widget has not been built, so before
	 * getExtraPanel the map is empty.
	 */
	public Map<String,Object> getExtraMap()
	{
		Map<String,Object> map = new HashMap<String,Object>();
		if(editorPanel!=null)
			map.put(CONTEXT_KEY, editorPanel.getTableContext());
		if(persistenceTypeBox!=null)
			map.put("persistence",persistenceTypeBox.getSelectedItem());
		if(logLevelBox!=null)
			map.put("logLevel",logLevelBox.getSelectedItem());
		return map;
	}

	public void setExtraMap(Map<String,Object> map)
	{
		Context taskContext = (Context)map.get(CONTEXT_KEY);
		// A task without a context is logged and edited from an empty context.
		if(taskContext==null)
		{
			ConsoleLogger.error("No Context Found!");
			taskContext = new Context();
		}

		Context trxContext = transaction.getContext();

		editorPanel.setTableContext(taskContext);
		// The transaction's current context is merged into the task's saved one after it is
		// loaded.
		editorPanel.mergeContext(trxContext);
		// setSelectedItem fires ActionEvents, so the combo listeners run here unless
		// listenersEnabled is off.
		persistenceTypeBox.setSelectedItem(map.get("persistence"));
		logLevelBox.setSelectedItem(map.get("logLevel"));
	}

	public TaskInfo createTaskInfoInstance()
	{
		return new TransactionTaskInfo();
	}

	protected void setExtraPanelEnabled(boolean val)
	{
		editorPanel.setEnabled(val);
		persistenceTypeBox.setEnabled(val);
		logLevelBox.setEnabled(val);
	}

	/**
	 * Each call adds another full set of listeners, so it should run once for each set of widgets.
	 */
	public void setupTemplateUpdaters()
	{
		persistenceTypeBox.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if( !listenersEnabled )
					return;
				// The whole map is rebuilt from every widget, so the task receives all settings,
				// not only the one that changed.
				Map<String, Object> map = getExtraMap();
				String persistence = (String)persistenceTypeBox.getSelectedItem();
				map.put("persistence", persistence);
				TaskInfo task = getTaskInfo();
				if(task!=null)
					task.setExtraMap(map);
				fireTaskListChange();
			}
		});
		logLevelBox.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if( !listenersEnabled )
					return;
				Map<String, Object> map = getExtraMap();
				String loglevel = (String)logLevelBox.getSelectedItem();
				map.put("logLevel", loglevel);
				TaskInfo task = getTaskInfo();
				if(task!=null)
					task.setExtraMap(map);
				fireTaskListChange();
			}
		});
		PropertyChangeListener chgListener = new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent evt)
			{
				// Table edits are also ignored while the right panel is disabled, a check the
				// combo listeners do not make.
				if( !rightPanelEnabled )
					return;
				if( !listenersEnabled )
					return;
				Map<String, Object> map = getExtraMap();
				map.put(CONTEXT_KEY, editorPanel.getTableContext());
				TaskInfo task = getTaskInfo();
				if(task!=null)
				{
					task.setExtraMap(map);
					ConsoleLogger.debug("assigning extra map for "+task.getName()+", "+editorPanel.getTableContext());
				}
				fireTaskListChange();
			}
		};
		editorPanel.addPropertyChangeListener("changesMade", chgListener);
	}
}
