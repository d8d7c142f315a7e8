package com.sap.xmii.applet.grid.models;

import com.sap.xmii.applet.grid.base.CellValue;
import com.sap.xmii.applet.grid.base.Row;

import java.util.ArrayList;
import java.util.List;

/**
 * The model of a grid that has no results yet: one blank column with one blank row, because
 * the empty grid renders every column with the value at row 0, column 0.
 */
public class DefaultEmptyTableModel extends DataModelImpl {

    private static final long serialVersionUID = 1L;

    public DefaultEmptyTableModel() {
        List<Object> cells = new ArrayList<Object>();
        cells.add(new CellValue("", ""));
        rows.add(new Row(0, cells));
        columnNames.add(" ");
    }
}
