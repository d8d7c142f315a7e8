/*
 * Turns mouse input on the chart applet into context-menu display, data-point selection and
 * tracking, double-click refresh or chart-area events, and a rubber-band zoom rectangle. A press
 * starts a selection, each drag extends it, and a release ends it. The drag and rectangle fields
 * carry state between these calls. Drawing uses XOR mode, so painting the same rectangle twice
 * erases it. Hit-tests shift the pointer up past the tracking label and top legend. Zoom tests
 * instead shift the chart-area bounds down and keep raw pointer coordinates.
 */
package com.sap.xmii.applet.chart;

import com.sap.xmii.applet.chart.verticalmarker.VerticalMarkerManager;
import com.sap.xmii.applet.common.LHSelectionTarget;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

import javax.swing.JPopupMenu;

/**
 * <p>Description: Mouse Listener</p>
 */

// This intercepts the left-click and drag and creates a rectangle.

public class ChartMouseListener extends MouseAdapter implements MouseMotionListener {
  private Point pLastPosition = null;
  private ChartApplet parentApplet;
  private JPopupMenu contextMenu;

  // Mouse drag coordinates
  int xStartDateDrag;
  /**
   * Start values hold the press point, and Last values the corner of the rectangle now on screen,
   * kept so it can be XOR-erased. End values hold the current corner after clamping to the chart
   * area.
   */
  int yStartDateDrag;
  int xLast;
  int yLast;
  int xEndDrag;
  int yEndDrag;

  // Selection rectangle
  int x;
  /**
   * The normalized selection rectangle: x and y are its top-left and the sizes are never negative,
   * whichever way the drag went.
   */
  int y;
  int nWidth;
  int nHeight;
  /**
   * bFirst stays true from a press until the first drag step, when no rectangle is on screen yet
   * to erase. bDragActive is set only by a press inside the chart area and cleared on release.
   */
  boolean bFirst;
  boolean bDragActive;

  public ChartMouseListener(ChartApplet parentApplet, JPopupMenu contextMenu) {
    this.parentApplet = parentApplet;
    this.contextMenu = contextMenu;
  }

  /**
   * Moves p in place and returns it. With a tracking label of 20, a shown top legend of 30 and y =
   * 100, the result is y = 50. Callers pass evt.getPoint(), which is a fresh copy, so the event's
   * own point is unchanged.
   */
  private final Point adjustPoint(Point p) {

    ChartComponent chart = parentApplet.getChartObject();
    double newY;
 
    int labelHeight = chart.getTrackingLabelHeight();

    // adjust all coords to account for top label
    if (chart.isShowMouseTracking() &&
        chart.isTrackingLabelVisible()) {
      newY = p.getY() - labelHeight;      
      p.setLocation(p.getX(), newY);
    }

    // adjust for legend at top
    if (chart.isLegendOnTop() &&
        chart.isShowLegend()) {
      double oldY = p.getY();
      double legendHeight = chart.getLegendComponent().getDisplayHeight();
      newY = oldY - legendHeight;
      p.setLocation(p.getX(), newY);
    }
    return p;
  }

  /**
   * Works the other way from adjustPoint: it moves the chart-area bounds down, so raw event
   * coordinates can be tested against them. The tracking offset here needs only mouse tracking on,
   * and the legend offset skips popup legends.
   */
  private Rectangle adjustRectangle() {
    ChartComponent chart = parentApplet.getChartObject();
    Rectangle chartAreaBounds = chart.getChartArea().getBounds();
    int labelHeight = chart.getTrackingLabelHeight();

    if (chart.isShowMouseTracking()) {
      chartAreaBounds.y = chartAreaBounds.y + labelHeight;
    }
    if (chart.isLegendOnTop() &&
        chart.isShowLegend()  &&
        ! chart.isShowLegendAsPopup() ) {
      chartAreaBounds.y += chart.getLegendComponent().getHeight();
    }

    return chartAreaBounds;
  }

  /**
   * A popup trigger on release shows the menu and returns without ending a drag in progress.
   */
  public void mouseReleased(MouseEvent evt) {
    
    if( evt.isPopupTrigger() &&
        parentApplet.getChartObject().isEnableMenu() ) {
        
      contextMenu.show((Component) evt.getSource(), evt.getX(),evt.getY());
      return;
    }
    
    endSelection();
  }

