/*
 * Shows the server's scheduled jobs in a read-only, sortable table, with Load and Refresh buttons
 * below it. The constructor builds the widgets, lays them out, then calls populate, which fetches
 * the job list through a ThreadCreator and fills JobTableModel in its finished step. JobTableModel
 * sits under a SortDecorator that the JTable uses as its model, so row indices taken from the
 * table are view indices and must go through the sorter before they reach JobTableModel. A double
 * click opens one job in JobEditorDialog; Enter or the Load button opens the files behind all
 * selected jobs in their workbench editors.
 */
package com.sap.xmii.Illuminator.gui.workbench.components;

import com.sap.lhcommon.gui.ThreadCreator;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.actions.WorkbenchActionHandler;
import com.sap.xmii.Illuminator.gui.workbench.components.dialogs.JobEditorDialog;
import com.sap.xmii.Illuminator.gui.workbench.core.AbstractFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.WorkbenchHandle;
import com.sap.xmii.applet.grid.decorators.SortDecorator;
import com.sap.xmii.common.FileConstants;
import com.sap.xmii.scheduler.Job;
import com.sap.xmii.scheduler.JobState;
import com.sap.xmii.system.Path;
import com.sap.xmii.xacute.common.ClientCatalogUtilities;
import com.sap.xmii.xacute.common.HostConnection;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

public class ScheduleViewer extends JPanel implements MouseListener, KeyListener
{
	private JTable jobsTable;
	private JobTableModel jobTableModel;
	private SortDecorator sorter;

	private JButton refreshButton;

	private JButton loadButton;

	public ScheduleViewer(AbstractFileInfo parentFileHandle)
	{
		createLayoutObjects();
		layoutObjects();
		populate();
	}

