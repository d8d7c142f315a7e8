/*
 * Shows the entries of a PropertyEntryList as a read-only, single-selection Swing table with name,
 * description and type columns. The model returns the whole PropertyEntry for every cell of a row,
 * and the renderer picks what to show by column index: the name with a type icon, the description,
 * or an Input/Output label taken from the locked flag. Columns are built by hand with localized
 * headers and fixed widths. Type icons are loaded once into a static map that all instances share.
 */
package com.sap.xmii.xacute.editors.animation.components;

import com.sap.lhcommon.imaging.ImageUtilities;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.xacute.animation.PropertyEntry;
import com.sap.xmii.xacute.animation.PropertyEntryList;

import java.awt.Color;
import java.awt.Component;
import java.util.HashMap;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

public class PropertyEntryTable extends JTable{

    private final static String INPUT_LABEL = "Input";
    private final static String OUTPUT_LABEL = "Output";
    /**
     * Maps an entry type string to its icon; it is filled by the first constructed table and then
     * reused by later ones.
     */
    private static HashMap imgMap = null;

    public PropertyEntryTable(PropertyEntryList list) {
        setBackground(Color.WHITE);
        // Without this, setModel below would rebuild the columns from the model and drop the
        // localized headers, widths and custom renderers set up here.
        setAutoCreateColumnsFromModel(false);
        setShowGrid(false);
        // The first argument is the model column index, which the renderer receives as column and
        // uses to choose 0 = name, 1 = description, 2 = type.
        TableColumn nameColumn = new TableColumn(0, 200, new PropertyEntryTable.TableCellRenderer(), null);
        TableColumn descColumn = new TableColumn(1, 342, new PropertyEntryTable.TableCellRenderer(), null);
        TableColumn typeColumn = new TableColumn(2, 60, new PropertyEntryTable.TableCellRenderer(), null);

        nameColumn.setHeaderValue(Workbench.getLocalizer().getLabel("XCOL_NAME"));
        descColumn.setHeaderValue(Workbench.getLocalizer().getLabel("XCOL_DESCRIPTION"));
        typeColumn.setHeaderValue(Workbench.getLocalizer().getLabel("XCOL_TYPE"));
        addColumn(nameColumn);
        addColumn(descColumn);
        addColumn(typeColumn);
        getTableHeader().setVisible(true);
        setModel(new TableModel(list));

        getTableHeader().setReorderingAllowed(false);
        // The renderer looks icons up in imgMap, so the map must be filled before the table paints
        // any row.
        loadImageIcons();
        // Only one row can be selected at a time.
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    }

    class TableModel extends AbstractTableModel {

        private PropertyEntryList propertyEntryList;

        public TableModel(PropertyEntryList list){
            this.propertyEntryList = list;
        }

        /**
         * Only getColumnName reads these; the visible headers come from the localized values set
         * on the TableColumns.
         */
        private String[] columnNames = {"Name","Description","Type"};

        public boolean isCellEditable(int nRow, int nCol) {
            return false;
        }

        public String getColumnName(int column) {
            return columnNames[column];
        }

        public int getColumnCount() {
            return 3;
        }

        public int getRowCount() {
            return propertyEntryList.size();
        }

        public Object getValueAt(int rowIndex, int columnIndex) {
            // The column index is ignored, so all three cells of a row hold the same PropertyEntry
            // and the renderer extracts the field to display.
            return propertyEntryList.getPropertyEntry(rowIndex);
        }
    }

    class TableCell {
        private Icon Icon;
        private String Value;

        public TableCell(Icon icon, String text) {
            Icon = icon;
            Value = text;
        }
    }

    class TableCellRenderer extends DefaultTableCellRenderer {

        public Component getTableCellRendererComponent(JTable table,
                                                       Object value, boolean isSelected, boolean hasFocus, int row, int column) {

            if (isSelected) {
                super.setForeground(table.getSelectionForeground());
                super.setBackground(table.getSelectionBackground());
            }
            else {
                super.setForeground(table.getForeground());
                super.setBackground(table.getBackground());
            }
            setFont(table.getFont());
            if (hasFocus) {
                setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
                // The model never allows editing, so in this table the focus colors below are
                // never applied and only the focus border shows.
                if (table.isCellEditable(row, column)) {
                    super.setForeground(UIManager.getColor("Table.focusCellForeground"));
                    super.setBackground(UIManager.getColor("Table.focusCellBackground"));
                }
            }
            else
                setBorder(noFocusBorder);

            TableCell cell = null;
            // This cast holds because getValueAt always returns a PropertyEntry.
            PropertyEntry propertyEntry = (PropertyEntry) value;
            // An entry whose type is not Color, String or Number gets null from the map, so its
            // name is shown without an icon.
            if(column == 0)
                cell = new TableCell((Icon)imgMap.get(propertyEntry.getType()), propertyEntry.getName());
            else if(column == 1)
                cell = new TableCell(null, propertyEntry.getDescription());
            else if(column == 2) {
                // A locked entry is labelled Output; any other entry is labelled Input.
                if(propertyEntry.isLocked())
                    cell = new TableCell(null, OUTPUT_LABEL);
                else
                    cell = new TableCell(null, INPUT_LABEL);
            }
            else
                cell = new TableCell(null, "???");

            setValue(cell);
            return this;
        }

        protected void setValue(Object value) {

            TableCell cell = (TableCell)value;

            // setIcon is called only when the cell carries an icon; description and type cells
            // carry none.
            if (cell.Icon != null )
                setIcon(cell.Icon);

            setText(cell.Value);
        }
    }

    private void loadImageIcons(){
        // The null check means the three icons are loaded only the first time a table is
        // constructed.
        if(imgMap == null) {
            imgMap = new HashMap();
            imgMap.put("Color",new ImageIcon(ImageUtilities.LoadIcon(this, "/com/sap/xmii/xacute/editors/animation/resources/icons/ColorProperty.png")));
            imgMap.put("String",new ImageIcon(ImageUtilities.LoadIcon(this, "/com/sap/xmii/xacute/editors/animation/resources/icons/StringProperty.png")));
            imgMap.put("Number",new ImageIcon(ImageUtilities.LoadIcon(this, "/com/sap/xmii/xacute/editors/animation/resources/icons/NumberProperty.png")));
        }
    }

}
