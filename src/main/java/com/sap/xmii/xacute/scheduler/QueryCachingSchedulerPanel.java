package com.sap.xmii.xacute.scheduler;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.RowHeaderTable;
import com.sap.xmii.Illuminator.gui.workbench.core.MDOPersistentDefinitionInfo;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.Illuminator.logging.LHException;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;

/**
 * This class allows the user to enter the parameter values for a Query
 * Caching Template Task.
 */
@SuppressWarnings("serial")
public class QueryCachingSchedulerPanel extends ScheduleEditorPanel
{
	/**
	 * The input value name-value pair table
	 */
	private RowHeaderTable nameValueTable;
	
	/** The panel holding the parameter table */
	private JPanel parameterPanel;
	
	/**
	 * Key prefix of the parameter entries in the extra map.
	 */
	private String param = "Param.";

	/** Constructor. */
	public QueryCachingSchedulerPanel()
	{
		super();
		// Needs nameValueTable to exist already; it is created in getExtraPanel, which the
		// superclass constructor has to have called first.
		populate();
	}

	@Override
	public JPanel getExtraPanel()
	{
		//setup the table
		nameValueTable = new RowHeaderTable();
		
		//create a second panel to add to the upper panel as a second row
		parameterPanel = new JPanel(new GridBagLayout());
		GridBagConstraints d = new GridBagConstraints();
		d.gridy = 0;
		
		d.insets = new Insets(0, 0, 0, 0);
		d.fill = GridBagConstraints.NONE;
		d.anchor = GridBagConstraints.FIRST_LINE_START;

		d.gridy = 1;
		d.weightx = .950;		
		d.fill = GridBagConstraints.HORIZONTAL;
		// The fixed height leaves room for all 32 parameter rows.
		nameValueTable.setPreferredSize(new Dimension(200, 540));
		parameterPanel.add(nameValueTable, d);

		return parameterPanel;
	}

	/**
	 * Sets model for nameValueTable
	 */
	public void populate()
	{
		// A fresh model starts every parameter value empty.
		nameValueTable.setModel(new paramTableModel());
	}

	@Override
	public void setExtraMap(Map<String, Object> map)
	{
		// Parameters are keyed "Param.1" to "Param.32"; missing keys are written as empty strings
		// so a previous task's values do not remain.
		for (int x = 1; x <= 32; x++)
		{
			Object value = map.get(param + x);
			if (value != null)
			{
				// Each setValueAt also marks the task list as changed and, if listeners are
				// enabled, writes the value back to the current task.
				nameValueTable.getModel().setValueAt(value, x - 1, 1);
			}
			else
			{
				nameValueTable.getModel().setValueAt("", x - 1, 1);
			}
		}
		//repaint the table
		nameValueTable.repaint();
	}

	@Override
	public TaskInfo createTaskInfoInstance()
	{
		TemplateTaskInfo taskInfo = new TemplateTaskInfo();
		// Marks the task list as changed whenever a new task is created.
		fireTaskListChange();
		return taskInfo;
	}

	@Override
	public Map<String, Object> getDefaultExtraMap()
	{
		return new HashMap<String, Object>();
	}

	@Override
	protected void setExtraPanelEnabled(boolean val)
	{
		parameterPanel.setEnabled(val);
	}

	@Override
	public Map<String, Object> getExtraMap()
	{
		Map<String, Object> map = new HashMap<String, Object>();
		// Always writes all 32 keys, including those with empty values.
		for (int x = 0; x < 32; x++)
		{
			map.put(param + (x + 1), nameValueTable.getModel().getValueAt(x, 1));
		}
		return map;
	}

	/**
	 * Updates one parameter value in the extra map of the current task,
	 * for example when changed by the user.
	 * 
	 * @param key Parameter Name
	 * @param value Parameter Value
	 */
	private void updateExtraMap(String key, Object value)
	{
		// With no current task the edit stays only in the table.
		TaskInfo task = getTaskInfo();
		if (task != null)
		{
			Map<String, Object> map = task.getExtraMap();
			map.put(key, value);
		}
	}
		
	/**
	 * Defines the parameter number/value table model
	 */
	private class paramTableModel extends DefaultTableModel
	{
		/**
		 * Values are stored internally under "Param1" and so on, without the dot used by the
		 * extra-map keys.
		 */
		private ArrayList<String> columnNames = new ArrayList<String>();
		private HashMap<String, Object> columns = new HashMap<String, Object>();
		
	    /** Constructor. */
		public paramTableModel()
		{
			//get the header label column names for the table
			columnNames.add(Workbench.getLocalizer().getLabel(WorkbenchUtils.getLocalizationKey("XCOL", "Param", null)));
			columnNames.add(Workbench.getLocalizer().getLabel(WorkbenchUtils.getLocalizationKey("XCOL", "Param", "Value")));
		}
			