  public void mousePressed(MouseEvent evt) {
    Point p = adjustPoint(evt.getPoint());
    ChartComponent chart = parentApplet.getChartObject();

    // The && binds tighter than ||, so the menu branch runs only for a popup trigger or right
    // button while the menu is enabled. Otherwise the press selects or zooms.
    if (! evt.isPopupTrigger() && 
          evt.getButton() != MouseEvent.BUTTON3 ||
        ! chart.isEnableMenu()) {

      // A line marker always take priority

      VerticalMarkerManager vmm = chart.getVerticalMarkerManager();
      // A press on a vertical marker is left to the marker and starts neither a point selection
      // nor a zoom.
      if ( vmm != null &&
           vmm.isMarkerAtPoint(p)) {
        return;
      }

      // Point hit-tests use the adjusted point p, but the zoom start below takes the raw event
      // point, because adjustRectangle shifts the bounds to match.
      chart.getLogger().debug("pressed pt: " + p);

      // We may have clicked on a data point instead
  
      Vector<LHSelectionTarget> v = chart.getTargetItemsVector();
      int nElements = v.size();
     
      // go backwards because later items take priority

      for( int i = nElements -1; i >= 0; i--) {
        LHSelectionTarget t = v.elementAt(i);
        if (parentApplet.getChartObject().isEnableItemSelection() && 
            t.getType() instanceof LHDataset &&
            t.getTargetArea().contains(p)) {
          // Only the last-added dataset target under the pointer is reported, because the loop
          // runs backwards and stops at the first hit.
          chart.selectedPointChanged(t.getIndex1(), t.getIndex2());

          // once the 1st areas is matched , we quit looping

          break;
        }

      }
      
      // start drawing a zoom area
  
      startSelection(evt.getPoint());


    } else {
    
      contextMenu.show((Component) evt.getSource(), evt.getX(),evt.getY());
    }
  }

  public void mouseDragged(MouseEvent evt) {
  
    if( evt.isPopupTrigger() && parentApplet.getChartObject().isEnableMenu() ) {
    
      contextMenu.show((Component) evt.getSource(), evt.getX(),evt.getY());
      return;

    }

    // A drag first refreshes the cursor and tracking label, then extends the zoom rectangle.
    mouseMoved(evt);
    continueSelection(evt.getPoint());
  }

  public void mouseMoved(MouseEvent evt) {
    Point p = adjustPoint(evt.getPoint());
    pLastPosition = p;

    ChartComponent chart = parentApplet.getChartObject();
    Rectangle chartAreaBounds = chart.getChartArea().getBounds();
    Rectangle legendBounds= chart.getLegendComponent().getBounds();

    // Both bounds are tested with the adjusted point. The crosshair shows over the plot or over a
    // visible legend.
    boolean isInChartArea = chartAreaBounds != null && chartAreaBounds.contains(p);
    boolean isInLegend = (   legendBounds != null &&
                             legendBounds.contains(p) &&
                             chart.isShowLegend()  );
    
    if ( ! ( isInChartArea || isInLegend ) ) {
      parentApplet.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

    } else {
      parentApplet.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
    }

    // The scooter follows the pointer only inside the plot area.
    if (chart.isShowScooter() && isInChartArea ) {
      chart.showCurrentLocation(p);
    }
  
    if (chart.isShowMouseTracking()) {

      boolean bMatched = false;
      Vector<LHSelectionTarget> v = chart.getTargetItemsVector();
      int nElements = v.size();
     
      // Go backwards because we want later items (lines on top)
      // to take precedence

      for( int i = nElements -1; i >= 0; i--) {
        LHSelectionTarget t = v.elementAt(i);
        // Each dataset target the pointer misses, scanned before a hit, clears the label. A later
        // hit then shows its point, so the label ends up reflecting only the top-most match.
        if (chart.isEnableItemSelection() && t.getType() instanceof LHDataset) {
          if (t.getTargetArea().contains(p)) {
            chart.showCurrentPoint(t.getIndex1(), t.getIndex2());
            bMatched = true;
            
            // once the 1st areas is matched , we quit looping

            break;
          }

          // not in this data point, clear the tracking label
          
          chart.clearMouseTrackingLabel();

        }
      }
      
      // if we didn't track a point but we're in the chart area

      if (! bMatched) {
        // With no point under the pointer, the label shows the raw location inside the plot and is
        // cleared outside it.
        if (isInChartArea) {
          chart.showCurrentLocation(p);
        }
        else {
          chart.clearMouseTrackingLabel();
        }
      }

    }
  }

