package com.sap.xmii.xacute.editors.common;

import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.xacute.common.ClientCatalogUtilities;
import com.sap.xmii.xacute.common.HostConnection;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Arrays;

import javax.swing.JComboBox;
import javax.swing.JTextArea;
import javax.swing.text.JTextComponent;

/**
 * Specialized combo box that contains the functions contained
 * in the ClientCatalog. We can attach this combo box to a JTextArea
 * If it is attached to a JTextArea, then a selection of the combo box
 * will attempt to replace any selection in the JTextArea, or if no
 * selection exists, will insert the text at the caret position.
 */
public class FunctionsComboBox extends JComboBox
    {
    /**
     * Serial version ID.
     */
    public static final long serialVersionUID = 0;

    /**
     * Static array to hold functions.
     */
    private static String[] functionsArray = null;

    /**
     * Text component that receives the selected function.
     */
    private JTextComponent textComponent;

    /**
     * Constructor.
     */
    public FunctionsComboBox(JTextComponent comp)
        {
        super();
        createBox();
        setChangeListener(comp);
        }

    /**
     * Loads the functions once and caches them.
     */
    private void loadFunctions()
        {
        if(functionsArray == null)
            {
            try
                {
                functionsArray = ClientCatalogUtilities.getFunctionsList(HostConnection.getServiceConnection());
                }
            catch(Exception e1)
                {
                ConsoleLogger.error(e1);
                functionsArray = new String [] {};
                }

            // The functions are sorted so the combo box lists them alphabetically.
            Arrays.sort(functionsArray);
            }
        }

    /**
     * Poll the ClientCatalog and create the box.
     */
    private void createBox()
        {
        loadFunctions();

        // Always include blank item as very first choice.
        this.addItem("");

        int n = functionsArray.length;

        for(int i=0; i<n; i++)
            {
            addItem(functionsArray[i]);
            }

        this.addItemListener(
            new ItemListener()
                {
                public void itemStateChanged(ItemEvent e)
                    {
                    // DESELECTED events are ignored, so each user choice inserts text only once.
                    if(e.getStateChange() != ItemEvent.SELECTED)
                        return;

                    Object val = e.getItem();

                    if(val == null)
                        return;

                    String selectedItem = String.valueOf(val);

                    if(StringUtil.isNullOrEmpty(selectedItem))
                        return;

                    // Two cases:
                    // Either the textComponent is a JTextArea and the selection is not the same as the caret position
                    // or the selection is the same as the caret position or the textComponent is not a JTextArea.
                    if (textComponent != null)
                        {
                        if (textComponent instanceof JTextArea)
                            {
                            JTextArea textarea = (JTextArea)textComponent;

                            // When the selection is empty, the function name is inserted at the
                            // caret; when it is not, the function name replaces the selected text.
                            if (textarea.getSelectionStart() == textarea.getSelectionEnd())
                                {
                                // Not selecting anything but we must be in a JTextArea.
                                textarea.insert(selectedItem, textComponent.getCaretPosition());
                                }
                            else
                                {
                                // We are selecting text, so replace it.
                                textarea.replaceSelection(selectedItem);
                                }
                            }
                        else
                            {
                            // Completely replace the text with the currently selected item.
                            textComponent.setText(selectedItem);
                            }
                        }
                    }
                });
        }

    /**
     * Simple setter to hook up a text component for us to use.
     */
    public void setChangeListener(JTextComponent comp)
        { textComponent = comp; }
    }
