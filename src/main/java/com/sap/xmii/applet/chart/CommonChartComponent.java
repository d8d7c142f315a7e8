package com.sap.xmii.applet.chart;

import com.sap.xmii.applet.common.BaseApplet;
import com.sap.xmii.applet.common.DisplayPropertyConsumer;
import com.sap.xmii.applet.messagebar.MessageBar;
import com.sap.xmii.applet.query.DataQuery;
import com.sap.xmii.applet.timebar.TimeBar;
import com.sap.xmii.common.ILogger;
import com.sap.xmii.protocol.FinalStatus;
import com.sap.xmii.protocol.ResultModel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;

import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * This "base" implements the aspects of a chart that can be used to render
 * either within an applet or to a display panel. Most settings are forwarded
 * to the hosting applet when there is one.
 */
public abstract class CommonChartComponent extends JPanel
        implements DisplayPropertyConsumer, Printable {
   /*==========Fields==========*/
   private boolean bShowMessageArea = true;
   private boolean bShowAppToolBar = true;
   private boolean bShowTitle = false;
   private String title = "";
   private Font titleFont = new Font("Dialog", Font.PLAIN, 11);
   private Color titleColor = Color.BLACK;
   private String dateTimeFormat;
   protected String strReaderRoles;
   protected String strWriterRoles;
   protected Component parentComponent;
   protected DataQuery query;
   private boolean autoRefresh = true;
   private int refreshRate = 2;

   /**
    * If the java object should use the server time zone or the client
    * time zone.
    */
   protected boolean useServerTimeZone = false;

   /*==========Methods==========*/
   public CommonChartComponent(Component parentComponent, DataQuery query) {
      this.parentComponent = parentComponent;
      this.query = query;
   }

   /**
    * Uses the values of any setting which corresponds to title on the bean to
    * update the title of the graph
    */
   public void updateTitle() {
      setTitle(getTitle());
      setTitleFont(getTitleFont());
      setTitleColor(getTitleColor());
   }

   /**
    * Returns a boolean reporting whether new data was applied; chartAlreadyExists tells the
    * implementation whether a chart was built before.
    */
   public abstract boolean updateData(boolean chartAlreadyExists) throws Exception;

   public abstract void redraw(boolean rebuild);

   public boolean isAutoRefresh() {
      // When hosted by a chart applet, the applet's value wins and is copied into the local field,
      // so the field only matters when there is no applet.
      if (isApplet()) {
         this.autoRefresh = getApplet().isAutoRefresh();
      }
      return this.autoRefresh;
   }

   public void setAutoRefresh(boolean newVal) {
      // The local field is always updated first so the value survives even when there is no
      // hosting applet to forward it to.
      this.autoRefresh = newVal;
      if (isApplet()) {
         getApplet().setAutoRefresh(this.autoRefresh);
      }
   }

   public int getRefreshRate() {
      if (isApplet()) {
         // Same pull-from-applet rule as isAutoRefresh: the applet's rate overrides the local
         // default of 2.
         this.refreshRate = getApplet().getRefreshRate();
      }
      return this.refreshRate;
   }

   public void setRefreshRate(int rate) {
      this.refreshRate = rate;
      if (isApplet()) {
         getApplet().setRefreshRate(rate);
      }
   }

   public CommonChartApplet getApplet() {
      // Returns null for any parent that is not a CommonChartApplet, including a null parent;
      // callers must check isApplet() first.
      if (parentComponent instanceof CommonChartApplet) {
         return (CommonChartApplet) parentComponent;
      }
      return null;
   }

   public boolean isApplet() {
      // instanceof is already false for null, so the null test never changes the result.
      return (parentComponent instanceof CommonChartApplet) &&
              parentComponent != null;
   }

   public boolean isDataValid() {
      // Without a hosting applet there is no result model to inspect, so data is treated as valid.
      if (!isApplet()) {
         return true;
      }
      ResultModel model = null;
      try {
         model = getApplet().getResultModel(false);
      } catch (Exception e) {
         model = null;
      }// end of catch
      // Valid only when a model exists, has finished and ended with SUCCESS; an unfinished query
      // is reported as invalid.
      return (model != null && model.getFinished() && model.getStatus() == FinalStatus.SUCCESS);

   }

   private String lastErrorMessage = "";

   public String getLastErrorMessage() {
      return lastErrorMessage;
   }

   public void setLastErrorMessage(String msg) {
      // Null is stored as empty so getLastErrorMessage never returns null.
      if (msg == null) {
         msg = "";
      }
      lastErrorMessage = msg;
   }

   public void checkTime() {
      if (query != null) {
         String dateFormat = query.getDateFormat();
         // Only fills in a format when the query has none, so an explicit query format is never
         // overwritten.
         if (dateFormat == null || dateFormat.length() == 0) {
            query.setDateFormat(getDateFormat());
         }
      }
   }

   protected void setRowCount(int rc) {
      // Assumes a non-null query; unlike checkTime this does not guard against null.
      query.setRowCount(rc);
   }

   protected int getRowCount() {
      return query.getRowCount();
   }

   /**
    * Gets the small scroll percentage.
    *
    * @return the small scroll percentage
    */
   public double getSmallScrollPercentage() {
      if (isApplet()) {
         TimeBar bar = getApplet().getTimeBar();
         if (bar != null) {
            return bar.getSmallScrollPercentage();
         }
         // -1.0 signals that no time bar is available, both for a missing bar and for no applet.
         return -1.0d;
      }
      return -1.0d;
   }

   /**
    * Sets the small scroll percentage.
    *
    * @param newValue the new small scroll percentage
    */
   public void setSmallScrollPercentage(double newValue) {
      if (isApplet()) {
         TimeBar bar = getApplet().getTimeBar();
         if (bar != null) {
            bar.setSmallScrollPercentage(newValue);
         }
      }
   }

   /**
    * Gets the large scroll percentage.
    *
    * @return the large scroll percentage
    */
   public double getLargeScrollPercentage() {
      if (isApplet()) {
         TimeBar bar = getApplet().getTimeBar();
         if (bar != null) {
            return bar.getLargeScrollPercentage();
         }
         return -1.0d;
      }
      return -1.0d;
   }

   /**
    * Sets the large scroll percentage.
    *
    * @param newValue the new large scroll percentage
    */
   public void setLargeScrollPercentage(double newValue) {
      if (isApplet()) {
         TimeBar bar = getApplet().getTimeBar();
         if (bar != null) {
            bar.setLargeScrollPercentage(newValue);
         }
      }
   }

   /**
    * Sets the roles with read access to the chart.
    *
    * @param strNew the roles with read access; null is stored as empty
    */
   public void setReaderRoles(String strNew) {
      if (strNew == null) {
         strReaderRoles = "";
      } else {
         strReaderRoles = strNew;
      }
   }

   /**
    * Retrieves the roles with read access to the chart.
    *
    * @return the roles with read access
    */
   public String getReaderRoles() {
      return strReaderRoles;
   }

   /**
    * Sets the roles with write access to this chart.
    *
    * @param strNew the roles with write access; null is stored as empty
    */
   public void setWriterRoles(String strNew) {
      if (strNew == null) {
         strWriterRoles = "";
      } else {
         strWriterRoles = strNew;
      }
   }

   /**
    * Retrieves the roles with write access to the chart.
    *
    * @return the roles with write access
    */
   public String getWriterRoles() {
      return strWriterRoles;
   }

   public void setShowTitle(boolean newVal) {
      bShowTitle = newVal;
      if (isApplet()) {
         getApplet().setShowTitleArea(bShowTitle);
      }
   }

   public boolean isShowTitle() {
      return bShowTitle;
   }

   public void setTitleFontSize(int newVal) {
      // Sizes below 0 are logged and replaced with 1; a size of 0 passes the check.
      newVal = integerValueCheck("setTitleFontSize", newVal,
              1, 0);
      // Font is immutable, so a new one is built keeping face and style and changing only the
      // size.
      titleFont = new Font(titleFont.getFontName(), titleFont.getStyle(), newVal);
      if (isApplet()) {
         MessageBar area = getApplet().getTitleArea();
         if (area != null) {
            area.setTitleFont(titleFont);
         }
      }
   }

   public int getTitleFontSize() {
      return titleFont.getSize();
   }

   public void setTitleFontStyle(int newVal) {
      // The style value is not validated; it is passed straight to the Font constructor.
      titleFont = new Font(titleFont.getFontName(), newVal, titleFont.getSize());
      if (isApplet()) {
         MessageBar area = getApplet().getTitleArea();
         if (area != null) {
            area.setTitleFont(titleFont);
         }
      }
   }

   public int getTitleFontStyle() {
      return titleFont.getStyle();
   }

   public void setTitleFontFace(String newVal) {
      titleFont = new Font(newVal, titleFont.getStyle(), titleFont.getSize());
      if (isApplet()) {
         MessageBar area = getApplet().getTitleArea();
         if (area != null) {
            area.setTitleFont(titleFont);
         }
      }
   }

   public String getTitleFontFace() {
      return titleFont.getFontName();
   }

   public void setTitleFont(Font newVal) {
      // Forwards the font unchanged to the title area when there is an applet.
      titleFont = newVal;
      if (isApplet()) {
         MessageBar area = getApplet().getTitleArea();
         if (area != null) {
            area.setTitleFont(newVal);
         }
      }
   }

   public Font getTitleFont() {
      return titleFont;
   }

   public void setTitle(String newVal) {
      title = newVal;
      if (isApplet()) {
         MessageBar area = getApplet().getTitleArea();
         if (area != null) {
            area.setMessage(newVal);
         }
      }
   }

   public String getTitle() {
      return title;
   }

   public void setTitleColor(Color newVal) {
      titleColor = newVal;
      if (isApplet()) {
         MessageBar area = getApplet().getTitleArea();
         if (area != null) {
            area.setTitleForegroundColor(titleColor);
         }
      }
   }

   public Color getTitleColor() {
      return titleColor;
   }

   public abstract Color getMainBackgroundColor();

   public ILogger getLogger() {
      if (isApplet()) {
         return getApplet().getLogger();
      }
      return null;
   }

   public String getDateFormat() {
      if (isApplet()) {
         dateTimeFormat = getApplet().getDateFormat();
      }
      return dateTimeFormat;
   }

   public void setDateFormat(String pattern) {
      dateTimeFormat = pattern;
      if (isApplet()) {
         getApplet().setDateFormat(pattern);
      }
   }

   public SimpleDateFormat getDateTimeFormatter() {
      if (isApplet()) {
         // The applet's formatter is cast to SimpleDateFormat, so it must be one.
         return (SimpleDateFormat) getApplet().getDateFormatter();
      }
      // Without an applet a new formatter is built from the stored pattern on every call.
      return new SimpleDateFormat(getDateFormat());
   }

   /**
    * @return Returns the bShowMessageArea.
    */
   public boolean isShowMessageArea() {
      return bShowMessageArea;
   }

   /**
    * @param showMessageArea The bShowMessageArea to set.
    */
   public void setShowMessageArea(boolean showMessageArea) {
      bShowMessageArea = showMessageArea;
      if (isApplet()) {
         getApplet().setShowMessageArea(bShowMessageArea);
      }
   }

   /**
    * @return Returns the bShowAppToolBar.
    */
   public boolean isShowAppToolBar() {
      return bShowAppToolBar;
   }

   /**
    * @param showAppToolBar The bShowAppToolBar to set.
    */
   public void setShowAppToolBar(boolean showAppToolBar) {
      bShowAppToolBar = showAppToolBar;
      if (isApplet()) {
         getApplet().setShowAppToolBar(bShowAppToolBar);
      }
   }

   /**
    * Prints the chart on a single page.
    */
   @Override
   public int print(Graphics graphics, PageFormat pageFormat, int pageIndex)
           throws PrinterException {
      // Only page 0 exists; returning NO_SUCH_PAGE for any later index ends the print job after
      // one page.
      if (pageIndex > 0) {
         return NO_SUCH_PAGE;
      }

      Graphics2D g2d = (Graphics2D) graphics;
      // Shifts the origin into the printable area so the chart is not drawn into the page margins.
      g2d.translate(pageFormat.getImageableX(), pageFormat.getImageableY());

      // printAll renders this component and its children onto the printer graphics.
      printAll(g2d);
      return PAGE_EXISTS;
   }

   /**
    * where the time selection control is located
    */
   private int timePosition = 0;

   public int getTimePosition() {
      if (isApplet()) {
         // The applet's time control location overrides the local value whenever there is an
         // applet.
         timePosition = getApplet().getTimeControlLocation();
      }
      return timePosition;
   }

   public void setTimePosition(int timePosition) {
      this.timePosition = timePosition;
      if (isApplet()) {
         getApplet().setTimeControlLocation(timePosition);
      }
   }

   private int titlePosition;

   public int determineTitlePosition() {
      // Maps the stored title position to the value the caller uses for layout: 0 gives CENTER, 1
      // gives LEADING, 2 gives TRAILING, and anything else falls back to CENTER.
      switch (titlePosition) {
         case 0: {
            return SwingConstants.CENTER;
         }
         case 1: {
            return SwingConstants.LEADING;
         }
         case 2: {
            return SwingConstants.TRAILING;
         }
         default:
            return SwingConstants.CENTER;
      }//end of switch
   }

   public int getTitlePosition() {
      return titlePosition;
   }

   public void setTitlePosition(int titlePosition) {
      this.titlePosition = titlePosition;
   }

   public boolean isUseServerTimeZone() {
      if (isApplet()) {
         useServerTimeZone = getApplet().isUseServerTimeZone();
      }
      return useServerTimeZone;
   }

   public void setUseServerTimeZone(boolean useServerTimeZone) {
      this.useServerTimeZone = useServerTimeZone;
      if (isApplet()) {
         getApplet().setUseServerTimeZone(useServerTimeZone);
      }
   }

   public boolean isUseLocaleFormat() {
      if (isApplet()) {
         // isApplet() guarantees the parent is a CommonChartApplet, which is cast to BaseApplet
         // here.
         return ((BaseApplet) parentComponent).isUseLocaleFormat();
      }
      // Without an applet, locale formatting is reported off and setUseLocaleFormat has no effect.
      return false;
   }

   public void setUseLocaleFormat(boolean useLocale) {
      if (isApplet()) {
         ((BaseApplet) parentComponent).setUseLocaleFormat(useLocale);
      }
   }

   public NumberFormat getNumberFormatInstance() {
      if (isUseLocaleFormat()) {
         if (isApplet()) {
            // Uses the applet's locale only when locale formatting is on; every other path uses
            // the default locale instance.
            return NumberFormat.getInstance(getApplet().getLocale());
         }
         return NumberFormat.getInstance();
      }
      return NumberFormat.getInstance();
   }

   public NumberFormat getDecimalFormatInstance() {
      if (isUseLocaleFormat()) {
         if (isApplet()) {
            return DecimalFormat.getInstance(getApplet().getLocale());
         }
         return DecimalFormat.getInstance();
      }
      return DecimalFormat.getInstance();
   }

   protected int integerValueCheck(String callingMethod,
                                   int val, int defaultVal, int minVal) {
      // Values below minVal are replaced with defaultVal; values equal to minVal are kept.
      if (val < minVal) {
         if (isApplet()) {
            // The error is logged only with a hosting applet, because getLogger() returns null
            // otherwise.
            getApplet().getLogger().error(callingMethod + ": " +
                    "Invalid Value Set, Using Default Of " + defaultVal);
         }
         val = defaultVal;
      }
      return val;
   }

   private boolean useScrollbarsForLegend = true;

   /**
    * If legends should use scroll bars
    */
   public void setLegendUseScrollbars(boolean newVal) {
      useScrollbarsForLegend = newVal;
   }

   /**
    * If legends should use scroll bars
    */
   public boolean isLegendUseScrollbars() {
      return useScrollbarsForLegend;
   }


   /* Enable to use system timezone of the data source */
   public boolean isUseSourceSystemTimeZone() {
      if (isApplet()) {
         // Source system time zone settings exist only on the hosting applet; without one the
         // getters return false or null and the setters do nothing.
         return ((BaseApplet) parentComponent).isUseSourceSystemTimeZone();
      }
      return false;
   }

   public void setUseSourceSystemTimeZone(boolean useSourceSystemTimeZone) {
      if (isApplet()) {
         ((BaseApplet) parentComponent).setUseSourceSystemTimeZone(useSourceSystemTimeZone);
      }
   }

   public String getSourceSystemTimeZone() {
      if (isApplet()) {
         return ((BaseApplet) parentComponent).getSourceSystemTimeZone();
      }
      return null;
   }

   public void setSourceSystemTimeZone(String sourceSystemTimeZone) {
      if (isApplet()) {
         ((BaseApplet) parentComponent).setSourceSystemTimeZone(sourceSystemTimeZone);
      }
   }

}
