/*
 * Base for chart applets that publishes chart events through the inherited helper, offers a time
 * interval dialog, and prints a single page scaled to fit. doPrint builds a landscape request
 * named after the chart title, shows the print dialog and passes this object as the Printable. The
 * print system then calls print for each page index, and print draws the applet through paint.
 */
package com.sap.xmii.applet.chart;

import com.sap.xmii.applet.common.BaseApplet;
import com.sap.xmii.applet.common.DisplayPropertyConsumer;
import com.sap.xmii.applet.dialogs.LHTimeIntervalSelectionDialog;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.JobName;
import javax.print.attribute.standard.OrientationRequested;

/**
 * <p>Description: Common Applet Chart Component</p>
 */

public abstract class CommonChartApplet extends BaseApplet implements Printable {

  public abstract DisplayPropertyConsumer getDisplayPropertyConsumer();

  
  public void fireSelectionEvent() {
    helper.fireSelectionEvent();
  }

  public void fireDoubleClickEvent() {
    helper.fireDoubleClickEvent();
  }

  /**
   * Named custom events reach clients through the helper's fireCustomEvent.
   */
  public void fireChartSelectionEvent() {
    helper.fireCustomEvent( "ChartSelectionEvent" );
  }
  public void selectedPointDoubleClicked() {
    helper.fireCustomEvent( "ChartDoubleClickEvent" );
  }
  
  public void fireChartAreaDoubleClicked() {
    helper.fireCustomEvent( "ChartAreaDoubleClickEvent" );
  }


  /**
   * The dialog edits the query settings. Only OK applies them, then reloads data through
   * update(true).
   */
  public void showTimeIntervalDialog() {

    LHTimeIntervalSelectionDialog timeDialog = new LHTimeIntervalSelectionDialog(this, BaseApplet.resource);
    timeDialog.show(query);
    if ( timeDialog.wasOKPressed() ) {
      timeDialog.updateSettings();      
      update(true);
    }
  }
  

  /**
   * Any page index after 0 returns NO_SUCH_PAGE, so the job ends after one page.
   */
  public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) throws PrinterException {

    // only a single page is printed

    if (pageIndex > 0) {
      return (NO_SUCH_PAGE);
      
    }
    else {
      Graphics2D g2d = (Graphics2D) graphics;

      double imageableX = pageFormat.getImageableX();
      double imageableY = pageFormat.getImageableY();

      double currentHeight = this.getSize().height;
      double currentWidth = this.getSize().width;

      double imageHeight = pageFormat.getImageableHeight();
      double imageWidth =  pageFormat.getImageableWidth();

      double scaleX = 1;
      double scaleY = 1;

      // Each axis scale stays 1 unless the applet is larger than the imageable area, and the
      // smaller scale is used on both axes to keep the aspect ratio. An 800x600 applet on a
      // 540x720 area gives scaleX 0.675 and scaleY 1, so both become 0.675.
      if (currentHeight > imageHeight) {
        scaleY = imageHeight / currentHeight;
      }

      if (currentWidth > imageWidth) {
        scaleX = imageWidth / currentWidth;
      }

      // pick the smaller of the two to be safe

      if (scaleX < scaleY) {
        scaleY = scaleX;
      } else {
        scaleX = scaleY;
      }

      if (getLogger().isDebug()  &&
          (scaleX != 1 || scaleY != 1) ) {
        getLogger().debug("scaling down to " + scaleX + ", " + scaleY);
      }

      // The translate comes before the scale, so the origin sits on the imageable corner in page
      // units.
      g2d.translate(imageableX, imageableY);
      g2d.scale(scaleX, scaleY);

      paint(g2d);

      g2d.dispose();
      return (PAGE_EXISTS);
    }
  }

  public void doPrint() {
    super.doPrint();

    PrinterJob job = PrinterJob.getPrinterJob();
    PrintRequestAttributeSet aset = new HashPrintRequestAttributeSet();
    
    // set the doc title

    String title = ((CommonChartComponent) getDisplayPropertyConsumer()).getTitle();
    // A null or empty title leaves the default job name.
    if ( title != null &&
         title.length() > 0) {
      aset.add(new JobName(title, getLocale()));
    }
    
    // only landscape orientation is requested
    
    aset.add(OrientationRequested.LANDSCAPE);
    
    // pass the job this printable object
    
    job.setPrintable(this);
    // printDialog returns false when the user cancels, and then nothing prints; a PrinterException
    // is logged, not thrown.
    boolean ok = job.printDialog(aset);
    if (ok) {
      try {
        job.print(aset);
      }
      catch (PrinterException ex) {
        getLogger().error("Could Not Print: " + ex.getLocalizedMessage() );
      }
    }
  }
  
  /**
   * After the base update, invalidate and validate redo the layout before the repaint; final stops
   * subclasses from overriding this sequence.
   */
  public final void update(boolean refreshData) {
    super.update(refreshData);
    invalidate();
    validate();
    repaint();
  }

  public boolean isAccessiblity() {
    return super.isAccessibility();
  }
}
