/*
 * Shows a non-modal dialog listing the workbench's icons with a localized description of each, in
 * four read-only two-column tables: query templates, display templates, files and CM states. The
 * constructor first builds the tables and close button, then fills each table's model with
 * icon/description pairs, then lays them out one under another in a scrolling panel. Each table
 * wraps its own IconInfoTableModel, and populate reaches those models by casting the table's model
 * back. populate also sizes each table's viewport from its row count.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.menus;

import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.components.dialogs.WorkbenchDialog;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchIcons;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * Dialog whose tables and button are created once in the constructor and stay fixed for the
 * dialog's lifetime.
 */
public class LegendDialog extends WorkbenchDialog
{
	private JTable queryIconTable;
	private JTable appletIconTable;
	private JTable filesIconTable;
	private JTable CMIconTable;
	private JButton closeButton;
		
	public LegendDialog()
	{
		// The order of the three builder calls matters: populate and layoutItems both read the
		// table fields, which stay null until createLayoutItems has run.
		super (WorkbenchFrame.getInstance ());
		this.setLocationRelativeTo(WorkbenchFrame.getInstance());
		// Non-modal, so the user can keep working in the workbench while the legend stays open.
		this.setModal (false);
		this.setSize (350, 675);
		this.setTitle (localizer.getLabel ("XTIT_ICON_LEGEND"));
		
		createLayoutItems ();
		populate ();
		layoutItems ();
	}

	/**
	 * Each table gets its own fresh model instance, because populate casts each table's model to
	 * IconInfoTableModel and fills it separately.
	 */
	private void createLayoutItems ()
	{
		this.queryIconTable = new IconTable (new IconInfoTableModel());
		this.appletIconTable = new IconTable (new IconInfoTableModel());
		this.filesIconTable = new IconTable (new IconInfoTableModel());
		this.CMIconTable = new IconTable (new IconInfoTableModel());
		this.closeButton = new JButton (Workbench.getLocalizer().getLabel("XBUT_CLOSE"));
		this.closeButton.addActionListener(
				new ActionListener ()
				{
					public void actionPerformed(ActionEvent e)
					{
						// The button only disposes the dialog; reopening it needs a new
						// LegendDialog.
						dispose ();
					}
				}
		);
	}
	
	/**
	 * Table that fixes the column layout for a two-column IconInfoTableModel; the ICON and DESC
	 * indexes it uses must match the model's column order.
	 */
	private class IconTable extends JTable
	{
		public IconTable (TableModel model)
		{
			super (model);
			// With AUTO_RESIZE_ALL_COLUMNS the preferred widths act as a starting ratio of about
			// 30 to 175, and spare width is spread across both columns.
			this.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
			this.getColumnModel().getColumn(IconInfoTableModel.ICON).setPreferredWidth(30);
			this.getColumnModel().getColumn(IconInfoTableModel.DESC).setPreferredWidth(175);
			
		}
	}
		
