/*
 * Adds a StyleSheet system parameter for HTML, CSV and WML output when the request does not
 * already supply one. The file is chosen by output format and, for HTML, by the Mode parameter,
 * and is returned as the server URL followed by /XMII/Stylesheets/ and the file name. A null
 * format is treated as HTML.
 */
package com.sap.xmii.Illuminator.system;

import com.sap.lhcommon.util.WebUtil;
import com.sap.xmii.Illuminator.tools.builder.BuilderMode;

import javax.servlet.http.HttpServletRequest;

/*
 * Set the default Stylesheet based upon Mode and Output format
 */
public class DefaultStylesheet {

    /**
     * Mode names, matched case-insensitively, whose HTML output uses IllumList.xsl instead of the
     * generic rowset stylesheet.
     */
    private static String modes[] = new String[]{"AlarmSummaryColumnList","ColumnList","GroupList","ModeList","TableList","TagList","ServiceList","TransactionInputList","TransactionOutputList","ServerList","ScheduleList","ScheduleDetailList","TimePeriodList","UserList","RoleList", "AlarmHistoryColumnList"};

   // Set Stylesheet in Input data if not set by user
   public static void set(HttpServletRequest request, BuilderMode sType, InputParams input)
   {
      String sMode = input.getParameter("Mode");

      // Formats other than the three listed fall through without any stylesheet being added.
      if(sType != null){
            if (sType.equals(BuilderMode.HTML_FORMAT) ||
                  sType.equals(BuilderMode.CSV_FORMAT) ||
                  sType.equals(BuilderMode.WML_FORMAT))
            {
                   String sStyle = input.getParameter("StyleSheet");
                  if(sStyle == null)
                  	input.addSystemParameter("StyleSheet",getStyleSheet(request, sType,sMode));
            }
      } else
      { // HTML behavior
      	sType = BuilderMode.HTML_FORMAT;
      	if(input.getParameter("StyleSheet") == null)
      		input.addSystemParameter("StyleSheet",getStyleSheet(request, sType, sMode));
      }
   }

   private static String getStyleSheet(HttpServletRequest request, BuilderMode sType, String sMode)
   {
      // Callers pass only HTML, CSV or WML, so the empty default is always replaced; for example
      // CSV yields the server URL plus /XMII/Stylesheets/IllumRowsetCSV.xsl.
      String stylesheet = "";
      // Format Mode affects RowSet behavior
      if(sType.equals(BuilderMode.HTML_FORMAT))
      {
          if (isSpecialListMode(sMode))
            stylesheet = "IllumList.xsl";
          else
            stylesheet = "IllumRowsetHTML.xsl";
      }
      else if(sType.equals(BuilderMode.CSV_FORMAT))
         stylesheet = "IllumRowsetCSV.xsl";
      else if(sType.equals(BuilderMode.WML_FORMAT))
         stylesheet = "IllumRowsetWML.xsl";

      return  WebUtil.getServerURL(request) + "/XMII/Stylesheets/" + stylesheet;
   }
  
  private static boolean isSpecialListMode(String mode) {
    // A request without a Mode parameter never matches, so its HTML output uses
    // IllumRowsetHTML.xsl.
    if (mode == null)
      return false;

    boolean match = false;
    for(int i=0; i<modes.length; i++) {
      if (mode.equalsIgnoreCase(modes[i])) {
        match = true;
        break;
      }
    }
    return match;
  }
   
}