  public void mouseClicked(MouseEvent evt) {
  
    if( evt.isPopupTrigger() && parentApplet.getChartObject().isEnableMenu() ) {
    
      contextMenu.show((Component) evt.getSource(), evt.getX(),evt.getY());
      return;

    }    

    Point p = adjustPoint(evt.getPoint());

    // Only exact double-clicks are handled; single and triple clicks do nothing here.
    if (evt.getClickCount() == 2) {
      Vector<LHSelectionTarget> v = parentApplet.getChartObject().getTargetItemsVector();
      int nElements = v.size();
      boolean bMatched = false;
     
      for( int i = nElements -1; i >= 0; i--) {
        LHSelectionTarget t = v.elementAt(i);
        if (parentApplet.getChartObject().isEnableItemSelection()  && t.getType() instanceof LHDataset) {
          if (t.getTargetArea().contains(p)) {
            parentApplet.getChartObject().selectedPointDoubleClicked(t.getIndex1(), t.getIndex2());
            bMatched = true;
            
            // once the 1st areas is matched , we quit looping

            break;
          }
        }
      }

      // Do double click on the plot to refresh

      if (! bMatched) {

        // Refresh takes precedence. The chart-area event is published only when double-click
        // refresh is disabled.
        if (parentApplet.getChartObject().isEnableDoubleClickRefresh() ) {

          if (parentApplet.getChartObject().getChartArea().getBounds().contains(p)) {
            parentApplet.refresh();
          }
        }

        // click on chart area, publish an event that clients can
        // process

        else if (parentApplet.getChartObject().getChartArea().getBounds().contains(p)) {
          VerticalMarkerManager vmm = parentApplet.getChartObject().getVerticalMarkerManager();
          if ( vmm != null &&
               ! vmm.isMarkerAtPoint(p)) {
            // The X position is stored before firing so listeners can read it. The event also
            // needs a marker manager, with no marker at the point.
            parentApplet.getChartObject().setChartAreaDoubleClickX(p.x);
            parentApplet.fireChartAreaDoubleClicked();
          }
        }
      }

    }
  }

  private void updateSelection() {
  
    ChartComponent ca = parentApplet.getChartObject();
    
    Rectangle r = null;
    // A zero width or height, as right after a press, clears both the zoom flag and the selection
    // bounds.
    if (nWidth > 0 && nHeight > 0) {
      r = new Rectangle(x, y, nWidth, nHeight);
      ca.setZoomDefined(true);
    }
    else {
      r = null;
      ca.setZoomDefined(false);
    }
    ca.setSelectionBounds(r);
  }

  /**
   * Resets coordinates only. bFirst and bDragActive keep their values, and the repaint clears any
   * XOR drawing from the screen.
   */
  protected void clearSelection() {
    x = 0;
    y = 0;
    nWidth = 0;
    nHeight = 0;
    
    xLast = 0;
    yLast = 0;
    xStartDateDrag = 0;
    yStartDateDrag = 0;
    xEndDrag = 0;
    yEndDrag = 0;

    parentApplet.repaint();
}

