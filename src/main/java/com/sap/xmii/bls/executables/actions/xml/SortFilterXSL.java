package com.sap.xmii.bls.executables.actions.xml;

/**
 * Builds a sort/filter XSL from already parsed filter and sort parts.
 * The XSL header and footer are added automatically; callers only add the filters and sorts.
 */
public class SortFilterXSL {
  // XSL string
  private StringBuilder xslString = null;
  // for building sortExpr which need to be placed at special position (startSortExpr to build, closeSortExpr to insert into xsl)
  private StringBuilder sortExprBuilder = null;

  public SortFilterXSL() {
    xslString = SortFilterXSLCreator.start();
  }

  public void startFilterExpr(String col, String cond, String type, String value)
  {
    startFilterExpr(col, cond, type, value, false);
  }

  public void startFilterExpr(String col, String cond, String type, String value, boolean lastRow)
  {
    SortFilterXSLCreator.buildFilterExpr(xslString, col, cond, type, value);
    if (lastRow){
      SortFilterXSLCreator.closeFilterExpr(xslString);
    }
  }

  public void closeFilterExpr()
  {
    SortFilterXSLCreator.closeFilterExpr(xslString);
  }

  public void startSortExpr(String col, String order, String type)
  {
    if (sortExprBuilder == null){
      sortExprBuilder = new StringBuilder();
    }
    SortFilterXSLCreator.buildSortExpr(sortExprBuilder, col, order, type);
  }

  public void closeSortExpr()
  {
    xslString.append(sortExprBuilder.toString());
  }

  public String getSortExpr(){
    return sortExprBuilder.toString();
  }

  public String finish()
  {
    SortFilterXSLCreator.finish(xslString);
    return xslString.toString();
  }


}
