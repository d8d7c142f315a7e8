/*
 * Builds the grid's data model from the first table of the query result and colors its lights by
 * context rules. Columns in the match list become single lights, and other columns become
 * formatted text cells. The column list and metadata are stored in inherited fields. The rule pass
 * reads light cells back from theModel by column name.
 */
package com.sap.xmii.applet.grid.base.types;

import com.sap.lhcommon.collection.GrowingArrayList;
import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.common.VariantDataUtil;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.system.MetaDataCollection;
import com.sap.xmii.applet.grid.GridComponent;
import com.sap.xmii.applet.grid.LightStates;
import com.sap.xmii.applet.grid.base.CellValue;
import com.sap.xmii.applet.grid.base.Row;
import com.sap.xmii.applet.grid.models.DataModel;
import com.sap.xmii.applet.grid.models.DataModelImpl;
import com.sap.xmii.applet.grid.util.Utils;
import com.sap.xmii.applet.util.context.ContextRuleException;
import com.sap.xmii.protocol.Table;

import java.awt.Color;
import java.util.List;

/**
 * Component class for embedded light grid component.
 * 
 * 
 */
public class EmbeddedLightsGrid extends LightsGrid {

  private static final long serialVersionUID = 1L;

  /**
   * Constructor for embedded light.
   * 
   * @param parent Reference to the parent component
   */
  public EmbeddedLightsGrid(GridComponent parent) {
    super(parent);
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.sap.xmii.applet.grid.base.BaseGrid#doBuildDataModel()
   */
  @Override
  protected DataModel doBuildDataModel() {

    DataModel m = new DataModelImpl();
    // Display columns come as one comma-separated string. If it yields no names, the list is
    // filled from the server metadata below.
    columnNames = StringUtil.makeList(getGridParent().getDisplayColumns(), ",");

    @SuppressWarnings({ "unchecked", "rawtypes" })
    List<Row> rowData = new GrowingArrayList();

    // With no first table, the new model is returned without setDataAndColumns ever being called.
    if (resultModel.firstTable()) {

      Table table = resultModel.getTable();

      MetaDataCollection col = table.getMetaData();

      // The metadata array is kept in the inherited field as well as being used for the fallback
      // column list.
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
        CellValue cv = null;
        // Formats are matched to columns by position, so the format at index colY applies to the
        // column at index colY.
        List<String> colFormats = getGridParent().getColumnFormatsList();

        if (table.firstRow()) {
          do {
            // Row indices start at 0 and follow the table's row order.
            Row row = new Row(rowIdx);

            for (int colY = 0; colY < columnNames.size(); colY++) {
              VariantData d = table.getData(columnNames.get(colY));

              if (d == null) {
                cv = new CellValue("", "");
              }

              // A name found here turns every cell of that column into a light, whatever its type.
              List<String> matchColumns = getGridParent().getMatchColumnsList();

              // With no match columns, a missing column gives the empty cell and present data is
              // rendered as a plain cell below.
              if (matchColumns.isEmpty() && d == null) {
                row.addSingleRowData(cv);
              } else if (matchColumns.contains(columnNames.get(colY))) {
                // render match columns as lights
                LightStates s = new LightStates(1, false, true);
                s.setLightValue(0, d.getRawObject());
                row.addSingleRowData(s);
              } else {
                String colFormat = Utils.getValue(colFormats, colY);
                String value = getRendereredValue(d, colFormat);
                // Null data uses the three-argument constructor, which passes the rendered text
                // again as the last argument.
                if (VariantDataUtil.isNull(d)) {
                  cv = new CellValue(value, d.getRawObject(), value);
                } else {
                  cv = new CellValue(value, d.getRawObject());
                }
                row.addSingleRowData(cv);
              }
            }

            rowIdx++;

            rowData.add(row);

          } while (table.nextRow());
        }
        // This runs only if no exception was thrown. If one was, it is logged and the model is
        // returned with no data set.
        m.setDataAndColumns(rowData, columnNames);

      } catch (Exception e) {
        getLogger().error(e);
      }
    }

    return m;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.sap.xmii.applet.grid.base.types.LightsGrid#doRunContextRules()
   */
  @Override
  protected void doRunContextRules() {

    Object[] keys = ruleMatcher.getKeys();
    Color c = null;
    for (int keyCount = 0; keyCount < keys.length; keyCount++) {
      // Only rule keys that name a model column are applied. Cells in that column that are not
      // lights are skipped.
      int colIdx = theModel.getColumnIndex(keys[keyCount].toString());
      // Keys with no matching model column give -1 and are ignored.
      if (colIdx != -1) {
        for (int rows = 0; rows < getRowCount(); rows++) {
          Object cell = theModel.getValueAt(rows, colIdx);
          if (!(cell instanceof LightStates)) {
            continue;
          }
          LightStates value = (LightStates)cell;
          try {

            // The color is looked up from the rule key and the value of light 0, and it is then
            // written back into that same light.
            c = ruleMatcher.getMatchColor(keys[keyCount], value.getLightValue(0));
          } catch (ContextRuleException e) {
          }
          value.setLightColor(0, c);
        }
      }
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.sap.xmii.applet.grid.base.types.LightsGrid#getType()
   */
  @Override
  public String getType() {
    // This string identifies the grid type, in place of the one inherited from LightsGrid.
    return "EmbeddedLights";
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.sap.xmii.applet.grid.base.BaseGrid#isColInRange(int)
   */
  @Override
  public boolean isColInRange(int col) {
    int colCount = getColumnNames().size();
    // Column numbers here are 1-based. With 3 columns, values 1 to 3 are in range, while 0 and 4
    // are not.
    return ((col >= 1) && (col <= colCount));
  }
}