	/**
	 * Builds two grids: an inner panel stacking label and table pairs, and the dialog itself
	 * holding that panel in a scroll pane above the close button.
	 */
	private void layoutItems ()
	{
		JPanel internalPanel = new JPanel ();
		internalPanel.setLayout (new GridBagLayout ());
		GridBagConstraints c = new GridBagConstraints ();
		c.anchor = GridBagConstraints.CENTER;
		c.insets = ActionUtilities.mediumRectangleInsets;
		// One constraints object is reused for every row, so weight and fill are reset before each
		// add rather than carried over from the row above.
		c.gridx = 0; c.gridy = 0;
		c.weightx = 0.1; c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		internalPanel.add(Workbench.getLocalizer().getJLabel("XFLD_QUERY_TEMPLATES", this.queryIconTable));
		c.gridy++;
		// Each table row takes weighty 0.25 and label rows take 0, so any extra height is shared
		// equally among the four tables while the labels keep their natural height.
		c.weightx = 1.0; c.weighty = 0.25; 
		c.fill = GridBagConstraints.BOTH;
		internalPanel.add (new JScrollPane (this.queryIconTable), c);
		c.gridy++;
		c.weightx = 0.1; c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		internalPanel.add(Workbench.getLocalizer().getJLabel("XFLD_DISPLAY_TEMPLATES", this.appletIconTable), c);
		c.gridy++;
		c.weightx = 1.0; c.weighty = 0.25;
		c.fill = GridBagConstraints.BOTH;
		internalPanel.add (new JScrollPane (this.appletIconTable), c);
		c.gridy++;
		c.weightx = 0.1; c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		internalPanel.add(Workbench.getLocalizer().getJLabel("XFLD_FILES", this.filesIconTable), c);
		c.gridy++;
		c.weightx = 1.0; c.weighty = 0.25;
		c.fill = GridBagConstraints.BOTH;
		internalPanel.add (new JScrollPane (this.filesIconTable), c);

		c.gridy++;
		c.weightx = 0.1; c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		internalPanel.add(Workbench.getLocalizer().getJLabel("XFLD_CM", this.CMIconTable), c);
		c.gridy++;
		c.weightx = 1.0; c.weighty = 0.25;
		c.fill = GridBagConstraints.BOTH;
		internalPanel.add (new JScrollPane (this.CMIconTable), c);

		// The dialog's own content uses a separate GridBagLayout and a separate constraints object
		// d.
		this.setLayout (new GridBagLayout ());
		
		GridBagConstraints d = new GridBagConstraints ();
		d.anchor = GridBagConstraints.CENTER;
		d.insets = ActionUtilities.mediumRectangleInsets;
		d.gridx = 0; d.gridy = 0;
		d.weightx = 1.0; d.weighty = 0.25;
		d.fill = GridBagConstraints.BOTH;
		// The scrolling inner panel sits in row 0 with BOTH fill and the only non-zero weighty, so
		// it takes all height beyond what the close button needs.
		this.add (new JScrollPane (internalPanel), d);
		d.gridy++;

		// The button keeps its own size and sits at the leading bottom corner of its cell.
		d.anchor = GridBagConstraints.LAST_LINE_START;
		d.weightx = 0.1; d.weighty = 0.0;
		d.fill = GridBagConstraints.NONE;
		this.add (this.closeButton, d);
	}
	
