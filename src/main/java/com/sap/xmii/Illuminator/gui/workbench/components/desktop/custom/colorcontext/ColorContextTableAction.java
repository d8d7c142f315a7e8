/*
 * Carries out the structural edits of the colour-context grid: inserting, appending and deleting
 * rows and columns, renaming a column, checking every cell's match value, and clearing an icon. An
 * instance holds a table, row, column and action code, and actionPerformed replays them through
 * the static performAction. Drops reach the same switch through performDrop. Row and column edits
 * are delegated to ColorContextTableModel. Where a needed row or column is -1, a warning is shown
 * instead.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom.colorcontext;

import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom.ColorContextPanel;
import com.sap.xmii.Illuminator.gui.workbench.core.FileHolder;
import com.sap.xmii.Illuminator.gui.workbench.core.IFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.TemplateInfo;
import com.sap.xmii.applet.util.context.MatchValue;
import com.sap.xmii.applet.util.context.rules.ContextParserUtils;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.JTable;

public class ColorContextTableAction extends AbstractAction
{
    /**
     * Action codes chosen by the switch in performAction; a code outside 0 to 8 does nothing.
     */
    public static final int INSERT_ROW = 0;
    public static final int DELETE_ROW = 1;
    public static final int INSERT_COLUMN = 2;
    public static final int DELETE_COLUMN = 3;
    public static final int ADD_ROW = 4;
    public static final int ADD_COLUMN = 5;
    public static final int RENAME_COLUMN = 6;
    public static final int EVALUATE_GRID = 7;
    public static final int CLEAR_ICON = 8;

    private int action = -1;
    private JTable sourceTable = null;
    private int row = -1;
    private int col = -1;

    /** Creates a new instance of ColorContextTableAction */
    public ColorContextTableAction(JTable sourceTable, int row, int col, int action)
    {
        this.sourceTable = sourceTable;
        this.row = row;
        this.col = col;
        this.action = action;
    }

    public void actionPerformed(ActionEvent e)
    {
        // Replays the values captured when this action was built, so the row and column are the
        // ones given then, not the table's current selection.
        performAction(sourceTable, row, col, action);
    }

    /**
     * Dropped text becomes a column name. A name already present shows a message and stops; a
     * target column with an empty or null name is renamed to it; otherwise a new column is
     * inserted. For example, dropping onto a column whose name is blank renames that column
     * instead of inserting a new one.
     */
    public static void performDrop(JTable sourceTable, int rowIndex, int columnIndex, String value){
		int actionType = INSERT_COLUMN;
		ColorContextTableModel model = (ColorContextTableModel)sourceTable.getModel();
		int indexOfName = model.getColumnIndex(value);
		if (indexOfName > -1){
			WorkbenchOptionPane.showMessageDialog(WorkbenchFrame.getInstance(),
					Workbench.getLocalizer().getMessage("COL_ALREADY_EXISTS", new Object[]{value}));
			return;
		}

		if (model.getColumnName(columnIndex) == null ||
						model.getColumnName(columnIndex).length() == 0){
			actionType = RENAME_COLUMN;
		}
		performAction(sourceTable, rowIndex, columnIndex, actionType, value);
	}

    public static void performAction(JTable sourceTable, int row, int col, int actionType)
    {
        // With no value given, the name comes from the selection in the chooser of the table's
        // own panel, or stays null.
        String item = null;
        // Reads the panel field of the table's model, so the table must use
        // ColorContextTableModel.
        ColorContextPanel panel = ((ColorContextTableModel) sourceTable.getModel()).panel;
        if (panel.sourceList != null)
            item = (String)panel.sourceList.getSelectedItem();
        performAction(sourceTable, row, col, actionType, item);
    }

    /**
     * Does the work for every action code. The value is read only by INSERT_COLUMN, ADD_COLUMN and
     * RENAME_COLUMN.
     */
    public static void performAction(JTable sourceTable, int rowIndex, int columnIndex, int actionType, String value)
    {
        switch(actionType)
        {
            case INSERT_ROW:
            {
                ColorContextTableModel model = (ColorContextTableModel) sourceTable.getModel();
                model.insertRow(rowIndex);
                break;
            }
            case DELETE_ROW:
            {
                // Row -1 means nothing was selected; the column index is passed on to deleteRow as
                // well.
                if(rowIndex == -1)
                {
                  WorkbenchOptionPane.showWarningDialog(WorkbenchFrame.getInstance(),
                          Workbench.getLocalizer().getMessage("ROW_NOT_SELECTED"));
                }
                else
                {
                  ColorContextTableModel model = (ColorContextTableModel) sourceTable.getModel();
                  model.deleteRow(rowIndex, columnIndex);
                }
                break;
            }
            case INSERT_COLUMN:
            {
                ColorContextTableModel model = (ColorContextTableModel) sourceTable.getModel();
                model.insertColumn(rowIndex, columnIndex, value);
                break;
            }
            case DELETE_COLUMN:
            {
                if(columnIndex == -1)
                {
                  WorkbenchOptionPane.showWarningDialog(WorkbenchFrame.getInstance(),
                          Workbench.getLocalizer().getMessage("NO_COLUMN_SELECTED"));
                }
                else
                {
                  ColorContextTableModel model = (ColorContextTableModel) sourceTable.getModel();
                  model.deleteColumn(rowIndex, columnIndex);
                }
                break;
            }
            case ADD_ROW:
            {
                ColorContextTableModel model = (ColorContextTableModel) sourceTable.getModel();
                model.addRow(rowIndex);
                break;
            }
            case ADD_COLUMN:
            {
                ColorContextTableModel model = (ColorContextTableModel) sourceTable.getModel();
                model.addColumn(rowIndex, columnIndex, value);
                break;
            }
            case RENAME_COLUMN:
            {
                if(columnIndex == -1)
                {
                  WorkbenchOptionPane.showWarningDialog(WorkbenchFrame.getInstance(),
                                        Workbench.getLocalizer().getMessage("NO_COLUMN_SELECTED"));
                }
                else
                {
                	ColorContextTableModel model = (ColorContextTableModel) sourceTable.getModel();
                
                	// A non-empty value is used directly; otherwise the user is asked. Cancelling
                	// the dialog returns null, which leaves the column unchanged, while an empty
                	// string typed into the dialog is still passed on.
                	String newName = "";
                	if (value != null && value.length() >0){
                		newName = value;
                	}
                	else{
                		newName = JOptionPane.showInputDialog(WorkbenchFrame.getInstance(),
                              Workbench.getLocalizer().getMessage("ENTER_NEW_COL_NAME"));
                	}
                	if(newName != null)
                	{
                   		model.renameColumn(rowIndex, columnIndex, newName);
                	}
        		}
              break;
            }
            case EVALUATE_GRID:
            {
                List<String> badValues = new ArrayList<String>();
                IFileInfo file = FileHolder.getInstance().getCurrentFile();
                // Without a current file nothing is checked and no message is shown.
                if ( file != null)
                {
                    // The current file must be a TemplateInfo. Its MatchMode sets the expected
                    // type for cells that carry no match type of their own.
                    String globalMatchType  = ( ( TemplateInfo) file).getValue("MatchMode");
                    ColorContextTableModel model = (ColorContextTableModel) sourceTable.getModel();

                    List<List<MatchValue>> values = model.getValues();
                    List<MatchValue> row;
                    Iterator<List<MatchValue>> i = values.iterator();

                    while(i.hasNext())
                    {
                        row = i.next();
                        Iterator<MatchValue> j = row.iterator();
                        MatchValue matchValue = null;

                        while(j.hasNext())
                        {
                            matchValue = j.next();
                            String strValue = matchValue.getValue();

                            try
                            {
                                // Any exception from validation marks the cell bad. The type check
                                // below still runs, so one value can be listed twice.
                                ContextParserUtils.validateMatchValue(matchValue);
                            }
                            catch(Exception e)
                            {
                                badValues.add(strValue);
                            }
                            // cells without their own match type follow the template's match mode
                            if (matchValue.getMatchType() == -1)
                            {
                                // Under String, a value passes if it is * or only word characters,
                                // so abc_1 passes and a-b fails. Under Number it must be * or only
                                // digits, so 42 passes and 4.2 fails. Empty values pass both, and
                                // any other mode skips this check.
                                if ( globalMatchType.equals("String"))
                                {
                                    if (!isAlphaNumeric(strValue))
                                        badValues.add(strValue);
                                }
                                else if ( globalMatchType.equals("Number"))
                                {
                                    if (!isNumeric(strValue))
                                        badValues.add(strValue);
                                }
                            }
                        }
                    }

                    StringBuffer message = new StringBuffer();
                    if ( badValues.size() > 0)
                    {
                        message.append("There are ");
                        message.append(badValues.size());
                        message.append(" cells with invalid data.  These are:\n");
                        message.append("[ ");

                        int n = badValues.size();

                        // Values are separated by commas. From the 22nd value on, each is followed
                        // by a line break, so a list of 25 gets breaks after its last four.
                        for(int i1 = 0; i1 < n; i1++)
                        {
                            if ( i1 > 0)
                                message.append(",");

                            message.append(String.valueOf(badValues.get(i1)));
                            if (i1  > 20)
                                message.append('\n');
                        }
                        message.append(" ]");
                    }
                    else
                    {
                        // With no bad values the localized success message is shown instead.
                        message.append(Workbench.getLocalizer().getMessage("TEST_SUCCESSFUL"));
                    }
                            
                    WorkbenchOptionPane.showMessageDialog(WorkbenchFrame.getInstance(), message.toString());
                }
                break;
            }
            case CLEAR_ICON:
            {
                // Expects the table's model to be IconContextTableModel, whose column 1 holds the
                // icon name and uses <null> for no icon.
                IconContextTableModel model = null;
                if(rowIndex == -1)
                {
                  WorkbenchOptionPane.showWarningDialog(WorkbenchFrame.getInstance(),
                          Workbench.getLocalizer().getMessage("ROW_NOT_SELECTED"));
                }
                else
                {
                    model = (IconContextTableModel) sourceTable.getModel();
                    String valueOfIconCol = (String)model.getValueAt(rowIndex, 1);
                    // Clearing a row that already shows <null> warns instead of writing; the
                    // comparison ignores case.
                    if(valueOfIconCol.equalsIgnoreCase("<null>"))
                    {
                        WorkbenchOptionPane.showWarningDialog(WorkbenchFrame.getInstance(),
                          Workbench.getLocalizer().getMessage("NO_ICON_SELECTED"));
                    }
                    else
                        model.setValueAt("<null>", rowIndex, 1);
                }
                break;
            }
        }
    }

    private static boolean isAlphaNumeric(String str)
    {
        // Matches the whole string: * as a wildcard, or zero or more letters, digits and
        // underscores.
        if (str.equals("*") || str.matches("\\w*"))
            return true;
        else
            return false;
    }

    private static boolean isNumeric(String str)
    {
        // Digits only, so signs and decimal points fail, while * and the empty string pass.
        if ( str.equals("*") || str.matches("\\d*"))
            return true;
        else
            return false;
    }
}