	/**
	 * Builds the model, the sorter and the table, sets the column widths and creates the buttons;
	 * it must run before layoutObjects, which adds these fields to the panel.
	 */
	private void createLayoutObjects()
	{
		jobTableModel = new JobTableModel();
		sorter = new SortDecorator(jobTableModel);
		jobsTable = new JTable(sorter);
		sorter.installIntoTable(jobsTable);
		jobsTable.addMouseListener(this);
		jobsTable.addKeyListener(this);

		jobsTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		// The model's column constants serve as view column indices here, which holds because no
		// column has been moved yet; the ID column is kept narrow, at most 50 pixels.
		jobsTable.getColumnModel().getColumn(JobTableModel.ID).setPreferredWidth(42);
		jobsTable.getColumnModel().getColumn(JobTableModel.ID).setMaxWidth(50);
		jobsTable.getColumnModel().getColumn(JobTableModel.NAME).setPreferredWidth(120);

		jobsTable.getColumnModel().getColumn(JobTableModel.DESC).setPreferredWidth(70);
		jobsTable.getColumnModel().getColumn(JobTableModel.NEXT_RUN_TIME).setPreferredWidth(160);
		jobsTable.getColumnModel().getColumn(JobTableModel.FILE_NAME).setPreferredWidth(270);
		jobsTable.getColumnModel().getColumn(JobTableModel.STATUS).setPreferredWidth(70);

		loadButton = new JButton(new LoadAction());
		refreshButton = new JButton(new RefreshAction());

		jobsTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent e) {
				// Events fired while the selection is still changing are skipped, so the button
				// state is set once, when the selection settles.
				if (e.getValueIsAdjusting())
				{
					return;
				}
				// Load is enabled only while at least one row is selected.
				if (jobsTable.getSelectedRowCount() == 0)
				{
					loadButton.setEnabled(false);
				}
				else
				{
					loadButton.setEnabled(true);
				}
			}
		});
	}

	private void layoutObjects()
	{
		// Row 0 holds the table and takes all spare space in both directions; row 1 holds the
		// button strip.
		setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 1;
		c.weighty = 1;
		c.fill = GridBagConstraints.BOTH;
		add(new JScrollPane(jobsTable), c);
		c.gridy = 1;
		JPanel smallPanel = new JPanel();
		smallPanel.add(loadButton);
		smallPanel.add(refreshButton);
		c.weightx = 1;
		// With zero vertical weight and no fill, the button strip keeps its preferred height and
		// sits centred under the table.
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		add(smallPanel, c);
	}

	private class LoadAction extends AbstractAction
	{
		public LoadAction()
		{
			putValue(NAME, Workbench.getLocalizer().getLabel("XBUT_LOAD"));
		}

		public void actionPerformed(ActionEvent e)
		{
			loadSelectedRows();
		}
	}

	private class RefreshAction extends AbstractAction
	{
		public RefreshAction()
		{
			putValue(NAME, Workbench.getLocalizer().getLabel("XBUT_REFRESH"));
		}

		public void actionPerformed(ActionEvent e)
		{
			// Refresh discards the current rows and fetches the whole job list again.
			populate();
		}
	}

	private void populate()
	{
		ThreadCreator tc = new ThreadCreator()
		{
			// Makes the server call and returns either the job list or the exception it caught, so
			// finished can tell the two apart by type.
			public Object construct()
			{
				try
				{
					return ClientCatalogUtilities.GetJobList(HostConnection.getServiceConnection());
				}
				catch (Exception e)
				{
					return e;
				}
			}

			public void finished()
			{
				// get() yields whatever construct returned; a null, or any result that is neither
				// a list nor an exception, falls through to the Invalid Result dialog.
				Object ret = get();
				if (ret instanceof java.util.List)
				{
					List<Job> jobList = (List<Job>) ret;
					// The model keeps this list object itself as its rows.
					jobTableModel.set(jobList);
					// Default sort on the file name column only on the first load, so a sort the
					// user has chosen survives a refresh.
					if (!sorter.isSorting())
					{
						sorter.setSortingStatus(JobTableModel.FILE_NAME, SortDecorator.ASCENDING);
					}
				}
				else if (ret instanceof Exception)
				{
					WorkbenchOptionPane.showErrorDialog(ScheduleViewer.this, (Exception) ret);
				}
				else
				{
					WorkbenchOptionPane.showErrorDialog(ScheduleViewer.this, "Invalid Result");
				}
			}
		};
		// The table is emptied before the fetch starts, so stale rows are not shown while the new
		// list loads.
		jobTableModel.clear();
		tc.start();
	}

	private class JobTableModel extends AbstractTableModel
	{

		/**
		 * Rows in server order; sorting happens in the SortDecorator, so indices into this list
		 * are model indices.
		 */
		private List<Job> rows;

		/**
		 * Model column order: columnNames and getValueAt both follow these indices, so changing
		 * one of the three means changing all of them.
		 */
		protected static final int ID = 0;
		protected static final int FILE_NAME = 1;
		protected static final int NAME = 2;
		protected static final int STATUS = 3;
		protected static final int NEXT_RUN_TIME = 4;
		protected static final int DESC = 5;

		protected static final int ENABLED = -1;

		private final String[] columnNames = new String[] {
				Workbench.getLocalizer().getLabel("XCOL_ID"),
				Workbench.getLocalizer().getLabel("XCOL_FILE_NAME"),
				Workbench.getLocalizer().getLabel("XCOL_NAME"),
				Workbench.getLocalizer().getLabel("XCOL_STATUS"),
				Workbench.getLocalizer().getLabel("XCOL_NEXT_RUN_TIME"),
				Workbench.getLocalizer().getLabel("XCOL_DESCRIPTION")};

		public void set(List<Job> jobList)
		{
			// A null list becomes an empty one, so getRowCount never meets null.
			if (jobList == null)
			{
				rows = new ArrayList<Job>();
			}
			else
			{
				rows = jobList;
			}
			// Tells the table, and the sorter on top of it, that every row may have changed.
			fireTableDataChanged();
		}

		public void clear()
		{
			rows = new ArrayList<Job>();
			fireTableDataChanged();
		}

		public Class<?> getColumnClass(int columnIndex)
		{
			switch (columnIndex)
			{
				case ENABLED:
					return Boolean.class;
				// Reporting Long for the ID makes JTable use its number renderer for that column;
				// every other column reports String.
				case ID:
					return Long.class;
				case FILE_NAME:
					return String.class;
				case NAME:
					return String.class;
				case STATUS:
					return String.class;
				case NEXT_RUN_TIME:
					return String.class;
				case DESC:
					return String.class;
				default:
					return String.class;
			}
		}

		public int getColumnCount() {
			return columnNames.length;
		}

		public String getColumnName(int columnIndex) {
			return columnNames[columnIndex];
		}

		public int getRowCount() {
			return rows.size();
		}

		public Object getValueAt(int rowIndex, int columnIndex) {
			Job job = rows.get(rowIndex);
			switch (columnIndex)
			{
				case ENABLED:
					return job.isEnabled();
				case ID:
					return job.getId();
				case FILE_NAME:
					return job.getFullPath();
				case NAME:
					return job.getName();
				case STATUS:
				{
					JobState state = job.getState();
					return state.toString();
				}
				case NEXT_RUN_TIME:
				{
					Date date = job.getNextRunTime();
					// A job with no next run time shows an empty cell.
					if(date == null)
					{
						return "";
					}
					Calendar cal = new GregorianCalendar();
					cal.setTime(date);

					// Uses short date style with full time style in the workbench locale;
					// DateFormat.format accepts the millisecond Long as a Number, so the instant
					// shown is the one held in the Date.
					java.text.DateFormat dateFormatter = java.text.DateFormat.getDateTimeInstance(java.text.DateFormat.SHORT, java.text.DateFormat.FULL, Workbench.getLocalizer().getLocale());
					return dateFormatter.format(cal.getTimeInMillis());
				}
				case DESC:

					return job.getDescription();
				default:
					return "";
			}
		}

		public boolean isCellEditable(int rowIndex, int columnIndex) {
			// The table is read-only, so no cell edit ever reaches setValueAt.
			return false;
		}

		public void setValueAt(Object value, int rowIndex, int columnIndex) {
		}

		/**
		 * Expects a model index; a caller holding a view index must map it through the sorter
		 * first.
		 */
		public Job getJobAt(int rowIdx) {
			return rows.get(rowIdx);
		}
	}

	public void mouseClicked(MouseEvent e) {
		if (e.getClickCount() == 2 && e.getSource() == jobsTable) {
			// rowAtPoint gives a view index and returns -1 on empty space below the rows; the
			// sorter turns the view index into the model's.
			int selectedIndex = jobsTable.rowAtPoint(e.getPoint());
			if (selectedIndex < 0) return;

			Job job = jobTableModel.getJobAt(sorter.modelIndex(selectedIndex));

			JobEditorDialog dialog = new JobEditorDialog(this);
			dialog.setJob(job);
			// Once the dialog has been shown, bWasOKPressed tells whether it was closed with OK.
			dialog.setVisible(true);
					boolean bOk = dialog.bWasOKPressed;
					if (bOk)
					{
						// The edited job is fetched and written to the debug log; the table row is
						// left as it was.
						job = dialog.getJob();
						ConsoleLogger.debug(job);
					}
		}
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	public void mousePressed(MouseEvent e) {
	}

	public void mouseReleased(MouseEvent e) {
	}

	public void keyPressed(KeyEvent e) {
	}

	public void keyReleased(KeyEvent e) {
	}

	public void keyTyped(KeyEvent e) {
		// Enter typed in the table opens the selected jobs' files, the same as the Load button.
		if (e.getSource() == jobsTable && e.getKeyChar() == '\n') {
			loadSelectedRows();
		}
	}

	/**
	 * Collects the distinct file paths of the selected rows, and opens those files in their
	 * editors; the set removes duplicates when several jobs share a file.
	 */
	private void loadSelectedRows()
	{
		// View indices, in the table's current sort order.
		int[] selectedIndices = jobsTable.getSelectedRows();
		Set<String> selectedFiles = new HashSet<String>();
		int n = selectedIndices.length;
		for (int i = 0; i < n; i++)
		{
			// The table's model is the sorter, not jobTableModel, so the view indices are passed
			// to it unchanged; mouseClicked, by contrast, maps them before reaching jobTableModel.
			String file = (String)jobsTable.getModel().getValueAt(selectedIndices[i], JobTableModel.FILE_NAME);
			selectedFiles.add(file);
		}
		// Each file is opened in its editor through the tree that holds it. The MDO tree names its
		// files without their extension, the others with it; a transaction job names its
		// transaction without one.
		List<WorkbenchHandle> handles = new ArrayList<WorkbenchHandle>();
		for (String file : selectedFiles)
		{
			// Jobs without a file path are skipped.
			if (file == null) continue;
			// The path split into segments is what Path uses to tell which tree owns the file; the
			// checks run in order, so web, meta and MDO paths are matched before the content tree
			// fallback.
			String[] split = file.split("/");
			String path = FileConstants.getPath(file);
			String name = FileConstants.getFileNameFromPath(file);
			WorkbenchHandle handle;
			if (Path.isWebPath(split))
				handle = WebFileBrowser.getInstance().getHandle(path, name);
			else if (Path.isMetaPath(split))
				handle = MetaFileBrowser.getInstance().getHandle(path, name);
			else if (Path.isMDOPath(split))
				handle = MDOFileBrowser.getInstance().getHandle(path, FileConstants.getFileName(name));
			else if (FileConstants.getExtension(name) == null)
				handle = ContentFileBrowser.getInstance().getHandle(path, name + "." + FileConstants.TRANSACTION_EXTENSION);
			else
				handle = ContentFileBrowser.getInstance().getHandle(path, name);
			// A path for which its tree has no handle is dropped.
			if (handle != null)
				handles.add(handle);
		}
		// The load action runs once for all handles, and only when at least one handle was found.
		if (handles.size() > 0)
			WorkbenchActionHandler.doAction(handles.toArray(new WorkbenchHandle[handles.size()]), WorkbenchActionHandler.LOAD);
	}
}
