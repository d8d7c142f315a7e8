// Stand-in for SAP's Swing look and feel, Frog (com.sap.plaf.frog.FrogComboBoxEditor).
package com.sap.plaf.frog;

import javax.swing.plaf.basic.BasicComboBoxEditor;

/**
 * The combo box editor of the Frog look and feel. That look and feel is never installed here,
 * so no combo box gets this editor.
 */
public class FrogComboBoxEditor extends BasicComboBoxEditor {

    private static final long serialVersionUID = 1L;
}
