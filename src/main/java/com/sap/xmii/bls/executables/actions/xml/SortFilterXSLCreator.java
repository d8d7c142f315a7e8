/*
 * Produces the text of an XSL stylesheet that copies a Rowsets document while filtering and
 * sorting the rows of each Rowset. start returns a header that ends inside the select attribute of
 * the row for-each, so buildFilterExpr can append XPath predicates. closeFilterExpr then ends that
 * attribute and tag, buildSortExpr elements follow, and finish appends the footer that copies each
 * matching row and closes the open elements. These calls must run in that order on one buffer. The
 * header and footer are built once and cached in static fields, and determineCondition maps OData
 * comparison expressions to the condition strings.
 */
package com.sap.xmii.bls.executables.actions.xml;

import com.sap.lhcommon.util.StringUtil;

import java.util.Locale;

import org.odata4j.expression.BoolCommonExpression;
import org.odata4j.expression.EqExpression;
import org.odata4j.expression.GeExpression;
import org.odata4j.expression.GtExpression;
import org.odata4j.expression.LeExpression;
import org.odata4j.expression.LtExpression;
import org.odata4j.expression.NeExpression;

public class SortFilterXSLCreator {

    public static SortFilterXSL create(){
        return new SortFilterXSL();
    }

  public static final String SORTTYPE_TEXT = "text";

  public static final String SORTORDER_ASCENDING = "ASCENDING";

  /**
   * These are the condition values buildFilterExpr expects. It compares against equal string
   * literals and writes the angle-bracket forms as entities.
   */
  public static final String FILTERCONDITION_LESSTHAN = "<";

  public static final String FILTERCONDITION_LESSTHANOREQUALTO = "<=";

  public static final String FILTERCONDITION_EQUALS = "=";

  public static final String FILTERCONDITION_NOTEQUALS = "!=";

  public static final String FILTERCONDITION_GREATERTHAN = ">";

  public static final String FILTERCONDITION_GREATERTHANOREQUALTO = ">=";

  public static final String FILTERTYPE_TEXT = "text";

  /**
   * Cached header and footer text, null until the first start or finish call builds them.
   */
  private static String top = null;
  private static String bottom = null;


  protected static StringBuilder start()
  {
    // The first call builds the header and caches a copy. Later calls return a new builder seeded
    // from the cache, so each caller appends to its own buffer without changing the cached text.
    if (top == null) {
      StringBuilder sbXSL = new StringBuilder();

      sbXSL.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
      sbXSL.append("<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\" >");
      sbXSL.append("<xsl:template match=\"/\">");
      sbXSL.append(
          "<Rowsets DateCreated=\"{/Rowsets/@DateCreated}\" Version=\"12.1\" StartDate=\"{/Rowsets/@StartDate}\" EndDate=\"{/Rowsets/@EndDate}\">");
      sbXSL.append("<xsl:copy-of select=\"FatalError\"/>");
      sbXSL.append("<xsl:copy-of select=\"Messages\"/>");
      sbXSL.append("<xsl:for-each select=\"/Rowsets/Messages\">");
      sbXSL.append("<Messages>");
      sbXSL.append("<xsl:copy-of select=\"Message\"/>");
      sbXSL.append("</Messages>");
      sbXSL.append("</xsl:for-each>");
      sbXSL.append("<xsl:for-each select=\"/Rowsets/Rowset\">");
      sbXSL.append("<Rowset>");
      sbXSL.append("<xsl:copy-of select=\"Columns\"/>");
      // Ends inside an open select attribute: the predicates and the closing quote and bracket are
      // appended later.
      sbXSL.append("<xsl:for-each select=\"Row");

      SortFilterXSLCreator.top = new String(sbXSL.toString());
      
      return sbXSL;
    }
    else {
      return new StringBuilder(SortFilterXSLCreator.top);
    }
  }
  