	/**
	 * Fills the four models, one list per table, each entry pairing an icon constant with a label
	 * resolved from the localizer at this moment.
	 */
	private void populate ()
	{
		List<IconInfo> queryLegend = new ArrayList<IconInfo>();
		
		queryLegend.add(new IconInfo(WorkbenchIcons.AGGREGATEQUERY_ICON, Workbench.getLocalizer().getLabel("XFLD_AGGREGATE_QUERY")));
		queryLegend.add(new IconInfo(WorkbenchIcons.ALARMQUERY_ICON, Workbench.getLocalizer().getLabel("XFLD_ALARM_QUERY")));
		queryLegend.add(new IconInfo(WorkbenchIcons.MDOQUERY_ICON, Workbench.getLocalizer().getLabel("XFLD_MDO_QUERY")));
		queryLegend.add(new IconInfo(WorkbenchIcons.OLAPQUERY_ICON, Workbench.getLocalizer().getLabel("XFLD_OLAP_QUERY")));
		queryLegend.add(new IconInfo(WorkbenchIcons.PCoQUERY_ICON, Workbench.getLocalizer().getLabel("XFLD_PCO_QUERY")));
		queryLegend.add(new IconInfo(WorkbenchIcons.SQLQUERY_ICON, Workbench.getLocalizer().getLabel("XFLD_SQL_QUERY")));
		queryLegend.add(new IconInfo(WorkbenchIcons.TAGQUERY_ICON, Workbench.getLocalizer().getLabel("XFLD_TAG_QUERY")));
		queryLegend.add(new IconInfo(WorkbenchIcons.XACUTEQUERY_ICON, Workbench.getLocalizer().getLabel("XFLD_XACUTE_QUERY")));
		queryLegend.add(new IconInfo(WorkbenchIcons.XMLQUERY_ICON, Workbench.getLocalizer().getLabel("XFLD_XML_QUERY")));
		queryLegend.add(new IconInfo(WorkbenchIcons.KPIQUERY_ICON, Workbench.getLocalizer().getLabel("XFLD_KPI_QUERY")));
		queryLegend.add(new IconInfo(WorkbenchIcons.ETCQUERY_ICON, Workbench.getLocalizer().getLabel("XFLD_CATALOG_QUERY")));
		
		((IconInfoTableModel)this.queryIconTable.getModel()).set (queryLegend);
		
		List<IconInfo> appletLegend = new ArrayList<IconInfo>();
		
		appletLegend.add(new IconInfo(WorkbenchIcons.BROWSER_ICON, Workbench.getLocalizer().getLabel("XFLD_BROWSER_APPLET")));
		appletLegend.add(new IconInfo(WorkbenchIcons.CALENDAR_ICON, Workbench.getLocalizer().getLabel("XFLD_CALENDAR_APPLET")));
		appletLegend.add(new IconInfo(WorkbenchIcons.CHART_ICON, Workbench.getLocalizer().getLabel("XFLD_CHART_APPLET")));
		appletLegend.add(new IconInfo(WorkbenchIcons.COMMAND_ICON, Workbench.getLocalizer().getLabel("XFLD_COMMAND_APPLET")));
		appletLegend.add(new IconInfo(WorkbenchIcons.GRID_ICON, Workbench.getLocalizer().getLabel("XFLD_GRID_APPLET")));
		appletLegend.add(new IconInfo(WorkbenchIcons.SPCCHART_ICON, Workbench.getLocalizer().getLabel("XFLD_SPCCHART_APPLET")));
		appletLegend.add(new IconInfo(WorkbenchIcons.TICKER_ICON, Workbench.getLocalizer().getLabel("XFLD_TICKER_APPLET")));
		appletLegend.add(new IconInfo(WorkbenchIcons.I5CHART_ICON, Workbench.getLocalizer().getLabel("XFLD_I5CHART")));
		appletLegend.add(new IconInfo(WorkbenchIcons.I5GRID_ICON, Workbench.getLocalizer().getLabel("XFLD_I5GRID")));
		appletLegend.add(new IconInfo(WorkbenchIcons.I5SPCCHART_ICON, Workbench.getLocalizer().getLabel("XFLD_I5SPCCHART")));
		appletLegend.add(new IconInfo(WorkbenchIcons.VALUE_HELP_ICON, Workbench.getLocalizer().getLabel("XMIT_VALUEHELP_OBJECT")));
		
		((IconInfoTableModel)this.appletIconTable.getModel()).set (appletLegend);
		
		List<IconInfo> filesLegend = new ArrayList<IconInfo>();
		
		filesLegend.add(new IconInfo(WorkbenchIcons.TRANSACTION_ICON, Workbench.getLocalizer().getLabel("XFLD_TRANSACTION")));
		filesLegend.add(new IconInfo(WorkbenchIcons.ANIMATED_OBJECT_ICON, Workbench.getLocalizer().getLabel("XMIT_ANIMATED_OBJECT")));
		filesLegend.add(new IconInfo(WorkbenchIcons.MDO_PERSISTENT_ICON, Workbench.getLocalizer().getLabel("XMIT_MDO_PERSISTENT_DEF")));
		filesLegend.add(new IconInfo(WorkbenchIcons.MDO_ONDEMAND_ICON, Workbench.getLocalizer().getLabel("XMIT_MDO_ONDEMAND_DEF")));
		filesLegend.add(new IconInfo(WorkbenchIcons.MDO_JOINED_ICON, Workbench.getLocalizer().getLabel("XMIT_MDO_JOINED_DEF")));
		filesLegend.add(new IconInfo(WorkbenchIcons.KPI_BASE_ICON, Workbench.getLocalizer().getLabel("XMIT_KPI_BASE_DEF")));
		filesLegend.add(new IconInfo(WorkbenchIcons.KPI_COMPOSITE_ICON, Workbench.getLocalizer().getLabel("XMIT_KPI_COMPOSITE_DEF")));
		filesLegend.add(new IconInfo(WorkbenchIcons.TEXT_FILE_ICON, Workbench.getLocalizer().getLabel("XFLD_TEXT_FILE")));
		filesLegend.add(new IconInfo(WorkbenchIcons.XML_FILE_ICON, Workbench.getLocalizer().getLabel("XFLD_XML_FILE")));
		filesLegend.add(new IconInfo(WorkbenchIcons.XSD_FILE_ICON, Workbench.getLocalizer().getLabel("XFLD_XSD_FILE")));
		filesLegend.add(new IconInfo(WorkbenchIcons.VALUEMAP_FILE_ICON, Workbench.getLocalizer().getLabel("XFLD_VALUEMAP_FILE")));
		filesLegend.add(new IconInfo(WorkbenchIcons.PLAIN_DOCUMENT_ICON, Workbench.getLocalizer().getLabel("XFLD_PLAIN_DOCUMENT")));
		
		((IconInfoTableModel)this.filesIconTable.getModel()).set (filesLegend);


		// CM entries cover checked-out, sync, sharing, project, activity and read-only states.
		List<IconInfo> cmIcons = new ArrayList<IconInfo>();
		

		cmIcons.add(new IconInfo(WorkbenchIcons.CHECKED_OUT_ICON, Workbench.getLocalizer().getLabel("XTOL_CHECKED_OUT_FOR_EDIT")));
		cmIcons.add(new IconInfo(WorkbenchIcons.OUT_OF_SYNC, Workbench.getLocalizer().getLabel("XTOL_OUT_OF_SYNC")));
		cmIcons.add(new IconInfo(WorkbenchIcons.CHECKED_OUT_BY_ANOTHER_USER_ICON, Workbench.getLocalizer().getLabel("XTOL_CHECKED_OUT_BY_ANOTHER_USER")));
		cmIcons.add(new IconInfo(WorkbenchIcons.CHECKED_OUT_FOR_CREATE_ICON, Workbench.getLocalizer().getLabel("XTOL_CHECKED_OUT_FOR_CREATE")));
		cmIcons.add(new IconInfo(WorkbenchIcons.CHECKED_OUT_FOR_DELETE_ICON, Workbench.getLocalizer().getLabel("XTOL_CHECKED_OUT_FOR_DELETE")));
		cmIcons.add(new IconInfo(WorkbenchIcons.SHARED_LOCAL_ICON, Workbench.getLocalizer().getLabel("XFLD_SHARED_LOCAL_RESOURCE")));
		cmIcons.add(new IconInfo(WorkbenchIcons.FOLDER_CHECKED_OUT_ICON, Workbench.getLocalizer().getLabel("XFLD_FOLDER_CHECKED_OUT")));
		cmIcons.add(new IconInfo(WorkbenchIcons.FOLDER_CHECKED_OUT_BY_ANOTHER_USER_ICON, Workbench.getLocalizer().getLabel("XFLD_FOLDER_CHECKED_OUT_BY_ANOTHER")));
		cmIcons.add(new IconInfo(WorkbenchIcons.SOFTWARE_COMPONENT_ICON, Workbench.getLocalizer().getLabel("XFLD_SOFTWARE_COMPONENT")));
		cmIcons.add(new IconInfo(WorkbenchIcons.SHARED_PROJECT_ICON, Workbench.getLocalizer().getLabel("XTOL_SHARED_PROJECT")));
		cmIcons.add(new IconInfo(WorkbenchIcons.DEPLOYED_PROJECT_ICON, Workbench.getLocalizer().getLabel("XTOL_DEPLOYED_PROJECT")));
		cmIcons.add(new IconInfo(WorkbenchIcons.DEVELOPMENT_CONFIGURATION_ICON, Workbench.getLocalizer().getLabel("XFLD_DEPLOYMENT_CONFIGURATION")));
		
		cmIcons.add(new IconInfo(WorkbenchIcons.CLOSED_ACTIVITY_ICON, Workbench.getLocalizer().getLabel("XFLD_CLOSED_ACTIVITY")));
		cmIcons.add(new IconInfo(WorkbenchIcons.OPEN_ACTIVITY_ICON, Workbench.getLocalizer().getLabel("XFLD_OPEN_ACTIVITY")));
		cmIcons.add(new IconInfo(WorkbenchIcons.READONLY_ICON, Workbench.getLocalizer().getLabel("XFLD_READ_ONLY")));
		((IconInfoTableModel)this.CMIconTable.getModel ()).set (cmIcons);
		
		// size each table's viewport to show all of its rows
		double multiplier = this.queryIconTable.getRowHeight ();
		// All four tables are IconTables built the same way, so one table's row height is used for
		// all. With JTable's default 16-pixel rows, the 11 query entries give a viewport 176
		// pixels high and the 15 CM entries give 240.
		this.queryIconTable.setPreferredScrollableViewportSize (new Dimension (300, (int)(multiplier * queryLegend.size ())));
		this.appletIconTable.setPreferredScrollableViewportSize (new Dimension (300, (int)(multiplier * appletLegend.size ())));
		this.filesIconTable.setPreferredScrollableViewportSize (new Dimension (300, (int)(multiplier * filesLegend.size ())));
		this.CMIconTable.setPreferredScrollableViewportSize (new Dimension (300, (int)(multiplier * cmIcons.size ())));
	}
	
