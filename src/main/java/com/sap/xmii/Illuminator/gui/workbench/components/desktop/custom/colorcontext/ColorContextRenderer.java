package com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom.colorcontext;

import com.sap.lhcommon.common.LHUtilFunctions;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTextField;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.applet.common.ColorButton;
import com.sap.xmii.applet.util.context.MatchValue;
import com.sap.xmii.xacute.common.HostConnection;

import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellRenderer;

/**
 * Renderer for the whole table: column 0 shows a ColorButton, other columns a text field with the
 * cell value.
 */
public class ColorContextRenderer implements TableCellRenderer, TableModelListener 
{
       
    private List colorButtons = new ArrayList();
    
    /**
     * Returns the component used for drawing the cell.  This method is
     * used to configure the renderer appropriately before drawing.
     *
     * @param table      the <code>JTable</code> that is asking the
     *                   renderer to draw; can be <code>null</code>
     * @param value      the value of the cell to be rendered.  It is
     *                   up to the specific renderer to interpret
     *                   and draw the value.  For example, if
     *                   <code>value</code> is the string "true", it could be
     *                   rendered as a string or it could be rendered as
     *                   a check box that is checked.  <code>null</code>
     *                   is a valid value
     * @param isSelected true if the cell is to be rendered with the
     *                   selection highlighted; otherwise false
     * @param hasFocus   if true, render cell appropriately.  For
     *                   example, put a special border on the cell, if
     *                   the cell can be edited, render in the color used
     *                   to indicate editing
     * @param row        the row index of the cell being drawn.  When
     *                   drawing the header, the value of
     *                   <code>row</code> is <code>-1</code>
     * @param column     the column index of the cell being drawn
     *
     * @return the component used for drawing the cell
     */

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) 
    {
         // A new component is built on every paint call; colorButtons is not used here.
         Component thiscomp = null;
         if (column == 0)
         {
             // the first column holds the colour
             ColorButton button = null;

             boolean bFound = false;

             {
                 button = new ColorButton(HostConnection.isAccessible());
                 if (value instanceof Color)
                 {
                    button.setColor((Color) value);
                 }
                 else
                {
                    // Any non-Color value in column 0, including null, is drawn as black.
                    button.setColor("black");
                }
                 thiscomp = button;
             }
         }
         else
         {
            String strVal = "";

            // MatchValue uses its own toString; anything else goes through
            // WorkbenchUtils.getStringForObject.
            if ( value instanceof MatchValue)
                strVal = ((MatchValue) value).toString();
            else
                strVal = WorkbenchUtils.getStringForObject(value);;

             thiscomp = new WorkbenchTextField(strVal);
         }

        //check if row is greater than the colors.size() or the color is deliberately of the same color
        ColorContextTableModel model = (ColorContextTableModel) table.getModel();
        // Cells past the model's colour or column lists are greyed out with matching foreground,
        // so their text is hidden.
        if ( (row > model.getColors().size()) || (column > model.getColumns().size()))
        {
            thiscomp.setBackground(Color.LIGHT_GRAY);
            thiscomp.setForeground(Color.LIGHT_GRAY);
        }

        // The selection tint is applied only to the focused selected cell and overrides the grey
        // above.
        if ( isSelected && hasFocus)
        {
            thiscomp.setBackground(LHUtilFunctions.colorFromString("#84B2D5"));
        }

        return thiscomp;

    }
    
    /**
     * This fine grain notification tells listeners the exact range
     * of cells, rows, or columns that changed.
     */
    public void tableChanged(TableModelEvent e)
    {

    }
}
