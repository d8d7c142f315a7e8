/*
 * Type-ahead row finder for a grid: a typed letter or digit selects the next row whose
 * first-column text starts with that character and makes it the first visible row. The search
 * begins after the highest selected row, runs to the end and then wraps from row 0, so repeated
 * presses step through the matching rows. Cell text comes from getCellValue, which formats
 * VariantData dates and numbers with the formats given to the two setters, or with library
 * defaults when they are unset.
 */
package com.sap.xmii.applet.grid.util;

import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.util.DateUtils;
import com.sap.lhcommon.util.NumberUtils;
import com.sap.xmii.applet.grid.base.types.BaseGrid;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Locale;

import javax.swing.JTable;
import javax.swing.table.TableModel;

public class TableSearcher {

    private JTable table = null;
    private DateFormat dateFormat;
    private NumberFormat numberFormat;

    public TableSearcher(JTable table) {
        this.table = table;
    }

    public void setDateFormatter(DateFormat format) {
        this.dateFormat = format;
    }

    public void setNumberFormat(NumberFormat format) {
        this.numberFormat = format;
    }

    /**
     * The table must be a BaseGrid, because a match is shown through setFirstVisibleRow.
     * Characters that are not letters or digits are ignored.
     */
    public void searchTable(char value) {

        TableModel model = table.getModel();
        char[] ch = new char[1];
        ch[0] = value;
        if (!Character.isLetterOrDigit(ch[0]))
            return;

        int[] nIndexes = table.getSelectedRows();

        // getSelectedRows is in ascending order, so its last entry is the highest selected row.
        // The value -1 means nothing is selected, and the first loop then covers every row.
        int nLastIndex = -1;
        if (nIndexes.length > 0)
            nLastIndex = nIndexes[nIndexes.length - 1];
        int nItems = model.getRowCount();

        String sMatch1 = new String(ch);
        String sMatch2 = new String(ch);
        // For a cased character the other case is tried as well, which makes the match
        // case-insensitive; digits match only themselves.
        boolean bCaseMatch = false;

        if (Character.isUpperCase(ch[0])) {
            bCaseMatch = true;
            sMatch2 = sMatch1.toLowerCase(Locale.ENGLISH);
        }

        if (Character.isLowerCase(ch[0])) {
            bCaseMatch = true;
            sMatch2 = sMatch1.toUpperCase(Locale.ENGLISH);
        }

        for (int i = nLastIndex + 1; i < nItems; i++) {
            String sSearchCell = "";
            Object modValue = model.getValueAt(i, 0);
            sSearchCell = getCellValue(modValue);

            if (sSearchCell.startsWith(sMatch1)) {
                table.getSelectionModel().setSelectionInterval(i, i);
                ((BaseGrid) table).setFirstVisibleRow(i);
                return;
            } else if (bCaseMatch) {
                if (sSearchCell.startsWith(sMatch2)) {
                    table.getSelectionModel().setSelectionInterval(i, i);
                    ((BaseGrid) table).setFirstVisibleRow(i);
                    return;
                }
            }
        }

        // Wraps around to the rows before the last selected one. The selected row itself is not
        // tested again, and with no match the selection is left unchanged. Example: rows apple,
        // Banana, bear, cat, row 2 selected and 'b' typed: row 3 fails, row 0 fails, and row 1
        // matches through the upper-case 'B'.
        for (int i = 0; i < nLastIndex; i++) {
            String sSearchCell = "";
            Object modValue = model.getValueAt(i, 0);
            sSearchCell = getCellValue(modValue);
            if (sSearchCell.startsWith(sMatch1)) {
                table.getSelectionModel().setSelectionInterval(i, i);
                ((BaseGrid) table).setFirstVisibleRow(i);
                return;
            } else if (bCaseMatch) {
                if (sSearchCell.startsWith(sMatch2)) {
                    table.getSelectionModel().setSelectionInterval(i, i);
                    ((BaseGrid) table).setFirstVisibleRow(i);
                    return;
                }
            }
        }
        return;
    }

    /**
     * Returns the text the prefix test runs against. A DataConversionException is printed and
     * yields an empty string, which never starts with the one-character key, so that row cannot
     * match.
     */
    private String getCellValue(Object data) {
        String sSearchCell = "";
        if (data instanceof VariantData) {
            try {
                VariantData d = (VariantData) data;
                switch (d.getType()) {
                    case CALENDAR:

                    {
                        if (dateFormat != null)
                            sSearchCell = DateUtils.formatDateObject(d.calendarValue(), dateFormat);
                        else
                            sSearchCell = DateUtils.formatDateObject(d.calendarValue());
                        break;
                    }

                    // All three numeric types are converted with doubleValue before formatting.
                    case INTEGER:
                    case DOUBLE:
                    case LONG: {
                        if (numberFormat != null)
                            sSearchCell = NumberUtils.formatNumber(d.doubleValue(), numberFormat);
                        else
                            sSearchCell = NumberUtils.formatNumber(d.doubleValue());
                        break;
                    }

                    default: {
                        sSearchCell = d.stringValue();
                        break;
                    }
                }
            } catch (DataConversionException e) {
                e.printStackTrace();
            }
        } else {
            sSearchCell = data.toString();
        }
        return sSearchCell;
    }
}