  protected static void buildFilterExpr(StringBuilder buffer,String col, String cond, String type, String value){
    
      
      // A null or empty column appends nothing, so the row selection stays unfiltered. For
      // example, col "Qty", cond ">=", type "number" and value "5" append "[Qty &gt;= 5]", and col
      // "Name", cond "=", type "text" and value "Pump" append "[Name = 'Pump']".
      if ((col != null) && (col.length() > 0)) {
        buffer.append("[");
        buffer.append(col); // ColName
        buffer.append(" ");
        // Angle brackets are written as entities because the predicate sits inside an attribute of
        // the stylesheet text. Any condition other than the five handled here, such as "!=", is
        // copied as given.
        if (cond.equals("<")) {
          buffer.append("&lt;");
        }
        else {
          if (cond.equals("<=")) {
            buffer.append("&lt;=");
          }
          else {
            if (cond.equals(">")) {
              buffer.append("&gt;");
            }
            else {
              if (cond.equals(">=")) {
                buffer.append("&gt;=");
              }
              else {
                if (cond.equals("=")) {
                  buffer.append("=");
                }
                else {
                  buffer.append(cond);
                }
              }
            }
          }
        }
        buffer.append(" ");
        // Only type "text" quotes the value, after normalizing it for XML, with the quote
        // character chosen by whether the value contains a single quote. Any other type is
        // inserted without change.
        if (type.equals("text")) {
          if (value.indexOf('\'') >= 0) { //Use double quotes if the value contains a single quote
            buffer.append("=\"");         //value can (must) contain XML representations, e.g. &lt;
            buffer.append(StringUtil.normalizeForXML(value));
            buffer.append("\"");
          }
          else {
            buffer.append("'");
            buffer.append(StringUtil.normalizeForXML(value));
            buffer.append("'");
          }
        }
        else {
          buffer.append(value); 
        }
        buffer.append("]");
      }
  }
  
  protected static void closeFilterExpr(StringBuilder sbXSL)
  {
    // Closes the select attribute and the for-each start tag. Sort elements must come after this,
    // because xsl:sort has to be the first child of xsl:for-each.
    sbXSL.append("\">");
  }
  
  protected static void buildSortExpr(StringBuilder buffer, String col, String order, String type){

    
      // An empty column produces no sort element.
      if (!col.equals("")) {
        buffer.append("<xsl:sort select=\"");
        buffer.append(col);
        buffer.append("\" order=\"");
        // The order counts as ascending only when its English upper-case form is exactly
        // ASCENDING, so "ascending" sorts ascending while "asc" or any other value sorts
        // descending. Type "text" gives a text sort, and any other type a number sort.
        if (order.toUpperCase(Locale.ENGLISH).equals(SORTORDER_ASCENDING)) {
          buffer.append("ascending\" data-type=\"");
          if (type.equals(SORTTYPE_TEXT)) {
            buffer.append("text\"/>");
          }
          else {
            buffer.append("number\"/>");
          }
          
        }
        else {
          buffer.append("descending\" data-type=\"");
          if (type.equals(SORTTYPE_TEXT)) {
            buffer.append("text\"/>");
          }
          else {
            buffer.append("number\"/>");
          }
          
        }
      }
    
  }

  protected static void finish(StringBuilder incBuffer)
  {
    // Like start, the footer is built once and cached. Inside the row for-each it copies each
    // selected row whole, then closes the loops and the stylesheet.
    if (bottom == null) {
      StringBuilder buffer = new StringBuilder();

      buffer.append("<xsl:copy-of select=\".\"/>");
      buffer.append("</xsl:for-each>");
      buffer.append("</Rowset>");
      buffer.append("</xsl:for-each>");
      buffer.append("</Rowsets>");
      buffer.append("</xsl:template>");
      buffer.append("</xsl:stylesheet>");

      SortFilterXSLCreator.bottom = new String(buffer.toString());
      
      incBuffer.append(buffer);
      
    }
    else {
      incBuffer.append(SortFilterXSLCreator.bottom);
    }

  }

  /**
   * Maps an OData comparison node to its condition string by class; for example, a GeExpression
   * gives ">=". Any other expression, including logical and/or nodes, throws.
   */
  public static String determineCondition(BoolCommonExpression filter) throws Exception{

    if (filter instanceof EqExpression) {
      return SortFilterXSLCreator.FILTERCONDITION_EQUALS;
    }
    else if (filter instanceof NeExpression) {
      return SortFilterXSLCreator.FILTERCONDITION_NOTEQUALS;
    }
    else if (filter instanceof GtExpression) {
      return SortFilterXSLCreator.FILTERCONDITION_GREATERTHAN;
    }
    else if (filter instanceof GeExpression) {
      return SortFilterXSLCreator.FILTERCONDITION_GREATERTHANOREQUALTO;
    }
    else if (filter instanceof LtExpression) {
      return SortFilterXSLCreator.FILTERCONDITION_LESSTHAN;
    }
    else if (filter instanceof LeExpression) {
      return SortFilterXSLCreator.FILTERCONDITION_LESSTHANOREQUALTO ;
    }
    else {
      throw new Exception("unable to determine condition");
    }
  }

}
