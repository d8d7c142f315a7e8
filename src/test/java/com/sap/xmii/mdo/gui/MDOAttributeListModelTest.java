package com.sap.xmii.mdo.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Locale;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.junit.jupiter.api.Test;

import com.sap.xmii.Illuminator.localization.Localizer;
import com.sap.xmii.applet.dialogs.DescribedItem;
import com.sap.xmii.applet.dialogs.ListManipulatorPanel;

/**
 * The MDO editor's attribute list, filled from the query's columns as AttributeConfigurationPanel joins them.
 */
class MDOAttributeListModelTest {

    @Test
    void addAllAddsEveryColumn() {
        DefaultListModel<DescribedItem> columns = new DefaultListModel<DescribedItem>();
        for (String name : new String[] {"ID", "NAME", "TYPE"}) {
            columns.addElement(new DescribedItem(name));
        }
        MDOAttributeListModel attributes = new MDOAttributeListModel();
        attributes.setUniqueData(true);
        ListManipulatorPanel panel = new ListManipulatorPanel(new JList<DescribedItem>(columns), new JList(attributes),
                new Localizer(Locale.ENGLISH), false, true);
        // ">", ">>", "<", "<<"
        ((JButton) panel.getButtons().get(1)).doClick();
        assertEquals(3, attributes.getSize());
        assertEquals(0, columns.getSize());
    }

    @Test
    void droppedColumnsAreReportedAsTheRowsAdded() {
        MDOAttributeListModel attributes = new MDOAttributeListModel();
        final int[] range = new int[2];
        attributes.addListDataListener(new ListDataListener() {
            public void intervalAdded(ListDataEvent e) {
                range[0] = e.getIndex0();
                range[1] = e.getIndex1();
            }

            public void intervalRemoved(ListDataEvent e) {
            }

            public void contentsChanged(ListDataEvent e) {
            }
        });
        attributes.add(new Object[] {new DescribedItem("ID"), new DescribedItem("NAME")});
        assertEquals(0, range[0]);
        assertEquals(1, range[1]);
    }
}
