/*
 * A JTextArea subclass that adds nothing and keeps all inherited behaviour.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.accessible;

import javax.swing.JTextArea;

public class JATextArea extends JTextArea {
}