  /**
   * A press outside the shifted chart area leaves the flags untouched. After a release, later
   * drags therefore draw nothing.
   */
  private void startSelection(Point p) {
    ChartComponent chart = parentApplet.getChartObject();
    clearSelection();
    Rectangle r = adjustRectangle();

    if (  r.contains(p) ) {
      bFirst = true;
      bDragActive = true;
      // When a zoom was defined, the rectangle from the start and last fields is XOR-drawn, and
      // the zoom is marked undefined before the new drag.
      if (chart.isZoomDefined()) {
        Graphics g2 = chart.getGraphics();
        
        if (chart.getChartBackgroundColor() == Color.white) {
          g2.setXORMode(Color.black);
        }
        else {
          g2.setXORMode(Color.white);
        }
        
        if (xStartDateDrag < xLast) {
          x = xStartDateDrag;
          nWidth = xLast - xStartDateDrag;
        }
        else {
          x = xLast;
          nWidth = xStartDateDrag - xLast;
        }
        
        if (yStartDateDrag < yLast) {
          y = yStartDateDrag;
          nHeight = yLast - yStartDateDrag;
        }
        else {
          y = yLast;
          nHeight = yStartDateDrag - yLast;
        }
        
        g2.drawRect(x, y, nWidth, nHeight);

        g2.dispose();
        
        chart.setZoomDefined(false);
      }
      // Start, end and last all become the press point, so updateSelection sees a zero-size
      // rectangle and clears the old selection.
      xStartDateDrag = (int) p.getX();
      xEndDrag = (int) p.getX();
      xLast = (int) p.getX();
      yStartDateDrag = (int) p.getY();
      yEndDrag = (int) p.getY();
      yLast = (int) p.getY();
      updateSelection();
    }
  }

  private void continueSelection(Point p) {
  
    ChartComponent chart = parentApplet.getChartObject();
    Rectangle r = adjustRectangle();

    if (bDragActive) {
      // clamp drags that move outside the chart area to its edges
      
      int thisX = (int) p.getX();
      int thisY = (int) p.getY();
      
      // With bounds (10, 20, 300, 200) and the pointer at (350, 100), the corner becomes (310,
      // 100). X is clamped to the right edge while y keeps following.
      if (r.contains(p)) {
        xEndDrag = thisX;
        yEndDrag = thisY;
      }
      else {
        // Each axis is clamped on its own. An axis that is inside the bounds while the other is
        // outside follows the pointer.
        xEndDrag = thisX;
        yEndDrag = thisY;
        if (thisX < r.x) {
          xEndDrag = r.x;
        }
        if (thisX > r.x + r.width) {
          xEndDrag = r.x + r.width;
        }
        if (thisY < r.y) {
          yEndDrag = r.y;
        }
        if (thisY > r.y + r.height) {
          yEndDrag = r.y + r.height;
        }
      }

      Graphics g2 = chart.getGraphics();
      
      if (chart.getChartBackgroundColor() == Color.white) {
        g2.setXORMode(Color.black);
      }
      else {
        g2.setXORMode(Color.white);
      }
      
      // Redrawing the previous rectangle in XOR mode erases it. On the first step nothing has been
      // drawn yet, so the erase is skipped.
      if (!bFirst) {
        // Erase the previous drawn rectangle
        if (xStartDateDrag < xLast) {
          x = xStartDateDrag;
          nWidth = xLast - xStartDateDrag;
        }
        else {
          x = xLast;
          nWidth = xStartDateDrag - xLast;
        }
        
        if (yStartDateDrag < yLast) {
          y = yStartDateDrag;
          nHeight = yLast - yStartDateDrag;
        }
        else {
          y = yLast;
          nHeight = yStartDateDrag - yLast;
        }
        
        g2.drawRect(x, y, nWidth, nHeight);
      }
      else {
        bFirst = false;
      }
      
      // draw the new rectangle
      if (xStartDateDrag < xEndDrag) {
        // The corners are normalized: a start of (100, 50) and an end of (60, 80) give x = 60,
        // width 40, y = 50, height 30.
        x = xStartDateDrag;
        nWidth = xEndDrag - xStartDateDrag;
      }
      else {
        x = xEndDrag;
        nWidth = xStartDateDrag - xEndDrag;
      }
      
      if (yStartDateDrag < yEndDrag) {
        y = yStartDateDrag;
        nHeight = yEndDrag - yStartDateDrag;
      }
      else {
        y = yEndDrag;
        nHeight = yStartDateDrag - yEndDrag;
      }
      
      g2.drawRect(x, y, nWidth, nHeight);
      g2.dispose();
      
      // This corner is remembered so the next drag step can erase the rectangle just drawn.
      xLast = xEndDrag;
      yLast = yEndDrag;
      
      updateSelection();
    }
  }

  /**
   * Leaves the last rectangle as the selection bounds and stops further drags from drawing until
   * the next press inside the chart area.
   */
  private void endSelection() {
  
    if (bDragActive) {
      updateSelection();
      bDragActive = false;
    }
  }
}
