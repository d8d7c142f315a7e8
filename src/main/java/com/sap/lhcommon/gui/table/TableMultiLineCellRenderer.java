package com.sap.lhcommon.gui.table;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * A cell renderer that shows text with line breaks on several lines.
 */
public class TableMultiLineCellRenderer extends DefaultTableCellRenderer
{
    private static final long serialVersionUID = 1L;

    /**
     * Shows the text of the value; text with line breaks is shown as HTML, one line per line break.
     */
    protected void setValue(Object value)
    {
        String text = value == null ? "" : value.toString();
        if (text.indexOf('\n') < 0 && text.indexOf('\r') < 0)
        {
            super.setValue(text);
            return;
        }
        StringBuilder html = new StringBuilder("<html>");
        String[] lines = text.split("\r\n|\r|\n", -1);
        for (int i = 0; i < lines.length; i++)
        {
            if (i > 0)
            {
                html.append("<br>");
            }
            html.append(lines[i].replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
        }
        super.setValue(html.append("</html>").toString());
    }
}