		/**
		 * Adds a listener to this table
		 * 
		 * @param l The TableModel listener
		 */
		public void addTableModelListener(TableModelListener l)
		{
			super.addTableModelListener(l);
		}

		/**
		 * @return value data type of this column
		 */
		public Class<String> getColumnClass(int columnIndex)
		{
			return String.class;
		}

		/**
		 * @return the number of columns
		 */
		public int getColumnCount()
		{
			return 2;
		}

		/**
		 * @param column number
		 * @return column header label
		 */
		public String getColumnName(int columnIndex)
		{
			return columnNames.get(columnIndex);
		}

		/**
		 * @return the number of rows
		 */
		public int getRowCount()
		{
			//Number of parameters.
			return 32;
		}

		/**
		 * @param any row number and column number 
		 * @return value of the cell at <code>row</code> and <code>col</code>.
		 */
		public Object getValueAt(int rowIndex, int columnIndex)
		{
			int paramNumber = rowIndex + 1;
			
			if (columnIndex == 0)
			{
				return String.valueOf(paramNumber);
			}
			else if (columnIndex == 1)
			{
				// Unset cells show as an empty string instead of null.
				Object returnValue = columns.get("Param" + paramNumber);
				if(returnValue != null)
				{
					return returnValue;
				}
				else
				{
					return "";
				}
			}
			return null;
		}

		/**
		 * @param any row and column number
		 * @return true if the cell at <code>row</code> and <code>col</code>. is editable, else false.
		 */
		public boolean isCellEditable(int rowIndex, int columnIndex)
		{
			if (columnIndex == 0)
				return false;
			else
				return true;
		}

		/**
		 * Ignores listener removal.
		 * 
		 * @param l The TableModel listener
		 */
		public void removeTableModelListener(TableModelListener l)
		{
			return;
		}

		/**
		 * Sets the value in cell, <code>row</code> and <code>col</code>.
		 * 
		 * @param object the value to assign to cell
		 * @param any row and column number
		 */
		public void setValueAt(Object value, int rowIndex, int columnIndex)
		{
			int paramNumber = rowIndex + 1;
			if (columnIndex == 0)
			{
				//can't change the column 0 value
				return;
			}
			if (columnIndex == 1) //column 1
			{
				// This runs before the value is stored, so it fires even when the value is
				// unchanged.
				fireTaskListChange();
				columns.put("Param" + (paramNumber), value);
				if(listenersEnabled)
					updateExtraMap(param + paramNumber, value);
			}
		}
	}
	
	 /**
     * Verifies the integrity of the tasks in this panel.
     * Throws an exception if the error/exception occurs. 
     */
 	   public void validateTasks() 
    	   {
 	        try 
 	        {
 	            List<Exception> errors = new ArrayList<Exception>();
 	            
 	            List<TaskInfo> tasks = getTasks();
 	            // The working copy lets each task be checked only against the tasks after it, so
 	            // every pair is compared once.
 	            List<TaskInfo> copyOfTasks = new ArrayList<TaskInfo>(); 
 	            copyOfTasks.addAll(tasks);             
 	            Iterator<TaskInfo> iter = tasks.iterator();
 	            while (iter.hasNext()) 
 	            {
 	                TaskInfo task = iter.next();
 	                MDOPersistentDefinitionInfo.validateTask(task, errors);
 	                // Only the first validation error is reported.
 	                if (errors.size() > 0) 
 	                    throw errors.get(0);
 	                if (StringUtil.isNullOrEmpty(task.getPattern()))
 	                    throw new LHException("PATTERN_NOT_DEFINED", task);

 	                //detect duplicate tasks
 	                copyOfTasks.remove(task);
 	                if(duplicateTaskCheck(copyOfTasks, task))
 	                {
 	                	throw new LHException("DUPLICATE_TASKS_EXIST");
 	                }
 	            }
 	        } 
 	        catch (LHException e) 
 	        {
 	            // Rethrown as is so that it is not wrapped a second time by the generic handler
 	            // below.
 	            throw e;
 	        } 
 	        catch (Exception ex) 
 	        {
 	            throw new LHException(ex);
 	        }
 	    }
 	   
 	 /**
 	  * Casts every element, so the list must hold only TemplateTaskInfo; a compare result of zero
 	  * counts as a duplicate.
 	  */
 	 public boolean duplicateTaskCheck(List<TaskInfo> tasks, TaskInfo task)
 	 {
 		/*
		 * Identify if a task is duplicated in the given
		 * list of scheduler tasks.
		 */
		boolean result = false;
		for(int x = 0; x < tasks.size(); x++)
		{		
			TemplateTaskInfo task2 = (TemplateTaskInfo)tasks.get(x);
			if(task2.compare(task) == 0)
			{
				result = true;
				break;
			}
		}
		return result;
 	 }
}