	/**
	 * Read-only table model over a list of IconInfo rows. Column 0 holds the icon and column 1 the
	 * description.
	 */
	private class IconInfoTableModel extends AbstractTableModel
	{
		/**
		 * Stays null until set or clear runs, so getRowCount and getValueAt need one of them to
		 * have been called first.
		 */
		private List<IconInfo> rows;

		
		/** Column indexes */
		protected static final int ICON = 0;
		protected static final int DESC = 1;
		
		/**
		 * Resolved once when the model is created, so headers stay in the language active at that
		 * time; its length fixes the column count at two.
		 */
		private final String [] columnNames = {
				Workbench.getLocalizer ().getLabel ("XCOL_ICON"),
				Workbench.getLocalizer ().getLabel ("XCOL_DESCRIPTION")
		};
		

		/**
		 * A null list is replaced by an empty one, so the table then shows no rows. Otherwise the
		 * caller's list is stored as the rows, and later changes to that list are not announced to
		 * the table.
		 */
		public void set (List<IconInfo> jobList)
		{
			if (jobList == null)
				this.rows = new ArrayList<IconInfo>();
			else
				this.rows = jobList;
			
			fireTableDataChanged ();
		}
		
		public void clear ()
		{
			// Swaps in a new empty list rather than clearing the old one, so a list given earlier
			// to set is left unchanged.
			this.rows = new ArrayList<IconInfo>();
			fireTableDataChanged ();
		}
		
