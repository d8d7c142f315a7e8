/*
 * Table model whose selected rows can be moved up or down.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.popups;

import javax.swing.table.TableModel;

public interface IMoveableItemTableModel extends TableModel {

    int[] moveUp(int[] sel);

    int[] moveDown(int[] sel);
}
