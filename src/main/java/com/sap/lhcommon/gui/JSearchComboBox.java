package com.sap.lhcommon.gui;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

/**
 * A combo box in which typing selects the first item that starts with the typed text (ignoring case).
 * Keys typed within a second of each other make up one search text.
 */
public class JSearchComboBox extends JComboBox
{
    private static final long serialVersionUID = 1L;

    /** Keys typed further apart than this, in milliseconds, start a new search text. */
    private static final long TYPING_PAUSE = 1000;

    public JSearchComboBox(ComboBoxModel model)
    {
        super(model);
        setKeySelectionManager(new KeySelectionManager()
        {
            private String prefix = "";
            private long lastKey;

            public int selectionForKey(char key, ComboBoxModel model)
            {
                long now = System.currentTimeMillis();
                prefix = (now - lastKey > TYPING_PAUSE ? "" : prefix) + Character.toLowerCase(key);
                lastKey = now;
                for (int i = 0; i < model.getSize(); i++)
                {
                    Object item = model.getElementAt(i);
                    if (item != null && item.toString().toLowerCase().startsWith(prefix))
                    {
                        return i;
                    }
                }
                return -1;
            }
        });
    }
}