		/*
		 * (non-Javadoc)
		 * @see javax.swing.table.AbstractTableModel#getColumnClass(int)
		 */
		public Class<?> getColumnClass(int columnIndex)
		{
			// Returning Icon.class for column 0 lets JTable pick its built-in icon renderer, so
			// the cell draws the image rather than the icon object's text.
			switch (columnIndex)
			{
				case ICON:
					return Icon.class;
				case DESC:
					return String.class;
				default:
					return String.class;
			}
		}
		
		/*
		 * (non-Javadoc)
		 * @see javax.swing.table.TableModel#getColumnCount()
		 */
		public int getColumnCount ()
		{
			return columnNames.length;
		}

		
		
		/*
		 * (non-Javadoc)
		 * @see javax.swing.table.TableModel#getColumnName(int)
		 */
		public String getColumnName (int columnIndex)
		{
			// Out-of-range indexes throw from the array access; JTable only asks for indexes 0 and
			// 1, since getColumnCount returns two.
			return columnNames[columnIndex];
		}
		
		/*
		 * (non-Javadoc)
		 * @see javax.swing.table.TableModel#getRowCount()
		 */
		public int getRowCount ()
		{
			return rows.size ();
		}
		
		/*
		 * (non-Javadoc)
		 * @see javax.swing.table.TableModel#getValueAt(int, int)
		 */
		public Object getValueAt (int rowIndex, int columnIndex)
		{
			// rowIndex comes from JTable and stays below getRowCount, so the list lookup stays in
			// range.
			IconInfo iconInfo = rows.get (rowIndex);

			switch (columnIndex)
			{
				case ICON:
					return iconInfo.getIcon();				
				case DESC:
					return iconInfo.getDescription();				
				default:
					// Only columns 0 and 1 exist, so this branch is reached only for a caller
					// passing another index.
					return "";
			}
		}
		
		/*
		 * (non-Javadoc)
		 * @see javax.swing.table.TableModel#isCellEditable(int, int)
		 */
		public boolean isCellEditable (int rowIndex, int columnIndex)
		{
			// Every cell is read-only, so the table never starts an editor in the legend.
			return false;
		}
	}

	/**
	 * Mutable pair of an icon and its description, used as one table row; the model reads it
	 * through the two getters.
	 */
	private class IconInfo
	{
		private Icon icon;
		private String description;
		
		public IconInfo(Icon icon, String desc)
		{
			this.icon = icon;
			this.description = desc;
		}

		/**
		 * @return icon
		 */
		public Icon getIcon ()
		{
			return icon;
		}

		/**
		 * @return description
		 */
		public String getDescription ()
		{
			return description;
		}
		/** set the icon
		 * @param icon1
		 */
		public void setIcon (Icon icon1)
		{
			icon = icon1;
		}

		/** set the description
		 * @param desc
		 */
		public void setDescription (String desc)
		{
			description = desc;
		}
		
	}

}
