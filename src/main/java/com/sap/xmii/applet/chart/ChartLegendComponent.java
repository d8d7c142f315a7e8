/*
 * Fills a Swing list with one legend entry per named Y dataset of a chart, sizes the legend from
 * the list's cell bounds and the chart's legend orientation, and turns clicks, keys and selection
 * changes into applet events and chart redraws. setLegend builds each label from tag name,
 * description and current value (getTagValue), decodes it through XMIIProtocol, adds a LegendItem,
 * then recomputes the fixed cell height from getDisplayHeight. Row height and cell width are
 * measured once and cached in cellHeight and cellWidth, where -1 means not yet measured. Pens are
 * numbered from one, while list indices start at zero, so every pen lookup uses index plus or
 * minus one.
 */
package com.sap.xmii.applet.chart;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.gui.common.FontUtils;
import com.sap.xmii.applet.legend.LegendComponent;
import com.sap.xmii.applet.legend.LegendItem;
import com.sap.xmii.applet.util.AppletUIUtilities;
import com.sap.xmii.common.ui.GUIUtilities;
import com.sap.xmii.protocol.XMIIProtocol;

import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JList;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.xml.parsers.ParserConfigurationException;

/**
 * Specific legend component about the chart component
 *
 *
 */

public class ChartLegendComponent extends LegendComponent
                                  implements MouseListener,
                                             KeyListener {


    /**
     * Icon size
     */
    private int nLegendIconSize = 0;
    /**
     * cell width
     */
    private int cellWidth = -1;
    /**
     * Cell height
     */
    private int cellHeight = -1;


    /**
     * Chart object
     */
    private ChartComponent chart;

    /**
     * generic constructor
     * @param chart chart component the legend belongs to
     */
    public ChartLegendComponent( CommonChartComponent chart ) {
        super();
        // Only a ChartComponent is accepted; the check throws a clear error instead of letting the
        // cast on the next line fail with a ClassCastException.
        if( !( chart instanceof ChartComponent ) )
            throw new IllegalStateException("Only For ChartComponent");

        this.chart = (ChartComponent) chart;
        // Starts as half the maximum font height, but getDisplayWidth overwrites it with the full
        // font height, so the icon size depends on which of the two ran last.
        nLegendIconSize = GUIUtilities.getMaxFontHeight( this.getFont() )/2;

        // register the mousse and keyboard listener
        addMouseListener( this );
        // Mouse events are taken on this component itself, while key events come from tagList, the
        // list inside it.
        this.tagList.addKeyListener( this );
    }


    /**
     * Returns the height needed to display the legend
     *
     * @return legend height in pixels
     */
    public int getDisplayHeight() {

        checkScrollbars( chart );
        // Every branch below adds its rows to this 2-pixel base.
        double height = 2;
        // The extra 2 pixels of leading make this the upper limit for a cached row height.
        int nFontHeight = GUIUtilities.getMaxFontHeight( this.getFont() ) + 2;                  //leading
        // Measured only once: the bounding rectangle of all cells divided by the entry count gives
        // the average row height, for example 5 entries spanning 90 pixels give 18.
        if( cellHeight == -1 ) {
            int size = tagList.getModel().getSize();
            Rectangle cellBounds = tagList.getCellBounds( 0, size - 1 );
            if( cellBounds != null ) {
                cellHeight = (int) cellBounds.getHeight()/size;
            }
        }
        // With a 14-pixel font the limit is 16, so a measured 18 is lowered to 16 and stays cached
        // at that value.
        if( cellHeight > nFontHeight ) {
            cellHeight = nFontHeight;
        }

        // nLegendHeight of 0 selects automatic height; any other value is read as a number of
        // rows.
        if( nLegendHeight == 0 ) {  //auto
            if( tagList.getLayoutOrientation() == JList.VERTICAL ) {
                double entries = 0;
                    entries = chart.getTagCount();

                // A vertical list reserves one row per chart tag, for example 4 tags at 16 pixels
                // give 2 + 64 = 66; zero or one tag still reserves a single row.
                if( entries > 1 )
                    height = height + ( entries * cellHeight );
                else
                    height = height + cellHeight;
            }
            else {
                // In a wrapped layout, several rows get 2 extra pixels, and a row count of zero,
                // which the vertical orientation case can return for a chart without tags,
                // reserves two rows.
                int verticalRowEntries = getVerticalEntryCount();
                if( verticalRowEntries > 1 ) {
                    height = height + ( (  verticalRowEntries * cellHeight ) + 2 );
                }
                else if( verticalRowEntries == 1 ) {    //one row
                    height = height + cellHeight;
                }
                else {
                    height = height + ( cellHeight * 2 );
                }
            }
        }
        else {
            // Falls back to the plain font height per row while cellHeight is -1 or 0, for example
            // 3 rows with a 14-pixel font give 2 + 42 = 44.
            if( cellHeight <= 0 ) {                                //for some reasons the list has no entries yet.
                height = height + ( nLegendHeight * GUIUtilities.getMaxFontHeight( this.getFont() ) );
            }
            else
                height = height + ( nLegendHeight * cellHeight );
        }


        return (int) height;
    }


    /**
     * Returns the width needed to display the legend
     *
     * @return legend width in pixels
     */
    public int getDisplayWidth() {

        int width = 0;
        // Cached like cellHeight: the width of the bounding rectangle of all cells, left at -1
        // while the list has no bounds.
        if( cellWidth == -1 ) {
            Rectangle cellBounds = tagList.getCellBounds( 0, tagList.getModel().getSize() - 1 );
            if( cellBounds != null )
                cellWidth = (int) cellBounds.getWidth();
        }
        int maxEntryLength = getMaxEntryLength();
        int charSize = FontUtils.getAveFontWidth( this.getFont() );
        // The icon size counts toward every width computed with a manual nLegendWidth and toward
        // the automatic vertical width below.
        nLegendIconSize = FontUtils.getMaxFontHeight( this.getFont() );
        //horizontal multi rows and columns
        if( tagList.getLayoutOrientation() == JList.HORIZONTAL_WRAP ) {
            // Automatic width in a wrapped layout is cell width times entries per row plus 24, for
            // example 80 * 3 + 24 = 264; a fixed 175 is returned while the cells are unmeasured.
            if( nLegendWidth == 0 ) {
                int horizontalEntryCount = getHorizontalEntryCount();
                if( cellWidth <= 0 ) {
                    return 175;
                }
                else {
                    width = width + ( cellWidth * horizontalEntryCount ) + 24;
                }
            }
            else {
                // A manual nLegendWidth counts characters: with 20 characters, an average width of
                // 7 and a 14-pixel icon the result is 140 + 16 + 14 = 170.
                width = width + ( nLegendWidth * charSize ) + 16 + nLegendIconSize;
            }
        }
        else {
            if( nLegendWidth > 0 ) {
                width = width + ( nLegendWidth * charSize ) + 16 + nLegendIconSize;
            }
            else {
                // Automatic vertical width is the widest label in pixels plus 16, the icon size
                // and 20 more.
                width = maxEntryLength + 16 + nLegendIconSize + 20;
            }
        }
        getVerticalScrollBar();
        return width;
    }


    /**
     * Returns the maximum length of all entries
     *
     * @return maximum length of all entries
     */
    private int getMaxEntryLength() {

        // Pixel widths, measured with the component font, of each item's value, which setLegend
        // fills with the decoded label; -1 is returned for an empty list.
        int max = -1;
        int n = tagList.getModel().getSize();
        //loop through entries and get string legnth of value
        for( int i = 0; i < n; i++ ) {
            LegendItem item = (LegendItem) tagList.getModel().getElementAt( i );
            int length = AppletUIUtilities.getStringWidth( this.getFont(), String.valueOf( item.getValue() ) );
            if( length > max )
                max = length;
        }

        return max;
    }


    /**
     * Returns the number of vertical rows
     *
     * @return vertical entry count
     */
    private int getVerticalEntryCount() {

        //get the layout type
        int layoutOrientation = tagList.getLayoutOrientation();
        //get the orientation

        int orientation = chart.getLegendOrientation();
        // Row count: wrapped cases divide the tag count by entries per row with integer division,
        // so 7 tags at 3 per row give 2, and the result is never below 1.
        switch( orientation ) {
            case ORIENTATION_AUTO:
                if( layoutOrientation == JList.HORIZONTAL_WRAP ) {
                    int tags                    = chart.getTagCount();
                    int tagsPerRow              = getHorizontalEntryCount();
                    int targetRows              = 0;

                    // getHorizontalEntryCount can return 0 while cells are unmeasured; the guard
                    // skips the division and the floor below then reports one row.
                    if( tagsPerRow != 0 )
                        targetRows = tags/tagsPerRow;
                    if( targetRows <= 0 )
                        targetRows = 1;

                    return targetRows;
                }
                else
                    return chart.getTagCount();

            // Computed the same way as the automatic case, but without checking the list's current
            // layout orientation.
            case ORIENTATION_HORIZONTAL_WRAP:
                int tags            = chart.getTagCount();
                int tagsPerRow      = getHorizontalEntryCount();
                int targetRows      = 0;
                if( tagsPerRow != 0 )
                    targetRows = tags/tagsPerRow;
                if( targetRows <= 0 )
                    targetRows = 1;
                return targetRows;

            case ORIENTATION_VERTICAL:
                // Vertical and unknown orientations report one row per tag.
                return chart.getTagCount();

            default: return chart.getTagCount();
        }
    }


    /**
     * Returns the number of horizontal entries
     *
     * @return horizontal entry count
     */
    public int getHorizontalEntryCount() {
        //get the layout type
        int layoutOrientation = tagList.getLayoutOrientation();
        //get the orientation

        int orientation = chart.getLegendOrientation();
        // Entries per row: 1 for vertical layouts, otherwise the value computed by
        // determineHorizontal.
        switch( orientation ) {

            case ORIENTATION_AUTO:

                // In automatic mode the list's current layout orientation decides whether entries
                // wrap.
                if( layoutOrientation == JList.HORIZONTAL_WRAP )
                    return determineHorizontal();
                else
                    return 1;

            case ORIENTATION_HORIZONTAL_WRAP:
                return determineHorizontal();

            case ORIENTATION_VERTICAL:
                return 1;

            default: return 1;
        }
    }


    /**
     * Returns the best horizontal entry
     *
     * @return best horizontal entry
     */
    private int determineHorizontal() {
        /**
         * Formula : ChartWidth - paddings = bestIndex * cellWidth
         */
        chart.isLegendOnTop();
        // The entry count serves both as the measured cell range and as the cap on entries per
        // row.
        int size              = tagList.getModel().getSize();

        // Automatic mode fits as many cells as the chart width minus 50 allows, for example (650 -
        // 50) / 120 = 5, capped at the entry count, so 3 entries give 3.
        if( nLegendWidth == 0 ) {   //automatic layout
            if( cellWidth == -1 ) {
                Rectangle cellBounds = tagList.getCellBounds( 0, size - 1 );
                if( cellBounds != null ) {
                    cellWidth = (int) cellBounds.getWidth();
                }
            }
            int maxLegendWidth = chart.getWidth() - 50;
            // This divides by the cached cellWidth; while it is still -1 or zero because the list
            // has no bounds, no entries per row are reported.
            if( cellWidth <= 0 )
                return 0;
            int bestRow        = maxLegendWidth/cellWidth;
            if( bestRow > size )
                bestRow = size;

            return bestRow;
        }
        else {
            // Manual mode divides nLegendWidth by the longest label length in characters, for
            // example 60 / 25 = 2, and never returns less than 1.
            int x = nLegendWidth/this.getLongestStringText();
            if( x < 1 )
                x = 1;
            return x;
        }
    }


    /**
     * Sets the content of the legend component
     *
     * @param datasets array with LH-dataset object
     */
    public void setLegend( LHDataset[] datasets ) {
        // Without a point, getTagValue shows each pen's last data value, or nothing in scooter
        // mode.
        setLegend( datasets, null );
    }


    /**
     * Sets the content of the legend component for the given point
     *
     * @param datasets array with LH-dataset object
     * @param pt       given point for the value extraction
     */
    public void setLegend( LHDataset[] datasets, Point pt ) {

        // A null array leaves the current entries untouched.
        if( datasets == null )
            return;

        checkScrollbars( chart );
        LegendItem item;
        String tagName;
        String value;
        String desc;
        String decodedValue = null;

        //Remove the listeners to be able to change something in the List
        ListSelectionListener[] listeners = tagList.getListSelectionListeners();
        for( int i = 0; i < listeners.length; i++ ) {
            tagList.removeListSelectionListener( listeners[ i ] );
        }
        // The selection is kept by list position, not by tag, and set again after the refill.
        int selectedIndex = tagList.getSelectedIndex();
        // Requires the list model set up by the superclass to be a DefaultListModel, since entries
        // are added through it.
        DefaultListModel model = (DefaultListModel)tagList.getModel();
        model.clear();
        int n = datasets.length;
        for( int i = 0; i < n; i++ ) {
            tagName = datasets[ i ].getTagName();
            // Datasets with a null or empty tag name get no legend entry.
            if( tagName != null && tagName.length() > 0 ) {
                // The dataset position i is passed on, and label and tooltip code turn it into the
                // one-based pen number i + 1.
                value = buildLabelString( tagName, datasets[ i ].getTagDescription(), i, pt );
                decodedValue = null;
                chart.getLogger().debug( "original legend item value =>" + value );
                try {
                    // On either caught failure the undecoded label is shown as is.
                    decodedValue = XMIIProtocol.parseXmlToGetDecodedString( value );
                } catch( ParserConfigurationException e ) {
                    chart.getLogger().debug( "unable to decode legend item value =>" + value );
                    decodedValue = value;
                } catch( IOException e ) {
                    chart.getLogger().debug( "unable to decode legend item value =>" + value );
                    decodedValue = value;
                }
                // The description stored in the item is trimmed separately from the one used
                // inside the label.
                desc = datasets[i].getTagDescription();
                if( desc != null )
                    desc = desc.trim();
                item =  new LegendItem( datasets[ i ].getPenColor(),
                                        tagName,
                                        desc,
                                        chart.getEnumeratedMarkerStyle( i + 1 ),
                                        decodedValue );
                // The untrimmed description is passed, since buildToolTipText trims it itself.
                item.setToolTipText( buildToolTipText( tagName, datasets[ i ].getTagDescription(), i, pt ) );

                model.addElement( item );
            }
        }
        //remove and enforce the cellHeight update
        tagList.setFixedCellWidth( -1 );
        // Uses the cached cellHeight, so the first measured row height keeps shaping later
        // layouts.
        int legendHeight        = getDisplayHeight();
        int nMaxFontHeight      = GUIUtilities.getMaxFontHeight( this.getFont() );
        // With automatic distribution, a vertical list of automatic height and any wrapped list
        // spread the legend height over the entries; a vertical list with a fixed nLegendHeight
        // keeps its current cell height.
        if( isAutoDistributeLegendSpace() ) {
            if( tagList.getLayoutOrientation() == JList.VERTICAL && nLegendHeight == 0 && legendHeight > 0 ) {
                tagList.setFixedCellHeight( determineOptimalCellHeight( legendHeight ) );
            }
            else if( tagList.getLayoutOrientation() == JList.HORIZONTAL_WRAP ) {
                tagList.setFixedCellHeight( determineOptimalCellHeight( legendHeight ) );
            }
        }
        else
            tagList.setFixedCellHeight( nMaxFontHeight );

        tagList.setModel( model );
        tagList.setSelectedIndex( selectedIndex );
        for( int i = 0; i < listeners.length; i++ )
            tagList.addListSelectionListener( listeners[ i ] );

        // Scrollbar policies are refreshed for the new contents, and the chart is told to repaint
        // only its legend.
        this.setVerticalScrollBarPolicy( getShowVerticalScrollBar() );
        this.setHorizontalScrollBarPolicy( getShowHorizontalScrollBar() );
        chart.setRepaintMode( ChartConstants.REPAINT_LEGEND );
    }


    /**
     * Returns the optimal cell height of the list entries
     * @param legendHeight
     * @return optimal cell height
     */
    private int determineOptimalCellHeight( int legendHeight ) {
        // An empty list gets the plain font height.
        int entries = tagList.getModel().getSize();
        int maxFontHeight = GUIUtilities.getMaxFontHeight( this.getFont() );
        if( entries == 0 )
            return maxFontHeight;
        // Height per entry minus one pixel, for example 100 / 4 - 1 = 24; a result below the font
        // height, such as 40 / 4 - 1 = 9 with a 14-pixel font, is raised to 14, as is any single
        // entry.
        int cellHeight = ( legendHeight / entries )-1;
        if( cellHeight < maxFontHeight || entries <= 1 ) {
            cellHeight = maxFontHeight;
        }
        return cellHeight;
    }


    /**
     * Returns the string length of longest string text
     *
     * @return string length of longest string text
     */
    private int getLongestStringText() {
        // Counts characters of each entry's string form, not pixels; -1 for an empty list.
        int max = -1;
        int entries = tagList.getModel().getSize();
        for( int i = 0; i < entries; i++ ) {
            String txt = tagList.getModel().getElementAt( i ).toString();
            int length = txt.length();
            if( length > max )
                max = length;
        }
        return max;
    }



    /**
     * Gets the content of the item as image icon object.
     *
     * @param item legend item
     * @return image icon content
     */
    protected ImageIcon getIcon( LegendItem item ) {

        // A square image whose side is the font size.
        int height = getFontSize();
        int width = height;
        // TYPE_INT_RGB has no alpha channel, so the image is filled with the list background to
        // avoid a black square behind the marker.
        BufferedImage img = new BufferedImage( width, height, BufferedImage.TYPE_INT_RGB );
        Graphics2D grap = img.createGraphics();
        grap.setBackground( tagList.getBackground() );
        grap.setColor( tagList.getBackground() );
        grap.fillRect( 0, 0, width, height );
        grap.setColor( item.getColor() );

        //the center
        LHChartArea.drawMarker( grap, width / 2, height / 2, item.getMarkerStyle(), nLegendIconSize / 2, false );
        // Frees the graphics context once the marker is drawn.
        grap.dispose();

        return new ImageIcon( img );
    }


    /**
     * Updates the current selected values
     *
     * @param pt Point
     */
    public void updateForPoint( Point pt ) {

        // Rebuilds every entry so each value is taken at the given point.
        setLegend( chart.getYDatasets(), pt );
    }


    /**
     * Builds that label string to be used as a legend entry
     */
    protected String buildLabelString( String strTagName, String strTagDescription, int idx, Point pt ) {

        // With name and description shown, "T1" and "Temp" give "T1 : Temp"; with the name hidden
        // the description is followed by a space, and a null description shows as "---".
        String strLabel = "";
        if( strTagName != null )
            strTagName = strTagName.trim();

        if( strTagDescription == null )
            strTagDescription = "---";
        else
            strTagDescription = strTagDescription.trim();

        // The separator is the literal ":", which is padded with spaces and placed before the
        // description.
        if( isLegendShowTagName() ) {
            String separator = ":";
            if( !StringUtil.isNullOrEmpty( separator ) )
                strTagDescription = " " + separator + " " + strTagDescription;
        }
        else
            strTagDescription = strTagDescription + " ";

        if( isLegendShowTagName() ) {
            strLabel += strTagName;
        }
        if( isLegendShowTagDescription() )
            strLabel += strTagDescription;

        // The value text is appended whenever values are shown or scooter mode is on; getTagValue
        // checks the same flags.
        if( isLegendShowValues() || chart.isShowScooter() ) {
            strLabel += getTagValue( idx, pt );
        }
        return strLabel;
    }


    /**
     * Builds that label string to be used as the ToolTip for specific
     * legend entry.
     */
    protected String buildToolTipText( String strTagName, String strTagDescription, int idx, Point pt ) {

        // Tag name and trimmed description joined by " : ", or the trimmed tag name alone when the
        // description is null or blank.
        String strLabel = strTagName;
        if( strLabel != null )
            strLabel = strLabel.trim();

        if( strTagDescription != null ) {
            strTagDescription = strTagDescription.trim();
            if( strTagDescription.length() > 0 )
                strLabel = strLabel + " : " + strTagDescription;
        }

        return strLabel;
    }


    /**
     * Gets the text of a tag value which has to be displayed in the legend.
     */
    private String getTagValue( int idx, Point pt ) {

        String strBarValue = "";
        if( !isLegendShowValues() && !chart.isShowScooter() ) {

            strBarValue = "";
        }
        else {

            // Without a Y axis pattern the fraction digits are fixed to the pen's decimals, so 2
            // decimals turn 3.14159 into 3.14; otherwise the pattern is applied to the chart's
            // DecimalFormat, which the cast requires.
            NumberFormat nf = chart.getNumberFormatInstance();
            if( chart.getYAxisNumberFormat().equals( "" ) == true ) {
                nf.setMinimumFractionDigits( chart.getDecimals( idx+ 1 ) );
                nf.setMaximumFractionDigits( chart.getDecimals( idx + 1 ) );
            } else {
                nf = chart.getDecimalFormatInstance();
                ( (DecimalFormat) nf).applyPattern( chart.getYAxisNumberFormat() );
            }

            // In scooter mode a value is shown only when the chart is a strip chart or the query
            // is time based, and the X axis is an LHDateAxis.
            if( chart.isShowScooter() ) {
                if( ( chart.getEnumeratedChartType() != ChartConstants.STRIP_CHART_TYPE && !chart.getQueryObject().isTimeBasedQuery()) || !( chart.getXAxis() instanceof LHDateAxis ) ) {
                    strBarValue = "";
                }
                else {

                    // The pixel x of the point becomes a data x, and the scan keeps the Y value of
                    // the nearest point at or left of it, the later index winning ties, so at x
                    // 10.5 with points at 9, 10 and 11 the point at 10 wins.
                    if( pt != null ) {
                        LHTransformer transformer = chart.getTransformer();
                        double dXValue = transformer.xValueAt( pt.x );
                        double dYValue = Double.MIN_VALUE;
                        double dTempXValue = 0;
                        double dDifference = 0;
                        double dMinDifference = Double.MAX_VALUE;
                        int nPoints = chart.getYDataset( idx + 1 ).getNumberOfDataPoints();

                        for( int i = 0; i < nPoints; i++ ) {
                            dTempXValue = chart.getRawXDataValueAt( idx + 1,  i );
                            dDifference = ( dXValue - dTempXValue );
                            if( dDifference >= 0 ) {
                                if( dDifference <= dMinDifference ) {
                                    dYValue = chart.getRawYDataValueAt( idx + 1, i );
                                    dMinDifference = dDifference;
                                }
                            }
                        }

                        // Double.MIN_VALUE marks that no point lay at or left of the cursor, which
                        // is shown as " (N/A)".
                        if( dYValue != Double.MIN_VALUE ) {
                            strBarValue = "  (" + nf.format( dYValue ) + ")";
                        }
                        else {
                            strBarValue = " (N/A)";
                        }
                    }
                    else {
                        strBarValue = "";
                    }
                }
            }
            else {
                // Outside scooter mode the pen's last data point is shown, and a pen without
                // points shows " (N/A)".
                int nLastPoint = chart.getYDataset( idx + 1 ).getNumberOfDataPoints();
                if( nLastPoint > 0 ) {
                    double dYValue = chart.getRawYDataValueAt( idx + 1, ( nLastPoint - 1 ) );
                    if( dYValue != Double.MIN_VALUE ) {
                        strBarValue = "  (" + nf.format( dYValue ) + ")";
                    }
                    else {
                        strBarValue = " (N/A)";
                    }
                }
                else {
                    strBarValue = " (N/A)";
                }
            }
        }
        return strBarValue;
    }


    /**
     * Gets pen number associated with currently selected legend item.
     */
    public int getSelectedPen() {

        // Without a selection the list reports -1, so pen 0 means nothing is selected.
        return tagList.getSelectedIndex() + 1;
    }


    /**
     * Sets currently selected legend item by pen number.
     */
    public void setSelectedPen( int idx ) {

        // Selection listeners stay registered here, so they fire as well as the applet selection
        // event.
        if( chart.isApplet() ) {
            chart.getLogger().debug( "setting legend selection: " + idx );
        }
        tagList.setSelectedIndex( idx - 1 );
        if( chart.isApplet() ) {
            chart.getApplet().fireSelectionEvent();
        }
    }


    /**
     * Sets current legend item without firing component listeners
     * @param idx
     */
    public void setQuietPenSelection( int idx ) {
        // Selects without any selection listener or applet event; disableListeners and
        // enableListeners must be called in pairs.
        disableListeners();
        if( chart.isApplet() ) {
            chart.getLogger().debug( "setting legend selection: " + idx );
        }
        tagList.setSelectedIndex( idx - 1 );
        enableListeners();
    }


    /**
     * Gets flag if a legend item is currently selected.
     *
     * @return boolean
     */
    public boolean hasSelectedPen() {

        return !tagList.isSelectionEmpty();
    }


    /**
     * Gets legend icon size
     *
     * @return legend icon size
     */
    public int getLegendIconSize() {

        return nLegendIconSize;
    }


    /**
     * Removes all selection listeners for this legend component
     *
     */
    public void clearLegendSelectionListeners() {

        // Removed for good; unlike disableListeners nothing is cached to restore them.
        ListSelectionListener[]     listeners;
        listeners   = tagList.getListSelectionListeners();

        for( int i = 0; i < listeners.length ; i++ )
            tagList.removeListSelectionListener( listeners[ i ] );

    }


    /**
     * Filled by disableListeners; a second disable before enable caches the now empty array and
     * the first set of listeners is lost.
     */
    private ListSelectionListener[] cachedListeners = null;
    /**
     * Enables all selection listeners for this legend component
     *
     */
    public void enableListeners() {

        // Does nothing before the first disable, and calling it twice registers each cached
        // listener twice.
        if( cachedListeners != null ) {
            if( cachedListeners.length > 0 ) {
                for( int i = 0; i < cachedListeners.length; i++ )
                    tagList.addListSelectionListener( cachedListeners[ i ] );
            }
        }

    }


    /**
     * Disables all selection listeners for this legend component
     *
     */
    public void disableListeners() {

        // Stores the current listeners so enableListeners can add them back.
        cachedListeners = tagList.getListSelectionListeners();
        for( int i = 0; i < cachedListeners.length; i++ )
            tagList.removeListSelectionListener( cachedListeners[ i ] );

    }


                    /*
                                     *      MOUSE LISTENER INTERFACE IMPLEMENTATION
                     */

    /**
     * Handles selection events.
     */
    public void mouseClicked( MouseEvent e ) {
        // Only in applet mode: a double click fires the double-click event if legend clicks are
        // enabled, and any other click count fires a selection event.
        if( chart.isApplet() ) {
            if( e.getClickCount() == 2 ) {
                if( chart.isEnableLegendClick() )
                    chart.getApplet().fireDoubleClickEvent();
            } else {

                chart.getApplet().fireSelectionEvent();
            }
        }
    }


    /**
     * Handles cursor changes.
     */
    public void mouseEntered( MouseEvent e ) {

        // The hand cursor is set on the applet, not on this component, and only when legend clicks
        // are enabled.
        if( chart.isApplet() ) {

            if( chart.isEnableLegendClick() )
                chart.getApplet().setCursor( Cursor.getPredefinedCursor( Cursor.HAND_CURSOR ) );
            else
                chart.getApplet().setCursor( Cursor.getPredefinedCursor( Cursor.DEFAULT_CURSOR ) );
        }
    }


    /**
     * Handles mouse events.
     */
    public void mouseExited( MouseEvent e ) {

        if( chart.isApplet() ) {
            // Resets the applet cursor that mouseEntered may have changed.
            chart.getApplet().setCursor( Cursor.getPredefinedCursor( Cursor.DEFAULT_CURSOR ) );
        }
    }


    /**
     * Handles mouse events.
     */
    public void mousePressed( MouseEvent e ) {
    }


    /**
     * Handles mouse events.
     */
    public void mouseReleased( MouseEvent e ) {
    }


                                        /*
                                     *      KEY LISTENER INTERFACE IMPLEMENTATION
                     */

    /**
     * Handles selection events.
     */
    public void keyPressed( KeyEvent e ) {
        //selection event to trigger the drill-down etc.
        if( e.getKeyCode() == KeyEvent.VK_ENTER ||
            e.getKeyCode() == KeyEvent.VK_SPACE ||
            e.getKeyCode() == KeyEvent.VK_UP ||
            e.getKeyCode() == KeyEvent.VK_DOWN ||
            e.getKeyCode() == KeyEvent.VK_LEFT ||
            e.getKeyCode() == KeyEvent.VK_RIGHT ) {
            // Enter, space and the four arrow keys notify the applet in the same way as a mouse
            // selection.
            if( chart.isApplet() )
                chart.getApplet().fireSelectionEvent();
        }
    }


    /**
     * Handles key events.
     */
    public void keyReleased( KeyEvent e ) {
    }


    /**
     * Handles key events.
     */
    public void keyTyped( KeyEvent e ) {
    }


    /**
     * Adds a new Legend selection listener to the legend component.
     *
     */
    public void setupLegendSelectionListener() {

        // The added listener sends each settled selection change to fireListSelectionUpdate.
        addLegendSelectionListener( new LegendSelectionListener() );
    }


                                /**
                                 * Handles all selection events for a chart
                                 */
    private class LegendSelectionListener implements ListSelectionListener {

        /**
         * Updates chart and tag description by selected legend item
         * @param e selection event
         */
        public void valueChanged( ListSelectionEvent e ) {

            // Intermediate events while the selection is still adjusting are ignored, so the chart
            // updates once per settled selection.
            if( e.getValueIsAdjusting() == false )
                fireListSelectionUpdate();
        }
    }


    /**
     * Performs legend change events for a chart component
     */
    private void fireListSelectionUpdate() {

        // A missing selection gives index -1 and pen 0, so nothing below runs.
        final int currentIdx    = getSelectedIndex();
        final int selectedPen   = currentIdx+1;
        if( selectedPen > 0 ) {
            if( chart.isShowMouseTracking() )
                chart.refreshTrackingLabel();
            // With a single Y axis the axis is rebuilt for the selected pen and the chart image is
            // repainted.
            if( !chart.hasMultipleYAxes() ) {
                chart.setupYAxis( selectedPen );
                chart.repaintImageComponent();
            }
            // A full redraw follows only when updating the tag description label returns true.
            if( chart.updateTagDescriptionLabel() == true ) {
                if( chart.isApplet() ) {

                    // In an applet the redraw and repaint are queued on the Swing event thread to
                    // run after this event is handled.
                    SwingUtilities.invokeLater( new Runnable() {

                        public  void run() {
                            chart.redraw( true );
                            chart.getApplet().repaint();
                        }
                    });
                } else {
                    chart.redraw( true );
                    // Outside an applet the parent is repainted only if the chart is attached to
                    // one.
                    if( chart.getParent() != null ) {
                        chart.getParent().repaint();
                    }
                }
            }
        }
    }
}
