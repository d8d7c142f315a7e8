/*
 * Builds the grid's data model so that every displayed column of every row becomes a cell with one
 * light that carries the raw value. Columns the table has no value for become blank CellValue
 * cells instead. Only model building and the type name are replaced here; context-rule colouring
 * of the lights is inherited from EmbeddedLightsGrid.
 */
package com.sap.xmii.applet.grid.base.types;

import com.sap.lhcommon.collection.GrowingArrayList;
import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.system.MetaDataCollection;
import com.sap.xmii.applet.common.BaseApplet;
import com.sap.xmii.applet.grid.GridComponent;
import com.sap.xmii.applet.grid.LightStates;
import com.sap.xmii.applet.grid.base.CellValue;
import com.sap.xmii.applet.grid.base.Row;
import com.sap.xmii.applet.grid.models.DataModel;
import com.sap.xmii.applet.grid.models.DataModelImpl;
import com.sap.xmii.protocol.Table;

import java.util.List;

/**
 * Grid component that renders every cell value as a light.
 *
 *
 */
public class ColumnLightsGrid extends EmbeddedLightsGrid {

  private static final long serialVersionUID = 1L;

  /**
   * @param parent Reference to the parent grid component.
   */
  public ColumnLightsGrid(GridComponent parent) {
    super(parent);

  }

  /*
   * (non-Javadoc)
   * 
   * @see com.sap.xmii.applet.grid.base.types.LightsGrid#getType()
   */
  @Override
  public String getType() {
    return "ColumnLights";
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.sap.xmii.applet.grid.base.BaseGrid#doBuildDataModel()
   */
  @Override
  protected DataModel doBuildDataModel() {

    DataModel m = new DataModelImpl();
    // Display columns come from the parent's comma-separated list; when that list is empty, the
    // first table's metadata column names are used in metadata order.
    columnNames = StringUtil.makeList(getGridParent().getDisplayColumns(), ",");

    @SuppressWarnings({ "unchecked", "rawtypes" })
    List<Row> rowData = new GrowingArrayList();

    // With no first table, the model is returned as created, with no rows or columns set.
    if (resultModel.firstTable()) {

      Table table = resultModel.getTable();

      MetaDataCollection col = table.getMetaData();

      metaData = col.getMetaDataArray();

      // If we don't have a predefined set of columns
      // Use everything the server gave us
      if (columnNames.isEmpty()) {
        for (int x = 0; x < metaData.length; x++) {
          columnNames.add(metaData[x].getColumnName());
        }
      }
      try {
        int rowIdx = 0;
        if (table.firstRow()) {
          do {
            Row row = new Row(rowIdx);

            for (int colY = 0; colY < columnNames.size(); colY++) {
              VariantData d = table.getData(columnNames.get(colY));

              // A null datum means the table gave nothing under that column name; the blank cell
              // keeps each row's cell count equal to the column count.
              if (d == null) {
                CellValue cv = new CellValue("", "");
                row.addSingleRowData(cv);
              } else {

                // One light per cell; the raw value stored in light 0 is what context rules later
                // match against to choose its colour.
                LightStates s = new LightStates(1, false, true);
                s.setLightValue(0, d.getRawObject());
                row.addSingleRowData(s);
              }
            }
            rowIdx++;

            rowData.add(row);

          } while (table.nextRow());
        }
        // An exception while reading rows is logged, and the model is then returned without its
        // data and columns set.
        m.setDataAndColumns(rowData, columnNames);

      } catch (Exception e) {
        ((BaseApplet) getGridParent().getParent()).getLogger().error(e);
      }
    }

    return m;
  }
}
